#!/usr/bin/env bash
# Android side of the build, run by Maven in generate-sources: unzips the AARs (classes onto the
# class path, res/ to aapt), makes R with Debian's aapt, writes Robolectric's test_config.properties
# and builds the engine stand-in's native library.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
# Library R packages the code imports, made from the same resources.
extra=com.playquick.cerpin:com.ralrano.react_native_module:com.ralrano.rn.payment:com.ralrano.acount.react_native_module

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/native"
res_args=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  dir="${aar%.aar}"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    # Debian's aapt (v1) rejects <id name="x"/> in values XML.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} + 2>/dev/null || true
  fi
  # androidx.test:monitor belongs to the tests alone.
  out="$target/classes"; case "$(basename "$aar")" in monitor-*) out="$target/test-classes";; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x "META-INF/*" 2>/dev/null || true
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    extra="$extra:$pkg"
  fi
done

aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework" -F "$target/resources.ap_" --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=org.cocos2dx.javascript
PROPS

# The engine's native library, as the stand-in activity loads it.
jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$target/native/libcocos2djs.so" "$base/stubs/native/cocos2djs.c"

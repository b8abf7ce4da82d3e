package packages;

import com.facebook.react.ReactPackage;
import com.reactnativecompressor.CompressorPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * The third-party packages the withdraw page's scripts use, beside React Native's own.
 */
public class ExtraPackages {
    public static List<ReactPackage> createPackages() {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new CompressorPackage());
        return packages;
    }
}

/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib, shipped with the engine, not
 * rebuilt here). It holds the engine's view, runs "GL thread" work, loads the engine's native
 * library as the engine does, and stands for the script runtime: runScript makes the calls the
 * game's scripts would make through jsb.reflection.callStaticMethod, one line each
 * (class path, method, JNI signature, arguments; tab-separated), and prints what each returns.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;
    /** Set while a native page is on top, so the engine does not pause its loop. */
    public static boolean _skipPause = false;

    public FrameLayout mFrameLayout;
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    static {
        System.loadLibrary("cocos2djs");
    }

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sContext == this) sContext = null;
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    /** Runs each call of the script file on the GL thread, as the script engine would. */
    public void runScript(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\t", -1);
            runOnGLThread(() -> {
                Object result;
                try {
                    result = callStaticMethod(parts[0], parts[1], parts[2], java.util.Arrays.copyOfRange(parts, 3, parts.length));
                } catch (Exception e) {
                    result = "error: " + (e.getCause() != null ? e.getCause() : e);
                }
                System.out.println("[script] " + parts[0] + "." + parts[1] + " -> " + result);
            });
        }
    }

    /**
     * jsb.reflection.callStaticMethod: the arguments are converted by the JNI signature. As through
     * JNI, the method's access does not matter.
     */
    public static Object callStaticMethod(String classPath, String methodName, String signature, String... args) throws Exception {
        List<Class<?>> types = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        String params = signature.substring(1, signature.indexOf(')'));
        for (int i = 0, n = 0; i < params.length(); n++) {
            char c = params.charAt(i);
            if (c == 'L') {
                int end = params.indexOf(';', i);
                types.add(String.class);
                values.add(args[n]);
                i = end + 1;
                continue;
            }
            switch (c) {
                case 'I': types.add(int.class); values.add(Integer.parseInt(args[n])); break;
                case 'F': types.add(float.class); values.add(Float.parseFloat(args[n])); break;
                case 'D': types.add(double.class); values.add(Double.parseDouble(args[n])); break;
                case 'Z': types.add(boolean.class); values.add(Boolean.parseBoolean(args[n])); break;
                default: throw new IllegalArgumentException("unsupported signature " + signature);
            }
            i++;
        }
        Method method = Class.forName(classPath.replace('/', '.')).getDeclaredMethod(methodName, types.toArray(new Class<?>[0]));
        method.setAccessible(true);
        return method.invoke(null, values.toArray());
    }
}

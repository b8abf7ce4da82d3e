package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidkeystore.AndroidKeyStoreProvider;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start on the Android host (Robolectric): the Application from the manifest, then
 * the launcher activity through its lifecycle; the engine stand-in runs the script calls of
 * -Dcocos.script=<file>, if any, and what the engine received is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** Starts the launcher activity, opened with the given link (or none), and idles. */
    public static AppActivity launch(String link) {
        // The device's keystore, which the host lacks.
        AndroidKeyStoreProvider.install();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (link != null) intent.setData(android.net.Uri.parse(link));
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        controller.setup();
        idle();
        return (AppActivity) controller.get();
    }

    /** Runs the main looper until it and the worker threads it waits on are done. */
    public static void idle() {
        int quiet = 0;
        while (quiet < 5) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            quiet = busy ? 0 : quiet + 1;
        }
    }

    @Test
    public void start() throws Exception {
        Cocos2dxActivity activity = launch(System.getProperty("cocos.link"));
        String script = System.getProperty("cocos.script");
        if (script != null && !script.isEmpty()) {
            activity.runScript(script);
            idle();
        }
        System.out.println("[engine] received " + Cocos2dxJavascriptJavaBridge.evaluated.size() + " script calls");
    }
}

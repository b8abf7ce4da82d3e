package rnutil;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

import java.lang.reflect.Field;

/**
 * Android 8.0 throws when a translucent or floating activity asks for a fixed orientation: such an
 * activity is found here and its orientation let go.
 */
public class OrientationFixer {
    public static boolean needsOrientationFix(Activity activity) {
        TypedArray attrs = activity.obtainStyledAttributes(
                new int[] {android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        boolean needs = attrs.getBoolean(0, false) || attrs.getBoolean(1, false);
        attrs.recycle();
        return needs;
    }

    /** Sets the activity's own orientation to unspecified; false if that could not be done. */
    public static boolean fixOrientation(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ((ActivityInfo) field.get(activity)).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The avatar from the game's call: camera, crop, saved PNG; the camera and crop apps are the test's. */
@RunWith(RobolectricTestRunner.class)
public class UserAvatarHelperTest {
    private AppActivity activity;
    private String call;

    @Before
    public void launch() {
        ReflectionHelpers.setStaticField(UserAvatarHelper.class, "mInstace", null);
        activity = Launcher.launch(null);
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        call = "{\"fun\":\"SelectPhoto_HeadIcon\",\"param\":{\"type\":\"Camera\",\"userId\":\"u7\",\"dirPath\":\""
                + activity.getFilesDir() + "/avatars/\",\"imageFileName\":\"head_\"}}";
    }

    /** The next test's Application starts with no activity, as in the app. */
    @After
    public void forgetTheActivity() {
        BridgeJS.appActivity = null;
    }

    /** What the camera or the crop app does: writes a picture where it was told, and returns. */
    private void takePicture(int requestCode, String path) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        Launcher.idle();
    }

    @Test
    public void cameraPhotoIsCroppedSavedAndReported() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ComponentName crop = new ComponentName("crop.app", "crop.app.Crop");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(crop);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(crop, filter);

        UserAvatarHelper.UserCustomAvatarCall(call);
        Launcher.idle();
        assertEquals("Pictures", new File(UserAvatarHelper._CameraImage1).getParentFile().getName());
        takePicture(0x777, UserAvatarHelper._CameraImage1);
        takePicture(0x555, UserAvatarHelper._CameraCutUri.getPath());

        String sent = Cocos2dxJavascriptJavaBridge.evaluated.get(0);
        assertTrue(sent, sent.startsWith("window.BridgeJS?.UserAvatarCallBack("));
        JSONObject saved = new JSONObject(sent.substring(sent.indexOf('(') + 1, sent.lastIndexOf(')')))
                .getJSONObject("param").getJSONObject("saveImage");
        assertEquals("Save Success", saved.getString("isSaveSucStr"));
        assertTrue(saved.getString("imageName").startsWith("u7_"));
        assertTrue(new File(saved.getString("imagePath")).length() > 0);
    }

    @Test
    public void cameraWithoutPermissionAsksForIt() throws Exception {
        UserAvatarHelper.UserCustomAvatarCall(call);
        Launcher.idle();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PermissionsHelper.REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}

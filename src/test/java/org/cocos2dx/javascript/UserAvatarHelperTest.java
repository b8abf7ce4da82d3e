/*
 * Walks UserAvatarHelper's avatar flow from the game's SelectPhoto_HeadIcon call. The helper
 * starts a camera or gallery activity, then a crop activity, and finally saves a PNG and reports
 * it through UserAvatarCallBack. takePicture plays each started app by writing a 600x400 PNG where
 * the helper expects it and returning RESULT_OK, in the order the helper started them. A crop app
 * is installed so the crop intent resolves, and the Gallery provider answers the media query for
 * the picked picture.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The avatar from the game's call: camera, crop, saved PNG; the camera and crop apps are the test's. */
@RunWith(RobolectricTestRunner.class)
public class UserAvatarHelperTest {
    /**
     * Launched fresh before each test; the helper starts its camera, gallery and crop activities
     * from it.
     */
    private AppActivity activity;
    /**
     * The game's JSON call: type Camera, user u7, save folder avatars under the activity's files
     * dir, and file prefix head_; the gallery test swaps Camera for Library.
     */
    private String call;

    @Before
    public void launch() {
        // FileProvider keeps its roots for the process; each test has new ones.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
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

    /** The media store: one gallery photo in shared storage, its id and file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because the provider instance is built by Robolectric; the test sets it to a
         * file in external storage before the helper queries.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query, whatever its uri or selection, returns one row with id 1 and the DATA
            // column set to path, so the picked content uri resolves to that file.
            MatrixCursor picture = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            picture.addRow(new Object[]{1, path});
            return picture;
        }

        /**
         * Only query matters to the helper here; the other operations accept nothing and change
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** What the camera, gallery or crop app does: writes a picture where it was told, and returns. */
    private void takePicture(int requestCode, String path, Intent result) throws Exception {
        // The oldest activity started for a result must carry the request code of the step being
        // played; camera, gallery and crop each use their own code.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // The helper's target folder may not exist yet, as a real camera or crop app would create
        // it.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A real decodable PNG is written so the next step of the helper has an image to read.
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // For the gallery the result intent carries the picked content uri; camera and crop return
        // an empty intent.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        Launcher.idle();
    }

    private void installCropApp() throws Exception {
        ComponentName crop = new ComponentName("crop.app", "crop.app.Crop");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(crop);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(crop, filter);
    }

    /** The saved picture, as the scripts were told of it. */
    private static JSONObject savedImage() throws Exception {
        // The save report must be the first script call after the flow began, since launch()
        // cleared the list.
        String sent = Cocos2dxJavascriptJavaBridge.evaluated.get(0);
        assertTrue(sent, sent.startsWith("window.BridgeJS?.UserAvatarCallBack("));
        // The JSON argument is the text between the first '(' and the last ')'; the checks are
        // made on its param.saveImage object.
        JSONObject saved = new JSONObject(sent.substring(sent.indexOf('(') + 1, sent.lastIndexOf(')')))
                .getJSONObject("param").getJSONObject("saveImage");
        assertEquals("Save Success", saved.getString("isSaveSucStr"));
        // The saved name begins with the user id u7 and an underscore.
        assertTrue(saved.getString("imageName").startsWith("u7_"));
        // The reported path must name a file that exists with content, not just a string.
        assertTrue(new File(saved.getString("imagePath")).length() > 0);
        return saved;
    }

    @Test
    public void cameraPhotoIsCroppedSavedAndReported() throws Exception {
        // With CAMERA granted the helper starts the camera at once instead of asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        installCropApp();
        UserAvatarHelper.UserCustomAvatarCall(call);
        Launcher.idle();
        // The camera is told to write into a folder named Pictures.
        assertEquals("Pictures", new File(UserAvatarHelper._CameraImage1).getParentFile().getName());
        // The camera writes to _CameraImage1, then the crop writes to the path of _CameraCutUri;
        // the codes must come in this order.
        takePicture(0x777, UserAvatarHelper._CameraImage1, new Intent());
        takePicture(0x555, UserAvatarHelper._CameraCutUri.getPath(), new Intent());
        savedImage();
    }

    @Test
    public void galleryPictureIsCroppedSavedAndReported() throws Exception {
        // READ_MEDIA_IMAGES lets the helper open the gallery without asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        installCropApp();
        // Registering under MediaStore.AUTHORITY sends the helper's media queries to Gallery.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        Gallery.path = Environment.getExternalStorageDirectory() + "/DCIM/Camera/IMG_1.jpg";
        UserAvatarHelper.UserCustomAvatarCall(call.replace("Camera", "Library"));
        Launcher.idle();
        // The picked uri is EXTERNAL_CONTENT_URI with id 1, which Gallery's one row maps to
        // Gallery.path.
        takePicture(0x888, Gallery.path, new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        takePicture(0x666, UserAvatarHelper._LibraryCutUri.getPath(), new Intent());
        // The saved file lands in the call's avatars folder, named with the head_ prefix, then the
        // user id.
        assertTrue(savedImage().getString("imagePath").contains("/avatars/head_u7_"));
    }

    @Test
    public void cameraWithoutPermissionAsksForIt() throws Exception {
        // No permission is granted in this test.
        UserAvatarHelper.UserCustomAvatarCall(call);
        Launcher.idle();
        // CAMERA is requested first.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request is the one activity started for a result, with
        // PermissionsHelper's code; nothing follows it, so the camera was not started.
        assertEquals(PermissionsHelper.REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}

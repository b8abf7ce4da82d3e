/*
 * Calls the scripts' native entry points by class path, method name and JNI signature through
 * Cocos2dxActivity.callStaticMethod, idles the app, and reads the answers back from the BridgeJS
 * callbacks recorded in Cocos2dxJavascriptJavaBridge.evaluated. The push jobs hand a messaging
 * intent to MyFirebaseMessagingService and check both the script callback and the notification
 * manager, marking the app's process cached when a job needs it in the background. The KYC jobs
 * feed camera, gallery and crop results back to the game activity, and the checkout jobs fill
 * CheckoutPaymentActivity's form by child index. The evaluated list is cleared before each job, so
 * callback counts start at zero.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.appsflyer.AppsFlyerLib;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push, KYC photo, upload, shortcut, card and checkout jobs, as the scripts reach them. */
@RunWith(RobolectricTestRunner.class)
public class HelperJobsTest {
    /**
     * JNI descriptor of String, joined into signatures such as "(Ljava/lang/String;)V".
     */
    private static final String STRING = "Ljava/lang/String;";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
    }

    /**
     * Collects every evaluated call of that callback in order, parsing the text between the prefix
     * and the closing ");" as a JSON object; an empty list means it never came.
     */
    private static List<JSONObject> received(String callback) throws Exception {
        List<JSONObject> found = new java.util.ArrayList<>();
        for (String script : Cocos2dxJavascriptJavaBridge.evaluated) {
            String start = "window.BridgeJS?." + callback + "(";
            if (script.startsWith(start)) found.add(new JSONObject(script.substring(start.length(), script.length() - 2)));
        }
        return found;
    }

    private static Object call(String method, String signature, String... args) throws Exception {
        // The result comes back boxed, a Boolean for a Z signature and a String for String; idling
        // afterwards lets posted work run before the job asserts.
        Object result = Cocos2dxActivity.callStaticMethod("org/cocos2dx/javascript/BridgeJS", method, signature, args);
        Launcher.idle();
        return result;
    }

    private void background() {
        // A single running-process entry for this package marked IMPORTANCE_CACHED, so anything
        // reading the process list sees the app out of the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private void push(String... extras) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Extras come as key, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        Launcher.idle();
    }

    @Test
    public void pushReachesTheScriptsAndShowsInTheBackground() throws Exception {
        // The push starts a fresh process, where no game activity runs yet: its notification opens one.
        ReflectionHelpers.setStaticField(Cocos2dxActivity.class, "sContext", null);
        background();
        // With no game running, the push can only be shown as a notification.
        push("title", "Hi");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent starts AppActivity, so tapping it opens the game.
        assertEquals(AppActivity.class.getName(), shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent().getComponent().getClassName());
        Cocos2dxJavascriptJavaBridge.evaluated.clear();

        Launcher.launch(null);
        background();
        // The title and body come from the gcm.notification keys; the blank sound_type with sound
        // CoinChime picks the notification sound.
        push("google.message_id", "m1", "gcm.notification.title", "Bonus", "gcm.notification.body", "Claim it",
                "sound_type", " ", "sound", "CoinChime", "level", "5");
        // The scripts get the title plus the other extras as they came, the message id and the
        // custom level among them.
        JSONObject message = received("sendFCMMessageToServer").get(0);
        assertEquals("Bonus", message.getString("title"));
        assertEquals("m1", message.getString("google.message_id"));
        assertEquals("5", message.getString("level"));

        Notification shown = shadowOf(manager).getNotification(0);
        // The sound name CoinChime gives channel fcm_coinchime_channel_id1, whose sound is the raw
        // resource pushtone_coinchime.
        assertEquals("fcm_coinchime_channel_id1", shown.getChannelId());
        assertEquals("Claim it", shadowOf(shown).getContentText().toString());
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.pushtone_coinchime),
                manager.getNotificationChannel("fcm_coinchime_channel_id1").getSound());

        // A push with af-uinstall-tracking never reaches the scripts: the count stays at one.
        push("af-uinstall-tracking", "1", "title", "silent");
        assertEquals(1, received("sendFCMMessageToServer").size());

        // A new token is kept on BridgeJS.FcmToken and also handed to AppsFlyer as the uninstall
        // token.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        assertEquals("token-1", BridgeJS.FcmToken);
        assertEquals("token-1", AppsFlyerLib.getInstance().getUninstallToken());
    }

    @Test
    public void pushInTheForegroundOnlyReachesTheScripts() throws Exception {
        Launcher.launch(null);
        // In the foreground nothing is marked cached, so the push goes to the scripts and no
        // notification is posted.
        push("title", "Hi", "sound", "drop");
        assertEquals("Hi", received("sendFCMMessageToServer").get(0).getString("title"));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    private static void writePhoto(OutputStream out) throws Exception {
        // The try closes the stream; a 40 by 30 bitmap compressed as JPEG at quality 90 gives a
        // small, non-empty image file.
        try (OutputStream o = out) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    /** Opens the game anew (the helper takes each new activity) and asks for a photo as the scripts do. */
    private AppActivity kyc(String pickType, String showType) throws Exception {
        AppActivity activity = Launcher.launch(null);
        // Camera permission is granted before the request reaches the helper.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The request names the function and its param: the pick type, the user, a save directory
        // ending in a slash, a file-name prefix and the showType that names the saved photo.
        Cocos2dxActivity.callStaticMethod("org/cocos2dx/javascript/AviaKYCVerificationHelper", "Kyc_CustomAddUploadCall", "(" + STRING + ")V",
                "{\"fun\":\"Kyc_ActivateCameraPhotos\",\"param\":{\"imgPickType\":\"" + pickType + "\",\"userId\":\"u7\",\"savePath\":\""
                        + new File(app.getFilesDir(), "kyc") + "/\",\"imgFileName\":\"id_\",\"showType\":\"" + showType + "\"}}");
        Launcher.idle();
        return activity;
    }

    /** Crops as the system's crop would, then checks the photo saved and reported to the game. */
    private void cropAndCheckSaved(AppActivity activity, String showType) throws Exception {
        // After the camera or gallery result, the helper starts the system crop for a result.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Writes the photo where the crop intent's output Uri points, as the crop app would,
        // before reporting success with no data.
        writePhoto(new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        Launcher.idle();

        JSONObject answer = received("KYCUserSelectCamraCallBack").get(0);
        assertEquals("Kyc_SavePhotosCallBack", answer.getString("callback"));
        JSONObject saved = answer.getJSONObject("param").getJSONObject("saveImage");
        assertEquals("KYC-Save-Success", saved.getString("isSaveSucStr"));
        // The saved name starts with showType and the user, e.g. FrontView_u7_, and its path is
        // savePath plus the prefix id_ plus that name.
        assertTrue(saved.getString("imageName").startsWith(showType + "_u7_"));
        assertTrue(saved.getString("imagePath").startsWith(new File(app.getFilesDir(), "kyc") + "/id_" + showType + "_u7_"));
        // A non-empty file proves the cropped photo was written, not just reported.
        assertTrue(new File(saved.getString("imagePath")).length() > 0);
    }

    @Test
    public void kycCameraPhotoIsCroppedSavedAndReported() throws Exception {
        AppActivity activity = kyc("Camera", "FrontView");
        // The camera intent's output Uri comes from the app's fileProvider authority; the photo is
        // written straight to the helper's _CameraFile behind it.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app.getPackageName() + ".fileProvider", photo.getAuthority());
        writePhoto(new FileOutputStream(AviaKYCVerificationHelper._CameraFile));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        cropAndCheckSaved(activity, "FrontView");
    }

    @Test
    public void kycGalleryPhotoIsCroppedSavedAndReported() throws Exception {
        // Inserts a media row, reads back the file path it points to and writes a real photo
        // there, so the helper can read the picked image.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "card.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor cursor = app.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        new File(path).getParentFile().mkdirs();
        writePhoto(new FileOutputStream(path));

        AppActivity activity = kyc("Library", "BackView");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result carries the picked Uri as its data, as the gallery would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        cropAndCheckSaved(activity, "BackView");
    }

    @Test
    public void uploadKeepsTheFileInTheBucketAndReports() throws Exception {
        Launcher.launch(null);
        File video = new File(app.getCacheDir(), "clip.mp4");
        // 100 000 zero bytes, to check the stored copy's length.
        Files.write(video.toPath(), new byte[100_000]);
        // The boolean parameter goes as the string "true" for the Z in the signature.
        Cocos2dxActivity.callStaticMethod("org/cocos2dx/javascript/s3transferutility/UploadTool", "upLoadFile",
                "(" + STRING + STRING + STRING + "Z)V", "key", "secret", video.getPath(), "true");
        // The parts are copied on the transfer's own thread, which a busy machine may keep past one idle.
        for (int i = 0; i < 50 && received("uploadCallBack").isEmpty(); i++) Launcher.idle();
        JSONObject answer = received("uploadCallBack").get(0);
        assertEquals("COMPLETED", answer.getString("status"));
        // The URL is built from region us-west-2, bucket samplevideos and key videos/cocos/ plus
        // the file name.
        assertEquals("https://s3-us-west-2.amazonaws.com/samplevideos/videos/cocos/clip.mp4", answer.getString("url"));
        // The stored copy sits under files/s3/<region>/<bucket>/<key> with the source's full
        // length, and the source file is gone afterwards.
        assertEquals(100_000, new File(app.getFilesDir(), "s3/us-west-2/samplevideos/videos/cocos/clip.mp4").length());
        assertFalse(video.exists());
    }

    @Test
    public void uploadToS3FailureReachesItsOwnCallback() throws Exception {
        Launcher.launch(null);
        // a.log is never written to the cache dir, so this upload fails.
        Cocos2dxActivity.callStaticMethod("org/cocos2dx/javascript/s3transferutility/UploadTool", "uploadToS3",
                "(" + STRING + STRING + STRING + STRING + STRING + STRING + ")V",
                "key", "secret", app.getCacheDir().getPath(), "logs", "report-9", "a.log");
        Launcher.idle();
        // The failure answers on uploadS3CallBack with the given id, and nothing reaches the
        // uploadCallBack used by upLoadFile.
        JSONObject answer = received("uploadS3CallBack").get(0);
        assertEquals("FAILED", answer.getString("status"));
        assertEquals("report-9", answer.getString("id"));
        assertTrue(received("uploadCallBack").isEmpty());
    }

    @Test
    public void shortcutsArePublishedAndOpenTheGame() throws Exception {
        AppActivity game = Launcher.launch(null);
        // The entry with an empty id is skipped; the call still returns true.
        assertEquals(true, call("updateAppShortcuts", "(" + STRING + ")Z",
                "[{\"id\":\"daily\",\"title\":\"Daily\",\"desc\":\"\"},{\"id\":\"\",\"title\":\"skipped\"},{\"id\":\"shop\",\"title\":\"Shop\",\"desc\":\"Open the shop\"}]"));
        // Sorted by rank, since the shortcut manager's list order is not the array order.
        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts().stream()
                .sorted(Comparator.comparing(ShortcutInfo::getRank)).collect(Collectors.toList());
        assertEquals(List.of("daily", "shop"), shortcuts.stream().map(ShortcutInfo::getId).collect(Collectors.toList()));
        assertEquals("Daily", shortcuts.get(0).getLongLabel().toString());
        // Rank is the array index, not the published order: shop sat at index 2 behind the skipped
        // entry, so it has rank 2.
        assertEquals(2, shortcuts.get(1).getRank());

        // Chosen while the game runs: the singleTask activity gets it as a new intent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(game, shortcuts.get(0).getIntent());
        // handleShortcutAction returns the id of the shortcut that opened or reached the game.
        assertEquals("daily", call("handleShortcutAction", "()" + STRING));
        Intent open = shortcuts.get(1).getIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        // Launching a fresh activity with the shortcut's intent is the cold-start case.
        Robolectric.buildActivity(AppActivity.class, open).setup();
        assertEquals("shop", call("handleShortcutAction", "()" + STRING));
        // Text that is not a JSON array returns false and leaves the two published shortcuts in
        // place.
        assertEquals(false, call("updateAppShortcuts", "(" + STRING + ")Z", "{not an array"));
        assertEquals(2, app.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
        assertEquals(true, call("removeAllShortcuts", "()Z"));
        assertTrue(app.getSystemService(ShortcutManager.class).getDynamicShortcuts().isEmpty());
    }

    @Test
    public void plainLaunchIsNoShortcut() throws Exception {
        Launcher.launch(null);
        // A launch with no shortcut returns null.
        assertNull(call("handleShortcutAction", "()" + STRING));
    }

    @Test
    public void supportIdsReachTheScripts() throws Exception {
        AviaPackageManager ids = AviaPackageManager.Get();
        // The scripts get the same values AviaPackageManager.Get() returns.
        assertEquals(ids.Avia_getZendeskFAQListID(), call("Avia_getZendeskFAQListID", "()" + STRING));
        assertEquals(ids.Avia_getZendeskVIPSupportSection(), call("Avia_getZendeskVIPSupportSection", "()" + STRING));
    }

    @Test
    public void cardIsTokenizedWithItsDeviceData() throws Exception {
        Launcher.launch(null);
        // tokenizeCard takes the client token and the card fields in one JSON argument.
        call("tokenizeCard", "(" + STRING + ")V", "{\"clientToken\":\"ct\",\"cardInfo\":{\"number\":\"4111111111111111\",\"cvv\":\"123\","
                + "\"expirationMonth\":\"12\",\"expirationYear\":\"2099\"}}");
        JSONObject answer = received("postNonceToServer").get(0);
        assertFalse(answer.getString("nonce").isEmpty());
        assertEquals("Visa", answer.getString("type"));
        assertFalse(answer.getBoolean("isDefault"));
        // The answer names the card type and carries device data with a non-empty correlation_id.
        assertFalse(answer.getJSONObject("deviceData").getString("correlation_id").isEmpty());

        // getBraintreeDeviceData answers on its own callback, ppDeviceDataCallBack.
        call("getBraintreeDeviceData", "(" + STRING + ")V", "{\"clientToken\":\"ct\"}");
        assertFalse(received("ppDeviceDataCallBack").get(0).getString("correlation_id").isEmpty());
    }

    @Test
    public void cardErrorsReachTheScripts() throws Exception {
        Launcher.launch(null);
        // A number one digit off gives exactly one answer, an error.
        call("tokenizeCard", "(" + STRING + ")V", "{\"clientToken\":\"ct\",\"cardInfo\":{\"number\":\"4111111111111112\",\"cvv\":\"123\","
                + "\"expirationMonth\":\"12\",\"expirationYear\":\"2099\"}}");
        assertEquals(1, received("postNonceToServer").size());
        assertTrue(received("postNonceToServer").get(0).has("error"));

        // Without authorization the device data fails first, then the card: two answers.
        call("tokenizeCard", "(" + STRING + ")V", "{\"clientToken\":\"\",\"cardInfo\":{\"number\":\"4111111111111111\",\"cvv\":\"123\","
                + "\"expirationMonth\":\"12\",\"expirationYear\":\"2099\"}}");
        // One answer from the first call plus two from this one makes three, the last an error.
        assertEquals(3, received("postNonceToServer").size());
        assertTrue(received("postNonceToServer").get(2).has("error"));
    }

    private CheckoutPaymentActivity checkout(String key, boolean sandbox) throws Exception {
        AppActivity game = Launcher.launch(null);
        // The sandbox flag goes as the string "true" or "false" for the Z in the signature.
        call("startCheckoutActivity", "(" + STRING + "Z)V", key, String.valueOf(sandbox));
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(CheckoutPaymentActivity.class, intent).setup().get();
    }

    /** Fills the card form (number, expiry, CVV) and presses pay. */
    private static void pay(CheckoutPaymentActivity activity, String number) {
        // Children 2 to 4 of the form are the number, expiry and CVV fields, 5 is the pay button
        // and 6 is cancel.
        LinearLayout form = activity.findViewById(R.id.checkout_card_form);
        ((EditText) form.getChildAt(2)).setText(number);
        ((EditText) form.getChildAt(3)).setText("12/99");
        ((EditText) form.getChildAt(4)).setText("123");
        form.getChildAt(5).performClick();
        Launcher.idle();
    }

    @Test
    public void checkoutCardFormAnswersWithAToken() throws Exception {
        CheckoutPaymentActivity activity = checkout("pk_sbox_key", true);
        // A pk_sbox_ key in sandbox answers with a tok_ token and the activity finishes.
        pay(activity, "5555 5555 5555 4444");
        assertTrue(received("postNonceToServer").get(0).getString("nonce").startsWith("tok_"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkoutReportsTheFormsErrorsAndCancel() throws Exception {
        CheckoutPaymentActivity activity = checkout("sk_secret", false);
        // This 15-digit number is refused by the form itself, so nothing is sent to the game.
        pay(activity, "378282246310005");
        assertTrue("only Visa and Mastercard are taken", received("postNonceToServer").isEmpty());
        pay(activity, "4242424242424242");
        // With the sk_ key outside sandbox the answer is the error request_unauthorized.
        assertEquals("request_unauthorized", received("postNonceToServer").get(0).getString("error"));

        CheckoutPaymentActivity again = checkout("pk_key", false);
        ((LinearLayout) again.findViewById(R.id.checkout_card_form)).getChildAt(6).performClick();
        Launcher.idle();
        assertEquals("User Cancelled", received("postNonceToServer").get(1).getString("error"));
        assertTrue(again.isFinishing());
    }
}

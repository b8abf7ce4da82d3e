package org.cocos2dx.javascript;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import org.cocos2dx.javascript.R;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

/**
 * Handles incoming push messages and token refreshes. Every message with data or a notification is
 * forwarded to the game bridge, and a notification is posted only while the app is not in the
 * foreground.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    // Channel IDs for different sound types
    private final String FCM_COINCHIME_CHANNEL_ID = "fcm_coinchime_channel_id1";
    private final String FCM_COINVIBE_CHANNEL_ID = "fcm_coinvibe_channel_id2";
    private final String FCM_DEFAULT_CHANNEL_ID = "fcm_default_channel_id3";
    private final String FCM_COINCHEER_CHANNEL_ID = "fcm_coincheer_channel_id4";
    private final String FCM_COINDROP_CHANNEL_ID = "fcm_coindrop_channel_id5";

    /**
     * Both fields are reassigned for each background message just before the notification is
     * built. Because they are fields, they keep the last message's choice between calls.
     */
    private String channelId;
    private Uri SOUND_URI;

    /**
     * Returns true only when a running process named exactly like the package has
     * IMPORTANCE_FOREGROUND. A process with a suffix such as ":remote" does not match. A missing
     * service or process list counts as background, so the notification is shown rather than
     * dropped.
     */
    private boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }

        final String packageName = getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Log.d(TAG, "App is in FOREGROUND");
                return true;
            }
        }
        Log.d(TAG, "App is in BACKGROUND");
        return false;
    }

    /**
     * Plays one bundled tone for manual checks. Matching is by substring, in order, so "chimedrop"
     * plays the chime. Anything unmatched, including "default", plays coinvibe, while
     * sendNotification uses the system sound for unmatched types. soundType must not be null.
     */
    public static void playTestSound(Context context, String soundType) {
        Log.d(TAG, "Playing test sound: " + soundType);

        int soundResId;
        if (soundType.equals("chime") || soundType.contains("chime")) {
            soundResId = R.raw.pushtone_coinchime;
        } else if (soundType.equals("cheer") || soundType.contains("cheer")) {
            soundResId = R.raw.pushtone_coincheer;
        } else if (soundType.equals("drop") || soundType.contains("drop")) {
            soundResId = R.raw.pushtone_coindrop;
        } else { // Default to coinvibe
            soundResId = R.raw.pushtone_coinvibe;
        }

        try {
            // MediaPlayer.create returns null when the resource cannot be prepared. A created
            // player is released only in its completion listener, so it stays alive until playback
            // ends.
            MediaPlayer mediaPlayer = MediaPlayer.create(context, soundResId);
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // SafeDK instrumentation
                        Logger.d("Cocos2D|SafeDK: Execution> Lorg/cocos2dx/javascript/MyFirebaseMessagingService$a;->onCompletion(Landroid/media/MediaPlayer;)V");
                        CreativeInfoManager.onVideoCompleted("org.coco2dx", mp, "media-player");
                        mp.release();
                        Log.d(TAG, "Test sound completed: " + soundType);
                    }
                });
                mediaPlayer.start();
                Log.d(TAG, "Test sound started: " + soundType);
            } else {
                Log.e(TAG, "Failed to create MediaPlayer for test: " + soundType);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error playing test sound: " + soundType, e);
        }
    }

    /**
     * Notification fields are read first and data entries second. A data "title" or "body"
     * therefore replaces both the displayed text and the JSON value, e.g. notification title "A"
     * with data title "B" shows "B" and sends "B".
     */
    private void sendNotification(RemoteMessage message) {
        Log.d(TAG, "sendNotification called for: " + message.getMessageId());

        String title = "";
        String body = "";
        JSONObject jsonObject = new JSONObject();

        // Parse notification data
        try {
            if (message.getNotification() != null) {
                if (message.getNotification().getTitle() != null) {
                    title = message.getNotification().getTitle();
                }
                if (message.getNotification().getBody() != null) {
                    body = message.getNotification().getBody();
                }

                jsonObject.put("title", title);
                jsonObject.put("body", body);
            }
            // This is put before the data loop, so a data key named "google.message_id" would
            // overwrite it.
            jsonObject.put("google.message_id", message.getMessageId());

            if (message.getData().size() > 0) {
                for (String param : message.getData().keySet()) {
                    if (message.getData().get(param) != null) {
                        String value = message.getData().get(param);
                        jsonObject.put(param, value);
                        // Override title/body from data if present
                        if ("title".equals(param))
                            title = value;
                        if ("body".equals(param))
                            body = value;
                    }
                }
            }

            // This is sent even when title and body are empty. Any exception up to here is only
            // logged, and the notification still shows with whatever title and body were read
            // before the failure.
            BridgeJS.sendFCMMessageToServer(jsonObject);
        } catch (Exception e) {
            Log.e(TAG, "Error processing notification data", e);
        }

        // Fallback to default text if empty
        if (title.isEmpty())
            title = "New Message";
        if (body.isEmpty())
            body = "You have a new message";

        // Only show notification when app is in background
        if (!isAppInForeground()) {
            // Parse sound_type from data payload
            // Default to "default" if not specified
            String soundType = "default";

            // Check multiple possible keys for sound type in priority order
            if (message.getData().size() > 0) {
                // The first key with a non-blank value wins. For {"sound_type": " ", "sound":
                // "Chime"} the blank sound_type is skipped and "chime" is used.
                String[] possibleKeys = { "sound_type", "sound", "notification_sound" };
                for (String key : possibleKeys) {
                    if (message.getData().containsKey(key)) {
                        String value = message.getData().get(key);
                        if (value != null && !value.trim().isEmpty()) {
                            // Lowercasing lets "CoinChime" match the checks below. Those checks
                            // are substring tests taken in order, so "chime_drop" selects the
                            // chime channel. A value containing none of the four words, "default"
                            // included, falls to the system sound.
                            soundType = value.toLowerCase().trim();
                            break; // Found a non-empty value, use it
                        }
                    }
                }
            }

            // Determine channel and sound based on sound_type
            // Map JSON values to appropriate sound channels
            if (soundType.contains("chime") || soundType.equals("coinchime")) {
                // Coin chime sound
                channelId = FCM_COINCHIME_CHANNEL_ID;
                // The URI addresses the raw resource by its numeric id under this package.
                SOUND_URI = Uri.parse(
                        "android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.pushtone_coinchime);
                Log.d(TAG, "Selected coinchime sound and channel: " + channelId);
            } else if (soundType.contains("vibe") || soundType.equals("coinvibe")) {
                // Coin vibe sound
                channelId = FCM_COINVIBE_CHANNEL_ID;
                SOUND_URI = Uri.parse(
                        "android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.pushtone_coinvibe);
                Log.d(TAG, "Selected coinvibe sound and channel: " + channelId);
            } else if (soundType.contains("cheer") || soundType.equals("coincheer")) {
                // Coin cheer sound
                channelId = FCM_COINCHEER_CHANNEL_ID;
                SOUND_URI = Uri.parse(
                        "android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.pushtone_coincheer);
                Log.d(TAG, "Selected coincheer sound and channel: " + channelId);
            } else if (soundType.contains("drop") || soundType.equals("coindrop")) {
                // Coin drop sound
                channelId = FCM_COINDROP_CHANNEL_ID;
                SOUND_URI = Uri.parse(
                        "android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.pushtone_coindrop);
                Log.d(TAG, "Selected coindrop sound and channel: " + channelId);
            } else {
                // Default - uses system notification sound
                channelId = FCM_DEFAULT_CHANNEL_ID;
                // With null, no sound is set on the builder, so the channel's own sound applies.
                SOUND_URI = null;
                Log.d(TAG, "Selected default system sound and channel: " + channelId);
            }

            // Get AppActivity context; a push that started a fresh process finds none yet.
            Context appContext = Cocos2dxActivity.getContext();

            // Create intent to launch AppActivity
            Intent intent = new Intent(this, appContext != null ? appContext.getClass() : AppActivity.class);
            // CLEAR_TOP clears the activities above an existing instance and brings it to the top
            // instead of stacking a new one. The target class is taken from whatever activity
            // getContext() returned, or is AppActivity when none runs.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 means every notification reuses the same PendingIntent. This loses
            // nothing here because the intent carries no extras. FLAG_IMMUTABLE is required when
            // targeting Android 12 or later.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_IMMUTABLE);

            // Build notification
            androidx.core.app.NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
                    channelId)
                    .setSmallIcon(R.drawable.icon_push)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            if (SOUND_URI != null) {
                notificationBuilder.setSound(SOUND_URI);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // From Android 8 on, a notification shows only on a channel that exists, with the
            // channel's sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
                if (SOUND_URI != null) {
                    channel.setSound(SOUND_URI, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                }
                notificationManager.createNotificationChannel(channel);
            }
            // The fixed id 0 makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

            String soundPath = (SOUND_URI != null) ? SOUND_URI.toString() : "system default";
            Log.d(TAG, "Notification sent with channel: " + channelId + ", sound: " + soundPath);
        }
    }

    /**
     * Test method to verify sound files are accessible
     * Call this from your app to debug sound file issues
     */
    public static void testSoundFiles(Context context) {
        // Each tone is prepared in its own try block, so one failure does not stop the rest.
        // Players are released right after reading the duration, and nothing is played. The file
        // extensions in the logs are labels only, since lookup goes by R id.
        Log.d(TAG, "=== Testing Sound Files ===");

        // Test pushtone_coinvibe.wav
        try {
            MediaPlayer mp = MediaPlayer.create(context, R.raw.pushtone_coinvibe);
            if (mp != null) {
                Log.d(TAG, "✓ pushtone_coinvibe.wav - OK, duration: " + mp.getDuration() + "ms");
                mp.release();
            } else {
                Log.e(TAG, "✗ pushtone_coinvibe.wav - FAILED to create MediaPlayer");
            }
        } catch (Exception e) {
            Log.e(TAG, "✗ pushtone_coinvibe.wav - Exception: " + e.getMessage());
        }

        // Test pushtone_coinchime.wav
        try {
            MediaPlayer mp = MediaPlayer.create(context, R.raw.pushtone_coinchime);
            if (mp != null) {
                Log.d(TAG, "✓ pushtone_coinchime.wav - OK, duration: " + mp.getDuration() + "ms");
                mp.release();
            } else {
                Log.e(TAG, "✗ pushtone_coinchime.wav - FAILED to create MediaPlayer");
            }
        } catch (Exception e) {
            Log.e(TAG, "✗ pushtone_coinchime.wav - Exception: " + e.getMessage());
        }

        // Test pushtone_coincheer.ogg
        try {
            MediaPlayer mp = MediaPlayer.create(context, R.raw.pushtone_coincheer);
            if (mp != null) {
                Log.d(TAG, "✓ pushtone_coincheer.ogg - OK, duration: " + mp.getDuration() + "ms");
                mp.release();
            } else {
                Log.e(TAG, "✗ pushtone_coincheer.ogg - FAILED to create MediaPlayer");
            }
        } catch (Exception e) {
            Log.e(TAG, "✗ pushtone_coincheer.ogg - Exception: " + e.getMessage());
        }

        // Test pushtone_coindrop.ogg
        try {
            MediaPlayer mp = MediaPlayer.create(context, R.raw.pushtone_coindrop);
            if (mp != null) {
                Log.d(TAG, "✓ pushtone_coindrop.ogg - OK, duration: " + mp.getDuration() + "ms");
                mp.release();
            } else {
                Log.e(TAG, "✗ pushtone_coindrop.ogg - FAILED to create MediaPlayer");
            }
        } catch (Exception e) {
            Log.e(TAG, "✗ pushtone_coindrop.ogg - Exception: " + e.getMessage());
        }

        Log.d(TAG, "=== Sound Files Test Complete ===");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "From: " + message.getFrom());

        // Messages carrying this AppsFlyer uninstall-tracking key are dropped before logging,
        // forwarding or display.
        if (message.getData().containsKey("af-uinstall-tracking")) {
            return;
        }

        boolean isJson = false;
        boolean isMsg = false;

        if (message.getData().size() > 0) {
            isJson = true;
        }

        if (message.getNotification() != null) {
            isMsg = true;
        }

        if (isJson)
            Log.d(TAG, "Message data payload: " + message.getData());
        if (isMsg)
            Log.d(TAG, "Message Notification Body: " + message.getNotification().getBody());

        // A message with empty data and no notification is ignored completely.
        if (isMsg || isJson) {
            sendNotification(message);
        }
    }

    @Override
    public void onNewToken(String firebaseToken) {
        Log.d(TAG, "Refreshed token: " + firebaseToken);
        super.onNewToken(firebaseToken);

        // The token goes to AppsFlyer for uninstall tracking and is kept in BridgeJS.FcmToken for
        // the game side.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), firebaseToken);
        BridgeJS.FcmToken = firebaseToken;
    }
}

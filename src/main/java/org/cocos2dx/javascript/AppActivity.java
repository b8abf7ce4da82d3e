package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.facebook.share.widget.ShareDialog;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity and the launcher: the engine runs in it, and the native helpers reach
 * the game's scripts through its BridgeJS.
 */
public class AppActivity extends Cocos2dxActivity {
    private static AppActivity appActivity;
    public BridgeJS bridgeJS;

    public static AppActivity getAppActivity() {
        return appActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appActivity = this;
        bridgeJS = BridgeJS.getInstance(this);
        // Attribution that arrived before the engine ran is handed to the scripts now.
        BridgeJS.uploadPending();
        AviaWithdrawBridgeJS.init(this, mFrameLayout);
        // Login, share, ad and avatar helpers.
        UserAvatarHelper.getInstance(this);
        FacebookHelper facebookHelper = FacebookHelper.getInstance(this);
        facebookHelper.registFacebookLogin();
        facebookHelper.registFacebookShare(new ShareDialog(this));
        GoogleHelper.getInstance().initGoogleLogin(this);
        AppLovinHelper.getInstance(this).init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google and Facebook sign-in and share results; the avatar's camera, gallery and crops.
        if (requestCode == GoogleHelper.getInstance().getRequestCode()) {
            GoogleHelper.getInstance().signInResult(data);
        } else if (!FacebookHelper.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data) && resultCode == RESULT_OK) {
            try {
                if (requestCode == 0x777) UserAvatarHelper.imagePickerController_Camera();
                else if (requestCode == 0x555) UserAvatarHelper.imagePickerController_CameraCut(data);
                else if (requestCode == 0x888) UserAvatarHelper.imagePickerController_Library(this, data);
                else if (requestCode == 0x666) UserAvatarHelper.imagePickerController_LibraryCut();
            } catch (IOException e) {
                Log.w("AppActivity", "avatar result " + requestCode, e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appActivity == this) {
            appActivity = null;
            BridgeJS.appActivity = null;
        }
    }

    /** Lets the user pick an image from the gallery; the result comes back with requestCode. */
    public void selectPhoto_Library(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, requestCode);
    }
}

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
        AviaKYCVerificationHelper.getInstance(this);
        CreditCardPay.getInstance(this);
        AviaCustomerBridgeJS.init(this, mFrameLayout);
        AviaAccountBridgeJS.init(this, mFrameLayout);
        // Login, share, ad and avatar helpers.
        UserAvatarHelper.getInstance(this);
        FacebookHelper facebookHelper = FacebookHelper.getInstance(this);
        facebookHelper.registFacebookLogin();
        facebookHelper.registFacebookShare(new ShareDialog(this));
        GoogleHelper.getInstance().initGoogleLogin(this);
        AppLovinHelper.getInstance(this).init();
    }

    /** singleTask: a shortcut or link chosen while the game runs arrives here, and is the one read. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appActivity == this) {
            appActivity = null;
            BridgeJS.appActivity = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google and Facebook sign-in and share results go to their helpers.
        if (requestCode == GoogleHelper.getInstance().getRequestCode()) {
            GoogleHelper.getInstance().signInResult(data);
        } else if (!FacebookHelper.getInstance(this).getCallbackManager().onActivityResult(requestCode, resultCode, data) && resultCode == RESULT_OK) {
            kycResult(requestCode, data);
            avatarResult(requestCode, data);
        }
    }

    /** The avatar chain: camera or gallery, then the crop, then the saved picture. */
    private void avatarResult(int requestCode, Intent data) {
        try {
            switch (requestCode) {
                case 0x777: UserAvatarHelper.imagePickerController_Camera(); break;
                case 0x555: UserAvatarHelper.imagePickerController_CameraCut(data); break;
                case 0x888: UserAvatarHelper.imagePickerController_Library(this, data); break;
                case 0x666: UserAvatarHelper.imagePickerController_LibraryCut(); break;
                default: break;
            }
        } catch (IOException e) {
            Log.e("AppActivity", "avatar " + requestCode, e);
        }
    }

    /** The KYC photo chain: camera or gallery, then the crop, then the saved photo. */
    private void kycResult(int requestCode, Intent data) {
        try {
            switch (requestCode) {
                case 0x333: AviaKYCVerificationHelper.imagePickerController_Camera(); break;
                case 0x111: AviaKYCVerificationHelper.imagePickerController_CameraCut(); break;
                case 0x444: AviaKYCVerificationHelper.imagePickerController_Library(this, data); break;
                case 0x222: AviaKYCVerificationHelper.imagePickerController_LibraryCut(); break;
                default: break;
            }
        } catch (IOException e) {
            Log.e("AppActivity", "KYC photo " + requestCode, e);
        }
    }

    /** Lets the user pick an image from the gallery; the result comes back with requestCode. */
    public void selectPhoto_Library(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, requestCode);
    }
}

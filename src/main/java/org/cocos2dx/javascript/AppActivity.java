package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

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
        if (resultCode == RESULT_OK) kycResult(requestCode, data);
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

package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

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

    /** Lets the user pick an image from the gallery; the result comes back with requestCode. */
    public void selectPhoto_Library(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, requestCode);
    }
}

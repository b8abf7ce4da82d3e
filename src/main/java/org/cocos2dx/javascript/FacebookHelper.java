/*
 * Wraps Facebook login, sharing and Messenger link sending, and forwards results to JavaScript
 * through the activity's bridgeJS callbacks. One instance owns the CallbackManager that the login
 * and share callbacks are registered on, while the activity and the share dialog sit in static
 * fields used by the static methods. getInstance with a non-null activity, and
 * registFacebookShare, must run before facebookLogin, facebookShare or sendMessenger, because
 * those read the static fields. Login results go to loginCallBack or cancelLoginCallBack, and
 * share success goes to shareSuccessCallBack.
 */
package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper {
    private static String TAG = "facebook";
    /**
     * Shared by the login and share registrations; under the Facebook SDK, activity results must
     * be passed to this manager for those callbacks to fire, which is why getCallbackManager
     * exposes it.
     */
    private CallbackManager callbackManager;
    private static FacebookHelper mInstace;
    @SuppressLint("StaticFieldLeak")
    private static AppActivity appActivity;
    private static ShareDialog shareDialog;
    /**
     * Type codes accepted by facebookShare; any other value shows nothing.
     */
    private static final int LINK = 1;
    private static final int IMAGE = 2;

    public FacebookHelper() {
        // 用回调管理单例初始化
        callbackManager = CallbackManager.Factory.create();
    }

    public static void facebookLogin() {
        // 设置登录权限
        LoginManager.getInstance().logInWithReadPermissions(appActivity, Arrays.asList("public_profile"));
    }

    /**
     * Uses the given activity instead of the stored one, so it works even if getInstance never set
     * appActivity.
     */
    public static void facebookLoginRn(Activity activity) {
        // 设置登录权限
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    /**
     * For IMAGE, link is a local file path decoded into a bitmap, not a URL. When the dialog
     * cannot show that content type, nothing is shown and no callback is sent.
     */
    public static void facebookShare(int type, String link) {
        switch (type) {
            case LINK:
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(link))
                            .build();
                    shareDialog.show(linkContent);
                }
                break;
            case IMAGE:
                if (ShareDialog.canShow(SharePhotoContent.class)) {
                    //以Bitmap形式
                    Bitmap image = BitmapFactory.decodeFile(link);
                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(image)
                            .build();
                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();

                    shareDialog.show(content);
                }
                break;
        }
    }

    /**
     * Passing null returns the existing instance without touching the stored activity.
     */
    public static FacebookHelper getInstance(AppActivity appActivity) {
        if (mInstace == null) {
            mInstace = new FacebookHelper();
        }
        // A new game activity (the old one was destroyed) takes the place of the last one.
        if (appActivity != null) {
            FacebookHelper.appActivity = appActivity;
        }
        return mInstace;
    }

    /**
     * When Messenger cannot show link content, JS is told through uninstallAppCallBack with
     * appName Messenger and nothing is opened.
     */
    public static void sendMessenger(String url) throws JSONException {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();

        // 检查是否已安装Messenger
        if(MessageDialog.canShow(ShareLinkContent.class)) {
            MessageDialog.show(appActivity, content);
        } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appName","Messenger");
            appActivity.bridgeJS.customerCallBack("uninstallAppCallBack", jsonObject);
        }
    }

    public static void signOut() {
        LoginManager.getInstance().logOut();
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    // 注册FB
    public void registFacebookLogin() {
        // onSuccess sends type, token and uid to loginCallBack; cancel and error both send only
        // the type to cancelLoginCallBack, so JS cannot tell them apart.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "fb login success");
                String token = loginResult.getAccessToken().getToken();
                String userID = loginResult.getAccessToken().getUserId();

                JSONObject object = new JSONObject();
                // If building the payload fails partway, the partly filled object is still sent
                // below.
                try {
                    object.put("type","loginByFacebook");
                    object.put("token", token);
                    object.put("uid", userID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    appActivity.bridgeJS.customerCallBack("loginCallBack", object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                JSONObject object = new JSONObject();
                try {
                    object.put("type","loginByFacebook");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    appActivity.bridgeJS.customerCallBack("cancelLoginCallBack", object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(FacebookException error) {
                JSONObject object = new JSONObject();
                try {
                    object.put("type","loginByFacebook");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    appActivity.bridgeJS.customerCallBack("cancelLoginCallBack", object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the dialog that facebookShare uses; only success is reported to JS, while cancel and
     * error are dropped without a callback.
     */
    public void registFacebookShare(ShareDialog shareDialog) {
        FacebookHelper.shareDialog = shareDialog;
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("type","FACEBOOK");
                    appActivity.bridgeJS.customerCallBack("shareSuccessCallBack", object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }

}

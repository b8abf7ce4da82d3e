package com.ralrano.rn.account;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * What the game gave the account SDK (its payload, the init flag, its listeners) and the account
 * page's state: the open page, told to its scripts as it shows and hides.
 */
public class AccountRnDataHelper {
    private static final AccountRnDataHelper INSTANCE = new AccountRnDataHelper();

    public interface AccountActivityResult {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface AccountLifecycle {
        void onPreCreate();

        void onCreate();

        void onDestroy();
    }

    private JSONObject payload;
    private boolean init;
    private AccountActivityResult accountActivityResult;
    private AccountLifecycle accountLifecycle;
    /** The open account page, from its creation to its end. */
    Activity accountActivity;

    public static AccountRnDataHelper getInstance() {
        return INSTANCE;
    }

    public void setPayload(JSONObject payload) {
        this.payload = payload;
    }

    JSONObject getPayload() {
        return payload;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    boolean isInit() {
        return init;
    }

    /** The open account page, which a sign-in started over it answers. */
    public Activity getAccountActivity() {
        return accountActivity;
    }

    public void setAccountActivityResult(AccountActivityResult accountActivityResult) {
        this.accountActivityResult = accountActivityResult;
    }

    public void setAccountLifecycle(AccountLifecycle accountLifecycle) {
        this.accountLifecycle = accountLifecycle;
    }

    /** The page is on its way: a second open waits till it is gone. */
    public void showPreAccountActivity() {
        AccountRnActivity.isShow = true;
    }

    public void showAccountActivity() {
        AccountModuleWrap.getInstance().send("ACCOUNT_PAGE_SHOW", null);
    }

    public void hideAccountActivity() {
        AccountModuleWrap.getInstance().send("ACCOUNT_PAGE_HIDE", null);
    }

    public void accountOnPreCreate(Activity activity) {
        if (accountLifecycle != null) {
            accountLifecycle.onPreCreate();
        }
    }

    public void accountOnCreate(Activity activity) {
        accountActivity = activity;
        if (accountLifecycle != null) {
            accountLifecycle.onCreate();
        }
    }

    // Nothing of the SDK waits on the page's start, resume, pause or stop.
    public void accountOnStart(Activity activity) {
    }

    public void accountOnResume(Activity activity) {
    }

    public void accountOnPause(Activity activity) {
    }

    public void accountOnStop(Activity activity) {
    }

    public void accountOnDestroy(Activity activity) {
        if (accountActivity == activity) {
            accountActivity = null;
        }
        if (accountLifecycle != null) {
            accountLifecycle.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (accountActivityResult != null) {
            accountActivityResult.onActivityResult(requestCode, resultCode, data);
        }
    }
}

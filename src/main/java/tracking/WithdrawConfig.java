package tracking;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The withdraw SDK's state for the process: what the game gave at init (its config, which is the
 * page's app info) and at each open (merged into the app info, with the auth token under "token"),
 * the page's listener, and the flags shared by the SDK, the page and the hot update.
 */
public class WithdrawConfig {
    private static final WithdrawConfig INSTANCE = new WithdrawConfig();

    /** Set from a launch until the page closes; a hot update waits while it is set. */
    public volatile boolean launching = false;
    /** Set by a hot update that came while the page was open; the next open reloads. */
    public volatile boolean pendingReload = false;

    private JSONObject appInfo;
    private String token;
    private String env;
    private String projectName;
    private String lang;
    private String appId;
    private String deviceId;
    private WithdrawSdkListener listener;

    public interface WithdrawSdkListener {
    }

    public static WithdrawConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setConfig(JSONObject config) {
        appInfo = config;
    }

    /** The open's data: its token, and the rest merged into the app info given at init. */
    public synchronized void updateData(JSONObject data) {
        token = data.has("token") ? data.optString("token") : null;
        if (appInfo == null) {
            return;
        }
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.equals("token")) {
                try {
                    appInfo.put(key, data.opt(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized JSONObject getAppInfo() {
        return appInfo;
    }

    public synchronized String getToken() {
        return token;
    }

    /** The bundle updater's channel: the game's project. */
    public String getChannel() {
        return projectName;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** The game's device id, which the bundle updater's gray check carries. */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setListener(WithdrawSdkListener listener) {
        this.listener = listener;
    }
}

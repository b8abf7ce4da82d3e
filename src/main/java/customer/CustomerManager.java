package customer;

import android.app.Activity;
import android.app.Application;

import com.ralrano.rn.customer.rn.CustomerModule;
import com.ralrano.rn.customer.rn.CustomerRnActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer-service SDK: keeps the game's config, opens the page with the game's params, and
 * passes messages between the page's scripts and the game.
 */
public class CustomerManager {
    private static final CustomerManager INSTANCE = new CustomerManager();

    private Application application;
    private JSONObject config;
    private JSONObject pageParams;

    public static CustomerManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, JSONObject config) {
        this.application = application;
        this.config = config;
    }

    public Application getApplication() {
        return application;
    }

    public void setMessageListener(CustomerModule.MessageListener listener) {
        CustomerModule.messageListener = listener;
    }

    /** Scripts already running get the params now; scripts started later read them with the config. */
    public void openPage(Activity activity, JSONObject params) {
        pageParams = params;
        try {
            sendMessage(new JSONObject().put("data", new JSONObject().put("type", "OPEN_CUSTOMER_PAGE").put("payload", params)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CustomerRnActivity.startActivity(activity);
    }

    public void sendMessage(JSONObject message) {
        CustomerModule module = CustomerModule.get();
        if (module != null) {
            module.sendDataToRN(message);
        }
    }

    /** {"config": the game's config, "params": the last open's params}. */
    public JSONObject getInitData() throws JSONException {
        return new JSONObject().put("config", config).put("params", pageParams);
    }
}

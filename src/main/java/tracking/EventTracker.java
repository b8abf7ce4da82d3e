/*
 * Forwards tracking events to the single listener held in a volatile static field; setting a
 * listener replaces the previous one. track reads the field once, so clearing the listener during
 * a call cannot make it dereference null. Builder gathers properties into one JSONObject for
 * track.
 */
package tracking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the withdraw SDK's tracking events to the one listener the host sets; without one they are
 * dropped.
 */
public class EventTracker {
    public interface Listener {
        void onEvent(String eventName, JSONObject props);
    }

    private static volatile Listener listener;

    public static void setListener(Listener eventListener) {
        listener = eventListener;
    }

    public static void track(String eventName, JSONObject props) {
        Listener current = listener;
        if (current != null) {
            current.onEvent(eventName, props);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final JSONObject props = new JSONObject();

        public Builder put(String key, Object value) {
            try {
                props.put(key, value);
            } catch (JSONException e) {
                // A JSONException, such as for a NaN or infinite number, is rethrown unchecked so
                // put can be chained without a throws clause.
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public JSONObject build() {
            return props;
        }
    }
}

/*
 * The bundle updater's settings, held as final fields copied from a Builder: SDK name, channel,
 * device id and a debug switch. Each Builder setter returns the Builder for chaining. build copies
 * whatever was set, so strings left unset stay null and debug stays false.
 */
package updateconfig;

/**
 * BundleUpdater 的配置：sdk 名称（即 bundle id）、渠道、设备 id、调试日志开关
 */
public class UpdateConfig {
    private final String sdkName;
    private final String channel;
    private final String deviceId;
    private final boolean debug;

    /**
     * Values are copied here, so changing the Builder later does not alter an UpdateConfig already
     * built.
     */
    private UpdateConfig(Builder builder) {
        sdkName = builder.sdkName;
        channel = builder.channel;
        deviceId = builder.deviceId;
        debug = builder.debug;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getChannel() {
        return channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private String sdkName;
        private String channel;
        private String deviceId;
        private boolean debug;

        public Builder setSdkName(String sdkName) {
            this.sdkName = sdkName;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public UpdateConfig build() {
            return new UpdateConfig(this);
        }
    }
}

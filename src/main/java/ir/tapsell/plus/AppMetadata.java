/*
 * Holds app details that Gson serializes under snake_case JSON keys, and is built through a nested
 * builder. The private constructor copies all seven fields from the builder, so an instance can
 * only come from build(). The builder has setters only for name, version and identifier. As a
 * result, build type, build number, start time and device hash are null in every instance built
 * here.
 */
package ir.tapsell.plus;

import com.google.gson.annotations.SerializedName;

public class AppMetadata {

    @SerializedName("app_name")
    private String appName;

    @SerializedName("app_version")
    private String appVersion;

    @SerializedName("app_build")
    private String appBuild;

    @SerializedName("app_identifier")
    private String appIdentifier;

    @SerializedName("build_type")
    private String buildType;

    @SerializedName("app_start_time")
    private String appStartTime;

    @SerializedName("device_app_hash")
    private String deviceAppHash;

    private AppMetadata(AppMetadataBuilder builder) {
        appStartTime = builder.appStartTime;
        deviceAppHash = builder.deviceAppHash;
        buildType = builder.buildType;
        appIdentifier = builder.appIdentifier;
        appName = builder.appName;
        appVersion = builder.appVersion;
        appBuild = builder.appBuild;
    }

    /**
     * Each setter returns the builder itself so calls can be chained before build().
     */
    public static class AppMetadataBuilder {
        private String appName;

        private String appVersion;

        private String appBuild;

        private String appIdentifier;

        private String buildType;

        private String appStartTime;

        private String deviceAppHash;

        /**
         * Each call creates a new instance from the builder's current values, so the builder can
         * be reused for more instances.
         */
        public AppMetadata build() {
            return new AppMetadata(this);
        }

        public AppMetadataBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public AppMetadataBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public AppMetadataBuilder setAppIdentifier(String appIdentifier) {
            this.appIdentifier = appIdentifier;
            return this;
        }
    }

}

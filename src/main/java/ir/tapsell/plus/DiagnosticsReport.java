/*
 * A diagnostics payload whose sections carry SerializedKey names for serialization. Instances come
 * only from the nested Builder: its chained setters collect the sections, and build passes the
 * builder to the private constructor, which copies them.
 */
package ir.tapsell.plus;

public class DiagnosticsReport {

    @SerializedKey("device")
    private DeviceInfo deviceInfo;
    @SerializedKey("gpu")
    private GpuInfo gpuInfo;
    @SerializedKey("os")
    private OsInfo osInfo;
    @SerializedKey("app")
    private AppInfo appInfo;
    @SerializedKey("runtime")
    private RuntimeInfo runtimeInfo;
    @SerializedKey("tapsell_plus_sdk")
    private SdkInfo sdkInfo;
    @SerializedKey("state")
    private StateInfo stateInfo;

    /**
     * Copies references at build time, so setter calls made on the builder afterwards leave an
     * already built report unchanged; sections never set stay null.
     */
    private DiagnosticsReport(Builder builder) {
        deviceInfo = builder.deviceInfo;
        osInfo = builder.osInfo;
        appInfo = builder.appInfo;
        runtimeInfo = builder.runtimeInfo;
        sdkInfo = builder.sdkInfo;
        stateInfo = builder.stateInfo;
    }


    public static class Builder {

        private DeviceInfo deviceInfo;
        private OsInfo osInfo;
        private AppInfo appInfo;
        private RuntimeInfo runtimeInfo;
        private SdkInfo sdkInfo;
        private StateInfo stateInfo;

        public Builder setDeviceInfo(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        public Builder setOsInfo(OsInfo osInfo) {
            this.osInfo = osInfo;
            return this;
        }

        public Builder setAppInfo(AppInfo appInfo) {
            this.appInfo = appInfo;
            return this;
        }

        public Builder setSdkInfo(SdkInfo sdkInfo) {
            this.sdkInfo = sdkInfo;
            return this;
        }

        public Builder setRuntimeInfo(RuntimeInfo runtimeInfo) {
            this.runtimeInfo = runtimeInfo;
            return this;
        }

        public Builder setStateInfo(StateInfo stateInfo) {
            this.stateInfo = stateInfo;
            return this;
        }

        /**
         * Every call yields a new report from the builder's current state, so one builder can
         * produce several reports that differ by later setter calls.
         */
        public DiagnosticsReport build(){
            return new DiagnosticsReport(this);
        }

    }


}

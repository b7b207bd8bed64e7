package ja.burhanrashid52.photoeditor;

/**
 * Options of a save: whether the drawn bitmap goes through BitmapUtil.processBitmap first, and
 * whether the added items are cleared after a successful save. Both are on unless turned off.
 */
public class SaveSettings {

    private final boolean processBitmapEnabled;
    private final boolean clearViewsEnabled;

    private SaveSettings(Builder builder) {
        processBitmapEnabled = builder.processBitmapEnabled;
        clearViewsEnabled = builder.clearViewsEnabled;
    }

    boolean isProcessBitmapEnabled() {
        return processBitmapEnabled;
    }

    boolean isClearViewsEnabled() {
        return clearViewsEnabled;
    }

    public static class Builder {

        private boolean processBitmapEnabled = true;
        private boolean clearViewsEnabled = true;

        public Builder setProcessBitmapEnabled(boolean processBitmapEnabled) {
            this.processBitmapEnabled = processBitmapEnabled;
            return this;
        }

        public Builder setClearViewsEnabled(boolean clearViewsEnabled) {
            this.clearViewsEnabled = clearViewsEnabled;
            return this;
        }

        public SaveSettings build() {
            return new SaveSettings(this);
        }
    }
}

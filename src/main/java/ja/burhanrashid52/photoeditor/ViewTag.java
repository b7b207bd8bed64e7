/*
 * Tag record for editor items, built through its Builder, whose fields the private constructor
 * copies over one by one. Anything the builder did not set keeps the builder's default: -1 for
 * font size and colour, false for background, and null for the view type, value, tag object and
 * extra. Only value can change after building.
 */
package ja.burhanrashid52.photoeditor;

/**
 * The tag of every item added to a PhotoEditorView. value is the image url for images and the text
 * type as a string for texts; font size, colour, background mode and extra (an item id or place
 * JSON) are set for texts only.
 */
public class ViewTag {

    private final ViewType viewType;
    /**
     * The one non-final field, so setValue can replace it on a built tag.
     */
    private String value;
    private final Object tagObject;
    private final int fontSize;
    private final int color;
    private final boolean hasBackground;
    private final String extra;

    private ViewTag(Builder builder) {
        viewType = builder.viewType;
        value = builder.value;
        tagObject = builder.tagObject;
        fontSize = builder.fontSize;
        color = builder.color;
        hasBackground = builder.hasBackground;
        extra = builder.extra;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Object getTagObject() {
        return tagObject;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getColor() {
        return color;
    }

    public boolean hasBackground() {
        return hasBackground;
    }

    public String getExtra() {
        return extra;
    }

    public static class Builder {

        private ViewType viewType;
        private String value;
        private Object tagObject;
        /**
         * -1 is the "not set" default; as a colour int it equals opaque white, 0xFFFFFFFF.
         */
        private int fontSize = -1;
        private int color = -1;
        private boolean hasBackground;
        private String extra;

        public Builder setViewType(ViewType viewType) {
            this.viewType = viewType;
            return this;
        }

        public Builder setValue(String value) {
            this.value = value;
            return this;
        }

        public Builder setTagObject(Object tagObject) {
            this.tagObject = tagObject;
            return this;
        }

        public Builder setFontSize(int fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setHasBackground(boolean hasBackground) {
            this.hasBackground = hasBackground;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Each call makes a new tag from the builder's current values, so one builder can produce
         * several tags.
         */
        public ViewTag build() {
            return new ViewTag(this);
        }
    }
}

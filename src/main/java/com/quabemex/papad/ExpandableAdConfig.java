/*
 * Immutable pair of settings for an expandable ad, built through its nested builder. transform
 * defaults to true and childEntrance to 0, and toString folds both into one string.
 */
package com.quabemex.papad;

public class ExpandableAdConfig {
    private int childEntrance;
    private boolean transform;

    int getChildEntrance() {
        return this.childEntrance;
    }

    boolean isTransform() {
        return this.transform;
    }

    /**
     * Example: childEntrance 2 with transform on gives "expandableAd_childEntrance2_transform1".
     */
    public String toString() {
        return "expandableAd_childEntrance" + this.childEntrance + "_transform" + (transform ? "1" : "0");
    }

    /**
     * The first assignment is always replaced by the builder's value.
     */
    private ExpandableAdConfig(ExpandableAdConfigBuilder builder) {
        this.transform=true;
        this.childEntrance = builder.childEntrance;
        this.transform=builder.transform;
    }

    public static class ExpandableAdConfigBuilder {
        private int childEntrance;
        private boolean transform=true;

        public ExpandableAdConfigBuilder setChildEntrance(int childEntrance) {
            this.childEntrance = childEntrance;
            return this;
        }

        public ExpandableAdConfigBuilder setTransform(boolean transform) {
            this.transform=transform;
            return this;
        }

        public ExpandableAdConfig build() {
            return new ExpandableAdConfig(this);
        }
    }
}

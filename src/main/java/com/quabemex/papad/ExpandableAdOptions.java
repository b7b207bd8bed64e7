/*
 * Holds expandable ad options, filled once from the nested Builder and read through
 * package-private getters; toString flattens them into a single token string.
 */
package com.quabemex.papad;

class ExpandableAdOptions {
    private int childEntranceType;
    private boolean transformable = true;

    int getChildEntranceType() {
        return childEntranceType;
    }

    boolean isTransformable() {
        return transformable;
    }

    @Override
    public String toString() {
        // Example: entrance type 3 with transformable true yields
        // expandableAd_childEntrance3_transform1.
        String options = "";

        options += "expandableAd_";
        options += "childEntrance" + childEntranceType + "_";
        options += "transform" + (transformable ? "1" : "0");

        return options;
    }

    private ExpandableAdOptions(Builder builder) {
        this.childEntranceType = builder.childEntranceType;
        this.transformable = builder.transformable;
    }

    public static class Builder {
        /**
         * Defaults match the outer class, so a bare build() gives entrance type 0, which equals
         * EXPANDABLE_AD_OPTIONS_ENTRANCE_TYPE_NONE in BasePapad, with transform on.
         */
        private int childEntranceType;
        private boolean transformable = true;

        public ExpandableAdOptions build() {
            return new ExpandableAdOptions(this);
        }

        /**
         * Any int is accepted; nothing checks it against the entrance constants.
         */
        public Builder childEntranceType(int childEntranceType) {
            this.childEntranceType = childEntranceType;
            return this;
        }

        public Builder transformable(boolean transformable) {
            this.transformable = transformable;
            return this;
        }
    }
}

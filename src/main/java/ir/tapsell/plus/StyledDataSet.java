/*
 * Holds a titled list of items together with display settings: color, label color, text size,
 * width and height. The constructor fills two separate lists with the same items. It replaces a
 * null color, label color or text size with a default.
 */
package ir.tapsell.plus;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class StyledDataSet extends BaseDataSet {
    /**
     * Used as the default label color.
     */
    private static final int DEFAULT_COLOR = Color.rgb(12, 174, 206);
    static final int DEFAULT_TEXT_COLOR = Color.rgb(204, 204, 204);
    static final int DEFAULT_LABEL_COLOR = DEFAULT_COLOR;
    private final List entries = new ArrayList();
    private final List entryCopy = new ArrayList();
    private final String title;
    private final int color;
    private final int labelColor;
    private final int textSize;
    private final int width;
    private final int height;

    public StyledDataSet(String title, List data, Integer color, Integer labelColor, Integer textSize, int width, int height, boolean z) {
        this.title = title;
        for (int i = 0; i < data.size(); i++) {
            // Each element must be a NullableItem or the cast throws. Both lists hold the same
            // item objects.
            NullableItem dataItem = (NullableItem) data.get(i);
            this.entries.add(dataItem);
            this.entryCopy.add(dataItem);
        }
        // A null color falls back to DEFAULT_TEXT_COLOR, rgb 204,204,204, not to DEFAULT_COLOR.
        this.color = color != null ? color.intValue() : DEFAULT_TEXT_COLOR;
        this.labelColor = labelColor != null ? labelColor.intValue() : DEFAULT_LABEL_COLOR;
        // A null text size defaults to 12.
        this.textSize = textSize != null ? textSize.intValue() : 12;
        this.width = width;
        this.height = height;
    }

    public final int getTextSize() {
        return this.textSize;
    }

    public final List getEntries() {
        // Returns the live list, not a copy, so changes made through it stay in this data set.
        return this.entries;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getColor() {
        return this.color;
    }

    public final int getLabelColor() {
        return this.labelColor;
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    @Override
    public final List getEntryCopy() {
        // The second list; it holds the same items as getEntries but is a separate list object.
        return this.entryCopy;
    }
}

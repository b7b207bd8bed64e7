/*
 * Keeps a view's page count, scroll position and selected position across a save and restore.
 * writeToParcel writes them after the superclass state, and CREATOR reads them back in the same
 * order.
 */
package com.rd.draw.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class PositionSavedState extends View.BaseSavedState {


    public int getPageCount() {
        return pageCount;
    }

    private int pageCount;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private int selectedPosition;

    public int getScrollPosition() {
        return scrollPosition;
    }

    private int scrollPosition;

    /**
     * Used when saving state; every field is 0 until its setter runs.
     */
    public PositionSavedState(Parcelable superState) {
        super(superState);
    }

    private PositionSavedState(final Parcel source) {
        super(source);
        // The read order must match writeToParcel (pageCount, scrollPosition, selectedPosition).
        // Since all three are ints, a mismatch would swap values without any error.
        pageCount = source.readInt();
        scrollPosition = source.readInt();
        selectedPosition = source.readInt();
    }

    public void setPageCount(int count) {
        this.pageCount = count;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setScrollPosition(int position) {
        this.scrollPosition = position;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(pageCount);
        dest.writeInt(scrollPosition);
        dest.writeInt(selectedPosition);
    }

    /**
     * Parcelable requires this public static CREATOR field; Android uses it to rebuild the state
     * from a Parcel.
     */
    public static final Creator<PositionSavedState> CREATOR = new Creator<PositionSavedState>() {
        @Override
        public PositionSavedState createFromParcel(Parcel source) {
            return new PositionSavedState(source);
        }

        @Override
        public PositionSavedState[] newArray(int size) {
            return new PositionSavedState[size];
        }
    };
}

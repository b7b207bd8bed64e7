/*
 * Shows a palette of colors as round swatches in a RecyclerView and reports the tapped color to a
 * listener. The constructor loads the palette from StoryUtils.getColorPalette. Each bind draws an
 * oval swatch with an oval ring over it: the ring is thick and light blue for the entry equal to
 * selectedColor, and thin and white otherwise. A tap stores the tapped color in selectedColor,
 * tells the listener, then rebinds every row so the ring moves. setAlpha also rebinds every row,
 * with the new swatch opacity; the click handler and the drawing code share selectedColor and
 * alpha.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.R;
import ir.tapsell.plus.StoryUtils;

import java.util.ArrayList;

/**
 * A {@link Adapter_ColorPicker} that holds all the colors to be represented in the color picker.
 */
public class Adapter_ColorPicker extends RecyclerView.Adapter<Adapter_ColorPicker.ColorPickerViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<Integer> colorPickerColors;
    private OnColorPickerClickListener onColorPickerClickListener;
    /**
     * Compared by exact int value against each palette entry. The starting -1 is 0xFFFFFFFF as an
     * ARGB int, which is opaque white, so a palette entry of exactly opaque white is drawn as
     * selected until something else is chosen.
     */
    private int selectedColor;
    /**
     * Paint alpha in the range 0–255. It applies to the swatch fill only; the ring keeps its own
     * opaque stroke color.
     */
    private int alpha;


    public interface OnColorPickerClickListener {
        void onColorPicked(int colorCode);
    }

    // Constructor
    Adapter_ColorPicker(Context context) {
        colorPickerColors = StoryUtils.getColorPalette(context);
        inflater = LayoutInflater.from(context);
        selectedColor = -1;
        alpha = 255;
    }

    @NonNull
    @Override
    public ColorPickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.story_create_color_picker_item_list, parent, false);
        return new ColorPickerViewHolder(v);
    }

    /**
     * Builds a fresh LayerDrawable for every bind, so a recycled view never keeps the ring of the
     * color it showed before.
     */
    private void buildColorPickerView(View imgColor, int colorCode) {
        imgColor.setVisibility(View.VISIBLE);
        ShapeDrawable mColorDrawable = new ShapeDrawable(new OvalShape());
        // The stroke widths below come from this intrinsic width of 20: 20 / 4 = 5 for an
        // unselected ring and 20 / 2 = 10 for the selected one.
        mColorDrawable.setIntrinsicHeight(20);
        mColorDrawable.setIntrinsicWidth(20);
        mColorDrawable.setBounds(new Rect(0, 0, 20, 20));
        mColorDrawable.getPaint().setColor(colorCode);
        mColorDrawable.getPaint().setAlpha(alpha);
        GradientDrawable borderDrawable = new GradientDrawable();
        borderDrawable.setShape(GradientDrawable.OVAL);
        // A transparent fill makes the ring drawable paint only its stroke, so the swatch
        // underneath stays visible.
        borderDrawable.setColor(0x00000000);
        // Matching is by value, so if two palette entries hold the same int, both get the selected
        // ring.
        if (selectedColor != colorCode) {
            // normal color pick
            borderDrawable.setStroke(mColorDrawable.getIntrinsicWidth() / 4, 0xFFFFFFFF);
        } else {
            borderDrawable.setStroke(mColorDrawable.getIntrinsicWidth() / 2, Color.parseColor("#7EBAF6"));
        }
        // Layer order matters: the swatch is drawn first and the ring is painted on top of its
        // edge.
        Drawable[] drawables = new Drawable[]{mColorDrawable, borderDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        imgColor.setBackground(layerDrawable);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorPickerViewHolder holder, int position) {
        buildColorPickerView(holder.colorPickerView, colorPickerColors.get(position));
    }

    @Override
    public int getItemCount() {
        return colorPickerColors.size();
    }

    /**
     * Expects a 0–255 value; BottomSheetFragment_Properties scales its opacity progress into that
     * range. Every visible row is redrawn with it.
     */
    public void setAlpha(int alphaValue) {
        this.alpha = alphaValue;
        notifyDataSetChanged();
    }

    class ColorPickerViewHolder extends RecyclerView.ViewHolder {
        View colorPickerView;

        public ColorPickerViewHolder(View itemView) {
            super(itemView);
            colorPickerView = itemView.findViewById(R.id.color_picker_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onColorPickerClickListener != null) {
                        // NO_POSITION comes back when the holder is no longer bound to a row, for
                        // example during a data change; returning avoids calling get(-1).
                        int pos = getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The selection is updated before notifyDataSetChanged, so the rebind
                        // draws the ring on the new color. When no listener is set, a tap changes
                        // nothing at all.
                        selectedColor = colorPickerColors.get(pos);
                        onColorPickerClickListener.onColorPicked(selectedColor);
                        notifyDataSetChanged();
                    }
                }
            });

        }
    }

    public void setOnColorPickerClickListener(OnColorPickerClickListener onColorPickerClickListener) {
        this.onColorPickerClickListener = onColorPickerClickListener;
    }

    /**
     * Does not notify the adapter, so it only affects rows bound afterwards.
     * BottomSheetFragment_Properties calls it before attaching the adapter.
     */
    public void setSelectedColor(int color) {
        selectedColor = color;
    }
}

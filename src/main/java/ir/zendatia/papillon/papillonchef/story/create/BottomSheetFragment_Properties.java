/*
 * A bottom sheet with a row of color swatches and two seek bars, one for opacity and one for size,
 * that forwards each change to a PropertiesChangeListener. onViewCreated builds a new
 * Adapter_ColorPicker seeded with the last selectedColor. A color tap records that color, notifies
 * the listener and closes the sheet 100 ms later. Opacity progress is forwarded as is and also
 * scaled to a 0–255 alpha for the swatches. initToWhite needs setPropertiesChangeListener to have
 * been called first, and it reports white only once per instance.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.Logger;

public class    BottomSheetFragment_Properties extends BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener {

    private PropertiesChangeListener mProperties;
    private Adapter_ColorPicker adapterColorPicker;
    /**
     * Survives closing and reopening the sheet on the same instance, so each new color adapter
     * rings the last pick.
     */
    private int selectedColor = Color.WHITE;
    boolean initialized = false;

    public void setPropertiesChangeListener(PropertiesChangeListener properties) {
        mProperties = properties;
    }

    /**
     * Calls mProperties without a null check, so the listener must already be set. The initialized
     * flag limits this to the first call.
     */
    public void initToWhite() {
        if (!initialized) {
            initialized = true;
            String color_code="#FFFFFF";
            selectedColor = Color.parseColor(color_code);
            mProperties.onColorSelected(selectedColor);
        }
    }

    public interface PropertiesChangeListener {
        void onColorSelected(int colorCode);

        void onOpacityChanged(int opacity);

        void onSizeChanged(int size);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle has to run before super.onCreate so that the custom theme is in place when the
        // dialog is built.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.story_create_fragment_bottom_properties_dialog, container, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.sbOpacity:
                if (mProperties != null) {
                    mProperties.onOpacityChanged(progress);
                    if (adapterColorPicker != null) {
                        // Scales with integer math: a progress of 100 gives 255, and 50 gives
                        // 12750 / 100 = 127. The swatch alpha only updates when a listener is set,
                        // because it sits inside the mProperties check.
                        adapterColorPicker.setAlpha(progress * 255 / 100);
                    }
                }
                break;
            case R.id.sbSize:
                if (mProperties != null) {
                    mProperties.onSizeChanged(progress);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any exception while wiring the views is recorded through Logger and not rethrown, which
        // can leave the sheet only partly wired.
        try {
        RecyclerView rvColors = view.findViewById(R.id.rvColors);
        SeekBar sbOpacity = view.findViewById(R.id.sbOpacity);
        SeekBar sbSize = view.findViewById(R.id.sbSize);
        sbOpacity.setOnSeekBarChangeListener(BottomSheetFragment_Properties.this);
        sbSize.setOnSeekBarChangeListener(BottomSheetFragment_Properties.this);
        // With reverseLayout set to true, the horizontal row lays out the palette starting from
        // its end edge.
        rvColors.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));
        adapterColorPicker = new Adapter_ColorPicker(getContext());
        adapterColorPicker.setSelectedColor(selectedColor);
        adapterColorPicker.setOnColorPickerClickListener(new Adapter_ColorPicker.OnColorPickerClickListener() {
            @Override
            public void onColorPicked(int colorCode) {
                if (mProperties != null) {
                    // Dismissal is posted 100 ms later, so it runs after this callback returns and
                    // after the adapter starts redrawing the ring.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 100);
                    // Stored so the ring appears on this color the next time the sheet builds its
                    // adapter.
                    selectedColor = colorCode;
                    mProperties.onColorSelected(colorCode);
                }
            }
        });
        rvColors.setAdapter(adapterColorPicker);
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

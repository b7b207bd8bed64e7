/*
 * PhotoEditor drives a PhotoEditorView by adding image, text and emoji overlays as child views and
 * letting each overlay be dragged, pinched or tapped through its own MultiTouchListener. The
 * addedViews and removedViews lists act as undo and redo stacks. Brush strokes enter those stacks
 * as BrushDrawingView marker entries through the BrushViewChangeListener callbacks, while undo and
 * redo of overlays detach and re-attach the views directly. Dropping an overlay on the trash view
 * removes it the same way as an undo, so redo can restore it. Saving first asks the view for a
 * bitmap, then captures its drawing cache on an AsyncTask and reports back on the listener.
 * getClickablesAndOnScreenItems exports the overlays as JSON, including on-screen corner points
 * for the @ and # spans in text.
 */
package ja.burhanrashid52.photoeditor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.UiThread;
import androidx.core.graphics.ColorUtils;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * This class has all the logic for performing the view operations such as Drawing, Adding Emoji,
 * Adding Text, Eraser, Undo ,Redo
 * </p>
 */
public class PhotoEditor implements BrushViewChangeListener {
    /**
     * Obtained from the context in the constructor and used by inflateViewOfType for every overlay
     * layout.
     */
    private final LayoutInflater layoutInflater;
    private View rootView;
    /**
     * Optional, and null unless Builder.setControllerPane was called; it is hidden while an
     * overlay is dragged or a stroke is drawn, and shown again afterwards.
     */
    private View controlPane;
    /**
     * Drop target for overlays: shown only while one is being dragged, and removeIfOverTrash tests
     * the dropped view against its layout rectangle.
     */
    private View trashView;
    private OnPhotoEditorListener photoEditorListener;
    private PhotoEditorView photoEditorView;
    private BrushDrawingView brushDrawingView;
    /**
     * Undo stack in insertion order. It holds overlay root views and, for strokes, the
     * BrushDrawingView itself pushed once per stroke by onViewAdd, so one object can appear many
     * times.
     */
    private List<View> addedViews;
    /**
     * Redo stack, filled by undo, removeAddedView and onViewRemoved, emptied by clearAllViews, and
     * trimmed by one entry on each new stroke in onViewAdd.
     */
    private List<View> removedViews;
    private Context context;
    private ImageView sourceImage;
    /**
     * Passed unchanged to every MultiTouchListener created by createTouchListener.
     */
    private boolean pinchTextScalable;
    private Typeface defaultTextTypeface;
    private Typeface defaultEmojiTypeface;

    /**
     * One entry per image overlay, keyed "iv" plus the map size at creation time, so the first
     * image gets "iv0" and the second "iv1". The value is the index into that overlay's JSONArray
     * of the image now shown.
     */
    private HashMap<String, Integer> imageIndexes;


    /**
     * Result callback for saveAsFile: onSuccess receives the path that was written, and onFailure
     * receives the exception from either the bitmap request or the file write.
     */
    public interface OnSaveListener {
        void onSuccess(@NonNull String imagePath);

        void onFailure(@NonNull Exception exception);
    }

    /**
     * Copies the builder's settings and creates empty stacks. brushDrawingView is dereferenced
     * without a check here, so the PhotoEditorView given to the Builder must supply one.
     */
    private PhotoEditor(Builder builder) {
        this.context = builder.context;
        this.photoEditorView = builder.photoEditorView;
        this.sourceImage = builder.sourceImage;
        this.rootView = builder.rootView;
        this.brushDrawingView = builder.brushDrawingView;
        this.pinchTextScalable = builder.pinchTextScalable;
        this.defaultTextTypeface = builder.defaultTextTypeface;
        this.defaultEmojiTypeface = builder.defaultEmojiTypeface;
        this.controlPane = builder.controlPane;
        this.trashView = builder.getTrash();
        imageIndexes = new HashMap<>();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Registering this editor is what routes stroke additions and removals into addedViews and
        // removedViews, and drawing start and stop into the control-pane toggling below.
        brushDrawingView.setBrushViewChangeListener(this);
        addedViews = new ArrayList<>();
        removedViews = new ArrayList<>();
    }

    /**
     * Add Image
     *
     * @param images
     * @param size
     */
    public void addImage(final JSONArray images, final int size) {
        // Shows images[0] right away and preloads images[1]; each tap then cycles to the next
        // entry. size is used as both width and height in Glide's override, so every image is
        // requested as a size×size square.
        final View imageRootView = inflateView(ViewType.IMAGE);
        final ImageView imageView = imageRootView.findViewById(R.id.imgPhotoEditorImage);
        final ViewGroup parent = (ViewGroup) imageView.getParent();

        String defaultString = null;
        try {
            // If images is empty or its first entry cannot be read, getString throws and the
            // exception is caught, so defaultString stays null and the overlay is still added,
            // with a null tag value.
            Glide.with(context).load(images.getString(0)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(size, size)).into(imageView);
            defaultString = images.getString(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The key depends on the map size, and no code here removes entries, so each image overlay
        // gets a distinct key.
        final String indexKey = "iv" + imageIndexes.size();
        imageIndexes.put(indexKey, 0);
        // Only the second image is warmed in Glide's cache here; later ones are preloaded one step
        // ahead inside onClick.
        if (images.length() > 1) {
            try {
                Glide.with(context).load(images.getString(1)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(size, size)).preload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final MultiTouchListener multiTouchListener = createTouchListener();
        multiTouchListener.setOnGestureControl(new MultiTouchListener.OnGestureControl() {
            @Override
            public void onClick() {
                // With three images and stored index 2, selected is (2 + 1) % 3 = 0, so the cycle
                // wraps to the first image, and next = 1 is preloaded. The ViewTag on the image's
                // parent is updated so the exported "url" follows the image currently shown.
                if (images.length() > 1) {
                    try {
                        int selected = (imageIndexes.get(indexKey) + 1) % images.length();
                        Glide.with(context).load(images.getString(selected)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(size, size)).into(imageView);
                        ((ViewTag) parent.getTag()).setValue(images.getString(selected));
                        imageIndexes.put(indexKey, selected);

                        int next = (selected + 1) % images.length();
                        Glide.with(context).load(images.getString(next)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(size, size)).preload();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLongClick() {

            }
        });
        // Dragging hides the control pane and shows the trash. On release, the trash test runs
        // before the trash is hidden again, and a hit removes the overlay through removeAddedView
        // so redo can bring it back.
        multiTouchListener.setOnMoveListener(new ViewMoveListener() {
            @Override
            public void onMoveStarted(View view) {
                if (controlPane != null) {
                    controlPane.setVisibility(View.GONE);
                }
                if (trashView != null) {
                    trashView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onMoveFinished(View view) {
                if (controlPane != null) {
                    controlPane.setVisibility(View.VISIBLE);
                }
                removeIfOverTrash(view);
                if (trashView != null) {
                    trashView.setVisibility(View.GONE);
                }
            }
        });
        // The listener sits on the overlay's root, so gestures move and scale the whole overlay,
        // not just the inner ImageView.
        imageRootView.setOnTouchListener(multiTouchListener);
        // Image overlays are tagged with the first image's address (or null) and no text size,
        // color or extra.
        addViewWithData(imageRootView, ViewType.IMAGE, defaultString, null);
    }

    /**
     * Add Text
     *
     * @param isBackgroundMode
     * @param colorCodeTextView - Text for the View
     * @param textSize
     */
    @SuppressLint("ClickableViewAccessibility")
    public void addText(boolean isBackgroundMode, String colorCodeTextView, int textColor, int textSize) {
        // Uses no explicit typeface, textType 1 and no item id.
        addText(isBackgroundMode, null, colorCodeTextView, textColor, textSize, 1);
    }

    /**
     * Add Text
     *
     * @param isBackgroundMode
     * @param textTypeface     - Typeface for the text input
     * @param colorCodeTextView - Text for the View
     */
    public void addText(boolean isBackgroundMode, @Nullable Typeface textTypeface, String colorCodeTextView, int textColor, int textSize, int textType) {
        // Same as the full overload with a null itemId, so the tag's extra stays null.
        addText(isBackgroundMode, textTypeface, colorCodeTextView, textColor, textSize, textType, null);
    }

    /**
     * Add Text
     *
     * @param isBackgroundMode
     * @param textTypeface
     * @param colorCodeTextView - Text for the View
     */
    @SuppressLint("ClickableViewAccessibility")
    public void addText(final boolean isBackgroundMode, @Nullable Typeface textTypeface, final String colorCodeTextView, final int textColor, final int textSize, final int textType, String itemId) {
        // Brush drawing mode is switched off each time a text overlay is added.
        brushDrawingView.setBrushDrawingMode(false);
        // textType chooses the layout: 4 and 5 have their own layouts, and every other value uses
        // the plain text layout.
        final View textRootView = inflateViewOfType(ViewType.TEXT, textType);
        final TextView textInputTv = textRootView.findViewById(R.id.tvPhotoEditorText);
        textInputTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // This call sets the displayed text itself, wrapping each @word and #word in a
        // ClickableSpan whose drawing color follows the same textType and background rules as
        // below.
        applyClickableSpans(colorCodeTextView, textInputTv, textColor, textType, isBackgroundMode);

        // For textType 1 in background mode, textColor becomes the bubble fill and the text is
        // white or black by contrast: a navy textColor has luminance below 0.5, so the text turns
        // white on a navy bubble. Without background mode the text takes textColor on a
        // transparent background.
        if (textType == 1) {
            if (isBackgroundMode) {
                if (isColorDark(textColor)) {
                    textInputTv.setTextColor(Color.WHITE);
                } else {
                    textInputTv.setTextColor(Color.BLACK);
                }
                textInputTv.setBackgroundResource(R.drawable.rounded_text);

                // The cast holds only if R.drawable.rounded_text inflates to a GradientDrawable;
                // setColor then changes the fill of this view's background.
                GradientDrawable drawable = (GradientDrawable) textInputTv.getBackground();
                drawable.setColor(textColor);
            } else {
                textInputTv.setTextColor(textColor);
                textInputTv.setBackgroundColor(0);
            }
        } else {
            textInputTv.setTextColor(textColor);
        }


        if (textTypeface != null) {
            textInputTv.setTypeface(textTypeface);
        }

        final MultiTouchListener multiTouchListener = createTouchListener();
        multiTouchListener.setOnGestureControl(new MultiTouchListener.OnGestureControl() {
            @Override
            public void onClick() {
                // A tap hands the current text and the creation-time color, size and mode to the
                // listener for editing, except for textType 5, where taps do nothing.
                if (photoEditorListener != null && textType != 5) {
                    photoEditorListener.onEditTextChangeListener(textRootView, textInputTv.getText().toString(), textColor, textSize, isBackgroundMode);
                }
            }

            @Override
            public void onLongClick() {

            }
        });
        multiTouchListener.setOnMoveListener(new ViewMoveListener() {
            @Override
            public void onMoveStarted(View view) {
                if (controlPane != null) {
                    controlPane.setVisibility(View.GONE);
                }
                if (trashView != null) {
                    trashView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onMoveFinished(View view) {
                if (controlPane != null) {
                    controlPane.setVisibility(View.VISIBLE);
                }
                removeIfOverTrash(view);
                if (trashView != null) {
                    trashView.setVisibility(View.GONE);
                }
            }
        });

        // Types 2 and 3 get the rounded background filled white, with the text in textColor. This
        // runs after the branch above, so it decides their final background.
        switch (textType) {
            case 2:
            case 3: {
                textInputTv.setBackgroundResource(R.drawable.rounded_text);
                GradientDrawable drawable = (GradientDrawable) textInputTv.getBackground();
                drawable.setColor(Color.WHITE);
                textInputTv.setTextColor(textColor);
                break;
            }
        }

        textRootView.setOnTouchListener(multiTouchListener);
        // The tag value is textType as a string, for example "4". getClickablesAndOnScreenItems
        // and deleteOldLocation parse it back with Integer.parseInt, and itemId is stored as the
        // tag's extra.
        addViewWithTag(textRootView, ViewType.TEXT, textType + "", null, textSize, textColor, isBackgroundMode, itemId);
    }

    /**
     * To edit the existing text View
     *
     * @param isBackgroundMode
     * @param rootView         - TextView to edit
     * @param colorCodeTextView - Editing text
     */
    public void editText(boolean isBackgroundMode, View rootView, String colorCodeTextView, int textColor, int textSize, int textType) {
        // Same as the full overload with no typeface change.
        editText(isBackgroundMode, rootView, null, colorCodeTextView, textColor, textSize, textType);
    }

    /**
     * <p>
     * To edit the existing text View
     *
     * @param isBackgroundMode
     * @param rootView         - TextView to edit
     * @param textTypeface     - Font family typeface
     * @param colorCodeTextView - Editing text
     */
    public void editText(boolean isBackgroundMode, View rootView, Typeface textTypeface, String colorCodeTextView, int textColor, int textSize, int textType) {
        // Nothing changes unless the root still holds the text view, is still on the undo stack,
        // and the new text is non-empty; null or "" leaves the overlay as it was.
        final TextView inputTextView = rootView.findViewById(R.id.tvPhotoEditorText);
        if (inputTextView != null && addedViews.contains(rootView) && !TextUtils.isEmpty(colorCodeTextView)) {
            inputTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            // The text is rebuilt with fresh spans, so spans from the previous text do not survive
            // an edit.
            applyClickableSpans(colorCodeTextView, inputTextView, textColor, textType, isBackgroundMode);
            if (textTypeface != null) {
                inputTextView.setTypeface(textTypeface);
            }
            if (textType == 1) {
                if (isBackgroundMode) {
                    if (isColorDark(textColor)) {
                        inputTextView.setTextColor(Color.WHITE);
                    } else {
                        inputTextView.setTextColor(Color.BLACK);
                    }
                    inputTextView.setBackgroundResource(R.drawable.rounded_text);

                    GradientDrawable drawable = (GradientDrawable) inputTextView.getBackground();
                    drawable.setColor(textColor);
                } else {
                    inputTextView.setTextColor(textColor);
                    inputTextView.setBackgroundColor(0);
                }
            } else {
                inputTextView.setTextColor(textColor);
            }
            // Re-applying the view's own layout params makes the parent lay it out again with the
            // new size and text.
            photoEditorView.updateViewLayout(rootView, rootView.getLayoutParams());
            // Setting the view back at its own index keeps its position in the undo order.
            int i = addedViews.indexOf(rootView);
            if (i > -1) addedViews.set(i, rootView);
        }
    }

    /**
     * Add Emoji
     */
    public void addEmoji(String colorCodeTextView) {
        // With a null typeface, only the Builder's default emoji typeface, if any, applies.
        addEmoji(null, colorCodeTextView);
    }

    /**
     * Add Emoji
     *
     * @param emojiTypeface - Typeface for the Emoji
     */
    public void addEmoji(Typeface emojiTypeface, String colorCodeTextView) {
        brushDrawingView.setBrushDrawingMode(false);
        final View emojiRootView = inflateView(ViewType.EMOJI);
        final TextView emojiTextView = emojiRootView.findViewById(R.id.tvPhotoEditorText);
        if (emojiTypeface != null) {
            emojiTextView.setTypeface(emojiTypeface);
        }
        // The single-argument setTextSize uses sp units, so emojis are drawn at 56sp regardless of
        // any text size.
        emojiTextView.setTextSize(56.0F);
        emojiTextView.setText(colorCodeTextView);

        final MultiTouchListener multiTouchListener = createTouchListener();
        // Taps and long presses do nothing on emojis; only dragging and pinching act on them.
        multiTouchListener.setOnGestureControl(new MultiTouchListener.OnGestureControl() {
            @Override
            public void onClick() {

            }

            @Override
            public void onLongClick() {

            }
        });
        multiTouchListener.setOnMoveListener(new ViewMoveListener() {
            @Override
            public void onMoveStarted(View view) {
                if (controlPane != null) {
                    controlPane.setVisibility(View.GONE);
                }
                if (trashView != null) {
                    trashView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onMoveFinished(View view) {
                if (controlPane != null) {
                    controlPane.setVisibility(View.VISIBLE);
                }
                removeIfOverTrash(view);
                if (trashView != null) {
                    trashView.setVisibility(View.GONE);
                }
            }
        });
        emojiRootView.setOnTouchListener(multiTouchListener);
        // Emoji tags carry a null value; the export reads the emoji from the TextView instead.
        addViewWithDefaults(emojiRootView, ViewType.EMOJI);
    }

    private void addViewWithDefaults(View view, ViewType viewType) {
        // Overlays added this way get null data and object, -1 size and color, and no extra,
        // though only text tags store the last four.
        addViewWithData(view, viewType, null, null);
    }

    private void addViewWithData(View view, ViewType viewType, String data, Object object) {
        // The -1 size and color and the false background flag are placeholders, since
        // addViewWithTag records them only for TEXT views.
        addViewWithTag(view, viewType, data, object, -1, -1, false, null);
    }

    private void addViewWithTag(View view, ViewType viewType, String data, Object object, int textSize, int textColor, boolean isBackgroundMode, String itemId) {
        // Every new overlay starts wrapped to its content and centered in the editor view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which switches the CENTER_IN_PARENT rule on.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        photoEditorView.addView(view, layoutParams);
        // Only text tags record font size, color, background flag and extra; other tags keep just
        // type, value and object.
        if (viewType == ViewType.TEXT) {
            view.setTag(new ViewTag.Builder()
                    .setViewType(viewType)
                    .setValue(data)
                    .setTagObject(object)
                    .setFontSize(textSize)
                    .setColor(textColor)
                    .setHasBackground(isBackgroundMode)
                    .setExtra(itemId)
                    .build());
        } else {
            view.setTag(new ViewTag.Builder()
                    .setViewType(viewType)
                    .setValue(data)
                    .setTagObject(object)
                    .build());
        }
        // The view is pushed after it is attached, so the listener's count already includes it.
        addedViews.add(view);
        if (photoEditorListener != null) photoEditorListener.onAddViewListener(viewType, addedViews.size());
    }

    @NonNull
    private MultiTouchListener createTouchListener() {
        // Each overlay gets its own listener, which receives the photoEditorListener reference
        // held at the moment of creation.
        return new MultiTouchListener(rootView, photoEditorView, sourceImage, pinchTextScalable, photoEditorListener);
    }

    private View inflateView(ViewType viewType) {
        return inflateViewOfType(viewType, -1);
    }

    private View inflateViewOfType(ViewType viewType, int textType) {
        // Views are inflated with a null parent, so their LayoutParams come only from
        // addViewWithTag or, on redo, from the params they already carry. BRUSH_DRAWING inflates
        // nothing and returns null.
        View rootView = null;

        switch (viewType) {
            case IMAGE:
                rootView = layoutInflater.inflate(R.layout.view_sticker_editor_image, null);
                break;
            case TEXT:
                // Types 4 and 5 apply the Builder's default text typeface when one was set, and
                // otherwise keep the layout's own.
                if (textType == 4) {
                    rootView = layoutInflater.inflate(R.layout.view_photo_editor_text_recipe, null);
                    final TextView textInputTv = rootView.findViewById(R.id.tvPhotoEditorText);
                    if (textInputTv != null && defaultTextTypeface != null) {
                        textInputTv.setTypeface(defaultTextTypeface);
                    }
                } else if (textType == 5) {
                    rootView = layoutInflater.inflate(R.layout.view_photo_editor_text_location, null);
                    final TextView textInputTv = rootView.findViewById(R.id.tvPhotoEditorText);
                    if (textInputTv != null && defaultTextTypeface != null) {
                        textInputTv.setTypeface(defaultTextTypeface);
                    }
                } else {
                    rootView = layoutInflater.inflate(R.layout.view_photo_editor_text, null);
                    final TextView textInputTv = rootView.findViewById(R.id.tvPhotoEditorText);
                    if (textInputTv != null && defaultTextTypeface != null) {
                        textInputTv.setGravity(Gravity.CENTER);
                        if (defaultTextTypeface != null) textInputTv.setTypeface(defaultTextTypeface);
                    }
                }
                break;
            case EMOJI:
                rootView = layoutInflater.inflate(R.layout.view_photo_editor_text, null);
                final TextView emojiTextView = rootView.findViewById(R.id.tvPhotoEditorText);
                if (emojiTextView != null) {
                    // Emojis use the default emoji typeface when set and are centered within their
                    // TextView.
                    if (defaultEmojiTypeface != null) emojiTextView.setTypeface(defaultEmojiTypeface);
                    emojiTextView.setGravity(Gravity.CENTER);
                    emojiTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                break;
            case BRUSH_DRAWING:
                break;
        }
        return rootView;
    }

    /**
     * This will set the brush drawing mode
     *
     * @param brushDrawingMode true if brush drawing mode
     */
    public void setBrushDrawingMode(boolean brushDrawingMode) {
        if (brushDrawingView != null) {
            brushDrawingView.setBrushDrawingMode(brushDrawingMode);
        }
    }

    /**
     * this will return the brush drawing mode state
     *
     * @return true if its brush drawing mode
     */
    public Boolean getBrushDrawableMode() {
        return brushDrawingView != null && brushDrawingView.getBrushDrawingMode();
    }

    public void setBrushSize(float size) {
        if (brushDrawingView != null) {
            brushDrawingView.setBrushSize(size);
        }
    }

    public void setOpacity(@IntRange(from = 0, to = 100) int opacity) {
        if (brushDrawingView != null) {
            // Converts a percentage into an 8-bit alpha: 50 gives (50 / 100.0) × 255 = 127.5,
            // truncated to 127, and 100 gives 255.
            opacity = (int) ((opacity / 100.0) * 255.0);
            brushDrawingView.setOpacity(opacity);
        }
    }

    public void setBrushColor(@ColorInt int color) {
        if (brushDrawingView != null) {
            brushDrawingView.setBrushColor(color);
        }
    }

    /**
     * Set Eraser size
     *
     * @param brushEraserSize size of the eraser
     */
    public void setBrushEraserSize(float brushEraserSize) {
        if (brushDrawingView != null) {
            brushDrawingView.setBrushEraserSize(brushEraserSize);
        }
    }

    /**
     * get eraser size
     */
    public float getEraserSize() {
        // Returns 0 when there is no brush view, the same fallback as getBrushSize and
        // getBrushColor.
        return brushDrawingView != null ? brushDrawingView.getEraserSize() : 0;
    }

    public float getBrushSize() {
        if (brushDrawingView != null) {
            return brushDrawingView.getBrushSize();
        }
        return 0;
    }

    public int getBrushColor() {
        if (brushDrawingView != null) {
            return brushDrawingView.getBrushColor();
        }
        return 0;
    }

    public void brushEraser() {
        if (brushDrawingView != null) {
            brushDrawingView.brushEraser();
        }
    }

    private void removeAddedView(View view) {
        // Views that are not on the undo stack are ignored. A tracked view is detached and pushed
        // to removedViews, so redo can bring it back like an undone one.
        if (addedViews.size() > 0) {
            if (addedViews.contains(view)) {
                photoEditorView.removeView(view);
                addedViews.remove(view);
                removedViews.add(view);
                if (photoEditorListener != null) {
                    photoEditorListener.onRemoveViewListener(addedViews.size());
                }
            }
        }
    }

    /**
     * Removes the last added view, or undoes the last brush stroke if that was the last change
     *
     * @return true, if there are still added views, false otherwise
     */
    public boolean undo() {
        // Pops the top of the undo stack. A stroke marker is not popped here; undo is handed to
        // the brush view, and the marker moves only if that view reports the removal through
        // onViewRemoved. In that branch the brush view's result is returned instead of the count
        // check. With addedViews [text, image], undo removes image and returns true; a second call
        // removes text and returns false.
        if (addedViews.size() > 0) {
            View removeView = addedViews.get(addedViews.size() - 1);
            if (removeView instanceof BrushDrawingView) {
                return brushDrawingView != null && brushDrawingView.undo();
            } else {
                addedViews.remove(addedViews.size() - 1);
                photoEditorView.removeView(removeView);
                removedViews.add(removeView);
                if (photoEditorListener != null) {
                    photoEditorListener.onRemoveViewListener(addedViews.size());
                }
            }
        }
        return addedViews.size() != 0;
    }

    /**
     * If you have undo the changes then the same changes you can redo using this method
     *
     * @return true, if there are still removed views to redo, false otherwise
     */
    public boolean redo() {
        // The mirror of undo: stroke entries are handed to the brush view, while other views are
        // re-attached and moved back onto addedViews, and the listener gets the count after it.
        if (removedViews.size() > 0) {
            // A stroke entry on top is left in place here; it moves only if the brush view reports
            // a new stroke through onViewAdd. addView with no params re-attaches the view with the
            // LayoutParams it kept, so it reappears where it was laid out before.
            View lastRemovedView = removedViews.get(removedViews.size() - 1);
            if (lastRemovedView instanceof BrushDrawingView) {
                return brushDrawingView != null && brushDrawingView.redo();
            } else {
                removedViews.remove(removedViews.size() - 1);
                photoEditorView.addView(lastRemovedView);
                addedViews.add(lastRemovedView);
                if (photoEditorListener != null && lastRemovedView.getTag() instanceof ViewTag) {
                    photoEditorListener.onAddViewListener(((ViewTag) lastRemovedView.getTag()).getViewType(), addedViews.size());
                }
            }
        }
        // True while anything is left to redo, measured after this call's change.
        return removedViews.size() != 0;
    }

    private void clearBrushDrawing() {
        if (brushDrawingView != null) {
            brushDrawingView.clearDrawing();
        }
    }

    /**
     * Clear all the added and removed views
     */
    public void clearAllViews() {
        // Detaches every entry, brush markers included, then re-attaches the brush view if any
        // stroke marker was present, so the drawing surface stays in the editor while its strokes
        // are cleared below.
        for (int i = 0; i < addedViews.size(); i++) {
            photoEditorView.removeView(addedViews.get(i));
        }
        if (addedViews.contains(brushDrawingView)) {
            photoEditorView.addView(brushDrawingView);
        }
        addedViews.clear();
        removedViews.clear();
        clearBrushDrawing();
    }

    @UiThread

    public void clearHelperBox() {
        for (int i = 0; i < photoEditorView.getChildCount(); i++) {
            View childAt = photoEditorView.getChildAt(i);
        }
    }

    public void setFilterEffect(CustomEffect customEffect) {
        // Both overloads hand the effect straight to PhotoEditorView.
        photoEditorView.setFilterEffect(customEffect);
    }

    public void setFilterEffect(PhotoFilter filterType) {
        photoEditorView.setFilterEffect(filterType);
    }

    /* Save images*/

    /**
     * Save the edited image on given path
     *
     * @param imagePath path on which image to be saved
     * @deprecated use {@link #saveAsFile(String, OnSaveListener)} instead
     */
    @Deprecated
    @SuppressLint("StaticFieldLeak")
    @RequiresPermission(allOf = {Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void saveImage(@NonNull String imagePath, @NonNull OnSaveListener onSaveListener) {
        // Kept for callers of the old name; it behaves exactly like saveAsFile.
        saveAsFile(imagePath, onSaveListener);
    }

    /**
     * Save the edited image on given path
     *
     * @param imagePath path on which image to be saved
     */
    @RequiresPermission(allOf = {Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void saveAsFile(@NonNull String imagePath, @NonNull OnSaveListener onSaveListener) {
        // Defaults to standard SaveSettings and JPEG at quality 100.
        saveAsFile(imagePath, new SaveSettings.Builder().build(), Bitmap.CompressFormat.JPEG, 100, onSaveListener);
    }

    /**
     * Save the edited image on given path
     *
     * @param imagePath    path on which image to be saved
     * @param saveSettings builder for multiple save options {@link SaveSettings}
     */
    @SuppressLint("StaticFieldLeak")
    @RequiresPermission(allOf = {Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void saveAsFile(@NonNull final String imagePath, @NonNull final SaveSettings saveSettings,
                           final Bitmap.CompressFormat format, final int quality, final @NonNull OnSaveListener onSaveListener) {
        // Capture happens only after PhotoEditorView reports a bitmap ready. The file is then
        // written from the view's drawing cache, not from the bitmap passed to onBitmapReady.
        photoEditorView.requestBitmap(new OnSaveBitmap() {
            @Override
            public void onBitmapReady(final Bitmap saveBitmap) {
                new AsyncTask<String, String, Exception>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        clearHelperBox();
                        // Disabling the drawing cache on the UI thread discards any stale capture,
                        // so re-enabling it in doInBackground builds a fresh one that includes the
                        // current overlays.
                        photoEditorView.setDrawingCacheEnabled(false);
                    }

                    @SuppressLint("MissingPermission")
                    @Override
                    protected Exception doInBackground(String... strings) {
                        File file = new File(imagePath);
                        try {
                            // Opening with append false overwrites any existing file at imagePath,
                            // and the inner finally closes the stream even if compress throws.
                            FileOutputStream out = new FileOutputStream(file, false);
                            try {
                                if (photoEditorView != null) {
                                    photoEditorView.setDrawingCacheEnabled(true);

                                    // With processing enabled, BitmapUtil.processBitmap is applied
                                    // to the capture before compression.
                                    Bitmap drawingCache = saveSettings.isProcessBitmapEnabled() ? BitmapUtil.processBitmap(photoEditorView.getDrawingCache())
                                            : photoEditorView.getDrawingCache();
                                    drawingCache.compress(format, quality, out);

                                }
                                out.flush();
                            } finally {
                                out.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The exception becomes the task's result, so onPostExecute can report
                            // it on the UI thread.
                            return e;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Exception e) {
                        super.onPostExecute(e);
                        // A null result means the write succeeded. Views are cleared only after
                        // the file is written, so the saved image still contains them.
                        if (e == null) {
                            if (saveSettings.isClearViewsEnabled()) {
                                clearAllViews();
                            }
                            onSaveListener.onSuccess(imagePath);
                        } else {
                            onSaveListener.onFailure(e);
                        }
                    }
                }.execute();
            }

            @Override
            public void onFailure(Exception e) {
                // A failed bitmap request skips the task entirely and goes straight to the caller.
                onSaveListener.onFailure(e);
            }
        });
    }

    /**
     * Asynchronously provide the final brush and its children into a bitmap
     *
     * @param onSaveBitmap to notify the client with the final bitmap or with error (if any)
     */
    @SuppressLint("StaticFieldLeak")
    public void saveAsBitmap(@NonNull OnSaveBitmap onSaveBitmap) {
        // Uses standard SaveSettings, so views are cleared afterwards only if that default enables
        // it.
        saveAsBitmap(new SaveSettings.Builder().build(), onSaveBitmap);
    }

    /**
     * Asynchronously provide the final brush and its children into a bitmap
     *
     * @param saveSettings saving configuration
     * @param onSaveBitmap to notify the client with the final bitmap or with error (if any)
     */
    @SuppressLint("StaticFieldLeak")
    public void saveAsBitmap(@NonNull final SaveSettings saveSettings, @NonNull final OnSaveBitmap onSaveBitmap) {
        // Works like saveAsFile but returns the captured drawing cache through the callback
        // instead of writing a file.
        photoEditorView.requestBitmap(new OnSaveBitmap() {
            @Override
            public void onBitmapReady(final Bitmap saveBitmap) {
                new AsyncTask<String, String, Bitmap>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        clearHelperBox();
                        photoEditorView.setDrawingCacheEnabled(false);
                    }

                    @Override
                    protected Bitmap doInBackground(String... strings) {
                        if (photoEditorView != null) {
                            photoEditorView.setDrawingCacheEnabled(true);
                            Bitmap bitmap = saveSettings.isProcessBitmapEnabled() ? BitmapUtil.processBitmap(photoEditorView.getDrawingCache())
                                    : photoEditorView.getDrawingCache();
                            // The returned bitmap is the view's drawing cache, or its processed
                            // version when processing is enabled.
                            return bitmap;
                        } else return null;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);
                        // Any null capture is reported as a generic failure with the message
                        // "Failed to load the bitmap".
                        if (bitmap != null) {
                            if (saveSettings.isClearViewsEnabled()) {
                                clearAllViews();
                            }
                            onSaveBitmap.onBitmapReady(bitmap);
                        } else {
                            onSaveBitmap.onFailure(new Exception("Failed to load the bitmap"));
                        }
                    }
                }.execute();
            }

            @Override
            public void onFailure(Exception e) {
                onSaveBitmap.onFailure(e);
            }
        });
    }

    public void setOnPhotoEditorListener(@NonNull OnPhotoEditorListener onPhotoEditorListener) {
        // Only overlays created after this call pass this listener into their MultiTouchListener;
        // the editor's own callbacks read the field each time.
        this.photoEditorListener = onPhotoEditorListener;

    }

    /**
     * Checks if cache is empty, means cannot perform any undo operations
     *
     * @return true if it is empty
     */
    public boolean isCacheEmpty() {
        // True only when both stacks are empty, meaning neither undo nor redo has anything to act
        // on.
        return (addedViews.size() == 0 && removedViews.size() == 0);
    }

    /**
     * @return number of views added on {@link PhotoEditorView}
     */
    public int getAddedViewsSize() {
        return addedViews != null ? addedViews.size() : 0;
    }

    @Override
    public void onViewAdd(BrushDrawingView brushDrawingView) {
        // Called through the brush listener registered in the constructor. A new stroke drops just
        // the newest redo entry, so with removedViews [image, stroke] the stroke entry goes and
        // the image stays redoable.
        if (removedViews.size() > 0) {
            removedViews.remove(removedViews.size() - 1);
        }
        addedViews.add(brushDrawingView);
        if (photoEditorListener != null) {
            photoEditorListener.onAddViewListener(ViewType.BRUSH_DRAWING, addedViews.size());
        }
    }

    @Override
    public void onViewRemoved(BrushDrawingView brushDrawingView) {
        if (addedViews.size() > 0) {
            // Pops the top entry whatever its type. Only real overlay views are detached, since
            // the brush view must stay attached for the remaining strokes.
            View removeView = addedViews.remove(addedViews.size() - 1);
            if (!(removeView instanceof BrushDrawingView)) {
                photoEditorView.removeView(removeView);
            }

            //for redo purpose
            removedViews.add(removeView);
        }
        if (photoEditorListener != null) {
            photoEditorListener.onRemoveViewListener(addedViews.size());
        }
    }

    @Override
    public void onStartDrawing() {
        if (photoEditorListener != null) {
            photoEditorListener.onStartViewChangeListener(ViewType.BRUSH_DRAWING);
        }
        if (controlPane != null) {
            controlPane.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStopDrawing() {
        if (photoEditorListener != null) {
            photoEditorListener.onStopViewChangeListener(ViewType.BRUSH_DRAWING);
        }
        if (controlPane != null) {
            controlPane.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses a hit region inside the dragged view, shifts it by the view's translation, and
     * checks it against the trash's layout bounds. Take viewW 400: a trash 500 wide uses the whole
     * width; one 120 wide (more than 400 / 4 = 100) uses a centered strip from left + 140 to left
     * + 260; one 80 wide uses the middle quarter, left + 150 to left + 250. Height follows the
     * same rule.
     */
    private boolean isOverTrash(View view) {
        int viewW = view.getRight() - view.getLeft();
        int viewH = view.getBottom() - view.getTop();
        int trashW = trashView.getRight() - trashView.getLeft();
        int trashH = trashView.getBottom() - trashView.getTop();
        int minLeft, maxLeft, minTop, maxTop;
        if (trashW > viewW) {
            minLeft = view.getLeft();
            maxLeft = view.getRight();
        } else if (trashW > viewW / 4) {
            minLeft = view.getLeft() + (viewW - trashW) / 2;
            maxLeft = view.getLeft() + (viewW + trashW) / 2;
        } else {
            minLeft = view.getLeft() + viewW * 3 / 8;
            maxLeft = view.getLeft() + viewW * 5 / 8;
        }
        if (trashH > viewH) {
            minTop = view.getTop();
            maxTop = view.getBottom();
        } else if (trashH > viewH / 4) {
            minTop = view.getTop() + (viewH - trashH) / 2;
            maxTop = view.getTop() + (viewH + trashH) / 2;
        } else {
            minTop = view.getTop() + viewH * 3 / 8;
            maxTop = view.getTop() + viewH * 5 / 8;
        }
        // Only translation is applied to the hit region; the view's scale and rotation are not.
        RectF rect = new RectF(minLeft, minTop, maxLeft, maxTop);
        Matrix matrix = new Matrix();
        matrix.setTranslate(view.getTranslationX(), view.getTranslationY());
        matrix.mapRect(rect);
        RectF trashRect = new RectF(trashView.getLeft(), trashView.getTop(), trashView.getRight(), trashView.getBottom());
        // RectF.intersect returns whether the rectangles overlap and also shrinks trashRect, which
        // is thrown away afterwards.
        return trashRect.intersect(rect);
    }

    private void removeIfOverTrash(View view) {
        // Called from each overlay's onMoveFinished after every drag.
        if (isOverTrash(view)) {
            removeAddedView(view);
        }
    }

    public void deleteOldLocation() {
        // Removes the first overlay whose tag value parses to 5, which addText gives to textType 5
        // text. The break is required because removeAddedView changes addedViews, and continuing
        // the for-each after that would throw ConcurrentModificationException. Image URLs and null
        // values fail parseInt and are skipped by the catch.
        for (View addedView : addedViews) {
            try {
                if (addedView.getTag() != null && addedView.getTag() instanceof ViewTag) {
                    if (Integer.parseInt(((ViewTag) addedView.getTag()).getValue()) == 5) {
                        removeAddedView(addedView);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Collects the editor's settings; the source image and brush view are taken from the
     * PhotoEditorView, and pinch scaling of text defaults to true.
     */
    public static class Builder {

        private Context context;
        private PhotoEditorView photoEditorView;
        private boolean pinchTextScalable = true;
        private Typeface defaultTextTypeface;
        private Typeface defaultEmojiTypeface;
        private View rootView;
        private ImageView sourceImage;
        private BrushDrawingView brushDrawingView;
        private View controlPane;
        private View trashView;

        public Builder(Context context, PhotoEditorView photoEditorView, @NonNull View trashView) {
            this.context = context;
            this.photoEditorView = photoEditorView;
            // The PhotoEditorView must already exist, since its source image and brush view are
            // read here.
            this.sourceImage = photoEditorView.getSource();
            this.brushDrawingView = photoEditorView.getBrushDrawingView();
            this.trashView = trashView;

        }


        public Builder setDefaultTextTypeface(Typeface textTypeface) {
            defaultTextTypeface = textTypeface;
            return this;
        }

        public Builder setDefaultEmojiTypeface(Typeface emojiTypeface) {
            defaultEmojiTypeface = emojiTypeface;
            return this;
        }

        public Builder setPinchTextScalable(boolean pinchTextScalable) {
            this.pinchTextScalable = pinchTextScalable;
            return this;
        }

        public Builder setControllerPane(View controllerPane) {
            this.controlPane = controllerPane;
            return this;
        }

        public View getTrash() {
            return trashView;
        }


        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }

    /**
     * For each ClickableSpan in the text, builds a four-corner box in the editor's coordinates
     * around the span's first line. It returns a JSON array of text and corner points, or null
     * when there are no spans or anything throws. The SpannedString cast holds for text set by
     * applyClickableSpans, which TextView stores as a SpannedString.
     */
    private JSONArray getTextLinePoints(TextView textView, ViewGroup viewGroup, int type) {
        try {
            JSONArray array = new JSONArray();
            Rect bounds = new Rect();
            SpannedString spn = (SpannedString) textView.getText();
            clearGroupState(viewGroup);

            Layout l = textView.getLayout();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
            if (l != null) {
                ClickableSpan[] spans = spn.getSpans(0, spn.length(), ClickableSpan.class);
                for (ClickableSpan cp : spans) {
                    int start, end;
                    JSONObject object = new JSONObject();

                    start = spn.getSpanStart(cp);
                    end = spn.getSpanEnd(cp);
                    // Spans begin one character after the @ or # sign, so stepping back one
                    // includes the sign: a span over "tag" at 4..7 in "hi @tag" becomes 3..7, and
                    // the exported text is "@tag".
                    start = (start > 0) ? (int) (start - 1) : (int) start;
                    float xStart = l.getPrimaryHorizontal(start);
                    float xEnd = l.getPrimaryHorizontal(end);
                    int lineStart = l.getLineForOffset(start);
                    int lineEnd = l.getLineForOffset(end);
                    int c = end;
                    while (c > start) {
                        if (c == start + 1) {
                            xStart = l.getPrimaryHorizontal(start + 1);
                            lineStart = l.getLineForOffset(start + 1);
                            break;
                        } else {
                            if (lineEnd == lineStart) {
                                break;
                            } else {
                                lineEnd = l.getLineForOffset(c);
                                xEnd = l.getPrimaryHorizontal(c);
                            }
                        }
                        c--;
                    }
                    // Line bounds are relative to the text layout. Adding the overlay's position
                    // and translation, the margins and compound padding, and subtracting scroll
                    // moves them into the editor's coordinates. The fractional parts are dropped
                    // because Rect holds ints.
                    l.getLineBounds(lineStart, bounds);
                    bounds.top += viewGroup.getTop() + viewGroup.getTranslationY() + params.topMargin - textView.getScrollY() + textView.getCompoundPaddingTop();
                    bounds.bottom += viewGroup.getTop() + viewGroup.getTranslationY() + params.topMargin - textView.getScrollY() + textView.getCompoundPaddingTop();
                    bounds.left += viewGroup.getLeft() + viewGroup.getTranslationX() + params.leftMargin + xStart + textView.getCompoundPaddingLeft() - textView.getScrollX();
                    // The right edge is set from the span's measured width, not from the line's
                    // right bound.
                    bounds.right = (int) (bounds.left + (xEnd - xStart));

                    // The overlay's scale and rotation about its pivot are applied to the box
                    // corners.
                    float[] corners = transformPoints(new float[]{
                            bounds.left, bounds.top,
                            bounds.right, bounds.top,
                            bounds.right, bounds.bottom,
                            bounds.left, bounds.bottom
                    }, viewGroup);

                    object.put("text", spn.subSequence(start, end));
                    JSONArray pointsArray = new JSONArray();
                    // Pairs the flat corner array into [x, y] points in the order top-left,
                    // top-right, bottom-right, bottom-left.
                    for (int index = 0, len = corners.length; index < len; index++) {
                        JSONArray point = new JSONArray();
                        point.put(corners[index]);
                        if (++index < len) {
                            point.put(corners[index]);
                        }
                        pointsArray.put(point);
                    }
                    object.put("points", pointsArray);

                    array.put(object);
                }
            }
            // Null rather than an empty array tells the caller there are no clickable boxes to
            // copy.
            return array.length() > 0 ? array : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Exports a single box covering the whole overlay, with the TextView's full text, as used for
     * text types 4 and 5.
     */
    private JSONArray getTextPoints(TextView textView, ViewGroup viewGroup) {
        try {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();

            float[] corners = getViewCorners(viewGroup);
            JSONArray pointsArray = new JSONArray();
            for (int c = 0, len = corners.length; c < len; c++) {
                JSONArray point = new JSONArray();
                point.put(corners[c]);
                if (++c < len) {
                    point.put(corners[c]);
                }
                pointsArray.put(point);
            }
            object.put("points", pointsArray);
            object.put("text", textView.getText().toString());
            array.put(object);

            return array;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private float[] getViewCorners(ViewGroup viewGroup) {

        // Layout bounds shifted by translation give the unrotated corners. Adding the pivot, which
        // is relative to the view, to left or top places it in the parent's coordinates.
        float oldX = viewGroup.getLeft() + viewGroup.getTranslationX();
        float oldXMax = viewGroup.getRight() + viewGroup.getTranslationX();
        float oldY = viewGroup.getTop() + viewGroup.getTranslationY();
        float oldYMax = viewGroup.getBottom() + viewGroup.getTranslationY();
        float px = viewGroup.getLeft() + viewGroup.getPivotX() + viewGroup.getTranslationX();
        float py = viewGroup.getTop() + viewGroup.getPivotY() + viewGroup.getTranslationY();
        float[] points = new float[]{oldX, oldY, oldXMax, oldY, oldXMax, oldYMax, oldX, oldYMax};

        Matrix translation = new Matrix();
        // postRotate followed by postScale rotates the corners first and then scales them, both
        // about the same pivot.
        translation.postRotate(viewGroup.getRotation(), px, py);
        translation.postScale(viewGroup.getScaleX(), viewGroup.getScaleY(), px, py);
        translation.mapPoints(points);
        return points;
    }

    private float[] transformPoints(float[] points, ViewGroup currentView) {
        float px = currentView.getLeft() + currentView.getPivotX() + currentView.getTranslationX();
        float py = currentView.getTop() + currentView.getPivotY() + currentView.getTranslationY();
        float degrees = currentView.getRotation();

        // postScale then preRotate builds scale × rotate, so points are also rotated before being
        // scaled, matching getViewCorners.
        Matrix translation = new Matrix();
        translation.reset();
        translation.postScale(currentView.getScaleX(), currentView.getScaleY(), px, py);
        translation.preRotate(degrees, px, py);
        translation.mapPoints(points);

        return points;
    }

    private void clearGroupState(ViewGroup viewGroup) {
    }

    /**
     * Returns an object with "clickables" (per-span boxes) and "on_screen_items" (one entry per
     * overlay element), omitting either key when it would be empty. With no overlays it returns an
     * empty object, and null only if building the result fails.
     */
    public JSONObject getClickablesAndOnScreenItems() {
        try {
            JSONArray onScreenItems = new JSONArray();
            JSONArray clickables = new JSONArray();
            for (View addedView : addedViews) {
                try {
                    // Entries whose tag is not a ViewTag or that are not ViewGroups are skipped.
                    if (addedView.getTag() != null && addedView.getTag() instanceof ViewTag && addedView instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) addedView;
                        ViewTag extendedTag = (ViewTag) addedView.getTag();
                        switch (extendedTag.getViewType()) {
                            case TEXT:
                                // Each child of a text overlay's root is examined. For types 4 and
                                // 5 the child is treated as a ViewGroup, and its first TextView
                                // child stands in for it.
                                for (int c = 0; c < viewGroup.getChildCount(); c++) {
                                    View child = viewGroup.getChildAt(c);
                                    int type = -1;
                                    try {
                                        // A tag value that is not a number, or a child that is not
                                        // a ViewGroup, lands in the catch with type -1, and the
                                        // child is then handled as plain text.
                                        type = Integer.parseInt(extendedTag.getValue());
                                        if (type == 4 || type == 5) {
                                            ViewGroup viewGroup1 = ((ViewGroup) child);
                                            for (int i = 0; i < viewGroup1.getChildCount(); i++) {
                                                if (viewGroup1.getChildAt(i) instanceof TextView) {
                                                    child = viewGroup1.getChildAt(i);
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        type = -1;
                                    }
                                    if (child instanceof TextView) {
                                        TextView textView = (TextView) child;
                                        JSONObject textItem = new JSONObject();
                                        // Items are written with type 1 for text, 2 for images and
                                        // 3 for emojis.
                                        textItem.put("type", 1);
                                        textItem.put("text", textView.getText().toString());

                                        if (extendedTag.getValue() != null)
                                            textItem.put("text_type", extendedTag.getValue());

                                        // For type 4 the extra is written raw as "item_id";
                                        // otherwise it must parse as a JSON object to appear as
                                        // "place", and if it does not parse it is left out.
                                        if (extendedTag.getExtra() != null) {
                                            if (type == 4) {
                                                textItem.put("item_id", extendedTag.getExtra());
                                            } else {
                                                try {
                                                    textItem.put("place", new JSONObject(extendedTag.getExtra()));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        onScreenItems.put(textItem);

                                        JSONArray textPoints = null;
                                        // Types other than 4 and 5 report one box per @ or # span;
                                        // types 4 and 5 report one box for the whole overlay.
                                        if (type != 4 && type != 5) {
                                            textPoints = getTextLinePoints(textView, viewGroup, type);
                                        } else {
                                            textPoints = getTextPoints(textView, viewGroup);
                                        }
                                        if (textPoints != null) {
                                            // Each box carries the same text_type and item_id or
                                            // place as the on-screen item, so a tap on it can be
                                            // matched back to its overlay.
                                            for (int j = 0; j < textPoints.length(); j++) {
                                                JSONObject pointObject = textPoints.getJSONObject(j);
                                                if (extendedTag.getValue() != null)
                                                    pointObject.put("text_type", extendedTag.getValue());
                                                if (extendedTag.getExtra() != null) {
                                                    if (type == 4) {
                                                        pointObject.put("item_id", extendedTag.getExtra());
                                                    } else {
                                                        try {
                                                            pointObject.put("place", new JSONObject(extendedTag.getExtra()));
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                                clickables.put(pointObject);
                                            }
                                        }
                                    }
                                }
                                break;

                            // The url is the tag value, which the image's onClick keeps pointed at
                            // the image currently displayed.
                            case IMAGE:
                                for (int c = 0; c < viewGroup.getChildCount(); c++) {
                                    View child = viewGroup.getChildAt(c);
                                    if (child instanceof ImageView) {
                                        JSONObject imageItem = new JSONObject();
                                        imageItem.put("type", 2);
                                        imageItem.put("url", extendedTag.getValue());
                                        onScreenItems.put(imageItem);
                                    }
                                }
                                break;

                            case EMOJI:
                                for (int c = 0; c < viewGroup.getChildCount(); c++) {
                                    View child = viewGroup.getChildAt(c);
                                    if (child instanceof TextView) {
                                        TextView textView = (TextView) child;
                                        JSONObject emojiItem = new JSONObject();
                                        emojiItem.put("type", 3);
                                        emojiItem.put("text", textView.getText().toString());
                                        onScreenItems.put(emojiItem);
                                    }
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            JSONObject js = new JSONObject();
            if (clickables.length() > 0)
                js.put("clickables", clickables);
            if (onScreenItems.length() > 0)
                js.put("on_screen_items", onScreenItems);
            return js;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean isColorDark(int color) {
        // ColorUtils.calculateLuminance returns relative luminance from 0 to 1. Pure red gives
        // about 0.21, so it counts as dark and gets white text.
        if (ColorUtils.calculateLuminance(color) < 0.5) {
            return true;
        } else {
            return false;
        }
    }

    private void applyClickableSpans(final String colorCodeTextView, @NonNull final TextView textInputTv, final int textColor, final int textType, final boolean isBackgroundMode) {
        SpannableString spanText = new SpannableString(colorCodeTextView);
        // The lookahead split cuts before each delimiter without removing it. So "hi @tag #x"
        // becomes "hi", " ", "@tag", " ", "#x", and the piece lengths add up to each piece's
        // starting offset.
        String[] split = colorCodeTextView.split("(?=(@|#| |\n|\\||/|:|;|,))");

        int offset = 0;
        for (String s : split) {
            if (s.startsWith("@")) {
                final int start = offset;
                final int end = offset + s.length();
                // A lone @ or # with nothing after it gets no span.
                if (s.length() > 1) {
                    spanText.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Types other than 1 draw spans in textColor without underline. Type 1
                            // underlines them and picks the color by the same contrast rule as its
                            // body text.
                            super.updateDrawState(ds);
                            if (textType != 1) {
                                ds.setColor(textColor);
                                ds.setUnderlineText(false);
                            } else {
                                if (isBackgroundMode) {
                                    if (isColorDark(textColor)) {
                                        ds.setColor(Color.WHITE);
                                    } else {
                                        ds.setColor(Color.BLACK);
                                    }
                                } else {
                                    ds.setColor(textColor);
                                }

                                ds.setUnderlineText(true);
                            }
                        }

                        @Override
                        public void onClick(View widget) {
                        }
                    }, start + 1, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            } else if (s.startsWith("#")) {
                // Hashtags are handled exactly like mentions: offsets from the running total, span
                // from just after the sign to the end of the piece.
                final int start = offset;
                final int end = offset + s.length();
                if (s.length() > 1) {
                    spanText.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            if (textType != 1) {
                                ds.setColor(textColor);
                                ds.setUnderlineText(false);
                            } else {
                                if (isBackgroundMode) {
                                    if (isColorDark(textColor)) {
                                        ds.setColor(Color.WHITE);
                                    } else {
                                        ds.setColor(Color.BLACK);
                                    }
                                } else {
                                    ds.setColor(textColor);
                                }

                                ds.setUnderlineText(true);
                            }
                        }

                        @Override
                        public void onClick(View widget) {
                        }
                    }, start + 1, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            // The offset advances for every piece, delimiters included, so later span positions
            // stay aligned with the full string.
            offset += s.length();
        }
        // Replaces whatever text the view held with the newly spanned text.
        textInputTv.setText(spanText);
    }
}

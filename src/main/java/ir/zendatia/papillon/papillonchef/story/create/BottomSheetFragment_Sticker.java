/*
 * Shows a bottom sheet with a three-column grid of stickers and routes a tapped sticker to the
 * host Ac_Create_Story. The sticker list comes from StoryUtils.getStickers as string maps, and
 * each map is read for "url", "urls" and "type". setupDialog inflates the sheet, hooks the hide
 * callback and installs StickerAdapter. StickerAdapter binds the thumbnails and sets each row's
 * click listener to call handleStickerOnClick and then dismiss. Depending on the type,
 * handleStickerOnClick adds an image to the photo editor, opens a text editor dialog with a preset
 * color, or starts a location picker.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import ir.tapsell.plus.PrefsProvider;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.tapsell.plus.StoryUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class BottomSheetFragment_Sticker extends BottomSheetDialogFragment {

    /**
     * Filled lazily by the StickerAdapter constructor, and only while null, so a second adapter in
     * the same fragment reuses the loaded list.
     */
    ArrayList<HashMap<String, String>> mStickers;
    Ac_Create_Story mCreateStoryActivity;
    /**
     * Stays -1 until the adapter constructor reads "s_bssz" from the UI preferences, which
     * defaults to 400. It is then used as both the width and the height of the Glide override.
     */
    int inAdapterStickerSize = -1;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with no parent. setContentView then places it inside the dialog's bottom sheet
        // container, whose parent is read below.
        View contentView = View.inflate(getContext(), R.layout.story_create_fragment_bottom_sticker_emoji_dialog, null);
        dialog.setContentView(contentView);

        // The parent of contentView is the bottom sheet container, and its CoordinatorLayout
        // params carry the BottomSheetBehavior. The cast assumes those params are
        // CoordinatorLayout params.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // Registers the callback so that dragging the sheet fully down removes the fragment as
        // well.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        // The cast requires the host activity to be Ac_Create_Story. handleStickerOnClick reaches
        // mPhotoEditor and mTxtCurrentTool through this reference.
        mCreateStoryActivity = (Ac_Create_Story) getActivity();

        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        RecyclerView rvEmoji = contentView.findViewById(R.id.rvEmoji);
        rvEmoji.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rvEmoji.setAdapter(new StickerAdapter(getActivity()));
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onSlide(@NonNull View view, float slideOffset) {
        }

        @Override
        public void onStateChanged(@NonNull View view, int newState) {
            // The sheet was swiped away, so dismiss the fragment rather than leave it behind an
            // invisible sheet.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }
    };


    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
        private final LayoutInflater inflater;

        Context ctx;

        StickerAdapter(Activity context) {
            inflater = LayoutInflater.from(context);
            ctx = context;

            if (mStickers == null)
                mStickers = StoryUtils.getStickers(context);
            SharedPreferences sharedPreferences = PrefsProvider.getSharedPreferences_UI_Properties(ctx);
            // Read once per adapter, so a preference change shows up only in a newly created
            // adapter.
            inAdapterStickerSize = sharedPreferences.getInt("s_bssz", 400);
        }

        @Override
        public int getItemCount() {
            return mStickers.size();
        }

        @Override
        public void onBindViewHolder(@NonNull StickerViewHolder holder, final int position) {
            try {
                // The try block means a failure while binding one item is logged and does not
                // interrupt the rest of the list.
                final HashMap<String, String> item = mStickers.get(position);

                // DiskCacheStrategy.ALL caches both the original download and the resized result.
                // With the default size each thumbnail is decoded at 400x400.
                Glide
                        .with(ctx)
                        .load(item.get("url"))
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(inAdapterStickerSize, inAdapterStickerSize))
                        .into(holder.image);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sticker is handled before dismiss, so for type 5 the picker activity
                        // is already started when the sheet closes.
                        handleStickerOnClick(item);
                        dismiss();
                    }
                });
            } catch (Exception e) {
                Logger.recordException(e);
            }
        }

        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            return new StickerViewHolder(inflater.inflate(R.layout.story_create_row_sticker, parent, false));
        }


        class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView image;

            StickerViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imgSticker);
            }
        }
    }


    /**
     * Parses the map's "urls" string as a JSON array. The whole array goes to addImage, unlike the
     * single "url" used for the thumbnail.
     */
    private JSONArray getUrls(HashMap<String, String> map) {
        try {
            return new JSONArray(map.get("urls"));
        } catch (Exception e) {
            Logger.recordException(e);
        }
        // A missing or malformed "urls" value gives an empty array rather than null, so addImage
        // always receives an array.
        return new JSONArray();
    }

    // type 1: image sticker, 2-4: text stickers with preset colors, 5: location picker
    private void handleStickerOnClick(HashMap<String, String> map) {
        // Defaults to the image sticker. A missing or non-numeric "type" makes parseInt throw,
        // which is logged, and the sticker is then handled as type 1.
        int type = 1;

        int stickerSize;


        try {
            type = Integer.parseInt(map.get("type"));
        } catch (Exception e) {
            Logger.recordException(e);
        }

        try {
            // A type outside 1 to 5 matches no case and does nothing, although the click listener
            // still dismisses the sheet.
            switch (type) {
                case 1:
                    SharedPreferences sharedPreferences = PrefsProvider.getSharedPreferences_UI_Properties(mCreateStoryActivity);
                    // The size comes from "s_pesz", a separate key from the thumbnail's "s_bssz",
                    // and defaults to 400.
                    stickerSize = sharedPreferences.getInt("s_pesz", 400);
                    mCreateStoryActivity.mPhotoEditor.addImage(getUrls(map), stickerSize);
                    mCreateStoryActivity.mTxtCurrentTool.setText(R.string.label_sticker);
                    break;
                case 2:
                    // Brush drawing is turned off before the text dialog opens, which the same
                    // step repeats in cases 3 and 4.
                    mCreateStoryActivity.mPhotoEditor.setBrushDrawingMode(false);
                    // Opens the editor with empty text, this case's preset color and the type
                    // value 2. The listener passes the same 2 on to addText together with the
                    // color returned by the dialog.
                    DialogFragment_TextEditor.show(mCreateStoryActivity, "", Color.parseColor("#F44336"), 2).setOnTextEditorListener(new DialogFragment_TextEditor.TextEditorListener() {
                        @Override
                        public void onTextSubmitted(boolean isAnimated, String text, int colorCode, int top, String textStyle) {
                            mCreateStoryActivity.mPhotoEditor.addText(isAnimated, null, text, colorCode, top, 2);
                            mCreateStoryActivity.mTxtCurrentTool.setText(R.string.label_text);
                        }
                    });
                    break;
                case 3:
                    mCreateStoryActivity.mPhotoEditor.setBrushDrawingMode(false);
                    DialogFragment_TextEditor.show(mCreateStoryActivity, "", Color.parseColor("#009688"), 3).setOnTextEditorListener(new DialogFragment_TextEditor.TextEditorListener() {
                        @Override
                        public void onTextSubmitted(boolean isAnimated, String text, int colorCode, int top, String textStyle) {
                            mCreateStoryActivity.mPhotoEditor.addText(isAnimated, null, text, colorCode, top, 3);
                            mCreateStoryActivity.mTxtCurrentTool.setText(R.string.label_text);
                        }
                    });
                    break;
                case 4:
                    mCreateStoryActivity.mPhotoEditor.setBrushDrawingMode(false);
                    DialogFragment_TextEditor.show(mCreateStoryActivity, "", Color.parseColor("#2196f3"), 4).setOnTextEditorListener(new DialogFragment_TextEditor.TextEditorListener() {
                        @Override
                        public void onTextSubmitted(boolean isAnimated, String text, int colorCode, int top, String textStyle) {
                            // Only type 4 forwards the returned textStyle to addText. Types 2 and
                            // 3 use the overload without it.
                            mCreateStoryActivity.mPhotoEditor.addText(isAnimated, null, text, colorCode, top, 4, textStyle);
                            mCreateStoryActivity.mTxtCurrentTool.setText(R.string.label_text);
                        }
                    });
                    break;
                case 5:
                    Intent intent2 = new Intent(mCreateStoryActivity, Ac_PickLocation.class);
                    // The picker is started on the activity with request code 90, so its result
                    // arrives in Ac_Create_Story's onActivityResult and not in this fragment.
                    mCreateStoryActivity.startActivityForResult(intent2, 90);
                    break;
            }
        } catch (Exception e) {
            // Any failure while applying the sticker is logged and not rethrown, so the click
            // still reaches dismiss.
            Logger.recordException(e);
        }


    }
}

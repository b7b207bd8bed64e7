/*
 * A bottom sheet that shows a five-column grid of emoji strings; tapping one passes the string to
 * the listener and closes the sheet. setupDialog inflates the content and attaches a callback that
 * dismisses the sheet once it is dragged to hidden. It then clears the sheet container's
 * background and sets up the grid adapter. The emoji list is loaded by the first EmojiAdapter and
 * kept in the fragment's field, so later adapters reuse it instead of loading it again.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.zendatia.papillon.papillonchef.R;
import ir.tapsell.plus.StoryUtils;

import java.util.ArrayList;

public class BottomSheetFragment_Emoji extends BottomSheetDialogFragment {

    /**
     * Filled lazily by EmojiAdapter's constructor and shared by every adapter this fragment
     * creates.
     */
    ArrayList<String> emojisList;
    private OnEmojiSelectedListener mEmojiListener;

    public void setEmojiListener(OnEmojiSelectedListener emojiListener) {
        mEmojiListener = emojiListener;
    }

    public interface OnEmojiSelectedListener {
        void onEmojiSelected(String emojiUnicode);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.story_create_fragment_bottom_sticker_emoji_dialog, null);
        dialog.setContentView(contentView);

        // The content view's parent is the dialog's sheet container; this cast assumes that
        // container sits in a CoordinatorLayout and throws ClassCastException otherwise.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent())
                .getLayoutParams();

        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // The callback is attached only when the container's behavior is a BottomSheetBehavior;
        // with any other behavior, the sheet is left without it.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        ((View) contentView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

        RecyclerView rvEmoji = contentView.findViewById(R.id.rvEmoji);
        rvEmoji.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        rvEmoji.setAdapter(new EmojiAdapter(getActivity()));
    }

    /**
     * A field initializer, so it already exists when setupDialog, which runs later, attaches it.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Dragging the sheet fully down hides it; dismissing here also removes the fragment
            // instead of leaving an invisible dialog open.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

        private final LayoutInflater inflater;
        Context ctx;

        EmojiAdapter(Activity activity) {
            inflater = LayoutInflater.from(activity);
            ctx = activity;
            // Only the first adapter loads the list; later ones find it already set.
            if (emojisList == null)
                emojisList = StoryUtils.getAllStaticItems();
        }

        @Override
        public int getItemCount() {
            return emojisList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull EmojiViewHolder holder, int position) {
            final String emoji = emojisList.get(position);
            holder.emojiView.setText(emoji);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, a tap still closes the sheet; it just reports nothing.
                    if (mEmojiListener != null) {
                        mEmojiListener.onEmojiSelected(emoji);
                    }
                    dismiss();
                }
            });
        }

        @NonNull
        @Override
        public EmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new EmojiViewHolder(inflater.inflate(R.layout.story_create_row_emoji, parent, false));
        }

        class EmojiViewHolder extends RecyclerView.ViewHolder {
            TextView emojiView;

            EmojiViewHolder(View itemView) {
                super(itemView);
                emojiView = itemView.findViewById(R.id.txtEmoji);
            }
        }
    }
}

/*
 * setupDialog inflates the sheet and makes hiding the sheet dismiss the fragment. It then attaches
 * the HighlightsAdapter and either fetches highlights with HighlightsFetchTask or shows the list
 * it was given. The fetch task, the adapter and every reload share one highlights list; callback b
 * ignores its argument and only refreshes the adapter from that list. The overlay ll_loading
 * switches between spinner, error-with-retry and hidden. Call setSelectedStoriesIds and
 * setStoryMoreListener before the user taps a tile, because both values are read at click time.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.tapsell.plus.HighlightsFetchTask;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.tapsell.plus.AdLoadListener;
import ir.tapsell.plus.HighlightTask;
import ir.tapsell.plus.StoryHighlight;
import ir.tapsell.plus.HighlightsListener;
import ir.tapsell.plus.HighlightDialog;
import ir.tapsell.plus.StoryDeleteListener;

import java.util.ArrayList;

/**
 * Bottom sheet listing highlights after a leading create tile. Tapping a highlight runs
 * HighlightTask with action 2 and the current editType. With no singleStoryId, the chosen highlight goes to
 * highlightSelectedListener and the sheet closes; otherwise the list is reloaded in place.
 */
public class BottomSheetFragment_Highlights extends BottomSheetDialogFragment {
    String userId;
    /**
     * Null selects the hand-off-and-close path when a highlight is tapped; non-null reloads the
     * list instead.
     */
    String singleStoryId;
    Activity activity;
    /**
     * Shared with the caller and the fetch tasks; cleared before each refetch.
     */
    ArrayList<StoryHighlight> highlights;
    HighlightsListener highlightListener;
    HighlightsAdapter adapter;
    View contentView;
    /**
     * Passed to HighlightTask on a highlight tap; stays null if setSelectedStoriesIds is never
     * called.
     */
    ArrayList<String> selectedStoriesIds;
    /**
     * Forwarded unchanged to every HighlightTask run from a highlight tap.
     */
    int editType;
    private HighlightSelectedListener highlightSelectedListener;
    private StoryDeleteListener storyMoreListener;
    /**
     * Dismisses the fragment once the sheet is dragged fully hidden, so the fragment does not
     * outlive its visible sheet.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View BottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View BottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }

        }
    };

    /**
     * The adapter is built here, before setupDialog attaches it. Its inflater comes from the
     * activity given here.
     */
    public BottomSheetFragment_Highlights(Activity activity, String userId, int editType, String singleStoryId, ArrayList<StoryHighlight> highlights, HighlightSelectedListener highlightSelectedListener) {
        this.activity = activity;
        this.userId = userId;
        this.editType = editType;
        this.singleStoryId = singleStoryId;
        this.highlights = highlights;
        this.highlightSelectedListener = highlightSelectedListener;
        adapter = new HighlightsAdapter();
    }

    /**
     * Reuses the loading overlay: the spinner is hidden, retry and the message are shown, and a
     * tap anywhere on the overlay runs onClickListener.
     */
    private void show_error(String msg, View.OnClickListener onClickListener) {
        contentView.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.newpbar).setVisibility(View.GONE);
        contentView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
        TextView tv_error = contentView.findViewById(R.id.tv_error);
        tv_error.setText(msg);
        tv_error.setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.ll_loading).setOnClickListener(onClickListener);
    }

    /**
     * Removes the overlay's click listener so taps during loading cannot start a second fetch.
     */
    private void show_loading() {
        contentView.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.tv_error).setVisibility(View.GONE);
        contentView.findViewById(R.id.retry).setVisibility(View.GONE);
        contentView.findViewById(R.id.ll_loading).setOnClickListener(null);
    }

    /**
     * Hides the whole overlay so the list underneath is visible.
     */
    private void show_mainframe() {
        contentView.findViewById(R.id.ll_loading).setVisibility(View.GONE);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (storyMoreListener != null)
            storyMoreListener.onPauseOrResume(false);
    }

    public void setSelectedStoriesIds(ArrayList<String> selectedStoriesIds) {
        this.selectedStoriesIds = selectedStoriesIds;
    }

    public void setStoryMoreListener(StoryDeleteListener listener) {
        this.storyMoreListener = listener;
    }

    /**
     * setupDialog is a restricted API, hence the lint suppression.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // contentView must be set before show_loading, which reads it. Any show_* call before
        // setupDialog would dereference null.
        contentView = View.inflate(getContext(), R.layout.story_fragment_bottom_highlights_dialog, null);
        dialog.setContentView(contentView);
        show_loading();
        // The parent exists only after setContentView. Its layout params carry the
        // BottomSheetBehavior that the hide callback is attached to.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
        RecyclerView rv_highlights = contentView.findViewById(R.id.rv_highlights);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        rv_highlights.setHasFixedSize(true);
        rv_highlights.setLayoutManager(linearLayoutManager);
        rv_highlights.setAdapter(adapter);

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());

        // Built after the adapter is attached; every fetch in this fragment reports to this one
        // listener.
        highlightListener = new HighlightsListener() {
            @Override
            public void a(String errorMessage, boolean isOffline) {
                BottomSheetFragment_Highlights.this.show_error(errorMessage, view -> retryFetch(view));
            }

            @Override
            public void b(ArrayList highlights) {
                try {
                    show_mainframe();
                    adapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                    Logger.recordException(ignored);
                }
            }

            // Passes this listener again, so repeated failures keep offering retry.
            private void retryFetch(View view) {
                BottomSheetFragment_Highlights.this.show_loading();
                HighlightsFetchTask highlightsFetchTask = new HighlightsFetchTask(activity, userId, singleStoryId, true, highlights, this);
                highlightsFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };

        // Fetches only when the given list is empty. A non-empty list is shown at once, with no
        // refresh.
        if (highlights.isEmpty()) {
            HighlightsFetchTask highlightsFetchTask = new HighlightsFetchTask(activity, userId, singleStoryId, true, highlights, highlightListener);
            highlightsFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            show_mainframe();
        }
    }

    public interface HighlightSelectedListener {
        void onHighlightSelected(StoryHighlight highlight);
    }

    public class HighlightsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int VIEW_TYPE_CREATE_HIGHLIGHT = 0;
        private static final int VIEW_TYPE_HIGHLIGHT = 1;
        private final LayoutInflater inflater;

        HighlightsAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        /**
         * The create tile sets ring state 2. A tap opens HighlightDialog with mode 1 and reloads
         * only through onShown.
         */
        private void handleCreateHighlight(HighlightsCreateViewHolder holder, int position) {
            holder.storyImage.setState(2);

            holder.itemView.setOnClickListener(v -> {

                holder.storyImage.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.image_click));

                AdLoadListener createHighlightListener = new AdLoadListener() {

                    @Override
                    public void onFailed(String errorMsg) {

                    }

                    @Override
                    public void onLoaded() {

                    }

                    @Override
                    public void onShown() {
                        // After the HighlightDialog reports onShown, the list is emptied and shown as
                        // loading, and it is fetched again one second later.
                        BottomSheetFragment_Highlights.this.show_loading();
                        // Clearing and notifying leaves only the create tile while the overlay
                        // shows loading.
                        highlights.clear();
                        notifyDataSetChanged();
                        new Handler().postDelayed(this::reloadHighlights, 1000);

                        // Tells the host that its highlights changed, before the refetch has
                        // finished.
                        if (storyMoreListener != null)
                            storyMoreListener.onHighlightsChanged();
                    }

                    @Override
                    public void onClosed() {

                    }

                    private void reloadHighlights() {
                        HighlightsFetchTask highlightsFetchTask = new HighlightsFetchTask(activity, userId, singleStoryId, true, highlights, highlightListener);
                        highlightsFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                };

                Dialog dialog = new HighlightDialog(activity, userId, 1, createHighlightListener);
                // The dialog is shown only when it has a window to make transparent.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            });
        }

        /**
         * position indexes highlights; the create-tile offset is already removed.
         */
        private void handleHighlight(HighlightsViewHolder holder, int position) {
            StoryHighlight highlight = highlights.get(position);

            // تنظیم محتوا
            holder.nameText.setText(highlight.b);
            // The ring is fixed at state 2 here, unlike the main adapter, which restores d.
            holder.storyImage.setState(2);

            ImageLoader.LoadProfileImage(activity, holder.storyImage, highlight.c);

            // Click listener
            holder.itemView.setOnClickListener(v -> {

                holder.storyImage.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.image_click));

                AdLoadListener selectHighlightListener = new AdLoadListener() {

                    @Override
                    public void onFailed(String errorMsg) {

                    }

                    @Override
                    public void onLoaded() {

                        // The in-place path matches the create tile's onShown: clear, show
                        // loading, refetch after 1 s, notify the host.
                        if (singleStoryId == null) {
                            highlightSelectedListener.onHighlightSelected(highlight);
                            dismiss();
                        } else {
                            BottomSheetFragment_Highlights.this.show_loading();
                            highlights.clear();
                            notifyDataSetChanged();
                            new Handler().postDelayed(this::reloadHighlights, 1000);

                            if (storyMoreListener != null)
                                storyMoreListener.onHighlightsChanged();
                        }
                    }

                    @Override
                    public void onShown() {

                    }

                    @Override
                    public void onClosed() {

                    }

                    private void reloadHighlights() {
                        HighlightsFetchTask highlightsFetchTask = new HighlightsFetchTask(activity, userId, singleStoryId, true, highlights, highlightListener);
                        highlightsFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                };

                // Action 2 with the current editType and selectedStoriesIds. Only onLoaded reacts;
                // a failure leaves the sheet unchanged.
                HighlightTask deleteTask = new HighlightTask(activity, userId, highlight, 2, editType, null, selectedStoriesIds, selectHighlightListener);
                deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            });

            // Both branches are set because holders are recycled, and a reused view could
            // otherwise keep the previous highlight's check.
            if (!highlight.f) {
                holder.checkIcon.setVisibility(View.GONE);
            } else {
                holder.checkIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {

            // The create tile is always present, so an empty list still yields one item.
            return highlights.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEW_TYPE_CREATE_HIGHLIGHT : VIEW_TYPE_HIGHLIGHT;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case VIEW_TYPE_CREATE_HIGHLIGHT:
                    handleCreateHighlight((HighlightsCreateViewHolder) holder, position);
                    break;
                case VIEW_TYPE_HIGHLIGHT:
                    // Position 0 is the create tile, so adapter position 1 maps to highlights
                    // index 0.
                    handleHighlight((HighlightsViewHolder) holder, position - 1);
                    break;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_CREATE_HIGHLIGHT:
                    return new HighlightsCreateViewHolder(inflater.inflate(R.layout.story_create_highlight_item, parent, false));
                case VIEW_TYPE_HIGHLIGHT:
                    return new HighlightsViewHolder(inflater.inflate(R.layout.story_highlight_item, parent, false));
            }
            return null;
        }

        /**
         * Both layouts must share img_highlight and tv_highlight_name.
         */
        abstract class HighlightsBaseViewHolder extends RecyclerView.ViewHolder {
            CircularStoryImageView storyImage;
            TextView nameText;

            HighlightsBaseViewHolder(@NonNull View itemView) {
                super(itemView);
                storyImage = itemView.findViewById(R.id.img_highlight);
                nameText = itemView.findViewById(R.id.tv_highlight_name);
            }
        }

        class HighlightsCreateViewHolder extends HighlightsBaseViewHolder {
            HighlightsCreateViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        class HighlightsViewHolder extends HighlightsBaseViewHolder {
            /**
             * Present only in story_highlight_item, so only this holder looks it up.
             */
            ImageView checkIcon;

            HighlightsViewHolder(@NonNull View itemView) {
                super(itemView);
                checkIcon = itemView.findViewById(R.id.img_highlight_checked);
            }
        }
    }
}

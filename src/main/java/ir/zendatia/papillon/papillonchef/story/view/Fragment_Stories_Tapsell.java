/*
 * Shows one page of a story pager in which each story is a native ad requested through
 * TapsellPlus, with a segmented progress bar and tap zones for moving forward and back. Lifecycle
 * callbacks drive a state machine in changeState. It goes from base views, to data from the
 * activity-scoped StoriesSharedViewModel, to views wired to the page's stories, and then to
 * playing, paused or stopped. Pager-wide commands arrive as StoryPageEvent objects on EventBus,
 * filtered to this page's position and received only between onStart and onStop. Each change of
 * mState is mapped onto a screen mode through changeUIState, which caches in mUIState the last
 * mode it could apply. A story's segment starts only once its ad has loaded and the state is
 * playing, whichever comes last.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import ir.tapsell.plus.PrefsProvider;
import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.tapsell.plus.Alerts;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.palette.graphics.Palette;

import io.reactivex.disposables.Disposable;

import ir.zendatia.papillon.papillonchef.AdManager;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.story.view.progress.StoriesProgressView;
import ir.tapsell.plus.AdHolder;
import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.StoryPageEvent;
import ir.tapsell.plus.StoryPageHost;
import ir.tapsell.plus.EventBus;
import ir.tapsell.plus.UserStory;
import ir.tapsell.plus.StoryUtils;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;
import ir.tapsell.plus.StoryDeleteListener;

public class Fragment_Stories_Tapsell extends Fragment {
    /**
     * Lifecycle states kept in mState. changeState stores a value and then runs its side effects,
     * so some values chain straight into others: STATE_BASE into STATE_DATA_LOADED or
     * STATE_FETCHING_STORIES, and STATE_DATA_LOADED into STATE_STORIES_LOADED or
     * STATE_VIEW_FAILED.
     */
    public static final int STATE_ZERO = 0;
    public static final int STATE_BASE = 1;
    public static final int STATE_BASE_FAILED = 2;
    public static final int STATE_FETCHING_STORIES = 3;
    public static final int STATE_FAILED_TO_FETCH_STORIES = 4;
    public static final int STATE_DATA_LOADED = 5;
    public static final int STATE_STORIES_LOADED = 6;
    public static final int STATE_PLAYING = 7;
    public static final int STATE_PAUSED = 8;
    public static final int STATE_STOPPED = 9;
    public static final int STATE_VIEW_FAILED = 10;
    int mState = STATE_ZERO;

    /**
     * Screen modes applied by changeUiVisibility. mUIState starts at
     * SCREEN_UI_TYPE_LOADING_FRAGMENT, so a first changeUIState call with that value is skipped as
     * unchanged.
     */
    public static final int SCREEN_UI_TYPE_LOADING_FRAGMENT = 1;
    public static final int SCREEN_UI_TYPE_LOADING_STORIES = 2;
    public static final int SCREEN_UI_TYPE_LOADING_STORY_PIC_LOADING = 3;
    public static final int SCREEN_UI_TYPE_LOADING_ALL_FINISHED = 4;
    public static final int SCREEN_UI_TYPE_LOADING_FRAGMENT_FAILED = 5;
    public static final int SCREEN_UI_TYPE_LOADING_STORIES_FAILED = 6;
    public static final int SCREEN_UI_TYPE_LOADING_STORY_PIC_FAILED = 7;
    int mUIState = SCREEN_UI_TYPE_LOADING_FRAGMENT;

    /**
     * Load states of the current story's ad. startPlaying reads mImageState to decide whether the
     * progress bar can start now or must wait for the ad response.
     */
    public static final int IMAGE_NONE = 0;
    public static final int IMAGE_LOADING = 1;
    public static final int IMAGE_LOADED = 2;
    public static final int IMAGE_FAILED = 3;
    int mImageState = IMAGE_NONE;
    int mImageThumbState = IMAGE_NONE;

    /**
     * Index into viewModel.getPageStories(mFragmentPosition). The progress listener's onNext and
     * onPrev move it, and onDestroyView saves it to the view model.
     */
    private int mCurrentStoryIndex;
    /**
     * Page index taken from the POSITION argument, or -1 when arguments are missing. It selects
     * the user in getShowingUsers and the list in getPageStories, and it is compared with each
     * EventBus event's b field.
     */
    private int mFragmentPosition;
    /**
     * Scoped to the host activity, so every page fragment of that activity reads the same users
     * and story lists.
     */
    private StoriesSharedViewModel viewModel;
    private StoriesProgressView mStoriesProgressView;
    /**
     * Host callback set in onAttach. It stays null when the activity does not implement
     * StoryPageHost, and the progress callbacks check for that before calling it.
     */
    private StoryPageHost storiesFragmentEventListener;
    /**
     * EventBus subscription made in onStart and disposed in onStop.
     */
    private Disposable disposable;

    /**
     * Set on entering STATE_DATA_LOADED. In STATE_BASE it separates a first visit, which waits in
     * STATE_FETCHING_STORIES, from a page whose stories were loaded once and are now null, which
     * asks the host to fetch again.
     */
    private boolean storyLoadedOnce = false;

    /**
     * Root view from onCreateView. Code that runs without it falls back to getView() and gives up
     * when both are null.
     */
    private View mView = null;
    /**
     * Passed to StoryUtils.recordStat: 1 when isSponsored is false, 4 otherwise.
     */
    private int mStatType = 1;
    /**
     * Set by events that ask for playback before the stories are wired. STATE_STORIES_LOADED
     * starts playing when it is true, and entering STATE_PLAYING clears it.
     */
    private boolean mAutoPlayWhenReady = false;
    /**
     * Set when the more dialog's pause/resume toggle is used, so that the dialog's dismiss
     * listener does not resume on its own.
     */
    private boolean isPausedOrResumedRequestedWithMoreButton = false;
    /**
     * Read and reset in showViews so that an ongoing fade-in is not started twice and a hide still
     * in progress is cancelled instead of faded.
     */
    private boolean isHiding = false;
    private boolean isHidden = false;
    private boolean isShowing = false;
    /**
     * Copied from the current story's k in loadCurrentStory. The story-visible screen modes read
     * it to show or hide the more button.
     */
    private boolean showMoreButton = true;
    /**
     * Set and cleared by the drag event codes in handleEvents.
     */
    boolean isDragging = false;

    /**
     * The user index travels as the POSITION argument, which the framework restores when it
     * re-creates the fragment, so a re-created page reads the same position in onCreate.
     */
    public static Fragment_Stories_Tapsell newInstance(int userIndex) {
        Fragment_Stories_Tapsell fragment = new Fragment_Stories_Tapsell();
        Bundle b = new Bundle();
        b.putInt("POSITION", userIndex);
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A failure while getting the view model, or missing arguments, leaves the fragment in
        // STATE_BASE_FAILED. onCreateView and onActivityCreated check that state and do not load
        // anything.
        try {
            viewModel = new ViewModelProvider(requireActivity()).get(StoriesSharedViewModel.class);

            if (getArguments() != null) {
                mFragmentPosition = getArguments().getInt("POSITION");
            } else {
                mFragmentPosition = -1;
                changeState(STATE_BASE_FAILED);
            }
        } catch (Exception ex) {
            Logger.recordException(ex);
            changeState(STATE_BASE_FAILED);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Stored in mView before any UI change, because changeUiVisibility needs a root view and
        // getView() still returns null until this method returns.
        mView = inflater.inflate(R.layout.story_view_frag_stories_tapsell, container, false);
        //set base before views
        if (mState == STATE_BASE_FAILED) {
            // A failure recorded in onCreate could not be drawn then, since no view existed and
            // mUIState was left unchanged. This call draws it now that mView is set.
            changeUIState(SCREEN_UI_TYPE_LOADING_FRAGMENT_FAILED);
        } else {
            // Mirrors the layout when needed and picks the stat type. A failure here switches to
            // STATE_BASE_FAILED, which onActivityCreated then leaves in place.
            loadBaseViews();
        }
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mState != STATE_BASE_FAILED) {
            // Starts the loading chain once the view and the activity exist. Inside changeState,
            // STATE_BASE runs straight on into loading the views, a refetch request, or
            // STATE_FETCHING_STORIES.
            changeState(STATE_BASE);
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof StoryPageHost) {
            storiesFragmentEventListener = (StoryPageHost) context;
        } else {
            // The context is logged and the host callback stays null, so page-edge notifications
            // are dropped.
            AppUtils.logToCrashlyticsWithException("onAttach", "storiesFragmentEventListener", context.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Has an effect only in STATE_PLAYING, where it halts the bar and records STATE_PAUSED so
        // that onResume can continue from the same point.
        pausePlaying();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Waits 300 ms before resuming, and does not resume while the play button is visible, as
        // it is after a pause through the more dialog. resumePlaying itself acts only from
        // STATE_PAUSED or STATE_STOPPED.
        new Handler().postDelayed(() -> {
            try {
                if (mView != null) {
                    if (mView.findViewById(R.id.img_story_play).getVisibility() != View.VISIBLE)
                        resumePlaying();
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }
        }, 300);
    }

    private void loadBaseViews() {
        try {
            doLtrIfEnabled();

            // isSponsored indexes getShowingUsers with mFragmentPosition, so a missing user throws
            // here and ends in the catch below.
            if (!isSponsored()) {
                mStatType = 1;
            } else {
                mStatType = 4;
            }
        } catch (Exception e) {
            Logger.recordException(e);
            changeState(STATE_BASE_FAILED);
        }
    }

    /**
     * When mirroring applies, rl_story is rotated 180 degrees around the Y axis, which flips it
     * horizontally, and prg_stories has its own Y rotation set to 0.
     */
    private void doLtrIfEnabled() {
        // With no context, or when PrefsProvider.isStoryRtl returns true, nothing is mirrored.
        if (getContext() == null || PrefsProvider.isStoryRtl(getContext()))
            ;
        else {
            (mView.findViewById(R.id.rl_story)).setRotationY(180);
            (mView.findViewById(R.id.prg_stories)).setRotationY(0);
        }
    }

    /**
     * Wires the views to the page's stories and moves to STATE_STORIES_LOADED. Missing stories, a
     * missing view or any exception ends in STATE_VIEW_FAILED, whose retry button re-enters
     * STATE_BASE.
     */
    private void loadStoriesIntoViews() {
        try {
            if (viewModel.getPageStories(mFragmentPosition) == null) {
                changeState(STATE_VIEW_FAILED);
                return;
            }

            try {
                if (mView == null)
                    mView = getView();
            } catch (Exception e) {
                Logger.recordException(e);
                changeState(STATE_VIEW_FAILED);
                return;
            }
            if (mView == null) {
                changeState(STATE_VIEW_FAILED);
                return;
            }

            // Must run before the progress bar is built, since setOffset and loadCurrentStory both
            // read mCurrentStoryIndex.
            setStartPosition();
            mImageState = IMAGE_NONE;
            mImageThumbState = IMAGE_NONE;
            initPauseImageView();

            initStoriesProgressView();
            initSkipAndReverse();
            // Requests the current story's ad before the state becomes STATE_STORIES_LOADED. The
            // ad response checks mState when it runs, so whether it starts the segment depends on
            // the state at that moment.
            loadCurrentStory();

            changeState(STATE_STORIES_LOADED);
        } catch (Exception ex) {
            Logger.recordException(ex);
            changeState(STATE_VIEW_FAILED);
        }

    }

    private void setStartPosition() {
        mCurrentStoryIndex = calculateStartPosition();
    }

    /**
     * Returns 0, so each time the views are wired, playback starts at the page's first story.
     */
    private int calculateStartPosition() {
        return 0;
    }

    /**
     * Tapping the play button resumes and hides the button. onResume and the more dialog's dismiss
     * listener treat a visible button as a pause the user chose.
     */
    private void initPauseImageView() {
        mView.findViewById(R.id.img_story_play)
                .setOnClickListener(v -> {
                    // show the stories
                    resumePlaying();
                    mView.findViewById(R.id.img_story_play).setVisibility(View.GONE);
                });
    }

    private void initStoriesProgressView() {
        // One duration per story, copied from each story's g in list order, so segment i of the
        // bar times story i. For example, three stories with g of 5000, 5000 and 8000 give
        // durations {5000, 5000, 8000}.
        long[] durations = new long[viewModel.getPageStories(mFragmentPosition).size()];
        for (int i = 0; i < viewModel.getPageStories(mFragmentPosition).size(); i++) {
            durations[i] = viewModel.getPageStories(mFragmentPosition).get(i).g;
        }
        mStoriesProgressView = mView.findViewById(R.id.prg_stories);
        mStoriesProgressView.setStoriesCount(viewModel.getPageStories(mFragmentPosition).size());
        mStoriesProgressView.setStoriesCountWithDurations(durations);
        // The offset is the start index, which calculateStartPosition sets to 0.
        mStoriesProgressView.setOffset(mCurrentStoryIndex);
        mStoriesProgressView.setStoriesListener(new StoriesProgressView.StoriesListener() {
            @Override
            public void onNext() {
                // Advances only while playing and only before the last story. With 4 stories,
                // indexes 0 to 2 move on to the next ad, and index 3 does nothing here.
                if (mCurrentStoryIndex < viewModel.getPageStories(mFragmentPosition).size() - 1) {
                    if (mState == STATE_PLAYING) {
                        mCurrentStoryIndex++;
                        changeUIState(SCREEN_UI_TYPE_LOADING_STORY_PIC_LOADING);

                        loadCurrentStory();
                    }
                }
            }

            @Override
            public void onPrev() {
                // Ignored unless playing. At the first story the host is notified through
                // onReachedFirstStory instead of moving the index. Otherwise the index steps back
                // and that story's ad is requested again.
                if (mState == STATE_PLAYING) {
                    if (mCurrentStoryIndex == 0) {
                        if (storiesFragmentEventListener != null)
                            storiesFragmentEventListener.onReachedFirstStory();
                    } else {
                        mCurrentStoryIndex--;
                        changeUIState(SCREEN_UI_TYPE_LOADING_STORY_PIC_LOADING);
                        loadCurrentStory();
                    }
                }
            }

            @Override
            public void onComplete() {
                // Ignored unless playing. Marks the current segment finished, then notifies the
                // host through onReachedLastStory.
                if (mState == STATE_PLAYING) {
                    if (mStoriesProgressView != null)
                        mStoriesProgressView.finishCurrent();
                    if (storiesFragmentEventListener != null)
                        storiesFragmentEventListener.onReachedLastStory();
                }
            }

        });
    }

    /**
     * True when the page user's j is anything other than 1. It selects mStatType and is passed to
     * the more dialog.
     */
    private boolean isSponsored() {
        return viewModel.getShowingUsers().get(mFragmentPosition).j != 1;

    }

    /**
     * Binds three skip and three reverse tap zones on either side of the layout. The same
     * PrefsProvider check used for mirroring picks which side skips.
     */
    private void initSkipAndReverse() {
        View skipTop;
        View skipCenter;
        View skipBottom;
        View reverseTop;
        View reverseCenter;
        View reverseBottom;
        // Which side skips and which reverses depends on the same PrefsProvider.isStoryRtl check that decides
        // mirroring in doLtrIfEnabled.
        if (getContext() != null && PrefsProvider.isStoryRtl(getContext())) {
            skipTop = mView.findViewById(R.id.view_story_up_left);
            skipCenter = mView.findViewById(R.id.view_story_center_left);
            skipBottom = mView.findViewById(R.id.view_story_down_left);
            reverseTop = mView.findViewById(R.id.view_story_up_right);
            reverseCenter = mView.findViewById(R.id.view_story_center_right);
            reverseBottom = mView.findViewById(R.id.view_story_down_right);
        } else {
            skipTop = mView.findViewById(R.id.view_story_up_right);
            skipCenter = mView.findViewById(R.id.view_story_center_right);
            skipBottom = mView.findViewById(R.id.view_story_down_right);
            reverseTop = mView.findViewById(R.id.view_story_up_left);
            reverseCenter = mView.findViewById(R.id.view_story_center_left);
            reverseBottom = mView.findViewById(R.id.view_story_down_left);
            // Rewrites horizontal weights on a clone of rl_story's constraints: 2 for each skip
            // view and 1 for each reverse view. Where a skip and a reverse view share a horizontal
            // chain, the skip view then takes two thirds of the width. The other branch keeps the
            // weights from the layout.
            ConstraintLayout ly = mView.findViewById(R.id.rl_story);
            //forced ltr so we have to manually change these...
            ConstraintSet set = new ConstraintSet();
            set.clone(ly);
            set.setHorizontalWeight(skipTop.getId(), 2.0f);
            set.setHorizontalWeight(skipCenter.getId(), 2.0f);
            set.setHorizontalWeight(skipBottom.getId(), 2.0f);
            set.setHorizontalWeight(reverseTop.getId(), 1.0f);
            set.setHorizontalWeight(reverseCenter.getId(), 1.0f);
            set.setHorizontalWeight(reverseBottom.getId(), 1.0f);
            set.applyTo(ly);
        }

        // bind skip view
        skipTop.setOnClickListener(getSkipOnClickListener());
        // Each view gets its own listener instance, but all three skip views act alike, as do the
        // three reverse views.
        skipCenter.setOnClickListener(getSkipOnClickListener());
        skipBottom.setOnClickListener(getSkipOnClickListener());

        // bind reverse view
        reverseTop.setOnClickListener(getReverseOnClickListener());
        reverseCenter.setOnClickListener(getReverseOnClickListener());
        reverseBottom.setOnClickListener(getReverseOnClickListener());
    }

    private View.OnClickListener getReverseOnClickListener() {
        // Reverse taps are ignored unless mState is STATE_PLAYING.
        return view -> {
            if (mState == STATE_PLAYING) {
                // Only the first story of page 0 is blocked. The first story of any other page
                // still calls previous() and then fillLaterBars().
                if (mFragmentPosition == 0 && mCurrentStoryIndex == 0)
                    //this should stop views from changing
                    return;
                mStoriesProgressView.previous();
                mStoriesProgressView.fillLaterBars();
            }
        };
    }

    private View.OnClickListener getSkipOnClickListener() {
        // Skip taps are ignored unless mState is STATE_PLAYING, so they do nothing while paused,
        // stopped or loading.
        return view -> {
            // show next story
            if (mState == STATE_PLAYING) {
                mStoriesProgressView.next();
            }
        };
    }

    /**
     * Requests the story's ad, fades the controls back in and sets up the more button from the
     * story's k. The click listener is replaced on each call, and the dialog it builds uses the
     * story object that was current when the listener was bound.
     */
    private void loadCurrentStory() {
        UserStory story = viewModel.getPageStories(mFragmentPosition).get(mCurrentStoryIndex);
        LoadCurrentStoryPic();
        showViews();
        showMoreButton = story.k;
        if (showMoreButton) {
            mView.findViewById(R.id.container_story_more).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.container_story_more).setOnClickListener(v -> {
                if (getActivity() == null)
                    return;

                // This flag is cleared on every open. A toggle from this dialog instance, or a
                // visible play button, stops the dismiss listener from resuming.
                isPausedOrResumedRequestedWithMoreButton = false;
                // Read before the dialog's show listener pauses playback, so the dialog learns
                // whether playback was running when the button was tapped.
                boolean playing = mState == STATE_PLAYING;
                Dialog dialog = new StoryMoreDialog(getActivity(), story,
                        viewModel.getShowingUsers().get(mFragmentPosition).b,
                        viewModel.getShowingUsers().get(mFragmentPosition).a,
                        playing, isSponsored(), new StoryDeleteListener() {
                    @Override
                    public void onFailure(String message) {
                        if (getContext() == null)
                            return;
                        Alerts.show(getContext(), message);
                    }

                    @Override
                    public void onSuccess(String message) {
                        if (getContext() == null)
                            return;
                        Alerts.show(getContext(), message);
                    }

                    @Override
                    public void onPauseOrResume(boolean toggleOn) {
                        // Recorded before pausing or resuming, so the dismiss listener skips its
                        // own resume. toggleOn shows the play button and pauses; otherwise the
                        // button is hidden and playback resumes.
                        isPausedOrResumedRequestedWithMoreButton = true;
                        if (toggleOn) {
                            mView.findViewById(R.id.img_story_play).setVisibility(View.VISIBLE);

                            pausePlaying();
                        } else {
                            mView.findViewById(R.id.img_story_play).setVisibility(View.GONE);

                            resumePlaying();
                        }
                    }

                    @Override
                    public void onHighlightsChanged() {
                        // Sets RESULT_OK on the activity, which is delivered to whoever started it
                        // when it finishes.
                        if (getActivity() != null)
                            getActivity().setResult(Activity.RESULT_OK);
                    }

                });
                dialog.setOnShowListener(dialog1 -> {
                    // Stops the story timer while the dialog covers the page. pausePlaying acts
                    // only in STATE_PLAYING.
                    pausePlaying();
                });
                dialog.setOnDismissListener(dialog12 -> {
                    // Resumes on dismiss only when the dialog's toggle was not used and the play
                    // button is hidden. Otherwise the user resumes through the play button or the
                    // toggle.
                    if (isPausedOrResumedRequestedWithMoreButton
                            || mView.findViewById(R.id.img_story_play).getVisibility() == View.VISIBLE) {
                        // do nothing, since you can resume with the resulting action
                        return;
                    }
                    resumePlaying();
                });

                // With no window the dialog is never shown, so neither listener runs and playback
                // keeps going.
                if (dialog.getWindow() != null) {
                    Drawable d = new ColorDrawable(Color.TRANSPARENT);
                    dialog.getWindow().setBackgroundDrawable(d);
                    dialog.show();
                }
            });
        } else {
            mView.findViewById(R.id.container_story_more).setVisibility(View.GONE);
        }
    }

    /**
     * Marks both image states as loading and shows the spinner, then requests a native ad using
     * the story's o as ad unit and its p as format. On a response the ad is rendered in
     * main_container, and if playing the story is recorded and its segment started. An error
     * response, a failed show or an exception switches to SCREEN_UI_TYPE_LOADING_STORY_PIC_FAILED
     * with both image states failed.
     */
    private void LoadCurrentStoryPic() {
        mImageState = IMAGE_LOADING;
        mImageThumbState = IMAGE_LOADING;
        mView.findViewById(R.id.main_container).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.story_img_loading).setVisibility(View.VISIBLE);
        try {
            FrameLayout mainAdContainer = mView.findViewById(R.id.main_container);
            String adUnitId = viewModel.getPageStories(mFragmentPosition).get(mCurrentStoryIndex).o;
            int adFormat = viewModel.getPageStories(mFragmentPosition).get(mCurrentStoryIndex).p;
            // A p of 0 is treated as format 100, and that value is what
            // changeClickableAreaBasedOnAdFormat and AdManager.getStoryLayoutId receive.
            if (adFormat == 0)
                adFormat = 100;
            changeClickableAreaBasedOnAdFormat(adFormat);
            int layoutId = AdManager.getStoryLayoutId(adFormat);
            TapsellPlus.requestNativeAd(getActivity(), adUnitId, new AdRequestCallback() {
                @Override
                public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                    super.response(tapsellPlusAdModel);
                    changeUIState(SCREEN_UI_TYPE_LOADING_ALL_FINISHED);
                    // Starts the segment here only when playback is already on. Otherwise a later
                    // startPlaying starts it, because mImageState is set to IMAGE_LOADED just
                    // below.
                    if (mState == STATE_PLAYING) {
                        markStorySeen(mCurrentStoryIndex);
                        mStoriesProgressView.startAt(mCurrentStoryIndex);
                    }
                    // Set after the start check, so a startPlaying call that comes after this
                    // response sees IMAGE_LOADED and starts the segment itself.
                    mImageState = IMAGE_LOADED;
                    mImageThumbState = IMAGE_LOADED;
                    mView.findViewById(R.id.main_container).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.story_img_loading).setVisibility(View.GONE);
                    mView.findViewById(R.id.txt_story_sponsored).setVisibility(View.GONE);


                    // The ad is rendered into main_container with the layout chosen from the ad
                    // format.
                    AdHolder adHolder = TapsellPlus.createAdHolder(getActivity(), mainAdContainer, layoutId);
                    TapsellPlus.showNativeAd(getActivity(), tapsellPlusAdModel.getResponseId(), adHolder, new AdShowListener() {
                        @Override
                        public void onError(TapsellPlusErrorModel tapsellPlusErrorModel) {
                            super.onError(tapsellPlusErrorModel);
                            // A show failure after a successful request gets the same failed mode
                            // and retry as a request error.
                            changeUIState(SCREEN_UI_TYPE_LOADING_STORY_PIC_FAILED);
                            mImageState = IMAGE_FAILED;
                            mImageThumbState = IMAGE_FAILED;
                        }

                        @Override
                        public void onOpened(TapsellPlusAdModel tapsellPlusAdModel) {
                            super.onOpened(tapsellPlusAdModel);
                        }
                    });
                    //add gradient background to main container by calculate the muted color from the image
                    setMainContainerBackground(mainAdContainer, 0);
                }

                @Override
                public void error(@NonNull String s) {
                    //failed
                    changeUIState(SCREEN_UI_TYPE_LOADING_STORY_PIC_FAILED);
                    mImageState = IMAGE_FAILED;
                    mImageThumbState = IMAGE_FAILED;
                }
            });
        } catch (Exception ex) {
            // Failures before the request is sent, such as a story index out of range, end in the
            // same failed mode as an ad error.
            changeUIState(SCREEN_UI_TYPE_LOADING_STORY_PIC_FAILED);
            mImageState = IMAGE_FAILED;
            mImageThumbState = IMAGE_FAILED;
            Logger.recordException(ex);
        }
    }

    /**
     * Only format 100 changes the layout, by hiding middle_view. For any other format middle_view
     * keeps whatever visibility it had.
     */
    private void changeClickableAreaBasedOnAdFormat(int adFormat) {
        switch (adFormat) {
            case 100:
                try {
                    mView.findViewById(R.id.middle_view).setVisibility(View.GONE);
                } catch (Exception ex) {
                    Logger.recordException(ex);
                }
                break;
        }
    }

    /**
     * Polls for the rendered banner image. Once it has a drawable, main_container is painted with
     * a top-to-bottom gradient built from the palette's muted and light muted colors. Each miss
     * retries after 15 * 2^retryCount ms: 15, 30, 60 and so on up to 1920 ms at retryCount 7. That
     * gives at most 8 checks over about 3.8 seconds, after which the method stops without changing
     * the background.
     */
    private void setMainContainerBackground(FrameLayout mainAdContainer, int retryCount) {
        if (retryCount > 7)
            return;

        // retry with a growing delay until the banner image is available
        (new Handler()).postDelayed(() -> {
            try {
                ImageView bannerImageView = mainAdContainer.findViewById(R.id.tapsell_nativead_banner);
                if (bannerImageView == null || bannerImageView.getDrawable() == null) {
                    setMainContainerBackground(mainAdContainer, retryCount + 1);
                    return;
                }
                // The cast expects a BitmapDrawable. Any other drawable type throws here, the
                // exception is only logged, and the background stays unchanged.
                Bitmap bitmap = ((BitmapDrawable) bannerImageView.getDrawable()).getBitmap();
                // Palette generation runs in the background and delivers the result to the
                // listener, which sets the background.
                Palette.from(bitmap)
                        .generate(palette -> {
                            try {
                                Palette.Swatch mutedSwatch = palette.getMutedSwatch();
                                // A missing swatch leaves its color at 0, which is fully
                                // transparent. For example, a muted swatch with no light muted
                                // swatch gives a gradient from the muted color to transparent.
                                int[] colors = new int[2];
                                colors[0] = 0;
                                colors[1] = 0;
                                if (mutedSwatch != null) {
                                    colors[0] = mutedSwatch.getRgb();
                                }
                                Palette.Swatch lightMutedSwatch = palette.getLightMutedSwatch();
                                if (lightMutedSwatch != null) {
                                    colors[1] = lightMutedSwatch.getRgb();
                                }
                                int[] gradientColors = colors;
                                GradientDrawable gradientDrawable = new GradientDrawable(
                                        GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
                                gradientDrawable.setCornerRadius(0f);
                                mainAdContainer.setBackground(gradientDrawable);
                            } catch (Exception ex) {
                                Logger.recordException(ex);
                            }
                        });
            } catch (Exception ex) {
                Logger.recordException(ex);
            }
        }, (long) (15 * Math.pow(2, retryCount)));
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        try {
            // Saves the current index under the page user's a, so the view model keeps it after
            // this view is destroyed.
            viewModel.setSavedStoriesIndex(viewModel.getShowingUsers().get(mFragmentPosition).a, getCurrentStoryIndex());
        } catch (Exception ex) {
            Logger.recordException(ex);
        }
    }

    int getCurrentStoryIndex() {
        return mCurrentStoryIndex;
    }

    private void retryFetchingStories() {
        // Asks the host to fetch this page's stories again. Used by the stories-failed retry
        // button and by STATE_BASE when stories were loaded once and are now null.
        storiesFragmentEventListener.onRetryFetchingStoriesPressed(mFragmentPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Keeps only events whose b equals this page's position. The subscription exists only
            // from onStart to onStop.
            disposable = EventBus.getInstance()
                    .observe(StoryPageEvent.class)
                    .filter(storyEvent -> ((StoryPageEvent) storyEvent).b == mFragmentPosition)
                    .subscribe(storyEvent -> handleEvents((StoryPageEvent) storyEvent));
        } catch (Exception ex) {
            Logger.recordException(ex);
        }
    }

    /**
     * Maps the event code in a onto actions. Codes 1 and 3 start playback now or set autoplay, and
     * 3 also starts from STATE_STOPPED. Codes 2 and 10 clear autoplay and stop an active playback,
     * with 2 also jumping the bar to the current story. Codes 4 to 6 handle dragging. Codes 7 to 9
     * set the fetching, loaded and failed-to-fetch states. Any other code is ignored.
     */
    private void handleEvents(StoryPageEvent event) {
        switch (event.a) {
            case 1:
                if (mState == STATE_STORIES_LOADED)
                    startPlaying();
                else
                    setAutoPlayWhenReady(true);
                break;
            case 2:
                setAutoPlayWhenReady(false);
                if (mState == STATE_PLAYING || mState == STATE_PAUSED)
                    stopPlaying(true);
                break;
            case 3:
                if (mState == STATE_STORIES_LOADED || mState == STATE_STOPPED)
                    startPlaying();
                else
                    setAutoPlayWhenReady(true);
                break;
            case 4:
                this.pausePlaying();
                this.isDragging = true;
                break;
            case 5:
                this.resumePlaying();
                this.isDragging = false;
                break;
            case 6:
                this.isDragging = false;
                break;
            case 7:
                changeState(STATE_FETCHING_STORIES);
                break;
            case 8:
                // Entering STATE_DATA_LOADED wires the views, which then reach
                // STATE_STORIES_LOADED and may start playing if autoplay was requested.
                changeState(STATE_DATA_LOADED);
                break;
            case 9:
                changeState(STATE_FAILED_TO_FETCH_STORIES);
                break;
            case 10:
                setAutoPlayWhenReady(false);
                if (mState == STATE_PLAYING || mState == STATE_PAUSED)
                    stopPlaying(false);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        } catch (Exception ex) {
            Logger.recordException(ex);
        }
    }

    /**
     * Acts only from STATE_PLAYING. In every other state nothing changes.
     */
    public boolean pausePlaying() {
        if (mState == STATE_PLAYING) {
            if (mStoriesProgressView != null) {
                mStoriesProgressView.pause();
            }
            changeState(STATE_PAUSED);
        }
        return false;
    }

    /**
     * Acts only from STATE_PAUSED or STATE_STOPPED. It fades the controls back in before resuming
     * the bar.
     */
    public boolean resumePlaying() {
        if (mState == STATE_PAUSED || mState == STATE_STOPPED) {
            showViews();

            if (mStoriesProgressView != null) {
                mStoriesProgressView.resume();
            }
            changeState(STATE_PLAYING);
        }
        return false;
    }

    /**
     * Starts the current segment now only when the ad is loaded and the bar's state is not 2.
     * Otherwise it only enters STATE_PLAYING, and a later ad response that sees STATE_PLAYING
     * starts the segment.
     */
    public void startPlaying() {

        if (mImageState == IMAGE_LOADED && mStoriesProgressView != null) {
            if (mStoriesProgressView.state != 2) {
                markStorySeen(mCurrentStoryIndex);
                mStoriesProgressView.startAt(mCurrentStoryIndex);
            }
        }
        changeState(STATE_PLAYING);
    }

    public void setAutoPlayWhenReady(boolean autoPlayWhenReady) {
        mAutoPlayWhenReady = autoPlayWhenReady;
    }

    /**
     * Records the stat with mStatType, the page user's a and the story's a, clears the story's h,
     * then sets the user's e to whether any story on the page still has h true. For example, h
     * values {true, false, true}: marking index 0 leaves {false, false, true}, so e stays true;
     * marking index 2 next makes e false. The parameter hides the field, so the index passed in is
     * the one used.
     */
    private void markStorySeen(int mCurrentStoryIndex) {
        // A story whose h is already false is skipped, so StoryUtils.recordStat is called at most once each time h
        // is true.
        if (!viewModel.getPageStories(mFragmentPosition).get(mCurrentStoryIndex).h)
            return;

        // Returns before changing h, so a story reached without a context keeps h true and is
        // recorded on a later start.
        if (getContext() == null)
            return;

        StoryUtils.recordStat(getContext(), mStatType,
                viewModel.getShowingUsers().get(mFragmentPosition).a,
                viewModel.getPageStories(mFragmentPosition).get(mCurrentStoryIndex).a,
                false);
        viewModel.getPageStories(mFragmentPosition).get(mCurrentStoryIndex).h = false;
        boolean hasUnseen = false;
        for (int i = 0; i < viewModel.getPageStories(mFragmentPosition).size(); i++) {
            if (viewModel.getPageStories(mFragmentPosition).get(i).h) {
                hasUnseen = true;
                break;
            }
        }
        viewModel.getShowingUsers().get(mFragmentPosition).e = hasUnseen;
    }

    /**
     * With instant true and playback active, the bar jumps to the current story before the state
     * becomes STATE_STOPPED. With instant false only the state changes. resumePlaying and start
     * events both continue from STATE_STOPPED.
     */
    public void stopPlaying(boolean instant) {
        if (instant) {
            if (mState == STATE_PLAYING || mState == STATE_PAUSED) {
                if (mStoriesProgressView != null)
                    mStoriesProgressView.jumpTo(mCurrentStoryIndex);
            }
        }

        changeState(STATE_STOPPED);

    }

    /**
     * Shows the overlay with the retry frame in place of the spinner. A null error hides the
     * message text, and the given listener replaces any earlier one.
     */
    private void show_error(String error, View.OnClickListener listener) {
        mView.findViewById(R.id.ll_loading_transparent).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.newpbar_transparent).setVisibility(View.GONE);
        mView.findViewById(R.id.retry_transparent).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.fr_retry_transparent).setVisibility(View.VISIBLE);

        if (error != null) {
            TextView tv_error = mView.findViewById(R.id.tv_error_transparent);
            tv_error.setText(error);
            tv_error.setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.tv_error_transparent).setVisibility(View.GONE);
        }

        mView.findViewById(R.id.fr_retry_transparent).setOnClickListener(listener);
    }

    /**
     * Shows the overlay spinner and removes the retry listener, so a retry action left from an
     * earlier error cannot fire while loading.
     */
    private void show_loading() {
        mView.findViewById(R.id.ll_loading_transparent).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.newpbar_transparent).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.tv_error_transparent).setVisibility(View.GONE);
        mView.findViewById(R.id.retry_transparent).setVisibility(View.GONE);
        mView.findViewById(R.id.fr_retry_transparent).setVisibility(View.GONE);
        mView.findViewById(R.id.fr_retry_transparent).setOnClickListener(null);
    }

    /**
     * Hides only the overlay. The calling mode sets every other view.
     */
    private void show_mainframe() {
        mView.findViewById(R.id.ll_loading_transparent).setVisibility(View.GONE);
    }

    /**
     * Stores the state first and then runs its side effects, which may call changeState again. A
     * nested call overwrites mState, so after STATE_BASE the stored value is wherever the chain
     * stopped. For example, with stories present and the user's q false, STATE_BASE becomes
     * STATE_DATA_LOADED and then STATE_STORIES_LOADED or STATE_VIEW_FAILED.
     */
    public void changeState(int state) {
        mState = state;

        //change ui accordingly
        switch (state) {
            case STATE_ZERO:
                changeUIState(SCREEN_UI_TYPE_LOADING_FRAGMENT);
                break;
            case STATE_BASE:
                changeUIState(SCREEN_UI_TYPE_LOADING_STORIES);
                // Stories present and q false lead straight to wiring the views. Stories null
                // after an earlier load with q false ask the host to refetch, and mState stays
                // STATE_BASE.
                if (viewModel.getPageStories(mFragmentPosition) != null &&
                        (viewModel.getShowingUsers().get(mFragmentPosition) != null && !(viewModel.getShowingUsers().get(mFragmentPosition).q))) {
                    changeState(STATE_DATA_LOADED);
                } else if (viewModel.getPageStories(mFragmentPosition) == null && storyLoadedOnce &&
                        (viewModel.getShowingUsers().get(mFragmentPosition) != null && !(viewModel.getShowingUsers().get(mFragmentPosition).q))) {
                    //Refetch called on viewpage because nothing available
                    retryFetchingStories();
                } else {
                    // Covers a first visit without stories and any page whose user has q true. It
                    // waits in the fetching state for a load event.
                    changeState(STATE_FETCHING_STORIES);
                }
                break;
            case STATE_BASE_FAILED:
                changeUIState(SCREEN_UI_TYPE_LOADING_FRAGMENT_FAILED);
                break;

            case STATE_FETCHING_STORIES:
                changeUIState(SCREEN_UI_TYPE_LOADING_STORIES);
                break;
            case STATE_FAILED_TO_FETCH_STORIES:
                changeUIState(SCREEN_UI_TYPE_LOADING_STORIES_FAILED);
                break;
            case STATE_DATA_LOADED:
                // Set before the views are wired, so a later STATE_BASE with the stories gone asks
                // the host to refetch.
                storyLoadedOnce = true;
                changeUIState(SCREEN_UI_TYPE_LOADING_STORIES);
                loadStoriesIntoViews();
                break;
            case STATE_STORIES_LOADED:
                changeUIState(SCREEN_UI_TYPE_LOADING_STORY_PIC_LOADING);
                // Autoplay requested earlier by an event starts here.
                if (mAutoPlayWhenReady) {
                    startPlaying();
                }
                break;
            case STATE_PLAYING:
                // Cleared so that a later return to STATE_STORIES_LOADED does not start playback
                // on its own.
                mAutoPlayWhenReady = false;
                break;
            case STATE_PAUSED:
                break;
            case STATE_STOPPED:
                break;
            case STATE_VIEW_FAILED:
                // Shares the failed screen with STATE_BASE_FAILED. Its retry button re-enters
                // STATE_BASE only in STATE_VIEW_FAILED.
                changeUIState(SCREEN_UI_TYPE_LOADING_FRAGMENT_FAILED);
                break;
        }
    }

    public void changeUIState(int state) {
        changeUIState(state, false);
    }

    /**
     * Skips a mode that is already recorded. mUIState changes only when changeUiVisibility had a
     * view to apply the mode to, so a mode requested before the view exists is applied by the next
     * call with the same value.
     */
    public void changeUIState(int state, boolean force) {
        if (mUIState != state) {
            if (changeUiVisibility(state, force))
                mUIState = state;
        }
    }

    /**
     * Sets visibility for the ad container, the six tap zones, the progress bar, the play button
     * and the more button, then updates the overlay. It returns false and changes nothing when
     * neither mView nor getView() gives a root.
     */
    private boolean changeUiVisibility(int state, boolean force) {
        try {
            if (mView == null)
                mView = getView();
        } catch (Exception ex) {
            Logger.recordException(ex);
            return false;
        }

        if (mView != null) {
            switch (state) {
                // Both loading modes hide every story control and show the spinner; they differ
                // only in the value stored in mUIState.
                case SCREEN_UI_TYPE_LOADING_FRAGMENT:
                    mView.findViewById(R.id.main_container).setVisibility(View.GONE);

                    mView.findViewById(R.id.view_story_up_left).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_center_left).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_down_left).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_up_right).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_center_right).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_down_right).setVisibility(View.GONE);
                    mView.findViewById(R.id.prg_stories).setVisibility(View.GONE);
                    mView.findViewById(R.id.img_story_play).setVisibility(View.GONE);
                    mView.findViewById(R.id.story_img_loading).setVisibility(View.GONE);
                    mView.findViewById(R.id.container_story_more).setVisibility(View.GONE);

                    show_loading();
                    break;
                case SCREEN_UI_TYPE_LOADING_FRAGMENT_FAILED:
                    mView.findViewById(R.id.main_container).setVisibility(View.GONE);

                    mView.findViewById(R.id.view_story_up_left).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_center_left).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_down_left).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_up_right).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_center_right).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_down_right).setVisibility(View.GONE);
                    mView.findViewById(R.id.prg_stories).setVisibility(View.GONE);
                    mView.findViewById(R.id.img_story_play).setVisibility(View.GONE);
                    mView.findViewById(R.id.story_img_loading).setVisibility(View.GONE);
                    mView.findViewById(R.id.container_story_more).setVisibility(View.GONE);

                    // The retry tap re-enters STATE_BASE only after STATE_VIEW_FAILED. In
                    // STATE_BASE_FAILED the tap leaves the state as it is.
                    show_error("تلاش دوباره",
                            v -> {
                                //Load base again
                                if (mState == STATE_VIEW_FAILED)
                                    changeState(STATE_BASE);
                            });
                    break;
                case SCREEN_UI_TYPE_LOADING_STORIES:
                    mView.findViewById(R.id.main_container).setVisibility(View.GONE);

                    mView.findViewById(R.id.view_story_up_left).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_center_left).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_down_left).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_up_right).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_center_right).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_down_right).setVisibility(View.GONE);
                    mView.findViewById(R.id.prg_stories).setVisibility(View.GONE);
                    mView.findViewById(R.id.img_story_play).setVisibility(View.GONE);
                    mView.findViewById(R.id.story_img_loading).setVisibility(View.GONE);
                    mView.findViewById(R.id.container_story_more).setVisibility(View.GONE);

                    show_loading();
                    break;
                case SCREEN_UI_TYPE_LOADING_STORY_PIC_LOADING:
                    // INVISIBLE keeps the container's space in the layout while the ad loads.
                    // story_img_loading is left as LoadCurrentStoryPic set it.
                    mView.findViewById(R.id.main_container).setVisibility(View.INVISIBLE);

                    mView.findViewById(R.id.view_story_up_left).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_center_left).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_down_left).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_up_right).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_center_right).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_down_right).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.prg_stories).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.img_story_play).setVisibility(View.GONE);

                    if (showMoreButton)
                        mView.findViewById(R.id.container_story_more).setVisibility(View.VISIBLE);
                    else
                        mView.findViewById(R.id.container_story_more).setVisibility(View.GONE);

                    show_mainframe();
                    break;
                case SCREEN_UI_TYPE_LOADING_ALL_FINISHED:
                    mView.findViewById(R.id.main_container).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_up_left).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_center_left).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_down_left).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_up_right).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_center_right).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_down_right).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.prg_stories).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.img_story_play).setVisibility(View.GONE);
                    mView.findViewById(R.id.story_img_loading).setVisibility(View.GONE);

                    if (showMoreButton)
                        mView.findViewById(R.id.container_story_more).setVisibility(View.VISIBLE);
                    else
                        mView.findViewById(R.id.container_story_more).setVisibility(View.GONE);

                    show_mainframe();
                    break;
                case SCREEN_UI_TYPE_LOADING_STORIES_FAILED:
                    mView.findViewById(R.id.main_container).setVisibility(View.GONE);

                    mView.findViewById(R.id.view_story_up_left).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_center_left).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_down_left).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_up_right).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_center_right).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_down_right).setVisibility(View.GONE);
                    mView.findViewById(R.id.prg_stories).setVisibility(View.GONE);
                    mView.findViewById(R.id.img_story_play).setVisibility(View.GONE);
                    mView.findViewById(R.id.story_img_loading).setVisibility(View.GONE);
                    mView.findViewById(R.id.container_story_more).setVisibility(View.GONE);

                    show_error("تلاش دوباره",
                            v -> {
                                // Retry here asks the host to fetch this page's stories again.
                                retryFetchingStories();
                            });
                    break;
                case SCREEN_UI_TYPE_LOADING_STORY_PIC_FAILED:
                    // The ad container is removed and an error without a message is shown. The tap
                    // zones and bar stay visible, so the user can still move past the failed
                    // story.
                    mView.findViewById(R.id.main_container).setVisibility(View.GONE);

                    mView.findViewById(R.id.view_story_up_left).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_center_left).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_down_left).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_up_right).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_center_right).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_down_right).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.prg_stories).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.img_story_play).setVisibility(View.GONE);
                    mView.findViewById(R.id.story_img_loading).setVisibility(View.GONE);

                    if (showMoreButton)
                        mView.findViewById(R.id.container_story_more).setVisibility(View.VISIBLE);
                    else
                        mView.findViewById(R.id.container_story_more).setVisibility(View.GONE);

                    show_error(null,
                            v -> {
                                // Requests the ad again, then forces the loading mode. mUIState is
                                // still the failed mode at this point, so the change is applied.
                                LoadCurrentStoryPic();
                                changeUIState(SCREEN_UI_TYPE_LOADING_STORY_PIC_LOADING, true);
                            });
                    break;
            }
            return true;
        } else
            return false;
    }

    /**
     * Fades the progress bar and the bottom bar back in when they are hidden or hiding and no
     * fade-in is running. A hide still in progress is cancelled by clearing both animations and
     * resetting all three flags. A completed hide is undone by a 200 ms alpha animation from 0 to
     * 1 that stays applied after it ends, and onAnimationEnd clears isShowing.
     */
    void showViews() {
        if ((isHidden || isHiding) && !isShowing) {
            isShowing = true;
            if (isHiding) {
                mView.findViewById(R.id.prg_stories).clearAnimation();
                mView.findViewById(R.id.rel_story_bottom).clearAnimation();
                isHiding = false;
                isHidden = false;
                isShowing = false;
            } else {
                Animation showAnimation = new AlphaAnimation(0.0f, 1.0f);
                showAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isShowing = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                showAnimation.setDuration(200);
                showAnimation.setFillAfter(true);
                // The same animation object runs on both views, so its end callback clears
                // isShowing after the shared fade finishes.
                mView.findViewById(R.id.prg_stories).startAnimation(showAnimation);
                mView.findViewById(R.id.rel_story_bottom).startAnimation(showAnimation);
                isHidden = false;
            }
        }
    }
}

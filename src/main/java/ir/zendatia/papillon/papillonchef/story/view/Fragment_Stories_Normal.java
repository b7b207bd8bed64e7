/*
 * Shows one page of stories for a host activity: the page's user header, the current story image
 * with a segmented progress bar, tap areas for next and previous, hold-to-pause, tappable regions
 * that open tooltips, a viewers strip and a more menu. The position passed to newInstance selects
 * the user and story list in the activity-scoped StoriesSharedViewModel. The same position filters
 * the StoryPageEvent stream from EventBus, which drives play, pause and stop. Two integer state
 * machines run side by side: changeState moves mState through loading, loaded and playback stages,
 * and each stage calls changeUIState, which toggles view visibility and records the UI state only
 * once a root view exists. Image requests report back through a Glide listener that sets
 * mImageState and starts the progress bar if playback was already requested. Lifecycle callbacks
 * pause in onPause, resume after a delay in onResume, drop the event subscription in onStop and
 * save the current story index in onDestroyView.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.tapsell.plus.Alerts;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.quabemex.papad.AdConfigHandler;

import io.reactivex.disposables.Disposable;

import ir.zendatia.papillon.papillonchef.Ac_Recipe;
import ir.zendatia.papillon.papillonchef.Ac_UP;
import ir.zendatia.papillon.papillonchef.Ac_UserList;
import ir.zendatia.papillon.papillonchef.BazaarHelper;
import ir.zendatia.papillon.papillonchef.FragAc_Tabs_Pictures_And_Recipes;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.story.view.progress.StoriesProgressView;
import ir.zendatia.papillon.papillonchef.story.view.tooltip.SimpleTooltip;
import ir.zendatia.papillon.papillonchef.util2.CIMG3;
import ir.tapsell.plus.StoryClickArea;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.tapsell.plus.ExternalLinks;
import ir.tapsell.plus.StoryPageEvent;
import ir.tapsell.plus.StoryPageHost;
import ir.tapsell.plus.EventBus;
import ir.tapsell.plus.UserStory;
import ir.tapsell.plus.StoryUtils;
import ir.tapsell.plus.StoryDeleteListener;
import ir.tapsell.plus.StoryViewers;
import ir.tapsell.plus.StoryPlace;
import ir.tapsell.plus.StoryLinkedUser;

import org.json.JSONObject;

public class Fragment_Stories_Normal extends Fragment {
    /**
     * Loading and playback stages held in mState. Only changeState assigns it after
     * initialisation, and most stages trigger a matching UI state. STATE_BASE resolves at once
     * into DATA_LOADED, a refetch request or FETCHING_STORIES, so mState stays at BASE only in the
     * refetch branch.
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
     * Which overlay set changeUiVisibility last applied. It is kept apart from mState so a UI
     * state can repeat or lag: changeUIState skips a request equal to mUIState, and it leaves
     * mUIState untouched when no root view is available yet.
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
     * Progress of the current story's image request. LoadCurrentStoryPic sets it to LOADING, and
     * the Glide listener sets it to LOADED or FAILED. startPlaying starts the progress bar only
     * when it is LOADED; otherwise the listener starts the bar once the image arrives.
     */
    public static final int IMAGE_NONE = 0;
    public static final int IMAGE_LOADING = 1;
    public static final int IMAGE_LOADED = 2;
    public static final int IMAGE_FAILED = 3;
    int mImageState = IMAGE_NONE;

    /**
     * Zero-size view placed at a tapped region's centre so a tooltip can anchor to it.
     * doClickOnClickable removes the previous one from rl_story before adding a new one.
     */
    TextView mAnchorView;

    /**
     * Root view, assigned in onCreateView while getView() still returns null there.
     * changeUiVisibility and loadStoriesIntoViews fall back to getView() only when this field is
     * still null.
     */
    private View mView = null;

    private StoriesSharedViewModel viewModel;
    /**
     * Set when stories reach STATE_DATA_LOADED. After that, STATE_BASE treats a missing story list
     * as a reason to ask the host for a refetch instead of waiting in FETCHING_STORIES.
     */
    private boolean storyLoadedOnce = false;
    /**
     * Index into this page's story list of the story on screen. calculateStartPosition sets it and
     * the progress view's onNext and onPrev callbacks move it. The image listener and hideViews
     * compare it with indexes they captured earlier so they can drop stale callbacks.
     */
    private int mCurrentStoryIndex;
    private int mFragmentPosition;
    private int selectedUserType;

    private TextView mStoryDateTime;
    private ImageView mStoryImage;
    private int mStatType = 1; // 1: normal, 2: me, 4: sponsored
    private boolean isMe;
    private boolean isSponsored = false;
    /**
     * Read in loadBaseViews from the s_scpsid preference (true only when it equals 1) and passed
     * to every LoadStoryImage call.
     */
    boolean copyPreviousStoryImageDrawable;
    /**
     * Remembers a play request that arrived before the stories were ready. Entering
     * STATE_STORIES_LOADED consumes it by calling startPlaying, and entering STATE_PLAYING clears
     * it.
     */
    private boolean mAutoPlayWhenReady = false;
    /**
     * Becomes true once the more dialog's onPauseOrResume callback fires during the current
     * opening. The dismiss listener then leaves playback alone instead of resuming it.
     */
    private boolean isPausedOrResumedRequestedWithMoreButton = false;
    /**
     * Fade flags for the progress bar and the top and bottom bars: isHiding is set during the
     * fade-out, isHidden after it ends, and isShowing during the fade-in. hideViews and showViews
     * check them so overlapping taps don't start a second animation.
     */
    private boolean isHiding = false;
    private boolean isHidden = false;
    private boolean isShowing = false;
    /**
     * Becomes true after a tooltip is shown. The next short tap that misses every region resumes
     * playback and consumes the tap instead of letting it skip or reverse.
     */
    boolean isClickableActive = false;

    private StoriesProgressView mStoriesProgressView;
    /**
     * Created by initActionsCore from the first story with a non-null o; later stories only update
     * its ad unit id. The code-2 see-more action and the papad tooltip pass their JSON through it
     * and do nothing while it is null.
     */
    AdConfigHandler mActionsCore;

    /**
     * The attached activity when it implements StoryPageHost. It receives the subscription, retry,
     * first-story and last-story notifications, each keyed by this page's position.
     */
    private StoryPageHost storiesFragmentEventListener;

    /**
     * Header visibility choices made in loadBaseViews and loadCurrentStory. Every
     * changeUiVisibility branch reapplies them, so a state change never reveals a part that these
     * flags hide.
     */
    private boolean showUserDisplayName =  true;
    private boolean showUserProfilePic =  true;
    private boolean showMoreButton =  true;

    /**
     * Event subscription made in onStart and disposed in onStop.
     */
    private Disposable disposable;

    /**
     * Stores the three values under POSITION, SELECTED_USER_TYPE and IS_ME, and onCreate reads
     * them back with the same keys. A fragment created without these arguments ends up in
     * STATE_BASE_FAILED.
     */
    public static Fragment_Stories_Normal newInstance(int position, int selectedUserType, boolean isMe){
        Fragment_Stories_Normal f = new Fragment_Stories_Normal();
        Bundle bundle = new Bundle();
        bundle.putInt("POSITION", position);
        bundle.putInt("SELECTED_USER_TYPE", selectedUserType);
        bundle.putBoolean("IS_ME", isMe);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so the root view already exists when STATE_BASE changes the UI.
        // A failure recorded by onCreate or loadBaseViews is kept here; otherwise loading starts
        // from STATE_BASE.
        super.onActivityCreated(savedInstanceState);
        if (mState == STATE_BASE_FAILED){
            // nothing
        }
        else {
            changeState(STATE_BASE);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // A host that doesn't implement StoryPageHost leaves the listener null. onStart's call to
        // it then throws inside its try, after the subscription is already made, and the error is
        // logged.
        super.onAttach(context);
        if (context instanceof StoryPageHost) {
            storiesFragmentEventListener = (StoryPageHost) context;
        } else {
            AppUtils.logToCrashlyticsWithException("onAttach","storiesFragmentEventListener",context.toString());
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // mView is assigned before any UI change because getView() still returns null inside
        // onCreateView. Without it, changeUiVisibility would return false and mUIState would stay
        // unchanged. When onCreate already failed, the failed overlay replaces loadBaseViews.
        mView = inflater.inflate(R.layout.story_view_frag_stories_normal, container, false);
        if( mState == STATE_BASE_FAILED) {
            changeUIState(SCREEN_UI_TYPE_LOADING_FRAGMENT_FAILED);
        } else{
            loadBaseViews(mView);
        }
        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The view model is scoped to requireActivity(), so every page in the same activity
            // shares one instance and its user and story lists. Missing arguments set the position
            // and type to -1 and mark the base as failed.
            viewModel = new ViewModelProvider(requireActivity()).get(StoriesSharedViewModel.class);
            if (getArguments() != null) {
                mFragmentPosition = getArguments().getInt("POSITION");
                selectedUserType = getArguments().getInt("SELECTED_USER_TYPE");
                isMe = getArguments().getBoolean("IS_ME");
            } else {
                mFragmentPosition = -1;
                selectedUserType = -1;
                isMe = false;
                changeState(STATE_BASE_FAILED);
            }
        } catch (Exception e){
            Logger.recordException(e);
            changeState(STATE_BASE_FAILED);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Only events whose b equals this page's position reach handleEvents, so one stream
            // can serve many pages. The subscription exists before the host is told about it on
            // the next line.
            disposable = EventBus.getInstance()
                    .observe(StoryPageEvent.class)
                    .filter(storyEvent -> ((StoryPageEvent) storyEvent).b == mFragmentPosition)
                    .subscribe(storyEvent -> handleEvents((StoryPageEvent) storyEvent));
            storiesFragmentEventListener.onSubscribedToEvents(mFragmentPosition);
        } catch (Exception e){
            Logger.recordException(e);
        }
    }


    /**
     * Only PLAYING moves to PAUSED, so repeated pause calls from a touch, onPause or the dialog
     * have no further effect. The progress view is null-checked because a pause can arrive before
     * loadStoriesIntoViews has created it.
     */
    public void pausePlaying(){
        if (mState == STATE_PLAYING) {
            if (mStoriesProgressView != null) {
                mStoriesProgressView.pause();
            }
            changeState(STATE_PAUSED);
        }
    }

    /**
     * Accepts both PAUSED and STOPPED, so event 5 or a tap can restart a stopped page's bar with
     * resume rather than startAt. showViews runs first so the bars fade back in if a hold had
     * hidden them.
     */
    public void resumePlaying(){
        if (mState == STATE_PAUSED || mState == STATE_STOPPED) {
            showViews();
            if (mStoriesProgressView != null) {
                mStoriesProgressView.resume();
            }
            changeState(STATE_PLAYING);
        }
    }

    public void setAutoPlayWhenReady(boolean autoPlayWhenReady){
        mAutoPlayWhenReady = autoPlayWhenReady;
    }

    /**
     * When the image is already loaded and the progress view's state field isn't 2, the story is
     * marked seen and the bar starts at the current index. Otherwise only the state becomes
     * PLAYING, and the Glide listener's onImageReady, seeing PLAYING, starts the bar itself.
     * Playback therefore begins either now or when the image arrives.
     */
    public void startPlaying() {
        if (mImageState == IMAGE_LOADED) {
            if (mStoriesProgressView != null) {
                if (mStoriesProgressView.state != 2) {
                    markStorySeen(mCurrentStoryIndex);
                    mStoriesProgressView.startAt(mCurrentStoryIndex);
                }
            }
        }
        changeState(STATE_PLAYING);
    }

    /**
     * With stopWithFilledProgress during active playback, jumpTo is called with the current index
     * before stopping; with false the bar is left as it is. The state becomes STOPPED in every
     * case, even from a loading stage.
     */
    public void stopPlaying(boolean stopWithFilledProgress) {
        if (stopWithFilledProgress && (mState == STATE_PLAYING || mState == STATE_PAUSED)) {
            if (mStoriesProgressView != null) {
                mStoriesProgressView.jumpTo(mCurrentStoryIndex);
            }
        }
        changeState(STATE_STOPPED);
    }

    /**
     * Dispatches on the event's a code. Codes 1 and 3 start playback when the stories are ready or
     * queue a start through mAutoPlayWhenReady; code 3 also restarts from STOPPED. Codes 2 and 10
     * cancel any queued start and stop playback, 2 calling jumpTo first and 10 not. Codes 4 to 6
     * pause, resume or only clear isDragging. Codes 7 to 9 move the load state to fetching, loaded
     * or failed. Other codes are ignored.
     */
    private void handleEvents(StoryPageEvent storyEvent) {
        switch (storyEvent.a){
            case 1:
                if (mState == STATE_STORIES_LOADED) {
                    startPlaying();
                }
                else {
                    setAutoPlayWhenReady(true);
                }
                break;
            case 2:
                setAutoPlayWhenReady(false);
                if (mState == STATE_PLAYING || mState == STATE_PAUSED) {
                    stopPlaying(true);
                }
                break;
            case 3:
                if (mState == STATE_STORIES_LOADED || mState == STATE_STOPPED) {
                    startPlaying();
                }
                else {
                    setAutoPlayWhenReady(true);
                }
                break;
            case 4:
                pausePlaying();
                // While isDragging is true, hideViews won't fade the bars of a page paused by this
                // event.
                isDragging = true;
                break;
            case 5:
                resumePlaying();
                isDragging = false;
                break;
            case 6:
                isDragging = false;
                break;
            case 7:
                // The fetch-related codes change mState directly, so a page in any stage, even one
                // that is playing, is moved to the new stage.
                changeState(STATE_FETCHING_STORIES);
                break;
            case 8:
                changeState(STATE_DATA_LOADED);
                break;
            case 9:
                changeState(STATE_FAILED_TO_FETCH_STORIES);
                break;
            case 10:
                setAutoPlayWhenReady(false);
                if (mState == STATE_PLAYING || mState == STATE_PAUSED) {
                    stopPlaying(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Assigns mState first and then runs the entry action of the new stage. Several entries call
     * changeState again, so one call can pass through several stages. Example with cached stories:
     * BASE finds a list and a user whose q is false and goes to DATA_LOADED. DATA_LOADED builds
     * the views and ends in STORIES_LOADED, which starts playback if a start was queued.
     */
    private void changeState(int newState){
        mState = newState;
        switch (mState){
            case STATE_ZERO:
                changeUIState(SCREEN_UI_TYPE_LOADING_FRAGMENT);
                break;
            case STATE_BASE: {
                changeUIState(SCREEN_UI_TYPE_LOADING_STORIES);
                // Three outcomes. A cached list for a user whose q is false goes straight to
                // DATA_LOADED. No list after an earlier successful load asks the host to fetch
                // again, leaving mState at BASE. Anything else, including q being true or no user
                // object at this position, waits in FETCHING_STORIES for event 8 or 9.
                if (viewModel.getPageStories(mFragmentPosition) != null && viewModel.getShowingUsers().get(mFragmentPosition) != null && !viewModel.getShowingUsers().get(mFragmentPosition).q)
                {
                    changeState(STATE_DATA_LOADED);
                }
                else if (viewModel.getPageStories(mFragmentPosition) == null && storyLoadedOnce && viewModel.getShowingUsers().get(mFragmentPosition) != null && !viewModel.getShowingUsers().get(mFragmentPosition).q){
                    retryFetchingStories();
                }
                else {
                    changeState(Fragment_Stories_Normal.STATE_FETCHING_STORIES);
                }
                break;
            }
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
                // storyLoadedOnce is set before the views are built, so even if
                // loadStoriesIntoViews falls into VIEW_FAILED, a later BASE with no list requests
                // a refetch.
                storyLoadedOnce = true;
                changeUIState(SCREEN_UI_TYPE_LOADING_STORIES);
                loadStoriesIntoViews();
                break;
            case STATE_STORIES_LOADED:
                changeUIState(SCREEN_UI_TYPE_LOADING_STORY_PIC_LOADING);
                // A start queued by an event that came in before the stories were ready.
                if (mAutoPlayWhenReady) {
                    startPlaying();
                }
                break;
            case STATE_PLAYING: {
                // Clearing the queue here means a later return to STORIES_LOADED doesn't start
                // playback by itself.
                mAutoPlayWhenReady = false;
                break;
            }
            case STATE_PAUSED:
                break;
            case STATE_STOPPED:
                break;
            case STATE_VIEW_FAILED:
                changeUIState(SCREEN_UI_TYPE_LOADING_FRAGMENT_FAILED); // for error handling
                break;
            default:
                break;
        }
    }

    public void changeUIState(int newUIState) {
        // Same as the two-argument form, with the image kept visible while it loads.
        changeUIState(newUIState, false);
    }

    public void changeUIState(int newUIState, boolean hideImage){
        // A repeated UI state is skipped, so the image listener and the next and previous
        // callbacks can request states freely. mUIState only advances when changeUiVisibility
        // found a root view, so a request made before the view existed is not recorded and the
        // same request can be applied later.
        if (mUIState != newUIState) {
            if (changeUiVisibility(newUIState, hideImage)) {
                mUIState = newUIState;
            }
        }
    }

    /**
     * Sets the visibility of every story control for the requested UI state, then shows the
     * loading overlay, shows the error overlay with a retry action, or hides the overlay. It
     * returns false only when no root view is available, and changeUIState uses that to leave
     * mUIState unchanged. The sponsored label, username, profile picture and more button follow
     * their flags rather than fixed values. An unknown state changes nothing but still returns
     * true.
     */
    private boolean changeUiVisibility(int newUIState, boolean hideImage) {
        try {
            if (mView == null)
                mView = getView();
        } catch (Exception e){
            Logger.recordException(e);
            return false;
        }
        if (mView != null) {
            switch (newUIState) {
                case SCREEN_UI_TYPE_LOADING_FRAGMENT:
                    mView.findViewById(R.id.img_story_main).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_left).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_right).setVisibility(View.GONE);
                    mView.findViewById(R.id.prg_stories).setVisibility(View.GONE);
                    mView.findViewById(R.id.txt_story_time).setVisibility(View.GONE);
                    mView.findViewById(R.id.txt_story_username).setVisibility(View.GONE);
                    mView.findViewById(R.id.txt_story_sponsored).setVisibility(View.GONE);
                    mView.findViewById(R.id.img_story_userpic).setVisibility(View.GONE);
                    mView.findViewById(R.id.img_story_play).setVisibility(View.GONE);
                    mView.findViewById(R.id.story_img_loading).setVisibility(View.GONE);
                    mView.findViewById(R.id.container_story_more).setVisibility(View.GONE);
                    mView.findViewById(R.id.container_story_viewers).setVisibility(View.GONE);
                    show_loading();
                    break;
                case SCREEN_UI_TYPE_LOADING_FRAGMENT_FAILED:
                    mView.findViewById(R.id.img_story_main).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_left).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_right).setVisibility(View.GONE);
                    mView.findViewById(R.id.prg_stories).setVisibility(View.GONE);
                    mView.findViewById(R.id.txt_story_time).setVisibility(View.GONE);
                    mView.findViewById(R.id.txt_story_sponsored).setVisibility(View.GONE);
                    mView.findViewById(R.id.txt_story_username).setVisibility(View.GONE);
                    mView.findViewById(R.id.img_story_userpic).setVisibility(View.GONE);
                    mView.findViewById(R.id.img_story_play).setVisibility(View.GONE);
                    mView.findViewById(R.id.story_img_loading).setVisibility(View.GONE);
                    mView.findViewById(R.id.container_story_more).setVisibility(View.GONE);
                    mView.findViewById(R.id.container_story_viewers).setVisibility(View.GONE);
                    // The retry acts only when mState is STATE_VIEW_FAILED, and then restarts
                    // loading from STATE_BASE. In any other state the click has no effect.
                    show_error("تلاش دوباره", view -> {
                        if (mState == STATE_VIEW_FAILED) {
                            changeState(STATE_BASE);
                        }
                    });
                    break;
                case SCREEN_UI_TYPE_LOADING_STORIES:
                    mView.findViewById(R.id.img_story_main).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_left).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_right).setVisibility(View.GONE);
                    mView.findViewById(R.id.prg_stories).setVisibility(View.GONE);
                    mView.findViewById(R.id.txt_story_time).setVisibility(View.GONE);
                    if (!isSponsored) {
                        mView.findViewById(R.id.txt_story_sponsored).setVisibility(View.GONE);
                    } else {
                        mView.findViewById(R.id.txt_story_sponsored).setVisibility(View.VISIBLE);
                    }
                    if (showUserDisplayName) {
                        mView.findViewById(R.id.txt_story_username).setVisibility(View.VISIBLE);
                    } else {
                        mView.findViewById(R.id.txt_story_username).setVisibility(View.GONE);
                    }
                    if (showUserProfilePic) {
                        mView.findViewById(R.id.img_story_userpic).setVisibility(View.VISIBLE);
                    } else {
                        mView.findViewById(R.id.img_story_userpic).setVisibility(View.GONE);
                    }
                    mView.findViewById(R.id.img_story_play).setVisibility(View.GONE);
                    mView.findViewById(R.id.story_img_loading).setVisibility(View.GONE);
                    mView.findViewById(R.id.container_story_more).setVisibility(View.GONE);
                    mView.findViewById(R.id.container_story_viewers).setVisibility(View.GONE);
                    show_loading();
                    break;
                case SCREEN_UI_TYPE_LOADING_STORIES_FAILED:
                    mView.findViewById(R.id.img_story_main).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_left).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_right).setVisibility(View.GONE);
                    mView.findViewById(R.id.prg_stories).setVisibility(View.GONE);
                    mView.findViewById(R.id.txt_story_time).setVisibility(View.GONE);
                    if (!isSponsored) {
                        mView.findViewById(R.id.txt_story_sponsored).setVisibility(View.GONE);
                    } else {
                        mView.findViewById(R.id.txt_story_sponsored).setVisibility(View.VISIBLE);
                    }
                    if (showUserDisplayName) {
                        mView.findViewById(R.id.txt_story_username).setVisibility(View.VISIBLE);
                    } else {
                        mView.findViewById(R.id.txt_story_username).setVisibility(View.GONE);
                    }
                    if (showUserProfilePic) {
                        mView.findViewById(R.id.img_story_userpic).setVisibility(View.VISIBLE);
                    } else {
                        mView.findViewById(R.id.img_story_userpic).setVisibility(View.GONE);
                    }
                    mView.findViewById(R.id.img_story_play).setVisibility(View.GONE);
                    mView.findViewById(R.id.story_img_loading).setVisibility(View.GONE);
                    mView.findViewById(R.id.container_story_more).setVisibility(View.GONE);
                    mView.findViewById(R.id.container_story_viewers).setVisibility(View.GONE);
                    // The retry goes to the host through retryFetchingStories instead of changing
                    // state here.
                    show_error("تلاش دوباره", view -> retryFetchingStories());
                    break;
                case SCREEN_UI_TYPE_LOADING_STORY_PIC_FAILED:
                    mView.findViewById(R.id.img_story_main).setVisibility(View.GONE);
                    mView.findViewById(R.id.view_story_left).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_right).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.prg_stories).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.txt_story_time).setVisibility(View.VISIBLE);
                    if (!isSponsored) {
                        mView.findViewById(R.id.txt_story_sponsored).setVisibility(View.GONE);
                    } else {
                        mView.findViewById(R.id.txt_story_sponsored).setVisibility(View.VISIBLE);
                    }
                    if (showUserDisplayName) {
                        mView.findViewById(R.id.txt_story_username).setVisibility(View.VISIBLE);
                    } else {
                        mView.findViewById(R.id.txt_story_username).setVisibility(View.GONE);
                    }
                    if (showUserProfilePic) {
                        mView.findViewById(R.id.img_story_userpic).setVisibility(View.VISIBLE);
                    } else {
                        mView.findViewById(R.id.img_story_userpic).setVisibility(View.GONE);
                    }
                    mView.findViewById(R.id.img_story_play).setVisibility(View.GONE);
                    mView.findViewById(R.id.story_img_loading).setVisibility(View.GONE);
                    if (showMoreButton) {
                        mView.findViewById(R.id.container_story_more).setVisibility(View.VISIBLE);
                    } else {
                        mView.findViewById(R.id.container_story_more).setVisibility(View.GONE);
                    }
                    // Shows no message text. The retry requests the image again and switches to
                    // the picture-loading state with the image hidden. That state differs from the
                    // current failed one, so changeUIState applies it.
                    show_error(null, view -> {
                        LoadCurrentStoryPic();
                        changeUIState(SCREEN_UI_TYPE_LOADING_STORY_PIC_LOADING, true);
                    });
                    break;
                case SCREEN_UI_TYPE_LOADING_STORY_PIC_LOADING:
                    // hideImage uses INVISIBLE rather than GONE, so the image view keeps its place
                    // in the layout while the retried request runs.
                    if(!hideImage) {
                        mView.findViewById(R.id.img_story_main).setVisibility(View.VISIBLE);
                    } else {
                        mView.findViewById(R.id.img_story_main).setVisibility(View.INVISIBLE);
                    }
                    mView.findViewById(R.id.view_story_left).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_right).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.prg_stories).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.txt_story_time).setVisibility(View.VISIBLE);
                    if (!isSponsored) {
                        mView.findViewById(R.id.txt_story_sponsored).setVisibility(View.GONE);
                    } else {
                        mView.findViewById(R.id.txt_story_sponsored).setVisibility(View.VISIBLE);
                    }
                    if (showUserDisplayName) {
                        mView.findViewById(R.id.txt_story_username).setVisibility(View.VISIBLE);
                    } else {
                        mView.findViewById(R.id.txt_story_username).setVisibility(View.GONE);
                    }
                    if (showUserProfilePic) {
                        mView.findViewById(R.id.img_story_userpic).setVisibility(View.VISIBLE);
                    } else {
                        mView.findViewById(R.id.img_story_userpic).setVisibility(View.GONE);
                    }
                    mView.findViewById(R.id.img_story_play).setVisibility(View.GONE);
                    if (showMoreButton) {
                        mView.findViewById(R.id.container_story_more).setVisibility(View.VISIBLE);
                    } else {
                        mView.findViewById(R.id.container_story_more).setVisibility(View.GONE);
                    }
                    show_mainframe();
                    break;
                case SCREEN_UI_TYPE_LOADING_ALL_FINISHED:
                    // Differs from the picture-loading state by forcing the image visible and
                    // hiding story_img_loading, which LoadCurrentStoryPic may have shown after its
                    // delay.
                    mView.findViewById(R.id.img_story_main).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_left).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.view_story_right).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.prg_stories).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.txt_story_time).setVisibility(View.VISIBLE);
                    if (!isSponsored) {
                        mView.findViewById(R.id.txt_story_sponsored).setVisibility(View.GONE);
                    } else {
                        mView.findViewById(R.id.txt_story_sponsored).setVisibility(View.VISIBLE);
                    }
                    if (showUserDisplayName) {
                        mView.findViewById(R.id.txt_story_username).setVisibility(View.VISIBLE);
                    } else {
                        mView.findViewById(R.id.txt_story_username).setVisibility(View.GONE);
                    }
                    if (showUserProfilePic) {
                        mView.findViewById(R.id.img_story_userpic).setVisibility(View.VISIBLE);
                    } else {
                        mView.findViewById(R.id.img_story_userpic).setVisibility(View.GONE);
                    }
                    mView.findViewById(R.id.img_story_play).setVisibility(View.GONE);
                    mView.findViewById(R.id.story_img_loading).setVisibility(View.GONE);
                    if (showMoreButton) {
                        mView.findViewById(R.id.container_story_more).setVisibility(View.VISIBLE);
                    } else {
                        mView.findViewById(R.id.container_story_more).setVisibility(View.GONE);
                    }
                    show_mainframe();
                    break;
                default:
                    break;
            }
            return true;
        } else{
            return false;
        }
    }

    private void retryFetchingStories(){
        // Delegates to the host with this page's position and changes no state here.
        storiesFragmentEventListener.onRetryFetchingStoriesPressed(mFragmentPosition);
    }

    private boolean isSponsored(){
        // True for any j other than 1; loadBaseViews stores the result in the isSponsored field.
        return  viewModel.getShowingUsers().get(mFragmentPosition).j != 1;
    }

    private boolean isProfile(){
        try {
            // Selected user types 2, 4, 5 and 6 count as profile views, and in them a tap on the
            // header opens no profile screen.
            return selectedUserType == 2
                    || selectedUserType == 4
                    || selectedUserType == 5
                    || selectedUserType == 6;
        } catch (Exception e){
            Logger.recordException(e);
            return false;
        }
    }

    private boolean isHighlight(){
        try {
            // Types 5 and 6, a subset of isProfile. In them the header shows the user's o as the
            // name and p as the picture, instead of c and d.
            return selectedUserType == 5
                    || selectedUserType == 6;
        } catch (Exception e){
            Logger.recordException(e);
            return false;
        }
    }

    private void loadBaseViews(View rootView) {
        // Fills the header from the user at this position and sets the flags the UI states read:
        // showUserDisplayName depends on c being non-null and showUserProfilePic on d. It also
        // reads the image-copy preference and picks mStatType for seen statistics. Any exception
        // marks STATE_BASE_FAILED, and onActivityCreated then skips loading.
        try {
            doLtrIfEnabled();
            CIMG3 profileImageView = rootView.findViewById(R.id.img_story_userpic);
            TextView usernameTextView = rootView.findViewById(R.id.txt_story_username);
            if (viewModel.getShowingUsers().get(mFragmentPosition).c != null){
                showUserDisplayName = true;
                if (isHighlight()){
                    usernameTextView.setText(viewModel.getShowingUsers().get(mFragmentPosition).o);
                } else {
                    usernameTextView.setText(viewModel.getShowingUsers().get(mFragmentPosition).c);
                }
                usernameTextView.setVisibility(View.VISIBLE);
            } else {
                showUserDisplayName = false;
                usernameTextView.setVisibility(View.GONE);
            }
            // An assignment inside the condition: the isSponsored field keeps the result for later
            // UI states, and the label is shown at once when it is true.
            if (isSponsored = isSponsored()) {
                TextView sponsoredTextView = rootView.findViewById(R.id.txt_story_sponsored);
                sponsoredTextView.setVisibility(View.VISIBLE);
            }
            if (viewModel.getShowingUsers().get(mFragmentPosition).d != null) {
                showUserProfilePic = true;
                profileImageView.setVisibility(View.VISIBLE);
                if (isHighlight()){
                    ImageLoader.LoadProfileImage(getActivity(), profileImageView, viewModel.getShowingUsers().get(mFragmentPosition).p);
                } else {
                    ImageLoader.LoadProfileImage(getActivity(), profileImageView, viewModel.getShowingUsers().get(mFragmentPosition).d);
                }
            } else {
                showUserProfilePic = false;
                profileImageView.setVisibility(View.GONE);
            }
            // Opens the profile screen with the user's b as hid, but only outside profile views.
            // The listener is attached only when the user's m equals 1.
            View.OnClickListener clickListener = (v) -> {
                if (!isProfile()) {
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), Ac_UP.class);
                        intent.putExtra("hid", viewModel.getShowingUsers().get(mFragmentPosition).b);
                        startActivity(intent);
                    }
                }
            };
            if (viewModel.getShowingUsers().get(mFragmentPosition).m == 1) {
                profileImageView.setOnClickListener(clickListener);
                usernameTextView.setOnClickListener(clickListener);
            }

            // Compared with 1, so a missing key, which reads as the default 0, leaves copying off.
            copyPreviousStoryImageDrawable = PrefsProvider.getSharedPreferences_UI_Properties(requireContext()).getInt("s_scpsid", 0) == 1;

            // isMe is checked first, so the user's own sponsored page still records its stats as
            // type 2.
            if (!isMe) {
                if (!isSponsored) {
                    mStatType = 1;
                } else {
                    mStatType = 4;
                }
            } else {
                mStatType = 2;
            }
        } catch (Exception e){
            Logger.recordException(e);
            changeState(STATE_BASE_FAILED);
        }
    }

    /**
     * Called at the start of loadBaseViews and reads mView directly, so it relies on onCreateView
     * having assigned mView beforehand.
     */
    private void doLtrIfEnabled(){
        // When PrefsProvider.isStoryRtl is false, the whole story root is mirrored with rotationY 180, and prg_stories
        // has its own rotation set back to 0.
        if (getContext() != null && !PrefsProvider.isStoryRtl(getContext())) {
            mView.findViewById(R.id.rl_story).setRotationY(180);
            mView.findViewById(R.id.prg_stories).setRotationY(0);
        }
    }

    private void loadStoriesIntoViews() {
        // Ends in STATE_STORIES_LOADED on success, or in STATE_VIEW_FAILED when the list or root
        // view is missing or any step throws. Order matters: the start index must exist before the
        // progress view takes its offset and before the first story loads. The progress view must
        // exist before the image request can finish, because the image listener may call startAt
        // on it.
        try {
            if (viewModel.getPageStories(mFragmentPosition) == null) {
                changeState(Fragment_Stories_Normal.STATE_VIEW_FAILED);
                return;
            }

            try {
                if (mView == null)
                    mView = getView();
            } catch (Exception e){
                Logger.recordException(e);
                changeState(Fragment_Stories_Normal.STATE_VIEW_FAILED);
                return;
            }
            if (mView == null) {
                changeState(Fragment_Stories_Normal.STATE_VIEW_FAILED);
                return;
            }

            setStartPosition();

            // Reset so startPlaying waits for the image request that loadCurrentStory is about to
            // start.
            mImageState = IMAGE_NONE;

            mStoryImage = mView.findViewById(R.id.img_story_main);
            mStoryDateTime = mView.findViewById(R.id.txt_story_time);
            initPauseImageView();
            initStoriesProgressView();
            initSkipAndReverse();
            loadCurrentStory();
            // Only the next story is preloaded at first; onNext later preloads three stories ahead
            // and onPrev two behind.
            preLoadStoryPic(mCurrentStoryIndex, 1);

            changeState(Fragment_Stories_Normal.STATE_STORIES_LOADED);

        } catch (Exception e){
            Logger.recordException(e);
            changeState(Fragment_Stories_Normal.STATE_VIEW_FAILED);
        }
    }

    private void setStartPosition() {
        mCurrentStoryIndex = calculateStartPosition();
    }

    private int calculateStartPosition() {
        // Prefers the index saved for this user's a in onDestroyView. Without one, it picks the
        // first story whose h is true, or 0. Example: no saved index and h values false, false,
        // true, true give 2; all false give 0. An exception during the lookup counts as no saved
        // index.
        int result;
        try {
            Integer indexFound = viewModel.getSavedStoriesIndex(viewModel.getShowingUsers().get(mFragmentPosition).a);
            if (indexFound != null) {
                result = indexFound;
            } else {
                result = -1;
            }
        } catch (Exception e) {
            Logger.logSilently(e);
            result = -1;
        }
        if (result == -1){
            for (int i = 0; i < viewModel.getPageStories(mFragmentPosition).size(); i++){
                if (viewModel.getPageStories(mFragmentPosition).get(i).h){
                    return i;
                }
            }
            return 0;
        } else {
            return result;
        }
    }

    int getCurrentStoryIndex(){
        return mCurrentStoryIndex;
    }

    private View.OnClickListener getSkipOnClickListener(){
        // Advances only while playing. The touch listener's ACTION_UP has already resumed playback
        // through doClickables before this runs, because the view performs the click only after
        // onTouch returns false.
        return view -> {
            if (mState == STATE_PLAYING) {
                mStoriesProgressView.next();
            }
        };
    }

    private View.OnClickListener getReverseOnClickListener(){
        // Does nothing on the very first story of the first page. Otherwise previous() moves back
        // and then fillLaterBars is called on the progress view.
        return view -> {
            if (mState == STATE_PLAYING) {
                if (mFragmentPosition == 0 && mCurrentStoryIndex == 0) {
                    return;
                }
                mStoriesProgressView.previous();
                mStoriesProgressView.fillLaterBars();
            }
        };
    }

    /**
     * Set and cleared by events 4 to 6; while it is true, hideViews won't fade the bars.
     */
    boolean isDragging = false;

    private View.OnTouchListener getSkipReverseOnTouchListener(){
        // One instance serves both the skip and the reverse area. ACTION_DOWN pauses, schedules
        // the bar fade and returns false so the view keeps handling the gesture. On ACTION_UP, a
        // press longer than 500 ms is a hold: playback resumes and the event is consumed, so no
        // skip or reverse happens. Example: down at 1000 ms and up at 1700 ms gives 700 > 500, a
        // hold; up at 1300 ms gives 300, a tap handed to doClickables.
        try {
            return new View.OnTouchListener() {
                long pressTime = 0L;
                long limit = 500L;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            pressTime = System.currentTimeMillis();
                            pausePlaying();
                            hideViews(mCurrentStoryIndex);
                            return false;
                        case MotionEvent.ACTION_UP:
                            long now = System.currentTimeMillis();
                            if (limit < now - pressTime) {
                                // A hold also clears isClickableClicked, so later holds can fade
                                // the bars again.
                                isClickableClicked = false;
                                resumePlaying();
                                return true;
                            }
                            // doClickables returns true when the tap opened a tooltip or closed
                            // the active one, which stops the skip or reverse click; false lets
                            // the click through.
                            return doClickables(event);
                    }
                    return false;
                }
            };
        } catch (Exception e) {
            Logger.recordException(e);
            return null;
        }
    }

    private void markStorySeen(int currentStoryIndex) {
        // Acts only on a story whose h is still true, so a second call for the same story records
        // nothing, even though both startPlaying and the image listener call this. Example: with h
        // values false, true, true, marking index 1 leaves index 2 true, so e stays true; marking
        // index 2 next sets e false.
        if (viewModel.getPageStories(mFragmentPosition).get(currentStoryIndex).h) {
            if (getContext() == null) {
                return;
            }
            StoryUtils.recordStat(
                    getContext(),
                    mStatType,
                    viewModel.getShowingUsers().get(mFragmentPosition).a,
                    viewModel.getPageStories(mFragmentPosition).get(currentStoryIndex).a,
                    false);
            viewModel.getPageStories(mFragmentPosition).get(currentStoryIndex).h = false;
            // the user still has unseen stories if any story of the page is unseen
            boolean hasUnseen = false;
            for (int i = 0; i < viewModel.getPageStories(mFragmentPosition).size(); i++) {
                if (viewModel.getPageStories(mFragmentPosition).get(i).h) {
                    hasUnseen = true;
                    break;
                }
            }
            viewModel.getShowingUsers().get(mFragmentPosition).e = hasUnseen;
        }
    }

    private void initStoriesProgressView(){
        // Feeds the progress view one duration per story, taken from each story's g, plus the
        // current index as offset. Its callbacks move mCurrentStoryIndex only while playing.
        // onNext stops at the last index, where onComplete instead tells the host the last story
        // ended. onPrev below index 0 tells the host the first story was passed.
        long[] durations = new long[viewModel.getPageStories(mFragmentPosition).size()];
        for (int i = 0; i < viewModel.getPageStories(mFragmentPosition).size(); i++) {
            durations[i] = viewModel.getPageStories(mFragmentPosition).get(i).g;
        }

        mStoriesProgressView = mView.findViewById(R.id.prg_stories);
        mStoriesProgressView.setStoriesCount(viewModel.getPageStories(mFragmentPosition).size());
        mStoriesProgressView.setStoriesCountWithDurations(durations);
        mStoriesProgressView.setOffset(mCurrentStoryIndex);
        mStoriesProgressView.setStoriesListener(new StoriesProgressView.StoriesListener() {
            @Override
            public void onNext() {
                // Example with 4 stories: at index 3 the test 3 < 3 fails, so onNext changes
                // nothing and the end is left to onComplete.
                if (mCurrentStoryIndex < viewModel.getPageStories(mFragmentPosition).size() - 1 && mState == STATE_PLAYING) {
                    ++mCurrentStoryIndex;
                    // Switching to the picture-loading UI before loadCurrentStory makes the new
                    // image listener's ALL_FINISHED request differ from the current UI state, so
                    // it gets applied.
                    changeUIState(SCREEN_UI_TYPE_LOADING_STORY_PIC_LOADING);
                    loadCurrentStory();
                    preLoadStoryPic(mCurrentStoryIndex, 1);
                    preLoadStoryPic(mCurrentStoryIndex, 2);
                    preLoadStoryPic(mCurrentStoryIndex, 3);
                }
            }

            @Override
            public void onPrev() {
                if (mState == STATE_PLAYING) {
                    if ((mCurrentStoryIndex - 1) < 0) {
                        if (storiesFragmentEventListener != null) {
                            storiesFragmentEventListener.onReachedFirstStory();
                        }
                        return;
                    }
                    --mCurrentStoryIndex;
                    changeUIState(SCREEN_UI_TYPE_LOADING_STORY_PIC_LOADING);
                    loadCurrentStory();
                    preLoadStoryPic(mCurrentStoryIndex, -1);
                    preLoadStoryPic(mCurrentStoryIndex, -2);
                }
            }

            @Override
            public void onComplete() {
                if (mState == STATE_PLAYING) {
                    if (mStoriesProgressView != null) {
                        mStoriesProgressView.finishCurrent(); // for last item
                    }
                    if (storiesFragmentEventListener != null) {
                        storiesFragmentEventListener.onReachedLastStory();
                    }
                }
            }
        });
    }

    private void preLoadStoryPic(int currentStoryIndex, int directionDifferential) {
        try {
            // Preloads the image b of the story at currentStoryIndex plus the offset, but only
            // when that index lies inside the list. Example with 5 stories: from index 3, offsets
            // 1, 2 and 3 give 4 (loaded), then 5 and 6 (skipped).
            if ((currentStoryIndex + directionDifferential) >= 0 && (currentStoryIndex + directionDifferential) < viewModel.getPageStories(mFragmentPosition).size()) {
                ImageLoader.PreLoadStoryImage(this, viewModel.getPageStories(mFragmentPosition).get((currentStoryIndex + directionDifferential)).b);
            }
        } catch (Exception e){
            Logger.recordException(e);
        }
    }

    private void loadCurrentStory(){
        // Binds everything for the story at mCurrentStoryIndex: the ad handler, the image request,
        // the date text, the viewers strip for the user's own stories, the more button and the
        // see-more link. It runs on first load and from onNext and onPrev, so each listener set
        // here replaces the previous story's listener and captures the current story object.
        UserStory currentStory = viewModel.getPageStories(mFragmentPosition).get(mCurrentStoryIndex);
        initActionsCore();
        LoadCurrentStoryPic();
        String dateTime = currentStory.c;
        if (dateTime != null) {
            mStoryDateTime.setText(dateTime);
        } else {
            mStoryDateTime.setText("");
        }
        showViews();
        // The viewers strip is built only for the user's own page; other pages always hide it.
        if (isMe){
            try {
                StoryViewers storyViewers = currentStory.m;
                if (storyViewers == null) {
                    mView.findViewById(R.id.container_story_viewers).setVisibility(View.GONE);
                } else {
                    // The m.a count is the number shown, and the m.b array supplies the avatar
                    // URLs. A null b throws on the next check, and the catch below hides the whole
                    // strip.
                    int viewersCountNotDoubled = currentStory.m.a;
                    TextView viewersCountTextView = mView.findViewById(R.id.txt_viewers);
                    if (currentStory.m.a > 0 && currentStory.m.b.length > 0) {
                        // With a positive count and at least one avatar, the full formatted count
                        // is shown with a fixed suffix, and the avatars replace the eye icon.
                        viewersCountTextView.setText(NumberFormatter.format((viewersCountNotDoubled)) + " مشاهده");
                        CircleCurveTransformation curveCircleCropTransformation = new CircleCurveTransformation((int) requireContext().getResources().getDimension(R.dimen.story_viewers_curve));
                        mView.findViewById(R.id.img_viewer_eye).setVisibility(View.GONE);
                        ImageView viewerImageView_0 = mView.findViewById(R.id.img_viewer_0);
                        ImageView viewerImageView_1 = mView.findViewById(R.id.img_viewer_1);
                        ImageView viewerImageView_2 = mView.findViewById(R.id.img_viewer_2);
                        // Avatars are 22 dp square. The -3 dp left margin makes an avatar overlap
                        // its neighbour, and the last avatar in each layout gets no left margin.
                        int viewerSize = AppUtils.dpToPx(22, requireContext());
                        int margin = -AppUtils.dpToPx(3, requireContext());
                        int marginTop = AppUtils.dpToPx(17, requireContext());
                        int marginBottom = AppUtils.dpToPx(6, requireContext());
                        LinearLayout.LayoutParams paramsWithLeft = new LinearLayout.LayoutParams(viewerSize, viewerSize);
                        paramsWithLeft.setMargins(margin, marginTop, 0, marginBottom);
                        LinearLayout.LayoutParams paramsNoLeft = new LinearLayout.LayoutParams(viewerSize, viewerSize);
                        paramsNoLeft.setMargins(0, marginTop, 0, marginBottom);
                        viewerImageView_0.setVisibility(View.VISIBLE);
                        viewerImageView_1.setVisibility(View.VISIBLE);
                        viewerImageView_2.setVisibility(View.VISIBLE);
                        // Example with two URLs: avatar 0 gets the overlapping margin, avatar 1
                        // gets none, and avatar 2 is hidden. The first avatar always uses a zero
                        // curve and the later ones the story_viewers_curve dimension. Four or more
                        // URLs use only the first three.
                        switch (currentStory.m.b.length) {
                            case 1: { // one viewer pic
                                viewerImageView_0.setLayoutParams(paramsNoLeft);
                                viewerImageView_1.setVisibility(View.GONE);
                                viewerImageView_2.setVisibility(View.GONE);
                                ImageLoader.LoadProfileImageStoryViewers(this, viewerImageView_0, currentStory.m.b[0], new CircleCurveTransformation(0));
                                break;
                            }
                            case 2: { // two viewer pics
                                viewerImageView_0.setLayoutParams(paramsWithLeft);
                                viewerImageView_1.setLayoutParams(paramsNoLeft);
                                viewerImageView_2.setVisibility(View.GONE);
                                ImageLoader.LoadProfileImageStoryViewers(this, viewerImageView_0, currentStory.m.b[0], new CircleCurveTransformation(0));
                                ImageLoader.LoadProfileImageStoryViewers(this, viewerImageView_1, currentStory.m.b[1], curveCircleCropTransformation);
                                break;
                            }
                            default: { // three viewer pics +
                                viewerImageView_0.setLayoutParams(paramsWithLeft);
                                viewerImageView_1.setLayoutParams(paramsWithLeft);
                                viewerImageView_2.setLayoutParams(paramsNoLeft);
                                ImageLoader.LoadProfileImageStoryViewers(this, viewerImageView_0, currentStory.m.b[0], new CircleCurveTransformation(0));
                                ImageLoader.LoadProfileImageStoryViewers(this, viewerImageView_1, currentStory.m.b[1], curveCircleCropTransformation);
                                ImageLoader.LoadProfileImageStoryViewers(this, viewerImageView_2, currentStory.m.b[2], curveCircleCropTransformation);
                            }
                        }
                    } else {
                        // No avatars, or a count of zero or less: shows the eye icon and an
                        // abbreviated count from transNum, for example 0 as 0 and 1500 as 1k.
                        mView.findViewById(R.id.img_viewer_0).setVisibility(View.GONE);
                        mView.findViewById(R.id.img_viewer_1).setVisibility(View.GONE);
                        mView.findViewById(R.id.img_viewer_2).setVisibility(View.GONE);
                        transNum(viewersCountNotDoubled, viewersCountTextView);
                        mView.findViewById(R.id.img_viewer_eye).setVisibility(View.VISIBLE);
                    }
                    mView.findViewById(R.id.container_story_viewers).setVisibility(View.VISIBLE);
                    // Opens the viewers list only for a positive count. The title includes the
                    // formatted count, and the URL template has its two placeholders replaced by
                    // the user's a and the story's a.
                    mView.findViewById(R.id.container_story_viewers).setOnClickListener((v)->{
                        if(viewersCountNotDoubled > 0){
                            if (getActivity() != null) {
                                Intent intent = new Intent(getActivity(), Ac_UserList.class);
                                intent.putExtra("title", "بیننده ها" + " (" + NumberFormatter.format(viewersCountNotDoubled) + ")");
                                intent.putExtra("isStoryViewers", true);
                                intent.putExtra("url", "https://stories.example/v1/viewers/@story_user_id/@story_id"
                                        .replace("@story_user_id", viewModel.getShowingUsers().get(mFragmentPosition).a)
                                        .replace("@story_id", currentStory.a));
                                startActivity(intent);
                            }
                        }
                    });
                }
            } catch (Exception e){
                Logger.recordException(e);
                mView.findViewById(R.id.container_story_viewers).setVisibility(View.GONE);
            }
        } else {
            mView.findViewById(R.id.container_story_viewers).setVisibility(View.GONE);
        }
        // The story's k decides whether the more button shows; later UI-state changes also read
        // this flag.
        showMoreButton = currentStory.k;
        if (showMoreButton) {
            mView.findViewById(R.id.container_story_more).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.container_story_more).setOnClickListener(view -> {
                if (getActivity() == null) {
                    return;
                }
                // Reset on every open. When the dialog's c callback pauses or resumes explicitly,
                // the flag, like a visible play button, stops the dismiss listener from resuming.
                isPausedOrResumedRequestedWithMoreButton = false;
                // Whether playback was running when the dialog was requested is passed to the
                // dialog, and its show listener pauses playback right after.
                boolean isPlayingWhenRequested = mState == STATE_PLAYING;
                Dialog dialog = new StoryMoreDialog(
                        getActivity()
                        , currentStory
                        , viewModel.getShowingUsers().get(mFragmentPosition).b
                        , viewModel.getShowingUsers().get(mFragmentPosition).a
                        , isPlayingWhenRequested
                        , isSponsored
                        , new StoryDeleteListener() {
                    @Override
                    public void onFailure(String message) {
                        if (getContext() == null) {
                            return;
                        }
                        Alerts.show(getContext(), message);
                    }

                    @Override
                    public void onSuccess(String message) {
                        if (getContext() == null) {
                            return;
                        }
                        Alerts.show(getContext(), message);
                    }

                    @Override
                    public void onPauseOrResume(boolean isPaused) {
                        isPausedOrResumedRequestedWithMoreButton = true;
                        if (isPaused) {
                            mView.findViewById(R.id.img_story_play).setVisibility(View.VISIBLE);
                            pausePlaying();
                        } else {
                            mView.findViewById(R.id.img_story_play).setVisibility(View.GONE);
                            resumePlaying();
                        }
                    }

                    @Override
                    public void onHighlightsChanged() {
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK);
                        }
                    }
                });
                dialog.setOnShowListener(dialogInterface -> {
                    pausePlaying();
                });
                // Resumes on dismiss only when the dialog didn't already pause or resume and the
                // play button isn't visible, so a pause chosen in the dialog survives closing it.
                dialog.setOnDismissListener(dialogInterface -> {
                    if (!isPausedOrResumedRequestedWithMoreButton
                            && mView.findViewById(R.id.img_story_play).getVisibility() != View.VISIBLE) {
                        resumePlaying();
                    }
                });
                // The dialog is shown only when it has a window, and that window's background is
                // made transparent first.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            });
        } else {
            mView.findViewById(R.id.container_story_more).setVisibility(View.GONE);
        }
        try {
            // An n with code 1 opens n.description as a link and logs the open together with the
            // story's f. Code 2 parses n.url as JSON for the actions handler. Any other code
            // leaves the container's visibility and click listener as they were.
            if (currentStory.n != null) {
                TextView tvSeeMore = mView.findViewById(R.id.tv_see_more);
                String name = currentStory.n.name;
                if (name != null) {
                    tvSeeMore.setText(name);
                }
                if (currentStory.n.code == 1) {
                    mView.findViewById(R.id.container_story_see_more).setOnClickListener(view -> {
                        ExternalLinks.Link.logOpened(requireContext(), currentStory.n.description, currentStory.f, "story");
                        ExternalLinks.Link.open(requireContext(), currentStory.n.description);
                    });
                    mView.findViewById(R.id.container_story_see_more).setVisibility(View.VISIBLE);
                } else if (currentStory.n.code == 2) {
                    // A malformed n.url throws here, and the outer catch hides the see-more
                    // container.
                    JSONObject config = null;
                    if (currentStory.n.url != null) {
                        config = new JSONObject(currentStory.n.url);
                    }
                    JSONObject finalConfig = config;
                    mView.findViewById(R.id.container_story_see_more).setOnClickListener(view -> {
                        try {
                            // The click wraps the config as {"oc": {url: config}}, where url is
                            // the config's own url value. Example: {"url":"u"} becomes
                            // {"oc":{"u":{"url":"u"}}}.
                            if (finalConfig != null && mActionsCore != null && finalConfig.has("url")) {
                                String url = finalConfig.getString("url");
                                mActionsCore.handleConfig(new JSONObject().put("oc", new JSONObject().put(url, finalConfig)), url);
                            }
                        } catch (Exception e) {
                            Logger.recordException(e);
                        }
                    });
                    mView.findViewById(R.id.container_story_see_more).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e){
            Logger.recordException(e);
            mView.findViewById(R.id.container_story_see_more).setVisibility(View.GONE);
        }
    }

    private void initActionsCore(){
        // Acts only when the current story has an o. The handler is created once, and later calls
        // reuse it with the new ad unit id. A story without o leaves the previous id in place.
        // Without a context, no handler is created.
        if (viewModel.getPageStories(mFragmentPosition).get(mCurrentStoryIndex).o != null){
            String adUnitId = viewModel.getPageStories(mFragmentPosition).get(mCurrentStoryIndex).o;
            if (mActionsCore == null) {
                if (getContext() == null) {
                    return;
                }
                mActionsCore = new AdConfigHandler(getContext());
                mActionsCore.setAdUnitId(adUnitId);
            } else {
                mActionsCore.setAdUnitId(adUnitId);
            }
        }
    }

    /**
     * True from a tap that opened a tooltip until a hold or a missed tap clears it; while it is
     * true, hideViews won't fade the bars.
     */
    boolean isClickableClicked = false;

    @SuppressLint("SetTextI18n")
    private void doClickOnClickable(StoryClickArea clickableArea, float x, float y) {
        // Places a zero-size anchor view at (x, y) inside rl_story and shows a non-modal tooltip
        // below it, chosen by the region's a. Each tooltip dismisses itself when tapped, after
        // running its action. Any exception is logged and leaves isClickableActive unchanged,
        // since that flag is set only after a tooltip is shown.
        try {
            ViewGroup rl = mView.findViewById(R.id.rl_story);
            if (mAnchorView != null) {
                rl.removeView(mAnchorView);
            }
            mAnchorView = new TextView(requireContext());
            mAnchorView.setVisibility(View.VISIBLE);
            mAnchorView.setX(x);
            mAnchorView.setY(y);
            mAnchorView.setBackgroundColor(Color.WHITE);
            mAnchorView.setWidth(0);
            mAnchorView.setHeight(0);
            rl.addView(mAnchorView);
            switch (clickableArea.a) {
                case 1: { // hashtag
                    View tooltipView = getLayoutInflater().inflate(R.layout.story_view_layout_tooltip_hashtag, (ViewGroup) getView(), false);
                    TextView hashtagTextView = tooltipView.findViewById(R.id.txt_tooltip_hashtag);
                    hashtagTextView.setText("#" + clickableArea.b);
                    SimpleTooltip hashtagTooltip = new SimpleTooltip.Builder(requireContext())
                            .anchorView(mAnchorView)
                            .contentView(tooltipView, 0)
                            .gravity(Gravity.BOTTOM)
                            .dismissOnOutsideTouch(true)
                            .margin(AppUtils.dpToPx(20f))
                            .modal(false)
                            .build();
                    // Tapping opens the tag screen with the region's b as tag and type 7.
                    tooltipView.setOnClickListener(v -> {
                        try {
                            Intent intent = new Intent(requireActivity(), FragAc_Tabs_Pictures_And_Recipes.class);
                            intent.putExtra("tag", clickableArea.b);
                            intent.putExtra("type", 7);
                            startActivity(intent);
                        } catch (Exception e) {
                            Logger.recordException(e);
                        }
                        hashtagTooltip.dismiss();
                    });
                    hashtagTooltip.show();
                    break;
                }
                case 2: { // user
                    String username = clickableArea.b;
                    String userProfileImageUrl = null;
                    String hid = null;
                    StoryLinkedUser storyUser = clickableArea.d;
                    // A linked user replaces the region's b as the name and supplies the image and
                    // hid; without one, only the b text is used.
                    if (storyUser != null) {
                        username = storyUser.b;
                        userProfileImageUrl = storyUser.c;
                        hid = storyUser.a;
                    }
                    View tooltipView_p = getLayoutInflater().inflate(R.layout.story_view_layout_tooltip_profile, (ViewGroup) getView(), false);
                    TextView userNameTextView = tooltipView_p.findViewById(R.id.txt_tooltip_user_display_name);
                    userNameTextView.setText(username);
                    SimpleTooltip profileTooltip = new SimpleTooltip.Builder(requireContext())
                            .anchorView(mAnchorView)
                            .contentView(tooltipView_p, 0)
                            .gravity(Gravity.BOTTOM)
                            .dismissOnOutsideTouch(true)
                            .margin(AppUtils.dpToPx(20f))
                            .modal(false)
                            .build();
                    String userHid = hid;
                    String userName = username;
                    tooltipView_p.setOnClickListener(clickedView -> {
                        try {
                            Intent intent = new Intent(requireActivity(), Ac_UP.class);
                            // The profile opens by hid when one is known, otherwise by username.
                            if (userHid != null) {
                                intent.putExtra("hid", userHid);
                            } else {
                                intent.putExtra("username", userName);
                            }
                            startActivity(intent);
                        } catch (Exception e) {
                            Logger.recordException(e);
                        }

                        profileTooltip.dismiss();
                    });
                    String profilePicUrl = userProfileImageUrl;
                    // With no image URL, the string "-1" is passed instead of null.
                    if (userProfileImageUrl == null) {
                        profilePicUrl = "-1";
                    }
                    ImageLoader.LoadProfileImage(getActivity(), (ImageView) profileTooltip.findViewById(R.id.img_tooltip_profile), profilePicUrl);
                    profileTooltip.show();
                    break;
                }
                case 3: { // recipe
                    String recipeName = clickableArea.b;
                    String recipeImageUrl = null;
                    String hid = null;
                    // Without e the tooltip still shows the b text, but a tap only dismisses it
                    // because there is no hid.
                    if (clickableArea.e != null) {
                        recipeName = clickableArea.e.name;
                        recipeImageUrl = clickableArea.e.imgThumb;
                        hid = clickableArea.e.hid;
                    }
                    View tooltipView_r = getLayoutInflater().inflate(R.layout.story_view_layout_tooltip_recipe, (ViewGroup) getView(), false);
                    TextView recipeNameTextView = tooltipView_r.findViewById(R.id.txt_tooltip_recipe_name);
                    recipeNameTextView.setText(recipeName);
                    SimpleTooltip recipeTooltip = new SimpleTooltip.Builder(requireContext())
                            .anchorView(mAnchorView)
                            .contentView(tooltipView_r, 0)
                            .gravity(Gravity.BOTTOM)
                            .dismissOnOutsideTouch(true)
                            .margin(AppUtils.dpToPx(20f))
                            .modal(false)
                            .build();
                    String recipeHid = hid;
                    tooltipView_r.setOnClickListener(clickedView -> {
                        if (recipeHid != null) {
                            try {
                                Intent intent = new Intent(requireActivity(), Ac_Recipe.class);
                                intent.putExtra("hid", recipeHid);
                                startActivity(intent);
                            } catch (Exception e) {
                                Logger.recordException(e);
                            }
                        }
                        recipeTooltip.dismiss();
                    });
                    String recipePicUrl = recipeImageUrl;
                    if (recipeImageUrl == null) {
                        recipePicUrl = "-1";
                    }
                    ImageLoader.LoadImage(getActivity(), (ImageView) recipeTooltip.findViewById(R.id.img_tooltip_recipe), recipePicUrl, R.drawable.defpic, true);
                    recipeTooltip.show();
                    break;
                }
                case 4: { // location
                    String locationName = clickableArea.b;
                    String locationImageUrl = null;
                    String locationUrl = null;
                    StoryPlace placeLink = clickableArea.f;
                    // A place link supplies the name, the target URL and the image. Without a
                    // link, or without an image, the tooltip's image view is hidden below.
                    if (placeLink != null) {
                        locationName = placeLink.a;
                        locationUrl = placeLink.b;
                        locationImageUrl = placeLink.c;
                        if (locationImageUrl == null) {
                            locationImageUrl = null;
                        }
                    }
                    View tooltipView_l = getLayoutInflater().inflate(R.layout.story_view_layout_tooltip_location, (ViewGroup) getView(), false);
                    TextView locationNameTextView = tooltipView_l.findViewById(R.id.txt_tooltip_location_name);
                    locationNameTextView.setText(locationName);
                    SimpleTooltip locationTooltip = new SimpleTooltip.Builder(requireContext())
                            .anchorView(mAnchorView)
                            .contentView(tooltipView_l, 0)
                            .gravity(Gravity.BOTTOM)
                            .dismissOnOutsideTouch(true)
                            .margin(AppUtils.dpToPx(20f))
                            .modal(false)
                            .build();
                    String locationUrlFinal = locationUrl;
                    tooltipView_l.setOnClickListener(clickedView -> {
                        // A null URL makes the tap only dismiss the tooltip. Otherwise the URL
                        // goes to an ACTION_VIEW intent, and a failure to start it is logged.
                        if (locationUrlFinal != null) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(locationUrlFinal));
                                startActivity(intent);
                            } catch (Exception e) {
                                Logger.recordException(e);
                            }
                        }
                        locationTooltip.dismiss();
                    });
                    if (locationImageUrl != null) {
                        ImageLoader.LoadImage(getActivity(), (ImageView) locationTooltip.findViewById(R.id.img_tooltip_location), locationImageUrl, ja.burhanrashid52.photoeditor.R.drawable.story_location, true);
                    } else {
                        locationTooltip.findViewById(R.id.img_tooltip_location).setVisibility(View.GONE);
                    }
                    locationTooltip.show();
                    break;
                }
                case 5: { // url
                    String urlName = clickableArea.b;
                    String url = clickableArea.g;
                    View tooltipView_u = getLayoutInflater().inflate(R.layout.story_view_layout_tooltip_url, (ViewGroup) getView(), false);
                    TextView urlNameTextView = tooltipView_u.findViewById(R.id.txt_tooltip_url_name);
                    urlNameTextView.setText(urlName);
                    SimpleTooltip urlTooltip = new SimpleTooltip.Builder(requireContext())
                            .anchorView(mAnchorView)
                            .contentView(tooltipView_u, 0)
                            .gravity(Gravity.BOTTOM)
                            .dismissOnOutsideTouch(true)
                            .margin(AppUtils.dpToPx(20f))
                            .modal(false)
                            .build();
                    tooltipView_u.setOnClickListener(clickedView -> {
                        if (url != null) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                Logger.recordException(e);
                            }
                        }
                        urlTooltip.dismiss();
                    });
                    urlTooltip.show();
                    break;
                }
                case 6: { // papad
                    String papadName = clickableArea.b;
                    JSONObject papadJson = null;
                    String papadImageUrl = null;
                    // h is parsed as JSON here, and malformed text throws to the outer catch
                    // before any tooltip appears.
                    if (clickableArea.h != null) {
                        papadJson = new JSONObject(clickableArea.h);
                        papadImageUrl = clickableArea.i;
                        if (papadImageUrl == null) {
                            papadImageUrl = null;
                        }
                    }
                    View tooltipView_pd = getLayoutInflater().inflate(R.layout.story_view_layout_tooltip_papad, (ViewGroup) getView(), false);
                    TextView papadNameTextView = tooltipView_pd.findViewById(R.id.txt_tooltip_papad_name);
                    papadNameTextView.setText(papadName);
                    SimpleTooltip papadTooltip = new SimpleTooltip.Builder(requireContext())
                            .anchorView(mAnchorView)
                            .contentView(tooltipView_pd, 0)
                            .gravity(Gravity.BOTTOM)
                            .dismissOnOutsideTouch(true)
                            .margin(AppUtils.dpToPx(20f))
                            .modal(false)
                            .build();
                    JSONObject config = papadJson;
                    // Uses the same {"oc": {url: config}} wrapping as the code-2 see-more action,
                    // and does nothing while the actions handler is null.
                    tooltipView_pd.setOnClickListener(clickedView -> {
                        try {
                            if (config != null && mActionsCore != null && config.has("url")) {
                                String url = config.getString("url");
                                mActionsCore.handleConfig(new JSONObject().put("oc", new JSONObject().put(url, config)), url);
                            }
                        } catch (Exception e) {
                            Logger.recordException(e);
                        }
                        papadTooltip.dismiss();
                    });
                    if (papadImageUrl != null) {
                        ImageLoader.LoadImage(getActivity(), (ImageView) papadTooltip.findViewById(R.id.img_tooltip_papad), papadImageUrl, R.drawable.blank, true);
                    } else {
                        papadTooltip.findViewById(R.id.img_tooltip_papad).setVisibility(View.GONE);
                    }
                    papadTooltip.show();
                    break;
                }
                default: {
                    // Any other a shows a fixed update message; tapping it opens the app's store
                    // page through the store helper.
                    View tooltipView_d = getLayoutInflater().inflate(R.layout.story_view_layout_tooltip_default, (ViewGroup) getView(), false);
                    TextView defaultTextView = tooltipView_d.findViewById(R.id.txt_tooltip_default);
                    defaultTextView.setText("برای استفاده اپلیکیشن نمونه را به روزرسانی نمایید");
                    SimpleTooltip defaultTooltip = new SimpleTooltip.Builder(requireContext())
                            .anchorView(mAnchorView)
                            .contentView(tooltipView_d, 0)
                            .gravity(Gravity.BOTTOM)
                            .dismissOnOutsideTouch(true)
                            .margin(AppUtils.dpToPx(20f))
                            .modal(false)
                            .build();
                    tooltipView_d.setOnClickListener(clickedView -> {
                        if (getActivity() == null) {
                            return;
                        }
                        BazaarHelper.openStorePage(getActivity(), "com.example.chef", BazaarHelper.bazaarWebUrl);
                        defaultTooltip.dismiss();
                    });
                    defaultTooltip.show();
                }
            }
            // Set only after a tooltip is shown, so the next missed tap consumes itself instead of
            // skipping.
            isClickableActive = true;
        } catch (Exception e){
            Logger.recordException(e);
        }
    }

    /**
     * Returns {index, centreX, centreY} for the first region that contains the touch, or {-1, 0,
     * 0} when none does or on an exception. Regions without a c corner array are skipped. Corners
     * are read as four (x, y) pairs from c[0] to c[7].
     */
    private int[] checkClickables(StoryClickArea[] clickableAreas, int x, int y){
        // -1 if not clicked, else index of touched clickableArea
        int[] result = new int[]{-1, 0, 0};
        try {
            int statusBarOffset = AppUtils.dpToPx(46, requireContext());
            for (int i = 0; i < clickableAreas.length; i++) {
                StoryClickArea clickableArea = clickableAreas[i];
                if(clickableArea.c != null) {
                    int x1, y1, x2, y2, x3, y3, x4, y4;
                    x1 = clickableArea.c[0];
                    y1 = clickableArea.c[1];
                    x2 = clickableArea.c[2];
                    y2 = clickableArea.c[3];
                    x3 = clickableArea.c[4];
                    y3 = clickableArea.c[5];
                    x4 = clickableArea.c[6];
                    y4 = clickableArea.c[7];
                    // Point-in-quadrilateral test. The touch y is first shifted up by the AppUtils.dpToPx(46,
                    // ...) offset. A point lies inside a convex quad whose corners come in order
                    // exactly when the four triangles it forms with the sides add up to the quad's
                    // area. Example: the square (0,0),(10,0),(10,10),(0,10) has area 100. The
                    // point (5,5) gives four triangles of 25 each, summing to 100, so it is
                    // inside. The point (15,5) gives 25+25+25+75 = 150, so it is outside.
                    double a1 = getTriangleArea(x, y - statusBarOffset, x1, y1, x2, y2);
                    double a2 = getTriangleArea(x, y - statusBarOffset, x2, y2, x3, y3);
                    double a3 = getTriangleArea(x, y - statusBarOffset, x3, y3, x4, y4);
                    double a4 = getTriangleArea(x, y - statusBarOffset, x1, y1, x4, y4);
                    double a5 = getTriangleArea(x1, y1, x2, y2, x4, y4);
                    double a6 = getTriangleArea(x2, y2, x3, y3, x4, y4);
                    // a5 and a6 split the quad along the diagonal from corner 2 to corner 4.
                    double a = a5 + a6; // total area of quadrilateral
                    double s = a1 + a2 + a3 + a4; // its area is the sum of all small triangles
                    // Exact equality works because integer coordinates make every area a whole
                    // multiple of 0.5, which a double holds exactly.
                    if (a == s) { // it is clicked, now do what ever
                        result[0] = i;
                        // The centre is the integer average of the corners, for example x values
                        // 0, 10, 10, 0 give 5. It becomes the tooltip anchor.
                        result[1] = (x1 + x2 + x3 + x4) / 4;
                        result[2] = (y1 + y2 + y3 + y4) / 4;
                        return result;
                    }
                }
            }
        } catch (Exception e){
            Logger.recordException(e);
        }
        return result;
    }

    /**
     * A utility method to calculate the area of a triangle
     */
    private double getTriangleArea(int x1, int y1, int x2, int y2, int x3, int y3) {
        // Half the absolute cross product. Example (0,0), (10,0), (0,10): |0 + 10*10 + 0| / 2 =
        // 50.
        return Math.abs(x1*(y2-y3) + x2*(y3-y1) + x3*(y1-y2))/2.0;
    }

    private boolean doClickables(MotionEvent event) {
        // Called on a short tap's ACTION_UP, after ACTION_DOWN has paused playback. A story
        // without regions, a miss and an error all resume playback. A hit keeps playback paused,
        // opens the tooltip and consumes the tap. A miss while a tooltip was active also consumes
        // the tap, so it only closes that context instead of skipping.
        try {
            if (viewModel.getPageStories(mFragmentPosition).get(mCurrentStoryIndex).l == null) {
                resumePlaying();
                return false;
            }
            // Raw screen coordinates are passed, and checkClickables shifts y by its 46 dp offset
            // before testing.
            int[] ints  = checkClickables(viewModel.getPageStories(mFragmentPosition).get(mCurrentStoryIndex).l, (int) event.getRawX(), (int) event.getRawY());
            if (ints[0] != -1) {
                isClickableClicked = true;
                pausePlaying();
                doClickOnClickable(viewModel.getPageStories(mFragmentPosition).get(mCurrentStoryIndex).l[ints[0]], ints[1], ints[2]);
                return true;
            } else {
                if (isClickableActive) {
                    isClickableClicked = false;
                    isClickableActive = false;
                    resumePlaying();
                    return true;
                } else {
                    resumePlaying();
                    return false;
                }
            }
        } catch (Exception e) {
            Logger.recordException(e);
            resumePlaying();
            return false;
        }
    }

    private void initSkipAndReverse(){
        View skip, reverse;
        // When PrefsProvider.isStoryRtl is false, right is skip and left is reverse, and skip gets twice the
        // horizontal weight (2:1).
        if (getContext() != null && PrefsProvider.isStoryRtl(getContext())) {
            skip = mView.findViewById(R.id.view_story_left);
            reverse = mView.findViewById(R.id.view_story_right);
        } else {
            skip = mView.findViewById(R.id.view_story_right);
            reverse = mView.findViewById(R.id.view_story_left);
            ConstraintLayout xLayout = mView.findViewById(R.id.rl_story);
            ConstraintSet xConstraints = new ConstraintSet();
            xConstraints.clone(xLayout);
            xConstraints.setHorizontalWeight(skip.getId(), 2.0F);
            xConstraints.setHorizontalWeight(reverse.getId(), 1.0F);
            xConstraints.applyTo(xLayout);
        }
        // Both areas get their click action and the same touch listener, and the touch listener
        // decides on ACTION_UP whether the click runs.
        skip.setOnClickListener(getSkipOnClickListener());
        reverse.setOnClickListener(getReverseOnClickListener());
        View.OnTouchListener onTouchListener = getSkipReverseOnTouchListener();
        reverse.setOnTouchListener(onTouchListener);
        skip.setOnTouchListener(onTouchListener);
    }

    private void initPauseImageView() {
        // The play button appears when the more dialog pauses playback. Tapping it resumes and
        // hides it, which also lets onResume and the dialog's dismiss listener resume later.
        mView.findViewById(R.id.img_story_play).setOnClickListener((v) -> {
            resumePlaying();
            mView.findViewById(R.id.img_story_play).setVisibility(View.GONE);
        });
    }

    private void LoadCurrentStoryPic(){
        // Starts the image request and marks it loading. If it is still loading after 300 ms, the
        // image is hidden and a spinner shown; 100 ms later the image is restored if the request
        // has ended by then. Example: an image ready at 250 ms never shows the spinner.
        mImageState = IMAGE_LOADING;

        ImageLoader.LoadStoryImage(this, getContext(), mStoryImage,
                viewModel.getPageStories(mFragmentPosition).get(mCurrentStoryIndex).b,
                copyPreviousStoryImageDrawable, getGlideRequestListener());

        new Handler().postDelayed(() -> {
            if (mImageState == IMAGE_LOADING) {
                mStoryImage.setVisibility(View.INVISIBLE);
                mView.findViewById(R.id.story_img_loading).setVisibility(View.VISIBLE);
                new Handler().postDelayed(() -> {
                    if (mImageState != IMAGE_LOADING) {
                        mStoryImage.setVisibility(View.VISIBLE);
                        mView.findViewById(R.id.story_img_loading).setVisibility(View.GONE);
                    }
                }, 100);
            }
        }, 300);
    }

    private RequestListener<Drawable> getGlideRequestListener(){
        try {
            // Captures mCurrentStoryIndex at request time and ignores results once the user has
            // moved to another story. Example: the request for story 2 finishes after the user
            // skipped to 3; since 2 != 3, neither the UI nor mImageState changes. Both callbacks
            // return false, so Glide still applies the result to the target itself.
            final int storyIndex = mCurrentStoryIndex;
            return new RequestListener() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                    if (storyIndex == mCurrentStoryIndex) {
                        changeUIState(SCREEN_UI_TYPE_LOADING_STORY_PIC_FAILED);
                        mImageState = IMAGE_FAILED;
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    return onImageReady((Drawable) resource, model, target, dataSource, isFirstResource);
                }

                public boolean onImageReady(Drawable arg0, Object arg1, Target arg2, DataSource arg3, boolean arg4) {
                    if (storyIndex == mCurrentStoryIndex) {
                        changeUIState(SCREEN_UI_TYPE_LOADING_ALL_FINISHED);
                        // If playback was requested before the image arrived, the bar starts here
                        // instead of in startPlaying.
                        if (mState == STATE_PLAYING) {
                            markStorySeen(mCurrentStoryIndex);
                            mStoriesProgressView.startAt(mCurrentStoryIndex);
                        }
                        mImageState = IMAGE_LOADED;
                    }
                    return false;
                }
            };
        } catch (Exception e){
            Logger.logSilently(e);
            return null;
        }
    }

    private void show_mainframe() {
        // Hides the whole transparent overlay, spinner and retry controls together.
        mView.findViewById(R.id.ll_loading_transparent).setVisibility(View.GONE);
    }

    private void show_loading() {
        mView.findViewById(R.id.ll_loading_transparent).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.newpbar_transparent).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.tv_error_transparent).setVisibility(View.GONE);
        mView.findViewById(R.id.retry_transparent).setVisibility(View.GONE);
        mView.findViewById(R.id.fr_retry_transparent).setVisibility(View.GONE);
        // Clearing the listener keeps the hidden retry frame from holding an action left over from
        // an earlier error.
        mView.findViewById(R.id.fr_retry_transparent).setOnClickListener(null);
    }

    private void show_error(String message, View.OnClickListener onClickListener) {
        mView.findViewById(R.id.ll_loading_transparent).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.newpbar_transparent).setVisibility(View.GONE);
        mView.findViewById(R.id.retry_transparent).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.fr_retry_transparent).setVisibility(View.VISIBLE);
        // A null message hides the error text but still shows the retry controls.
        if (message != null) {
            TextView tvErrorField = mView.findViewById(R.id.tv_error_transparent);
            tvErrorField.setText(message);
            tvErrorField.setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.tv_error_transparent).setVisibility(View.GONE);
        }
        mView.findViewById(R.id.fr_retry_transparent).setOnClickListener(onClickListener);
    }

    private void hideViews(int storyIndex){
        // Fades the progress bar and the top and bottom bars only if, 400 ms after the press, the
        // same story is still shown, playback is still paused, and no tooltip or drag is active. A
        // tap shorter than that resumes first, so it never fades. The fade lasts 300 ms, and
        // fillAfter keeps the views transparent until showViews.
        if (storyIndex != mCurrentStoryIndex) return;
        if (!isHidden && !isHiding && mState == STATE_PAUSED && !isClickableClicked && !isDragging) {
            new Handler().postDelayed(() -> {
                if (storyIndex != mCurrentStoryIndex) return;
                if (!isHidden && !isHiding && mState == STATE_PAUSED && !isClickableClicked && !isDragging) {
                    isHiding = true;
                    isShowing = false;
                    isHidden = false;
                    mView.findViewById(R.id.prg_stories).clearAnimation();
                    mView.findViewById(R.id.rel_story_top).clearAnimation();
                    mView.findViewById(R.id.rel_story_bottom).clearAnimation();

                    Animation a = new AlphaAnimation(1f, 0f);
                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isHiding = false;
                            isHidden = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    a.setDuration(300);
                    a.setFillAfter(true);
                    mView.findViewById(R.id.prg_stories).startAnimation(a);
                    mView.findViewById(R.id.rel_story_top).startAnimation(a);
                    mView.findViewById(R.id.rel_story_bottom).startAnimation(a);
                }
            }, 400);
        }
    }

    void showViews(){
        // Does nothing when the bars are fully shown or already fading in. During a fade-out it
        // cancels the animation, which restores the views at once. After a completed fade-out it
        // fades them back in over 200 ms.
        if (!isHidden &&
                !isHiding) return;
        if (isShowing) return;
        isShowing = true;
        if (isHiding) {
            mView.findViewById(R.id.prg_stories).clearAnimation();
            mView.findViewById(R.id.rel_story_top).clearAnimation();
            mView.findViewById(R.id.rel_story_bottom).clearAnimation();
            isHiding = false;
            isHidden = false;
            isShowing = false;
        } else {
            Animation a = new AlphaAnimation(0f, 1f);
            a.setAnimationListener(new Animation.AnimationListener() {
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
            a.setDuration(200);
            a.setFillAfter(true);
            mView.findViewById(R.id.prg_stories).startAnimation(a);
            mView.findViewById(R.id.rel_story_top).startAnimation(a);
            mView.findViewById(R.id.rel_story_bottom).startAnimation(a);
            isHidden = false;
        }
    }

    private void transNum(int value, TextView tv) {
        String finalValue;
        // Below 1000 the value is shown plainly formatted. Otherwise the thousands exponent picks
        // a suffix from kMGTPE, and the scaled value is truncated. Example: 1500 gives exponent 1
        // and 1.5, shown as 1k; 2,500,000 gives exponent 2 and 2.5, shown as 2M.
        if (value < 1_000) {
            finalValue = NumberFormatter.format(value);
        } else {
            int exp = (int) (Math.log(value) / Math.log(1_000));
            finalValue = NumberFormatter.format((int) (value / Math.pow(1_000, exp))) + ("" + "kMGTPE".charAt(exp - 1));
        }
        tv.setText(finalValue);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After 300 ms, resumes unless the play button is visible, so a pause chosen in the more
        // dialog survives leaving and returning. resumePlaying itself acts only from PAUSED or
        // STOPPED.
        new Handler().postDelayed(() -> {
            try {
                if (mView != null && mView.findViewById(R.id.img_story_play).getVisibility() != View.VISIBLE) {
                    resumePlaying();
                }
            } catch (Exception e){
                Logger.recordException(e);
            }
        }, 300);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only a playing page; any other stage is left as it is.
        pausePlaying();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Saves the current index under the user's a, so a recreated page starts there through
            // calculateStartPosition.
            viewModel.setSavedStoriesIndex(viewModel.getShowingUsers().get(mFragmentPosition).a, getCurrentStoryIndex());
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Disposing here means no events are handled between onStop and the next onStart,
            // which subscribes again.
            if (disposable != null) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        } catch (Exception e){
            Logger.recordException(e);
        }
    }
}

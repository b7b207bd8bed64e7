/*
 * Shows one picture or video post in a single Android activity, with its caption, likes, comments,
 * suggested content and optional pre-roll ads. onCreate takes the post from a view link, a
 * serialized list item or a "hid" extra. PictureLoadTask fetches missing details and video info
 * off the main thread; LoadPicture then builds the list header, the shared post views and either
 * the picture or the player, and onPictureLoad_finished starts suggestions, comments and an
 * interstitial. myPicture and picHid are shared by every step, while mComments, isLoadingMore,
 * canRequestMore and commentsNextUrl drive comment paging. The ad flags and isActivityPaused gate
 * video_initializer, the only place that builds video_player.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import ir.tapsell.plus.Alerts;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.rd.PageIndicatorView;
import com.quabemex.papad.AdListener;
import com.quabemex.papad.BannerAdView;
import com.quabemex.papad.BaseView;

import ir.zendatia.papillon.papillonchef.ui.components.autolink.AutoLinkTextView;
import ir.zendatia.papillon.papillonchef.ui.components.autolink.QuabeMexAutoLinkTextView;
import ir.zendatia.papillon.papillonchef.util2.AspectRatioImageViewWithDoubleTap;
import ir.zendatia.papillon.papillonchef.util2.CIMG3;
import ir.zendatia.papillon.papillonchef.util2.VideoQualitySelectionBottomSheet;
import ir.zendatia.papillon.papillonchef.util3.MultiPicRecyclerViewAdapter;
import ir.tapsell.plus.AdHolder;
import ir.tapsell.plus.AdRequestCallback;
import ir.tapsell.plus.AdShowListener;
import ir.tapsell.plus.LocalDatabase;
import ir.tapsell.plus.MediaPostMapper;
import ir.tapsell.plus.MentionAttacher;
import ir.tapsell.plus.Permissions;
import ir.zendatia.papillon.papillonchef.util3.GlideApp;
import ir.zendatia.papillon.papillonchef.util2.OnPictureDataChanged;
import ir.zendatia.papillon.papillonchef.util2.OnSpecialClickListener;
import ir.tapsell.plus.MediaPostDetail;
import ir.tapsell.plus.MediaPostUtils;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.tapsell.plus.MediaPost;
import ir.tapsell.plus.TapsellPlus;
import ir.tapsell.plus.TapsellPlusBannerType;
import ir.tapsell.plus.PicOptionsDialog;
import ir.tapsell.plus.LikeHelper;
import ir.tapsell.plus.DrawableTintUtil;
import ir.tapsell.plus.VideoQuality;
import ir.tapsell.plus.CommentOptionsDialog;
import ir.tapsell.plus.LikeAnimations;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;
import ir.tapsell.plus.ReportDialogs;
import ir.tapsell.plus.OnCommentActionListener;
import ir.tapsell.plus.VideoDownloadDialog;
import ir.zendatia.papillon.papillonchef.util2.OnCommentsClosedOrOpened;
import ir.tapsell.plus.RecipeListParser;
import ir.tapsell.plus.VideoTokenAuthenticator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields hold the loaded post, the comment paging state, the reply target, the player state
 * and the ad progress. The main thread reads and writes them, except where a background task's
 * doInBackground sets them (PictureLoadTask for the post and video data, CommentsLoadTask for the
 * paging fields).
 */
public class Ac_Picture extends AppCompatActivity {
    static final String ENCODED_VALUE = ".N,kSqJ5Rha=Iv38PZo1zY'";
    /**
     * Server id of the shown post. onCreate sets it from the link path, the serialized post or the
     * "hid" extra, and it is replaced by myPicture.a once a post is parsed. It fills the
     * placeholder in every request URL built here: likers, media details, video info, suggestions,
     * comment pages and comment sending.
     */
    String picHid;
    /**
     * Set only in the "hid" fallback path of onCreate. updateCaption uses it with myPicture.y to
     * look up text in LocalDatabase and put it before the caption, and skips that lookup while it
     * is null.
     */
    String recipe_hid;
    /**
     * The post being shown. It is null until onCreate or PictureLoadTask maps, parses or creates a
     * post, and a failed load sets it back to null so that a retry fetches it again. isVideo
     * treats a null value as not a video.
     */
    MediaPostDetail myPicture;
    /**
     * One map per playable quality, with "quality", "url", "name" and "size" keys, kept in the
     * order the server listed them and with "auto" left out. PictureLoadTask fills it and
     * loadVideoStuff turns it into video_infoList.
     */
    ArrayList<HashMap<String, String>> myVideo;
    /**
     * Width and height separated by "x", as in "1280x720", copied from the video info response.
     * getVideoHeight parses it and falls back to 16:9 when it is null or malformed.
     */
    String videoDimension;
    /**
     * Backing list of CommentAdapter. Each map holds one parsed comment with keys such as "id",
     * "approved_date", "content", "totp", "replied_id" and the "u_" and "ru_" user fields. The
     * last entry's id and approved date seed the next page request, and an empty list makes
     * CommentsLoadTask request the first page.
     */
    ArrayList<HashMap<String, String>> mComments;
    /**
     * True while a CommentsLoadTask is pending. It is set before each task starts and cleared at
     * the end of showComments, so the scroll listener and the retry button never start a second
     * page in parallel.
     */
    boolean isLoadingMore;
    /**
     * Whether another comment page may be requested. CommentsLoadTask sets it from "next_url" and
     * "opag", and a non-200 response clears it. showComments clears it after repeated failures,
     * and the retry button sets it again.
     */
    boolean canRequestMore;
    /**
     * Id of the comment being answered, sent as "replied_id" by SendCommentTask; null means a
     * top-level comment. A row's reply action sets it, and tapping the reply banner or a
     * successful send clears it.
     */
    String reply_to_comment_id;
    /**
     * Hid of the author of the comment being answered. canSendComment compares it with the
     * logged-in user's hid and refuses a reply to one's own comment. It is cleared together with
     * reply_to_comment_id.
     */
    String reply_to_comment_user_hid;
    /**
     * The "ad" object from the video info response, or null when it is absent or cannot be read.
     * video_loadAd reads its "type", "duration", "url", "onclick", "ad_unit_id", "ad_format" and
     * "banner_type" fields to choose a pre-roll.
     */
    JSONObject videoAd;
    /**
     * Comment list. Position 0 is the picture or video header and the footer follows the last
     * comment, so comment i sits at list position i + 1.
     */
    ListView listView;
    //video player
    /**
     * Determines if the app has firstly entered into this activity, so that the video can be
     * auto-started - if needed.
     */
    boolean video_firstLoading = true;
    //video player
    PlayerView video_simplePlayerView;
    //video player
    SimpleExoPlayer video_player;
    /**
     * Static, so one cache on the "exo" folder under the app cache directory is shared by every
     * instance of this screen for the life of the process. The first network bind in
     * video_bindNewVideoToPlayer creates it.
     */
    static SimpleCache video_cache;
    //video player
    List<VideoQuality> video_infoList;
    //video player
    long video_seekTimeStop;
    //video player
    boolean isVideoInitialized = false;
    /**
     * Set when the first ad response arrives, so a repeated load callback cannot start a second
     * countdown to playback.
     */
    boolean adLoaded = false;
    /**
     * Set by the first ad failure of any kind. Later failure callbacks and a late successful
     * response see it and do nothing, and onPause and onResume treat it as the ad being over.
     */
    boolean adFailedToLoad = false;
    /**
     * Set when a shown ad's duration timer ends, just before playback starts. onPause and onResume
     * use it to tell a finished ad from one still on screen.
     */
    boolean adFinished = false;
    /**
     * Set by onPause only while an ad is still running, that is neither failed nor finished. While
     * it is true video_initializer builds nothing, so a timer that fires in the background cannot
     * start playback. onResume clears it.
     */
    boolean isActivityPaused = false;
    //video player
    VideoQuality video_currentVideo;
    /**
     * Background colour of the root view, captured in loadVideoStuff before fullscreen paints it
     * black. 0 means no colour was captured, and video_playerPortraitConfig then leaves the
     * background black.
     */
    int video_def_color = 0;
    /**
     * Player height in pixels for portrait mode, computed in updateVideoHeight.
     * video_playerPortraitConfig applies it again when leaving fullscreen.
     */
    int video_sHeight = 0;
    /**
     * Created in initListView. showComments calls notifyDataSetChanged on it after adding a page
     * to mComments.
     */
    CommentAdapter adapter;
    /**
     * Number of consecutive failed comment loads; any successful page resets it to 0. Once it
     * exceeds four, the next failure turns off automatic paging and leaves only the retry button.
     */
    int comment_retry_attempt = 0;
    /**
     * Position of this post in the caller's list, read from the "picture_position" extra, and
     * handed to LikeHelper. It is -1 when the extra is absent, and then caption and name changes
     * are not reported back through setResult.
     */
    int picturePositionInAdapter = -1;
    String commentsNextUrl = null;
    /**
     * Download details ("state", "url", "name") when the video info marks saving as allowed,
     * otherwise null. It controls the download button and names the local file that videoIsSaved
     * looks for.
     */
    public HashMap<String, String> saveVideoInfo;

    /**
     * Builds the whole post screen once myPicture is set. initListView runs first because its
     * header layout depends on isVideo and it creates the adapter that later comment loads use.
     * loadSharedStuff then fills the views common to both media kinds, the picture or video part
     * is built, and the follow-up loads start. Any exception is logged and the remaining steps are
     * skipped.
     */
    private void LoadPicture() {
        try {
            // Nothing is built when Helper.isActivityPresent(this) returns false. This method is
            // reached both from onCreate and from PictureLoadTask's onPostExecute after the
            // network wait.
            if (!Helper.isActivityPresent(this)) {
                return;
            }

            initListView();
            loadSharedStuff();

            if (!isVideo())
                loadPicStuff();
            else
                loadVideoStuff();

            onPictureLoad_finished();

        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Returns whether a comment may be sent, showing a message for the first failing check: login,
     * replying to oneself, connectivity, then length. The caller passes the text with all spaces
     * removed, so length counts only non-space characters. "a b" becomes "ab" (2) and is refused
     * as too short, while 3 to 400 characters pass.
     */
    private boolean canSendComment(String content) {
        if (!UserSession.isLoggedIn(getApplicationContext())) {
            // A user who is not logged in gets a D_LR dialog with a message. The dialog is shown
            // only when its window exists, and the method returns false either way.
            Dialog dialog = new D_LR(this,
                    "\u0628\u0631\u0627\u06cc \u0627\u0631\u0633\u0627\u0644 \u0646\u0638\u0631 \u0628\u0627\u06cc\u062f \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u062e\u0648\u062f \u0634\u0648\u06cc\u062f.\n" +
                    "\u0627\u06af\u0631 \u0642\u0628\u0644\u0627 \u0639\u0636\u0648 \u0634\u062f\u0647 \u0627\u06cc\u062f \u0628\u0627 \u0644\u0645\u0633 \u0648\u0631\u0648\u062f\u060c \u0627\u062f\u0627\u0645\u0647 \u062f\u0647\u06cc\u062f \u062f\u0631 \u063a\u06cc\u0631 \u0627\u06cc\u0646\u0635\u0648\u0631\u062a \u0627\u0632 \u0637\u0631\u06cc\u0642 \u06af\u0632\u06cc\u0646\u0647 \u062b\u0628\u062a \u0646\u0627\u0645 \u0639\u0636\u0648 \u0634\u0648\u06cc\u062f.");
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
            return false;
        }
        //check if replying to our own comment
        if (reply_to_comment_user_hid != null) {
            if (reply_to_comment_user_hid.equals(UserSession.getHid(getApplicationContext()))) {
                Toast.makeText(getApplicationContext(), "\u0627\u0645\u06a9\u0627\u0646 \u067e\u0627\u0633\u062e \u0628\u0647 \u0646\u0638\u0631 \u062e\u0648\u062f\u062a\u0627\u0646 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        // Sending stops here when NetworkUtils.ensureConnected reports no connection. The login
        // and self-reply checks before it need no network.
        if (!NetworkUtils.ensureConnected(getApplicationContext())) {
            return false;
        }

        if (content.equals("")) {
            Toast.makeText(getApplicationContext(), "\u0644\u0637\u0641\u0627 \u0646\u0638\u0631 \u062e\u0648\u062f \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f", Toast.LENGTH_LONG).show();
            return false;
        } else if (content.length() < 3) {
            Toast.makeText(getApplicationContext(), "\u0646\u0638\u0631 \u0634\u0645\u0627 \u06a9\u0648\u062a\u0627\u0647 \u062a\u0631 \u0627\u0632 \u062d\u062f \u0645\u062c\u0627\u0632 \u0627\u0633\u062a", Toast.LENGTH_LONG).show();
            return false;
        } else if (content.length() > 400) {
            Toast.makeText(getApplicationContext(), "\u0646\u0638\u0631 \u0634\u0645\u0627 \u0628\u0644\u0646\u062f \u062a\u0631 \u0627\u0632 \u062d\u062f \u0645\u062c\u0627\u0632 \u0627\u0633\u062a", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Half the screen width, which gives a 2:1 box; on a screen 1080 pixels wide the ad area is
     * 540 pixels tall. updateVideoHeight uses it when its argument is true.
     */
    private int getAdHeight(int screen_width) {
        return screen_width / 2;
    }

    /**
     * Builds a new OkHttp client for video streaming on every call.
     * NetworkUtils.installIsrgRootCert runs on the builder first. VideoTokenAuthenticator is set
     * as the authenticator that OkHttp consults when the server answers with an authentication
     * challenge.
     */
    private OkHttpClient getCustomOkHttpClient() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        NetworkUtils.installIsrgRootCert(this, okHttpClientBuilder);

        // These timeouts are set after installIsrgRootCert has run on the same builder. A later
        // call on the builder replaces an earlier one, so these values win over any timeouts set
        // there.
        return okHttpClientBuilder
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .authenticator(new VideoTokenAuthenticator(this))
                .build();
    }

    /**
     * Player height for a screen width. It keeps the video's aspect ratio but clamps it between
     * 1.78:1 and 3:4. For width 1080: "1280x720" has ratio 1.7778, just under the limit, and gives
     * 607; "1920x800" (2.4) is clamped to 1080 / 1.78 = 606; "720x1280" (0.5625) is clamped to
     * 1080 / 0.75 = 1440. A null dimension keeps the 16:9 default, 1080 * 9 / 16 = 607.
     */
    private int getVideoHeight(int screen_width) {
        int height = screen_width * 9 / 16;
        try {
            if (videoDimension != null) {
                // A missing "x", a non-numeric part or a single part throws, and the catch
                // restores the 16:9 height. A zero height does not throw: the double division
                // gives Infinity, which is above 1.78 and is clamped to width / 1.78.
                String[] arr = videoDimension.split("x");
                int width = Integer.parseInt(arr[0]);
                int intHeight = Integer.parseInt(arr[1]);
                double ratio = (double) width / intHeight;
                if (ratio > 1.78) {
                    height = (int) (screen_width / 1.78);
                } else if (ratio < 0.75) {
                    height = (int) (screen_width / 0.75);
                } else {
                    height = (int) (screen_width / ratio);
                }
            }

        } catch (Exception e) {
            Logger.recordException(e);
            height = screen_width * 9 / 16;
        }
        return height;
    }

    /**
     * Permissions.canReadImages alone decides read access. videoIsSaved depends on it before it
     * looks for a downloaded file.
     */
    private boolean hasStorageReadPermission() {
        return Permissions.canReadImages(this);
    }

    /**
     * On Android 13 (TIRAMISU) and later this returns true without checking anything. Below that
     * it returns false while WRITE_EXTERNAL_STORAGE is missing and, when request is true, asks for
     * it with request code 70. The answer arrives in onRequestPermissionsResult.
     */
    private boolean hasStorageWritePermission(boolean request) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (request) {
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale), 70);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hides only the comments title row. sendStuff calls it when the post's comment state is 10 or
     * 20.
     */
    private void hideCommentsSection() {
        findViewById(R.id.ll_comments_title).setVisibility(View.GONE);
    }

    /**
     * Hides the soft keyboard attached to the view's window. A missing InputMethodManager is
     * skipped, and any failure is logged rather than thrown.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Starts the first comment page. mComments is reset to an empty list, so the new
     * CommentsLoadTask keeps "0" as the last id and date and builds the first-page URL.
     * isLoadingMore is set before the task starts, so scrolling cannot start another page
     * meanwhile. sendStuff also runs here and wires the comment input for the post's comment
     * state.
     */
    private void initAndLoadComments() {
        // show the comments title
        findViewById(R.id.ll_comments_title).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_loading_more).setVisibility(View.VISIBLE);
        sendStuff();
        mComments = new ArrayList<>();
        isLoadingMore = true;
        CommentsLoadTask commentsLoadTask = new CommentsLoadTask();
        commentsLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Initializes the ListView that we use for displaying our posts.
     */
    private void initListView() {
        // Prepares the comment list: header, footer, adapter, the landscape animations of the
        // comment bar, the paging scroll listener and two ad boxes. Paging is allowed until a
        // response says otherwise.
        canRequestMore = true;
        mComments = new ArrayList<>();
        listView = findViewById(R.id.listview);
        // The header layout differs for videos, so myPicture must already be set when this runs.
        // The header is added with null data and marked not selectable.
        if (!isVideo()) {
            listView.addHeaderView(getLayoutInflater()
                    .inflate(R.layout.c_picture_header, null), null, false);
        } else {
            listView.addHeaderView(getLayoutInflater()
                    .inflate(R.layout.c_video_header, null), null, false);
        }
        // The footer is added before setAdapter, so the list positions are: header at 0, comments
        // at 1 to n, footer at n + 1.
        listView.addFooterView(getLayoutInflater()
                .inflate(R.layout.c_picture_footer, null), null, false);
        // Finally, attach the adapter to the list.
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
        // Slide-in and slide-out for the comment input bar, used only for videos in landscape. The
        // bar becomes visible when the slide-in starts and gone when the slide-out ends, so its
        // visibility shows which animation ran last.
        final Animation in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_from_bottom_sendcomment);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                findViewById(R.id.ll_sendcomment).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        final Animation out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_to_bottom);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.ll_sendcomment).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // In landscape video mode the bar slides in once more than one list row is visible,
            // meaning the header plus at least part of a comment. It slides out when only the
            // header row shows. The opposite animation is cancelled before the other starts, and
            // the visibility checks keep the same animation from restarting on every scroll
            // callback.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isVideo()) {
                    try {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            if (visibleItemCount > 1 && findViewById(R.id.ll_sendcomment).getVisibility() == View.GONE) {
                                out.cancel();
                                findViewById(R.id.ll_sendcomment).startAnimation(in);

                            } else if (visibleItemCount <= 1 && findViewById(R.id.ll_sendcomment).getVisibility() == View.VISIBLE) {
                                in.cancel();
                                findViewById(R.id.ll_sendcomment).startAnimation(out);
                            }
                        }
                    } catch (Exception e) {
                        Logger.recordException(e);
                    }
                }
            }

            // Loads the next comment page when scrolling reaches the last comment. Comment i is at
            // position i + 1, so with 10 comments the last one is at 10, and lastVisible >=
            // mComments.size() (10) fires there or on the footer at 11. lastVisible > 0 skips the
            // case where only the header is visible. commentsNextUrl, canRequestMore and
            // isLoadingMore must all allow another request, and any exception is ignored.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int lastVisible = listView.getLastVisiblePosition();
                //if loading is still going, ignore
                try {
                    if (commentsNextUrl != null && canRequestMore && lastVisible > 0) {
                        if (lastVisible >= mComments.size() && !isLoadingMore) {
                            isLoadingMore = true;
                            CommentsLoadTask commentsLoadTask = new CommentsLoadTask();
                            commentsLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // add ads
        LinearLayout ll_banner_1 = findViewById(R.id.ll_adbox1);
        // Each box is filled by AdManager.loadAdIntoLayout under its own placement key. The call
        // does not wait for the comment or suggestion loads.
        LinearLayout ll_banner_2 = findViewById(R.id.ll_adbox2);
        // preparing ad_boxes
        AdManager.loadAdIntoLayout(this, "ad_state_banner_picture_1", ll_banner_1);
        AdManager.loadAdIntoLayout(this, "ad_state_banner_picture_2", ll_banner_2);
    }

    /**
     * Sets up the three suggestion tabs and selects a random one first: 0 for pictures, 1 for
     * recipes, 2 for articles, as showType maps them. Tapping the tab whose section is already
     * visible does nothing, and tapping another switches to it. SuggestionsTask can still hide a
     * tab later when its section has no data.
     */
    private void initSuggestions() {
        final TextView type_picture, type_recipe, type_article;
        type_picture = findViewById(R.id.type_picture);
        type_recipe = findViewById(R.id.type_recipe);
        type_article = findViewById(R.id.type_article);
        Random rnd = new Random();
        showType(rnd.nextInt(3), type_picture, type_recipe, type_article);

        type_picture.setOnClickListener(view -> {
            if (findViewById(R.id.sugpics).getVisibility() == View.VISIBLE) {
            } else
                showType(0, type_picture, type_recipe, type_article);
        });
        type_recipe.setOnClickListener(view -> {
            if (findViewById(R.id.maincard_sugrecipes).getVisibility() == View.VISIBLE) {
            } else
                showType(1, type_picture, type_recipe, type_article);
        });
        type_article.setOnClickListener(view -> {
            if (findViewById(R.id.sugarticles).getVisibility() == View.VISIBLE) {
            } else
                showType(2, type_picture, type_recipe, type_article);
        });
    }

    /**
     * Asks AdManager to show an interstitial under the picture-screen key half a second later. The
     * Handler is created on the main thread here, so the delayed call also runs there.
     */
    private void interstitialAd() {
        new Handler().postDelayed(() -> AdManager.maybeShowInterstitial(this, "ad_state_interstitial_picture"), 500L);
    }

    /**
     * A post is a video when myPicture.i equals 2. onCreate sets that value itself for video links
     * before anything is loaded, so video links are treated as videos from the start.
     */
    private boolean isVideo() {
        return myPicture != null && myPicture.i == 2;
    }

    /**
     * Builds the picture part: a single image when myPicture.g is null, otherwise a pager with a
     * page indicator. Both use one click handler, where a long press opens the options dialog and
     * a double tap likes. Errors are logged, and the rest of the screen stays as built.
     */
    private void loadPicStuff() {
        try {
            if (!Helper.isActivityPresent(this)) {
                return;
            }
            // A nonzero myPicture.v is applied as the image frame's height in pixels; 0 keeps the
            // layout's own height.
            if (myPicture.v != 0) {
                FrameLayout f = findViewById(R.id.fr_image);
                f.getLayoutParams().height = myPicture.v;
            }

            AspectRatioImageViewWithDoubleTap pictureImageView = findViewById(R.id.img_picture);
            ImageView likeAnim = findViewById(R.id.img_big_like);
            TextView tv_like = findViewById(R.id.tv_like_num);
            ImageView likeIcon = findViewById(R.id.img_like);
            UserSession.isLoggedIn(getApplicationContext());
            // One listener object serves the single image view and is passed to the pager adapter,
            // so a long press and a double tap act the same on every page.
            OnSpecialClickListener onSpecialClickListener = new OnSpecialClickListener() {
                @Override
                public void onLongClick(MotionEvent event) {
                    // The options dialog's callbacks set myPicture.l to 1 when comments are opened
                    // and to 2 when they are closed. These are values that sendStuff and
                    // showComments compare against.
                    Dialog dialog = new PicOptionsDialog(Ac_Picture.this, myPicture, new OnCommentsClosedOrOpened() {
                        @Override
                        public void onClosed() {
                            myPicture.l = 2;
                        }

                        @Override
                        public void onOpened() {
                            myPicture.l = 1;
                        }
                    }, new OnPictureDataChanged() {
                        @Override
                        public void onCaptionChanged(String caption) {
                            // The new caption is trimmed and the flag s is cleared, so
                            // updateCaption shows the full text without the tap-to-expand span.
                            // setChangeCaptionResult then reports the change to the caller.
                            myPicture.e = caption.trim();
                            myPicture.s = false;
                            updateCaption();
                            setChangeCaptionResult(caption);
                        }

                        @Override
                        public void onNameChanged(String name) {
                            // Stores the new name, refreshes both title views and reports the
                            // change to the caller when a list position is known.
                            myPicture.d = name;
                            updateName();
                            setChangeNameResult(name);
                        }
                    }
                    );
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                }

                @Override
                public void onSingleClick(MotionEvent event) {
                }

                @Override
                public void onDoubleClick(MotionEvent event) {
                    // The heart animation plays on every double tap. A like is sent only when
                    // myPicture.q shows the post as not yet liked, so a double tap never unlikes.
                    LikeAnimations.popHeart(getApplicationContext(), likeAnim);
                    if (myPicture.q) //liked before
                    {
                        return;
                    }
                    LikeHelper.like(Ac_Picture.this, myPicture, likeIcon, tv_like, picturePositionInAdapter);
                }
            };
            ViewPager2 view_pager = findViewById(R.id.multi_pic_view_pager);
            PageIndicatorView circleIndicator = findViewById(R.id.pageIndicatorView);
            // A null myPicture.g selects the single-image layout, loaded from myPicture.f with
            // R.drawable.defpic as placeholder. The pager views are hidden, so only one of the two
            // layouts is visible.
            if (myPicture.g == null) // This is not a multi picture
            {
                pictureImageView.setVisibility(View.VISIBLE);
                view_pager.setVisibility(View.GONE);
                findViewById(R.id.multi_pic_view_pager_parent).setVisibility(View.GONE);
                circleIndicator.setVisibility(View.GONE);
                pictureImageView.setOnSpecialClickListener(onSpecialClickListener);
                ImageLoader.LoadImage(this, pictureImageView, myPicture.f, R.drawable.defpic, false);

            } else {
                // The indicator gets one dot per entry of myPicture.g. The page callback stores
                // the selected page in myPicture.h, the same field used below to open the pager on
                // its previous page.
                circleIndicator.setCount(myPicture.g.size());
                view_pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }

                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        myPicture.h = position;
                        circleIndicator.setSelection(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        super.onPageScrollStateChanged(state);
                    }
                });
                // Keeps one page on each side of the current one built, so a swipe to a neighbour
                // shows a page that is already laid out.
                view_pager.setOffscreenPageLimit(1);
                view_pager.setAdapter(new MultiPicRecyclerViewAdapter(this, null,
                        myPicture.g, null, onSpecialClickListener, false));
                // Opens on page myPicture.h without animation. If that throws, the pager, the
                // indicator and myPicture.h all fall back to the first page.
                try {
                    view_pager.setCurrentItem(myPicture.h, false);
                    circleIndicator.setSelected(myPicture.h);
                } catch (Exception e) {
                    view_pager.setCurrentItem(0, false);
                    circleIndicator.setSelected(0);
                    myPicture.h = 0;
                    Logger.logSilently(e);
                }
                pictureImageView.setVisibility(View.GONE);
                circleIndicator.setVisibility(View.VISIBLE);
                findViewById(R.id.multi_pic_view_pager_parent).setVisibility(View.VISIBLE);
                view_pager.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Fills the parts common to pictures and videos: title, date, author, like and comment counts,
     * caption, like button and the options menu. The author fields are copied into locals first,
     * so the profile listener opens the author as loaded here even if myPicture is replaced later.
     */
    private void loadSharedStuff() {
        try {
            if (!Helper.isActivityPresent(this)) {
                return;
            }
            picHid = myPicture.a;

            String userName = myPicture.m;
            String userHid = myPicture.n;
            String userColor = myPicture.o;
            String userPicUrl = myPicture.p;

            updateName();

            TextView date = findViewById(R.id.tv_picture_date);
            // A null date string hides the date view instead of showing an empty one.
            String str = myPicture.b;
            if (str != null) {
                date.setText(str);
            } else {
                date.setVisibility(View.GONE);
            }

            TextView userName_tv = findViewById(R.id.tv_user_displayname);
            userName_tv.setText(userName);

            TextView like_num = findViewById(R.id.tv_like_num);
            like_num.setText(myPicture.x);

            TextView comment_num = findViewById(R.id.tv_comment_num);
            comment_num.setText(myPicture.w);
            // Tapping the comment count shows myPicture.k, formatted by NumberFormatter, in a
            // toast.
            comment_num.setOnClickListener(v -> Toast.makeText(getApplicationContext(), NumberFormatter.format(myPicture.k), Toast.LENGTH_LONG).show());

            // The likers list opens only when myPicture.j is above 0. Its title includes that
            // count, and it loads from the likers endpoint with picHid in its placeholder.
            like_num.setOnClickListener(v -> {
                if (myPicture.j > 0) {
                    Intent user_list_intent = new Intent(this, Ac_UserList.class);
                    user_list_intent.putExtra("title", "\u0644\u0627\u06cc\u06a9 \u06a9\u0646\u0646\u062f\u0647 \u0647\u0627 (" + NumberFormatter.format(myPicture.j) + ")");
                    user_list_intent.putExtra("islikers", true);
                    user_list_intent.putExtra("url", "https://api.kitchenapp.example/v1/media/likers/@pic_hid".replace("@pic_hid", picHid));
                    startActivity(user_list_intent);
                }
            });

            updateCaption();

            View.OnClickListener user_onclick = v -> {
                Intent profile_intent = new Intent(this, Ac_UP.class);
                profile_intent.putExtra("name", userName);
                profile_intent.putExtra("hid", userHid);
                profile_intent.putExtra("pic_url", userPicUrl);
                profile_intent.putExtra("color", userColor);
                startActivity(profile_intent);
            };

            ImageView likeIcon = findViewById(R.id.img_like);
            CIMG3 userPic = findViewById(R.id.img_user_pic);
            userPic.setOnClickListener(user_onclick);
            userName_tv.setOnClickListener(user_onclick);

            ImageLoader.LoadProfileImage(this, userPic, userPicUrl);
            // The first like icon follows myPicture.q. The click handler below uses the same flag
            // to choose between LikeHelper.like and LikeHelper.unlike, and LikeHelper receives the
            // icon and count views to update.
            if (myPicture.q) {
                likeIcon.setImageResource(R.drawable.like_on);
            } else {
                likeIcon.setImageResource(R.drawable.like_off);
            }
            findViewById(R.id.img_like).setOnClickListener(v -> {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
                if (!myPicture.q) { //not yet liked
                    LikeHelper.like(Ac_Picture.this, myPicture, likeIcon, like_num, picturePositionInAdapter);
                } else {
                    LikeHelper.unlike(Ac_Picture.this, myPicture, likeIcon, like_num, picturePositionInAdapter);
                }
            });

            // The menu button opens the same options dialog as a long press on the picture, with
            // the same callbacks for the comment state, the caption and the name.
            findViewById(R.id.img_more).setOnClickListener(v -> {

                Dialog dialog = new PicOptionsDialog(this, myPicture, new OnCommentsClosedOrOpened() {
                    @Override
                    public void onClosed() {
                        myPicture.l = 2;
                    }

                    @Override
                    public void onOpened() {
                        myPicture.l = 1;
                    }
                }, new OnPictureDataChanged() {
                    @Override
                    public void onCaptionChanged(String caption) {
                        myPicture.e = caption.trim();
                        myPicture.s = false;
                        updateCaption();
                        setChangeCaptionResult(caption);
                    }

                    @Override
                    public void onNameChanged(String name) {
                        myPicture.d = name;
                        updateName();
                        setChangeNameResult(name);
                    }
                }
                );
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            });
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Loads this video to this activity by a VideoPlayer.
     */
    private void loadVideoStuff() {
        // Sets up the player screen without creating the player. It sizes the view, builds
        // video_infoList from myVideo with the first entry as current, loads the cover image, and
        // wires retry, fullscreen, quality, mute, download and play. video_loadAd, started by the
        // cover, the autoplay setting or the autoplay dialog, leads to video_initializer. If
        // myVideo is empty, get(0) throws and the catch leaves the remaining controls unwired.
        try {
            // Loads the player
            video_simplePlayerView = findViewById(R.id.player_view);
            updateVideoHeight(false);

            RelativeLayout cover = findViewById(R.id.layout_cover);
            LinearLayout error = findViewById(R.id.layout_retry);
            ImageView retry_button = findViewById(R.id.image_retry);
            ImageView change_quality = findViewById(R.id.button_quality);
            ImageView mute_unmute = findViewById(R.id.button_mute);
            ImageView video_cover = findViewById(R.id.image_cover);
            ImageView fullscreen = findViewById(R.id.fullscreen);

            DrawableTintUtil.setTintedImage(this, retry_button, R.drawable.ic_replay_black_24dp, Color.parseColor("#FFFFFF"));
            DrawableTintUtil.setTintedImage(this, change_quality, R.drawable.ic_settings_black_24dp, Color.parseColor("#FFFFFF"));
            DrawableTintUtil.setTintedImage(this, fullscreen, R.drawable.ic_fullscreen_black_24dp, Color.parseColor("#FFFFFF"));

            // The mute icon follows the stored volume setting, and video_initializer later applies
            // the same setting to the player.
            if (Helper.getVideoVolume(this)) {
                DrawableTintUtil.setTintedImage(this, mute_unmute, R.drawable.ic_volume_up_black_24dp, Color.parseColor("#FFFFFF"));
            } else {
                DrawableTintUtil.setTintedImage(this, mute_unmute, R.drawable.ic_volume_off_black_24dp, Color.parseColor("#FFFFFF"));
            }

            // The list keeps server order, so the first non-"auto" quality is the default that
            // video_initializer binds.
            video_infoList = new ArrayList<>();
            for (HashMap<String, String> current : myVideo) {
                VideoQuality video_quality = new VideoQuality(current.get("url"), current.get("quality"));
                video_infoList.add(video_quality);
            }
            video_currentVideo = video_infoList.get(0);

            ImageLoader.LoadImage(this, video_cover, myPicture.f, R.drawable.blank, false);

            // An empty click listener on click_prevent consumes taps. The player listener shows
            // this view while buffering or idle, so the controls beneath it cannot be pressed
            // then.
            video_simplePlayerView.findViewById(R.id.click_prevent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Tapping the retry layout hides the error overlay and binds the current quality again
            // to the existing player, resuming from the player's current position.
            error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.layout_error).setVisibility(View.GONE);
                    findViewById(R.id.progress_video).setVisibility(View.VISIBLE);
                    video_bindNewVideoToPlayer(video_currentVideo);
                }
            });

            // remember the default background color
            try {
                // Only a plain colour background can be remembered. Any other drawable type fails
                // the cast, is logged, and leaves video_def_color at 0.
                ColorDrawable viewColor = (ColorDrawable) video_simplePlayerView.getRootView().getBackground();
                if (viewColor != null) {
                    video_def_color = viewColor.getColor();
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }
            // The button only requests a new orientation. The layout changes happen in
            // onConfigurationChanged when the rotation arrives.
            fullscreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int orientation = getResources().getConfiguration().orientation;
                    if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                        video_goFullScreen();
                    } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                        video_shrinkToPortraitMode();
                    }
                }
            });

            // One bottom sheet instance is reused, and the isAdded check keeps a quick second tap
            // from showing it twice.
            final BottomSheetDialogFragment bottomSheetDialogFragment = new VideoQualitySelectionBottomSheet();
            findViewById(R.id.fl_quality).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!bottomSheetDialogFragment.isAdded()) {
                        bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                    }
                }
            });
            // Toggles between full volume and mute. Only an exact 1f counts as unmuted, so any
            // other volume is raised to 1f. The choice is stored with Helper.setVideoVolume, and
            // nothing happens before the player exists.
            findViewById(R.id.fl_mute).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (video_player != null) {
                            if (video_player.getVolume() == 1f) {
                                video_player.setVolume(0f);
                                DrawableTintUtil.setTintedImage(Ac_Picture.this, mute_unmute, R.drawable.ic_volume_off_black_24dp, Color.parseColor("#FFFFFF"));
                                Helper.setVideoVolume(Ac_Picture.this, false);
                            } else {
                                video_player.setVolume(1f);
                                DrawableTintUtil.setTintedImage(Ac_Picture.this, mute_unmute, R.drawable.ic_volume_up_black_24dp, Color.parseColor("#FFFFFF"));
                                Helper.setVideoVolume(Ac_Picture.this, true);
                            }
                        }
                    } catch (Exception e) {
                        Logger.recordException(e);
                    }
                }
            });
            // Download Button
            if (saveVideoInfo != null) {
                // The download button appears only when the server allowed saving. Tapping it
                // first checks the write permission through prepareDownloadVideo.
                findViewById(R.id.fl_download).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            prepareDownloadVideo();
                        } catch (Exception e) {
                            Logger.recordException(e);
                        }
                    }
                });
            } else {
                findViewById(R.id.fl_download).setVisibility(View.GONE);
            }
            // Play Button
            findViewById(R.id.layout_cover).setOnClickListener(new View.OnClickListener() {
                // Tapping the cover removes it and starts the pre-roll ad flow, which ends in
                // video_initializer.
                @Override
                public void onClick(View v) {
                    cover.setVisibility(View.GONE);
                    video_loadAd();
                }
            });
            // Resumes playback. Before the player is built this throws on null, and the exception
            // is only logged.
            findViewById(R.id.exo_play).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        video_player.setPlayWhenReady(true);
                    }
                    catch (Exception e)
                    {
                        Logger.recordException(e);
                    }
                }
            });
            // Helper.getAutoPlay returns 1 to start at once and 0 to ask once. Any other value,
            // including -1, leaves the cover for the user to tap.
            int autoplayState = Helper.getAutoPlay(this);
            if (autoplayState == 1) {
                cover.setVisibility(View.GONE);
                video_loadAd();
            } else if (autoplayState == 0) {

                // The dialog's buttons store the answer, so it is asked only once: yes stores 1
                // and starts the ad flow now, no stores -1 and keeps the cover.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
                dialog.setTitle("\u067e\u062e\u0634 \u062e\u0648\u062f\u06a9\u0627\u0631 \u0648\u06cc\u062f\u06cc\u0648");
                dialog.setMessage("\u0622\u06cc\u0627 \u0645\u0627\u06cc\u0644\u06cc\u062f \u0648\u06cc\u062f\u06cc\u0648 \u0647\u0627 \u0628\u0647 \u0635\u0648\u0631\u062a \u062e\u0648\u062f\u06a9\u0627\u0631 \u067e\u062e\u0634 \u0634\u0648\u0646\u062f\u061f");
                dialog.setIcon(life.knowledge4.videotrimmer.R.drawable.icon_video_play);
                dialog.setPositiveButton("\u0628\u0644\u0647",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Helper.setAutoPlay(Ac_Picture.this, 1);
                                cover.setVisibility(View.GONE);
                                video_loadAd();
                                dialog.cancel();
                            }
                        });
                dialog.setNegativeButton("\u062e\u06cc\u0631",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Helper.setAutoPlay(Ac_Picture.this, -1);
                                dialog.cancel();

                            }
                        });


                dialog.show();
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Runs after the post views are built. It removes the loading overlay, selects a suggestion
     * tab, then starts suggestions, comments and the delayed interstitial. SuggestionsTask and the
     * comment load run on the thread pool, so their results arrive later and independently of each
     * other.
     */
    private void onPictureLoad_finished() {
        findViewById(R.id.ll_loading).setVisibility(View.GONE);
        initSuggestions();
        SuggestionsTask suggestionsTask = new SuggestionsTask();
        suggestionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        initAndLoadComments();
        interstitialAd();
    }

    /**
     * Releases the player and remembers its last position.
     */
    private void releasePlayer() {
        // Records the playback position in video_seekTimeStop before releasing the player. It sets
        // video_player to null so later null checks in onStop, the mute button and back handling
        // skip it.
        try {
            if (video_player != null) {
                video_seekTimeStop = video_player.getCurrentPosition();
                video_player.release();
                video_player = null;
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Reports the edited caption to the caller only when this screen was opened from a list
     * position. Each setResult call replaces the previous result, so a caption edit followed by a
     * name edit returns only "new_name".
     */
    private void setChangeCaptionResult(String newCaption) {
        if (picturePositionInAdapter != -1) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("picture_position", picturePositionInAdapter).putExtra("picture_hid", picHid).putExtra("new_caption", newCaption));
        }
    }

    /**
     * Works like setChangeCaptionResult but with "new_name"; whichever of the two runs last
     * decides the result intent.
     */
    private void setChangeNameResult(String newName) {
        if (picturePositionInAdapter != -1) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("picture_position", picturePositionInAdapter).putExtra("picture_hid", picHid).putExtra("new_name", newName));
        }
    }

    /**
     * Shows the retry row for the article section. A retry runs the whole SuggestionsTask again,
     * and its onPreExecute puts all three sections back into loading, not only this one.
     */
    private void showSugArticleError(String error) {
        findViewById(R.id.progress_recipe_spics).setVisibility(View.GONE);
        TextView retry_tv = findViewById(R.id.sugarticles_tv_retry);
        retry_tv.setVisibility(View.VISIBLE);
        retry_tv.setText(error);
        findViewById(R.id.sugarticles_img_retry).setVisibility(View.VISIBLE);
        View retry_button = findViewById(R.id.sugarticles_ll_retry);
        retry_button.setVisibility(View.VISIBLE);
        retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.ensureConnected(getApplicationContext()))
                    new SuggestionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * The same retry row for the picture section. A retry reloads all three suggestion sections
     * through a new SuggestionsTask, and only when NetworkUtils.ensureConnected reports a
     * connection.
     */
    private void showSugPicError(String error) {
        findViewById(R.id.progress_recipe_pics).setVisibility(View.GONE);
        TextView retry_tv = findViewById(R.id.sugpics_tv_retry);
        retry_tv.setVisibility(View.VISIBLE);
        retry_tv.setText(error);
        findViewById(R.id.sugpics_img_retry).setVisibility(View.VISIBLE);
        View retry_button = findViewById(R.id.sugpics_ll_retry);
        retry_button.setVisibility(View.VISIBLE);
        retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.ensureConnected(getApplicationContext()))
                    new SuggestionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * The same retry row for the recipe section. SuggestionsTask calls the three error methods
     * together when its request fails.
     */
    private void showSugRecipesError(String error) {
        findViewById(R.id.progress_recipe_sugrecipes).setVisibility(View.GONE);
        TextView retry_tv = findViewById(R.id.recipe_sugrecipes_tv_retry);
        retry_tv.setVisibility(View.VISIBLE);
        retry_tv.setText(error);
        findViewById(R.id.recipe_sugrecipes_img_retry).setVisibility(View.VISIBLE);
        View retry_button = findViewById(R.id.recipe_sugrecipes_ll_retry);
        retry_button.setVisibility(View.VISIBLE);
        retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.ensureConnected(getApplicationContext()))
                    new SuggestionsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Selects one suggestion tab: 0 for pictures, 1 for recipes, any other value for articles. The
     * chosen tab gets the grey #f1f1f1 background and its section is shown, while the other two
     * get white and their sections are hidden.
     */
    private void showType(int type, final TextView type_picture, final TextView type_recipe, final TextView type_article) {
        if (type == 0) {
            type_picture.setBackgroundColor(Color.parseColor("#f1f1f1"));
            type_recipe.setBackgroundColor(Color.parseColor("#ffffff"));
            type_article.setBackgroundColor(Color.parseColor("#ffffff"));

            findViewById(R.id.sugpics).setVisibility(View.VISIBLE);
            findViewById(R.id.maincard_sugrecipes).setVisibility(View.GONE);
            findViewById(R.id.sugarticles).setVisibility(View.GONE);
        } else if (type == 1) {
            type_picture.setBackgroundColor(Color.parseColor("#ffffff"));
            type_recipe.setBackgroundColor(Color.parseColor("#f1f1f1"));
            type_article.setBackgroundColor(Color.parseColor("#ffffff"));

            findViewById(R.id.sugpics).setVisibility(View.GONE);
            findViewById(R.id.maincard_sugrecipes).setVisibility(View.VISIBLE);
            findViewById(R.id.sugarticles).setVisibility(View.GONE);
        } else {
            type_picture.setBackgroundColor(Color.parseColor("#ffffff"));
            type_recipe.setBackgroundColor(Color.parseColor("#ffffff"));
            type_article.setBackgroundColor(Color.parseColor("#f1f1f1"));

            findViewById(R.id.sugpics).setVisibility(View.GONE);
            findViewById(R.id.maincard_sugrecipes).setVisibility(View.GONE);
            findViewById(R.id.sugarticles).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides whether to show a pre-roll: only before the first player is built
     * (video_firstLoading), only when AdManager.canShowVideoPreRoll allows, and then with a chance
     * of 1 in N, where N is AdManager.getVideoPreRollRandomNum. With N = 3, nextInt(3) returns 0
     * about one time in three. An N of 0 or less makes nextInt throw; video_loadAd catches that
     * and plays without an ad.
     */
    private boolean showVideoAd() {
        Random rand = new Random();
        return (video_firstLoading &&
                AdManager.canShowVideoPreRoll(getApplicationContext())
                && (rand.nextInt(AdManager.getVideoPreRollRandomNum(getApplicationContext())) == 0));
    }

    /**
     * Turns the loading overlay into an error panel with the message, and the whole overlay
     * becomes the tap target for listener. show_loading undoes this.
     */
    private void show_error(String str, View.OnClickListener listener) {
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.newpbar).setVisibility(View.GONE);

        findViewById(R.id.retry).setVisibility(View.VISIBLE);
        TextView textView = findViewById(R.id.tv_error);
        textView.setText(str);
        textView.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_loading).setOnClickListener(listener);
    }

    /**
     * Restores the spinner and clears the overlay's click listener, so taps during a retry do not
     * start a second load.
     */
    private void show_loading() {
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_error).setVisibility(View.GONE);
        findViewById(R.id.retry).setVisibility(View.GONE);
        findViewById(R.id.ll_loading).setOnClickListener(null);
    }

    /**
     * Shows the caption. When recipe_hid is set and myPicture.y is not -1, it may first add text
     * stored for that step. If LocalDatabase.r1 returns more than one character, the caption
     * becomes a quoted line of a fixed label, the step number from NumberFormatter and that text.
     * The original caption follows after a blank line when it is longer than one character. The
     * database is opened only for this lookup.
     */
    private void updateCaption() {
        String temp_caption = myPicture.e;
        try {
            if (myPicture.y != -1 && recipe_hid != null) {
                LocalDatabase catfoodDbHelper = new LocalDatabase(getApplicationContext());
                String sp = catfoodDbHelper.r1(recipe_hid, myPicture.y);
                if (sp.length() > 1) {
                    sp = "\"\u0645\u0631\u062d\u0644\u0647 " + NumberFormatter.format(myPicture.y) + " : " + catfoodDbHelper.r1(recipe_hid, myPicture.y) + "\"";
                    if (temp_caption.length() > 1) {
                        sp += "\n\n" + temp_caption;
                    }
                    temp_caption = sp;
                }
                catfoodDbHelper.close();
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
        final String caption = temp_caption;
        final AutoLinkTextView captionTextView = findViewById(R.id.tv_picture_caption);
        // A caption that is empty or only whitespace after the prefix step hides the view.
        if (caption.trim().isEmpty()) {
            captionTextView.setVisibility(View.GONE);
        } else {
            // MediaPostUtils.truncateCaption runs on myPicture before the caption is bound, but only
            // when myPicture.r is false.
            if (!myPicture.r) {
                MediaPostUtils.truncateCaption(myPicture);
            }
            captionTextView.setSource(myPicture.a, "caption_media");
            // While myPicture.s is set, the shorter myPicture.t is shown with an appended span. A
            // tap swaps in the full caption, clears s and removes the listener, so the next tap
            // does nothing.
            if (myPicture.s) {
                captionTextView.setAppendedTextSpanEnabled(true);
                captionTextView.setText(myPicture.t);
                captionTextView.setOnClickListener(view -> {
                    myPicture.s = false;
                    captionTextView.setAppendedTextSpanEnabled(false);
                    captionTextView.setText(caption);
                    captionTextView.setOnClickListener(null);
                });
            } else {
                // Without the short form the full caption is shown and the appended span turned
                // off. This matters when updateCaption runs again after an edit on a view that had
                // the span enabled.
                captionTextView.setAppendedTextSpanEnabled(false);
                captionTextView.setText(caption);
            }
            captionTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes myPicture.d into both the toolbar title and the post title. It runs at load and after
     * a rename.
     */
    private void updateName() {
        ((TextView) findViewById(R.id.tv_title)).setText(myPicture.d);
        ((TextView) findViewById(R.id.tv_picture_title)).setText(myPicture.d);
    }

    /**
     * Computes and applies the player height from the display width; a width of 0 keeps the
     * previous video_sHeight. If the result is still 0, the player view's current layout height is
     * stored instead. That value may be a LayoutParams constant such as MATCH_PARENT (-1) or
     * WRAP_CONTENT (-2) rather than pixels.
     */
    private void updateVideoHeight(boolean advertisement) {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screen_width = size.x;

        if (screen_width > 0) {
            if (!advertisement) {
                video_sHeight = getVideoHeight(screen_width);
            } else {
                video_sHeight = getAdHeight(screen_width);
            }
        }

        if (video_sHeight > 0) {
            video_changeBodyLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, video_sHeight);
        } else {
            //set the height to the xml default if we have not configured any
            video_sHeight = video_simplePlayerView.getLayoutParams().height;
        }
    }

    // checks whether this video is already saved in the downloads folder
    private boolean videoIsSaved() {
        // Returns true only when read permission is granted, download details exist, and a file
        // named by saveVideoInfo's "name" is present in the app's folder under the public
        // Downloads directory. Any exception gives false. When it returns true,
        // video_bindNewVideoToPlayer plays that file instead of streaming.
        try {
            if (hasStorageReadPermission()) {
                if (saveVideoInfo != null) {
                    String name = saveVideoInfo.get("name");
                    String path = Environment.getExternalStoragePublicDirectory
                            (Environment.DIRECTORY_DOWNLOADS) + File.separator
                            + "KitchenApp"
                            + File.separator + name;
                    File file = new File(path);
                    if (file.exists()) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logSilently(ex);
        }
        return false;
    }

    // checks the type of the videoAd json which is downloaded from the api
    // and loads the ad corresponding to its type.
    private void video_loadAd() {
        // Chooses and shows a pre-roll, then starts playback through video_initializer on every
        // outcome. Type 101 shows an image for "duration" milliseconds, type 1 a BannerAdView, and
        // type 2 a TapsellPlus banner or native ad. Any other type, no ad, or a false showVideoAd
        // starts playback at once. Callbacks may fire more than once: adLoaded and adFailedToLoad
        // let the first outcome win, and video_initializer's own guard builds the player only
        // once.
        try {
            boolean showAd = videoAd != null && showVideoAd();
            if (showAd) {
                int adType = videoAd.getInt("type");
                // For the image ad, a duration of 0 skips the ad. Otherwise Glide loads the image
                // from "url". On failure the image is hidden and playback starts; on success the
                // image becomes clickable and playback starts after the duration.
                if (adType == 101) {
                    int imageDuration = videoAd.getInt("duration");
                    final String imageUrl = videoAd.getString("url");
                    final ImageView imageAds = findViewById(R.id.image_ads);
                    imageAds.setVisibility(View.VISIBLE);
                    // Helper.buildClickListener turns the ad's "onclick" value into a click
                    // handler. It is attached to the image only after the image has loaded.
                    final View.OnClickListener onclick = Helper.buildClickListener(videoAd.getString("onclick"), getApplicationContext(), this);
                    if (imageDuration == 0) {
                        findViewById(R.id.image_ads).setVisibility(View.GONE);
                        video_initializer();
                    } else {
                        // Both Glide listener methods return false, so Glide still handles the
                        // target itself and places the image on success.
                        GlideApp.with(this)
                                .load(imageUrl)
                                .placeholder(R.drawable.blank)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        try {
                                            imageAds.setVisibility(View.GONE);
                                            video_initializer();
                                        } catch (Exception exc) {
                                            Logger.recordException(exc);
                                        }
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                                   DataSource dataSource, boolean isFirstResource) {
                                        try {
                                            imageAds.setOnClickListener(onclick);
                                            new Handler().postDelayed(
                                                    () -> {
                                                        imageAds.setVisibility(View.GONE);
                                                        video_initializer();
                                                    }, imageDuration);
                                        } catch (Exception exc) {
                                            Logger.recordException(exc);
                                        }
                                        return false;
                                    }
                                })
                                .into(imageAds);
                    }
                } else if (adType == 1) {
                    // Type 1 needs a positive "duration"; 0 or less hides both ad areas and starts
                    // playback. The ad unit id is read first, so a missing "ad_unit_id" throws to
                    // the outer catch, which also starts playback.
                    String adUnitId = videoAd.getString("ad_unit_id");
                    int imageDuration = videoAd.getInt("duration");
                    if (imageDuration > 0) {
                        final LinearLayout papadLayout = findViewById(R.id.ll_papad);
                        findViewById(R.id.image_ads).setVisibility(View.GONE);
                        BaseView papadAdView;
                        try {
                            papadAdView = new BannerAdView(this, adUnitId);
                            // The three failure callbacks share adFailedToLoad, so only the first
                            // one hides the layout and starts the video. onAdLoaded shows the
                            // layout, records a shown pre-roll with AdManager, and starts a timer
                            // of "duration" milliseconds that sets adFinished and starts playback.
                            papadAdView.setAdListener(new AdListener() {
                                @Override
                                public void onNoAd() {
                                    if (!adFailedToLoad) {
                                        adFailedToLoad = true;
                                        papadLayout.setVisibility(View.GONE);
                                        video_initializer();
                                    }
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    if (!adFailedToLoad) {
                                        adFailedToLoad = true;
                                        papadLayout.setVisibility(View.GONE);
                                        video_initializer();
                                    }
                                }

                                @Override
                                public void onAdLoaded() {
                                    if (!adLoaded) {
                                        adLoaded = true;
                                        papadLayout.setVisibility(View.VISIBLE);
                                        new Handler().postDelayed(() -> {
                                            adFinished = true;
                                            papadLayout.setVisibility(View.GONE);
                                            video_initializer();
                                        }, imageDuration);
                                        AdManager.recordVideoPreRollShown(getApplicationContext());
                                    }
                                }

                                @Override
                                public void onNoNetwork() {
                                    if (!adFailedToLoad) {
                                        adFailedToLoad = true;
                                        papadLayout.setVisibility(View.GONE);
                                        video_initializer();
                                    }
                                }
                            });
                            // The ad view is added to the container only after its listener is
                            // set. A failure while creating it is handled like a failed load.
                            papadLayout.addView(papadAdView);
                        } catch (Exception e) {
                            if (!adFailedToLoad) {
                                adFailedToLoad = true;
                                Logger.logSilently(e);
                                papadLayout.setVisibility(View.GONE);
                                video_initializer();
                            }
                        }

                    } else {
                        findViewById(R.id.image_ads).setVisibility(View.GONE);
                        findViewById(R.id.ll_papad).setVisibility(View.GONE);
                        video_initializer();
                    }
                } else if (adType == 2) {
                    // Type 2 follows the same rules as type 1: it needs a positive "duration", and
                    // the ad stays on screen for that many milliseconds before playback starts.
                    int imageDuration = videoAd.getInt("duration");
                    if (imageDuration > 0) {
                        final LinearLayout adContainerView = findViewById(R.id.ll_papad);
                        findViewById(R.id.image_ads).setVisibility(View.GONE);
                        try {
                            String adUnitId = videoAd.getString("ad_unit_id");
                            int adFormat = videoAd.getInt("ad_format");

                            // ad_format 1 requests a standard banner, using "banner_type" through
                            // AdManager.getBannerType when present and 320x100 otherwise. Every
                            // other format is a native ad whose layout comes from
                            // AdManager.getNativeLayoutId.
                            if (adFormat == 1) {
                                TapsellPlusBannerType bannerType = TapsellPlusBannerType.BANNER_320x100;
                                if (videoAd.has("banner_type")) {
                                    bannerType = AdManager.getBannerType(videoAd.getInt("banner_type"));
                                }

                                TapsellPlus.requestStandardBannerAd(this, adUnitId, bannerType,
                                        new AdRequestCallback() {
                                            @Override
                                            public void error(@NonNull String message) {
                                                if (!adFailedToLoad) {
                                                    adFailedToLoad = true;
                                                    adContainerView.setVisibility(View.GONE);
                                                    video_initializer();
                                                }
                                            }

                                            // A response after an earlier failure is ignored.
                                            // Otherwise the container is shown and the banner
                                            // displayed. A show error after that hides it and
                                            // starts playback, unless a failure was already
                                            // handled.
                                            @Override
                                            public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                                                super.response(tapsellPlusAdModel);
                                                if (adFailedToLoad) return;
                                                adContainerView.setVisibility(View.VISIBLE);
                                                TapsellPlus.showStandardBannerAd(Ac_Picture.this, tapsellPlusAdModel.getResponseId(),
                                                        adContainerView, new AdShowListener() {
                                                            @Override
                                                            public void onError(TapsellPlusErrorModel tapsellPlusErrorModel) {
                                                                super.onError(tapsellPlusErrorModel);
                                                                if (adFailedToLoad) return;
                                                                adFailedToLoad = true;
                                                                adContainerView.setVisibility(View.GONE);
                                                                video_initializer();
                                                            }

                                                            @Override
                                                            public void onOpened(TapsellPlusAdModel tapsellPlusAdModel) {
                                                                super.onOpened(tapsellPlusAdModel);
                                                            }
                                                        });

                                                // adFailedToLoad is checked again here because the
                                                // show listener's onError sets it. adLoaded ensures
                                                // the countdown to playback starts only once.
                                                if (!adLoaded && !adFailedToLoad) {
                                                    adLoaded = true;
                                                    new Handler().postDelayed(() -> {
                                                        adFinished = true;
                                                        adContainerView.setVisibility(View.GONE);
                                                        video_initializer();
                                                    }, imageDuration);
                                                    AdManager.recordVideoPreRollShown(getApplicationContext());
                                                }
                                            }
                                        });
                            } else {
                                int layoutResId = AdManager.getNativeLayoutId(adFormat);
                                // A native format with no known layout skips the ad and starts
                                // playback at once.
                                if (layoutResId == -1) {
                                    adFailedToLoad = true;
                                    adContainerView.setVisibility(View.GONE);
                                    video_initializer();
                                    return;
                                }
                                // Native ads go through the same steps as the banner. An error
                                // hides the container and plays; a response is shown in an
                                // AdHolder built from layoutResId; and a one-time countdown leads
                                // to playback.
                                TapsellPlus.requestNativeAd(this, adUnitId,
                                        new AdRequestCallback() {
                                            @Override
                                            public void error(@NonNull String message) {
                                                if (!adFailedToLoad) {
                                                    adFailedToLoad = true;
                                                    adContainerView.setVisibility(View.GONE);
                                                    video_initializer();
                                                }
                                            }

                                            @Override
                                            public void response(TapsellPlusAdModel tapsellPlusAdModel) {
                                                super.response(tapsellPlusAdModel);
                                                if (adFailedToLoad) return;
                                                adContainerView.setVisibility(View.VISIBLE);
                                                AdHolder adHolder = TapsellPlus.createAdHolder(Ac_Picture.this, adContainerView, layoutResId);
                                                TapsellPlus.showNativeAd(Ac_Picture.this, tapsellPlusAdModel.getResponseId(),
                                                        adHolder, new AdShowListener() {
                                                            @Override
                                                            public void onError(TapsellPlusErrorModel tapsellPlusErrorModel) {
                                                                super.onError(tapsellPlusErrorModel);
                                                                if (adFailedToLoad) return;
                                                                adFailedToLoad = true;
                                                                adContainerView.setVisibility(View.GONE);
                                                                video_initializer();
                                                            }

                                                            @Override
                                                            public void onOpened(TapsellPlusAdModel tapsellPlusAdModel) {
                                                                super.onOpened(tapsellPlusAdModel);
                                                            }
                                                        });

                                                if (!adLoaded && !adFailedToLoad) {
                                                    adLoaded = true;
                                                    new Handler().postDelayed(() -> {
                                                        adFinished = true;
                                                        adContainerView.setVisibility(View.GONE);
                                                        video_initializer();
                                                    }, imageDuration);
                                                    AdManager.recordVideoPreRollShown(getApplicationContext());
                                                }
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            if (!adFailedToLoad) {
                                adFailedToLoad = true;
                                Logger.logSilently(e);
                                adContainerView.setVisibility(View.GONE);
                                video_initializer();
                            }
                        }

                    } else {
                        findViewById(R.id.image_ads).setVisibility(View.GONE);
                        findViewById(R.id.ll_papad).setVisibility(View.GONE);
                        video_initializer();
                    }
                } else {
                    findViewById(R.id.image_ads).setVisibility(View.GONE);
                    video_initializer();
                }
            } else {
                findViewById(R.id.image_ads).setVisibility(View.GONE);
                video_initializer();
            }
        } catch (Exception e) {
            // Any exception in the choice above, such as a missing JSON field, hides both ad areas
            // and starts playback, so a malformed "ad" object does not hold back the video.
            Logger.recordException(e);
            try {
                findViewById(R.id.image_ads).setVisibility(View.GONE);
                findViewById(R.id.ll_papad).setVisibility(View.GONE);
                video_initializer();
            } catch (Exception ex) {
                Logger.recordException(ex);
            }
        }
    }

    /**
     * Configurations for the video in the fullscreen mode which will rotate our device entirely.
     */
    private void video_playerFullscreenConfig() {
        // For landscape, hides the toolbar, the top row and the comment bar, removes the padding,
        // and sets the fullscreen window flags. It also sizes the player to the full display and
        // paints the root background black. video_playerPortraitConfig reverses each of these
        // steps.
        try {
            // Hide the non-video contents
            findViewById(R.id.toolbar).setVisibility(View.GONE);
            findViewById(R.id.rel_vid_top).setVisibility(View.GONE);
            findViewById(R.id.ll_sendcomment).setVisibility(View.GONE);
            findViewById(R.id.ll_vid).setPadding(0, 0, 0, 0);

            // Set fullscreen window flag
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // FLAG_FORCE_NOT_FULLSCREEN is cleared because, while it is set, it overrides
            // FLAG_FULLSCREEN and keeps the status bar shown.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screen_width = size.x;
            int screen_height = size.y;
            video_changeBodyLayoutSize(screen_width, screen_height);
            video_simplePlayerView.getRootView().setBackgroundColor(Color.parseColor("#000000"));
            ImageView resize = findViewById(R.id.fullscreen);
            DrawableTintUtil.setTintedImage(this, resize, R.drawable.ic_fullscreen_exit_black_24dp, Color.parseColor("#FFFFFF"));

        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Configurations for the video in the normal mode where the device won't be rotated, and
     * can be shrunk back to its normal rectangle size.
     */
    private void video_playerPortraitConfig() {
        // Restores the window flags and, when one was captured, the background colour. It shows
        // the toolbar, the top row and the comment bar again, sets the padding to 15 dp top and 20
        // dp bottom, and applies the stored video_sHeight. The comment bar is made visible even if
        // the landscape scroll animation had hidden it.
        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            try {
                //resume the original color as well, so that it doesn't stay just black
                if (video_def_color != 0) {
                    video_simplePlayerView.getRootView().setBackgroundColor(video_def_color);
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }
            findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            findViewById(R.id.rel_vid_top).setVisibility(View.VISIBLE);
            //resume with the original layout
            findViewById(R.id.ll_sendcomment).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_vid).setPadding(0, AppUtils.dpToPx(15, getApplicationContext()), 0, AppUtils.dpToPx(20, getApplicationContext()));

            video_changeBodyLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, video_sHeight);
            ImageView resize = findViewById(R.id.fullscreen);
            DrawableTintUtil.setTintedImage(this, resize, R.drawable.ic_fullscreen_black_24dp, Color.parseColor("#FFFFFF"));
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * For pictures the default back action runs. For videos in landscape, back rotates to portrait
     * instead of leaving. In portrait the player is paused, stopped and released before leaving,
     * so playback ends with the screen. Any exception still leaves the screen.
     */
    @Override
    public void onBackPressed() {

        if (!isVideo()) {
            super.onBackPressed();
            return;
        }
        try {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                video_shrinkToPortraitMode();
            } else {
                if (video_player != null) {
                    video_player.setPlayWhenReady(false);
                    video_player.stop();
                    video_player.release();
                    video_player = null;
                }
                super.onBackPressed();
            }
        } catch (Exception e) {
            Logger.logSilently(e);
            super.onBackPressed();
        }
    }

    /**
     * Applies the fullscreen or the portrait layout when the orientation of a video screen
     * changes. Orientations other than these two change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (isVideo()) {
            try {
                int orientation = newConfig.orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    video_playerFullscreenConfig();
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    video_playerPortraitConfig();
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }
        }
    }

    /**
     * There are three ways in: a VIEW intent with a picture or video link, a "picture_in_list"
     * extra holding a serialized MediaPost, or a "hid" extra with an optional "recipe_hid" when
     * the list extra cannot be read or mapped. The loading overlay is shown first and stays until
     * LoadPicture hides it or an error panel replaces it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_picture);
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);

        try {

            Intent intent = getIntent();
            // The part of the link after the picture or video prefix becomes picHid, and both
            // https and http prefixes are accepted. For video links a placeholder post with i = 2
            // and z = false is created, so isVideo is true at once and PictureLoadTask still
            // fetches the full post.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                String decoded_url = getIntent().getData().toString();
                boolean is_picture = decoded_url.contains("https://kitchenapp.example/picture/") || decoded_url.contains("http://kitchenapp.example/picture/");
                boolean is_video = decoded_url.contains("http://kitchenapp.example/video/") || decoded_url.contains("https://kitchenapp.example/video/");
                if (is_picture) {
                    if (decoded_url.contains("https://kitchenapp.example/picture/"))
                    {
                        picHid = decoded_url.replace("https://kitchenapp.example/picture/", "");
                    } else
                    {
                        picHid = decoded_url.replace("http://kitchenapp.example/picture/", "");
                    }
                } else if (is_video) {
                    if (decoded_url.contains("http://kitchenapp.example/video/")) {
                        picHid = decoded_url.replace("http://kitchenapp.example/video/", "");
                    } else {
                        picHid = decoded_url.replace("https://kitchenapp.example/video/", "");
                    }
                    myPicture = new MediaPostDetail();
                    myPicture.i = 2;
                    myPicture.z = false;
                } else {
                    // Any other link leaves picHid null, which leads to an error panel whose tap
                    // goes back.
                    picHid = null;
                }
                if (picHid != null) {
                    // Keeps only the part before the first "/", "?" or "#", so "abc123/extra?x=1"
                    // becomes "abc123".
                    picHid = picHid.split("[/?#]", 2)[0];
                    // only load things if there is a real internet connection
                    if (NetworkUtils.isOnline(getApplicationContext())) {
                        new PictureLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // When offline, the load waits for a tap on the error panel, which then
                        // starts PictureLoadTask.
                        show_error("\u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0628\u0631\u0642\u0631\u0627\u0631 \u0646\u06cc\u0633\u062a", v -> {
                            //repeat attempt
                            new PictureLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        });
                    }
                } else {
                    show_error("\u0644\u06cc\u0646\u06a9 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0646\u0627\u062f\u0631\u0633\u062a \u0645\u06cc \u0628\u0627\u0634\u062f.", v -> onBackPressed());
                }
            } else {

                try {
                    // A post passed from a list is mapped directly. A picture is built at once
                    // without a network request. A video still goes through PictureLoadTask for
                    // its quality list, because only its details were mapped here.
                    myPicture = MediaPostMapper.map((MediaPost) getIntent().getSerializableExtra("picture_in_list"));
                    picHid = myPicture.a;
                    try {
                        if (intent.hasExtra("picture_position")) {
                            picturePositionInAdapter = intent.getIntExtra("picture_position", -1);
                        }
                    } catch (Exception ex) {
                        Logger.logSilently(ex);
                    }
                    if (!isVideo()) {
                        LoadPicture();
                    } else {
                        new PictureLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                } catch (Exception e) {
                    // Any failure above falls back to the "hid" extra, and recipe_hid stays null
                    // when it cannot be read. If reading the extras throws as well, the exception
                    // is logged and the loading overlay stays.
                    try {
                        picHid = intent.getExtras().getString("hid");
                        try {
                            recipe_hid = intent.getExtras().getString("recipe_hid");

                        } catch (Exception ignored) {
                            recipe_hid = null;
                        }
                        new PictureLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception ex) {
                        Logger.recordException(ex);
                    }
                }
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
        // The toolbar's back button goes through onBackPressed, so it follows the same video rules
        // as the system back key.
        findViewById(R.id.fr_acbar_back).setOnClickListener(view -> onBackPressed());
    }

    /**
     * Releases the player when the screen is destroyed; for pictures no player exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (isVideo()) {
                releasePlayer();
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            boolean status = Helper.getVideoVolume(this);
            // While Helper.getVideoVolume reports false, which is the same state in which
            // loadVideoStuff draws the muted icon, the first volume-key press unmutes the player.
            // The key is consumed, so that press does not also change the system volume.
            if (isVideo() && (!status) && ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP))) {
                //toggle mute button
                ImageView mute_unmute = findViewById(R.id.button_mute);
                // This throws if the player has not been built yet. The catch logs it, and the key
                // then falls through to the default handling.
                video_player.setVolume(1f);
                DrawableTintUtil.setTintedImage(this, mute_unmute, R.drawable.ic_volume_up_black_24dp, Color.parseColor("#FFFFFF"));
                Helper.setVideoVolume(this, true);
                return true;
            }
        } catch (Exception ex) {
            Logger.recordException(ex);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Marks the screen as paused only while a pre-roll is still running, so a countdown that ends
     * in the background cannot build the player. Once the ad has finished or failed, pausing
     * changes nothing here, and onStop pauses playback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (isVideo()) {
                if (!adFailedToLoad && !adFinished) {
                    isActivityPaused = true;
                    Logger.logMessage("paused!");
                }
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * Request code 70 is the write-storage request made in hasStorageWritePermission, and a grant
     * opens the download dialog. A denial shows an alert. An empty grantResults, as when the
     * request is interrupted, throws on index 0 and is only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            if (requestCode == 70 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showDownloadOptionsDialog();
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Alerts.show(getApplicationContext(), "\u0628\u0631\u0627\u06cc \u0630\u062e\u06cc\u0631\u0647 \u0648\u06cc\u062f\u06cc\u0648 \u0628\u0627\u06cc\u062f \u0627\u062c\u0627\u0632\u0647 \u062f\u0647\u06cc\u062f");
                }
            }
        } catch (Exception ex) {
            Logger.logSilently(ex);
        }

    }

    /**
     * For videos there are three cases. If the ad ended while paused and the player was never
     * built, it is built now. If the ad is still running, the pause mark is only cleared, so its
     * timer can start playback. If the player is null after the first start, video_initializer is
     * called again and its isVideoInitialized guard decides the outcome.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (isVideo()) {
                if (isActivityPaused && (adFinished || adFailedToLoad) && video_firstLoading) {
                    isActivityPaused = false;
                    video_initializer();
                }
                if (isActivityPaused && !adFinished && !adFailedToLoad) {
                    isActivityPaused = false;
                }
                if (!video_firstLoading && video_player == null) {
                    video_initializer();
                }
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * Stopping only pauses playback; the player and its position are kept for when the screen
     * returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (isVideo()) {
                // Pause the player
                if (video_player != null) {
                    video_player.setPlayWhenReady(false);
                }
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * Opens the download dialog when write access is already granted. Otherwise the permission is
     * requested, and onRequestPermissionsResult opens the dialog after a grant.
     */
    public void prepareDownloadVideo() {
        if (hasStorageWritePermission(true)) {
            showDownloadOptionsDialog();
        }
    }

    /**
     * When Android says a rationale should be shown, an explanation dialog appears first and its
     * positive button makes the request; cancelling it makes no request. Otherwise the system
     * request is made directly.
     */
    protected void requestPermission(@NonNull final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlertDialog(getString(R.string.permission_title_rationale), rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(Ac_Picture.this, new String[]{permission}, requestCode);
                        }
                    }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Sets up the comment input from myPicture.l. Values 0 and 10 disable it with one message, 2
     * and 20 with another, and 10 and 20 also hide the comments title. Any other value enables
     * sending and the mention button and attaches MentionAttacher. The reply banner is wired
     * first, so a reply can always be cancelled.
     */
    public void sendStuff() {
        final EditText mEdittext = findViewById(R.id.comment_edittext);

        findViewById(R.id.ll_comment_replied_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply_to_comment_id = null;
                reply_to_comment_user_hid = null;
                findViewById(R.id.ll_replying).setVisibility(View.GONE);
            }
        });

        switch (myPicture.l) {
            case 0:
                // In the disabled states the message is written into the input itself in a 12 sp
                // font, and the field is disabled and unfocusable, so it cannot be edited.
                mEdittext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                mEdittext.setText("\u0627\u0631\u0633\u0627\u0644 \u0646\u0638\u0631 \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u067e\u0633\u062a \u063a\u06cc\u0631 \u0641\u0639\u0627\u0644 \u0627\u0633\u062a.");
                mEdittext.setEnabled(false);
                mEdittext.setFocusable(false);
                break;
            case 2:
                mEdittext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                mEdittext.setText("\u0627\u0631\u0633\u0627\u0644 \u0646\u0638\u0631 \u062a\u0648\u0633\u0637 \u0627\u0631\u0633\u0627\u0644 \u06a9\u0646\u0646\u062f\u0647 \u067e\u0633\u062a \u063a\u06cc\u0631\u0641\u0639\u0627\u0644 \u0634\u062f\u0647 \u0627\u0633\u062a.");
                mEdittext.setEnabled(false);
                mEdittext.setFocusable(false);
                break;
            case 10:
                mEdittext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                mEdittext.setText("\u0627\u0631\u0633\u0627\u0644 \u0646\u0638\u0631 \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u067e\u0633\u062a \u063a\u06cc\u0631 \u0641\u0639\u0627\u0644 \u0627\u0633\u062a.");
                mEdittext.setEnabled(false);
                mEdittext.setFocusable(false);
                hideCommentsSection();
                break;
            case 20:
                mEdittext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                mEdittext.setText("\u0627\u0631\u0633\u0627\u0644 \u0646\u0638\u0631 \u062a\u0648\u0633\u0637 \u0627\u0631\u0633\u0627\u0644 \u06a9\u0646\u0646\u062f\u0647 \u067e\u0633\u062a \u063a\u06cc\u0631\u0641\u0639\u0627\u0644 \u0634\u062f\u0647 \u0627\u0633\u062a.");
                mEdittext.setEnabled(false);
                mEdittext.setFocusable(false);
                hideCommentsSection();
                break;
            default:
                findViewById(R.id.img_send).setOnClickListener(v -> {
                    String content = mEdittext.getText().toString();
                    // Validation sees the text with its spaces removed, but SendCommentTask sends
                    // the original text with its spaces. The user picker is hidden before sending.
                    if (canSendComment(content.replace(" ", ""))) {
                        findViewById(R.id.ll_user_picker).setVisibility(View.GONE);
                        SendCommentTask sendCommentTask = new SendCommentTask(content);
                        sendCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                // Adds an "@" to the end of the text to start a mention. Text that already ends in
                // "@" is left as is, with the cursor moved to the end. Otherwise a space comes
                // first when the text is longer than one character and does not end in a space:
                // "hi" becomes "hi @", "hi " becomes "hi @", and "a" becomes "a@". The keyboard is
                // then requested for the field.
                findViewById(R.id.rl_mention).setOnClickListener(v -> {
                    try {
                        String content = mEdittext.getText().toString();
                        if (content.length() > 1 && (content.charAt(content.length() - 1) == '@')) {
                            mEdittext.setText(content);
                            int pos = mEdittext.getText().length();
                            mEdittext.setSelection(pos);
                        } else {
                            String new_str = "";
                            if (content.length() > 1 && (content.charAt(content.length() - 1) != ' ')) {
                                new_str = new_str + " ";
                            }
                            new_str += "@";
                            mEdittext.append(new_str);
                            int pos = mEdittext.getText().length();
                            mEdittext.setSelection(pos);
                            mEdittext.requestFocus();
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(mEdittext, InputMethodManager.SHOW_IMPLICIT);
                        }
                    } catch (Exception ex) {
                        Logger.logSilently(ex);
                    }
                });
                try {
                    MentionAttacher mentionAttacher = new MentionAttacher(this, mEdittext);
                    mentionAttacher.attach();
                } catch (Exception ex) {
                    Logger.logSilently(ex);
                }
        }
    }

    /**
     * Shows a two-button dialog in the app's dialog style; a button with a null listener just
     * closes the dialog.
     */
    protected void showAlertDialog(@Nullable String title, @Nullable String message,
                                   @Nullable DialogInterface.OnClickListener onPositiveButtonClick,
                                   @NonNull String positiveText,
                                   @Nullable DialogInterface.OnClickListener onNegativeButtonClick,
                                   @NonNull String negativeText) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this,
                R.style.AlertDialogCustom);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClick);
        builder.setNegativeButton(negativeText, onNegativeButtonClick);
        builder.show();
    }

    // shows download quality options
    public void showDownloadOptionsDialog() {
        // Opens the download options with the post's name, myPicture.u and saveVideoInfo, and
        // pauses playback when the dialog is shown. Without a dialog window nothing is shown and
        // playback continues.
        final Dialog dialog = new VideoDownloadDialog(this, myPicture.d, myPicture.u, saveVideoInfo);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            if (video_player != null) {
                video_player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Binds (sets) a new video to the player.
     *
     * @param info The new video quality instance to go for.
     */
    public void video_bindNewVideoToPlayer(VideoQuality info) {
        final long pos;
        try {
            // The position is read before the source changes, so the new quality resumes where the
            // old one was; on the first bind of a new player it is 0. A null player throws here,
            // and the whole bind is only logged.
            pos = video_player.getCurrentPosition();
            String videoUrl = info.getUrl();
            video_currentVideo = info;

            // This is the MediaSource representing the media to be played.
            ProgressiveMediaSource msp;
            // A downloaded copy is played from its file in Downloads through a plain data source,
            // without the cache. The network path below is used otherwise.
            if (videoIsSaved()) {
                String name = saveVideoInfo.get("name");
                String path = Environment.getExternalStoragePublicDirectory
                        (Environment.DIRECTORY_DOWNLOADS) + File.separator
                        + "KitchenApp"
                        + File.separator + name;
                // Produces DataSource instances through which media data is loaded.
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                        this, Util.getUserAgent(this, "ir.zendatia.papillon.papillonchef"));
                 msp = new ProgressiveMediaSource.Factory(dataSourceFactory)
                         .setExtractorsFactory(new DefaultExtractorsFactory())
                         .createMediaSource(Uri.parse(path));
            } else {
                CacheDataSourceFactory cacheDataSourceFactory = null;

                try {
                    // Produces DataSource instances through which media data is loaded.
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                            null,
                            new OkHttpDataSourceFactory(getCustomOkHttpClient(),
                                    Util.getUserAgent(this, "ir.zendatia.papillon.papillonchef"),
                                    null));

                    // The cache size is the "sp_video_cache_size" setting in megabytes times
                    // 1048576, computed as an int, so a setting of 2048 or more overflows to a
                    // wrong size.
                    File folder = new File(getCacheDir().getPath() + File.separator + "exo");
                    // 52428800 -> 50MB
                    LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(
                            Helper.getIntSharedPreferencesWithKey(this, "sp_video_cache_size", 50) * 1048576);
                    // One SimpleCache may use the folder at a time, so the first one is kept and
                    // reused for every later video.
                    if (video_cache == null) {
                        video_cache = new SimpleCache(folder, evictor);
                    }
                    cacheDataSourceFactory =
                            new CacheDataSourceFactory(video_cache, dataSourceFactory, 1);
                } catch (Exception ex) {
                    Logger.logSilently(ex);
                }
                // If building the cache failed, the video streams through the same OkHttp source
                // without caching. A failure while building either source ends the bind without
                // touching the player.
                try {
                    msp = null;
                    if (cacheDataSourceFactory != null) {
                        DefaultExtractorsFactory extractorsProvider = new DefaultExtractorsFactory();
                        msp = new ProgressiveMediaSource.Factory(cacheDataSourceFactory)
                                .setExtractorsFactory(extractorsProvider)
                                .createMediaSource(Uri.parse(videoUrl));

                    } else {
                        // Produces DataSource instances through which media data is loaded.
                        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                                null,
                                new OkHttpDataSourceFactory(getCustomOkHttpClient(),
                                        Util.getUserAgent(this, "ir.zendatia.papillon.papillonchef"),
                                        null));
                        DefaultExtractorsFactory extractorsProvider = new DefaultExtractorsFactory();
                        msp = new ProgressiveMediaSource.Factory(dataSourceFactory)
                                .setExtractorsFactory(extractorsProvider)
                                .createMediaSource(Uri.parse(videoUrl));
                    }
                } catch (Exception ex) {
                    Logger.recordException(ex);
                    return;
                }
            }
            // Exactly one quality is marked current, the one just bound. prepare keeps the
            // position (resetPosition false) but resets the player state (resetState true), and
            // seekTo then restores the position read at the start.
            try {
                for (VideoQuality current : video_infoList) {
                    current.setCurrent(false);
                }
                info.setCurrent(true);

                //Inform the player that the source of the media has changed.
                video_player.prepare(msp, false, true);
                //Seek to the previous time position.
                video_player.seekTo(pos);
            } catch (Exception e) {
                Logger.recordException(e);
            }

        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Resizes the body and the video frame to the same width and height. New LayoutParams objects
     * replace the old ones, so any margins or weights they held are dropped. The parents must be a
     * FrameLayout and a LinearLayout for these LayoutParams types to fit.
     */
    public void video_changeBodyLayoutSize(int width, int height) {
        try {
            View body = findViewById(R.id.video_body_layout);
            FrameLayout.LayoutParams body_params = new FrameLayout.LayoutParams(width, height);
            body.setLayoutParams(body_params);
            //find framelayout
            View frVideo = findViewById(R.id.fr_vid);
            LinearLayout.LayoutParams frVideoParams = new LinearLayout.LayoutParams(width, height);
            frVideo.setLayoutParams(frVideoParams);
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Returns the video quality instances which this page contains.
     *
     * @return List of all video quality instances.
     * @see #video_infoList
     */
    public List<VideoQuality> video_getInfoList() {
        return video_infoList;
    }

    /**
     * Sets the current scene into a fullscreen mode by setting the screen orientation
     * to <b>SCREEN_ORIENTATION_SENSOR_LANDSCAPE</b>.
     */
    public void video_goFullScreen() {
        // Sensor landscape lets the device use either landscape direction. The layout switch
        // itself follows in onConfigurationChanged.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } catch (Exception e) {
            Logger.recordException(e);
        }

    }

    /**
     * Initializes (builds) the player of the <b>video_simplePlayerView</b> and lets it
     * automatically play the default media, after binding its listener.
     *
     * @see #video_simplePlayerView
     */

    public void video_initializer() {
        // The guard builds the player at most once per activity instance and never while an ad has
        // marked the screen as paused, so repeated calls from the ad callbacks build nothing more.
        try {
            if (!isActivityPaused && !isVideoInitialized) {
                isVideoInitialized = true;
                try {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } catch (Exception e) {
                    Logger.recordException(e);
                }
                // Clearing video_firstLoading here makes showVideoAd return false for the rest of
                // this screen, and tells onResume that the first start has happened.
                video_firstLoading = false;
                DefaultBandwidthMeter mBandwidthTracker = new DefaultBandwidthMeter();
                AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
                video_player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(mBandwidthTracker).build();
                video_simplePlayerView.setPlayer(video_player);

                // The controls hide 2.5 seconds after the last interaction.
                video_simplePlayerView.setControllerShowTimeoutMs(2500);

                // Playback always starts with the first listed quality, and video_currentVideo is
                // set to it.
                video_bindNewVideoToPlayer(video_infoList.get(0));
                //find the currentOrientation
                int currentOrientation = this.getResources().getConfiguration().orientation;
                // If the device is already in landscape, no configuration change will arrive, so
                // the fullscreen layout is applied here directly.
                if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
                    //already landscape
                    video_playerFullscreenConfig();
                }

                video_player.addListener(new Player.EventListener() {
                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int state) {
                        // While buffering or idle, the click shield is shown and both the play and
                        // pause buttons are hidden. When ready, the shield goes away and the
                        // button that matches playWhenReady appears; only the buffering and ready
                        // states change the progress spinner.
                        switch (state) {
                            case 2: // buffering
                                try {
                                    findViewById(R.id.progress_video).setVisibility(View.VISIBLE);
                                    video_simplePlayerView.findViewById(R.id.click_prevent).setVisibility(View.VISIBLE);
                                    findViewById(R.id.exo_play).setVisibility(View.GONE);
                                    findViewById(R.id.exo_pause).setVisibility(View.GONE);
                                } catch (Exception e) {
                                    Logger.recordException(e);
                                }
                                break;
                            // When playback ends, the controller is hidden and stops showing
                            // itself. Helper.getAutoRepeat then decides: 1 replays from the start,
                            // 0 asks the user, and any other value stops at position 0.
                            case 4: { // ended
                                try {
                                    if (video_player != null) {
                                        video_simplePlayerView.setControllerAutoShow(false);
                                        video_simplePlayerView.hideController();

                                        int auto_replay = Helper.getAutoRepeat(Ac_Picture.this);

                                        if (auto_replay == 1) {
                                            //restart the video (seek to 0)
                                            video_player.seekTo(0);
                                            video_player.setPlayWhenReady(true);
                                        } else if (auto_replay == 0) {
                                            //not yet chosen, ask the user
                                            AlertDialog.Builder dialog = new AlertDialog.Builder(Ac_Picture.this, R.style.AlertDialogCustom);
                                            // Each button stores the answer, so the question is
                                            // asked only once: yes stores 1 and replays now, no
                                            // stores -1 and stops at the start.
                                            dialog.setTitle("\u067e\u062e\u0634 \u0645\u062c\u062f\u062f \u0648\u06cc\u062f\u06cc\u0648");
                                            dialog.setMessage("\u0622\u06cc\u0627 \u0645\u0627\u06cc\u0644\u06cc\u062f \u0648\u06cc\u062f\u06cc\u0648 \u0647\u0627 \u067e\u0633 \u0627\u0632 \u0627\u062a\u0645\u0627\u0645 \u062f\u0648\u0628\u0627\u0631\u0647 \u067e\u062e\u0634 \u0634\u0648\u0646\u062f\u061f");
                                            dialog.setIcon(R.drawable.ic_replay_black_24dp);


                                            dialog.setPositiveButton("\u0628\u0644\u0647",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            Helper.setAutoRepeat(Ac_Picture.this, 1);
                                                            video_player.seekTo(0);
                                                            video_player.setPlayWhenReady(true);
                                                            dialog.cancel();
                                                        }
                                                    });
                                            dialog.setNegativeButton("\u062e\u06cc\u0631",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            Helper.setAutoRepeat(Ac_Picture.this, -1);
                                                            video_player.setPlayWhenReady(false);
                                                            video_player.seekTo(0);
                                                            dialog.cancel();

                                                        }
                                                    });
                                            dialog.show();
                                        } else {
                                            //never
                                            video_player.setPlayWhenReady(false);
                                            video_player.seekTo(0);
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.recordException(e);
                                }
                                break;
                            }
                            case 1: // idle
                                try {

                                    video_simplePlayerView.findViewById(R.id.click_prevent).setVisibility(View.VISIBLE);
                                    findViewById(R.id.exo_play).setVisibility(View.GONE);
                                    findViewById(R.id.exo_pause).setVisibility(View.GONE);
                                } catch (Exception e) {
                                    Logger.recordException(e);
                                }
                                break;

                            case 3: // ready
                                try {
                                    findViewById(R.id.progress_video).setVisibility(View.GONE);
                                    video_simplePlayerView.findViewById(R.id.click_prevent).setVisibility(View.GONE);
                                    if (playWhenReady) {
                                        findViewById(R.id.exo_pause).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.exo_play).setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    Logger.recordException(e);
                                }
                                break;
                            default:
                                // do nothing
                                break;
                        }
                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        // A playback error shows the error overlay, whose retry layout binds
                        // video_currentVideo again at the current position.
                        findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                        findViewById(R.id.progress_video).setVisibility(View.GONE);
                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {
                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {
                    }

                    @Override
                    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                    }

                    @Override
                    public void onSeekProcessed() {
                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                    }
                });
                // Applies the stored mute setting before playback starts, matching the icon set in
                // loadVideoStuff.
                if (Helper.getVideoVolume(this)) {
                    video_player.setVolume(1f);
                } else {
                    video_player.setVolume(0f);
                }
                video_player.setPlayWhenReady(true);
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Shrinks the normal Portrait mode of the current scene.
     */
    public void video_shrinkToPortraitMode() {
        // Requests portrait; onConfigurationChanged then restores the portrait layout.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Fetches the post details and, for videos, the quality list, the download info and the ad, on
     * the thread pool. doInBackground writes myPicture, picHid, myVideo, videoDimension,
     * saveVideoInfo and videoAd, which the main thread reads after onPostExecute. The returned
     * value is always null, and success alone decides between LoadPicture and the retry panel.
     */
    private class PictureLoadTask extends AsyncTask {
        protected boolean success = true;

        @SuppressWarnings("SameReturnValue")
        @Override
        protected String doInBackground(Object[] args) {
            // Details are fetched when no post exists or myPicture.z is false, so a post mapped
            // from a list with z set skips this request. A non-200 code or any exception marks the
            // load as failed.
            if (myPicture == null || !myPicture.z) {
                try {

                    // myPicture is replaced with an empty object before the request, so the
                    // earlier placeholder is gone whether or not the fetch works.
                    myPicture = new MediaPostDetail();
                    //to load the picture with all of its details
                    JSONObject jsonObject = HttpHelper.getJson("https://api.kitchenapp.example/v1/media/get/@pic_hid".replace("@pic_hid", picHid), null, getApplicationContext());
                    int resultCode = jsonObject.getInt("code");
                    if (resultCode == 200) {
                        JSONObject pictureObject = jsonObject.getJSONObject("picture");
                        myPicture = MediaPostUtils.parseMedia(Ac_Picture.this, pictureObject);
                        picHid = myPicture.a;
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    success = false;
                    Logger.recordException(e);
                }
            }

            if (success) {
                // Video info is requested only when myPicture.a() returns true. The parameters are
                // the SDK level, BazaarHelper.MODE_VIEW and a fixed version code "353". A non-200
                // code or an exception fails the whole load, even though the post details arrived.
                if (myPicture.a()) {
                    try {
                        // get more info about this video

                        String paramVideoUrl = "https://api.kitchenapp.example/v1/video/info/@vid_hid".replace("@vid_hid", picHid);
                        HashMap<String, String> params = new HashMap<>();
                        // Android API Version
                        String apiVersion = "" + android.os.Build.VERSION.SDK_INT;
                        String market = "" + BazaarHelper.MODE_VIEW;
                        params.put("sdk_version", apiVersion);
                        params.put("market", market);
                        params.put("version_code", "353");
                        JSONObject videoInfo = HttpHelper.getJson(paramVideoUrl, params, getApplicationContext());

                        int code = videoInfo.getInt("code");
                        JSONObject object;
                        if (code == 200) {
                            object = videoInfo.getJSONObject("video");
                            myVideo = new ArrayList<>();
                            videoDimension = object.getString("dimension");

                            // Each name in "qualities" other than "auto" must have an object of
                            // the same name with "url", "name" and "size"; a missing one throws
                            // and fails the load.
                            JSONArray qualities = object.getJSONArray("qualities");
                            for (int i = 0; i < qualities.length(); i++) {
                                String quality = qualities.getString(i);
                                HashMap<String, String> hashMap = new HashMap<>();
                                // DON't enter auto quality into play options
                                if (!quality.equals("auto")) {
                                    JSONObject videoObject = object.getJSONObject(quality);
                                    hashMap.put("quality", quality);
                                    hashMap.put("url", videoObject.getString("url"));

                                    hashMap.put("name", videoObject.getString("name"));
                                    hashMap.put("size", videoObject.getString("size"));
                                    myVideo.add(hashMap);
                                }
                            }
                            // get downloadable video info
                            try {
                                // Download is enabled only when "save" has "state" equal to "1".
                                // Any other state, a missing object or a missing field leaves
                                // saveVideoInfo null and hides the download button.
                                JSONObject saveUrlObject = object.getJSONObject("save");
                                String saveState = saveUrlObject.getString("state");
                                if (saveState.equals("1")) {
                                    saveVideoInfo = new HashMap<>();
                                    saveVideoInfo.put("state", saveState);
                                    saveVideoInfo.put("url", saveUrlObject.getString("url"));
                                    saveVideoInfo.put("name", saveUrlObject.getString("name"));
                                } else {
                                    saveVideoInfo = null;
                                }
                            } catch (Exception ex) {
                                saveVideoInfo = null;
                                Logger.recordException(ex);
                            }
                            try {
                                // A response without an "ad" object leaves videoAd null, and the
                                // video then plays without an ad.
                                videoAd = videoInfo.getJSONObject("ad");
                            } catch (Exception e) {
                                videoAd = null;
                                Logger.recordException(e);
                            }
                        } else {
                            success = false;
                        }
                    } catch (Exception error) {
                        videoAd = null;
                        success = false;
                        Logger.recordException(error);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            String str = (String) result;
            showPicture(str);
        }

        /**
         * On success the screen is built. On failure myPicture is cleared so that the retry
         * fetches the details again, and tapping the error panel shows the spinner and starts a
         * new task.
         */
        protected void showPicture(String str) {
            try {
                if (success) {
                    LoadPicture();
                } else {
                    myPicture = null;
                    show_error("\u062a\u0644\u0627\u0634 \u062f\u0648\u0628\u0627\u0631\u0647", v -> {
                        show_loading();
                        new PictureLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    });
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }
        }

    }

    /**
     * Adapter over mComments. getItem and getItemId return placeholders, so rows are built from
     * positions only. The like state of comments lives in the like SharedPreferences: one int per
     * comment id (1 liked, 0 not), plus "ids_tosend", a comma-separated string that grows by one
     * id on every toggle.
     */
    class CommentAdapter extends BaseAdapter {

        /** The screen of this list, for the long-press handlers of its comments. */
        final Ac_Picture picture = Ac_Picture.this;

        /**
         * These fields are set when initListView creates the adapter, after setContentView, so
         * findViewById finds the reply banner views here.
         */
        private final LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        TextView replied_to_name_tv = findViewById(R.id.tv_comment_replied_to_name);
        ImageView replied_to_pic = findViewById(R.id.img_comment_replied_to_pic);
        SharedPreferences prefs = PrefsProvider.getLikePrefs(getApplicationContext());
        /**
         * One editor is kept for the adapter's lifetime, and each toggle applies it.
         */
        SharedPreferences.Editor prefsEditor = prefs.edit();

        public int getCount() {
            return mComments.size();
        }

        @Override
        public long getItemId(int id) {
            return 0;
        }

        @Override
        public Object getItem(int item) {
            return null;
        }

        /**
         * Row views are reused through a CommentViewHolder stored in the view's tag. In the
         * visible branch every listener is set again on each bind, so a reused row does not keep
         * the previous comment's handlers.
         */
        public View getView(final int position, View view, ViewGroup parent) {

            final CommentViewHolder viewHolder;
            if (view == null) {

                view = inflater.inflate(R.layout.c_comment_picture, parent, false);
                viewHolder = new CommentViewHolder();
                viewHolder.nameView = view.findViewById(R.id.tv_comment_dispname);
                viewHolder.contentView = view.findViewById(R.id.tv_comment_content);
                viewHolder.replyView = view.findViewById(R.id.tv_comment_reply);
                viewHolder.dateView = view.findViewById(R.id.tv_comment_date);

                viewHolder.totalView = view.findViewById(R.id.tv_comment_tot);
                viewHolder.replyToThisView = view.findViewById(R.id.tv_comment_reply_to_this_comment);
                viewHolder.reportView = view.findViewById(R.id.tv_comments_report_this_comment);

                viewHolder.userPicView = view
                        .findViewById(R.id.img_comment_upic_);
                viewHolder.likePlusView = view.findViewById(R.id.comment_img_plus);
                viewHolder.cardView = view.findViewById(R.id.card_view);

                // Store the holder with the view.
                view.setTag(viewHolder);
            } else {
                viewHolder = (CommentViewHolder) view.getTag();
            }
            final HashMap<String, String> comment = mComments.get(position);
            // A comment whose "hidden" value is "1" keeps its list position, but its card is not
            // shown.
            if (comment.containsKey("hidden") && comment.get("hidden").equals("1")) {
                viewHolder.cardView.setVisibility(View.GONE);
            } else {

                viewHolder.cardView.setVisibility(View.VISIBLE);
                final String commentID = comment.get("id");
                final String picUrl = comment.get("u_pic_url");
                ImageLoader.LoadProfileImage(Ac_Picture.this, viewHolder.userPicView, picUrl);
                //set the name
                viewHolder.nameView.setText(comment.get("u_name"));

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent go_profile = new Intent(Ac_Picture.this, Ac_UP.class);
                        go_profile.putExtra("name", comment.get("u_name"));
                        go_profile.putExtra("hid", comment.get("u_hid"));
                        go_profile.putExtra("pic_url", comment.get("u_pic_url"));
                        go_profile.putExtra("color", comment.get("u_color"));
                        startActivity(go_profile);
                    }
                };

                //call the listener on name tv and picture imageview
                viewHolder.nameView.setOnClickListener(listener);
                viewHolder.userPicView.setOnClickListener(listener);

                viewHolder.contentView.setSource(commentID, "comment_media");
                viewHolder.contentView.setText(comment.get("content"));
                // A long press on the card or on the text goes to HiddenCommentListener, which
                // receives this adapter, the comment map and its position.
                HiddenCommentListener hiddenCommentListener = new HiddenCommentListener(this, comment, position);
                viewHolder.cardView.setOnLongClickListener(hiddenCommentListener);
                viewHolder.contentView.setOnLongClickListener(hiddenCommentListener);

                String date = comment.get("translated_approved_date");
                if (date != null) {
                    viewHolder.dateView.setVisibility(View.VISIBLE);
                    viewHolder.dateView.setText(date);
                } else {
                    viewHolder.dateView.setVisibility(View.GONE);
                }
                // An absent or non-numeric "totp" counts as 0.
                int tot=0;
                try {
                    tot = Integer.parseInt(comment.get("totp"));
                }catch (Exception ignored){
                }
                final int isLiked= prefs.getInt(commentID, 0);
                // when the server total is still zero, count the local like
               if(tot == 0 && isLiked !=0){
                    // For example, a "totp" of "0" with a stored 1 shows 1. Writing "1" back into
                    // the map means a later bind parses 1 and skips this step.
                    tot += isLiked;
                    mComments.get(position).put("totp",""+tot);
                }
                if (tot > 0) {
                    viewHolder.totalView.setText(NumberFormatter.format(tot));
                    viewHolder.totalView.setVisibility(View.VISIBLE);
                } else
                    viewHolder.totalView.setVisibility(View.GONE);
                // A non-null replied_id shows a line with ru_name that opens that user's profile.
                // Otherwise the line is hidden and its listener removed, which matters for reused
                // rows.
                if (comment.get("replied_id") != null) {
                    viewHolder.replyView.setVisibility(View.VISIBLE);
                    viewHolder.replyView.setText("\u062f\u0631 \u067e\u0627\u0633\u062e \u0628\u0647 " + comment.get("ru_name") + " :");
                    viewHolder.replyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent go_profile = new Intent(Ac_Picture.this, Ac_UP.class);
                            go_profile.putExtra("name", comment.get("ru_name"));
                            go_profile.putExtra("hid", comment.get("ru_hid"));
                            go_profile.putExtra("pic_url", comment.get("ru_pic_url"));
                            go_profile.putExtra("color", comment.get("ru_color"));
                            startActivity(go_profile);
                        }
                    });
                } else {
                    viewHolder.replyView.setVisibility(View.GONE);
                    viewHolder.replyView.setOnClickListener(null);
                }
                // Makes this comment the reply target. The reply banner gets the author's name and
                // picture, and the comment id and author hid are stored for SendCommentTask and
                // canSendComment.
                viewHolder.replyToThisView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        replied_to_name_tv.setText(comment.get("u_name"));
                        ImageLoader.LoadProfileImage(Ac_Picture.this, replied_to_pic, comment.get("u_pic_url"));
                        reply_to_comment_id = commentID;
                        reply_to_comment_user_hid = comment.get("u_hid");
                        findViewById(R.id.ll_replying).setVisibility(View.VISIBLE);
                    }
                });

                viewHolder.reportView.setOnClickListener(v -> ReportDialogs.showReviewReportDialog(commentID, Ac_Picture.this));

                //set up the like image
                if (isLiked > 0) {
                    viewHolder.likePlusView.setImageResource(R.drawable.comment_like_on);
                } else {
                    viewHolder.likePlusView.setImageResource(R.drawable.comment_like_off);
                }

                // Toggles this device's like. Liking turns a "totp" of 5 with a stored 0 into 5 +
                // 1 - 0 = 6, never below 1. Unliking turns 6 into 5, never below 0, and hides the
                // count at 0. The new count is written into the map so later binds show it.
                viewHolder.likePlusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click);
                        v.startAnimation(animation);
                        String ids_to_send = prefs.getString("ids_tosend", "");
                        int tot = 0;
                        try {
                            tot = Integer.parseInt(comment.get("totp"));
                        } catch (Exception excp) {
                            // do nothing, 0 is set as default
                        }
                        if (prefs.getInt(commentID, 0) != 1) {
                            tot = tot + 1 - prefs.getInt(commentID, 0);
                            if (tot <= 0) {
                                tot = 1;
                            }
                            viewHolder.totalView.setText(NumberFormatter.format(tot));
                            viewHolder.totalView.setVisibility(View.VISIBLE);
                            mComments.get(position).put("totp",""+tot);

                            // Every toggle, like or unlike, adds the id to "ids_tosend" again, so
                            // one comment can appear several times in that string.
                            prefsEditor.putString("ids_tosend", ids_to_send + commentID + ",");
                            prefsEditor.putInt(commentID, 1);
                            prefsEditor.apply();
                            viewHolder.likePlusView.setImageResource(R.drawable.comment_like_on);
                        } else {
                            tot = tot - 1;
                            if (tot < 0) {
                                tot = 0;
                            }
                            if (tot > 0) {
                                viewHolder.totalView.setText(NumberFormatter.format(tot));
                                viewHolder.totalView.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.totalView.setVisibility(View.GONE);
                            }
                            mComments.get(position).put("totp",""+tot);
                            viewHolder.likePlusView.setImageResource(R.drawable.comment_like_off);
                            prefsEditor.putString("ids_tosend", ids_to_send + commentID + ",");
                            prefsEditor.putInt(commentID, 0);
                            prefsEditor.apply();
                        }
                    }
                });
            }

            return view;
        }

        /**
         * Holds one row's views, so getView skips findViewById on reused rows.
         */
        class CommentViewHolder {
            TextView nameView, replyView, dateView;
            QuabeMexAutoLinkTextView contentView;
            View cardView;
            CIMG3 userPicView;
            ImageView likePlusView;
            TextView totalView, replyToThisView, reportView;
        }

    }

    /**
     * Loads all three suggestion lists in one request and hands each array to its own parsing
     * task. A non-200 code keeps success true with all arrays null, which hides every section and
     * tab. A thrown exception shows retry rows in all three sections.
     */
    private class SuggestionsTask extends AsyncTask {
        boolean success = true;
        JSONArray pictures;
        JSONArray recipes;
        JSONArray articles;

        @Override
        protected String doInBackground(Object[] args) {
            try {
                JSONObject jsonObject = HttpHelper.getJson("https://api.kitchenapp.example/v1/media/suggestions/@pic_hid".replace("@pic_hid", picHid), null, getApplicationContext());
                int resultCode = jsonObject.getInt("code");
                if (resultCode == 200) {
                    try {
                        // Each array is optional. A missing one is logged, and showSuggestions
                        // later hides its section.
                        articles = jsonObject.getJSONArray("articles");
                    } catch (Exception e) {
                        Logger.recordException(e);
                    }
                    try {
                        pictures = jsonObject.getJSONArray("pictures");
                    } catch (Exception e) {
                        Logger.recordException(e);
                    }
                    try {
                        recipes = jsonObject.getJSONArray("recipes");
                    } catch (Exception e) {
                        Logger.recordException(e);
                    }
                }
            } catch (Exception e) {
                Logger.recordException(e);
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            showSuggestions((String) result);
        }

        /**
         * Puts each section into loading state, with content and retry rows hidden and the spinner
         * shown; retries also pass through here.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.ll_sugarticles).setVisibility(View.GONE);
            findViewById(R.id.sugarticles_ll_retry).setVisibility(View.GONE);
            findViewById(R.id.progress_recipe_spics).setVisibility(View.VISIBLE);

            findViewById(R.id.ll_sugpics).setVisibility(View.GONE);
            findViewById(R.id.sugpics_ll_retry).setVisibility(View.GONE);
            findViewById(R.id.progress_recipe_pics).setVisibility(View.VISIBLE);

            findViewById(R.id.ll_sugrecipes).setVisibility(View.GONE);
            findViewById(R.id.recipe_sugrecipes_ll_retry).setVisibility(View.GONE);
            findViewById(R.id.progress_recipe_sugrecipes).setVisibility(View.VISIBLE);
        }

        /**
         * Starts one task per present array. An absent array hides both its section and its tab,
         * so the user cannot switch to an empty section.
         */
        protected void showSuggestions(String str) {
            if (success) {
                if (pictures != null) {
                    new PictureSuggestionTask(pictures).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    findViewById(R.id.sugpics).setVisibility(View.GONE);
                    findViewById(R.id.type_picture).setVisibility(View.GONE);
                }
                if (recipes != null) {
                    new RecipeSuggestionTask(recipes).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    findViewById(R.id.maincard_sugrecipes).setVisibility(View.GONE);
                    findViewById(R.id.type_recipe).setVisibility(View.GONE);

                }
                if (articles != null) {
                    new ArticleSuggestionTask(articles).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    findViewById(R.id.sugarticles).setVisibility(View.GONE);
                    findViewById(R.id.type_article).setVisibility(View.GONE);
                }
            } else {
                showSugRecipesError("\u062a\u0644\u0627\u0634 \u062f\u0648\u0628\u0627\u0631\u0647");
                showSugPicError("\u062a\u0644\u0627\u0634 \u062f\u0648\u0628\u0627\u0631\u0647");
                showSugArticleError("\u062a\u0644\u0627\u0634 \u062f\u0648\u0628\u0627\u0631\u0647");
            }
        }

    }

    /**
     * Loads one page of comments. The constructor runs on the main thread and captures the last
     * loaded comment's id and approved date, or "0" and "0" when there are none. doInBackground
     * uses the first-page URL while mComments is empty and fills commentsNextUrl otherwise.
     */
    private class CommentsLoadTask extends android.os.AsyncTask {
        protected boolean success = true;
        ArrayList parsedComments;
        JSONArray comments;

        String lastId = "0";
        String lastApprovedDate = "0";

        CommentsLoadTask() {
            if (mComments != null && !mComments.isEmpty()) {
                lastId = mComments.get(mComments.size() - 1).get("id");
                lastApprovedDate = mComments.get(mComments.size() - 1).get("approved_date");
            }
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        protected String doInBackground(Object[] args) {
            try {
                String url;
                if (mComments.isEmpty()) {
                    url = "https://api.kitchenapp.example/v1/comment/picture/@pic_hid".replace("@pic_hid", picHid);
                } else {
                    // For example, with last id 981 and approved date d, every "@lid" becomes 981
                    // and every "@lad" becomes d.
                    url = commentsNextUrl.replace("@lid", lastId).replace("@lad", lastApprovedDate);
                }
                JSONObject jsonObject = HttpHelper.getJson(url, null, getApplicationContext());
                int resultCode = jsonObject.getInt("code");
                if (resultCode == 200) {
                    comments = jsonObject.getJSONArray("comments");
                    parsedComments = new ArrayList<>();
                    try {
                        for (int i = 0; i < comments.length(); i++) {
                            JSONObject comment = comments.getJSONObject(i);
                            HashMap<String, String> listItem = new HashMap<>();
                            listItem.put("id", comment.getString("id"));
                            listItem.put("approved_date", comment.getString("approved_date"));
                            listItem.put("translated_approved_date", Helper.stringToDate(comment.getString("approved_date")));
                            listItem.put("content", comment.getString("content"));
                            listItem.put("totp", comment.getString("totp"));
                            try {
                                // If the replied user cannot be read, the comment is kept as a
                                // top-level one with replied_id null.
                                if (!comment.isNull("replied_id")) { //has a replied id
                                    listItem.put("replied_id", comment.getString("replied_id"));
                                    JSONObject replied = comment.getJSONObject("replied_user");
                                    listItem.put("ru_name", replied.getString("name"));
                                    listItem.put("ru_hid", replied.getString("hid"));
                                    listItem.put("ru_color", replied.getString("color"));
                                    listItem.put("ru_pic_url", replied.getString("pic_url"));
                                } else {  //not replied
                                    listItem.put("replied_id", null);
                                }
                            } catch (Exception e) {
                                Logger.recordException(e);
                                listItem.put("replied_id", null);
                            }
                            // A missing "user" object or field throws to the catch around the
                            // loop, which fails the whole page and discards the comments parsed so
                            // far.
                            JSONObject userObject = comment.getJSONObject("user");
                            listItem.put("u_name", userObject.getString("name"));
                            listItem.put("u_hid", userObject.getString("hid"));
                            listItem.put("u_color", userObject.getString("color"));
                            listItem.put("u_pic_url", userObject.getString("pic_url"));
                            parsedComments.add(listItem);
                        }
                        // "next_url" decides whether more pages exist. When "opag" is 1, the page
                        // size overrides it: a page of 20 comments allows another request, while 7
                        // or 0 do not. These fields are written here on the background thread and
                        // read by the scroll listener.
                        if (jsonObject.has("next_url")) {
                            canRequestMore = true;
                            commentsNextUrl = jsonObject.getString("next_url");
                        } else {
                            canRequestMore = false;
                            commentsNextUrl = null;
                        }
                        if (jsonObject.has("opag")) {
                            if (jsonObject.getInt("opag") == 1) {
                                canRequestMore = comments.length() % 10 == 0 && comments.length() != 0;
                            }
                        }
                    } catch (Exception e) {
                        success = false;
                        Logger.recordException(e);
                    }

                } else {
                    success = false;
                    canRequestMore = false;
                }
            } catch (Exception e) {
                Logger.recordException(e);
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            showComments((String) result);
        }

        /**
         * When offline, the retry views are left as they are.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (NetworkUtils.isOnline(getApplicationContext())) {
                findViewById(R.id.tv_loading_more).setVisibility(View.VISIBLE);
                findViewById(R.id.comments_tv_retry).setVisibility(View.GONE);
                findViewById(R.id.comments_img_retry).setVisibility(View.GONE);
            }
        }

        /**
         * initialLoad is taken before the page is added. A successful empty first page shows
         * recipe_commentscard_tv_nocomment when myPicture.l is 1, and hides the comments title
         * otherwise. isLoadingMore is always cleared at the end, even after an exception.
         */
        protected void showComments(String result) {
            try {
                boolean initialLoad;
                initialLoad = mComments.isEmpty();
                if (success) {
                    mComments.addAll(parsedComments);
                }
                if (success) {
                    comment_retry_attempt = 0;

                    if (initialLoad && mComments.isEmpty()) {

                        if (myPicture.l == 1) {
                            findViewById(R.id.recipe_commentscard_tv_nocomment).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.ll_comments_title).setVisibility(View.GONE);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // A failure while paging is allowed shows the retry row and counts the attempt.
                // The sixth consecutive failure, with the count already at 5, turns paging off,
                // but the retry row still appears and can turn it back on.
                if (!success && canRequestMore) {
                    if (comment_retry_attempt > 4) {
                        canRequestMore = false;
                    }
                    comment_retry_attempt++;

                    final TextView retry_tv = findViewById(R.id.comments_tv_retry);
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A retry needs a connection and no page already loading. It turns
                            // paging back on and starts a task for the same next page.
                            if (NetworkUtils.ensureConnected(getApplicationContext())) {
                                if (!isLoadingMore) {
                                    canRequestMore = true;
                                    retry_tv.setVisibility(View.GONE);
                                    findViewById(R.id.comments_img_retry).setVisibility(View.GONE);
                                    isLoadingMore = true;
                                    CommentsLoadTask commentsLoadTask = new CommentsLoadTask();
                                    commentsLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        }
                    };
                    findViewById(R.id.comments_img_retry).setVisibility(View.VISIBLE);
                    retry_tv.setVisibility(View.VISIBLE);

                    findViewById(R.id.comments_img_retry).setOnClickListener(onClickListener);
                    retry_tv.setOnClickListener(onClickListener);
                }

            } catch (Exception e) {
                Logger.recordException(e);
            }
            isLoadingMore = false;
            findViewById(R.id.tv_loading_more).setVisibility(View.GONE);
        }
    }

    /**
     * Sends one comment with picHid, the text, and replied_id when replying. The response
     * "message" is read before the code is checked, so a response without it counts as a failure.
     */
    private class SendCommentTask extends android.os.AsyncTask {
        String content;
        boolean success = true;
        String message;
        HashMap sentComment;

        SendCommentTask(String comment) {
            content = comment;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        protected String doInBackground(Object[] args) {
            try {
                String url = "https://api.kitchenapp.example/v1/comment/send-for-picture";

                HashMap<String, String> params = new HashMap<>();
                params.put("picture_hid", picHid);
                params.put("content", content);
                if (reply_to_comment_id != null) {
                    params.put("replied_id", reply_to_comment_id);
                }
                JSONObject jsonObject = HttpHelper.postWithParams(url, params, getApplicationContext());
                int resultCode = jsonObject.getInt("code");
                message = jsonObject.getString("message");
                if (resultCode == 200) {
                    try {
                        // A 200 response with a "comment" object fills sentComment. A parse
                        // failure leaves it null, and the new row is then built from the logged-in
                        // user's session data.
                        if (jsonObject.has("comment")) {
                            JSONObject comment = jsonObject.getJSONObject("comment");
                            sentComment = new HashMap<>();
                            sentComment.put("id", comment.getString("id"));
                            sentComment.put("approved_date", comment.getString("approved_date"));
                            sentComment.put("translated_approved_date", Helper.stringToDate(comment.getString("approved_date")));
                            sentComment.put("content", comment.getString("content"));
                            sentComment.put("totp", comment.getString("totp"));
                            try {
                                if (!comment.isNull("replied_id")) {
                                    sentComment.put("replied_id", comment.getString("replied_id"));
                                    JSONObject replied = comment.getJSONObject("replied_user");
                                    sentComment.put("ru_name", replied.getString("name"));
                                    sentComment.put("ru_hid", replied.getString("hid"));
                                    sentComment.put("ru_color", replied.getString("color"));
                                    sentComment.put("ru_pic_url", replied.getString("pic_url"));
                                } else //set replied_id = null
                                {
                                    sentComment.put("replied_id", null);
                                }
                            } catch (Exception e) {
                                Logger.recordException(e);
                                sentComment.put("replied_id", null);
                            }
                            JSONObject user = comment.getJSONObject("user");
                            sentComment.put("u_name", user.getString("name"));
                            sentComment.put("u_hid", user.getString("hid"));
                            sentComment.put("u_color", user.getString("color"));
                            sentComment.put("u_pic_url", user.getString("pic_url"));
                        }
                    } catch (Exception e) {
                        sentComment = null;
                        Logger.logSilently(e);
                    }
                } else {
                    success = false;
                }
            } catch (Exception e) {
                Logger.logSilently(e);
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            showSentComment((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.progress_send).setVisibility(View.VISIBLE);
            findViewById(R.id.image_send).setVisibility(View.GONE);
        }

        /**
         * Shows the sent comment at the top of the separate ll_mycomment container, outside
         * mComments and the adapter, so paging is not affected. The reply target is cleared, the
         * input is emptied and the keyboard hidden. Without sentComment the row has no date, count
         * or like button.
         */
        protected void showSentComment(String result) {
            try {
                if (success) {
                    if (mComments.size() == 0) {
                        findViewById(R.id.recipe_commentscard_tv_nocomment).setVisibility(View.GONE);
                    }
                    reply_to_comment_id = null;
                    reply_to_comment_user_hid = null;
                    findViewById(R.id.ll_replying).setVisibility(View.GONE);

                    ViewGroup commentsList = findViewById(R.id.ll_mycomment);
                    View commentView = getLayoutInflater().inflate(
                            R.layout.c_comment_picture, null);
                    TextView nameView = commentView
                            .findViewById(R.id.tv_comment_dispname);
                    QuabeMexAutoLinkTextView contentView = commentView
                            .findViewById(R.id.tv_comment_content);
                    TextView replyView = commentView
                            .findViewById(R.id.tv_comment_reply);
                    TextView dateView = commentView
                            .findViewById(R.id.tv_comment_date);
                    TextView plusView = commentView
                            .findViewById(R.id.tv_comment_tot);

                    CIMG3 userPicView = commentView
                            .findViewById(R.id.img_comment_upic_);
                    ImageView likePlusView = commentView.findViewById(R.id.comment_img_plus);
                    View cardView = commentView.findViewById(R.id.card_view);
                    // Hide the reply and report actions on the own comment
                    commentView.findViewById(R.id.tv_comment_reply_to_this_comment).setVisibility(View.GONE);
                    commentView.findViewById(R.id.tv_comments_report_this_comment).setVisibility(View.GONE);

                    if (sentComment != null) {
                        SharedPreferences prefs = PrefsProvider.getLikePrefs(getApplicationContext());
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        final String commentID = (String) sentComment.get("id");

                        String picUrl = (String) sentComment.get("u_pic_url");
                        ImageLoader.LoadProfileImage(Ac_Picture.this, userPicView, picUrl);
                        nameView.setText((String) sentComment.get("u_name"));

                        View.OnClickListener listener1 = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent go_profile = new Intent(Ac_Picture.this, Ac_UP.class);
                                go_profile.putExtra("name", (String) sentComment.get("u_name"));
                                go_profile.putExtra("hid", (String) sentComment.get("u_hid"));
                                go_profile.putExtra("pic_url", (String) sentComment.get("u_pic_url"));
                                go_profile.putExtra("color", (String) sentComment.get("u_color"));
                                startActivity(go_profile);
                            }
                        };

                        //call the listener on name tv and picture imageview
                        nameView.setOnClickListener(listener1);
                        userPicView.setOnClickListener(listener1);
                        contentView.setSource(
                                commentID, "comment_media");
                        contentView.setText((String) sentComment.get("content"));
                        View.OnLongClickListener longClickListener =
                                new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View view) {
                                        // A long press opens CommentOptionsDialog with the comment
                                        // and the post owner's hid (myPicture.n); when the dialog
                                        // reports success the row is hidden.
                                        Dialog dialog = new CommentOptionsDialog(Ac_Picture.this,
                                                sentComment,
                                                myPicture.n, new OnCommentActionListener() {
                                            @Override
                                            public void onSuccess() {
                                                commentView.setVisibility(View.GONE);
                                            }
                                        });
                                        if (dialog.getWindow() != null) {
                                            dialog.getWindow().
                                                    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            dialog.show();
                                        }
                                        return true;
                                    }
                                };
                        cardView.setOnLongClickListener(longClickListener);
                        contentView.setOnLongClickListener(longClickListener);
                        String date = (String) sentComment.get("translated_approved_date");
                        if (date != null) {
                            dateView.setVisibility(View.VISIBLE);
                            dateView.setText(date);
                        } else {
                            dateView.setVisibility(View.GONE);
                        }
                        plusView.setVisibility(View.GONE);
                        if (sentComment.get("replied_id") != null) {
                            replyView.setVisibility(View.VISIBLE);
                            replyView.setText("\u062f\u0631 \u067e\u0627\u0633\u062e \u0628\u0647 " + sentComment.get("ru_name") + " :");
                            replyView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent go_profile = new Intent(Ac_Picture.this, Ac_UP.class);
                                    go_profile.putExtra("name", (String) sentComment.get("ru_name"));
                                    go_profile.putExtra("hid", (String) sentComment.get("ru_hid"));
                                    go_profile.putExtra("pic_url", (String) sentComment.get("ru_pic_url"));
                                    go_profile.putExtra("color", (String) sentComment.get("ru_color"));
                                    startActivity(go_profile);
                                }
                            });
                        } else {
                            replyView.setVisibility(View.GONE);
                            replyView.setOnClickListener(null);
                        }
                        // Like toggling on the new row works as in CommentAdapter, with the count
                        // kept in sentComment instead of mComments.
                        likePlusView.setImageResource(R.drawable.comment_like_off);
                        likePlusView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click);
                                v.startAnimation(animation);
                                String ids_to_send = prefs.getString("ids_tosend", "");
                                int tot = 0;
                                try {
                                    tot = Integer.parseInt((String) sentComment.get("totp"));
                                } catch (Exception excp) {
                                    // do nothing, 0 is set as default
                                }
                                if (prefs.getInt(commentID, 0) != 1) {
                                    tot = tot + 1 - prefs.getInt(commentID, 0);
                                    if (tot <= 0) {
                                        tot = 1;
                                    }
                                    plusView.setText(NumberFormatter.format(tot));
                                    plusView.setVisibility(View.VISIBLE);
                                    sentComment.put("totp", "" + tot);
                                    prefsEditor.putString("ids_tosend", ids_to_send + commentID + ",");
                                    prefsEditor.putInt(commentID, 1);
                                    prefsEditor.apply();
                                    likePlusView.setImageResource(R.drawable.comment_like_on);
                                } else {
                                    tot = tot - 1;
                                    if (tot < 0) {
                                        tot = 0;
                                    }
                                    if (tot > 0) {
                                        plusView.setText(NumberFormatter.format(tot));
                                        plusView.setVisibility(View.VISIBLE);
                                    } else {
                                        plusView.setVisibility(View.GONE);
                                    }

                                    sentComment.put("totp", "" + tot);
                                    likePlusView.setImageResource(R.drawable.comment_like_off);
                                    prefsEditor.putString("ids_tosend", ids_to_send + commentID + ",");
                                    prefsEditor.putInt(commentID, 0);
                                    prefsEditor.apply();
                                }
                            }
                        });
                    } else {
                        // Without a parsed comment, the name, picture and profile link come from
                        // UserSession, and the text is the one the user typed.
                        View.OnClickListener listener1 = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent go_profile = new Intent(Ac_Picture.this, Ac_UP.class);
                                go_profile.putExtra("name", UserSession.getName(getApplicationContext()));
                                go_profile.putExtra("hid", UserSession.getHid(getApplicationContext()));
                                go_profile.putExtra("pic_url", UserSession.getPicUrl(getApplicationContext()));
                                go_profile.putExtra("color", UserSession.getColor(getApplicationContext()));
                                startActivity(go_profile);
                            }
                        };
                        //call the listener on name tv and picture imageview
                        userPicView.setOnClickListener(listener1);
                        nameView.setOnClickListener(listener1);
                        ImageLoader.LoadMyProfileImage(Ac_Picture.this, userPicView);
                        nameView.setText(UserSession.getName(getApplicationContext()));
                        contentView.setText(content);
                        dateView.setVisibility(View.GONE);
                        plusView.setVisibility(View.GONE);
                        commentView.findViewById(R.id.comment_img_plus).setVisibility(View.GONE);
                    }
                    // Index 0 puts the newest sent comment above any sent earlier on this screen.
                    commentsList.addView(commentView, 0);
                    final EditText mEdittext = findViewById(R.id.comment_edittext);
                    mEdittext.setText("");
                    hideSoftKeyboard(Ac_Picture.this, mEdittext);
                    // A server message is shown after success as well as after failure. The
                    // generic Alerts.showDefault fallback is used only when a failure came with no message.
                    if (message != null) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } else if (message != null) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                } else {
                    Alerts.showDefault(getApplicationContext());
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }
            // The send button comes back whatever the outcome, including after an exception above.
            findViewById(R.id.progress_send).setVisibility(View.GONE);
            findViewById(R.id.image_send).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Parses the suggested pictures off the main thread with MediaPostUtils.parseMediaList and
     * shows them in a horizontal list. A failed parse or an empty result hides the section, and
     * the spinner is removed in every case.
     */
    private class PictureSuggestionTask extends android.os.AsyncTask {
        boolean success = true;
        ArrayList results;
        JSONArray pictures;

        PictureSuggestionTask(JSONArray pictures) {
            this.pictures = pictures;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        protected String doInBackground(Object[] args) {
            try {
                if (pictures != null) {
                    results = new ArrayList<>();
                    // MediaPostUtils.parseMediaList reporting false counts as a failure and hides the section.
                    if (!MediaPostUtils.parseMediaList(Ac_Picture.this, pictures, results)) {
                        success = false;
                    }
                } else {
                    success = false;
                }
            } catch (Exception e) {
                Logger.recordException(e);
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object str) {
            showPictures((String) str);
        }

        protected void showPictures(String parsedPictures) {
            if (success) {
                // results is set whenever success is still true here, because the non-null check
                // in doInBackground marks a null array as a failure.
                if (results.size() == 0) {
                    findViewById(R.id.sugpics).setVisibility(View.GONE);
                } else {
                    PictureHomeAdapter mPicturedapter = new PictureHomeAdapter(Ac_Picture.this, null, results);
                    RecyclerView mRecyclerView = findViewById(R.id.recyclerview_sugpics);

                    LinearLayoutManager newvrtcl = new LinearLayoutManager(
                            Ac_Picture.this, LinearLayoutManager.HORIZONTAL, false);
                    //to display from right to left
                    newvrtcl.setReverseLayout(true);
                    mRecyclerView.setLayoutManager(newvrtcl);
                    mRecyclerView.setAdapter(mPicturedapter);
                    findViewById(R.id.ll_sugpics).setVisibility(View.VISIBLE);
                }

            } else {
                findViewById(R.id.sugpics).setVisibility(View.GONE);
            }
            findViewById(R.id.progress_recipe_pics).setVisibility(View.GONE);
        }

    }

    /**
     * Same flow for recipes with RecipeListParser.parse and RecipeAdapter. Here only an exception
     * counts as a failure, and an empty result hides the section.
     */
    private class RecipeSuggestionTask extends android.os.AsyncTask {
        boolean success = true;
        ArrayList results;
        JSONArray recipes;

        RecipeSuggestionTask(JSONArray recipes) {
            this.recipes = recipes;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        protected String doInBackground(Object[] args) {
            try {
                if (recipes != null) {
                    results = new ArrayList<>();
                    RecipeListParser.parse(getApplicationContext(), recipes, results);
                } else {
                    success = false;
                }
            } catch (Exception e) {
                Logger.recordException(e);
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object str) {
            showRecipes((String) str);
        }

        protected void showRecipes(String parsedListings) {
            if (success) {
                if (results.size() == 0) {
                    findViewById(R.id.maincard_sugrecipes).setVisibility(View.GONE);
                } else {
                    RecipeAdapter mDataAdapter = new RecipeAdapter(Ac_Picture.this, results);
                    RecyclerView mRecyclerView = findViewById(R.id.recyclerview_recipe_sugrecipes);

                    // The reversed horizontal layout gives the recipes the same order as the
                    // picture strip.
                    LinearLayoutManager newvrtcl = new LinearLayoutManager(
                            Ac_Picture.this, LinearLayoutManager.HORIZONTAL, false);
                    newvrtcl.setReverseLayout(true);
                    mRecyclerView.setLayoutManager(newvrtcl);
                    mRecyclerView.setAdapter(mDataAdapter);
                    findViewById(R.id.ll_sugrecipes).setVisibility(View.VISIBLE);
                }

            } else {
                findViewById(R.id.maincard_sugrecipes).setVisibility(View.GONE);
            }

            findViewById(R.id.progress_recipe_sugrecipes).setVisibility(View.GONE);
        }

    }

    /**
     * Same flow for articles with Helper.loadSlideItems and HomeArticleAdapter. Its spinner is
     * progress_recipe_spics, the same one that showSugArticleError hides.
     */
    private class ArticleSuggestionTask extends android.os.AsyncTask {
        boolean success = true;
        ArrayList results;
        JSONArray articles;

        ArticleSuggestionTask(JSONArray articles) {
            this.articles = articles;
        }

        @SuppressWarnings("SameReturnValue")
        @Override
        protected String doInBackground(Object[] args) {
            try {
                if (articles != null) {
                    results = new ArrayList<>();
                    Helper.loadSlideItems(articles, results);
                } else {
                    success = false;
                }
            } catch (Exception e) {
                Logger.recordException(e);
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object str) {
            showArticles((String) str);
        }

        protected void showArticles(String parsedArticles) {
            if (success) {
                if (results.size() == 0) {
                    findViewById(R.id.sugarticles).setVisibility(View.GONE);
                } else {
                    HomeArticleAdapter mAdapter = new HomeArticleAdapter(Ac_Picture.this, null, results);
                    RecyclerView mRecyclerView = findViewById(R.id.recyclerview_sugarticles);

                    LinearLayoutManager newvrtcl = new LinearLayoutManager(
                            Ac_Picture.this, LinearLayoutManager.HORIZONTAL, false);
                    newvrtcl.setReverseLayout(true);
                    mRecyclerView.setLayoutManager(newvrtcl);
                    mRecyclerView.setAdapter(mAdapter);
                    findViewById(R.id.ll_sugarticles).setVisibility(View.VISIBLE);
                }

            } else {
                findViewById(R.id.sugarticles).setVisibility(View.GONE);
            }

            findViewById(R.id.progress_recipe_spics).setVisibility(View.GONE);
        }

    }
}

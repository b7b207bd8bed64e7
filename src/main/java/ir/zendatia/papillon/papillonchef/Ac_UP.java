/*
 * Shows a user's profile screen. It works out which user to show from a view link or from intent
 * extras, loads the profile from the server in a background task, and then fills in the header,
 * counters, bio, tabbed content pages and a story highlights row. The follow state is kept in a
 * local database, which is synced with the server's answer on each load. Follow and block toggles
 * run as background tasks, each guarded by a flag so only one of each kind is in flight at a time.
 * isItMyProfile decides which buttons, popup items and story calls apply. initPage must run before
 * any fetch because it sets userHid, which the request URLs and follow-database lookups use.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import ir.tapsell.plus.Alerts;
import ir.tapsell.plus.LocalDatabase;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import ir.zendatia.papillon.papillonchef.story.view.Ac_AllStories;
import ir.zendatia.papillon.papillonchef.story.view.Ac_View_Stories;
import ir.zendatia.papillon.papillonchef.story.view.Adapter_StoryHighlights;
import ir.zendatia.papillon.papillonchef.story.view.CircularStoryImageView;
import ir.zendatia.papillon.papillonchef.story.view.UserStoriesTask;
import ir.zendatia.papillon.papillonchef.ui.components.autolink.AutoLinkTextViewDefaultDisabled;
import ir.tapsell.plus.HighlightsFetchTask;
import ir.zendatia.papillon.papillonchef.story.view.GetUserStoriesListener;
import ir.tapsell.plus.LoginRequiredListener;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.zendatia.papillon.papillonchef.dialogs.D_AllowedComments;
import ir.tapsell.plus.StoryHighlight;
import ir.tapsell.plus.HighlightsListener;
import ir.zendatia.papillon.papillonchef.util2.OnAllowedCommentsChanged;
import ir.tapsell.plus.ReportDialogs;
import ir.tapsell.plus.StoryFeedUser;
import ir.zendatia.papillon.papillonchef.dialogs.D_EditProfile;
import ir.tapsell.plus.HighlightChangeListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ac_UP extends AppCompatActivity {
    private String userHid;
    /**
     * These start from the intent extras (another user) or the session (own profile) so the header
     * shows something before the fetch. updateUser overwrites them with server values, and
     * getProfileColor parses userColor.
     */
    private String userName, userColor, userPicUrl;
    /**
     * Set by ProfileFetchTask from the "verified" field; 1 shows the badge. updateVerifiedState
     * and the app bar collapse listener read it.
     */
    int is_verified = 0;
    /**
     * The server's numeric "id", null until a fetch succeeds. It is passed to the story and
     * highlights tasks, which take the id rather than the hid.
     */
    private String userId = null;
    /**
     * Kept so doTabCollapsingStuff can remove the previous listener before adding a new one. That
     * method runs once from sharedViewStuff and again after the tabs are built.
     */
    AppBarLayout.OnOffsetChangedListener onOffsetChangedListener;
    /**
     * Last collapse state applied to the tabs, compared against in the offset listener so colours
     * change only on a transition.
     */
    boolean tabsCollapsed;
    /**
     * isItMyProfile stays false until initViewsforMe or initViewsForOthers runs. Each can-request
     * flag is cleared when its task starts and set back in that task's onPostExecute, so taps made
     * meanwhile show a wait message instead of sending a second request.
     */
    private boolean isItMyProfile, canRequestForFollowOrUnFollow = true, canRequestForBlockOrUnblock = true;
    /**
     * Latest popup from showMorePopupWindow, or null before the first tap on the more button.
     */
    PopupWindow morePopupWindow;
    /**
     * Comment setting handed to the allowed-comments dialog. It is updated from the server for the
     * own profile and by the dialog's callback, so the dialog reopens with the last chosen value.
     */
    int allowed_comments = 1;
    /**
     * One list shared by the highlights adapter and HighlightsFetchTask; every reload in
     * doHighlightsPart(boolean) replaces it with a new list.
     */
    ArrayList<StoryHighlight> highlights;
    /**
     * Position of this user in the list that launched the screen, or -1 when no "user_position"
     * extra came in. When it is -1, setFollowOrUnfollowResult sets no result.
     */
    int userPositionInList = -1;

    /**
     * Reloads the highlights row. For another user it is shown only when followDb.isFollowing(userHid) is
     * true; the own profile always qualifies.
     */
    private void doHighlightsPart() {
        // Any exception, including a failed database read, is only logged, and the highlights row
        // keeps whatever it was showing.
        try {
            if (!isItMyProfile) {
                LocalDatabase followDb = new LocalDatabase(getApplicationContext());
                boolean i = followDb.isFollowing(userHid);
                // The database is closed before the reload so it is not held open while the views
                // and task are set up.
                followDb.close();
                doHighlightsPart(i);
            } else {
                doHighlightsPart(true);
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Gives the tab strip its expanded-state colours and installs an offset listener that
     * recolours the tabs and shows or hides the toolbar title and verified icon when the app bar
     * is mostly collapsed. tabsCollapsed is reset to false because the expanded colours were just
     * applied, so the next collapse is seen as a change.
     */
    private void doTabCollapsingStuff() {
        try {
            // The profile colours are read now and captured by the listener as ints. If userColor
            // changes later, the collapsed colour stays old until this method runs again, which
            // ProfileFetchTask does after updateUser when tabs exist.
            int collapsed_color = getProfileColor(),
                    clps_toolbar_color = Color.parseColor("#c4d5cb"),
                    autil_tabitem_title_selected_color = Color.parseColor("#ffffff"),
                    tab_back_color_uncollapsed = Color.parseColor("#ffffff"),
                    autil_tabitem_title_color_uncollapsed = Color.parseColor("#ffffff"),
                    autil_tabitem_title_color_collapsed = Color.parseColor("#808080"),
                    tab_back_color_collapsed = Color.parseColor("#202020"),
                    tabs_indicator_color_uncollapsed = getProfileColor();

            AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
            TabLayout tabLayout = findViewById(R.id.tabs);
            tabLayout.setBackgroundColor(tab_back_color_uncollapsed);
            // setTabTextColors takes the normal colour first and the selected colour second, so in
            // the expanded state unselected titles are gray and the selected one is dark on white.
            tabLayout.setTabTextColors(
                    autil_tabitem_title_color_collapsed,
                    tab_back_color_collapsed);
            tabLayout.setSelectedTabIndicatorColor(tabs_indicator_color_uncollapsed);
            tabsCollapsed = false;
            // Without this removal each call would stack another listener, and all of them would
            // fire on every scroll.
            if (onOffsetChangedListener != null) {
                appBarLayout.removeOnOffsetChangedListener(onOffsetChangedListener);
            }
            onOffsetChangedListener = (appBarLayout1, verticalOffset) -> {
                // verticalOffset is 0 when fully expanded and grows negative as the bar scrolls
                // up. With a height of 600, an offset of -401 counts as collapsed (400 < 401) and
                // -400 does not.
                boolean collapsed = appBarLayout1.getHeight() * 2 / 3 < -verticalOffset;
                // The offset is reported on every layout, and new tab text colours lay the tabs out
                // again, so the tabs are recoloured only when the state changes.
                if (collapsed == tabsCollapsed)
                    return;
                tabsCollapsed = collapsed;
                if (collapsed) {
                    tabLayout.setBackgroundColor(collapsed_color);
                    tabLayout.setTabTextColors(
                            clps_toolbar_color,
                            autil_tabitem_title_selected_color);
                    tabLayout.setSelectedTabIndicatorColor(autil_tabitem_title_selected_color);

                    findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
                    // The toolbar badge appears on collapse only for verified users, while
                    // expanding hides the title and badge unconditionally.
                    if (is_verified == 1) {
                        findViewById(R.id.img_verified_toolbar).setVisibility(View.VISIBLE);
                    }
                } else {
                    tabLayout.setBackgroundColor(tab_back_color_uncollapsed);
                    tabLayout.setTabTextColors(
                            autil_tabitem_title_color_collapsed,
                            tab_back_color_collapsed);
                    tabLayout.setSelectedTabIndicatorColor(tabs_indicator_color_uncollapsed);

                    findViewById(R.id.tv_title).setVisibility(View.GONE);
                    findViewById(R.id.img_verified_toolbar).setVisibility(View.GONE);
                }
            };
            appBarLayout.addOnOffsetChangedListener(onOffsetChangedListener);
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * userColor holds a hex colour without the leading '#'. For example, "4caf50" parses as
     * "#4caf50". A null value becomes "#null", which fails to parse like any other bad value and
     * falls back to the fixed default colour.
     */
    private int getProfileColor() {
        int clr;
        try {
            clr = Color.parseColor("#" + userColor);
        } catch (Exception e) {
            clr = Color.parseColor("#c44d47");
        }
        return clr;
    }

    /**
     * Builds the callback given to UserStoriesTask. On success it opens the story viewer with this
     * one user and the fetched stories under request code 302. On failure it resets the image
     * state and shows the message. Callers pass type 4 for the own profile and 2 for others, with
     * selectedIndex 0.
     */
    private GetUserStoriesListener getUserStoriesListener(
            Activity activity,
            int type,
            int selectedIndex,
            String user_id,
            CircularStoryImageView storyImageView) {
        return new GetUserStoriesListener() {

            @Override
            public void onStoriesFetched(
                    String session_id,
                    ArrayList userStories) {
                Intent intent = new Intent(activity, Ac_View_Stories.class);
                intent.putExtra("view_stories_session_id", session_id);
                intent.putExtra("view_selected_user_type", type);

                // The viewer gets a one-entry user list built from this profile's fields, so a
                // selectedIndex of 0 points at that only entry.
                StoryFeedUser showingUser = new StoryFeedUser();
                showingUser.a = user_id;
                showingUser.b = userHid;
                showingUser.c = userName;
                showingUser.d = userPicUrl;
                showingUser.h = 2;
                showingUser.i = 2;
                showingUser.j = 1;
                ArrayList<StoryFeedUser> showingUsers = new ArrayList<>();
                showingUsers.add(showingUser);

                intent.putExtra("view_stories_users", showingUsers);
                intent.putExtra("view_stories_selected_user_index", selectedIndex);
                intent.putExtra("view_stories_selected_user_id", user_id);
                intent.putExtra("view_stories_user_stories", userStories);

                // The viewer starts 50 ms later. State 4 is set in both the success and failure
                // paths, undoing the state 1 that openMyStories and openOthersStories set while
                // the fetch runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        storyImageView.setState(4);
                        // onActivityResult handles code 302 by reloading highlights, but only on
                        // the own profile and only with RESULT_OK.
                        startActivityForResult(intent, 302);
                        activity.overridePendingTransition(R.anim.zoom_out_enter, R.anim.zoom_no_exit);
                    }
                }, 50);
            }

            @Override
            public void onFailed(String msg) {
                storyImageView.setState(4);
                // A null message makes the failure silent apart from the image state reset.
                if (msg != null) {
                    Alerts.show(Ac_UP.this, msg);
                }
            }
        };
    }

    /**
     * Hides the whole overlay inside the highlights container, spinner and error alike, revealing
     * the list.
     */
    private void hideHighlightsLoading() {
        findViewById(R.id.cl_highlights).findViewById(R.id.ll_loading).setVisibility(View.GONE);
    }

    /**
     * Resolves userHid from the launch intent, shows the loading overlay, and then either starts
     * ProfileFetchTask or finishes the activity when no user can be resolved. Any exception along
     * the way also finishes it.
     */
    private void initPage() {
        show_loading();
        AdManager.loadBannerAd(this, "ad_state_banner_profile");

        try {
            boolean no_hid_move_and_show_login_required;
            Intent launchIntent = getIntent();

            // A view intent carries a profile link. The https prefix is checked before the http
            // one, and a link with neither prefix leaves userHid null, which finishes the screen.
            if (Intent.ACTION_VIEW.equals(launchIntent.getAction())) {
                String uri_string = getIntent().getData().toString();
                if (uri_string.contains("https://cooking-site.example/user/")) {
                    userHid = uri_string.replace("https://cooking-site.example/user/", "");
                } else if (uri_string.contains("http://cooking-site.example/user/")) {
                    userHid = uri_string.replace("http://cooking-site.example/user/", "");
                } else {
                    userHid = null;
                }
                if (userHid != null) {
                    // Keeps only the text before the first '/', '?' or '#'. For example,
                    // "ab12/?x=1" left after the prefix removal becomes "ab12". The limit of 2
                    // stops splitting after the first match.
                    userHid = userHid.split("[/?#]", 2)[0];
                }
                // For links, views are built only after the fetch, once the server's hid is known.
                no_hid_move_and_show_login_required = false;
            } else {
                // If the intent has no extras at all, getExtras() returns null and the outer catch
                // finishes the activity.
                userHid = getIntent().getExtras().getString("hid");
                if (userHid == null) {
                    // With no hid, a username and then an id are tried, and either is used in
                    // place of the hid in the profile URL. ProfileFetchTask later swaps in the
                    // real hid from the response.
                    String userName = getIntent().getExtras().getString("username");
                    if (userName != null) {
                        userHid = userName;
                        no_hid_move_and_show_login_required = false;
                    } else {
                        String idString = getIntent().getExtras().getString("id");
                        if (idString != null) {
                            userHid = idString;
                            no_hid_move_and_show_login_required = false;
                        } else {
                            no_hid_move_and_show_login_required = true;
                        }
                    }
                } else {
                    // With a hid extra the flag is true. Views are then built right away from the
                    // extras' name, colour and picture, and ProfileFetchTask is told to skip its
                    // own view setup.
                    no_hid_move_and_show_login_required = true;
                }
                try {
                    // Only the extras path reads a list position, which lets a follow change be
                    // reported back to the calling list.
                    if (launchIntent.hasExtra("user_position")) {
                        userPositionInList = launchIntent.getIntExtra("user_position", -1);
                    }
                } catch (Exception e) {
                    Logger.recordException(e);
                }
            }

            if (userHid != null) {
                sharedViewStuff();
                if (no_hid_move_and_show_login_required) {
                    initViewsWhenHidIsValid();
                }
                // Passed as skipViewInit to every ProfileFetchTask started here, including the
                // retry created in the offline handler.
                boolean shouldMovetoLogin = no_hid_move_and_show_login_required;
                if (NetworkUtils.isOnline(getApplicationContext())) {
                    new ProfileFetchTask(shouldMovetoLogin).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // When offline, the overlay shows an error, and a tap retries only if the
                    // connection is back; otherwise the tap does nothing.
                    show_error("ارتباط با اینترنت برقرار نیست.", new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (NetworkUtils.isOnline(getApplicationContext())) {
                                show_loading();
                                new ProfileFetchTask(shouldMovetoLogin).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    });
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            Logger.recordException(e);
            finish();
        }
    }

    /**
     * Sets up the views for someone else's profile from whatever name, colour and picture are
     * known so far, skipping each piece that is null. The follow button toggles through
     * FollowTask.
     */
    private void initViewsForOthers() {
        // Unlike the own-profile version, this followings list is opened without the "refresh"
        // extra. updateUser later replaces this listener with one whose title includes the count.
        findViewById(R.id.profile_ll_followings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Ac_UP.this, Ac_UserList.class);
                intent.putExtra("title", "دنبال شونده ها");
                intent.putExtra("url", "https://api.cooking-app.example/v1/user/following/@hid".replace("@hid", userHid));
                startActivity(intent);
            }
        });

        if (userName != null) {
            TextView profile_tv_name = findViewById(R.id.profile_tv_name);
            TextView tv_title = findViewById(R.id.tv_title);
            profile_tv_name.setText(userName);
            tv_title.setText(userName);
        }
        // From here on, the popup, the highlights gating, onResume and ProfileFetchTask treat the
        // profile as someone else's.
        isItMyProfile = false;
        if (userColor != null) {
            setHeaderColorAndStatusbar();
        }
        final CircularStoryImageView profileImage = findViewById(R.id.profile_img_user);
        if (userPicUrl != null) {
            ImageLoader.LoadProfileImage(this, profileImage, userPicUrl);
        }
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOthersStories(profileImage);
            }
        });
        // The icon first reflects the local database. ProfileFetchTask later syncs the database
        // with the server and sets the icon again.
        LocalDatabase followDb = new LocalDatabase(getApplicationContext());
        setFollowingOrNotBackgroundcolorAndOtherStuff(followDb.isFollowing(userHid), false);
        followDb.close();
        FloatingActionButton fab_profile = findViewById(R.id.fab_profile);
        fab_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserSession.isLoggedIn(getApplicationContext())) {
                    // The same flag guards the follow item in the popup, so the button and the
                    // popup never run two follow requests at once.
                    if (canRequestForFollowOrUnFollow) {
                        canRequestForFollowOrUnFollow = false;
                        new FollowTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Alerts.show(getApplicationContext(), "در حال انجام درخواست شما ، لطفا صبر کنید");
                    }
                } else {
                    D_LR loginRequiredDialog = new D_LR(Ac_UP.this, "برای دنبال کردن سایر کاربران باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
                    // The login dialog is shown only when it has a window to make transparent. The
                    // same pattern is used for every dialog in this class.
                    if (loginRequiredDialog.getWindow() != null) {
                        loginRequiredDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        loginRequiredDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Decides own versus other profile by comparing userHid with the signed-in hid. When called
     * from ProfileFetchTask, userHid already holds the server's hid, so a profile opened by
     * username or id still matches correctly.
     */
    private void initViewsWhenHidIsValid() {
        try {
            if (!userHid.equals(UserSession.getHid(getApplicationContext()))) {
                try {
                    // Any failure reading the extras, such as a missing bundle, leaves all three
                    // null, and initViewsForOthers then skips the name, colour and picture until
                    // updateUser fills them in.
                    userName = getIntent().getExtras().getString("name");
                    userColor = getIntent().getExtras().getString("color");
                    userPicUrl = getIntent().getExtras().getString("pic_url");
                } catch (Exception e) {
                    userName = null;
                    userColor = null;
                    userPicUrl = null;
                }
                initViewsForOthers();
            } else {
                userName = UserSession.getName(getApplicationContext());
                userColor = UserSession.getColor(getApplicationContext());
                userPicUrl = UserSession.getPicUrl(getApplicationContext());
                initViewsforMe();
                // The own profile gets its more button right away with both flags false. Other
                // profiles get theirs after the fetch, with the server's follow and block values.
                updateMoreButton(false, false);
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * Sets up the own profile from session values, turning the floating button into an
     * edit-profile button and making the picture open the user's own stories.
     */
    private void initViewsforMe() {
        findViewById(R.id.profile_ll_followings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Ac_UP.this, Ac_UserList.class);
                intent.putExtra("title", "دنبال شونده ها");
                // The own followings list is opened with "refresh" set, unlike other users' lists.
                intent.putExtra("refresh", true);
                intent.putExtra("url", "https://api.cooking-app.example/v1/user/following/@hid".replace("@hid", userHid));
                startActivity(intent);
            }
        });
        TextView profile_tv_name = findViewById(R.id.profile_tv_name);
        profile_tv_name.setText(userName);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(userName);
        isItMyProfile = true;
        final CircularStoryImageView profileImage = findViewById(R.id.profile_img_user);
        // Loads the picture through the own-profile loader, which takes no URL, rather than from
        // userPicUrl.
        ImageLoader.LoadMyProfileImage(this, profileImage);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMyStories(profileImage);
            }
        });
        setHeaderColorAndStatusbar();
        FloatingActionButton fab_profile = findViewById(R.id.fab_profile);
        // Replaces the follow icon, so the follow-icon setters must not run on the own profile.
        // The callers in onResume and ProfileFetchTask check isItMyProfile first.
        fab_profile.setImageResource(R.drawable.edit);
        fab_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog editPicDialog = new D_EditProfile(Ac_UP.this);
                if (editPicDialog.getWindow() != null) {
                    editPicDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    editPicDialog.show();
                }
            }
        });
    }

    /**
     * Stories open only while the UI preference "s_vsip" is 1, and a missing value counts as 1.
     * The image shows state 1 while UserStoriesTask loads the stories of userId as type 4.
     */
    private void openMyStories(final CircularStoryImageView storyImageView) {
        if (PrefsProvider.getSharedPreferences_UI_Properties(this).getInt("s_vsip", 1) == 1) {
            storyImageView.setState(1);
            UserStoriesTask userStoriesTask = new UserStoriesTask(this, userId, 4, getUserStoriesListener(this, 4, 0, userId, storyImageView), AppUtils.getScreenSize(this));
            userStoriesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Alerts.show(this, "نمایش استوری در حال حاضر غیرفعال می باشد، لطفا بعدا امتحان کنید.");
        }
    }

    /**
     * Same as openMyStories but requires sign-in and uses type 2. Signed-out users get a login
     * dialog instead.
     */
    private void openOthersStories(final CircularStoryImageView storyImageView) {
        if (UserSession.isLoggedIn(getApplicationContext())) {
            if (PrefsProvider.getSharedPreferences_UI_Properties(this).getInt("s_vsip", 1) == 1) {
                storyImageView.setState(1);
                UserStoriesTask userStoriesTask = new UserStoriesTask(this, userId, 2, getUserStoriesListener(this, 2, 0, userId, storyImageView), AppUtils.getScreenSize(this));
                userStoriesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Alerts.show(this, "نمایش استوری در حال حاضر غیرفعال می باشد، لطفا بعدا امتحان کنید.");
            }
        } else {
            D_LR loginRequiredDialog = new D_LR(this, "برای مشاهده استوری سایر کاربران باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
            if (loginRequiredDialog.getWindow() != null) {
                loginRequiredDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                loginRequiredDialog.show();
            }
        }
    }

    /**
     * Runs at the end of a successful profile load. If the intent carries "uosai" (only its
     * presence is checked), stories open automatically, choosing own or other by comparing hids.
     */
    private void openStoriesIfAskedFor() {
        try {
            final CircularStoryImageView profileImage = findViewById(R.id.profile_img_user);
            if (getIntent().hasExtra("uosai")) {
                // Open my stories
                if (userHid.equals(UserSession.getHid(getApplicationContext()))) {
                    openMyStories(profileImage);
                } else {
                    // Open others stories
                    openOthersStories(profileImage);
                }
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Returns position, hid and the new follow state to the launching list, but only when a
     * position came in. Each later toggle replaces the result, so the caller sees the last state.
     */
    private void setFollowOrUnfollowResult(boolean newIsFollowed) {
        try {
            if (userPositionInList != -1)
                Ac_UP.this.setResult(Activity.RESULT_OK, new Intent()
                        .putExtra("user_position", userPositionInList)
                        .putExtra("hid", userHid)
                        .putExtra("new_is_followed", newIsFollowed));
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Sets the floating button's icon for a follow state, with the click animation only when
     * animate is true. Only a successful FollowTask passes true.
     */
    private void setFollowingOrNotBackgroundcolorAndOtherStuff(boolean followed, boolean animate) {
        FloatingActionButton fab_profile = findViewById(R.id.fab_profile);
        if (animate) {
            Animation clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click);
            fab_profile.startAnimation(clickAnimation);
        }
        if (followed) {
            fab_profile.setImageResource(R.drawable.followed);
        } else {
            fab_profile.setImageResource(R.drawable.follow);
        }
    }

    /**
     * The header and collapsed-toolbar scrim use the profile colour, and the status bar uses the
     * same colour at 80% brightness. For example, an HSV brightness of 1.0 becomes 0.8, and the
     * status bar scrim matches it.
     */
    private void setHeaderColorAndStatusbar() {
        findViewById(R.id.profile_header).setBackgroundColor(getProfileColor());
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setContentScrimColor(getProfileColor());
        float[] hsv = new float[3];
        Color.colorToHSV(getProfileColor(), hsv);
        hsv[2] *= 0.8f; // value component
        int statusBarColor = Color.HSVToColor(hsv);
        getWindow().setStatusBarColor(statusBarColor);
        collapsingToolbarLayout.setStatusBarScrimColor(statusBarColor);
    }

    /**
     * Wiring common to both profile kinds, run before the fetch: toolbar with an empty title, tab
     * colouring, followers list and share button.
     */
    private void sharedViewStuff() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
        doTabCollapsingStuff();
        // Temporary followers listener without a count; updateUser replaces it with one whose
        // title includes the follower count.
        findViewById(R.id.profile_ll_followers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Ac_UP.this, Ac_UserList.class);
                intent.putExtra("title", "دنبال کننده ها");
                intent.putExtra("url", "https://api.cooking-app.example/v1/user/followers/@hid".replace("@hid", userHid));
                startActivity(intent);
            }
        });
        findViewById(R.id.fr_acbar_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // userHid is read when tapped, so after a fetch the shared link carries the
                // server's hid even if the screen was opened by username or id.
                String shareBody = "https://"+"cooking-site.example/user/" + userHid;
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "به اشتراک گذاری لینک پروفایل"));
            }
        });
    }

    /**
     * Reuses the highlights overlay as an error state: spinner hidden, retry icon and error text
     * shown at 10sp. The whole overlay becomes the retry target.
     */
    private void showHighlightsError(String error, View.OnClickListener onClickListener) {
        findViewById(R.id.cl_highlights).findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.cl_highlights).findViewById(R.id.newpbar).setVisibility(View.GONE);
        findViewById(R.id.cl_highlights).findViewById(R.id.retry).setVisibility(View.VISIBLE);

        TextView tv_error = findViewById(R.id.cl_highlights).findViewById(R.id.tv_error);
        tv_error.setText(error);
        tv_error.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tv_error.setVisibility(View.VISIBLE);

        findViewById(R.id.cl_highlights).findViewById(R.id.ll_loading).setOnClickListener(onClickListener);
    }

    /**
     * Returns the highlights overlay to the spinner and removes its click listener so taps during
     * loading do nothing.
     */
    private void showHighlightsLoading() {
        findViewById(R.id.cl_highlights).findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.cl_highlights).findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
        findViewById(R.id.cl_highlights).findViewById(R.id.tv_error).setVisibility(View.GONE);
        findViewById(R.id.cl_highlights).findViewById(R.id.retry).setVisibility(View.GONE);

        findViewById(R.id.cl_highlights).findViewById(R.id.ll_loading).setOnClickListener(null);
    }

    /**
     * A new popup is built on each tap. The field keeps the latest one so item handlers and
     * onActivityResult can dismiss it. The follow label is read from followDb.isFollowing at the moment the
     * popup opens.
     */
    private void showMorePopupWindow(View anchor, final boolean is_followed, final boolean is_blocked) {
        // Focusable and outside-touchable, so a tap outside or the back key closes it. The
        // transparent background lets the inflated layout draw its own shape.
        morePopupWindow = new PopupWindow(this);
        View popupview = View.inflate(this, R.layout.popup_profile, null);
        popupview.setBackgroundColor(Color.TRANSPARENT);
        morePopupWindow.setContentView(popupview);
        morePopupWindow.setWidth(ActionBar.LayoutParams.WRAP_CONTENT);
        morePopupWindow.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        morePopupWindow.setFocusable(true);
        morePopupWindow.setOutsideTouchable(true);
        morePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView tv_editprofile = popupview.findViewById(R.id.tv_editprofile),
                tv_logout = popupview.findViewById(R.id.tv_logout),
                tv_follow = popupview.findViewById(R.id.tv_follow),
                tv_report = popupview.findViewById(R.id.tv_report),
                tv_block = popupview.findViewById(R.id.tv_block),
                tv_allowed_comments = popupview.findViewById(R.id.tv_allowed_comments),
                tv_all_stories = popupview.findViewById(R.id.tv_all_stories);
        // Own profile: report and follow are hidden, allowed-comments and all-stories are shown,
        // and the divider between items 2 and 3 is dropped.
        if (isItMyProfile) {
            tv_report.setVisibility(View.GONE);
            tv_follow.setVisibility(View.GONE);
            tv_allowed_comments.setVisibility(View.VISIBLE);
            tv_all_stories.setVisibility(View.VISIBLE);
            popupview.findViewById(R.id.popup_divider_2_3).setVisibility(View.GONE);

            tv_editprofile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog editPicDialog = new D_EditProfile(Ac_UP.this);
                    if (editPicDialog.getWindow() != null) {
                        editPicDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        editPicDialog.show();
                    }
                    // close the popupwindow
                    morePopupWindow.dismiss();
                }
            });
            tv_logout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Ac_UP.this, R.style.AlertDialogCustom);
                    builder.setTitle("آیا می خواهید از حساب کاربری خود خارج شوید؟");
                    builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserSession.logout(getApplicationContext());
                            Toast.makeText(Ac_UP.this, "خارج شدید", Toast.LENGTH_LONG).show();
                            Ac_UP.this.finish();
                        }
                    });
                    builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    morePopupWindow.dismiss();
                }
            });
            // On the own profile the block item becomes a link to the blocked-users list, which
            // needs no hid in its URL.
            tv_block.setText("بلاک شده\u200c\u200cها");
            tv_block.setVisibility(View.VISIBLE);
            tv_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Ac_UP.this, Ac_UserList.class);
                    intent.putExtra("title", "بلاک شده\u200c\u200cها");
                    intent.putExtra("blocked", true);
                    intent.putExtra("url", "https://api.cooking-app.example/v1/user/blocked-ones");
                    startActivity(intent);
                }
            });
            tv_allowed_comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog starts from the current allowed_comments, and its callback stores
                    // the new choice so the next opening starts there.
                    Dialog commentsCustomize = new D_AllowedComments(Ac_UP.this, allowed_comments, new OnAllowedCommentsChanged() {
                        @Override
                        public void onChange(int new_allowed_comments) {
                            allowed_comments = new_allowed_comments;
                        }
                    });

                    if (commentsCustomize.getWindow() != null) {
                        commentsCustomize.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        commentsCustomize.show();
                    }
                    // close the popupwindow
                    morePopupWindow.dismiss();
                }
            });
            // This item does not close the popup itself. When the all-stories screen returns
            // RESULT_OK under code 303, onActivityResult dismisses the popup and reloads
            // highlights.
            tv_all_stories.setOnClickListener((view) -> {
                Intent myStoriesIntent = new Intent(this, Ac_AllStories.class);
                myStoriesIntent.putExtra("user_id", userId);
                myStoriesIntent.putExtra("show_delete_button", true);
                startActivityForResult(myStoriesIntent, 303);
            });
        } else {
            // Another user's profile: the own-only items and the dividers beside them are hidden.
            tv_logout.setVisibility(View.GONE);
            tv_editprofile.setVisibility(View.GONE);
            tv_allowed_comments.setVisibility(View.GONE);
            tv_all_stories.setVisibility(View.GONE);
            popupview.findViewById(R.id.popup_divider_1_2).setVisibility(View.GONE);
            popupview.findViewById(R.id.popup_divider_4_5).setVisibility(View.GONE);
            popupview.findViewById(R.id.popup_divider_5_6).setVisibility(View.GONE);

            try {
                // The follow label is read from the local database only when signed in. Signed-out
                // users always see the follow label.
                if (UserSession.isLoggedIn(getApplicationContext())) {
                    LocalDatabase followDb = new LocalDatabase(getApplicationContext());
                    if (followDb.isFollowing(userHid)) {
                        tv_follow.setText("لغو دنبال کردن");
                    } else {
                        tv_follow.setText("دنبال کردن");
                    }
                    followDb.close();
                } else {
                    tv_follow.setText("دنبال کردن");
                }
                tv_follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (UserSession.isLoggedIn(getApplicationContext())) {
                            // This is the same flag the floating button uses, so a popup tap
                            // during a running FollowTask gets the wait message.
                            if (canRequestForFollowOrUnFollow) {
                                canRequestForFollowOrUnFollow = false;
                                new FollowTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                Alerts.show(getApplicationContext(), "در حال انجام درخواست شما ، لطفا صبر کنید");
                            }
                        } else {
                            D_LR loginRequiredDialog = new D_LR(Ac_UP.this, "برای دنبال کردن سایر کاربران باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
                            if (loginRequiredDialog.getWindow() != null) {
                                loginRequiredDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                loginRequiredDialog.show();
                            }
                        }
                        // close the popupwindow
                        morePopupWindow.dismiss();
                    }
                });
            } catch (Exception e) {
                // If setting up the follow item fails, it is hidden rather than left with a
                // possibly wrong label.
                Logger.logSilently(e);
                tv_follow.setVisibility(View.GONE);
            }
            tv_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportDialogs.showUserReportDialog(userHid, Ac_UP.this);
                    morePopupWindow.dismiss();
                }
            });
            // is_blocked comes from the last updateMoreButton call. With true, the item says
            // unblock and BlockTask(true) calls the unblock endpoint. On success BlockTask passes
            // !unblock, which is false, to updateMoreButton, so the next popup offers block.
            tv_block.setText(is_blocked ? "آنبلاک کردن" : "بلاک کردن");
            tv_block.setVisibility(View.VISIBLE);
            tv_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (UserSession.isLoggedIn(getApplicationContext())) {
                        // The flag is cleared before the task starts and reset in
                        // BlockTask.onPostExecute whatever the outcome.
                        if (canRequestForBlockOrUnblock) {
                            canRequestForBlockOrUnblock = false;
                            new BlockTask(is_blocked).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            Alerts.show(getApplicationContext(), "در حال انجام درخواست شما ، لطفا صبر کنید");
                        }
                    } else {
                        D_LR loginRequiredDialog = new D_LR(Ac_UP.this, "برای بلاک کردن سایر کاربران باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
                        if (loginRequiredDialog.getWindow() != null) {
                            loginRequiredDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            loginRequiredDialog.show();
                        }
                    }
                    // close the popupwindow
                    morePopupWindow.dismiss();
                }
            });
        }
        // Drops below the anchor, shifted 50 px right and 50 px up.
        morePopupWindow.showAsDropDown(anchor, 50, -50);
    }

    /**
     * Turns the main overlay into an error state with the retry icon, and makes the whole overlay
     * run the given listener.
     */
    private void show_error(String errorStr, View.OnClickListener main_ll_loading_onclick) {
        findViewById(R.id.main_ll_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.main_ll_loading).findViewById(R.id.newpbar).setVisibility(View.GONE);
        findViewById(R.id.main_ll_loading).findViewById(R.id.retry).setVisibility(View.VISIBLE);
        TextView tv_error = findViewById(R.id.main_ll_loading).findViewById(R.id.tv_error);
        tv_error.setText(errorStr);
        tv_error.setVisibility(View.VISIBLE);
        findViewById(R.id.main_ll_loading).setOnClickListener(main_ll_loading_onclick);
    }

    /**
     * Puts the main overlay back to the spinner and removes its click listener so a retry can't
     * start twice while loading.
     */
    private void show_loading() {
        findViewById(R.id.main_ll_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.main_ll_loading).findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
        findViewById(R.id.main_ll_loading).findViewById(R.id.tv_error).setVisibility(View.GONE);
        findViewById(R.id.main_ll_loading).findViewById(R.id.retry).setVisibility(View.GONE);
        findViewById(R.id.main_ll_loading).setOnClickListener(null);
    }

    /**
     * Hiding the overlay also marks the page as loaded for onResume, which checks for GONE.
     */
    private void show_mainframe() {
        findViewById(R.id.main_ll_loading).setVisibility(View.GONE);
    }

    /**
     * Shows counts of 1000 and more in short form with a suffix from "kMGTPE", truncating the
     * leading part. For example, 1500 gives 1 with suffix k, and 2500000 gives 2 with M. Counts
     * below 1000 go through NumberFormatter.format as they are. The text is set only when it differs from what is
     * shown.
     */
    private void transNum(int count, TextView tv) {
        String output;
        String number;
        // Negative counts also take this branch, so Math.log never sees a non-positive value.
        if (count < 1000) {
            // No need to transform it
            number = NumberFormatter.format(count);
        } else {
            // exp is floor(log base 1000 of count). 999999 gives about 1.99999, which becomes 1
            // and yields "999k". An int can reach only exp 3, so suffixes after G are never used.
            int exp = (int) (Math.log(count) / Math.log(1000));
            String pre = "" + "kMGTPE".charAt(exp - 1);
            // The cast truncates: 1999 / 1000 = 1.999, which becomes 1, giving "1k".
            number = NumberFormatter.format((int) (count / Math.pow(1000, exp))) + pre;
        }
        output = number;
        // Skipping identical text avoids an unneeded setText and relayout when the same value is
        // applied again.
        if (!tv.getText().toString().equals(output))
            tv.setText(output);
    }

    /**
     * Replaces the more button's listener, capturing both flags. The popup always reflects the
     * values from the most recent call.
     */
    private void updateMoreButton(final boolean is_followed, final boolean is_blocked) {
        findViewById(R.id.fr_acbar_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopupWindow(v, is_followed, is_blocked);
            }
        });
    }

    /**
     * Applies fetched profile data to the views. The counts arrive as strings and are parsed here,
     * and for the own profile the values are written back to the session so other screens see
     * them.
     */
    private void updateUser(
            String name, String username,
            String pic_url, String color, String points,
            final String bio, String num_followers, String num_followings,
            int autolink, int bio_maxlinse) {
        try {
            userName = name;
            userColor = color;
            userPicUrl = pic_url;

            ((TextView) findViewById(R.id.profile_tv_name)).setText(userName);
            ((TextView) findViewById(R.id.tv_title)).setText(userName);
            setHeaderColorAndStatusbar();

            CircularStoryImageView profileImage = findViewById(R.id.profile_img_user);
            // The image loads only while the activity is still present, since the fetch result can
            // arrive after it is closed.
            if (Helper.isActivityPresent(this))
                ImageLoader.LoadProfileImage(this, profileImage, userPicUrl);
            // bio part
            final AutoLinkTextViewDefaultDisabled profile_tv_bio = findViewById(R.id.profile_tv_bio);
            // An empty bio or a max-lines value of 0 hides the bio. A value of 3, which is also
            // the fetch default when the field is missing, leaves the view's own line limit
            // unchanged.
            if (!bio.isEmpty()) {
                if (bio_maxlinse != 0) {
                    profile_tv_bio.setText(bio);
                    if (bio_maxlinse != 3) {
                        profile_tv_bio.setMaxLines(bio_maxlinse);
                    }
                    profile_tv_bio.setVisibility(View.VISIBLE);

                    // Auto-linking is enabled only for mode 1, with this user's hid and "bio" as
                    // the source. The text is set again after that, so it is held with linking on.
                    if (autolink == 1) {
                        profile_tv_bio.setIsAutoLinkEnabled(true);
                        profile_tv_bio.setSource(userHid, "bio");
                        profile_tv_bio.setText(bio);
                    }
                } else {
                    profile_tv_bio.setVisibility(View.GONE);
                }
            } else {
                profile_tv_bio.setVisibility(View.GONE);
            }
            try {
                final TextView profile_tv_points_num = findViewById(R.id.profile_tv_points_num);
                // A number that fails to parse jumps to the catch. That skips the points listener
                // and the follower and following counters and listeners, leaving the ones set
                // before the fetch.
                final int points1 = Integer.parseInt(points);
                transNum(points1, profile_tv_points_num);
                findViewById(R.id.profile_ll_points).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap shows the full points value in groups of three digits instead of
                        // the short form, passed through NumberFormatter.convertDigits. For
                        // example, 1234567 is shown as 1 234 567 with the group separator.
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator(',');
                        DecimalFormat formatter = new DecimalFormat();
                        formatter.setDecimalFormatSymbols(symbols);
                        formatter.setGroupingSize(3);
                        String points_formatted = formatter.format(points1);
                        Alerts.show(getApplicationContext(), NumberFormatter.convertDigits(points_formatted));
                    }
                });

                final int followings = Integer.parseInt(num_followings);
                final int followers = Integer.parseInt(num_followers);
                transNum(followings, (TextView) findViewById(R.id.profile_tv_followings_num));
                transNum(followers, (TextView) findViewById(R.id.profile_tv_followers_num));

                // Replaces the count-less followers listener from sharedViewStuff with one whose
                // list title shows the follower count.
                findViewById(R.id.profile_ll_followers).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Ac_UP.this, Ac_UserList.class);
                        intent.putExtra("title", "دنبال کننده ها (" + NumberFormatter.format(followers) + ")");
                        intent.putExtra("url", "https://api.cooking-app.example/v1/user/followers/@hid".replace("@hid", userHid));
                        startActivity(intent);
                    }
                });
                // The own profile's followings list also gets "refresh", matching initViewsforMe.
                if (!userHid.equals(UserSession.getHid(getApplicationContext()))) {
                    findViewById(R.id.profile_ll_followings).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Ac_UP.this, Ac_UserList.class);
                            intent.putExtra("title", "دنبال شونده ها (" + NumberFormatter.format(followings) + ")");
                            intent.putExtra("url", "https://api.cooking-app.example/v1/user/following/@hid".replace("@hid", userHid));
                            startActivity(intent);
                        }
                    });
                } else {
                    findViewById(R.id.profile_ll_followings).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Ac_UP.this, Ac_UserList.class);
                            intent.putExtra("title", "دنبال شونده ها (" + NumberFormatter.format(followings) + ")");
                            intent.putExtra("refresh", true);
                            intent.putExtra("url", "https://api.cooking-app.example/v1/user/following/@hid".replace("@hid", userHid));
                            startActivity(intent);
                        }
                    });
                }
            } catch (Exception e) {
                Logger.logSilently(e);
            }
            // Only the own profile updates the session, so the session values stay in step with
            // the server after each load.
            if (isItMyProfile) {
                UserSession.setPicUrl(getApplicationContext(), pic_url);
                UserSession.setColor(getApplicationContext(), color);
                UserSession.setName(getApplicationContext(), name);
                UserSession.setBio(getApplicationContext(), bio);
                // A null username is stored as an empty string.
                UserSession.setUsername(getApplicationContext(), username == null ? "" : username);
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * Shows the header badge when is_verified is nonzero. The toolbar badge is handled separately
     * by the collapse listener.
     */
    private void updateVerifiedState() {
        if (is_verified == 0) {
            findViewById(R.id.img_verified).setVisibility(View.GONE);
        } else {
            findViewById(R.id.img_verified).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only on RESULT_OK. Code 500 resets the picture to the placeholder and loads the own
     * picture again. Codes 303 and 302 reload highlights, but only on the own profile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 500) {
                try {
                    CircularStoryImageView iv = findViewById(R.id.profile_img_user);
                    iv.setImageResource(R.drawable.guestuser);
                    ImageLoader.LoadMyProfileImage(this, iv);
                } catch (Exception e) {
                    Logger.logSilently(e);
                }
            } else if (requestCode == 303 && isItMyProfile) {
                if (morePopupWindow != null)
                    morePopupWindow.dismiss();
                doHighlightsPart();
            } else if (requestCode == 302 && isItMyProfile) {
                // Watched stories
                doHighlightsPart();
            }
        }
    }

    /**
     * The page opens directly when the "s_spptau" UI preference is 1 or the user is signed in.
     * Otherwise a login dialog appears, and its callback a() runs the full setup through
     * userLoggedIn, while the overlay shows an error with a retry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_up);
        if (PrefsProvider.getSharedPreferences_UI_Properties(getApplicationContext()).getInt("s_spptau", 0) == 1 || UserSession.isLoggedIn(getApplicationContext())) {
            initPage();
        } else {
            show_loading();
            try {
                LoginRequiredListener callback = new LoginRequiredListener() {
                    @Override
                    public void a() {
                        userLoggedIn();
                    }
                };
                View.OnClickListener retry = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The retry checks sign-in again, so signing in by another route also
                        // opens the page; otherwise the login dialog is shown once more.
                        if (UserSession.isLoggedIn(getApplicationContext())) {
                            userLoggedIn();
                        } else {
                            D_LR loginRequiredDialog = new D_LR(Ac_UP.this, "برای مشاهده این صفحه باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.", callback);
                            if (loginRequiredDialog.getWindow() != null) {
                                loginRequiredDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                loginRequiredDialog.show();
                            }
                        }
                    }
                };
                D_LR loginRequiredDialog = new D_LR(this, "برای مشاهده این صفحه باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.", callback);
                if (loginRequiredDialog.getWindow() != null) {
                    loginRequiredDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    loginRequiredDialog.show();
                }
                show_error("لطفا وارد حساب کاربری خود شوید.", retry);
            } catch (Exception e) {
                Logger.logSilently(e);
            }
        }
    }

    /**
     * On returning to another user's profile, the follow icon is re-read from followDb.isFollowing so it
     * matches the stored state. This is skipped while the overlay is visible, i.e. before the
     * first successful load.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!isItMyProfile) {
                View main_ll_loading = findViewById(R.id.main_ll_loading);
                // The follow icon is read again only for another user's profile once the overlay
                // is gone, so a follow change made elsewhere shows when returning to this screen.
                if (main_ll_loading != null && userHid != null && main_ll_loading.getVisibility() == View.GONE) {
                    LocalDatabase followDb = new LocalDatabase(getApplicationContext());
                    final boolean is_followed = followDb.isFollowing(userHid);
                    setFollowingOrNotBackgroundcolorAndOtherStuff(is_followed, false);
                    followDb.close();
                }
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * Runs the same full setup as a direct open.
     */
    private void userLoggedIn() {
        initPage();
    }

    /**
     * Hides the row when signed out, or for another user who is not followed. Otherwise it starts
     * a fresh list, adapter and HighlightsFetchTask load. The adapter's change callback reloads the whole row
     * through doHighlightsPart().
     */
    private void doHighlightsPart(boolean is_followed) {
        try {
            if (!UserSession.isLoggedIn(this)) {
                findViewById(R.id.cl_highlights).setVisibility(View.GONE);
            } else {
                if (!isItMyProfile && !is_followed) {
                    findViewById(R.id.cl_highlights).setVisibility(View.GONE);
                } else {
                    // A new list per reload. A task still running from an earlier reload keeps
                    // filling its own old list, which the new adapter does not show.
                    highlights = new ArrayList<>();
                    showHighlightsLoading();
                    RecyclerView recyclerView = findViewById(R.id.rv_highlights);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);
                    // Any add or remove reported by the adapter triggers the no-argument overload,
                    // which rereads the follow state before reloading.
                    HighlightChangeListener listener = highlightAddedOrRemoved -> doHighlightsPart();
                    Adapter_StoryHighlights highlightsAdapter = new Adapter_StoryHighlights(this, highlights, userId, userHid, userName, userPicUrl, isItMyProfile, listener);
                    recyclerView.setAdapter(highlightsAdapter);
                    HighlightsListener highlightsListener = new HighlightsListener() {
                        // A retry runs a new HighlightsFetchTask with the same listener, since an AsyncTask can
                        // execute only once.
                        private void retry(View view) {
                            showHighlightsLoading();
                            new HighlightsFetchTask(
                                    Ac_UP.this,
                                    userId,
                                    null,
                                    isItMyProfile,
                                    highlights,
                                    this
                            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                        @Override
                        public void a(String error, boolean empty) {
                            // An empty result hides the row without an error. Any other failure
                            // shows the error overlay, where a tap retries.
                            if (empty) {
                                findViewById(R.id.cl_highlights).setVisibility(View.GONE);
                            } else {
                                showHighlightsError(error, view -> retry(view));
                            }
                        }

                        @Override
                        public void b(ArrayList fetched_highlights) {
                            try {
                                // Another user with no highlights gets the row hidden, while the
                                // own profile keeps it visible even when the list is empty.
                                if (!isItMyProfile && fetched_highlights.size() == 0) {
                                    findViewById(R.id.cl_highlights).setVisibility(View.GONE);
                                } else {
                                    hideHighlightsLoading();
                                    // The task was given the same highlights list the adapter
                                    // holds, so notifying the adapter is all that is needed to
                                    // show the results.
                                    highlightsAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                Logger.recordException(e);
                            }
                        }
                    };
                    HighlightsFetchTask task = new HighlightsFetchTask(
                            this,
                            userId,
                            null,
                            isItMyProfile,
                            highlights,
                            highlightsListener
                    );
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Blocks or unblocks userHid depending on the constructor flag. success starts true and is
     * cleared on a non-200 code or any exception, and the server's message is shown in both
     * outcomes.
     */
    private class BlockTask extends AsyncTask<String, String, String> {

        boolean success = true, unblock;
        String message;

        BlockTask(boolean unblock) {
            this.unblock = unblock;
        }

        @Override
        protected String doInBackground(String... params) {
            String url = unblock ? "https://api.cooking-app.example/v1/user/unblock/@hid" : "https://api.cooking-app.example/v1/user/block/@hid";
            url = url.replace("@hid", userHid);
            try {
                JSONObject o = HttpHelper.getJson(url, null, getApplicationContext());
                int code = o.getInt("code");
                // The message is read before the code is checked. A response without "message"
                // throws, so even a 200 answer then counts as a failure with the generic message.
                message = o.getString("message");
                if (code != 200) {
                    success = false;
                }
            } catch (Exception e) {
                success = false;
                message = "مشکلی پیش آمده است.";
                Logger.recordException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (success) {
                LocalDatabase followDb = new LocalDatabase(getApplicationContext());
                // After a success the follow state comes from the local database, and the block
                // state is flipped to !unblock for the next popup.
                updateMoreButton(followDb.isFollowing(userHid), !unblock);
                followDb.close();
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            } else {
                if (message != null) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                } else {
                    Alerts.showDefault(getApplicationContext());
                }
            }
            // Reset on both outcomes, so a failed request does not lock the block item.
            canRequestForBlockOrUnblock = true;
        }
    }

    /**
     * Toggles following. The endpoint is chosen from followDb.isFollowing before the request, and
     * onPostExecute reads it again and flips it, so both reads must agree.
     */
    private class FollowTask extends AsyncTask<String, String, String> {

        boolean success = true;
        String message;

        protected String doInBackground(String... params) {
            try {
                // The database is read again in the background to choose between the follow and
                // unfollow endpoints. The floating button was already blanked by onPreExecute.
                LocalDatabase followDb = new LocalDatabase(getApplicationContext());
                String url = followDb.isFollowing(userHid) ? "https://api.cooking-app.example/v1/user/unfollow/@hid" : "https://api.cooking-app.example/v1/user/follow/@hid";
                url = url.replace("@hid", userHid);
                followDb.close();
                JSONObject o = HttpHelper.getJson(url, null, getApplicationContext());
                int code = o.getInt("code");
                // As in BlockTask, a missing "message" throws and turns the attempt into a failure
                // with the generic message.
                message = o.getString("message");
                if (code != 200) {
                    success = false;
                }
            } catch (Exception e) {
                success = false;
                message = "مشکلی پیش آمده است.";
                Logger.recordException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (success) {
                boolean new_followed;
                LocalDatabase followDb = new LocalDatabase(getApplicationContext());
                // On success the stored state is flipped: removeFollowing when it was followed, addFollowing when it was
                // not. The icon is animated to the new state.
                if (followDb.isFollowing(userHid)) {
                    new_followed = false;
                    setFollowingOrNotBackgroundcolorAndOtherStuff(new_followed, true);
                    followDb.removeFollowing(userHid);
                } else {
                    new_followed = true;
                    setFollowingOrNotBackgroundcolorAndOtherStuff(new_followed, true);
                    followDb.addFollowing(userHid);
                }
                followDb.close();
                // The caller's list learns the new state only when the screen was opened with a
                // list position.
                setFollowOrUnfollowResult(new_followed);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            } else {
                // On failure the icon, blanked in onPreExecute, is restored from the unchanged
                // database without animation.
                LocalDatabase followDb = new LocalDatabase(getApplicationContext());
                if (followDb.isFollowing(userHid)) {
                    setFollowingOrNotBackgroundcolorAndOtherStuff(true, false);
                } else {
                    setFollowingOrNotBackgroundcolorAndOtherStuff(false, false);
                }
                followDb.close();
                if (message != null) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                } else {
                    Alerts.showDefault(getApplicationContext());
                }
            }
            // Reset on both outcomes so the button and popup accept the next tap.
            canRequestForFollowOrUnFollow = true;
        }

        @Override
        protected void onPreExecute() {
            // The icon is blanked while the request runs and is set again in onPostExecute.
            super.onPreExecute();
            FloatingActionButton fab_profile = findViewById(R.id.fab_profile);
            fab_profile.setImageResource(R.drawable.blank);
        }
    }

    /**
     * Fetches the profile JSON in the background and keeps the parsed values in the task's fields,
     * then applies them on the main thread in onPostExecute. skipViewInit is true when the views
     * were already built from the intent extras.
     */
    private class ProfileFetchTask extends AsyncTask<String, String, String> {
        boolean success = true;
        String errorMessage;
        /**
         * Both flags stay false when the response lacks the field or reading it fails.
         */
        boolean isFollowed = false, isBlocked = false, skipViewInit;
        int autolinkMode, bioMaxLines;
        String color, points, bio, followersCount, followingsCount, displayName, username;
        ArrayList<Integer> tabTypes, tabCounts, tabDefIndexes;
        ArrayList<String> tabUrls, tabNames;
        String picUrl;

        ProfileFetchTask(boolean skipViewInit) {
            this.skipViewInit = skipViewInit;
        }

        protected String doInBackground(String... params) {
            try {
                tabUrls = new ArrayList<>();
                tabNames = new ArrayList<>();
                tabTypes = new ArrayList<>();
                tabCounts = new ArrayList<>();
                tabDefIndexes = new ArrayList<>();

                String urlStr = "https://api.cooking-app.example/v1/user/get-profile/@hid";
                urlStr = urlStr.replace("@hid", userHid);
                JSONObject o = HttpHelper.getJson(urlStr, null, getApplicationContext());
                int code = o.getInt("code");
                if (code == 200) {
                    JSONObject userJson = o.getJSONObject("user");
                    // Replacing userHid means a profile opened by username or id uses the real hid
                    // for all later URLs, follow-database keys, the share link and the own-profile
                    // check.
                    userHid = userJson.getString("hid");
                    userId = userJson.getString("id");

                    displayName = userJson.getString("name");
                    username = userJson.getString("username");
                    picUrl = userJson.getString("pic_url");
                    color = userJson.getString("color");
                    points = userJson.getString("points");
                    // isNull is true for both a missing key and a JSON null, so either gives an
                    // empty bio. The other fields read here are required, and a missing one fails
                    // the whole load through the outer catch.
                    if (!userJson.isNull("bio"))
                        bio = userJson.getString("bio");
                    else bio = "";
                    followersCount = userJson.getString("num_followers");
                    followingsCount = userJson.getString("num_followings");
                    is_verified = userJson.getInt("verified");

                    // For another user, the stored follow state is synced with the server's
                    // is_followed: addFollowing when the server reports following but it is not stored, removeFollowing
                    // in the reverse case. A missing is_followed counts as not followed.
                    if (!isItMyProfile) {
                        // This branch depends on isItMyProfile as it stands while the task runs,
                        // which is set only once initViewsforMe or initViewsForOthers has run.
                        try {
                            if (userJson.has("is_blocked")) {
                                // Only the value 1 counts as true, and any other number gives
                                // false.
                                isBlocked = userJson.getInt("is_blocked") == 1;
                            }
                            if (userJson.has("is_followed")) {
                                isFollowed = userJson.getInt("is_followed") == 1;
                            }
                            LocalDatabase followDb = new LocalDatabase(getApplicationContext());
                            boolean is_followed_by_me_in_db = followDb.isFollowing(userHid);
                            if (isFollowed && !is_followed_by_me_in_db) {
                                followDb.addFollowing(userHid);
                            } else if (!isFollowed && is_followed_by_me_in_db) {
                                followDb.removeFollowing(userHid);
                            }
                            followDb.close();
                        } catch (Exception e) {
                            Logger.recordException(e);
                        }
                    } else {
                        // allowed_comments is overwritten only when the response has the field;
                        // otherwise the previous value stays.
                        if (userJson.has("allowed_comments"))
                            allowed_comments = userJson.getInt("allowed_comments");
                    }

                    try {
                        // A missing or non-numeric "autolink" turns linking off, and a missing
                        // "biomaxlines" becomes 3, which updateUser treats as "keep the view's own
                        // line limit".
                        autolinkMode = userJson.getInt("autolink");
                    } catch (Exception e) {
                        autolinkMode = 0;
                        Logger.logSilently(e);
                    }

                    try {
                        bioMaxLines = userJson.getInt("biomaxlines");
                    } catch (Exception e) {
                        bioMaxLines = 3;
                        Logger.logSilently(e);
                    }

                    try {
                        JSONArray tabsArray = o.getJSONArray("tabs");

                        // Each tab entry carries its numbers as strings. An entry whose numbers
                        // fail to parse is logged and skipped before its name and url are added.
                        for (int i = 0; i < tabsArray.length(); i++) {
                            JSONObject obj = tabsArray.getJSONObject(i);
                            try {
                                tabTypes.add(Integer.parseInt(obj.getString("tab_type")));
                                tabCounts.add(Integer.parseInt(obj.getString("num")));
                                tabDefIndexes.add(Integer.parseInt(obj.getString("defindex")));
                            } catch (Exception e) {
                                Logger.logSilently(e);
                                continue;
                            }
                            tabNames.add(obj.getString("name"));
                            tabUrls.add(obj.getString("url"));
                        }
                    } catch (Exception e) {
                        Logger.logSilently(e);
                    }
                } else {
                    success = false;
                    errorMessage = o.getString("message");
                }

            } catch (Exception e) {
                success = false;
                Logger.logSilently(e);
            }
            return null;
        }

        protected void onPostExecute(String result) {
            try {
                // Nothing is applied if the activity is gone by the time the result arrives.
                if (!Helper.isActivityPresent(Ac_UP.this)) {
                    return;
                }
                if (success) {
                    if (!skipViewInit) {
                        initViewsWhenHidIsValid();
                    }
                    // Both own and other profiles get the more button with the server's flags. On
                    // the own profile the block label ignores them.
                    updateMoreButton(isFollowed, isBlocked);
                    updateVerifiedState();
                    if (!isItMyProfile) {
                        if (isFollowed) {
                            setFollowingOrNotBackgroundcolorAndOtherStuff(true, false);
                        } else {
                            setFollowingOrNotBackgroundcolorAndOtherStuff(false, false);
                        }
                    }
                    updateUser(displayName, username, picUrl, color, points, bio, followersCount, followingsCount, autolinkMode, bioMaxLines);
                    // The counts are summed, and a count of -1 lowers the sum. For example, counts
                    // of -1 and 0 sum to -1, which hides the tabs, while 5 and -1 sum to 4 and
                    // show them.
                    int all_tabs_count = 0;
                    Iterator<Integer> iterator = tabCounts.iterator();
                    while (iterator.hasNext()) {
                        all_tabs_count += iterator.next();
                    }
                    if (all_tabs_count <= 0 || tabTypes.isEmpty()) {
                        findViewById(R.id.tabs).setVisibility(View.GONE);
                        findViewById(R.id.myViewPager).setVisibility(View.GONE);
                        findViewById(R.id.tv_nothing).setVisibility(View.VISIBLE);
                        TextView tv_nothing = findViewById(R.id.tv_nothing);
                    } else {
                        // The starting tab comes from the first entry's defindex. A value of -1 or
                        // any index outside the tab list falls back to 0, so defindex 3 with two
                        // tabs opens the first tab.
                        int selectedTabPosition = tabDefIndexes.get(0);
                        if (selectedTabPosition == -1) {
                            selectedTabPosition = 0;
                        }
                        if (selectedTabPosition < 0 || selectedTabPosition >= tabUrls.size())
                            selectedTabPosition = 0;
                        final ViewPager2 myViewPager2 = findViewById(R.id.myViewPager);
                        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(Ac_UP.this, tabTypes, tabNames, tabUrls, tabCounts);
                        myViewPager2.setAdapter(tabPagerAdapter);
                        TabLayout tabLayout = findViewById(R.id.tabs);
                        // The mediator asks setTabTitle for each tab's text, which uses the same
                        // positions as the adapter's pages.
                        new TabLayoutMediator(tabLayout, myViewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
                            @Override
                            public void onConfigureTab(TabLayout.Tab tab, int position) {
                                setTabTitle(tab, position);
                            }
                        }).attach();
                        // Keeps one page on each side of the current one built and attached.
                        myViewPager2.setOffscreenPageLimit(1);
                        myViewPager2.setCurrentItem(selectedTabPosition, false);

                        // Run again after updateUser so the collapsed tab colour captures the
                        // fetched profile colour instead of the one known before the fetch.
                        doTabCollapsingStuff();
                    }
                    show_mainframe();

                    AdManager.maybeShowInterstitial(Ac_UP.this, "ad_state_interstitial_profile");

                    // Uses the server's follow flag directly. On the own profile the flag is
                    // ignored, and the row loads whenever the user is signed in.
                    doHighlightsPart(isFollowed);

                    openStoriesIfAskedFor();
                } else {
                    // A non-200 answer toasts the server's message. An exception leaves
                    // errorMessage null, and then only the retry overlay appears.
                    if (errorMessage != null) {
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                    show_error("تلاش دوباره", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (NetworkUtils.isOnline(getApplicationContext())) {
                                show_loading();
                                // A fresh task is needed because an AsyncTask runs only once. It
                                // keeps the same skipViewInit so the view setup choice matches the
                                // first attempt.
                                ProfileFetchTask profileInfoTask = new ProfileFetchTask(skipViewInit);
                                profileInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    });
                }
                Logger.logTodo();
            } catch (Exception e) {
                Logger.logSilently(e);
            }
        }

        /**
         * A count of -1 shows the name alone; any other count is appended in parentheses. For
         * example, a name with count 12 becomes "name (12)" after NumberFormatter formatting.
         */
        private void setTabTitle(TabLayout.Tab tab, int position) {
            String title = tabCounts.get(position) != -1 ? tabNames.get(position) + " (" + NumberFormatter.format(tabCounts.get(position)) + ")" : tabNames.get(position);
            tab.setText(title);
        }
    }

    private class TabPagerAdapter extends FragmentStateAdapter {
        ArrayList<Integer> tabTypes;
        ArrayList<Integer> tabCounts;
        ArrayList<String> tabNames;
        ArrayList<String> tabUrls;

        TabPagerAdapter(
                FragmentActivity activity,
                ArrayList<Integer> tabTypes,
                ArrayList<String> tabNames,
                ArrayList<String> tabUrls,
                ArrayList<Integer> tabCounts) {
            super(activity);
            this.tabTypes = tabTypes;
            this.tabNames = tabNames;
            this.tabUrls = tabUrls;
            this.tabCounts = tabCounts;
        }

        @Override
        public int getItemCount() {
            // The page count follows tabUrls, and setTabTitle reads tabNames and tabCounts at the
            // same positions.
            return tabUrls.size();
        }

        @Override
        public Fragment createFragment(int position) {
            switch (tabTypes.get(position)) {
                case 200:
                case 201:
                    return Frag_Pictures.newInstance(tabTypes.get(position), tabUrls.get(position));
                case 202:
                case 203:
                    return Frag_Recipes.newInstance(tabTypes.get(position), tabUrls.get(position));
                case 208:
                    // userHid is read when the page is created, so the URL carries the server's
                    // hid set by ProfileFetchTask.
                    return Frag_Pictures.newInstance(200, tabUrls.get(position).replace("@user_hid", userHid));
                case 209:
                    return Frag_Recipes.newInstance(202, tabUrls.get(position).replace("@user_hid", userHid));
                case 210:
                case 211:
                    return Frag_SmallPictures.newInstance(tabTypes.get(position), tabUrls.get(position));
                case 214:
                    return Frag_SmallPictures.newInstance(210, tabUrls.get(position).replace("@user_hid", userHid));
            }
            // Unlisted types fall back to a pictures page and keep their own type value.
            return Frag_Pictures.newInstance(tabTypes.get(position), tabUrls.get(position));
        }
    }
}

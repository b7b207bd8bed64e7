/*
 * Shows one recipe screen. RecipeLoadTask works out the recipe id in the background, either from a
 * VIEW intent's link or from the "hid" extra. It also reads the saved and liked state, several
 * per-recipe counters and the font-size offset from preferences. Back on the UI thread it sets up
 * the collapsing toolbar and loads the recipe from the database or the network. sendStuff wires
 * the comment composer, and its click handlers share sendCommentStarNum and the reply_to_* fields.
 * A scroll listener shows or hides the composer and loads more comment pages, guarded by
 * commentsNextUrl, canRequestMore and isLoadingMore.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;
import ir.tapsell.plus.AG;
import ir.tapsell.plus.Cz;

import java.util.ArrayList;
import java.util.HashMap;

public class Ac_Recipe extends AppCompatActivity {

    /**
     * Id of the shown recipe, set in RecipeLoadTask.doInBackground. If neither the link nor the
     * extras yields one it stays null, and onPostExecute then shows an error instead of loading.
     */
    String recipeHid;

    /**
     * Target of a reply. Both reply fields null means a new top-level comment. Tapping the reply
     * banner clears both together.
     */
    String reply_to_comment_id;
    String reply_to_comment_user_hid;
    /**
     * Author details copied from the intent extras u_name, u_hid, u_color and u_pic_url. Null when
     * u_name is absent or reading the extras throws.
     */
    HashMap<String, String> thisRecipe_User;

    boolean isRecipeSavedInDB = false;
    boolean isThisRecipeLiked = false;

    /**
     * User offset added to defaultDimenForSteps in setTvSizepixelsToSp, e.g. 14 + 2 gives 16sp;
     * read from "fontSize_dif_steps".
     */
    int fontSize_dif = 0;

    int defaultDimenForSteps = 14;

    /**
     * True when the screen was opened through ACTION_VIEW; onPostExecute uses it to pick the
     * bad-link message over the generic one.
     */
    boolean isFromUrl = false;

    boolean allowedToLoadComments = false;
    ArrayList<HashMap<String, String>> comments;
    /**
     * Rating to send with a comment: 0 means no rating, and 1 to 5 are set by the star taps.
     */
    int sendCommentStarNum = 0;



    /**
     * Null means there is no further comment page. isLoadingMore stops a second page request while
     * one is running.
     */
    String commentsNextUrl = null;
    boolean canRequestMore;
    boolean isLoadingMore;
    /**
     * The note and the two counts are read from preferences keyed by recipeHid, defaulting to ""
     * and 0.
     */
    String privateNote = null;
    int recipeLikeNum = 0;
    int recipeNumOfVotes = 0;



    /**
     * allow_comments must be non-null, because it is compared with equals. The reply-cancel, star
     * and star-toggle handlers are attached before the "0" check, so they are wired even when
     * commenting is disabled. Only the send and mention handlers are skipped in that case.
     */
    public void sendStuff(String allow_comments) {
        final EditText commentbox = findViewById(R.id.comment_edittext);

        // Cancels a pending reply by clearing both reply fields and hiding ll_replying.
        findViewById(R.id.ll_comment_replied_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply_to_comment_id = null;
                reply_to_comment_user_hid = null;
                findViewById(R.id.ll_replying).setVisibility(View.GONE);
            }
        });


        final ImageView star_1 = findViewById(R.id.cstar_1);
        final ImageView star_2 = findViewById(R.id.cstar_2);
        final ImageView star_3 = findViewById(R.id.cstar_3);
        final ImageView star_4 = findViewById(R.id.cstar_4);
        final ImageView star_5 = findViewById(R.id.cstar_5);

        // Each star handler sets the rating to its own index and lights stars 1..n. For example,
        // tapping star 3 gives on, on, on, off, off and sendCommentStarNum 3.
        star_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommentStarNum = 1;
                star_1.setImageResource(R.drawable.star_on);
                star_2.setImageResource(R.drawable.star_off);
                star_3.setImageResource(R.drawable.star_off);
                star_4.setImageResource(R.drawable.star_off);
                star_5.setImageResource(R.drawable.star_off);
            }
        });
        star_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommentStarNum = 2;
                star_1.setImageResource(R.drawable.star_on);
                star_2.setImageResource(R.drawable.star_on);
                star_3.setImageResource(R.drawable.star_off);
                star_4.setImageResource(R.drawable.star_off);
                star_5.setImageResource(R.drawable.star_off);
            }
        });
        star_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommentStarNum = 3;
                star_1.setImageResource(R.drawable.star_on);
                star_2.setImageResource(R.drawable.star_on);
                star_3.setImageResource(R.drawable.star_on);
                star_4.setImageResource(R.drawable.star_off);
                star_5.setImageResource(R.drawable.star_off);
            }
        });
        star_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommentStarNum = 4;
                star_1.setImageResource(R.drawable.star_on);
                star_2.setImageResource(R.drawable.star_on);
                star_3.setImageResource(R.drawable.star_on);
                star_4.setImageResource(R.drawable.star_on);
                star_5.setImageResource(R.drawable.star_off);
            }
        });
        star_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommentStarNum = 5;
                star_1.setImageResource(R.drawable.star_on);
                star_2.setImageResource(R.drawable.star_on);
                star_3.setImageResource(R.drawable.star_on);
                star_4.setImageResource(R.drawable.star_on);
                star_5.setImageResource(R.drawable.star_on);
            }
        });

        // Toggles the star picker. Closing resets the rating to 0 so a hidden picker never sends
        // stars. Opening clears every star and also starts from 0.
        findViewById(R.id.img_star).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_starsbox).getVisibility() == View.VISIBLE) {
                    sendCommentStarNum = 0;
                    findViewById(R.id.ll_starsbox).setVisibility(View.GONE);
                } else {
                    star_1.setImageResource(R.drawable.star_off);
                    star_2.setImageResource(R.drawable.star_off);
                    star_3.setImageResource(R.drawable.star_off);
                    star_4.setImageResource(R.drawable.star_off);
                    star_5.setImageResource(R.drawable.star_off);
                    sendCommentStarNum = 0;
                    findViewById(R.id.ll_starsbox).setVisibility(View.VISIBLE);
                }
            }
        });
        ((TextView) findViewById(R.id.tv_yourstar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // With comments disabled, the box shows a fixed message and cannot be edited. The early
        // return leaves img_send and the mention hook without handlers.
        if (allow_comments.equals("0")) {
            commentbox.setText("\u0627\u0631\u0633\u0627\u0644 \u0646\u0638\u0631 \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u067e\u0633\u062a \u063a\u06cc\u0631 \u0641\u0639\u0627\u0644 \u0627\u0633\u062a.");
            commentbox.setEnabled(false);
            commentbox.setFocusable(false);
            return;
        }
        // The text is read on each tap, so the send decision always uses the current box contents
        // and the current sendCommentStarNum.
        findViewById(R.id.img_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String comment = commentbox.getText().toString();
                boolean canSend_comment = (comment.length() > 0);
                boolean canSend_rate = (sendCommentStarNum != 0);

                // Nothing is sent when canSendComment() returns false.
                if (!canSendComment()) {
                    return;
                }

                // A rating-only send needs empty text, a rating, and no reply target. For example,
                // empty text with 4 stars and no reply sends SendCommentTask(null, 4). Empty text
                // with stars while replying falls through to the toast instead.
                if (!canSend_comment && canSend_rate && reply_to_comment_id == null) {
                    new SendCommentTask(null, sendCommentStarNum).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (canSend_comment) {
                    // Non-empty text is sent together with the current rating, which may be 0, but
                    // only when isContentOk accepts it; otherwise this tap does nothing.
                    if (isContentOk(comment))
                        new SendCommentTask(comment, sendCommentStarNum).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    // Reached when the text is empty and either there is no rating or a reply is
                    // pending.
                    Toast.makeText(getApplicationContext(), "\u0644\u0637\u0641\u0627 \u0646\u0638\u0631 \u062e\u0648\u062f \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f", Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.rl_mention).setOnClickListener(view -> onMentionClick(commentbox, view));
        // Any exception from the Cz setup is logged, and the rest of the screen keeps working.
        try {
            Cz mentionAttacher = new Cz(this, commentbox);
            mentionAttacher.h();
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Sizes in sp, so the result follows the system font scale on top of fontSize_dif.
     */
    public void setTvSizepixelsToSp(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultDimenForSteps + fontSize_dif);
    }

    /**
     * The background step resolves the id and reads local state into fields. Any failure only sets
     * hasError, which onPostExecute turns into an error screen that closes the activity.
     */
    private class RecipeLoadTask extends AsyncTask<String, Integer, String> {
        boolean hasError = false;

        @Override
        protected String doInBackground(String... params) {
            // Resets paging state and starts with an empty comment list for this load.
            canRequestMore = true;
            comments = new ArrayList<HashMap<String, String>>();

            setupScrollListener();

            try {
                if (String.valueOf(android.content.Intent.ACTION_VIEW).equals(getIntent().getAction())) {
                    isFromUrl = true;
                    Uri appLinkData = getIntent().getData();

                    if (appLinkData == null) {
                        hasError = true;
                        return null;
                    }

                    String path = appLinkData.toString();

                    // Strips the https or http recipe prefix from the link. A link matching
                    // neither prefix leaves recipeHid unchanged, which is null on a fresh
                    // activity, and that leads to the bad-link message.
                    if (path.contains("https://quabemex.com/recipe/")) {
                        recipeHid = path.replace("https://quabemex.com/recipe/", "");
                    } else if (path.contains("http://quabemex.com/recipe/")) {
                        recipeHid = path.replace("http://quabemex.com/recipe/", "");
                    }
                    // Keeps only the text before the first slash, e.g. "abc123/some-title" becomes
                    // "abc123".
                    if (recipeHid != null && recipeHid.contains("/")) {
                        recipeHid = recipeHid.substring(0, recipeHid.indexOf("/"));
                    }
                } else {
                    if (getIntent().getExtras() == null) {
                        hasError = true;
                        return null;
                    }

                    recipeHid = getIntent().getExtras().getString("hid");
                    try {

                        // The author map is built only when u_name is present. The other three
                        // keys may still hold null values.
                        String tu_name = getIntent().getExtras().getString("u_name");
                        if (tu_name != null) {
                            thisRecipe_User = new HashMap<String, String>();
                            thisRecipe_User.put("u_name", tu_name);
                            thisRecipe_User.put("u_hid", getIntent().getExtras().getString("u_hid"));
                            thisRecipe_User.put("u_color", getIntent().getExtras().getString("u_color"));
                            thisRecipe_User.put("u_pic_url", getIntent().getExtras().getString("u_pic_url"));
                        } else {
                            thisRecipe_User = null;
                        }
                    } catch (Exception e) {
                        thisRecipe_User = null;
                    }

                }

                // Saved and liked state is only looked up when an id was found; otherwise both
                // keep their false defaults.
                if (recipeHid != null) {
                    isRecipeSavedInDB = isRecipeSaved();
                    isThisRecipeLiked = AG.j(getApplicationContext(), recipeHid);
                }

                // Each per-recipe value uses recipeHid as its preference key and falls back to its
                // default when nothing is stored.
                SharedPreferences notesSp = getSharedPreferences("privateNotesPref", Context.MODE_PRIVATE);
                privateNote = notesSp.getString(recipeHid, "");

                SharedPreferences likesSp = PrefsProvider.getSharedPreferences_likenum_recipes(getApplicationContext());
                recipeLikeNum = likesSp.getInt(recipeHid, 0);

                SharedPreferences starsSp = getSharedPreferences("starNumPref", Context.MODE_PRIVATE);
                recipeNumOfVotes = starsSp.getInt(recipeHid, 0);

                SharedPreferences sFontSize = getSharedPreferences("UI_Properties", Context.MODE_PRIVATE);
                fontSize_dif = sFontSize.getInt("fontSize_dif_steps", 0);
            } catch (Exception e) {
                hasError = true;
                Logger.recordException(e);
            }


            return null;
        }

        /**
         * Creates the two animations once and reuses them for every scroll event.
         */
        private void setupScrollListener() {
            final Animation show = createShowAnimation();
            final Animation hide = createHideAnimation();
            NestedScrollView mScrollView = findViewById(R.id.scroll);



            mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    try {
                        // Hides the composer in the top 300 px and shows it further down. The
                        // visibility check keeps an animation from starting on every scroll event.
                        // Cancelling the opposite animation stops its listener from flipping the
                        // visibility back.
                        if (scrollY < 300) {
                            if (findViewById(R.id.ll_sendcomment).getVisibility() == View.VISIBLE) {
                                show.cancel();
                                findViewById(R.id.ll_sendcomment).startAnimation(hide);
                            }
                        } else {
                            if (findViewById(R.id.ll_sendcomment).getVisibility() == View.GONE) {
                                hide.cancel();
                                findViewById(R.id.ll_sendcomment).startAnimation(show);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logSilently(e);
                    }

                    try {
                        // near the bottom: load the next page of comments
                        if (scrollY >= view.getChildAt(0).getMeasuredHeight() - view.getMeasuredHeight() - 100) {
                            if (allowedToLoadComments && commentsNextUrl != null && canRequestMore && !isLoadingMore) {
                                isLoadingMore = true;
                                new CommentsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            }
                        }
                    } catch (Exception e) {
                        Logger.logSilently(e);
                    }
                }
            });
        }

        /**
         * Becomes visible at the start, so the composer is drawn while it slides in.
         */
        private Animation createShowAnimation() {
            Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_from_bottom_sendcomment);
            myAnim.setAnimationListener(new Animation.AnimationListener() {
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
            return myAnim;
        }

        /**
         * Turns GONE only at the end, so the composer stays drawn while sliding out. That GONE
         * state is what lets the scroll listener show it again.
         */
        private Animation createHideAnimation() {
            Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_to_bottom);
            myAnim.setAnimationListener(new Animation.AnimationListener() {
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
            return myAnim;
        }

        /**
         * Records which header state is showing, so the fades run only when the 0.9 threshold is
         * crossed and not on every offset change.
         */
        private boolean isHeaderFaded = false;

        /**
         * At 90% collapse or more, the toolbar title and toolbar like frame fade in and the large
         * like frame fades out. Below 90% the three reverse. Each fade lasts 200.
         */
        private void updateHeaderAlpha(final TextView titleView, float percentage) {
            if (percentage >= 0.9F) {
                if (!isHeaderFaded) {
                    startAlphaAnimation(titleView, 200, View.VISIBLE);
                    startAlphaAnimation(findViewById(R.id.recipe_frame_like), 200, View.GONE);
                    startAlphaAnimation(findViewById(R.id.fr_acbar_like), 200, View.VISIBLE);
                    isHeaderFaded = true;
                }
            } else {
                if (isHeaderFaded) {
                    startAlphaAnimation(titleView, 200, View.INVISIBLE);
                    startAlphaAnimation(findViewById(R.id.recipe_frame_like), 200, View.VISIBLE);
                    startAlphaAnimation(findViewById(R.id.fr_acbar_like), 200, View.GONE);
                    isHeaderFaded = false;
                }
            }
        }

        private void setupToolbar() {
            try {
                androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
                final TextView titleView = findViewById(R.id.tv_title_toolbar);
                AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);

                setSupportActionBar(toolbar);

                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle("");

                getWindow().setStatusBarColor(Color.parseColor("#22000000")); // make it transparent

                appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        try {
                            // Percentage is |offset| divided by the total range. For example,
                            // offset -450 with range 500 gives 0.9, which switches to the
                            // collapsed state.
                            int maxScroll = appBarLayout.getTotalScrollRange();
                            float percentage = (float) Math.abs(verticalOffset) / maxScroll;
                            updateHeaderAlpha(titleView, percentage);
                        } catch (Exception e) {
                            Logger.logSilently(e);
                        }
                    }
                });

                // A duration of 0 sets the expanded state at once, before any offset event
                // arrives.
                startAlphaAnimation(titleView, 0, View.INVISIBLE);
                startAlphaAnimation(findViewById(R.id.fr_acbar_like), 0, View.GONE);
            } catch (Exception e) {
                Logger.logSilently(e);
            }
        }


        /**
         * Does nothing while offline, so the error screen stays until a tap when the device is
         * online.
         */
        private void retryLoad(View view) {
            if (NetworkUtils.isOnline(getApplicationContext())) {
                show_loading();
                new FetchRecipeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // hasError covers missing intent data and any exception in doInBackground. Its only
            // action is going back.
            if (hasError) {
                show_error(("\u0645\u0634\u06a9\u0644\u06cc \u067e\u06cc\u0634 \u0622\u0645\u062f\u0647 \u0627\u0633\u062a."), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
            } else {
                // The toolbar and keep-screen-on flag are set only when the background step
                // succeeded.
                setupToolbar();

                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // A saved recipe loads from the database even offline. Otherwise the network is
                // used when online, or a retryable error is shown. Without an id, the message
                // depends on isFromUrl and the only action is going back.
                if (recipeHid != null) {
                    if (isRecipeSavedInDB) {
                        new LoadRecipeFromDbTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        if (NetworkUtils.isOnline(getApplicationContext())) {
                            new FetchRecipeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            show_error(("\u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0628\u0631\u0642\u0631\u0627\u0631 \u0646\u06cc\u0633\u062a."), view -> retryLoad(view));
                        }
                    }

                } else {
                    show_error(isFromUrl ? "\u0644\u06cc\u0646\u06a9 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0646\u0627\u062f\u0631\u0633\u062a \u0645\u06cc \u0628\u0627\u0634\u062f." : "\u0645\u0634\u06a9\u0644\u06cc \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0637\u0631\u0632 \u062a\u0647\u06cc\u0647 \u067e\u06cc\u0634 \u0622\u0645\u062f\u0647 \u0627\u0633\u062a.", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onBackPressed();
                        }
                    });
                }

            }
        }
    }

}

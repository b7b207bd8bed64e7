/*
 * Shows a single article screen. It gets an article id from a view link or the starting intent,
 * fetches the article on a background task, then builds the header card, the content blocks and
 * the tags before starting banner ads, suggestion panels, paged comments and a delayed
 * interstitial. The AsyncTask inner classes fetch on the thread pool and touch views only in their
 * post-execute step. Activity fields such as thisArticle, comments, commentsNextUrl,
 * canRequestMore and isLoadingMore carry state between those tasks. Scroll position drives the
 * toolbar title, the comment composer bar and the loading of further comment pages.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import ir.tapsell.plus.Alerts;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import ir.zendatia.papillon.papillonchef.ui.components.autolink.AutoLinkTextView;
import ir.zendatia.papillon.papillonchef.ui.components.autolink.QuabeMexAutoLinkTextView;
import ir.zendatia.papillon.papillonchef.util2.AspectRatioImageView;
import ir.zendatia.papillon.papillonchef.util2.CIMG3;
import ir.tapsell.plus.MentionAttacher;
import ir.tapsell.plus.MediaPostUtils;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.tapsell.plus.ArticleLikes;
import ir.zendatia.papillon.papillonchef.dialogs.D_ShareRecipe;
import ir.tapsell.plus.CommentOptionsDialog;
import ir.tapsell.plus.ReportDialogs;
import ir.tapsell.plus.OnCommentActionListener;
import ir.tapsell.plus.RecipeListParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ac_Article extends AppCompatActivity {
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f;
    /**
     * Length in milliseconds of each fade that handleToolbarTitleAndLikeFrameVisibility starts
     * when the toolbar state switches.
     */
    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    /**
     * Fraction of the app bar's scroll range at or past which the toolbar title and the small like
     * button replace the big like frame. For example, with a 600 px range the swap happens once
     * the bar has moved at least 540 px.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f;
    /**
     * String fields of the current article, keyed much like the JSON names: title, img_url,
     * cat_id, cat_name, like_num, comment_num, cm_allowed, the u_* author fields, and both a
     * formatted approved_date and the unformatted raw_approved_date. It may start as the map
     * passed in the intent, and ArticleLoader writes its results into whichever map is here.
     */
    HashMap<String, String> thisArticle;
    /**
     * Ordered body blocks rebuilt by ArticleLoader. Type "1" maps carry text and bold, and type
     * "2" maps carry url. load_content and prepareToShare both walk it, so it has to be filled
     * before either of them runs.
     */
    ArrayList<HashMap<String, String>> thisArticleContent;
    /**
     * Article tags as maps with id and name, rebuilt by ArticleLoader. An empty list hides the
     * whole tag row in load_content.
     */
    ArrayList<HashMap<String, String>> thisArticleTags;
    String articleId;
    /**
     * Every comment loaded so far, in server order. CommentsLoader appends each page and reads the
     * last entry's id and approved_date to ask for the next one. Comments sent from this screen
     * are shown in a separate container and never added here, so they do not affect paging.
     */
    ArrayList<HashMap<String, String>> comments;
    /**
     * Target of the reply being written. A comment's reply action sets both values, and tapping
     * the reply banner or a successful send clears them. CommentSender sends the id as replied_id,
     * and canSendComment compares the hid with the signed-in user's hid.
     */
    String reply_to_comment_id, reply_to_comment_user_hid;
    /**
     * Number of comment loads that have failed in a row. It goes back to 0 on any successful load,
     * and onCommentsFetched uses it to stop automatic paging after repeated failures.
     */
    int comment_retry_attempt = 0;
    /**
     * Tracks whether the collapsed-toolbar state is on screen, so the fades start only when the
     * scroll threshold is crossed and not on every offset event.
     */
    private boolean mIsTheTitleVisible = false;
    private boolean mIsTheTitleContainerVisible = true;
    private TextView mTitle;
    /**
     * Slide animations for the comment composer bar ll_sendcomment. They are built in onCreate
     * before the scroll listener that starts them, and their listeners set the bar's visibility at
     * the right moment.
     */
    private Animation mShowAnimation;
    private Animation mHideAnimation;
    /**
     * True while a comment page started by scrolling or by the retry button is loading. The end of
     * onCommentsFetched clears it, which keeps these triggers to one load at a time.
     */
    boolean isLoadingMore;
    /**
     * Whether the bottom-of-scroll trigger may fetch another comment page. CommentsLoader updates
     * it from next_url, opag and the response code, and the retry button sets it again.
     */
    boolean canRequestMore;
    /**
     * Template URL for the next comment page as given in the last response, or null when the
     * server sent none. The scroll trigger needs it to be non-null.
     */
    String commentsNextUrl = null;

    /**
     * Builds the screen from the fetched data in a fixed order: the header card, then the body and
     * tags, then the follow-up loads. It does nothing if the activity is no longer present. An
     * exception escaping any step is logged and skips the steps after it, so if load_content
     * throws, onArticleLoadFinished never runs and the loading overlay stays up.
     */
    private void LoadArticle() {
        try {
            if (Helper.isActivityPresent(Ac_Article.this)) {
                load_acbar_maincard();
                load_content();
                onArticleLoadFinished();
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * Inflates one comment card per map and appends it to ll_comments. Each card gets profile
     * links, reply, report, long-press options and a like toggle. A failure while binding one
     * comment skips only that card and the rest still render. All cards built in one call share
     * the like preferences and a single editor.
     */
    private void addComments(ArrayList<HashMap<String, String>> arrayListComment) {
        ViewGroup ll_comments = findViewById(R.id.ll_comments);

        TextView replying_name = findViewById(R.id.tv_comment_replied_to_name);
        ImageView replying_pic = findViewById(R.id.img_comment_replied_to_pic);

        SharedPreferences prefs = PrefsProvider.getLikePrefs(getApplicationContext());
        final SharedPreferences.Editor editor = prefs.edit();

        for (int i = 0; i < arrayListComment.size(); i++) {

            try {
                View fansenView = getLayoutInflater().inflate(R.layout.c_comment_picture, null);

                final TextView tv_comment_dispname, tv_comment_reply, tv_comment_date, tv_comment_tot;
                final QuabeMexAutoLinkTextView tv_comment_content;
                final TextView tv_comment_report_text, tv_comment_reply_to_this_comment;
                CIMG3 img_comment_upic;
                ImageView comment_img_plus;

                View card_view;

                tv_comment_dispname = fansenView.findViewById(R.id.tv_comment_dispname);
                tv_comment_content = fansenView.findViewById(R.id.tv_comment_content);
                tv_comment_reply = fansenView.findViewById(R.id.tv_comment_reply);
                tv_comment_date = fansenView.findViewById(R.id.tv_comment_date);
                tv_comment_tot = fansenView.findViewById(R.id.tv_comment_tot);
                tv_comment_reply_to_this_comment = fansenView.findViewById(R.id.tv_comment_reply_to_this_comment);
                tv_comment_report_text = fansenView.findViewById(R.id.tv_comments_report_this_comment);

                img_comment_upic = fansenView.findViewById(R.id.img_comment_upic_);
                comment_img_plus = fansenView.findViewById(R.id.comment_img_plus);

                card_view = fansenView.findViewById(R.id.card_view);

                final HashMap<String, String> comment;
                final String comment_id;
                int totp;


                try {
                    comment = arrayListComment.get(i);
                    comment_id = comment.get("id");




                    ImageLoader.LoadProfileImage(Ac_Article.this, img_comment_upic, comment.get("u_pic_url"));

                    tv_comment_dispname.setText(comment.get("u_name"));

                    // The name and the picture open the same Ac_UP screen with the commenter's
                    // name, hid, pic_url and color as extras.
                    View.OnClickListener viewOnClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent fansengo = new Intent(Ac_Article.this, Ac_UP.class);
                            fansengo.putExtra("name", comment.get("u_name"));
                            fansengo.putExtra("hid", comment.get("u_hid"));
                            fansengo.putExtra("pic_url", comment.get("u_pic_url"));
                            fansengo.putExtra("color", comment.get("u_color"));
                            startActivity(fansengo);
                        }
                    };

                    tv_comment_dispname.setOnClickListener(viewOnClickListener);
                    img_comment_upic.setOnClickListener(viewOnClickListener);

                    tv_comment_content.setSource(comment_id, "comment_article");




                    tv_comment_content.setText(comment.get("content"));
                    // One listener serves both the card and the text, so a long press anywhere on
                    // the comment gets the same handling. It receives the comment map, its index
                    // in this batch and the card view.
                    ArticleLongClickListener articleLongClickListener = new ArticleLongClickListener(Ac_Article.this, comment, i, fansenView);
                    card_view.setOnLongClickListener(articleLongClickListener);
                    tv_comment_content.setOnLongClickListener(articleLongClickListener);

                    // CommentsLoader always stores a formatted date, but the date row is hidden if
                    // that value is null.
                    String translated_approved_date = comment.get("translated_approved_date");
                    if (translated_approved_date != null) {
                        tv_comment_date.setVisibility(View.VISIBLE);
                        tv_comment_date.setText(translated_approved_date);
                    } else {
                        tv_comment_date.setVisibility(View.GONE);
                    }




                    // The count starts from the server's totp. A missing or non-numeric value
                    // leaves it at 0.
                    totp = 0;
                    try {
                        totp = Integer.parseInt(comment.get("totp"));
                    } catch (Exception e) {
                    }



                    // The like preferences keep one int per comment id: 1 when this device liked
                    // the comment, and 0 or absent otherwise.
                    int totp_local = prefs.getInt(comment_id, 0);

                    // The local like is added only when the server reports zero. For example,
                    // server 0 with local 1 shows 1, while server 5 with local 1 stays at 5.
                    if (totp == 0 && totp_local != 0) {
                        totp = totp + totp_local;
                    }

                    // A total of zero hides the counter instead of showing 0.
                    if (totp > 0) {
                        tv_comment_tot.setText(NumberFormatter.format(totp));
                    } else {
                        tv_comment_tot.setVisibility(View.GONE);
                    }

                    // CommentsLoader sets replied_id to null whenever the replied user's details
                    // fail to parse. So when this branch runs, the ru_* fields used below are
                    // present.
                    if (comment.get("replied_id") != null) {
                        tv_comment_reply.setVisibility(View.VISIBLE);
                        tv_comment_reply.setText("در پاسخ به " + comment.get("ru_name") + " :");

                        tv_comment_reply.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent fansengo = new Intent(Ac_Article.this, Ac_UP.class);
                                fansengo.putExtra("name", comment.get("ru_name"));
                                fansengo.putExtra("hid", comment.get("ru_hid"));
                                fansengo.putExtra("pic_url", comment.get("ru_pic_url"));
                                fansengo.putExtra("color", comment.get("ru_color"));
                                startActivity(fansengo);
                            }
                        });
                    } else {
                        tv_comment_reply.setVisibility(View.GONE);
                        tv_comment_reply.setOnClickListener(null);
                    }

                    // Fills the reply banner with this commenter's name and picture, stores the
                    // ids that CommentSender and canSendComment read, and reveals ll_replying.
                    // Tapping the banner, which sendStuff wires, clears the same state.
                    final View.OnClickListener comment_reply_listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            replying_name.setText(comment.get("u_name"));
                            ImageLoader.LoadProfileImage(Ac_Article.this, replying_pic, comment.get("u_pic_url"));
                            reply_to_comment_id = comment_id;
                            reply_to_comment_user_hid = comment.get("u_hid");
                            findViewById(R.id.ll_replying).setVisibility(View.VISIBLE);
                        }
                    };

                    tv_comment_reply_to_this_comment.setOnClickListener(comment_reply_listener);

                    tv_comment_report_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ReportDialogs.showReviewReportDialog(comment_id, Ac_Article.this);
                        }
                    });

                    // The icon follows only the local flag, not the server count.
                    if (totp_local > 0) {
                        comment_img_plus.setImageResource(R.drawable.comment_like_on);
                    } else {
                        comment_img_plus.setImageResource(R.drawable.comment_like_off);
                    }


                    // Each tap flips the local flag and recomputes the count from the comment
                    // map's totp, then writes the result back. So repeated taps move between two
                    // values: totp 5 while unliked goes to 6 with flag 1, and the next tap goes
                    // back to 5 with flag 0. The id plus a comma is appended to ids_tosend on
                    // every tap, so the same id can appear more than once.
                    comment_img_plus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
                            String ids_tosend = prefs.getString("ids_tosend", "");
                            int totp;
                            try {
                                totp = Integer.parseInt(comment.get("totp"));
                            } catch (Exception e) {
                                totp = 0;
                            }
                            if (prefs.getInt(comment_id, 0) != 1) {
                                // With the flag at 0 this equals totp + 1. The floor of 1 keeps
                                // the counter visible after a like even when the server value was
                                // missing.
                                totp = totp + (1) - (prefs.getInt(comment_id, 0));
                                if (totp <= 0) {
                                    totp = 1;
                                }
                                tv_comment_tot.setText(NumberFormatter.format(totp));
                                tv_comment_tot.setVisibility(View.VISIBLE);
                                comment.put("totp", "" + totp);
                                editor.putString("ids_tosend", ids_tosend + comment_id + ",");
                                editor.putInt(comment_id, 1);
                                editor.apply();
                                comment_img_plus.setImageResource(R.drawable.comment_like_on);
                            } else {
                                // An unlike lowers the count by one with a floor of 0, and the
                                // counter is hidden when it reaches 0.
                                totp = totp - 1;
                                if (totp < 0) {
                                    totp = 0;
                                }
                                if (totp > 0) {
                                    tv_comment_tot.setText(NumberFormatter.format(totp));
                                    tv_comment_tot.setVisibility(View.VISIBLE);
                                } else {
                                    tv_comment_tot.setVisibility(View.GONE);
                                }
                                comment_img_plus.setImageResource(R.drawable.comment_like_off);
                                comment.put("totp", "" + totp);
                                editor.putString("ids_tosend", ids_tosend + comment_id + ",");
                                editor.putInt(comment_id, 0);
                                editor.apply();
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.logSilently(e);
                    // Skips adding a card whose binding failed partway, so no half-filled comment
                    // appears.
                    continue;
                }








                // Adding the card has its own guard, so a failed add is logged without ending the
                // loop.
                try {
                    ll_comments.addView(fansenView);
                } catch (Exception e) {
                    Logger.logSilently(e);
                }


            } catch (Exception e) {
                Logger.logSilently(e);
            }


        }


    }

    /**
     * s_adso picks the date mode. 0 hides the date and 1 always shows the converted date. Above 1,
     * the raw date and the setting go to Helper.isDateOlderThan, and a true result hides the date. Negative values
     * match no branch and leave the view as laid out.
     */
    private void articleApprovedDateStuff(TextView tv_date) {
        int s_adso = PrefsProvider.getSharedPreferences_UI_Properties(getApplicationContext()).getInt("s_adso", 0);
        if (s_adso == 0) {
            tv_date.setVisibility(View.GONE);
        } else if (s_adso == 1) {
            tv_date.setText(thisArticle.get("approved_date"));
        } else if (s_adso > 1) {
            if (thisArticle.get("raw_approved_date") != null) {
                String approved_date = thisArticle.get("raw_approved_date");
                int numdate;
                try {
                    numdate = Integer.parseInt(approved_date);
                    if (Helper.isDateOlderThan(numdate, s_adso)) {
                        tv_date.setVisibility(View.GONE);
                    } else {
                        tv_date.setText(thisArticle.get("approved_date"));
                    }
                } catch (Exception e) {
                    // A raw date that does not parse as an integer also hides the date.
                    tv_date.setVisibility(View.GONE);
                }
            } else {
                tv_date.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Runs its checks in order, and the first one that fails stops the send. Not being signed in
     * opens a login dialog. The other failures show a toast: replying to one's own comment, no
     * connection, empty text, fewer than 3 characters or more than 400. The caller removes spaces
     * before calling, so the limits count non-space characters: "a b" becomes "ab", length 2, and
     * is rejected as too short.
     */
    private boolean canSendComment(String comment_content_max) {
        if (!UserSession.isLoggedIn(getApplicationContext())) {
            Dialog loginDialog = new D_LR(this, "برای ارسال نظر باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
            // The dialog is shown only when it has a window, after that window's background is
            // made transparent.
            if (loginDialog.getWindow() != null) {
                loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                loginDialog.show();
            }
            return false;
        } else if (reply_to_comment_user_hid != null && reply_to_comment_user_hid.equals(UserSession.getHid(getApplicationContext()))) {
            Toast.makeText(getApplicationContext(), "امکان پاسخ به نظر خودتان وجود ندارد", Toast.LENGTH_LONG).show();
            return false;
        } else if (!NetworkUtils.ensureConnected(getApplicationContext())) {
            return false;
        } else if (comment_content_max.equals("")) {
            Toast.makeText(getApplicationContext(), "لطفا نظر خود را وارد کنید", Toast.LENGTH_LONG).show();
            return false;
        } else if (comment_content_max.length() < 3) {
            Toast.makeText(getApplicationContext(), "نظر شما کوتاه تر از حد مجاز است", Toast.LENGTH_LONG).show();
            return false;
        } else if (comment_content_max.length() > 400) {
            Toast.makeText(getApplicationContext(), "نظر شما بلند تر از حد مجاز است", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Called with the app bar's collapse fraction. At or above the threshold, the toolbar title
     * and the toolbar like button fade in and the big like frame fades out; below it the reverse
     * happens. Checking mIsTheTitleVisible makes each switch run once per crossing.
     */
    private void handleToolbarTitleAndLikeFrameVisibility(float percentage) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {

            if (!mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                startAlphaAnimation(findViewById(R.id.recipe_frame_like), ALPHA_ANIMATIONS_DURATION, View.GONE);
                startAlphaAnimation(findViewById(R.id.fr_acbar_like), ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
            }

        } else {

            if (mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                startAlphaAnimation(findViewById(R.id.recipe_frame_like), ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                startAlphaAnimation(findViewById(R.id.fr_acbar_like), ALPHA_ANIMATIONS_DURATION, View.GONE);
                mIsTheTitleVisible = false;
            }

        }
    }

    /**
     * Hides the keyboard using the given view's window token. The view must be attached to a
     * window for the token to exist.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * Uses a slide as both the enter and return transition. The status bar background is excluded
     * from the slide, so only the content moves. onCreate calls this before setContentView, and
     * any failure is only logged.
     */
    private void initActivityTransitions() {
        try {
            Slide slide;
            slide = new Slide();
            slide.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(slide);
            getWindow().setReturnTransition(slide);
        } catch (Exception e) {
            Logger.logSilently(e);
        }

    }

    /**
     * Shows the comments heading and loading text, then wires the composer through sendStuff using
     * the article's cm_allowed flag. The comment list is reset before the loader is created
     * because the loader's constructor and fetch read it. An empty list makes it ask for the first
     * page with lastId and lastApprovedDate of "0".
     */
    private void initAndLoadComments() {
        findViewById(R.id.ll_comments_title).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_loading_more).setVisibility(View.VISIBLE);
        sendStuff(thisArticle.get("cm_allowed"));
        comments = new ArrayList<>();
        new CommentsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void initHideAnimation() {
        // The bar is set to GONE only when the hide animation ends. The scroll listener tests for
        // GONE to decide when the show animation may start.
        mHideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_to_bottom);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                findViewById(R.id.ll_sendcomment).setVisibility(View.GONE);
            }
        });
    }

    private void initShowAnimation() {
        // The bar becomes VISIBLE as soon as the show animation starts, so it is on screen while
        // it slides in.
        mShowAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_from_bottom_sendcomment);
        mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                findViewById(R.id.ll_sendcomment).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
    }

    /**
     * Opens one of the three suggestion tabs at random (pictures, recipes or articles, each with
     * chance 1/3) and wires the tab labels. A tap switches tabs only when that tab's panel is not
     * already visible.
     */
    private void initSuggestions() {

        final TextView type_pictures = findViewById(R.id.type_picture);
        final TextView type_recipes = findViewById(R.id.type_recipe);
        final TextView type_articles = findViewById(R.id.type_article);

        Random rnd = new Random();
        int option = rnd.nextInt(3);

        showType(option, type_pictures, type_recipes, type_articles);

        type_pictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.sugpics).getVisibility() != View.VISIBLE) {
                    showType(0, type_pictures, type_recipes, type_articles);
                }
            }
        });

        type_recipes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.maincard_sugrecipes).getVisibility() != View.VISIBLE) {
                    showType(1, type_pictures, type_recipes, type_articles);
                }
            }
        });

        type_articles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.sugarticles).getVisibility() != View.VISIBLE) {
                    showType(2, type_pictures, type_recipes, type_articles);
                }
            }
        });
    }

    /**
     * Waits 500 ms before asking AdManager about the article interstitial. The Handler is bound to
     * the looper of the calling thread, which is the UI thread when this runs from ArticleLoader's
     * post-execute step.
     */
    private void interstitialAd() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {



                AdManager.maybeShowInterstitial(Ac_Article.this, "ad_state_interstitial_article");
            }
        }, 500);



    }

    /**
     * Binds the collapsing header: image, title, category link, author link, date and comment
     * count, then the like count, like buttons, back and share. If the first block throws, the
     * method returns before the like setup.
     */
    private void load_acbar_maincard() {
        TextView tv_like_num;
        ImageView img_heart_big;
        try {
            ImageView img_article = findViewById(R.id.img_article);
            TextView article_title = findViewById(R.id.tv_article_title);
            TextView article_cat = findViewById(R.id.tv_article_cat);
            TextView article_user_name = findViewById(R.id.tv_user_displayname);
            TextView article_date = findViewById(R.id.tv_date);
            TextView recipe_maincard_tv_star_num_of_votes = findViewById(R.id.recipe_maincard_tv_star_num_of_votes);

            tv_like_num = findViewById(R.id.tv_like_num);
            img_heart_big = findViewById(R.id.img_heart_big);

            ImageLoader.LoadImage(this, img_article, thisArticle.get("img_url"), R.drawable.defpic, true);

            article_title.setText(thisArticle.get("title"));


            article_cat.setText(thisArticle.get("cat_name"));
            article_cat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent(Ac_Article.this, Ac_AllTypeList.class);
                    // Opens the category's article list, filling the category id into the list URL
                    // and using the category name as the title.
                    i.putExtra("url", "https://api.recipes.example/v1/article/cat/@cat_id".replace("@cat_id", thisArticle.get("cat_id")));
                    i.putExtra("title", thisArticle.get("cat_name"));
                    i.putExtra("type", 212);
                    startActivity(i);

                }
            });

            article_user_name.setText(thisArticle.get("u_name"));


            article_user_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent fansengo = new Intent(Ac_Article.this, Ac_UP.class);
                    fansengo.putExtra("name", thisArticle.get("u_name"));
                    fansengo.putExtra("hid", thisArticle.get("u_hid"));
                    fansengo.putExtra("pic_url", thisArticle.get("u_pic_url"));
                    fansengo.putExtra("color", thisArticle.get("u_color"));
                    startActivity(fansengo);
                }
            });


            articleApprovedDateStuff(article_date);




            // A missing or unparsable comment count stays 0, and the count is shown in parentheses
            // only when it is not zero.
            int comment_num = 0;
            try {
                comment_num = Integer.parseInt(thisArticle.get("comment_num"));
            } catch (Exception e) {
            }
            if (comment_num != 0) {
                recipe_maincard_tv_star_num_of_votes.setText("(" + NumberFormatter.format(comment_num) + ")");
            }
        } catch (Exception e) {
            Logger.logSilently(e);
            // Returning here also lets the code below use tv_like_num and img_heart_big, since the
            // language treats them as assigned only when the try finished normally.
            return;
        }
        int like_num;
        try {

            like_num = 0;
            try {
                like_num = Integer.parseInt(thisArticle.get("like_num"));
            } catch (Exception e) {
            }
            // When this device has a recorded like, the shown number is one above the server's
            // like_num.
            boolean liked = ArticleLikes.isLiked(getApplicationContext(), articleId);
            if (liked) {
                transNum(like_num + 1, tv_like_num, true);
            } else {
                transNum(like_num, tv_like_num, true);
            }

            // The server count is captured once. The likers list and the like and unlike calls all
            // use this value, not the number currently displayed.
            final int likes = like_num;
            tv_like_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The likers screen opens only when the server count is above zero. With
                    // like_num 0 and a local like, the label reads 1 but tapping it does nothing.
                    if (likes > 0) {

                        Intent like = new Intent(Ac_Article.this, Ac_UserList.class);
                        like.putExtra("title", "لایک کننده ها" + " (" + NumberFormatter.format(likes) + ")");
                        like.putExtra("islikers", true);
                        like.putExtra("url", "https://api.recipes.example/v1/article/likers/@article_id".replace("@article_id", articleId));


                        startActivity(like);

                    }
                }
            });




            ((TextView) findViewById(R.id.tv_title_article)).setText(thisArticle.get("title"));

            UserSession.isLoggedIn(getApplicationContext());

            final ImageView mlike = findViewById(R.id.img_like);


            if (liked) {
                mlike.setImageResource(R.drawable.article_like_on);
                img_heart_big.setImageResource(R.drawable.heart_big_on);

            } else {

                mlike.setImageResource(R.drawable.article_like_off);
                img_heart_big.setImageResource(R.drawable.heart_big_off);
            }


            // Shared by the big heart and the toolbar like frame. It animates whichever of the two
            // is visible, then likes or unlikes based on ArticleLikes' current state, so the same
            // tap toggles. Both icons and the count view are passed so that ArticleLikes can
            // update them.
            final View.OnClickListener onClickListener = view -> {
                if (img_heart_big.getVisibility() == View.VISIBLE) {
                    img_heart_big.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
                } else if (findViewById(R.id.fr_acbar_like).getVisibility() == View.VISIBLE) {
                    mlike.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
                }

                if (!ArticleLikes.isLiked(getApplicationContext(), articleId)) {
                    ArticleLikes.like(Ac_Article.this, articleId, likes, img_heart_big, mlike, tv_like_num);
                } else {
                    ArticleLikes.unlike(Ac_Article.this, articleId, likes, img_heart_big, mlike, tv_like_num);
                }
            };
            img_heart_big.setOnClickListener(onClickListener);
            findViewById(R.id.fr_acbar_like).setOnClickListener(onClickListener);

            findViewById(R.id.fr_acbar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            findViewById(R.id.fr_acbar_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The share dialog gets the article's link from Logger.articleUrl, the text
                    // from prepareToShare and the article title.
                    Dialog shareDialog = new D_ShareRecipe(Ac_Article.this, Logger.articleUrl(articleId), prepareToShare(), thisArticle.get("title"));

                    if (shareDialog.getWindow() != null) {
                        shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        shareDialog.show();
                    }




                }
            });


        } catch (Exception e) {
            Logger.logSilently(e);
        }


    }

    /**
     * Inflates a view for each body block in order, then the tag chips. Text blocks use the app
     * font, in bold when the block's bold value is the string "true". Every other block is loaded
     * as an image; ArticleLoader keeps only types "1" and "2", so these are the type "2" picture
     * blocks.
     */
    private void load_content() {


        Typeface typeface = AppUtils.getFontTypeFace(this);


        ViewGroup ll_content = findViewById(R.id.ll_content);




        for (int i = 0; i < thisArticleContent.size(); i++) {
            HashMap<String, String> content = thisArticleContent.get(i);

            if (content.get("type").equals("1")) {
                View fansenView = getLayoutInflater().inflate(R.layout.b_article_text, null);
                AutoLinkTextView box = fansenView.findViewById(R.id.tv_text);

                if (content.get("bold").equals("true")) {
                    box.setTypeface(typeface, Typeface.BOLD);
                } else {
                    box.setTypeface(typeface, Typeface.NORMAL);
                }

                box.setSource(articleId, "caption_article");
                box.setText(content.get("text"));
                // Inserting at index i places the blocks in article order ahead of any children
                // ll_content already holds.
                ll_content.addView(fansenView, i);

            } else {
                View fansenView = getLayoutInflater().inflate(R.layout.b_article_img, null);
                AspectRatioImageView img_picture = fansenView.findViewById(R.id.img_picture);
                ImageLoader.LoadImage(this, img_picture, content.get("url"), R.drawable.defpic, false);
                ll_content.addView(fansenView, i);
            }
        }

        LinearLayout ll_tags = findViewById(R.id.ll_tags);
        final HorizontalScrollView hor_scroll = findViewById(R.id.hor_scroll);

        // With no tags, both the chip row and its scroll container are hidden.
        if (thisArticleTags.size() == 0) {
            ll_tags.setVisibility(View.GONE);
            hor_scroll.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < thisArticleTags.size(); i++) {
                final HashMap<String, String> tag = thisArticleTags.get(i);

                View fansenView = getLayoutInflater().inflate(R.layout.b_article_tag, null);
                TextView box = fansenView.findViewById(R.id.tv_tag);
                box.setText(tag.get("name"));

                box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent i = new Intent(Ac_Article.this, Ac_AllTypeList.class);
                        // Each chip opens the tag's article list with the same list type as the
                        // category link, filling the tag id into the list URL.
                        i.putExtra("url", "https://api.recipes.example/v1/article/tag/@tag_id".replace("@tag_id", tag.get("id")));
                        i.putExtra("title", tag.get("name"));
                        i.putExtra("type", 212);
                        startActivity(i);

                    }
                });

                ll_tags.addView(fansenView, i);
            }
            try {
                // After a one-second delay, scrolls the chip row to its right end, by which time
                // the inflated chips have been laid out.
                hor_scroll.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            hor_scroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        } catch (Exception e) {
                            Logger.logSilently(e);
                        }
                    }
                }, 1000);
            } catch (Exception e) {
                Logger.logSilently(e);
            }

        }
    }

    /**
     * Installs the toolbar with an empty title, sets a translucent status bar color, and ties the
     * app bar's offset to the toolbar title swap. Any failure is logged and leaves the toolbar as
     * the layout has it.
     */
    private void materialStuff() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            mTitle = findViewById(R.id.tv_title_article);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");

            }
            getWindow().setStatusBarColor(Color.parseColor("#22000000"));

            AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    try {
                        int maxScroll = appBarLayout.getTotalScrollRange();
                        // The offset is negative while collapsing, so its absolute value over the
                        // range gives the fraction: offset -560 with range 600 gives about 0.93,
                        // which is past the 0.9 threshold.
                        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
                        handleToolbarTitleAndLikeFrameVisibility(percentage);
                    } catch (Exception e) {
                        Logger.logSilently(e);
                    }
                }

            });
            // Zero-length fades set the starting state: title and toolbar like hidden, matching
            // mIsTheTitleVisible being false.
            startAlphaAnimation(mTitle, 0, View.INVISIBLE);
            startAlphaAnimation(findViewById(R.id.fr_acbar_like), 0, View.GONE);

        } catch (Exception e) {
            Logger.logSilently(e);
        }

    }

    /**
     * Runs once the article is on screen. It requests the two banner ads, removes the loading
     * overlay, chooses a suggestion tab and starts SuggestionsLoader, then starts the comments and
     * schedules the interstitial.
     */
    private void onArticleLoadFinished() {
        LinearLayout ll_adbox1 = findViewById(R.id.ll_adbox1);
        LinearLayout ll_adbox2 = findViewById(R.id.ll_adbox2);

        AdManager.loadAdIntoLayout(Ac_Article.this, "ad_state_banner_article_1", ll_adbox1);
        AdManager.loadAdIntoLayout(Ac_Article.this, "ad_state_banner_article_2", ll_adbox2);

        findViewById(R.id.ll_loading).setVisibility(View.GONE);

        initSuggestions();
        new SuggestionsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        initAndLoadComments();
        interstitialAd();
    }

    /**
     * Shows a retry row on the articles suggestion panel. Tapping it, when connected, reruns the
     * whole SuggestionsLoader, whose pre-execute step resets all three panels.
     */
    private void showSugArticleError(String reason) {
        findViewById(R.id.progress_recipe_spics).setVisibility(View.GONE);
        TextView sugarticles_tv_retry = findViewById(R.id.sugarticles_tv_retry);
        sugarticles_tv_retry.setVisibility(View.VISIBLE);
        sugarticles_tv_retry.setText(reason);
        findViewById(R.id.sugarticles_img_retry).setVisibility(View.VISIBLE);
        View.OnClickListener retry_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.ensureConnected(getApplicationContext())) {
                    new SuggestionsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        };
        findViewById(R.id.sugarticles_ll_retry).setVisibility(View.VISIBLE);
        findViewById(R.id.sugarticles_ll_retry).setOnClickListener(retry_listener);
    }

    private void showSugPicError(String reason) {
        findViewById(R.id.progress_recipe_pics).setVisibility(View.GONE);
        TextView sugpics_tv_retry = findViewById(R.id.sugpics_tv_retry);
        sugpics_tv_retry.setVisibility(View.VISIBLE);
        sugpics_tv_retry.setText(reason);
        findViewById(R.id.sugpics_img_retry).setVisibility(View.VISIBLE);
        View.OnClickListener retry_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.ensureConnected(getApplicationContext())) {
                    new SuggestionsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        };
        findViewById(R.id.sugpics_ll_retry).setVisibility(View.VISIBLE);
        findViewById(R.id.sugpics_ll_retry).setOnClickListener(retry_listener);
    }

    private void showSugRecipesError(String reason) {
        findViewById(R.id.progress_recipe_sugrecipes).setVisibility(View.GONE);
        TextView recipe_sugrecipes_tv_retry = findViewById(R.id.recipe_sugrecipes_tv_retry);
        recipe_sugrecipes_tv_retry.setVisibility(View.VISIBLE);
        recipe_sugrecipes_tv_retry.setText(reason);
        findViewById(R.id.recipe_sugrecipes_img_retry).setVisibility(View.VISIBLE);
        View.OnClickListener retry_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.ensureConnected(getApplicationContext())) {
                    new SuggestionsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        };
        findViewById(R.id.recipe_sugrecipes_ll_retry).setVisibility(View.VISIBLE);
        findViewById(R.id.recipe_sugrecipes_ll_retry).setOnClickListener(retry_listener);
    }

    /**
     * Option 0 shows the pictures panel, 1 the recipes panel, and any other value the articles
     * panel. The chosen tab gets the grey background, the other tabs white, and the other panels
     * are hidden.
     */
    private void showType(int option, TextView type_pictures, TextView type_recipes, TextView type_articles) {
        if (option == 0) {
            type_pictures.setBackgroundColor(Color.parseColor("#f1f1f1"));
            type_recipes.setBackgroundColor(Color.parseColor("#ffffff"));
            type_articles.setBackgroundColor(Color.parseColor("#ffffff"));

            findViewById(R.id.sugpics).setVisibility(View.VISIBLE);
            findViewById(R.id.maincard_sugrecipes).setVisibility(View.GONE);
            findViewById(R.id.sugarticles).setVisibility(View.GONE);
        } else if (option == 1) {
            type_pictures.setBackgroundColor(Color.parseColor("#ffffff"));
            type_recipes.setBackgroundColor(Color.parseColor("#f1f1f1"));
            type_articles.setBackgroundColor(Color.parseColor("#ffffff"));

            findViewById(R.id.sugpics).setVisibility(View.GONE);
            findViewById(R.id.maincard_sugrecipes).setVisibility(View.VISIBLE);
            findViewById(R.id.sugarticles).setVisibility(View.GONE);
        } else {

            type_pictures.setBackgroundColor(Color.parseColor("#ffffff"));
            type_recipes.setBackgroundColor(Color.parseColor("#ffffff"));
            type_articles.setBackgroundColor(Color.parseColor("#f1f1f1"));

            findViewById(R.id.sugpics).setVisibility(View.GONE);
            findViewById(R.id.maincard_sugrecipes).setVisibility(View.GONE);
            findViewById(R.id.sugarticles).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the loading overlay into an error state with the given message. The whole overlay
     * becomes clickable with the given listener.
     */
    private void show_error(String reason, View.OnClickListener onclic) {
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.newpbar).setVisibility(View.GONE);
        findViewById(R.id.retry).setVisibility(View.VISIBLE);
        TextView tv_error = findViewById(R.id.tv_error);
        tv_error.setText(reason);
        tv_error.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_loading).setOnClickListener(onclic);
    }

    /**
     * Puts the overlay back in its spinner state and removes the click listener, so taps do
     * nothing while loading.
     */
    private void show_loading() {
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_error).setVisibility(View.GONE);
        findViewById(R.id.retry).setVisibility(View.GONE);
        findViewById(R.id.ll_loading).setOnClickListener(null);
    }

    /**
     * Only the view's alpha changes; the view's visibility property is never set. VISIBLE fades
     * from 0 to 1 and any other value fades from 1 to 0. Fill-after keeps the final alpha once the
     * animation ends.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    // shortens counts of 1000 and more with a unit letter, e.g. 1500 -> 1k
    private void transNum(int like_num, TextView tv_like, boolean doit) {
        String n;
        if (like_num < 1000) {
            n = NumberFormatter.format(like_num);
        } else {
            double value = Math.log(like_num);
            // The unit index is the number of whole thousand-steps. For 2,500,000 the log ratio is
            // about 2.12, giving 2, the letter 'M' and a divisor of 1,000,000. The integer
            // division yields 2, shown as 2M; the division truncates, so 1,999 shows 1k.
            int div = (int) (value / Math.log(1000));
            String prefix = "kMGTPE";
            prefix = "" + prefix.charAt(div - 1);
            div = (int) Math.pow(1000, div);
            int temp = like_num / div;
            n = NumberFormatter.format(temp) + prefix;
        }
        tv_like.setText(n);
    }

    /**
     * Sets up the layout, the composer animations and the scroll handling first. It then reads the
     * article id from a view link, from a serialized map extra or from an id extra, and starts
     * ArticleLoader. If no id can be found, it shows an error overlay whose tap goes back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivityTransitions();
        setContentView(R.layout.a_article);

        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);

        initHideAnimation();
        initShowAnimation();

        // Paging is allowed from the start; CommentsLoader later narrows it from each response.
        canRequestMore = true;
        thisArticle = new HashMap<>();
        comments = new ArrayList<>();

        // Initialize header and footer views
        ViewGroup ll_article = findViewById(R.id.ll_article);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // The header and footer layouts are appended to ll_article, so the article card comes
        // before the footer.
        View headerView = inflater.inflate(R.layout.article_header, null);
        View footerView = inflater.inflate(R.layout.c_picture_footer, null);

        ll_article.addView(headerView);
        ll_article.addView(footerView);

        NestedScrollView nestedScrollView = findViewById(R.id.scroll);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                try {
                    // Within the first 300 px of scroll the composer bar is hidden; past that it
                    // is shown. The visibility and animation checks stop the same animation from
                    // restarting on every scroll event.
                    if (scrollY < 300) {
                        if (findViewById(R.id.ll_sendcomment).getVisibility() == View.VISIBLE
                                && findViewById(R.id.ll_sendcomment).getAnimation() != mHideAnimation) {
                            mShowAnimation.cancel();
                            findViewById(R.id.ll_sendcomment).startAnimation(mHideAnimation);
                        }

                    } else if (findViewById(R.id.ll_sendcomment).getVisibility() == View.GONE) {
                        mHideAnimation.cancel();
                        findViewById(R.id.ll_sendcomment).startAnimation(mShowAnimation);
                    }
                } catch (Exception e) {
                }
                try {
                    // The bottom is reached when scrollY equals the child's height minus the
                    // viewport height: a 3000 px child in a 1000 px view is at the bottom at 2000.
                    // isLoadingMore is set before the loader starts, so further scroll events at
                    // the bottom start nothing until onCommentsFetched clears it.
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                        if (commentsNextUrl != null && canRequestMore && !isLoadingMore) {
                            isLoadingMore = true;
                            new CommentsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        materialStuff();

        try {
            Intent intent = getIntent();
            Uri data;

            if (Intent.ACTION_VIEW.equals(intent.getAction())) {

                data = getIntent().getData();

                String link = data.toString();


                // Links under either the https or the http article path of the site are accepted.
                // Any other view link leaves articleId null and shows the invalid-link error.
                if (link.contains("https://recipes.example/article/")) {
                    articleId = link.replace("https://recipes.example/article/", "");
                } else if (link.contains("http://recipes.example/article/")) {
                    articleId = link.replace("http://recipes.example/article/", "");
                }

                if (articleId != null) {
                    // Keeps only the text before the first slash, question mark or hash: a
                    // remainder of 123/some-title?ref=x gives 123.
                    articleId = articleId.split("[/?#]", 2)[0];
                    new ArticleLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    show_error("لینک مورد نظر نادرست می باشد.", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onBackPressed();
                        }
                    });
                }
            } else {
                try {
                    // Reuses the article map passed by the caller so its fields are available
                    // before the fetch finishes. If the extra is absent, the get on a null map
                    // throws, and the catch below starts from an empty map and the plain id extra.
                    thisArticle = (HashMap<String, String>) intent.getSerializableExtra("allinmap");
                    articleId = thisArticle.get("id");
                    Logger.logTodo();
                    new ArticleLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    thisArticle = new HashMap<>();
                    articleId = intent.getExtras().getString("id");
                    new ArticleLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }

        } catch (Exception e) {
            show_error("مشکلی پیش آمده است.", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();

                }
            });
        }

    }

    /**
     * Builds the share text: the title with a label and the article link, then each text block on
     * its own line, and finally the source lines. Image blocks are skipped.
     */
    String prepareToShare() {
        String preparing = thisArticle.get("title") + "\n\n" + " در کتاب آشپزی" + "\n";
        preparing += Logger.articleUrl(articleId) + "\n\n";
        String line;

        Random rnd = new Random();
        int part;

        for (int i = 0; i < thisArticleContent.size(); i++) {
            HashMap<String, String> content = thisArticleContent.get(i);

            if (content.get("type").equals("1")) {
                line = content.get("text");
                preparing += line + "\n";
                // nextInt(20) is 0 with chance 1/20, so roughly one text block in twenty is
                // followed by an extra site link line.
                part = rnd.nextInt(20);
                if (part == 0) {
                    preparing += "https://recipes.example" + "\n";
                }
            }
        }
        preparing += "\n";
        preparing += "\n" + "منبع :\u200c" + "کتاب آشپزی" + "\n" + "وبسایت :\u200c" + " \n" + "https://recipes.example";
        return preparing;
    }

    /**
     * Wires the comment composer. Tapping the reply banner always clears the pending reply. When
     * comments are allowed, it adds the send action, the mention button and the mention helper;
     * otherwise the box shows a notice and is disabled.
     */
    public void sendStuff(String cm_allowed) {
        final EditText commentBox = findViewById(R.id.comment_edittext);

        findViewById(R.id.ll_comment_replied_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reply_to_comment_id = null;
                reply_to_comment_user_hid = null;
                findViewById(R.id.ll_replying).setVisibility(View.GONE);
            }
        });

        // Only the exact string "0" disables commenting; any other value enables it.
        if (!cm_allowed.equals("0")) {
            View.OnClickListener sendComment = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String comment = commentBox.getText().toString();

                    // Spaces are removed only for the checks; CommentSender receives the text as
                    // typed.
                    if (canSendComment(comment.replace(" ", ""))) {
                        CommentSender commentSender = new Ac_Article.CommentSender(comment);
                        commentSender.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            };

            findViewById(R.id.img_send).setOnClickListener(sendComment);
            findViewById(R.id.rl_mention).setOnClickListener(v -> {
                try {
                    String lastComment = commentBox.getText().toString();
                    // When the text already ends with '@', it only moves the cursor to the end.
                    // Otherwise it appends '@', with a space first when the text is longer than
                    // one character and does not end in a space, so "hi" becomes "hi @". It then
                    // focuses the box and asks for the keyboard.
                    if ((lastComment.length() > 1 && lastComment.charAt(lastComment.length() - 1) == '@')) {
                        commentBox.setText(lastComment);
                        commentBox.setSelection(commentBox.getText().length());
                    } else {
                        commentBox.append(((lastComment.length() > 1 && lastComment.charAt(lastComment.length() - 1) != ' ') ? (" ") : "") + "@");
                        commentBox.setSelection(commentBox.getText().length());
                        commentBox.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(commentBox, InputMethodManager.SHOW_IMPLICIT);

                    }
                } catch (Exception e) {
                    Logger.recordException(e);
                }
            });
            try {
                new MentionAttacher(this, commentBox).attach();
            } catch (Exception e) {
                Logger.recordException(e);
            }
        } else {
            commentBox.setText("ارسال نظر برای این پست غیر فعال است.");
            commentBox.setEnabled(false);
            commentBox.setFocusable(false);
        }

    }

    /**
     * Fetches the article on the thread pool and, in post-execute, either builds the screen or
     * shows a retry overlay. The background step writes into the activity's thisArticle,
     * thisArticleContent and thisArticleTags, which LoadArticle then reads on the UI thread.
     */
    private class ArticleLoader extends AsyncTask {
        boolean success = true;

        /**
         * On a 200 code, copies the article fields, author, body blocks and tags out of the JSON.
         * Any other code, or any missing field, sets success to false. The result is always null;
         * the outcome is carried by success and the activity fields.
         */
        protected String fetchArticle(String... strings) {
            try {

                String url = "https://api.recipes.example/v1/article/get/@article_id".replace("@article_id", articleId);
                JSONObject json = HttpHelper.getJson(url, null, getApplicationContext());

                if (json.getInt("code") == 200) {

                    JSONObject articles = json.getJSONObject("article");

                    // Writes into the existing map, so fields from an intent-supplied map are
                    // overwritten key by key, not replaced as a whole.
                    thisArticle.put("id", articles.getString("id"));
                    thisArticle.put("title", articles.getString("title"));
                    thisArticle.put("img_thumb_url", articles.getString("img_thumb_url"));
                    thisArticle.put("img_url", articles.getString("img_url"));
                    // The date is stored twice: formatted for display, and raw for the age check
                    // in articleApprovedDateStuff.
                    thisArticle.put("approved_date", Helper.stringToDate(articles.getString("approved_date")));
                    thisArticle.put("raw_approved_date", articles.getString("approved_date"));
                    thisArticle.put("cm_allowed", articles.getString("cm_allowed"));
                    thisArticle.put("like_num", articles.getString("like_num"));
                    thisArticle.put("comment_num", articles.getString("comment_num"));
                    thisArticle.put("cat_id", articles.getString("cat_id"));
                    thisArticle.put("cat_name", articles.getString("cat_name"));

                    JSONObject article_user = articles.getJSONObject("user");
                    thisArticle.put("u_name", article_user.getString("name"));
                    thisArticle.put("u_hid", article_user.getString("hid"));
                    thisArticle.put("u_color", article_user.getString("color"));
                    thisArticle.put("u_pic_url", article_user.getString("pic_url"));

                    // New lists replace the old ones on each successful run, so a retry does not
                    // duplicate blocks or tags.
                    thisArticleContent = new ArrayList<>();

                    JSONArray content_json = articles.getJSONArray("content");
                    for (int i = 0; i < content_json.length(); i++) {
                        JSONObject content = content_json.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();

                        String type = content.getString("type");

                        map.put("type", type);
                        // Only types "1" (text) and "2" (image) are kept; blocks of any other type
                        // are dropped.
                        if (type.equals("1")) {
                            map.put("text", content.getString("text"));
                            map.put("bold", content.getString("bold"));
                            thisArticleContent.add(map);
                        } else if (type.equals("2")) {
                            map.put("url", content.getString("url"));
                            thisArticleContent.add(map);
                        }

                    }

                    thisArticleTags = new ArrayList<>();

                    JSONArray tags_json = articles.getJSONArray("tags");
                    for (int i = 0; i < tags_json.length(); i++) {
                        JSONObject tag = tags_json.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();

                        map.put("id", tag.getString("id"));
                        map.put("name", tag.getString("name"));
                        thisArticleTags.add(map);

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

        /**
         * Does nothing once the activity is gone. On success it calls LoadArticle. On failure it
         * chooses the error message by whether the device is online, and both retries bring the
         * spinner back before starting a new ArticleLoader.
         */
        protected void onArticleFetched(String articleTitle) {
            try {
                if (Helper.isActivityPresent(Ac_Article.this)) {
                    if (success) {
                        LoadArticle();

                    } else {
                        if (NetworkUtils.isOnline(getApplicationContext())) {
                            // This retry shows the spinner again before reloading, as does the one
                            // in the other branch.
                            show_error("تلاش دوباره", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    show_loading();
                                    new ArticleLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            });
                        } else {
                            show_error("ارتباط با اینترنت برقرار نیست", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    show_loading();
                                    new ArticleLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logSilently(e);
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchArticle();
        }

        @Override
        protected void onPostExecute(Object obj) {
            onArticleFetched((String) obj);
        }
    }

    /**
     * Fetches the three suggestion lists in one request. Post-execute hands each present array to
     * its own parsing task, and hides the panel and tab of each missing array. A request failure
     * puts all three panels into their retry state instead.
     */
    private class SuggestionsLoader extends AsyncTask {
        JSONArray recipes, pictures, articles;
        boolean success = true;

        protected String fetchSuggestions(String... strings) {
            try {

                String url = "https://api.recipes.example/v1/article/suggestions/@article_id".replace("@article_id", articleId);
                JSONObject json = HttpHelper.getJson(url, null, getApplicationContext());

                // Each array is read on its own, so one missing array does not stop the others. A
                // non-200 code leaves success true with all arrays null, which hides all three
                // panels and tabs.
                if (json.getInt("code") == 200) {
                    try {
                        articles = json.getJSONArray("articles");
                    } catch (Exception e) {
                        Logger.logSilently(e);
                    }
                    try {
                        pictures = json.getJSONArray("pictures");
                    } catch (Exception e) {
                        Logger.logSilently(e);
                    }
                    try {
                        recipes = json.getJSONArray("recipes");
                    } catch (Exception e) {
                        Logger.logSilently(e);
                    }


                }

            } catch (Exception e) {
                Logger.logSilently(e);
                success = false;
            }

            return null;
        }

        protected void onSuggestionsFetched(String articleTitle) {
            if (success) {
                if (pictures != null) {
                    new PictureSuggestionLoader(pictures).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    findViewById(R.id.sugpics).setVisibility(View.GONE);
                    findViewById(R.id.type_picture).setVisibility(View.GONE);
                }

                if (recipes != null) {
                    new RecipeSuggestionLoader(recipes).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    findViewById(R.id.maincard_sugrecipes).setVisibility(View.GONE);
                    findViewById(R.id.type_recipe).setVisibility(View.GONE);
                }

                if (articles != null) {
                    new ArticleSuggestionLoader(articles).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    findViewById(R.id.sugarticles).setVisibility(View.GONE);
                    findViewById(R.id.type_article).setVisibility(View.GONE);
                }
            } else {
                showSugRecipesError("تلاش دوباره");
                showSugPicError("تلاش دوباره");
                showSugArticleError("تلاش دوباره");
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchSuggestions();
        }

        @Override
        protected void onPostExecute(Object obj) {
            onSuggestionsFetched((String) obj);
        }

        /**
         * Runs on the UI thread before each fetch, including retries. It hides all three lists and
         * retry rows and shows their spinners.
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
    }

    /**
     * Loads one page of comments. The first page uses the article's comment endpoint, and later
     * pages use commentsNextUrl filled with the last loaded comment. Post-execute appends the
     * page, renders it through addComments and manages the retry controls and the paging flags.
     */
    private class CommentsLoader extends AsyncTask {
        String lastId, lastApprovedDate;
        JSONArray comments;
        ArrayList<HashMap<String, String>> newComments;
        boolean success = true;

        /**
         * Reads the last loaded comment when the task is created on the UI thread. With no
         * comments yet, both values stay "0".
         */
        CommentsLoader() {
            this.lastId = "0";
            this.lastApprovedDate = "0";
            if (Ac_Article.this.comments != null && !Ac_Article.this.comments.isEmpty()) {
                lastId = (Ac_Article.this.comments.get(Ac_Article.this.comments.size() - 1)).get("id");
                lastApprovedDate = (Ac_Article.this.comments.get(Ac_Article.this.comments.size() - 1)).get("approved_date");
            }

        }

        protected String fetchComments(String... strings) {
            try {

                String url;
                // An empty list means the first page is wanted, whatever commentsNextUrl holds.
                if (Ac_Article.this.comments.isEmpty()) {
                    url = "https://api.recipes.example/v1/comment/article/@article_id".replace("@article_id", articleId);
                } else {
                    // the next page url carries placeholders for the last loaded comment's id and date
                    url = Ac_Article.this.commentsNextUrl.replace("@lid", lastId).replace("@lad", lastApprovedDate);
                }

                JSONObject json = HttpHelper.getJson(url, null, getApplicationContext());

                // A non-200 code also turns off paging, so onCommentsFetched shows no retry
                // controls for it.
                if (json.getInt("code") == 200) {

                    comments = json.getJSONArray("comments");

                    newComments = new ArrayList<>();

                    try {


                        for (int i = 0; i < comments.length(); i++) {
                            JSONObject comment = comments.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();

                            map.put("id", comment.getString("id"));
                            map.put("approved_date", comment.getString("approved_date"));
                            map.put("translated_approved_date", Helper.stringToDate(comment.getString("approved_date")));
                            map.put("content", comment.getString("content"));
                            map.put("totp", comment.getString("totp"));


                            try {
                                // Reply details are optional. If replied_user or any of its fields
                                // is missing, replied_id is set to null so addComments shows no
                                // reply header.
                                if (!comment.isNull("replied_id")) {
                                    map.put("replied_id", comment.getString("replied_id"));
                                    JSONObject replied_user = comment.getJSONObject("replied_user");
                                    try {
                                        map.put("ru_name", replied_user.getString("name"));
                                        map.put("ru_hid", replied_user.getString("hid"));
                                        map.put("ru_color", replied_user.getString("color"));
                                        map.put("ru_pic_url", replied_user.getString("pic_url"));
                                    } catch (Exception e) {
                                        Logger.logSilently(e);
                                        map.put("replied_id", null);
                                    }
                                } else {
                                    map.put("replied_id", null);
                                }
                            } catch (Exception e) {
                                Logger.logSilently(e);
                                map.put("replied_id", null);
                            }


                            JSONObject comment_user = comment.getJSONObject("user");
                            map.put("u_name", comment_user.getString("name"));
                            map.put("u_hid", comment_user.getString("hid"));
                            map.put("u_color", comment_user.getString("color"));
                            map.put("u_pic_url", comment_user.getString("pic_url"));

                            newComments.add(map);
                        }

                        // The presence of next_url decides paging and supplies the next template;
                        // without it commentsNextUrl is set to null.
                        if (json.has("next_url")) {
                            canRequestMore = true;
                            commentsNextUrl = json.getString("next_url");
                        } else {
                            canRequestMore = false;
                            commentsNextUrl = null;
                        }

                        // When opag is 1, paging continues only if the page size is a non-zero
                        // multiple of 10: 10 or 20 allow more, while 7 or 0 stop. This overrides
                        // the next_url decision above.
                        if (json.has("opag")) {
                            if (json.getInt("opag") == 1) {
                                canRequestMore = (comments.length() % 10 == 0 ? (comments.length() == 0 ? false : true) : false);
                            }
                        }
                    } catch (Exception e) {
                        success = false;
                        Logger.logSilently(e);
                    }


                } else {
                    success = false;
                    canRequestMore = false;
                }

            } catch (Exception e) {
                Logger.logSilently(e);
                success = false;
            }

            return null;
        }

        /**
         * The empty check is taken before the new page is added, so the no-comments note appears
         * only when the first page comes back empty. The result parameter is unused.
         */
        protected void onCommentsFetched(String articleTitle) {
            try {
                boolean null_comment = Ac_Article.this.comments.isEmpty();
                if (success) {
                    Ac_Article.this.comments.addAll(newComments);
                }

                if (success) {
                    comment_retry_attempt = 0;

                    if (null_comment && Ac_Article.this.comments.isEmpty()) {
                        findViewById(R.id.recipe_commentscard_tv_nocomment).setVisibility(View.VISIBLE);
                    }

                    addComments(newComments);
                }

                // The retry controls appear only when a load failed while paging was still
                // allowed. Tapping retry, when connected and idle, turns paging back on and starts
                // a new loader at once.
                if (!success && canRequestMore) {
                    // The count is checked before it is raised: failures one to five in a row keep
                    // automatic paging, and the sixth sets canRequestMore to false, although that
                    // sixth failure still shows the retry controls.
                    if (comment_retry_attempt > 4) {
                        canRequestMore = false;
                    }
                    comment_retry_attempt++;
                    TextView tv_retry = findViewById(R.id.comments_tv_retry);

                    View.OnClickListener onRetry = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NetworkUtils.ensureConnected(getApplicationContext())) {
                                if (!isLoadingMore) {
                                    canRequestMore = true;
                                    tv_retry.setVisibility(View.GONE);
                                    findViewById(R.id.comments_img_retry).setVisibility(View.GONE);
                                    isLoadingMore = true;
                                    new CommentsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            }
                        }
                    };

                    findViewById(R.id.comments_img_retry).setVisibility(View.VISIBLE);
                    tv_retry.setVisibility(View.VISIBLE);
                    findViewById(R.id.comments_img_retry).setOnClickListener(onRetry);
                    tv_retry.setOnClickListener(onRetry);

                }
            } catch (Exception e) {
                Logger.logSilently(e);
            }
            // Runs after any outcome, even a logged exception, so the scroll trigger and the retry
            // button can start a new load.
            isLoadingMore = false;
            findViewById(R.id.tv_loading_more).setVisibility(View.GONE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchComments();
        }

        @Override
        protected void onPostExecute(Object obj) {
            onCommentsFetched((String) obj);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading text is shown and the retry controls hidden only when the device is
            // online.
            if (NetworkUtils.isOnline(getApplicationContext())) {
                findViewById(R.id.tv_loading_more).setVisibility(View.VISIBLE);
                findViewById(R.id.comments_tv_retry).setVisibility(View.GONE);
                findViewById(R.id.comments_img_retry).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts one comment with the text as typed and the pending reply target, if any. Post-execute
     * places the result at the top of ll_mycomment, separate from the paged comments list, then
     * clears the composer and restores the send button.
     */
    private class CommentSender extends AsyncTask {
        boolean success = true;
        String message, content;
        HashMap<String, String> newComment;

        CommentSender(String content) {
            this.content = content;
        }

        /**
         * Sends article_id, content and, when a reply is pending, replied_id. On a 200 code it
         * tries to parse the returned comment into newComment; if that parse fails, newComment is
         * null and a simpler view is built later. A non-200 code or any exception sets success to
         * false.
         */
        protected String sendComment(String... strings) {
            try {
                HashMap<String, String> params = new HashMap<>();

                params.put("article_id", articleId);
                params.put("content", content);
                if (reply_to_comment_id != null) {
                    params.put("replied_id", reply_to_comment_id);
                }

                JSONObject json = HttpHelper.postWithParams("https://api.recipes.example/v1/comment/send-for-article", params, getApplicationContext());

                int code = json.getInt("code");
                // The message is read before the code is checked, so a response without a message
                // fails as a whole and leaves message null.
                message = json.getString("message");

                if (code == 200) {


                    try {
                        if (json.has("comment")) {
                            JSONObject comment = json.getJSONObject("comment");

                            newComment = new HashMap<>();


                            newComment.put("id", comment.getString("id"));
                            newComment.put("approved_date", comment.getString("approved_date"));
                            newComment.put("translated_approved_date", Helper.stringToDate(comment.getString("approved_date")));
                            newComment.put("content", comment.getString("content"));
                            newComment.put("totp", comment.getString("totp"));


                            try {
                                if (!comment.isNull("replied_id")) {
                                    newComment.put("replied_id", comment.getString("replied_id"));
                                    JSONObject replied_user = comment.getJSONObject("replied_user");
                                    newComment.put("ru_name", replied_user.getString("name"));
                                    newComment.put("ru_hid", replied_user.getString("hid"));
                                    newComment.put("ru_color", replied_user.getString("color"));
                                    newComment.put("ru_pic_url", replied_user.getString("pic_url"));
                                } else {
                                    newComment.put("replied_id", null);
                                }
                            } catch (Exception e) {
                                Logger.logSilently(e);
                                newComment.put("replied_id", null);
                            }


                            JSONObject comment_user = comment.getJSONObject("user");
                            newComment.put("u_name", comment_user.getString("name"));
                            newComment.put("u_hid", comment_user.getString("hid"));
                            newComment.put("u_color", comment_user.getString("color"));
                            newComment.put("u_pic_url", comment_user.getString("pic_url"));

                        }
                    } catch (Exception e) {
                        newComment = null;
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

        /**
         * On success, the reply state is cleared and a card without reply and report actions goes
         * to the top of the sent-comments container. The card uses the server's comment when it
         * parsed, and the signed-in user's session data and the typed text otherwise. Either way
         * the send button is restored at the end.
         */
        protected void showSentComment(String articleTitle) {

            try {
                if (success) {

                    // Hides the no-comments note when no paged comment was loaded, since this card
                    // will now be visible.
                    if (Ac_Article.this.comments.size() == 0) {
                        findViewById(R.id.recipe_commentscard_tv_nocomment).setVisibility(View.GONE);
                    }

                    reply_to_comment_id = null;
                    reply_to_comment_user_hid = null;
                    findViewById(R.id.ll_replying).setVisibility(View.GONE);

                    final View newView = getLayoutInflater().inflate(R.layout.c_comment_picture, null);
                    final ViewGroup ll_mycomment = findViewById(R.id.ll_mycomment);
                    newView.findViewById(R.id.tv_comment_reply_to_this_comment).setVisibility(View.GONE);
                    newView.findViewById(R.id.tv_comments_report_this_comment).setVisibility(View.GONE);

                    if (newComment != null) {

                        SharedPreferences prefs = PrefsProvider.getLikePrefs(getApplicationContext());
                        final SharedPreferences.Editor editor = prefs.edit();

                        try {
                            TextView tv_comment_dispname, tv_comment_reply, tv_comment_date, tv_comment_tot;
                            QuabeMexAutoLinkTextView tv_comment_content;
                            CIMG3 img_comment_upic;
                            ImageView comment_img_plus;

                            View card_view;

                            tv_comment_dispname = newView.findViewById(R.id.tv_comment_dispname);

                            tv_comment_content = newView.findViewById(R.id.tv_comment_content);
                            tv_comment_reply = newView.findViewById(R.id.tv_comment_reply);
                            tv_comment_date = newView.findViewById(R.id.tv_comment_date);
                            tv_comment_tot = newView.findViewById(R.id.tv_comment_tot);
                            img_comment_upic = newView.findViewById(R.id.img_comment_upic_);

                            comment_img_plus = newView.findViewById(R.id.comment_img_plus);
                            card_view = newView.findViewById(R.id.card_view);

                            final String comment_id = newComment.get("id");
                            final String pic_url = newComment.get("u_pic_url");


                            ImageLoader.LoadProfileImage(Ac_Article.this, img_comment_upic, pic_url);




                            tv_comment_dispname.setText(newComment.get("u_name"));

                            View.OnClickListener viewOnClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent fansengo = new Intent(Ac_Article.this, Ac_UP.class);
                                    fansengo.putExtra("name", newComment.get("u_name"));
                                    fansengo.putExtra("hid", newComment.get("u_hid"));
                                    fansengo.putExtra("pic_url", newComment.get("u_pic_url"));
                                    fansengo.putExtra("color", newComment.get("u_color"));
                                    startActivity(fansengo);
                                }
                            };

                            tv_comment_dispname.setOnClickListener(viewOnClickListener);
                            img_comment_upic.setOnClickListener(viewOnClickListener);

                            tv_comment_content.setSource(comment_id, "comment_article");




                            tv_comment_content.setText(newComment.get("content"));

                            // Long pressing opens the comment options with this comment and the
                            // article author's hid. The card hides itself when an action reports
                            // success.
                            View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
                                    Dialog opitionsDialog = new CommentOptionsDialog(getArticleActivity(), newComment, thisArticle.get("u_hid"), new OnCommentActionListener() {
                                        @Override
                                        public void onSuccess() {
                                            newView.setVisibility(View.GONE);
                                        }
                                    });
                                    if (opitionsDialog.getWindow() != null) {
                                        opitionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        opitionsDialog.show();
                                    }
                                    return true;
                                }
                            };

                            card_view.setOnLongClickListener(onLongClickListener);
                            tv_comment_content.setOnLongClickListener(onLongClickListener);

                            String translated_approved_date = newComment.get("translated_approved_date");

                            if (translated_approved_date != null) {
                                tv_comment_date.setVisibility(View.VISIBLE);
                                tv_comment_date.setText(translated_approved_date);
                            } else {
                                tv_comment_date.setVisibility(View.GONE);
                            }

                            // A new comment starts without a visible count; the like toggle below
                            // shows it once it is above zero.
                            tv_comment_tot.setVisibility(View.GONE);

                            if (newComment.get("replied_id") != null) {
                                tv_comment_reply.setVisibility(View.VISIBLE);
                                tv_comment_reply.setText("در پاسخ به " + newComment.get("ru_name") + " :");

                                tv_comment_reply.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent fansengo = new Intent(Ac_Article.this, Ac_UP.class);
                                        fansengo.putExtra("name", newComment.get("ru_name"));
                                        fansengo.putExtra("hid", newComment.get("ru_hid"));
                                        fansengo.putExtra("pic_url", newComment.get("ru_pic_url"));
                                        fansengo.putExtra("color", newComment.get("ru_color"));
                                        startActivity(fansengo);
                                    }
                                });
                            } else {
                                tv_comment_reply.setVisibility(View.GONE);
                                tv_comment_reply.setOnClickListener(null);
                            }

                            comment_img_plus.setImageResource(R.drawable.comment_like_off);


                            // Same toggle rule as in addComments: a like raises the count from
                            // newComment's totp with a floor of 1, an unlike lowers it with a
                            // floor of 0, and each tap appends the id to ids_tosend.
                            comment_img_plus.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
                                    String ids_tosend = prefs.getString("ids_tosend", "");
                                    int totp;
                                    try {
                                        totp = Integer.parseInt(newComment.get("totp"));
                                    } catch (Exception e) {
                                        totp = 0;
                                    }
                                    if (prefs.getInt(comment_id, 0) != 1) {
                                        totp = totp + (1) - (prefs.getInt(comment_id, 0));
                                        if (totp <= 0) {
                                            totp = 1;
                                        }
                                        tv_comment_tot.setText(NumberFormatter.format(totp));
                                        tv_comment_tot.setVisibility(View.VISIBLE);
                                        newComment.put("totp", "" + totp);
                                        editor.putString("ids_tosend", ids_tosend + comment_id + ",");
                                        editor.putInt(comment_id, 1);
                                        editor.apply();
                                        comment_img_plus.setImageResource(R.drawable.comment_like_on);
                                    } else {
                                        totp = totp - 1;
                                        if (totp < 0) {
                                            totp = 0;
                                        }
                                        if (totp > 0) {
                                            tv_comment_tot.setText(NumberFormatter.format(totp));
                                            tv_comment_tot.setVisibility(View.VISIBLE);
                                        } else {
                                            tv_comment_tot.setVisibility(View.GONE);
                                        }
                                        comment_img_plus.setImageResource(R.drawable.comment_like_off);
                                        newComment.put("totp", "" + totp);
                                        editor.putString("ids_tosend", ids_tosend + comment_id + ",");
                                        editor.putInt(comment_id, 0);
                                        editor.apply();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Logger.logSilently(e);
                        }
                    }

                    else {
                        // Used when the send succeeded but the returned comment was absent or
                        // could not be parsed. It shows the session user's name and picture with
                        // the typed text, and no date, count or like button.
                        TextView tv_comment_dispname, tv_comment_content, tv_comment_date, tv_comment_tot;
                        CIMG3 img_comment_upic;

                        tv_comment_dispname = newView.findViewById(R.id.tv_comment_dispname);
                        tv_comment_content = newView.findViewById(R.id.tv_comment_content);
                        img_comment_upic = newView.findViewById(R.id.img_comment_upic_);


                        View.OnClickListener viewOnClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent fansengo = new Intent(Ac_Article.this, Ac_UP.class);
                                fansengo.putExtra("name", UserSession.getName(getApplicationContext()));
                                fansengo.putExtra("hid", UserSession.getHid(getApplicationContext()));
                                fansengo.putExtra("pic_url", UserSession.getPicUrl(getApplicationContext()));
                                fansengo.putExtra("color", UserSession.getColor(getApplicationContext()));
                                startActivity(fansengo);
                            }
                        };

                        img_comment_upic.setOnClickListener(viewOnClickListener);
                        tv_comment_dispname.setOnClickListener(viewOnClickListener);

                        ImageLoader.LoadMyProfileImage(Ac_Article.this, img_comment_upic);

                        tv_comment_date = newView.findViewById(R.id.tv_comment_date);
                        tv_comment_tot = newView.findViewById(R.id.tv_comment_tot);

                        tv_comment_dispname.setText(UserSession.getName(getApplicationContext()));

                        tv_comment_content.setText(content);

                        tv_comment_date.setVisibility(View.GONE);
                        tv_comment_tot.setVisibility(View.GONE);

                        newView.findViewById(R.id.comment_img_plus).setVisibility(View.GONE);

                    }


                    // Index 0 puts the newest sent comment above earlier ones from this visit.
                    ll_mycomment.addView(newView, 0);

                    EditText commentet = findViewById(R.id.comment_edittext);
                    commentet.setText("");

                    hideSoftKeyboard(Ac_Article.this, commentet);
                    // The server's message, when present, is shown for success as well as for
                    // failure; a failure without one falls back to Alerts.showDefault.
                    if (message != null) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (message != null) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else {

                        Alerts.showDefault(getApplicationContext());
                    }
                }
            } catch (Exception e) {
                Logger.logSilently(e);
            }

            // Runs after every outcome, so the send icon always comes back after the progress
            // spinner.
            findViewById(R.id.progress_send).setVisibility(View.GONE);
            findViewById(R.id.image_send).setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendComment();
        }

        @Override
        protected void onPostExecute(Object obj) {
            showSentComment((String) obj);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.progress_send).setVisibility(View.VISIBLE);
            findViewById(R.id.image_send).setVisibility(View.GONE);
        }

        private Ac_Article getArticleActivity() {
            return Ac_Article.this;
        }
    }

    /**
     * Parses the suggested pictures with MediaPostUtils off the UI thread, then shows them in a
     * horizontal list or hides the panel.
     */
    private class PictureSuggestionLoader extends AsyncTask {
        ArrayList pictures;
        JSONArray picturesJson;
        boolean success = true;

        PictureSuggestionLoader(JSONArray picsJson) {
            this.picturesJson = picsJson;
        }

        protected String parsePictures(String... strings) {
            try {

                if (picturesJson != null) {
                    pictures = new ArrayList<>();
                    boolean parsed = MediaPostUtils.parseMediaList(Ac_Article.this, picturesJson, pictures);
                    if (!parsed) {
                        // A false result from the parser counts as a failure, and the panel is
                        // hidden.
                        success = false;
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

        protected void showPictures(String articleTitle) {
            if (success) {
                // An empty result hides the panel just as a failure does.
                if (pictures.size() == 0) {
                    findViewById(R.id.sugpics).setVisibility(View.GONE);
                } else {
                    PictureHomeAdapter pictureHomeAdapter = new PictureHomeAdapter(Ac_Article.this, null, pictures);
                    RecyclerView recyclerView = findViewById(R.id.recyclerview_sugpics);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(Ac_Article.this, LinearLayoutManager.HORIZONTAL, false);
                    // The reversed horizontal layout starts the list from the right edge.
                    layoutManager.setReverseLayout(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(pictureHomeAdapter);
                    findViewById(R.id.ll_sugpics).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.sugpics).setVisibility(View.GONE);
            }
            findViewById(R.id.progress_recipe_pics).setVisibility(View.GONE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return parsePictures();
        }

        @Override
        protected void onPostExecute(Object obj) {
            showPictures((String) obj);
        }
    }

    /**
     * Turns the suggested articles into slide items through Helper.loadSlideItems in the
     * background. It then shows them in a reversed horizontal list, or hides the articles panel
     * when there are none or parsing threw.
     */
    private class ArticleSuggestionLoader extends AsyncTask {
        ArrayList articles;
        JSONArray articlesJson;
        boolean success = true;

        ArticleSuggestionLoader(JSONArray articlesJson) {
            this.articlesJson = articlesJson;
        }

        protected String parseArticles(String... strings) {
            try {

                if (articlesJson != null) {
                    articles = new ArrayList<>();
                    Helper.loadSlideItems(articlesJson, articles);
                } else {
                    success = false;
                }

            } catch (Exception e) {
                Logger.logSilently(e);
                success = false;
            }

            return null;
        }

        protected void showArticles(String articleTitle) {
            if (success) {
                if (articles.size() == 0) {
                    findViewById(R.id.sugarticles).setVisibility(View.GONE);
                } else {
                    HomeArticleAdapter articleHomeAdapter = new HomeArticleAdapter(Ac_Article.this, null, articles);
                    RecyclerView recyclerView = findViewById(R.id.recyclerview_sugarticles);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(Ac_Article.this, LinearLayoutManager.HORIZONTAL, false);
                    layoutManager.setReverseLayout(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(articleHomeAdapter);
                    findViewById(R.id.ll_sugarticles).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.sugarticles).setVisibility(View.GONE);
            }
            // The articles panel's spinner has the id progress_recipe_spics, the same id that
            // showSugArticleError and SuggestionsLoader's pre-execute step use.
            findViewById(R.id.progress_recipe_spics).setVisibility(View.GONE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return parseArticles();
        }

        @Override
        protected void onPostExecute(Object obj) {
            showArticles((String) obj);
        }
    }

    /**
     * Parses the suggested recipes with RecipeListParser in the background. It then shows them
     * with RecipeAdapter in a reversed horizontal list, or hides the recipe panel when there are
     * none or parsing threw.
     */
    private class RecipeSuggestionLoader extends AsyncTask {
        ArrayList recipes;
        JSONArray recipesJson;
        boolean success = true;

        RecipeSuggestionLoader(JSONArray recipesJson) {
            this.recipesJson = recipesJson;
        }

        protected String parseRecipes(String... strings) {
            try {

                if (recipesJson != null) {
                    recipes = new ArrayList<>();
                    RecipeListParser.parse(getApplicationContext(), recipesJson, recipes);
                } else {
                    success = false;
                }

            } catch (Exception e) {
                Logger.logSilently(e);
                success = false;
            }

            return null;
        }

        protected void showRecipes(String articleTitle) {
            if (success) {
                if (recipes.size() == 0) {
                    findViewById(R.id.maincard_sugrecipes).setVisibility(View.GONE);
                } else {
                    RecipeAdapter recipeAdapter = new RecipeAdapter(Ac_Article.this, recipes);
                    RecyclerView recyclerView = findViewById(R.id.recyclerview_recipe_sugrecipes);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(Ac_Article.this, LinearLayoutManager.HORIZONTAL, false);
                    layoutManager.setReverseLayout(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(recipeAdapter);
                    findViewById(R.id.ll_sugrecipes).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.maincard_sugrecipes).setVisibility(View.GONE);
            }
            // The spinner is hidden after any outcome so the panel never keeps loading.
            findViewById(R.id.progress_recipe_sugrecipes).setVisibility(View.GONE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return parseRecipes();
        }

        @Override
        protected void onPostExecute(Object obj) {
            showRecipes((String) obj);
        }
    }
}

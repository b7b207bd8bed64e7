/*
 * Shows one recipe and its comments in an activity. Fields hold the screen's state: edit, save and
 * like flags, the serving-type icons and unit label, comment paging flags, the chosen reply target
 * and the rating being sent. The recipe is drawn card by card in a fixed order. Three banner slots
 * are filled at staggered times. The private note is kept in SharedPreferences under recipeHid.
 * Each comment gets its own inflated view, and its plus state is stored per comment id. The reply
 * fields set by a comment's reply button are read later by canSendComment, so that gate depends on
 * which comment was tapped last.
 */
package ir.zendatia.papillon.papillonchef;
import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import ir.tapsell.plus.Alerts;
import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import ir.tapsell.plus.NumberFormatter;
import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import ir.tapsell.plus.NumberFormatter;
import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import ir.tapsell.plus.Alerts;

import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.transition.Slide;
import android.transition.Transition;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import ir.zendatia.papillon.papillonchef.ui.components.autolink.QuabeMexAutoLinkTextView;
import ir.zendatia.papillon.papillonchef.util2.CIMG3;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import ir.tapsell.plus.RecipeLikes;
import ir.tapsell.plus.LocalDatabase;
import ir.tapsell.plus.MentionAttacher;
import ir.tapsell.plus.MediaPostUtils;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.tapsell.plus.AlarmSetDialog;
import ir.tapsell.plus.RecipeLikeListener;
import ir.tapsell.plus.ServingsDialog;
import ir.zendatia.papillon.papillonchef.dialogs.D_ShareRecipe;
import ir.zendatia.papillon.papillonchef.dialogs.D_AddToCart;
import ir.tapsell.plus.SnoteDialog;
import ir.tapsell.plus.CommentOptionsDialog;
import ir.tapsell.plus.PictureStepsDialog;
import ir.tapsell.plus.StepsDialog;
import ir.tapsell.plus.LikeAnimations;
import ir.tapsell.plus.ReportDialogs;
import ir.tapsell.plus.RecipeLikeClickListener;
import ir.tapsell.plus.OnCommentActionListener;
import ir.tapsell.plus.RecipeListParser;
import ir.zendatia.papillon.papillonchef.ui.components.autolink.AutoLinkTextView;
import ir.zendatia.papillon.papillonchef.ui.components.autolink.QuabeMexAutoLinkTextView;
import ir.zendatia.papillon.papillonchef.util2.CIMG3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ac_Recipe extends AppCompatActivity {

    /**
     * Set true in doInBackground by the save, delete and refresh tasks and cleared in their
     * onPostExecute; while it is true those tasks return at once with succeeded false.
     */
    boolean isEditingRecipe = false;
    /**
     * Chooses the save icon, save_on or save_off, when the toolbar is first loaded; the save click
     * itself asks isRecipeSaved() instead.
     *
     * Set true after a successful save and false after a delete, and refreshed from
     * isRecipeSaved() by FetchAndCacheRecipeTask; FetchRecipeTask reads it to decide whether to
     * auto-save.
     */
    boolean isRecipeSavedInDB = false;
    /**
     * When true and the server like count is 0, loadMainCard shows and stores a count of 1.
     *
     * Read by setLikeButtons to pick icons, so it must be updated before that method is called.
     *
     * Written by RecipeInfoLoader on the worker thread and read later by setLikeButtons on the UI
     * thread. AsyncTask makes the values written in doInBackground visible to onPostExecute.
     */
    boolean isThisRecipeLiked = false;
    /**
     * Serving count, starting at 0.
     *
     * Set by loadMainCard from the parsed serving_num. It stays 0 when that value is missing or
     * not an integer.
     *
     * Baseline serving count. changeIngrToNewOnes scales against it but never changes it, so each
     * rescale starts from the stored amounts rather than from the last rescale.
     */
    public int servingNum = 0;
    /**
     * These three defaults match case 0 of doStar_andStypeStuff, so anything drawn before that
     * method runs shows the person icon and label.
     */
    public String sTypeTitle = " نفر";
    int sTypeImg_blue = R.drawable.st_person_blue;
    int sTypeImg_gray = R.drawable.st_person;
    /**
     * Font size offset applied to the step texts; the plus and minus buttons keep it between -4
     * and 4.
     *
     * User offset added to defaultDimenForSteps in setTvSizepixelsToSp, e.g. 14 + 2 gives 16sp;
     * read from "fontSize_dif_steps".
     */
    int fontSize_dif = 0; // the difference between default fontsize and saved fontSize
    /**
     * Starts at 14, but each step row in addSteps_FirstRemoveChild overwrites it with that row's
     * inflated text size in sp.
     */
    int defaultDimenForSteps = 14;
    /**
     * True when the screen was opened through ACTION_VIEW; onPostExecute uses it to pick the
     * bad-link message over the generic one.
     */
    boolean isFromUrl = false;
    /**
     * Key of the current recipe, used in API URLs, in the saved-recipe lookup and as the
     * SharedPreferences key for the like count. A successful fetch replaces it with the hid the
     * server returns.
     *
     * Key under which the private note is read from the "privateNotesPref" preferences, and the
     * value passed to Logger.recipeUrl when sharing.
     *
     * Id of the shown recipe, set in RecipeLoadTask.doInBackground. If neither the link nor the
     * extras yields one it stays null, and onPostExecute then shows an error instead of loading.
     *
     * Builds the info URL, keys every preference entry written below and is handed to each dialog
     * the picture cards open.
     *
     * Sent as the "hid" extra to the upload and pictures screens, and as the recipe_hid parameter
     * when a comment is sent.
     *
     * Key passed to every LocalDatabase write and read and to PrefsProvider.setRecipeDeletedByUser and PrefsProvider.isRecipeDeletedByUser.
     */
    String recipeHid;
    /**
     * Recipe fields keyed by name, such as "name", "prep_time", "bake_time", "serving_num",
     * "steps", "hardness", "other_notes", "approved_date" and "updated_at"; every value is a
     * string, even the numeric ones.
     *
     * Must be non-null before the loaders finish: its "name" goes to the dialogs, its "updated_at"
     * is compared with the server copy, and the u_* user fields are written back into it.
     *
     * Only its "name" key is read here, for intent extras; it must be non-null before any picture
     * click listener fires, or get throws a NullPointerException.
     *
     * Field map of the recipe on screen. Its "u_hid" value is passed to the long-press dialog of
     * each new card.
     *
     * Replaced as a whole map by the load tasks; keys read here include editors_choice and the
     * four u_ user fields.
     */
    HashMap<String , String> thisRecipe;
    /**
     * Set to true together with commentsNextUrl once the recipe views are filled.
     */
    boolean allowedToLoadComments = false;
    /**
     * Step TextViews that the font buttons resize on every click.
     *
     * Filled by addSteps_FirstRemoveChild in step order, one TextView per step.
     *
     * Handed unchanged to the StepsDialog and PictureStepsDialog dialogs so they can refer to the recipe's steps.
     */
    ArrayList<TextView> tvs_steps;
    ArrayList<TextView> ingredients_name;
    /**
     * Index i matches ingredients index i, header rows included; changeIngrToNewOnes depends on
     * this alignment.
     */
    ArrayList<TextView> ingredients_num_and_unit;
    /**
     * Rating to send with a comment: 0 means no rating, and 1 to 5 are set by the star taps.
     *
     * Rating picked for the comment being composed, 0 meaning none. It is reset to 0 and the star
     * box hidden when the fallback card is built.
     */
    int sendCommentStarNum = 0;
    /**
     * Set together with the next field when a comment's reply button is tapped. Both stay null for
     * a top-level comment.
     *
     * Target of a reply. Both reply fields null means a new top-level comment. Tapping the reply
     * banner clears both together.
     *
     * When non-null, SendCommentTask adds it as replied_id, so the posted comment is sent as a
     * reply to that comment.
     *
     * Reply target of the comment being written. Both ids are nulled after a successful send,
     * together with hiding the ll_replying bar, so the next comment does not go out as a reply to
     * the same comment.
     */
    String reply_to_comment_id;
    /**
     * Hid of the author being replied to. canSendComment compares it with the signed-in user's hid
     * to refuse self-replies.
     *
     * Reply target of the comment being written. Both ids are nulled after a successful send,
     * together with hiding the ll_replying bar, so the next comment does not go out as a reply to
     * the same comment.
     */
    String reply_to_comment_user_hid;
    /**
     * Only when this is true does RecipeInfoLoader fill in the author name, picture and profile
     * link and store them in the database.
     */
    boolean isRecipeLoadedFromDB = false;
    int comment_retry_attempt = 0;
    /**
     * Null means there is no further comment page. isLoadingMore stops a second page request while
     * one is running.
     */
    String commentsNextUrl = null;
    // for private note
    /**
     * Must be set before load_privatenotecard(true) runs; an empty string means there is no note
     * yet.
     *
     * The note and the two counts are read from preferences keyed by recipeHid, defaulting to ""
     * and 0.
     */
    String privateNote = null;
    /**
     * Ingredient rows handed as they are to the shopping-cart dialog.
     *
     * Each map is read by key: ingredient_id, ingredient_name, ingredient_is_group,
     * ingredient_img_thumb, ingredient_comment, unit_id, unit_name and unit_num.
     */
    ArrayList<HashMap<String , String>> ingredients;
    /**
     * Every comment loaded so far, in page order; each map uses the keys built in
     * CommentsLoadTask.doInBackground.
     *
     * Loaded comment maps. Here only the size is read: zero means the no-comment label is still
     * showing and must be hidden once the first card appears.
     */
    ArrayList<HashMap<String, String>> comments;
    ArrayList<HashMap<String, String>> categories;
    /**
     * Author details copied from the intent extras u_name, u_hid, u_color and u_pic_url. Null when
     * u_name is absent or reading the extras throws.
     *
     * Optional; when non-null, its u_name, u_hid, u_color and u_pic_url values are copied into
     * thisRecipe after a local load.
     */
    HashMap<String, String> thisRecipe_User;
    /**
     * Set before a comment task starts and cleared at the end of its onPostExecute, so the retry
     * button cannot start two loads at once.
     */
    boolean isLoadingMore;
    boolean canRequestMore;
    /**
     * Counts that loadMainCard displays. They are read as they stand when it runs, so they must be
     * set before it is called.
     *
     * Keeps its old value when the server reports 0 likes and the recipe isn't liked, so the like
     * label can show a count from an earlier load.
     */
    int recipeLikeNum = 0;
    /**
     * Counts that loadMainCard displays. They are read as they stand when it runs, so they must be
     * set before it is called.
     */
    int recipeNumOfVotes = 0;


    /**
     * Stops at once when Helper.isActivityPresent(this) is false, so no card is filled. Otherwise it fills the
     * toolbar, main card, ingredients, steps, other notes and private note, in that order. Every
     * loader except the other-notes card receives isOlfan.
     */
    private void LoadRecipeDataIntoViews(boolean isOlfan) {
        if (!Helper.isActivityPresent(this)) {
            return;
        }


        loadToolbar(isOlfan);
        loadMainCard(isOlfan);
        load_ingredientscard(isOlfan);
        load_stepscard(isOlfan);
        load_othernotescard();
        load_privatenotecard(isOlfan);

    }


    /**
     * The first banner slot loads at once. The second and third are posted to a Handler on the
     * calling thread's looper and load after 500 ms and 750 ms. Each slot passes its own key
     * string to AdManager.
     */
    private void bannerAds() {
        LinearLayout ll = findViewById(R.id.ll_adbox1);
        AdManager.loadAdIntoLayout(this, "ad_state_banner_recipe_1", ll);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout ll = findViewById(R.id.ll_adbox2);
                AdManager.loadAdIntoLayout(Ac_Recipe.this, "ad_state_banner_recipe_2", ll);
            }
        }, 500);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout ll = findViewById(R.id.ll_adbox3);
                AdManager.loadAdIntoLayout(Ac_Recipe.this, "ad_state_banner_recipe_3", ll);
            }
        }, 750);

    }


    /**
     * Three checks run in order: sign-in, then self-reply, then connectivity. Only the last one
     * decides a true result. The first two show a message and return false.
     */
    private boolean canSendComment() {
        if (!UserSession.isLoggedIn(getApplicationContext())) {
            Dialog alertPopDialog = new D_LR(this, "برای ارسال نظر باید وارد حساب خود شوید.\n" +
                    "اگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
            // The dialog is only shown when it has a window, but false is returned either way, so
            // sending stays blocked even if nothing appears.
            if (alertPopDialog.getWindow() != null) {
                alertPopDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertPopDialog.show();
            }
            return false;
        }
        // This check only applies to replies, since the hid is null for a top-level comment. It
        // uses the target set by the last reply tap.
        if (reply_to_comment_user_hid != null && reply_to_comment_user_hid.equals(UserSession.getHid(getApplicationContext()))) {
            Toast.makeText(getApplicationContext(), "امکان پاسخ به نظر خودتان وجود ندارد", Toast.LENGTH_LONG).show();
            return false;
        }

        return NetworkUtils.ensureConnected(getApplicationContext());

    }


    /**
     * Changes the map it is given as well as this activity's serving-type fields. Its star_avg is
     * replaced by the string stored under recipeHid in the PrefsProvider.getStarPrefs preferences, with "0.1" used when
     * nothing is stored.
     */
    private void doStar_andStypeStuff(HashMap<String, String> thisRecipe) {
        SharedPreferences pref_vote_per_recipe = PrefsProvider.getStarPrefs(getApplicationContext());
        thisRecipe.put("star_avg", pref_vote_per_recipe.getString(recipeHid, "0.1"));

        int servingType = 0;
        // A missing or non-numeric serving_type throws, is caught here, and leaves the type at 0,
        // the person style. For example, "2" selects the bowl icons and the " پیمانه" label.
        try {
            servingType = Integer.parseInt(thisRecipe.get("serving_type"));
        } catch (Exception ignored) {
        }
        // Each case sets the blue and gray icon pair and the label. The labels start with a space
        // so they can follow a number directly. Values outside 0 to 4 fall to default, which
        // matches case 0.
        switch (servingType) {
            case 0:
                sTypeImg_blue = R.drawable.st_person_blue;
                sTypeImg_gray = R.drawable.st_person;
                sTypeTitle = " نفر";
                break;

            case 1:
                sTypeImg_blue = R.drawable.st_jar_blue;
                sTypeImg_gray = R.drawable.st_jar;
                sTypeTitle = " شیشه";
                break;

            case 2:
                sTypeImg_blue = R.drawable.st_bowl_blue;
                sTypeImg_gray = R.drawable.st_bowl;
                sTypeTitle = " پیمانه";
                break;

            case 3:
                sTypeImg_blue = R.drawable.st_cofee_blue;
                sTypeImg_gray = R.drawable.st_cofee;
                sTypeTitle = " فنجان";
                break;

            case 4:
                sTypeImg_blue = R.drawable.st_cookies_blue;
                sTypeImg_gray = R.drawable.st_cookies;
                sTypeTitle = " شیرینی";
                break;

            default:
                sTypeImg_blue = R.drawable.st_person_blue;
                sTypeImg_gray = R.drawable.st_person;
                sTypeTitle = " نفر";
                break;
        }
    }


    /**
     * Saves whatever is in the note edit box under recipeHid in "privateNotesPref" through
     * apply(), so the write to storage is asynchronous. An empty box is saved too, which
     * overwrites any earlier note with an empty string.
     */
    private void editPrivateNote() {
        EditText tv = findViewById(R.id.recipe_privatenotecard_et_content2);
        TextView mTV = findViewById(R.id.recipe_privatenotecard_tv_content2);
        findViewById(R.id.recipe_privatenotecard_img_confirm).setVisibility(View.GONE);

        String content = tv.getText().toString();

        SharedPreferences pref = getSharedPreferences("privateNotesPref", 0);
        pref.edit().putString(recipeHid, content).apply();

        tv.setVisibility(View.GONE);
        // A non-empty note replaces the add row with the text view. An empty one brings back the
        // add row and hides the text. The second add icon is shown in both cases.
        if (!content.equals("")) {
            findViewById(R.id.recipe_privatenotecard_ll_add).setVisibility(View.GONE);
            findViewById(R.id.recipe_privatenotecard_img_add2).setVisibility(View.VISIBLE);
            mTV.setText(content);
            mTV.setVisibility(View.VISIBLE);


        } else {
            findViewById(R.id.recipe_privatenotecard_ll_add).setVisibility(View.VISIBLE);
            findViewById(R.id.recipe_privatenotecard_img_add2).setVisibility(View.VISIBLE);
            mTV.setVisibility(View.GONE);
        }
    }


    /**
     * Builds one inflated view per comment, in list order, and returns them without attaching them
     * to any parent. Plus state comes from the PrefsProvider.getLikePrefs preferences: each comment id maps to 0 or 1,
     * and "ids_tosend" holds a comma-separated list of toggled ids. One editor and the two
     * reply-banner views are shared by every comment view built here.
     */
    private ArrayList<View> getCommentsViews(ArrayList<HashMap<String, String>> comment_list) {


        ArrayList<View> comment_views_list = new ArrayList<>();
        SharedPreferences prefs = PrefsProvider.getLikePrefs(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        TextView tv_const = findViewById(R.id.tv_comment_replied_to_name);
        ImageView img_const = findViewById(R.id.img_comment_replied_to_pic);
        for (int i = 0; i < comment_list.size(); i++) {
            View comment_view = getLayoutInflater().inflate(R.layout.c_comment_recipe, null);
            TextView tv1 = comment_view.findViewById(R.id.tv_comment_dispname);
            QuabeMexAutoLinkTextView tv11 = comment_view.findViewById(R.id.tv_comment_content);
            TextView tv2 = comment_view.findViewById(R.id.tv_comment_reply);
            TextView tv3 = comment_view.findViewById(R.id.tv_comment_date);
            TextView like_num = comment_view.findViewById(R.id.tv_comment_tot);
            TextView reply_this = comment_view.findViewById(R.id.tv_comment_reply_to_this_comment);
            TextView report_this = comment_view.findViewById(R.id.tv_comments_report_this_comment);
            CIMG3 pic = comment_view.findViewById(R.id.img_comment_upic_);
            ImageView plus_img = comment_view.findViewById(R.id.comment_img_plus);
            ImageView star1 = comment_view.findViewById(R.id.star_1);
            ImageView star2 = comment_view.findViewById(R.id.star_2);
            ImageView star3 = comment_view.findViewById(R.id.star_3);
            ImageView star4 = comment_view.findViewById(R.id.star_4);
            ImageView star5 = comment_view.findViewById(R.id.star_5);
            View rl_cnt = comment_view.findViewById(R.id.rl_cnt);
            View ll_cnt = comment_view.findViewById(R.id.ll_cnt);
            View card_view = comment_view.findViewById(R.id.card_view);
            // These are final so the click listeners created in this iteration keep this comment's
            // own map and id.
            final HashMap<String, String> comment = comment_list.get(i);
            final String comment_id = comment.get("id");
            tv1.setText(comment.get("u_name"));
            View.OnClickListener openProfile = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Ac_Recipe.this, Ac_UP.class);
                    intent.putExtra("name", comment.get("u_name"));
                    intent.putExtra("hid", comment.get("u_hid"));
                    intent.putExtra("pic_url", comment.get("u_pic_url"));
                    intent.putExtra("color", comment.get("u_color"));
                    startActivity(intent);
                }
            };
            tv1.setOnClickListener(openProfile);
            pic.setOnClickListener(openProfile);


            tv11.setSource(comment_id, "comment_recipe");
            tv11.setText(comment.get("content"));
            // The long-click listener receives the list index and the view as well, and is
            // attached to both the card and the content text.
            RecipeCommentLongClickListener longClickListener = new RecipeCommentLongClickListener(this, comment, i, comment_view);
            card_view.setOnLongClickListener(longClickListener);
            tv11.setOnLongClickListener(longClickListener);

            // Comments with no translated_approved_date have their date line hidden.
            String approved_date = comment.get("translated_approved_date");
            if (approved_date != null) {
                tv3.setVisibility(View.VISIBLE);
                tv3.setText(approved_date);

            } else {
                tv3.setVisibility(View.GONE);
            }

            // A missing or non-numeric totp counts as 0 plus votes.
            int pre_tot_likes;
            try {
                pre_tot_likes = Integer.parseInt(comment.get("totp"));
            } catch (Exception e) {
                pre_tot_likes = 0;
            }

            // A locally stored plus is added only when the server count is 0. For example, totp
            // "0" with a stored 1 shows 1 and writes "1" back into the map so the click handler
            // starts from it. A non-zero server count is shown unchanged.
            final int plus_already_applied = prefs.getInt(comment_id, 0);
            if (pre_tot_likes == 0 && plus_already_applied != 0) {
                pre_tot_likes += plus_already_applied;
                comment_list.get(i).put("totp", pre_tot_likes + "");
            }
            final TextView f_tv = like_num;
            // The count view is hidden when there are no plus votes and is shown again by the
            // click handler.
            if (pre_tot_likes > 0) {

                like_num.setText(NumberFormatter.format(pre_tot_likes));
            } else {
                like_num.setVisibility(View.GONE);
            }
            // The "in reply to" label and its profile link appear only when replied_id is present.
            // Otherwise the listener is cleared along with hiding the label.
            if (comment.get("replied_id") != null) {
                tv2.setVisibility(View.VISIBLE);
                tv2.setText("در پاسخ به " + comment.get("ru_name") + " :");
                tv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Ac_Recipe.this, Ac_UP.class);
                        intent.putExtra("name", comment.get("ru_name"));
                        intent.putExtra("hid", comment.get("ru_hid"));
                        intent.putExtra("pic_url", comment.get("ru_pic_url"));
                        intent.putExtra("color", comment.get("ru_color"));
                        startActivity(intent);
                    }
                });

            } else {
                tv2.setVisibility(View.GONE);
                tv2.setOnClickListener(null);
            }
            // Fills the shared reply banner with this comment's author and records the reply
            // target. The target stays set until another reply tap or code elsewhere changes it.
            reply_this.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv_const.setText(comment.get("u_name"));
                    ImageLoader.LoadProfileImage(Ac_Recipe.this, img_const, comment.get("u_pic_url"));
                    reply_to_comment_id = comment_id;
                    reply_to_comment_user_hid = comment.get("u_hid");
                    findViewById(R.id.ll_replying).setVisibility(View.VISIBLE);

                }
            });

            report_this.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportDialogs.showReviewReportDialog(comment_id, Ac_Recipe.this);
                }
            });

            if (plus_already_applied > 0) {
                plus_img.setImageResource(R.drawable.comment_like_on);
            } else {
                plus_img.setImageResource(R.drawable.comment_like_off);
            }

            final ImageView f_plus_img = plus_img;
            // Reads the current count from the map, not the value captured at build time, so
            // repeated taps build on each other. Each tap appends the id to "ids_tosend", so the
            // same id can appear there more than once after toggling back and forth.
            plus_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
                    String ids_before_tosend = prefs.getString("ids_tosend", "");
                    int pre_val;
                    try {
                        pre_val = Integer.parseInt(comment.get("totp"));
                    } catch (Exception e) {
                        pre_val = 0;
                    }
                    // if this comment is plus'ed previously or no
                    if (prefs.getInt(comment_id, 0) != 1) {
                        // With a stored 0 this is the count plus one, for example totp "4" gives
                        // 5. The result is clamped to at least 1 so a plused comment never shows
                        // zero.
                        int new_val = pre_val + 1 - prefs.getInt(comment_id, 0);
                        if (new_val <= 0) {
                            new_val = 1;
                        }
                        f_tv.setText(NumberFormatter.format(new_val));
                        f_tv.setVisibility(View.VISIBLE);
                        comment.put("totp", new_val + "");
                        editor.putString("ids_tosend", ids_before_tosend + comment_id + ",");
                        editor.putInt(comment_id, 1);
                        editor.apply();
                        f_plus_img.setImageResource(R.drawable.comment_like_on);
                    } else {
                        // Removing a plus lowers the count by one, but never below 0. For example,
                        // totp "1" becomes 0 and the count view is hidden.
                        int new_val = pre_val - 1;
                        if (new_val < 0) {
                            new_val = 0;
                        }
                        if (new_val > 0) {
                            f_tv.setText(NumberFormatter.format(new_val));
                            f_tv.setVisibility(View.VISIBLE);
                        } else {
                            f_tv.setVisibility(View.GONE);
                        }
                        comment.put("totp", new_val + "");
                        f_plus_img.setImageResource(R.drawable.comment_like_off);
                        editor.putString("ids_tosend", ids_before_tosend + comment_id + ",");
                        editor.putInt(comment_id, 0);
                        editor.apply();
                    }

                }
            });

            // A comment with empty content, such as one that only gives a rating, has both content
            // containers hidden.
            if (!comment.get("content").equals("")) {
                ll_cnt.setVisibility(View.VISIBLE);
                rl_cnt.setVisibility(View.VISIBLE);
            } else {
                ll_cnt.setVisibility(View.GONE);
                rl_cnt.setVisibility(View.GONE);
            }

            // "-1" hides all five stars, and "1" to "5" light that many from the left. Any other
            // value shows five unlit stars.
            switch (comment.get("star")) {
                case "-1":
                    star1.setVisibility(View.GONE);
                    star2.setVisibility(View.GONE);
                    star3.setVisibility(View.GONE);
                    star4.setVisibility(View.GONE);
                    star5.setVisibility(View.GONE);
                    break;
                case "1":
                    star1.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    star4.setVisibility(View.VISIBLE);
                    star5.setVisibility(View.VISIBLE);

                    star1.setImageResource(R.drawable.star_on);
                    star2.setImageResource(R.drawable.star_off);
                    star3.setImageResource(R.drawable.star_off);
                    star4.setImageResource(R.drawable.star_off);
                    star5.setImageResource(R.drawable.star_off);
                    break;
                case "2":
                    star1.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    star4.setVisibility(View.VISIBLE);
                    star5.setVisibility(View.VISIBLE);

                    star1.setImageResource(R.drawable.star_on);
                    star2.setImageResource(R.drawable.star_on);
                    star3.setImageResource(R.drawable.star_off);
                    star4.setImageResource(R.drawable.star_off);
                    star5.setImageResource(R.drawable.star_off);

                    break;
                case "3":
                    star1.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    star4.setVisibility(View.VISIBLE);
                    star5.setVisibility(View.VISIBLE);

                    star1.setImageResource(R.drawable.star_on);
                    star2.setImageResource(R.drawable.star_on);
                    star3.setImageResource(R.drawable.star_on);
                    star4.setImageResource(R.drawable.star_off);
                    star5.setImageResource(R.drawable.star_off);
                    break;
                case "4":
                    star1.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    star4.setVisibility(View.VISIBLE);
                    star5.setVisibility(View.VISIBLE);

                    star1.setImageResource(R.drawable.star_on);
                    star2.setImageResource(R.drawable.star_on);
                    star3.setImageResource(R.drawable.star_on);
                    star4.setImageResource(R.drawable.star_on);
                    star5.setImageResource(R.drawable.star_off);
                    break;
                case "5":
                    star1.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    star4.setVisibility(View.VISIBLE);
                    star5.setVisibility(View.VISIBLE);

                    star1.setImageResource(R.drawable.star_on);
                    star2.setImageResource(R.drawable.star_on);
                    star3.setImageResource(R.drawable.star_on);
                    star4.setImageResource(R.drawable.star_on);
                    star5.setImageResource(R.drawable.star_on);
                    break;
                default:
                    star1.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    star4.setVisibility(View.VISIBLE);
                    star5.setVisibility(View.VISIBLE);

                    star1.setImageResource(R.drawable.star_off);
                    star2.setImageResource(R.drawable.star_off);
                    star3.setImageResource(R.drawable.star_off);
                    star4.setImageResource(R.drawable.star_off);
                    star5.setImageResource(R.drawable.star_off);
                    break;
            }

            comment_views_list.add(comment_view);
        }
        // The views are returned in the same order as comment_list, so the index handed to each
        // long-click listener matches its position.
        return comment_views_list;
    }

    /*
     * Shows one recipe. getRecipeMethod fetches the recipe by recipeHid and fills the recipe map, the
     * ingredient list and the category list. loadMainCard then reads those shared fields, together
     * with recipeLikeNum, recipeNumOfVotes and isThisRecipeLiked, to fill the main card and attach the
     * like, likers, serving, category and author click handlers. Because of this, getRecipeMethod must
     * succeed before loadMainCard runs. Like taps reach toggleLike either directly or through the
     * static handleLikeClick bridge, and toggleLike chooses between two like paths.
     */


    /**
     * Returns null on success, the server's message when the response code is not 200, and a fixed
     * fallback message on any exception. JSONObject.getString throws on a missing key, so one
     * absent field makes the whole call fail. Because entries are added as parsing goes, a failure
     * partway through can leave the map and lists partly filled.
     */
    private String getRecipeMethod(final HashMap<String, String> thisRecipe,
                                   ArrayList<HashMap<String, String>> ingredients,
                                   ArrayList<HashMap<String, String>> categories) {
        try {
            String URL_RecipeApi = "https://api.cookbook.example/v1/recipe/get/@rec_hid";
            // The placeholder is replaced with the current hid before the request.
            URL_RecipeApi = URL_RecipeApi.replace("@rec_hid", recipeHid);
            JSONObject res = HttpHelper.getJson(URL_RecipeApi, null, getApplicationContext());
            // Only code 200 is treated as success. Any other code returns the server's message
            // with nothing parsed.
            if (res.getInt("code") == 200) {
                JSONObject JRecipe = res.getJSONObject("recipe");
                // The assignment inside put also overwrites recipeHid with the server's value.
                // Later URLs and preference keys use that value.
                thisRecipe.put("hid", recipeHid = JRecipe.getString("hid"));
                thisRecipe.put("name", JRecipe.getString("name"));
                thisRecipe.put("caption", JRecipe.getString("caption"));
                thisRecipe.put("steps", JRecipe.getString("steps"));
                thisRecipe.put("img_url", JRecipe.getString("img_url"));
                thisRecipe.put("other_notes", JRecipe.getString("other_notes"));
                thisRecipe.put("serving_num", JRecipe.getString("serving_num"));
                thisRecipe.put("serving_type", JRecipe.getString("serving_type"));
                thisRecipe.put("is_premium", JRecipe.getString("is_premium"));
                thisRecipe.put("hardness", JRecipe.getString("hardness"));
                thisRecipe.put("prep_time", JRecipe.getString("prep_time"));
                thisRecipe.put("bake_time", JRecipe.getString("bake_time"));
                thisRecipe.put("meal", JRecipe.getString("meal"));
                thisRecipe.put("updated_at", JRecipe.getString("updated_at"));
                thisRecipe.put("editors_choice", JRecipe.getString("editors_choice"));
                thisRecipe.put("approved_date", JRecipe.getString("approved_date"));
                thisRecipe.put("img_org", JRecipe.getString("img_org"));
                JSONObject JUser = res.getJSONObject("user");
                thisRecipe.put("u_name", JUser.getString("name"));
                thisRecipe.put("u_color", JUser.getString("color"));
                thisRecipe.put("u_hid", JUser.getString("hid"));
                thisRecipe.put("u_pic_url", JUser.getString("pic_url"));

                // Ingredients are appended in array order to the caller's list. Existing entries
                // are kept, so the caller should pass an empty list.
                JSONArray JIngredientsArray = res.getJSONArray("ingredients");
                for (int i = 0; i < JIngredientsArray.length(); i++) {
                    JSONObject ingredientJObj = JIngredientsArray.getJSONObject(i);
                    HashMap<String, String> ingredient = new HashMap<>();
                    ingredient.put("ingredient_id", ingredientJObj.getString("ingredient_id"));
                    ingredient.put("ingredient_name", ingredientJObj.getString("ingredient_name"));
                    ingredient.put("ingredient_img_thumb", ingredientJObj.getString("ingredient_img_thumb"));
                    ingredient.put("ingredient_is_group", ingredientJObj.getString("ingredient_is_group"));
                    ingredient.put("unit_name", ingredientJObj.getString("unit_name"));
                    ingredient.put("unit_id", ingredientJObj.getString("unit_id"));
                    ingredient.put("unit_num", ingredientJObj.getString("unit_num"));
                    ingredient.put("ingredient_comment", ingredientJObj.getString("ingredient_comment"));
                    ingredients.add(ingredient);
                }

                // Categories keep the server's order. loadMainCard builds its clickable spans by
                // list position, so span i always opens category i.
                JSONArray JCats = res.getJSONArray("cats");
                for (int j = 0; j < JCats.length(); j++) {
                    JSONObject catJObj = JCats.getJSONObject(j);
                    HashMap<String, String> thisCat = new HashMap<>();
                    thisCat.put("id", catJObj.getString("id"));
                    thisCat.put("name", catJObj.getString("name"));
                    thisCat.put("img_url", catJObj.getString("img_url"));
                    thisCat.put("list_order", catJObj.getString("list_order"));
                    thisCat.put("type", catJObj.getString("type"));
                    thisCat.put("parent_id", catJObj.getString("parent_id"));
                    categories.add(thisCat);
                }
            } else {
                return res.getString("message");
            }
        } catch (Exception e) {
            // The exception is logged and the user sees only the fixed text below.
            Logger.logSilently(e);
            return "مشکلی پیش آمده است";
        }
        return null;
    }


    /**
     * Uses a Slide transition for both entering and returning. The status bar background is
     * excluded so it stays in place while the content slides. Any failure is logged and the
     * default transitions remain.
     */
    private void initActivityTransitions() {
        try {
            Transition transition = new Slide();
            transition.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(transition);
            getWindow().setReturnTransition(transition);
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }


    /**
     * Waits 1500 ms and then passes this activity and the preference key to AdManager. new
     * Handler() is bound to the looper of the calling thread, so this must be called from a thread
     * that has one, normally the main thread.
     */
    private void interstitialAd() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdManager.maybeShowInterstitial(Ac_Recipe.this, "ad_state_interstitial_recipe");
            }
        }, 1500);
    }


    /**
     * Accepts lengths from 3 to 400 inclusive. Each failing case shows its own toast. For example,
     * "ab" has length 2 and gets the too-short message, while "" is caught first and gets the
     * empty message. content must not be null, because equals is called on it.
     */
    private boolean isContentOk(String content) {
        if (content.equals("")) {
            Toast.makeText(getApplicationContext(), "لطفا نظر خود را وارد کنید", Toast.LENGTH_LONG).show();
            return false;
        } else if (content.length() < 3) {
            Toast.makeText(getApplicationContext(), "نظر شما کوتاه تر از حد مجاز است", Toast.LENGTH_LONG).show();
            return false;
        } else if (content.length() > 400) {
            Toast.makeText(getApplicationContext(), "نظر شما بلند تر از حد مجاز است", Toast.LENGTH_LONG).show();
            return false;
        } else return true;
    }


    /**
     * A new helper is created for each call and closed before returning, so no database handle is
     * kept between checks.
     */
    private boolean isRecipeSaved() {
        final LocalDatabase mDbHelper = new LocalDatabase(getApplicationContext());
        boolean flag = mDbHelper.hasFullRecipe(recipeHid);
        mDbHelper.close();
        return flag;
    }


    /**
     * Static entry point that lets code holding only the activity reach the private toggleLike.
     */
    public static void handleLikeClick(final Ac_Recipe acRecipe,
                                       final ImageView iv_like_in_like_holder,
                                       final ImageView iv_heart_big,
                                       final RecipeLikeListener xv,
                                       final SharedPreferences prefs,
                                       final SharedPreferences.Editor editor,
                                       final TextView tv_like_num_full,
                                       final View view_) {
        acRecipe.toggleLike(iv_like_in_like_holder, iv_heart_big, xv, prefs, editor, tv_like_num_full, view_);
    }


    /**
     * Opens the likers list only when the count stored under recipeHid is above 0. The count also
     * appears, formatted by NumberFormatter.format, in the screen title.
     */
    private void openLikers(SharedPreferences prefs, View view) {
        int i1 = prefs.getInt(recipeHid, 0);
        if (i1 > 0) {
            Intent ien = new Intent(this, Ac_UserList.class);
            ien.putExtra("title", "لایک کننده ها (" + NumberFormatter.format(i1) + ")");
            ien.putExtra("islikers", true);
            ien.putExtra("url", "https://api.cookbook.example/v1/recipe/likers/@rec_hid".replace("@rec_hid", recipeHid));
            startActivity(ien);
        }
    }


    /**
     * First runs LikeAnimations.animateTap on whichever like icon is visible, preferring the small action-bar icon. It
     * then branches on RecipeLikes.isLiked, and each branch receives the same views and preferences so it can
     * update the count text.
     */
    private void toggleLike(ImageView iv_like_in_like_holder,
                            ImageView iv_heart_big,
                            RecipeLikeListener xv,
                            SharedPreferences prefs,
                            SharedPreferences.Editor editor,
                            TextView tv_like_num_full,
                            View view_) {
        if (iv_like_in_like_holder.getVisibility() == View.VISIBLE) {
            LikeAnimations.animateTap(getApplicationContext(), iv_like_in_like_holder);
        } else if (findViewById(R.id.fr_acbar_like).getVisibility() == View.VISIBLE) {
            LikeAnimations.animateTap(getApplicationContext(), iv_heart_big);
        }

        if (!RecipeLikes.isLiked(getApplicationContext(), recipeHid)) {//not liked yet
            RecipeLikes.likeOnRecipeScreen(this, recipeHid, xv, prefs, editor, iv_like_in_like_holder, iv_heart_big, tv_like_num_full);
        } else {//already liked
            RecipeLikes.unlikeOnRecipeScreen(this, recipeHid, prefs, editor, iv_like_in_like_holder, iv_heart_big, tv_like_num_full);
        }
    }


    /**
     * Inserts a mention marker at the end of the comment text.
     */
    private void onMentionClick(EditText et, View fabMention) {
        try {
            String s = et.getText().toString();
            // Text longer than one character that already ends in '@' gets no second marker. The
            // cursor is only moved to the end.
            if (s.length() > 1 && s.charAt(s.length() - 1) == '@') {
                et.setText(s);
                et.setSelection(et.getText().length());
                return;
            }
            String insert = "";
            // A space is added first when the last character is not a space: "hi" becomes "hi @".
            // Text of length 0 or 1 gets no space: "a" becomes "a@".
            if (s.length() > 1 && s.charAt(s.length() - 1) != ' ')
                insert += " ";
            et.append(insert + "@");
            et.setSelection(et.getText().length());
            et.requestFocus();
            // Focus is requested before the keyboard is asked to show, because showSoftInput acts
            // on the focused view.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }


    /**
     * The block under requestIt reads the like and vote counts, attaches the like, likers and
     * serving handlers and loads the rating stars. Everything after that block runs on every call
     * and refreshes the image, categories, title, author, caption, hardness, serving count and
     * time from thisRecipe and categories.
     */
    private void loadMainCard(boolean requestIt) {
        ImageView img_food = findViewById(ir.zendatia.papillon.papillonchef.R.id.img_food);
        TextView recipe_maincard_tv_recipe_title = findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_tv_recipe_title);
        TextView recipe_maincard_tv_recipe_categories = findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_tv_recipe_categories);
        TextView recipe_maincard_tv_user_displayname = findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_tv_user_displayname);
        TextView recipe_maincard_tv_date = findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_tv_date);
        TextView recipe_maincard_tv_serving_num = findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_tv_serving_num);
        TextView recipe_maincard_tv_time = findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_tv_time);
        TextView recipe_maincard_tv_star_num_of_votes = findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_tv_star_num_of_votes);
        AutoLinkTextView recipe_maincard_tv_recipe_caption = findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_tv_recipe_caption);
        final ImageView recipe_maincard_img_user_pic = findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_img_user_pic);
        if (requestIt) {
            final TextView tv_like_num_full = findViewById(ir.zendatia.papillon.papillonchef.R.id.tv_like_num);
            final ImageView iv_like_in_like_holder = findViewById(ir.zendatia.papillon.papillonchef.R.id.img_acbar_like);
            final ImageView iv_heart_big = findViewById(ir.zendatia.papillon.papillonchef.R.id.img_heart_big);
            // like listener
            final SharedPreferences prefs = PrefsProvider.getSharedPreferences_likenum_recipes(getApplicationContext());
            final SharedPreferences.Editor editor = prefs.edit();

            // A recipe marked as liked whose server count is 0 is shown with 1. That value is
            // stored under recipeHid so that openLikers sees a positive count and opens the list.
            int i = recipeLikeNum;
            if (i == 0 && isThisRecipeLiked) {
                i++;
                editor.putInt(recipeHid, i).apply();
            }

            tv_like_num_full.setText(NumberFormatter.formatRank(i));
            tv_like_num_full.setOnClickListener(view -> openLikers(prefs, view));
            // The vote count label is set only when the count is non-zero. Otherwise the layout's
            // own text stays.
            if (recipeNumOfVotes != 0) {
                recipe_maincard_tv_star_num_of_votes.setText("(" + NumberFormatter.format(recipeNumOfVotes) + ")");
            }

            findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_ll_serving).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog = new ServingsDialog(Ac_Recipe.this);
                    // The dialog is shown only when it has a window. The transparent background
                    // lets the dialog's own layout define its visible shape.
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                }
            });

            setLikeButtons(iv_like_in_like_holder, iv_heart_big);

            // Callback passed into the like path. b() does nothing when the recipe is already
            // saved. Otherwise, an PrefsProvider.getOnLikeSaveRecipeSetting value of 0 shows the save-on-like dialog, 1 starts
            // SaveRecipeTask on the thread pool, and any other value does nothing.
            final RecipeLikeListener xv = new RecipeLikeListener() {
                @Override
                public void a(String urlImageFromResponse) {
                }

                @Override
                public void b() {
                    if (!isRecipeSaved()) {
                        int i = PrefsProvider.getOnLikeSaveRecipeSetting(getApplicationContext());
                        switch (i) {
                            case 0:
                                showSaveRecipeOnLikeDialog();
                                break;
                            case 1:
                                new SaveRecipeTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                                break;
                        }
                    }
                }
            };

            // One listener instance serves both the big heart and the action-bar like frame, so
            // both taps run the same like logic.
            RecipeLikeClickListener likeClickListener =
                    new RecipeLikeClickListener(this, iv_heart_big, iv_like_in_like_holder, xv, prefs, editor, tv_like_num_full);
            iv_heart_big.setOnClickListener(likeClickListener);
            findViewById(R.id.fr_acbar_like).setOnClickListener(likeClickListener);

            loadRatingStars(thisRecipe.get("star_avg"));
        }
        ImageLoader.LoadImageWithDataCacheStrategy(this, img_food, thisRecipe.get("img_org"), R.drawable.defpic, true);

        // span_index stores a start and end offset for each category name. With a prefix of P
        // characters and the names "A" and "BC", the pairs are (P, P+1) and (P+3, P+5), because
        // the separator "، " adds 2 characters between the names.
        ArrayList<Integer> span_index = new ArrayList<Integer>();
        String concatednated_categories = "دسته : ";
        for (int i = 0; i < categories.size(); i++) {
            span_index.add(concatednated_categories.length());
            concatednated_categories += categories.get(i).get("name");
            span_index.add(concatednated_categories.length());
            if (i != categories.size() - 1)
                concatednated_categories += "، ";
        }
        // LinkMovementMethod is what passes taps on to the ClickableSpans. BufferType.SPANNABLE
        // makes the getText() result castable to Spannable on the next lines.
        recipe_maincard_tv_recipe_categories.setMovementMethod(LinkMovementMethod.getInstance());
        recipe_maincard_tv_recipe_categories.setText(concatednated_categories, TextView.BufferType.SPANNABLE);
        Spannable recipe_maincard_tv_recipe_categories_spannable = (Spannable) recipe_maincard_tv_recipe_categories.getText();
        for (int i = 0; i < categories.size(); i++) {
            final int finalI = i;
            ClickableSpan clickableSpan = new ClickableSpan() {
                // finalI captures the loop index, so each span opens its own category's
                // saved-recipe list.
                public void onClick(View view) {
                    Intent ien = new Intent(Ac_Recipe.this, Ac_RecipeList_SavedOnes.class);
                    ien.putExtra("cpid", categories.get(finalI).get("id"));
                    ien.putExtra("cpname", categories.get(finalI).get("name"));
                    startActivity(ien);
                }

                // Draws the link in plain grey with no underline, so categories look like ordinary
                // text.
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#b3b3b3"));
                    ds.setUnderlineText(false);
                }
            };
            // Span i covers entries 2i and 2i+1, which are the offsets recorded for category i in
            // the first loop.
            recipe_maincard_tv_recipe_categories_spannable.setSpan(clickableSpan, span_index.get(i * 2), span_index.get(i * 2 + 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        recipe_maincard_tv_recipe_title.setText(thisRecipe.get("name"));
        recipe_maincard_tv_user_displayname.setText(thisRecipe.get("u_name"));
        recipeDateStuff(recipe_maincard_tv_date);
        ImageLoader.LoadProfileImage(this, recipe_maincard_img_user_pic, thisRecipe.get("u_pic_url"));

        // One listener serves both the author name and the author picture. It passes the author
        // fields stored by getRecipeMethod to Ac_UP.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Ac_Recipe.this, Ac_UP.class);
                intent.putExtra("name", thisRecipe.get("u_name"));
                intent.putExtra("hid", thisRecipe.get("u_hid"));
                intent.putExtra("color", thisRecipe.get("u_color"));
                intent.putExtra("pic_url", thisRecipe.get("u_pic_url"));

                startActivity(intent);
            }
        };
        recipe_maincard_tv_user_displayname.setOnClickListener(onClickListener);
        recipe_maincard_img_user_pic.setOnClickListener(onClickListener);

        /*================ Caption==============*/
        String caption = thisRecipe.get("caption");
        // The caption view is shown only when the caption is non-null and contains more than
        // whitespace. In every other case it is hidden.
        if (caption != null) {
            if (!caption.trim().isEmpty()) {
                recipe_maincard_tv_recipe_caption.setSource(recipeHid, "caption_recipe");
                recipe_maincard_tv_recipe_caption.setText(caption);
                recipe_maincard_tv_recipe_caption.setVisibility(View.VISIBLE);
            } else
                recipe_maincard_tv_recipe_caption.setVisibility(View.GONE);
        } else
            recipe_maincard_tv_recipe_caption.setVisibility(View.GONE);

        load_maincard_hardness();

        //serving,prep_time,bake_time
        int serving_num = 0;
        // Integer.parseInt throws on null or non-numeric text. The empty catch leaves 0 in that
        // case, so a bad value shows as 0 servings.
        try {
            serving_num = Integer.parseInt(thisRecipe.get("serving_num"));
        } catch (Exception igno) {
        }
        recipe_maincard_tv_serving_num.setText(NumberFormatter.format(serving_num));
        servingNum = serving_num;
        int prep_time = 0, bake_time = 0;
        try {
            prep_time = Integer.parseInt(thisRecipe.get("prep_time"));
        } catch (Exception SnoteDialog) {
        }
        try {
            bake_time = Integer.parseInt(thisRecipe.get("bake_time"));
        } catch (Exception SnoteDialog) {
        }
        // Shows the sum of the preparation and baking times, each 0 if unparsable, followed by an
        // apostrophe. For example, 15 and 30 show as 45 with the mark.
        recipe_maincard_tv_time.setText(NumberFormatter.format(prep_time + bake_time) + "'");

        ImageView recipe_maincard_img_serving_type = findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_img_serving_type);
        // Always sets the same grey person image, whatever value serving_type holds.
        recipe_maincard_img_serving_type.setImageResource(sTypeImg_gray);
    }

    /*
     * Fills a recipe screen from the string map thisRecipe: the toolbar title and its save, back and
     * share actions, a row of three difficulty spoons, two matching rows of five rating stars, the
     * ingredients and serving card, the steps card with prep and bake times, an optional other-notes
     * card, a date label and a private note card. Each load_ method looks up its views by id on every
     * call, but attaches click listeners only when first_time is true, while text and images are
     * refreshed on every call. Click handlers read fields such as thisRecipe, ingredients, recipeHid
     * and fontSize_dif when they run, not when they are attached. Numeric fields arrive as strings and
     * are parsed where they are used, falling back to zero when missing or malformed.
     */


    /**
     * Does all of its work only on the first call: it picks the view state from privateNote and
     * wires the edit and confirm actions, and calls with false change nothing.
     */
    private void load_privatenotecard(boolean first_time) {
        if (first_time) {

            TextView tv_privateNote = findViewById(R.id.recipe_privatenotecard_tv_content2);
            View add_view = findViewById(R.id.recipe_privatenotecard_img_add2);
            View confirm_image = findViewById(R.id.recipe_privatenotecard_img_confirm);
            View addButton = findViewById(R.id.recipe_privatenotecard_ll_add);
            EditText editText = findViewById(R.id.recipe_privatenotecard_et_content2);
            // No note: hide the text and show the add controls. With a note, only the add button
            // is hidden, and tapping the note text opens the editor.
            if (privateNote.equals("")) {
                tv_privateNote.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                add_view.setVisibility(View.VISIBLE);
            } else {
                tv_privateNote.setText(privateNote);
                tv_privateNote.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
            }
            editText.setVisibility(View.GONE);
            // Shared by the add button, the add icon and the note text. It fills the editor from
            // the stored preference for recipeHid rather than from the privateNote field, then
            // swaps every display view for the editor and the confirm icon.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = getSharedPreferences("privateNotesPref", Context.MODE_PRIVATE);
                    editText.setText(prefs.getString(recipeHid, ""));
                    addButton.setVisibility(View.GONE);
                    add_view.setVisibility(View.GONE);
                    tv_privateNote.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    confirm_image.setVisibility(View.VISIBLE);
                    editText.requestFocus();
                }
            };
            addButton.setOnClickListener(listener);
            tv_privateNote.setOnClickListener(listener);
            add_view.setOnClickListener(listener);
            // Same view id as confirm_image above, so tapping the icon the editor shows saves the
            // note.
            View done_view = findViewById(R.id.recipe_privatenotecard_img_confirm);
            done_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editPrivateNote();
                }
            });
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The Done key saves like the confirm icon. Returning false leaves the
                    // keyboard's default Done handling in place.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        editPrivateNote();
                    }
                    return false;
                }
            });
        }
    }


    /**
     * Refreshes the prep and bake time labels and rebuilds the step list on every call; the font
     * and alarm buttons are wired only on the first call.
     */
    private void load_stepscard(boolean first_time) {
        TextView tv_preptime = findViewById(R.id.recipe_stepscard_tv_preptime);
        TextView tv_baketime = findViewById(R.id.recipe_stepscard_tv_baketime);
        if (first_time) {
            findViewById(R.id.recipe_stepscard_ll_fontsize_plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The counter is raised first and then clamped. At the limit it is pulled back
                    // to 4 and no view is resized, so repeated taps past the edge do nothing. For
                    // example, going from 3 to 4 resizes every step once, and the next tap leaves
                    // everything as it is.
                    fontSize_dif++;
                    if (fontSize_dif > 4) {
                        fontSize_dif = 4;
                    } else {
                        for (int i = 0; i < tvs_steps.size(); i++) {
                            setTvSizepixelsToSp(tvs_steps.get(i));
                        }
                    }
                }
            });
            findViewById(R.id.recipe_stepscard_ll_fontsize_minus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirror of the plus button, with the limit at -4.
                    fontSize_dif--;
                    if (fontSize_dif < -4) {
                        fontSize_dif = -4;
                    } else {
                        for (int i = 0; i < tvs_steps.size(); i++) {
                            setTvSizepixelsToSp(tvs_steps.get(i));
                        }
                    }

                }
            });
            findViewById(R.id.recipe_stepscard_ll_alarm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Times are parsed again at click time, so the dialog reflects the current
                    // thisRecipe. A missing or non-numeric value counts as 0 minutes.
                    int prep_time = 0;
                    try {
                        prep_time = Integer.parseInt(thisRecipe.get("prep_time"));
                    } catch (Exception e) {
                    }

                    int bake_time = 0;
                    try {
                        bake_time = Integer.parseInt(thisRecipe.get("bake_time"));
                    } catch (Exception e) {
                    }

                    int build_time = prep_time + bake_time;

                    // Total minutes are split for the dialog. For example, prep 20 plus bake 75
                    // gives 95, so hours is 1 and minutes is 35.
                    int hours = build_time / 60, minutes = build_time % 60;
                    Dialog alarm_dialog = new AlarmSetDialog(Ac_Recipe.this, hours, minutes);
                    // The dialog is shown only when it has a window, and its background is made
                    // transparent first.
                    if (alarm_dialog.getWindow() != null) {
                        alarm_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alarm_dialog.show();
                    }
                }
            });
        }
        int prep_time = 0;
        try {
            prep_time = Integer.parseInt(thisRecipe.get("prep_time"));
        } catch (Exception e) {
        }

        int bake_time = 0;
        try {
            bake_time = Integer.parseInt(thisRecipe.get("bake_time"));
        } catch (Exception e) {
        }

        // A missing or malformed time is shown as NumberFormatter.format(0).
        tv_preptime.setText("زمان تهیه '" + NumberFormatter.format(prep_time));
        tv_baketime.setText("زمان پخت '" + NumberFormatter.format(bake_time));


        // Passes the raw "steps" string, which may be null when the key is absent; the method name
        // indicates the container's old children are cleared before steps are added.
        addSteps_FirstRemoveChild((LinearLayout) findViewById(R.id.recipe_stepcard_ll_content), thisRecipe.get("steps"));
    }


    /**
     * Rebuilds the ingredient list and serving count on every call; the serving and shopping-cart
     * dialogs are wired only on the first call.
     */
    private void load_ingredientscard(boolean first_time) {
        TextView tv_serving_num = findViewById(R.id.recipe_ingredientcard_tv_serving_num);
        ImageView img_serving_type = findViewById(R.id.recipe_ingredientcard_img_serving_type);
        if (first_time) {
            findViewById(R.id.recipe_ingredientcard_ll_serving).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog serving_dialog = new ServingsDialog(Ac_Recipe.this);
                    if (serving_dialog.getWindow() != null) {
                        serving_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        serving_dialog.show();
                    }
                }
            });
            findViewById(R.id.recipe_ingredientcard_ll_shoppingcart).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the current ingredients list to D_AddToCart when the click happens, so a list
                    // replaced later is the one passed.
                    Dialog ve = new D_AddToCart(Ac_Recipe.this, ingredients);
                    if (ve.getWindow() != null) {
                        ve.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        ve.show();
                    }
                }
            });

        }
        // Resets the serving-type icon to sTypeImg_blue on every refresh.
        img_serving_type.setImageResource(sTypeImg_blue);
        // A failure while building the ingredient rows is logged silently, so the serving count
        // below still gets set.
        try {
            addIngredients((LinearLayout) findViewById(R.id.ll_ingredients));
        } catch (Exception e) {
            Logger.logSilently(e);
        }
        // Starts a new IngredientLinkTask on the shared thread pool each time this method runs,
        // refreshes included.
        new IngredientLinkTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        int serving_num = 0;
        try {
            serving_num = Integer.parseInt(thisRecipe.get("serving_num"));
        } catch (Exception e) {
        }
        tv_serving_num.setText(NumberFormatter.format(serving_num));
    }


    /**
     * Shows the other-notes card only when "other_notes" is not empty, and sets its visibility
     * either way, so a refresh can hide it again.
     */
    private void load_othernotescard() {
        TextView other_notes = findViewById(R.id.recipe_somenotescard_tv_content);
        if (!thisRecipe.get("other_notes").equals("")) {
            View otherNotes_all_view = findViewById(R.id.recipe_somenotescard_card_all);
            otherNotes_all_view.setVisibility(View.VISIBLE);
            other_notes.setText(thisRecipe.get("other_notes"));
        } else {
            findViewById(R.id.recipe_somenotescard_card_all).setVisibility(View.GONE);
        }
    }


    /**
     * Sets tv_date to a formatted date or hides it. The shown date is the later of "approved_date"
     * and "updated_at".
     */
    private void recipeDateStuff(TextView tv_date) {
        String textDate = null;
        try {
            // If either field is missing or not a number this throws. The outer catch then logs it
            // and formats "approved_date" directly, so the date stays visible even when "s_rdso"
            // would hide it.
            int ac_date = Math.max(Integer.parseInt(thisRecipe.get("approved_date")), Integer.parseInt(thisRecipe.get("updated_at")));

            // "s_rdso": 0 hides the date, 1 always shows it, larger values show it unless Helper.isDateOlderThan says otherwise
            int data_status = PrefsProvider.getSharedPreferences_UI_Properties(getApplicationContext()).getInt("s_rdso", 0);
            switch (data_status) {
                case 0:
                    break;
                case 1: {
                    // Formats the timestamp turned back into a decimal string.
                    textDate = Helper.stringToDate(ac_date + "");
                    break;
                }
                default: {
                    // Negative settings also land in default but fail this check, so textDate
                    // stays null and the date is hidden.
                    if (data_status > 1) {
                        try {
                            // An exception from Jg is logged here rather than passed to the outer
                            // catch, so the date is hidden instead of falling back to
                            // "approved_date".
                            if (!Helper.isDateOlderThan(ac_date, data_status)) {
                                textDate = Helper.stringToDate(ac_date + "");
                            }
                        } catch (Exception e) {
                            Logger.recordException(e);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Logger.recordException(e);
            textDate = Helper.stringToDate(thisRecipe.get("approved_date"));
        }
        if (textDate != null) {
            tv_date.setText(textDate);
        } else {
            tv_date.setVisibility(View.GONE);
        }
    }


    /**
     * Updates the title on every call; the save icon and the save, back and share handlers are set
     * up only on the first call.
     */
    private void loadToolbar(final boolean first_time) {
        TextView tv_title = findViewById(R.id.tv_title_toolbar);
        if (first_time) {
            ImageView img_save = findViewById(R.id.img_acbar_save);
            if (isRecipeSavedInDB) {
                img_save.setImageResource(R.drawable.save_on);
            } else {
                img_save.setImageResource(R.drawable.save_off);
            }

            View save_view = findViewById(R.id.fr_acbar_save);
            save_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The saved state is checked at click time: an unsaved recipe is saved on the
                    // thread pool, and a saved one asks for confirmation before removing it.
                    if (isRecipeSaved() == false) {
                        new SaveRecipeTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    } else {
                        show_remove_recipe_alert_dialog();
                    }

                }
            });
            View back_view = findViewById(R.id.fr_acbar_back);
            back_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            View share_view = findViewById(R.id.fr_acbar_share);
            share_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share dialog gets the recipe URL built from recipeHid, the text from
                    // prepareToShare() and the recipe name, all computed at click time.
                    Dialog shareDialog = new D_ShareRecipe(Ac_Recipe.this, Logger.recipeUrl(recipeHid), prepareToShare(), thisRecipe.get("name"));
                    if (shareDialog.getWindow() != null) {
                        shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        shareDialog.show();
                    }
                }
            });

        }

        tv_title.setText(thisRecipe.get("name"));
    }


    /**
     * Colours the three spoons by difficulty and makes each spoon show Alerts.show with a matching label.
     * A missing or non-numeric "hardness" becomes "null" or similar text, fails to parse and is
     * treated as 0. Values other than 0, 1 and 2 leave the spoons and their listeners unchanged.
     */
    private void load_maincard_hardness() {
        ImageView ss1, ss2, ss3;

        ss1 = findViewById(R.id.spoon_1);
        ss2 = findViewById(R.id.spoon_2);
        ss3 = findViewById(R.id.spoon_3);

        int hardness = 0;
        try {
            hardness = Integer.parseInt(thisRecipe.get("hardness") + "");
        } catch (Exception e) {
        }
        switch (hardness) {
            // Level 2: all three spoons red.
            case 2: {
                ss1.setImageResource(R.drawable.spoon_red);
                ss2.setImageResource(R.drawable.spoon_red);
                ss3.setImageResource(R.drawable.spoon_red);


                View.OnClickListener listener;
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Alerts.show(getApplicationContext(), "درجه سختی : سخت");
                    }
                };
                ss1.setOnClickListener(listener);
                ss2.setOnClickListener(listener);
                ss3.setOnClickListener(listener);
                break;
            }
            // Level 0, also used for missing values: only the first spoon coloured, in green.
            case 0: {
                ss1.setImageResource(R.drawable.spoon_green);


                ss2.setImageResource(R.drawable.spoon_gray);


                ss3.setImageResource(R.drawable.spoon_gray);

                View.OnClickListener listener;
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Alerts.show(getApplicationContext(), "درجه سختی : آسان");
                    }
                };
                ss1.setOnClickListener(listener);
                ss2.setOnClickListener(listener);
                ss3.setOnClickListener(listener);
                break;
            }
            // Level 1: two orange spoons and one gray.
            case 1: {
                ss1.setImageResource(R.drawable.spoon_orange);
                ss2.setImageResource(R.drawable.spoon_orange);
                ss3.setImageResource(R.drawable.spoon_gray);

                View.OnClickListener listener;
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Alerts.show(getApplicationContext(), "درجه سختی : متوسط");
                    }
                };

                ss1.setOnClickListener(listener);
                ss2.setOnClickListener(listener);
                ss3.setOnClickListener(listener);
                break;
            }
        }
    }


    /**
     * A rating that is missing or fails to parse counts as 0, which turns every star off.
     */
    private void loadRatingStars(String rating_value) {
        float f;
        try {
            f = Float.parseFloat(rating_value);
        } catch (Exception e) {
            f = 0;
        }
        // The rating is scaled by 10 and cut to a whole number, so each star threshold sits at
        // half a point. For example, "3.7" gives 37, which passes the 35 check and lights four
        // stars, while "0.4" gives 4 and lights none.
        int i = (int) (f * 10);
        ImageView star1, star2, star3, star4, star5;

        star1 = findViewById(R.id.star_1);
        star2 = findViewById(R.id.star_2);
        star3 = findViewById(R.id.star_3);
        star4 = findViewById(R.id.star_4);
        star5 = findViewById(R.id.star_5);
        ImageView star1B, star2B, star3B, star4B, star5B;
        // second row of stars, kept in step with the first
        star1B = findViewById(R.id.star_1B);
        star2B = findViewById(R.id.star_2B);
        star3B = findViewById(R.id.star_3B);
        star4B = findViewById(R.id.star_4B);
        star5B = findViewById(R.id.star_5B);


        // Each branch sets all ten images, five per row, so a later call with a lower rating
        // always clears stars lit earlier.
        if (i >= 45) {
            star1.setImageResource(R.drawable.star_on);
            star2.setImageResource(R.drawable.star_on);
            star3.setImageResource(R.drawable.star_on);
            star4.setImageResource(R.drawable.star_on);
            star5.setImageResource(R.drawable.star_on);

            star1B.setImageResource(R.drawable.star_on);
            star2B.setImageResource(R.drawable.star_on);
            star3B.setImageResource(R.drawable.star_on);
            star4B.setImageResource(R.drawable.star_on);
            star5B.setImageResource(R.drawable.star_on);
        } else if (i >= 35) {

            star1.setImageResource(R.drawable.star_on);
            star2.setImageResource(R.drawable.star_on);
            star3.setImageResource(R.drawable.star_on);
            star4.setImageResource(R.drawable.star_on);
            star5.setImageResource(R.drawable.star_off);

            star1B.setImageResource(R.drawable.star_on);
            star2B.setImageResource(R.drawable.star_on);
            star3B.setImageResource(R.drawable.star_on);
            star4B.setImageResource(R.drawable.star_on);
            star5B.setImageResource(R.drawable.star_off);
        } else if (i >= 25) {
            star1.setImageResource(R.drawable.star_on);
            star2.setImageResource(R.drawable.star_on);
            star3.setImageResource(R.drawable.star_on);
            star4.setImageResource(R.drawable.star_off);
            star5.setImageResource(R.drawable.star_off);

            star1B.setImageResource(R.drawable.star_on);
            star2B.setImageResource(R.drawable.star_on);
            star3B.setImageResource(R.drawable.star_on);
            star4B.setImageResource(R.drawable.star_off);
            star5B.setImageResource(R.drawable.star_off);
        } else if (i >= 15) {
            star1.setImageResource(R.drawable.star_on);
            star2.setImageResource(R.drawable.star_on);
            star3.setImageResource(R.drawable.star_off);
            star4.setImageResource(R.drawable.star_off);
            star5.setImageResource(R.drawable.star_off);

            star1B.setImageResource(R.drawable.star_on);
            star2B.setImageResource(R.drawable.star_on);
            star3B.setImageResource(R.drawable.star_off);
            star4B.setImageResource(R.drawable.star_off);
            star5B.setImageResource(R.drawable.star_off);
        } else if (i >= 5) {
            star1.setImageResource(R.drawable.star_on);
            star2.setImageResource(R.drawable.star_off);
            star3.setImageResource(R.drawable.star_off);
            star4.setImageResource(R.drawable.star_off);
            star5.setImageResource(R.drawable.star_off);

            star1B.setImageResource(R.drawable.star_on);
            star2B.setImageResource(R.drawable.star_off);
            star3B.setImageResource(R.drawable.star_off);
            star4B.setImageResource(R.drawable.star_off);
            star5B.setImageResource(R.drawable.star_off);
        } else {
            star1.setImageResource(R.drawable.star_off);
            star2.setImageResource(R.drawable.star_off);
            star3.setImageResource(R.drawable.star_off);
            star4.setImageResource(R.drawable.star_off);
            star5.setImageResource(R.drawable.star_off);

            star1B.setImageResource(R.drawable.star_off);
            star2B.setImageResource(R.drawable.star_off);
            star3B.setImageResource(R.drawable.star_off);
            star4B.setImageResource(R.drawable.star_off);
            star5B.setImageResource(R.drawable.star_off);
        }
    }

    /*
     * Shows one recipe and keeps its ingredient and step views in sync with the data behind them.
     * onCreate shows the loading overlay and starts RecipeLoadTask; LoadRecipeIntoViews then fills the
     * views, starts RecipeInfoTask, hides the overlay and enables comment paging. addIngredients
     * builds the row views, and changeIngrToNewOnes later rewrites their amount text when the serving
     * count changes. thisRecipe, ingredients and the parallel TextView lists are shared by rendering,
     * rescaling and prepareToShare, so the lists must be filled before anything indexes them. The same
     * overlay switches between loading, error-with-retry and hidden states.
     */


    // Persists the step font size adjustment
    private class SaveFontSizeTask extends AsyncTask<String,Integer,String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // Writes only when the difference differs from the value stored earlier, zero included.
            // commit() blocks, which is acceptable here because this runs off the UI thread.
            SharedPreferences uiPreferences = getSharedPreferences("UI_Properties", MODE_PRIVATE);
            if (fontSize_dif != uiPreferences.getInt("fontSize_dif_steps", 0)) {
                SharedPreferences.Editor editor = uiPreferences.edit();
                editor.putInt("fontSize_dif_steps", fontSize_dif); /* user's favorite fontSize_delta */
                editor.commit();
            }
            return null;
        }
    }


    /**
     * img1 gets the small like icon and img2 the large heart. Both always show the same state.
     */
    private void setLikeButtons(ImageView img1, ImageView img2) {
        if (!isThisRecipeLiked) {
            img1.setImageResource(R.drawable.article_like_off);
            img2.setImageResource(R.drawable.heart_big_off);
        } else {
            img1.setImageResource(R.drawable.article_like_on);
            img2.setImageResource(R.drawable.heart_big_on);
        }
    }


    /**
     * Hides the picture list, its progress bar and the no-picture and more labels, then turns the
     * send row into a retry control with the message. A tap reruns RecipeInfoLoader(true) only
     * when NetworkUtils.ensureConnected returns true.
     */
    private void showPicError(String msg) {
        findViewById(R.id.recipe_picscard_tv_nopic).setVisibility(View.GONE);
        findViewById(R.id.recipe_picscard_tv_more).setVisibility(View.GONE);
        findViewById(R.id.recipe_picscard_ll_pics).setVisibility(View.GONE);
        findViewById(R.id.progress_recipe_pics).setVisibility(View.GONE);
        TextView tv = ((TextView) findViewById(R.id.recipe_picscard_tv_send));
        tv.setVisibility(View.VISIBLE);
        tv.setText(msg);
        ImageView imgView = ((ImageView) findViewById(R.id.recipe_picscard_img_sendpic));
        imgView.setImageResource(R.drawable.retry);
        imgView.setVisibility(View.VISIBLE);
        View view = (findViewById(R.id.recipe_picscard_ll_send));
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.ensureConnected(getApplicationContext())) {
                    new RecipeInfoLoader(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            }
        });
    }

    /**
     * Same as showPicError but for the spics card. Its retry also reruns the whole
     * RecipeInfoLoader(true), not just this card.
     */
    private void showSPicError(String msg) {
        findViewById(R.id.recipe_spicscard_tv_nospic).setVisibility(View.GONE);
        findViewById(R.id.recipe_spicscard_tv_more).setVisibility(View.GONE);
        findViewById(R.id.recipe_spicscard_ll_spics).setVisibility(View.GONE);
        findViewById(R.id.progress_recipe_spics).setVisibility(View.GONE);
        TextView tv = ((TextView) findViewById(R.id.recipe_spicscard_tv_send));
        tv.setVisibility(View.VISIBLE);
        tv.setText(msg);
        ImageView imgView = ((ImageView) findViewById(R.id.recipe_spicscard_img_sendspic));
        imgView.setImageResource(R.drawable.retry);
        imgView.setVisibility(View.VISIBLE);
        View view = (findViewById(R.id.recipe_spicscard_ll_send));
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.ensureConnected(getApplicationContext())) {
                    new RecipeInfoLoader(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            }
        });
    }


    /**
     * A visibility of 0 (View.VISIBLE) fades from 0 to 1, and any other value fades from 1 to 0.
     * setFillAfter keeps the final alpha, but the view's visibility property is never changed.
     */
    public static void startAlphaAnimation (View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == 0)? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }


    // dialog for auto save recipe on like
    private void showSaveRecipeOnLikeDialog() {
        // Yes passes 1 to PrefsProvider.setOnLikeSaveRecipeSetting and then runs SaveRecipeTask(true) at once. No passes 2 and only
        // closes the dialog.
        AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        adb.setTitle("ذخیره خودکار");
        adb.setMessage("آیا مایلید طرز تهیه و دستور پخت ها پس از لایک شدن به صورت خودکار ذخیره شوند؟");
        adb.setIcon(R.drawable.menu_saved_recipes);
        adb.setPositiveButton("بله", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PrefsProvider.setOnLikeSaveRecipeSetting(getApplicationContext(), 1);
                new SaveRecipeTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        });
        adb.setNegativeButton("خیر", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PrefsProvider.setOnLikeSaveRecipeSetting(getApplicationContext(), 2);
                dialog.cancel();
            }
        });
        adb.show();
    }


    /**
     * Hides the whole suggestions card, not just its spinner, so no error text is shown for this
     * section.
     */
    private void showSugRecipesError() {
        findViewById(R.id.progress_recipe_sugrecipes).setVisibility(View.GONE);
        findViewById(R.id.maincard_sugrecipes).setVisibility(View.GONE);
    }


    /**
     * Reuses the loading overlay. The whole overlay, not only the retry icon, becomes clickable
     * with r.
     */
    private void show_error(String err,  View.OnClickListener r) {
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.newpbar).setVisibility(View.GONE);
        findViewById(R.id.retry).setVisibility(View.VISIBLE);
        TextView tv_error = findViewById(R.id.tv_error);
        tv_error.setText(err);
        tv_error.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_loading).setOnClickListener(r);
    }


    /**
     * Clears the click listener so taps during loading do nothing. It also undoes every change
     * show_error makes, so call it before retrying.
     */
    private void show_loading() {
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_error).setVisibility(View.GONE);
        findViewById(R.id.retry).setVisibility(View.GONE);
        findViewById(R.id.ll_loading).setOnClickListener(null);
    }


    /**
     * Only hides the overlay. The error views stay as they were until show_loading resets them.
     */
    private void show_mainframe() {
        findViewById(R.id.ll_loading).setVisibility(View.GONE);
    }


    private void show_remove_recipe_alert_dialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        adb.setTitle("حذف طرز تهیه");
        adb.setMessage("آیا می خواهید این طرز تهیه را حذف کنید؟");
        adb.setIcon(R.drawable.shopingcart_delete_all);
        adb.setPositiveButton("بله", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletion starts as soon as Yes is pressed. No passes only cancel the dialog.
                new DeleteRecipeTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
            }
        });
        adb.setNegativeButton("خیر", new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        adb.show();
    }


    /**
     * Any failure returns -1, including null and padded text: " 3" gives -1 because parseInt does
     * not trim.
     */
    public static int stringToInt(String str) {
        int ret = -1;
        try {
            ret = Integer.parseInt(str);
        }
        catch (Exception e) {}
        return ret;
    }


    /**
     * Formats a raw amount for display. A plain integer goes through NumberFormatter.format and zero becomes empty.
     * "1/2" gives the NumberFormatter.format forms joined by "/", "1/1/2" gives "a,b/c", and "2-3" gives "a-b".
     * Anything else comes back unchanged.
     */
    public static String unitNum_ToDisplayableNum (String unit_num) {
        String converstedNum = unit_num;
        try {
            int num = Integer.parseInt(unit_num);
            if (num != 0) {
                converstedNum = NumberFormatter.format(num);
            } else
                converstedNum = "";
        }
        catch (Exception e) {
            // "/" is checked before "-", so a value that has both is treated only as a fraction.
            if (unit_num.contains("/")) {
                String[] nums = unit_num.split("/");
                // Fractions with more than three parts fall through and are returned raw.
                if (nums.length == 2) {
                    converstedNum = NumberFormatter.format(stringToInt(nums[0])) +
                            "/" + NumberFormatter.format(stringToInt(nums[1]));
                }
                else if (nums.length == 3) {
                    converstedNum = NumberFormatter.format(stringToInt(nums[0])) +
                            "," + NumberFormatter.format(stringToInt(nums[1]))
                            + "/" + NumberFormatter.format(stringToInt(nums[2]));
                }
            }
            else if (unit_num.contains("-")){
                String[] nums = unit_num.split("-");
                if (nums.length == 2) {
                    converstedNum = NumberFormatter.format(stringToInt(nums[0])) + "-" +
                            NumberFormatter.format(stringToInt(nums[1]));
                }
            }
        }
        return converstedNum;
    }


    public void LoadRecipeIntoViews() {
        try {
            // Stops quietly when Helper.isActivityPresent fails, leaving the loading overlay visible.
            if (!Helper.isActivityPresent(this)) {
                return;
            }
            // Fills the views before the info task starts and before the overlay is hidden. Any
            // exception is logged silently and skips every later step, including show_mainframe
            // and the ad calls.
            LoadRecipeDataIntoViews(true);
            new RecipeInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            show_mainframe();
            sendStuff("1");
            allowedToLoadComments = true;
            // recipeHid must already be set. String.replace throws on a null replacement, and the
            // catch below would then swallow it.
            commentsNextUrl = "https://api.chefapp.example/v1/comment/recipe/@rec_hid"
                            .replace("@rec_hid", recipeHid);
            bannerAds();
            interstitialAd();
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }


    /**
     * Rebuilds every ingredient row and replaces both TextView lists, so old references held
     * elsewhere go stale.
     */
    public void addIngredients(LinearLayout mainLL) {
        mainLL.removeAllViews();
        Typeface ingr_font = AppUtils.getFontTypeFace(getApplicationContext());
        ingredients_num_and_unit = new ArrayList<TextView>();
        ingredients_name = new ArrayList<TextView>();
        for (int i = 0; i < ingredients.size(); i++) {
            HashMap<String, String> map = ingredients.get(i);
            LayoutInflater inflater = getLayoutInflater();
            // Inflating with a null parent drops the XML root's layout params. That is why
            // explicit LinearLayout params are set below for the rows that need margins.
            View child = inflater.inflate(R.layout.c_ingredients, null);
            TextView ingr_name = child.findViewById(R.id.tv_ingredient_name);
            TextView ingr_num = child.findViewById(R.id.tv_ingredient_amount);
            ingr_name.setText(map.get("ingredient_name") + " " + map.get("ingredient_comment"));
            ingredients_name.add(ingr_name);
            ImageView image_ingr = child.findViewById(R.id.img_ingredient);
            String unit_num = unitNum_ToDisplayableNum (map.get("unit_num"));
            String unitName = map.get("unit_name");
            // A unit_name of "0" marks a section header row rather than a measured ingredient.
            if (!unitName.equals("0")) {
                ingr_name.setTypeface(ingr_font, Typeface.NORMAL);
                ingr_num.setText(unit_num + " " + unitName);
                // Only when the first row is a regular ingredient does it get a top margin of
                // AppUtils.dpToPx(5, ...).
                if (i == 0) {
                    LinearLayout ll = (LinearLayout) child;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, AppUtils.dpToPx(5, getApplicationContext()), 0, 0);
                    ll.setLayoutParams(layoutParams);
                }
                ImageLoader.LoadImageWithDataCacheStrategy(Ac_Recipe.this, image_ingr, map.get("ingredient_img_thumb")
                        , R.drawable.ingredients, false);
            } else {
                // Header styling: grey background, no image, empty amount, centred bold 16sp name,
                // and margins above and below.
                child.setBackgroundColor(Color.parseColor("#f5f5f5"));
                image_ingr.setVisibility(View.GONE);
                ingr_num.setText("");
                ingr_name.setGravity(Gravity.CENTER);
                ingr_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                ingr_name.setTypeface(ingr_font, Typeface.BOLD);
                // These padding values are raw pixels, not sp or dp.
                ingr_name.setPadding(0, 5, 0, 5);
                LinearLayout ll = (LinearLayout) child;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, AppUtils.dpToPx(5,getApplicationContext()),
                        0, AppUtils.dpToPx(5,getApplicationContext()));
                ll.setLayoutParams(layoutParams);
            }
            // Header rows are added too, so list indexes stay aligned with ingredients.
            ingredients_num_and_unit.add(ingr_num);
            mainLL.addView(child);
        }
    }


    public void addSteps_FirstRemoveChild(LinearLayout mainLL, String stepss) {
        mainLL.removeAllViews();
        // Steps are separated by the literal "nnn". Trailing empty pieces are dropped by split,
        // but an empty string still yields one empty step.
        String[] steps = stepss.split("nnn");
        tvs_steps = new ArrayList<TextView>();
        for (int i = 0; i < steps.length; i++) {
            LayoutInflater inflater = getLayoutInflater();
            View child = inflater.inflate(R.layout.b_steps, null);
            TextView tv_step_content = child.findViewById(R.id.tv_steps_content);
            TextView tv_step_num = child.findViewById(R.id.tv_steps_num);
            // Step numbers are 1-based and pass through NumberFormatter.format.
            tv_step_num.setText(NumberFormatter.format(i + 1));
            tv_step_content.setText(steps[i]);
            float density = getResources().getDisplayMetrics().scaledDensity;
            // Reads the inflated size before setTvSizepixelsToSp changes it. For example, 42 px at
            // scaledDensity 3 gives 14.
            defaultDimenForSteps = (int) (tv_step_content.getTextSize() / density);
            setTvSizepixelsToSp(tv_step_content);
            tvs_steps.add(tv_step_content);
            mainLL.addView(child);
        }
    }


    /**
     * The label always shows newserving. If it equals servingNum, the stored amounts are
     * re-rendered unscaled, exactly as unitNum_ToDisplayableNum formats them.
     */
    public void changeIngrToNewOnes (int newserving) {
        ((TextView)findViewById(R.id.recipe_ingredientcard_tv_serving_num)).setText(NumberFormatter.format(newserving));
        if (servingNum != newserving && servingNum != 0) {
            // Example: servingNum 4 and newserving 6 give a ratio of 1.5.
            float ratio = (float) newserving / servingNum;
            for (int i = 0; i < ingredients.size(); i++) {
                String unit_num = ingredients.get(i).get("unit_num");
                try {
                    int num = Integer.parseInt(unit_num);
                    if (num != 0) {
                        // With ratio 1.5, "3" becomes 4.5, giving num_thou 4 and rem 5, shown as
                        // "4.5". The tenths digit is truncated, not rounded.
                        float scaled = num * ratio;
                        int num_thou = (int) scaled;
                        int rem = (int) (scaled * 10 % 10);
                        // Results above 10 drop the decimal: "8" at 1.5 is 12.0 and shows "12".
                        // Exactly 10.5 is not above 10 and still shows "10.5".
                        if (num_thou > 10) {
                            unit_num = NumberFormatter.format(num_thou);
                        } else if (rem != 0) {
                            unit_num = NumberFormatter.format(num_thou) + "." + NumberFormatter.format(rem);
                        } else {
                            unit_num = NumberFormatter.format(num_thou);
                        }
                    } else
                        unit_num = "";
                } catch (Exception e) {
                    if (unit_num.contains("/")) {
                        String[] units = unit_num.split("/");
                        if (units.length == 2) {
                            // Simple fractions become decimals: "1/2" at 1.5 gives 0.75, so
                            // num_thou 0 and rem 7, shown as "0.7".
                            float scaled = (float) stringToInt(units[0]) / stringToInt(units[1]) * ratio;
                            int num_thou = (int) scaled;
                            int rem = (int) (scaled * 10 % 10);
                            if (num_thou > 10) {
                                unit_num = NumberFormatter.format(num_thou);
                            } else if (rem != 0) {
                                unit_num = NumberFormatter.format(num_thou) + "." + NumberFormatter.format(rem);
                            } else {
                                unit_num = NumberFormatter.format(num_thou);
                            }
                        } else if (units.length == 3) {
                            // Mixed fractions such as "1/1/2" are only reformatted, not scaled.
                            unit_num = NumberFormatter.format(stringToInt(units[0])) + "," +
                                    NumberFormatter.format(stringToInt(units[1])) + "/" + NumberFormatter.format(stringToInt(units[2]));
                        }
                    } else if (unit_num.contains("-")) {
                        String[] units = unit_num.split("-");
                        if (units.length == 2) {
                            // A range collapses to its scaled midpoint: "2-4" at 1.5 gives (2+4)/2
                            // × 15 / 10 = 4.5, shown as "4.5".
                            float scaled = (stringToInt(units[0]) + stringToInt(units[1])) / 2.0F * (ratio * 10) / 10;
                            int num_thou = (int) scaled;
                            int rem = (int) (scaled * 10 % 10);
                            if (num_thou > 10) {
                                unit_num = NumberFormatter.format(num_thou);
                            } else if (rem != 0) {
                                unit_num = NumberFormatter.format(num_thou) + "." + NumberFormatter.format(rem);
                            } else {
                                unit_num = NumberFormatter.format(num_thou);
                            }
                        }
                    }
                }
                // Header rows keep an empty amount, matching addIngredients.
                String unitName = ingredients.get(i).get("unit_name");
                if (!unitName.equals("0")) {
                    ingredients_num_and_unit.get(i).setText(unit_num + " " + unitName);
                } else ingredients_num_and_unit.get(i).setText("");
            }
        }
        else {
            // Unscaled path. Amounts that are neither integers, fractions nor ranges are shown
            // raw.
            for (int i = 0; i < ingredients.size(); i++) {
                String unit_num = ingredients.get(i).get("unit_num");
                try {
                    int num = Integer.parseInt(unit_num);
                    if (num != 0) {
                        unit_num = NumberFormatter.format(num);
                    } else
                        unit_num = "";
                } catch (Exception e) {
                    if (unit_num.contains("/")) {
                        String[] units = unit_num.split("/");
                        if (units.length == 2) {
                            unit_num = NumberFormatter.format(stringToInt(units[0])) + "/" + NumberFormatter.format(stringToInt(units[1]));
                        } else if (units.length == 3) {
                            unit_num = NumberFormatter.format(stringToInt(units[0])) + "," + NumberFormatter.format(stringToInt(units[1])) +
                                    "/" + NumberFormatter.format(stringToInt(units[2]));
                        }
                    } else if (unit_num.contains("-")) {
                        String[] units = unit_num.split("-");
                        if (units.length == 2) {
                            unit_num = NumberFormatter.format(stringToInt(units[0])) + "-" + NumberFormatter.format(stringToInt(units[1]));
                        }
                    }
                }
                String unitName = ingredients.get(i).get("unit_name");
                if (!unitName.equals("0")) {
                    ingredients_num_and_unit.get(i).setText(unit_num + " " + unitName);
                } else ingredients_num_and_unit.get(i).setText("");
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The font size difference is saved in the background after the back navigation is
        // handled.
        super.onBackPressed();
        new SaveFontSizeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the transitions apply to this window from the start.
        initActivityTransitions();
        setContentView (R.layout.recipe);
        // The overlay is shown before loading starts so no half-filled content is visible.
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        new RecipeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }


    /**
     * Builds the share text: recipe name, recipe URL, ingredient heading with the serving count,
     * ingredient lines, numbered steps, other notes when present, then a footer. Amounts come from
     * the stored strings, so any rescaled display is not reflected, though servingNum is.
     */
    String prepareToShare() {
        String toshare = "";
        toshare += thisRecipe.get("name") + " در اپ نمونه" + "\n\n";

        toshare += Logger.recipeUrl(recipeHid) + "\n\n";

        toshare += "مواد لازم";
        toshare += " برای" + NumberFormatter.format(servingNum) + " نفر";
        toshare += "\n";

        Random rand = new Random();
        // nextInt(3) returns 0 to 2, so the extra site line is added in 1 of 3 shares.
        int  n = rand.nextInt(3);
        if (n == 0)
            toshare += "https://www.chefapp.example" + "\n";

        for (int i = 0; i < ingredients.size(); i++) {
            // Header rows omit the unit name. Their raw amount still goes through
            // unitNum_ToDisplayableNum, which turns "0" into an empty string.
            if (!ingredients.get(i).get("unit_name").equals("0"))
                toshare += ingredients.get(i).get("ingredient_name") + " " + ingredients.get(i).get("ingredient_comment") +
                        "  " +unitNum_ToDisplayableNum(ingredients.get(i).get("unit_num")) + " " +
                        ingredients.get(i).get("unit_name") + "\n";
            else
                toshare += ingredients.get(i).get("ingredient_name") + " " +  ingredients.get(i).get("ingredient_comment") +
                        "  " +unitNum_ToDisplayableNum(ingredients.get(i).get("unit_num")) + "\n";
        }

        // Uses the same "nnn" separator as addSteps_FirstRemoveChild, so shared numbering matches
        // the screen.
        String[] steps = thisRecipe.get("steps").split("nnn");
        // Reuses n. nextInt(20) gives a 1 in 20 chance of a second site line before the steps.
        n = rand.nextInt(20);
        if (n == 0)
            toshare += "https://www.chefapp.example" + "\n";

        toshare += "\nطرز تهیه\n";
        for (int i = 0; i < steps.length; i++) {
            toshare += NumberFormatter.format(i + 1) + "- " + steps[i] + "\n";
        }

        // The other-notes section is added only when other_notes is not an empty string.
        if(!thisRecipe.get("other_notes").equals("")) {
            toshare += "\n";
            toshare += "سایر نکات" + "\n";
            toshare += thisRecipe.get("other_notes");
        }

        toshare += "\n";

        // The footer is always appended, whichever random lines were added above.
        toshare += "\nمنبع :\u200cاپ نمونه\n" + "وبسایت :\u200c \n" + "https://www.chefapp.example";
        return toshare;
    }

    /*
     * Shows one recipe screen. RecipeLoadTask works out the recipe id in the background, either from a
     * VIEW intent's link or from the "hid" extra. It also reads the saved and liked state, several
     * per-recipe counters and the font-size offset from preferences. Back on the UI thread it sets up
     * the collapsing toolbar and loads the recipe from the database or the network. sendStuff wires
     * the comment composer, and its click handlers share sendCommentStarNum and the reply_to_* fields.
     * A scroll listener shows or hides the composer and loads more comment pages, guarded by
     * commentsNextUrl, canRequestMore and isLoadingMore.
     */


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
        // Any exception from the MentionAttacher setup is logged, and the rest of the screen keeps working.
        try {
            MentionAttacher mentionAttacher = new MentionAttacher(this, commentbox);
            mentionAttacher.attach();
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
        protected void onPreExecute() {
            super.onPreExecute();
            setupScrollListener();
        }

        @Override
        protected String doInBackground(String... params) {
            // Resets paging state and starts with an empty comment list for this load.
            canRequestMore = true;
            comments = new ArrayList<HashMap<String, String>>();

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
                    // Keeps only the text before the first slash, question mark or hash, e.g.
                    // "abc123/some-title" or "abc123?x=1" becomes "abc123".
                    if (recipeHid != null) {
                        recipeHid = recipeHid.split("[/?#]", 2)[0];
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
                    isThisRecipeLiked = RecipeLikes.isLiked(getApplicationContext(), recipeHid);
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

    /*
     * Runs the background work of a recipe screen on AsyncTask threads. It pages in comments with a
     * cursor and a retry button, reads cached recipe info to start the picture, step-picture and
     * suggestion loaders, turns ingredient names that match stored notes into clickable links, and
     * saves the font-size offset. The tasks share the activity's fields: comments holds every loaded
     * comment and its last entry drives the next page, while canRequestMore and isLoadingMore let only
     * one comment load run at a time. ingredients_name must be filled before IngredientLinkTask runs.
     */

	
	/**
	 * Loads one page of comments, appends it to comments, and adds the built views to ll_comments
	 * on the UI thread.
	 */
	private class CommentsLoadTask extends AsyncTask <String, Void, String> {
		ArrayList newComments;
		ArrayList commentViews;
		JSONArray comments_arr;
		String lastId = "0", lastApprovedDate = "0";
		boolean success = true;
		
		/**
		 * The cursor is read when the task is built, so it points after the newest comment held at
		 * that moment; with no comments it stays "0"/"0".
		 */
		CommentsLoadTask() {
			if(Ac_Recipe.this.comments != null && !Ac_Recipe.this.comments.isEmpty()) {
				lastId = Ac_Recipe.this.comments.get(Ac_Recipe.this.comments.size()-1).get("id");
				lastApprovedDate = Ac_Recipe.this.comments.get(Ac_Recipe.this.comments.size()-1).get("approved_date");
			}
		}
		
	@Override 
	protected void onPreExecute() {
		super.onPreExecute();
		if(NetworkUtils.isOnline(getApplicationContext()))
			((TextView)findViewById(R.id.tv_loading_more)).setVisibility(View.VISIBLE);
	}
	
	protected String doInBackground(String... params) {
		try {
 			// With no comments yet this is the first page, keyed by recipeHid; later pages fill
 			// the last comment's id and approved_date into commentsNextUrl. A null commentsNextUrl
 			// throws here and counts as a failure.
 			JSONObject json = HttpHelper.getJson(Ac_Recipe.this.comments.isEmpty()? "https://api.cookbook.example/v1/comment/recipe/@rec_hid".replace("@rec_hid", recipeHid) : commentsNextUrl.replace("@lid", lastId).replace("@lad", lastApprovedDate), null, Ac_Recipe.this);
 			
			int code = json.getInt("code");
			if(code == 200) { 
				comments_arr = json.getJSONArray("comments");
				
				newComments = new ArrayList<HashMap<String, String>>();
				try {
					for(int i = 0; i < comments_arr.length(); i++) {
						JSONObject jObj = comments_arr.getJSONObject(i);
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", jObj.getString("id"));
						map.put("approved_date", jObj.getString("approved_date"));
						map.put("translated_approved_date", Helper.stringToDate(jObj.getString("approved_date")));
						map.put("content", jObj.getString("content"));
						map.put("totp", jObj.getString("totp"));
						map.put("star", jObj.getString("star"));
						
						// A bad reply block only drops the reply data: replied_id becomes null and
						// the comment is still kept, though ru_* keys set before the error stay in
						// the map.
						try {
							if(!jObj.isNull("replied_id")) {
								map.put("replied_id", jObj.getString("replied_id"));
								JSONObject wUser = jObj.getJSONObject("replied_user");
								map.put("ru_name", wUser.getString("name"));
								map.put("ru_hid", wUser.getString("hid"));
								map.put("ru_color", wUser.getString("color"));
								map.put("ru_pic_url", wUser.getString("pic_url"));
							}
							else {
								map.put("replied_id", null);
							}
						} catch (Exception w_user_ex) {
							Logger.logSilently(w_user_ex);
							map.put("replied_id", null);
						}
						
						// A missing user object throws out of the loop, so the whole page is
						// rejected and nothing is appended.
						JSONObject user = jObj.getJSONObject("user");
						map.put("u_name", user.getString("name"));
						map.put("u_hid", user.getString("hid"));
						map.put("u_color", user.getString("color"));
						map.put("u_pic_url", user.getString("pic_url"));
						newComments.add(map);
					}
					
					// determine next_url 
					if(json.has("next_url")) { 
						canRequestMore = true;
						commentsNextUrl = json.getString("next_url"); 
					}
					else { 
						canRequestMore = false;
						commentsNextUrl = null;
					}
					
					// When opag is 1, more pages are assumed only after a full nonzero multiple of
					// 10: 10 or 20 comments keep canRequestMore true, while 7 or 0 clear it.
					if(json.has("opag") && json.getInt("opag") == 1) // paged response: more only after a full page of 10
						canRequestMore = (comments_arr.length() % 10 == 0 && comments_arr.length() != 0);
					
					// Appended only after every item has parsed, so a partial page never reaches
					// comments.
					Ac_Recipe.this.comments.addAll(newComments);
					commentViews = getCommentsViews(newComments);
				} catch(Exception e) {
					success = false;
					Logger.logSilently(e);
				}
 			}
			else {
				// A non-200 code also clears canRequestMore, so no retry controls appear; a thrown
				// exception leaves that flag as it was.
				success = false;
				canRequestMore = false;
			}
		} catch (Exception e1) {
			Logger.logSilently(e1);
			success = false;
		}

		return null;
	}
	
	protected void onPostExecute(String result) {
		try{
			if(success) { //i.e. success = true
				comment_retry_attempt = 0;
				
				// Checks the whole list, not just this page, so the empty note appears only when
				// no comment was ever loaded.
				if(Ac_Recipe.this.comments.isEmpty()) 
					findViewById(R.id.recipe_commentscard_tv_nocomment).setVisibility(View.VISIBLE);
				
				final LinearLayout comments_LL = findViewById(R.id.ll_comments);
				for(int i = 0; i < commentViews.size(); i++) { 
					View v = (View)commentViews.get(i);
					// commentViews and newComments are indexed together, so getCommentsViews must
					// return one view per comment in the same order.
					HashMap<String, String> map = (HashMap)newComments.get(i);
					
					//update user pic
					ImageLoader.LoadProfileImage(Ac_Recipe.this, ((CIMG3)v.findViewById(R.id.img_comment_upic_)), map.get("u_pic_url"));
					comments_LL.addView(v);
				}
			} 
			
			// The counter starts at 0 and rises once per failure. On the sixth failure it is above
			// 4 and canRequestMore is cleared, yet the retry controls are still shown and a click
			// sets the flag back to true.
			if(!success && canRequestMore) {
				if(comment_retry_attempt > 4)// maximum 5 attempts 
					canRequestMore = false;						
				comment_retry_attempt++;
				
				//initialize views and listeners
				final TextView retryView = findViewById(R.id.comments_tv_retry);
				View.OnClickListener retryListener = new View.OnClickListener() {
					@Override 
					public void onClick(View v) {
						if(NetworkUtils.ensureConnected(getApplicationContext())) {
							if(!isLoadingMore) {
								canRequestMore = true;
								retryView.setVisibility(View.GONE);
    							findViewById(R.id.comments_img_retry).setVisibility(View.GONE);
    							
    							// Set before execute so a second click cannot start another load
    							// while this one runs.
    							isLoadingMore = true;
    							new CommentsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}
					}
				};
				
				findViewById(R.id.comments_img_retry).setVisibility(View.VISIBLE);
				retryView.setVisibility(View.VISIBLE);

				findViewById(R.id.comments_img_retry).setOnClickListener(retryListener);
				retryView.setOnClickListener(retryListener);
			}
		} catch(Exception e) {
			Logger.logSilently(e);
		}
		
		// Runs on every path, even after a caught exception, so the loading state never stays
		// stuck.
		isLoadingMore = false;
		findViewById(R.id.tv_loading_more).setVisibility(View.GONE);
	}
}


	// reads the cached recipe info and starts loading pictures, step pictures and suggested recipes
	private class RecipeInfoTask extends AsyncTask<String, Void, String> {
		JSONArray pics_array, spics_array, sug_recipe_array;
		boolean success = true;

		/**
		 * A missing cache entry reads as the "none" sentinel and marks failure. Older payloads
		 * without "code" are judged by success == 1.
		 */
		protected String doInBackground(String... params) {
			try{
				SharedPreferences recipeFactShPref = getApplicationContext().getSharedPreferences("nrecipeinfos", Context.MODE_PRIVATE);
				String recipe_facts_json_str = recipeFactShPref.getString("nriall_"+recipeHid, "none");
				
				if(!recipe_facts_json_str.equals("none")) {
					final JSONObject recipe_facts_json = new JSONObject(recipe_facts_json_str);
					if(recipe_facts_json.has("code") ? (recipe_facts_json.getInt("code") == 200) : (recipe_facts_json.getInt("success") == 1)) {
						pics_array = recipe_facts_json.getJSONArray("pics");
						spics_array = recipe_facts_json.getJSONArray("step_pics");
						sug_recipe_array = null;
						try {
							// A missing sugrecipes array only leaves sug_recipe_array null; the
							// pictures still load.
							sug_recipe_array = recipe_facts_json.getJSONArray("sugrecipes");
						} catch (Exception e) { 
							Logger.logSilently(e);
						} // suggested recipes aren't loaded
					}
				}
				else { success = false; }
			}
			catch(Exception e){
				Logger.logSilently(e);
				success =  false;
			}
			return null;
		}

		/**
		 * On a cache hit the loaders start from cached arrays and, when online,
		 * RecipeInfoLoader(false) runs too. On a miss it runs RecipeInfoLoader(true) when online,
		 * or shows all three error states when offline.
		 */
		protected void onPostExecute(String result) {
			if(success) {
				new SpicsLoader(spics_array).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				
				/* ASYNC. | PICTURES ENQUEUE */
				new PicturesTask(pics_array).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				
				/* ASYNC. | SUGGEST SIMILAR RECIPES */
				if (sug_recipe_array != null) {
					new SuggestedRecipesTask(sug_recipe_array).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				}
				
				if(NetworkUtils.isOnline(getApplicationContext())) {
					new RecipeInfoLoader(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				}
			}
			else {
				if(NetworkUtils.isOnline(getApplicationContext())) 
					new RecipeInfoLoader(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				else {
					showSugRecipesError();
					showPicError("تلاش دوباره");
					showSPicError("تلاش دوباره");
				}
			}
		}
	}

	
	private class IngredientLinkTask extends AsyncTask<String, Void, String>{
		ArrayList ingred_array;
		ArrayList<String> notes_name;
		ArrayList<String> notes_content;
		ArrayList<String> notes_type;
		ArrayList<String> notes_id;
		ArrayList<TextView> tv_arr;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ingred_array = new ArrayList();
			for(int i = 0; i < ingredients_name.size(); i++) {
				ingred_array.add(ingredients_name.get(i).getText().toString());
			}
		}
		
		protected String doInBackground(String... params) {
			try {
				LocalDatabase db = new LocalDatabase(getApplicationContext());
				ArrayList notes_array = db.S();
				db.close();
				notes_name = new ArrayList<String>();
				notes_id = new ArrayList<String>();
				notes_content = new ArrayList<String>();
				notes_type = new ArrayList<String>();
				tv_arr = new ArrayList<TextView>();
				// Each note links to at most one ingredient: the first one that contains its name
				// as a whole word. For note "salt", "salt" matches exactly, "sea salt" by the
				// suffix rule and "salt water" by the prefix rule, while "saltpeter" passes the
				// contains check but fits no rule and is skipped.
				for(int i = 0; i < notes_array.size(); i++) {
					String note_name = (String) ( (HashMap<String, String>) notes_array.get(i)).get("name");
					for(int j = 0; j < ingredients_name.size(); j++) {
						String ingred = (String) ingred_array.get(j);
						if(!ingred.contains(note_name)) continue;
						
						if(ingred.equals(note_name)) {
							notes_name.add(note_name);
							notes_content.add(((HashMap<String, String>)notes_array.get(i)).get("content"));
							notes_type.add(((HashMap<String, String>)notes_array.get(i)).get("type"));
							notes_id.add(((HashMap<String, String>)notes_array.get(i)).get("id"));
							tv_arr.add((TextView) ingredients_name.get(j));
							// Removing the matched note shifts later notes down, so i-- revisits
							// this index; setting j to the size ends the ingredient scan for this
							// note.
							notes_array.remove(i);
							i--;
							j = ingredients_name.size();
						} else if(ingred.contains(" " + note_name +" ")) {
							notes_name.add(note_name);
							notes_content.add(((HashMap<String, String>)notes_array.get(i)).get("content"));
							notes_type.add(((HashMap<String, String>)notes_array.get(i)).get("type"));
							notes_id.add(((HashMap<String, String>)notes_array.get(i)).get("id"));
							tv_arr.add((TextView) ingredients_name.get(j));
							notes_array.remove(i);
							i--;
							j = ingredients_name.size();
						} else if(ingred.startsWith(note_name + " ")) {
							notes_name.add(note_name);
							notes_content.add(((HashMap<String, String>)notes_array.get(i)).get("content"));
							notes_type.add(((HashMap<String, String>)notes_array.get(i)).get("type"));
							notes_id.add(((HashMap<String, String>)notes_array.get(i)).get("id"));
							tv_arr.add((TextView) ingredients_name.get(j));
							notes_array.remove(i);
							i--;
							j = ingredients_name.size();
						} else if(ingred.endsWith(" " + note_name)) {
							notes_name.add(note_name);
							notes_content.add(((HashMap<String, String>)notes_array.get(i)).get("content"));
							notes_type.add(((HashMap<String, String>)notes_array.get(i)).get("type"));
							notes_id.add(((HashMap<String, String>)notes_array.get(i)).get("id"));
							tv_arr.add((TextView) ingredients_name.get(j));
							notes_array.remove(i);
							i--;
							j = ingredients_name.size();
						}
					}
				}
			} catch (Exception e) {
			}
			return null;
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// If the background pass failed before the lists were made, notes_name is null and
				// this throws into the catch below.
				if(notes_name.size() > 0) {
					for(int i = 0; i < notes_name.size(); i++) {
						TextView tv = (TextView) tv_arr.get(i);
						String tvText = ((TextView)tv_arr.get(i)).getText().toString();
						// The span covers the first occurrence of the name in the text, which is
						// not always the whole-word position that matched.
						int start = tvText.indexOf(notes_name.get(i));
						int end = start + notes_name.get(i).length();
						tv.setMovementMethod(LinkMovementMethod.getInstance());
						// Setting SPANNABLE is what makes the cast of getText() to Spannable below
						// valid.
						tv.setText(tvText, TextView.BufferType.SPANNABLE);
						Spannable newSpan = (Spannable) tv.getText();
						final int index = i;
						ClickableSpan clickableSpan = new ClickableSpan() {
							
						@Override
						public void onClick(View arg0) {
							
							// Type "1" opens a note dialog by id with a transparent background,
							// "0" opens another recipe using content as its hid, and "2" opens a
							// fixed article; any other type does nothing.
							if(notes_type.get(index).equals("1")){
								final Dialog noteDialog = new SnoteDialog(Ac_Recipe.this, notes_id.get(index));
								if(noteDialog.getWindow()!=null){
									noteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
									noteDialog.show();
									
								}
							}
							
							else if(notes_type.get(index).equals("0")) {
								Intent i = new Intent(Ac_Recipe.this, Ac_Recipe.class);
								i.putExtra("hid", notes_content.get(index));
								startActivity(i);
							}
							
							else if(notes_type.get(index).equals("2")){
								
								Intent in=new Intent(Ac_Recipe.this, Ac_Article.class);
								in.putExtra("id", "280");
								startActivity(in);
							}
							return;
							
						}
					    };
					    
					    newSpan.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					    newSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#3498db")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			} catch(Exception e) {
				Logger.logSilently(e);
			}
		}
	}

    /*
     * Shows the server-side details of one recipe screen. RecipeInfoLoader fetches the recipe info
     * JSON for recipeHid, caches the raw response in shared preferences and works out the like state,
     * like count, star average and vote count on a background thread. Its onPostExecute then starts
     * SpicsLoader, PicturesTask and SuggestedRecipesTask in parallel, fills the like, vote and star
     * views, and may start FetchAndCacheRecipeTask. SpicsLoader turns the step-picture array into a
     * list and builds either an empty state or a picture strip. Both loaders read the activity fields
     * recipeHid, thisRecipe and tvs_steps, so these must be set before either task runs.
     */


    /**
     * Loads the step pictures, the second picture card. It runs only after RecipeInfoLoader
     * succeeds and receives that task's step_pics array.
     */
    private class SpicsLoader extends AsyncTask<String, Void, String>
    {
        JSONArray picsArray;
        /**
         * Raw list filled by MediaPostUtils.parseMediaList on the worker thread and read only after onPostExecute, so no
         * other thread touches it meanwhile.
         */
        ArrayList pics = new ArrayList();

        /**
         * Starts true and is cleared by a null array, a false result from MediaPostUtils.parseMediaList or any exception.
         * onPostExecute uses it to choose between the card and the error view.
         */
        boolean succeeded = true;

        SpicsLoader(JSONArray stepPics)
        {
            picsArray = stepPics;
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                // fill pics from the step pics array
                if (picsArray != null)
                {
                    // A false return counts as failure just like an exception, so a partly filled
                    // list is never shown.
                    boolean parsed = MediaPostUtils.parseMediaList(Ac_Recipe.this, picsArray, pics);
                    if (!parsed)
                        succeeded = false;
                }
                else
                    succeeded = false;
            }
            catch (Exception e)
            {
                Logger.logSilently(e);
                succeeded = false;
            }

            return null;
        }

        protected void onPostExecute(String result)
        {
            if (succeeded)
            {
                int size = pics.size();
                // With no pictures the strip and send row are hidden and the "more" label becomes
                // the send entry point. With 1 or 2 pictures the send row stays hidden. With 3 or
                // more a separate send row with a plus icon is shown.
                if (size == 0)
                {
                    findViewById(R.id.recipe_spicscard_ll_send).setVisibility(View.GONE);

                    TextView noPic = findViewById(R.id.recipe_spicscard_tv_nospic);
                    noPic.setVisibility(View.VISIBLE);
                    final TextView moreButton = findViewById(R.id.recipe_spicscard_tv_more);
                    moreButton.setText("ارسال تصویر");
                    moreButton.setVisibility(View.VISIBLE);
                    moreButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Sending needs a signed-in user. Otherwise the D_LR dialog opens with
                            // the fixed message below.
                            if (UserSession.isLoggedIn(getApplicationContext()))
                            {
                                Dialog ssteps = new StepsDialog(Ac_Recipe.this,
                                        recipeHid, tvs_steps, thisRecipe.get("name"));
                                // Dialogs are shown only when they have a window. Their background
                                // is set to a fully transparent color first so that only the
                                // dialog's own layout is drawn.
                                if (ssteps.getWindow() != null)
                                {
                                    ssteps.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                    ssteps.show();
                                }
                            }
                            else
                            {
                                Dialog dlg = new D_LR(Ac_Recipe.this,
                                        "\u0628\u0631\u0627\u06cc \u0627\u0631\u0633\u0627\u0644 \u0639\u06a9\u0633 \u0628\u0627\u06cc\u062f \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u062e\u0648\u062f \u0634\u0648\u06cc\u062f.\n\u0627\u06af\u0631 \u0642\u0628\u0644\u0627 \u0639\u0636\u0648 \u0634\u062f\u0647 \u0627\u06cc\u062f \u0628\u0627 \u0644\u0645\u0633 \u0648\u0631\u0648\u062f\u060c \u0627\u062f\u0627\u0645\u0647 \u062f\u0647\u06cc\u062f \u062f\u0631 \u063a\u06cc\u0631 \u0627\u06cc\u0646\u0635\u0648\u0631\u062a \u0627\u0632 \u0637\u0631\u06cc\u0642 \u06af\u0632\u06cc\u0646\u0647 \u062b\u0628\u062a \u0646\u0627\u0645 \u0639\u0636\u0648 \u0634\u0648\u06cc\u062f.");
                                if (dlg.getWindow() != null)
                                {
                                    dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                    dlg.show();
                                }
                            }
                        }
                    });

                    // The empty strip is hidden so the no-picture text takes its place.
                    findViewById(R.id.recipe_spicscard_ll_spics).setVisibility(View.GONE);
                }
                else
                    {

                    // Example: 2 pictures hide the send row, so adding a picture is not offered
                    // from this card. 3 pictures show it.
                    if (pics.size()<3)
                        findViewById(R.id.recipe_spicscard_ll_send).setVisibility(View.GONE);
                    else
                    {
                        ImageView sendPic = findViewById(R.id.recipe_spicscard_img_sendspic);
                        sendPic.setImageResource(R.drawable.recipe_plus);
                        sendPic.setVisibility(View.VISIBLE);
                        TextView sendText = findViewById(R.id.recipe_spicscard_tv_send);
                        sendText.setText("ارسال تصویر");
                        sendText.setVisibility(View.VISIBLE);
                        findViewById(R.id.recipe_spicscard_ll_send).setVisibility(View.VISIBLE);

                        // Same login check as the empty-state button: signed-in users get the StepsDialog
                        // dialog, others the D_LR message.
                        findViewById(R.id.recipe_spicscard_ll_send).setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                if (UserSession.isLoggedIn(getApplicationContext()))
                                {
                                    Dialog ssteps = new StepsDialog(Ac_Recipe.this,
                                            recipeHid, tvs_steps, thisRecipe.get("name"));
                                    if (ssteps.getWindow() != null)
                                    {
                                        ssteps.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                        ssteps.show();
                                    }
                                }
                                else
                                {
                                    Dialog dlg = new D_LR(Ac_Recipe.this,
                                            "\u0628\u0631\u0627\u06cc \u0627\u0631\u0633\u0627\u0644 \u0639\u06a9\u0633 \u0628\u0627\u06cc\u062f \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u062e\u0648\u062f \u0634\u0648\u06cc\u062f.\n\u0627\u06af\u0631 \u0642\u0628\u0644\u0627 \u0639\u0636\u0648 \u0634\u062f\u0647 \u0627\u06cc\u062f \u0628\u0627 \u0644\u0645\u0633 \u0648\u0631\u0648\u062f\u060c \u0627\u062f\u0627\u0645\u0647 \u062f\u0647\u06cc\u062f \u062f\u0631 \u063a\u06cc\u0631 \u0627\u06cc\u0646\u0635\u0648\u0631\u062a \u0627\u0632 \u0637\u0631\u06cc\u0642 \u06af\u0632\u06cc\u0646\u0647 \u062b\u0628\u062a \u0646\u0627\u0645 \u0639\u0636\u0648 \u0634\u0648\u06cc\u062f.");
                                    if (dlg.getWindow() != null)
                                    {
                                        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                        dlg.show();
                                    }
                                }
                            }
                        });
                    }


                    PictureAdapter picAdapter = new PictureAdapter(Ac_Recipe.this, pics,
                            true);
                    RecyclerView recyclerView = findViewById(R.id.recyclerview_recipe_spics);
                    final LinearLayoutManager verticalLayoutmanager
                            = new LinearLayoutManager(Ac_Recipe.this, RecyclerView.HORIZONTAL, false);
                    // Reverse layout on a horizontal list starts the first item at the far edge
                    // and the list scrolls from there.
                    verticalLayoutmanager.setReverseLayout(true);
                    recyclerView.setLayoutManager(verticalLayoutmanager);
                    recyclerView.setAdapter(picAdapter);

                    findViewById(R.id.recipe_spicscard_ll_spics).setVisibility(View.VISIBLE);
                    final TextView moreButton = findViewById(R.id.recipe_spicscard_tv_more);
                    moreButton.setText("بیشتر");
                    moreButton.setVisibility(View.VISIBLE);
                    moreButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The "more" dialog opens only if ensureConnected returns true.
                            // Otherwise the tap has no visible effect here.
                            if (NetworkUtils.ensureConnected(getApplicationContext()))
                            {
                                Dialog modalDialog = new PictureStepsDialog(Ac_Recipe.this,
                                        recipeHid, tvs_steps, thisRecipe.get("name"));

                                if (modalDialog.getWindow() != null){
                                    modalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                    modalDialog.show();
                                }
                            }
                        }
                    });
                }

                // hide progress bar
                findViewById(R.id.progress_recipe_spics).setVisibility(View.GONE);
            }
            else
            {
                // On failure the progress bar is not hidden here. showSPicError gets the fixed
                // retry label.
                showSPicError("تلاش دوباره");
            }
        }

    } // end of SpicsLoader sub-class


    /**
     * Fetches the recipe info, the central loader whose success gates the two picture cards and
     * the suggestion list. Pass true to reset those cards to their loading state before the
     * request.
     */
    private class RecipeInfoLoader extends AsyncTask<String, Void, String>
    {
        JSONObject recipeJson;
        JSONObject userJson;
        JSONArray pics, stepPics, sugRecipes;
        /**
         * When false, onPreExecute leaves the card views as they are, for example when the cards
         * already show their loading state.
         */
        boolean showPicsCard;
        boolean succeeded = true;
        String starAvg;
        String responseText;

        RecipeInfoLoader(boolean showPicsCard)
        {
            this.showPicsCard = showPicsCard;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Every content view of both picture cards and the suggestion list is hidden and their
            // progress bars are shown, so old content doesn't stay visible while the new data
            // loads.
            if (showPicsCard)
            {
                // make loading pics text and button invisible
                findViewById(R.id.recipe_picscard_tv_nopic).setVisibility(View.GONE);
                findViewById(R.id.recipe_picscard_tv_more).setVisibility(View.GONE);
                findViewById(R.id.recipe_picscard_ll_pics).setVisibility(View.GONE);
                // make spicial-pic button invisible
                findViewById(R.id.recipe_picscard_ll_send).setVisibility(View.GONE);
                findViewById(R.id.recipe_picscard_tv_send).setVisibility(View.GONE);
                findViewById(R.id.recipe_picscard_img_sendpic).setVisibility(View.GONE);
                // show loading recipe pic progress bar
                findViewById(R.id.progress_recipe_pics).setVisibility(View.VISIBLE);

                // make loading pics text and button invisible
                findViewById(R.id.recipe_spicscard_tv_nospic).setVisibility(View.GONE);
                findViewById(R.id.recipe_spicscard_tv_more).setVisibility(View.GONE);
                findViewById(R.id.recipe_spicscard_ll_spics).setVisibility(View.GONE);
                // make spicial-pic button invisible
                findViewById(R.id.recipe_spicscard_ll_send).setVisibility(View.GONE);
                findViewById(R.id.recipe_spicscard_tv_send).setVisibility(View.GONE);
                findViewById(R.id.recipe_spicscard_img_sendspic).setVisibility(View.GONE);
                // show loading spics progress bar
                findViewById(R.id.progress_recipe_spics).setVisibility(View.VISIBLE);

                findViewById(R.id.ll_sugrecipes).setVisibility(View.GONE);
                findViewById(R.id.progress_recipe_sugrecipes).setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                // The @rec_hid placeholder is replaced with the recipe id. A null recipeHid would
                // make replace throw, and the outer catch would record a failure.
                String theUrl = "https://api.papillonchef.com/v1/recipe/info/@rec_hid";
                theUrl = theUrl.replace("@rec_hid", recipeHid);

                responseText = HttpHelper.getRawString(theUrl, null, getApplicationContext());

                JSONObject jsonResponse = new JSONObject(responseText);

                // A code other than 200 leaves recipeJson null, so the has() call below throws
                // into the outer catch and the task reports failure. sugrecipes has its own try
                // because that key is optional, while a missing pics or step_pics key fails the
                // whole load.
                if (jsonResponse.getInt("code") == 200)
                {
                    recipeJson = jsonResponse.getJSONObject("recipe");
                    userJson = jsonResponse.getJSONObject("user");
                    pics = jsonResponse.getJSONArray("pics");
                    stepPics = jsonResponse.getJSONArray("step_pics");
                    try
                    {
                        sugRecipes = jsonResponse.getJSONArray("sugrecipes");
                    }
                    catch (Exception e)
                    {
                        Logger.logSilently(e);
                    }
                }

                // The raw response is stored under "nriall_" plus the recipe id whatever the
                // response code, before the like state is examined.
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("nrecipeinfos",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("nriall_"+ recipeHid, responseText);
                editor.apply();

                // update is_liked state

                if (recipeJson.has("is_liked"))
                {
                    // The server's answer replaces the local like record in both directions: a
                    // liked recipe goes to RecipeLikes.setLikedOnServer, an unliked one to RecipeLikes.setNotLikedOnServer. Without the key, RecipeLikes.isLiked
                    // supplies the local value instead.
                    isThisRecipeLiked = recipeJson.getBoolean("is_liked");
                    if (isThisRecipeLiked)
                        RecipeLikes.setLikedOnServer(getApplicationContext(), recipeHid);
                    else
                        RecipeLikes.setNotLikedOnServer(getApplicationContext(), recipeHid);
                }
                else
                {
                    isThisRecipeLiked = RecipeLikes.isLiked(getApplicationContext(), recipeHid);
                }

                try
                {
                    int likeNum = 0;
                    try
                    {
                        // A missing or non-numeric like_num leaves likeNum at 0 and doesn't abort
                        // the load.
                        likeNum = Integer.parseInt(recipeJson.getString("like_num"));
                    }
                    catch (Exception ignored)
                    {

                    }

                    // SharedPrefs holding like nums
                    SharedPreferences likeNumPref = PrefsProvider.getSharedPreferences_likenum_recipes(getApplicationContext());

                    // if retrieved like num is not 0, then update recipeLikeNum
                    // and update SharedPrefs
                    if (likeNum != 0)
                    {
                        recipeLikeNum = likeNum;
                        // update SharedPrefs
                        likeNumPref.edit().putInt(recipeHid, recipeLikeNum).apply();
                    }
                    // otherwise, a liked recipe has at least one like
                    else if (isThisRecipeLiked)
                    {
                        recipeLikeNum = 1;
                        // update SharedPrefs
                        likeNumPref.edit().putInt(recipeHid, recipeLikeNum).apply();
                    }


                    // star avg and star num
                    SharedPreferences starAvgPref = PrefsProvider.getStarPrefs(getApplicationContext());

                    try
                    {
                        // A missing star_avg falls back to the fixed string "0.1". Either value is
                        // written to the PrefsProvider.getStarPrefs preferences and later given to loadRatingStars.
                        starAvg = recipeJson.getString("star_avg");
                    }
                    catch (JSONException e)
                    {
                        starAvg = "0.1";
                    }

                    starAvgPref.edit().putString(recipeHid, starAvg).apply();

                    int starNum = 0;

                    try
                    {
                        // A zero or unparsable star_num leaves recipeNumOfVotes and the
                        // "starNumPref" entry unchanged, so a vote count from an earlier load is
                        // kept.
                        starNum = Integer.parseInt(recipeJson.getString("star_num"));
                    }
                    catch (Exception ignored)
                    {
                    }

                    if (starNum != 0)
                    {
                        recipeNumOfVotes = starNum;
                        SharedPreferences prefs2 = getSharedPreferences("starNumPref",
                                Context.MODE_PRIVATE);
                        prefs2.edit().putInt(recipeHid, starNum).apply();
                    }
                }
                catch (Exception e)
                {
                    Logger.logSilently(e);
                    // A failure while reading likes or stars marks the whole load failed, even
                    // though the response is already cached and the like state updated.
                    succeeded = false;
                }
            }
            catch (Exception e)
            {
                Logger.logSilently(e);
                succeeded = false;
            }

            return null;
        }

        /**
         * On success the three child loaders run in parallel on the thread pool, so their cards
         * may fill in any order. On failure all three sections show their error views instead.
         */
        protected void onPostExecute(String result)
        {
            if (succeeded)
            {
                // run spics async task
                new SpicsLoader(stepPics).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // run download pictures async task
                new PicturesTask(pics).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // run suggested recipes async task
                if (sugRecipes != null)
                    new SuggestedRecipesTask(sugRecipes).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    findViewById(R.id.progress_recipe_sugrecipes).setVisibility(View.GONE);

                // One try covers the like, vote, star and freshness updates, so an exception stops
                // the rest of them but not the user-info block below.
                try
                {
                    // update like number
                    TextView likeNumTV = findViewById(R.id.tv_like_num);
                    String formatedLikeNum = NumberFormatter.formatRank(recipeLikeNum);
                    likeNumTV.setText(formatedLikeNum);

                    // update like button to solid or empty heart
                    ImageView likeBtnIV = findViewById(R.id.img_acbar_like);
                    ImageView heartIV = findViewById(R.id.img_heart_big);
                    setLikeButtons(likeBtnIV, heartIV);

                    TextView numOfVotesTV = findViewById(R.id.recipe_maincard_tv_star_num_of_votes);
                    // The vote count is formatted by NumberFormatter.format and wrapped in parentheses.
                    numOfVotesTV.setText("(" + NumberFormatter.format(recipeNumOfVotes) + ")");

                    loadRatingStars(starAvg);

                    // run fetch and cache recipe async task if the server copy is newer
                    int updatedat = Integer.parseInt(thisRecipe.get("updated_at")) + 3600 * 2 + 1;
                    if (Integer.parseInt(recipeJson.getString("updated_at")) > updatedat)
                        new FetchAndCacheRecipeTask().executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                }
                catch (Exception e)
                {
                    Logger.logSilently(e);
                }

                // update user info
                if (isRecipeLoadedFromDB)
                {
                    try
                    {
                        // update user info
                        String userName = userJson.getString("name");
                        String userHid = userJson.getString("hid");
                        String userPicUrl = userJson.getString("pic_url");
                        String userColor = userJson.getString("color");

                        TextView displayNameTV = findViewById(R.id.recipe_maincard_tv_user_displayname);
                        ImageView userPicIV = findViewById(R.id.recipe_maincard_img_user_pic);
                        displayNameTV.setText(userName);
                        ImageLoader.LoadProfileImage(Ac_Recipe.this,
                                userPicIV, userPicUrl);
                        // The name label and the picture share one listener, and each tap opens
                        // Ac_UP with the four captured user values.
                        View.OnClickListener userLSent = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent profilev = new Intent(Ac_Recipe.this, Ac_UP.class);
                                profilev.putExtra("name", userName);
                                profilev.putExtra("hid", userHid);
                                profilev.putExtra("color", userColor);
                                profilev.putExtra("pic_url", userPicUrl);
                                startActivity(profilev);
                            }
                        };
                        displayNameTV.setOnClickListener(userLSent);
                        userPicIV.setOnClickListener(userLSent);

                        // Storing the author in thisRecipe lets later code reuse them without
                        // another request.
                        thisRecipe.put("u_name", userName);
                        thisRecipe.put("u_hid", userHid);
                        thisRecipe.put("u_color", userColor);
                        thisRecipe.put("u_pic_url", userPicUrl);

                        // The database write runs off the UI thread. s1 is called only when hasFullRecipe
                        // reports the recipe as present, and an exception in hasFullRecipe or s1 skips
                        // close() and is only logged.
                        new AsyncTask<Void, Void, String>() {
                            @Override
                            protected String doInBackground(Void... params) {
                                try {
                                    LocalDatabase dbHelper = new LocalDatabase(getApplicationContext());
                                    boolean hasRecipe = dbHelper.hasFullRecipe(recipeHid);
                                    if (hasRecipe)
                                        dbHelper.s1(userName, userHid,
                                                userColor, userPicUrl, recipeHid);
                                    dbHelper.close();
                                } catch (Exception e) {
                                    Logger.logSilently(e);
                                }

                                return null;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null);
                    }
                    catch (Exception e)
                    {
                        Logger.logSilently(e);
                    }
                }
            }
            else
            {
                // All three sections are switched to their error state so the user can retry each
                // one. The labels are fixed strings.
                showSugRecipesError();
                showPicError("تلاش دوباره");
                showSPicError("تلاش دوباره");
            }
        }
    } // end of the RecipeInfoLoader sub-class

    /*
     * Ac_Recipe is an activity that shows a recipe and fills parts of its screen from background
     * tasks. Each task does its parsing or network work in doInBackground, records the outcome in its
     * own success flag, and updates the views on the UI thread in onPostExecute. The suggested-recipes
     * and pictures tasks take a JSONArray and fill horizontal RecyclerViews. SendCommentTask posts a
     * comment or star rating and parses the returned comment into a map. All of them read the
     * activity's recipeHid, thisRecipe and reply_to_comment_id, so these must be set before a task
     * runs or a click listener fires.
     */
    /**
     * Its package-private fields are the state shared with the inner task classes and the click
     * listeners they install.
     */

    /**
     * Converts the suggested-recipes array into a list through RecipeListParser.parse off the main thread, then
     * shows or hides the suggestions card.
     */
    private class SuggestedRecipesTask extends AsyncTask<String, String, String> {
        JSONArray recipesArray;
        ArrayList recipes;
        boolean success = true;

        SuggestedRecipesTask(JSONArray recipesArray) {
            super();
            this.recipesArray = recipesArray;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // A null array counts as failure, so onPostExecute leaves both suggestion views as
                // they were and only hides the spinner.
                if (this.recipesArray != null) {
                    recipes = new ArrayList();
                    RecipeListParser.parse(getApplicationContext(), this.recipesArray, recipes);
                } else {
                    success = false;
                }
            } catch (Exception e) {
                ir.zendatia.papillon.papillonchef.Logger.logSilently(e);
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String msg) {
            // recipes is only read when success is true, and success stays true only after the
            // list was created, so size() cannot hit a null list.
            if (success) {
                if (recipes.size() == 0) {
                    findViewById(R.id.maincard_sugrecipes).setVisibility(View.GONE);
                    findViewById(R.id.ll_sugrecipes).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.maincard_sugrecipes).setVisibility(View.VISIBLE);
                    RecipeAdapter adapter = new RecipeAdapter(Ac_Recipe.this, recipes);
                    RecyclerView recyclerView = findViewById(R.id.recyclerview_recipe_sugrecipes);
                    LinearLayoutManager layoutManager
                            = new LinearLayoutManager(Ac_Recipe.this, LinearLayoutManager.HORIZONTAL, false);
                    // Together with HORIZONTAL, reverse layout places the first item at the right
                    // end and scrolls from right to left.
                    layoutManager.setReverseLayout(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    findViewById(R.id.ll_sugrecipes).setVisibility(View.VISIBLE);
                }
            }
            // The spinner is hidden on every outcome, including failure.
            findViewById(R.id.progress_recipe_sugrecipes).setVisibility(View.GONE);
        }

    }


    /**
     * Converts the pictures array through MediaPostUtils.parseMediaList, then lays out the pictures card with different
     * controls depending on how many pictures came back.
     */
    private class PicturesTask extends AsyncTask<String, String, String> {
        JSONArray picturesArray;
        ArrayList pictures;
        boolean success = true;

        PicturesTask(JSONArray picturesArray){
            super();
            this.picturesArray = picturesArray;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                if (picturesArray != null) {
                    pictures = new ArrayList();
                    // MediaPostUtils.parseMediaList reporting false counts as failure, just like a null array or an
                    // exception.
                    if (!MediaPostUtils.parseMediaList(Ac_Recipe.this, picturesArray, pictures))
                        success = false;
                } else {
                    success = false;
                }
            } catch (Exception e) {
                ir.zendatia.papillon.papillonchef.Logger.logSilently(e);
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String msg) {
            if (success) {
                // With no pictures, the send row and picture list are hidden and the no-picture
                // text is shown. The "more" text is reused as an upload button instead of a link
                // to more pictures.
                if (pictures.size() == 0) {
                    findViewById(R.id.recipe_picscard_ll_send).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.recipe_picscard_tv_nopic)).setVisibility(View.VISIBLE);
                    TextView moreTV = findViewById(R.id.recipe_picscard_tv_more);
                    moreTV.setText("ارسال تصویر");
                    moreTV.setVisibility(View.VISIBLE);
                    moreTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A logged-in user goes straight to Ac_UploadPicture with the recipe's
                            // hid and name. Anyone else gets the D_LR dialog with the message below.
                            if (UserSession.isLoggedIn(getApplicationContext())) {
                                Intent intent = new Intent(Ac_Recipe.this, Ac_UploadPicture.class);
                                intent.putExtra("hid", recipeHid);
                                intent.putExtra("name", thisRecipe.get("name"));
                                Ac_Recipe.this.startActivity(intent);
                            } else {
                                android.app.Dialog customDialog = new D_LR(
                                        Ac_Recipe.this,
                                        "برای ارسال عکس باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید."
                                );

                                // The dialog is shown only when it has a window; the transparent
                                // background lets its own layout supply the visible frame.
                                if (customDialog.getWindow() != null) {
                                    customDialog.getWindow().setBackgroundDrawable(
                                            new ColorDrawable(Color.TRANSPARENT));
                                    customDialog.show();
                                }
                            }
                        }
                    });
                    findViewById(R.id.recipe_picscard_ll_pics).setVisibility(View.GONE);
                } else {
                    // Example counts: with 1 or 2 pictures the send row is hidden; with 3 or 4 it
                    // is shown with the plus icon, and "more" is hidden; with 5 or more both the
                    // send row and "more" are shown.
                    if (pictures.size() < 3) {
                        findViewById(R.id.recipe_picscard_ll_send).setVisibility(View.GONE);
                    } else {
                        ImageView imgSend = findViewById(R.id.recipe_picscard_img_sendpic);
                        imgSend.setImageResource(R.drawable.recipe_plus);
                        imgSend.setVisibility(View.VISIBLE);
                        TextView tvSend = findViewById(R.id.recipe_picscard_tv_send);
                        tvSend.setText("ارسال تصویر");
                        tvSend.setVisibility(View.VISIBLE);
                        findViewById(R.id.recipe_picscard_ll_send).setVisibility(View.VISIBLE);
                        // This listener repeats the same login check as the empty-list case, but
                        // it is attached to the whole send row.
                        findViewById(R.id.recipe_picscard_ll_send).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (UserSession.isLoggedIn(getApplicationContext())) {
                                    Intent intent = new Intent(Ac_Recipe.this, Ac_UploadPicture.class);
                                    intent.putExtra("hid", recipeHid);
                                    intent.putExtra("name", thisRecipe.get("name"));
                                    Ac_Recipe.this.startActivity(intent);
                                } else {
                                    android.app.Dialog customDialog = new D_LR(
                                            Ac_Recipe.this,
                                            "برای ارسال عکس باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید."
                                    );

                                    if (customDialog.getWindow() != null) {
                                        customDialog.getWindow().setBackgroundDrawable(
                                                new ColorDrawable(Color.TRANSPARENT));
                                        customDialog.show();
                                    }
                                }
                            }
                        });
                    }
                    // The final constructor argument is false; what that flag controls is decided
                    // inside PictureAdapter.
                    PictureAdapter adapter = new PictureAdapter(Ac_Recipe.this, pictures, false);
                    RecyclerView recyclerView = findViewById(R.id.recyclerview_recipe_pics);
                    LinearLayoutManager layoutManager
                            = new LinearLayoutManager(Ac_Recipe.this, LinearLayoutManager.HORIZONTAL, false);
                    layoutManager.setReverseLayout(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    findViewById(R.id.recipe_picscard_ll_pics).setVisibility(View.VISIBLE);
                    // Five is the threshold for offering the full list. The click opens the tabs
                    // screen with type 3, but only when NetworkUtils.ensureConnected returns true.
                    if (pictures.size() >= 5) {
                        TextView moreTV = findViewById(R.id.recipe_picscard_tv_more);
                        moreTV.setText("بیشتر");
                        moreTV.setVisibility(View.VISIBLE);
                        moreTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (NetworkUtils.ensureConnected(getApplicationContext())) {
                                    Intent intent = new Intent(Ac_Recipe.this, FragAc_Tabs_Pictures_And_Recipes.class);
                                    intent.putExtra("hid", recipeHid);
                                    intent.putExtra("name", thisRecipe.get("name"));
                                    intent.putExtra("type", 3);
                                    Ac_Recipe.this.startActivity(intent);
                                }
                            }
                        });
                    } else {
                        findViewById(R.id.recipe_picscard_tv_more).setVisibility(View.GONE);
                    }
                }
                // On success the spinner is hidden here. On failure showPicError receives the
                // retry label, and this line does not hide the spinner.
                findViewById(R.id.progress_recipe_pics).setVisibility(View.GONE);
            } else {
                showPicError("تلاش دوباره");
            }
        }
    }

    /**
     * Sends a comment and/or star rating for this recipe, optionally as a reply.
     *
     * Background send whose fields feed showResult: content is the sent text, comment is the
     * returned map or null, and star is the local rating (0 for none, 1..5 otherwise).
     *
     * Swaps the send icon for the progress indicator before running; showResult swaps them
     * back.
     */
    private class SendCommentTask extends AsyncTask<String, String, String> {
        /**
         * content may be null, meaning no text is sent. It is sent as-is, with no trimming or
         * length check here.
         */
        String content;

        /**
         * Zero means no rating; any other value is sent as its decimal string, without range
         * checking here.
         */
        int star;

        /**
         * Holds the server's message whenever the response has a code and a message, on both
         * success and failure codes.
         */
        String errorMessage;

        /**
         * Stays null unless a 200 response carries a comment that parses completely; success can
         * therefore be true while comment is null.
         *
         * Raw map, so every value is cast to String at each get. A null value selects the fallback
         * card built from content and star.
         */
        HashMap comment;

        /**
         * Starts true, so showResult takes the success path unless the flag is cleared before
         * onPostExecute runs.
         */
        boolean success = true;

        SendCommentTask(String content, int star){
            super();
            this.content = content;
            this.star = star;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.progress_send).setVisibility(View.VISIBLE);
            findViewById(R.id.image_send).setVisibility(View.GONE);
        }

        /**
         * Runs off the main thread and only delegates to postComment with the execute arguments.
         * Its returned string is what onPostExecute receives.
         */
        @Override
        protected String doInBackground(String... params) {
            return postComment(params);
        }

        /**
         * The send itself, run by doInBackground on the background thread.
         */
        protected String postComment(String... params) {
            JSONObject jsonResult;
            int code;
            try {
                // With neither a rating nor text, the task fails without a request. Example: star
                // 4 and content null sends only recipe_hid and star "4".
                if (star != 0 || content != null) {
                    HashMap<String,String> _params = new HashMap<>();
                    _params.put("recipe_hid", recipeHid);
                    if(content != null)
                        _params.put("content", content);
                    if(reply_to_comment_id != null)
                        _params.put("replied_id", reply_to_comment_id);
                    if(star!=0)
                        _params.put("star", "" + star);
                    jsonResult = HttpHelper.postWithParams(
                            "https://api.cookbook.example/v1/comment/send-for-recipe",
                            _params, getApplicationContext());
                    // Both code and message are read before code is checked, so a response missing
                    // either throws and is handled as a failure by the outer catch.
                    code = jsonResult.getInt("code");
                    errorMessage = jsonResult.getString("message");
                    if (code == 200){
                        // This inner try keeps parse errors in the returned comment from affecting
                        // success: the post is still treated as sent, and comment becomes null.
                        try {
                            if (jsonResult.has("comment")){
                                JSONObject comment_json = jsonResult.getJSONObject("comment");
                                comment = new HashMap();
                                comment.put("id", comment_json.getString("id"));
                                comment.put("approved_date", comment_json.getString("approved_date"));
                                comment.put("translated_approved_date",
                                        Helper.stringToDate(comment_json.getString("approved_date")));
                                comment.put("content", comment_json.getString("content"));
                                comment.put("totp", comment_json.getString("totp"));
                                comment.put("star", comment_json.getString("star"));
                                // A nested try lets bad reply data clear only replied_id instead
                                // of discarding the whole comment. Any ru_ keys already put before
                                // the failure stay in the map.
                                try {
                                    if (!comment_json.isNull("replied_id")) {
                                        comment.put("replied_id",
                                                comment_json.getString("replied_id"));

                                        JSONObject ruser_json = comment_json.getJSONObject("replied_user");
                                        comment.put("ru_name", ruser_json.getString("name"));
                                        comment.put("ru_hid", ruser_json.getString("hid"));
                                        comment.put("ru_color", ruser_json.getString("color"));
                                        comment.put("ru_pic_url", ruser_json.getString("pic_url"));
                                    } else {
                                        // A JSON null replied_id is stored as a Java null key
                                        // value, so readers see the key as present with a null
                                        // value.
                                        comment.put("replied_id", null);
                                    }
                                }catch (Exception ex){
                                    ir.zendatia.papillon.papillonchef.Logger.logSilently(ex);
                                    comment.put("replied_id", null);
                                }
                                // The user object is required. If it or any of its fields is
                                // missing, the exception reaches the inner catch and the whole
                                // comment is dropped.
                                JSONObject user_json = comment_json.getJSONObject("user");
                                comment.put("u_name", user_json.getString("name"));
                                comment.put("u_hid", user_json.getString("hid"));
                                comment.put("u_color", user_json.getString("color"));
                                comment.put("u_pic_url", user_json.getString("pic_url"));
                            }
                        }catch (Exception e){
                            comment = null;
                            ir.zendatia.papillon.papillonchef.Logger.logSilently(e);
                        }
                    } else {
                        // Any code other than 200 fails, and errorMessage then holds the server's
                        // explanation.
                        success = false;
                    }
                }else{
                    success = false;
                }
            }catch (Exception e){
                // Exceptions from the request itself or from reading code or message end up here.
                ir.zendatia.papillon.papillonchef.Logger.logSilently(e);
                success = false;
            }
            return null;
        }

        /**
         * Runs on the main thread, which is why all view changes are made inside showResult.
         */
        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        /**
         * The result string is not read. The branch taken depends on success, comment and
         * errorMessage. The last two statements sit outside the outer try, so the send icon is
         * always restored, even after an exception.
         */
        protected void showResult(String result) {
            try {
                if (success) {
                    // Checked before the new card is added. With zero loaded comments the
                    // placeholder is still visible and would otherwise sit beside the first card.
                    if (comments.size() == 0)
                        findViewById(R.id.recipe_commentscard_tv_nocomment).setVisibility(View.GONE);
                    reply_to_comment_id = null;
                    reply_to_comment_user_hid = null;
                    findViewById(R.id.ll_replying).setVisibility(View.GONE);
                    // Holds the user's newly sent cards. Adding at index 0 further down keeps the
                    // newest one on top.
                    ViewGroup ll = findViewById(R.id.ll_mycomment);
                    LayoutInflater li = getLayoutInflater();
                    // Inflated with a null parent. Layout params are assigned when addView
                    // attaches the card.
                    final View v = li.inflate(R.layout.c_comment_recipe, null);
                    // Reply and report actions are hidden on the user's own fresh card.
                    v.findViewById(R.id.tv_comment_reply_to_this_comment).setVisibility(View.GONE);
                    v.findViewById(R.id.tv_comments_report_this_comment).setVisibility(View.GONE);
                    if (comment != null) {
                        // PrefsProvider.getLikePrefs yields SharedPreferences. Both prefs and the editor are captured by
                        // the like listener below, which keeps per-comment like state there.
                        SharedPreferences prefs = PrefsProvider.getLikePrefs(getApplicationContext());
                        final SharedPreferences.Editor editor = prefs.edit();
                        // Inner guard: a missing or non-String value throws here and is logged.
                        // The card is still added afterwards, possibly only partly filled.
                        try {
                            TextView tv_dispname = v.findViewById(R.id.tv_comment_dispname);
                            final QuabeMexAutoLinkTextView tv_content = v.findViewById(R.id.tv_comment_content);
                            final TextView tv_reply = v.findViewById(R.id.tv_comment_reply);
                            final TextView tv_date = v.findViewById(R.id.tv_comment_date);
                            final TextView tv_tot = v.findViewById(R.id.tv_comment_tot);
                            CIMG3 img_upic = v.findViewById(R.id.img_comment_upic_);
                            final ImageView img_plus = v.findViewById(R.id.comment_img_plus);
                            final ImageView s1 = v.findViewById(R.id.star_1);
                            final ImageView s2 = v.findViewById(R.id.star_2);
                            final ImageView s3 = v.findViewById(R.id.star_3);
                            final ImageView s4 = v.findViewById(R.id.star_4);
                            final ImageView s5 = v.findViewById(R.id.star_5);
                            View cnt_rl = v.findViewById(R.id.rl_cnt);
                            View cnt_ll = v.findViewById(R.id.ll_cnt);
                            View card_view = v.findViewById(R.id.card_view);
                            final String id = (String) comment.get("id");
                            String u_pic_url = (String) comment.get("u_pic_url");
                            ImageLoader.LoadProfileImage(Ac_Recipe.this, img_upic, u_pic_url);
                            tv_dispname.setText((String) comment.get("u_name"));
                            // The name and the photo open Ac_UP with the same four author fields
                            // (name, hid, pic_url, color) taken from the returned map.
                            tv_dispname.setOnClickListener(v12 -> {
                                Intent intent = new Intent(Ac_Recipe.this, Ac_UP.class);
                                intent.putExtra("name", (String) comment.get("u_name"));
                                intent.putExtra("hid", (String) comment.get("u_hid"));
                                intent.putExtra("pic_url", (String) comment.get("u_pic_url"));
                                intent.putExtra("color", (String) comment.get("u_color"));
                                startActivity(intent);
                            });
                            img_upic.setOnClickListener(v1 -> {
                                Intent intent = new Intent(Ac_Recipe.this, Ac_UP.class);
                                intent.putExtra("name", (String) comment.get("u_name"));
                                intent.putExtra("hid", (String) comment.get("u_hid"));
                                intent.putExtra("pic_url", (String) comment.get("u_pic_url"));
                                intent.putExtra("color", (String) comment.get("u_color"));
                                startActivity(intent);
                            });
                            // Tags the text view with the comment id and the "comment_recipe" kind
                            // before the text is set.
                            tv_content.setSource(id, "comment_recipe");
                            tv_content.setText((String) comment.get("content"));
                            // One long-press listener is shared by the card and its text. It opens
                            // CommentOptionsDialog with the comment and the recipe owner's hid; the OnCommentActionListener callback onSuccess()
                            // hides this card. Returning true consumes the long press.
                            View.OnLongClickListener l = view -> {
                                Dialog dialog = new CommentOptionsDialog(Ac_Recipe.this, comment, thisRecipe.get("u_hid"), new OnCommentActionListener() {
                                    @Override
                                    public void onSuccess() {
                                        v.setVisibility(View.GONE);
                                    }
                                });
                                // The dialog is shown only when it has a window, with the window
                                // background set to transparent first.
                                if (dialog.getWindow() != null) {
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.show();
                                }
                                return true;
                            };
                            card_view.setOnLongClickListener(l);
                            tv_content.setOnLongClickListener(l);
                            // The date row appears only when the returned map carries
                            // translated_approved_date; otherwise it is removed from the layout.
                            String txt = (String) comment.get("translated_approved_date");
                            if (txt != null) {
                                tv_date.setVisibility(View.VISIBLE);
                                tv_date.setText(txt);
                            } else {
                                tv_date.setVisibility(View.GONE);
                            }
                            // The like total starts hidden, so a fresh card shows no count until
                            // it is liked.
                            tv_tot.setVisibility(View.GONE);
                            // A present replied_id adds a label naming ru_name. Tapping that label
                            // opens the replied-to user's profile from the ru_ fields, not the
                            // author's.
                            if (comment.get("replied_id") != null) {
                                tv_reply.setVisibility(View.VISIBLE);
                                tv_reply.setText("در پاسخ به " + comment.get("ru_name") + " :");
                                tv_reply.setOnClickListener(v13 -> {
                                    Intent intent = new Intent(Ac_Recipe.this, Ac_UP.class);
                                    intent.putExtra("name", (String) comment.get("ru_name"));
                                    intent.putExtra("hid", (String) comment.get("ru_hid"));
                                    intent.putExtra("pic_url", (String) comment.get("ru_pic_url"));
                                    intent.putExtra("color", (String) comment.get("ru_color"));
                                    startActivity(intent);
                                });
                            } else {
                                tv_reply.setVisibility(View.GONE);
                                tv_reply.setOnClickListener(null);
                            }
                            // The like icon always starts off here, whatever is stored under this
                            // id.
                            img_plus.setImageResource(R.drawable.comment_like_off);
                            img_plus.setOnClickListener(view -> {
                                img_plus.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
                                // ids_tosend is a comma-separated list that grows on every tap,
                                // both like and unlike. The same id can therefore appear more than
                                // once.
                                String ids_tosend = prefs.getString("ids_tosend", "");
                                int tot = 0;
                                // A missing or non-numeric totp leaves tot at 0.
                                try {
                                    tot = Integer.parseInt((String) comment.get("totp"));
                                } catch (Exception ignore) {
                                }
                                // The int stored under the comment id is 1 when liked. Any other
                                // value, including the default 0, is treated as not liked.
                                if (prefs.getInt(id, 0) != 1) {
                                    // With stored 0 the total becomes tot + 1; for example, totp
                                    // "3" gives 4. The floor of 1 ensures a like never shows a
                                    // zero count.
                                    int newtot = tot + 1 - prefs.getInt(id, 0);
                                    if (newtot <= 0) {
                                        newtot = 1;
                                    }
                                    tv_tot.setText(NumberFormatter.format(newtot));
                                    tv_tot.setVisibility(View.VISIBLE);
                                    // The new total is written back into the map, so the next tap
                                    // starts from it. After liking to 4, unliking gives 3.
                                    comment.put("totp", "" + newtot);
                                    ids_tosend += id + ",";
                                    editor.putString("ids_tosend", ids_tosend);
                                    // The like flag and the queue go through one editor. apply()
                                    // persists both without blocking the tap.
                                    editor.putInt(id, 1);
                                    editor.apply();
                                    img_plus.setImageResource(R.drawable.comment_like_on);
                                } else {
                                    // Unliking subtracts one and floors at 0. At 0 the count is
                                    // hidden; for example, totp "1" becomes 0 and disappears.
                                    int newtot = tot - 1;
                                    if (newtot < 0) newtot = 0;
                                    if (newtot > 0) {
                                        tv_tot.setText(NumberFormatter.format(newtot));
                                        tv_tot.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_tot.setVisibility(View.GONE);
                                    }
                                    comment.put("totp", "" + newtot);
                                    img_plus.setImageResource(R.drawable.comment_like_off);
                                    ids_tosend += id + ",";
                                    editor.putString("ids_tosend", ids_tosend);
                                    editor.putInt(id, 0);
                                    editor.apply();
                                }
                            });
                            // The content area shows only for non-empty text. A null content
                            // throws here and is caught by the inner handler.
                            if (!((String) comment.get("content")).equals("")) {
                                cnt_ll.setVisibility(View.VISIBLE);
                                cnt_rl.setVisibility(View.VISIBLE);
                            } else {
                                cnt_ll.setVisibility(View.GONE);
                                cnt_rl.setVisibility(View.GONE);
                            }
                            // A star value of "-1" hides all five stars. Values "1".."5" map to
                            // star_num 4..0, which counts the unlit stars. For example, "4" gives
                            // 1, so the first four are lit and the fifth is off. Any other string
                            // keeps star_num at -1.
                            String star_txt = (String) comment.get("star");
                            if (!star_txt.equals("-1")) {
                                s1.setVisibility(View.VISIBLE);
                                s2.setVisibility(View.VISIBLE);
                                s3.setVisibility(View.VISIBLE);
                                s4.setVisibility(View.VISIBLE);
                                s5.setVisibility(View.VISIBLE);
                                int star_num = -1;
                                switch (star_txt) {
                                    case "1":
                                        star_num = 4;
                                        break;
                                    case "2":
                                        star_num = 3;
                                        break;
                                    case "3":
                                        star_num = 2;
                                        break;
                                    case "4":
                                        star_num = 1;
                                        break;
                                    case "5":
                                        star_num = 0;
                                        break;
                                }
                                // Lights 5 minus star_num stars from the left. The default case,
                                // reached by -1, draws all five off.
                                switch (star_num) {
                                    case 0:
                                        s1.setImageResource(R.drawable.star_on);
                                        s2.setImageResource(R.drawable.star_on);
                                        s3.setImageResource(R.drawable.star_on);
                                        s4.setImageResource(R.drawable.star_on);
                                        s5.setImageResource(R.drawable.star_on);
                                        break;
                                    case 1:
                                        s1.setImageResource(R.drawable.star_on);
                                        s2.setImageResource(R.drawable.star_on);
                                        s3.setImageResource(R.drawable.star_on);
                                        s4.setImageResource(R.drawable.star_on);
                                        s5.setImageResource(R.drawable.star_off);
                                        break;
                                    case 2:
                                        s1.setImageResource(R.drawable.star_on);
                                        s2.setImageResource(R.drawable.star_on);
                                        s3.setImageResource(R.drawable.star_on);
                                        s4.setImageResource(R.drawable.star_off);
                                        s5.setImageResource(R.drawable.star_off);
                                        break;
                                    case 3:
                                        s1.setImageResource(R.drawable.star_on);
                                        s2.setImageResource(R.drawable.star_on);
                                        s3.setImageResource(R.drawable.star_off);
                                        s4.setImageResource(R.drawable.star_off);
                                        s5.setImageResource(R.drawable.star_off);
                                        break;
                                    case 4:
                                        s1.setImageResource(R.drawable.star_on);
                                        s2.setImageResource(R.drawable.star_off);
                                        s3.setImageResource(R.drawable.star_off);
                                        s4.setImageResource(R.drawable.star_off);
                                        s5.setImageResource(R.drawable.star_off);
                                        break;
                                    default:
                                        s1.setImageResource(R.drawable.star_off);
                                        s2.setImageResource(R.drawable.star_off);
                                        s3.setImageResource(R.drawable.star_off);
                                        s4.setImageResource(R.drawable.star_off);
                                        s5.setImageResource(R.drawable.star_off);
                                        break;
                                }
                            } else {
                                s1.setVisibility(View.GONE);
                                s2.setVisibility(View.GONE);
                                s3.setVisibility(View.GONE);
                                s4.setVisibility(View.GONE);
                                s5.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            Logger.logSilently(e);
                        }
                    } else { // no comment data returned: show the sent content as the current user's comment
                        // Without returned data the rating is cleared and the star box hidden, so
                        // the next comment starts unrated. The author shown is the signed-in user
                        // from UserSession.
                        sendCommentStarNum = 0;
                        findViewById(R.id.ll_starsbox).setVisibility(View.GONE);
                        TextView tv_dispname = v.findViewById(R.id.tv_comment_dispname);
                        final QuabeMexAutoLinkTextView tv_content = v.findViewById(R.id.tv_comment_content);
                        CIMG3 img_upic = v.findViewById(R.id.img_comment_upic_);
                        View.OnClickListener l = v14 -> {
                            Intent intent = new Intent(Ac_Recipe.this, Ac_UP.class);
                            intent.putExtra("name", UserSession.getName(getApplicationContext()));
                            intent.putExtra("hid", UserSession.getHid(getApplicationContext()));
                            intent.putExtra("pic_url", UserSession.getPicUrl(getApplicationContext()));
                            intent.putExtra("color", UserSession.getColor(getApplicationContext()));
                            startActivity(intent);
                        };
                        img_upic.setOnClickListener(l);
                        tv_dispname.setOnClickListener(l);
                        // Unlike the returned-data card, no picture URL is passed here; only the
                        // image view is handed to ImageLoader.LoadMyProfileImage.
                        ImageLoader.LoadMyProfileImage(Ac_Recipe.this, img_upic);
                        View tv_date = v.findViewById(R.id.tv_comment_date);
                        View tv_tot = v.findViewById(R.id.tv_comment_tot);
                        tv_dispname.setText(UserSession.getName(getApplicationContext()));
                        tv_content.setText(content);
                        tv_date.setVisibility(View.GONE);
                        tv_tot.setVisibility(View.GONE);
                        // The like button is hidden because this card has no comment id to key the
                        // like state on.
                        View img_plus = v.findViewById(R.id.comment_img_plus);
                        img_plus.setVisibility(View.GONE);
                        View cnt_rl = v.findViewById(R.id.rl_cnt);
                        View cnt_ll = v.findViewById(R.id.ll_cnt);
                        // Null or empty sent text hides the content area instead of showing a
                        // blank bubble.
                        if (content == null || content.equals("")) {
                            cnt_ll.setVisibility(View.GONE);
                            cnt_rl.setVisibility(View.GONE);
                        } else {
                            cnt_ll.setVisibility(View.VISIBLE);
                            cnt_rl.setVisibility(View.VISIBLE);
                        }
                        final ImageView s1 = v.findViewById(R.id.star_1);
                        final ImageView s2 = v.findViewById(R.id.star_2);
                        final ImageView s3 = v.findViewById(R.id.star_3);
                        final ImageView s4 = v.findViewById(R.id.star_4);
                        final ImageView s5 = v.findViewById(R.id.star_5);
                        // Here star is the local rating and lights that many stars directly; for
                        // example, 3 lights three. The server mapping above is inverted by
                        // comparison. A value of 0 hides the stars, and values outside 1..5 draw
                        // all five off.
                        if (star != 0) {
                            s1.setVisibility(View.VISIBLE);
                            s2.setVisibility(View.VISIBLE);
                            s3.setVisibility(View.VISIBLE);
                            s4.setVisibility(View.VISIBLE);
                            s5.setVisibility(View.VISIBLE);
                            switch (star) {
                                case 1:
                                    s1.setImageResource(R.drawable.star_on);
                                    s2.setImageResource(R.drawable.star_off);
                                    s3.setImageResource(R.drawable.star_off);
                                    s4.setImageResource(R.drawable.star_off);
                                    s5.setImageResource(R.drawable.star_off);
                                    break;
                                case 2:
                                    s1.setImageResource(R.drawable.star_on);
                                    s2.setImageResource(R.drawable.star_on);
                                    s3.setImageResource(R.drawable.star_off);
                                    s4.setImageResource(R.drawable.star_off);
                                    s5.setImageResource(R.drawable.star_off);
                                    break;
                                case 3:
                                    s1.setImageResource(R.drawable.star_on);
                                    s2.setImageResource(R.drawable.star_on);
                                    s3.setImageResource(R.drawable.star_on);
                                    s4.setImageResource(R.drawable.star_off);
                                    s5.setImageResource(R.drawable.star_off);
                                    break;
                                case 4:
                                    s1.setImageResource(R.drawable.star_on);
                                    s2.setImageResource(R.drawable.star_on);
                                    s3.setImageResource(R.drawable.star_on);
                                    s4.setImageResource(R.drawable.star_on);
                                    s5.setImageResource(R.drawable.star_off);
                                    break;
                                case 5:
                                    s1.setImageResource(R.drawable.star_on);
                                    s2.setImageResource(R.drawable.star_on);
                                    s3.setImageResource(R.drawable.star_on);
                                    s4.setImageResource(R.drawable.star_on);
                                    s5.setImageResource(R.drawable.star_on);
                                    break;
                                default:
                                    s1.setImageResource(R.drawable.star_off);
                                    s2.setImageResource(R.drawable.star_off);
                                    s3.setImageResource(R.drawable.star_off);
                                    s4.setImageResource(R.drawable.star_off);
                                    s5.setImageResource(R.drawable.star_off);
                                    break;
                            }
                        } else {
                            s1.setVisibility(View.GONE);
                            s2.setVisibility(View.GONE);
                            s3.setVisibility(View.GONE);
                            s4.setVisibility(View.GONE);
                            s5.setVisibility(View.GONE);
                        }
                    }
                    // Both branches insert at index 0, so the newest card is first in
                    // ll_mycomment.
                    ll.addView(v, 0);
                    // The input is cleared and the keyboard closed only on success. After a
                    // failure the typed text stays in place.
                    EditText et = findViewById(R.id.comment_edittext);
                    et.setText("");
                    Ac_Picture.hideSoftKeyboard(Ac_Recipe.this, et);
                    // A message can come with a successful send and is then shown as a long toast
                    // after the card is added.
                    if (errorMessage != null)
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    // On failure, any errorMessage is shown as a toast; without one, Alerts.showDefault is
                    // called with the application context.
                    if (errorMessage != null)
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                    else {
                        Alerts.showDefault(getApplicationContext());
                    }
                }
            } catch (Exception e) {
                // Errors from the whole result handling are logged and then fall through, so the
                // progress indicator below is still swapped back.
                Logger.logSilently(e);
            }
            // Hides the spinner and shows the send icon again, in every outcome.
            findViewById(R.id.progress_send).setVisibility(View.GONE);
            findViewById(R.id.image_send).setVisibility(View.VISIBLE);
        }
    }

    /*
     * Shows the outcome of sending a recipe comment and adds the new comment card to the screen.
     * SendCommentTask hands its execute arguments to postComment on a background thread. On the main
     * thread, showResult reads the task's success, errorMessage, comment, content and star fields. On
     * success it inflates a c_comment_recipe card and inserts it at the top of ll_mycomment. The card
     * is built from the returned comment map or, when that map is null, from the sent text, the star
     * count and the signed-in user's UserSession data. Likes are toggled locally in SharedPreferences,
     * keyed by comment id, and each tapped id is appended to the "ids_tosend" string.
     */

    /*
     * Loads one recipe, identified by recipeHid, into the activity's shared fields: thisRecipe,
     * ingredients and categories. They are filled from local storage through LocalDatabase, or remotely through
     * getRecipeMethod. Each AsyncTask does its reading and writing in doInBackground and touches views
     * only in onPostExecute on the UI thread. Save, delete and refresh claim isEditingRecipe at the
     * start and clear it when they finish; one that finds it set, or the saved state wrong for it,
     * does nothing and reports failure. Saving writes the ingredients and categories lists, so one of
     * the load tasks must have filled them first.
     */


    private class LoadRecipeFromDbTask extends AsyncTask<String, Integer, String> {
        /**
         * Starts true and turns false only when the catch block runs.
         */
        boolean succeeded = true;

        @Override
        protected String doInBackground(String... params) {
            try {
                LocalDatabase db = new LocalDatabase(getApplicationContext());
                thisRecipe = db.getRecipe(recipeHid);
                ingredients = db.l0(recipeHid);
                categories = db.k(recipeHid);
                db.close();
                //Put some important data into thisRecipe:
                if (thisRecipe_User != null) {
                    thisRecipe.put("u_name", thisRecipe_User.get("u_name"));
                    thisRecipe.put("u_hid", thisRecipe_User.get("u_hid"));
                    thisRecipe.put("u_color", thisRecipe_User.get("u_color"));
                    thisRecipe.put("u_pic_url", thisRecipe_User.get("u_pic_url"));
                }
                // Runs after the user fields are merged, so doStar_andStypeStuff sees them; it
                // runs on the background thread.
                doStar_andStypeStuff(thisRecipe);
            } catch (Exception e) {
                succeeded = false;
            }
            return null;
        }

        protected void onPostExecute(String res) {
            try {
                if (succeeded) {
                    // Marked as loaded only on success, just before the views are filled.
                    isRecipeLoadedFromDB = true;
                    LoadRecipeIntoViews();
                } else
                    show_error("مشکلی پیش آمده است.", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.logTodo();
                            onBackPressed();
                        }
                    });
            } catch (Exception e) {
                // Errors while filling views are only logged, so the activity keeps running.
                Logger.logSilently(e);
            }
        }
    }


    private class DeleteRecipeTask extends AsyncTask<String, Integer, String> {
        boolean succeeded = true;
        boolean showToast;

        DeleteRecipeTask(boolean showToastOnFinish) {
            this.showToast = showToastOnFinish;
        }

        protected String doInBackground(String... params) {
            // Refused when nothing is saved or another task holds the flag; with showToast true
            // only the failure toast appears.
            if (!isRecipeSaved() || isEditingRecipe) {
                succeeded = false;
                return null;
            }
            isEditingRecipe = true;
            try {
                LocalDatabase db = new LocalDatabase(getApplicationContext());
                db.deleteRecipeIngredients(recipeHid);
                HashMap<String, String> recipeDetail = db.getRecipe(recipeHid);
                db.i1(recipeHid, recipeDetail);
                db.close();
            } catch (Exception e) {
                Logger.logSilently(e);
                succeeded = false;
            }
            return null;
        }

        protected void onPostExecute(String res) {
            // The icon, flag and PrefsProvider.setRecipeDeletedByUser call change only on success; the toasts depend on showToast.
            if (succeeded) {
                isRecipeSavedInDB = false;
                ImageView icon = findViewById(R.id.img_acbar_save);
                icon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
                icon.setImageResource(R.drawable.save_off);
                if (showToast)
                    Toast.makeText(getApplicationContext(), "طرز تهیه حذف شد", Toast.LENGTH_LONG).show();
                PrefsProvider.setRecipeDeletedByUser(getApplicationContext(), recipeHid);
            } else if (showToast)
                Toast.makeText(getApplicationContext(), "مشکلی در حذف طرز تهیه پیش آمد ، دوباره امتحان کنید", Toast.LENGTH_LONG).show();
            // Cleared on both the success and the failure path.
            isEditingRecipe = false;
        }
    }


    private class SaveRecipeTask extends AsyncTask<String, Integer, String> {
        boolean succeeded = true;
        boolean showToast;

        SaveRecipeTask(boolean showToastOnFinish) {
            this.showToast = showToastOnFinish;
        }

        protected String doInBackground(String... params) {
            // The mirror of delete: refused when the recipe is already saved or the flag is held.
            synchronized (Ac_Recipe.this) {
                if (isRecipeSaved() || isEditingRecipe) {
                    succeeded = false;
                    return null;
                }
                isEditingRecipe = true;
            }
            try {
                LocalDatabase db = new LocalDatabase(getApplicationContext());
                db.j1(recipeHid);
                db.deleteRecipeCategories(recipeHid);
                db.deleteRecipeIngredients(recipeHid);
                //insert categories & ingredients maps
                for (HashMap<String, String> catInfo : categories) {
                    if (!db.w(catInfo.get("id")))
                        db.insertCategory(catInfo);
                    db.f(catInfo.get("id"), recipeHid);
                }
                // Ingredients and units follow the same pattern: insertIngredient (with "0" as last argument)
                // only when ingredientExists is false, insertUnit only when D1 is false, then addRecipeIngredient always.
                for (HashMap<String, String> thisInfo : ingredients) {
                    if (!db.ingredientExists(thisInfo.get("ingredient_id")))
                        db.insertIngredient(thisInfo.get("ingredient_id"), thisInfo.get("ingredient_name"),
                                thisInfo.get("ingredient_is_group"), thisInfo.get("ingredient_img_thumb"), "0");
                    if (!db.D1(thisInfo.get("unit_id")))
                        db.insertUnit(thisInfo.get("unit_id"), thisInfo.get("unit_name"));
                    db.addRecipeIngredient(thisInfo.get("ingredient_id"), thisInfo.get("ingredient_comment"),
                            recipeHid, thisInfo.get("unit_id"), thisInfo.get("unit_num"));
                }
                // The recipe map itself is written with insertRecipe after its categories and ingredients.
                db.insertRecipe(thisRecipe);
                db.close();
            } catch (Exception e) {
                Logger.logSilently(e);
                succeeded = false;
            }
            return null;
        }

        protected void onPostExecute(String res) {
            if (succeeded) {
                isRecipeSavedInDB = true;
                ImageView icon = findViewById(R.id.img_acbar_save);
                icon.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
                icon.setImageResource(R.drawable.save_on);
                if (showToast)
                    Toast.makeText(getApplicationContext(), "طرز تهیه ذخیره شد", Toast.LENGTH_LONG).show();
            } else if (showToast)
                Toast.makeText(getApplicationContext(), "مشکلی در ذخیره طرز تهیه پیش آمد ، دوباره امتحان کنید", Toast.LENGTH_LONG).show();
            // Cleared whether the save succeeded or not.
            isEditingRecipe = false;
        }
    }


    /**
     * Refreshes a recipe that is already saved: fetches it again and rewrites the local copy,
     * unlike save, which writes the lists already loaded.
     */
    private class FetchAndCacheRecipeTask extends AsyncTask<String, Integer, String> {
        String errorMessage;
        boolean succeeded = true;
        /**
         * Results stay in these fields until onPostExecute, so the shared fields and views change
         * only after the whole refresh succeeds.
         */
        HashMap fetchedRecipe;
        ArrayList fetchedIngredients;
        ArrayList fetchedCategories;

        @Override
        protected String doInBackground(String... params) {
            // Re-reads the saved state, so for an unsaved recipe the task is a no-op.
            isRecipeSavedInDB = isRecipeSaved();
            if (!isRecipeSavedInDB || isEditingRecipe) {
                succeeded = false;
                return null;
            }
            isEditingRecipe = true;
            try {
                fetchedRecipe = new HashMap<>();
                fetchedIngredients = new ArrayList<>();
                fetchedCategories = new ArrayList<>();
                // getRecipeMethod fills the three containers and returns null on success; any
                // other return counts as failure.
                errorMessage = getRecipeMethod(fetchedRecipe, fetchedIngredients, fetchedCategories);
                if (errorMessage == null) {
                    LocalDatabase db = new LocalDatabase(getApplicationContext());
                    // Unlike SaveRecipeTask, j1 is not called here, and the recipe is written
                    // later with l1(fetchedRecipe, recipeHid) rather than insertRecipe.
                    db.deleteRecipeCategories(recipeHid);
                    db.deleteRecipeIngredients(recipeHid);
                    //insert categories & ingredients & units maps
                    for (HashMap ThisCategory : (ArrayList<HashMap>) fetchedCategories) {
                        if (!db.w((String) ThisCategory.get("id")))
                            db.insertCategory(ThisCategory);
                        else
                            db.x(ThisCategory);
                        db.f((String) ThisCategory.get("id"), recipeHid);
                    }
                    // Ingredients ingredientExists already finds are passed to s0 with null as last argument;
                    // units that D1 finds go to E1.
                    for (HashMap ThisIngredient : (ArrayList<HashMap>) fetchedIngredients) {
                        if (!db.ingredientExists((String) ThisIngredient.get("ingredient_id")))
                            db.insertIngredient((String) ThisIngredient.get("ingredient_id"), (String) ThisIngredient.get("ingredient_name"),
                                    (String) ThisIngredient.get("ingredient_is_group"),
                                    (String) ThisIngredient.get("ingredient_img_thumb"), "0");
                        else
                            db.s0((String) ThisIngredient.get("ingredient_id"), (String) ThisIngredient.get("ingredient_name"),
                                    (String) ThisIngredient.get("ingredient_is_group"),
                                    (String) ThisIngredient.get("ingredient_img_thumb"), null);
                        if (!db.D1((String) ThisIngredient.get("unit_id")))
                            db.insertUnit((String) ThisIngredient.get("unit_id"), (String) ThisIngredient.get("unit_name"));
                        else
                            db.E1((String) ThisIngredient.get("unit_id"), (String) ThisIngredient.get("unit_name"));
                        db.addRecipeIngredient((String) ThisIngredient.get("ingredient_id"), (String) ThisIngredient.get("ingredient_comment"),
                                recipeHid, (String) ThisIngredient.get("unit_id"), (String) ThisIngredient.get("unit_num"));
                    }

                    db.l1(fetchedRecipe, recipeHid);
                    db.close();
                    // Any failure above throws into the catch block, so succeeded is still true
                    // here and doStar_andStypeStuff runs once all writes are done.
                    if (succeeded)
                        doStar_andStypeStuff(fetchedRecipe);
                } else
                    succeeded = false;
            } catch (Exception e) {
                Logger.logSilently(e);
                succeeded = false;
            }
            return null;
        }

        protected void onPostExecute(String res) {
            try {
                if (succeeded) {
                    // The fetched data replaces the shared fields only here, on the UI thread.
                    thisRecipe = fetchedRecipe;
                    ingredients = fetchedIngredients;
                    categories = fetchedCategories;
                    // Uses LoadRecipeDataIntoViews(false), not LoadRecipeIntoViews as the other
                    // load paths do.
                    LoadRecipeDataIntoViews(false);
                }
            } catch (Exception e) {
                Logger.logSilently(e);
            }
            isEditingRecipe = false;
        }
    }


    private class FetchRecipeTask extends AsyncTask<String, Integer, String> {
        String errorMessage;
        boolean succeeded = true;

        @Override
        protected String doInBackground(String... params) {
            try {
                // Fresh containers are assigned before the fetch, so after a failure the shared
                // fields may be partly filled.
                thisRecipe = new HashMap<>();
                ingredients = new ArrayList<>();
                categories = new ArrayList<>();
                errorMessage = getRecipeMethod(thisRecipe, ingredients, categories);
                if (errorMessage == null)
                    doStar_andStypeStuff(thisRecipe);
                else
                    succeeded = false;
            } catch (Exception e) {
                Logger.logSilently(e);
                succeeded = false;
            }
            return null;
        }

        protected void onPostExecute(String res) {
            if (succeeded) {
                LoadRecipeIntoViews();
                //save recipe automatically, as soon as opened, if requested by settings:
                if (!isRecipeSavedInDB && !PrefsProvider.isRecipeDeletedByUser(getApplicationContext(), recipeHid)) {
                    int save_mode = PrefsProvider.getAutomaticSaveRecipeSetting(getApplicationContext());
                    switch (save_mode) {
                        case 2://برگزیده ها
                            if (thisRecipe.get("editors_choice").equals("1"))
                                new SaveRecipeTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case 3://همه
                            new SaveRecipeTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                    }
                }
            } else {
                // A null message means an exception, not a message from getRecipeMethod, so the
                // text shown depends on whether the device is online.
                if (errorMessage == null) {
                    if (!NetworkUtils.isOnline(getApplicationContext()))
                        errorMessage = "ارتباط با اینترنت برقرار نیست.";
                    else
                        errorMessage = "تلاش دوباره";
                }
                show_error(errorMessage, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        retryLoad(v);
                    }

                    // A click while offline does nothing; online, it shows the loading view and
                    // starts a new FetchRecipeTask, since an AsyncTask cannot be run twice.
                    private void retryLoad(View v) {
                        if (NetworkUtils.isOnline(getApplicationContext())) {
                            show_loading();
                            new FetchRecipeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                });
            }
        }
    }
}

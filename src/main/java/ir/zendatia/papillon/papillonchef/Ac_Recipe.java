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
import ir.tapsell.plus.NumberFormatter;
import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import ir.zendatia.papillon.papillonchef.ui.components.autolink.QuabeMexAutoLinkTextView;
import ir.zendatia.papillon.papillonchef.util2.CIMG3;
import ir.tapsell.plus.Ss;
import ir.tapsell.plus.oH;

import java.util.ArrayList;
import java.util.HashMap;

public class Ac_Recipe extends AppCompatActivity {

    boolean isEditingRecipe = false;
    boolean isRecipeSavedInDB = false;
    boolean isThisRecipeLiked = false;
    /**
     * Serving count, starting at 0; it is not changed by the code shown here.
     */
    public int servingNum = 0;
    /**
     * These three defaults match case 0 of doStar_andStypeStuff, so anything drawn before that
     * method runs shows the person icon and label.
     */
    public String sTypeTitle = " نفر";
    int sTypeImg_blue = R.drawable.st_person_blue;
    int sTypeImg_gray = R.drawable.st_person;
    int fontSize_dif = 0;
    int defaultDimenForSteps = 14;
    boolean isFromUrl = false;
    String recipeHid;
    HashMap<String, String> thisRecipe;

    boolean allowedToLoadComments = false;
    ArrayList<TextView> tvs_steps;
    ArrayList<TextView> ingredients_name;
    ArrayList<TextView> ingredients_num_and_unit;
    int sendCommentStarNum = 0;
    /**
     * Set together with the next field when a comment's reply button is tapped. Both stay null for
     * a top-level comment.
     */
    String reply_to_comment_id;
    /**
     * Hid of the author being replied to. canSendComment compares it with the signed-in user's hid
     * to refuse self-replies.
     */
    String reply_to_comment_user_hid;
    boolean isRecipeLoadedFromDB = false;
    int comment_retry_attempt = 0;
    String commentsNextUrl = null;

    // for private note
    String privateNote = null;


    ArrayList<HashMap<String, String>> ingredients;
    ArrayList<HashMap<String, String>> comments;
    ArrayList<HashMap<String, String>> categories;
    HashMap<String, String> thisRecipe_User;
    boolean isLoadingMore;
    boolean canRequestMore;
    int recipeLikeNum = 0;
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
        TextView tv_const = (TextView) findViewById(R.id.tv_comment_replied_to_name);
        ImageView img_const = (ImageView) findViewById(R.id.img_comment_replied_to_pic);
        for (int i = 0; i < comment_list.size(); i++) {
            View comment_view = getLayoutInflater().inflate(R.layout.c_comment_recipe, null);
            TextView tv1 = (TextView) comment_view.findViewById(R.id.tv_comment_dispname);
            QuabeMexAutoLinkTextView tv11 = (QuabeMexAutoLinkTextView) comment_view.findViewById(R.id.tv_comment_content);
            TextView tv2 = (TextView) comment_view.findViewById(R.id.tv_comment_reply);
            TextView tv3 = (TextView) comment_view.findViewById(R.id.tv_comment_date);
            TextView like_num = (TextView) comment_view.findViewById(R.id.tv_comment_tot);
            TextView reply_this = (TextView) comment_view.findViewById(R.id.tv_comment_reply_to_this_comment);
            TextView report_this = (TextView) comment_view.findViewById(R.id.tv_comments_report_this_comment);
            CIMG3 pic = (CIMG3) comment_view.findViewById(R.id.img_comment_upic_);
            ImageView plus_img = (ImageView) comment_view.findViewById(R.id.comment_img_plus);
            ImageView star1 = (ImageView) comment_view.findViewById(R.id.star_1);
            ImageView star2 = (ImageView) comment_view.findViewById(R.id.star_2);
            ImageView star3 = (ImageView) comment_view.findViewById(R.id.star_3);
            ImageView star4 = (ImageView) comment_view.findViewById(R.id.star_4);
            ImageView star5 = (ImageView) comment_view.findViewById(R.id.star_5);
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
                    Ss.m(Ac_Recipe.this, img_const, comment.get("u_pic_url"));
                    reply_to_comment_id = comment_id;
                    reply_to_comment_user_hid = comment.get("u_hid");
                    findViewById(R.id.ll_replying).setVisibility(View.VISIBLE);

                }
            });

            report_this.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    oH.a(comment_id, Ac_Recipe.this);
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
}

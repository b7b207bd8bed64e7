/*
 * Shows one recipe. getRecipeMethod fetches the recipe by recipeHid and fills the recipe map, the
 * ingredient list and the category list. loadMainCard then reads those shared fields, together
 * with recipeLikeNum, recipeNumOfVotes and isThisRecipeLiked, to fill the main card and attach the
 * like, likers, serving, category and author click handlers. Because of this, getRecipeMethod must
 * succeed before loadMainCard runs. Like taps reach toggleLike either directly or through the
 * static handleLikeClick bridge, and toggleLike chooses between two like paths.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.transition.Slide;
import android.transition.Transition;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.zendatia.papillon.papillonchef.ui.components.autolink.AutoLinkTextView;
import ir.tapsell.plus.AG;
import ir.tapsell.plus.Ar;
import ir.tapsell.plus.Ss;
import ir.tapsell.plus.Xv;
import ir.tapsell.plus.cf;
import ir.tapsell.plus.m3;
import ir.tapsell.plus.p0;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ac_Recipe extends AppCompatActivity {

    /**
     * Key of the current recipe, used in API URLs, in the saved-recipe lookup and as the
     * SharedPreferences key for the like count. A successful fetch replaces it with the hid the
     * server returns.
     */
    String recipeHid;
    HashMap<String, String> thisRecipe;
    ArrayList<HashMap<String, String>> categories;
    /**
     * When true and the server like count is 0, loadMainCard shows and stores a count of 1.
     */
    boolean isThisRecipeLiked = false;
    /**
     * Set by loadMainCard from the parsed serving_num. It stays 0 when that value is missing or
     * not an integer.
     */
    public int servingNum = 0;
    int sTypeImg_gray = R.drawable.st_person;
    /**
     * Counts that loadMainCard displays. They are read as they stand when it runs, so they must be
     * set before it is called.
     */
    int recipeLikeNum = 0, recipeNumOfVotes = 0;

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
        final Ar mDbHelper = new Ar(getApplicationContext());
        boolean flag = mDbHelper.v0(recipeHid);
        mDbHelper.close();
        return flag;
    }

    /**
     * Static entry point that lets code holding only the activity reach the private toggleLike.
     */
    public static void handleLikeClick(final Ac_Recipe acRecipe,
                                       final ImageView iv_like_in_like_holder,
                                       final ImageView iv_heart_big,
                                       final Xv xv,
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
     * First runs m3.b on whichever like icon is visible, preferring the small action-bar icon. It
     * then branches on AG.j, and each branch receives the same views and preferences so it can
     * update the count text.
     */
    private void toggleLike(ImageView iv_like_in_like_holder,
                            ImageView iv_heart_big,
                            Xv xv,
                            SharedPreferences prefs,
                            SharedPreferences.Editor editor,
                            TextView tv_like_num_full,
                            View view_) {
        if (iv_like_in_like_holder.getVisibility() == View.VISIBLE) {
            m3.b(getApplicationContext(), iv_like_in_like_holder);
        } else if (findViewById(R.id.fr_acbar_like).getVisibility() == View.VISIBLE) {
            m3.b(getApplicationContext(), iv_heart_big);
        }

        if (!AG.j(getApplicationContext(), recipeHid)) {//not liked yet
            AG.c(this, recipeHid, xv, prefs, editor, iv_like_in_like_holder, iv_heart_big, tv_like_num_full);
        } else {//already liked
            AG.e(this, recipeHid, prefs, editor, iv_like_in_like_holder, iv_heart_big, tv_like_num_full);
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
        ImageView img_food = (ImageView) findViewById(ir.zendatia.papillon.papillonchef.R.id.img_food);
        TextView recipe_maincard_tv_recipe_title = (TextView) findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_tv_recipe_title);
        TextView recipe_maincard_tv_recipe_categories = (TextView) findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_tv_recipe_categories);
        TextView recipe_maincard_tv_user_displayname = (TextView) findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_tv_user_displayname);
        TextView recipe_maincard_tv_date = (TextView) findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_tv_date);
        TextView recipe_maincard_tv_serving_num = (TextView) findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_tv_serving_num);
        TextView recipe_maincard_tv_time = (TextView) findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_tv_time);
        TextView recipe_maincard_tv_star_num_of_votes = (TextView) findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_tv_star_num_of_votes);
        AutoLinkTextView recipe_maincard_tv_recipe_caption = (AutoLinkTextView) findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_tv_recipe_caption);
        final ImageView recipe_maincard_img_user_pic = (ImageView) findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_img_user_pic);
        if (requestIt) {
            final TextView tv_like_num_full = (TextView) findViewById(ir.zendatia.papillon.papillonchef.R.id.tv_like_num);
            final ImageView iv_like_in_like_holder = (ImageView) findViewById(ir.zendatia.papillon.papillonchef.R.id.img_acbar_like);
            final ImageView iv_heart_big = (ImageView) findViewById(ir.zendatia.papillon.papillonchef.R.id.img_heart_big);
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
                    Dialog dialog = new cf(Ac_Recipe.this);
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
            final Xv xv = new Xv() {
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
            p0 likeClickListener =
                    new p0(this, iv_heart_big, iv_like_in_like_holder, xv, prefs, editor, tv_like_num_full);
            iv_heart_big.setOnClickListener(likeClickListener);
            findViewById(R.id.fr_acbar_like).setOnClickListener(likeClickListener);

            loadRatingStars(thisRecipe.get("star_avg"));
        }
        Ss.e(this, img_food, thisRecipe.get("img_org"), R.drawable.defpic, true);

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
        Ss.m(this, recipe_maincard_img_user_pic, thisRecipe.get("u_pic_url"));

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
        } catch (Exception ig) {
        }
        try {
            bake_time = Integer.parseInt(thisRecipe.get("bake_time"));
        } catch (Exception ig) {
        }
        // Shows the sum of the preparation and baking times, each 0 if unparsable, followed by an
        // apostrophe. For example, 15 and 30 show as 45 with the mark.
        recipe_maincard_tv_time.setText(NumberFormatter.format(prep_time + bake_time) + "'");

        ImageView recipe_maincard_img_serving_type = (ImageView) findViewById(ir.zendatia.papillon.papillonchef.R.id.recipe_maincard_img_serving_type);
        // Always sets the same grey person image, whatever value serving_type holds.
        recipe_maincard_img_serving_type.setImageResource(sTypeImg_gray);
    }

}

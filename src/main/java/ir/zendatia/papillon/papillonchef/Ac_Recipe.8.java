/*
 * Ac_Recipe is an activity that shows a recipe and fills parts of its screen from background
 * tasks. Each task does its parsing or network work in doInBackground, records the outcome in its
 * own success flag, and updates the views on the UI thread in onPostExecute. The suggested-recipes
 * and pictures tasks take a JSONArray and fill horizontal RecyclerViews. SendCommentTask posts a
 * comment or star rating and parses the returned comment into a map. All of them read the
 * activity's recipeHid, thisRecipe and reply_to_comment_id, so these must be set before a task
 * runs or a click listener fires.
 */
package ir.zendatia.papillon.papillonchef;

import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import ir.tapsell.plus.SD;
import ir.tapsell.plus.yG;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its package-private fields are the state shared with the inner task classes and the click
 * listeners they install.
 */
public class Ac_Recipe extends AppCompatActivity {

    /**
     * Sent as the "hid" extra to the upload and pictures screens, and as the recipe_hid parameter
     * when a comment is sent.
     */
    String recipeHid;
    /**
     * When non-null, SendCommentTask adds it as replied_id, so the posted comment is sent as a
     * reply to that comment.
     */
    String reply_to_comment_id;
    /**
     * Only its "name" key is read here, for intent extras; it must be non-null before any picture
     * click listener fires, or get throws a NullPointerException.
     */
    HashMap<String, String> thisRecipe;
    /**
     * Converts the suggested-recipes array into a list through yG.a off the main thread, then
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
                    yG.a(getApplicationContext(), this.recipesArray, recipes);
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
                    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview_recipe_sugrecipes);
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
     * Converts the pictures array through SD.a, then lays out the pictures card with different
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
                    // SD.a reporting false counts as failure, just like a null array or an
                    // exception.
                    if (!SD.a(Ac_Recipe.this, picturesArray, pictures))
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
                    TextView moreTV = (TextView) findViewById(R.id.recipe_picscard_tv_more);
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
                        ImageView imgSend = (ImageView) findViewById(R.id.recipe_picscard_img_sendpic);
                        imgSend.setImageResource(R.drawable.recipe_plus);
                        imgSend.setVisibility(View.VISIBLE);
                        TextView tvSend = (TextView) findViewById(R.id.recipe_picscard_tv_send);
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
                    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview_recipe_pics);
                    LinearLayoutManager layoutManager
                            = new LinearLayoutManager(Ac_Recipe.this, LinearLayoutManager.HORIZONTAL, false);
                    layoutManager.setReverseLayout(true);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    findViewById(R.id.recipe_picscard_ll_pics).setVisibility(View.VISIBLE);
                    // Five is the threshold for offering the full list. The click opens the tabs
                    // screen with type 3, but only when NetworkUtils.ensureConnected returns true.
                    if (pictures.size() >= 5) {
                        TextView moreTV = (TextView) findViewById(R.id.recipe_picscard_tv_more);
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
         */
        HashMap comment;

        boolean success = true;

        SendCommentTask(String content, int star){
            super();
            this.content = content;
            this.star = star;
        }

        @Override
        protected String doInBackground(String... params) {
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

    }

}

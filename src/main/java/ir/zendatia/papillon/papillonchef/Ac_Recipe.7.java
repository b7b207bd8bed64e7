/*
 * Shows the server-side details of one recipe screen. RecipeInfoLoader fetches the recipe info
 * JSON for recipeHid, caches the raw response in shared preferences and works out the like state,
 * like count, star average and vote count on a background thread. Its onPostExecute then starts
 * SpicsLoader, PicturesTask and SuggestedRecipesTask in parallel, fills the like, vote and star
 * views, and may start FetchAndCacheRecipeTask. SpicsLoader turns the step-picture array into a
 * list and builds either an empty state or a picture strip. Both loaders read the activity fields
 * recipeHid, thisRecipe and tvs_steps, so these must be set before either task runs.
 */
package ir.zendatia.papillon.papillonchef;
import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import ir.tapsell.plus.AG;
import ir.tapsell.plus.Ar;
import ir.tapsell.plus.SD;
import ir.tapsell.plus.Ss;
import ir.tapsell.plus.kg;
import ir.tapsell.plus.lg;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ac_Recipe extends AppCompatActivity
{
    /**
     * Builds the info URL, keys every preference entry written below and is handed to each dialog
     * the picture cards open.
     */
    String recipeHid;
    /**
     * Must be non-null before the loaders finish: its "name" goes to the dialogs, its "updated_at"
     * is compared with the server copy, and the u_* user fields are written back into it.
     */
    HashMap<String, String> thisRecipe;
    /**
     * Handed unchanged to the lg and kg dialogs so they can refer to the recipe's steps.
     */
    ArrayList<TextView> tvs_steps;
    /**
     * Written by RecipeInfoLoader on the worker thread and read later by setLikeButtons on the UI
     * thread. AsyncTask makes the values written in doInBackground visible to onPostExecute.
     */
    boolean isThisRecipeLiked = false;
    /**
     * Only when this is true does RecipeInfoLoader fill in the author name, picture and profile
     * link and store them in the database.
     */
    boolean isRecipeLoadedFromDB = false;
    /**
     * Keeps its old value when the server reports 0 likes and the recipe isn't liked, so the like
     * label can show a count from an earlier load.
     */
    int recipeLikeNum = 0;
    int recipeNumOfVotes = 0;

    /**
     * Loads the step pictures, the second picture card. It runs only after RecipeInfoLoader
     * succeeds and receives that task's step_pics array.
     */
    private class SpicsLoader extends AsyncTask<String, Void, String>
    {
        JSONArray picsArray;
        /**
         * Raw list filled by SD.a on the worker thread and read only after onPostExecute, so no
         * other thread touches it meanwhile.
         */
        ArrayList pics = new ArrayList();

        /**
         * Starts true and is cleared by a null array, a false result from SD.a or any exception.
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
                    boolean parsed = SD.a(Ac_Recipe.this, picsArray, pics);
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
                                Dialog ssteps = new lg(Ac_Recipe.this,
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

                        // Same login check as the empty-state button: signed-in users get the lg
                        // dialog, others the D_LR message.
                        findViewById(R.id.recipe_spicscard_ll_send).setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                if (UserSession.isLoggedIn(getApplicationContext()))
                                {
                                    Dialog ssteps = new lg(Ac_Recipe.this,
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
                                Dialog modalDialog = new kg(Ac_Recipe.this,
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
                    // liked recipe goes to AG.h, an unliked one to AG.a. Without the key, AG.j
                    // supplies the local value instead.
                    isThisRecipeLiked = recipeJson.getBoolean("is_liked");
                    if (isThisRecipeLiked)
                        AG.h(getApplicationContext(), recipeHid);
                    else
                        AG.a(getApplicationContext(), recipeHid);
                }
                else
                {
                    isThisRecipeLiked = AG.j(getApplicationContext(), recipeHid);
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
                        Ss.m(Ac_Recipe.this,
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

                        // The database write runs off the UI thread. s1 is called only when v0
                        // reports the recipe as present, and an exception in v0 or s1 skips
                        // close() and is only logged.
                        new AsyncTask<Void, Void, String>() {
                            @Override
                            protected String doInBackground(Void... params) {
                                try {
                                    Ar dbHelper = new Ar(getApplicationContext());
                                    boolean hasRecipe = dbHelper.v0(recipeHid);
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


}

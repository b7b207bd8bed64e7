/*
 * Looks up recipes matching a search term on a background thread and hands them to an
 * Adapter_RecipeSuggestion.RecipesListener on the UI thread. doInBackground sends a GET with the
 * term in the URL path and turns each returned recipe into a map of id, name and img_thumb.
 * onPostExecute then calls onRecipesLoaded with that list or onFailed with the server message.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import ir.zendatia.papillon.papillonchef.HttpHelper;
import ir.zendatia.papillon.papillonchef.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecipeSuggestionTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private Adapter_RecipeSuggestion.RecipesListener listener;
    private String errorMessage;
    private ArrayList recipes;
    private boolean success = true;
    private String searchTerm;

    public RecipeSuggestionTask(Context context, String searchTerm, Adapter_RecipeSuggestion.RecipesListener listener) {
        this.context = context;
        this.listener = listener;
        this.searchTerm = searchTerm;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {

            String url = "https://api.recipeapp.example/v1/recipe/search-for-suggestions/@search_term";
            // Uri.encode percent-escapes the term before it replaces the placeholder, so "ice
            // cream" becomes ice%20cream and a slash in the term cannot add a path segment.
            url = url.replace("@search_term", Uri.encode(searchTerm));
            JSONObject jsonObject = HttpHelper.getJson(url, null, context);
            if (jsonObject.getInt("code") == 200) {
                JSONArray jsonArray = jsonObject.getJSONArray("recipes");
                recipes = new ArrayList();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jObj = jsonArray.getJSONObject(i);
                    Map<String, String> rec = new HashMap<>();
                    // All three keys are required. One recipe lacking any of them throws, which
                    // discards the whole list and reports failure with a null message.
                    rec.put("id", jObj.getString("id"));
                    rec.put("name", jObj.getString("name"));
                    rec.put("img_thumb", jObj.getString("img_thumb"));
                    recipes.add(rec);
                }
            } else {
                // success is cleared before message is read, so a reply without message still ends
                // in onFailed, with errorMessage left null.
                success = false;
                errorMessage = jsonObject.getString("message");
            }

        } catch (Exception e) {
            Logger.recordException(e);
            success = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        try {

            if(success) {
                listener.onRecipesLoaded(recipes);
            } else {
                listener.onFailed(errorMessage);
            }

        } catch (Exception e) {  Logger.recordException(e); }
    }
}

/*
 * Background task that searches recipes by a term through the cached JSON GET of JSONParser. It
 * passes a list of id/name/img_thumb maps, or the server message, to a RecipesListener on the main
 * thread. The path's offset placeholder is always filled with 0.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import ir.zendatia.papillon.papillonchef.Logger;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.UserFunction;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSuggestedRecipes extends AsyncTask<Void, Void, String> {
    private Context context;
    private String searchTerm;
    private Adapter_RecipeSuggestion.RecipesListener listener;
    private boolean success = true;
    private String message;
    private ArrayList<HashMap<String, String>> recipes;

    public GetSuggestedRecipes(Context context, String searchTerm, Adapter_RecipeSuggestion.RecipesListener listener) {
        this.context = context;
        this.listener = listener;
        this.searchTerm = searchTerm;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("hid", UserFunction.getUserHID(context));
            params.put("token", UserFunction.getUserToken(context));

            // searchTerm is percent-encoded before it is placed in the path.
            JSONObject json = JSONParser.get("https://api.app.example/310/recipe/search-for-suggestions/@search_term/@offset".replace("@search_term", Uri.encode(searchTerm)).replace("@offset", "0"), params, true, context);

            // This API signals success with "success" equal to 1 rather than a "code" field. If
            // JSONParser.get returns null, this line throws and the task ends as a failure with no
            // message.
            if (json.getInt("success") == 1) { //successfull responce from server
                JSONArray jsoneRecipes = json.getJSONArray("recipes");
                recipes = new ArrayList<>();
                for (int i = 0; i < jsoneRecipes.length(); i++) {
                    JSONObject jsoneRecipe = jsoneRecipes.getJSONObject(i);
                    HashMap<String, String> recipe = new HashMap<>();
                    // All three fields are required, so a recipe missing any of them fails the
                    // whole result.
                    recipe.put("id", jsoneRecipe.getString("id"));
                    recipe.put("name", jsoneRecipe.getString("name"));
                    recipe.put("img_thumb", jsoneRecipe.getString("img_thumb"));

                    recipes.add(recipe);
                }
            } else {
                success = false;
                // Throws when the reply has no "message", which the catch turns into a failure
                // with message null.
                message = json.getString("message");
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
            // recipes is non-null only when success survived the parse above.
            if (success) {
                listener.onRecipesLoaded(recipes);
            } else {
                listener.onFailed(message);
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }
}

/*
 * Fetches like counts for a list of recipes from the server in batches and stores each non-zero
 * count in a preferences file keyed by recipe hid. When a single recipe hid is given, a per-day
 * stamp in a second preferences file limits the fetch to once per calendar day. doInBackground
 * skips the work if today's day-of-year is already stored for that hid, and onPostExecute writes
 * the stamp only after every batch has succeeded. With no hid, the fetch runs whenever the device
 * is connected.
 */
package ir.zendatia.papillon.papillonchef.util;

import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.RecipeListItem;
import ir.zendatia.papillon.papillonchef.Logger;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import ir.zendatia.papillon.papillonchef.JSONParser;
import ir.zendatia.papillon.papillonchef.NetUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRecipesFavs extends AsyncTask<String, String, String> {
   
   /**
    * Starts true. It is cleared by a missing connection, a skipped day, any failed batch or any
    * exception, and onPostExecute checks it before writing the day stamp.
    */
   private boolean success = true;
   private SharedPreferences prefs;
   private SharedPreferences.Editor editor;
   /**
    * Items may be RecipeListItem objects or string maps holding a hid key. Any other item type
    * throws inside the loop and marks the run as failed.
    */
   private ArrayList<?> recipes;

   private String recipeHid;
   private Context context;

   /**
    * Fetches the like counts of the given recipes.
    * 
    * @param recipes
    * @param context
    * @param recipeHid if not null, the fetch runs at most once a day for this hid
    */
   public GetRecipesFavs(ArrayList<?> recipes, Context context, String recipeHid) {
      this.prefs = PrefsProvider.getSharedPreferences_likenum_recipes(context);
      // The editor is created once here and shared by every fetchLikes batch.
      this.editor = this.prefs.edit();
      this.recipes = recipes;
      this.recipeHid = recipeHid;
      this.context = context;
   }

   protected String doInBackground(String... args) {
      
      boolean changed = true; // whether or not we should update
      
      int currentDdayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
      int oldDayOfYear = -1;
      
      if(this.recipeHid != null) {
         SharedPreferences prefs_starfav = PrefsProvider.getSharedPreferences_starfav(this.context);
         // -1 means no stamp yet. It never equals a day-of-year, which runs from 1 to 366, so the
         // first run for a hid always fetches.
         oldDayOfYear = prefs_starfav.getInt(recipeHid, -1);
         if(oldDayOfYear == currentDdayOfYear) {
            changed = false;
         }
      }
      
      // if we have connection and something has actually been changed
      if(NetUtil.isConnected(this.context) && changed) {
         try {
            
            ArrayList<String> lastrecipeHids = new ArrayList<String>();
            for(int i=0; i<recipes.size(); i++) {
               // the newer lists hold RecipeListItem items, the older food lists hash maps
               Object recipe = recipes.get(i);
               lastrecipeHids.add(recipe instanceof RecipeListItem ? ((RecipeListItem) recipe).a : ((HashMap<String, String>) recipe).get("hid"));

               // every 50 hids, fetch their likes
               if((i+1) % 50 == 0) {
                  if(!this.fetchLikes(lastrecipeHids)) this.success = false;
                  lastrecipeHids = new ArrayList<String>();
               }
            }
            // at the end, fetch the rest
            if(lastrecipeHids.size() > 0) {
               if(!this.fetchLikes(lastrecipeHids)) this.success = false;
            }
            
         }
         catch (Exception e) {
            Logger.logSilently(e);
            this.success = false;
         }
      }
      else {
         // Skipping because today's stamp already exists also lands here, so onPostExecute does
         // not rewrite the stamp.
         this.success = false;
      }
      return null;
   }

   
   private boolean fetchLikes(ArrayList<String> recipeHids) {
      boolean success = false;
      try {
         HashMap<String, String> params = new HashMap<String, String>();
         JSONArray jrecipeHids = new JSONArray(recipeHids);
         // All hids of the batch travel as one JSON array string in the hids parameter.
         params.put("hids", jrecipeHids.toString());

         JSONObject json = JSONParser.get("https://api.cookbook.example/310/recipe/likes-by-hid/", params,
                                          true, this.context);
         int success_int = json.getInt("success");
         if(success_int == 1) {
            // for each likes node
            JSONArray likesJ = json.getJSONArray("likes");
            for (int i=0; i<likesJ.length(); i++) {
               JSONObject r = likesJ.getJSONObject(i);
               // preparing/handling data
               String rHid = r.getString("hid");
               int likeNum = 0;
               // A missing or non-numeric like_num leaves 0, and zero counts are not written, so
               // any count stored earlier for that hid is kept.
               try {
                  likeNum = Integer.parseInt(r.getString("like_num"));
               }
               catch(Exception e) {}
               if(likeNum != 0) {
                  this.editor.putInt(rHid, likeNum);
               }
            }
            // Counts are saved per batch, so those from earlier batches stay stored even if a
            // later batch fails.
            this.editor.apply();
            
            success = true;
         }
         else {
            success = false;
         }

      } 
      catch (Exception e) {
         Logger.logSilently(e);
         success = false;
      }
      return success;
   }
   
   protected void onPostExecute(String running_id) { // executed on UI thread after above task

      // The stamp is written only when a hid was given and every batch succeeded, so a failed day
      // is retried on the next call.
      if(this.success && this.recipeHid != null) {
         int currentDdayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
         SharedPreferences.Editor editor_starfav = this.context.
               getSharedPreferences("starfav", Context.MODE_PRIVATE).edit();
         editor_starfav.putInt(this.recipeHid, currentDdayOfYear);
         editor_starfav.apply();
      }
      
   }
}

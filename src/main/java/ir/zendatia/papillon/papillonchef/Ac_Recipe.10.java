/*
 * Loads one recipe, identified by recipeHid, into the activity's shared fields: thisRecipe,
 * ingredients and categories. They are filled from local storage through Ar, or remotely through
 * getRecipeMethod. Each AsyncTask does its reading and writing in doInBackground and touches views
 * only in onPostExecute on the UI thread. Save, delete and refresh claim isEditingRecipe at the
 * start and clear it when they finish; one that finds it set, or the saved state wrong for it,
 * does nothing and reports failure. Saving writes the ingredients and categories lists, so one of
 * the load tasks must have filled them first.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import ir.tapsell.plus.Ar;

import java.util.ArrayList;
import java.util.HashMap;

public class Ac_Recipe extends AppCompatActivity {
    /**
     * Set true in doInBackground by the save, delete and refresh tasks and cleared in their
     * onPostExecute; while it is true those tasks return at once with succeeded false.
     */
    boolean isEditingRecipe = false;
    /**
     * Set true after a successful save and false after a delete, and refreshed from
     * isRecipeSaved() by FetchAndCacheRecipeTask; FetchRecipeTask reads it to decide whether to
     * auto-save.
     */
    boolean isRecipeSavedInDB = false;
    boolean isRecipeLoadedFromDB = false;
    /**
     * Replaced as a whole map by the load tasks; keys read here include editors_choice and the
     * four u_ user fields.
     */
    HashMap<String, String> thisRecipe;
    /**
     * Optional; when non-null, its u_name, u_hid, u_color and u_pic_url values are copied into
     * thisRecipe after a local load.
     */
    HashMap<String, String> thisRecipe_User;
    /**
     * Each map is read by key: ingredient_id, ingredient_name, ingredient_is_group,
     * ingredient_img_thumb, ingredient_comment, unit_id, unit_name and unit_num.
     */
    ArrayList<HashMap<String, String>> ingredients;
    /**
     * Key passed to every Ar write and read and to PrefsProvider.setRecipeDeletedByUser and PrefsProvider.isRecipeDeletedByUser.
     */
    String recipeHid;
    ArrayList<HashMap<String, String>> categories;

    private class LoadRecipeFromDbTask extends AsyncTask<String, Integer, String> {
        /**
         * Starts true and turns false only when the catch block runs.
         */
        boolean succeeded = true;

        @Override
        protected String doInBackground(String... params) {
            try {
                Ar db = new Ar(getApplicationContext());
                thisRecipe = db.k1(recipeHid);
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
                            Logger.logEvent();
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
                Ar db = new Ar(getApplicationContext());
                db.i0(recipeHid);
                HashMap<String, String> recipeDetail = db.k1(recipeHid);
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
            if (isRecipeSaved() || isEditingRecipe) {
                succeeded = false;
                return null;
            }
            isEditingRecipe = true;
            try {
                Ar db = new Ar(getApplicationContext());
                db.j1(recipeHid);
                db.h(recipeHid);
                db.i0(recipeHid);
                //insert categories & ingredients maps
                for (HashMap<String, String> catInfo : categories) {
                    if (!db.w(catInfo.get("id")))
                        db.m(catInfo);
                    db.f(catInfo.get("id"), recipeHid);
                }
                // Ingredients and units follow the same pattern: j0 (with "0" as last argument)
                // only when p0 is false, C1 only when D1 is false, then h0 always.
                for (HashMap<String, String> thisInfo : ingredients) {
                    if (!db.p0(thisInfo.get("ingredient_id")))
                        db.j0(thisInfo.get("ingredient_id"), thisInfo.get("ingredient_name"),
                                thisInfo.get("ingredient_is_group"), thisInfo.get("ingredient_img_thumb"), "0");
                    if (!db.D1(thisInfo.get("unit_id")))
                        db.C1(thisInfo.get("unit_id"), thisInfo.get("unit_name"));
                    db.h0(thisInfo.get("ingredient_id"), thisInfo.get("ingredient_comment"),
                            recipeHid, thisInfo.get("unit_id"), thisInfo.get("unit_num"));
                }
                // The recipe map itself is written with m1 after its categories and ingredients.
                db.m1(thisRecipe);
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
     * Only swaps the send icon for the progress indicator before running; subclasses supply
     * doInBackground and any reset of these views.
     */
    private abstract class SendCommentTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.progress_send).setVisibility(View.VISIBLE);
            findViewById(R.id.image_send).setVisibility(View.GONE);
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
                    Ar db = new Ar(getApplicationContext());
                    // Unlike SaveRecipeTask, j1 is not called here, and the recipe is written
                    // later with l1(fetchedRecipe, recipeHid) rather than m1.
                    db.h(recipeHid);
                    db.i0(recipeHid);
                    //insert categories & ingredients & units maps
                    for (HashMap ThisCategory : (ArrayList<HashMap>) fetchedCategories) {
                        if (!db.w((String) ThisCategory.get("id")))
                            db.m(ThisCategory);
                        else
                            db.x(ThisCategory);
                        db.f((String) ThisCategory.get("id"), recipeHid);
                    }
                    // Ingredients p0 already finds are passed to s0 with null as last argument;
                    // units that D1 finds go to E1.
                    for (HashMap ThisIngredient : (ArrayList<HashMap>) fetchedIngredients) {
                        if (!db.p0((String) ThisIngredient.get("ingredient_id")))
                            db.j0((String) ThisIngredient.get("ingredient_id"), (String) ThisIngredient.get("ingredient_name"),
                                    (String) ThisIngredient.get("ingredient_is_group"),
                                    (String) ThisIngredient.get("ingredient_img_thumb"), "0");
                        else
                            db.s0((String) ThisIngredient.get("ingredient_id"), (String) ThisIngredient.get("ingredient_name"),
                                    (String) ThisIngredient.get("ingredient_is_group"),
                                    (String) ThisIngredient.get("ingredient_img_thumb"), null);
                        if (!db.D1((String) ThisIngredient.get("unit_id")))
                            db.C1((String) ThisIngredient.get("unit_id"), (String) ThisIngredient.get("unit_name"));
                        else
                            db.E1((String) ThisIngredient.get("unit_id"), (String) ThisIngredient.get("unit_name"));
                        db.h0((String) ThisIngredient.get("ingredient_id"), (String) ThisIngredient.get("ingredient_comment"),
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

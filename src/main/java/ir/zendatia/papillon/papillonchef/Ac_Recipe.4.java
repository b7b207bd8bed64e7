/*
 * Shows one recipe and keeps its ingredient and step views in sync with the data behind them.
 * onCreate shows the loading overlay and starts RecipeLoadTask; LoadRecipeIntoViews then fills the
 * views, starts RecipeInfoTask, hides the overlay and enables comment paging. addIngredients
 * builds the row views, and changeIngrToNewOnes later rewrites their amount text when the serving
 * count changes. thisRecipe, ingredients and the parallel TextView lists are shared by rendering,
 * rescaling and prepareToShare, so the lists must be filled before anything indexes them. The same
 * overlay switches between loading, error-with-retry and hidden states.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import ir.tapsell.plus.Ss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class Ac_Recipe extends AppCompatActivity {

    /**
     * Read by setLikeButtons to pick icons, so it must be updated before that method is called.
     */
    boolean isThisRecipeLiked = false;
    String recipeHid;
    /**
     * Baseline serving count. changeIngrToNewOnes scales against it but never changes it, so each
     * rescale starts from the stored amounts rather than from the last rescale.
     */
    public int servingNum = 0;
    /**
     * Starts at 14, but each step row in addSteps_FirstRemoveChild overwrites it with that row's
     * inflated text size in sp.
     */
    int defaultDimenForSteps = 14;

    HashMap<String , String> thisRecipe;
    ArrayList<HashMap<String , String>> ingredients;
    /**
     * Filled by addSteps_FirstRemoveChild in step order, one TextView per step.
     */
    ArrayList<TextView> tvs_steps;
    /**
     * Index i matches ingredients index i, header rows included; changeIngrToNewOnes depends on
     * this alignment.
     */
    ArrayList<TextView> ingredients_num_and_unit;
    ArrayList<TextView> ingredients_name;
    /**
     * Set to true together with commentsNextUrl once the recipe views are filled.
     */
    boolean allowedToLoadComments = false;
    String commentsNextUrl = null;


    // Persists the step font size adjustment
    private class SaveFontSizeTask extends AsyncTask<String,Integer,String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // A zero difference writes nothing, so any value stored earlier stays in place.
            // commit() blocks, which is acceptable here because this runs off the UI thread.
            if (fontSize_dif != 0) {
                SharedPreferences uiPreferences = getSharedPreferences("UI_Properties", MODE_PRIVATE);
                SharedPreferences.Editor editor = uiPreferences.edit();
                editor.putInt("fontSize_dif_steps", fontSize_dif);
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
        TextView tv_error = (TextView)findViewById(R.id.tv_error);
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
            TextView ingr_name = (TextView) child.findViewById(R.id.tv_ingredient_name);
            TextView ingr_num = (TextView) child.findViewById(R.id.tv_ingredient_amount);
            ingr_name.setText(map.get("ingredient_name") + " " + map.get("ingredient_comment"));
            ingredients_name.add(ingr_name);
            ImageView image_ingr = (ImageView) child.findViewById(R.id.img_ingredient);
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
                Ss.e(Ac_Recipe.this, image_ingr, map.get("ingredient_img_thumb")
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
            TextView tv_step_content = (TextView) child.findViewById(R.id.tv_steps_content);
            TextView tv_step_num = (TextView) child.findViewById(R.id.tv_steps_num);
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
        if (servingNum != newserving) {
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
}

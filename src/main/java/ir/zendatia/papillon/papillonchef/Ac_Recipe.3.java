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
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import ir.tapsell.plus.Alerts;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import ir.tapsell.plus.Ve;
import ir.tapsell.plus.We;
import ir.tapsell.plus.cf;
import ir.tapsell.plus.gg;

import java.util.ArrayList;
import java.util.HashMap;

public class Ac_Recipe extends AppCompatActivity {

    /**
     * Recipe fields keyed by name, such as "name", "prep_time", "bake_time", "serving_num",
     * "steps", "hardness", "other_notes", "approved_date" and "updated_at"; every value is a
     * string, even the numeric ones.
     */
    HashMap<String, String> thisRecipe;
    /**
     * Key under which the private note is read from the "privateNotesPref" preferences, and the
     * value passed to Logger.recipeUrl when sharing.
     */
    String recipeHid;

    /**
     * Ingredient rows handed as they are to the shopping-cart dialog.
     */
    ArrayList<HashMap<String, String>> ingredients;
    /**
     * Chooses the save icon, save_on or save_off, when the toolbar is first loaded; the save click
     * itself asks isRecipeSaved() instead.
     */
    boolean isRecipeSavedInDB = false;
    int sTypeImg_blue = R.drawable.st_person_blue;
    /**
     * Font size offset applied to the step texts; the plus and minus buttons keep it between -4
     * and 4.
     */
    int fontSize_dif = 0;
    /**
     * Step TextViews that the font buttons resize on every click.
     */
    ArrayList<TextView> tvs_steps;
    /**
     * Must be set before load_privatenotecard(true) runs; an empty string means there is no note
     * yet.
     */
    String privateNote = null;

    /**
     * Does all of its work only on the first call: it picks the view state from privateNote and
     * wires the edit and confirm actions, and calls with false change nothing.
     */
    private void load_privatenotecard(boolean first_time) {
        if (first_time) {

            TextView tv_privateNote = (TextView) findViewById(R.id.recipe_privatenotecard_tv_content2);
            View add_view = findViewById(R.id.recipe_privatenotecard_img_add2);
            View confirm_image = findViewById(R.id.recipe_privatenotecard_img_confirm);
            View addButton = findViewById(R.id.recipe_privatenotecard_ll_add);
            EditText editText = (EditText) findViewById(R.id.recipe_privatenotecard_et_content2);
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
        TextView tv_preptime = (TextView) findViewById(R.id.recipe_stepscard_tv_preptime);
        TextView tv_baketime = (TextView) findViewById(R.id.recipe_stepscard_tv_baketime);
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
                    Dialog alarm_dialog = new We(Ac_Recipe.this, hours, minutes);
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
        TextView tv_serving_num = (TextView) findViewById(R.id.recipe_ingredientcard_tv_serving_num);
        ImageView img_serving_type = (ImageView) findViewById(R.id.recipe_ingredientcard_img_serving_type);
        if (first_time) {
            findViewById(R.id.recipe_ingredientcard_ll_serving).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog serving_dialog = new cf(Ac_Recipe.this);
                    if (serving_dialog.getWindow() != null) {
                        serving_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        serving_dialog.show();
                    }
                }
            });
            findViewById(R.id.recipe_ingredientcard_ll_shoppingcart).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the current ingredients list to Ve when the click happens, so a list
                    // replaced later is the one passed.
                    Dialog ve = new Ve(Ac_Recipe.this, ingredients);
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
        TextView other_notes = (TextView) findViewById(R.id.recipe_somenotescard_tv_content);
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
        TextView tv_title = (TextView) findViewById(R.id.tv_title_toolbar);
        if (first_time) {
            ImageView img_save = (ImageView) findViewById(R.id.img_acbar_save);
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
                    Dialog shareDialog = new gg(Ac_Recipe.this, Logger.recipeUrl(recipeHid), prepareToShare(), thisRecipe.get("name"));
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

        ss1 = (ImageView) findViewById(R.id.spoon_1);
        ss2 = (ImageView) findViewById(R.id.spoon_2);
        ss3 = (ImageView) findViewById(R.id.spoon_3);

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

        star1 = (ImageView) findViewById(R.id.star_1);
        star2 = (ImageView) findViewById(R.id.star_2);
        star3 = (ImageView) findViewById(R.id.star_3);
        star4 = (ImageView) findViewById(R.id.star_4);
        star5 = (ImageView) findViewById(R.id.star_5);
        ImageView star1B, star2B, star3B, star4B, star5B;
        // second row of stars, kept in step with the first
        star1B = (ImageView) findViewById(R.id.star_1B);
        star2B = (ImageView) findViewById(R.id.star_2B);
        star3B = (ImageView) findViewById(R.id.star_3B);
        star4B = (ImageView) findViewById(R.id.star_4B);
        star5B = (ImageView) findViewById(R.id.star_5B);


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

}

/*
 * Collects a recipe on one screen (picture, name, caption with hashtags, up to four categories,
 * hardness, servings, ingredient rows grouped under title rows, numbered steps and an optional
 * note) and uploads it with HttpHelper.uploadFile. Picture input runs from the gallery or camera
 * through permission checks into a uCrop editor, and the cropped file's path is kept in
 * myRecipePictureFilePath. The public add, edit and update methods change the shared lists, and
 * each one redraws its rows with click listeners bound to list positions. The send button
 * validates with canSend and then hashtagsIsOk, asks for confirmation, and starts SendRecipeTask,
 * which posts the fields off the UI thread and finishes the activity with RESULT_OK when the
 * response code is 200.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.NumberFormatter;
import ir.tapsell.plus.Alerts;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.transition.Slide;
import android.transition.Transition;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import ir.tapsell.plus.LocalDatabase;
import ir.tapsell.plus.MentionAttacher;
import ir.tapsell.plus.Permissions;
import ir.zendatia.papillon.papillonchef.dialogs.D_ChooseCategory;
import ir.tapsell.plus.StepEditDialog;
import ir.zendatia.papillon.papillonchef.dialogs.D_GalleryOrCamera;
import ir.zendatia.papillon.papillonchef.dialogs.D_Ingredient;
import ir.tapsell.plus.UriPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ac_Recipe_Send extends AppCompatActivity {

    /**
     * Permission request codes. onRequestPermissionsResult matches on them to resume the camera or
     * gallery flow once access is granted.
     */
    private static final int MY_PERMISSIONS_REQUEST_FOR_TAKE_PICTURE_WITH_CAMERA = 60;
    /**
     * Activity-result codes for the camera and gallery intents. onActivityResult also dispatches
     * on UCrop.REQUEST_CROP, so these must stay distinct from it.
     */
    private static final int REQUEST_TAKE_WITH_CAMERA = 2;
    private static final int REQUEST_PICK_GALLERY = 1;
    private static final int MY_PERMISSIONS_REQUEST_FOR_PICK_GALLERY = 50;
    /**
     * MediaStore entry that the camera writes into. It is saved in onSaveInstanceState and
     * restored in onCreate, so the photo can still be cropped if the activity is recreated while
     * the camera app is open.
     */
    Uri imgURI_TakePicture_With_Camera;
    HashMap<String, String> thisRecipe;
    ArrayList<HashMap<String, String>> ingredients;
    ArrayList<HashMap<String, String>> categories;
    ArrayList<Integer> meals;
    /**
     * updateIngredientsLayout clears both lists and refills them with one TextView per ingredient
     * row, in list order.
     */
    ArrayList<TextView> tvs_ingredients_num_and_unit;
    ArrayList<TextView> tvs_ingredients_name;
    /**
     * Step texts in display order. A step's position here is its shown number minus one, and
     * removeStep, editSteps and the row listeners all address steps by that position.
     */
    ArrayList<String> steps;
    /**
     * Ids sent as the cats JSON array, and canSend requires one to four of them. updateCategories
     * swaps in a new list object, so code must read the field each time rather than keep an old
     * reference.
     */
    ArrayList<String> choosenCategoires_ids;
    ArrayList<String> choosenCategoires_names;
    ImageView toSendImagePreview;
    /**
     * Stays null until a crop yields a path. canSend refuses to send while it is null, and
     * SendRecipeTask uploads the file at this path.
     */
    String myRecipePictureFilePath;
    /**
     * Null means no note, and then the other_notes field is left out of the request.
     */
    String otherNote;
    int hardness = 0; // 0=>easy , 1=> med , 2=> hard
    /**
     * The minus button keeps this at 1 or more.
     */
    int servingNum = 2; // default: 2
    /**
     * The minus button keeps this at 0 or more.
     */
    int prepTime = 30; // default: 30 mins
    /**
     * Uses the same unit, display format and floor of 0 as prepTime.
     */
    int bakeTime = 60;

    /**
     * Checks the form in a fixed order and stops at the first failure, showing a toast for it:
     * picture, name length, caption length, category count, ingredients, then steps. The picture
     * check reads the field myRecipePictureFilePath. Only the name, caption, category ids,
     * ingredients and steps arguments are inspected.
     */
    private boolean canSend(String pic_file_path, String name, String caption, ArrayList<String> choosenCategoires_ids,
                            int hardness, int serving_num, ArrayList<HashMap<String, String>> ingredients,
                            int prep_time, int bake_time, ArrayList<String> steps, String other_notes) {
        if (myRecipePictureFilePath == null) {
            Toast.makeText(getApplicationContext(), "لطفا برای این طرز تهیه تصویر مناسبی انتخاب کنید", Toast.LENGTH_LONG).show();
            return false;
        }

        // Spaces are removed before counting, so "a b" counts as 2 and fails the minimum of 3.
        // Only the space character is removed, so tabs or newlines still count.
        int nameLen = name.replace(" ", "").length();
        if (nameLen < 3) {
            Toast.makeText(getApplicationContext(), "عنوان طرز تهیه کوتاه تر از حد مجاز است", Toast.LENGTH_LONG).show();
            return false;
        }

        if (nameLen > 90) {
            Toast.makeText(getApplicationContext(), "عنوان طرز تهیه بلند تر از حد مجاز است", Toast.LENGTH_LONG).show();
            return false;
        }

        // A null caption skips both bounds. The send listener passes null for empty or near-empty
        // text, so the caption is optional, but when given it must have 4 to 5000 non-space
        // characters.
        if (caption != null) {
            int captionLen = caption.replace(" ", "").length();
            if (captionLen < 4) {
                Toast.makeText(getApplicationContext(), "توضیحات کوتاه تر از حد مجاز است", Toast.LENGTH_LONG).show();
                return false;
            }

            if (captionLen > 5000) {
                Toast.makeText(getApplicationContext(), "توضیحات بلند تر از حد مجاز است", Toast.LENGTH_LONG).show();
                return false;
            }
        }

        // Allowed category count is 1 to 4 inclusive.
        if (choosenCategoires_ids.size() == 0) {
            Toast.makeText(getApplicationContext(), "لطفا برای این طرز تهیه دسته بندی انتخاب کنید", Toast.LENGTH_LONG).show();
            return false;
        }

        if (choosenCategoires_ids.size() > 4) {
            Toast.makeText(getApplicationContext(), "حداکثر تعداد دسته بندی مجاز برای یک طرز تهیه ۴ عدد می باشد", Toast.LENGTH_LONG).show();
            return false;
        }

        if (ingredients.size() == 0) {
            Toast.makeText(getApplicationContext(), "لطفا مواد اولیه مورد نیاز را وارد کنید", Toast.LENGTH_LONG).show();
            return false;
        }

        // A row whose unit_name is "0" is a group title, so a list holding only titles, like the
        // seeded one, is treated as empty. One title plus one row with a real unit passes.
        boolean allHaveNoUnits = true;
        for (int i = 0; i < ingredients.size(); i++) {
            if (!ingredients.get(i).get("unit_name").equals("0")) {
                allHaveNoUnits = false;
            }
        }

        if (allHaveNoUnits) {
            Toast.makeText(getApplicationContext(), "لطفا مواد اولیه مورد نیاز را وارد کنید", Toast.LENGTH_LONG).show();
            return false;
        }

        // At least one step is required.
        if (steps.size() == 0) {
            Toast.makeText(getApplicationContext(), "لطفا طرز تهیه را وارد کنید", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Logs the uCrop error when one is attached, then clears the picture path so sending stays
     * blocked until another crop succeeds.
     */
    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            AppUtils.logToCrashlyticsWithException("CROP_ERROR", "uCrop", cropError.toString());
            Log.e("crop", "handleCropError: ", cropError);
        }

        myRecipePictureFilePath = null;
        Toast.makeText(getApplicationContext(), "مشکلی در کراپ عکس پیش آمد", Toast.LENGTH_LONG).show();
    }

    /**
     * The value from UriPaths.getPath is stored even when it is null, which keeps canSend failing. The preview
     * changes only when a path came back. Any exception also clears the path.
     */
    private void handleCropResult(@NonNull Intent result) {
        try {
            final Uri resultUri = UCrop.getOutput(result);
            // A null output URI leaves the earlier path and preview unchanged and shows no toast.
            if (resultUri != null) {
                String path = UriPaths.getPath(this, resultUri);
                myRecipePictureFilePath = path;
                if (path != null) {
                    // Hiding the plus image uncovers the preview of the cropped picture.
                    findViewById(R.id.img_on_recipe_plus).setVisibility(View.GONE);
                    toSendImagePreview.setImageURI(resultUri);
                } else {
                    Toast.makeText(getApplicationContext(), "مشکلی در دریافت عکس کراپ شده پیش آمد", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Logger.recordException(e);
            myRecipePictureFilePath = null;
            Toast.makeText(getApplicationContext(), "مشکلی در دریافت عکس کراپ شده پیش آمد", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * بررسی درست بودن هشتگ ها
     *
     * @return true : اوکی | false : دارای تگ بیشتر از حد مجاز
     */
    private boolean hashtagsIsOk(String caption) {
        // Counts the distinct hashtags in the caption and blocks sending, with a toast, when there
        // are more than 15. A null caption or any exception during parsing returns true, so a
        // parsing problem never blocks sending.
        try {
            if (caption != null) {
                ArrayList<String> tags = new ArrayList<>();
                // Position of the latest '#', or -1 while no tag is open.
                int index = -1;

                for (int i = 0; i < caption.length(); i++) {
                    if (caption.charAt(i) == '#') {
                        index = i;
                    } else if ((caption.charAt(i) != ' ' && (i != caption.length() - 1 || index == -1))) {
                        if (i < (caption.length() - 1)) {
                            // for doublicates
                            if (caption.charAt(i + 1) == '#') {
                                // A tag followed directly by another '#' is closed here: "#ab#cd"
                                // yields "ab" at i = 2, and then the '#' at 3 opens "cd". The
                                // check i != index + 1 skips a bare '#' with no text.
                                if (index != -1 && i != index + 1) {
                                    if (i == caption.length() - 1) {
                                        i++;
                                    }
                                    String tag = caption.substring(index, (i + 1)).replace("#", "");
                                    tags.add(tag);
                                }
                            }
                        }
                    } else {
                        // At the last character, i is moved past it so that substring includes it.
                        // For "x #tea", i = 5 becomes 6, and substring(2, 6) gives "#tea", stored
                        // as "tea".
                        if (index != -1 && i != index + 1) {
                            if (i == caption.length() - 1) {
                                i++;
                            }
                            String tag = caption.substring(index, i).replace("#", "");
                            tags.add(tag);
                        }
                        index = -1;
                    }
                }

                // The LinkedHashSet drops repeats and keeps first-seen order, so "#a #a" counts as
                // one tag.
                ArrayList<String> noDoublicateTags = new ArrayList<>(new LinkedHashSet<>(tags));
                if (noDoublicateTags.size() > 15) {
                    Toast.makeText(getApplicationContext(), "تعداد تگ ها بیشتر از حد مجاز می باشد", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Sets a slide for the window's enter and return transitions and leaves the status bar
     * background out of the animation. onCreate calls this before setContentView.
     */
    private void initActivityTransitions() {
        Transition transition = new Slide();
        transition.excludeTarget(android.R.id.statusBarBackground, true);
        getWindow().setEnterTransition(transition);
        getWindow().setReturnTransition(transition);
    }

    /**
     * Attaches the mention picker to the caption field. A failure is only logged, so the screen
     * still opens without mentions.
     */
    private void initMentionUserPicker() {
        EditText editText = findViewById(R.id.et_recipe_caption);

        try {
            new MentionAttacher(this, editText).attach();
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Clears any picture path, then wires each card. The ingredient card adds a seed row that
     * needs the lists created in onCreate, so this must run after they exist.
     */
    private void initViews() {
        myRecipePictureFilePath = null;

        init_acbar();
        init_maincard();
        load_ingredientscard();
        load_stepscard();
        load_othernotescard();
        load_send_recipe_card();

        initMentionUserPicker();
    }

    /**
     * Hides the share, save and like actions of the shared toolbar layout and sends the back
     * button to onBackPressed.
     */
    private void init_acbar() {
        findViewById(R.id.fr_acbar_share).setVisibility(View.GONE);
        findViewById(R.id.fr_acbar_save).setVisibility(View.GONE);
        findViewById(R.id.fr_acbar_like).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.tv_title_toolbar)).setText("ارسال طرز تهیه");
        findViewById(R.id.fr_acbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Wires the picture picker, the category chooser, the hardness spoons and the serving stepper.
     * The meals chooser is hidden.
     */
    private void init_maincard() {
        toSendImagePreview = findViewById(R.id.img_food);

        findViewById(R.id.fr_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // add img button
                Dialog dialog = new D_GalleryOrCamera(Ac_Recipe_Send.this);
                // Each dialog on this screen is shown only when it has a window, and that window's
                // background is made transparent first.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.show();
                }
            }
        });

        TextView tv_categories = findViewById(R.id.tv_choose_categories);
        tv_categories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go to categories dialog
                Dialog dialog = new D_ChooseCategory(Ac_Recipe_Send.this, choosenCategoires_ids);
                // Receives the current ids list, read when the label is tapped.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.show();
                }
            }
        });

        TextView tv_meals = findViewById(R.id.tv_choose_meals);
        tv_meals.setVisibility(View.GONE);
        tv_meals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        final ImageView spoon_1 = findViewById(R.id.spoon_1);
        final ImageView spoon_2 = findViewById(R.id.spoon_2);
        final ImageView spoon_3 = findViewById(R.id.spoon_3);

        // Each spoon sets hardness to 0, 1 or 2 and recolours all three spoons, so the shown level
        // always matches the field.
        spoon_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hardness = 0;
                spoon_1.setImageResource(R.drawable.spoon_green);
                spoon_2.setImageResource(R.drawable.spoon_gray);
                spoon_3.setImageResource(R.drawable.spoon_gray);
                makeToast("آسان");
            }
        });

        spoon_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hardness = 1;
                spoon_1.setImageResource(R.drawable.spoon_orange);
                spoon_2.setImageResource(R.drawable.spoon_orange);
                spoon_3.setImageResource(R.drawable.spoon_gray);
                makeToast("متوسط");
            }
        });

        spoon_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hardness = 2;
                spoon_1.setImageResource(R.drawable.spoon_red);
                spoon_2.setImageResource(R.drawable.spoon_red);
                spoon_3.setImageResource(R.drawable.spoon_red);
                makeToast("سخت");
            }
        });

        final TextView num = findViewById(R.id.tv_serving_num);
        // servingNum is shown here and on the ingredient card, and each stepper tap updates both
        // TextViews.
        num.setText(NumberFormatter.format(servingNum));

        {
            final TextView recipe_ingredientcard_tv_serving_num = findViewById(R.id.recipe_ingredientcard_tv_serving_num);
            recipe_ingredientcard_tv_serving_num.setText(NumberFormatter.format(servingNum));

            findViewById(R.id.img_serving_num_plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    servingNum++;
                    num.setText(NumberFormatter.format(servingNum));
                    recipe_ingredientcard_tv_serving_num.setText(NumberFormatter.format(servingNum));
                }
            });

            findViewById(R.id.img_serving_num_minus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The floor is 1 serving; tapping minus at 1 does nothing.
                    if (servingNum > 1) {
                        servingNum--;
                        num.setText(NumberFormatter.format(servingNum));
                        recipe_ingredientcard_tv_serving_num.setText(NumberFormatter.format(servingNum));
                    }
                }
            });
        }
    }

    /**
     * Seeds the list with one group-title row (unit "0"), so the ingredient card never starts
     * blank, yet canSend still rejects a list with no real unit rows. If adding the seed row
     * fails, the failure is logged and the card still works.
     */
    private void load_ingredientscard() {
        try {
            addIngredient("مواد اصلی", "0", "0");
        } catch (Exception e) {
            Logger.logSilently(e);
        }

        findViewById(R.id.ll_ingredient_add_ingredient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // add ingredient
                Dialog dialog = new D_Ingredient(Ac_Recipe_Send.this);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.show();
                }
            }
        });

        findViewById(R.id.ll_ingredient_add_ingredient_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // add new group

                Dialog dialog = new StepEditDialog(Ac_Recipe_Send.this, null, false, 0);
                // A new group starts from null text with index 0.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.show();
                }
            }
        });
    }

    /**
     * Tapping the note text or the edit button opens the same editor, loaded with the current
     * note. The remove button clears the note.
     */
    private void load_othernotescard() {

        final TextView recipe_somenotescard_tv_content = findViewById(R.id.recipe_somenotescard_tv_content);

        final View.OnClickListener edit = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialog dialog = new StepEditDialog(Ac_Recipe_Send.this, otherNote , true , 0);
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.show();
                }
            }
        };

        recipe_somenotescard_tv_content.setOnClickListener(edit);

        findViewById(R.id.recipe_othernotes_ll_edit).setOnClickListener(edit);

        findViewById(R.id.recipe_othernotes_ll_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // updateOtherNote(null) brings back the placeholder but leaves the remove button
                // visible, so it is hidden here.
                updateOtherNote(null);
                findViewById(R.id.recipe_othernotes_ll_remove).setVisibility(View.GONE);
            }
        });

    }

    /**
     * Turns part of the rules text into a link and wires the send button.
     */
    private void load_send_recipe_card() {
        final TextView tv_rules = findViewById(R.id.tv_rules);
        final TextView tv_send_recipe = findViewById(R.id.tv_send_recipe);

        tv_rules.setMovementMethod(LinkMovementMethod.getInstance());
        tv_rules.setText("پیش از ارسال قوانین و نکات ارسال طرز تهیه را مطالعه کنید.", TextView.BufferType.SPANNABLE);
        Spannable mySpannable = (Spannable) tv_rules.getText();
        ClickableSpan myClickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://recipes.example/pub/terms/send_recipes/")));
            }
        };

        // The clickable range covers character offsets 13 up to, but not including, 26 of the
        // rules text, so a new text needs new offsets.
        mySpannable.setSpan(myClickableSpan, 13, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_send_recipe.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The fields are read at tap time, so the values that are validated and sent are
                // the ones on screen at that moment.
                final String recipeName = ((EditText) findViewById(R.id.et_recipe_name)).getText().toString();
                final String captionOrNull;
                String t = ((EditText) findViewById(R.id.et_recipe_caption)).getText().toString();
                // The caption is kept only when it has more than one non-space character. " a "
                // becomes null and skips the caption checks, while "ab c" is kept and then fails
                // the four-character minimum.
                if (!t.isEmpty() && t.replace(" ", "").length() > 1) {
                    captionOrNull = t;
                } else {
                    captionOrNull = null;
                }

                // The && short-circuits, so the hashtag count is checked only after canSend
                // passes, and at most one error toast appears.
                if (canSend(myRecipePictureFilePath, recipeName, captionOrNull, choosenCategoires_ids, hardness, servingNum,
                        ingredients, prepTime, bakeTime, steps, otherNote) && hashtagsIsOk(captionOrNull)) {

                    AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Ac_Recipe_Send.this, R.style.AlertDialogCustom);
                    builder.setTitle("آیا مطمئنید؟");
                    builder.setMessage("لطفا پیش از ارسال طرز تهیه از صحت آن مطمئن شوید و پس از آن برای ما ارسال کنید\nطرز تهیه پس از بررسی و تایید در برنامه نمایش داده می شود");
                    builder.setIcon(R.drawable.menu_send_recipe);

                    builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface ad, int which) {
                            // The task receives the values as they stand when yes is pressed, with
                            // the hashtags extracted at that moment. THREAD_POOL_EXECUTOR runs it
                            // off the UI thread.
                            new Ac_Recipe_Send.SendRecipeTask(recipeName, captionOrNull, choosenCategoires_ids, hardness, servingNum,
                                    ingredients, prepTime, bakeTime, steps, otherNote, getHashtagJsonArray(captionOrNull))
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                    });
                    builder.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Shows the prep and bake times with their steppers (floor 0), wires the add-step button and
     * draws the current steps.
     */
    private void load_stepscard() {

        final TextView tv_prep_time = findViewById(R.id.tv_preptime);
        final TextView tv_bake_time = findViewById(R.id.tv_baketime);

        tv_prep_time.setText(NumberFormatter.format(prepTime) + "'");
        tv_bake_time.setText(NumberFormatter.format(bakeTime) + "'");

        findViewById(R.id.img_prep_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepTime++;
                tv_prep_time.setText(NumberFormatter.format(prepTime) + "'");
            }
        });
        findViewById(R.id.img_prep_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Floor of 0; tapping minus at 0 does nothing.
                if (prepTime > 0) {
                    prepTime--;
                    tv_prep_time.setText(NumberFormatter.format(prepTime) + "'");
                }
            }
        });

        findViewById(R.id.img_bake_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bakeTime++;
                tv_bake_time.setText(NumberFormatter.format(bakeTime) + "'");
            }
        });
        findViewById(R.id.img_bake_minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bakeTime > 0) {
                    bakeTime--;
                    tv_bake_time.setText(NumberFormatter.format(bakeTime) + "'");
                }
            }
        });

        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go to dialog
                Dialog dialog = new StepEditDialog(Ac_Recipe_Send.this , steps.size());
                // The new-step editor gets steps.size(), which is the position the new step will
                // take.
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.show();
                }
            }
        };

        findViewById(R.id.recipe_stepcard_ll_plus).setOnClickListener(onClickListener);
        // Draws the rows for the current steps, which is none on first open.
        updateSteps();
    }

    private void makeToast(String message_to_show) {
        Toast.makeText(getApplicationContext(), message_to_show, Toast.LENGTH_LONG).show();
    }

    /**
     * Installs the toolbar with an empty title. The custom title is shown only while the
     * collapsing bar is nearly collapsed.
     */
    private void materialStuff() {
        // init toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        final AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //  CollapsingToolbarLayout.getHeight() return the height of the full CollapsingToolbarLayout
                if (collapsingToolbar.getHeight() + verticalOffset < 2 * ViewCompat.getMinimumHeight(collapsingToolbar)) {
                    // Visible height is the full height plus the negative offset, and the title
                    // shows once that drops below twice the minimum height. For example, 600 +
                    // (-400) = 200 < 2 * 112 = 224 shows it, while an offset of -300 gives 300 and
                    // hides it. Visibility is set only when it differs.
                    if (findViewById(R.id.tv_title_toolbar).getVisibility() != View.VISIBLE) {
                        findViewById(R.id.tv_title_toolbar).setVisibility(View.VISIBLE);
                    }
                } else {
                    if (findViewById(R.id.tv_title_toolbar).getVisibility() != View.GONE) {
                        findViewById(R.id.tv_title_toolbar).setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Removes the entry and rebuilds every row, so the remaining rows get fresh indices. The index
     * must be in range.
     */
    final void removeIngredient(final int index) {
        ingredients.remove(index);
        updateIngredientsLayout();
    }

    /**
     * Removes the step and redraws, so the later steps are renumbered one lower.
     */
    final void removeStep(final int index) {
        steps.remove(index);
        updateSteps();
    }

    /**
     * Shows the loading overlay with its spinner, hides error and retry, and drops the overlay's
     * click listener. onCreate hides the overlay again through show_mainframe once setup is done.
     */
    private void show_loading() {
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_error).setVisibility(View.GONE);
        findViewById(R.id.retry).setVisibility(View.GONE);

        findViewById(R.id.ll_loading).setOnClickListener(null);
    }

    private void show_mainframe() {
        findViewById(R.id.ll_loading).setVisibility(View.GONE);
    }

    /**
     * Opens the uCrop editor on the source image and writes the result to a fixed JPEG file in the
     * cache directory, so each crop overwrites the last one.
     */
    private void startCropActivity(@NonNull Uri uri) {
        String destinationFileName = "SampleCropImage";
        destinationFileName += ".jpg";

        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));

        UCrop.Options options = new UCrop.Options();

        options.setFreeStyleCropEnabled(true);

        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // Quality and maximum size come from shared preferences, defaulting to quality 100 and a
        // 900 by 900 bound.
        options.setCompressionQuality(Helper.getIntSharedPreferencesWithKey(getApplicationContext(), "sp_upload_recipe_pic_compress_quality", 100));
        options.withMaxResultSize(
                Helper.getIntSharedPreferencesWithKey(getApplicationContext(), "sp_upload_recipe_pic_max_width", 900),
                Helper.getIntSharedPreferencesWithKey(getApplicationContext(), "sp_upload_recipe_pic_max_height", 900));


        // Five width:height presets from 13:10 to 9:10. The first argument picks the preset
        // selected at start, here index 1, the 12:10 entry.
        options.setAspectRatioOptions(1,
                new AspectRatio("1.3", 13, 10),
                new AspectRatio("1.2", 12, 10),
                new AspectRatio("1.1", 11, 10),
                new AspectRatio("1.0", 1, 1),
                new AspectRatio("0.9", 90, 100)
        );
        options.setAllowedGestures(1, 1, 1);

        options.setHideBottomControls(false);
        options.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.colorPrimary));

        uCrop = uCrop.withOptions(options);

        uCrop.start(this);
    }

    /**
     * Looks up the ingredient and unit ids, closes the database helper, appends a new map and
     * redraws. The map keys become the JSON fields of ingredient_temp in the upload, and a
     * unit_name of "0" makes the row a group title.
     */
    public void addIngredient(String name, String unit_name, String unit_num) {
        LocalDatabase dbHelper = new LocalDatabase(getApplicationContext());
        // Both ids are stored exactly as returned by X(name) and getUnitIdByName.
        String ingredient_id = dbHelper.X(name);
        String unit_id = dbHelper.getUnitIdByName(unit_name);
        dbHelper.close();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ingredient_id", ingredient_id);
        hashMap.put("ingredient_name", name);
        hashMap.put("ingredient_comment", "");
        hashMap.put("unit_id", unit_id);
        hashMap.put("unit_name", unit_name);
        hashMap.put("unit_num", unit_num);

        ingredients.add(hashMap);

        updateIngredientsLayout();
    }

    /**
     * Appends the step and redraws, so it appears with the next number.
     */
    public void addSteps(String step) {
        steps.add(step);
        updateSteps();
    }

    /**
     * Builds the same map as addIngredient but replaces the entry at ingredient_index, which must
     * be a valid position.
     */
    public void editIngredient(String name, String unit_name, String unit_num, int ingredient_index) {
        LocalDatabase dbHelper = new LocalDatabase(getApplicationContext());
        String ingredient_id = dbHelper.X(name);
        String unit_id = dbHelper.getUnitIdByName(unit_name);
        dbHelper.close();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("ingredient_id", ingredient_id);
        hashMap.put("ingredient_name", name);
        hashMap.put("ingredient_comment", "");
        hashMap.put("unit_id", unit_id);
        hashMap.put("unit_name", unit_name);
        hashMap.put("unit_num", unit_num);

        ingredients.set(ingredient_index, hashMap);

        updateIngredientsLayout();
    }

    /**
     * Replaces the text at stepIndex and redraws all step rows.
     */
    public void editSteps(String stepInString, int stepIndex) {
        steps.set(stepIndex, stepInString);

        updateSteps();
    }

    /**
     * Extracts the distinct hashtags of the caption as a JSON array string: "hi #cake #tea" gives
     * ["cake","tea"]. It returns null for a null caption, for no tags or on any exception, and a
     * null makes SendRecipeTask leave out the hashtags field. Here a space or a newline ends a
     * tag.
     */
    public String getHashtagJsonArray(String caption) {
        try {
            if (caption != null) {

                ArrayList<String> tags = new ArrayList<>();
                int index = -1;

                for (int i = 0; i < caption.length(); i++) {
                    // can we say : a "new" #hashtag is starting ?
                    if (caption.charAt(i) == '#') {
                        // Marks the '#' that starts the open tag.
                        index = i;

                    } else if (caption.charAt(i) == ' ' || caption.charAt(i) == '\n' || (i == caption.length() - 1 && index != -1)) {
                        if (index != -1 && i != index + 1) {

                            // for the last hashtag in caption
                            if (i == caption.length() - 1 && caption.charAt(i) != ' ' && caption.charAt(i) != '\n') {
                                i++;
                            }

                            String tag = caption.substring(index, i).replace("#", "");
                            tags.add(tag);
                        }

                        index = -1;

                    } else if (i < (caption.length() - 1)) {
                        // for doublicates
                        if (caption.charAt(i + 1) == '#') {
                            // Handles adjacent tags: "#ab#cd" closes "ab" at i = 2 with
                            // substring(0, 3), and then the '#' at 3 opens the next tag.
                            if (index != -1 && i != index + 1) {
                                if (i == caption.length() - 1) {
                                    i++;
                                }
                                String tag = caption.substring(index, (i + 1)).replace("#", "");
                                tags.add(tag);
                            }
                        }
                    }
                }
                // Repeats collapse and first-seen order is kept.
                ArrayList<String> noDoublicateTags = new ArrayList<>(new LinkedHashSet<>(tags));

                Logger.logTag("tags", new JSONArray(noDoublicateTags).toString());
                // No tags gives null rather than "[]".
                if (noDoublicateTags.size() == 0) {
                    return null;
                }
                return new JSONArray(noDoublicateTags).toString();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Asks for permissions one at a time: the camera first, then write storage below API 33. Both
     * requests use the same code, so each grant re-enters this method, which then checks the next
     * need. Once both are held, it creates a MediaStore image entry and asks the camera app to
     * write there.
     */
    public void maincard_camera() {
        final String permission = Manifest.permission.CAMERA;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            final String rationale = getString(R.string.permission_read_storage_rationale);
            requestPermission(permission, rationale, MY_PERMISSIONS_REQUEST_FOR_TAKE_PICTURE_WITH_CAMERA);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // write external is disappeared from api 33
            // Permission has already been granted.
            final String rationale = getString(R.string.permission_read_storage_rationale);
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, rationale, MY_PERMISSIONS_REQUEST_FOR_TAKE_PICTURE_WITH_CAMERA);
        } else {
            // The URI is kept in a field because onActivityResult crops from it; the camera's
            // result intent is not read.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "new-photo-name.jpg");
            values.put(MediaStore.Images.Media.DESCRIPTION, "Image captured by camera");
            imgURI_TakePicture_With_Camera = getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // set created file(above) uri to output of camera intent
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgURI_TakePicture_With_Camera);
            startActivityForResult(takePictureIntent, REQUEST_TAKE_WITH_CAMERA);
        }
    }

    /**
     * Opens a system chooser for any openable image, and the result arrives in onActivityResult
     * under REQUEST_PICK_GALLERY. When a permission request is shown instead,
     * onRequestPermissionsResult calls this method again after a grant.
     */
    public void maincard_gallery() {
        // The picker opens only when Permissions.checkImagePermission returns true.
        if (Permissions.checkImagePermission(this, getString(R.string.permission_read_storage_rationale), MY_PERMISSIONS_REQUEST_FOR_PICK_GALLERY)) {
            Intent pickIntent = new Intent();
            pickIntent.setType("image/*");
            pickIntent.setAction(Intent.ACTION_GET_CONTENT);

            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);

            startActivityForResult(
                    Intent.createChooser(pickIntent, getString(R.string.label_select_picture)), REQUEST_PICK_GALLERY);
        }
    }

    /**
     * Routes results: a gallery or camera image goes to startCropActivity, a crop result to
     * handleCropResult, and a uCrop error to handleCropError. Other codes, cancelled results and
     * exceptions, such as a null data intent, end with at most a log entry.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQUEST_PICK_GALLERY) {

                    Uri uri = data.getData();

                    if (uri != null) {
                        startCropActivity(uri);
                    } else {
                        Toast.makeText(getApplicationContext(), "مشکلی در انتخاب عکس پیش آمد", Toast.LENGTH_SHORT).show();
                    }
                } else if (requestCode == REQUEST_TAKE_WITH_CAMERA) {

                    // The field can be null, for example after recreation without a saved value,
                    // and then only a toast appears.
                    if (imgURI_TakePicture_With_Camera != null) {
                        startCropActivity(imgURI_TakePicture_With_Camera);
                    } else {
                        Toast.makeText(getApplicationContext(), "مشکلی در عکس گرفتن پیش آمد", Toast.LENGTH_SHORT).show();
                    }
                } else if (requestCode == UCrop.REQUEST_CROP) {
                    handleCropResult(data);
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                handleCropError(data);
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Keeps the pending camera URI across recreation; onCreate reads it back under the same key.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imgURI_TakePicture_With_Camera", imgURI_TakePicture_With_Camera);
    }

    /**
     * Builds the screen in order: transitions before setContentView, the restored camera URI,
     * fresh lists, the keep-screen-on flag, then the loading overlay while the toolbar and cards
     * are set up, hidden again once done. The lists must exist before initViews, because the
     * ingredient card adds its seed row there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActivityTransitions();

        setContentView(R.layout.recipe_send);
        if (savedInstanceState != null)
            imgURI_TakePicture_With_Camera = savedInstanceState.getParcelable("imgURI_TakePicture_With_Camera");

        // intialize some varibales
        thisRecipe = new HashMap<>();
        ingredients = new ArrayList<>();
        categories = new ArrayList<>();
        meals = new ArrayList<>();
        tvs_ingredients_num_and_unit = new ArrayList<>();
        tvs_ingredients_name = new ArrayList<>();
        steps = new ArrayList<>();
        choosenCategoires_ids = new ArrayList<>();
        choosenCategoires_names = new ArrayList<>();

        try {
            // A failure to set the flag is only logged.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Logger.logSilently(e);
        }

        // show we'are started
        show_loading();

        materialStuff();

        initViews();

        show_mainframe();
    }

    /**
     * After a grant, re-runs the method that asked, so it can check its next permission or start
     * the intent. Denials for these two codes do nothing; other codes go to super and show an
     * alert when denied. An empty grantResults throws on index 0, and the catch logs it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_FOR_TAKE_PICTURE_WITH_CAMERA:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        maincard_camera();
                    }
                    break;
                case MY_PERMISSIONS_REQUEST_FOR_PICK_GALLERY:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        maincard_gallery();
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        Alerts.show(getApplicationContext(), "برای آپلود عکس باید اجازه دهید");
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * When the platform says a rationale should be shown, a dialog appears first, and the request
     * is made only if OK is tapped; cancel dismisses without asking. Otherwise it requests
     * directly.
     */
    protected void requestPermission(final String permission, final String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlertDialog(getString(R.string.permission_title_rationale), rationale,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(Ac_Recipe_Send.this, new String[]{permission},
                                    requestCode);
                        }
                    }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Builds and shows a two-button dialog in the app's dialog style. A null listener just lets
     * that button close the dialog.
     */
    protected void showAlertDialog(@Nullable String title, @Nullable String message,
                                   @Nullable DialogInterface.OnClickListener onPositiveButtonClickListener,
                                   @NonNull String positiveText,
                                   @Nullable DialogInterface.OnClickListener onNegativeButtonClickListener,
                                   @NonNull String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, onPositiveButtonClickListener);
        builder.setNegativeButton(negativeText, onNegativeButtonClickListener);
        builder.show();
    }

    /**
     * Replaces the selection with copies of the given lists, so later changes to the caller's
     * lists do not change what is sent. It then updates the label: the names joined with a comma
     * separator after a prefix, or a prompt when none are chosen.
     */
    public void updateCategories(ArrayList<String> choosenCategoires_ids, ArrayList<String> choosenCategoires_names) {
        TextView tv_categories = findViewById(R.id.tv_choose_categories);

        this.choosenCategoires_ids = new ArrayList<>();
        this.choosenCategoires_ids.addAll(choosenCategoires_ids);

        this.choosenCategoires_names = new ArrayList<>();
        this.choosenCategoires_names.addAll(choosenCategoires_names);

        if (this.choosenCategoires_names.size() > 0) {
            String text = "دسته بندی : ";

            for (int i = 0; i < this.choosenCategoires_names.size(); i++) {
                text += this.choosenCategoires_names.get(i);
                if (i != this.choosenCategoires_names.size() - 1) {
                    text += "، ";
                }
            }

            tv_categories.setText(text);
        } else {
            tv_categories.setText("دسته بندی : انتخاب کنید");
        }
    }

    /**
     * Rebuilds every row from ingredients, so row indices always match list positions, and odd
     * rows get a light background. Rows with unit "0" are group titles: bold, centered, with no
     * amount, and they open StepEditDialog instead of D_Ingredient on tap.
     */
    public void updateIngredientsLayout() {
        LinearLayout ll = findViewById(R.id.ll_ingredients);
        // Every row and both TextView lists are cleared first, so nothing from the earlier layout
        // remains.
        ll.removeAllViews();
        tvs_ingredients_name.clear();
        tvs_ingredients_num_and_unit.clear();

        final Typeface typeFace = AppUtils.getFontTypeFace(getApplicationContext());

        for (int index = 0; index < ingredients.size(); index++) {
            final HashMap<String, String> hashMap = ingredients.get(index);

            final View v = getLayoutInflater().inflate(R.layout.c_ingredients_send_recipe, null);

            // Rows at odd positions (1, 3, ...) get the light background.
            if (index % 2 != 0) {
                v.setBackgroundColor(Color.parseColor("#fbfbfb"));
            }

            final TextView tv_ingredient_name = v.findViewById(R.id.tv_ingredient_name);
            final TextView tv_ingredient_ammount = v.findViewById(R.id.tv_ingredient_amount);

            tv_ingredient_name.setText(hashMap.get("ingredient_name"));
            tvs_ingredients_name.add(tv_ingredient_name);

            String unit_name = hashMap.get("unit_name");
            if (!unit_name.equals("0")) {
                // with unit(s)
                tv_ingredient_name.setTypeface(typeFace, Typeface.NORMAL);
                tv_ingredient_ammount.setText(hashMap.get("unit_num") + " " + unit_name);

                // The listener captures a copy of the loop index, so tapping the row edits that
                // ingredient in D_Ingredient.
                final int finalIndex = index;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Dialog dialog = new D_Ingredient(Ac_Recipe_Send.this, ingredients, finalIndex);
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            dialog.show();
                        }
                    }
                });
            } else {
                // group title
                tv_ingredient_ammount.setText("");
                // A group title is centred, bold and padded, with an empty amount.
                tv_ingredient_name.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                tv_ingredient_name.setTypeface(typeFace, Typeface.BOLD);

                int t = 15;
                tv_ingredient_name.setPadding(0, t, 5, 0);

                final int finalIndex1 = index;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Dialog dialog = new StepEditDialog(Ac_Recipe_Send.this, hashMap.get("ingredient_name"), false, finalIndex1);
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            dialog.show();
                        }
                    }
                });
            }

            tvs_ingredients_num_and_unit.add(tv_ingredient_ammount);

            // The remove listener is bound to this row's index, which stays valid because every
            // list change rebuilds the rows.
            v.findViewById(R.id.img_ingredient_remove).setOnClickListener(new IngredientRemoveClickListener(this, index));

            ll.addView(v);
        }
    }

    /**
     * Stores the note, shows it and reveals the remove button. A null note brings back the
     * placeholder prompt but does not hide the remove button.
     */
    public void updateOtherNote(String note) {
        otherNote = note;

        TextView recipe_somenotescard_tv_content = findViewById(R.id.recipe_somenotescard_tv_content);

        if (otherNote != null) {
            recipe_somenotescard_tv_content.setText(otherNote);
            findViewById(R.id.recipe_othernotes_ll_remove).setVisibility(View.VISIBLE);
        } else {
            recipe_somenotescard_tv_content.setText("برای وارد کردن سایر نکات اینجا کلیک کنید (وارد کردن سایر نکات اختیاری می باشد )");
        }
    }

    /**
     * Rebuilds every step row from steps, numbered from 1 with alternating backgrounds. Tapping a
     * row opens the editor for that step, and its remove button confirms before deleting it.
     */
    public void updateSteps() {
        LinearLayout ll = findViewById(R.id.recipe_stepcard_ll_content);
        ll.removeAllViews();

        for (int index = 0; index < steps.size(); index++) {
            View v = getLayoutInflater().inflate(R.layout.b_steps_send_recipe, null);

            TextView tv = v.findViewById(R.id.tv_steps_content);
            TextView tv_step_num = v.findViewById(R.id.tv_steps_num);

            // The shown number is index + 1, so steps.get(0) appears as 1.
            tv_step_num.setText(NumberFormatter.format(index + 1));

            tv.setText(steps.get(index));

            if (index % 2 != 0) {
                v.findViewById(R.id.rel_step).setBackgroundColor(Color.parseColor("#fbfbfb"));
                v.setBackgroundColor(Color.parseColor("#f4f4f4"));
            } else {
                v.findViewById(R.id.rel_step).setBackgroundColor(Color.parseColor("#ffffff"));
                v.setBackgroundColor(Color.parseColor("#f8f8f8"));
            }

            // The listener captures a copy of the loop index, so each row edits its own step.
            final int finalIndex2 = index;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // go to dialog with index relative to @index
                    Dialog dialog = new StepEditDialog(Ac_Recipe_Send.this, steps, finalIndex2);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.show();
                    }
                }
            });

            v.findViewById(R.id.img_steps_remove).setOnClickListener(new StepRemoveClickListener(this, index));

            ll.addView(v);
        }
    }

    /**
     * Uploads the recipe on a background thread, between a blocking progress dialog and a result
     * message. The form values are passed in at construction; only the picture path is read from
     * the activity field during the upload.
     */
    private class SendRecipeTask extends AsyncTask {

        ProgressDialog progressDialog;
        /**
         * Starts true and becomes false on a non-200 code or any exception. showResult reads it on
         * the UI thread.
         */
        boolean success = true;
        String responseMessage;

        String recipeName;
        String caption;
        ArrayList categoryIds;
        int hardness;
        int servingNum;
        ArrayList ingredients;
        int prepTime;
        int bakeTime;
        ArrayList steps;
        String otherNotes;
        String hashtags;

        SendRecipeTask(String recipeName, String caption, ArrayList categoryIds, int hardness, int servingNum,
                       ArrayList ingredients, int prepTime, int bakeTime, ArrayList steps, String otherNotes, String hashtags) {

            this.recipeName = recipeName;
            this.caption = caption;
            this.categoryIds = categoryIds;
            this.hardness = hardness;
            this.servingNum = servingNum;
            this.ingredients = ingredients;
            this.prepTime = prepTime;
            this.bakeTime = bakeTime;
            this.steps = steps;
            this.otherNotes = otherNotes;
            this.hashtags = hashtags;
        }

        /**
         * Builds the request fields, uploads the picture with them and records the outcome in
         * success and responseMessage. It always returns null.
         */
        protected String sendRecipe(Void... params) {

            try {
                HashMap<String, String> postDataParams = new HashMap<>();

                //----------------------------------------------------
                postDataParams.put("name", this.recipeName);
                if (this.caption != null) {
                    postDataParams.put("caption", this.caption);
                }
                // Steps are joined with "nnn" between them: ["mix","bake"] gives "mixnnnbake",
                // with no separator after the last step.
                String stepsForSend = "";
                for (int i = 0; i < this.steps.size(); i++) {
                    stepsForSend += (String) this.steps.get(i);
                    if (i != this.steps.size() - 1) {
                        stepsForSend += "nnn";
                    }
                }
                postDataParams.put("steps", stepsForSend);
                if (this.otherNotes != null) {
                    postDataParams.put("other_notes", this.otherNotes);
                }
                postDataParams.put("serving_num", this.servingNum + "");
                // serving_type is always sent as "0".
                postDataParams.put("serving_type", "0" + "");
                postDataParams.put("hardness", this.hardness + "");
                postDataParams.put("prep_time", this.prepTime + "");
                postDataParams.put("bake_time", this.bakeTime + "");

                Logger.logTagged("json_ingredients", new JSONArray(this.ingredients).toString());
                // Each ingredient map becomes a JSON object with the keys set in addIngredient,
                // group-title rows with unit "0" included.
                postDataParams.put("ingredient_temp", new JSONArray(this.ingredients).toString());

                if (this.hashtags != null) {
                    postDataParams.put("hashtags", this.hashtags);
                }

                //----------------------------------------------------

                Logger.logTagged("json_cats", new JSONArray(this.categoryIds).toString());
                postDataParams.put("cats", new JSONArray(this.categoryIds).toString());


                // The path is read when the task runs; canSend checked it was not null before the
                // dialog appeared.
                File uploadFile = new File(myRecipePictureFilePath);
                String content_type = "image/*";

                JSONObject response_json = HttpHelper.uploadFile("https://api.recipes.example/v1/recipe/send", Ac_Recipe_Send.this, postDataParams, "image", uploadFile, content_type);
                // A missing "code" or "message" key throws, which the catch treats as a failure.
                int status = response_json.getInt("code");
                // and its message
                responseMessage = response_json.getString("message");

                if (status != 200) {
                    success = false;
                }

            } catch (Exception e) {
                // Any failure, network or parsing, ends as a failure with a generic message.
                Logger.logSilently(e);
                success = false;
                responseMessage = "مشکلی پیش آمده است.";
            }
            return null;
        }

        /**
         * On success, shows the server message, sets RESULT_OK and finishes. On failure, shows the
         * message or a default alert and leaves the form open, so it can be sent again. Either way
         * it dismisses the progress dialog; its argument is not read.
         */
        protected void showResult(String sendResultString) {
            if (success) {
                Toast.makeText(getApplicationContext(), responseMessage, Toast.LENGTH_LONG).show();

                setResult(RESULT_OK);
                finish();
            } else {
                if (responseMessage != null) {
                    Toast.makeText(getApplicationContext(), responseMessage, Toast.LENGTH_LONG).show();
                } else {
                    Alerts.showDefault(getApplicationContext());
                }
            }

            progressDialog.dismiss();
        }

        /**
         * Passes the executor's empty argument array through to sendRecipe.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return sendRecipe((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        /**
         * Shows a spinner that cannot be cancelled, so the form cannot be changed or sent again
         * until showResult dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(Ac_Recipe_Send.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.setMessage("در حال ارسال طرز تهیه ... لطفا صبر کنید");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}

/*
 * Lets the user review and change app preferences, and clear two image caches. The preferences are
 * recipe autosave mode, save-on-like, video autoplay, repeat and sound, and story direction.
 * onCreate fetches the UI preferences, loadSavedValues copies each stored setting into the
 * *_initial fields, and initViews presets the widgets from those copies and wires their click
 * handlers. When leaving by the system back key or the toolbar arrow, onBackPressed compares each
 * widget with its copy. Any difference opens a confirmation whose yes button runs changeSettings,
 * which writes only the changed keys and closes the screen. Cache clearing and the profile and
 * notification dialogs act at once and are outside that save flow.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import ir.tapsell.plus.Alerts;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ir.tapsell.plus.NotificationChannelsDialog;
import ir.tapsell.plus.NotificationSettingsDialog;

import java.text.DecimalFormat;

/**
 * The *_initial fields stay fixed after onCreate, while the widgets hold the user's pending edits
 * until changeSettings writes them or the screen closes without saving.
 */
public class Ac_Settings extends AppCompatActivity {

    /**
     * Stored autosave mode. Radio 1 stands for 3 and radio 3 for 1, so the order is reversed
     * between the widgets and the stored codes.
     */
    int autosave_recipe_initial;
    boolean save_on_like_recipe_initial;
    boolean initial_video_auto_play;
    boolean initial_video_auto_repeat;
    boolean initial_video_volume_state;
    boolean story_rtl_state_initial;
    /**
     * Source of the editor used by changeSettings. It must be set in onCreate before any save, or
     * changeSettings would dereference null.
     */
    SharedPreferences UI_PROPERTIES;

    /**
     * Meant to be mutually exclusive. The click listeners in initViews keep them so by checking
     * one radio and clearing the other two.
     */
    RadioButton radio_autusave1, radio_autusave2, radio_autusave3;
    CheckBox checkbox_autosave_onlike;
    CheckBox checkbox_video_auto_play;
    CheckBox checkbox_video_auto_repeat;
    CheckBox checkbox_video_volume_state;
    CheckBox checkbox_story_rtl_state;


    /**
     * Writes each setting whose widget differs from its snapshot, so unchanged keys are left
     * untouched in storage, then confirms and closes. It is reached only from the yes button of
     * showSettingsChangedAlert.
     */
    private void changeSettings() {
        SharedPreferences.Editor editor = UI_PROPERTIES.edit();

        // Starting from the snapshot means nothing is written for this key if no radio is checked,
        // which happens when the stored value is outside 1 to 3. Example: stored 1 checks radio 3;
        // picking radio 2 gives 2, which differs, so 2 is saved.
        int new_state = autosave_recipe_initial;
        if (radio_autusave1.isChecked()) {
            new_state = 3;
        } else if (radio_autusave2.isChecked()) {
            new_state = 2;
        } else if (radio_autusave3.isChecked()) {
            new_state = 1;
        }
        if (new_state != autosave_recipe_initial) {
            editor.putInt("automaticSaveRecipeSetting", new_state);
        }

        if (checkbox_autosave_onlike.isChecked() != save_on_like_recipe_initial) {
            // Stored as 1 for on and 2 for off. loadSavedValues treats only 1 as on, so any other
            // stored value reads back as off.
            editor.putInt("onLikeSaveRecipeSetting", checkbox_autosave_onlike.isChecked() ? 1 : 2);
        }
        if (checkbox_video_auto_play.isChecked() != initial_video_auto_play) {
            // Video flags use 1 and -1 rather than a boolean. loadSavedValues counts only 1 as
            // enabled.
            editor.putInt("autoPlay", checkbox_video_auto_play.isChecked() ? 1 : -1);
        }
        if (checkbox_video_auto_repeat.isChecked() != initial_video_auto_repeat) {
            editor.putInt("autoRepeat", checkbox_video_auto_repeat.isChecked() ? 1 : -1);
        }
        if (checkbox_video_volume_state.isChecked() != initial_video_volume_state) {
            // Unlike the other video flags, the volume state is stored as a plain boolean.
            editor.putBoolean("videoVolume", checkbox_video_volume_state.isChecked());
        }

        if (checkbox_story_rtl_state.isChecked() != story_rtl_state_initial) {
            editor.putBoolean("story_rtl", checkbox_story_rtl_state.isChecked());
            // Besides saving, this shows a notice that the story display change takes effect after
            // leaving and reopening the app.
            Alerts.show(getApplicationContext(), "برای تغییر حالت نمایش استوری‌ها یک بار از برنامه خارج و وارد شوید");
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // readers see the new values before finish runs.
        editor.apply();

        Alerts.show(getApplicationContext(), "تنظیمات ذخیره شد");

        // Closes directly instead of through onBackPressed, so the change check does not run
        // again.
        finish();
    }

    /**
     * Presets every widget from the snapshot fields, so loadSavedValues must run first. The whole
     * body sits in one try. An exception partway is logged and stops the setup, leaving later
     * widget fields null. onBackPressed then hits that null, catches it and leaves without asking.
     */
    private void initViews() {
        try {
            // The toolbar back arrow goes through onBackPressed, so it gets the same
            // unsaved-change check as the system back key.
            findViewById(R.id.fr_acbar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Ac_Settings.this.onBackPressed();
                }
            });
            ((TextView) findViewById(R.id.tv_title)).setText("تنظیمات");

            radio_autusave1 = findViewById(R.id.radio_autusave1);
            radio_autusave2 = findViewById(R.id.radio_autusave2);
            radio_autusave3 = findViewById(R.id.radio_autusave3);

            // Maps the stored code back onto the radios. A value other than 1, 2 or 3 leaves all
            // three in their layout state.
            switch (autosave_recipe_initial) {
                case 1:
                    radio_autusave1.setChecked(false);
                    radio_autusave2.setChecked(false);
                    radio_autusave3.setChecked(true);
                    break;
                case 2:
                    radio_autusave1.setChecked(false);
                    radio_autusave2.setChecked(true);
                    radio_autusave3.setChecked(false);
                    break;
                case 3:
                    radio_autusave1.setChecked(true);
                    radio_autusave2.setChecked(false);
                    radio_autusave3.setChecked(false);
                    break;
            }

            // Each listener checks its own radio and clears the other two. It is attached both to
            // the radio and to its surrounding row, so tapping anywhere on the row selects that
            // option.
            View.OnClickListener autosave1 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radio_autusave1.setChecked(true);
                    radio_autusave2.setChecked(false);
                    radio_autusave3.setChecked(false);
                }
            };
            View.OnClickListener autosave2 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radio_autusave1.setChecked(false);
                    radio_autusave2.setChecked(true);
                    radio_autusave3.setChecked(false);
                }
            };
            View.OnClickListener autosave3 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    radio_autusave1.setChecked(false);
                    radio_autusave2.setChecked(false);
                    radio_autusave3.setChecked(true);
                }
            };

            radio_autusave1.setOnClickListener(autosave1);
            findViewById(R.id.rel_autusave1).setOnClickListener(autosave1);

            radio_autusave2.setOnClickListener(autosave2);
            findViewById(R.id.rel_autusave2).setOnClickListener(autosave2);

            radio_autusave3.setOnClickListener(autosave3);
            findViewById(R.id.rel_autusave3).setOnClickListener(autosave3);

            checkbox_autosave_onlike = findViewById(R.id.checkbox_autosave_onlike);
            checkbox_autosave_onlike.setChecked(save_on_like_recipe_initial);
            // Tapping the row toggles the checkbox, and each checkbox below follows the same
            // pattern. Nothing is saved here; the widget state is only read when leaving.
            findViewById(R.id.rel_autosave_onlike).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkbox_autosave_onlike.setChecked(!checkbox_autosave_onlike.isChecked());
                }
            });

            checkbox_video_auto_play = findViewById(R.id.checkbox_video_auto_play);
            checkbox_video_auto_play.setChecked(initial_video_auto_play);
            findViewById(R.id.rel_video_auto_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkbox_video_auto_play.setChecked(!checkbox_video_auto_play.isChecked());
                }
            });

            checkbox_video_auto_repeat = findViewById(R.id.checkbox_video_auto_repeat);
            checkbox_video_auto_repeat.setChecked(initial_video_auto_repeat);
            findViewById(R.id.rel_video_auto_repeat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkbox_video_auto_repeat.setChecked(!checkbox_video_auto_repeat.isChecked());
                }
            });

            checkbox_video_volume_state = findViewById(R.id.checkbox_video_volume_state);
            checkbox_video_volume_state.setChecked(initial_video_volume_state);
            findViewById(R.id.rel_video_volume_state).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkbox_video_volume_state.setChecked(!checkbox_video_volume_state.isChecked());
                }
            });

            ((TextView) findViewById(R.id.tv_title_edit_profile)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When logged in, this opens the profile editor with the session's name, hid,
                    // picture url and color as extras. Otherwise it shows the D_LR dialog with a
                    // sign-in prompt.
                    if (UserSession.isLoggedIn(getApplicationContext())) {

                        Intent intent = new Intent(Ac_Settings.this, Ac_UP.class);

                        intent.putExtra("name", UserSession.getName(getApplicationContext()));
                        intent.putExtra("hid", UserSession.getHid(getApplicationContext()));
                        intent.putExtra("pic_url", UserSession.getPicUrl(getApplicationContext()));
                        intent.putExtra("color", UserSession.getColor(getApplicationContext()));

                        startActivity(intent);
                    } else {
                        Dialog dialog = new D_LR(Ac_Settings.this, "برای ویرایش پروفایل باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
                        // The dialog is shown only when it has a window, whose background is first
                        // made transparent. With no window, nothing appears.
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            dialog.show();
                        }
                    }
                }
            });

            // Notification channels exist from API 26 on, so the row is revealed only there. On
            // older systems it keeps its layout visibility.
            if (Build.VERSION.SDK_INT >= 26) {
                TextView tvChannels = findViewById(R.id.tv_notif_channels);
                tvChannels.setVisibility(View.VISIBLE);
                tvChannels.setOnClickListener(v -> {
                    Dialog dialog = new NotificationChannelsDialog(this);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.show();
                    }
                });
            }
            findViewById(R.id.tv_notif_settings).setOnClickListener(v -> {
                // Unlike the channels row, this row is wired on every API level, but it needs a
                // logged-in session. Without one it falls back to the same sign-in prompt dialog.
                if (UserSession.isLoggedIn(getApplicationContext())) {
                    Dialog dialog = new NotificationSettingsDialog(this);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.show();
                    }
                } else {
                    Dialog dialog = new D_LR(this, "برای تغییر تنظیمات اعلان ها باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.show();
                    }
                }
            });

            TextView tv_cache_size_recipes = findViewById(R.id.tv_cache_size_recipes);
            String cache_size_recipes = "n/a";
            try {
                // The count from Helper.getCacheSize is divided by 1024 * 1024 and labelled MB. With "#.##",
                // 1,572,864 gives "1.5 MB" and 5,242,880 gives "5 MB". If the lookup throws, the
                // label stays "n/a".
                double size = (double) Helper.getCacheSize(getApplicationContext(), "recipes-disk-cache") / (1024 * 1024);
                cache_size_recipes = new DecimalFormat("#.##").format(size);
                cache_size_recipes += " MB";
            } catch (Exception ex) {
                Logger.recordException(ex);
            }
            tv_cache_size_recipes.setText(cache_size_recipes);

            // Asks for confirmation first, and only the yes button clears the recipe cache.
            findViewById(R.id.rel_delete_cache_recipes).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(final View v2) {
                            // confirm
                            AlertDialog.Builder builder = new AlertDialog.Builder(Ac_Settings.this, R.style.AlertDialogCustom);
                            builder.setTitle("پاکسازی عکس های ذخیره شده طرز تهیه و دستور پخت ها؟");

                            builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // delete cache
                                    Helper.deleteCache(getApplicationContext(), "recipes-disk-cache");
                                    dialog.cancel();
                                    Toast.makeText(Ac_Settings.this, "انجام شد", Toast.LENGTH_LONG).show();
                                    // The label is set to 0 MB directly; the cache is not measured
                                    // again after deleting.
                                    tv_cache_size_recipes.setText("0 MB");
                                }
                            });
                            builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                        }
                    });

            TextView tv_cache_size_pictures = findViewById(R.id.tv_cache_size_pictures);
            String cache_size_pictures = "n/a";
            try {
                // Uses the same megabyte scaling and n/a fallback as the recipe cache above,
                // applied to the second cache.
                double size = (double) Helper.getCacheSize(getApplicationContext(), "pictures-disk-cache") / (1024 * 1024);
                cache_size_pictures = new DecimalFormat("#.##").format(size);
                cache_size_pictures += " MB";
            } catch (Exception ex) {
                Logger.recordException(ex);
            }
            tv_cache_size_pictures.setText(cache_size_pictures);

            findViewById(R.id.rel_delete_cache_pictures).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(final View v2) {
                            // confirm
                            AlertDialog.Builder builder = new AlertDialog.Builder(Ac_Settings.this, R.style.AlertDialogCustom);
                            builder.setTitle("پاکسازی سایر عکس های ذخیره شده؟");

                            builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // delete cache
                                    Helper.deleteCache(getApplicationContext(), "pictures-disk-cache");
                                    dialog.cancel();
                                    Toast.makeText(Ac_Settings.this, "انجام شد", Toast.LENGTH_LONG).show();
                                    // As with recipes, the label is reset without a fresh
                                    // measurement.
                                    tv_cache_size_pictures.setText("0 MB");
                                }
                            });
                            builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                        }
                    });

            checkbox_story_rtl_state = findViewById(R.id.checkbox_story_rtl_state);
            checkbox_story_rtl_state.setChecked(story_rtl_state_initial);
            findViewById(R.id.rel_story_rtl).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkbox_story_rtl_state.setChecked(!checkbox_story_rtl_state.isChecked());
                }
            });

        } catch (Exception ex) {
            Logger.recordException(ex);
        }
    }

    /**
     * Copies stored settings into the initial fields, turning integer codes into booleans by
     * comparing them with 1. These copies both preset the widgets and later serve as the baseline
     * for change detection.
     */
    private void loadSavedValues() {
        autosave_recipe_initial = PrefsProvider.getAutomaticSaveRecipeSetting(getApplicationContext());
        save_on_like_recipe_initial = PrefsProvider.getOnLikeSaveRecipeSetting(getApplicationContext()) == 1;

        initial_video_auto_play = Helper.getAutoPlay(getApplicationContext()) == 1;
        initial_video_auto_repeat = Helper.getAutoRepeat(getApplicationContext()) == 1;
        initial_video_volume_state = Helper.getVideoVolume(getApplicationContext());

        story_rtl_state_initial = PrefsProvider.isStoryRtl(getApplicationContext());
    }

    /**
     * Yes saves through changeSettings, which finishes the activity itself. No cancels the dialog
     * and finishes, discarding the edits. Dismissing the dialog any other way leaves the screen
     * open with the edits intact.
     */
    private void showSettingsChangedAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Ac_Settings.this, R.style.AlertDialogCustom);
        builder.setTitle("تنظیمات جدید ذخیره شود؟");

        builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                changeSettings();
            }
        });
        builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });
        builder.show();
    }

    /**
     * Checks the settings in a fixed order and stops at the first difference, so the dialog opens
     * once however many settings changed. With none changed, the screen closes normally.
     */
    @Override
    public void onBackPressed() {

        try {
            // Uses the same radio-to-code mapping as changeSettings. The two must stay in step, or
            // a change could be detected but not saved, or saved without being detected.
            int new_state = autosave_recipe_initial;
            if (radio_autusave1.isChecked()) {
                new_state = 3;
            } else if (radio_autusave2.isChecked()) {
                new_state = 2;
            } else if (radio_autusave3.isChecked()) {
                new_state = 1;
            }

            if (new_state != autosave_recipe_initial) {
                showSettingsChangedAlert();
            } else if (checkbox_autosave_onlike.isChecked() != save_on_like_recipe_initial) {
                showSettingsChangedAlert();
            } else if (checkbox_video_auto_play.isChecked() != initial_video_auto_play) {
                showSettingsChangedAlert();
            } else if (checkbox_video_auto_repeat.isChecked() != initial_video_auto_repeat) {
                showSettingsChangedAlert();
            } else if (checkbox_video_volume_state.isChecked() != initial_video_volume_state) {
                showSettingsChangedAlert();
            } else if (checkbox_story_rtl_state.isChecked() != story_rtl_state_initial) {
                showSettingsChangedAlert();
            } else {
                super.onBackPressed();
            }

        } catch (Exception ex) {
            // Any failure, such as a widget left null by initViews, falls back to leaving without
            // a prompt.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_settings);

        // The loading view is shown and hidden within this same call, around the synchronous
        // setup.
        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);

        // Preferences and snapshots are prepared before initViews because the widgets are preset
        // from the snapshots.
        UI_PROPERTIES = PrefsProvider.getSharedPreferences_UI_Properties(getApplicationContext());
        loadSavedValues();
        initViews();

        findViewById(R.id.ll_loading).setVisibility(View.GONE);

    }

}

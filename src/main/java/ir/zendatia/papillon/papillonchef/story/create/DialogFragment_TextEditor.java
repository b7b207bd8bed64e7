/*
 * Edits one story text item in a full-screen dialog, in one of four modes chosen by an integer
 * type: plain text (1), hashtag (2), username mention (3) or recipe reference (4). The static show
 * overloads pack text, colour, size, background flag, type and item id into the fragment
 * arguments. onViewCreated reads them, loads the suggestion on/off flags from UI preferences for
 * types 3 and 4, and then initViews wires the edit box, colour picker, background toggle, size
 * seek bar and, where enabled, a horizontal suggestion list filled by background lookups.
 * mColorCode, isBackgroundMode and the seek bar progress hold the current styling. Pressing Done
 * or picking a suggestion dismisses the dialog and reports that styling through the listener given
 * to setOnTextEditorListener; empty text is never reported.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import ir.tapsell.plus.PrefsProvider;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.tapsell.plus.StoryUtils;

import ja.burhanrashid52.photoeditor.ViewTag;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Nothing is wired up until onViewCreated has found arguments, a context and an activity, so the
 * handlers and view fields stay null when any of them is missing.
 */
public class DialogFragment_TextEditor extends DialogFragment {
    public static final String TAG = "DialogFragment_TextEditor";


    public static final String EXTRA_INPUT_TEXT = "extra_input_text";
    public static final String EXTRA_COLOR_CODE = "extra_color_code";
    public static final String EXTRA_TEXT_TYPE = "extra_text_type";
    public static final String EXTRA_TEXT_SIZE = "extra_text_size";
    public static final String EXTRA_TEXT_BACKGROUND = "extra_text_background";
    public static final String EXTRA_TEXT_ITEM_ID = "extra_text_item_id";
    private EditText mAddTextEditText;
    private InputMethodManager mInputMethodManager;
    /**
     * 1 plain, 2 hashtag, 3 username, 4 recipe. Any other value gets no prefix handling, no
     * suggestions, and no background toggle or seek bar.
     */
    private int mTextType;
    /**
     * Size in sp passed in by the caller; -1 means none was given, and the seek bar then starts at
     * a per-type default.
     */
    private int mTextSize;
    /**
     * Current colour: the text colour in plain mode and the fill in background mode. The colour
     * picker updates it, and every submission path sends it.
     */
    private int mColorCode;
    private String mText;
    /**
     * Passed back unchanged on Done. A recipe pick sends the chosen recipe's id instead, and a
     * username pick sends null.
     */
    private String mItemId;
    private TextEditorListener mTextEditor;
    private TextView mAddTextBackgroundTextView;
    /**
     * Only type 1 can keep this true; initViews forces it to false for every other type.
     */
    private boolean isBackgroundMode = false;
    Adapter_StoryUserSuggestion adapterUserPicker;
    /**
     * 1 turns the username suggestion list on. For type 3 it is read from the "s_sus" preference,
     * which defaults to 1.
     */
    private int suggestUserState = 1;
    Adapter_RecipeSuggestion adapterRecipePicker;
    /**
     * 1 turns the recipe suggestion list on. For type 4 it is read from the "s_srs" preference,
     * which defaults to 1.
     */
    private int suggestRecipeState = 1;

    public interface TextEditorListener {
        /**
         * textSize is the type's base size plus the seek bar progress, in sp; itemId may be null.
         */
        void onTextSubmitted(boolean isBackground, String inputText, int colorCode, int textSize, String itemId);
    }

    /**
     * Reopens an existing text tag for editing, taking colour, size, background and extra from the
     * tag and the type from its value.
     */
    public static DialogFragment_TextEditor show(@NonNull AppCompatActivity appCompatActivity,
                                                 @NonNull String inputText,
                                                 ViewTag textTool) {
        int textType;
        try {
            // If textTool.getValue() does not parse as an int, the error is logged and the type falls
            // back to 1, the plain-text mode.
            textType = Integer.parseInt(textTool.getValue());
        } catch (Exception e) {
            Logger.recordException(e);
            textType = 1;
        }
        return show(appCompatActivity, inputText, textTool.getColor(), textTool.getFontSize(), textTool.hasBackground(), textType, textTool.getExtra());
    }

    /**
     * Opens with no size (-1, so the default is used), no background and no item id.
     */
    public static DialogFragment_TextEditor show(@NonNull AppCompatActivity appCompatActivity, @NonNull String inputText, @ColorInt int colorCode, int textType) {
        return show(appCompatActivity, inputText, colorCode, -1, false, textType, null);
    }

    /**
     * Opens an empty, white, plain-text editor.
     */
    public static DialogFragment_TextEditor show(@NonNull AppCompatActivity appCompatActivity) {
        return show(appCompatActivity, "", ContextCompat.getColor(appCompatActivity, R.color.white), 1);
    }

    /**
     * Every other overload ends here. Arguments must be set before show so that onViewCreated can
     * read them, and a Bundle keeps them if the fragment is recreated.
     */
    public static DialogFragment_TextEditor show(@NonNull AppCompatActivity appCompatActivity, @NonNull String inputText, @ColorInt int colorCode, int textSize, boolean isBackground, int textType, String itemId) {
        Bundle args = new Bundle();
        args.putString(EXTRA_INPUT_TEXT, inputText);
        args.putInt(EXTRA_COLOR_CODE, colorCode);
        args.putInt(EXTRA_TEXT_TYPE, textType);
        args.putInt(EXTRA_TEXT_SIZE, textSize);
        args.putBoolean(EXTRA_TEXT_BACKGROUND, isBackground);
        args.putString(EXTRA_TEXT_ITEM_ID, itemId);

        DialogFragment_TextEditor fragment = new DialogFragment_TextEditor();
        fragment.setArguments(args);
        fragment.show(appCompatActivity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.story_create_add_text_dialog, container, false);
    }

    /**
     * Runs after super.onStart so that the dialog and its window exist. It stretches the window to
     * full screen and clears its default background, so only the inflated layout is drawn.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = getContext();
        Activity activity = getActivity();
        if (getArguments() == null || context == null || activity == null) {
            return;
        }
        mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        initArguments(getArguments());
        // Each preference is read only for the type that uses it; the other flag keeps its default
        // of 1.
        if (mTextType == 3) {
            suggestUserState = PrefsProvider.getSharedPreferences_UI_Properties(activity).getInt("s_sus", 1);
        } else if (mTextType == 4) {
            suggestRecipeState = PrefsProvider.getSharedPreferences_UI_Properties(activity).getInt("s_srs", 1);
        }
        // Must come after the preference reads, because initViews decides from those flags whether
        // to show a suggestion list.
        initViews(view, context, activity);
    }

    private void initArguments(Bundle arguments) {
        mTextType = arguments.getInt(EXTRA_TEXT_TYPE);
        mTextSize = arguments.getInt(EXTRA_TEXT_SIZE);
        mColorCode = arguments.getInt(EXTRA_COLOR_CODE);
        mText = arguments.getString(EXTRA_INPUT_TEXT);
        isBackgroundMode = arguments.getBoolean(EXTRA_TEXT_BACKGROUND);
        mItemId = arguments.getString(EXTRA_TEXT_ITEM_ID);

    }

    private void initViews(View rootView, Context context, Activity activity) {
        // Base sp added to the seek bar progress to get the text size: 20 for most types, 7 for
        // recipes. For example, a type-1 text saved at 35 sp gives progress 15, and a recipe saved
        // at 17 sp gives progress 10.
        int coefficientTextSize = 20;
        // The recipe type swaps in a second edit box held in its own container and hides the usual
        // one.
        if (mTextType != 4) {
            mAddTextEditText = rootView.findViewById(R.id.add_text_edit_text);
        } else {
            rootView.findViewById(R.id.ll_edit_text_type2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.add_text_edit_text).setVisibility(View.GONE);
            mAddTextEditText = rootView.findViewById(R.id.add_text_edit_text_type2);
            coefficientTextSize = 7;
        }
        TextView addTextDoneTextView = rootView.findViewById(R.id.add_text_done_tv);
        mAddTextBackgroundTextView = rootView.findViewById(R.id.add_text_background_tv);
        SeekBar seekBar = rootView.findViewById(R.id.seekSize);
        // Background fill is only allowed for plain text, so a stored background flag is dropped
        // for other types.
        if (mTextType != 1) {
            isBackgroundMode = false;
        }
        if (isBackgroundMode) {
            mAddTextBackgroundTextView.setTextColor(Color.BLACK);
            mAddTextBackgroundTextView.setBackgroundResource(R.drawable.story_create_border_fill_text_view);
            // With a fill, the text is drawn in white or black depending on StoryUtils.isDarkColor for the fill
            // colour, never in the fill colour itself.
            if (StoryUtils.isDarkColor(mColorCode)) {
                mAddTextEditText.setTextColor(Color.WHITE);
            } else {
                mAddTextEditText.setTextColor(Color.BLACK);
            }
            mAddTextEditText.setBackgroundResource(R.drawable.story_create_rounded_edit_text);
            ((GradientDrawable) mAddTextEditText.getBackground()).setColor(mColorCode);
        } else {
            if (mTextType == 1) {
                mAddTextBackgroundTextView.setTextColor(Color.WHITE);
                mAddTextBackgroundTextView.setBackgroundResource(R.drawable.story_create_rounded_border_text_view);
                mAddTextEditText.setBackgroundColor(Color.TRANSPARENT);
            }
            mAddTextEditText.setTextColor(mColorCode);
        }
        // Without a given size, progress starts at 15 for plain text (20+15 = 35 sp) and at 10
        // otherwise (30 sp, or 17 sp for recipes).
        if (mTextType == 1) {
            mAddTextBackgroundTextView.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setProgress(mTextSize != -1 ? mTextSize - coefficientTextSize : 15);
        } else {
            isBackgroundMode = false;
            mAddTextBackgroundTextView.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            seekBar.setProgress(mTextSize != -1 ? mTextSize - coefficientTextSize : 10);
        }
        // The size is taken from the seek bar rather than from mTextSize, so it always matches the
        // progress the bar actually holds.
        mAddTextEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, coefficientTextSize + seekBar.getProgress());
        mAddTextEditText.setText(mText);
        // Puts the cursor after any text that was already present.
        mAddTextEditText.setSelection(mAddTextEditText.getText().length());
        // Final copy so that the anonymous listeners below can read it.
        final int finalCoefficientTextSize = coefficientTextSize;
        // The suggestion list shares one container and recycler view between users and recipes;
        // only the one for the current type is set up, and only when its flag is 1.
        if (mTextType == 3 && suggestUserState == 1) {
            rootView.findViewById(R.id.add_text_user_picker_relative_layout).setVisibility(View.VISIBLE);
            RecyclerView userRecycleView = rootView.findViewById(R.id.add_text_user_picker_recycler_view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, true);
            userRecycleView.setLayoutManager(linearLayoutManager);
            adapterUserPicker = new Adapter_StoryUserSuggestion(context, activity, new Adapter_UserSuggestion.OnUserSuggestionClickListener() {
                @Override
                public void onUserSuggestionClick(HashMap user) {
                    mAddTextEditText.setText((CharSequence) user.get("username"));
                    adapterUserPicker.updateUsers(new ArrayList());
                    rootView.findViewById(R.id.add_text_user_picker_relative_layout).setVisibility(View.GONE);
                    mInputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    // dismiss comes first, but the EditText reference is still held, so reading
                    // its text afterwards still works.
                    dismiss();
                    String inputText = mAddTextEditText.getText().toString();
                    if (!TextUtils.isEmpty(inputText) && mTextEditor != null) {
                        mTextEditor.onTextSubmitted(isBackgroundMode, inputText, mColorCode, finalCoefficientTextSize + seekBar.getProgress(), null);
                    }
                }
            });
            userRecycleView.setAdapter(adapterUserPicker);
        } else if (mTextType == 4 && suggestRecipeState == 1) {
            rootView.findViewById(R.id.add_text_user_picker_relative_layout).setVisibility(View.VISIBLE);
            RecyclerView recipeRecycleView = rootView.findViewById(R.id.add_text_user_picker_recycler_view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, true);
            recipeRecycleView.setLayoutManager(linearLayoutManager);
            adapterRecipePicker = new Adapter_RecipeSuggestion(context, activity, new Adapter_RecipeSuggestion.OnRecipeSuggestionClickListener() {
                @Override
                public void onRecipeSelected(HashMap user) {
                    mAddTextEditText.setText((CharSequence) user.get("name"));
                    adapterRecipePicker.updateRecipes(new ArrayList());
                    rootView.findViewById(R.id.add_text_user_picker_relative_layout).setVisibility(View.GONE);
                    mInputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    dismiss();
                    String inputText = mAddTextEditText.getText().toString();
                    if (!TextUtils.isEmpty(inputText) && mTextEditor != null) {
                        mTextEditor.onTextSubmitted(isBackgroundMode, inputText, mColorCode, finalCoefficientTextSize + seekBar.getProgress(), (String) user.get("id"));
                    }
                }
            });
            recipeRecycleView.setAdapter(adapterRecipePicker);
        } else {
            rootView.findViewById(R.id.add_text_user_picker_relative_layout).setVisibility(View.GONE);
        }

        RecyclerView addTextColorPickerRecyclerView = rootView.findViewById(R.id.add_text_color_picker_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, true);
        addTextColorPickerRecyclerView.setLayoutManager(layoutManager);

        // Reverse horizontal colour list. A pick changes only the colour and keeps the current
        // background mode.
        Adapter_ColorPicker colorPickerAdapter = new Adapter_ColorPicker(activity);
        colorPickerAdapter.setOnColorPickerClickListener(new Adapter_ColorPicker.OnColorPickerClickListener() {
            @Override
            public void onColorPicked(int colorCode) {
                mColorCode = colorCode;
                // In background mode the pick recolours the fill, and the text switches between
                // white and black to match it; otherwise the pick becomes the text colour.
                if (isBackgroundMode) {
                    if (StoryUtils.isDarkColor(mColorCode)) {
                        mAddTextEditText.setTextColor(Color.WHITE);
                    } else {
                        mAddTextEditText.setTextColor(Color.BLACK);
                    }
                    mAddTextEditText.setBackgroundResource(R.drawable.story_create_rounded_edit_text);
                    ((GradientDrawable) mAddTextEditText.getBackground()).setColor(mColorCode);
                } else {
                    if (mTextType == 1) {
                        mAddTextEditText.setBackgroundColor(Color.TRANSPARENT);
                    }
                    mAddTextEditText.setTextColor(mColorCode);
                }
            }
        });
        addTextColorPickerRecyclerView.setAdapter(colorPickerAdapter);
        // Hides the keyboard, dismisses the dialog, and submits the current styling and mItemId
        // unless the text is empty.
        addTextDoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                dismiss();
                String inputText = mAddTextEditText.getText().toString();
                if (!TextUtils.isEmpty(inputText) && mTextEditor != null) {
                    mTextEditor.onTextSubmitted(isBackgroundMode, inputText, mColorCode, finalCoefficientTextSize + seekBar.getProgress(), mItemId);
                }
            }
        });

        // The toggle is visible only for type 1. Each tap flips the mode and swaps the styling of
        // both the toggle and the edit box.
        mAddTextBackgroundTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isBackgroundMode = !isBackgroundMode;
                if (isBackgroundMode) {
                    mAddTextBackgroundTextView.setTextColor(Color.BLACK);
                    mAddTextBackgroundTextView.setBackgroundResource(R.drawable.story_create_border_fill_text_view);
                    if (StoryUtils.isDarkColor(mColorCode)) {
                        mAddTextEditText.setTextColor(Color.WHITE);
                    } else {
                        mAddTextEditText.setTextColor(Color.BLACK);
                    }
                    mAddTextEditText.setBackgroundResource(R.drawable.story_create_rounded_edit_text);
                    ((GradientDrawable) mAddTextEditText.getBackground()).setColor(mColorCode);
                } else {
                    mAddTextBackgroundTextView.setTextColor(Color.WHITE);
                    mAddTextBackgroundTextView.setBackgroundResource(R.drawable.story_create_rounded_border_text_view);
                    mAddTextEditText.setTextColor(mColorCode);
                    mAddTextEditText.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        // Resizes the text live, using the same base-plus-progress sum that submission uses.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mAddTextEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, finalCoefficientTextSize + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Marks the starting colour as selected in the picker.
        colorPickerAdapter.setSelectedColor(mColorCode);
        colorPickerAdapter.notifyDataSetChanged();
        // Types 2 to 4 get input filtering and a text watcher; type 1 is left unrestricted.
        switch (mTextType) {
            case 2: {
                changeEditTextTo(context, mAddTextEditText, '#', "#hashtag");
                break;
            }
            case 3: {
                changeEditTextTo(context, mAddTextEditText, '@', "@username");
                break;
            }
            case 4: {
                changeEditTextTo(context, mAddTextEditText, 'R', "طرز تهیه");
                break;
            }
        }

        // Waits 200 ms before focusing the edit box and asking for the soft keyboard. The Handler
        // posts to the thread running initViews.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAddTextEditText.requestFocus();
                mInputMethodManager.showSoftInput(mAddTextEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    /**
     * Time of the latest edit that scheduled a suggestion lookup. Each delayed lookup compares
     * against it to tell whether typing has paused.
     */
    long lastTimeTyped = 0;

    /**
     * Installs the character filter, the white rounded box with a hint for types 2 and 3, and a
     * type-specific watcher. For type 4, prefix and placeHolder go unused.
     */
    private void changeEditTextTo(Context context, EditText editText, char prefix, String placeHolder) {
        // The filter drops an inserted chunk only when the whole chunk appears in this string.
        // Typing "#" alone is dropped, but pasting "a#" is kept. The recipe set leaves out the
        // space, so spaces can be typed there.
        String filterChars = "~#@^|$%&*! \n";
        if (mTextType == 4) {
            filterChars = "~#@^|$%&*!\n";
        }
        String finalFilterChars = filterChars;
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source != null && finalFilterChars.contains("" + source))
                    return "";
                return null;
            }
        };
        if (mTextType != 4) {
            editText.setBackgroundResource(R.drawable.story_create_rounded_edit_text);
            ((GradientDrawable) editText.getBackground()).setColor(Color.WHITE);
            if (editText.length() <= 0) {
                editText.setHint(placeHolder);
            }
        }
        editText.setSelection(editText.getText().length());
        // setFilters replaces any filters the edit box already had.
        editText.setFilters(new InputFilter[]{filter});
        // Keeps '#' as the first character. Typing "a" becomes "#a", and that setText re-enters
        // the watcher, which then sees the prefix and stops. Deleting back to "#" alone clears the
        // text and restores the hint. Because the filter blocks a typed '#', only this watcher
        // ever adds it.
        if (mTextType == 2) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.length() > 0) {
                        if (editable.charAt(0) != prefix) {
                            editText.setHint("");
                            editText.setText(prefix + editable.toString());
                            editText.setSelection(mAddTextEditText.getText().length());
                        } else if (editable.length() == 1 && editable.charAt(0) == prefix) {
                            editText.setHint(placeHolder);
                            editText.setText("");
                        }

                    }
                }
            });
        } else if (mTextType == 3) {
            // Applies the same prefix rule with '@', and also schedules username lookups.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.length() > 0) {
                        if (editable.charAt(0) != prefix) {
                            editText.setHint("");
                            editText.setText(prefix + editable.toString());
                            editText.setSelection(mAddTextEditText.getText().length());
                        } else if (editable.length() == 1 && editable.charAt(0) == prefix) {
                            editText.setHint(placeHolder);
                            editText.setText("");
                        }

                        // Each edit with more than one character schedules a check 700 ms later.
                        // The check queries if (length-1) % 3 == 0 (e.g. "@abc": 3 % 3 = 0) or if
                        // more than 650 ms have passed since lastTimeTyped. The last scheduled
                        // check always meets that, because it runs 700 ms after its own edit. The
                        // query drops the leading '@'.
                        if (suggestUserState == 1) {
                            if (editable.length() > 1 && adapterUserPicker != null) {
                                lastTimeTyped = System.currentTimeMillis();
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Query on every third character or once typing has paused
                                        if ((editable.toString().length() - 1) % 3 == 0 || ((System.currentTimeMillis() - 650 > lastTimeTyped) && !editable.toString().isEmpty())) {
                                            new GetSuggestedUsers(context, editable.toString().substring(1), new Adapter_UserSuggestion.UsersLoadListener() {
                                                @Override
                                                public void onUsersLoaded(ArrayList users) {
                                                    adapterUserPicker.updateUsers(users);
                                                }

                                                @Override
                                                public void onFailed(String message) {
                                                }
                                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                        }
                                    }
                                }, 700);
                            } else if (adapterUserPicker != null) {
                                // Only the prefix is left, so the suggestion list is emptied.
                                adapterUserPicker.updateUsers(new ArrayList());
                            }

                        }
                    }
                }
            });
        } else if (mTextType == 4) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Recipe text has no prefix. A lookup is scheduled once there are at least two
                    // characters, and it sends the whole text. It runs when the length is a
                    // multiple of 3 (e.g. "abc") or after a pause of more than 650 ms.
                    if (editable.length() > 1) {
                        if (suggestRecipeState == 1) {
                            if (adapterRecipePicker != null) {
                                lastTimeTyped = System.currentTimeMillis();
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Query on every third character or once typing has paused
                                        if (editable.length() > 1 && (editable.toString().length() % 3 == 0 || (System.currentTimeMillis() - 650 > lastTimeTyped))) {
                                            new RecipeSuggestionTask(context, editable.toString(), new Adapter_RecipeSuggestion.RecipesListener() {
                                                @Override
                                                public void onRecipesLoaded(ArrayList recipes) {
                                                    adapterRecipePicker.updateRecipes(recipes);
                                                }

                                                @Override
                                                public void onFailed(String message) {
                                                }
                                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                        }
                                    }
                                }, 700);
                            }
                        }

                    } else if (suggestRecipeState == 1) {
                        if (adapterRecipePicker != null) {
                            adapterRecipePicker.updateRecipes(new ArrayList());
                        }
                    }
                }
            });
        }
    }

    /**
     * The listener is a plain field that is not stored in the arguments. A fragment rebuilt by the
     * system has none until it is set again, and with none the submissions are dropped.
     */
    public void setOnTextEditorListener(TextEditorListener textEditorListener) {
        mTextEditor = textEditorListener;
    }
}

/*
 * Runs a recipe search screen where the user sets hardness and cooking time with two spinners,
 * types ingredient names to get debounced suggestions, and collects picks into selectedIngredients
 * up to a limit read from preferences. The find button goes through toggle, which for a logged-in
 * user with at least two ingredients hides the header and starts a FetchRecipesTask. The grid's
 * scroll listener pages further results through nextUrl, guarded by loadingMore and
 * canRequestMore. searchGeneration is raised whenever the user goes back to editing, so tasks
 * still in flight drop their results. onCreate must create selectedIngredients before the init
 * methods run, because the hint, picker and adapters all read it.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import ir.zendatia.papillon.papillonchef.dialogs.D_Message;
import ir.zendatia.papillon.papillonchef.util.RtlGridLayoutManager;
import ir.tapsell.plus.LoginRequiredListener;
import ir.tapsell.plus.RecipeListParser;
import ir.tapsell.plus.RecipeListItem;
import ir.tapsell.plus.PersianOrdinals;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ac_ChiBepazam extends AppCompatActivity {

  /* Properties */
  long lastTimeTyped = 0;
  /**
   * hardness and duration hold spinner positions 0 to 3 and start at -1. Both are sent as strings
   * with every recipe request. numOfIngredientsLimit caps the size of selectedIngredients.
   */
  int hardness, duration, numOfIngredientsLimit;
  /**
   * Set true the first time typing opens the login dialog and never reset here, so typing shows
   * that dialog at most once per activity instance.
   */
  boolean isLRDialogShown = false;
  /**
   * loadingMore stops overlapping page requests: it is set before a scroll-triggered fetch and
   * cleared in onPostExecute and toggle. canRequestMore comes from the last response.
   */
  boolean loadingMore = false, canRequestMore = true;
  String nextUrl = null;
  /**
   * volatile because doInBackground reads it on a pool thread. Each task captures the value at
   * construction, and a later mismatch means its results belong to an abandoned search.
   */
  volatile int searchGeneration = 0;
  ArrayList<RecipeListItem> recipes;
  ArrayList<HashMap<String, String>> selectedIngredients;
  /**
   * True while results are shown and the header is hidden; onBackPressed and the find button both
   * use it to choose a direction in toggle.
   */
  boolean isCollapsed;
  LinearLayout.LayoutParams collapseLLParams, expandLLParams;
  TextView chibepazamTvFind;
  TextInputLayout chibepazamTipIngredientSearch;
  Adapter_RecipeList recipesAdapter;
  Adapter_ChibepazamIngredients selectedIngredientsAdapter;

  /* Private Methods */
  private void fetchRecipes() {
    // Only an empty list shows the full-screen loading overlay with spinner and no retry; later
    // pages use tv_loading_more, which the scroll listener shows.
    if (recipes.size() == 0) {
      findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
      findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
      findViewById(R.id.retry).setVisibility(View.GONE);
      findViewById(R.id.ll_loading).setOnClickListener(null);
    }
    // When loadingMore is still true, the overlay is shown but no new task starts.
    if (!loadingMore) new FetchRecipesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void initDurationSpinners() {
    // Stays -1 until the selection listener first fires.
    duration = -1;
    Spinner spinner = findViewById(R.id.chibepazam_spinner_duration);
    spinner.setPrompt("زمان پخت");
    String[] whereToShow = new String[]{"مهم نیست", "کمتر از نیم ساعت", "کمتر از یک ساعت", "کمتر از دو ساعت"};
    // getView paints the closed spinner by position: 0 gets a prefixed label on a neutral box, and
    // 1, 2 and 3 get green, yellow and red boxes.
    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.b_advshard, whereToShow) {
      @Override
      public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        switch (position) {
          case 0:
            TextView tv = (TextView) v;
            v.setBackgroundResource(R.drawable.box_bk_normal);
            tv.setTextColor(Color.parseColor("#404040"));
            // Only position 0 gets the label prefix, so the neutral choice still says which
            // setting it belongs to.
            tv.setText("زمان پخت: " + whereToShow[position]);
            break;
          case 1:
            v.setBackgroundResource(R.drawable.box_bk_green);
            ((TextView) v).setText(whereToShow[position]);
            ((TextView) v).setTextColor(Color.WHITE);
            break;
          case 2:
            v.setBackgroundResource(R.drawable.box_bk_yellow);
            ((TextView) v).setText(whereToShow[position]);
            ((TextView) v).setTextColor(Color.parseColor("#404040"));
            break;
          case 3:
            v.setBackgroundResource(R.drawable.box_bk_red);
            ((TextView) v).setText(whereToShow[position]);
            ((TextView) v).setTextColor(Color.WHITE);
            break;
        }
        return v;
      }
    };
    // The open list uses the platform drop-down layout, and getDropDownView only delegates, so
    // colours apply to the closed view alone.
    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(spinnerArrayAdapter);
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        // The raw position is stored, so requests carry 0 for the neutral choice and 1 to 3 for
        // the others.
        duration = position;
        if (selectedItemView != null && getCurrentFocus() != null)
          ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(selectedItemView.getWindowToken(), 0);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parentView) {
      }

    });
    spinner.setSelection(0);
  }

  private void initFindButton() {
    // Starts expanded: header visible and button in its large form.
    this.isCollapsed = false;

    this.chibepazamTvFind = findViewById(R.id.chibepazam_tv_find);

    // Collapsed form spans the full width with 1dp vertical margins.
    this.collapseLLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    this.collapseLLParams.gravity = Gravity.CENTER;
    this.collapseLLParams.setMargins(0, AppUtils.dpToPx(1, this), 0, AppUtils.dpToPx(1, this));

    // Expanded form wraps its text, with 36dp above and 16dp below.
    this.expandLLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    this.expandLLParams.gravity = Gravity.CENTER;
    this.expandLLParams.setMargins(0, AppUtils.dpToPx(36, this), 0, AppUtils.dpToPx(16, this));

    findViewById(R.id.chibepazam_tv_find).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (getCurrentFocus() != null) {
          InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        view.clearFocus();

        // Not logged in: a dialog opens whose callback's a() calls toggle, so the find action
        // continues only when that callback is invoked.
        if (!UserSession.isLoggedIn(Ac_ChiBepazam.this)) {
          LoginRequiredListener callback = new LoginRequiredListener() {
            @Override
            public void a() {
              toggle();
            }
          };

          Dialog dialog = new D_LR(Ac_ChiBepazam.this,
              "برای استفاده از چی بپزم باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.",
              callback);
          // The dialog is shown only if it has a window, and it gets a transparent background.
          if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
          }

          // Returning here keeps toggle from running without a login.
          return;
        }

        toggle();
      }
    });
  }

  private void initHardnessSpinners() {
    // Same scheme as duration: -1 until the listener stores the position.
    hardness = -1;
    Spinner spinner = findViewById(R.id.chibepazam_spinner_hardness);
    spinner.setPrompt("درجه سختی");
    String[] whereToShow = new String[]{"مهم نیست", "آسان", "متوسط", "سخت"};
    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.b_advshard, whereToShow) {
      @Override
      public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        switch (position) {
          case 0:
            TextView tv = (TextView) v;
            v.setBackgroundResource(R.drawable.box_bk_normal);
            tv.setTextColor(Color.parseColor("#404040"));
            tv.setText("درجه سختی: " + whereToShow[position]);
            break;
          case 1:
            v.setBackgroundResource(R.drawable.box_bk_green);
            ((TextView) v).setText(whereToShow[position]);
            ((TextView) v).setTextColor(Color.WHITE);
            break;
          case 2:
            v.setBackgroundResource(R.drawable.box_bk_yellow);
            ((TextView) v).setText(whereToShow[position]);
            ((TextView) v).setTextColor(Color.parseColor("#404040"));
            break;
          case 3:
            v.setBackgroundResource(R.drawable.box_bk_red);
            ((TextView) v).setText(whereToShow[position]);
            ((TextView) v).setTextColor(Color.WHITE);
            break;
        }
        return v;
      }
    };
    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(spinnerArrayAdapter);
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        hardness = position;
        if (selectedItemView != null && getCurrentFocus() != null)
          ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(selectedItemView.getWindowToken(), 0);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parentView) {
      }

    });
    spinner.setSelection(0);
  }

  private void initIngredientPicker() {
    // Read from the UI preferences, defaulting to 6.
    numOfIngredientsLimit = PrefsProvider.getSharedPreferences_UI_Properties(getApplicationContext()).getInt("s_cpnoil", 6);

    chibepazamTipIngredientSearch = findViewById(R.id.chibepazam_tip_ingredient_search);
    // Set before any listener exists so the hint reflects an empty selection from the start.
    updateTextInputHint();

    final EditText searchEditText = findViewById(R.id.chibepazam_et_ingredient_search);
    RecyclerView ingredientsPicker = findViewById(R.id.chibepazam_rv_ingredients_picker);
    // Horizontal suggestion strip forced to lay out right to left.
    ingredientsPicker.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
      @Override
      protected boolean isLayoutRTL() {
        return true;
      }
    });

    final Adapter_IngredientSuggestion suggestion = new Adapter_IngredientSuggestion(this, true, new Adapter_IngredientSuggestion.OnIngredientSelectionListener() {
      // Linear scan by id; each stored map is expected to carry an "id" entry.
      private boolean isSelected(String id) {
        for (HashMap<String, String> item : selectedIngredients) {
          if (item.get("id").equals(id))
            return true;
        }

        return false;
      }

      @Override
      public void onIngredientSelected(int position, HashMap item) {
        // Duplicates are rejected with a toast and the list stays unchanged.
        if (isSelected((String) item.get("id"))) {
          Toast.makeText(getApplicationContext(), "قبلا انتخاب شده است!", Toast.LENGTH_SHORT).show();
          return;
        }

        selectedIngredients.add(item);
        if (selectedIngredientsAdapter != null)
          selectedIngredientsAdapter.notifyDataSetChanged();
        // Clearing the text runs afterTextChanged with length 0, which empties the suggestion
        // list.
        searchEditText.setText("");
        // Refreshes the hint and hides the input once the limit is reached.
        updateTextInputHint();
      }

    });
    ingredientsPicker.setAdapter(suggestion);
    searchEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(final Editable s) {
        // Searching needs at least two characters; shorter text falls to the else branch, which
        // clears the suggestions and hides the spinner.
        if (s.length() > 1) {
          if (!NetworkUtils.isOnline(Ac_ChiBepazam.this)) {
            Toast.makeText(getApplicationContext(), "ارتباط با اینترنت برقرار نیست.", Toast.LENGTH_SHORT).show();
            return;
          }

          if (!UserSession.isLoggedIn(Ac_ChiBepazam.this)) {
            // While logged out, later keystrokes return here silently once the dialog has been
            // shown.
            if (isLRDialogShown) return;
            isLRDialogShown = true;

            LoginRequiredListener callback = new LoginRequiredListener() {
              @Override
              public void a() {
              }
            };

            Dialog dialog = new D_LR(Ac_ChiBepazam.this,
                "برای استفاده از چی بپزم باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.",
                callback);
            if (dialog.getWindow() != null) {
              dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
              dialog.show();
            }

            return;
          }

          // Debounce: every keystroke stamps the time and posts a runnable 700ms later. The
          // runnable reads the Editable's current text, not the text at posting time.
          lastTimeTyped = System.currentTimeMillis();
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              // A request fires if the current length is a multiple of 3 or more than 650ms passed
              // since the last stamp. Example: "ab" typed at t=0 and "c" at t=300; the first
              // runnable at t=700 fails the time test (700-650=50, not above 300) but sees length
              // 3 and fires.
              if (s.toString().length() % 3 == 0 || System.currentTimeMillis() - 650 > lastTimeTyped) {
                findViewById(R.id.chibepazam_pb_ingredient_picker).setVisibility(View.VISIBLE);
                // Requests up to 10 suggestions; both callbacks hide the picker's progress bar,
                // and only success replaces the list.
                new IngredientSuggestionTask(Ac_ChiBepazam.this, s.toString(), 10, new Adapter_IngredientSuggestion.IngredientsCallback() {
                  @Override
                  public void onSuccess(ArrayList ingredients) {
                    findViewById(R.id.chibepazam_pb_ingredient_picker).setVisibility(View.GONE);
                    suggestion.updateIngredients(ingredients);
                  }

                  @Override
                  public void onFailed(String errorMessage) {
                    findViewById(R.id.chibepazam_pb_ingredient_picker).setVisibility(View.GONE);
                  }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
              }
            }
          }, 700);
        } else {
          findViewById(R.id.chibepazam_pb_ingredient_picker).setVisibility(View.GONE);
          // An empty list clears whatever suggestions remain.
          suggestion.updateIngredients(new ArrayList());
        }
      }
    });
  }

  private void initRecipesSection() {
    this.recipes = new ArrayList<>();

    RecyclerView recipesView = findViewById(R.id.chibepazam_rv_recipes);
    // Column count comes from resources, so ad positions scale with the grid width.
    final int columnCount = getResources().getInteger(R.integer.col_num);

    final RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(this, columnCount);
    // Both settings count rows, multiplied into item positions. A setting of -1 becomes
    // -columnCount, which marks ads as off and skips the custom span lookup.
    final int firstAdPosition = columnCount * AdManager.getAdType(this, "ad_state_banner_chibepazam_page_recipes_first_ad_position");
    final int adsInterval = columnCount * AdManager.getAdType(this, "ad_state_banner_chibepazam_page_recipes_items_between_ads");
    if (firstAdPosition != (-1) * columnCount)
      layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          if (firstAdPosition == (-1) * columnCount) return 1;

          // Ad slots take a whole row. Example: 2 columns, first-ad setting 3 and interval setting
          // 4 give firstAdPosition 6 and adsInterval 8, so positions 6, 15, 24 and so on are full
          // width.
          if (position == firstAdPosition) return columnCount;

          if (position > firstAdPosition && (position - firstAdPosition) % (adsInterval + 1) == 0)
            return columnCount;
          return 1;

        }

      });
    recipesView.setLayoutManager(layoutManager);

    recipesAdapter = new Adapter_RecipeList(this, null, recipes, false);
    // Stable ids let the RecyclerView keep item views across the range inserts in onPostExecute.
    recipesAdapter.setHasStableIds(true);
    recipesView.setAdapter(recipesAdapter);

    recipesView.addOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        try {
          int visibleItemCount = layoutManager.getChildCount();
          int totalItemCount = layoutManager.getItemCount();
          int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
          // The end counts as reached when the first visible index plus the visible count covers
          // the total.
          if (((visibleItemCount + pastVisibleItems) >= totalItemCount)) {
            // end reached!
            // lets loadMore
            if (nextUrl == null || !canRequestMore)
              return;

            // An empty list means no first page is loaded yet, so paging waits; loadingMore blocks
            // a second concurrent request.
            if (totalItemCount == 0 || loadingMore)
              return;

            if (!NetworkUtils.isOnline(Ac_ChiBepazam.this)) return;

            // Set before starting the task so further scroll events during the request return
            // early.
            loadingMore = true;
            findViewById(R.id.tv_loading_more).setVisibility(View.VISIBLE);

            new FetchRecipesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          }// has reach the end?
        } catch (Exception e) {
          // Errors here are logged and swallowed so scrolling never crashes the screen.
          Logger.logSilently(e);
        }// try
      }

    });
  }

  private void initSelectedIngredients() {
    RecyclerView ingredientsView = findViewById(R.id.chibepazam_rv_ingredients);
    ingredientsView.setLayoutManager(new GridLayoutManager(this, 2) {
      @Override
      protected boolean isLayoutRTL() {
        return true;
      }
    });
    // Tapping a selected ingredient removes it by index and refreshes the hint, which can show the
    // input again once below the limit.
    this.selectedIngredientsAdapter = new Adapter_ChibepazamIngredients(this, selectedIngredients, new Adapter_ChibepazamIngredients.OnIngredientClickListener() {
      @Override
      public void onIngredientClick(int position, HashMap item) {
        selectedIngredients.remove(position);
        if (selectedIngredientsAdapter != null)
          selectedIngredientsAdapter.notifyDataSetChanged();
        updateTextInputHint();
      }

    });
    ingredientsView.setAdapter(selectedIngredientsAdapter);
  }

  private void initViews() {
    ((TextView) findViewById(R.id.tv_title)).setText("چی بپزم؟");
  }

  private String prepareIngredientsForApiCall() {
    // Builds a JSON array of {id, name} objects in selection order; an empty selection yields
    // "[]". An item whose put throws is logged and skipped.
    JSONArray ingredients = new JSONArray();
    for (int i = 0; i < selectedIngredients.size(); i++) {
      try {
        JSONObject obj = new JSONObject();
        obj.put("id", selectedIngredients.get(i).get("id"));
        obj.put("name", selectedIngredients.get(i).get("name"));

        ingredients.put(obj);
      } catch (Exception e) {
        Logger.recordException(e);
      }
    }

    return ingredients.toString();
  }

  private void showFirstUsageDialog() {
    // First-use flag: it is written before the dialog is shown, so the message appears at most
    // once even if the window is missing.
    SharedPreferences prefs = PrefsProvider.getSharedPreferences_UI_Properties(this);
    boolean showDialog = !prefs.getBoolean("s_cpsfud", false);

    if (!showDialog) return;

    prefs.edit().putBoolean("s_cpsfud", true).apply();

    Dialog dialog = new D_Message(this, "در حال حاضر صفحه جدید چی بپزم به صورت آزمایشی فعال شده است.\n " +
        "لطفا در صورت مشاهده نتایج نامرتبط و یا در صورت داشتن پیشنهاد جهت بهبود، از طریق ارتباط با ما و با ارسال اسکرین شات به ما در بهتر شدن این بخش کمک کنید.",
        "نسخه آزمایشی", "باشه", false);
    if (dialog.getWindow() != null) {
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
      dialog.show();
    }
  }

  private void toggle() {
    // Returns early until initFindButton has set the button and both layout params.
    if (this.chibepazamTvFind == null || this.collapseLLParams == null || this.expandLLParams == null)
      return;

    if (!this.isCollapsed) {
      if (!NetworkUtils.isOnline(this)) {
        Toast.makeText(getApplicationContext(), "ارتباط با اینترنت برقرار نیست.", Toast.LENGTH_SHORT).show();
        return;
      }

      // Fewer than two ingredients blocks the search with a toast and no state change.
      if (selectedIngredients.size() <= 1) {
        Toast.makeText(getApplicationContext(), "لطفا حداقل ۲ ماده اولیه انتخاب کنید!", Toast.LENGTH_SHORT).show();
        return;
      }

      this.isCollapsed = true;
      // recipes is empty here because the collapse branch clears it, so fetchRecipes shows the
      // full overlay and the first-page request.
      fetchRecipes();

      this.chibepazamTvFind.setText("ویرایش مواد اولیه");
      this.chibepazamTvFind.setLayoutParams(this.collapseLLParams);
      this.chibepazamTvFind.setBackgroundResource(R.drawable.box_bk_chibepazam_button_collapsed);
      findViewById(R.id.chibepazam_header).setVisibility(View.GONE);
    } else {
      this.isCollapsed = false;
      // Going back to editing discards results and raises searchGeneration so running tasks ignore
      // their output. Resetting loadingMore lets the next search start even if a page request was
      // cut off.
      recipes.clear();
      searchGeneration++;
      loadingMore = false;
      findViewById(R.id.tv_loading_more).setVisibility(View.GONE);
      findViewById(R.id.tv_error).setVisibility(View.GONE);
      recipesAdapter.notifyDataSetChanged();

      this.chibepazamTvFind.setText("چی بپزم؟");
      this.chibepazamTvFind.setLayoutParams(this.expandLLParams);
      this.chibepazamTvFind.setBackgroundResource(R.drawable.box_bk_chibepazam_button_expanded);

      findViewById(R.id.chibepazam_header).setVisibility(View.VISIBLE);
    }
  }

  private void updateTextInputHint() {
    if (this.chibepazamTipIngredientSearch == null) return;

    // PersianOrdinals.a is passed the count plus one, the position of the next ingredient to
    // enter.
    String suffix = PersianOrdinals.a(selectedIngredients.size() + 1) + " را اینجا وارد کنید";
    chibepazamTipIngredientSearch.setHint("ماده " + suffix);

    // At the limit the input loses focus and the keyboard closes before the input is hidden; below
    // it, a hidden input is shown again.
    if (selectedIngredients.size() >= numOfIngredientsLimit) {
      if (getCurrentFocus() != null) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.chibepazamTipIngredientSearch.getWindowToken(), 0);
      }
      this.chibepazamTipIngredientSearch.clearFocus();
      this.chibepazamTipIngredientSearch.setVisibility(View.GONE);
    } else if (this.chibepazamTipIngredientSearch.getVisibility() == View.GONE) {
      this.chibepazamTipIngredientSearch.setVisibility(View.VISIBLE);
    }
  }

  /* Public Methods */
  @Override
  public void onBackPressed() {
    // While collapsed, back returns to ingredient editing instead of closing the screen.
    if (!this.isCollapsed) super.onBackPressed();
    else toggle();
  }

  /* Override Methods */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.a_chibepazam);
    // The overlay stays hidden until the first search starts.
    findViewById(R.id.ll_loading).setVisibility(View.GONE);

    // Must exist before the init calls, since updateTextInputHint, the picker's duplicate check
    // and the selected-ingredients adapter all read it.
    selectedIngredients = new ArrayList<>();

    initViews();
    initHardnessSpinners();
    initDurationSpinners();
    initIngredientPicker();
    initSelectedIngredients();
    initRecipesSection();
    // Runs last; toggle depends on recipesAdapter and recipes from initRecipesSection.
    initFindButton();

    findViewById(R.id.fr_acbar_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View arg0) {
        onBackPressed();
      }
    });

    showFirstUsageDialog();
  }

  /**
   * One request per instance: first page or next page, chosen by whether recipes is empty. Results
   * reach the shared list only in onPostExecute on the UI thread.
   */
  private class FetchRecipesTask extends AsyncTask<String, String, String> {

    boolean success = true;
    ArrayList fetchedRecipes;
    String errorMessage = null;
    String lastRecipeId = "0", lastRecipeExtra = "0";
    /**
     * Captured on the UI thread at construction, before the request leaves.
     */
    int generation = searchGeneration;

    FetchRecipesTask() {
      // The paging cursor comes from the last loaded item's a and e fields; with no items both
      // stay "0".
      if (recipes != null && !recipes.isEmpty()) {
        RecipeListItem lastVisibleRecord = recipes.get(recipes.size() - 1);

        this.lastRecipeId = lastVisibleRecord.a;
        this.lastRecipeExtra = lastVisibleRecord.e;
      }
    }

    @Override
    protected String doInBackground(String... params) {
      fetchedRecipes = new ArrayList();
      try {
        // An empty list selects the fixed first-page endpoint; otherwise nextUrl is filled with
        // the cursor values. The same filter parameters go with both.
        String url = recipes.isEmpty() ? "https://api.recipes.example/v1/recipe/chi-bepazam" : nextUrl.replace("@lid", this.lastRecipeId).replace("@lad", this.lastRecipeExtra);
        HashMap<String, String> getParams = new HashMap<>();
        getParams.put("ingredients", prepareIngredientsForApiCall());
        getParams.put("hardness", "" + hardness);
        getParams.put("duration", "" + duration);

        JSONObject json = HttpHelper.getJson(url, getParams, Ac_ChiBepazam.this);
        // If the user went back to editing during the request, the response is dropped before it
        // can touch nextUrl or canRequestMore.
        if (this.generation != searchGeneration) return null;
        if (json.getInt("code") == 200) {
          JSONArray fetchedRecipesArray = json.getJSONArray("recipes");
          // A false result from RecipeListParser.parse marks the whole fetch as failed, even though pagination
          // fields are still updated below.
          if (!RecipeListParser.parse(Ac_ChiBepazam.this, fetchedRecipesArray, this.fetchedRecipes))
            this.success = false;
          // No next_url means the server has no further pages.
          if (json.has("next_url")) {
            canRequestMore = true;
            nextUrl = json.getString("next_url");
          } else {
            canRequestMore = false;
            nextUrl = null;
          }

          // With opag equal to 1, more pages are assumed only for a nonzero multiple of 10 items:
          // 20 gives true, while 7 or 0 give false.
          if (json.has("opag")) {
            int optimizedPaging = json.getInt("opag");
            if (optimizedPaging == 1) {
              canRequestMore = (fetchedRecipesArray.length() % 10 == 0 && fetchedRecipesArray.length() != 0);
            }
          }
        } else {
          // A non-200 code fails the fetch and stops paging.
          this.success = false;
          canRequestMore = false;
        }

        // The message is kept whatever the code and becomes the overlay text for an empty or
        // failed first page.
        if (json.has("message")) this.errorMessage = json.getString("message");
      } catch (Exception e) {
        // Network and JSON errors both end here and mark the fetch failed.
        Logger.logSilently(e);
        this.success = false;
      }

      return null;
    }

    @Override
    protected void onPostExecute(String file_url) {
      // Stale results are dropped without touching the UI or loadingMore, since toggle already
      // reset those.
      if (this.generation != searchGeneration) return;
      try {
        boolean isFirstFetch = recipes.isEmpty();

        if (this.success) {
          int fetchedRecipesCount = this.fetchedRecipes.size();
          // The old count is taken before addAll so the inserted range starts at the previous end:
          // 10 existing plus 10 new gives notifyItemRangeInserted(10, 10).
          int oldRecipesCount = recipesAdapter != null ? recipesAdapter.getItemCount() : 0;

          recipes.addAll(this.fetchedRecipes);

          // A successful first page with no items shows the server message or a fallback text in
          // the overlay, with no retry action.
          if (isFirstFetch) {
            if (recipes.size() > 0) {
              findViewById(R.id.ll_loading).setVisibility(View.GONE);
            } else {
              findViewById(R.id.newpbar).setVisibility(View.GONE);
              findViewById(R.id.retry).setVisibility(View.GONE);
              TextView errorTv = findViewById(R.id.tv_error);
              errorTv.setText(this.errorMessage != null ? this.errorMessage : "طرز تهیه ای با شرایط مورد نظر یافت نشد.");
              errorTv.setVisibility(View.VISIBLE);
              findViewById(R.id.ll_loading).setOnClickListener(null);
            }
          }

          if (recipesAdapter != null)
            recipesAdapter.notifyItemRangeInserted(oldRecipesCount, fetchedRecipesCount);

          findViewById(R.id.tv_loading_more).setVisibility(View.GONE);
        } else if (isFirstFetch) {
          try {
            findViewById(R.id.newpbar).setVisibility(View.GONE);
            findViewById(R.id.retry).setVisibility(View.VISIBLE);
            TextView retry = findViewById(R.id.tv_error);
            retry.setText(this.errorMessage != null ? this.errorMessage : "تلاش دوباره");
            retry.setVisibility(View.VISIBLE);
            // Tapping the overlay restores the spinner and starts a new task; recipes is still
            // empty, so it requests the first page again.
            findViewById(R.id.ll_loading).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                findViewById(R.id.tv_error).setVisibility(View.GONE);
                findViewById(R.id.retry).setVisibility(View.GONE);
                findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
                new FetchRecipesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
              }
            });
          } catch (Exception e) {
            Logger.logSilently(e);
          }
        }// if was success
      } catch (Exception e) {
        Logger.logSilently(e);
      }
      // Runs whatever the outcome, so the next scroll to the end can request again.
      findViewById(R.id.tv_loading_more).setVisibility(View.GONE);
      loadingMore = false;
    }
  }// FetchRecipesTask

}// class

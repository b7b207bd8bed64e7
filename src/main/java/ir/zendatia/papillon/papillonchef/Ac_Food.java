/*
 * Shows one recipe from the offline database: title, photo, ingredients with amounts that scale to
 * the number of servings, numbered steps, a favourite toggle, sharing, a flag form and a popup of
 * comment actions. onCreate reads the recipe id from the intent and starts FoodLoadTask, which
 * fills recipeData off the UI thread; its onPostExecute builds the ingredient rows, wires the
 * buttons and then calls loadSteps, so the steps are laid out last. addIngredients fills four
 * parallel lists that updateServings and buildShareText walk by the same index. Reports, flags and
 * comment votes are written only to SharedPreferences; leaving the page starts the like sync when
 * the favourite changed.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.picasso.Picasso;

import ir.tapsell.plus.LocalDatabase;
import ir.tapsell.plus.NumberFormatter;
import ir.tapsell.plus.PrefsProvider;
import ir.zendatia.papillon.papillonchef.util3.ExRecLike;

public class Ac_Food extends Activity {
	/**
	 * Unit labels looked up by the index stored with each ingredient. Index 15 is the "0" entry,
	 * which marks a group heading, and such rows show no amount or unit. indexOf returns the first
	 * match, so a label listed twice always maps to its earlier index.
	 */
	static final String[] units = { "گرم", "عدد",
			"به مقدار لازم", "پیمانه", "کیلو گرم","قاشق سوپ خوری","تکه",
			"قاشق غذاخوری","قاشق چایخوری","استکان","حلقه","برگ","حبه","لیوان","فنجان","0","قطعه",
			"مربا خوری","ساقه","قاشق مربا خوری","بسته کوچک","قوطی","بسته","بوته","ورق","شاخه","دسته",
			"پیمانه پلوپز","دانه","عدد کوچک","عدد درشت","میلی لیتر","لیتر","تعداد لازم","گل",
			"برش","به تعداد لازم","کمی","بوته","تعدادی","قطره",
			"نوک قاشق چای خوری","سانتی متر","واحد","قالب","چند قطره","دست","پاکت","اسکوپ","نوک انگشت","بطری","فیله"};
	/**
	 * baseServings is the recipe's own serving count and is 0 when unknown. The step text size is
	 * baseTextSize plus fontSizeDiff, both in sp.
	 */
	int baseServings = 0,fontSizeDiff=0,baseTextSize = 13;
	String servingsSuffix = " نفر", foodId;
	/**
	 * Holds the step TextViews, in order, so their size can be changed later through
	 * applyStepTextSize.
	 */
	ArrayList stepViews;
	TextView servingsView;
	SharedPreferences prefs,starPrefs,favNumPrefs;
	SharedPreferences.Editor favNumEditor;
	Typeface typeface;
	ImageView photoView;
	int personIcon = R.drawable.person;
	/**
	 * changed is set when the favourite heart is toggled; onBackPressed and ExitSaveTask read it.
	 */
	boolean isLoaded = false,changed;
	HashMap recipeData;
	/**
	 * Parallel lists, one entry per ingredient row kept by addIngredients: rawAmounts holds the
	 * amount as stored, unitIndexes the unit index as a string, and amountViews and nameViews the
	 * row's TextViews.
	 */
	ArrayList rawAmounts, unitIndexes, amountViews,nameViews;
	boolean fromFoodList;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_food);
		// The loading overlay stays up until FoodLoadTask.onPostExecute hides it, whether the load
		// worked or not.
		findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
		Ac_Splash.initActivity(this);
		Ac_Splash.applyActivityTheme(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		typeface = AppUtils.getFontTypeFace(getApplicationContext());
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras with "id"; without extras the call on extras
		// throws.
		foodId = extras.getString("id");
		// getBoolean returns false for a missing key; the catch only sets the same default.
		try{fromFoodList = extras.getBoolean("fromFoodList");}catch(Exception e){fromFoodList = false;}
		starPrefs = getSharedPreferences("starPref", MODE_PRIVATE);
		favNumPrefs = getSharedPreferences("favNumPref", MODE_PRIVATE);
		favNumEditor = favNumPrefs.edit();
		// Before API 11 execute() is the only form available; from API 11 on, the thread pool lets
		// this load run alongside other AsyncTasks rather than queueing behind them.
		if (Build.VERSION.SDK_INT < 11) {
			FoodLoadTask task = new FoodLoadTask(this);
			task.execute(new String[0]);
		} else {
			FoodLoadTask task = new FoodLoadTask(this);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}
	}
	/**
	 * Called once FoodLoadTask has filled recipeData, because StepsLoadTask reads the "stp" entry.
	 */
	public void loadSteps(){
	    if(Build.VERSION.SDK_INT<11){
	    	StepsLoadTask task = new StepsLoadTask(this);
	        task.execute(new String[0]);
	    }else{
	    	StepsLoadTask task = new StepsLoadTask(this);
	        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	    }
	}

	/**
	 * Builds the plain-text share message: the name line, an ingredients heading, one "name
	 * amount" line per ingredient row, the numbered steps, the other notes when present, and a
	 * closing source line with the link. The ingredient amounts come from the amount views, so
	 * they follow the current serving count.
	 */
	final String buildShareText(){
		String text = (String) recipeData.get("nme")+" در سرآشپز پاپیون"+"\n"+"\n";
		text += "مواد لازم";
		text+="\n";
		// The link is added after the header with a 1 in 3 chance (nextInt(3) == 0) and again
		// after the ingredients with a 1 in 20 chance; the closing line always has it.
		Random r = new Random();
		int phone = r.nextInt(3);
		if(phone==0)
			text +="http://cookbook.example\n";
		// nameViews and amountViews are filled together in addIngredients, so index i names the
		// same row in both.
		for(int i=0;i<nameViews.size();i++)
		text += ((TextView)nameViews.get(i)).getText().toString()+"  "+((TextView)amountViews.get(i)).getText().toString()+"\n";
		String[] steps = ((String) recipeData.get("stp")).split("nnn");
		phone = r.nextInt(20);
		if(phone==0)
			text +="http://cookbook.example\n";
		text += "\n"+"طرز تهیه"+"\n";
		for (int i = 0; i < steps.length; i++) {
			text += NumberFormatter.format(i + 1) + "- " + steps[i] + "\n";
		}
		// FoodLoadTask stores "" when the notes are null, so this equals call never runs on null
		// for loaded recipes.
		if(!((String) recipeData.get("snt")).equals(""))
			text+= "\n"+"سایر نکات"+"\n" + (String) recipeData.get("snt");
		text += "\n" + "منبع :\u200cسرآشپز پاپیون"+"\n"+"دریافت کنید :\u200c "+"\n"+" http://cookbook.example";
		return text;
		}


	/**
	 * Inflates one row per step, splitting the text on "nnn", and numbers each from 1 through
	 * NumberFormatter.
	 */
	public void addSteps(LinearLayout container, String stringSteps) {
		String[] steps = stringSteps.split("nnn");
		stepViews = new ArrayList();
		// The user's step font offset, 0 when never set.
		fontSizeDiff = getSharedPreferences("UI_Properties", MODE_PRIVATE).getInt("fontSize_dif_steps", 0);
		for (int i = 0; i < steps.length; i++) {
			View tableRow = getLayoutInflater().inflate(R.layout.b_steps, null);
			TextView stepTV = tableRow.findViewById(R.id.tv_steps_content);
			stepTV.setText(NumberFormatter.format(i + 1) + "- " + steps[i]);
			stepTV.setTextColor(Ac_Splash.getTextColor(getApplicationContext()));
			stepTV.setTypeface(typeface);
			float scale = getResources().getDisplayMetrics().scaledDensity;
			// Each row is freshly inflated, so this reads the layout's default size converted back
			// from pixels to sp; the offset is then added to that base, not to a size already
			// changed.
			baseTextSize = (int) (stepTV.getTextSize() / scale);
			applyStepTextSize(stepTV);
			stepViews.add(stepTV);
			container.addView(tableRow);
		}
	}

	/**
	 * Builds one row per ingredient from the "nnn"-separated list, each item being name, amount
	 * and unit index split on "hhh". Items whose part count is not a multiple of three are
	 * skipped, and all four lists are appended to only for rows that are kept, so they stay
	 * aligned.
	 */
	public void addIngredients(LinearLayout container, String stringIngredients) {
		rawAmounts = new ArrayList();
		unitIndexes = new ArrayList();
		amountViews = new ArrayList();
		nameViews = new ArrayList();
		String[] ingredientItems = stringIngredients.split("nnn");
		for (int i = 0; i < ingredientItems.length; i++) {
			String[] ingredients = ingredientItems[i].split("hhh");
			if (ingredients.length % 3 == 0) {
				View tableRow = getLayoutInflater().inflate(R.layout.b_ingredients, null);
				TextView nameTV = tableRow.findViewById(R.id.tv_ingredient_name);
				TextView amountTV = tableRow.findViewById(R.id.tv_ingredient_amount);
				nameTV.setText(ingredients[0]);
				nameTV.setTextColor(Ac_Splash.getTextColor(getApplicationContext()));
				nameTV.setTypeface(typeface);
				nameViews.add(nameTV);
				LinearLayout ll = tableRow.findViewById(R.id.ll_ingredient_item);
				// The stored text is kept in rawAmounts before formatting, because updateServings
				// rescales from it.
				String amount = ingredients[1];
				rawAmounts.add(amount);
				// A whole number is shown through NumberFormatter, with 0 shown as empty; any
				// other text falls to the catch and is reformatted by shape: "a/b" stays a
				// fraction, "a/b/c" becomes "a,b/c", and "a-b" stays a range. Parts that are not
				// numbers become -1 through parseIntSafe.
				try {
					int ingAmount = Integer.parseInt(amount);
					if (ingAmount != 0)
						amount = NumberFormatter.format(ingAmount);
					else
						amount = "";
				} catch (Exception e) {
					if (amount.contains("/")) {
						String[] amountParts = amount.split("/");
						if (amountParts.length == 2) {
							amount = NumberFormatter.format(parseIntSafe(amountParts[0])) + "/" + NumberFormatter.format(parseIntSafe(amountParts[1]));
						} else if (amountParts.length == 3) {
							amount = NumberFormatter.format(parseIntSafe(amountParts[0])) + "," + NumberFormatter.format(parseIntSafe(amountParts[1])) + "/" + NumberFormatter.format(parseIntSafe(amountParts[2]));
						}
					} else if (amount.contains("-")) {
						String[] amountParts = amount.split("-");
						if (amountParts.length == 2) {
							amount = NumberFormatter.format(parseIntSafe(amountParts[0])) + "-" + NumberFormatter.format(parseIntSafe(amountParts[1]));
						}
					}
				}

				// This parse is outside the try, so a non-numeric unit part throws out of the
				// method.
				int unitIndex = Integer.parseInt(ingredients[2]);
				// Only rows with a real unit get the unit label and the tap that adds them to the
				// shopping list; a heading (index 15) gets no amount, a hidden shopping-list
				// button and a bold, padded name.
				if(unitIndex!=15){	
				amountTV.setText(amount + " " + units[unitIndex]);
				amountTV.setTextColor(Ac_Splash.getTextColor(getApplicationContext()));
				amountTV.setTypeface(typeface);
				ll.setOnClickListener(new IngredientClickListener(this, ingredients, amount));
				}else{
				amountTV.setText("");
				amountTV.setTextColor(Ac_Splash.getTextColor(getApplicationContext()));
				tableRow.findViewById(R.id.tv_ingredient_addtoshoppinglist).setVisibility(View.GONE);
				nameTV.setTypeface(typeface, Typeface.BOLD);
				nameTV.setPadding(0, 15, 5, 0);
				
				}
				unitIndexes.add(ingredients[2]);
				amountViews.add(amountTV);
				container.addView(tableRow);
			}

			}
	}
	/**
	 * Turns a list of HashMaps into a JSON array string with one object per map. A key that
	 * JSONObject rejects is logged and left out, and the other keys of that map are still written.
	 */
	public static String toJsonString(ArrayList list){
		JSONArray jsonArray = new JSONArray();
        for(HashMap map: (ArrayList<HashMap>) list){
            JSONObject jsonObject= new JSONObject();
            Set<Map.Entry> entries = map.entrySet();
            for(Map.Entry entry : entries){
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                try {
					jsonObject.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            jsonArray.put(jsonObject);
         }
		return jsonArray.toString();
	}
	/**
	 * Shows a confirm dialog for reporting a comment unless "reportComment" already holds true
	 * under this id; ReportConfirmListener stores that mark, so each comment can be reported once
	 * per install.
	 */
	public void showReportDialog(final String id) {
		SharedPreferences prefs = getSharedPreferences("reportComment", MODE_PRIVATE);
		if (!prefs.getBoolean(id, false)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("گزارش نظر نامناسب");
			builder.setMessage(" لطفا درصورتی که نظر نامناسبی مشاهده نمودید ، گزارش دهید");
			builder.setIcon(R.drawable.report);
			builder.setPositiveButton("گزارش", new ReportConfirmListener(this, prefs, id));
			builder.setNegativeButton("انصراف", new ReportCancelListener(this));
			builder.show();
		} else
			Toast.makeText(getApplicationContext(), "شما قبلا این نظر را گزارش داده اید", Toast.LENGTH_LONG).show();
	}
	@Override
	public void onBackPressed() {
		// setResult must come before super.onBackPressed, which finishes the activity and hands
		// the result to the caller.
		if(changed)setResult(RESULT_OK);
		if (Build.VERSION.SDK_INT < 11) {
			ExitSaveTask task = new ExitSaveTask(this);
	        task.execute(new String[0]);
		} else {
			ExitSaveTask task = new ExitSaveTask(this);
	        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}
		super.onBackPressed();
	}
	/**
	 * Returns -1 when the text is not an int, so bad amount parts turn into -1 instead of
	 * throwing.
	 */
	private int parseIntSafe(String number) {
		int num = -1;
		try {
			num = Integer.parseInt(number);
		} catch (Exception e) {
		}
		return num;
	}
	/**
	 * Rewrites every amount view for the given serving count. A different count scales each stored
	 * amount by servings / baseServings; the same count restores the unscaled text that
	 * addIngredients showed. Callers must not pass a count other than baseServings while
	 * baseServings is 0, because the multiplier would then be infinite.
	 */
	public void updateServings(int servings) {
		servingsView.setText(NumberFormatter.format(servings) + servingsSuffix);
		if (baseServings != servings) {
			float multiplier = servings / (float) baseServings;
			for (int i = 0; i < rawAmounts.size(); i++) {
				String amount = (String) rawAmounts.get(i);
				try {
					int ingAmount = Integer.parseInt(amount);
					if (ingAmount != 0) {
						// Shown with one decimal digit, dropped when it is zero or when the whole
						// part is above 10. Example: base 4, servings 6 gives multiplier 1.5; "3"
						// becomes 4.5, so first 4, rest 5, shown "4.5"; "20" becomes 30 and is
						// shown "30".
						float newIngAmount = (ingAmount * (multiplier));
						int rest = (int) ((newIngAmount * 10) % 10);
						int first = (int) newIngAmount;
						if (first > 10)
							amount = NumberFormatter.format(first);
						else if (rest != 0) {
							amount = NumberFormatter.format(first) + "." + NumberFormatter.format(rest);
						} else
							amount = NumberFormatter.format(first);
					} else
						amount = "";
				} catch (Exception e) {
					if (amount.contains("/")) {
						String[] amountParts = amount.split("/");
						if (amountParts.length == 2) {
							// A fraction is turned into its decimal value before scaling: "1/2"
							// with multiplier 1.5 is 0.75, giving first 0 and rest 7, shown "0.7".
							float newIngAmount = (parseIntSafe(amountParts[0]) / (float) parseIntSafe(amountParts[1]));
							float newIngAmountM = (newIngAmount * multiplier);
							int rest = (int) ((newIngAmountM * 10) % 10);
							int first = (int) newIngAmountM;
							if (first > 10)
								amount = NumberFormatter.format(first);
							else if (rest != 0) {
								amount = NumberFormatter.format(first) + "." + NumberFormatter.format(rest);
							} else
								amount = NumberFormatter.format(first);
						} else if (amountParts.length == 3) {
							// Three-part amounts are shown as "a,b/c" and are not scaled.
							amount = NumberFormatter.format(parseIntSafe(amountParts[0])) + "," + NumberFormatter.format(parseIntSafe(amountParts[1])) + "/" + NumberFormatter.format(parseIntSafe(amountParts[2]));
						}
					} else if (amount.contains("-")) {
						String[] amountParts = amount.split("-");
						if (amountParts.length == 2) {
							// A range is replaced by its midpoint, then scaled: "2-4" with
							// multiplier 1.5 gives 3 × 1.5 = 4.5, shown "4.5".
							float newIngAmount = ((parseIntSafe(amountParts[0]) + parseIntSafe(amountParts[1])) / (float) 2);
							float newIngAmountM = ((newIngAmount * (multiplier * 10)) / 10);
							int rest = (int) ((newIngAmountM * 10) % 10);
							int first = (int) newIngAmountM;
							if (first > 10)
								amount = NumberFormatter.format(first);
							else if (rest != 0) {
								amount = NumberFormatter.format(first) + "." + NumberFormatter.format(rest);
							} else
								amount = NumberFormatter.format(first);
						}
					}
				}
				// unitIndexes and amountViews share the index i with rawAmounts, so the unit text
				// lands on the row the amount came from.
				int unitIndex = Integer.parseInt((String) unitIndexes.get(i));
				if(unitIndex!=15){	
				((TextView) amountViews.get(i)).setText(amount + " " + units[unitIndex]);}
				else((TextView) amountViews.get(i)).setText("");
			}
		} else {
			// Same count as the recipe's own: the text is built exactly as in addIngredients, so
			// returning to the base count shows the original amounts again.
			for (int i = 0; i < rawAmounts.size(); i++) {
				String amount = (String) rawAmounts.get(i);
				try {
					int ingAmount = Integer.parseInt(amount);
					if (ingAmount != 0)
						amount = NumberFormatter.format(ingAmount);
					else
						amount = "";
				} catch (Exception e) {
					if (amount.contains("/")) {
						String[] amountParts = amount.split("/");
						if (amountParts.length == 2) {
							amount = NumberFormatter.format(parseIntSafe(amountParts[0])) + "/" + NumberFormatter.format(parseIntSafe(amountParts[1]));
						} else if (amountParts.length == 3) {
							amount = NumberFormatter.format(parseIntSafe(amountParts[0])) + "," + NumberFormatter.format(parseIntSafe(amountParts[1])) + "/" + NumberFormatter.format(parseIntSafe(amountParts[2]));
						}
					} else if (amount.contains("-")) {
						String[] amountParts = amount.split("-");
						if (amountParts.length == 2) {
							amount = NumberFormatter.format(parseIntSafe(amountParts[0])) + "-" + NumberFormatter.format(parseIntSafe(amountParts[1]));
						}
					}
				}

				int unitIndex = Integer.parseInt((String) unitIndexes.get(i));
				if(unitIndex!=15){	
				((TextView) amountViews.get(i)).setText(amount + " " + units[unitIndex]);}
				else((TextView) amountViews.get(i)).setText("");
			}
		}
	}
	/**
	 * Sizes in sp, so the user's font scale still applies on top of baseTextSize plus
	 * fontSizeDiff.
	 */
	public void applyStepTextSize(TextView et) {
		et.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize + fontSizeDiff);
	}
	/**
	 * Shows the recipe problem form unless "flagFood" already holds true for foodId;
	 * FlagSendListener sets that mark, so each recipe can be flagged once.
	 */
	public void showFlagDialog() {
		SharedPreferences prefs = getSharedPreferences("flagFood", MODE_PRIVATE);
		if (!prefs.getBoolean(foodId, false)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("گزارش مشکل در دستور پخت");
			builder.setMessage("لطفا در صورت مشاهده مشکلی در دستور پخت به ما اطلاع دهید تا آن را رفع کنیم");
			View dialogView = View.inflate(getApplicationContext(), R.layout.b_adialog_flag, null);
			builder.setView(dialogView);
			builder.setIcon(R.drawable.food_report);
			builder.setPositiveButton("ارسال", new FlagSendListener(this, dialogView, prefs));
			builder.setNegativeButton("انصراف", new FlagCancelListener(this));
			builder.show();
		} else
			Toast.makeText(getApplicationContext(), "شما قبلا این دستور پخت را گزارش داده اید", Toast.LENGTH_LONG).show();
	}
	/**
	 * Opens the comment action popup 50 px right of and below the given point. The like and
	 * dislike listeners each receive the comment's current "totp" value (0 when missing or not a
	 * number) and the "cmids_tochange" text as read when the popup opens.
	 */
	public void showCommentMenu(View v, Point point, final String id, final TextView tv_totalPoint, final ArrayList fromFoodCommentList, final int position, final SharedPreferences prefs, final SharedPreferences.Editor editor) {
		PopupWindow pw = new PopupWindow(this);
		View v1 = View.inflate(this, R.layout.b_cm_more, null);
		v1.setBackgroundColor(Color.TRANSPARENT);
		pw.setContentView(v1);
		pw.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		pw.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup can dismiss it, together
		// with setOutsideTouchable.
		pw.setBackgroundDrawable(new BitmapDrawable());
		LinearLayout comment_ll_report = v1.findViewById(R.id.comment_ll_report);
		LinearLayout comment_ll_like = v1.findViewById(R.id.comment_ll_like);
		LinearLayout comment_ll_dislike = v1.findViewById(R.id.comment_ll_dislike);
		LinearLayout comment_ll_reply = v1.findViewById(R.id.comment_ll_reply);
		OnClickListener report = new ReportMenuListener(this, id, pw);
		comment_ll_report.setOnClickListener(report);
		int totalPoint = 0;
		try {
			totalPoint = Integer.parseInt((String) ((HashMap) fromFoodCommentList.get(position)).get("totp"));
		} catch (Exception e) {
			totalPoint = 0;
		}
		String cmids_tochange = prefs.getString("cmids_tochange", "");
		OnClickListener like = new LikeListener(this, prefs, id, editor, cmids_tochange, tv_totalPoint, totalPoint, fromFoodCommentList, position, pw);
		OnClickListener dislike = new DislikeListener(this, prefs, id, editor, cmids_tochange, tv_totalPoint, totalPoint, fromFoodCommentList, position, pw);
		comment_ll_like.setOnClickListener(like);
		comment_ll_dislike.setOnClickListener(dislike);
		comment_ll_reply.setOnClickListener(new ReplyListener(this, pw));
		pw.showAtLocation(v, Gravity.NO_GRAVITY, point.x + 50, point.y + 50);
	}

	/**
	 * Reads the recipe foodId and its ingredients from the offline tables into recipeData under the
	 * keys this page reads ("nme" name, "stp" steps, "snt" other notes, "ing" the ingredients as
	 * name hhh amount hhh unit index, nnn between them; a group heading has unit index 15), then
	 * shows the page and loads the steps.
	 */
	static class FoodLoadTask extends AsyncTask<String, Void, Boolean> {
		final Ac_Food activity;

		FoodLoadTask(Ac_Food activity) {
			this.activity = activity;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Each step here runs off the UI thread; any exception makes the task report
				// failure, and onPostExecute then shows the database error.
				LocalDatabase db = new LocalDatabase(activity.getApplicationContext());
				HashMap recipe = db.getRecipe(activity.foodId);
				ArrayList<HashMap<String, String>> ingredients = db.l0(activity.foodId);
				db.close();
				// The page reads short keys, so the database columns are copied under them; null
				// notes become "" so later equals calls work.
				recipe.put("nme", recipe.get("name"));
				recipe.put("stp", recipe.get("steps"));
				recipe.put("snt", recipe.get("other_notes") == null ? "" : recipe.get("other_notes"));
				StringBuilder ing = new StringBuilder();
				for (HashMap<String, String> ingredient : ingredients) {
					// Unit names not in the units array (indexOf gives -1) and group rows both
					// take index 15, so they show as headings without an amount.
					int unitIndex = Arrays.asList(units).indexOf(ingredient.get("unit_name"));
					if ("1".equals(ingredient.get("ingredient_is_group")) || unitIndex == -1)
						unitIndex = 15;
					// "nnn" goes only between items, so the string has no leading or trailing
					// separator.
					if (ing.length() > 0)
						ing.append("nnn");
					ing.append(ingredient.get("ingredient_name")).append("hhh").append(ingredient.get("unit_num")).append("hhh").append(unitIndex);
				}
				recipe.put("ing", ing.toString());
				activity.recipeData = recipe;
				return true;
			} catch (Exception e) {
				Logger.recordException(e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// The overlay is hidden before the success check, so a failed load does not leave it
			// spinning.
			activity.findViewById(R.id.ll_loading).setVisibility(View.GONE);
			if (!success) {
				Ac_Splash.onDatabaseError(activity.getApplicationContext());
				return;
			}
			final Ac_Food a = activity;
			TextView title = a.findViewById(R.id.tv_title);
			title.setText((String) a.recipeData.get("nme"));
			title.setTypeface(a.typeface);
			a.photoView = a.findViewById(R.id.img_food);
			Picasso.with(a.getApplicationContext()).load((String) a.recipeData.get("img_url"))
					.placeholder(R.drawable.defpic).error(R.drawable.defpic).into(a.photoView);
			a.addIngredients((LinearLayout) a.findViewById(R.id.ll_ingredients), (String) a.recipeData.get("ing"));
			try {
				// A missing or non-numeric "serving_num" gives 0, and the plus and minus buttons
				// below are then left without listeners.
				a.baseServings = Integer.parseInt((String) a.recipeData.get("serving_num"));
			} catch (Exception e) {
				a.baseServings = 0;
			}
			a.servingsView = a.findViewById(R.id.tv_serving_num);
			a.servingsView.setTypeface(a.typeface);
			a.servingsView.setText(NumberFormatter.format(a.baseServings) + a.servingsSuffix);
			// The tag holds the serving count shown, and the buttons read and write it.
			a.servingsView.setTag(a.baseServings);
			// amounts scale only from a known number of servings
			if (a.baseServings > 0) {
				a.findViewById(R.id.img_serving_num_plus).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int servings = (Integer) a.servingsView.getTag() + 1;
						a.servingsView.setTag(servings);
						a.updateServings(servings);
					}
				});
				a.findViewById(R.id.img_serving_num_minus).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int servings = (Integer) a.servingsView.getTag() - 1;
						// One serving is the minimum; the minus button does nothing below that.
						if (servings < 1)
							return;
						a.servingsView.setTag(servings);
						a.updateServings(servings);
					}
				});
			}
			final ImageView star = a.findViewById(R.id.img_star);
			LocalDatabase db = new LocalDatabase(a.getApplicationContext());
			// The heart starts from the stored like state for this recipe.
			star.setImageResource(db.isLiked(LocalDatabase.LIKE_RECIPE, a.foodId) ? R.drawable.heart_big_on : R.drawable.heart_big_off);
			db.close();
			star.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LocalDatabase db = new LocalDatabase(a.getApplicationContext());
					// The new state is the opposite of the stored one, read again on each tap so
					// the icon and the database stay in step.
					boolean liked = !db.isLiked(LocalDatabase.LIKE_RECIPE, a.foodId);
					if (liked)
						db.addLike(LocalDatabase.LIKE_RECIPE, a.foodId, 0);
					else
						db.Update_NewState(LocalDatabase.LIKE_RECIPE, a.foodId, 0);
					db.close();
					star.setImageResource(liked ? R.drawable.heart_big_on : R.drawable.heart_big_off);
					// Makes onBackPressed return RESULT_OK and makes ExitSaveTask start the like
					// sync.
					a.changed = true;
				}
			});
			a.findViewById(R.id.fr_acbar_share).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, a.buildShareText());
					a.startActivity(Intent.createChooser(intent, "به اشتراک گذاری دستور پخت"));
				}
			});
			a.findViewById(R.id.fr_acbar_flag).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					a.showFlagDialog();
				}
			});
			a.findViewById(R.id.rel_acbar_back).setOnClickListener(new BackClickListener(a));
			// isLoaded is set only after every view and listener above is in place.
			a.isLoaded = true;
			a.loadSteps();
		}
	}

	/** Lays out the steps of recipeData. */
	static class StepsLoadTask extends AsyncTask<String, Void, Void> {
		final Ac_Food activity;

		StepsLoadTask(Ac_Food activity) {
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Does no work off the UI thread; all the view building happens in onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, after FoodLoadTask has filled recipeData.
			activity.addSteps((LinearLayout) activity.findViewById(R.id.ll_food_steps), (String) activity.recipeData.get("stp"));
		}
	}

	/** On leaving, a changed favourite is sent with the recipe-like sync. */
	static class ExitSaveTask extends AsyncTask<String, Void, Void> {
		final Ac_Food activity;

		ExitSaveTask(Ac_Food activity) {
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Nothing runs in the background; the check in onPostExecute runs on the UI thread
			// after the activity starts finishing.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (activity.changed)
				new ExRecLike(activity.getApplicationContext()).start();
		}
	}

	/** Adds the ingredient, with the amount shown, to the shopping list. */
	static class IngredientClickListener implements OnClickListener {
		final Ac_Food activity;
		final String[] ingredient;
		final String amount;

		/**
		 * The amount is the formatted text shown on the row when it was built, not the scaled one,
		 * since the listener is fixed at that time.
		 */
		IngredientClickListener(Ac_Food activity, String[] ingredient, String amount) {
			this.activity = activity;
			this.ingredient = ingredient;
			this.amount = amount;
		}

		@Override
		public void onClick(View v) {
			HashMap<String, String> item = new HashMap<>();
			item.put("name", ingredient[0]);
			item.put("num", amount);
			// Rows with unit index 15 have no listener, so this index is always a real unit.
			item.put("unit", units[Integer.parseInt(ingredient[2])]);
			LocalDatabase db = new LocalDatabase(activity.getApplicationContext());
			db.addShoppingItem(item);
			db.close();
			Toast.makeText(activity.getApplicationContext(), ingredient[0] + " به لیست خرید اضافه شد", Toast.LENGTH_SHORT).show();
		}
	}

	/** Reports the comment as Helper.reportComment_AlertDialog does: marked, and queued in "toReportIds". */
	static class ReportConfirmListener implements DialogInterface.OnClickListener {
		final Ac_Food activity;
		final SharedPreferences prefs;
		final String id;

		ReportConfirmListener(Ac_Food activity, SharedPreferences prefs, String id) {
			this.activity = activity;
			this.prefs = prefs;
			this.id = id;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The per-comment mark is what makes showReportDialog refuse a second report.
			prefs.edit().putBoolean(id, true).apply();
			SharedPreferences reports = PrefsProvider.getSharedPreferences_Reports_Comments(activity);
			// Ids are appended with a trailing comma, so the queue reads "id1,id2,".
			reports.edit().putString("toReportIds", reports.getString("toReportIds", "") + id + ",").apply();
			Toast.makeText(activity, "گزارش ارسال شد ، با تشکر از همکاری شما", Toast.LENGTH_LONG).show();
		}
	}

	static class ReportCancelListener implements DialogInterface.OnClickListener {
		ReportCancelListener(Ac_Food activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only closes the dialog; nothing is stored.
			dialog.cancel();
		}
	}

	/** Marks the recipe flagged and queues the text written in "toFlag", as id:text lines. */
	static class FlagSendListener implements DialogInterface.OnClickListener {
		final Ac_Food activity;
		final View dialogView;
		final SharedPreferences prefs;

		FlagSendListener(Ac_Food activity, View dialogView, SharedPreferences prefs) {
			this.activity = activity;
			this.dialogView = dialogView;
			this.prefs = prefs;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String text = ((EditText) dialogView.findViewById(R.id.et_flag)).getText().toString();
			// Both the mark and the queued "foodId:text" line go in one edit, so they are applied
			// together.
			prefs.edit().putBoolean(activity.foodId, true)
					.putString("toFlag", prefs.getString("toFlag", "") + activity.foodId + ":" + text + "\n").apply();
			Toast.makeText(activity, "گزارش ارسال شد ، با تشکر از همکاری شما", Toast.LENGTH_LONG).show();
		}
	}

	static class FlagCancelListener implements DialogInterface.OnClickListener {
		FlagCancelListener(Ac_Food activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only closes the dialog; nothing is stored.
			dialog.cancel();
		}
	}

	static class ReportMenuListener implements OnClickListener {
		final Ac_Food activity;
		final String id;
		final PopupWindow pw;

		ReportMenuListener(Ac_Food activity, String id, PopupWindow pw) {
			this.activity = activity;
			this.id = id;
			this.pw = pw;
		}

		@Override
		public void onClick(View v) {
			// The popup is closed first so the dialog is not shown under it.
			pw.dismiss();
			activity.showReportDialog(id);
		}
	}

	/**
	 * A vote on a comment: the total shown and the list's "totp" move by change, and the comment
	 * id joins the pending "cmids_tochange" list; one vote per comment, kept under its id.
	 */
	static class LikeListener implements OnClickListener {
		final Ac_Food activity;
		final SharedPreferences prefs;
		final String id;
		final SharedPreferences.Editor editor;
		final String cmidsToChange;
		final TextView totalPointView;
		final int totalPoint;
		final ArrayList comments;
		final int position;
		final PopupWindow pw;
		/**
		 * Set to -1 by DislikeListener; the rest of the logic is shared.
		 */
		int change = 1;

		LikeListener(Ac_Food activity, SharedPreferences prefs, String id, SharedPreferences.Editor editor, String cmidsToChange,
					 TextView totalPointView, int totalPoint, ArrayList comments, int position, PopupWindow pw) {
			this.activity = activity;
			this.prefs = prefs;
			this.id = id;
			this.editor = editor;
			this.cmidsToChange = cmidsToChange;
			this.totalPointView = totalPointView;
			this.totalPoint = totalPoint;
			this.comments = comments;
			this.position = position;
			this.pw = pw;
		}

		@Override
		public void onClick(View v) {
			pw.dismiss();
			// A non-zero stored value means this comment already got a vote of either sign.
			if (prefs.getInt(id, 0) != 0) {
				Toast.makeText(activity, "شما قبلا به این نظر رای داده اید", Toast.LENGTH_SHORT).show();
				return;
			}
			// The vote sign is stored under the comment id, which blocks later votes, and the id
			// is appended to the pending list read when the popup opened. Example: totalPoint 7
			// and a dislike stores -1 and shows 6.
			editor.putInt(id, change).putString("cmids_tochange", cmidsToChange + id + ",").apply();
			((HashMap) comments.get(position)).put("totp", String.valueOf(totalPoint + change));
			totalPointView.setText(NumberFormatter.format(totalPoint + change));
		}
	}

	static class DislikeListener extends LikeListener {
		DislikeListener(Ac_Food activity, SharedPreferences prefs, String id, SharedPreferences.Editor editor, String cmidsToChange,
						TextView totalPointView, int totalPoint, ArrayList comments, int position, PopupWindow pw) {
			super(activity, prefs, id, editor, cmidsToChange, totalPointView, totalPoint, comments, position, pw);
			// Only the sign changes, so a dislike takes one point from the total.
			change = -1;
		}
	}

	static class ReplyListener implements OnClickListener {
		final PopupWindow pw;

		ReplyListener(Ac_Food activity, PopupWindow pw) {
			this.pw = pw;
		}

		@Override
		public void onClick(View v) {
			// Only closes the popup; no reply action follows here.
			pw.dismiss();
		}
	}
}

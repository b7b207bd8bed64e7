/*
 * Runs the background work of a recipe screen on AsyncTask threads. It pages in comments with a
 * cursor and a retry button, reads cached recipe info to start the picture, step-picture and
 * suggestion loaders, turns ingredient names that match stored notes into clickable links, and
 * saves the font-size offset. The tasks share the activity's fields: comments holds every loaded
 * comment and its last entry drives the next page, while canRequestMore and isLoadingMore let only
 * one comment load run at a time. ingredients_name must be filled before IngredientLinkTask runs.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import ir.zendatia.papillon.papillonchef.util2.CIMG3;
import ir.tapsell.plus.Ar;
import ir.tapsell.plus.Ss;
import ir.tapsell.plus.ig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ac_Recipe extends AppCompatActivity {
	
	boolean canRequestMore;
	/**
	 * Every comment loaded so far, in page order; each map uses the keys built in
	 * CommentsLoadTask.doInBackground.
	 */
	ArrayList<HashMap<String, String>> comments;
	ArrayList<TextView> ingredients_name;
	/**
	 * Set before a comment task starts and cleared at the end of its onPostExecute, so the retry
	 * button cannot start two loads at once.
	 */
	boolean isLoadingMore;
	String recipeHid;
	int fontSize_dif = 0; // the difference between default fontsize and saved fontSize
	int comment_retry_attempt = 0;
	String commentsNextUrl = null;
	
	/**
	 * Loads one page of comments, appends it to comments, and adds the built views to ll_comments
	 * on the UI thread.
	 */
	private class CommentsLoadTask extends AsyncTask <String, Void, String> {
		ArrayList newComments;
		ArrayList commentViews;
		JSONArray comments_arr;
		String lastId = "0", lastApprovedDate = "0";
		boolean success = true;
		
		/**
		 * The cursor is read when the task is built, so it points after the newest comment held at
		 * that moment; with no comments it stays "0"/"0".
		 */
		CommentsLoadTask() {
			if(Ac_Recipe.this.comments != null && !Ac_Recipe.this.comments.isEmpty()) {
				lastId = Ac_Recipe.this.comments.get(Ac_Recipe.this.comments.size()-1).get("id");
				lastApprovedDate = Ac_Recipe.this.comments.get(Ac_Recipe.this.comments.size()-1).get("approved_date");
			}
		}
		
	@Override 
	protected void onPreExecute() {
		super.onPreExecute();
		if(NetworkUtils.isOnline(getApplicationContext()))
			((TextView)findViewById(R.id.tv_loading_more)).setVisibility(View.VISIBLE);
	}
	
	protected String doInBackground(String... params) {
		try {
 			// With no comments yet this is the first page, keyed by recipeHid; later pages fill
 			// the last comment's id and approved_date into commentsNextUrl. A null commentsNextUrl
 			// throws here and counts as a failure.
 			JSONObject json = HttpHelper.getJson(Ac_Recipe.this.comments.isEmpty()? "https://api.cookbook.example/v1/comment/recipe/@rec_hid".replace("@rec_hid", recipeHid) : commentsNextUrl.replace("@lid", lastId).replace("@lad", lastApprovedDate), null, Ac_Recipe.this);
 			
			int code = json.getInt("code");
			if(code == 200) { 
				comments_arr = json.getJSONArray("comments");
				
				newComments = new ArrayList<HashMap<String, String>>();
				try {
					for(int i = 0; i < comments_arr.length(); i++) {
						JSONObject jObj = comments_arr.getJSONObject(i);
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("id", jObj.getString("id"));
						map.put("approved_date", jObj.getString("approved_date"));
						map.put("translated_approved_date", Helper.stringToDate(jObj.getString("approved_date")));
						map.put("content", jObj.getString("content"));
						map.put("totp", jObj.getString("totp"));
						map.put("star", jObj.getString("star"));
						
						// A bad reply block only drops the reply data: replied_id becomes null and
						// the comment is still kept, though ru_* keys set before the error stay in
						// the map.
						try {
							if(!jObj.isNull("replied_id")) {
								map.put("replied_id", jObj.getString("replied_id"));
								JSONObject wUser = jObj.getJSONObject("replied_user");
								map.put("ru_name", wUser.getString("name"));
								map.put("ru_hid", wUser.getString("hid"));
								map.put("ru_color", wUser.getString("color"));
								map.put("ru_pic_url", wUser.getString("pic_url"));
							}
							else {
								map.put("replied_id", null);
							}
						} catch (Exception w_user_ex) {
							Logger.logSilently(w_user_ex);
							map.put("replied_id", null);
						}
						
						// A missing user object throws out of the loop, so the whole page is
						// rejected and nothing is appended.
						JSONObject user = jObj.getJSONObject("user");
						map.put("u_name", user.getString("name"));
						map.put("u_hid", user.getString("hid"));
						map.put("u_color", user.getString("color"));
						map.put("u_pic_url", user.getString("pic_url"));
						newComments.add(map);
					}
					
					// determine next_url 
					if(json.has("next_url")) { 
						canRequestMore = true;
						commentsNextUrl = json.getString("next_url"); 
					}
					else { 
						canRequestMore = false;
						commentsNextUrl = null;
					}
					
					// When opag is 1, more pages are assumed only after a full nonzero multiple of
					// 10: 10 or 20 comments keep canRequestMore true, while 7 or 0 clear it.
					if(json.has("opag") && json.getInt("opag") == 1) // paged response: more only after a full page of 10
						canRequestMore = (comments_arr.length() % 10 == 0 && comments_arr.length() != 0);
					
					// Appended only after every item has parsed, so a partial page never reaches
					// comments.
					Ac_Recipe.this.comments.addAll(newComments);
					commentViews = getCommentsViews(newComments);
				} catch(Exception e) {
					success = false;
					Logger.logSilently(e);
				}
 			}
			else {
				// A non-200 code also clears canRequestMore, so no retry controls appear; a thrown
				// exception leaves that flag as it was.
				success = false;
				canRequestMore = false;
			}
		} catch (Exception e1) {
			Logger.logSilently(e1);
			success = false;
		}

		return null;
	}
	
	protected void onPostExecute(String result) {
		try{
			if(success) { //i.e. success = true
				comment_retry_attempt = 0;
				
				// Checks the whole list, not just this page, so the empty note appears only when
				// no comment was ever loaded.
				if(Ac_Recipe.this.comments.isEmpty()) 
					findViewById(R.id.recipe_commentscard_tv_nocomment).setVisibility(View.VISIBLE);
				
				final LinearLayout comments_LL = (LinearLayout)findViewById(R.id.ll_comments);
				for(int i = 0; i < commentViews.size(); i++) { 
					View v = (View)commentViews.get(i);
					// commentViews and newComments are indexed together, so getCommentsViews must
					// return one view per comment in the same order.
					HashMap<String, String> map = (HashMap)newComments.get(i);
					
					//update user pic
					Ss.m(Ac_Recipe.this, ((CIMG3)v.findViewById(R.id.img_comment_upic_)), map.get("u_pic_url"));
					comments_LL.addView(v);
				}
			} 
			
			// The counter starts at 0 and rises once per failure. On the sixth failure it is above
			// 4 and canRequestMore is cleared, yet the retry controls are still shown and a click
			// sets the flag back to true.
			if(!success && canRequestMore) {
				if(comment_retry_attempt > 4)// maximum 5 attempts 
					canRequestMore = false;						
				comment_retry_attempt++;
				
				//initialize views and listeners
				final TextView retryView = (TextView) findViewById(R.id.comments_tv_retry);
				View.OnClickListener retryListener = new View.OnClickListener() {
					@Override 
					public void onClick(View v) {
						if(NetworkUtils.ensureConnected(getApplicationContext())) {
							if(!isLoadingMore) {
								canRequestMore = true;
								retryView.setVisibility(View.GONE);
    							findViewById(R.id.comments_img_retry).setVisibility(View.GONE);
    							
    							// Set before execute so a second click cannot start another load
    							// while this one runs.
    							isLoadingMore = true;
    							new CommentsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}
					}
				};
				
				findViewById(R.id.comments_img_retry).setVisibility(View.VISIBLE);
				retryView.setVisibility(View.VISIBLE);

				findViewById(R.id.comments_img_retry).setOnClickListener(retryListener);
				retryView.setOnClickListener(retryListener);
			}
		} catch(Exception e) {
			Logger.logSilently(e);
		}
		
		// Runs on every path, even after a caught exception, so the loading state never stays
		// stuck.
		isLoadingMore = false;
		findViewById(R.id.tv_loading_more).setVisibility(View.GONE);
	}
}

	// reads the cached recipe info and starts loading pictures, step pictures and suggested recipes
	private class RecipeInfoTask extends AsyncTask<String, Void, String> {
		JSONArray pics_array, spics_array, sug_recipe_array;
		boolean success = true;

		/**
		 * A missing cache entry reads as the "none" sentinel and marks failure. Older payloads
		 * without "code" are judged by success == 1.
		 */
		protected String doInBackground(String... params) {
			try{
				SharedPreferences recipeFactShPref = getApplicationContext().getSharedPreferences("nrecipeinfos", Context.MODE_PRIVATE);
				String recipe_facts_json_str = recipeFactShPref.getString("nriall_"+recipeHid, "none");
				
				if(!recipe_facts_json_str.equals("none")) {
					final JSONObject recipe_facts_json = new JSONObject(recipe_facts_json_str);
					if(recipe_facts_json.has("code") ? (recipe_facts_json.getInt("code") == 200) : (recipe_facts_json.getInt("success") == 1)) {
						pics_array = recipe_facts_json.getJSONArray("pics");
						spics_array = recipe_facts_json.getJSONArray("step_pics");
						sug_recipe_array = null;
						try {
							// A missing sugrecipes array only leaves sug_recipe_array null; the
							// pictures still load.
							sug_recipe_array = recipe_facts_json.getJSONArray("sugrecipes");
						} catch (Exception e) { 
							Logger.logSilently(e);
						} // suggested recipes aren't loaded
					}
				}
				else { success = false; }
			}
			catch(Exception e){
				Logger.logSilently(e);
				success =  false;
			}
			return null;
		}

		/**
		 * On a cache hit the loaders start from cached arrays and, when online,
		 * RecipeInfoLoader(false) runs too. On a miss it runs RecipeInfoLoader(true) when online,
		 * or shows all three error states when offline.
		 */
		protected void onPostExecute(String result) {
			if(success) {
				new SpicsLoader(spics_array).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				
				/* ASYNC. | PICTURES ENQUEUE */
				new PicturesTask(pics_array).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				
				/* ASYNC. | SUGGEST SIMILAR RECIPES */
				if (sug_recipe_array != null) {
					new SuggestedRecipesTask(sug_recipe_array).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				}
				
				if(NetworkUtils.isOnline(getApplicationContext())) {
					new RecipeInfoLoader(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				}
			}
			else {
				if(NetworkUtils.isOnline(getApplicationContext())) 
					new RecipeInfoLoader(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				else {
					showSugRecipesError();
					showPicError("تلاش دوباره");
					showSPicError("تلاش دوباره");
				}
			}
		}
	}
	
	private class IngredientLinkTask extends AsyncTask<String, Void, String>{
		ArrayList ingred_array;
		ArrayList<String> notes_name;
		ArrayList<String> notes_content;
		ArrayList<String> notes_type;
		ArrayList<String> notes_id;
		ArrayList<TextView> tv_arr;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ingred_array = new ArrayList();
			for(int i = 0; i < ingredients_name.size(); i++) {
				ingred_array.add(ingredients_name.get(i).getText().toString());
			}
		}
		
		protected String doInBackground(String... params) {
			try {
				Ar db = new Ar(getApplicationContext());
				ArrayList notes_array = db.S();
				db.close();
				notes_name = new ArrayList<String>();
				notes_id = new ArrayList<String>();
				notes_content = new ArrayList<String>();
				notes_type = new ArrayList<String>();
				tv_arr = new ArrayList<TextView>();
				// Each note links to at most one ingredient: the first one that contains its name
				// as a whole word. For note "salt", "salt" matches exactly, "sea salt" by the
				// suffix rule and "salt water" by the prefix rule, while "saltpeter" passes the
				// contains check but fits no rule and is skipped.
				for(int i = 0; i < notes_array.size(); i++) {
					String note_name = (String) ( (HashMap<String, String>) notes_array.get(i)).get("name");
					for(int j = 0; j < ingredients_name.size(); j++) {
						String ingred = (String) ingred_array.get(j);
						if(!ingred.contains(note_name)) continue;
						
						if(ingred.equals(note_name)) {
							notes_name.add(note_name);
							notes_content.add(((HashMap<String, String>)notes_array.get(i)).get("content"));
							notes_type.add(((HashMap<String, String>)notes_array.get(i)).get("type"));
							notes_id.add(((HashMap<String, String>)notes_array.get(i)).get("id"));
							tv_arr.add((TextView) ingredients_name.get(j));
							// Removing the matched note shifts later notes down, so i-- revisits
							// this index; setting j to the size ends the ingredient scan for this
							// note.
							notes_array.remove(i);
							i--;
							j = ingredients_name.size();
						} else if(ingred.contains(" " + note_name +" ")) {
							notes_name.add(note_name);
							notes_content.add(((HashMap<String, String>)notes_array.get(i)).get("content"));
							notes_type.add(((HashMap<String, String>)notes_array.get(i)).get("type"));
							notes_id.add(((HashMap<String, String>)notes_array.get(i)).get("id"));
							tv_arr.add((TextView) ingredients_name.get(j));
							notes_array.remove(i);
							i--;
							j = ingredients_name.size();
						} else if(ingred.startsWith(note_name + " ")) {
							notes_name.add(note_name);
							notes_content.add(((HashMap<String, String>)notes_array.get(i)).get("content"));
							notes_type.add(((HashMap<String, String>)notes_array.get(i)).get("type"));
							notes_id.add(((HashMap<String, String>)notes_array.get(i)).get("id"));
							tv_arr.add((TextView) ingredients_name.get(j));
							notes_array.remove(i);
							i--;
							j = ingredients_name.size();
						} else if(ingred.endsWith(" " + note_name)) {
							notes_name.add(note_name);
							notes_content.add(((HashMap<String, String>)notes_array.get(i)).get("content"));
							notes_type.add(((HashMap<String, String>)notes_array.get(i)).get("type"));
							notes_id.add(((HashMap<String, String>)notes_array.get(i)).get("id"));
							tv_arr.add((TextView) ingredients_name.get(j));
							notes_array.remove(i);
							i--;
							j = ingredients_name.size();
						}
					}
				}
			} catch (Exception e) {
			}
			return null;
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// If the background pass failed before the lists were made, notes_name is null and
				// this throws into the catch below.
				if(notes_name.size() > 0) {
					for(int i = 0; i < notes_name.size(); i++) {
						TextView tv = (TextView) tv_arr.get(i);
						String tvText = ((TextView)tv_arr.get(i)).getText().toString();
						// The span covers the first occurrence of the name in the text, which is
						// not always the whole-word position that matched.
						int start = tvText.indexOf(notes_name.get(i));
						int end = start + notes_name.get(i).length();
						tv.setMovementMethod(LinkMovementMethod.getInstance());
						// Setting SPANNABLE is what makes the cast of getText() to Spannable below
						// valid.
						tv.setText(tvText, TextView.BufferType.SPANNABLE);
						Spannable newSpan = (Spannable) tv.getText();
						final int index = i;
						ClickableSpan clickableSpan = new ClickableSpan() {
							
						@Override
						public void onClick(View arg0) {
							
							// Type "1" opens a note dialog by id with a transparent background,
							// "0" opens another recipe using content as its hid, and "2" opens a
							// fixed article; any other type does nothing.
							if(notes_type.get(index).equals("1")){
								final Dialog noteDialog = new ig(Ac_Recipe.this, notes_id.get(index));
								if(noteDialog.getWindow()!=null){
									noteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
									noteDialog.show();
									
								}
							}
							
							else if(notes_type.get(index).equals("0")) {
								Intent i = new Intent(Ac_Recipe.this, Ac_Recipe.class);
								i.putExtra("hid", notes_content.get(index));
								startActivity(i);
							}
							
							else if(notes_type.get(index).equals("2")){
								
								Intent in=new Intent(Ac_Recipe.this, Ac_Article.class);
								in.putExtra("id", "280");
								startActivity(in);
							}
							return;
							
						}
					    };
					    
					    newSpan.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					    newSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#3498db")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			} catch(Exception e) {
				Logger.logSilently(e);
			}
		}
	}
	
	private class SaveFontSizeTask extends AsyncTask<String, Void, String>{
		
		protected String doInBackground(String... params) {
			// A zero offset is not written, so the last saved nonzero value stays in prefs; commit
			// is synchronous, which suits this background thread.
			if(fontSize_dif != 0) {
				    SharedPreferences UI_Shpref = getSharedPreferences("UI_Properties", Context.MODE_PRIVATE);
				    final SharedPreferences.Editor editor = UI_Shpref.edit();
				    editor.putInt("fontSize_dif_steps", fontSize_dif); /* user's favorite fontSize_delta */
				    editor.commit();
				}
			return null;
		}
	}
	
}

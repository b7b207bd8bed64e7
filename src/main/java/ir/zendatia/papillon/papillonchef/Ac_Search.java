/*
 * Runs one of two recipe searches over the local database on a background task and shows the
 * results in a grid, with some grid cells widened to full-row width. onCreate reads the intent
 * extras, builds an empty grid, then calls search_Adv_Type1 or search_Adv_Type2, which copy their
 * arguments into shared fields and start AdvancedSearchTask or TermSearchTask. Each task loads
 * matching recipes into the recipes field in doInBackground and applies the time and hardness
 * filters. It then fills in like data through addComplementaryData. onPostExecute then rebuilds
 * the grid and adapter around the new list, or shows a default alert if any exception was caught.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import ir.tapsell.plus.Alerts;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.util.RtlGridLayoutManager;
import ir.tapsell.plus.RecipeLikes;
import ir.tapsell.plus.LocalDatabase;
import ir.tapsell.plus.RecipeItemMapper;
import ir.tapsell.plus.OfflineRecipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class Ac_Search extends AppCompatActivity{

    TextView tv_title;

    /******* adapters *****/
    Adapter_RecipeList adapter;

    /******* data types *****/
    int searchType=0;
    /**
     * Result list of the last search; each task replaces it with a new list from the database,
     * which is why onPostExecute builds a new adapter instead of reusing the one from onCreate.
     */
    ArrayList<OfflineRecipe> recipes;
    /**
     * Maps a recipe id (field a) to its index in the result list as it stood when
     * addComplementaryData ran, after all filtering and sorting.
     */
    HashMap<String ,Integer > defautlPos;
    SharedPreferences recipeLikeNumSP;
    /**
     * True when the banner ad loaded; it decides whether the list gets extra bottom padding.
     */
    boolean adIsHere;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results coming back for this request code with RESULT_OK refresh the list, so
        // changes made on the opened screen show up here; adapter is the one most recently set by
        // onCreate or onPostExecute.
        if (resultCode == Activity.RESULT_OK && requestCode == Ac_Splash.RequestCode_FOODFAVED_AndMenuUpdate) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipes_list);

        // The returned flag is kept because the padding step below depends on it.
        adIsHere = AdManager.loadBannerAd(this, "ad_state_banner_other_pages");

        findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        // Holds per-recipe like counts keyed by recipe id, read later in addComplementaryData.
        recipeLikeNumSP=PrefsProvider.getSharedPreferences_likenum_recipes(this);

        Intent intent = getIntent();
        Bundle extras= intent.getExtras();
        // Type 1 selects the text search with title, ingredient and step switches; every other
        // value selects the multi-ingredient search.
        searchType=extras.getInt("type");

        tv_title=findViewById(R.id.tv_title);
        tv_title.setText("(?)");

        recipes = new ArrayList<>();
        defautlPos=new HashMap<>();

        RecyclerView recyclerView = findViewById(R.id.recyclerview_recipes_list);
        recyclerView.setHasFixedSize(true);
        if(adIsHere){
            // Adds 60dp of bottom padding so the list can scroll past the banner area.
            recyclerView.setPadding(0,0,0, AppUtils.dpToPx(60,getApplicationContext()));
        }

        int colCount=getResources().getInteger(R.integer.col_num);
        GridLayoutManager gridLayoutManager= new RtlGridLayoutManager(this, colCount);
        // Both ad settings are counted in rows and multiplied by colCount to become item
        // positions; a setting of -1 becomes -colCount, which the check below treats as disabled.
        int firstAdPosition = AdManager.getAdType(this, "ad_state_banner_inner_page_recipes_first_ad_position") * colCount;
        int itemsBetweenAds = AdManager.getAdType(this, "ad_state_banner_inner_page_recipes_items_between_ads") * colCount;
        final int firstAdPosition2 = firstAdPosition;
        final int itemsBetweenAds2 = itemsBetweenAds;
        // With colCount 2, first position 3 and between 4, firstAdPosition is 6 and
        // itemsBetweenAds is 8, so positions 6, 15, 24 and so on span the full row because
        // (position - 6) % 9 == 0; all other positions take one column.
        if (firstAdPosition != -1 * colCount) {
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (firstAdPosition2 != -1 * colCount) {
                        if (position == firstAdPosition2) {
                            return colCount;
                        }
                        if (position > firstAdPosition2 && (position - firstAdPosition2) % (itemsBetweenAds2 + 1) == 0) {
                            return colCount;
                        }
                    }
                    return 1;
                }
            });
        }
        recyclerView.setLayoutManager(gridLayoutManager);

        // Starts with an adapter over the still-empty list so the RecyclerView has one while the
        // search runs.
        adapter= new Adapter_RecipeList(this,null, RecipeItemMapper.c(recipes));
        recyclerView.setAdapter(adapter);

        if(searchType==1){ // search type 1
            search_Adv_Type1(
                    extras.getString("searchTerm"),
                    extras.getBoolean("title"),
                    extras.getBoolean("ingr"),
                    extras.getBoolean("steps"),
                    extras.getInt("time"),
                    extras.getInt("hardness")
            );
        }else{ // search type 2
            search_Adv_Type2(
                    extras.getString("i1"),
                    extras.getString("i2"),
                    extras.getString("i3"),
                    extras.getString("i4"),
                    extras.getString("i5"),
                    extras.getString("i6"),
                    extras.getString("i7"),
                    extras.getString("i8"),
                    extras.getInt("time"),
                    extras.getInt("hardness")
            );
        }

        findViewById(R.id.fr_acbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        AdManager.maybeShowInterstitial(this, "ad_state_interstitial_other");
    }

    /**
     * These advs_* fields and sTerms are written on the UI thread before a task starts and only
     * read by that task, so they must be set before executeOnExecutor.
     */
    boolean advs_title;
    boolean advs_ingr;
    boolean advs_steps;
    int advs_time;
    int advs_hardness;
    String advs_searchTerm;
    ArrayList<String> sTerms;
     //----------- types------------
    int advs_type=-1;

    /**
     * Stores the type 1 search options for AdvancedSearchTask; maxTime or hardness equal to -1
     * turns that filter off.
     */
    public void search_Adv_Type1(String searchTerm,
                                 boolean title,
                                 boolean ingr,
                                 boolean steps,
                                 int maxTime,
                                 int hardness
                                       ){
        advs_type=1;
        advs_searchTerm=searchTerm;
        advs_title=title;
        advs_ingr=ingr;
        advs_steps=steps;
        advs_time=maxTime;
        advs_hardness=hardness;

        AdvancedSearchTask task = new AdvancedSearchTask();
        // The list stays hidden until onPostExecute succeeds; on failure it remains hidden and
        // only Alerts.showDefault runs.
        findViewById(R.id.recyclerview_recipes_list).setVisibility(View.GONE);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Collects the up to eight ingredient terms, skipping empty ones, and starts TermSearchTask
     * with the time and hardness limits.
     */
    public void search_Adv_Type2(String i1,
                                 String i2,
                                 String i3,
                                 String i4,
                                 String i5,
                                 String i6,
                                 String i7,
                                 String i8,
                                 int maxTime,
                                 int hardness
    ){
        advs_type=2;
        sTerms=new ArrayList<>();
        // Order of sTerms follows i1..i8 and later decides the order of terms in the title.
        if(!i1.equals(""))sTerms.add(i1);
        if(!i2.equals(""))sTerms.add(i2);
        if(!i3.equals(""))sTerms.add(i3);
        if(!i4.equals(""))sTerms.add(i4);
        if(!i5.equals(""))sTerms.add(i5);
        if(!i6.equals(""))sTerms.add(i6);
        if(!i7.equals(""))sTerms.add(i7);
        if(!i8.equals(""))sTerms.add(i8);

        advs_time=maxTime;
        advs_hardness=hardness;

        TermSearchTask task = new TermSearchTask();
        findViewById(R.id.recyclerview_recipes_list).setVisibility(View.GONE);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Runs on the background thread after filtering, so the like data matches the final list; it
     * opens the like store once for the whole loop and closes it at the end.
     */
    private void addComplementaryData(ArrayList<OfflineRecipe> recipes){

        LocalDatabase yv =  RecipeLikes.openStore(getApplicationContext());
        for(int i=0;i<recipes.size();i++){
            OfflineRecipe r = recipes.get(i);
            r.h = RecipeLikes.isLiked(yv, r.a);

            int likeNums=recipeLikeNumSP.getInt(r.a ,0);
            // A missing or zero stored count is shown as 1, so every recipe gets a count of at
            // least 1 and its formatted rank in r.f.
            if(likeNums==0){ likeNums=1;}
            r.g=likeNums;
            r.f= NumberFormatter.formatRank(likeNums);

            defautlPos.put(recipes.get(i).a, i);
        }
        yv.close();
    }

    private class AdvancedSearchTask extends AsyncTask<String , Void , String> {
        /**
         * Set to false when doInBackground catches an exception; onPostExecute reads it to choose
         * between showing results and the alert.
         */
        boolean succeeded=true;
        @Override
        protected String doInBackground(String... params) {
            try {

             LocalDatabase db = new LocalDatabase(getApplicationContext());
             // With the ingredient switch on, results are built in two groups: recipes using an
             // ingredient whose name equals the term, followed by recipes using an ingredient
             // whose name only contains it.
             if(advs_ingr){
              //-------------ing part-----------------------
                 ArrayList<HashMap> allIngrs = db.R();

                 ArrayList<String> precipeList=new ArrayList<String>();
                //-------exact search------
                 Set<String> p_matchedIds;
                 // A LinkedHashSet keeps each ingredient id once, in the order the ingredients
                 // were read.
                 p_matchedIds=new LinkedHashSet<>();
                 for(int i=0;i<allIngrs.size();i++){
                     String ingrId  = (String) allIngrs.get(i).get("id");
                     String ingrName= (String) allIngrs.get(i).get("name");
                     if(ingrName.equals(advs_searchTerm)) p_matchedIds.add(ingrId);
                 }
                 HashMap<String,Integer> p_allIngrOccurences=new HashMap<>();
                 for (String ingrId:p_matchedIds) {
                     ArrayList<String> ingrOccrs = db.getRecipeIdsOfIngredient(ingrId);
                     for(String recId:ingrOccrs){
                         // Counts how many times each recipe id appears across the id lists of all
                         // matched ingredients.
                         int cnt= p_allIngrOccurences.get(recId)!=null?p_allIngrOccurences.get(recId):0;
                         p_allIngrOccurences.put(recId ,cnt+1);
                     }
                 }
                 Iterator iterator =  p_allIngrOccurences.keySet().iterator();
                 while(iterator.hasNext()){
                     String ingr = (String) iterator.next();
                     // Ids are wrapped in single quotes before being passed to db.q1.
                     precipeList.add("'"+ingr+"'");
                 }

            //--------contain search------
                 Set<String> c_matchedIds;
                 c_matchedIds=new LinkedHashSet<>();
                 for(int i=0;i<allIngrs.size();i++){
                     String ingrId  = (String) allIngrs.get(i).get("id");
                     String ingrName= (String) allIngrs.get(i).get("name");
                     // The equals check keeps exact-name ingredients out of this group, since they
                     // are already in the exact group.
                     if (ingrName.contains(advs_searchTerm)&&!ingrName.equals(advs_searchTerm)) {
                         c_matchedIds.add(ingrId);
                     }
                 }
                 HashMap<String,Integer> c_allIngrOccurences=new HashMap<>();
                 for (String ingrId:c_matchedIds) {
                     ArrayList<String> ingrOccrs = db.getRecipeIdsOfIngredient(ingrId);
                     for(String recId:ingrOccrs){
                         int cnt= c_allIngrOccurences.get(recId)!=null?c_allIngrOccurences.get(recId):0;
                         c_allIngrOccurences.put(recId ,cnt+1);
                     }
                 }

                 ArrayList<String> crecipeList=new ArrayList<String>();
                 HashMap<String,Integer> recsIngrs=new HashMap<>();
                 Set<String> cc = c_allIngrOccurences.keySet();
                 for (String ss:cc) {
                     crecipeList.add("'"+ss+"'");
                     // Stores db.U for each recipe id in recsIngrs, the second map handed to
                     // compareCounts.
                     Integer ce = db.U(ss);
                     recsIngrs.put(ss,ce);
                 }

                 Collections.sort(crecipeList, (s1, s2) -> compareCounts(c_allIngrOccurences, recsIngrs, s1, s2));

                 recipes=db.q1 (precipeList);
                 ArrayList<OfflineRecipe> recipes2=db.q1(crecipeList);

                 // Contain-match recipes are appended after the exact-match ones, so exact matches
                 // come first in the list.
                 recipes.addAll(recipes2);
             }else{
                 // Without the ingredient search, recipes come only from getRecipesWithSteps and are then narrowed
                 // by the filters below.
                 recipes=db.getRecipesWithSteps();
             }

             // The database is closed here; every filter below works only on the in-memory list.
             db.close();

           //----------title filter---------
                    if(advs_title){
                        // Each filter removes in place and steps i back, so the element shifted
                        // into the freed index is checked too; filters combine, so a recipe must
                        // pass every enabled one.
                        for(int i=0;i<recipes.size();i++){
                            // Keeps only recipes whose field b contains the search term.
                            if(!recipes.get(i).b.contains(advs_searchTerm)){
                                recipes.remove(i);i--;
                            }
                        }
                    }
            //--------step filter-----------
                       if(advs_steps){
                           for(int i=0;i<recipes.size();i++){
                               // Keeps only recipes whose field n contains the search term.
                               if(!recipes.get(i).n.contains(advs_searchTerm)){
                                   recipes.remove(i);i--;
                               }
                           }
                       }
             //-------timefilter-------------
                     if(advs_time!=-1){
                         for(int i=0;i<recipes.size();i++){
                             // The sum of fields t and s must not exceed the limit: with t 20, s
                             // 15 and a limit of 30, the sum of 35 removes the recipe.
                             if(recipes.get(i).t+recipes.get(i).s> advs_time){
                                 recipes.remove(i);i--;
                             }
                         }
                     }
             //-----------hardness filter------
                   if(advs_hardness!=-1){
                       for(int i=0;i<recipes.size();i++){
                           // Keeps only recipes whose field r equals the requested hardness
                           // exactly.
                           if(advs_hardness!=recipes.get(i).r){
                               recipes.remove(i);i--;
                           }
                       }
                   }
                if (advs_title){
                    // Collections.sort is stable, so recipes whose field b starts with the term
                    // move to the top and every other pair keeps its order from the steps above.
                    Collections.sort(recipes, (r1, r2) -> compareByTitlePrefix(r1, r2));
                }

                addComplementaryData(recipes);

            } catch (Exception e) {
                Logger.logSilently(e);
                succeeded = false;
            }

            return null;

        }


         // ids are quoted; the result orders by occurrence count, highest first
         private static int compareCounts
                 ( HashMap<String ,Integer> c_allIngrOccurences, HashMap<String,Integer> c ,String s1 , String s2  ){

             // The c terms cancel, leaving count(s2) - count(s1): with counts 3 for s1 and 1 for
             // s2 the result is -2, so s1 sorts first; quotes are stripped because the map keys
             // are bare ids.
             int compareResults = c.get(s1.replace("'",""))-c_allIngrOccurences.get(s1.replace("'",""))
                     -(c.get(s1.replace("'",""))-c_allIngrOccurences.get(s2.replace("'","")));

                return compareResults;
         }

         /**
          * Returns -1 when only f1 starts with the term, 1 when only f2 does, and 0 when both or
          * neither do.
          */
         private int compareByTitlePrefix
                 ( OfflineRecipe f1, OfflineRecipe f2){

             if(f1.b.startsWith(advs_searchTerm)){ // top of the list
                 return f2.b.startsWith(advs_searchTerm) ? 0 : -1;
             }else if (f2.b.startsWith(advs_searchTerm)){ // top of the list
                 return 1;
             }else return 0;
         }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading view for the whole background run.
            findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String str) {

            super.onPostExecute(str);
            // On failure the loading view stays visible and Alerts.showDefault is called instead.
            if(succeeded){
                // Title reads the search term followed by the formatted result count in
                // parentheses.
                tv_title.setText("  "+ advs_searchTerm +" ("+ NumberFormatter.format(recipes.size())+")");
                RecyclerView recyclerView = findViewById(R.id.recyclerview_recipes_list);
                recyclerView.setHasFixedSize(true);
                // The grid is rebuilt with the same full-row span rule as in onCreate, using the
                // ad settings read again at this point.
                int colCount=getResources().getInteger(R.integer.col_num);
                GridLayoutManager gridLayoutManager= new RtlGridLayoutManager(Ac_Search.this,colCount);
                int firstAdPosition = AdManager.getAdType(Ac_Search.this, "ad_state_banner_inner_page_recipes_first_ad_position") * colCount;
                int itemsBetweenAds = AdManager.getAdType(Ac_Search.this, "ad_state_banner_inner_page_recipes_items_between_ads") * colCount;
                final int firstAdPosition2 = firstAdPosition;
                final int itemsBetweenAds2 = itemsBetweenAds;
                if (firstAdPosition != -1 * colCount) {
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (firstAdPosition2 != -1 * colCount) {
                                if (position == firstAdPosition2) {
                                    return colCount;
                                }
                                if (position > firstAdPosition2 && (position - firstAdPosition2) % (itemsBetweenAds2 + 1) == 0) {
                                    return colCount;
                                }
                            }
                            return 1;
                        }
                    });
                }
                recyclerView.setLayoutManager(gridLayoutManager);
                // A new adapter wraps the list the task produced; the adapter from onCreate still
                // refers to the list that existed then.
                adapter=new Adapter_RecipeList(Ac_Search.this,null ,RecipeItemMapper.c(recipes));
                recyclerView.setAdapter(adapter);
                findViewById(R.id.recyclerview_recipes_list).setVisibility(View.VISIBLE);
                // Hides the loading view only on success, after the list is made visible.
                findViewById(R.id.ll_loading).setVisibility(View.GONE);
            }else {
                Alerts.showDefault(getApplicationContext());
            }
        }
    }

     private class TermSearchTask extends AsyncTask<String , Void , String> {
       /**
        * str collects the comma-joined terms for the title; it starts empty for each new task.
        */
       boolean succeeded=true;
       String str="";
       @Override
        protected String doInBackground(String... params) {
         try {
              LocalDatabase db = new LocalDatabase(getApplicationContext());
              ArrayList<HashMap> allIngrs = db.R();
              Set<String> matchedIds;
              matchedIds=new LinkedHashSet<>();
              for(int i=0;i<allIngrs.size();i++){
                  String ingrId  = (String) allIngrs.get(i).get("id");
                  String ingrName= (String) allIngrs.get(i).get("name");
                  // An ingredient is matched when its name contains any one of the terms; the set
                  // adds it only once even if several terms match.
                  for(String term:sTerms){
                      if (ingrName.contains(term)){
                          matchedIds.add(ingrId);
                      }
                  }
              }
              HashMap<String,Integer> allIngrOccurences=new HashMap<>();
              for (String ingrId:matchedIds) {

                  ArrayList<String> ingrOccrs = db.getRecipeIdsOfIngredient(ingrId);

                  for(String recId:ingrOccrs){

                      // A recipe's count is the number of times its id appears in the lists of the
                      // matched ingredients, so recipes using more matched ingredients score
                      // higher.
                      int cnt= allIngrOccurences.get(recId)!=null?allIngrOccurences.get(recId):0;
                      allIngrOccurences.put(recId ,cnt+1);

                  }
              }

              ArrayList<String> recipeList=new ArrayList<String>();
              HashMap<String,Integer> recsIngrs=new HashMap<>();
              Set<String> cc = allIngrOccurences.keySet();
              for (String ss:cc) {
                  recipeList.add(ss);
                  // db.U for each recipe id is kept in recsIngrs and used by compareCounts to
                  // break ties between equal counts.
                  Integer ce = db.U(ss);
                  recsIngrs.put(ss,ce);
              }

              // Here the ids stay unquoted, because compareCounts looks them up directly in both
              // maps.
              Collections.sort(recipeList, (s1, s2) -> compareCounts(allIngrOccurences, recsIngrs, s1, s2));

              // at most 300 recipes are loaded
              ArrayList<String> maxQuery=new ArrayList<>();
              // The 300 limit applies before the time and hardness filters, so the shown list can
              // be shorter than 300 even when more recipes match.
              for(int i=0;i<recipeList.size() && i<300;i++){
                  maxQuery.add("'"+ recipeList.get(i) +"'");
              }

              // The list is cut to its first 300 entries after sorting, so recipes with the
              // highest counts are the ones loaded.
              recipes=db.q1(maxQuery);

              db.close();

             //-------timefilter-------------
              if(advs_time!=-1){
                  // Same in-place removal as in AdvancedSearchTask: t plus s above advs_time drops
                  // the recipe, and -1 turns the filter off.
                  for(int i=0;i<recipes.size();i++){
                      if(recipes.get(i).t+recipes.get(i).s> advs_time){
                          recipes.remove(i);i--;
                      }
                  }
              }
              //-----------hardness filter------
              if(advs_hardness!=-1){
                  for(int i=0;i<recipes.size();i++){
                      // Exact match on field r; -1 keeps every hardness.
                      if(advs_hardness!=recipes.get(i).r){
                          recipes.remove(i);i--;
                      }
                  }
              }
              // Like data is filled in only for the recipes left after both filters.
              addComplementaryData(recipes);

                    } catch (Exception e) {
                            Logger.logSilently(e);
                        succeeded = false;
                    }

                    return null;

        }


         // higher occurrence count first, then the smaller value in c
         private static int compareCounts
                 ( HashMap<String ,Integer> allIngrOccurences, HashMap<String,Integer> c ,String s1 , String s2  ){

             // Counts 2 for s1 and 5 for s2 give 3, so s2 sorts first; only when counts are equal
             // does the c comparison decide.
             int levelDiff=allIngrOccurences.get(s2)-allIngrOccurences.get(s1);
             if(levelDiff!=0){
                 return levelDiff;
             }else{
                 return c.get(s1)-c.get(s2);
             }

         }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String str) {

            super.onPostExecute(str);
            if(succeeded){
                // Terms ["a","b"] build "a,b," here, and the trim below drops the trailing comma
                // to give "a,b".
                for(String term:sTerms){
                    this.str += term +",";
                }
                // The length check skips the trim when sTerms is empty.
                if(this.str.length()>0){
                    this.str=this.str.substring(0,this.str.length()-1);
                }


                    // Title shows the joined terms and the formatted result count.
                    tv_title.setText("  "+ this.str +" ("+ NumberFormatter.format(recipes.size())+")");
                    RecyclerView recyclerView = findViewById(R.id.recyclerview_recipes_list);
                    recyclerView.setHasFixedSize(true);
                    int colCount=getResources().getInteger(R.integer.col_num);
                    GridLayoutManager gridLayoutManager= new RtlGridLayoutManager(Ac_Search.this,colCount);
                    int firstAdPosition = AdManager.getAdType(Ac_Search.this, "ad_state_banner_inner_page_recipes_first_ad_position") * colCount;
                    int itemsBetweenAds = AdManager.getAdType(Ac_Search.this, "ad_state_banner_inner_page_recipes_items_between_ads") * colCount;
                    final int firstAdPosition2 = firstAdPosition;
                    final int itemsBetweenAds2 = itemsBetweenAds;
                    if (firstAdPosition != -1 * colCount) {
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                if (firstAdPosition2 != -1 * colCount) {
                                    if (position == firstAdPosition2) {
                                        return colCount;
                                    }
                                    if (position > firstAdPosition2 && (position - firstAdPosition2) % (itemsBetweenAds2 + 1) == 0) {
                                        return colCount;
                                    }
                                }
                                return 1;
                            }
                        });
                    }
                    recyclerView.setLayoutManager(gridLayoutManager);
                    // As in AdvancedSearchTask, a fresh adapter is needed because recipes now
                    // refers to the list returned by db.q1.
                    adapter=new Adapter_RecipeList(Ac_Search.this,null ,RecipeItemMapper.c(recipes));
                    recyclerView.setAdapter(adapter);
                    findViewById(R.id.recyclerview_recipes_list).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_loading).setVisibility(View.GONE);
            }else {
                // On failure the loading view stays visible and the list stays hidden; only the
                // alert is shown.
                Alerts.showDefault(getApplicationContext());
            }
        }
    }
}

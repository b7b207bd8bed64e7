/*
 * Lays out recipe cards in a RecyclerView grid and interleaves ad rows whose placement comes from
 * per-page settings read through AdManager. mInit picks the settings keys from the hosting
 * activity type and isSearch, then turns the row-based first position and spacing into item counts
 * by multiplying them by the column count. getItemCount adds the ads needed for the recipe count,
 * and getItemViewType asks showAd whether a position is an ad slot. onBindViewHolder maps recipe
 * positions back to list indexes or hands ad slots to AdManager with per-position caches.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quabemex.papad.BannerAdView;

import ir.zendatia.papillon.papillonchef.util2.Rimg2;
import ir.tapsell.plus.RecipeLikes;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.tapsell.plus.LikeAnimations;
import ir.tapsell.plus.RecipeListItem;

import java.util.ArrayList;

public class Adapter_RecipeList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context ctx;
    private Activity activity;
    private Fragment fragment;
    private final LayoutInflater inflater;
    int isUserLoggedIn = 0;
    ArrayList<RecipeListItem> recipes;
    private SharedPreferences recipeLikeNumSP;
    private SharedPreferences.Editor recipeLikeNumSPEditor;
    private final boolean isSearch;

    /**
     * VIEW_TYPE_PAPAD and VIEW_TYPE_TAPSELL equal the adState values 1 and 2, because
     * getItemViewType returns adState itself for ad slots.
     */
    private static final int VIEW_TYPE_RECIPE = 0;
    private static final int VIEW_TYPE_PAPAD = 1;
    private static final int VIEW_TYPE_TAPSELL = 2;
    private int adState;
    /**
     * After mInit, firstAdPosition and itemsBetweenAds are item counts, already multiplied by
     * colNum; a firstAdPosition equal to -colNum marks that ads are off.
     */
    private int firstAdPosition;
    private int itemsBetweenAds;
    private int colNum;
    /**
     * Keyed by adapter position and handed to AdManager on every ad bind; they live as long as the
     * adapter does.
     */
    private SparseArray<BannerAdView> papadBanners;
    private SparseArray<String> tapsellResponseIds;
    private SparseBooleanArray tapsellRequestsStatus;
    private String pageType;
    private String adUnitId;

    private static class RecipeViewHolder extends RecyclerView.ViewHolder {
        Rimg2 recipeImage;
        TextView nameText, userNameText, heartCountText;
        ImageView userImage , heartImage;
        View cardView;

        RecipeViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_recipe_name);
            userNameText = itemView.findViewById(R.id.tv_user_name);
            heartCountText = itemView.findViewById(R.id.tv_heart_num);
            recipeImage = itemView.findViewById(R.id.img_recipe);
            heartImage = itemView.findViewById(R.id.img_heart);
            userImage = itemView.findViewById(R.id.img_user);
            cardView = itemView.findViewById(R.id.card_view);
        }

    }

    /**
     * Both constructors set isSearch before calling mInit, because mInit reads it to choose
     * between main-page and search-page ad keys.
     */
    Adapter_RecipeList(Activity activity, Fragment fragment, ArrayList<RecipeListItem> recipes) {
        isSearch = false;
        inflater = LayoutInflater.from(activity);
        mInit(activity, fragment, recipes);
    }
    Adapter_RecipeList(Activity activity, Fragment fragment, ArrayList<RecipeListItem> recipes, boolean isSearch) {
        this.isSearch = isSearch;
        inflater = LayoutInflater.from(activity);
        mInit(activity, fragment, recipes);
    }

    // number of ads placed before the given adapter position
    private int getAdCount(int position) {
        // Take colNum 2, firstAdPosition 4 and itemsBetweenAds 6, so ads sit at positions 4 and
        // 11. Position 5 then gives (5-4)/7+1 = 1 and position 12 gives (12-4)/7+1 = 2. The +1 in
        // the divisor counts the ad slot itself inside each period.
        return (firstAdPosition == -1 * colNum || position <= 0 || position < firstAdPosition) ? 0 : ((position - firstAdPosition) / (itemsBetweenAds + 1)) + 1;
    }

    // number of ads needed for the given number of recipes
    private int getTotalAdCount(int position) {
        // Here the divisor is the recipe count between ads, not the slot period. With the values
        // above, 10 recipes give (10-4)/6+1 = 2 ads, so getItemCount reports 12 positions with ads
        // at 4 and 11.
        return (firstAdPosition == -1 * colNum || position <= 0 || position < firstAdPosition) ? 0 : ((position - firstAdPosition) / (itemsBetweenAds)) + 1;
    }

    /**
     * Meaningful only for recipe positions; with the example above, position 12 maps to list index
     * 10.
     */
    private int getNoAdPosition(int position) {
        return position - getAdCount(position);
    }

    /**
     * Loads images with the fragment when one was given and with the activity otherwise. Every
     * text, image and listener is set again on each bind because holders get reused for other
     * recipes.
     */
    private void handleRecipes(RecipeViewHolder holder, int noAdPosition) {
        final RecipeListItem recipe = recipes.get(noAdPosition);
        holder.nameText.setText(recipe.b);
        if (fragment != null) {
            ImageLoader.LoadImage_CenterCrop_WithCrossFade(
                    fragment,
                    holder.recipeImage,
                    recipe.c ,
                    R.drawable.defpic);
            ImageLoader.LoadProfileImage(fragment,
                            holder.userImage,
                            recipe.l);
        } else {
            ImageLoader.LoadImage_CenterCrop_WithCrossFade(
                    activity,
                    holder.recipeImage,
                    recipe.c ,
                    R.drawable.defpic);
            ImageLoader.LoadProfileImage(activity,
                            holder.userImage,
                            recipe.l);
        }
        holder.userNameText.setText(recipe.i);
        if (!recipe.h) {
            holder.heartImage.setImageResource(R.drawable.heart_small_off);
        } else {
            holder.heartImage.setImageResource(R.drawable.heart_small_on);
        }
        holder.heartCountText.setText(recipe.f);
        // One listener serves both the heart icon and the count text, so tapping either one likes
        // or unlikes. RecipeLikes receives the like-count preferences and editor that all rows
        // share.
        View.OnClickListener heartListener = new View.OnClickListener() {
            public void onClick(View v) {
                LikeAnimations.animateTap(ctx, holder.heartImage);
                // recipe.h is read at click time, not bind time, so the choice between RecipeLikes.likeFromList and
                // RecipeLikes.unlikeFromList follows the recipe's state at that moment.
                if (!recipe.h) {
                    RecipeLikes.likeFromList(activity, recipe, recipeLikeNumSP, recipeLikeNumSPEditor, holder.heartImage, holder.heartCountText);
                } else {
                    RecipeLikes.unlikeFromList(activity, recipe, recipeLikeNumSP, recipeLikeNumSPEditor, holder.heartImage, holder.heartCountText);
                }
            }
        };
        holder.heartImage.setOnClickListener(heartListener);
        holder.heartCountText.setOnClickListener(heartListener);
        // Starts Ac_Recipe for a result under Ac_Splash.RequestCode_FOODFAVED_AndMenuUpdate, so
        // the hosting activity receives whatever the recipe screen returns.
        holder.cardView.setOnClickListener(v -> {
            Intent go_AC_Recipe = new Intent(activity, Ac_Recipe.class);
            go_AC_Recipe.putExtra("hid" , recipe.a);
            go_AC_Recipe.putExtra("u_name", recipe.i);
            go_AC_Recipe.putExtra("u_hid", recipe.j);
            go_AC_Recipe.putExtra("u_color", recipe.k);
            go_AC_Recipe.putExtra("u_pic_url", recipe.l);
            activity.startActivityForResult(go_AC_Recipe ,Ac_Splash.RequestCode_FOODFAVED_AndMenuUpdate);
        });
        // Tapping either the user name or the avatar opens Ac_UP with the author extras.
        View.OnClickListener profileListener = v -> {
            Intent go_AC_profile = new Intent(activity, Ac_UP.class);
            go_AC_profile.putExtra("name", recipe.i);
            go_AC_profile.putExtra("hid" , recipe.j);
            go_AC_profile.putExtra("color" , recipe.k);
            go_AC_profile.putExtra("pic_url" , recipe.l);
            activity.startActivity(go_AC_profile);
        };
        holder.userNameText.setOnClickListener(profileListener);
        holder.userImage.setOnClickListener(profileListener);
    }


    /**
     * Reads colNum and all ad settings inside one try block, and any exception is logged and turns
     * ads off through the -colNum marker. If the failure comes before colNum is read, colNum stays
     * 0 and so does the marker, which showAd and both counters still treat as off.
     */
    private void mInit(Activity activity, Fragment fragment, ArrayList<RecipeListItem> recipes) {
        this.ctx = activity;
        this.activity = activity;
        this.fragment = fragment;
        this.recipes = recipes;
        recipeLikeNumSP = PrefsProvider.getSharedPreferences_likenum_recipes(activity);
        recipeLikeNumSPEditor = recipeLikeNumSP.edit();
        isUserLoggedIn = (UserSession.isLoggedIn(ctx)) ? 1 : 0;
        try {
            colNum = ctx.getResources().getInteger(R.integer.col_num);

            papadBanners = new SparseArray<>();
            tapsellResponseIds = new SparseArray<>();
            tapsellRequestsStatus = new SparseBooleanArray();

            // An MP host uses main-page or search-page keys depending on isSearch, an
            // Ac_ChiBepazam host uses its own keys, and any other host falls back to inner-page
            // keys.
            if (ctx instanceof MP) {
                if (!isSearch) {
                    pageType = "ad_state_banner_main_page_recipes";
                    adUnitId = AdManager.getAdUnitId(activity,pageType);
                    adState = AdManager.getAdType(ctx, pageType);
                    firstAdPosition = AdManager.getAdType(ctx, "ad_state_banner_main_page_recipes_first_ad_position");
                    itemsBetweenAds = AdManager.getAdType(ctx, "ad_state_banner_main_page_recipes_items_between_ads");
                } else {
                    pageType = "ad_state_banner_search_page_recipes";
                    adUnitId = AdManager.getAdUnitId(activity,pageType);
                    adState = AdManager.getAdType(ctx, pageType);
                    firstAdPosition = AdManager.getAdType(ctx, "ad_state_banner_search_page_recipes_first_ad_position");
                    itemsBetweenAds = AdManager.getAdType(ctx, "ad_state_banner_search_page_recipes_items_between_ads");
                }
            } else if (ctx instanceof Ac_ChiBepazam) {
                pageType = "ad_state_banner_chibepazam_page_recipes";
                adUnitId = AdManager.getAdUnitId(activity,pageType);
                adState = AdManager.getAdType(ctx, pageType);
                firstAdPosition = AdManager.getAdType(ctx, "ad_state_banner_chibepazam_page_recipes_first_ad_position");
                itemsBetweenAds = AdManager.getAdType(ctx, "ad_state_banner_chibepazam_page_recipes_items_between_ads");
            } else {
                pageType = "ad_state_banner_inner_page_recipes";
                adUnitId = AdManager.getAdUnitId(activity,pageType);
                adState = AdManager.getAdType(ctx, pageType);
                firstAdPosition = AdManager.getAdType(ctx, "ad_state_banner_inner_page_recipes_first_ad_position");
                itemsBetweenAds = AdManager.getAdType(ctx, "ad_state_banner_inner_page_recipes_items_between_ads");

            }
            // Any ad state other than 1 or 2 turns ads off. The -1 becomes -colNum after the
            // scaling below, matching the marker the other methods test.
            if(!(adState == 1 || adState == 2 ))
                firstAdPosition = -1 ;

            // positions are configured in rows, so scale them by the column count
            firstAdPosition *= colNum;
            itemsBetweenAds *= colNum;
        } catch (Exception e){
            Logger.logSilently(e);
            firstAdPosition = -1 * colNum;
        }

    }
    /**
     * With firstAdPosition 4 and itemsBetweenAds 6 the period is 7, so positions 4, 11 and 18 are
     * ads. Positions before firstAdPosition are always recipes.
     */
    private boolean showAd(int adPosition) {
        if (firstAdPosition == -1 * colNum) {
            return false;
        }

        if (adPosition == firstAdPosition) {
            return true;
        } else if (adPosition > firstAdPosition) {
            return (((adPosition - firstAdPosition) % (itemsBetweenAds + 1)) == 0);
        }

        return false;
    }

    @Override
    public int getItemCount() {
        // Ads are counted from the recipe count, so with firstAdPosition 4, three recipes give no
        // ad. Four recipes give one ad, placed after them at position 4.
        return recipes.size() + getTotalAdCount(recipes.size());
    }

    @Override
    public int getItemViewType(int position) {
        return  (showAd(position)) ? adState : VIEW_TYPE_RECIPE;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so an id follows the slot rather than the recipe
        // or ad in it.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        int noAdPosition;

        switch (viewType) {
            case VIEW_TYPE_RECIPE:
                noAdPosition = getNoAdPosition(position);
                handleRecipes((RecipeViewHolder) holder, noAdPosition);
                break;
            // Papad ads bind with the banner cache, while tapsell ads bind with the response ids
            // and request flags; both are keyed by position.
            case VIEW_TYPE_PAPAD:
                AdManager.bindBannerAd((AdViewHolder) holder, position, papadBanners, activity, adUnitId);
                break;

            case VIEW_TYPE_TAPSELL:
                AdManager.bindAdByFormat((AdViewHolder) holder, position, tapsellResponseIds, tapsellRequestsStatus, activity, adUnitId, pageType);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Both ad view types share the ad_recycler layout and AdViewHolder; they differ only at
        // bind time.
        switch (viewType) {
            case VIEW_TYPE_RECIPE:
                return new RecipeViewHolder(inflater.inflate(R.layout.c_recipe, viewGroup, false));
            case VIEW_TYPE_PAPAD:
            case VIEW_TYPE_TAPSELL:
                return new AdViewHolder(inflater.inflate(R.layout.ad_recycler, viewGroup, false));
        }

        return null;
    }

}

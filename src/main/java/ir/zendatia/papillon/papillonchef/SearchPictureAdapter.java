/*
 * Shows search-result pictures in a grid and, for a new search inside MP, mixes ad slots in at
 * positions read from AdManager. Adapter positions count both pictures and ads. canDrawAd picks
 * the ad slots, getNoAdPosition maps every other position back to an index in items, and
 * getItemCount adds the ads that fit the current list. The configured first position and gap are
 * multiplied by columnCount in the constructor, so all later position math is in adapter slots.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import ir.zendatia.papillon.papillonchef.util2.CIMG2_thin;
import ir.zendatia.papillon.papillonchef.util2.Rimg_Small_Pic;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.tapsell.plus.MediaPost;

import java.util.ArrayList;

class SearchPictureAdapter extends RecyclerView.Adapter {
    ArrayList items;
    Context context;
    Activity activity;
    Fragment fragment;
    private final LayoutInflater inflater;

    private static final int TYPE_PICTURE = 0;
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_NATIVE = 2;

    private String adStateKey;
    private String adStateValue;
    /**
     * 1 means banner and 2 means native, matching the TYPE_ constants; any other value turns ads
     * off. It stays 0 when no ad config is read.
     */
    private int adViewType;
    /**
     * Adapter position of the first ad after scaling. The value -columnCount means no ads, and
     * every position helper checks for it first.
     */
    private int firstAdPosition;
    private int itemsBetweenAds;
    private int columnCount;
    
    private SparseArray adViews;
    private SparseArray adHolders;
    private SparseBooleanArray adLoaded;

    SearchPictureAdapter(@NonNull Activity a, @NonNull Fragment f, @NonNull ArrayList i, boolean isNewSearch) {
        inflater = LayoutInflater.from(a);
        context = a;
        activity = a;
        fragment = f;
        items = i;
        try {
            columnCount = a.getResources().getInteger(R.integer.col_num_search);
            adViews = new SparseArray();
            adHolders = new SparseArray();
            adLoaded = new SparseBooleanArray();
            
            // Ads appear only for a new search inside MP. Otherwise adViewType stays 0, so the
            // type check below disables ads and the gap of 6 has no effect.
            if (a instanceof MP && isNewSearch) {
                adStateKey = "ad_state_banner_search_page_pictures";
                adStateValue = AdManager.getAdUnitId(a, adStateKey);
                adViewType = AdManager.getAdType(context, adStateKey);
                firstAdPosition = AdManager.getAdType(context, adStateKey + "_first_ad_position");
                itemsBetweenAds = AdManager.getAdType(context, adStateKey + "_items_between_ads");
            } else {
                adStateKey = null;
                adStateValue = null;
                firstAdPosition = -1;
                itemsBetweenAds = 6;
            }

            // Validate ad type
            if (!((adViewType == 1) || (adViewType == 2)))
                firstAdPosition = -1;

            // Calculate positions based on column count
            firstAdPosition = (firstAdPosition * columnCount);
            // With the scaling of firstAdPosition, 2 columns, first 3 and gap 6 give
            // firstAdPosition 6 and itemsBetweenAds 12. The disabled value -1 becomes -2, which
            // matches the no-ads value.
            itemsBetweenAds = (itemsBetweenAds * columnCount);
            
        } catch (Exception e) {
            Logger.logSilently(e);
            // If getInteger threw, columnCount is still 0 and this gives 0, which equals -1 * 0,
            // so ads stay off in either case.
            firstAdPosition = -1 * columnCount;
        }
    }

    static class PictureViewHolder extends RecyclerView.ViewHolder {
        CIMG2_thin userPic;
        Rimg_Small_Pic pictureImage;
        TextView title;
        View cardView;
        ImageView playIcon;
        PictureViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.tv_user_displayname);
            userPic = v.findViewById(R.id.img_user_pic_);
            pictureImage = v.findViewById(R.id.img_otpic);
            cardView = v.findViewById(R.id.card_view);
            playIcon = v.findViewById(R.id.img_play_video);
        }
    }

    /**
     * listPosition already has the ads taken out. Click listeners are set on every bind because
     * holders are recycled across items.
     */
    private void bindPicture(PictureViewHolder holder, int listPosition) {
        MediaPost item = (MediaPost) items.get(listPosition);
        holder.pictureImage.doIt();
        holder.title.setText(item.m);
        ImageLoader.LoadImage(
                fragment,
                holder.pictureImage,
                item.f,
                R.drawable.defpic, true);
        View.OnClickListener userClickListener = v -> openUserProfile(item, v);
        holder.userPic.setOnClickListener(userClickListener);
        holder.title.setOnClickListener(userClickListener);
        ImageLoader.LoadProfileImage(fragment, holder.userPic, item.p);
        holder.cardView.setOnClickListener(v -> openPictureDetail(item, v));
        // Both branches set visibility so that a reused holder does not keep the play icon.
        if (item.i == 2)
            holder.playIcon.setVisibility(View.VISIBLE);
        else
            holder.playIcon.setVisibility(View.GONE);
    }

    private void openUserProfile(MediaPost p, View v) {
        Intent intent = new Intent(activity, Ac_UP.class);
        intent.putExtra("name", p.m);
        intent.putExtra("hid", p.n);
        intent.putExtra("pic_url", p.p);
        intent.putExtra("color", p.o);
        activity.startActivity(intent);
    }

    private void openPictureDetail(MediaPost p, View v) {
        try {
            Intent intent = new Intent(activity, Ac_Picture.class);
            intent.putExtra("hid", p.a);
            activity.startActivity(intent);
        }
        catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    /**
     * Counts the ads at or before an adapter position. With first 6 and gap 12, position 20 gives
     * (20-6)/13+1 = 2, so getNoAdPosition maps it to item 18.
     */
    private int getAdCount(int totalItemCount) {
        if (((firstAdPosition == (-1 * columnCount))) || (totalItemCount <= 0) || (totalItemCount < firstAdPosition)) return 0;
        return (((totalItemCount - firstAdPosition) / (itemsBetweenAds + 1)) + 1);
    }

    /**
     * Counts the ads for a list of totalItemCount pictures: one after the first firstAdPosition
     * items, then one after every gap items, including a trailing ad once the count reaches that
     * boundary. For example, 18 items with first 6 and gap 12 give 12/12+1 = 2 ads, at positions 6
     * and 19, for 20 slots in all.
     */
    private int getTotalAdCount(int totalItemCount) {
        if ((firstAdPosition == (-1 * columnCount)) || (totalItemCount <= 0) || (totalItemCount < firstAdPosition)) return 0;
        return (((totalItemCount - firstAdPosition) / itemsBetweenAds) + 1);
    }

    private int getNoAdPosition(int position) {
        return (position - getAdCount(position));
    }

    /**
     * An ad sits at firstAdPosition and then every gap+1 positions, the +1 being the ad slot
     * itself: 6, 19, 32 in the example.
     */
    private boolean canDrawAd(int adapterPosition) {
        if (firstAdPosition == (-1 * columnCount)) return false;
        return ((adapterPosition == firstAdPosition) || ((adapterPosition > firstAdPosition) && (((adapterPosition - firstAdPosition) % (itemsBetweenAds + 1)) == 0)));
    }

    @Override
    public int getItemCount() {
        return (this.items.size() + getTotalAdCount(this.items.size()));
    }

    @Override
    public int getItemViewType(int position) {
        // Only 0, 1 or 2 can come out, because any other adViewType has already disabled ads.
        return canDrawAd(position) ? adViewType : TYPE_PICTURE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {
        if (getItemViewType(pos) == TYPE_PICTURE) {
            bindPicture((PictureViewHolder) h, getNoAdPosition(pos));
        } else {
            // Ad item
            AdViewHolder adHolder = (AdViewHolder) h;
            if (getItemViewType(pos) == TYPE_NATIVE) {
                // The sparse arrays live as long as the adapter and are passed to AdManager
                // together with the adapter position on each bind.
                AdManager.bindAdByFormat(adHolder, pos, adHolders, adLoaded, activity, adStateValue, adStateKey);
            } else if (getItemViewType(pos) == TYPE_BANNER) {
                AdManager.bindBannerAd(adHolder, pos, adViews, activity, adStateValue);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int viewType) {
        if (viewType == TYPE_PICTURE) {
            return new PictureViewHolder(inflater.inflate(R.layout.c_picture_small, p, false));
        } else if (viewType == TYPE_BANNER || viewType == TYPE_NATIVE) {
            return new AdViewHolder(inflater.inflate(R.layout.ad_recycler, p, false));
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}

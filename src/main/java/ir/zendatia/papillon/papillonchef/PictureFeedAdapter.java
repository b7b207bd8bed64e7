package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.rd.PageIndicatorView;

import ir.zendatia.papillon.papillonchef.story.view.Adapter_Feed;
import ir.zendatia.papillon.papillonchef.ui.components.autolink.AutoLinkTextView;
import ir.zendatia.papillon.papillonchef.util2.AspectRatioImageViewWithDoubleTap;
import ir.zendatia.papillon.papillonchef.util2.CIMG3;
import ir.zendatia.papillon.papillonchef.util3.MultiPicRecyclerViewAdapter;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.zendatia.papillon.papillonchef.util2.OnPictureDataChanged;
import ir.zendatia.papillon.papillonchef.util2.OnSpecialClickListener;
import ir.tapsell.plus.MediaPost;
import ir.tapsell.plus.PicOptionsDialog;
import ir.tapsell.plus.LikeHelper;
import ir.tapsell.plus.FeedRefreshListener;
import ir.tapsell.plus.LikeAnimations;
import ir.zendatia.papillon.papillonchef.util2.OnCommentsClosedOrOpened;

import java.util.ArrayList;

/**
 * The RecyclerView adapter for the picture feed.
 * Different types of items inside RecyclerView
 * *   Feed header (type 3)
 * *   Picture item (type 0)
 * *   Ad items (types 1 and 2)
 */
class PictureFeedAdapter extends RecyclerView.Adapter {
    /**
     * inflater to inflate layouts
     */
    private final LayoutInflater inflater;
    /**
     * The activity
     */
    Activity activity;
    /**
     * The fragment
     */
    Fragment fragment;
    /**
     * The context
     */
    Context context;
    /**
     * The adapter for feeds with feedlist recyclerView at the top of RecyclerView
     */
    private Adapter_Feed feedAdapter; // adapter for creating feed items on itemview
    /**
     * @see androidx.recyclerview.widget.RecyclerView.Adapter#getItemCount()
     * if true 1 item is added to total
     */
    private boolean hasFeedHeader;
    /**
     * The view type used for ads; only 1 and 2 show ads
     */
    private int adViewType;
    /**
     * Settings key of the ad state
     */
    private String adStateKey;
    /**
     * Ad placement value read from the ad settings
     */
    private String adPlacement;
    /**
     * Position of the first ad, -1 if no ads are shown
     */
    private int firstAdPosition;
    /**
     * Number of pictures between two ads
     */
    private int itemsBetweenAds;
    /**
     * The ad views by position
     */
    private SparseArray adViewsByPosition;
    /**
     * The ad views by position for the second ad type
     */
    private SparseArray adExtraViews;
    /**
     * Per-position ad flags for the second ad type
     */
    private SparseBooleanArray adLikeStates;
    /**
     * 1 if the user session is active, else 0
     */
    int layoutDirection;

    /**
     * Array list of picture details
     */
    ArrayList items;

    /**
     * @param activity      Activity
     * @param fragment      Fragment
     * @param items         Array list of picture items
     * @param hasFeedHeader if true inflate feed else don't
     */
    PictureFeedAdapter(Activity activity, Fragment fragment, ArrayList items, boolean hasFeedHeader) {
        // One inflater from the activity serves every row type.
        inflater = LayoutInflater.from(activity);
        initAdState(activity, fragment, items, hasFeedHeader);
    }

    /**
     * The method counts the ads placed before the given position.
     *
     * @param pageTotal the position without the feed header.
     * @return the number of ads before the given position.
     */
    private int getAdCount(int pageTotal) {
        // Returns 0 when ads are off (-1) or the row lies above the first ad, so those rows map
        // straight to list indices.
        if (firstAdPosition == -1 || pageTotal <= 0 || pageTotal < firstAdPosition) return 0;
        // Counts ad rows up to and including row pageTotal, and the trailing term counts the ad at
        // firstAdPosition itself. Ads sit itemsBetweenAds + 1 rows apart. With firstAdPosition 3
        // and itemsBetweenAds 4, ads are at rows 3, 8 and 13, so row 9 has (9 - 3) / 5 + 1 = 2 ads
        // at or above it and shows list item 7.
        return ((pageTotal - firstAdPosition) / (itemsBetweenAds + 1))
                + (pageTotal >= firstAdPosition ? 1 : 0);
    }

    /**
     * The method calculates the position of the item inside the array list that the position of
     * adapter.
     *
     * @param position the adapter position.
     * @return the array list position.
     */
    private int getNoAdPosition(int position) {
        // Removes the header row first, then every ad row at or above this one, so the result
        // indexes items.
        if (hasFeedHeader) position--;
        return position - getAdCount(position);
    }

    /**
     * The method returns the total number of ads which must be shown for the given number of
     * pictures.
     *
     * @param pageTotal the number of pictures.
     * @return the number of ads which must be shown for the given number of pictures.
     */
    private int getTotalAdCount(int pageTotal) {
        // The gap is divided by itemsBetweenAds, not itemsBetweenAds + 1, because pageTotal counts
        // pictures only. With 10 pictures, firstAdPosition 3 and itemsBetweenAds 4 there are (10 -
        // 3) / 4 + 1 = 2 ads, giving pictures at rows 0-2, 4-7 and 9-11. With exactly
        // firstAdPosition pictures, one ad still follows the last picture. itemsBetweenAds must
        // not be 0 while ads are on, since the division would throw.
        return (firstAdPosition == -1 || pageTotal <= 0 || pageTotal < firstAdPosition) ? 0 :
                ((pageTotal - firstAdPosition) / itemsBetweenAds)
                        + (pageTotal >= firstAdPosition ? 1 : 0);
    }

    /**
     * @param holder FeedViewHolder
     *               attaches the feed adapter to the recycler view if it is not attached yet
     */
    private void bindFeedHolder(FeedViewHolder holder) {
        // feedLoaded makes the adapter attach only once, so a rebind of the header does not set it
        // again.
        if (feedAdapter != null && !feedLoaded) {
            holder.feedList.setAdapter(feedAdapter);
            feedLoaded = true;
        }
    }

    private void bindPictureHolder(final PictureViewHolder holder, final int position) {
        // post holder
        final MediaPost picture = (MediaPost) items.get(position);
        // pic_hid also keys the caption link source and the likers request.
        String pic_hid = picture.a;
        // set picture frame height
        if (picture.v != 0)
            holder.imageFrame.getLayoutParams().height = picture.v;
        // set picture date or remove if empty
        String pic_date = picture.b;
        // A null date hides the row; an empty string still shows it.
        if (pic_date != null) {
            holder.pictureDate.setVisibility(View.VISIBLE);
            holder.pictureDate.setText(pic_date);
        } else {
            holder.pictureDate.setVisibility(View.GONE);
        }
        // set picture type
        if (picture.i == 2) {
            holder.playVideoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playVideoIcon.setVisibility(View.GONE);
        }
        // set display name
        holder.userName.setText(picture.m);
        // set like and comment num unit and comment text
        holder.commentCount.setText(picture.w);
        holder.likeCount.setText(picture.x);
        // set like click listener to show likers
        holder.likeCount.setOnClickListener(view -> openLikers(picture, pic_hid, view));
        // set picture title
        holder.pictureTitle.setText(picture.d);
        // set picture click listener
        View.OnClickListener pictureOnClickListener = view -> openPicture(picture, position, view);
        // comment button opens the picture
        holder.commentButton.setOnClickListener(pictureOnClickListener);
        // set picture caption
        String pic_cap = picture.e;
        // e must not be null here. onPictureResult stores "" in place of a null caption.
        if (!pic_cap.isEmpty()) {
            // caption source for links
            holder.caption.setSource(pic_hid, "caption_media");
            // While s is set, the caption shows t with the appended span. The first tap calls
            // resetCaption, which clears s on the item, and later taps open the picture.
            if (picture.s) {
                holder.caption.setAppendedTextSpanEnabled(true);
                holder.caption.setText(picture.t);
                holder.caption.setOnClickListener(view -> resetCaption(picture, holder, pic_cap, pictureOnClickListener, view));
            } else {
                holder.caption.setAppendedTextSpanEnabled(false);
                holder.caption.setText(pic_cap);
                holder.caption.setOnClickListener(pictureOnClickListener);
            }
            holder.caption.setVisibility(View.VISIBLE);
        } else {
            holder.caption.setVisibility(View.GONE);
        }
        // set userPic and userName click to listener
        View.OnClickListener userOnClickListener = view -> openUserProfile(picture, view);
        holder.userPic.setOnClickListener(userOnClickListener);
        holder.userName.setOnClickListener(userOnClickListener);
        /*
         * Picture gesture listener:
         * a shows the options dialog, b opens the picture, c likes the picture
         */
        OnSpecialClickListener picGestureListener = new OnSpecialClickListener() {
            /**
             * @param e gesture event
             *          shows the options dialog
             */
            @Override
            public void onLongClick(MotionEvent e) {
                showEditDialog(picture, position);
            }

            /**
             * @param e gesture event
             *          opens the picture details
             */
            @Override
            public void onSingleClick(MotionEvent e) {
                try {
                    // open Ac_Picture activity
                    Intent intent = new Intent(activity, Ac_Picture.class);
                    intent.putExtra("picture_in_list", picture);
                    intent.putExtra("picture_position", position);
                    fragment.startActivityForResult(intent, 300);
                } catch (Exception e1) {
                    Logger.recordException(e1);
                }
            }

            /**
             * @param e gesture event --> like picture
             */
            @Override
            public void onDoubleClick(MotionEvent e) {
                // play like animation
                LikeAnimations.popHeart(context, holder.bigLikeImage);
                // The animation plays every time, but this gesture never unlikes a liked picture;
                // the like button handles both directions.
                if (picture.q) return;
                // otherwise trigger like
                LikeHelper.like(activity, picture, holder.likeButton, holder.likeCount, -1);
            }
        };
        // g null means a single image. Otherwise g feeds the pager, and its size sets the
        // indicator count.
        if (picture.g == null) {
            // single image show
            holder.picture.setVisibility(View.VISIBLE);
            holder.multiPicPager.setVisibility(View.GONE);
            holder.multiPicPagerParent.setVisibility(View.GONE);
            holder.pageIndicator.setVisibility(View.GONE);
            // load pic
            // if fragment not null load with that
            if (fragment != null) {
                // With a fragment the loads go through the fragment, otherwise through the
                // activity.
                ImageLoader.LoadImage(fragment, holder.picture, picture.f, R.drawable.defpic, false);
                ImageLoader.LoadProfileImage(fragment, holder.userPic, picture.p);
            } else {
                ImageLoader.LoadImage(activity, holder.picture, picture.f, R.drawable.defpic, false);
                ImageLoader.LoadProfileImage(activity, holder.userPic, picture.p);
            }
            // listen for picture click
            holder.picture.setOnSpecialClickListener(picGestureListener);
        } else {
            // load author pic
            if (fragment != null)
                ImageLoader.LoadProfileImage(fragment, holder.userPic, picture.p);
            else
                ImageLoader.LoadProfileImage(activity, holder.userPic, picture.p);
            // multi pic viewpager and indicator
            holder.pageIndicator.setCount(picture.g.size());
            // multi pic viewpager change listener
            if (holder.pageChangeCallback != null)
                holder.multiPicPager.unregisterOnPageChangeCallback(holder.pageChangeCallback);
            holder.pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // The selected page is stored on the item so a rebind restores it through
                    // setCurrentItem below.
                    picture.h = position;
                    holder.pageIndicator.setSelection(position);
                }
            };
            holder.multiPicPager.registerOnPageChangeCallback(holder.pageChangeCallback);
            holder.multiPicPager.setOffscreenPageLimit(1);
            holder.multiPicPager.setAdapter(new MultiPicRecyclerViewAdapter(activity, fragment, picture.g, null, picGestureListener, false));
            // Any exception while restoring h falls back to page 0 and stores 0 on the item.
            try {
                holder.multiPicPager.setCurrentItem(picture.h, false);
                holder.pageIndicator.setSelected(picture.h);
            } catch (Exception e) {
                holder.multiPicPager.setCurrentItem(0, false);
                holder.pageIndicator.setSelected(0);
                picture.h = 0;
                Logger.recordException(e);
            }
            // make appropriate elements visible
            holder.picture.setVisibility(View.GONE);
            holder.pageIndicator.setVisibility(View.VISIBLE);
            holder.multiPicPagerParent.setVisibility(View.VISIBLE);
            holder.multiPicPager.setVisibility(View.VISIBLE);
        }
        // set like button icon
        if (!picture.q) {
            // q holds the like state, which onPictureResult writes from picture_like_state.
            holder.likeButton.setImageResource(R.drawable.like_off);
        } else {
            holder.likeButton.setImageResource(R.drawable.like_on);
        }
        // Listeners are set on every bind because holders are reused for other pictures.
        holder.likeButton.setOnClickListener(view -> onLikeClick(picture, holder, view));
        holder.moreButton.setOnClickListener(view -> onOptionsClick(picture, position, view));
    }

    private void initAdState(Activity activity, Fragment fragment, ArrayList items, boolean hasFeedHeader) {
        this.context = activity;
        this.activity = activity;
        this.fragment = fragment;
        this.items = items;
        this.hasFeedHeader = hasFeedHeader;
        // Without a logged-in user the header row is never counted or shown.
        if (!UserSession.isLoggedIn(activity)) this.hasFeedHeader = false;
        // This tests the constructor argument, not the field cleared above. feedAdapter is
        // therefore built for a logged-out user too, though no header row exists to attach it.
        if (hasFeedHeader) {
            feedLoaded = false;
            feedAdapter = new Adapter_Feed(context, activity, fragment, false);
        }
        // layoutDirection is 1 for a logged-in user and 0 otherwise.
        layoutDirection = UserSession.isLoggedIn(activity) ? 1 : 0;
        /*
         * Reads the ad type and positions from the ad settings.
         * A firstAdPosition of -1 means that no ads are shown.
         */
        try {
            // The caches are created before the settings are read, so they exist even when reading
            // fails.
            adViewsByPosition = new SparseArray();
            adExtraViews = new SparseArray();
            adLikeStates = new SparseBooleanArray();
            // MP activities read the main page keys; every other activity reads the inner page
            // keys.
            if (activity instanceof MP) {
                adStateKey = "ad_state_banner_main_page_pictures";
                adPlacement = AdManager.getAdUnitId(activity, "ad_state_banner_main_page_pictures");
                adViewType = AdManager.getAdType(context, adStateKey);
                firstAdPosition = AdManager.getAdType(
                        context, "ad_state_banner_main_page_pictures_first_ad_position");
                itemsBetweenAds = AdManager.getAdType(
                        context, "ad_state_banner_main_page_pictures_items_between_ads");
            } else {
                adStateKey = "ad_state_banner_inner_page_pictures";
                adPlacement = AdManager.getAdUnitId(activity, "ad_state_banner_inner_page_pictures");
                adViewType = AdManager.getAdType(context, adStateKey);
                firstAdPosition = AdManager.getAdType(
                        context, "ad_state_banner_inner_page_pictures_first_ad_position");
                itemsBetweenAds = AdManager.getAdType(
                        context, "ad_state_banner_inner_page_pictures_items_between_ads");
            }
            // Only types 1 and 2 have holders and bind code. Any other value turns ads off, so
            // showAd never yields a type that cannot be created.
            if (adViewType != 1 && adViewType != 2)
                firstAdPosition = -1;
        } catch (Exception e) {
            // On any failure while reading the settings, ads are turned off rather than placed
            // from values that were only partly read.
            Logger.recordException(e);
            firstAdPosition = -1;
        }
    }

    /**
     * @param picture current picture
     * @param pic_hid picture hid
     * @param view    view
     *                open Ac_UserList to show likers
     */
    private void openLikers(MediaPost picture, String pic_hid, View view) {
        // Likers open only when the like count j is above zero.
        if (picture.j > 0) {
            Intent intent = new Intent(activity, Ac_UserList.class);
            // NumberFormatter.format(picture.j) is appended in parentheses to the title.
            intent.putExtra("title",
                    "\u0644\u0627\u06cc\u06a9 \u06a9\u0646\u0646\u062f\u0647 \u0647\u0627 (" + NumberFormatter.format(picture.j) + ")");
            intent.putExtra("islikers", true);
            // The @pic_hid placeholder is replaced by the picture's hid.
            String url = "https://api.app.example/v1/media/likers/@pic_hid".replace("@pic_hid", pic_hid);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }
    }

    /**
     * @param picture  current picture
     * @param position picture position in the list
     * @param view     view
     *                 open Ac_Picture to view picture
     */
    private void openPicture(MediaPost picture, int position, View view) {
        // Rows pass list indices as picture_position, and onPictureResult reads the same index
        // back. With a null fragment the call throws and the exception is only logged.
        try {
            Intent intent = new Intent(activity, Ac_Picture.class);
            intent.putExtra("picture_in_list", picture);
            intent.putExtra("picture_position", position);
            fragment.startActivityForResult(intent, 300);
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * @param picture                 current picture
     * @param holder                  PictureViewHolder
     * @param pic_cap                 caption
     * @param pictureOnClickListener  picture onClikListener
     * @param view                    view
     *                                show the full picture caption
     */
    private static void resetCaption(MediaPost picture, PictureViewHolder holder, String pic_cap, View.OnClickListener pictureOnClickListener, View view) {
        // Clearing s on the item keeps the full caption when the row is rebound.
        picture.s = false;
        holder.caption.setAppendedTextSpanEnabled(false);
        holder.caption.setText(pic_cap);
        holder.caption.setOnClickListener(pictureOnClickListener);
    }

    /**
     * @param picture current picture
     * @param view    view
     *                open author's profile
     */
    private void openUserProfile(MediaPost picture, View view) {
        Intent intent = new Intent(activity, Ac_UP.class);
        intent.putExtra("name", picture.m);
        intent.putExtra("hid", picture.n);
        intent.putExtra("pic_url", picture.p);
        intent.putExtra("color", picture.o);
        activity.startActivity(intent);
    }

    /**
     * @param picture current picture
     * @param holder  PictureViewHolder
     * @param view    view
     *                like or unlike the picture
     */
    private void onLikeClick(final MediaPost picture, final PictureViewHolder holder, View view) {
        LikeAnimations.animateTap(context, view);
        // q decides the direction: a picture not liked is liked, a liked one is unliked.
        if (!picture.q) {
            // if not liked trigger like
            LikeHelper.like(activity, picture, holder.likeButton, holder.likeCount, -1);
        } else {
            // otherwise trigger unlike
            LikeHelper.unlike(activity, picture, holder.likeButton, holder.likeCount, -1);
        }
    }

    /**
     * @param picture current picture
     * @param view    view
     *                shows the options dialog
     */
    private void onOptionsClick(final MediaPost picture, int position, View view) {
        showEditDialog(picture, position);
    }

    /**
     * @param picture  current picture
     * @param position picture position
     */
    private void showEditDialog(MediaPost picture, int position) {
        // The dialog callbacks edit the item in place; position is the list index given to
        // bindPictureHolder.
        Dialog dialog = new PicOptionsDialog(activity, picture, new OnCommentsClosedOrOpened() {
            @Override
            public void onClosed() {
                picture.l = 2;
            }

            @Override
            public void onOpened() {
                picture.l = 1;
            }
        }, new OnPictureDataChanged() {
            @Override
            public void onCaptionChanged(String new_caption) {
                // Clearing s makes the new caption show in full instead of t.
                picture.e = new_caption.trim();
                picture.s = false;
                notifyPictureChanged(position);
            }

            @Override
            public void onNameChanged(String new_title) {
                picture.d = new_title;
                notifyPictureChanged(position);
            }
        });
        // The dialog is shown only when it has a window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * @param position the position of the ad inside the recycler view
     * @return true if the ad should be set to the given position else false.
     */
    private boolean showAd(int position) {
        // The header row is not part of the ad spacing, so rows are counted from the first row
        // below it.
        if (hasFeedHeader) position--;
        // Must agree with getAdCount and getTotalAdCount: the same firstAdPosition and a spacing
        // of itemsBetweenAds + 1 rows, measured after the header row is taken out.
        return firstAdPosition != -1 && (position == firstAdPosition ||
                (position > firstAdPosition &&
                        ((position - firstAdPosition) % (itemsBetweenAds + 1)) == 0));
    }

    @Override
    public int getItemCount() {
        // Pictures, plus the ads they need, plus one row for the header.
        return items.size() + getTotalAdCount(items.size()) + (hasFeedHeader ? 1 : 0);
    }

    /**
     * @param position adapter position
     * @return 3 for the feed header, the ad view type for ads, else 0
     */
    @Override
    public int getItemViewType(int position) {
        // Row 0 is the header only while hasFeedHeader is set. Ad rows take adViewType, which
        // initAdState leaves at 1 or 2 whenever firstAdPosition is not -1.
        return (!hasFeedHeader || position != 0) ? (showAd(position) ? adViewType : 0) : 3;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Picture rows are converted to list indices. Ad rows pass the adapter row, so each ad
        // cache is keyed by row.
        switch (getItemViewType(position)) {
            case 0:
                bindPictureHolder((PictureViewHolder) holder, getNoAdPosition(position));
                break;
            case 1:
                AdManager.bindBannerAd(
                        ((AdViewHolder) holder), position, adViewsByPosition, activity, adPlacement);
                break;
            // Type 2 keeps its own caches, adExtraViews and adLikeStates, apart from the type 1
            // cache.
            case 2:
                AdManager.bindAdByFormat(
                        ((AdViewHolder) holder), position, adExtraViews, adLikeStates, activity,
                        adPlacement, adStateKey);
                break;
            case 3:
                bindFeedHolder((FeedViewHolder) holder);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 0:
                return new PictureViewHolder(inflater.inflate(
                        R.layout.c_picture, viewGroup, false));
            case 1:
            case 2:
                return new AdViewHolder(inflater.inflate(
                        R.layout.ad_recycler, viewGroup, false));
            case 3:
                return new FeedViewHolder(inflater.inflate(
                        R.layout.story_view_feed, viewGroup, false));
        }
        // Not reached: getItemViewType only yields 0 to 3.
        return null;
    }

    /**
     * @param ug resets the feed adapter with the given callback
     */
    public void setFeedListener(FeedRefreshListener ug) {
        // Does nothing until the current adapter has been attached. Clearing feedLoaded and
        // rebinding row 0 lets bindFeedHolder attach the new adapter.
        if (hasFeedHeader && feedAdapter != null && feedLoaded) {
            feedAdapter = new Adapter_Feed(context, activity, fragment, true, ug);
            feedLoaded = false;
            notifyItemChanged(0);
        }
    }

    /**
     * @param intent uses intent data to update feed
     */
    public void updateFeed(Intent intent) {
        try {
            if (feedAdapter != null)
                feedAdapter.updateFeedFromIntent(intent);
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * @param data intent data
     *             updates the picture at the returned position
     */
    public void onPictureResult(Intent data) {
        try {
            // A result without a position leaves everything unchanged.
            int position = data.getIntExtra("picture_position", -1);
            if (position == -1) return;
            String hid = data.getStringExtra("picture_hid");
            // Like extras take precedence, then a caption. Any other result is read as a title
            // change, where a missing new_name sets d to null.
            if (data.hasExtra("picture_like_num")) {
                int like_num = data.getIntExtra("picture_like_num", -1);
                boolean liked = data.getBooleanExtra("picture_like_state", false);
                if (hid != null && like_num != -1) {
                    MediaPost picture = (MediaPost) items.get(position);
                    // The hid check skips the update when the index now holds a different picture.
                    if (picture.a.equals(hid)) {
                        picture.q = liked;
                        picture.j = like_num;
                    }
                }
            } else if (data.hasExtra("new_caption")) {
                String new_caption = data.getStringExtra("new_caption");
                if (hid != null) {
                    MediaPost picture = (MediaPost) items.get(position);
                    if (picture.a.equals(hid)) {
                        if (new_caption != null) {
                            picture.e = new_caption.trim();
                        } else {
                            // A null caption becomes "" so bindPictureHolder can call isEmpty on
                            // it.
                            picture.e = "";
                        }
                        picture.s = false;
                        notifyPictureChanged(position);
                    }
                }
            } else {
                String new_title = data.getStringExtra("new_name");
                if (hid != null) {
                    MediaPost picture = (MediaPost) items.get(position);
                    if (picture.a.equals(hid)) {
                        picture.d = new_title;
                        notifyPictureChanged(position);
                    }
                }
            }
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * @param listIndex index of the picture in the array list
     *                  refreshes the adapter row that shows the picture
     */
    private void notifyPictureChanged(int listIndex) {
        for (int row = 0; row < getItemCount(); row++) {
            if (getItemViewType(row) == 0 && getNoAdPosition(row) == listIndex) {
                notifyItemChanged(row);
                return;
            }
        }
    }

    /**
     * @param position adapter position
     * @see androidx.recyclerview.widget.RecyclerView.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Ids equal adapter rows, so an id does not follow a picture when rows shift.
        return position;
    }

    /**
     * The view holder for a picture item.
     */
    private static class PictureViewHolder extends RecyclerView.ViewHolder {
        // post
        TextView userName;
        TextView likeCount;
        TextView commentCount;
        TextView pictureDate;
        AutoLinkTextView caption;
        CIMG3 userPic;
        AspectRatioImageViewWithDoubleTap picture;
        ImageView likeButton;
        View commentButton;
        View moreButton;
        ImageView bigLikeImage;
        ImageView playVideoIcon;
        TextView pictureTitle;
        ViewPager2 multiPicPager;
        View multiPicPagerParent;
        PageIndicatorView pageIndicator;
        FrameLayout imageFrame;
        ViewPager2.OnPageChangeCallback pageChangeCallback;

        PictureViewHolder(View itemView) {
            super(itemView);
            // post
            userName = itemView.findViewById(R.id.tv_user_displayname);
            likeCount = itemView.findViewById(R.id.tv_like_num);
            commentCount = itemView.findViewById(R.id.tv_comment_num);
            pictureDate = itemView.findViewById(R.id.tv_picture_date);
            caption = itemView.findViewById(R.id.tv_picture_caption);
            userPic = itemView.findViewById(R.id.img_user_pic);
            picture = itemView.findViewById(R.id.img_picture);
            commentButton = itemView.findViewById(R.id.img_comment);
            moreButton = itemView.findViewById(R.id.img_more);
            likeButton = itemView.findViewById(R.id.img_like);
            bigLikeImage = itemView.findViewById(R.id.img_big_like);
            playVideoIcon = itemView.findViewById(R.id.img_play_video);
            pictureTitle = itemView.findViewById(R.id.tv_picture_title);
            multiPicPager = itemView.findViewById(R.id.multi_pic_view_pager);
            multiPicPagerParent = itemView.findViewById(R.id.multi_pic_view_pager_parent);
            pageIndicator = itemView.findViewById(R.id.pageIndicatorView);
            imageFrame = itemView.findViewById(R.id.fr_image);
        }
    }

    /**
     * The view holder for the StoryView.
     */
    private class FeedViewHolder extends RecyclerView.ViewHolder {
        /**
         * The recyclerview holding feed items
         */
        RecyclerView feedList;

        /**
         * @param itemView view is inflated from inflater from outer class
         */
        FeedViewHolder(View itemView) {
            super(itemView);
            feedList = itemView.findViewById(R.id.recyclerview_feed);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true);
            // The horizontal list stays reversed unless PrefsProvider.isStoryRtl(context) returns false.
            if (!PrefsProvider.isStoryRtl(context))
                layoutManager.setReverseLayout(false);
            feedList.setLayoutManager(layoutManager);
        }


    }

    /**
     * Whether the feed adapter is attached to the header's recycler view
     */
    private boolean feedLoaded = false;
}

/*
 * Shows a list of article maps in a RecyclerView and inserts ad rows among them at regular
 * intervals. The constructor reads the ad settings from AdManager, using one set of keys when the
 * host activity is MP and another otherwise, and multiplies the position settings by the grid
 * column count. getItemCount adds the number of ad slots to the article count, and getItemViewType
 * uses showAd to mark each ad slot with the configured ad type. onBindViewHolder turns any other
 * adapter position back into a list index with getNoAdPosition. The ad binders receive this
 * adapter's sparse arrays, which persist across binds.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.util3.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

class ArticleAdapterWithAds extends RecyclerView.Adapter {
	private final ArrayList items;
	private final LayoutInflater inflater;
	Context context;
	Activity ac;
	Fragment fr;
	private int columnCount;
	/**
	 * Settings key passed to AdManager.bindAdByFormat for type-2 ads.
	 */
	private String adStateKey;
	/**
	 * Ad unit id from AdManager.getAdUnitId, given to both ad binders.
	 */
	private String adState;
	private int adViewType;
	/**
	 * Adapter position of the first ad, already multiplied by columnCount; -columnCount means ads
	 * are off.
	 */
	private int firstAdPosition;
	/**
	 * Number of articles between two ads, also multiplied by columnCount.
	 */
	private int itemsBetweenAds;
	/**
	 * Per-position storage handed to AdManager.bindBannerAd for type-1 ads.
	 */
	private SparseArray type1AdViews;
	/**
	 * Per-position flags handed to AdManager.bindAdByFormat along with type2AdViews.
	 */
	private SparseBooleanArray adShownFlags;
	private SparseArray type2AdViews;

	ArticleAdapterWithAds(Activity act, Fragment fra, ArrayList list) {
		this.inflater = LayoutInflater.from(act);
		this.context = act;
		this.ac = act;
		this.fr = fra;
		this.items = list;

		try {
			// Read first, so the scaling below and the disabled sentinel both use the real column
			// count.
			this.columnCount = context.getResources().getInteger(R.integer.col_num);

			this.type1AdViews = new SparseArray();
			this.adShownFlags = new SparseBooleanArray();
			this.type2AdViews = new SparseArray();

			// Both branches read the same four settings and differ only in the key prefix:
			// search-page keys for MP, inner-page keys for any other activity.
			if (act instanceof MP) {
				this.adStateKey = "ad_state_banner_search_page_articles";
				this.adState = AdManager.getAdUnitId(context , "ad_state_banner_search_page_articles");
				this.adViewType = AdManager.getAdType(context , this.adStateKey);
				this.firstAdPosition = AdManager.getAdType(context , "ad_state_banner_search_page_articles_first_ad_position");
				this.itemsBetweenAds = AdManager.getAdType(context , "ad_state_banner_search_page_articles_items_between_ads");
			} else {
				this.adStateKey = "ad_state_banner_inner_page_articles";
				this.adState = AdManager.getAdUnitId(context , "ad_state_banner_inner_page_articles");
				this.adViewType = AdManager.getAdType(context , this.adStateKey);
				this.firstAdPosition = AdManager.getAdType(context , "ad_state_banner_inner_page_articles_first_ad_position");
				this.itemsBetweenAds = AdManager.getAdType(context , "ad_state_banner_inner_page_articles_items_between_ads");
			}

			// Any ad type other than 1 or 2 turns ads off by setting the -1 sentinel before
			// scaling.
			if (!(this.adViewType == 1 || this.adViewType == 2)) {
				this.firstAdPosition = -1;
			}
			// Converts the settings into item positions, e.g. a first position of 3 with 2 columns
			// becomes 6, and 4 items between ads becomes 8.
			this.firstAdPosition *= this.columnCount;
			this.itemsBetweenAds *= this.columnCount;
		} catch (Exception e) {
			// On any failure ads are turned off the same way; if the exception came before
			// columnCount was set, both the sentinel and the disabled check use 0.
			Logger.logSilently(e);
			this.firstAdPosition = -1;
			this.firstAdPosition *= this.columnCount;
		}
	}

	static class ArticleViewHolder extends RecyclerView.ViewHolder {
		TextView userName;
		TextView date;
		TextView title;
		ImageView image;
		View recView;
		View trigger;
		View card;

		ArticleViewHolder(View v) {
			super(v);
			this.userName = v.findViewById(R.id.tv_user_displayname);
			this.date = v.findViewById(R.id.tv_date);
			this.title = v.findViewById(R.id.tv_article_title);
			this.image = v.findViewById(R.id.img_otpic);
			this.recView = v.findViewById(R.id.ll_rec);
			this.trigger = v.findViewById(R.id.ll_trg);
			this.card = v.findViewById(R.id.card_view);
		}
	}

	/**
	 * The date is always hidden. When fr is set it goes to ImageLoader.LoadImage; otherwise the
	 * activity does.
	 */
	private void bindArticle(final ArticleViewHolder holder, int pos) {
		// pos is already a list index with the ads before it subtracted.
		final HashMap item = (HashMap) items.get(pos);
		holder.userName.setText((CharSequence) item.get("u_name"));
		holder.date.setVisibility(View.GONE);

		if (fr != null) {
			ImageLoader.LoadImage(fr, holder.image, item.get("img_thumb_url"), R.drawable.defpic, true);
		} else {
			ImageLoader.LoadImage(ac, holder.image, item.get("img_thumb_url"), R.drawable.defpic, true);
		}
		holder.userName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(ac, Ac_UP.class);
				intent.putExtra("name", (String) item.get("u_name"));
				intent.putExtra("hid", (String) item.get("u_hid"));
				intent.putExtra("pic_url", (String) item.get("u_pic_url"));
				intent.putExtra("color", (String) item.get("u_color"));
				ac.startActivity(intent);
			}
		});
		holder.title.setText((CharSequence) item.get("title"));
		holder.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(ac, Ac_Article.class);
					// Passes the whole map to the article screen; any failure while starting it is
					// ignored.
					intent.putExtra("allinmap", item);
					ac.startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Counts the ad slots up to and including itemCount. With first 6 and between 8, itemCount 7
	 * gives (7-6)/9+1 = 1, and itemCount 5 gives 0 because it is below the first ad.
	 */
	private int getAdCount(int itemCount) {
		if (this.firstAdPosition == -1 * this.columnCount || itemCount <= 0 || itemCount < this.firstAdPosition) {
			return 0;
		}
		return ((itemCount - this.firstAdPosition) / (this.itemsBetweenAds + 1)) + 1;
	}

	/**
	 * Turns an article's adapter position into a list index, e.g. 7 - getAdCount(7) = 6.
	 */
	private int getNoAdPosition(int adPos) {
		return adPos - getAdCount(adPos);
	}

	/**
	 * Ad slots added to the list length. With 20 items, first 6 and between 8: (20-6)/8+1 = 2, so
	 * the adapter reports 22 rows.
	 */
	private int getTotalAdCount(int dataCount) {
		if (this.firstAdPosition == -1 * this.columnCount || dataCount <= 0 || dataCount < this.firstAdPosition) {
			return 0;
		}
		return ((dataCount - this.firstAdPosition) / this.itemsBetweenAds) + 1;
	}

	/**
	 * Ads sit at firstAdPosition and then every itemsBetweenAds+1 positions. With first 6 and
	 * between 8 these are 6, 15, 24 and so on.
	 */
	private boolean showAd(int position) {
		if (this.firstAdPosition == -1 * this.columnCount) {
			return false;
		}
		return position == this.firstAdPosition ||
			(position > this.firstAdPosition &&
				(position - this.firstAdPosition) % (this.itemsBetweenAds + 1) == 0);
	}

	@Override
	public int getItemCount() {
		return this.items.size() + getTotalAdCount(this.items.size());
	}

	@Override
	public int getItemViewType(int position) {
		return showAd(position) ? this.adViewType : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		switch (getItemViewType(position)) {
			case 0:
				// Only non-ad positions reach this case, so the index from getNoAdPosition skips
				// the ads placed before it.
				bindArticle((ArticleViewHolder) holder, getNoAdPosition(position));
				return;
			case 1:
				AdManager.bindBannerAd((AdViewHolder) holder, position, this.type1AdViews, this.ac, this.adState);
				return;
			case 2:
				AdManager.bindAdByFormat((AdViewHolder) holder, position, this.type2AdViews, this.adShownFlags, this.ac, this.adState, this.adStateKey);
				return;
			default:
				return;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case 0:
				return new ArticleViewHolder(this.inflater.inflate(R.layout.c_articles, parent, false));
			case 1:
			// Both ad types share one holder and layout; they differ only in which AdManager
			// binder onBindViewHolder calls.
			case 2:
				return new AdViewHolder(this.inflater.inflate(R.layout.ad_recycler, parent, false));
			default:
				return null;
		}
	}
}

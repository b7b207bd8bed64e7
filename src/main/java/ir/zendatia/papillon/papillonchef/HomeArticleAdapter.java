/*
 * Binds each article map in a list to a home-screen card in a RecyclerView, with no ads, so an
 * adapter position is also the list index. onCreateViewHolder always builds a
 * HomeArticleViewHolder, which is why onBindViewHolder can cast the holder without checking its
 * type.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

class HomeArticleAdapter extends RecyclerView.Adapter {
	private final ArrayList items;
	private final LayoutInflater inflater;
	Context context;
	Activity ac;
	Fragment fr;

	HomeArticleAdapter(Activity act, Fragment fra, ArrayList list) {
		this.inflater = LayoutInflater.from(act);
		this.context = act;
		this.ac = act;
		this.fr = fra;
		this.items = list;
	}

	/**
	 * Inner (non-static) class, so each holder keeps a reference to its adapter; the date, recView
	 * and trigger views are looked up, and the date is hidden during binding.
	 */
	class HomeArticleViewHolder extends RecyclerView.ViewHolder {
		TextView userName;
		TextView date;
		TextView title;
		ImageView image;
		View recView;
		View trigger;
		View card;

		HomeArticleViewHolder(View v) {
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
	 * The image loads through the fragment when fr is set and through the activity otherwise.
	 * Tapping the name opens Ac_UP with the author fields u_name, u_hid, u_pic_url and u_color.
	 * Tapping the card passes the whole map to Ac_Article, and any failure while starting that
	 * screen is ignored.
	 */
	public void bindArticle(final HomeArticleViewHolder holder, int pos) {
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
					intent.putExtra("allinmap", item);
					ac.startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public HomeArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is ignored, since every row uses the same layout.
		return new HomeArticleViewHolder(this.inflater.inflate(R.layout.c_articles_home, parent, false));
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindArticle((HomeArticleViewHolder) holder, position);
	}
}

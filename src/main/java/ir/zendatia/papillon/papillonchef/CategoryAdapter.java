/*
 * Turns a list of string maps into category cards, each showing the map's name and an image loaded
 * from its img_url. On a card tap, the item's type and parent_id values pick which activity to
 * start and which extras to pass. onBindViewHolder casts the holder and hands off to bindItem,
 * which reads the map at the given position. The constructor reads the login state once and stores
 * it in layoutMode.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.util3.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

class CategoryAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    Context context;
    int layoutMode;
    private Activity activity;
    /**
     * Each entry is cast to HashMap<String, String> in bindItem, so any other element type throws
     * ClassCastException when that row is bound.
     */
    private ArrayList  items;

    CategoryAdapter(Activity ac ,ArrayList items) {
        inflater = LayoutInflater.from(ac);
        this.context = ac;
        this.activity = ac;
        this.items = items;
        // The login state is read only here, so logging in or out later does not change layoutMode
        // for this adapter.
        if (UserSession.isLoggedIn(activity))
            layoutMode =1;
        else
            layoutMode=0;
    }

    /**
     * The click listener captures this bind's map, so a recycled holder gets a new listener on
     * each bind and never opens a stale item.
     */
    public void bindItem(final CategoryViewHolder holder,  int position) {

        final HashMap<String, String> item = (HashMap<String, String>) items.get(position);
        holder.titleView.setText(item.get("name"));
        ImageLoader.LoadImageWithDataCacheStrategy(activity, holder.imageView, Uri.parse(item.get("img_url")), R.drawable.pattern, true);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent;

                // Objects.equals lets a missing "type" key (null) fall through every branch, so
                // the tap then starts nothing.
                if (Objects.equals(item.get("type"), "0")) {

                    intent = new Intent(activity, Ac_Categories.class);
                    intent.putExtra("cpid", item.get("id"));
                    intent.putExtra("cpname", item.get("name"));
                    activity.startActivity(intent);
                } else if (Objects.equals(item.get("type"), "1")) {

                    // Types 0 and 1 pass the same cpid and cpname extras; only the target activity
                    // differs.
                    intent = new Intent(activity, Ac_RecipeList_SavedOnes.class);
                    intent.putExtra("cpid", item.get("id"));
                    intent.putExtra("cpname", item.get("name"));
                    activity.startActivity(intent);
                } else if (Objects.equals(item.get("type"), "2")) {
                    //article
                    if (Objects.equals(item.get("parent_id"), "0")) {
                        // A type 2 item with parent_id "0" is handled exactly like type 0. A type
                        // 2 item with any parent_id other than "0" or "15" starts nothing.
                        intent = new Intent(activity, Ac_Categories.class);
                        intent.putExtra("cpid", item.get("id"));
                        intent.putExtra("cpname", item.get("name"));
                        activity.startActivity(intent);
                    } else if (Objects.equals(item.get("parent_id"), "15")) {
                        intent = new Intent(activity, Ac_AllTypeList.class);
                        String url;
                        String baseUrl = "https://api.cookbook.example/v1/@type/@scope/@cat_id";
                        String type = "article";
                        String scope = "old-cat";
                        // The placeholders are replaced in order. For an item with id "42", @type
                        // becomes article, @scope becomes old-cat and @cat_id becomes 42. If the
                        // map has no "id", String.replace receives null and throws
                        // NullPointerException.
                        url = baseUrl.replace("@type", type).replace("@scope", scope).replace("@cat_id",  item.get("id"));
                        intent.putExtra("url", url);
                        intent.putExtra("title", item.get("name"));
                        // This branch sends url, title and the int type 212, not the cpid and
                        // cpname extras used by the other branches.
                        intent.putExtra("type", 212);
                        activity.startActivity(intent);
                    }
                }


            }
        });

    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The same c_cats layout is inflated whatever the view type i is.
        return new CategoryViewHolder(inflater.inflate(R.layout.c_cats, null));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((CategoryViewHolder) viewHolder,  i);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are inserted or removed.
        return position;
    }

    /**
     * Caches the title, image and clickable card views of one c_cats row, so binding does not
     * repeat findViewById.
     */
    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView imageView;
        View cardView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_cats_title);
            imageView = itemView.findViewById(R.id.cats_img);
            cardView = itemView.findViewById(R.id.card_view);
        }
    }
}

/*
 * Shows a fixed list of ingredient maps as RecyclerView rows, each with a name and a thumbnail,
 * and reports taps to a listener the caller supplies. onCreateViewHolder inflates
 * c_ingredient_chibepazam, and onBindViewHolder hands each row to handleIngredients, which fills
 * in the text and image and installs the click handler. The list reference is kept as given, so
 * the caller owns it and must notify the adapter itself after changing it.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.util3.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_ChibepazamIngredients extends RecyclerView.Adapter<Adapter_ChibepazamIngredients.IngredientViewHolder> {
    private final Context ctx;
    private final LayoutInflater mLayoutInflater;
    private final Activity m_Activity;
    private final ArrayList<HashMap<String,String>> ingredients;
    private final OnIngredientClickListener onIngredientClickListener;

    /**
     * ctx and m_Activity both point at the given activity; the inflater is built once here and
     * reused for every row.
     */
    Adapter_ChibepazamIngredients(Activity activity, ArrayList<HashMap<String,String>> ingredients, OnIngredientClickListener onIngredientClickListener) {
        mLayoutInflater = LayoutInflater.from(activity);
        ctx = activity;
        m_Activity = activity;
        this.ingredients = ingredients;
        this.onIngredientClickListener = onIngredientClickListener;
    }

    static class IngredientViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        TextView nameText;

        IngredientViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_ingredient_name);
            thumbImage = itemView.findViewById(R.id.img_ingredient);
        }
    }

    /**
     * Reads the "name" and "img_thumb" keys of the map at this position, with
     * R.drawable.ingredients as the fallback image passed to ImageLoader. The click handler
     * captures the position and map of this bind. A tap reports those values until the reused row
     * is bound again and a new handler replaces the old one.
     */
    private void handleIngredients(IngredientViewHolder holder, final int position) {
        final HashMap ingredient = ingredients.get(position);
        String name = (String) ingredient.get("name");
        holder.nameText.setText(name);
        ImageLoader.LoadImage(m_Activity,holder.thumbImage,ingredient.get("img_thumb"), R.drawable.ingredients, false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.itemView.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.image_click));
                onIngredientClickListener.onIngredientClick(position, ingredient);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows rather than an exception.
        return ingredients != null ? ingredients.size() : 0 ;
    }

    @Override
    public void onBindViewHolder(@NonNull IngredientViewHolder holder, int position) {
        handleIngredients(holder , position);
    }

    @NonNull
    @Override
    public IngredientViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mLayoutInflater.inflate(R.layout.c_ingredient_chibepazam, viewGroup, false);
        return new IngredientViewHolder(view);
    }
    public interface OnIngredientClickListener {
        void onIngredientClick(int position, HashMap ingredient);
    }
}

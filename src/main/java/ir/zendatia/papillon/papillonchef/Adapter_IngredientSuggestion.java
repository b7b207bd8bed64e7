/*
 * Displays ingredient maps in a RecyclerView that starts empty and is filled later through
 * updateIngredients, reporting row taps to an OnIngredientSelectionListener. The isSuggestion
 * flag, fixed at construction, picks either the picker layout or the plain ingredient layout for
 * every row. onBindViewHolder calls handleIngredients, which sets the name, loads the thumbnail
 * and installs a click handler that animates the row before calling the listener.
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

public class Adapter_IngredientSuggestion extends RecyclerView.Adapter<Adapter_IngredientSuggestion.SuggestionViewHolder> {
    private Context ctx;
    private final LayoutInflater mLayoutInflater;
    private Activity m_Activity;
    private ArrayList<HashMap<String,String>> ingredients;
    private OnIngredientSelectionListener onIngredientSelectionListener;
    private boolean isSuggestion;

    /**
     * The list starts as an empty ArrayList, so getItemCount returns 0 until updateIngredients
     * supplies data.
     */
    Adapter_IngredientSuggestion(Activity activity, boolean isSuggestion, OnIngredientSelectionListener onIngredientSelectionListener) {
        mLayoutInflater = LayoutInflater.from(activity);
        ctx = activity;
        m_Activity = activity;
        this.ingredients = new ArrayList<>();
        this.onIngredientSelectionListener = onIngredientSelectionListener;
        this.isSuggestion = isSuggestion;
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        TextView nameText;

        SuggestionViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_ingredient_name);
            thumbImage = itemView.findViewById(R.id.img_ingredient);
        }
    }

    /**
     * Each map is expected to hold "name" and "img_thumb". The position and map are captured when
     * the row is bound, and the listener receives exactly those values on a tap.
     */
    private void handleIngredients(SuggestionViewHolder holder, final int position) {
        final HashMap ingredient = ingredients.get(position);
        String name = (String) ingredient.get("name");
        holder.nameText.setText(name);
        ImageLoader.LoadImage(
                m_Activity,
                holder.thumbImage,
                ingredient.get("img_thumb"),
                R.drawable.ingredients,
                false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.itemView.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.image_click));
                onIngredientSelectionListener.onIngredientSelected(position, ingredient);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ingredients != null ? ingredients.size() : 0 ;
    }

    /**
     * Replaces the held reference rather than copying it, then notifyDataSetChanged rebinds every
     * visible row. Later edits the caller makes to the same list show only after another notify.
     * Passing null is tolerated, since getItemCount then reports zero.
     */
    public void updateIngredients(ArrayList<HashMap<String,String>> ingredients) {
        this.ingredients = ingredients;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionViewHolder holder, int position) {
        handleIngredients(holder , position);
    }

    @NonNull
    @Override
    public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Both layouts must provide tv_ingredient_name and img_ingredient, because
        // SuggestionViewHolder looks them up and handleIngredients writes to them without checks.
        int layoutId = isSuggestion ? R.layout.c_ingredient_chibepazam_picker : R.layout.c_ingredient_chibepazam;
        View view = mLayoutInflater.inflate(layoutId, viewGroup, false);
        return new SuggestionViewHolder(view);
    }

    public interface OnIngredientSelectionListener {
        void onIngredientSelected(int position, HashMap ingredient);
    }

    public interface IngredientsCallback {
        void onSuccess(ArrayList ingredients);
        void onFailed(String errorMessage);
    }
}

/*
 * Wraps an ad row view and caches its R.id.adbox group so ad binding code can reach it without
 * another lookup.
 */
package ir.zendatia.papillon.papillonchef;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class AdViewHolder extends RecyclerView.ViewHolder {
    ViewGroup adBox;

    AdViewHolder(View itemView) {
        super(itemView);
        adBox = itemView.findViewById(R.id.adbox);
    }
}

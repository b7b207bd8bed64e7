/*
 * Lists places, each with a title, an optional address and an image, and reports the tapped Place
 * to a listener. The list passed to the constructor is kept by reference. updatePlaces swaps in a
 * new list, and addPlaces appends to the current one; both then rebind every row. A click handler
 * is attached to each row on every bind, and it reads the listener at click time, so a listener
 * set after binding still receives taps.
 */
package ir.zendatia.papillon.papillonchef.story.create;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.util3.ImageLoader;

import ja.burhanrashid52.photoeditor.R;

import java.util.ArrayList;

public class Adapter_PlaceSuggestion extends RecyclerView.Adapter<Adapter_PlaceSuggestion.PlaceViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<Place> mPlaces;

    private OnLocationSuggestionClickListener onLocationSuggestionClickListener;

    private Activity mActivity;

    public interface OnLocationSuggestionClickListener {
        void onPlaceSelected(Place place);

    }

    // Constructor
    Adapter_PlaceSuggestion(Activity activity,Context context, @NonNull ArrayList<Place> places) {
        mActivity = activity;
        inflater = LayoutInflater.from(context);
        // Not copied: addPlaces later appends to this same list object, so the caller's list grows
        // too.
        mPlaces = places;
    }

    @NonNull
    @Override
    public PlaceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(ir.zendatia.papillon.papillonchef.R.layout.story_create_location_suggest_item_list,
                parent, false);
        return new PlaceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaceViewHolder holder, int position) {
        final Place place = mPlaces.get(position);
        holder.titleView.setText(place.title);
        // A null or empty address hides the row's address view. Both branches set visibility,
        // because a recycled row may still carry the state it had for the previous place.
        if (place.address != null && !place.address.equals("")) {
            holder.addressView.setText(place.address);
            holder.addressView.setVisibility(View.VISIBLE);
        } else {
            holder.addressView.setVisibility(View.GONE);
        }
        // The fallback drawable comes from the photoeditor library's R class, which is imported
        // here. The layout and view ids use the app's fully qualified R instead.
        ImageLoader.LoadImage(mActivity, holder.imageView, place.pic, R.drawable.story_location, true);

        // Captures this row's Place at bind time, so a tap reports the place bound to the row, not
        // a position looked up later.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLocationSuggestionClickListener != null) {
                    onLocationSuggestionClickListener.onPlaceSelected(place);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPlaces.size();
    }

    class PlaceViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, addressView;
        ImageView imageView;

        public PlaceViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ir.zendatia.papillon.papillonchef.R.id.tv_place_title);
            addressView = itemView.findViewById(ir.zendatia.papillon.papillonchef.R.id.tv_place_address);
            imageView = itemView.findViewById(ir.zendatia.papillon.papillonchef.R.id.img_place);
        }
    }

    /**
     * Replaces the reference outright, so any later addPlaces appends to this new list.
     */
    public void updatePlaces(ArrayList<Place> places) {
        mPlaces = places;
        notifyDataSetChanged();
    }

    /**
     * No deduplication is done: a place already in the list shows twice if it is added again.
     */
    public void addPlaces(ArrayList<Place> places) {
        mPlaces.addAll(places);
        notifyDataSetChanged();
    }

    public void setOnLocationSuggestionClickListener(OnLocationSuggestionClickListener onLocationSuggestionClickListener) {
        this.onLocationSuggestionClickListener = onLocationSuggestionClickListener;
    }
}

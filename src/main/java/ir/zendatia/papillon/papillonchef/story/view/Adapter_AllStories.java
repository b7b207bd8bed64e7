/*
 * Binds StoryGridItem objects to grid cells inflated from story_view_all_story. Each cell shows an
 * image, the item's c text and a check box that mirrors its e flag. A tap on the cell or on the
 * box runs the same toggle. The toggle flips e on the shared item, redraws the box and calls the
 * listener's a with the item, the new flag and this adapter's fragmentType.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.tapsell.plus.StoryGridItem;
import ir.tapsell.plus.StorySelectionListener;

import java.util.ArrayList;

/**
 * Grid of a user's stories in Ac_AllStories. A story's e flag is its selection: a tap flips it and
 * tells the listener, which keeps the activity's selected list and the other tab in step.
 */
public class Adapter_AllStories extends RecyclerView.Adapter<Adapter_AllStories.StoryViewHolder> {

    private final LayoutInflater inflater;
    private final Ac_AllStories activity;
    /**
     * Held, not copied, so the caller and this adapter share the same list and item objects.
     * Flipping e here changes the item the caller holds. Items added or removed elsewhere appear
     * only after the adapter is notified.
     */
    private final ArrayList<StoryGridItem> stories;
    /**
     * Passed back unchanged on each tap, so the listener can tell which adapter the tap came from.
     */
    private final int fragmentType;
    private final StorySelectionListener storySelectedListener;

    Adapter_AllStories(Ac_AllStories activity, ArrayList<StoryGridItem> stories, int fragmentType, StorySelectionListener storySelectedListener) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.stories = stories;
        this.fragmentType = fragmentType;
        this.storySelectedListener = storySelectedListener;
    }

    @NonNull
    @Override
    public StoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StoryViewHolder(inflater.inflate(R.layout.story_view_all_story, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StoryViewHolder holder, int position) {
        StoryGridItem story = stories.get(position);
        ImageLoader.LoadImage(activity, holder.storyImage, story.b, R.drawable.defpic, true);
        holder.date.setText(story.c);
        // setChecked does not fire click listeners, so restoring a recycled holder's box here
        // cannot set off a toggle.
        holder.selected.setChecked(story.e);
        // A new lambda on each bind, because it captures this position's story. When the box
        // itself is clicked it has already flipped its own state; setChecked(story.e) then sets it
        // to the flipped flag, so the box and the item still agree.
        View.OnClickListener toggle = v -> {
            story.e = !story.e;
            holder.selected.setChecked(story.e);
            storySelectedListener.a(story, story.e, fragmentType);
        };
        holder.itemView.setOnClickListener(toggle);
        holder.selected.setOnClickListener(toggle);
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    static class StoryViewHolder extends RecyclerView.ViewHolder {
        ImageView storyImage;
        TextView date;
        CheckBox selected;

        StoryViewHolder(@NonNull View itemView) {
            super(itemView);
            storyImage = itemView.findViewById(R.id.img_story_main);
            date = itemView.findViewById(R.id.tv_date);
            selected = itemView.findViewById(R.id.radio_check_box_story);
        }
    }
}

/*
 * Lists the video qualities the activity supplies, one row each, and puts a check icon on the
 * entry whose isCurrent is true. Tapping a row whose quality is not current asks the hosting
 * Ac_Picture to bind that quality to its player. Every tap then dismisses the bottom sheet that
 * owns this adapter. The adapter keeps the caller's list reference and reads isCurrent from it on
 * each bind, so the check mark shows whatever the list holds at bind time.
 */
package ir.zendatia.papillon.papillonchef.util2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.Ac_Picture;
import ir.zendatia.papillon.papillonchef.R;
import ir.tapsell.plus.VideoQuality;

import java.util.List;

public class VideoQualityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<VideoQuality> infoList;
    private Activity activity;
    private VideoQualitySelectionBottomSheet qualitySelectionBottomSheet;
    /**
     * Holds the position of the last tapped row whose quality was not current.
     */
    private int wichselected;

    public VideoQualityAdapter(List<VideoQuality> infoList, Activity activity,
            VideoQualitySelectionBottomSheet qualitySelectionBottomSheet) {
        this.infoList = infoList;
        this.activity = activity;
        this.qualitySelectionBottomSheet = qualitySelectionBottomSheet;
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns QualityViewHolder.
        QualityViewHolder qualityHolder = (QualityViewHolder) holder;

        //set quality text
        qualityHolder.textView.setText(infoList.get(position).getQuality());


        // The icon must be cleared explicitly for non-current rows, because a recycled holder
        // could still show the check from the row it last displayed.
        if (infoList.get(position).isCurrent()) {
            qualityHolder.check.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_check_black_24dp));
        } else {
            qualityHolder.check.setImageDrawable(null);
        }


        qualityHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already-current quality skips rebinding. The activity passed in must
                // be an Ac_Picture or this cast throws. The position is the one captured when the
                // row was bound.
                if (!infoList.get(position).isCurrent()) {
                    ((Ac_Picture) activity).video_bindNewVideoToPlayer(infoList.get(position));
                    wichselected = position;
                }
                // Dismissal runs on every tap, whether or not a new quality was bound.
                qualitySelectionBottomSheet.dismiss();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_quality_item, parent, false);
        return new QualityViewHolder(view);
    }

    public class QualityViewHolder extends RecyclerView.ViewHolder {


        TextView textView;
        ImageView check;

        public QualityViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.quality_item_text);
            check = itemView.findViewById(R.id.image_selected);

        }
    }
}

/*
 * Bottom sheet that shows the quality list. setupDialog inflates video_bs and fills its
 * RecyclerView with a VideoQualityAdapter over the list returned by the hosting Ac_Picture. It
 * also hooks a callback into the sheet's BottomSheetBehavior so that dragging the sheet fully
 * hidden dismisses the fragment. The host activity must be an Ac_Picture, or the casts here and in
 * the adapter throw.
 */
package ir.zendatia.papillon.papillonchef.util2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.zendatia.papillon.papillonchef.Ac_Picture;
import ir.zendatia.papillon.papillonchef.R;
import ir.tapsell.plus.VideoQuality;

import java.util.List;

public class VideoQualitySelectionBottomSheet extends BottomSheetDialogFragment {

    /**
     * Without dismissing on STATE_HIDDEN, a sheet swiped off screen would leave the dialog
     * fragment open with nothing visible.
     */
    private BottomSheetBehavior.BottomSheetCallback
            mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with no parent; setContentView below places it inside the sheet container.
        View contentView = View.inflate(getContext(), R.layout.video_bs, null);
        dialog.setContentView(contentView);

        //init recycler view
        RecyclerView recyclerView = contentView.findViewById(R.id.quality_container);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);


        // The adapter receives the activity's list itself, so the rows show the current flags as
        // they stand when the sheet opens.
        List<VideoQuality> infoList = ((Ac_Picture) getActivity()).video_getInfoList();

        VideoQualityAdapter adapter = new VideoQualityAdapter(infoList, getActivity(), VideoQualitySelectionBottomSheet.this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Only works after setContentView, since before that contentView has no parent. The parent
        // is the sheet container, whose CoordinatorLayout params carry the behavior.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // The callback is attached only when the behavior really is a BottomSheetBehavior;
        // otherwise hiding relies on the dialog alone.
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }

    }
}

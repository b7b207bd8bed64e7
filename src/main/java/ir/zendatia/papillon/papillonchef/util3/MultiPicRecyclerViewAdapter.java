/*
 * Binds a list of pictures into rows of AspectRatioImageViewWithDoubleTap. When isUploadPic is
 * false, each row shows a remote URL loaded through ImageLoader, with defpic as the placeholder.
 * When it is true, each row shows a local Uri set directly on the view. Every row gets the same
 * OnSpecialClickListener, so long, single and double taps from any picture reach one handler.
 * Loading is tied to the fragment when one is given, and to the activity otherwise.
 */
package ir.zendatia.papillon.papillonchef.util3;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.util2.AspectRatioImageViewWithDoubleTap;
import ir.zendatia.papillon.papillonchef.util2.OnSpecialClickListener;

import java.util.ArrayList;

public class MultiPicRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final Activity activity;
    private final ArrayList<String> mPicsUrls;
    private final ArrayList<Uri> mPicsUris;
    private final boolean isUploadPic;
    private final Fragment fragment;
    private OnSpecialClickListener mOnSpecialClickListener;

    public MultiPicRecyclerViewAdapter(Activity activity, Fragment fragment, ArrayList<String> urls, ArrayList<Uri> uris,
                                       OnSpecialClickListener onSpecialClickListener, boolean isUploadPic) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.fragment = fragment;
        this.isUploadPic = isUploadPic;
        mOnSpecialClickListener = onSpecialClickListener;
        // A null listener is replaced by a do-nothing one, so onBindViewHolder can always attach a
        // listener without null checks.
        if (mOnSpecialClickListener == null) {
            mOnSpecialClickListener = new OnSpecialClickListener() {
                @Override
                public void onLongClick(MotionEvent e) {
                }

                @Override
                public void onSingleClick(MotionEvent e) {
                }

                @Override
                public void onDoubleClick(MotionEvent e) {
                }
            };
        }
        mPicsUrls = urls;
        mPicsUris = uris;
    }

    @Override
    public int getItemCount() {
        // The URL list wins whenever it is non-null. For example, urls null and uris of size 3
        // gives 3. The caller must pass the list that matches isUploadPic, because
        // onBindViewHolder reads mPicsUris in upload mode and mPicsUrls otherwise. Passing both as
        // null throws here.
        return mPicsUrls == null ? mPicsUris.size() : mPicsUrls.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder imageHolder = (ImageViewHolder) holder;
        // The listener is set on every bind because holders are recycled across positions.
        imageHolder.imageView.setOnSpecialClickListener(mOnSpecialClickListener);
        //bind Picture to Image View
        if (!isUploadPic) {
            // Loading through the fragment, when present, ties the request to the fragment rather
            // than to the whole activity.
            if (fragment != null) {
                ImageLoader.LoadImage(fragment, imageHolder.imageView, mPicsUrls.get(position), R.drawable.defpic, false);
            } else {
                ImageLoader.LoadImage(activity, imageHolder.imageView, mPicsUrls.get(position), R.drawable.defpic, false);
            }
        } else {
            imageHolder.imageView.setImageURI(mPicsUris.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MultiPicRecyclerViewAdapter.ImageViewHolder(inflater.inflate(R.layout.multi_pic_item, parent, false));
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    private static class ImageViewHolder extends RecyclerView.ViewHolder {

        AspectRatioImageViewWithDoubleTap imageView;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.multi_pic_image_view);
        }
    }
}

/*
 * The Builder keeps the listener, the image limit and the peek height, and create passes that same
 * builder to a new fragment; the fragment reads the images from the media store when it builds its
 * grid view and applies the peek height when it starts, so a sheet without a builder shows an
 * empty grid and closes.
 */
package gun0912.tedbottompicker;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for TedBottomPicker (gun0912.tedbottompicker), which no registry serves: a bottom sheet
 * with a grid of the device's images, newest first; a tap hands the picked image's Uri to the
 * listener and closes the sheet. It draws no camera tile, gallery tile or title.
 */
public class TedBottomPicker extends BottomSheetDialogFragment {

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    public static class Builder {
        private final Context context;
        private OnImageSelectedListener listener;
        private int previewMaxCount = -1;
        private int peekHeight = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnImageSelectedListener(OnImageSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        /** A count below 1 shows every image. */
        public Builder setPreviewMaxCount(int previewMaxCount) {
            this.previewMaxCount = previewMaxCount;
            return this;
        }

        public Builder showCameraTile(boolean show) {
            return this;
        }

        public Builder showGalleryTile(boolean show) {
            return this;
        }

        public Builder showTitle(boolean show) {
            return this;
        }

        /** Height in pixels of the sheet when it opens. */
        public Builder setPeekHeight(int peekHeight) {
            this.peekHeight = peekHeight;
            return this;
        }

        public TedBottomPicker create() {
            TedBottomPicker picker = new TedBottomPicker();
            picker.builder = this;
            return picker;
        }
    }

    private Builder builder;

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, "TedBottomPicker");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the sheet has lost its listener: it closes.
        if (builder == null)
            dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView grid = new RecyclerView(inflater.getContext());
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));
        grid.setAdapter(new ImageAdapter(builder == null ? new ArrayList<>() : loadImages()));
        return grid;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (builder != null && builder.peekHeight > 0 && getDialog() instanceof BottomSheetDialog)
            ((BottomSheetDialog) getDialog()).getBehavior().setPeekHeight(builder.peekHeight);
    }

    private List<Uri> loadImages() {
        List<Uri> uris = new ArrayList<>();
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = requireContext().getContentResolver().query(collection,
                new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()
                    && (builder.previewMaxCount < 1 || uris.size() < builder.previewMaxCount)) {
                uris.add(ContentUris.withAppendedId(collection, cursor.getLong(0)));
            }
        } catch (SecurityException e) {
            // No permission to read the images: the grid stays empty.
        }
        return uris;
    }

    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Uri> uris;

        ImageAdapter(List<Uri> uris) {
            this.uris = uris;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : ViewGroup.LayoutParams.WRAP_CONTENT;
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Uri uri = uris.get(position);
            Glide.with(TedBottomPicker.this).load(uri).into((ImageView) holder.itemView);
            holder.itemView.setOnClickListener(v -> {
                if (builder.listener != null)
                    builder.listener.onImageSelected(uri);
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return uris.size();
        }
    }
}

package ir.tapsell.plus;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the multi-picture picker library's entry point and its selection builder (not
 * served by any registry). It opens the system's document picker for the chosen picture types,
 * allowing several pictures when multi-select is on, and reads the picked Uris back from the
 * result. The system picker has no camera tile, count limits or thumbnail scale: those settings
 * are taken and not used.
 */
public final class MultiPicturePicker {

    private final Activity activity;
    private Set<PickerMimeType> types;
    private boolean multiSelect;

    private MultiPicturePicker(Activity activity) {
        this.activity = activity;
    }

    public static MultiPicturePicker c(Activity activity) {
        return new MultiPicturePicker(activity);
    }

    /** The picture types offered. */
    public MultiPicturePicker a(Set<PickerMimeType> types) {
        this.types = types;
        return this;
    }

    /** Whether several pictures may be picked. */
    public MultiPicturePicker a(boolean multiSelect) {
        this.multiSelect = multiSelect;
        return this;
    }

    /** Camera tile. */
    public MultiPicturePicker f(boolean showCamera) {
        return this;
    }

    /** Largest count. */
    public MultiPicturePicker d(int maxCount) {
        return this;
    }

    /** Smallest count. */
    public MultiPicturePicker e(int minCount) {
        return this;
    }

    /** Thumbnail scale. */
    public MultiPicturePicker g(float scale) {
        return this;
    }

    /** Image engine. */
    public MultiPicturePicker c(PickerImageEngine engine) {
        return this;
    }

    /** Opens the picker; its result comes back to the activity under requestCode. */
    public void b(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        if (types != null) {
            String[] mimeTypes = new String[types.size()];
            int i = 0;
            for (PickerMimeType type : types) {
                mimeTypes[i++] = type.mimeType;
            }
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiSelect);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The picked Uris of a picker result, in the order picked. */
    public static List<Uri> f(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }
}

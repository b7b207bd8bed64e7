package ir.tapsell.plus;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the multi-picture picker library's media type (not served by any registry): the
 * picture types the picker may offer, with the mime type each stands for.
 */
public enum PickerMimeType {
    JPEG("image/jpeg"),
    PNG("image/png"),
    BMP("image/x-ms-bmp");

    final String mimeType;

    PickerMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public static Set<PickerMimeType> of(PickerMimeType type, PickerMimeType... rest) {
        return EnumSet.of(type, rest);
    }
}

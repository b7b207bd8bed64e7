/*
 * Adapts an AttributionInfo into the ads library's NativeAd.AdChoicesInfo. The constructor reads
 * the text and images once and keeps them, so later getters make no remote calls. A
 * RemoteException is logged and never thrown: a failed text read leaves empty text, and a failed
 * image read keeps whatever images were gathered before it.
 */
package ir.tapsell.plus;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.ArrayList;
import java.util.List;

public final class AdChoicesInfoWrapper extends NativeAd.AdChoicesInfo {
    private final AttributionInfo delegate;
    private final List images;
    private String text;

    public AdChoicesInfoWrapper(AttributionInfo info) {
        this.images = new ArrayList();
        this.delegate = info;
        try {
            this.text = info.getText();
        } catch (RemoteException e) {
            ClientLogger.logError("", e);
            this.text = "";
        }

        try {
            // Items that are not IBinder objects leave image null and are skipped. A binder first
            // resolves to a local NativeAdImage. If no local one is found, it is wrapped in a
            // NativeImageProxy.
            for (Object item : info.getImages()) {
                NativeAdImage image = null;
                if (item instanceof IBinder) {
                    IBinder binder = (IBinder) item;
                    IInterface local = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdImage");
                    if (local instanceof NativeAdImage) {
                        image = (NativeAdImage) local;
                    } else {
                        image = new NativeImageProxy(binder);
                    }
                }

                if (image != null) {
                    this.images.add(new NativeImageWrapper(image));
                }
            }
        } catch (RemoteException e) {
            ClientLogger.logError("", e);
        }
    }

    @Override
    public final List getImages() {
        // Returns the internal list itself, so the caller sees, and can change, the stored images.
        return this.images;
    }

    @Override
    public final CharSequence getText() {
        return this.text;
    }
}

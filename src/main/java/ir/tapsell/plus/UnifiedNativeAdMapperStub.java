/*
 * Server side of the IUnifiedNativeAdMapper binder interface. A subclass supplies the getters and
 * actions, and dispatchTransaction maps each incoming transaction code to one of them. For each
 * handled code it writes a no-exception marker and then any result into the reply parcel.
 * asInterface returns a local instance when the binder is in this process and otherwise wraps the
 * binder in a UnifiedNativeAdMapperProxy.
 */
package ir.tapsell.plus;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zzdq;

import java.util.List;

public abstract class UnifiedNativeAdMapperStub extends AbstractBinderStub implements IUnifiedNativeAdMapper {
    public UnifiedNativeAdMapperStub() {
        // asInterface uses the same descriptor string for its local lookup.
        super("com.google.android.gms.ads.internal.mediation.client.IUnifiedNativeAdMapper");
    }

    public static IUnifiedNativeAdMapper asInterface(IBinder iBinder) {
        // A null binder gives null instead of a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.mediation.client.IUnifiedNativeAdMapper");
        // A local object registered under this descriptor is returned directly, with no parceling;
        // any other binder is wrapped.
        return queryLocalInterface instanceof IUnifiedNativeAdMapper ? (IUnifiedNativeAdMapper) queryLocalInterface : new UnifiedNativeAdMapperProxy(iBinder);
    }

    @Override
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        // Handled codes run from 2 to 25. Code 1, codes below it and codes above 25 fall to
        // default and return false, which reports the code as unhandled.
        switch (i) {
            case 2:
                String headline = getHeadline();
                // Every case writes the no-exception marker before its value, so readers must take
                // the marker first and then the payload.
                parcel2.writeNoException();
                parcel2.writeString(headline);
                return true;
            case 3:
                List images = getImages();
                parcel2.writeNoException();
                // Images go out through writeList, so each element must be a type that
                // Parcel.writeList can write.
                parcel2.writeList(images);
                return true;
            case 4:
                String body = getBody();
                parcel2.writeNoException();
                parcel2.writeString(body);
                return true;
            case 5:
                GassClearcutInterface icon = getIcon();
                parcel2.writeNoException();
                // Interface results go out through ParcelHelper.writeStrongInterface rather than a
                // direct parcel write.
                ParcelHelper.writeStrongInterface(parcel2, icon);
                return true;
            case 6:
                String callToAction = getCallToAction();
                parcel2.writeNoException();
                parcel2.writeString(callToAction);
                return true;
            case 7:
                String advertiser = getAdvertiser();
                parcel2.writeNoException();
                parcel2.writeString(advertiser);
                return true;
            case 8:
                // The star rating is sent as a double, so readers must use readDouble to stay
                // aligned.
                double starRating = getStarRating();
                parcel2.writeNoException();
                parcel2.writeDouble(starRating);
                return true;
            case 9:
                String store = getStore();
                parcel2.writeNoException();
                parcel2.writeString(store);
                return true;
            case 10:
                String price = getPrice();
                parcel2.writeNoException();
                parcel2.writeString(price);
                return true;
            case 11:
                zzdq videoController = getVideoController();
                parcel2.writeNoException();
                ParcelHelper.writeStrongInterface(parcel2, videoController);
                return true;
            case 12:
                // Code 12 calls no method and always replies with a null interface.
                parcel2.writeNoException();
                ParcelHelper.writeStrongInterface(parcel2, null);
                return true;
            case 13:
                RemoteObjectWrapper adChoicesContent = getAdChoicesContent();
                parcel2.writeNoException();
                ParcelHelper.writeStrongInterface(parcel2, adChoicesContent);
                return true;
            case 14:
                RemoteObjectWrapper mediaView = getMediaView();
                parcel2.writeNoException();
                ParcelHelper.writeStrongInterface(parcel2, mediaView);
                return true;
            case 15:
                RemoteObjectWrapper originalAd = getOriginalNativeAd();
                parcel2.writeNoException();
                ParcelHelper.writeStrongInterface(parcel2, originalAd);
                return true;
            case 16:
                Bundle extras = getExtras();
                parcel2.writeNoException();
                // Extras go out through ParcelHelper.writeParcelable, unlike the interface-typed
                // results.
                ParcelHelper.writeParcelable(parcel2, extras);
                return true;
            case 17:
                boolean overrideClickHandling = getOverrideClickHandling();
                parcel2.writeNoException();
                int i3 = ParcelHelper.initMarker;
                // Booleans are sent as an int: 1 for true, 0 for false.
                parcel2.writeInt(overrideClickHandling ? 1 : 0);
                return true;
            case 18:
                boolean overrideImpressionRecording = getOverrideImpressionRecording();
                parcel2.writeNoException();
                int i4 = ParcelHelper.initMarker;
                parcel2.writeInt(overrideImpressionRecording ? 1 : 0);
                return true;
            case 19:
                // Action codes 19 to 22 return nothing, so their reply holds only the no-exception
                // marker.
                recordImpression();
                parcel2.writeNoException();
                return true;
            case 20:
                // The binder argument is read and converted with
                // RemoteObjectWrapper.Stub.asInterface. ParcelHelper.enforceNoDataAvail runs after
                // the last read and before the action.
                RemoteObjectWrapper clickedView = RemoteObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                ParcelHelper.enforceNoDataAvail(parcel);
                handleClick(clickedView);
                parcel2.writeNoException();
                return true;
            case 21:
                // Three binders are read in a fixed order: the tracked view, the clickable views,
                // then the non-clickable views. Changing this order would pass each object to the
                // wrong parameter.
                RemoteObjectWrapper trackedView = RemoteObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                RemoteObjectWrapper clickableViews = RemoteObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                RemoteObjectWrapper nonClickableViews = RemoteObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                ParcelHelper.enforceNoDataAvail(parcel);
                trackViews(trackedView, clickableViews, nonClickableViews);
                parcel2.writeNoException();
                return true;
            case 22:
                RemoteObjectWrapper untrackedView = RemoteObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                ParcelHelper.enforceNoDataAvail(parcel);
                untrackView(untrackedView);
                parcel2.writeNoException();
                return true;
            case 23:
                // Codes 23 to 25 send floats through writeFloat, unlike the star rating, which is
                // sent as a double.
                float aspectRatio = getMediaContentAspectRatio();
                parcel2.writeNoException();
                parcel2.writeFloat(aspectRatio);
                return true;
            case 24:
                float duration = getDuration();
                parcel2.writeNoException();
                parcel2.writeFloat(duration);
                return true;
            case 25:
                float currentTime = getCurrentTime();
                parcel2.writeNoException();
                parcel2.writeFloat(currentTime);
                return true;
            default:
                return false;
        }
    }
}

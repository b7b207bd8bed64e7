/*
 * Obtains a rewarded-ad service from a remotely loaded creator. It wraps the context, asks the
 * creator for a binder, and returns either the in-process interface or a proxy around that binder.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzcbq;

public final class RewardedAdCreator {
    public static final RewardedAdService createRewardedAd(Context context, String str, AdapterCreatorService adapterCreator) {
        WrappedObject wrappedContext = ObjectWrappers.wrap(context);
        Exception e;
        try {
            // Ask the remote creator for a binder of a new rewarded ad
            IBinder binder = ((RewardedAdCreatorService) RemoteCreatorLoader.load(context,
                    "com.google.android.gms.ads.rewarded.ChimeraRewardedAdCreatorImpl", RewardedAdCreatorFactory.INSTANCE))
                    .newRewardedAd(wrappedContext, str, adapterCreator, 234310000);
            // A null binder means no ad was created, and the caller receives null.
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.rewarded.client.IRewardedAd");
            // If the binder lives in this process, its local interface is used directly. Otherwise
            // calls go through the proxy.
            if (queryLocalInterface instanceof RewardedAdService) {
                return (RewardedAdService) queryLocalInterface;
            }
            return new RewardedAdServiceProxy(binder);
        } catch (zzcbq e4) {
            e = e4;
        } catch (RemoteException e5) {
            e = e5;
        }
        // Both a load failure and a RemoteException end here. The error is logged and null is
        // returned rather than thrown.
        Logger3.error("#007 Could not call remote method.", e);
        return null;
    }
}

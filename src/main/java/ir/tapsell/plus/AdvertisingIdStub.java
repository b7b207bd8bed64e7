/*
 * Converts a binder into an AdvertisingIdService: null gives null, a local object that already
 * implements the interface is returned as is, and any other binder is wrapped in an
 * AdvertisingIdServiceProxy.
 */
package ir.tapsell.plus;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdStub extends BinderStub implements AdvertisingIdService {

	public static AdvertisingIdService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}

		IInterface iInterface = obj.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
		return iInterface instanceof AdvertisingIdService ? (AdvertisingIdService) iInterface : new AdvertisingIdServiceProxy(obj);
	}
}

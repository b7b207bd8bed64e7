/*
 * Wraps an IBinder as a proxy, giving InterfaceProxy the location-callback interface descriptor
 * string at construction.
 */
package ir.tapsell.plus;

import android.os.IBinder;

public final class LocationCallbackStub2 extends InterfaceProxy implements LocationCallbackApi {
    LocationCallbackStub2(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.ILocationCallback");
    }

    @Override // ir.tapsell.plus.LocationCallbackApi
    public final void onLocationAvailability() {
        throw null;
    }
}

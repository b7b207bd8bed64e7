/*
 * Receives location callback transactions over Binder for the ILocationCallback interface and
 * routes each transaction code to one of the callback methods. toCallback turns a raw IBinder into
 * a LocationCallbackInterface. It reuses the local implementation when the binder lives in this
 * process and otherwise wraps it in a LocationCallbackStub2 proxy.
 */
package ir.tapsell.plus;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

/** Binder stub that dispatches incoming location callback transactions. */
public abstract class LocationCallbackStub extends BinderStub implements LocationCallbackInterface {
  public static LocationCallbackInterface toCallback(IBinder binder) {
    IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.location.ILocationCallback");
    // queryLocalInterface yields null for a remote binder, so the instanceof test fails and the
    // proxy is created.
    if (iInterface instanceof LocationCallbackInterface) {
      return (LocationCallbackInterface) iInterface;
    }
    return new LocationCallbackStub2(binder);
  }

  public LocationCallbackStub() {
    super("com.google.android.gms.location.ILocationCallback");
  }

  @Override
  protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
    // Code 1 carries a LocationResult, code 2 a LocationAvailability, and code 3 no payload; any
    // other code returns false to report the transaction as unhandled.
    switch (code) {
      case 1:
        LocationResult locationResult = (LocationResult) ParcelReader.readParcelable(data, LocationResult.CREATOR);
        ParcelReader.finishReading(data);
        onLocationResult(locationResult);
        break;
      case 2:
        LocationAvailability locationAvailability = (LocationAvailability) ParcelReader.readParcelable(data, LocationAvailability.CREATOR);
        ParcelReader.finishReading(data);
        onLocationAvailability(locationAvailability);
        break;
      case 3:
        onRemoved();
        break;
      default:
        return false;
    }
    return true;
  }
}

/*
 * Keeps the device's last known location as JSON in the "utils" shared preferences and refreshes
 * it in the background. getLastKnownLocation builds a throwaway instance whose constructor may
 * start a fetch, then returns whatever JSON is already stored, so a fetch started by this call
 * only shows up on a later call. A fetch starts only when the network is connected, the "ilrc"
 * in-progress flag is unset, and either fresh is true or five minutes have passed since the last
 * save. With coarse permission, the fused provider's last location is reverse-geocoded and stored
 * with a timestamp, and the permission-missing, completion and failure paths clear the flag.
 */
package ir.zendatia.papillon.papillonchef.util3;

import ir.zendatia.papillon.papillonchef.Logger;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import ir.zendatia.papillon.papillonchef.NetUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLocationManager {

    public static final String ADDRESS_COUNTRY_NAME = "country_name";
    public static final String ADDRESS_ADMIN_AREA = "admin_area";
    public static final String ADDRESS_LOCALITY = "locality";
    public static final String ADDRESS_THOROUGHFARE = "thoroughfare";

    private Context context;

    /**
     * Only set when the network is connected, and only written to preferences after a location is
     * stored, so the saved timestamp marks when the request began rather than when the fix was
     * taken.
     */
    private long lastLocationTime;
    /**
     * When true and the context is an Activity, a missing coarse permission triggers the system
     * prompt instead of silently giving up.
     */
    private boolean promptPermission;

    /**
     * All work happens here. Once construction ends, the instance stays reachable only through the
     * task listeners registered in fetchLastLocation.
     */
    private MyLocationManager(Context context, boolean fresh, boolean promptPermission) {
        try {
            this.context = context;
            this.promptPermission = promptPermission;
            if(NetUtil.isConnected(context)){
                lastLocationTime = Calendar.getInstance().getTimeInMillis();
                // 5*60*1000 is 300000 ms; a save at 10:00:00 followed by a call at 10:04:00 gives
                // 240000, so no fetch runs unless fresh is set. On the first run the stored time
                // defaults to 0, so the difference is always large enough.
                if( (lastLocationTime - getLastLocationTime(context) > 5*60*1000 || fresh) && !isLocationRequested(context)) {
                    // The flag is set before requesting so that further calls during the
                    // asynchronous fetch skip starting another one.
                    setLocationRequested(context, true);
                    requestLocation();
                }
            }
        }
        catch (Exception e){
            Logger.recordException(e);
        }
    }

    private void requestLocation(){
        try {
            if ( lacksCoarseLocationPermission() ) {
                // No fetch follows, with or without a prompt, so the flag is cleared here. The grant
                // result under request code 1 goes to the activity and does not restart the fetch.
                setLocationRequested(context ,false);
                if(promptPermission && context instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
            } else {
                fetchLastLocation();
            }
        }
        catch (Exception e){
            Logger.recordException(e);
        }
    }

    /**
     * Coarse permission has already been checked in requestLocation, the only caller.
     */
    @SuppressLint("MissingPermission")
    private void fetchLastLocation() {
        FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        fusedLocationClient.getLastLocation()
                .addOnCompleteListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        try {
                            // A successful task can still yield null when the provider has no
                            // cached location; that case only clears the flag and keeps the old
                            // stored JSON.
                            if (task.isSuccessful() && task.getResult() != null) {
                                Logger.logTag("LocationManager","isSuccessful");

                                MyLocationManager.this.saveLocation(task.getResult());
                            } else {
                                Logger.logTag("LocationManager","onNoLocationFound");
                                setLocationRequested(context,false);
                            }
                        }
                        catch (Exception e){
                            Logger.logSilently(e);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        try {
                            Logger.logTag("LocationManager","onFailure");
                            setLocationRequested(context,false);
                        }
                        catch (Exception e2){
                            Logger.logSilently(e2);
                        }
                    }
                });

    }

    private boolean lacksCoarseLocationPermission() {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null location skips storing but still clears the flag, so a later call can try again.
     */
    private void saveLocation(Location location){
        try {
            if(location!=null) {
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                float acc = location.getAccuracy();
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                JSONArray address = null;
                try {
                    // Asks for at most one address. An empty result still gives an empty "adrs"
                    // array, while a thrown error leaves address null and the key is then omitted.
                    List<Address> addressList = geocoder.getFromLocation(lat, lon, 1);
                    address = new JSONArray();
                    for(Address adr : addressList){
                        JSONObject obj = new JSONObject();
                        obj.put(ADDRESS_COUNTRY_NAME,adr.getCountryName());
                        obj.put(ADDRESS_ADMIN_AREA,adr.getAdminArea());
                        obj.put(ADDRESS_LOCALITY,adr.getLocality());
                        obj.put(ADDRESS_THOROUGHFARE,adr.getThoroughfare());
                        address.put(obj);
                    }
                } catch (Exception e) {
                    Logger.recordException(e);
                    address = null;
                }
                // The timestamp is saved only here, so failed or empty fetches do not hold back
                // the next attempt for five minutes.
                saveLocationJson(context,getLocationJSONObject(lat,lon,acc,address, getPermissionLevel()));
                saveLastLocationTime(context,lastLocationTime);
            }
            setLocationRequested(context,false);
        }
        catch (Exception e){
            Logger.recordException(e);
        }
    }

    /**
     * Returns 1 for fine location, 0 for coarse only, and -1 when neither is granted or the check
     * throws; the value is stored under "isf".
     */
    private int getPermissionLevel() {
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                return 1;
            }
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                return 0;
            }
        }
        catch (Exception e){
            Logger.recordException(e);

        }
        return -1;
    }

    /**
     * The "ilrc" flag lives in preferences rather than in the instance because each call creates a
     * new instance and the flag must be seen across them.
     */
    private static void setLocationRequested(Context context,boolean isLocationRequested){
        try {
            SharedPreferences preferences1 = context.getSharedPreferences("utils", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences1.edit();
            editor.putBoolean("ilrc", isLocationRequested);
            editor.apply();
        }
        catch (Exception e){
            Logger.recordException(e);
        }
    }

    private static boolean isLocationRequested(Context context){
        SharedPreferences preferences1 = context.getSharedPreferences("utils", Context.MODE_PRIVATE);
        return preferences1.getBoolean("ilrc",false);
    }

    /**
     * Defaults to 0 when no location has ever been saved, which makes the five-minute check in the
     * constructor pass.
     */
    private static Long getLastLocationTime(Context context){
        try{
            SharedPreferences preferences1 = context.getSharedPreferences("utils", Context.MODE_PRIVATE);
            return preferences1.getLong("last_time_location",0);
        }
        catch (Exception e){
            Logger.recordException(e);
        }
        return 0L;
    }

    private static void saveLastLocationTime(Context context, Long time){
        try {
            SharedPreferences preferences1 = context.getSharedPreferences("utils", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences1.edit();
            editor.putLong("last_time_location", time);
            editor.apply();
        }
        catch (Exception e){
            Logger.recordException(e);
        }
    }

    /**
     * Produces keys "lat", "lon", "acc", optional "adrs" and "isf". JSONObject.put rejects NaN or
     * infinite doubles by throwing, in which case null is returned.
     */
    public static JSONObject getLocationJSONObject(double lat,double lon,float acc,JSONArray address,int permissionLevel){
        try {
            JSONObject obj = new JSONObject();
            obj.put("lat", lat);
            obj.put("lon", lon);
            obj.put("acc", acc);
            if (address != null)
                obj.put("adrs", address);
            obj.put("isf", permissionLevel);
            return obj;
        }
        catch (Exception e){
            Logger.recordException(e);
        }
        return null;
    }

    /**
     * A null obj makes toString throw inside the try, so the previously stored JSON is left in
     * place.
     */
    private static void saveLocationJson(Context context,JSONObject obj){
        try {
            SharedPreferences preferences1 = context.getSharedPreferences("utils", Context.MODE_PRIVATE);
            preferences1.edit().putString("last_known_location",obj.toString()).apply();
        }
        catch (Exception e){
            Logger.recordException(e);
        }
    }


    /**
     * fresh bypasses the five-minute interval but not the in-progress flag. Returns null when
     * nothing has been stored yet or the stored string fails to parse.
     */
    public static JSONObject getLastKnownLocation(Context context,boolean fresh,boolean promptPermission){
        try {
            try{
                new MyLocationManager(context,fresh,promptPermission);
            }
            catch (Exception e){ Logger.recordException(e);}

            SharedPreferences preferences1 = context.getSharedPreferences("utils", Context.MODE_PRIVATE);
            String jsonObjectString = preferences1.getString("last_known_location",null);
            if(jsonObjectString==null)
                return null;
            return new JSONObject(jsonObjectString);
        }
        catch (Exception e){
            Logger.recordException(e);
        }
        return null;
    }
}

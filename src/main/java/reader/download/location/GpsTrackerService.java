/*
 * Looks up the last known location when built and on each getLocation call, preferring the network
 * provider and falling back to GPS, and caches it in lastLocation. Though it extends Service, it
 * is constructed directly with a Context, through which all lookups go. It registers itself for
 * updates, but its listener callbacks are empty, so the cache changes only inside getLocation.
 */
package reader.download.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class GpsTrackerService extends Service implements LocationListener {

    public Context context;
    public boolean gpsEnabled = false;
    public boolean networkEnabled = false;
    public boolean hasProvider = false;
    /**
     * Stays null until a provider reports a location; returned unchanged when permission is
     * missing or a lookup throws.
     */
    public Location lastLocation;
    public LocationManager locationManager;

    @SuppressLint("MissingPermission")
    public Location getLocation() {
        try {
            boolean permGranted =
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            // Without either permission no provider is queried and the enabled flags keep their
            // previous values.
            if (!permGranted) {
                return lastLocation;
            }

            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

            gpsEnabled =  locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gpsEnabled || networkEnabled) {
                // Only ever set to true, so a later call with both providers off still leaves it
                // true.
                hasProvider = true;

                if (networkEnabled) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    // Asks for updates at most every 60000 ms and 10 m of movement; they reach
                    // this object's empty callbacks.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 10, this);

                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null) {
                            lastLocation.getLatitude();
                            lastLocation.getLongitude();

                        }
                    }
                }
            }

            if (gpsEnabled) {
                // GPS is consulted only when no location is cached, so a location from an earlier
                // call suppresses it even if the network provider is now off.
                if (lastLocation == null) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, this);

                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (lastLocation != null) {
                            lastLocation.getLatitude();
                            lastLocation.getLongitude();

                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure from the provider calls is logged, and the cached location is still
            // returned.
            Log.e("GpsTrackerListener", ">>>>>>>>>>>>>>>>>>>>GPS ERROR: " + e.toString());
        }
        return lastLocation;
    }

    public GpsTrackerService(Context context) {
        this.context = context;
        getLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Service that waits for a location fix and stores it on a document head in the local database.
 * onCreate registers the listeners with the network and GPS providers, at most every 1000 ms and
 * 10 m. onStartCommand supplies the Head and DocInfo from the start intent's extras. On a fix, the
 * listener updates the head when DbComm's checkHeadForGPSFix returns false, then calls stopService
 * with IFC.intentGPS; onDestroy unregisters the listeners. The inner listener class shares the
 * service's head, docInfo and mContext fields.
 */
package si.garleno.supportclasses;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;

public class GPSPullService extends Service {
    /**
     * Set by onStartCommand; stays null when the start intent has no extras, and is passed to
     * DbComm as it is.
     */
    Head head;
    DocInfo docInfo;

    private static final String TAG = "GPS";
    private LocationManager mLocationManager = null;
    /**
     * Minimum time between updates in milliseconds and minimum distance in meters, used for every
     * provider registration.
     */
    private static final int LOCATION_INTERVAL = 1000;
    private static final float LOCATION_DISTANCE = 10;

    /**
     * Set to the service itself in onCreate; the listener uses it for permission checks.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * Non-static inner class, so it can reach the service's fields and stopService.
     */
    private class LocationListener implements android.location.LocationListener {
        Location mLastLocation;

        public LocationListener(String provider) {
            Log.e(TAG, "LocationListener " + provider);
            mLastLocation = new Location(provider);
        }//end constructor

        @Override
        public void onLocationChanged(Location location) {
            Log.e(TAG, "onLocationChanged: " + location);
            mLastLocation.set(location);
            // The block is entered only when both fine and coarse location permission are missing.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (checkAndRequestPermissions()) {
                    removeLocationUpdates();
                }
            }//end if

            //update the head with the GPS fix when the check fails
            try {
                // Any error while checking or updating the head is logged and swallowed, so the
                // stop call below still runs.
                DbComm db = new DbComm(getApplicationContext());
                if (!db.checkHeadForGPSFix(head, docInfo, location, getApplicationContext())) {
                    db.updateHeadWithGPSFix(head, location, getApplicationContext());
                }// end if
            } catch (Exception exNapaka) {
                Log.e(TAG, "Error in onLocationChanged - update-ing GPS fix on Head:" + exNapaka.toString() + "\n" + exNapaka.getMessage());
            }//end try-catch

            // Stops the service after the first fix it handles; if IFC.intentGPS is null, the
            // service stays registered and keeps receiving updates.
            if (IFC.intentGPS != null) stopService(IFC.intentGPS);
        }//end onLocationChanged

        @Override
        public void onProviderDisabled(String provider) {
            Log.e(TAG, "onProviderDisabled: " + provider);
        }//end onProviderDisabled

        @Override
        public void onProviderEnabled(String provider) {
            Log.e(TAG, "onProviderEnabled: " + provider);
        }//end onProviderEnabled

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e(TAG, "onStatusChanged: " + provider);
        }//end onStatusChanged
    }//end class

    /**
     * Index 0 listens to GPS and index 1 to the network provider; onCreate registers them by these
     * indexes.
     */
    private LocationListener[] mLocationListeners = new LocationListener[] {
            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.NETWORK_PROVIDER)
    };//end LocationListener[]

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }//end onBind

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.e(TAG, "onStartCommand");
            super.onStartCommand(intent, flags, startId);

            // With START_STICKY the system may restart the service with a null intent; getExtras
            // then throws, and the catch only logs it, leaving head and docInfo unchanged.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                head = (Head) extras.getSerializable("HEAD");
                docInfo = (DocInfo) extras.getSerializable("DOCINFO");
            }//end if
        } catch (Exception exNapaka) {
            Log.e(TAG, "Error in GPSPullService - onStartCommand: " + exNapaka + "\n" + exNapaka.getMessage());
        }//end try-catch

        return START_STICKY;
    }//end onStartCommand

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate");
        // Must come before the registrations below, which use mLocationManager.
        initializeLocationManager();
        mContext = this;
        try {
            // Each registration has its own try, so a missing permission (SecurityException) or a
            // missing provider (IllegalArgumentException) for one provider still lets the next
            // register.
            mLocationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[1]);
        } catch (SecurityException ex) {
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "network provider does not exist, " + ex.getMessage());
        }//end try-catch

        try {
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[0]);
        } catch (SecurityException ex) {
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "gps provider does not exist " + ex.getMessage());
        }//end try-catch

        try {
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[0]);
        } catch (SecurityException ex) {
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "gps provider does not exist " + ex.getMessage());
        }//end try-catch
    }//end onCreate

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        //stop receiving location updates once the service is gone
        removeLocationUpdates();
    }//end onDestroy

    /**
     * Returns true only when INTERNET, coarse and fine location are all granted; it collects the
     * missing ones but uses only whether that list is empty, and requests nothing.
     */
    public boolean checkAndRequestPermissions() {
        int internetPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.INTERNET);
        int locationPermissionCoarse30 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int locationPermissionFine30 = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (internetPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.INTERNET);
        }
        if (locationPermissionCoarse30 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (locationPermissionFine30 != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            return false;
        }
        return true;
    }//end checkAndRequestPermissions

    /**
     * Each removal has its own try, so one failure does not skip the other; does nothing if the
     * location manager was never obtained.
     */
    private void removeLocationUpdates() {
        if (mLocationManager != null) {
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    mLocationManager.removeUpdates(mLocationListeners[i]);
                } catch (Exception ex) {
                    Log.i(TAG, "fail to remove location listners, ignore", ex);
                }//end try-catch
            }//end for
        }//end if
    }//end removeLocationUpdates

    private void initializeLocationManager() {
        Log.e(TAG, "initializeLocationManager");
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }//end if
    }//end initializeLocationManager
}//end class

/*
 * Looks up a position once, when constructed: it takes the last fix already known to the GPS
 * provider, else to the network provider, and copies it into a UserLocation. When a Geocoder is
 * present it fills in the address from the first match, then saves the object through the app's
 * preference manager; with no fix nothing is saved and latitude and longitude stay 0. Callers read
 * canGetLocation and the getters afterwards, and can call showSettingsAlert to send the user to
 * the location settings.
 */
package com.fendato.whoreact.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.fendato.whoreact.AppController;
import com.fendato.whoreact.R;

import java.util.List;
import java.util.Locale;

/**
 * Reads the device's last known position when constructed, resolves its address with the
 * Geocoder (when the device has one) and stores the result with
 * MyPreferenceManager.StoreLocation, where the feed and upload code read it back.
 */
public class TrackGPS {

    private final Context mContext;
    /**
     * Becomes true once either provider is enabled, even if neither then has a known fix.
     */
    private boolean canGetLocation = false;
    private double latitude;
    private double longitude;
    private UserLocation mUserLocation = new UserLocation();

    public TrackGPS(Context context) {
        this.mContext = context;
        getLocation();
    }

    private void getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With both providers off, canGetLocation stays false and nothing is stored.
        if (!isGPSEnabled && !isNetworkEnabled) {
            return;
        }
        canGetLocation = true;

        Location location = null;
        try {
            if (isGPSEnabled) {
                // getLastKnownLocation returns only a cached fix and does not request a new one,
                // so it can be null on a device that has not located itself recently.
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // location permission not granted
            e.printStackTrace();
        }
        // Without a fix the method returns before storing, so no location is written by this call.
        if (location == null) {
            return;
        }

        latitude = location.getLatitude();
        longitude = location.getLongitude();
        mUserLocation.setLatitude(latitude);
        mUserLocation.setLongitude(longitude);

        if (Geocoder.isPresent()) {
            try {
                Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
                // getFromLocation is a blocking lookup, so the constructor waits for it on
                // whatever thread creates TrackGPS; only one result is asked for.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    // nonNull keeps UserLocation's fields non-null, as the geocoder returns null
                    // for parts it does not know.
                    mUserLocation.setCity(nonNull(address.getLocality()));
                    mUserLocation.setState(nonNull(address.getAdminArea()));
                    mUserLocation.setCountry(nonNull(address.getCountryName()));
                    mUserLocation.setCountryCode(nonNull(address.getCountryCode()));
                    mUserLocation.setPostCode(nonNull(address.getPostalCode()));
                    if (address.getMaxAddressLineIndex() >= 0) {
                        mUserLocation.setAddressLine(nonNull(address.getAddressLine(0)));
                    }
                }
            } catch (Exception e) {
                // no geocoding service reachable: keep the coordinates only
                e.printStackTrace();
            }
        }
        // Reached with the coordinates even when geocoding failed or found nothing, in which case
        // the address fields stay "".
        AppController.getInstance().getPrefManager().StoreLocation(mUserLocation);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public UserLocation GetUserLocation() {
        return mUserLocation;
    }

    /**
     * Asks the user to turn on location and opens the location settings on "Settings".
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(mContext.getResources().getString(R.string.GPS));
        alertDialog.setMessage(mContext.getResources().getString(R.string.LocationNotEnabled));
        alertDialog.setPositiveButton(mContext.getResources().getString(R.string.setting), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });
        alertDialog.setNegativeButton(mContext.getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}

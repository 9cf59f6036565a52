/*
 * Keeps one instance bound to the application context. Each setAddressCallback stores the callback
 * and starts a lookup: it picks the network provider if enabled, else GPS, and reports the last
 * known fix at once. It then requests updates through a listener that removes itself after the
 * first fix. Every reported fix goes through setLocation, which gives the coordinates and then,
 * when a geocoder exists, the first address.
 */
package com.example.lianpaienglish.Utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The device's position through Android's LocationManager. Setting a callback reports the last
 * known position at once (when there is one) and asks for a fresh one, reported when it comes;
 * the address is looked up with the Geocoder. The caller holds the location permissions.
 */
public class LocationUtils {
    private static LocationUtils instance;
    private Context mContext;
    private LocationManager locationManager;
    private AddressCallback addressCallback;

    private LocationUtils(Context context) {
        // The application context outlives any activity passed in, so the singleton holds no
        // screen.
        mContext = context.getApplicationContext();
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtils(context);
        }
        return instance;
    }

    public void setAddressCallback(AddressCallback addressCallback) {
        // Replaces any earlier callback; a fix already requested will report to the new one.
        this.addressCallback = addressCallback;
        getLocation();
    }

    private void getLocation() {
        String provider = null;
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        // With neither provider enabled, nothing is reported and the callback is never called.
        if (provider == null) {
            LOG.E("没有可用的定位");
            return;
        }
        try {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                setLocation(location);
            }
            // Zero time and distance ask for the first fix as soon as possible; the listener runs
            // on the main looper.
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            LOG.E("没有定位权限 " + e.getMessage());
        }
    }

    private void setLocation(Location location) {
        if (addressCallback == null) {
            return;
        }
        addressCallback.onGetLocation(location.getLatitude(), location.getLongitude());
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            // getFromLocation blocks until the lookup ends and runs on the calling thread;
            // IOException covers an unavailable network.
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                addressCallback.onGetAddress(addresses.get(0));
            }
        } catch (IOException e) {
            LOG.E("地址解析失败 " + e.getMessage());
        }
    }

    //收到一次新位置后停止更新
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Removing updates before reporting keeps it to one fix per setAddressCallback.
            locationManager.removeUpdates(this);
            setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public interface AddressCallback {
        void onGetAddress(Address address);

        void onGetLocation(double latitude, double longitude);
    }
}

// Robolectric host shadow for android.location.Geocoder. On a device a geocoding service answers
// reverse lookups; Robolectric's host has none. This one answers from the addresses the host
// knows (each with its position), nearest to the asked point first.
package com.renvonia.host;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowGeocodingService {
    private static final List<Address> known = new ArrayList<>();

    public static synchronized void addKnownAddress(Address address) {
        known.add(address);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> nearest;
        synchronized (ShadowGeocodingService.class) {
            nearest = new ArrayList<>(known);
        }
        nearest.sort(Comparator.comparingDouble(address -> {
            float[] meters = new float[1];
            Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), meters);
            return meters[0];
        }));
        return new ArrayList<>(nearest.subList(0, Math.min(maxResults, nearest.size())));
    }
}

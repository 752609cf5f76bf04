package com.lanvedex.outdoornavigation.map;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the platform's geocoding service behind android.location.Geocoder (a shadow, for
 * the tests that name it): a search by name answers the addresses that the test gave with
 * {@link #answer}, at most as many as asked for. (Robolectric's own shadow keeps its answers per
 * Geocoder object, and the app makes its own.)
 */
@Implements(Geocoder.class)
public class GeocoderAnswers {
    private static final List<Address> ANSWERS = new ArrayList<>();
    private static final List<String> QUERIES = new ArrayList<>();

    /** The addresses that the next searches find, each at a position with its first address line. */
    public static void answer(double... aLatLons) {
        ANSWERS.clear();
        QUERIES.clear();
        for (int i = 0; i < aLatLons.length; i += 2) {
            Address address = new Address(Locale.US);
            address.setLatitude(aLatLons[i]);
            address.setLongitude(aLatLons[i + 1]);
            address.setAddressLine(0, "Street " + (i / 2 + 1));
            ANSWERS.add(address);
        }
    }

    /** The names searched for since the last answer(...). */
    public static List<String> queries() {
        return QUERIES;
    }

    @Implementation
    protected List<Address> getFromLocationName(String aName, int aMaxResults) {
        QUERIES.add(aName);
        return new ArrayList<>(ANSWERS.subList(0, Math.min(aMaxResults, ANSWERS.size())));
    }
}

/*
 * Drives Helper.getLocation, whose JSON carries a "code", through permission answers and a fake
 * GPS fix. Before any fix, argument 0 gives -1, while 1 and 2 give -2. A denial after a request
 * made with 2 shows no toast, a denial after a request made with 1 shows the warning, and a grant
 * makes the next call give -3. The second test seeds a last known fix and an address, then expects
 * code 0 with coordinates, time and address fields. JUnit runs the tests in name order so that the
 * pre-fix codes come first.
 */
package com.renvonia.kit;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.renvonia.casino.AppActivity;
import com.renvonia.host.ShadowGeocodingService;
import com.renvonia.nativelib.Helper;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** LocationHelper keeps its state for the whole run, so the codes before the first fix go first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocationTest {
    AppActivity activity;

    private void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Returns only the "code" field of the JSON that getLocation produces.
     */
    private static int code(int from) throws Exception {
        return new JSONObject(Helper.getLocation(from)).getInt("code");
    }

    private void answer(int result) {
        // Answers the most recent request the activity received after checking that it asked for
        // fine location alone. The answer goes through the activity, so it follows the same route
        // as a real one.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {ACCESS_FINE_LOCATION}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
    }

    @Test
    public void a_codesBeforeTheFirstFix() throws Exception {
        start();
        assertEquals(-1, code(0));
        assertEquals(-2, code(2));
        answer(PERMISSION_DENIED);

        // The denial came after a request made with argument 2, and it leaves no toast.
        assertNull(ShadowToast.getLatestToast());

        start();
        assertEquals(-2, code(1));
        answer(PERMISSION_DENIED);
        // With argument 1, a denial shows the location_permission_warning string.
        assertEquals(activity.getString(R.string.location_permission_warning), ShadowToast.getTextOfLatestToast());

        start();
        assertEquals(-2, code(1));
        answer(PERMISSION_GRANTED);
        // With the permission granted but no fix available yet, the code moves from -2 to -3.
        assertEquals(-3, code(1));

        // a new activity takes over: the earlier one's listener goes, its own is registered
        LocationManager locations = activity.getSystemService(LocationManager.class);
        // The listener registered by the activity that was just granted permission.
        LocationListener earlier = shadowOf(locations).getLocationUpdateListeners().get(0);
        start();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(earlier));
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void b_fixAndItsAddress() throws Exception {
        // Runs AsyncTask work inline so that the address lookup finishes inside the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        // Granting at the application level means getLocation never needs to ask.
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        Location fix = new Location(GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        fix.setTime(System.currentTimeMillis());
        shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(GPS_PROVIDER, fix);
        Address address = new Address(Locale.ENGLISH);
        address.setLatitude(22.5431);
        address.setLongitude(114.0579);
        address.setCountryCode("CN");
        address.setCountryName("China");
        address.setAdminArea("Guangdong");
        address.setLocality("Shenzhen");
        address.setAddressLine(0, "1 Shennan Road");
        address.setAddressLine(1, "Civic Center");
        // The registered address is what the lookup returns for the seeded fix, and its fields are
        // the ones checked below.
        ShadowGeocodingService.addKnownAddress(address);

        // The first call starts the lookup; idling the main looper runs the posted work, so the
        // second call reads a completed result.
        Helper.getLocation(1);
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject json = new JSONObject(Helper.getLocation(1));
        assertEquals(0, json.getInt("code"));
        // The delta is 0, so the coordinates and time must come back exactly as seeded, not as the
        // address's coordinates.
        assertEquals(114.06, json.getDouble("longitude"), 0);
        assertEquals(22.54, json.getDouble("latitude"), 0);
        assertEquals(fix.getTime(), json.getLong("time"));
        assertEquals("CN", json.getString("countryCode"));
        assertEquals("China", json.getString("country"));
        // The admin area comes back under the key "provice".
        assertEquals("Guangdong", json.getString("provice"));
        assertEquals("Shenzhen", json.getString("city"));
        assertEquals("1 Shennan Road", json.getString("street"));
        assertEquals("Civic Center", json.getString("name"));
    }
}

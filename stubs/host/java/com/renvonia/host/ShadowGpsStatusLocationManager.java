// Robolectric host shadow for android.location.LocationManager. Robolectric refuses the GpsStatus
// listener (adding and removing it) above API 30 whatever the app's target; a device refuses it only
// for apps that target later than Android 11 (R). This answers as a device does for the manifest's targetSdkVersion.
package com.renvonia.host;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {
    private final Set<GpsStatus.Listener> gpsListeners = new HashSet<>();

    private static void refuseForTargetsAfterR() {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.R) {
            throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
        }
    }

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        refuseForTargetsAfterR();
        synchronized (gpsListeners) {
            gpsListeners.add(listener);
        }
        // Always true, with no permission check, whereas LocationManager requires
        // ACCESS_FINE_LOCATION and throws SecurityException without it.
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        refuseForTargetsAfterR();
        synchronized (gpsListeners) {
            gpsListeners.remove(listener);
        }
    }
}

/*
 * Keeps one process-wide last fix and reverse-geocoded address in static fields and reports them
 * to callers as JSON text. setContext must run first, since it creates the LocationManager and the
 * listeners the other methods rely on. getLocation starts the fine-location permission request on
 * demand. Once it is granted, onInitFinished marks the helper ready and updateLocation reads
 * cached fixes or registers for updates. Each new fix goes through setLocation, which stores it,
 * starts the address lookup and stops updates. The host activity has to forward its
 * onActivityResult, onPause and onResume calls here.
 */
package com.renvonia.kit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.renvonia.sdk.utils.Constants;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper
{
    private static String TAG = LocationHelper.class.getSimpleName();
    /**
     * Request code for the location settings screen, matched in onActivityResult to recognise the
     * user returning from it.
     */
    private static int REQCODE_SETTING = Constants.getUniqueReqCode();

    /**
     * Set by setContext; used for toasts, for starting the settings screen and as the geocoder's
     * Context.
     */
    private static Activity context = null;
    private static String cbkey = "";
    private static String callback = "";

    /**
     * Last fix and its first geocoded address; getLocation reads them, while setLocation and the
     * address callback write them.
     */
    private static Location sLocation			= null;
    private static Address sAddress				= null;
    private static LocationManager sLocationManager	= null;
    /**
     * Becomes true only in onInitFinished, which runs after permission is granted; until then
     * updateLocation does nothing.
     */
    private static boolean isInit				= false;
    private static LocationListener sLocationListener = null;
    private static GpsStatus.Listener sGpsListener = null;
    private static IGetAddressContext sGetAddressContext = null;
    private static boolean isCheckGps			= false;		// 是否检查GPS

    /**
     * Returns JSON whose code field gives the state. It is 0 with coordinates and time when a fix
     * exists, and -2 when setup has just been started. It is -1 when setup is needed but from is
     * not positive, and -3 when setup is done but no fix has arrived yet and a refresh was
     * started.
     */
    public static String getLocation(int from)
    {
        JSONObject locationStr = new JSONObject();

        try
        {
            if (sLocation != null)
            {
                locationStr.put("code", 0);
                locationStr.put("longitude", sLocation.getLongitude());
                locationStr.put("latitude", sLocation.getLatitude());
                locationStr.put("time", sLocation.getTime());

                // Address fields are added only once geocoding has succeeded; with Android's
                // org.json, a null value such as a missing second address line removes that key
                // instead of storing it.
                if (sAddress != null) {
                    locationStr.put("countryCode", sAddress.getCountryCode());
                    locationStr.put("country", sAddress.getCountryName());
                    locationStr.put("provice", sAddress.getAdminArea());
                    locationStr.put("city", sAddress.getLocality());
                    locationStr.put("street", sAddress.getAddressLine(0));
                    locationStr.put("name", sAddress.getAddressLine(1));
                }

                return locationStr.toString();
            }
            else if (!isInit)
            {
                // The -2 code is returned at once, before the permission answer arrives, so a
                // caller has to ask again later to see a fix.
                if (from > 0) {
                    locationStr.put("code", -2);
                    init(from);
                } else {
                    locationStr.put("code", -1);
                }
            }
            else
            {
                locationStr.put("code", -3);

                // updateLocation may set sLocation synchronously from a cached fix, but this call
                // has already chosen -3.
                updateLocation();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return locationStr.toString();
    }

    /**
     * Requests fine location permission. The grant callback either finishes setup or, when
     * isCheckGps is set and GPS is off, sends the user to the location settings screen, whose
     * result is handled in onActivityResult.
     */
    private static void init(final int from) {

        IPermissionResp permissionRequest = new IPermissionResp()
        {
            @Override
            public void onPermissionsGranted() {

                if (isCheckGps && !sLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                {
                    Log.w(TAG, "GPS_PROVIDER is disable");

                    String message = context.getString(R.string.gps_permission_warning);
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                    Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                    context.startActivityForResult(intent, REQCODE_SETTING);
                } else {
                    onInitFinished();

                    updateLocation();
                }
            }

            @Override
            public void onPermissionsDenied(String[] permission) {
                Log.w(TAG, "onPermissionsDenied");
                // Callers passing from as 2 are not shown the denial toast; all other values are.
                if (from != 2) {
                    String message = context.getString(R.string.location_permission_warning);
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            }
        };

        PermissionRequest.requestPermission(
                new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                permissionRequest);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the settings screen opened by init is handled, and setup completes only if the user
        // actually enabled GPS there; otherwise the helper stays uninitialized.
        if (requestCode == REQCODE_SETTING)
        {
            if (!sLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                Log.w(TAG, "GPS_PROVIDER is disable 2");
            }
            else
            {
                onInitFinished();

                updateLocation();
            }
        }
    }

    /**
     * Registers the GPS status listener and marks the helper ready; onResume calls it again to
     * re-add the listener that onPause removed.
     */
    @SuppressLint("MissingPermission")
    private static void onInitFinished()
    {
        // 事件订阅
        sLocationManager.addGpsStatusListener(sGpsListener);

        isInit = true;
    }

    /**
     * Pausing removes the location and GPS status listeners. Resuming adds the GPS status
     * listener again once init has finished, and triggers a refresh, which may register provider
     * updates.
     */
    public static void onPause()
    {
        // 取消位置监听
        removeLocationListener();
        sLocationManager.removeGpsStatusListener(sGpsListener);
    }

    public static void onResume()
    {
        // The listener is re-added only after setup, and updateLocation itself returns early when
        // not initialized.
        if (isInit) {
            onInitFinished();
        }
        updateLocation();
    }

    /**
     * Called before each new registration and after each accepted fix, so the listener never stays
     * registered from an earlier refresh.
     */
    private static void removeLocationListener()
    {
        // 取消位置监听
        Log.d(TAG, "removeLocationListener");
        sLocationManager.removeUpdates(sLocationListener);
    }

    public static void setContext(Activity theCtx)
    {
        context = theCtx;

        // Each call creates new listener objects, so the earlier ones are removed first.
        if (sLocationManager != null) {
            onPause();
        }
        sLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // A non-null fix goes to setLocation, which also removes this listener, so only the first
        // fix after each refresh is taken.
        sLocationListener = new LocationListener()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                Log.d(TAG, "onLocationChanged");

                if (location != null) {
                    setLocation(location);
                }
            }

            @Override
            public void onProviderDisabled(String provider)
            {
                Log.d(TAG, "onProviderDisabled: " + provider);
            }

            @Override
            public void onProviderEnabled(String provider)
            {
                Log.d(TAG, "onProviderEnabled: " + provider);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras)
            {
                Log.d(TAG, "onStatusChanged: " + status);
                switch (status)
                {
                    case LocationProvider.OUT_OF_SERVICE:
                        Log.i(TAG, provider + " OUT_OF_SERVICE");
                        break;
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        Log.i(TAG, provider + " TEMPORARILY_UNAVAILABLE");
                        break;
                    case LocationProvider.AVAILABLE:
                        Log.i(TAG, provider + " AVAILABLE");
                        break;
                }
            }
        };

        // Only logs GPS progress; unknown events return without logging.
        sGpsListener = new GpsStatus.Listener()
        {
            @Override
            public void onGpsStatusChanged(int event)
            {
                String message = "";

                switch (event)
                {
                    case GpsStatus.GPS_EVENT_FIRST_FIX:
                        message = "第一次定位";
                        break;
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        Log.i(TAG, "卫星状态改变");

                        // 获取卫星颗数的默认最大值
                        GpsStatus gpsStatus = sLocationManager .getGpsStatus(null);
                        int maxSatellites = gpsStatus.getMaxSatellites();

                        // 创建一个迭代器保存所有卫星
                        Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                        int count = 0;

                        while (iters.hasNext() && count <= maxSatellites)
                        {
                            iters.next();
                            count++;
                        }
                        message = "搜索到：" + count + "颗卫星";
                        break;
                    case GpsStatus.GPS_EVENT_STARTED:
                        message = "定位启动";
                        break;
                    case GpsStatus.GPS_EVENT_STOPPED:
                        message = "定位结束";
                        break;
                    default:
                        return;
                }
                Log.i(TAG, message);
            }
        };

        // Receives GetAddressTask results on the UI thread; only a non-empty list replaces
        // sAddress, so an empty result keeps the previous address.
        sGetAddressContext = new IGetAddressContext()
        {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void onResult(List<Address> address)
            {
                Log.d(TAG, "get address response");

                if (address != null) {
                    if (address.size() > 0) {
                        for (int i = 0; i < address.size(); i++) {
                            Log.d(TAG, "getAddress" + i + ":" + address.get(i).toString());
                        }

                        // 获取最接近当前位置的地址
                        sAddress = address.get(0);
                    }
                } else {
                    Log.w(TAG, "address locate failed");
                }


            }
        };
    }

    /**
     * Stores the fix, starts an asynchronous reverse-geocode whose result lands in
     * sGetAddressContext, and stops further updates.
     */
    private static void setLocation(Location location)
    {
        if (location == null) {
            return;
        }

        Log.d(TAG, "new location：" + location.toString());
        Log.d(TAG, "时间：" + location.getTime());
        Log.d(TAG, "纬度：" + location.getLatitude());
        Log.d(TAG, "经度：" + location.getLongitude());

        sLocation = location;

        new GetAddressTask(sGetAddressContext).execute(location);

        removeLocationListener();
    }

    @SuppressLint("MissingPermission")
    private static void updateLocation()
    {
        if (!isInit)
        {
            return;
        }

        Log.d(TAG, "update location");

        // 移除监听器
        removeLocationListener();

        // 获取所有可用的位置提供器
        List<String> providers = sLocationManager.getProviders(true);

        // Reordering puts GPS first and network second. For example, [passive, network, gps]
        // becomes [network, passive, gps] after this step and [gps, network, passive] after the
        // next.
        if (providers.contains(LocationManager.NETWORK_PROVIDER))
        {
            // 如果是网络定位
            providers.remove(LocationManager.NETWORK_PROVIDER);
            providers.add(0, LocationManager.NETWORK_PROVIDER);
        }

        if (providers.contains(LocationManager.GPS_PROVIDER))
        {
            // 如果是GPS
            providers.remove(LocationManager.GPS_PROVIDER);
            providers.add(0, LocationManager.GPS_PROVIDER);
        }

        // Takes the first provider in that order that has a cached fix; setLocation gets it even
        // if it is stale.
        for (String name : providers)
        {
            // 获取位置信息
            Location l = sLocationManager.getLastKnownLocation(name);
            Log.d(TAG, "类型：" + name);
            if (l != null)
            {
                // 更新当前位置信息
                setLocation(l);
                break;
            }
            else
            {
                Log.d(TAG, "无数据");
            }
        }

        // 1000 * 60 * 30 is 1,800,000 ms, or 30 minutes; with no fix, or a fix older than that,
        // updates are requested from every enabled provider.
        if (sLocation == null || new Date().getTime() - sLocation.getTime() > 1000 * 60 * 30)
        {
            for (String name : providers)
            {
                // 注册位置监听事件
                Log.d(TAG, name + " requestLocationUpdates");
                // Every provider reports to the same listener at least 3000 ms apart and with no
                // minimum distance; the first fix removes them all.
                sLocationManager.requestLocationUpdates(name, 3000, 0, sLocationListener);
            }
        }
    }
}

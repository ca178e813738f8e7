/*
 * Reverse-geocodes one location off the UI thread and hands the resulting address list, or null,
 * back through an IGetAddressContext on the UI thread.
 */
package com.renvonia.kit;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class GetAddressTask extends AsyncTask<Location, Void, List<Address>> {
    private IGetAddressContext mContext;

    GetAddressTask(IGetAddressContext theContext) {
        mContext = theContext;
    }

    @Override
    protected List<Address> doInBackground(final Location... locations) {
        Log.d(GetAddressTask.class.getSimpleName(), " doInBackground");
        List<Address> mlist = null;

        // Only the first location is used; an empty argument array or a geocoder failure is caught
        // here, giving a null result.
        try {
            Location theloc = locations[0];
            if (theloc != null) {
                Geocoder geocoder = new Geocoder(mContext.getContext(), Locale.ENGLISH);
                // The 1 limits the lookup to at most one address, returned in English.
                mlist = geocoder.getFromLocation(theloc.getLatitude(), theloc.getLongitude(), 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mlist;
    }

    @Override
    protected void onPostExecute(final List<Address> address) {
        mContext.onResult(address);
    }
}

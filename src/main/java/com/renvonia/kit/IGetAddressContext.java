/*
 * Supplies the Context for geocoding and receives the address list, possibly null.
 */
package com.renvonia.kit;

import android.content.Context;
import android.location.Address;

import java.util.List;

public interface IGetAddressContext {
    Context getContext();
    public void onResult(List<Address> address);
}

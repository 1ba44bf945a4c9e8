/*
 * Checks the network state through ConnectivityManager.
 */
package com.obvinor.obvinor_sdk.polling;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class Reachability {

    /**
     * True when the device has a connected network.
     */
    static boolean isNetworkOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both come out as null, and the method
        // then returns false instead of throwing.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}

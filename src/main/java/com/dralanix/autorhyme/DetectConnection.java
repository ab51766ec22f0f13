/*
 * Returns true only when ConnectivityManager reports an active network that is both available and
 * connected; Camera and its Client call it before loading pages.
 */
package com.dralanix.autorhyme;

import android.content.Context;
import android.net.ConnectivityManager;

/** Common network class for the app */
class DetectConnection {
    public static boolean checkInternetConnection(Context context) {

        ConnectivityManager con_manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (con_manager.getActiveNetworkInfo() != null
                && con_manager.getActiveNetworkInfo().isAvailable()
                && con_manager.getActiveNetworkInfo().isConnected()) {
                    return true;
        } else {
                return false;
        }

    }

}

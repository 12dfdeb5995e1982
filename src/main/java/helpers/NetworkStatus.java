/*
 * Answers whether a default network is active and connected. getInstance builds a new object on
 * every call from the application context, so no activity is held. isConnected is false when no
 * network is active.
 */
package helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a connected network right now.
 */
public class NetworkStatus {
    private final ConnectivityManager connectivityManager;

    private NetworkStatus(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkStatus getInstance(Context context) {
        return new NetworkStatus(context.getApplicationContext());
    }

    public boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

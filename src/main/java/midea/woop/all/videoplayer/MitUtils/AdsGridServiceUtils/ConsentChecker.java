/*
 * Reports whether the device has a connected active network, and isAllowed gates opening web pages
 * on that same check.
 */
package midea.woop.all.videoplayer.MitUtils.AdsGridServiceUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConsentChecker {

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) AppController.getInstance().getApplicationContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which the next line treats as offline.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // Pages that are on the web can be opened only when online
    public static boolean isAllowed() {
        return isOnline();
    }
}

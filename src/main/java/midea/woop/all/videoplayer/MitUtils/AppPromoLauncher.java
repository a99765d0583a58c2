package midea.woop.all.videoplayer.MitUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import midea.woop.all.videoplayer.AppConstants;
import midea.woop.all.videoplayer.R;

/**
 * Opens store pages and links in the apps that handle them.
 */
public class AppPromoLauncher {

    // The store app when there is one, its web page otherwise
    public static void openAppPage(Activity activity, String packageName) {
        try {
            // Only a store app handles the market scheme; without one this start throws and the
            // web page opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openLink(activity, AppConstants.storePage + packageName);
        }
    }

    public static void openPrivacyPolicy(Activity activity) {
        openLink(activity, activity.getString(R.string.privacy_url));
    }

    public static void openLink(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void rateUs(Activity activity) {
        // Rating leads to this app's own store page.
        openAppPage(activity, activity.getPackageName());
    }
}

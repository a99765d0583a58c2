package midea.woop.all.videoplayer.MitUtils;

import android.app.Activity;

import midea.woop.all.videoplayer.R;

/**
 * Where the promo service lives: the setting promo_service_url.
 */
public class LoadMakSekure {

    private final Activity activity;

    /**
     * The activity is kept so the setting can be read from its resources.
     */
    public LoadMakSekure(Activity activity) {
        this.activity = activity;
    }

    // Base URL of the promo service, ending in "/" so endpoint names can be appended
    public String MitAdsService() {
        return activity.getString(R.string.promo_service_url);
    }
}

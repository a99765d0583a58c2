/*
 * Fetches lists of promoted apps from a remote service and hands them to a listener. The
 * constructor reads the network country code and the service base URL, adopts the activity as
 * listener when it implements AdsListener, and calls start when online. start sends a download_app
 * POST only on the first launch, then a display_ads POST whose reply is parsed into the place 3
 * and place 7 lists, with the listener called after each place is filled. Both requests go through
 * the shared Volley queue in AppController, so replies arrive later, not inside start.
 */
package midea.woop.all.videoplayer.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import midea.woop.all.videoplayer.MitUtils.LoadMakSekure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsLoader {

    /**
     * Key of the boolean first-run flag in the app's private preferences.
     */
    private static String installPrefKey = "install_pref";
    /**
     * Filled by parseAdsResponse and read by the listener after onAdsLoaded; entries are only
     * appended, so a second parse adds to what is already here.
     */
    public ArrayList<AdInfo> placeThreeAds;
    public ArrayList<AdInfo> placeSevenAds;
    String countryCode;
    Activity activity;
    public AdsListener listener;
    /**
     * downloadResponse keeps the last download_app reply body; baseUrl is the service root that
     * endpoint names such as "display_ads" are appended to.
     */
    private String downloadResponse = "", baseUrl = "";
    private LoadMakSekure sekureLoader;

    public AdsLoader(Activity activity) {
        this.activity = activity;
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Sent as the "country" form field of the display_ads request.
        countryCode = manager.getNetworkCountryIso();
        Log.e("TAG", "Country Code: " + countryCode);
        sekureLoader = new LoadMakSekure(this.activity);
        baseUrl = sekureLoader.MitAdsService();
        placeThreeAds = new ArrayList<>();
        placeSevenAds = new ArrayList<>();
        setListener(listener);
        // The listener is only adopted here when the activity implements AdsListener; otherwise it
        // stays whatever setListener last stored.
        if (this.activity instanceof AdsListener) {
            listener = (AdsListener) this.activity;
        }
        // When offline nothing is requested and both lists stay empty until start is called.
        if (ConsentChecker.isOnline()) {
            start();
        }
    }

    // Returns whether the install flag was already set; sets it on the first call
    private boolean checkFirstRun() {
        // The preferences file is named after the app's package and opened in private mode.
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        boolean isInstalled = preferences.getBoolean(installPrefKey, false);
        if (!isInstalled) {
            preferences.edit().putBoolean(installPrefKey, true).apply();
        }
        // First call: reads false, stores true, returns false; every later call returns true.
        return isInstalled;
    }

    private void requestDisplayAds() {
        try {
            String url = baseUrl + "display_ads";
            // A POST; the fields from getParams() go as a form-encoded body.
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The whole body is parsed on the delivery callback; nothing is retried.
                    parseAdsResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged, so the lists stay empty and the listener is not
                    // called.
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("package_name", activity.getPackageName());
                    // Sends the package name and country so the service can pick which apps to
                    // return.
                    map.put("country", countryCode);
                    return map;
                }
            };
            AppController.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"places":[{"id":..,"ads":[{"name","package_name","icon"},..]},..]}; only places
     * with id "3" or "7" are read and all others are skipped. A missing key throws JSONException,
     * which ends the whole parse, leaving any ads already added in place and skipping the
     * remaining places.
     */
    private void parseAdsResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray places = jsonObject.getJSONArray("places");
            for (int i = 0; i < places.length(); i++) {
                // Declared inside the loop so each place starts reading its ads array at index
                // zero.
                int j = 0;
                JSONObject placeObject = places.getJSONObject(i);
                String placeId = placeObject.getString("id");
                if (placeId.equalsIgnoreCase("3")) {
                    JSONArray threeAdsArray = placeObject.getJSONArray("ads");
                    while (j < threeAdsArray.length()) {
                        JSONObject appObject = threeAdsArray.getJSONObject(j);
                        String name = appObject.getString("name");
                        String packageName = appObject.getString("package_name");
                        String icon = appObject.getString("icon");
                        AdInfo adInfo = new AdInfo();
                        adInfo.setName(name);
                        adInfo.setPackageName(packageName);
                        adInfo.setIcon(icon);
                        placeThreeAds.add(adInfo);
                        j++;
                    }
                    // Fires once per matching place, so a reply with both places calls onAdsLoaded
                    // twice.
                    notifyPlaceThreeLoaded();
                }
                if (placeId.equalsIgnoreCase("7")) {
                    JSONArray sevenAdsArray = placeObject.getJSONArray("ads");
                    while (j < sevenAdsArray.length()) {
                        JSONObject appObject = sevenAdsArray.getJSONObject(j);
                        String name = appObject.getString("name");
                        String packageName = appObject.getString("package_name");
                        String icon = appObject.getString("icon");
                        AdInfo adInfo = new AdInfo();
                        adInfo.setName(name);
                        adInfo.setPackageName(packageName);
                        adInfo.setIcon(icon);
                        placeSevenAds.add(adInfo);
                        j++;
                    }
                    notifyPlaceSevenLoaded();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyPlaceThreeLoaded() {
        if (placeThreeAds != null) {
            listener.onAdsLoaded();
        }
    }

    private void notifyPlaceSevenLoaded() {
        if (placeSevenAds != null) {
            listener.onAdsLoaded();
        }
    }

    private void requestDownloadApp() {
        try {
            // Sent from start only when checkFirstRun reports no earlier run, so at most once per
            // install.
            String url = baseUrl + "download_app";
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The reply is stored and logged only; no other shown code reads it.
                    downloadResponse = response;
                    Log.e("TAG", "Response :" + downloadResponse);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    map.put("package_name", activity.getPackageName());
                    return map;
                }
            };
            AppController.getInstance().addToRequestQueue(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        // The flag is written before the request is sent, so a failed download_app request is not
        // repeated on the next launch.
        if (!checkFirstRun()) {
            requestDownloadApp();
        }
        requestDisplayAds();
    }

    public void setListener(AdsListener listener) {
        this.listener = listener;
    }

    public interface AdsListener {
        void onAdsLoaded();
    }
}

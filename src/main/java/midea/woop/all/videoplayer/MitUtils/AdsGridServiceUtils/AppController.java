/*
 * Application subclass that publishes itself through a static field and lazily builds one Volley
 * request queue and one image loader shared by the app's network and image code. getInstance
 * returns null until onCreate has run, and onCreate also initializes AppPreferences with this
 * application.
 */
package midea.woop.all.videoplayer.MitUtils.AdsGridServiceUtils;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import midea.woop.all.videoplayer.util.AppPreferences;

public class AppController extends Application {

    public static final String tag = AppController.class.getSimpleName();
    private static AppController instance;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;

    public static synchronized AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Tagging every request with the class name lets the queue cancel them as a group with
        // cancelAll(tag).
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public ImageLoader getImageLoader() {
        // Called for its side effect: the queue field must exist before ImageLoader is built from
        // it.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
        }

        return imageLoader;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on the application context so the queue outlives any single activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppPreferences.getInstance().init(instance);
    }
}

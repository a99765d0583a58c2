package midea.woop.all.videoplayer.MitUtils.AdsGridServiceUtils;

import android.app.Application;

import com.android.volley.toolbox.k;
import com.android.volley.toolbox.p;

import d.a.a.n;
import d.a.a.o;

import midea.woop.all.videoplayer.util.AppPreferences;

/**
 * Application singleton that owns the shared request queue and image loader; getInstance() is null
 * until onCreate has run.
 */
public class AppController extends Application {

    public static final String tag = AppController.class.getSimpleName();
    private static AppController instance;
    private k imageLoader;
    private o requestQueue;

    public static synchronized AppController getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(n<T> request) {
        // Every queued request is tagged with the class name, so they can be matched as one group
        // by that tag.
        request.M(tag);
        getRequestQueue().a(request);
    }

    public k getImageLoader() {
        // Called first so requestQueue is non-null before the loader is built from the field.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new k(requestQueue, new BitmapLruCache());
        }

        return imageLoader;
    }

    /**
     * Created lazily on first use from the application context, so the queue does not hold on to
     * any activity.
     */
    public o getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = p.a(getApplicationContext());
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

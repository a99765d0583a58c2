/*
 * One shared instance holds the app's private preferences file, which is named after the package.
 */
package midea.woop.all.videoplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app's SharedPreferences once the application has started.
 */
public class AppPreferences {

    private static final AppPreferences instance = new AppPreferences();
    private SharedPreferences preferences;

    public static AppPreferences getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Each call replaces the held preferences. Until the first call the field stays null.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}

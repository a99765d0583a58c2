/*
 * Applies the app theme to a screen and, for the main screen, also asks for storage access when
 * reading is not yet granted.
 */
package midea.woop.all.videoplayer.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import midea.woop.all.videoplayer.R;

/**
 * Readies a screen before its super.onCreate.
 */
public class ActivityHelper {

    public ActivityHelper(Activity activity) {
    }

    public void prepare(Activity activity) {
        // A theme set here affects only views inflated after it, so this has to run before the
        // layout is set.
        activity.setTheme(R.style.AppTheme);
    }

    // Without the storage permission a device's media store lists no videos
    public void prepareMain(Activity activity) {
        prepare(activity);
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            // Read and write are asked together with request code 1. The answer arrives later in
            // the activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }
}

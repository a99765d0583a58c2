/*
 * Stand-in for the device's media scanner (a host part, see README): a Robolectric shadow of
 * MediaScannerConnection.scanFile, registered for the start and the tests in
 * robolectric.properties. For each path it looks the file up in the media store and calls the
 * callback with that row's content uri, or with null when the store has no such file.
 */
package standin;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class MediaScannerStandIn {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            Uri uri = null;
            Cursor row = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + " = ?", new String[]{path}, null);
            if (row != null) {
                if (row.moveToFirst()) {
                    uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
                }
                row.close();
            }
            if (callback != null) {
                // Called at once on the caller's thread, unlike the real scanner's asynchronous
                // callback.
                callback.onScanCompleted(path, uri);
            }
        }
    }
}

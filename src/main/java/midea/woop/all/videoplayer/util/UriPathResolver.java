package midea.woop.all.videoplayer.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a content or file uri, or null when there is none.
 */
public class UriPathResolver {

    /**
     * Also reads the document uris of the system's file picker (API 19 and up).
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath(Context context, Uri uri) {
        // Plain content and file uris take the older lookup.
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return getPathLegacy(context, uri);
        }
        // Document ids are "type:value", such as "primary:Movies/a.mp4" or "video:42"
        String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
        switch (uri.getAuthority()) {
            case "com.android.externalstorage.documents":
                // Only the primary volume maps to a known directory; any other volume gives null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            case "com.android.providers.downloads.documents":
                // Downloads yields a path only for ids of the form "raw:" followed by that path.
                return "raw".equals(split[0]) && split.length > 1 ? split[1] : null;
            case "com.android.providers.media.documents":
                if ("video".equals(split[0]) && split.length > 1) {
                    // The value is the video's media store row id; a non-numeric value throws
                    // NumberFormatException.
                    return getDataColumn(context, ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1])));
                }
                return null;
            default:
                return null;
        }
    }

    public static String getPathLegacy(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    // The media store keeps a file's path in its _data column; other providers have none
    private static String getDataColumn(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
            null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // A missing _data column or an empty result gives null.
            return index >= 0 && cursor.moveToFirst() ? cursor.getString(index) : null;
        } finally {
            // Closed on every return path, including exceptions.
            cursor.close();
        }
    }
}

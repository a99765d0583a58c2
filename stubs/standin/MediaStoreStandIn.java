/*
 * Stand-in for the device's media store (a host part, see README): a ContentProvider, registered
 * for the "media" authority by the start and the tests, whose video table lists the video files
 * under the folder it is given. Each query indexes that folder again, as the device's scanner
 * would (a file keeps its row id, a file that is gone loses it), then answers the caller's projection, selection, arguments and
 * sort order from an in-memory SQLite table. A uri ending in a row id asks for that row; deleting
 * such a uri deletes the row and its file, as the device's media store does.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class MediaStoreStandIn extends ContentProvider {

    private SQLiteDatabase db;
    private File folder;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
            + " bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER, _size INTEGER, mime_type TEXT)");
        return true;
    }

    public void setFolder(File folder) {
        this.folder = folder;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Always answers from the video table, whatever table the uri names.
        Cursor rows = db.query("video", new String[]{"_data"}, null, null, null, null, null);
        while (rows.moveToNext()) {
            if (!new File(rows.getString(0)).exists()) {
                db.delete("video", "_data = ?", new String[]{rows.getString(0)});
            }
        }
        rows.close();
        if (folder != null) {
            index(folder);
        }
        String id = uri.getLastPathSegment();
        if (id != null && TextUtils.isDigitsOnly(id)) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{id});
        }
        return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void index(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
            if (file.isDirectory()) {
                index(file);
            } else if (mime != null && mime.startsWith("video/")) {
                ContentValues values = new ContentValues();
                values.put("_data", file.getAbsolutePath());
                values.put("bucket_display_name", dir.getName());
                values.put("date_modified", file.lastModified() / 1000);
                values.put("_size", file.length());
                values.put("mime_type", mime);
                if (db.update("video", values, "_data = ?", new String[]{file.getAbsolutePath()}) == 0) {
                    values.put("date_added", file.lastModified() / 1000);
                    db.insert("video", null, values);
                }
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null, where the real media store names the uri's type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String id = uri.getLastPathSegment();
        if (id == null || !TextUtils.isDigitsOnly(id)) {
            // The real media store also deletes by selection on a table uri.
            throw new UnsupportedOperationException("the media store stand-in deletes only a row's uri");
        }
        Cursor row = db.query("video", new String[]{"_data"}, "_id = ?", new String[]{id}, null, null, null);
        if (row.moveToFirst()) {
            new File(row.getString(0)).delete();
        }
        row.close();
        return db.delete("video", "_id = ?", new String[]{id});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the media store stand-in is read-only");
    }
}

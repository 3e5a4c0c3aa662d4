package app.apps;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;

/** Test stand-in for the media store: N rows per table, one day apart every 20 rows. */
public class FakeMedia extends ContentProvider {
    static int images = 45, videos = 5, audio = 3;
    static final long NOW = System.currentTimeMillis();

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        int limit = Integer.MAX_VALUE, offset = 0;
        if (args != null) {
            limit = args.getInt(ContentResolver.QUERY_ARG_LIMIT, Integer.MAX_VALUE);
            offset = args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0);
        }
        return rows(uri, projection, limit, offset);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return rows(uri, projection, Integer.MAX_VALUE, 0);
    }

    private Cursor rows(Uri uri, String[] projection, int limit, int offset) {
        String path = uri.getPath();
        int n; String kind;
        if (path.contains("images")) { n = images; kind = "img"; }
        else if (path.contains("video/thumbnails")) { n = 0; kind = "thumb"; }
        else if (path.contains("video")) { n = videos; kind = "vid"; }
        else if (path.contains("audio")) { n = audio; kind = "aud"; }
        else { n = 0; kind = "x"; }
        if (projection == null) projection = new String[]{"_id"};
        MatrixCursor c = new MatrixCursor(projection);
        for (int i = offset; i < n && i < offset + limit; i++) {
            Object[] row = new Object[projection.length];
            long taken = NOW - (i / 20) * 86400000L - i * 1000L;
            for (int k = 0; k < projection.length; k++) {
                String col = projection[k];
                switch (col) {
                    case "_id": row[k] = i + 1; break;
                    case "_data": row[k] = "/sdcard/" + kind + i + ".dat"; break;
                    case "_size": row[k] = 1000L + i; break;
                    case "datetaken": row[k] = taken; break;
                    case "date_added": row[k] = taken / 1000; break;
                    case "duration": row[k] = 61000L; break;
                    case "_display_name": row[k] = kind + i + ".dat"; break;
                    default: row[k] = 100;
                }
            }
            c.addRow(row);
        }
        return c;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}

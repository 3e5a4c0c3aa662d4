/*
 * Registered by the tests as the content provider for both the media and the contacts authorities;
 * it builds a cursor on every query without reading any store. The Bundle query honours limit and
 * offset paging. The selection query returns every row, minus every ninth image when the selection
 * mentions mime_type. Both go through rows, which picks the row count and file prefix from the URI
 * path.
 */
package app.apps;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;

/**
 * Test stand-in for the media store ("media": N rows per table, one day apart every 20 rows,
 * files under external storage; every ninth image is a gif) and the contacts provider
 * ("com.android.contacts").
 */
public class FakeMedia extends ContentProvider {
    /**
     * Fixed at class load, so all queries in a run share one timeline and the day grouping stays
     * stable between pages.
     */
    static final long NOW = System.currentTimeMillis();
    static final String[][] CONTACTS = {{"1", "Zoe"}, {"2", "张三"}, {"3", "Adam"}, {"4", "42"}};

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        int limit = Integer.MAX_VALUE, offset = 0;
        if (args != null) {
            limit = args.getInt(ContentResolver.QUERY_ARG_LIMIT, Integer.MAX_VALUE);
            offset = args.getInt(ContentResolver.QUERY_ARG_OFFSET, 0);
        }
        return rows(uri, projection, limit, offset, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return rows(uri, projection, Integer.MAX_VALUE, 0, selection);
    }

    private Cursor rows(Uri uri, String[] projection, int limit, int offset, String selection) {
        // Only the selection-string overload passes a selection, so paged queries never skip rows.
        boolean jpegOrPng = selection != null && selection.contains("mime_type");
        // Contacts ignore projection and paging and always return the same four rows.
        if ("com.android.contacts".equals(uri.getAuthority())) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name"});
            for (String[] row : CONTACTS) c.addRow(row);
            return c;
        }
        String path = uri.getPath(), kind = "x";
        int n = 0;
        if (path.contains("images")) { n = 45; kind = "img"; }
        else if (path.contains("video/media")) { n = 25; kind = "vid"; }
        else if (path.contains("audio")) { n = 25; kind = "aud"; }
        // Without a projection, only _id is returned.
        if (projection == null) projection = new String[]{"_id"};
        MatrixCursor c = new MatrixCursor(projection);
        // Example: offset 40 with limit 40 on images (45 rows) yields i = 40 to 44.
        for (int i = offset; i < n && i < offset + limit; i++) {
            // Skips i = 8, 17, 26, 35 and 44, so an image query with such a selection returns 40
            // rows.
            if (jpegOrPng && i % 9 == 8) continue;
            Object[] row = new Object[projection.length];
            // Rows 0 to 19 fall on the current day, 20 to 39 a day earlier and 40 to 44 two days
            // earlier; each row is also one second older than the one before.
            long taken = NOW - (i / 20) * 86400000L - i * 1000L;
            for (int k = 0; k < projection.length; k++) {
                switch (projection[k]) {
                    case "_id": row[k] = i + 1; break;
                    case "_data": row[k] = Environment.getExternalStorageDirectory() + "/" + kind + i + ".dat"; break;
                    case "_size": row[k] = 1000L + i; break;
                    case "datetaken": row[k] = kind.equals("aud") ? 0 : taken; break; // songs have none
                    // date_added is in seconds, while datetaken is in milliseconds.
                    case "date_added": row[k] = taken / 1000; break;
                    case "duration": row[k] = 61000L; break;
                    // Any other requested column gets 100, so each row fills every column of the
                    // projection.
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

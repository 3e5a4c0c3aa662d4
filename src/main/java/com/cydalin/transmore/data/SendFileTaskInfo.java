/*
 * Models one outgoing transfer. The tabs add and remove file entries keyed by path, and totalsize
 * is kept as the running sum of entry sizes. Contacts are collected by id and represented by one
 * placeholder vCard entry. Before the list is sent, getFilesJson calls careteVCF to write that
 * vCard and correct its size, then serializes the entries. toString serializes the same entries
 * with per-file status for history. Sizes live as decimal strings inside each entry and are parsed
 * back with sizeOf.
 */
package com.cydalin.transmore.data;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cydalin.transmore.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.format.Logger;
import app.util.AppUtils;
import util.BitmapLoader;

/**
 * The selection of one send: the files the tabs picked, keyed by path, plus the picked contacts,
 * which travel as one .vcf entry of type "5". SendFileFragment.taskInfo holds the live one.
 */
public class SendFileTaskInfo {
    private static final String TAG = "SendFileTaskInfo";
    /**
     * The vCard always has this one name, so each write replaces the previous file.
     */
    private static final String VCF_NAME = "contacts.vcf";

    /** path -> {"size": decimal String, "type": type code, ["duration" | "title"], ["status"]} */
    public HashMap<String, HashMap<String, Object>> files = new HashMap<>();
    /** Contact _IDs. */
    public List<String> contacts = new ArrayList<>();
    /**
     * The sum of the parsed size values. Each add and remove adjusts it incrementally rather than
     * recomputing it.
     */
    public long totalsize;
    /** Name of the receiving device, once one connects. */
    public String name = "";
    /** "http://addr:port/" of the LAN server that serves these files. */
    public String ipAddress = "";

    public int getFileNumbers() {
        return files.size();
    }

    public void addFile(String path, long size, String type) {
        // A path already present is ignored, so re-selecting a file does not count its size twice.
        if (files.containsKey(path)) {
            return;
        }
        HashMap<String, Object> entry = new HashMap<>();
        entry.put("size", String.valueOf(size));
        entry.put("type", type);
        files.put(path, entry);
        totalsize += size;
    }

    public void removeFile(String path, long size) {
        // size is the caller's figure, not the stored one; totalsize changes only when an entry
        // was actually removed.
        if (files.remove(path) != null) {
            totalsize -= size;
        }
    }

    public void AddContacts(String id) {
        if (!contacts.contains(id)) {
            contacts.add(id);
        }
        String path = getVcfPath();
        // The vCard entry is added once, with size 0, on the first contact. A null path (no app
        // context) leaves the contacts without an entry.
        if (path != null && !files.containsKey(path)) {
            // The size becomes known when careteVCF writes the file.
            HashMap<String, Object> entry = new HashMap<>();
            entry.put("size", "0");
            entry.put("type", FileTypes.CONTACTS);
            files.put(path, entry);
        }
    }

    public void RemoveContacts(String id) {
        contacts.remove(id);
        // The vCard entry goes only when the last contact does. It subtracts whatever size
        // careteVCF last recorded, which is 0 if careteVCF never ran.
        if (contacts.isEmpty()) {
            String path = getVcfPath();
            HashMap<String, Object> entry = path == null ? null : files.remove(path);
            if (entry != null) {
                totalsize -= sizeOf(entry);
            }
        }
    }

    /**
     * Writes the picked contacts as one vCard file at the path of the type "5" entry and brings
     * that entry's size and totalsize up to date. Only changes values inside the entry, so it may
     * run while a caller iterates over files.
     */
    public synchronized void careteVCF(Context context) {
        String path = getVcfPath();
        if (path == null || contacts.isEmpty()) {
            return;
        }
        File out = new File(path);
        ContentResolver resolver = context.getContentResolver();
        StringBuilder lookupKeys = new StringBuilder();
        Cursor cursor = null;
        try {
            // Builds one placeholder per id, so three contacts give "_id IN (?,?,?)". The ids are
            // passed as arguments rather than spliced into the SQL.
            StringBuilder where = new StringBuilder(ContactsContract.Contacts._ID + " IN (");
            for (int i = 0; i < contacts.size(); i++) {
                where.append(i == 0 ? "?" : ",?");
            }
            where.append(")");
            cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.LOOKUP_KEY}, where.toString(),
                    contacts.toArray(new String[0]), null);
            while (cursor != null && cursor.moveToNext()) {
                String key = cursor.getString(0);
                if (!TextUtils.isEmpty(key)) {
                    // Lookup keys are joined with ':' to form the path segment of the multi-vCard
                    // URI; keys a and b give "a:b".
                    if (lookupKeys.length() > 0) {
                        lookupKeys.append(':');
                    }
                    lookupKeys.append(key);
                }
            }
        } catch (Exception e) {
            // A failed lookup is only logged. With no keys, the write step below still creates the
            // file, empty.
            Logger.e(TAG, "careteVCF lookup", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The file is opened and truncated even when no key was found, so its length is then 0.
        try (OutputStream os = new FileOutputStream(out)) {
            if (lookupKeys.length() > 0) {
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_MULTI_VCARD_URI,
                        Uri.encode(lookupKeys.toString()));
                AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r");
                if (fd != null) {
                    try (InputStream is = fd.createInputStream()) {
                        byte[] buffer = new byte[8192];
                        int n;
                        // Copies in 8 KiB chunks until read reports the end of the stream.
                        while ((n = is.read(buffer)) > 0) {
                            os.write(buffer, 0, n);
                        }
                    } finally {
                        fd.close();
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "careteVCF write", e);
        }

        // The size fix runs even after a write failure and uses whatever length the file has. For
        // example, an entry at 0 and a 2048-byte file add 2048 to totalsize.
        HashMap<String, Object> entry = files.get(path);
        if (entry != null) {
            long newSize = out.length();
            totalsize += newSize - sizeOf(entry);
            entry.put("size", String.valueOf(newSize));
        }
    }

    /**
     * The file list sent to transfer/create (hex-encoded by the caller) and read by the
     * receiver: {"files":[{key, name, size, type}], "total_size", "host_url"}. Writes the
     * contacts file first, so its size is counted.
     */
    public String getFilesJson() {
        Context context = MyApplication.getAppContext();
        // Runs only when there are contacts and an app context; otherwise there is no vCard entry
        // to update.
        if (context != null && !contacts.isEmpty()) {
            careteVCF(context);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("files", filesArray(false));
            json.put("total_size", totalsize);
            // A null ipAddress is sent as an empty string rather than JSON null.
            json.put("host_url", ipAddress == null ? "" : ipAddress);
        } catch (JSONException e) {
            Logger.e(TAG, "getFilesJson", e);
        }
        return json.toString();
    }

    /**
     * Type code of the task (files_mark): the lowest type among the entries, so a task with any
     * photo or video is marked as one and gets a cover. "0" when nothing is selected.
     */
    public String getTaskType() {
        // MAX_VALUE marks that no parsable type has been seen yet. Entries of types 6, 2 and 1
        // give "1"; entries whose types are all unparsable give "0".
        int type = Integer.MAX_VALUE;
        for (HashMap<String, Object> entry : files.values()) {
            try {
                type = Math.min(type, Integer.parseInt(String.valueOf(entry.get("type"))));
            } catch (NumberFormatException ignored) {
            }
        }
        return type == Integer.MAX_VALUE ? "0" : String.valueOf(type);
    }

    /**
     * A small picture of the task: the first photo, else a frame of the first video, else a
     * plain tile. Never null, because callers encode it straight away.
     */
    public Bitmap getCover() {
        // Only entries of the task type are tried, and only the first of them in HashMap iteration
        // order. The loop breaks whether that entry yields a picture or not, so an unreadable
        // first photo gives the tile even if a later photo would load.
        String type = getTaskType();
        for (Map.Entry<String, HashMap<String, Object>> entry : files.entrySet()) {
            if (!type.equals(String.valueOf(entry.getValue().get("type")))) {
                continue;
            }
            Bitmap cover = null;
            try {
                // A task type other than photo or video, such as "6", leaves cover null and falls
                // through to the tile.
                if (FileTypes.PHOTO.equals(type)) {
                    cover = BitmapLoader.loadBitmap(entry.getKey(), 200, 200, null);
                } else if (FileTypes.VIDEO.equals(type)) {
                    cover = ThumbnailUtils.createVideoThumbnail(entry.getKey(), MediaStore.Images.Thumbnails.MINI_KIND);
                }
            } catch (Exception e) {
                Logger.e(TAG, "getCover", e);
            }
            if (cover != null) {
                return cover;
            }
            break;
        }
        // The fallback is a 200x200 tile in one fixed solid color.
        Bitmap tile = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        tile.eraseColor(Color.rgb(0x3f, 0x7c, 0xe0));
        return tile;
    }

    /**
     * The send-history record: {"file_list":{"name", "total_size", "files":[{key, name, size,
     * type, status}]}}, read by TaskListFragment and TaskDetailActivity.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            JSONObject fileList = new JSONObject();
            fileList.put("name", name == null ? "" : name);
            fileList.put("total_size", totalsize);
            fileList.put("files", filesArray(true));
            json.put("file_list", fileList);
        } catch (JSONException e) {
            Logger.e(TAG, "toString", e);
        }
        return json.toString();
    }

    /**
     * Each entry becomes an object whose key is the AppUtils.md5 value of its path and whose name
     * is the full path; sizes go out as decimal strings. The order follows HashMap iteration and
     * is unspecified.
     */
    private JSONArray filesArray(boolean withStatus) throws JSONException {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, HashMap<String, Object>> entry : files.entrySet()) {
            JSONObject file = new JSONObject();
            file.put("key", AppUtils.md5(entry.getKey()));
            file.put("name", entry.getKey());
            file.put("size", String.valueOf(sizeOf(entry.getValue())));
            file.put("type", String.valueOf(entry.getValue().get("type")));
            if (withStatus) {
                // Only the history form includes status; getFilesJson omits it.
                file.put("status", statusCode(entry.getValue().get("status")));
            }
            array.put(file);
        }
        return array;
    }

    /**
     * Per-file status as a number: the WebServer and the upload write either a number or a
     * TransferFilesStatus name. 3 done, 4 failed, 5 cancelled, 2 in progress, 0 unknown.
     */
    private static int statusCode(Object status) {
        if (status == null) {
            return 0;
        }
        // Numbers in Integer or String form parse directly, so 3 or "3" both give 3, and any other
        // integer passes through unchanged. Names are matched case-insensitively afterwards.
        String text = String.valueOf(status);
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ignored) {
        }
        if ("Successful".equalsIgnoreCase(text)) {
            return 3;
        } else if ("Failed".equalsIgnoreCase(text)) {
            return 4;
        } else if ("Cancel".equalsIgnoreCase(text) || "OtherCancel".equalsIgnoreCase(text)) {
            return 5;
        } else if ("Processing".equalsIgnoreCase(text)) {
            return 2;
        }
        return 0;
    }

    private static long sizeOf(HashMap<String, Object> entry) {
        try {
            // An entry without a size reads as "null", which fails to parse and counts as 0.
            return Long.parseLong(String.valueOf(entry.get("size")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String getVcfPath() {
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return null;
        }
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is used instead.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, VCF_NAME).getAbsolutePath();
    }
}

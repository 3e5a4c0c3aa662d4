// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served): only the members the app
// calls. The gallery is the system picker (ACTION_GET_CONTENT, images); the picked picture is copied
// into the app's cache and handed back as one LocalMedia (path = compressed path = the copy).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private static Context appContext;
    private static String imageFormat = ".png";
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    Activity getActivity() {
        return activity;
    }

    static void setImageFormat(String format) {
        imageFormat = format;
    }

    /** The picture picked in the result data, copied into the cache; empty when none was picked. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null || data.getData() == null || appContext == null) {
            return result;
        }
        Uri uri = data.getData();
        // The library only reads the selected list out of the intent's extras. This method instead
        // copies the picked content synchronously on the calling thread, and it uses the suffix
        // from whichever model last called imageFormat.
        File out = new File(appContext.getCacheDir(), "picked_" + System.currentTimeMillis() + imageFormat);
        try {
            InputStream in = "file".equals(uri.getScheme()) ? new java.io.FileInputStream(uri.getPath())
                    : appContext.getContentResolver().openInputStream(uri);
            if (in == null) {
                return result;
            }
            try {
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            } finally {
                in.close();
            }
            result.add(new LocalMedia(out.getAbsolutePath(), out.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served): only the members the app
// calls. The gallery is the system picker (ACTION_GET_CONTENT, images); the picked picture is copied
// into the app's cache and handed back as one LocalMedia (path = compressed path = the copy).
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private String path;
    private String compressPath;

    public LocalMedia(String path, String compressPath) {
        this.path = path;
        this.compressPath = compressPath;
    }

    public String getPath() {
        return path;
    }

    /**
     * Here this always equals the path. The library fills it only when compression ran.
     */
    public String getCompressPath() {
        return compressPath;
    }
}

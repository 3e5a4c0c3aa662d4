// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served): only the members the app
// calls. The gallery is the system picker (ACTION_GET_CONTENT, images); the picked picture is copied
// into the app's cache and handed back as one LocalMedia (path = compressed path = the copy).
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}

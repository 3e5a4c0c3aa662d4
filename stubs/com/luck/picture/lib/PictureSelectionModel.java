// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served): only the members the app
// calls. The gallery is the system picker (ACTION_GET_CONTENT, images); the picked picture is copied
// into the app's cache and handed back as one LocalMedia (path = compressed path = the copy).
package com.luck.picture.lib;

import android.content.Intent;

/** The picker's options; the stand-in keeps only the image format and the mime type. */
public class PictureSelectionModel {
    private final PictureSelector selector;
    private final int mimeType;

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        this.mimeType = mimeType;
    }

    /**
     * This setter and every other option setter below except imageFormat ignore their argument and
     * just return this. In the library they configure the picker, for example camera entry,
     * cropping, compression and how many items may be selected.
     */
    public PictureSelectionModel previewVideo(boolean value) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean value) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean value) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean value) {
        return this;
    }

    public PictureSelectionModel compress(boolean value) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean value) {
        return this;
    }

    public PictureSelectionModel hideBottomControls(boolean value) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean value) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean value) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean value) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean value) {
        return this;
    }

    public PictureSelectionModel openClickSound(boolean value) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean value) {
        return this;
    }

    public PictureSelectionModel theme(int value) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int value) {
        return this;
    }

    public PictureSelectionModel minSelectNum(int value) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int value) {
        return this;
    }

    public PictureSelectionModel selectionMode(int value) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int value) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        return this;
    }

    public PictureSelectionModel imageFormat(String format) {
        PictureSelector.setImageFormat(format);
        return this;
    }

    /** Opens the system picker; the result comes back to onActivityResult with requestCode. */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Without EXTRA_ALLOW_MULTIPLE the system picker returns a single item, so maxSelectNum
        // and selectionMode have no effect.
        intent.setType(mimeType == 2 ? "video/*" : mimeType == 0 ? "*/*" : "image/*");
        selector.getActivity().startActivityForResult(intent, requestCode);
    }
}

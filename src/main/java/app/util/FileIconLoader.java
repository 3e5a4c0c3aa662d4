/*
 * A stateless singleton that turns a path string into a Glide source and hands the ImageView to
 * Glide. The placeholder is used for both the loading state and the error state. Glide is bound to
 * the view's context, so the request follows that screen's lifecycle.
 */
package app.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Shows a picture (an http(s) URL or a local file path) in an ImageView with Glide; the
 * placeholder resource (a drawable or a colour) shows while it loads, when it fails, and when the
 * path is neither a URL nor an existing file (e.g. a bare file name: its type icon stays).
 */
public final class FileIconLoader {
    public static final FileIconLoader INSTANCE = new FileIconLoader();

    private FileIconLoader() {
    }

    public void load(ImageView imageView, String path, int placeholderRes) {
        if (imageView == null) {
            return;
        }
        Object source = null;
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                source = path;
            } else if (new File(path).isFile()) {
                source = new File(path);
            }
        }
        if (source == null) {
            // A placeholder of 0 means none, and the view keeps whatever it already showed.
            if (placeholderRes != 0) {
                imageView.setImageResource(placeholderRes);
            }
            return;
        }
        try {
            // Without a placeholder, default options are used, so a failed load leaves Glide's
            // default result.
            RequestOptions options = placeholderRes != 0
                    ? new RequestOptions().placeholder(placeholderRes).error(placeholderRes)
                    : new RequestOptions();
            Glide.with(imageView.getContext()).load(source).apply(options).into(imageView);
        } catch (IllegalArgumentException e) {
            // the screen is already gone: nothing to show the picture in
        }
    }
}

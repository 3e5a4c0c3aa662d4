/*
 * Gives page scripts two calls. getType returns the page type passed in at construction, falling
 * back to one fixed type. close finishes the hosting activity. Scripts can see these methods only
 * because of the @JavascriptInterface annotation.
 */
package com.cydalin.drfoneapp.bridge;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * Object exposed to the product pages of WebViewActivity as window.Android. A page can ask which
 * product page it was opened as ("type" extra, e.g. "recovery") and close the screen.
 */
public class WebJsBridge {
    /**
     * The activity is held for the bridge's lifetime so close can finish it.
     */
    private final Activity activity;
    private final String type;

    public WebJsBridge(Activity activity, String type) {
        this.activity = activity;
        this.type = type;
    }

    /** The page type the screen was opened with; "recovery" when none was given. */
    @JavascriptInterface
    public String getType() {
        return type == null || type.isEmpty() ? "recovery" : type;
    }

    /** Closes the web screen (called from a script, so it runs on the UI thread). */
    @JavascriptInterface
    public void close() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}

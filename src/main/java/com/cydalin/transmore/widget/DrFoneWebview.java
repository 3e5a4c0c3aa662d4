/*
 * A web view that sets a plain WebViewClient in every constructor, so link navigation stays in
 * this view instead of being handed to another app.
 */
package com.cydalin.transmore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The app's web view: links open inside it rather than in an outside browser. */
public class DrFoneWebview extends WebView {

    public DrFoneWebview(Context context) {
        super(context);
        init();
    }

    public DrFoneWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DrFoneWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this after super, so the client is set however the view is built or
     * inflated.
     */
    private void init() {
        setWebViewClient(new WebViewClient());
    }
}

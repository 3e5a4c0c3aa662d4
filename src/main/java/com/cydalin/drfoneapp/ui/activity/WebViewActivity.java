/*
 * Shows one product web page chosen by the type extra and keeps navigation on that page's scheme
 * and host. onCreate loads localized page addresses from string resources. initWebView then
 * resolves the page and sets the title, installs the JavaScript bridge and the WebViewClient, and
 * loads the page. Same-site links stay in the WebView and others go to an external app. A failed
 * main page is replaced by an error layout whose retry button reloads it.
 */
package com.cydalin.drfoneapp.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.cydalin.drfoneapp.bridge.WebJsBridge;
import app.format.ToolbarContainer;
import com.cydalin.transmore.R;

public class WebViewActivity extends AppCompatActivity {

    private WebView webView;
    private Toolbar toolbar;
    private WebSettings webSettings;
    /**
     * Home address returned by resolveUrl. isProductPage compares every link against it, and it is
     * not updated as the user navigates.
     */
    private String currentUrl;
    private View errorView;
    private String pageType;
    private ToolbarContainer toolbarLayout;

    private String recoveryUrl = "https://product.example/recovery.html";
    private String transferUrl = "https://product.example/transfer.html";
    private String backupUrl = "https://product.example/backup.html";
    private String cloneUrl = "https://product.example/clone.html";
    private String rootUrl = "https://product.example/root.html";
    private String mirrorUrl = "https://product.example/mirror.html";
    boolean retrying = false;


    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both branches return true, so the WebView never loads a link on its own. Same-site
            // links are loaded explicitly, others leave the app, and a link no app can open is
            // dropped.
            if (isProductPage(url)) {
                view.loadUrl(url);
                return true;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // no application can handle this link
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // This overload is called only on API 23 and above. It fires for subresources as well
            // as the main page; only the main page's failure replaces the page with the error view.
            if ((null != request) && (null != error) && request.isForMainFrame() && !retrying) {
                showErrorView();
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes the screen instead of moving through the WebView history. The close happens
        // on key up, and both the down and up events still reach the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onExit();
                finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    final void onExit() {
    }


    /**
     * hide AD
     */
    protected void hideAdAndClose() {
        // Trims the WebView's parent down to its last child, then hides the ad and close icons.
        LinearLayout mContainer = (LinearLayout) webView.getParent();
        while (mContainer.getChildCount() > 1) {
            mContainer.removeViewAt(0);
        }
        findViewById(R.id.iv_ad).setVisibility(View.GONE);
        findViewById(R.id.iv_close).setVisibility(View.GONE);
    }

    /**
     * 添加网络错误布局
     */
    protected void initErrorView() {
        if (errorView == null) {
            errorView = View.inflate(WebViewActivity.this, R.layout.activity_network_error, null);
            View retryView = errorView.findViewById(R.id.online_error_btn_retry);
            retryView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    retrying = false;
                    // The page shows again; a reload that fails again brings the error view back.
                    hideErrorView();
                    webView.reload();
                }
            });
            errorView.setOnClickListener(null);
        }
    }

    protected void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        Intent intent = getIntent();
		pageType = intent.getStringExtra("type");
        webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // Pages can call the bridge's JavaScript interface methods through window.Android. The
        // bridge also receives the page type.
        WebJsBridge jsBridge = new WebJsBridge(this,pageType);
        webView.addJavascriptInterface(jsBridge, "Android");
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(this.webViewClient);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // currentUrl is set before loadUrl, so the first shouldOverrideUrlLoading call already has
        // a home address to compare against.
        currentUrl = resolveUrl(pageType);
        initWebClient();
        webView.loadUrl(currentUrl);
    }

    protected void setupToolbar(int layoutResId) {

        toolbarLayout = new ToolbarContainer(this, layoutResId);
        toolbar = toolbarLayout.getToolbar();
        // Context.getColor needs API 23; on older versions the toolbar keeps its default title
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            toolbar.setTitleTextColor(getColor(R.color.dark_87_text_drfone));
        }
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.back);
        // This replaces the layout set by showWebLayout, so later findViewById calls search the
        // container created from layoutResId.
        setContentView(toolbarLayout.getContainer());
        setSupportActionBar(toolbar);
        toolbar.setContentInsetsRelative(0, 0);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void showWebLayout() {
        setContentView(R.layout.activity_web_view);
    }

    protected void showErrorView() {
        // Keeps only the last child of the WebView's parent and inserts the error view at index 0,
        // filling the parent. An error view left from an earlier failure is removed by the same
        // loop before it is added again.
        LinearLayout mContainer = (LinearLayout) webView.getParent();
        initErrorView();
        while (mContainer.getChildCount() > 1) {
            mContainer.removeViewAt(0);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContainer.addView(errorView, 0, layoutParams);
        findViewById(R.id.iv_ad).setVisibility(View.GONE);
        findViewById(R.id.iv_close).setVisibility(View.GONE);
    }

    protected void hideErrorView() {
        // Does nothing when the error view was never created or is already detached.
        if (errorView != null && errorView.getParent() != null) {
            ((ViewGroup) errorView.getParent()).removeView(errorView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showWebLayout();
        setupToolbar(R.layout.activity_web_view);
        // The addresses must be loaded before initWebView, which resolves and loads the page from
        // them.
        loadLocalizedUrls();
        initWebView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Clearing the clients stops callbacks from reaching the finishing activity. The
            // WebView is detached from its parent before destroy, as WebView.destroy requires.
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.loadUrl("about:blank");
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
    }

    private void loadLocalizedUrls() {
        // Each page address comes from a string resource, so it can differ by locale, and it
        // replaces the field's default.
        recoveryUrl = getString(R.string.Recovery);
        transferUrl = getString(R.string.Transfer);
        cloneUrl = getString(R.string.Clone);
        rootUrl = getString(R.string.root);
        backupUrl = getString(R.string.backup);
        mirrorUrl = getString(R.string.Mirror);


    }


    private String resolveUrl(String type) {
        // A null or empty type falls back to the recovery page without setting a title, and so
        // does an unknown type. For example, type backup sets the main_backup title and returns
        // the address from R.string.backup, while eraser reuses the recovery page under a fixed
        // title.
        if (TextUtils.isEmpty(type)) {
            return recoveryUrl;
        }

        switch (type) {
            case "recovery":
                setTitle(getString(R.string.deep_recovery_title));
                return recoveryUrl;
            case "eraser":
                setTitle("Eraser");
                return recoveryUrl;
            case "backup":
                setTitle(getString(R.string.main_backup));
                return backupUrl;
            case "mirror":
                setTitle(getString(R.string.main_mirror));
                return mirrorUrl;
            case "clone":
                setTitle(getString(R.string.main_clone));
                return cloneUrl;
            case "transfer":
                setTitle(getString(R.string.main_transfer));
                return transferUrl;
            case "root":
                setTitle(getString(R.string.main_root));
                return rootUrl;
            default:
                return recoveryUrl;
        }
    }

    Handler handler = new Handler();

    private boolean isProductPage(String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(currentUrl)) {
            return false;
        }
        // Scheme and host are both compared without regard to case. For example, with an https
        // home page, an https link to the same host in different letter case stays inside, while a
        // mailto link differs in scheme and opens externally.
        Uri target = Uri.parse(url);
        Uri home = Uri.parse(currentUrl);
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(home.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(home.getHost());
    }

    private void initWebClient() {
    }

}

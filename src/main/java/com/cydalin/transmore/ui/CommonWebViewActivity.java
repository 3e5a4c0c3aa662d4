/*
 * Shows a web page whose URL and title come in the intent extras "xwalkview_url" and
 * "xwalkview_title", with a close button. initViews reads the extras and finishes when no URL is
 * given. initData then sets up the DrFoneWebview: JavaScript on, no cache, and this activity
 * exposed to page scripts as "nativeMethod". It loads the page only if a URL was stored. The back
 * key steps back through the page history before normal back handling closes the screen.
 */
package com.cydalin.transmore.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.R;
import com.cydalin.transmore.ui.base.BaseActivity;
import com.cydalin.transmore.widget.DrFoneWebview;

public class CommonWebViewActivity extends BaseActivity implements View.OnClickListener{

    /**
     * CommonWebViewActivity_ViewBinding fills the bound fields by these ids, so they cannot be
     * private.
     */
    @BindView(R.id.widget)
    DrFoneWebview mDrFoneWebview;

    @BindView(R.id.tv_title)
    TextView mTitleBar;

    @BindView(R.id.iv_close)
    ImageView mIvClose;

    private String url;

    /**
     * CommonWebViewActivity_MembersInjector sets this during initInjector.
     */
    Activity activity;

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_webview;
    }

    @Override
    public void initInjector() {
        appComponent.inject(this);
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        // A missing or empty URL ends the screen, and url stays null, which initData checks before
        // touching the web view.
        if(intent != null && !TextUtils.isEmpty(intent.getStringExtra("xwalkview_url"))){
            url = intent.getStringExtra("xwalkview_url");
            String title = intent.getStringExtra("xwalkview_title");
            // An absent or empty title falls back to the app name.
            mTitleBar.setText(TextUtils.isEmpty(title) ? getResources().getString(R.string.app_name) : title);
        }else{
            finish();
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initData() {
        if (TextUtils.isEmpty(url)) {
            return; // finishing: no page given
        }
        WebSettings webSettings = mDrFoneWebview.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // clearCache(true) also removes the disk cache, and LOAD_NO_CACHE is set above, so every
        // page is fetched fresh.
        mDrFoneWebview.clearCache(true);
        // 和js交互;js调用java
        mDrFoneWebview.addJavascriptInterface(this, "nativeMethod");

        // 点击后退按钮,让WebView后退一页
        mDrFoneWebview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of back is consumed, and only while there is history. Any
                // other case returns false, so back with no history reaches the activity and
                // closes it.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && mDrFoneWebview.canGoBack()) {
                        mDrFoneWebview.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        mDrFoneWebview.loadUrl(url);
        // Reports the loaded URL to the analytics helper after the load starts.
        SensorsDataAutoTrackHelper.loadUrl2(mDrFoneWebview, url);
    }

    @Override
    public void initListeners() {
        mIvClose.setOnClickListener(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Clicks on other views do nothing here but are still tracked.
        if(v.getId() == R.id.iv_close){
            finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}

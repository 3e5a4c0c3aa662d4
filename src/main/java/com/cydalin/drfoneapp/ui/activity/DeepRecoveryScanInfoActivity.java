package com.cydalin.drfoneapp.ui.activity;

/**
 * The scan-info page its callers open with the "type" extra: WebViewActivity, which shows the page
 * for that type (recovery when none is given).
 */
public class DeepRecoveryScanInfoActivity extends WebViewActivity {
}

/*
 * Shows a menu of recovery options and sends each button tap to the next screen. onCreate inflates
 * the layout before initToolbar runs, so the buttons and toolbar it looks up already exist. Photos
 * and videos, messages, contacts and deep recovery all open DeepRecoveryScanInfoActivity. Only
 * deep recovery passes the extra type set to recovery; the other three send no extras.
 */
package com.cydalin.drfoneapp.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cydalin.transmore.R;

public class RootedRecoveryActivity extends AppCompatActivity implements View.OnClickListener {

    protected void initToolbar() {

        setTitle(R.string.main_select_recovery);
        // The activity itself handles each button's click and picks the action by view id in
        // onClick.
        findViewById(R.id.btnCacheScan).setOnClickListener(this);
        findViewById(R.id.btnPhotosVideos).setOnClickListener(this);
        findViewById(R.id.btnMessages).setOnClickListener(this);
        findViewById(R.id.btnContacts).setOnClickListener(this);
        findViewById(R.id.btnDeepRecovery).setOnClickListener(this);

        // The toolbar becomes the support action bar, and its navigation arrow finishes the
        // activity, returning to the previous screen.
        Toolbar mToolBar = findViewById(R.id.toolBar);
        setSupportActionBar(mToolBar);
        mToolBar.setTitle(R.string.quick_recovery_title);
        mToolBar.setTitleTextColor(Color.BLACK);
        mToolBar.setBackgroundColor(Color.TRANSPARENT);

        mToolBar.setNavigationIcon(R.drawable.back);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void initContentView() {
        setContentView(R.layout.activity_rooted_recovery);
    }

    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // Only the deep recovery case uses this shared intent. A tap on the cache scan button
        // falls to default and starts nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btnPhotosVideos:
                openPhotosVideosRecovery();
                break;
            case R.id.btnMessages:
                openMessagesRecovery();
                break;
            case R.id.btnContacts:
                openContactsRecovery();
                break;
            case R.id.btnDeepRecovery:
                intent.putExtra("type", "recovery");
                intent.setClass(this, DeepRecoveryScanInfoActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the scan info screen with no type extra, so reading type there gives null. The
     * message and contact helpers below build the same intent.
     */
    private void openPhotosVideosRecovery() {
        Intent intent = new Intent();
        intent.setClass(this, DeepRecoveryScanInfoActivity.class);
        startActivity(intent);
    }

    private void openMessagesRecovery() {
        Intent intent = new Intent();
        intent.setClass(this, DeepRecoveryScanInfoActivity.class);
        startActivity(intent);
    }

    private void openContactsRecovery() {
        Intent intent = new Intent();
        intent.setClass(this, DeepRecoveryScanInfoActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set content view
        initContentView();

        //set custom toolbar to bind
        initToolbar();

        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}

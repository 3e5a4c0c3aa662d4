/*
 * Splash screen: onCreate styles the system bars and sets the welcome layout, then shows a consent
 * dialog unless the "agree" flag is already stored in the app's private preferences. Agreeing
 * stores the flag and, as on a launch that already has it, posts this activity's own run() two
 * seconds later. run() opens the next screen and finishes the splash, and onDestroy removes a
 * run() that is still pending.
 */
package com.cydalin.drfoneapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.widget.TextView;

import app.util.PreferenceHelper;

import com.gyf.barlibrary.ImmersionBar;
import com.cydalin.drfoneapp.ui.activity.VLMainActivity;
import com.cydalin.transmore.R;

public class DrFoneMainActivity extends DFBaseActivity implements Runnable{
    /** Posts the next screen; a splash that closes first takes it back. */
    private final Handler handler = new Handler();

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes the splash only on key release, so one press finishes once; no event is
        // passed to super, and each one returns false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                finish();
            }

            return false;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ImmersionBar applies the collected bar settings only when init() runs, so any new
        // setting must come before that call.
        ImmersionBar bar = ImmersionBar.with(this);
        bar.fitsSystemWindows(true);
        bar.statusBarColor(R.color.white);
        bar.navigationBarColor(R.color.black);
        bar.statusBarDarkFont(true, 0.2f);
        bar.statusBarColorTransform(R.color.white);
        bar.keyboardEnable(true);
        bar.flymeOSStatusBarFontColor(R.color.transparent);
        bar.init();
        // When the system brought an existing task forward, the splash finishes before its layout
        // is set, so no dialog shows and no next screen is posted.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentLayout();
        initViews();
        initData();
        final SharedPreferences preferences = getSharedPreferences(getApplicationInfo().name, MODE_PRIVATE);
        if (! preferences.getBoolean("agree", false)) {
            // CANCEL is set as the positive button and AGREE as the negative one; the click
            // handlers, not the button roles, decide what happens.
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_df)
                    .setMessage(R.string.main_content_df)
                    .setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("AGREE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            preferences.edit().putBoolean("agree", true).apply();
                            handler.postDelayed(DrFoneMainActivity.this, 2000);
                        }
                    })
                    // Dismissing without a choice (back, outside tap) counts as CANCEL, so the
                    // splash does not hang with nothing pending.
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .create();
            dialog.show();
            // The message view exists only after show(), so this lookup must follow it; the link
            // movement method makes links in the message text clickable.
            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            handler.postDelayed(this, 2000);
        }
    }

    protected void initData() {

    }

    protected void initViews() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestLoginInfo();
    }

    protected void setContentLayout() {
        setContentView(R.layout.activity_welcome_drfone);
    }

    @Override
    public void run() {
        // When the version string contains "vl", the first run opens VLMainActivity and stores
        // vl_haved_open so that later runs open PDFMainActivity; otherwise PDFMainActivity opens.
        if ("1.1.5.100".toLowerCase().contains("vl")) {
            if (PreferenceHelper.getInstance().getBoolean("vl_haved_open", false)){
                startActivity(new Intent(this, PDFMainActivity.class));
            } else {
                startActivity(new Intent(this, VLMainActivity.class));
                PreferenceHelper.getInstance().putBoolean("vl_haved_open", true);
            }
        } else {
            startActivity(new Intent(this, PDFMainActivity.class));
        }
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }
}

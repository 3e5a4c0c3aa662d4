/*
 * Stand-in for ImmersionBar 2.x (com.gyf.barlibrary:barlibrary, not served): the members the app
 * calls, applied to the activity window in init().
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {
    private final Activity activity;
    private Integer statusBarColor;
    private Integer navigationBarColor;
    private Integer statusBarColorTransform;
    private Integer flymeOSStatusBarFontColor;
    private boolean statusBarDarkFont;
    private float statusBarAlpha;
    private Boolean fitsSystemWindows;
    private boolean keyboardEnable;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** statusBarColor/navigationBarColor take colour resource ids. */
    public ImmersionBar statusBarColor(int colorRes) {
        statusBarColor = color(colorRes);
        return this;
    }

    public ImmersionBar navigationBarColor(int colorRes) {
        navigationBarColor = color(colorRes);
        return this;
    }

    public ImmersionBar statusBarColorTransform(int colorRes) {
        statusBarColorTransform = color(colorRes);
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        statusBarColor = Color.TRANSPARENT;
        return this;
    }

    public ImmersionBar transparentNavigationBar() {
        navigationBarColor = Color.TRANSPARENT;
        return this;
    }

    public ImmersionBar transparentBar() {
        return transparentStatusBar().transparentNavigationBar();
    }

    public ImmersionBar statusBarDarkFont(boolean dark) {
        return statusBarDarkFont(dark, 0f);
    }

    /** alpha: how much darker the status bar gets where dark icons are not supported. */
    public ImmersionBar statusBarDarkFont(boolean dark, float alpha) {
        statusBarDarkFont = dark;
        statusBarAlpha = alpha;
        return this;
    }

    /**
     * The Flyme font colour is stored, but init() never applies it. ImmersionBar applies it on
     * Flyme devices.
     */
    public ImmersionBar flymeOSStatusBarFontColor(int colorRes) {
        flymeOSStatusBarFontColor = color(colorRes);
        return this;
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        keyboardEnable = enable;
        return this;
    }

    /** Applies the settings to the activity's window. */
    public void init() {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (statusBarColor != null) {
                int c = statusBarColor;
                if (!statusBarDarkFont && statusBarAlpha > 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        && statusBarColorTransform != null) {
                    c = statusBarColorTransform;
                }
                window.setStatusBarColor(c);
            }
            if (navigationBarColor != null) {
                window.setNavigationBarColor(navigationBarColor);
            }
        }
        View decor = window.getDecorView();
        // Dark icons are set only from Marshmallow, through the light-status-bar flag.
        // ImmersionBar also handles MIUI and Flyme below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = decor.getSystemUiVisibility();
            if (statusBarDarkFont) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
        if (fitsSystemWindows != null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) {
                content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
            }
        }
        if (keyboardEnable) {
            // Setting the soft input mode is all keyboardEnable does here. ImmersionBar also
            // watches the keyboard and resizes the content when it opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(activity, colorRes);
    }
}

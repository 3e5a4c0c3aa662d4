/*
 * Application entry point: onCreate stores the instance in the static appContext, sets up the
 * tracker with the package name, runs the inherited initApp and then starts Flurry analytics with
 * logging on. Low-memory and trim callbacks are passed on to Glide so that its caches shrink when
 * the system asks.
 */
package com.cydalin.drfoneapp;

import android.content.Context;

import app.util.Tracker;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.cydalin.mobilego.GlobalApp;

public class DrfoneApplication extends GlobalApp {
    /**
     * Null until onCreate runs; getAppContext returns this same field.
     */
    public static Context appContext;

    public static Context getAppContext(){
        return DrfoneApplication.appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        Tracker.getInstance().init(getPackageName());

        initApp();

        try {
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .build(this, "YOUR_FLURRY_API_KEY");
        } catch (Throwable t) {
            // analytics only: the app runs without it
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).onTrimMemory(level);
    }
}

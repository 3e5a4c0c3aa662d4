package com.cydalin.drfoneapp;

import android.content.Context;

import base.app.common.util.AnalyticsTracker;
import base.app.core.context.ContextHolder;

import com.flurry.android.FlurryAgent;
import com.cydalin.mobilego.GlobalApp;
import com.cydalin.transmore.AppContexts;

public class DrfoneApplication extends GlobalApp {
    public static Context appContext;

    public static Context getAppContext(){
        return DrfoneApplication.appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getAppContext() is non-null for anything that initApp() and the later
        // initialisers call.
        appContext = this;

        AnalyticsTracker.getInstance().init(getPackageName());

        initApp();
        AppContexts.getInstance().init(this);
        ContextHolder.context = this;

        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppContexts.getInstance().onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // Memory callbacks are forwarded with the level unchanged, after the framework's own
        // handling.
        super.onTrimMemory(level);
        AppContexts.getInstance().onTrimMemory(level);
    }
}

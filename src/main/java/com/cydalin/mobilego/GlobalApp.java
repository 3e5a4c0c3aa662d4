package com.cydalin.mobilego;

import android.app.Application;

/**
 * Base Application of the drfone front-end (DrfoneApplication). Holds the one application
 * instance and runs the shared start-up steps in initApp().
 */
public class GlobalApp extends Application {
    private static GlobalApp globalApp;

    public static GlobalApp getGlobalApp() {
        return globalApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        globalApp = this;
    }

    /**
     * Shared start-up of both front-ends; subclasses extend it. Here: remember the instance
     * (in case initApp() runs before onCreate() of this class finished).
     */
    protected void initApp() {
        globalApp = this;
    }
}

package com.cydalin.mobilego;

import android.app.Application;

/**
 * Base Application of the drfone front-end (DrfoneApplication); runs the shared start-up steps in
 * initApp().
 */
public class GlobalApp extends Application {

    /** Shared start-up of both front-ends; subclasses extend it. */
    protected void initApp() {
    }
}

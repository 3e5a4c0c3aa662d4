/*
 * Runs a walkthrough rather than a check. It boots a StandInServer on a free port, drives the app
 * from launch through the guide with Screens, and reports each screen it reaches as console lines
 * prefixed START: and as PNG files under target/start.
 */
package com.cydalin.transmore;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import standin.StandInServer;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the stand-in server, runs the app under Robolectric from its launcher activity, lets the splash go on,
 * prints the visible texts of the screen it lands on and writes a PNG of it; then goes through the guide
 * (agree, Start) and does the same for the screen after it. Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, and getBaseUrl reports the one chosen.
        StandInServer server = new StandInServer(0).useAsAppServer();
        server.start();
        System.out.println("START: stand-in server " + server.getBaseUrl());
        // The server stops in finally, so a failing walk still releases its port.
        try {
            run();
        } finally {
            server.stop();
        }
    }

    private void run() throws Exception {
        Activity splash = Screens.launch();
        Activity screen = Screens.next(splash, 10000);
        show(screen, "target/start/1-start.png");
        // The guide steps run only when the landing screen holds the guide pager; a run that lands
        // anywhere else ends after one picture.
        if (screen != null && screen.findViewById(R.id.guide_view_pager) != null) {
            View page = Screens.lastGuidePage(screen);
            ((CheckBox) page.findViewById(R.id.checkbox)).setChecked(true);
            // The agreement box is ticked before Start, since StartTest shows that Start alone
            // does not leave the guide.
            page.findViewById(R.id.tv_start).performClick();
            show(Screens.next(screen, 5000), "target/start/2-after-guide.png");
        }
    }

    /**
     * A null screen, which Screens.next gives on timeout, prints one line and writes no picture.
     */
    private static void show(Activity screen, String png) throws Exception {
        if (screen == null) {
            System.out.println("START: no screen was opened");
            return;
        }
        System.out.println("START: screen " + screen.getClass().getName());
        for (String text : Screens.texts(screen)) {
            System.out.println("START:   " + text);
        }
        System.out.println("START: picture " + Screens.png(screen, png).getAbsolutePath());
    }
}

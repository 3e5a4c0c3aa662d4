/*
 * Checks the first-run path from launch. The guide opens first, and Start on its last page is
 * refused until the agreement box is ticked, after which login opens. A second launch in the same
 * test skips the guide, so the app must keep that the guide was completed.
 */
package com.cydalin.transmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.cydalin.transmore.ui.guide.TransMoreGuideActivity;
import com.cydalin.transmore.ui.user.DrFoneLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallShowsTheGuideThenLoginAndTheGuideIsNotShownAgain() throws Exception {
        Activity guide = Screens.next(Screens.launch(), 10000);
        assertEquals(TransMoreGuideActivity.class, guide.getClass());

        View page = Screens.lastGuidePage(guide);
        page.findViewById(R.id.tv_start).performClick();
        assertFalse("Start waits for the agreement", guide.isFinishing());

        ((CheckBox) page.findViewById(R.id.checkbox)).setChecked(true);
        page.findViewById(R.id.tv_start).performClick();
        assertEquals(DrFoneLoginActivity.class, Screens.next(guide, 2000).getClass());

        // The relaunch happens in the same Robolectric environment, so state the app stored during
        // the first pass is still present.
        Activity again = Screens.next(Screens.launch(), 10000);
        assertEquals(DrFoneLoginActivity.class, again.getClass());
    }
}

/*
 * Checks the toolbar on a plain screen and the starting state of TestActivity's expandable
 * section. After sign-in with SMS_BODY emptied, AboutUsActivity must show its title and the plain
 * alert icon. It must open AlarmActivity from that icon and finish when its toolbar buttons are
 * clicked.
 */
package com.selviria.marsgps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.selviria.marsgps.definitions.AddTrackerActivity;
import com.selviria.marsgps.tracker.TrackerListActivity;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ScreensTest extends AppTest {

    @Test
    public void toolbarShowsTheTitleOpensTheAlarmsAndGoesBack() {
        signIn("en");
        TrackerListActivity.SMS_BODY = "";
        AboutUsActivity about = start(AboutUsActivity.class);
        assertEquals("About us", text(about, R.id.toolbar_title));
        assertEquals(R.drawable.alert, backgroundOf(about.findViewById(R.id.imageView_alarm)));
        click(about, R.id.imageView_alarm);
        assertEquals(AlarmActivity.class.getName(), nextStarted(about).getComponent().getClassName());
        ViewGroup toolbar = about.findViewById(R.id.toolbar1);
        // Every ImageButton child of the toolbar is clicked, which should include the navigation
        // button; the screen is then expected to be finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        assertTrue(about.isFinishing());
        // before any SMS, the add screens show their alarm too
        assertEquals(R.drawable.alert, backgroundOf(start(AddTrackerActivity.class).findViewById(R.id.imageView_alarm)));
    }

    @Test
    public void testScreenOpensWithItsSectionCollapsed() {
        TestActivity test = start(TestActivity.class);
        ExpandableLayout layout = test.findViewById(R.id.expandable_layout);
        assertEquals(ExpandableLayout.State.COLLAPSED, layout.getState());
    }
}

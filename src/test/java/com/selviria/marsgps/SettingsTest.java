/*
 * Walks the settings screen: its scroll view stays GONE until a tracker is picked. Each section
 * then texts its command to that tracker's number once its fields are filled, and shows
 * message_setting while they are not. Sections sit in ExpandableLayouts that toggle on a click of
 * their header.
 */
package com.selviria.marsgps;

import android.Manifest;
import android.view.View;
import android.widget.Spinner;

import com.selviria.marsgps.setting.SettingActivity;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTest {

    @Test
    public void settingsSendTheirCommandsToTheChosenTracker() throws Exception {
        // Only SEND_SMS and READ_SMS are granted here.
        openTrackerList("en", Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        SettingActivity setting = start(SettingActivity.class);
        assertEquals(View.GONE, setting.findViewById(R.id.scrollView).getVisibility());
        click(setting, R.id.choose_tracker);
        // Entry 1 of the picker is Van 7, and its number 09350000002 receives every command that
        // follows.
        shadowOf(MapTest.findList(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())).performItemClick(1);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.scrollView).getVisibility());
        assertEquals("Van 7", text(setting, R.id.textView_tracker_sms));

        ExpandableLayout speed = setting.findViewById(R.id.expandable_layout_set3);
        click(setting, R.id.constraintLayout_set3);
        assertEquals(ExpandableLayout.State.EXPANDED, speed.getState());
        View send = setting.findViewById(R.id.button5);
        // Once the section is expanded, button5 must have a real size and a visible on-screen
        // rectangle, so the click lands on a shown button.
        assertTrue(send.getWidth() > 0 && send.getHeight() > 0 && send.getGlobalVisibleRect(new android.graphics.Rect()));
        click(setting, R.id.button5);
        assertEquals(setting.getString(R.string.message_setting), ShadowToast.getTextOfLatestToast());
        // With 80 typed, the speed command becomes #mxspeed*80#.
        type(setting, R.id.editText5, "80");
        click(setting, R.id.button5);
        assertEquals("09350000002", lastSms().getDestinationAddress());
        assertEquals("#mxspeed*80#", lastSms().getText());
        click(setting, R.id.constraintLayout_set3);
        assertEquals(ExpandableLayout.State.COLLAPSED, speed.getState());

        click(setting, R.id.button3);
        assertEquals("#lang*en#", lastSms().getText());
        ((Spinner) setting.findViewById(R.id.spinner10)).setSelection(2);
        click(setting, R.id.button10);
        assertEquals("#eng*on*2#", lastSms().getText());
        // A minimum without a maximum is refused with the same toast. Once both are set, the
        // command carries the minimum, then the maximum.
        fill(setting, new int[]{R.id.editText_min71, R.id.editText_max71}, "5", "");
        click(setting, R.id.button71);
        assertEquals(setting.getString(R.string.message_setting), ShadowToast.getTextOfLatestToast());
        type(setting, R.id.editText_max71, "40");
        click(setting, R.id.button71);
        assertEquals("#tmp*5*40#", lastSms().getText());
    }
}

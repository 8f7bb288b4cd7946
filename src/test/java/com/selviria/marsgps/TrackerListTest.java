/*
 * Robolectric tests that sign in through AppTest helpers, open TrackerListActivity and the screens
 * it leads to, and check list rows, the detail screen, the alarm icon and screen, and the intents,
 * dialogs and SMS these produce. Steps pass state through TrackerListActivity's static fields,
 * which a test sets before building the activity. A later step can also rely on what an earlier
 * one registered, as when the tracker added in AddTrackerActivity is expected in a fresh Persian
 * list.
 */
package com.selviria.marsgps;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.volley.NetworkDispatcher;
import com.selviria.marsgps.definitions.AddTrackerActivity;
import com.selviria.marsgps.main.MainActivity;
import com.selviria.marsgps.tracker.TrackerListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackerListTest extends AppTest {

    @Test
    public void listShowsTheTrackersWithTheirStateAndAddresses() throws Exception {
        signIn("en");
        // Left false in this test and set true in the alarm test; this run expects the
        // update_message dialog once the list has loaded.
        TrackerListActivity.updateChecked = false;
        ActivityController<TrackerListActivity> controller = Robolectric.buildActivity(TrackerListActivity.class);
        ListView list = loadTrackers(controller);
        assertEquals(2, list.getAdapter().getCount());
        View today = list.getAdapter().getView(0, null, list);
        View old = list.getAdapter().getView(1, null, list);
        assertEquals("Truck 12", text(today, R.id.TextView_deviceTitle_itemList));
        assertEquals("30 km/h", text(today, R.id.TextView_speed_itemList));
        // Row 0 is expected with the green light and row 1 with the red one.
        assertEquals(R.drawable.green_light_circle, backgroundOf(today.findViewById(R.id.constraintLayout2)));
        assertEquals(R.drawable.red_light_circle, backgroundOf(old.findViewById(R.id.constraintLayout2)));
        // Addresses arrive after the rows, so the test polls for row 1's address and then relies
        // on row 0's being ready as well.
        waitFor(() -> TrackerListActivity.LIST_ALL.getData().get(1).getAddress().equals("Enghelab Square, Tehran"));
        assertEquals("Vanak Square, Tehran", TrackerListActivity.LIST_ALL.getData().get(0).getAddress());
        assertEquals(controller.get().getString(R.string.update_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // coming back fetches the list again and looks the addresses up again
        Object first = TrackerListActivity.LIST_ALL;
        controller.pause().stop().restart().resume();
        // Comparing with the earlier LIST_ALL object shows the list was replaced, not kept, before
        // its addresses are checked again.
        waitFor(() -> TrackerListActivity.LIST_ALL != first
                && TrackerListActivity.LIST_ALL.getData().get(1).getAddress().equals("Enghelab Square, Tehran"));
        // every request went through one queue, with Volley's four network threads
        assertEquals(4, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());

        // Both clicks carry the row index: row 1 opens the detail screen with position 1, and the
        // map icon on row 0 opens MainActivity with position 0.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent detail = nextStarted(controller.get());
        assertEquals(TrackerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("position", -1));
        today.findViewById(R.id.imageView_map_itemList).performClick();
        Intent map = nextStarted(controller.get());
        assertEquals(MainActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(0, map.getIntExtra("position", -1));

        // a tracker just added in Definitions has never reported: the Persian list and detail show no date
        signIn("fa", "09122222222");
        AddTrackerActivity add = start(AddTrackerActivity.class);
        fill(add, DefinitionsTest.TRACKER_FORM, "G2003", "Truck 16", "09350000005", "55", "678", "21", "90", "11", "1");
        click(add, R.id.register_btn);
        waitFor(add::isFinishing);
        ActivityController<TrackerListActivity> persian = Robolectric.buildActivity(TrackerListActivity.class);
        ListView rows = loadTrackers(persian);
        // The new tracker is expected as row 1, after the tracker this user already had.
        View added = rows.getAdapter().getView(1, null, rows);
        assertEquals("Truck 16", text(added, R.id.TextView_deviceTitle_itemList));
        assertEquals("", text(added, R.id.TextView_date_itemList));
        rows.performItemClick(added, 1, 0);
        // The detail screen is started from the intent the row click produced, so it gets that
        // row's position extra.
        TrackerDetailActivity addedDetail = start(TrackerDetailActivity.class, nextStarted(persian.get()));
        assertEquals("", text(addedDetail, R.id.textView_date));
    }

    @Test
    public void detailShowsTheTrackerAndSendsThePowerCommands() throws Exception {
        openTrackerList("fa", Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        TrackerDetailActivity detail = start(TrackerDetailActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TrackerDetailActivity.class).putExtra("position", 0));
        assertEquals("Truck 12", text(detail, R.id.textView_deviceTitle));
        assertEquals("Ali Rezaei", text(detail, R.id.textView_name_Detail));
        assertEquals("12 ب 345", text(detail, R.id.textView_p1));
        assertEquals("11", text(detail, R.id.textView_p2));
        assertEquals(detail.getString(R.string.connect), text(detail, R.id.textView_relle));
        // A Persian year begins with 14 for Gregorian dates from March 2021 to March 2121; for
        // example, 2026-12-17 is 1405-09-26.
        assertTrue(text(detail, R.id.textView_date).startsWith("14"));
        click(detail, R.id.textView_powerOff);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("09350000001", lastSms().getDestinationAddress());
        assertEquals("#out*0#", lastSms().getText());
        // Declining the power-on dialog must send nothing, so the last SMS is still the power-off
        // command.
        click(detail, R.id.textView_powerOn);
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("#out*0#", lastSms().getText());
    }

    @Test
    public void anIncomingSmsLightsTheAlarmAndShowsOnTheAlarmScreen() throws Exception {
        signIn("en");
        // The body and report type are set explicitly so the alarm starts from an empty body of
        // type add, whatever an earlier test left in these statics.
        TrackerListActivity.updateChecked = true;
        TrackerListActivity.SMS_BODY = "";
        TrackerListActivity.SMS_ReportType = "add";
        ActivityController<TrackerListActivity> controller = Robolectric.buildActivity(TrackerListActivity.class);
        loadTrackers(controller);
        View alarm = controller.get().findViewById(R.id.imageView_alarm);
        assertEquals(R.drawable.alert, backgroundOf(alarm));
        // The sender is Truck 12's SIM number, the one the detail test sends commands to; its
        // message turns the icon from alert to alert_new.
        receiveSms("09350000001", "Valiasr Square, Tehran");
        assertEquals(R.drawable.alert_new, backgroundOf(alarm));
        alarm.performClick();
        // The alarm screen is started from the intent the icon click produced and is expected to
        // show the SMS text unchanged.
        AlarmActivity alarmScreen = start(AlarmActivity.class, nextStarted(controller.get()));
        assertEquals("Valiasr Square, Tehran", text(alarmScreen, R.id.textViewAlarm));
    }

    @Test
    public void alarmScreenParsesASettingsReport() {
        signIn("en");
        TrackerListActivity.SMS_ReportType = "set";
        // The report is newline-separated KEY:value pairs placed straight into the statics, with
        // no SMS received; the assertions below give each field's expected reading, such as GPRS C
        // as connect and GPS X as invalid.
        TrackerListActivity.SMS_BODY = "SN:S1001\nLAN:en\nLD:30\nSD:60\nMS:90\nPH1:09121111111\nPH2:-\nST:01001\nGPRS:C\nGPS:X";
        AlarmActivity alarm = start(AlarmActivity.class);
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.parentAlarm).getVisibility());
        assertEquals("S1001", text(alarm, R.id.textView_sn));
        assertEquals("09121111111", text(alarm, R.id.textView_ph1));
        assertEquals("-", text(alarm, R.id.textView_sp));
        assertEquals(alarm.getString(R.string.passive), text(alarm, R.id.textView_output));
        assertEquals(alarm.getString(R.string.On), text(alarm, R.id.textView_motor));
        assertEquals(alarm.getString(R.string.carBattery), text(alarm, R.id.textView_te));
        assertEquals(alarm.getString(R.string.connect), text(alarm, R.id.textView_gprs));
        assertEquals(alarm.getString(R.string.invalid), text(alarm, R.id.textView_gps));
    }
}

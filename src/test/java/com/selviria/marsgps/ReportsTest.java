/*
 * Covers the reports screen's three bottom tabs. The chart tab fetches a tracker's speed or
 * temperature for the day and draws it. The SMS tab texts a report command to the tracker and
 * turns the reply into an alarm. The credit tab lists balances and keeps the reply in the static
 * ReportsActivity.balanceModel across tab switches. Every test first opens the tracker list with
 * the SMS permissions, then starts ReportsActivity; pickTracker clicks an entry in the tracker
 * picker found through MapTest.findList.
 */
package com.selviria.marsgps;

import android.Manifest;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selviria.marsgps.reports.ReportsActivity;
import com.selviria.marsgps.tracker.TrackerListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsTest extends AppTest {

    private ReportsActivity openReports(String language) throws Exception {
        openTrackerList(language, Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        return start(ReportsActivity.class);
    }

    /**
     * card is the current tab's tracker card and index the list position. In these tests, 0 is
     * Truck 12.
     */
    private static void pickTracker(ReportsActivity reports, int card, int index) {
        click(reports, card);
        ListView list = MapTest.findList(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        shadowOf(list).performItemClick(index);
    }

    @Test
    public void chartDrawsTheSpeedAndTemperatureOfTheDay() throws Exception {
        final ReportsActivity reports = openReports("fa");
        for (int field : new int[]{R.id.cardView_dateFrom_chart, R.id.cardView_timeFrom_chart, R.id.cardView_timeTo_chart}) {
            assertTrue(reports.findViewById(field).getWidth() > 0);
        }
        // A send made before a tracker is picked only toasts choose_the_tracker.
        click(reports, R.id.textView_send_chart);
        assertEquals(reports.getString(R.string.choose_the_tracker), ShadowToast.getTextOfLatestToast());
        pickTracker(reports, R.id.cardView_tracker_chart, 0);
        assertEquals("Truck 12", text(reports, R.id.textView_tracker_chart));
        final LineChartView chart = reports.findViewById(R.id.chart_top);
        click(reports, R.id.textView_send_chart);
        // The reply arrives off the main thread, so the line is polled until it holds 7 points.
        // The first bottom-axis label is then the first sample time, and the speed chart's top is
        // 65.
        waitFor(() -> chart.getLineChartData().getLines().get(0).getValues().size() == 7);
        assertEquals("08:00:00", new String(chart.getLineChartData().getAxisXBottom().getValues().get(0).getLabelAsChars()));
        assertEquals(65, chart.getMaximumViewport().top, 0);
        // Switching to temperature and sending again redraws the chart. The viewport top becomes
        // exactly 10, and the wait compares the float against that value.
        click(reports, R.id.textView_temp_chart);
        click(reports, R.id.textView_send_chart);
        waitFor(() -> chart.getMaximumViewport().top == 10);

        // Tracker 1 has no data for the day, so the reply only shows the message_data_notFound
        // toast.
        pickTracker(reports, R.id.cardView_tracker_chart, 1);
        click(reports, R.id.textView_send_chart);
        String notFound = reports.getString(R.string.message_data_notFound);
        waitFor(() -> notFound.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void smsTabAsksTheTrackerForTheChosenReport() throws Exception {
        ReportsActivity reports = openReports("en");
        ((BottomNavigationView) reports.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        shadowOf(reports.getMainLooper()).idle();
        // SMS_phone is emptied, so the first send finds no chosen tracker and only toasts
        // message_trackerChoose.
        TrackerListActivity.SMS_phone = "";
        click(reports, R.id.button2);
        assertEquals(reports.getString(R.string.message_trackerChoose), ShadowToast.getTextOfLatestToast());
        pickTracker(reports, R.id.cardView_tracker_sms, 0);
        View tabs = reports.findViewById(R.id.switchMultiButton);
        long now = SystemClock.uptimeMillis();
        // A down and up pair at half the width, 5 px from the top, taps the switch. The following
        // send then texts #addr# to Truck 12's number.
        tabs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, tabs.getWidth() / 2f, 5, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, tabs.getWidth() / 2f, 5, 0));
        click(reports, R.id.button2);
        assertEquals("09350000001", lastSms().getDestinationAddress());
        assertEquals("#addr#", lastSms().getText());

        // A reply from the tracker's number turns the alarm icon to alert_new. The alarm screen
        // opened from that icon shows the reply's text.
        receiveSms("09350000001", "Vanak Square, Tehran");
        assertEquals(R.drawable.alert_new, backgroundOf(reports.findViewById(R.id.imageView_alarm)));
        click(reports, R.id.imageView_alarm);
        AlarmActivity alarm = start(AlarmActivity.class, nextStarted(reports));
        assertEquals("Vanak Square, Tehran", text(alarm, R.id.textViewAlarm));
    }

    @Test
    public void creditTabColoursLowCreditAndKeepsTheReply() throws Exception {
        // balanceModel is static and outlives the activity, so it is cleared to make this screen
        // fetch the credit itself.
        ReportsActivity.balanceModel = null;
        ReportsActivity reports = openReports("en");
        BottomNavigationView navigation = reports.findViewById(R.id.nav_view);
        navigation.setSelectedItemId(R.id.navigation_notifications);
        shadowOf(reports.getMainLooper()).idle();
        final ListView list = reports.findViewById(R.id.listView_balance);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        TextView high = list.getAdapter().getView(0, null, list).findViewById(R.id.textView_credit_itemBalance);
        TextView low = list.getAdapter().getView(1, null, list).findViewById(R.id.textView_credit_itemBalance);
        assertEquals("12000Rial", high.getText().toString());
        // The first balance is drawn in 0xFF068502 and the second in R.color.red.
        assertEquals(0xFF068502, high.getCurrentTextColor());
        assertEquals(reports.getResources().getColor(R.color.red), low.getCurrentTextColor());
        // After switching to home and back, the same model object must still be held, and the
        // rebuilt list again shows both rows.
        Object kept = ReportsActivity.balanceModel;
        navigation.setSelectedItemId(R.id.navigation_home);
        navigation.setSelectedItemId(R.id.navigation_notifications);
        shadowOf(reports.getMainLooper()).idle();
        assertSame(kept, ReportsActivity.balanceModel);
        ListView again = reports.findViewById(R.id.listView_balance);
        assertEquals(2, again.getAdapter().getCount());

        // leaving the screen before the reply (no credit) arrives
        ReportsActivity.balanceModel = null;
        // A second user is signed in, and the screen is destroyed right after the credit tab's
        // fragment transaction has run. The wait ends once the latest dialog is no longer showing.
        signIn("en", "09120000000");
        ActivityController<ReportsActivity> left = Robolectric.buildActivity(ReportsActivity.class).setup();
        ((BottomNavigationView) left.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_notifications);
        left.get().getSupportFragmentManager().executePendingTransactions();
        left.pause().stop().destroy();
        waitFor(() -> !latestDialog().isShowing());
    }
}

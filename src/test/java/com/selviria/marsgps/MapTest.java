/*
 * Drives the map screen and its ask dialog. Each test opens the tracker list under a chosen
 * language and set of permissions, builds MainActivity with a "position" extra, and fetches the
 * GoogleMap through the map fragment. It then acts through the dialog that R.id.button opens.
 * After each server reply it checks the map's markers and polylines, the dialog's views and the
 * latest toast. waitFor polls for that reply, because the work lands from background threads.
 * findList is static and package-visible, and ReportsTest and SettingsTest reuse it to reach the
 * list inside a picker dialog.
 */
package com.selviria.marsgps;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.selviria.marsgps.definitions.ChangePasswordActivity;
import com.selviria.marsgps.definitions.DefinitionsActivity;
import com.selviria.marsgps.main.MainActivity;
import com.selviria.marsgps.reports.ReportsActivity;
import com.selviria.marsgps.setting.SettingActivity;
import com.selviria.marsgps.tracker.TrackerListActivity;
import com.selviria.marsgps.utility.PrefManage;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends AppTest {

    /**
     * Grants both location permissions, so the screen takes its location-enabled path. position
     * selects the tracker: 0 is Truck 12 in these tests.
     */
    private MainActivity openMap(String language, int position) throws Exception {
        return mapScreen(language, position, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).get();
    }

    private ActivityController<MainActivity> mapScreen(String language, int position, String... permissions) throws Exception {
        // openTrackerList runs before the activity is built, so whatever it prepares for the
        // language and permissions is in place when onCreate reads it. setup() then carries
        // MainActivity through create, start and resume with the extra already set.
        openTrackerList(language, permissions);
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("position", position)).setup();
    }

    /**
     * Whether a thread that this map screen started still runs.
     */
    private static boolean refreshing(MainActivity main) throws Exception {
        // Scans every live thread in the JVM. A thread counts only if its class is declared inside
        // MainActivity and its outer instance is this exact activity. Threads left over from
        // MainActivity instances of earlier tests therefore do not count.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == MainActivity.class) {
                // this$0 is the hidden field that holds an inner class's enclosing instance. A
                // Thread class nested in MainActivity without one would make getDeclaredField
                // throw, and the exception leaves the method.
                Field outer = thread.getClass().getDeclaredField("this$0");
                outer.setAccessible(true);
                if (outer.get(thread) == main) {
                    return true;
                }
            }
        }
        return false;
    }

    private static GoogleMap googleMap(MainActivity main) {
        // The one-element array lets the lambda store the map it is handed. If the callback has
        // still not run after the looper idles, null is returned.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Idling the main looper runs the queued getMapAsync callback, so map[0] is set before it
        // is read.
        shadowOf(main.getMainLooper()).idle();
        return map[0];
    }

    private static Dialog askDialog(MainActivity main) {
        // latestDialog is read right after the click, so it is the dialog this click opened.
        click(main, R.id.button);
        return latestDialog();
    }

    @Test
    public void mapShowsThePositionTrackAndStopsOfTheChosenTracker() throws Exception {
        // On open, Truck 12's position is the only marker drawn.
        final MainActivity main = openMap("en", 0);
        final GoogleMap map = googleMap(main);
        assertEquals("Sara Ahmadi", text(main, R.id.textView_name_navHeader));
        assertEquals(USER, text(main, R.id.textView_userName_navHeader));
        assertEquals(1, map.markers.size());

        Dialog dialog = askDialog(main);
        assertEquals("Truck 12", ((TextView) dialog.findViewById(R.id.textView_tracker_dialog)).getText().toString());
        // A card with nonzero width has been laid out, which shows that all four date and time
        // fields are present in the dialog.
        for (int card : new int[]{R.id.cardView_dateFrom_dialog, R.id.cardView_timeFrom_dialog, R.id.cardView_dateTo_dialog, R.id.cardView_timeTo_dialog}) {
            assertTrue(dialog.findViewById(card).getWidth() > 0);
        }
        // The current-point request is answered on another thread. The temperature text is polled,
        // and 4.9 °C shows that the reply has been applied to the screen.
        dialog.findViewById(R.id.button_correntPoint_dialog).performClick();
        waitFor(() -> text(main, R.id.textView_temp_main).equals("4.9 \u00B0C"));
        assertEquals("Truck 12", text(main, R.id.textView_deviceName_main));
        assertEquals(35.7576, map.markers.get(0).getPosition().latitude, 1e-9);

        // Tracking redraws the map with one polyline through 7 points and two markers.
        askDialog(main).findViewById(R.id.button_tracking_dialog).performClick();
        waitFor(() -> map.polylines.size() == 1);
        assertEquals(7, map.polylines.get(0).getPoints().size());
        assertEquals(2, map.markers.size());

        dialog = askDialog(main);
        // With the stop-point field empty, the button only shows the message_stopPoint toast. Once
        // 35 is typed, the stops request goes out and the map ends with one stop marker and no
        // polyline.
        dialog.findViewById(R.id.button_stopPoint_dialog).performClick();
        assertEquals(main.getString(R.string.message_stopPoint), ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.editText_stopPoint_dialog)).setText("35");
        dialog.findViewById(R.id.button_stopPoint_dialog).performClick();
        waitFor(() -> map.markers.size() == 1 && map.polylines.isEmpty());
        assertEquals(35.6997, map.markers.get(0).getPosition().latitude, 1e-9);
        // The test calls the stored listener directly instead of tapping the map. The panel shows
        // a stop from 08:00 to 08:40 on today's date, so the duration reads 0:40.
        map.onMarkerClickListener.onMarkerClick(map.markers.get(0));
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.constraintLayout2).getVisibility());
        assertEquals(java.time.LocalDate.now() + " 08:00:00", text(main, R.id.textView_from_main));
        assertEquals(java.time.LocalDate.now() + " 08:40:00", text(main, R.id.textView_to_main));
        assertEquals("0:40", text(main, R.id.textView_duration_main));
    }

    @Test
    public void allTrackersAndPersianDatesReachTheServer() throws Exception {
        // Language fa with position -1 starts with no tracker picked. In the picker, the first
        // entry is the all-trackers item.
        ActivityController<MainActivity> screen = mapScreen("fa", -1, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        final MainActivity main = screen.get();
        final GoogleMap map = googleMap(main);
        Dialog dialog = askDialog(main);
        ListView trackers = pickTracker(dialog);
        assertEquals(main.getString(R.string.all_trackers), trackers.getAdapter().getItem(0).toString());
        shadowOf(trackers).performItemClick(0);
        // Picking all trackers draws one marker per tracker, two here.
        waitFor(() -> map.markers.size() == 2);
        // the refresh thread asks for all positions again within 20 s
        Marker shown = map.markers.get(0);
        // The first marker object is kept, so the wait ends only when a later refresh has put new
        // marker objects on the map. The longer limit of 30 leaves room for the 20 s refresh
        // period.
        waitFor(30, () -> !map.markers.isEmpty() && map.markers.get(0) != shown);

        dialog = askDialog(main);
        shadowOf(pickTracker(dialog)).performItemClick(1);
        // The date-from card shows a Persian date picker fragment tagged dateFrom. Idling the
        // looper runs that fragment transaction before the fragment is looked up.
        dialog.findViewById(R.id.cardView_dateFrom_dialog).performClick();
        shadowOf(main.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) main.getFragmentManager().findFragmentByTag("dateFrom");
        ((android.app.AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        // PersianCalendar months are zero-based, so one is added. The expected text joins year,
        // month and day with dashes and no zero padding.
        PersianCalendar today = new PersianCalendar();
        assertEquals(today.getPersianYear() + "-" + (today.getPersianMonth() + 1) + "-" + today.getPersianDay(),
                ((TextView) dialog.findViewById(R.id.editText_dateFrom_dialog)).getText().toString());
        ((TextView) dialog.findViewById(R.id.editText_stopPoint_dialog)).setText("30");
        dialog.findViewById(R.id.button_stopPoint_dialog).performClick();
        // Tracker 1 with a stop time of 30 yields two markers. The second marker's latitude is
        // compared exactly against 35.7219.
        waitFor(() -> map.markers.size() == 2 && map.markers.get(1).getPosition().latitude == 35.7219);
        // The refresh thread still belongs to this activity. After pause, stop and destroy, the
        // wait confirms that it has ended.
        assertTrue(refreshing(main));
        screen.pause().stop().destroy();
        waitFor(() -> !refreshing(main));
    }

    private static ListView pickTracker(Dialog dialog) {
        // Clicking the tracker card opens an alert dialog, and its list is found by walking that
        // dialog's decor view.
        dialog.findViewById(R.id.cardView_tracker_dialog).performClick();
        return findList(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    @Test
    public void drawerOpensEveryScreenAndLogsOut() throws Exception {
        MainActivity main = openMap("en", 0);
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // items and screens are paired by index. Each menu action must start exactly the activity
        // at the same index, read from the next started intent.
        int[] items = {R.id.nav_home, R.id.nav_gallery, R.id.nav_slideshow, R.id.nav_definitions, R.id.nav_tools,
                R.id.nav_profile, R.id.nav_pass, R.id.nav_share};
        Class<?>[] screens = {TrackerListActivity.class, MainActivity.class, ReportsActivity.class, DefinitionsActivity.class,
                SettingActivity.class, EditprofileActivity.class, ChangePasswordActivity.class, AboutUsActivity.class};
        for (int i = 0; i < items.length; i++) {
            navigation.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
        Thread.sleep(1200); // the list's address lookups end before the logout clears the list
        // Exit asks for confirmation. The positive answer sets the saved status to 0, clears
        // TrackerListActivity.LIST_ALL and finishes the map screen.
        navigation.getMenu().performIdentifierAction(R.id.nav_exit, 0);
        assertEquals(main.getString(R.string.message_exit), dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, new PrefManage(main).getStatus());
        assertNull(TrackerListActivity.LIST_ALL);
        assertTrue(main.isFinishing());
        // With the saved login gone, a fresh login screen must start no other activity.
        assertEquals(LoginActivity.class.getName(), nextStarted(start(LoginActivity.class)) == null
                ? LoginActivity.class.getName() : "the tracker list opened");
    }

    @Test
    public void mapTypeIsSavedAndChangesTheMap() throws Exception {
        // no location permission
        MainActivity main = mapScreen("en", 0).get();
        // Even without location permission, the tracker marker and its click listener are set up.
        GoogleMap map = googleMap(main);
        assertEquals(1, map.markers.size());
        assertTrue(map.onMarkerClickListener != null);
        click(main, R.id.button_mapType);
        // Choosing osm saves "osm" and makes mapView visible. Choosing satellite saves "google"
        // with Google map type "0", switches the map to MAP_TYPE_HYBRID and sets mapView to
        // INVISIBLE, not GONE.
        latestDialog().findViewById(R.id.button_osm_mainDialog).performClick();
        assertEquals("osm", new PrefManage(main).getMapType());
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.mapView).getVisibility());
        click(main, R.id.button_mapType);
        latestDialog().findViewById(R.id.button_satellite_mainDialog).performClick();
        assertEquals("google", new PrefManage(main).getMapType());
        assertEquals("0", new PrefManage(main).getGoogleMapType());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertEquals(android.view.View.INVISIBLE, main.findViewById(R.id.mapView).getVisibility());
    }

    /**
     * Searches depth-first, visiting children in index order. It returns the first ListView found,
     * or null if the tree holds none. A ListView is returned as it is, without searching inside
     * it.
     */
    static ListView findList(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

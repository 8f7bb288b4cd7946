/*
 * Gives each Robolectric test a running test server and a signed-in session written straight into
 * PrefManage. It also provides helpers that type, click, answer dialogs, deliver incoming SMS and
 * read sent ones. Replies arrive on other threads, so tests poll with waitFor until the condition
 * holds or time runs out.
 */
package com.selviria.marsgps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selviria.marsgps.tracker.TrackerListActivity;
import com.selviria.marsgps.utility.PrefManage;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.FleetServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the stand-in fleet server, a signed-in user, and waiting for replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String USER = "09121111111";

    @Before
    public void startServer() throws Exception {
        // Runs before each test; the Picasso provider is registered before any screen loads a
        // photo.
        FleetServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    protected PrefManage signIn(String language) {
        return signIn(language, USER);
    }

    protected PrefManage signIn(String language, String user) {
        // Status 1 marks the session as signed in for screens built afterwards; the display name
        // is a fixed test value.
        PrefManage sp = new PrefManage(RuntimeEnvironment.getApplication());
        sp.setStatus(1);
        sp.setUser(user);
        sp.setName("Sara Ahmadi");
        sp.setLanguage(language);
        return sp;
    }

    /**
     * Signs in with the given permissions and loads the trackers, as the list does after login.
     */
    protected void openTrackerList(String language, String... permissions) throws Exception {
        signIn(language);
        grant(permissions);
        TrackerListActivity.updateChecked = true;
        loadTrackers(Robolectric.buildActivity(TrackerListActivity.class));
    }

    /**
     * Opens the tracker list, as the app does after login, and waits for its rows and their
     * addresses.
     */
    protected static ListView loadTrackers(ActivityController<TrackerListActivity> controller) throws Exception {
        controller.setup();
        final ListView list = controller.get().findViewById(R.id.listView_tracker);
        // The wait ends only when the adapter is set and the last row's address is filled in; with
        // no rows, get(-1) throws out of waitFor.
        waitFor(() -> list.getAdapter() != null && !TrackerListActivity.LIST_ALL.getData()
                .get(list.getAdapter().getCount() - 1).getAddress().isEmpty());
        return list;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup() takes the activity through create, start and resume, so its views are ready when
        // it is returned.
        return controller.setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /**
     * Runs the main looper and lets the network threads work until the condition holds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(20, condition);
    }

    protected static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
        // The deadline uses the real clock, and the condition is checked first, so one that is
        // already true returns at once.
        long end = System.nanoTime() + Duration.ofSeconds(seconds).toNanos();
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            // Advancing the main looper runs posted callbacks such as response delivery, and the
            // real sleep gives the network threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * ids and texts pair by index; fewer texts than ids throws, and extra texts are ignored.
     */
    protected static void fill(Activity activity, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) {
            type(activity, ids[i], texts[i]);
        }
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idling runs the work the click posted before the caller checks toasts or started
        // screens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity activity) {
        // Robolectric records the intent instead of opening the screen; tests pass it to start()
        // to open that screen themselves.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static void answerDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the tracker: broadcasts its SMS reply as the phone would, 70 characters a PDU.
     */
    protected static void receiveSms(String sender, String text) {
        // Splits the text into 70-character parts: 150 characters make (150+69)/70 = 3 PDUs of 70,
        // 70 and 10, which SmsReceiver joins back together.
        Object[] pdus = new Object[(text.length() + 69) / 70];
        for (int i = 0; i < pdus.length; i++) {
            String part = text.substring(i * 70, Math.min(text.length(), i * 70 + 70));
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            pdu.write(0);
            pdu.write(4);
            pdu.write(sender.length());
            pdu.write(0x81);
            // The sender must be all decimal digits, packed two to a byte with the second digit in
            // the high half, so 0912 becomes 0x90 0x21; an odd count is padded with 0xF.
            for (int d = 0; d < sender.length(); d += 2) {
                int high = d + 1 < sender.length() ? sender.charAt(d + 1) - '0' : 0xF;
                pdu.write(high << 4 | (sender.charAt(d) - '0'));
            }
            pdu.write(0);
            pdu.write(8);
            pdu.write(new byte[]{0x62, 0x21, 0x71, 0, 0, 0, 0}, 0, 7);
            // Each character takes two bytes in UTF-16BE, so a 70-character part is 140 bytes and
            // its length fits in the single length byte.
            byte[] data = part.getBytes(StandardCharsets.UTF_16BE);
            pdu.write(data.length);
            pdu.write(data, 0, data.length);
            pdus[i] = pdu.toByteArray();
        }
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", pdus);
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    protected static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    protected static int backgroundOf(View view) {
        // Gives the resource id the view's background was created from, so tests can check which
        // drawable is shown.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}

/*
 * Walks the definitions screen through adding, editing and deleting trackers and drivers against
 * the test server. Each child screen is opened either from the intent the list screen recorded or
 * from an explicit position extra. Its form is then filled and checked by the toast it shows.
 * After that, comeBack takes the list screen from pause to resume so the row count and the static
 * TrackerListFragment.TRACKER_LIST and DriverListFragment.DRIVER_LIST data can be checked. Both
 * lists start with two rows in these tests.
 */
package com.selviria.marsgps;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.selviria.marsgps.definitions.AddDriverActivity;
import com.selviria.marsgps.definitions.AddTrackerActivity;
import com.selviria.marsgps.definitions.DefinitionsActivity;
import com.selviria.marsgps.definitions.EditDriverActivity;
import com.selviria.marsgps.definitions.EditTrackerActivity;
import com.selviria.marsgps.definitions.fragments.DriverListFragment;
import com.selviria.marsgps.definitions.fragments.TrackerListFragment;
import com.selviria.marsgps.utility.Vars;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefinitionsTest extends AppTest {
    /**
     * Field order for fill(): serial, title, SIM number, then the p2, p1 and p3 fields, followed
     * by the speed, fuel and fuel-stop values.
     */
    static final int[] TRACKER_FORM = {R.id.editText_deviceSerial_addTracker, R.id.editText_deviceTilte_addTracker,
            R.id.editText_SimNumber_addTracker, R.id.editText_p2_addTracker, R.id.editText_p1_addTracker, R.id.editText_p3_addTracker,
            R.id.editText_Speed_addTracker, R.id.editText_Fuel_addTracker, R.id.editText_FuelStop_addTracker};
    private static final int[] DRIVER_FORM = {R.id.editText_driverName_addDriver, R.id.editText_DriverIdNo_addDriver,
            R.id.editText_phone_addDriver};

    private static ListView shownList(ActivityController<DefinitionsActivity> controller, int id, int rows) throws Exception {
        // The wait needs the exact count, so it also proves that a row was added or removed, not
        // just that the list loaded.
        shadowOf(controller.get().getMainLooper()).idle();
        final ListView list = controller.get().findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static void comeBack(ActivityController<DefinitionsActivity> controller) {
        // Takes the list screen through the lifecycle it sees when a child screen on top closes;
        // the test expects the list to show the change afterwards.
        controller.pause().stop().restart().resume();
    }

    private static void toastAfter(Activity activity, int button, int message) throws Exception {
        click(activity, button);
        String expected = activity.getString(message);
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast stops the next toastAfter from matching this one when both expect the
        // same message.
        ShadowToast.reset();
    }

    @Test
    public void trackersAreAddedEditedAndDeleted() throws Exception {
        signIn("en");
        ActivityController<DefinitionsActivity> definitions = Robolectric.buildActivity(DefinitionsActivity.class).setup();
        shownList(definitions, R.id.listView_trackerFragment, 2);
        click(definitions.get(), R.id.button_add_trackerList);
        AddTrackerActivity add = start(AddTrackerActivity.class, nextStarted(definitions.get()));
        // The form is tried four times, first empty and then with serials X9999, G2002 and S1003,
        // each giving its own toast; only the last closes the screen.
        toastAfter(add, R.id.register_btn, R.string.message_fill_form);
        fill(add, TRACKER_FORM, "X9999", "Truck 14", "09350000004", "55", "678", "21", "90", "11", "1");
        ((Spinner) add.findViewById(R.id.spinner_addTracker)).setSelection(2);
        toastAfter(add, R.id.register_btn, R.string.deviceSerialNotValid);
        type(add, R.id.editText_deviceSerial_addTracker, "G2002");
        toastAfter(add, R.id.register_btn, R.string.deviceSerial_already_used);
        type(add, R.id.editText_deviceSerial_addTracker, "S1003");
        toastAfter(add, R.id.register_btn, R.string.successfully);
        assertEquals(true, add.isFinishing());

        comeBack(definitions);
        shownList(definitions, R.id.listView_trackerFragment, 3);
        EditTrackerActivity edit = start(EditTrackerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditTrackerActivity.class).putExtra("position", 2));
        // The p2, p1 and p3 values come back in the fields they were typed into, and the serial
        // can no longer be changed.
        assertEquals("55", text(edit, R.id.editText_p2_addTracker));
        assertEquals("678", text(edit, R.id.editText_p1_addTracker));
        assertEquals("21", text(edit, R.id.editText_p3_addTracker));
        assertEquals(2, ((Spinner) edit.findViewById(R.id.spinner_addTracker)).getSelectedItemPosition());
        assertFalse(edit.findViewById(R.id.editText_deviceSerial_addTracker).isEnabled());
        type(edit, R.id.editText_deviceTilte_addTracker, "Truck 15");
        toastAfter(edit, R.id.register_btn, R.string.successfully);

        comeBack(definitions);
        ListView list = shownList(definitions, R.id.listView_trackerFragment, 3);
        assertEquals("Truck 15", TrackerListFragment.TRACKER_LIST.data.get(2).title);
        // Clicking the remove icon of a newly built row view opens the confirm dialog, and the
        // positive answer deletes the tracker.
        list.getAdapter().getView(2, null, list).findViewById(R.id.imageView_remove_trackerList).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void driversAreAddedWithAPhotoEditedAndDeleted() throws Exception {
        signIn("en");
        ActivityController<DefinitionsActivity> definitions = Robolectric.buildActivity(DefinitionsActivity.class).setup();
        ((BottomNavigationView) definitions.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_driver_list);
        // recreate() rebuilds the screen with the driver tab chosen above, after which the driver
        // list is the one waited for.
        definitions.recreate();
        shownList(definitions, R.id.listView_driverFragment, 2);
        click(definitions.get(), R.id.button_add_driverList);
        final AddDriverActivity add = start(AddDriverActivity.class, nextStarted(definitions.get()));
        final Spinner serials = add.findViewById(R.id.spinner_addDriver);
        waitFor(() -> serials.getAdapter() != null);
        // The serial spinner offers three entries: item 1 is refused as already used, and item 2
        // holds G2001, the serial checked later.
        assertEquals(3, serials.getAdapter().getCount());

        click(add, R.id.imageView_profile_addDriver);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result is delivered straight to the screen as if a picture at this content URI had
        // been chosen.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        fill(add, DRIVER_FORM, "Omid Tavakoli", "", "9131112222");
        // The ID number stays empty through to the successful save, so only the ten-digit phone is
        // refused here.
        toastAfter(add, R.id.add_btn, R.string.please_enter_valid_phone_number);
        type(add, R.id.editText_phone_addDriver, "09131112222");
        serials.setSelection(1);
        // Idling lets the spinner's selection callback run before the click.
        shadowOf(add.getMainLooper()).idle();
        toastAfter(add, R.id.add_btn, R.string.deviceSerial_already_used);
        serials.setSelection(2);
        shadowOf(add.getMainLooper()).idle();
        toastAfter(add, R.id.add_btn, R.string.successfully);

        comeBack(definitions);
        final ListView list = shownList(definitions, R.id.listView_driverFragment, 3);
        final ImageView shown = list.getAdapter().getView(2, null, list).findViewById(R.id.profile_image_itemDriverList);
        // Robolectric's MediaStore hands a 100 x 100 picture, which the screen scales to 30 x 30
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 30);
        // The new driver is the third row and keeps the serial chosen at item 2.
        assertEquals("G2001", DriverListFragment.DRIVER_LIST.data.get(2).deviceSerial);

        final EditDriverActivity edit = start(EditDriverActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditDriverActivity.class).putExtra(Vars.POSITION, 2));
        assertEquals("Omid Tavakoli", text(edit, R.id.editText_driverName_editDriver));
        // a tap before the stored photo has loaded
        type(edit, R.id.editText_phone_editDriver, "9131112222");
        toastAfter(edit, R.id.edit_btn, R.string.please_enter_valid_phone_number);
        type(edit, R.id.editText_phone_editDriver, "09131112222");
        final ImageView editPhoto = edit.findViewById(R.id.imageView_profile_editDriver);
        // Saving waits until the stored photo has loaded and the serial spinner has been set back
        // to item 2.
        waitFor(() -> editPhoto.getDrawable() instanceof BitmapDrawable
                && ((Spinner) edit.findViewById(R.id.spinner_editDriver)).getSelectedItemPosition() == 2);
        type(edit, R.id.editText_driverName_editDriver, "Omid Tavakkoli");
        toastAfter(edit, R.id.edit_btn, R.string.successfully);

        comeBack(definitions);
        final ListView edited = shownList(definitions, R.id.listView_driverFragment, 3);
        assertEquals("Omid Tavakkoli", DriverListFragment.DRIVER_LIST.data.get(2).driverFullName);
        // The edit keeps the photo, so the saved driver still has one.
        assertEquals(false, DriverListFragment.DRIVER_LIST.data.get(2).photo == null);
        edited.getAdapter().getView(2, null, edited).findViewById(R.id.imageView_remove_itemDriverListt).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> edited.getAdapter().getCount() == 2);
    }
}

/*
 * Follows the app from its first screen. The splash forwards to login, and a successful login
 * saves the user in PrefManage and opens the tracker list. A saved login skips the form, while
 * empty fields and a wrong password are refused. An unreachable login address brings up a retry
 * dialog, and the globe icon switches the screen between Persian and English.
 */
package com.selviria.marsgps;

import android.content.Intent;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selviria.marsgps.tracker.TrackerListActivity;
import com.selviria.marsgps.utility.PrefManage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void splashOpensLoginAfterThreeSeconds() throws Exception {
        final SplashActivity splash = start(SplashActivity.class);
        final Intent[] next = new Intent[1];
        // The splash forwards only after its delay, so nextStarted is polled. The one-element
        // array keeps the intent that the condition found.
        waitFor(() -> (next[0] = nextStarted(splash)) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void loginStoresTheUserAndOpensTheTrackerList() throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_phonenumber_ET, USER);
        type(login, R.id.login_password_ET, "1234");
        click(login, R.id.login_login_btn);
        final Intent[] next = new Intent[1];
        // The login reply arrives asynchronously, so the next intent is polled before the stored
        // status 1, the display name and the user are checked.
        waitFor(() -> (next[0] = nextStarted(login)) != null);
        assertEquals(TrackerListActivity.class.getName(), next[0].getComponent().getClassName());
        PrefManage sp = new PrefManage(RuntimeEnvironment.getApplication());
        assertEquals(1, sp.getStatus());
        assertEquals("Sara Ahmadi", sp.getName());
        assertEquals(USER, sp.getUser());
    }

    @Test
    public void aSavedLoginGoesStraightToTheTrackerList() {
        // signIn stores a login first, so the login screen forwards at once and finishes itself.
        signIn("en");
        LoginActivity login = start(LoginActivity.class);
        assertEquals(TrackerListActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // The fields are checked phone first, then password. Each click toasts only the first
        // empty one.
        click(login, R.id.login_login_btn);
        assertEquals(login.getString(R.string.enter_phone), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_phonenumber_ET, USER);
        click(login, R.id.login_login_btn);
        assertEquals(login.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_password_ET, "wrong");
        click(login, R.id.login_login_btn);
        String wrong = login.getString(R.string.wrong_username_or_password);
        waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the saved status at 0.
        assertEquals(0, new PrefManage(login).getStatus());
    }

    @Test
    public void anUnreachableServerOffersARetry() throws Exception {
        // loginUrl is static, so it is restored in finally; otherwise later tests would keep the
        // unreachable address.
        String url = LoginActivity.loginUrl;
        LoginActivity.loginUrl = "http://localhost:1/api/login.php";
        try {
            LoginActivity login = start(LoginActivity.class);
            type(login, R.id.login_phonenumber_ET, USER);
            type(login, R.id.login_password_ET, "1234");
            click(login, R.id.login_login_btn);
            String error = login.getString(R.string.message_error_1);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && error.equals(dialogMessage()));
            // The first dialog is kept, so the second wait ends only when the retry has shown a
            // new dialog with the same error.
            Object first = ShadowAlertDialog.getLatestAlertDialog();
            answerDialog(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first && error.equals(dialogMessage()));
            assertEquals(0, new PrefManage(login).getStatus());
        } finally {
            LoginActivity.loginUrl = url;
        }
    }

    @Test
    public void theGlobeSwitchesTheLanguageAndTheScreenFollows() {
        LoginActivity persian = start(LoginActivity.class);
        // Started without signIn, the screen shows Persian text with a right-to-left layout.
        assertEquals("ورود", text(persian, R.id.login_login_btn));
        assertEquals(View.LAYOUT_DIRECTION_RTL, persian.getResources().getConfiguration().getLayoutDirection());
        // a tap on the globe, where its word lies over it, reaches the globe
        View globe = persian.findViewById(R.id.imageView_login);
        // The tap goes through the decor view at the globe's centre in window coordinates, so any
        // view drawn over the globe takes part in hit testing.
        int[] at = new int[2];
        globe.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            persian.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + globe.getWidth() / 2f, at[1] + globe.getHeight() / 2f, 0));
        }
        shadowOf(persian.getMainLooper()).idle();
        // The tap saves en as the language. The intent the Persian screen started builds the
        // English screen, which is checked for left-to-right layout.
        assertEquals("en", new PrefManage(persian).getLanguage());
        LoginActivity english = start(LoginActivity.class, nextStarted(persian));
        assertEquals("Log in", text(english, R.id.login_login_btn));
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.getResources().getConfiguration().getLayoutDirection());
    }
}

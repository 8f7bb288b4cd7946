package com.selviria.marsgps;

import android.content.Intent;
import android.widget.Toast;

import com.selviria.marsgps.tracker.TrackerListActivity;
import com.selviria.marsgps.utility.PrefManage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void splashOpensLoginAfterThreeSeconds() throws Exception {
        final SplashActivity splash = start(SplashActivity.class);
        final Intent[] next = new Intent[1];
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
        waitFor(() -> (next[0] = nextStarted(login)) != null);
        assertEquals(TrackerListActivity.class.getName(), next[0].getComponent().getClassName());
        PrefManage sp = new PrefManage(RuntimeEnvironment.getApplication());
        assertEquals(1, sp.getStatus());
        assertEquals("Sara Ahmadi", sp.getName());
        assertEquals(USER, sp.getUser());
    }
}

package com.ixralin.android.ringtones;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixralin.android.ringtones.prefs.AppPreferences;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J22: the remote value "latest_version_app" reaches the prefs at start-up, and home offers the
 * update 5 s after the first launch. The value is set before the application starts, so this class
 * has its own remote-config defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class UserJobsUpdateTest {
    @BeforeClass
    public static void remoteValue() {
        TestServer.get();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("latest_version_app", (Object) "45"));
    }

    @AfterClass
    public static void clearRemoteValue() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(new HashMap<>());
    }

    @Before
    public void setUp() throws Exception {
        TestServer.initWorkManager();
        // Home's first-launch work and the update dialog run once per process; this test is the first.
        setStatic("firstLaunch", true);
        setStatic("updateDialogShown", false);
    }

    @After
    public void tearDown() {
        TestServer.endTest();
    }

    private static void setStatic(String name, boolean value) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setBoolean(null, value);
    }

    /** FAULTS 23: a value without "_flag" is an optional update, offered with a skip button. */
    @Test
    public void j22UpdateWithoutFlagIsOffered() {
        long end = System.currentTimeMillis() + 20000;
        while (!"45".equals(AppPreferences.getInstance().getStringOrEmpty("latest_version_app")) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        String title = ((TextView) d.findViewById(R.id.txt_title_dialog_update)).getText().toString();
        assertTrue(title.contains(a.getString(R.string.app_name)));
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_skip).getVisibility());
        d.findViewById(R.id.btn_update).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + a.getPackageName(),
                Shadows.shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(d.isShowing());
    }

    /** Issue 20, find 3: a version published after start-up (prefs still hold the old one) is offered as remote config has it. */
    @Test
    public void j22NewRemoteVersionIsOffered() {
        assertTrue(TestServer.waitFor(() -> "45".equals(AppPreferences.getInstance().getStringOrEmpty("latest_version_app"))));
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("latest_version_app", (Object) "46_required"));
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d != null && d.isShowing());
            assertEquals(View.GONE, d.findViewById(R.id.btn_skip).getVisibility());
            assertEquals("46_required", AppPreferences.getInstance().getStringOrEmpty("latest_version_app"));
        } finally {
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("latest_version_app", (Object) "45"));
        }
    }
}

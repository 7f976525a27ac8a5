package com.ixralin.android.ringtones;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixralin.android.ringtones.model.Ringtone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The README's start command ({@code mvn -q -B test -Dtest=StartJobsAppRunTest}): starts the
 * content server stand-in at the address of the {@code ringtones.server} setting, starts the app
 * from its launcher activity, lets the splash pass, and prints the activity reached and the rows
 * of the home list. Everything past the launch intent is the app's own work.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartJobsAppRunTest {
    @After
    public void endTest() {
        TestServer.endTest();
    }

    @Test
    public void startFromLauncherShowsHomeList() {
        ContentServer server = TestServer.get();
        StartJobsHost.newProcess();
        Application app = StartJobsHost.startProcess();
        Intent launcher = StartJobsHost.launcherIntent();
        Activity reached = StartJobsHost.launch(launcher).get();
        List<Ringtone> rows = StartJobsHost.homeRows(reached);

        System.out.println("Content server stand-in: " + server.getBaseUrl()
                + " (setting " + ContentServer.SERVER_PROPERTY + ")");
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Launcher activity: " + launcher.getComponent().getClassName());
        System.out.println("Activity reached: " + reached.getClass().getName());
        System.out.println("Home list: " + rows.size() + " rows");
        for (int i = 0; i < rows.size(); i++) {
            Ringtone row = rows.get(i);
            System.out.printf("%4d. %-4s %-20s %s%n", i + 1, row.getId(), row.getName(), row.getUrl());
        }

        assertSame(MainApplication.class, app.getClass());
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
        assertSame(MainActivity.class, reached.getClass());
        assertEquals(StartJobsTest.SERVER_IDS,
                StartJobsTest.ids(rows).subList(0, Math.min(rows.size(), StartJobsTest.SERVER_IDS.size())));
    }
}

package com.ixralin.android.ringtones;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;

import androidx.work.impl.utils.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.net.URI;
import java.util.concurrent.Executor;

import contentserver.ContentServer;

/**
 * The host's part of a run: starts the content server stand-in once, at the address that the
 * `ringtones.server` setting names, and gives each test application a WorkManager that runs its
 * work on the calling thread (on a device, androidx.startup does this from the merged manifest).
 */
public final class TestServer {
    private static ContentServer server;

    private TestServer() {
    }

    public static synchronized ContentServer get() {
        if (server == null) {
            URI base = URI.create(System.getProperty(ContentServer.SERVER_PROPERTY));
            try {
                server = ContentServer.start(base.getHost(), base.getPort());
            } catch (java.io.UncheckedIOException portTaken) {
                // Another test run on this machine has the port: take a free one and point the setting at it.
                server = ContentServer.start(base.getHost(), 0);
                System.setProperty(ContentServer.SERVER_PROPERTY, server.getBaseUrl());
            }
        }
        return server;
    }

    public static void initWorkManager() {
        Context context = RuntimeEnvironment.getApplication();
        Executor direct = Runnable::run;
        SerialExecutor background = new SerialExecutor(direct);
        TaskExecutor tasks = new TaskExecutor() {
            @Override public void postToMainThread(Runnable runnable) { runnable.run(); }
            @Override public Executor getMainThreadExecutor() { return direct; }
            @Override public void executeOnBackgroundThread(Runnable runnable) { background.execute(runnable); }
            @Override public SerialExecutor getBackgroundExecutor() { return background; }
        };
        Configuration configuration = new Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration, tasks, true));
    }
}

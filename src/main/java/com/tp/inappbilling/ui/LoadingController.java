/*
 * Shows and hides one loading dialog, but only while a lifecycle owner is resumed, and tracks
 * resume, pause and destroy through annotated lifecycle callbacks. The dialog is created on the
 * first show and then reused, and the dialogShowing flag makes repeated show or hide calls do
 * nothing.
 */
package com.tp.inappbilling.ui;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import kotlin.jvm.internal.Intrinsics;

public final class LoadingController implements LifecycleObserver {
    private final Context context;
    private DismissibleDialog dialog;
    private boolean dialogShowing;
    private boolean resumed;

    public LoadingController(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void destroy() {
        // Clearing resumed first means no later show call can reopen the dialog after destroy.
        setResumed(false);
        hideDialog();
    }

    public final void setResumed(boolean value) {
        this.resumed = value;
    }

    public final void hideDialog() {
        if (dialogShowing) {
            dialogShowing = false;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    // Only shows the dialog while the owner is resumed.
    public final void showDialog() {
        // A request made while paused is dropped, not queued for the next resume.
        if (resumed && !dialogShowing) {
            dialogShowing = true;
            if (dialog == null) {
                this.dialog = new DismissibleDialog(this.context);
            }
            dialog.show();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final void pause() {
        setResumed(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void resume() {
        setResumed(true);
    }
}

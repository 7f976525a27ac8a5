/*
 * Base dialog that shows a fixed layout on a transparent window; subclasses override two flags,
 * both true by default, to control cancelling on an outside touch and dismissal by back.
 */
package com.tp.inappbilling.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialog
import com.tp.inappbilling.R

open class DismissibleDialog(act: Context) : AppCompatDialog(act) {

    private val context = act

    open fun shouldCancelOnTouchOutside(): Boolean = true
    open fun isBackDismissEnabled(): Boolean = true
    override fun onBackPressed() {
        // With back dismissal disabled, back leaves the dialog up.
        if (isBackDismissEnabled()) {
            // Back also finishes the host, so the context given to the constructor must be an
            // Activity or the cast throws.
            dismiss()
            (context as Activity).finish()
        }
    }

    protected object NoOpDismissListener: DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface) {
            // no op
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_dismissible)

        getWindow()?.setBackgroundDrawableResource(android.R.color.transparent);

        // The flag is read once here, when the dialog is created.
        setCanceledOnTouchOutside(shouldCancelOnTouchOutside())
        setOnDismissListener(NoOpDismissListener)
    }
}

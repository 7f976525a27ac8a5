/*
 * Shows a yes/no question as a dialog-style activity and reports the answer once as a broadcast.
 * onCreate inflates the layout from getLayoutResId and fills whichever message, title, description
 * and button views that layout has. It wires both buttons to sendResult, then calls onViewsReady.
 * Subclasses supply the intent through buildResultIntent and may change the layout, the texts or
 * the button labels. sendResult and finish call each other, guarded by resultSent, so the first of
 * a button click or any finish wins. A finish with no click therefore reports a decline.
 */
package com.ixralin.android.ringtones.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixralin.android.ringtones.R;

public abstract class BaseConfirmDialog extends AppCompatActivity {

    protected TextView secondMessage;

    protected TextView firstTitle;
    protected TextView secondTitle;

    protected TextView firstDescription;
    protected TextView secondDescription;

    /**
     * Set on the first sendResult call. It stops the finish/sendResult recursion and keeps any
     * later finish from broadcasting a second, contradicting answer.
     */
    private boolean resultSent;

    private Button negativeButton;
    private Button positiveButton;

    /**
     * Create intent to send to BroadcastReceiver.
     *
     * @param isApproved true if the user approved.
     * @return broadcast intent, or null to send nothing.
     */
    protected abstract Intent buildResultIntent(boolean isApproved);

    /**
     * First message
     *
     * @return title message
     */
    protected int getFirstMessageResId() {
        // onCreate reads this once, after setContentView and only when first_message exists, so an
        // override may look up views.
        return R.string.app_name;
    }

    /**
     * Second message
     *
     * @return detail message
     */
    protected int getSecondMessageResId() {
        return R.string.empty;
    }

    protected int getLayoutResId() {
        // Subclasses override this, or override setContentView itself, to use a different dialog
        // layout.
        return R.layout.dialog_permission_confirmation;
    }

    /**
     * Empty hook called last in onCreate, after every view field is bound and both button
     * listeners are set.
     */
    protected void onViewsReady(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Emptying the bundle before super.onCreate leaves the framework nothing to restore, so a
        // recreated dialog starts from its fresh layout.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content, or the framework
        // throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutResId());
        // Lets the window receive ACTION_OUTSIDE events for touches beyond its bounds.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // Each lookup may return null because a subclass layout need not contain every id. The
        // texts are set only when the view exists.
        TextView firstMessage = findViewById(R.id.first_message);
        if (firstMessage != null) {
            firstMessage.setText(getFirstMessageResId());
        }
        secondMessage = findViewById(R.id.second_message);
        if (secondMessage != null) secondMessage.setText(getSecondMessageResId());

        firstTitle = findViewById(R.id.title1);
        secondTitle = findViewById(R.id.title2);

        firstDescription = findViewById(R.id.description1);
        secondDescription = findViewById(R.id.description2);

        // Both buttons get a ResultClickListener, which tells them apart by id: btn_yes approves
        // and any other id declines.
        negativeButton = findViewById(R.id.btn_no);
        if (negativeButton != null) {
            negativeButton.setOnClickListener(new ResultClickListener());
        }
        positiveButton = findViewById(R.id.btn_yes);
        if (positiveButton != null) {
            positiveButton.setOnClickListener(new ResultClickListener());
        }
        onViewsReady(savedInstanceState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        // super.finish runs first. If no answer was sent yet, sendResult(false) then broadcasts a
        // decline and calls finish again, where the flag turns that call into a plain
        // super.finish.
        super.finish();
        sendResult(false);
    }

    private class ResultClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            sendResult(v.getId() == R.id.btn_yes);
        }
    }

    protected void sendResult(boolean isApproved) {
        // The flag is set before the intent is built, so the finish called below re-enters without
        // sending again. A null intent skips only the broadcast; the dialog still closes.
        if (!resultSent) {
            resultSent = true;
            Intent intent = buildResultIntent(isApproved);
            if (intent != null) {
                getApplicationContext().sendBroadcast(intent);
            }
            finish();
        }
    }

    /**
     * Title and description setters make the view visible and set its text, and do nothing when
     * the layout lacks the view. They are meant for use after super.onCreate has bound the fields.
     */
    protected void setFirstDescription(int messageId) {
        if (firstDescription != null) {
            firstDescription.setVisibility(View.VISIBLE);
            firstDescription.setText(getString(messageId));
        }
    }

    protected void setSecondDescription(int messageId) {
        if (secondDescription != null) {
            secondDescription.setVisibility(View.VISIBLE);
            secondDescription.setText(getString(messageId));
        }
    }

    /**
     * Requires btn_no in the layout and a prior super.onCreate; otherwise negativeButton is null
     * here. setPositiveText likewise needs btn_yes.
     */
    protected void setNegativeText(int messageId) {
        negativeButton.setText(getString(messageId));
    }

    protected void setPositiveText(int messageId) {
        positiveButton.setText(getString(messageId));
    }

    protected void setFirstTitle(int messageId) {
        if (firstTitle != null) {
            firstTitle.setVisibility(View.VISIBLE);
            firstTitle.setText(getString(messageId));
        }
    }

    protected void setSecondTitle(int messageId) {
        if (secondTitle != null) {
            secondTitle.setVisibility(View.VISIBLE);
            secondTitle.setText(getString(messageId));
        }
    }
}

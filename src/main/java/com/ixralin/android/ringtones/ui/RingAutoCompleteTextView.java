package com.ixralin.android.ringtones.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.ixralin.android.ringtones.listener.EventHolder;
import com.ixralin.android.ringtones.listener.EventListener;

/**
 * Search box with suggestions. Keyboard actions reach the event listener as a KeyEvent plus the
 * current text: an IME action (search, done, go, ...) arrives as a KeyEvent whose action is the
 * EditorInfo action code, and the Enter and Delete keys arrive as their key-down events, sent
 * before the key changes the text. The optional loading indicator is shown while suggestions are
 * being filtered.
 */
public class RingAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    private EventListener<KeyEvent> eventListener;
    private ProgressBar loadingIndicator;

    public RingAutoCompleteTextView(Context context) {
        super(context);
    }

    public RingAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RingAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEventListener(EventListener<KeyEvent> eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * A null indicator turns the indicator off.
     */
    public void setLoadingIndicator(ProgressBar progressBar) {
        this.loadingIndicator = progressBar;
    }

    private void sendKeyEvent(KeyEvent keyEvent) {
        if (eventListener != null) {
            String text = getText() == null ? "" : getText().toString();
            eventListener.onEvent(new EventHolder<>("key", keyEvent, text), getId());
        }
    }

    @Override
    public void onEditorAction(int actionCode) {
        // The action code travels as the KeyEvent action, so the listener can test it against
        // the EditorInfo constants.
        sendKeyEvent(new KeyEvent(actionCode, KeyEvent.KEYCODE_UNKNOWN));
        super.onEditorAction(actionCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sent before super, so for Delete the text still holds the character about to go.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DEL) {
            sendKeyEvent(event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        super.performFiltering(text, keyCode);
    }

    @Override
    public void onFilterComplete(int count) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }
}

/*
 * Shows the general feedback form of the rate flow: a list of checkable reasons loaded from a
 * string array, plus an "others" checkbox that toggles a free-text field. onFinishInflate wires
 * the buttons and the adapter, and send and close do nothing until setCallback has supplied a
 * callback. On send, getFeedbackForm joins the checked reasons, any text typed into their rows and
 * the others text, formats them into the feedback_form string and appends device details. That
 * string goes to the callback in a Bundle together with the star count from setRateStatus and two
 * flags that the adapter sets as rows 1 and 3 are toggled.
 */
package com.ixralin.android.ringtones.ui.rate;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.tracking.EventTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedbackAppLayout extends LinearLayout {
    private RateCallback callback;
    /**
     * Star count taken from setRateStatus; it stays 0 if that is never called and is passed back
     * unchanged under FeedbackStarKey.
     */
    private int starCount;
    private FeedbackAdapter adapter;
    private EditText othersInput;
    /**
     * Both flags are set and cleared by the adapter when rows 1 and 3 are toggled, read on send,
     * then reset to false after each send.
     */
    private boolean clickHardToUse = false;
    private boolean clickDontFindContent = false;
    private CheckBox othersCheckBox;

    public FeedbackAppLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onSendButtonClicked() {
        if(callback != null) {
            TpMonitor.getInstance().reportEvent("e2_rate_popup_feedback_submit");
            EventTracker.getInstance().trackEvent("e2_rate_popup_feedback_submit");

            Bundle data = new Bundle();
            data.putString("FeedbackContentKey", getFeedbackForm());
            data.putInt("FeedbackStarKey", starCount);
            data.putBoolean("ClickFeedbackHardToUseKey", clickHardToUse);
            data.putBoolean("ClickFeedbackDontFindContentKey", clickDontFindContent);

            // Action code 4 is also the code this layout passes to onClose, so the callback can
            // tell which popup acted.
            callback.onAction(4, data);
            // The flags are cleared only after the callback has read the Bundle.
            clickHardToUse = false;
            clickDontFindContent = false;
        }
    }

    /**
     * Example: rows 1 and 4 are checked with "slow" typed in row 4, and others is checked with
     * "ads"; the list becomes "key1\nkey4 : slow\n<others label>: ads\n". Here key1 and key4 are
     * entries of key_send_feedback, not the texts shown on screen.
     */
    private String getFeedbackForm() {
        StringBuilder stringBuilder = new StringBuilder();
        if(adapter != null) {
            List<String> listFeedback = adapter.getCheckedFeedback();
            for (String feedbackString : listFeedback) {
                stringBuilder.append(feedbackString).append("\n");
            }
        }

        // othersCheckBox is assigned in onFinishInflate, so this method must not run before
        // inflation finishes.
        if (othersCheckBox.isChecked()) {
            stringBuilder.append(getContext().getString(R.string.dialog_feedback_app_others)).append(": ")
                    .append(othersInput.getText()).append("\n");
        }

        String listError = stringBuilder.toString();
        // The joined list is the format argument of feedback_form. The device block below casts
        // the context to Activity, so the layout must be inflated with an Activity context or a
        // ClassCastException is thrown.
        String feedBackForm = getContext().getString(R.string.feedback_form, listError);

        // Device details appended to the feedback form
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        // Density times DENSITY_DEFAULT (160) gives dpi, e.g. 2.75 × 160 = 440.0. It is read from
        // resources, not from the window metrics filled above.
        float densityDpi = getResources().getDisplayMetrics().density * DisplayMetrics.DENSITY_DEFAULT;
        ActivityManager activityManager = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // Only the first supported ABI is reported, which is the device's most preferred one.
        feedBackForm += "\nVERSION.RELEASE : " + android.os.Build.VERSION.RELEASE
                + "\nVERSION.SDK.NUMBER : " + Build.VERSION.SDK_INT
                + "\nCPU : " + Build.SUPPORTED_ABIS[0]
                + "\nManufacturer : " + android.os.Build.MANUFACTURER
                + "\nHardware : " + android.os.Build.HARDWARE
                + "\nModel : " + android.os.Build.MODEL
                + "\nScreen size : " + widthPixels + "x" + heightPixels
                + "\nScreen density : " + densityDpi;

        AppUtils.logDebug("getFeedback " + feedBackForm);

        return feedBackForm;
    }

    /**
     * Flips visibility on each click instead of reading the checkbox state. Each click also flips
     * the checkbox, so the field tracks the box only if both start in matching states.
     */
    private void toggleOthersInput(View view) {
        othersInput.setVisibility(othersInput.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView rvList = (RecyclerView)findViewById(R.id.list_feedback);
        othersCheckBox = (CheckBox) findViewById(R.id.feedback_other);
        othersInput = (EditText) findViewById(R.id.edt_others_feedback);

        findViewById(R.id.btn_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendButtonClicked();
            }
        });

        findViewById(R.id.btn_close_feedback).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClose(4);
                }
            }
        });
        othersCheckBox.setOnClickListener(this::toggleOthersInput);

        // The adapter keeps rvList so that getCheckedFeedback can later look up row holders and
        // read their typed text.
        adapter = new FeedbackAdapter(rvList);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(OrientationHelper.VERTICAL);
        rvList.setLayoutManager(manager);
        rvList.setAdapter(adapter);


        // The show events fire once per inflation, not each time the layout becomes visible.
        TpMonitor.getInstance().reportEvent("e2_rate_popup_feedback_show");
        EventTracker.getInstance().trackEvent("e2_rate_popup_feedback_show");
    }

    public void setCallback(RateCallback callback) {
        this.callback = callback;
    }

    /**
     * Reads StarCountKey, which RateAppLayout fills only for ratings 1 to 4; when the key is
     * absent getInt returns 0.
     */
    public void setRateStatus(Bundle data) {
        starCount = data.getInt("StarCountKey");
    }

    private class FeedbackAdapter extends  RecyclerView.Adapter<FeedbackAdapter.FeedbackRowHolder> {
        private List<String> itemTexts;
        private List<String> keyList;
        /**
         * Positions of checked rows are kept here rather than in the views, so checkbox state
         * survives row recycling; keyAt walks them in ascending order.
         */
        private SparseBooleanArray checkedItems = new SparseBooleanArray();
        private final RecyclerView recyclerView;

        private class FeedbackRowHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;
            EditText editText;

            FeedbackRowHolder(View view) {
                super(view);
                checkBox = (CheckBox)view.findViewById(R.id.selected_feedback);
                editText = (EditText)view.findViewById(R.id.edt_feedback);
            }
        }

        FeedbackAdapter(RecyclerView rvList) {
            String[] texts = getResources().getStringArray(R.array.feedback_list);
            itemTexts = Arrays.asList(texts);
            recyclerView = rvList;
            keyList = Arrays.asList(getResources().getStringArray(R.array.key_send_feedback));
        }

        /**
         * Positions 1 and 3 drive the outer layout's flags. Position 4 shows or hides the row's
         * own text field, whose hint is set in onBindViewHolder.
         */
        private void onItemChecked(final int position, FeedbackRowHolder holder, CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                checkedItems.put(position, true);
                if (position == 1) {
                    clickHardToUse = true;

                } else if (position == 3) {
                    clickDontFindContent = true;

                } else if (position == 4) {
                    holder.editText.setVisibility(View.VISIBLE);
                }
            } else {
                checkedItems.delete(position);
                if (position == 4) {
                    holder.editText.setVisibility(View.GONE);
                }

                if (position == 1) {
                    clickHardToUse = false;

                } else if (position == 3) {
                    clickDontFindContent = false;
                }
            }
        }

        @Override
        public void onBindViewHolder(FeedbackRowHolder holder, final int position) {
            holder.checkBox.setText(itemTexts.get(position));
            if (position == 4) {
                holder.editText.setHint(R.string.hint_feed_back_5);
            }

            // The listener is cleared before setChecked, so restoring a recycled row's state does
            // not fire onItemChecked for this position.
            holder.checkBox.setOnCheckedChangeListener(null);
            // SparseBooleanArray.get returns false for positions that were never checked or were
            // deleted.
            holder.checkBox.setChecked(checkedItems.get(position));
            holder.checkBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked)-> {
                        onItemChecked(position, holder, buttonView, isChecked);
                    }
            );
        }

        @Override
        public FeedbackRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.feedback_row, parent, false);

            return new FeedbackRowHolder(view);
        }

        @Override
        public int getItemCount() {
            return itemTexts.size();
        }

        /**
         * Builds one entry per checked position in ascending order, using key_send_feedback
         * entries instead of the displayed texts. Positions past the end of the key array are
         * skipped.
         */
        List<String> getCheckedFeedback() {
            List<String> checkedItemList = new ArrayList<>();
            for (int i = 0; i < checkedItems.size(); i++) {
                int position = checkedItems.keyAt(i);
                if (position < keyList.size()) {
                    String feedbackText = keyList.get(position);
                    // findViewHolderForAdapterPosition returns null for rows that are not
                    // currently laid out, so text typed into a row scrolled out of view is not
                    // included. Only rows with non-empty text get the " : text" suffix.
                    FeedbackRowHolder holder = (FeedbackRowHolder)recyclerView.findViewHolderForAdapterPosition(position);
                    if(holder != null && !holder.editText.getText().toString().isEmpty()) {
                        feedbackText += " : " + holder.editText.getText();
                    }

                    checkedItemList.add(feedbackText);
                }
            }
            return checkedItemList;
        }
    }
}

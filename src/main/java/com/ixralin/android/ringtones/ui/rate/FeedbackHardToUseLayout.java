/*
 * Shows the follow-up list of "hard to use" reasons as checkboxes and sends the checked ones
 * through a RateCallback. onFinishInflate builds the adapter from two parallel string arrays, one
 * of texts and one of keys, and wires the send and close buttons; both do nothing until
 * setCallback has been called. On send, getFeedbackForm asks the adapter for the checked texts,
 * which also reports each checked key to tracking. It joins them one per line into the
 * feedback_form string and passes that under FeedbackHardToUseContentKey with action code 5.
 */
package com.ixralin.android.ringtones.ui.rate;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.tracking.EventTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedbackHardToUseLayout extends LinearLayout {
    private HardToUseAdapter adapter;
    private RateCallback callback;

    public FeedbackHardToUseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onSendClicked(View view) {
        if(callback != null) {
            Bundle data = new Bundle();
            data.putString("FeedbackHardToUseContentKey", getFeedbackForm());
            // Code 5 matches the code onCloseClicked passes, so the callback can identify this
            // layout.
            callback.onAction(5, data);
        }
    }

    private void onCloseClicked(View view) {
        if(callback != null) {
            callback.onClose(5);
        }
    }

    private String getFeedbackForm() {
        // Starts empty so that feedback_form still gets an argument when there is no adapter; with
        // nothing checked the list is empty too.
        String feedbackString = "";
        if(adapter != null) {
            List<String> checkedItem = adapter.getCheckedItems();
            StringBuilder builder = new StringBuilder();
            for (String item : checkedItem) {
                // Example: checked rows 0 and 2 give "text0\ntext2\n".
                builder.append(item).append("\n");
            }
            feedbackString = builder.toString();
        }

        String feedBackForm = getContext().getString(R.string.feedback_form, feedbackString);
        return feedBackForm;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RecyclerView rvList = (RecyclerView)findViewById(R.id.list_feedback);

        findViewById(R.id.btn_send).setOnClickListener(this::onSendClicked);

        findViewById(R.id.btn_close_feedback).setOnClickListener(this::onCloseClicked);

        adapter = new HardToUseAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(OrientationHelper.VERTICAL);
        rvList.setLayoutManager(manager);
        rvList.setAdapter(adapter);
    }

    public void setCallback(RateCallback callback) {
        this.callback = callback;
    }

    private class HardToUseAdapter extends  RecyclerView.Adapter<HardToUseAdapter.HardToUseRowHolder> {
        private List<String> itemTexts;
        private List<String> itemKeys;
        /**
         * Checked positions are held apart from the views so state survives recycling; keyAt walks
         * them in ascending order.
         */
        private SparseBooleanArray checkedItems = new SparseBooleanArray();

        private class HardToUseRowHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;

            public HardToUseRowHolder(View view) {
                super(view);
                this.checkBox = (CheckBox)view.findViewById(R.id.selected_feedback);
            }
        }

        /**
         * itemTexts and itemKeys are read as parallel arrays: index i of each describes the same
         * row.
         */
        HardToUseAdapter() {
            String[] texts = getResources().getStringArray(R.array.feedback_hard_to_use_list);
            String[] keys = getResources().getStringArray(R.array.feedback_hard_to_use_list_key);
            itemTexts = Arrays.asList(texts);
            itemKeys = Arrays.asList(keys);
        }

        @Override
        public HardToUseRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.feedback_row, parent, false);

            return new HardToUseRowHolder(view);
        }

        @Override
        public int getItemCount() {
            return itemTexts.size();
        }

        /**
         * Each call reports one tracking event and one monitor event per checked key, so two calls
         * report everything twice; only getFeedbackForm calls it.
         */
        List<String> getCheckedItems() {
            List<String> checkedItemList = new ArrayList<>();
            for (int i = 0; i < checkedItems.size(); i++) {
                int position = checkedItems.keyAt(i);
                // The bound checks itemTexts only, so itemKeys must be at least as long or get
                // throws IndexOutOfBoundsException.
                if (position < itemTexts.size()) {
                    String key = itemKeys.get(position);
                    // The event name is the fixed prefix plus the key, e.g. key "x" gives
                    // "e2_feedback_hard_x".
                    EventTracker.getInstance().trackEvent("e2_feedback_hard_" + key);
                    TpMonitor.getInstance().reportHardFeedback(key);
                    checkedItemList.add(itemTexts.get(position));
                }
            }
            return checkedItemList;
        }

        @Override
        public void onBindViewHolder(HardToUseRowHolder holder, final int position) {
            holder.checkBox.setText(itemTexts.get(position));

            // Detaching the listener before setChecked keeps the restored state of a recycled row
            // from being written into checkedItems under the new position.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(checkedItems.get(position));
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedItems.put(position, true);
                    } else {
                        checkedItems.delete(position);
                    }
                }
            });
        }
    }
}

/*
 * Shows a rate-flow popup that suggests searching, with the second half of its message styled as a
 * link. Tapping that text opens SearchActivity, records a search-open event with the current
 * content filter, and closes the popup through the callback with code 7. The callback field,
 * initViews and initEvents come from BaseRatePopup, and this class passes them that same code 7.
 */
package com.ixralin.android.ringtones.ui.rate;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.SearchActivity;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.tracking.EventTracker;

public class PopupToRequestOrSearch extends BaseRatePopup {
    public PopupToRequestOrSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Context.getColor exists from API 23; older versions fall back to Resources.getColor, which
     * is deprecated and ignores the theme.
     */
    private int getColorCompat(int id) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return getContext().getColor(id); // this method was added in Android 6.0
        } else {
            return getResources().getColor(id);
        }
    }

    /**
     * The activity is started even when no callback is set; only the closing step depends on the
     * callback.
     */
    private void onSearchClicked(View view) {
        Intent intent = new Intent(getContext(), SearchActivity.class);
        getContext().startActivity(intent);

        String contentFilter = AppUtils.formatContentFilter(MainApplication.getInstance().getContentFilter());
        EventTracker.getInstance().trackEvent("e2_search_open");
        TpMonitor.getInstance().reportSearchOpen(contentFilter);

        if(callback != null) {
            callback.onClose(7);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TextView searchLink = findViewById(R.id.txt_go_to_search);
        String p1 = getContext().getString(R.string.suggest_search_ring_txt_2);
        String p2 = getContext().getString(R.string.suggest_search_ring_txt_3);
        String msg = p1 + " " + p2;

        // Color and underline the second part of the message
        Spannable spannableContent = new SpannableString(msg);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getColorCompat(R.color.color_text_go_to_search));
        // The +1 skips the space that joins p1 and p2. For example, if p1 has length 10, the space
        // sits at index 10 and the spans run from 11 to the end of msg, so only p2 is colored and
        // underlined.
        int from = p1.length() + 1;
        spannableContent.setSpan(colorSpan, from, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableContent.setSpan(underlineSpan, from, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        searchLink.setText(spannableContent, TextView.BufferType.SPANNABLE);

        searchLink.setOnClickListener(this::onSearchClicked);

        // Called after the link is set up, passing the same code 7 that onSearchClicked gives to
        // onClose.
        initViews(7);
        initEvents(7);
    }
}

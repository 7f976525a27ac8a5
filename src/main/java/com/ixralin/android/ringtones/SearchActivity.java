/*
 * Runs the ringtone search screen: an autocomplete field with a suggestion adapter, a
 * SearchFragment placed in the container, and a link to the request screen. Keywords from the
 * keyboard, suggestion taps, the top bar and the search button all go through doSearch. doSearch
 * hands each keyword to every listener registered by key with addSearchListener. A keyword passed
 * in the "keySearch" extra is held as pendingKeyword until consumePendingKeyword takes it; until
 * then, each onResume shows it. Back from the results list tries an interstitial. A matching close
 * broadcast or the ad fallback resets the search to an empty keyword.
 */
package com.ixralin.android.ringtones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import com.ixralin.android.ringtones.adapter.RingtoneSearchAdapter;
import com.ixralin.android.ringtones.ads.AdCallback;
import com.ixralin.android.ringtones.ads.AdHelper;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.player.RingtoneController;
import com.ixralin.android.ringtones.dialogs.DialogInviteAppCutWhenInterShowFail;
import com.ixralin.android.ringtones.fragments.SearchFragment;
import com.ixralin.android.ringtones.listener.EventHolder;
import com.ixralin.android.ringtones.listener.EventListener;
import com.ixralin.android.ringtones.listener.OnKeywordSubmitListener;
import com.ixralin.android.ringtones.model.Ringtone;
import com.ixralin.android.ringtones.monitor.TpMonitor;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.ixralin.android.ringtones.ui.RingAutoCompleteTextView;

import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends AdsBaseActivity implements AdCallback {
    private RingAutoCompleteTextView searchView;
    private View addRequestView;
    private SearchReceiver searchReceiver;

    /**
     * Keyed so that a listener can be replaced: adding under an existing key drops the previous
     * one.
     */
    private Map<String, OnKeywordSubmitListener> searchListeners = new HashMap<>();
    /**
     * Set from the launch intent, and null when that extra is absent.
     */
    private String pendingKeyword = "";

    private void resetSearch() {
        // Clearing the text and sending an empty keyword returns listeners to their no-keyword
        // state; playback is stopped last.
        setSearchText("");
        doSearch("");
        RingtoneController.getInstance().stop();
    }

    private void doSearch(String keyword) {
        // A null keyword is dropped. An empty one is still sent, but only a non-empty one hides
        // the keyboard.
        if (keyword != null) {
            if (keyword.length() > 0)
                hideKeyboard();

            for (OnKeywordSubmitListener listener : searchListeners.values()) {
                // Each listener is isolated, so if one throws, the error is logged and the rest
                // still receive the keyword.
                try {
                    listener.onKeywordSubmit(keyword);
                } catch (Exception e) {
                    AppUtils.logError(e, "doSearchListener");
                }
            }
        }
    }

    private void openRequestActivity(View view) {
        RingtoneController.getInstance().stop();

        Intent intent = new Intent(getApplicationContext(), RequestRingtoneActivity.class);
        startActivity(intent);
    }

    private void setSearchVisible(int flag) {
        searchView.setVisibility(flag);
        if (flag == View.VISIBLE) {
            // Focus is cleared before the keyboard is requested; SHOW_IMPLICIT leaves the system
            // free to decline showing it.
            searchView.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
        } else {
            hideKeyboard();
        }
    }

    public String consumePendingKeyword() {
        // Returns the keyword once and resets it to "", so a second caller gets "". Before the
        // first call it can be null if the intent had no extra.
        final String result = pendingKeyword;
        pendingKeyword = "";
        return result;
    }

    public void hideKeyboard() {
        searchView.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void addSearchListener(String key, OnKeywordSubmitListener listener) {
        searchListeners.put(key, listener);
    }

    public void setSearchText(String keySearch) {
        // Needs setupContent to have set the RingtoneSearchAdapter first; any other adapter makes
        // this cast fail.
        RingtoneSearchAdapter adapter = (RingtoneSearchAdapter) searchView.getAdapter();
        adapter.setSearchText(keySearch);

        searchView.setText(keySearch);
        searchView.clearFocus();
    }

    public void setAddRequestVisible(boolean visible){
        addRequestView.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    private EventListener<KeyEvent> keyEventListener = new EventListener<KeyEvent>() {
        @Override
        public void onEvent(EventHolder<KeyEvent> holder, int id) {
            KeyEvent keyEvent = holder.getEvent();
            int action = keyEvent.getAction();
            String text = holder.getText();
            int keyCode = keyEvent.getKeyCode();

            // && binds tighter than ||, so delete counts only when the text is at most one
            // character. Deleting in "a" sends "", while deleting in "ab" does nothing here.
            if (action == EditorInfo.IME_ACTION_SEARCH || action == EditorInfo.IME_ACTION_DONE || action == EditorInfo.IME_ACTION_GO
                    || keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_DEL && text.length() <= 1) {
                // Delete maps to an empty keyword, which is still dispatched, so the keyword tags
                // come back.
                String keyword = keyCode == KeyEvent.KEYCODE_DEL ? "" : text;
                // Only a real keyword is logged as a keyword search; the empty delete case is sent
                // without a log entry.
                if (!TextUtils.isEmpty(keyword)) {
                    TpMonitor.SearchLogBuilder sb = TpMonitor.getInstance().getSearchBuilder();
                    sb.setKeyword(keyword);
                    sb.setSearchBy("keyword");
                }
                doSearch(keyword);
                searchView.dismissDropDown();
            }
        }
    };

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        findAdViews();

        if (findViewById(R.id.layout_topbar) != null) {
            findViewById(R.id.layout_topbar).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_topbar).setOnClickListener(this);
        }

        searchView = findViewById(R.id.edt_search);
        if (searchView != null) {
            searchView.setTypeface(loadRegularFont());
            searchView.setEventListener(keyEventListener);

            // Suggestions start filtering once two characters are typed.
            searchView.setThreshold(2);

            RingtoneSearchAdapter autoAdapter = new RingtoneSearchAdapter(this);
            searchView.setAdapter(autoAdapter);

            ProgressBar progressBar = findViewById(R.id.pb_loading_indicator);
            searchView.setLoadingIndicator(progressBar);

            searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Unlike a typed search, the log records "suggestion", and the keyword
                    // searched is the ringtone's name, not what was typed.
                    Ringtone item = (Ringtone) adapterView.getItemAtPosition(i);

                    RingtoneSearchAdapter filterableAdapter = (RingtoneSearchAdapter) adapterView.getAdapter();
                    filterableAdapter.setSearchText(item.getName());

                    searchView.setText(item.getName());

                    TpMonitor.SearchLogBuilder sb = TpMonitor.getInstance().getSearchBuilder();
                    sb.setKeyword(searchView.getText().toString());
                    sb.setSearchBy("suggestion");
                    doSearch(item.getName());
                }
            });
        }

        findViewById(R.id.button_search_top).setOnClickListener(this);

        findViewById(R.id.btn_back).setOnClickListener(this);

        Intent intent = getIntent();
        pendingKeyword = intent.getStringExtra("keySearch");

        // The field shows the incoming keyword at once with the dropdown closed; onResume later
        // puts the trimmed keyword into the adapter and shows the search view.
        if (pendingKeyword != null && !pendingKeyword.isEmpty()) {
            searchView.setText(pendingKeyword);
            searchView.dismissDropDown();
        }

        findViewById(R.id.layout_add_request).setOnClickListener(this::openRequestActivity);
        addRequestView = findViewById(R.id.layout_add_request);

        // replace attaches a new results fragment, so no earlier fragment stays in the container.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container_search, new SearchFragment());
        ft.commit();

        searchReceiver = new SearchReceiver();
        // The receiver resets the search when a "CloseDetailActivity" broadcast names this class
        // as its sender.
        registerReceiverTracked(searchReceiver, new IntentFilter("CloseDetailActivity"));

        // This activity becomes the interstitial manager's callback, so onAdsUpdated and
        // onShowFallback run for its ads.
        AdHelper.getInterstitialManager(this).setListener(this);
    }

    @Override
    public void onAdsUpdated() {
        // Opens the invite dialog, records the event and resets the search to an empty keyword.
        Intent intent = new Intent(getApplicationContext(), DialogInviteAppCutWhenInterShowFail.class);
        startActivity(intent);

        EventTracker.getInstance().logEvent("e2_invite_app_dialog");

        TpMonitor.getInstance().reportInvite("dialog", "interfail");

        resetSearch();
    }

    /**
     * The interstitial on back could not be shown and no close broadcast follows, so the search
     * flag is cleared here and the invite dialog takes the ad's place, resetting the search as the
     * broadcast would.
     */
    @Override
    public void onShowFallback() {
        AdHelper.interstitialManager.fromSearch = false;
        onAdsUpdated();
    }

    @Override
    public void onBackPressed() {
        View searchFragment = findViewById(R.id.listsearch_ringtone);
        // With results showing, back does not leave the screen. fromSearch is set before the ad is
        // tried and cleared again when showInterstitial returns false.
        if (searchFragment != null && searchFragment.getVisibility() == View.VISIBLE) {
            AdHelper.interstitialManager.fromSearch = true;
            if (!AdHelper.interstitialManager.showInterstitial(false)) {
                AdHelper.interstitialManager.fromSearch = false;
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Back returns without searching, and so do unknown views. The top bar and the search
        // button fall through to doSearch with the field's current text. For the top bar that text
        // is "", since setSearchText("") ran just before.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                return;

            case R.id.layout_topbar:
                RingtoneController.getInstance().stop();
                searchView.dismissDropDown();
                setSearchVisible(View.VISIBLE);
                setSearchText("");
                break;

            case R.id.button_search_top:
                searchView.dismissDropDown();
                break;

            default:
                return;
        }
        doSearch(searchView.getText().toString());
    }

    @Override
    public String getBannerUnitId() {
        return getString(R.string.admod_ad_search_banner_unit_id);
    }

    private class SearchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String key = intent.getStringExtra("SendFrom");
            // equalsIgnoreCase is called on the class name, so a missing "SendFrom" extra, read as
            // null, does not match.
            if (SearchActivity.class.getSimpleName().equalsIgnoreCase(key)) {
                resetSearch();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume while a keyword is pending; once consumePendingKeyword clears it, a
        // resume no longer resets the text.
        if (pendingKeyword != null && !pendingKeyword.isEmpty()) {
            setSearchText(pendingKeyword.trim());
            setSearchVisible(View.VISIBLE);
        }
    }


}

/*
 * Shows the user's downloaded or favorite ringtones in one list, switched by two tab buttons. The
 * showDownloads flag selects the source. loadData applies it to the tab styling and the
 * application's content filter, sets the empty message, and passes the list to showList. showList
 * builds a paged adapter once and afterwards only swaps its pager. Data reloads on every resume
 * and on each tab click, and a third button calls onHomeClick when the view's context is a
 * UserActivity.
 */
package com.ixralin.android.ringtones.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixralin.android.ringtones.MainActivity;
import com.ixralin.android.ringtones.MainApplication;
import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.UserActivity;
import com.ixralin.android.ringtones.adapter.RingtoneAdapter;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.data.PagedList;
import com.ixralin.android.ringtones.player.RingtoneController;
import com.ixralin.android.ringtones.listener.EndlessScrollListener;
import com.ixralin.android.ringtones.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends BaseRingtoneFragment<MainActivity> implements View.OnClickListener {
    private TextView emptyMessage;
    private FrameLayout emptyLayout;
    /**
     * True selects downloads and false selects favorites. It is reset to downloads whenever
     * initViews runs.
     */
    private boolean showDownloads = true;
    private Button downloadButton, favoriteButton;

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return layoutInflater.inflate(R.layout.fragment_user, viewGroup, false);
    }

    /**
     * Reloads on every resume, so downloads or favorites changed on other screens appear.
     */
    @Override
    public void onResume() {
        this.loadData();
        super.onResume();
    }

    /**
     * Wires all three buttons to this fragment's onClick and paints the explore button's text with
     * a gradient. Any exception is logged and skips the remaining setup.
     */
    @Override
    protected void initViews(View rootView) {
        try {
            recyclerView = rootView.findViewById(R.id.list_data_user);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            progressBar = rootView.findViewById(R.id.progress_bar_loading);
            downloadButton = rootView.findViewById(R.id.download_user);
            downloadButton.setOnClickListener(this);
            favoriteButton = rootView.findViewById(R.id.favorite_user);
            favoriteButton.setOnClickListener(this);
            emptyMessage = rootView.findViewById(R.id.msg_no_item);
            rootView.findViewById(R.id.btnExplorer).setOnClickListener(this);

            emptyLayout = rootView.findViewById(R.id.noItemContainer);
            showDownloads = true;
            applyGradient((TextView) rootView.findViewById(R.id.btnExplorer));
        } catch (Exception e) {
            AppUtils.logError(e, "Error: ");
        }
    }

    /**
     * A null or empty list shows the empty container with the message for the active tab. showList
     * still runs, so the list is replaced with an empty one.
     */
    private void loadData() {
        updateTabs();
        List<Ringtone> downloads = showDownloads ? AppUtils.getDownloadedRingtones() : AppUtils.getFavoriteRingtones(getContext());
        if (downloads == null || downloads.isEmpty()) {
            String noDownloadMsg = getString(showDownloads ? R.string.no_item_ring : R.string.no_item_ring_favorited);
            emptyMessage.setText(noDownloadMsg);
        }
        emptyLayout.setVisibility(downloads == null || downloads.isEmpty() ? View.VISIBLE : View.GONE);
        showList(downloads);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnExplorer) {
            Context context = view.getContext();
            if(context instanceof UserActivity){
                ((UserActivity)context).onHomeClick();
            }
        }else {
            // Any click other than the explore button stops playback and clears the current
            // ringtone before switching. Only the download button selects downloads; any other id
            // selects favorites.
            RingtoneController.getInstance().stopPlayback();
            RingtoneController.getInstance().clearRingtone();
            showDownloads = view.getId() == R.id.download_user;
            loadData();
        }
    }

    /**
     * A null list is treated as empty. The first call builds the adapter, its pager, and an
     * endless scroll listener that only reveals more of the local pager. Later calls replace the
     * pager and keep the existing adapter and listener.
     */
    private void showList(List<Ringtone> files) {
        if (files == null) files = new ArrayList<>();
        RingtoneAdapter adapter = (RingtoneAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            PagedList<Ringtone> pager = new PagedList<>(files);
            adapter = new RingtoneAdapter(getHostActivity(), pager.nextPage(), recyclerView);
            adapter.setPager(pager);
            adapter.setItemListener(itemEventListener);
            adapter.setRingtoneListener(updateEventListener);
            LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {

                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    try {
                        if (view.getAdapter() != null) {
                            ((RingtoneAdapter) view.getAdapter()).loadMore();
                        }
                    } catch (Exception e) {
                        AppUtils.logError(e);
                    }
                }
            });
        } else {
            adapter.replacePager(new PagedList<>(files));
        }
    }

    /**
     * Paints the text with a horizontal three-color gradient. The gradient starts at x equal to
     * the measured text width and ends at x equal to the text size, and the end colors are clamped
     * beyond those points.
     */
    private void applyGradient(TextView textView) {
        float textWidth = textView.getPaint().measureText(textView.getText().toString());

        Shader shader;
        shader = new LinearGradient(textWidth, 0, textView.getTextSize(), 0,
                new int[]{
                        Color.parseColor("#2274D4"), Color.parseColor("#8B4DFE"), Color.parseColor("#FC53EB"),
                },

                null, Shader.TileMode.CLAMP);

        textView.getPaint().setShader(shader);
    }

    /**
     * Besides highlighting the selected tab, it sets the application-wide content filter to match
     * and resets the AppUtils cache. Exceptions are caught and ignored.
     */
    private void updateTabs() {
        try {
            if (showDownloads) {
                MainApplication.getInstance().setContentFilter(AppUtils.ContentFilter.DOWNLOAD);
                downloadButton.setBackgroundResource(R.drawable.bg_btn_user_selected);
                favoriteButton.setBackgroundResource(R.color.transparent);
            } else {
                MainApplication.getInstance().setContentFilter(AppUtils.ContentFilter.FAVORITE);
                downloadButton.setBackgroundResource(R.color.transparent);
                favoriteButton.setBackgroundResource(R.drawable.bg_btn_user_favorite_selected);
            }
            AppUtils.resetCache();
        } catch (Exception e) {
        }
    }
}

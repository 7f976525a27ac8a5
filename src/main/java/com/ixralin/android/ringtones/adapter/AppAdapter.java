package com.ixralin.android.ringtones.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixralin.android.ringtones.R;
import com.ixralin.android.ringtones.model.App;

import java.util.ArrayList;
import java.util.List;

import app.launcher.util.AppLauncher;

/**
 * Rows of the more-apps list in the drawer and the more-apps grid: icon and name of each app. A
 * tap opens the app's store page.
 */
public class AppAdapter extends BaseAdapter {
    private final Activity activity;
    private List<App> apps;

    /**
     * A null list is shown as empty.
     */
    public AppAdapter(Activity activity, List<App> apps) {
        this.activity = activity;
        this.apps = apps == null ? new ArrayList<>() : apps;
    }

    /**
     * Replaces the list; the caller then calls notifyDataSetChanged.
     */
    public void updateData(List<App> apps) {
        this.apps = apps == null ? new ArrayList<>() : apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public App getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.more_app_row, parent, false);
        }
        final App app = getItem(position);

        TextView nameText = view.findViewById(R.id.txt_app_name);
        nameText.setText(app.getName());

        ImageView iconView = view.findViewById(R.id.img_app_icon);
        // The icon comes from the app entry's address; the placeholder shows while loading and
        // when there is none.
        Glide.with(activity)
                .load(app.getIcon())
                .placeholder(R.drawable.avatar_user)
                .into(iconView);

        // Set on every bind, so a recycled row opens the app it shows now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLauncher.openUrl(activity, app.getStoreUrl());
            }
        });
        return view;
    }
}

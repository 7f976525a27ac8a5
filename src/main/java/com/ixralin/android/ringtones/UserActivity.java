/*
 * Profile screen: it hosts UserFragment and shows the stored avatar and name together with the
 * download and favorite counts. Tapping the avatar opens an edit panel, where an image picked with
 * request code 333 is only previewed. Save stores that image with a persistable read grant and
 * stores any non-empty name. Back either closes the panel and discards the pick or returns to
 * MainActivity. When launched with a "TypeFeedbackKey" extra, it shows the invite dialog after 300
 * ms.
 */
package com.ixralin.android.ringtones;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.ixralin.android.ringtones.tracking.EventTracker;
import com.ixralin.android.ringtones.data.AppUtils;
import com.ixralin.android.ringtones.fragments.UserFragment;
import com.ixralin.android.ringtones.prefs.AppPreferences;

public class UserActivity extends AdsBaseActivity {

    /**
     * The URI of an image picked during the current edit. Empty means nothing was picked;
     * setupContent and cancelling the edit clear it.
     */
    private String avatarUriString = "";
    private TextView nameTextView;
    private View editContainer;
    private EditText nameEditText;
    /**
     * Switches what Back does: close the edit panel, or leave the screen.
     */
    private boolean isEditingProfile = false;
    private View footerLayout;

    // Load avatar from AppPreferences key "AVATARUSER"
    private void loadAvatar(ImageView targetImageView) {
        // An empty stored value falls back to the default avatar drawable.
        String avatarPath = AppPreferences.getInstance().getStringOrEmpty("AVATARUSER");
        if (avatarPath.isEmpty()) {
            targetImageView.setImageResource(R.drawable.avatar_user);
        } else {
            // A parse or load failure is only printed, and the view keeps whatever it showed
            // before.
            try {
                Uri uri = Uri.parse(avatarPath);
                loadAvatarFromUri(targetImageView, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Load avatar from Uri via Glide, with the default avatar drawable
    private void loadAvatarFromUri(ImageView targetImageView, Uri uri) {
        // Glide ties the request to this activity's lifecycle and shows the default avatar until
        // the image is loaded.
        Glide.with(this)
                .load(uri)
                .placeholder(R.drawable.avatar_user)
                .into(targetImageView);
    }

    public void onHomeClick() {
        // Routed through the same tab handler as a tap on the home icon.
        onTabSelected(R.id.icon_home_action);
    }

    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            // Falls back to a new View so that a window token can still be read when nothing has
            // focus.
            if (view == null) {
                view = new View(this);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            AppUtils.logError(e, "hide keyboard error ");
        }
    }


    @Override
    protected void setupContent(final Bundle savedInstanceState) {
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_user);

        FragmentManager fragMan = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();
        UserFragment userFragment = new UserFragment();
        // Puts UserFragment into the list_user container; the commit runs asynchronously.
        fragTransaction.replace(R.id.list_user, userFragment);
        fragTransaction.commit();

        final ImageView circleImageView = (ImageView) findViewById(R.id.avatar);
        loadAvatar(circleImageView);
        // The activity itself is the click listener, and onClick dispatches on the view id.
        circleImageView.setOnClickListener(this);

        String nameUser = AppPreferences.getInstance().getString("NAMEUSER", getString(R.string.your_name));
        nameTextView = (TextView) findViewById(R.id.name_user);
        nameTextView.setText(nameUser);
        nameEditText = (EditText) findViewById(R.id.name_edit);
        // The hint shows the current name, while the field stays empty until the avatar tap fills
        // it.
        nameEditText.setHint(nameUser);

        final ImageView imageAvatarEdit = (ImageView) findViewById(R.id.imageAvatarEdit);
        loadAvatar(imageAvatarEdit);
        imageAvatarEdit.setOnClickListener(this);
        editContainer = findViewById(R.id.container_edit);

        findViewById(R.id.saveAction).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        highlightBottomTab(R.id.icon_profile_action);
        footerLayout = findViewById(R.id.layout_footer);

        avatarUriString = "";

        // The extra is stored in feedbackType, and the invite dialog is posted 300 ms later.
        if (getIntent().hasExtra("TypeFeedbackKey")) {
            feedbackType = getIntent().getStringExtra("TypeFeedbackKey");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInviteDialogIfNeeded();
                }
            }, 300);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // 333 is the request code the avatar picker uses. A cancelled pick or missing data changes
        // nothing.
        if (requestCode == 333) {
            if (resultCode == Activity.RESULT_OK) {
                Uri returnUri = resultData.getData();
                if (returnUri != null) {
                    // The pick is kept until Save stores it. Here only the edit preview
                    // changes. Back reloads from the preference, so leaving without Save drops it.
                    avatarUriString = returnUri.toString();
                    ImageView editImageView = (ImageView) findViewById(R.id.imageAvatarEdit);
                    loadAvatarFromUri(editImageView, returnUri);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelling the edit closes the panel, restores the footer, drops the pending pick and
        // reloads the edit preview from the stored preference.
        if (isEditingProfile) {
            hideKeyboard();
            editContainer.setVisibility(View.GONE);
            if (footerLayout != null) {
                footerLayout.setVisibility(View.VISIBLE);
            }
            isEditingProfile = false;
            avatarUriString = "";
            ImageView editImageView = (ImageView) findViewById(R.id.imageAvatarEdit);
            loadAvatar(editImageView);
        } else {
            startActivityWithAnim(MainActivity.class, false);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tab icons are handled first; when onTabSelected returns true the click is consumed.
        if (onTabSelected(id)) {
            return;
        }
        if (id == R.id.avatar) {
            editContainer.setVisibility(View.VISIBLE);
            // The field is prefilled with the stored name each time the panel opens.
            String nameUser = AppPreferences.getInstance().getString("NAMEUSER", getString(R.string.your_name));
            nameEditText.setText(nameUser);
            if (footerLayout != null) {
                footerLayout.setVisibility(View.GONE);
            }
            isEditingProfile = true;

            // Track khi vào màn hình chỉnh sửa avatar user
            EventTracker.getInstance().logEventWithValue("ClickToChangeUserAvatar", 1);
        } else if (id == R.id.imageAvatarEdit) {
            Intent intent;
            // From API 19, ACTION_OPEN_DOCUMENT returns URIs that can take the persistable grant
            // requested at Save. Older versions use GET_CONTENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
            }
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
            startActivityForResult(intent, 333);
        } else if (id == R.id.saveAction) {
            hideKeyboard();
            editContainer.setVisibility(View.GONE);
            if (footerLayout != null) {
                footerLayout.setVisibility(View.VISIBLE);
            }
            isEditingProfile = false;

            // The avatar is stored and the main one reloaded only when an image was picked
            // during this visit.
            if (!TextUtils.isEmpty(avatarUriString)) {
                // The picker's grant lasts only for this process; the stored avatar keeps it.
                getContentResolver().takePersistableUriPermission(Uri.parse(avatarUriString), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                AppPreferences.getInstance().put("AVATARUSER", avatarUriString);
                ImageView circleImageView = (ImageView) findViewById(R.id.avatar);
                loadAvatarFromUri(circleImageView, Uri.parse(avatarUriString));
                // Track khi chọn avatar trong màn hình chỉnh avatar
                EventTracker.getInstance().logEventWithValue("SaveUserAvatar", 1);
            }

            // An empty field leaves the stored name unchanged. After a save the field is cleared
            // and its hint becomes the new name.
            if (!TextUtils.isEmpty(nameEditText.getText())) {
                String name = nameEditText.getText().toString();
                AppPreferences.getInstance().put("NAMEUSER", name);
                nameTextView.setText(name);
                nameEditText.setHint(name);
                nameEditText.setText("");
            }
        } else if (id == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onResume() {
        // Runs after super, so the base refreshAds has already run. The two counts are then
        // re-read each time the screen returns to the foreground.
        super.onResume();
        ((TextView) findViewById(R.id.count_download_user)).setText(String.valueOf(AppUtils.getDownloadedList().size()));
        ((TextView) findViewById(R.id.count_favorite_user)).setText(String.valueOf(AppUtils.getFavoriteList(this).size()));
    }
}

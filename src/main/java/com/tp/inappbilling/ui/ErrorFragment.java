package com.tp.inappbilling.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;

import com.tp.inappbilling.LayoutRes;
import com.tp.inappbilling.StringRes;
import com.tp.inappbilling.Styles;
import com.tp.inappbilling.j.LayoutHeaderBinding;
import com.tp.inappbilling.billing2.ViewExtensionsKt;

import j.y.d.l_2;

import java.util.Arrays;

/**
 * Dialog that shows one error screen. The secondText view is the primary button and firstText the
 * secondary one.
 */
public final class ErrorFragment extends DialogFragment {
    public static final Factory FACTORY = new Factory();
    private LayoutHeaderBinding binding;
    private ErrorFragment.ActionListener listener;

    /**
     * The listener is held only in a field, so a fragment built any other way has no listener and
     * its button clicks are ignored.
     */
    public static final ErrorFragment newInstance(ErrorFragment.ActionListener actionListener) {
        return FACTORY.newInstance(actionListener);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        l_2.e(view, "view");
        super.onViewCreated(view, bundle);
        setupViews();
    }

    // Fills texts and buttons according to the error type passed as the fragment tag.
    private final void setupViews() {
        LayoutHeaderBinding layoutHeaderBinding = this.binding;
        // Binding is assigned in onCreateView, which runs before onViewCreated. A null here
        // throws.
        if (layoutHeaderBinding == null) {
            l_2.q("binding");
            throw null;
        }
        // Listeners are attached before texts are filled, so the buttons respond even for an
        // unknown or null error type.
        layoutHeaderBinding.secondText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ErrorFragment.ActionListener listener = ErrorFragment.this.listener;
                if (listener != null) {
                    listener.onPrimaryClick(ErrorFragment.this);
                }
            }
        });
        layoutHeaderBinding.firstText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ErrorFragment.ActionListener listener = ErrorFragment.this.listener;
                if (listener != null) {
                    listener.onSecondaryClick(ErrorFragment.this);
                }
            }
        });
        String errorType = W();
        if (errorType != null) {
            switch (errorType) {
                case "email_error": {
                    Bundle arguments = r();
                    // A missing argument bundle or email key passes null as the format argument.
                    String email = arguments != null ? arguments.getString("email") : null;
                    TextView textView = layoutHeaderBinding.thirdText;
                    l_2.d(textView, "binding.description1");
                    String string = getString(StringRes.error_523_msg);
                    l_2.d(string, "getString(R.string.error_523_msg)");
                    Object[] formatArgs = {email};
                    String format = String.format(string, Arrays.copyOf(formatArgs, formatArgs.length));
                    l_2.d(format, "java.lang.String.format(format, *args)");
                    textView.setText(format);
                    layoutHeaderBinding.secondText.setText(StringRes.btn_primary_default);
                    layoutHeaderBinding.firstText.setText(StringRes.btn_secondary_default);
                    break;
                }
                case "get_vip_error": {
                    layoutHeaderBinding.thirdText.setText(StringRes.get_vip_error_msg);
                    layoutHeaderBinding.secondText.setText(StringRes.btn_primary_get_vip_error);
                    AppCompatTextView appCompatTextView = layoutHeaderBinding.firstText;
                    l_2.d(appCompatTextView, "binding.btnNo");
                    // Only the primary button remains for this error.
                    ViewExtensionsKt.makeGone(appCompatTextView);
                    break;
                }
                case "vip_expired": {
                    // firstText keeps the text and visibility the layout gives it.
                    layoutHeaderBinding.thirdText.setText(StringRes.vip_expired_msg);
                    AppCompatTextView appCompatTextView = layoutHeaderBinding.fourthText;
                    l_2.d(appCompatTextView, "binding.description2");
                    ViewExtensionsKt.makeGone(appCompatTextView);
                    layoutHeaderBinding.secondText.setText(StringRes.btn_primary_vip_expired);
                    break;
                }
                case "log_out": {
                    layoutHeaderBinding.thirdText.setText(StringRes.log_out_msg);
                    layoutHeaderBinding.secondText.setText(StringRes.btn_primary_log_out);
                    AppCompatTextView appCompatTextView = layoutHeaderBinding.firstText;
                    l_2.d(appCompatTextView, "binding.btnNo");
                    // Shown explicitly instead of relying on the layout's visibility.
                    ViewExtensionsKt.makeVisible(appCompatTextView);
                    layoutHeaderBinding.firstText.setText(StringRes.btn_secondary_default);
                    break;
                }
                case "invite_login": {
                    layoutHeaderBinding.thirdText.setText(StringRes.invite_login_msg);
                    layoutHeaderBinding.secondText.setText(StringRes.btn_primary_default);
                    layoutHeaderBinding.firstText.setText(StringRes.btn_secondary_invite_login);
                    break;
                }
                case "login_error": {
                    // This is the only case that sets fifthText.
                    layoutHeaderBinding.fifthText.setText(StringRes.login_error_title);
                    layoutHeaderBinding.thirdText.setText(StringRes.login_error_msg);
                    layoutHeaderBinding.secondText.setText(StringRes.btn_primary_login_error);
                    layoutHeaderBinding.firstText.setText(StringRes.btn_secondary_default);
                    break;
                }
                // Unknown types leave every text as the layout provides it.
                default:
                    break;
            }
        }
    }

    @Override
    public void s0(Bundle bundle) {
        super.s0(bundle);
        // Style 1 is DialogFragment.STYLE_NO_TITLE.
        setStyle(1, Styles.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        l_2.e(layoutInflater, "inflater");
        // attachToParent is false because the fragment manager adds the returned root itself.
        ViewDataBinding viewDataBinding = DataBindingUtil.inflate(layoutInflater, LayoutRes.iap_error_dialog, viewGroup, false);
        l_2.d(viewDataBinding, "DataBindingUtil.inflate(…rm_iap, container, false)");
        LayoutHeaderBinding binding = (LayoutHeaderBinding) viewDataBinding;
        // Stored before returning so setupViews can read it.
        this.binding = binding;
        if (binding != null) {
            View root = binding.p();
            l_2.d(root, "binding.root");
            return root;
        }
        l_2.q("binding");
        throw null;
    }

    public interface ActionListener {
        void onPrimaryClick(DialogFragment dialogFragment);

        void onSecondaryClick(DialogFragment dialogFragment);
    }

    public static final class Factory {
        private Factory() {
        }

        public final ErrorFragment newInstance(ErrorFragment.ActionListener actionListener) {
            ErrorFragment errorFragment = new ErrorFragment();
            errorFragment.listener = actionListener;
            return errorFragment;
        }
    }
}

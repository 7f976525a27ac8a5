/*
 * Shows a no-title dialog with a message and two action buttons, both chosen by the tag the
 * fragment was shown with, and passes button clicks to a caller-supplied ActionListener. The
 * factory creates the fragment and stores the listener. onCreate applies the dialog style, and
 * onCreateView inflates the data-bound layout and keeps the binding. onViewCreated then wires the
 * clicks and fills the texts through that binding, so setupViews depends on onCreateView having
 * run first. For the email error, the address is read from the fragment's arguments under the key
 * email.
 */
package com.tp.inappbilling.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;

import com.tp.inappbilling.R;
import com.tp.inappbilling.databinding.IapErrorDialogBinding;
import com.tp.inappbilling.billing.ViewExtensionsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class ErrorFragment extends DialogFragment {
    /**
     * Single Factory instance behind the static newInstance; the private constructor means no
     * other Factory can be made.
     */
    public static final Factory FACTORY = new Factory();
    private IapErrorDialogBinding binding;
    /**
     * Set only by the factory; a fragment created any other way keeps null here, and its button
     * clicks do nothing.
     */
    private ErrorFragment.ActionListener listener;

    public static final ErrorFragment newInstance(ErrorFragment.ActionListener actionListener) {
        return FACTORY.newInstance(actionListener);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        setupViews();
    }

    // Fills texts and buttons according to the error type passed as the fragment tag.
    private final void setupViews() {
        // The binding is assigned in onCreateView, so reaching this point before that throws
        // Kotlin's uninitialized-property exception rather than a NullPointerException.
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // secondText acts as the primary button and firstText as the secondary one; each passes
        // this dialog to the listener so the caller can dismiss it.
        binding.secondText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ErrorFragment.ActionListener listener = ErrorFragment.this.listener;
                if (listener != null) {
                    listener.onPrimaryClick(ErrorFragment.this);
                }
            }
        });
        binding.firstText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ErrorFragment.ActionListener listener = ErrorFragment.this.listener;
                if (listener != null) {
                    listener.onSecondaryClick(ErrorFragment.this);
                }
            }
        });
        // A dialog shown without a tag, or with a tag not listed below, keeps the texts and
        // visibility from the layout and only gets the click handlers.
        String errorType = getTag();
        if (errorType != null) {
            switch (errorType) {
                case "email_error": {
                    Bundle arguments = getArguments();
                    // With no arguments bundle or no email entry, null is passed as the format
                    // argument.
                    String email = arguments != null ? arguments.getString("email") : null;
                    String string = getString(R.string.error_523_msg);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.error_523_msg)");
                    Object[] formatArgs = {email};
                    String format = String.format(string, Arrays.copyOf(formatArgs, formatArgs.length));
                    Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
                    binding.thirdText.setText(format);
                    binding.secondText.setText(R.string.btn_primary_default);
                    binding.firstText.setText(R.string.btn_secondary_default);
                    break;
                }
                case "get_vip_error": {
                    binding.thirdText.setText(R.string.get_vip_error_msg);
                    binding.secondText.setText(R.string.btn_primary_get_vip_error);
                    // This error offers a single action, so the secondary button is removed from
                    // the layout.
                    ViewExtensionsKt.makeGone(binding.firstText);
                    break;
                }
                case "vip_expired": {
                    binding.thirdText.setText(R.string.vip_expired_msg);
                    ViewExtensionsKt.makeGone(binding.fourthText);
                    binding.secondText.setText(R.string.btn_primary_vip_expired);
                    break;
                }
                case "log_out": {
                    binding.thirdText.setText(R.string.log_out_msg);
                    binding.secondText.setText(R.string.btn_primary_log_out);
                    // Made visible explicitly, unlike the other cases, which leave firstText in
                    // its layout state.
                    ViewExtensionsKt.makeVisible(binding.firstText);
                    binding.firstText.setText(R.string.btn_secondary_default);
                    break;
                }
                case "invite_login": {
                    binding.thirdText.setText(R.string.invite_login_msg);
                    binding.secondText.setText(R.string.btn_primary_default);
                    binding.firstText.setText(R.string.btn_secondary_invite_login);
                    break;
                }
                case "login_error": {
                    // Only this case sets fifthText, here to the login error title.
                    binding.fifthText.setText(R.string.login_error_title);
                    binding.thirdText.setText(R.string.login_error_msg);
                    binding.secondText.setText(R.string.btn_primary_login_error);
                    binding.firstText.setText(R.string.btn_secondary_default);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // STYLE_NO_TITLE drops the dialog window's title bar, and the custom theme supplies the
        // rest of the dialog's look.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // Inflated with attachToParent false because the fragment manager attaches the returned
        // root itself.
        ViewDataBinding viewDataBinding = DataBindingUtil.inflate(layoutInflater, R.layout.iap_error_dialog, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(viewDataBinding, "DataBindingUtil.inflate(…r_dialog, container, false)");
        IapErrorDialogBinding binding = (IapErrorDialogBinding) viewDataBinding;
        this.binding = binding;
        if (binding != null) {
            View root = binding.getRoot();
            Intrinsics.checkNotNullExpressionValue(root, "binding.root");
            return root;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

    /**
     * Callbacks for the two buttons; both receive the dialog fragment so the handler can dismiss
     * or inspect it.
     */
    public interface ActionListener {
        void onPrimaryClick(DialogFragment dialogFragment);

        void onSecondaryClick(DialogFragment dialogFragment);
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * The listener is set directly on the instance and is not saved in the arguments or in
         * saved state.
         */
        public final ErrorFragment newInstance(ErrorFragment.ActionListener actionListener) {
            ErrorFragment errorFragment = new ErrorFragment();
            errorFragment.listener = actionListener;
            return errorFragment;
        }
    }
}

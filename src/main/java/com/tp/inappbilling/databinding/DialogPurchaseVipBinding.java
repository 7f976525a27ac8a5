/*
 * Gives callers typed access to the purchase dialog's views. The implementation class maps view
 * ids to array slots and passes those slots in this constructor's argument order. The constructor
 * stores the views in public final fields. Each field's type has to match the cast used for its
 * slot; if the layout holds a different view class, construction fails with a cast error.
 */
package com.tp.inappbilling.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

/**
 * Exposes the views of dialog_purchase_vip. Constructor order must match
 * DialogPurchaseVipBindingImpl.
 */
public abstract class DialogPurchaseVipBinding extends ViewDataBinding {
  public final AppCompatTextView captionText;
  public final AppCompatTextView footerText;
  public final AppCompatTextView footnoteText;
  public final AppCompatImageView leftIcon;
  public final ProgressBar progressBar;
  public final AppCompatTextView titleProgress;
  /** Spinner of the 5-second countdown. */
  public final ProgressBar loadingChangeUI;
  public final TextView tvCounting;
  public final AppCompatImageView imgClose;
  /**
   * Typed as plain View, so any view class in the layout fits, but callers get only View methods
   * without a cast.
   */
  public final View btnVip;
  public final View btnReward;
  public final View btnVip3;

  /**
   * The arguments are named after the view ids; the grayLogo, messageText and titleText arguments
   * are dropped.
   */
  protected DialogPurchaseVipBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView captionText, AppCompatTextView footerText,
      AppCompatTextView footnoteText, AppCompatImageView grayLogo,
      AppCompatImageView leftIcon, AppCompatTextView messageText,
      ProgressBar progressBar,
      AppCompatTextView titleText, AppCompatTextView titleProgress, ProgressBar loadingChangeUI,
      TextView tvCounting, AppCompatImageView imgClose, View btnVip, View btnReward, View btnVip3) {
    // The implementation passes 0 here, since the layout has no observable variables.
    super(_bindingComponent, _root, _localFieldCount);
    this.captionText = captionText;
    this.footerText = footerText;
    this.footnoteText = footnoteText;
    this.leftIcon = leftIcon;
    this.progressBar = progressBar;
    this.titleProgress = titleProgress;
    this.loadingChangeUI = loadingChangeUI;
    this.tvCounting = tvCounting;
    this.imgClose = imgClose;
    this.btnVip = btnVip;
    this.btnReward = btnReward;
    this.btnVip3 = btnVip3;
  }
}

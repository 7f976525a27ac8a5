package com.tp.inappbilling.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Exposes the views of dialog_confirm_cancel_iap. The root itself is planView, not a separate
 * field.
 */
public abstract class DialogConfirmCancelIapBinding extends ViewDataBinding {
  public final TextView itemDescText;
  public final TextView itemTitleText;
  public final ConstraintLayout planView;
  public final AppCompatTextView tvBuyDaily;
  public final AppCompatTextView tvBuyWeekly;
  public final TextView description1;
  public final TextView description2;
  /** Keeps the subscription: only closes the dialog. */
  public final TextView primaryText;
  /** Confirms the cancel. */
  public final TextView secondaryText;

  /**
   * Argument order must match DialogConfirmCancelIapBindingImpl. tvBuyDaily comes from
   * subscriptionIcon and tvBuyWeekly from checkImg.
   */
  protected DialogConfirmCancelIapBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView descText, TextView itemTitleText, ConstraintLayout planView,
      AppCompatTextView subscriptionIcon, AppCompatTextView checkImg, TextView description1,
      TextView description2, TextView primaryText, TextView secondaryText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemDescText = descText;
    this.itemTitleText = itemTitleText;
    this.planView = planView;
    this.tvBuyDaily = subscriptionIcon;
    this.tvBuyWeekly = checkImg;
    this.description1 = description1;
    this.description2 = description2;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }
}

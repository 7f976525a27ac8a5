package com.tp.inappbilling.j;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Exposes the list-item views. The root itself is planView, not a separate field.
 */
public abstract class LayoutItemBinding extends ViewDataBinding {
  public final TextView itemDescText;
  public final TextView itemTitleText;
  public final ConstraintLayout planView;
  public final AppCompatTextView tvBuyDaily;
  public final AppCompatTextView tvBuyWeekly;

  /**
   * Argument order must match LayoutItemBindingImpl. tvBuyDaily comes from subscriptionIcon and
   * tvBuyWeekly from checkImg.
   */
  protected LayoutItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView descText, TextView itemTitleText, ConstraintLayout planView,
      AppCompatTextView subscriptionIcon, AppCompatTextView checkImg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemDescText = descText;
    this.itemTitleText = itemTitleText;
    this.planView = planView;
    this.tvBuyDaily = subscriptionIcon;
    this.tvBuyWeekly = checkImg;
  }
}

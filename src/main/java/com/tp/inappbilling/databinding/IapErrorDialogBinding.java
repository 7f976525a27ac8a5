package com.tp.inappbilling.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Exposes the views of iap_error_dialog. itemView is the root ConstraintLayout.
 */
public abstract class IapErrorDialogBinding extends ViewDataBinding {
  public final AppCompatTextView descText;
  public final AppCompatTextView itemDescText;
  public final ConstraintLayout itemView;
  public final AppCompatTextView itemTitleText;
  public final AppCompatTextView subscriptionIcon;
  public final AppCompatTextView versionIcon;
  /** Secondary button. */
  public final AppCompatTextView firstText;
  /** Primary button. */
  public final AppCompatTextView secondText;
  /** Message. */
  public final AppCompatTextView thirdText;
  /** Second message line, hidden for an expired VIP. */
  public final AppCompatTextView fourthText;
  /** Title. */
  public final AppCompatTextView fifthText;

  /**
   * Field names differ from the argument names: descText takes itemDescText, itemView takes
   * descText, itemDescText takes itemDescText2, subscriptionIcon takes itemTitleText2, and
   * versionIcon takes bottomOffersAction. The ErrorFragment texts firstText to fifthText follow
   * under their own names.
   */
  protected IapErrorDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView itemDescText, AppCompatTextView itemTitleText, ConstraintLayout descText,
      AppCompatTextView itemDescText2, AppCompatTextView itemTitleText2, AppCompatTextView bottomOffersAction,
      AppCompatTextView firstText, AppCompatTextView secondText, AppCompatTextView thirdText,
      AppCompatTextView fourthText, AppCompatTextView fifthText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.descText = itemDescText;
    this.itemTitleText = itemTitleText;
    this.itemDescText = itemDescText2;
    this.itemView = descText;
    this.subscriptionIcon = itemTitleText2;
    this.versionIcon = bottomOffersAction;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
    this.fifthText = fifthText;
  }
}

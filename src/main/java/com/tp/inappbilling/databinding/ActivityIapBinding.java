/*
 * Holds typed references to the views of the activity_iap purchase screen, so code reaches them as
 * fields instead of looking them up. The class only stores: ActivityIapBindingImpl finds the views
 * by id, casts each to its declared type and hands all 57 to the protected constructor, which
 * keeps 47 of them in final fields. Every field is set exactly once there, so a binding's view
 * references never change after construction.
 */
package com.tp.inappbilling.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

/**
 * Exposes the views of activity_iap as public final fields. Instances come from
 * ActivityIapBindingImpl, which passes the views in constructor order.
 */
public abstract class ActivityIapBinding extends ViewDataBinding {
  /**
   * A ConstraintLayout Group sets the visibility of all the views it references, so hiding this
   * group hides the whole offers action at once.
   */
  public final Group bottomOffersAction;
  public final Group bottomUnlockAction;
  public final View bottomWidgetLine;
  public final View centerWidgetLine;
  /**
   * Filled from id slot 1 in ActivityIapBindingImpl; the closeActionTop view is looked up too but
   * gets no field.
   */
  public final AppCompatImageView closeAction;
  public final AppCompatImageView closeActionBottom;
  public final LinearLayout container;
  public final ImageView imgBackDrop;
  public final ImageView imgFeature;
  public final AppCompatTextView tvBenefits1;
  public final AppCompatTextView tvBenefits3;
  public final AppCompatTextView tvBottomWidgetDesc;
  public final AppCompatTextView tvBottomWidgetHeading;
  public final AppCompatTextView tvBottomWidgetPrice;
  public final AppCompatTextView tvBuy;
  public final AppCompatTextView tvCenterWidgetHeading;
  public final AppCompatTextView tvCenterWidgetSubHeading;
  public final AppCompatTextView tvOffersSubHeading;
  public final AppCompatTextView tvUnlockWeekly;
  public final View widget1;
  public final View widget2;
  public final ConstraintLayout widget3;
  /**
   * widget6 sits between widget3 and widget4 to follow the parameter order; field order itself has
   * no effect, but argument order does.
   */
  public final View widget6;
  public final ConstraintLayout widget4;
  public final ConstraintLayout widget5;
  public final ConstraintLayout widget8;
  // The purchase screen's views, read by IAPActivity under their ids.
  public final TextView tvSaleOffCountdown;
  public final TextView tvAutoRenew;
  /**
   * The month and year options are typed as plain View, so a caller that needs a radio button's
   * checked state has to cast them.
   */
  public final View viewMonth;
  public final View rdbMonth;
  public final View viewYear;
  public final View rdbYear;
  public final TextView text1;
  /**
   * groupSaleOff and groupNoel are plain View references, so any Group behaviour needs a cast by
   * the caller.
   */
  public final View groupSaleOff;
  public final TextView tvYearlyPrice;
  public final TextView tvYearSave;
  public final View viewSaleOffPrice;
  public final TextView tvSaleRate;
  public final TextView tvSaleOffPrice;
  public final TextView tvMonthlyPrice;
  public final ImageView leftIcon;
  public final View groupNoel;
  public final TextView descriptionText;
  public final View rightIcon;
  public final TextView legalText;
  /**
   * rootLayout is the view with id rootLayout in slot 56, a different view from the binding root,
   * which ActivityIapBindingImpl takes from slot 0 as a FrameLayout.
   */
  public final View rootLayout;
  public final View viewContainerIAP;

  /**
   * Arguments must arrive in exactly the order ActivityIapBindingImpl casts them. These arguments
   * are accepted but not kept: centerDivider, closeActionTop, group, tvBenefits2, tvBenefits4,
   * tvBenefits5, tvBottomWidgetLegal, tvBottomWidgetSubHeading, tvOffersDaily and tvUnlockDesc. The views
   * of IAPActivity follow, from tvSaleOffCountdown on.
   */
  protected ActivityIapBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container, Group bottomOffersAction, Group bottomUnlockAction, View bottomWidgetLine,
      Guideline centerDivider, View centerWidgetLine, AppCompatImageView closeAction,
      AppCompatImageView closeActionBottom, AppCompatImageView closeActionTop, LinearLayout group,
      ImageView imgBackDrop, ImageView imgFeature, AppCompatTextView tvBenefits1,
      AppCompatTextView tvBenefits2, AppCompatTextView tvBenefits3, AppCompatTextView tvBenefits4,
      AppCompatTextView tvBenefits5, AppCompatTextView tvBottomWidgetDesc,
      AppCompatTextView tvBottomWidgetHeading, AppCompatTextView tvBottomWidgetLegal,
      AppCompatTextView tvBottomWidgetPrice, AppCompatTextView tvBottomWidgetSubHeading,
      AppCompatTextView tvBuy, AppCompatTextView tvCenterWidgetHeading,
      AppCompatTextView tvCenterWidgetSubHeading, AppCompatTextView tvOffersDaily,
      AppCompatTextView tvOffersSubHeading, AppCompatTextView tvUnlockDesc,
      AppCompatTextView tvUnlockWeekly, View widget1, View widget2, ConstraintLayout widget3,
      View widget6, ConstraintLayout widget4, ConstraintLayout widget5, ConstraintLayout widget8,
      TextView tvSaleOffCountdown, TextView tvAutoRenew, View viewMonth, View rdbMonth,
      View viewYear, View rdbYear, TextView text1, View groupSaleOff, TextView tvYearlyPrice,
      TextView tvYearSave, View viewSaleOffPrice, TextView tvSaleRate, TextView tvSaleOffPrice,
      TextView tvMonthlyPrice, ImageView leftIcon, View groupNoel, TextView descriptionText,
      View rightIcon, TextView legalText, View rootLayout, View viewContainerIAP) {
    // _localFieldCount is the number of observable fields the binding tracks;
    // ActivityIapBindingImpl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    // Assignment order is free, but each final field must be assigned exactly once in this
    // constructor or the class does not compile; the ten skipped arguments are simply dropped.
    this.container = container;
    this.bottomOffersAction = bottomOffersAction;
    this.bottomUnlockAction = bottomUnlockAction;
    this.bottomWidgetLine = bottomWidgetLine;
    this.centerWidgetLine = centerWidgetLine;
    this.closeAction = closeAction;
    this.closeActionBottom = closeActionBottom;
    this.imgBackDrop = imgBackDrop;
    this.imgFeature = imgFeature;
    this.tvBenefits1 = tvBenefits1;
    this.tvBenefits3 = tvBenefits3;
    this.tvBottomWidgetDesc = tvBottomWidgetDesc;
    this.tvBottomWidgetHeading = tvBottomWidgetHeading;
    this.tvBottomWidgetPrice = tvBottomWidgetPrice;
    this.tvBuy = tvBuy;
    this.tvCenterWidgetHeading = tvCenterWidgetHeading;
    this.tvCenterWidgetSubHeading = tvCenterWidgetSubHeading;
    this.tvOffersSubHeading = tvOffersSubHeading;
    this.tvUnlockWeekly = tvUnlockWeekly;
    this.widget1 = widget1;
    this.widget2 = widget2;
    this.widget3 = widget3;
    this.widget6 = widget6;
    this.widget4 = widget4;
    this.widget5 = widget5;
    this.widget8 = widget8;
    // Adding a view to this block takes a field, a parameter at the position
    // ActivityIapBindingImpl casts into, a new id slot there, and a larger slot count for
    // mapBindings.
    this.tvSaleOffCountdown = tvSaleOffCountdown;
    this.tvAutoRenew = tvAutoRenew;
    this.viewMonth = viewMonth;
    this.rdbMonth = rdbMonth;
    this.viewYear = viewYear;
    this.rdbYear = rdbYear;
    this.text1 = text1;
    this.groupSaleOff = groupSaleOff;
    this.tvYearlyPrice = tvYearlyPrice;
    this.tvYearSave = tvYearSave;
    this.viewSaleOffPrice = viewSaleOffPrice;
    this.tvSaleRate = tvSaleRate;
    this.tvSaleOffPrice = tvSaleOffPrice;
    this.tvMonthlyPrice = tvMonthlyPrice;
    this.leftIcon = leftIcon;
    this.groupNoel = groupNoel;
    this.descriptionText = descriptionText;
    this.rightIcon = rightIcon;
    this.legalText = legalText;
    this.rootLayout = rootLayout;
    // viewContainerIAP comes from slot 57, the last one, which is why ActivityIapBindingImpl asks
    // mapBindings for 58 slots.
    this.viewContainerIAP = viewContainerIAP;
  }
}

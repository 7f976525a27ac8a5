/*
 * Base binding for a dialog layout: the constructor takes thirteen views and keeps four as public
 * fields for callers.
 */
package com.tp.inappbilling.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class LayoutDialogBinding extends ViewDataBinding {
  public final TextView btnCancel;
  public final AppCompatImageView closeAction;
  public final AppCompatTextView priceText;
  public final View widget1;

  /**
   * Parameter position, not name, decides which view ends up in a field: closeAction takes
   * materialButton, priceText takes bottomOffersAction and widget1 takes bottomWidgetLine2.
   */
  protected LayoutDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnCancel, Guideline centerDivider, AppCompatImageView closeAction,
      AppCompatImageView materialButton, ImageView beaconIcon, LinearLayout group,
      AppCompatTextView priceText, AppCompatTextView bottomOffersAction, AppCompatTextView bottomUnlockAction,
      AppCompatTextView bottomWidgetLine, AppCompatTextView centerWidgetLine,
      ConstraintLayout closeActionTop, View bottomWidgetLine2) {
    // Must run first, as Java requires; it records the root and the binding component.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.closeAction = materialButton;
    this.priceText = bottomOffersAction;
    this.widget1 = bottomWidgetLine2;
  }
}

/*
 * Holds the two layouts that a generated dialog binding exposes and hands the binding component,
 * root view and local field count on to ViewDataBinding. The constructor also takes the close and
 * test buttons, the success icon and two text views, but keeps only the content and root layouts.
 */
package com.ixralin.android.ringtones.bindings;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class BaseDialogBinding extends ViewDataBinding {
  public final LinearLayout contentLayout;

  public final ConstraintLayout rootLayout;

  protected BaseDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView btnClose, AppCompatTextView btnTestRingtone, AppCompatImageView icSuccess,
      LinearLayout contentLayout, ConstraintLayout rootLayout, AppCompatTextView txtCongratulations,
      AppCompatTextView txtMessageDialog) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentLayout = contentLayout;
    this.rootLayout = rootLayout;
  }
}

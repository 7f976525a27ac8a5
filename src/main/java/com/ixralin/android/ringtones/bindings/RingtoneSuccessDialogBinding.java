/*
 * Binds the ringtone success dialog layout, which has no bound variables. The public constructor
 * has ViewDataBinding.mapBindings fill a seven-slot view array, and the private constructor casts
 * each slot to the type BaseDialogBinding expects. Because nothing is bound, executeBindings only
 * clears dirtyFlags, which invalidateAll sets before requesting a rebind.
 */
package com.ixralin.android.ringtones.bindings;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixralin.android.ringtones.R;

public class RingtoneSuccessDialogBinding extends BaseDialogBinding {
  private static final ViewDataBinding.IncludedLayouts includes = null;

  /**
   * Maps each view id to its slot in the bindings array; slots 0 and 1, the root and content
   * layouts, are not listed here.
   */
  private static final SparseIntArray viewsWithIds = new SparseIntArray();

  /**
   * Starts with every bit set, so the binding counts as dirty until executeBindings() clears it.
   */
  private long dirtyFlags = -1L;

  static {
    viewsWithIds.put(R.id.ic_success, 2);
    viewsWithIds.put(R.id.txt_congratulations, 3);
    viewsWithIds.put(R.id.txtMessageDialog, 4);
    viewsWithIds.put(R.id.btnTestRingtone, 5);
    viewsWithIds.put(R.id.btnClose, 6);
  }

  public RingtoneSuccessDialogBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includes, viewsWithIds));
  }

  private RingtoneSuccessDialogBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Zero local fields, since no observable is watched; slot 6 is the close button and slot 5 the
    // test button, following the parameter order.
    super(bindingComponent, root, 0
        , (AppCompatImageView) bindings[6]
        , (AppCompatTextView) bindings[5]
        , (AppCompatImageView) bindings[2]
        , (LinearLayout) bindings[1]
        , (ConstraintLayout) bindings[0]
        , (AppCompatTextView) bindings[3]
        , (AppCompatTextView) bindings[4]
    );
    this.contentLayout.setTag(null);
    this.rootLayout.setTag(null);
    // Clearing the two layout tags and tagging the root lets the binding be looked up from its
    // root view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // Guarded by the same lock as hasPendingBindings and invalidateAll so flag reads and
        // writes do not interleave.
        dirtyFlags = 0;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  /**
   * Sets exactly one dirty bit, so hasPendingBindings() reports true until executeBindings() runs.
   */
  @Override
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }
}

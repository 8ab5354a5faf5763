/*
 * Fills NotificationHolder's four TextViews from an inflated row and nulls them again on unbind().
 * It is reached through ButterKnife.bind in the holder's constructor. After construction all four
 * fields are non-null, and after unbind() all four are null.
 */
package com.zalmerel.distributor.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

/**
 * Binds the four texts of a note row; a missing or wrong-typed view names the failing field.
 */
public class NotificationAdapter$NotificationHolder_ViewBinding implements Unbinder {
  private NotificationAdapter.NotificationHolder target;

  @UiThread
  public NotificationAdapter$NotificationHolder_ViewBinding(NotificationAdapter.NotificationHolder target,
      View source) {
    this.target = target;

    // The lookups run in this order and the first failure stops the rest, so when several ids are
    // missing the earliest field is the one reported.
    target.textOrderId = Utils.findRequiredViewAsType(source, R.id.textOrderId, "field 'textOrderId'", TextView.class);
    target.textOrderName = Utils.findRequiredViewAsType(source, R.id.textOrderName, "field 'textOrderName'", TextView.class);
    target.textOrderAddress = Utils.findRequiredViewAsType(source, R.id.textOrderAddress, "field 'textOrderAddress'", TextView.class);
    target.textOrderNote = Utils.findRequiredViewAsType(source, R.id.textOrderNote, "field 'textOrderNote'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationAdapter.NotificationHolder target = this.target;
    // Only the first unbind() gets past this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textOrderId = null;
    target.textOrderName = null;
    target.textOrderAddress = null;
    target.textOrderNote = null;
  }
}

/*
 * Fills the three text fields and the sync button of a pending-item row holder from its item view
 * by id. unbind may run only once: it nulls the stored target before clearing the four fields, so
 * a second call throws.
 */
package com.zalmerel.distributor.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class PendingAdapter$PendingHolder_ViewBinding implements Unbinder {
  private PendingAdapter.PendingHolder target;

  @UiThread
  public PendingAdapter$PendingHolder_ViewBinding(PendingAdapter.PendingHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the row layout or the view has another type.
    target.txtObjectId = Utils.findRequiredViewAsType(source, R.id.txtObjectId, "field 'txtObjectId'", TextView.class);
    target.txtObjectType = Utils.findRequiredViewAsType(source, R.id.txtObjectType, "field 'txtObjectType'", TextView.class);
    target.txtObjectAction = Utils.findRequiredViewAsType(source, R.id.txtObjectAction, "field 'txtObjectAction'", TextView.class);
    // The sync button is looked up as a Button, not a TextView, so the layout must give it that
    // type.
    target.btnSyncPendingItem = Utils.findRequiredViewAsType(source, R.id.btnSyncPendingItem, "field 'btnSyncPendingItem'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PendingAdapter.PendingHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtObjectId = null;
    target.txtObjectType = null;
    target.txtObjectAction = null;
    target.btnSyncPendingItem = null;
  }
}

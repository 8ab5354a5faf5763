/*
 * Connects the dispatch screen's toolbar, order list, total-orders text and sync button to fields
 * on DispatchActivity. Construction looks each one up by id, and unbind() clears both the activity
 * reference and those fields. unbind() may run only once.
 */
package com.zalmerel.distributor.view.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class DispatchActivity_ViewBinding implements Unbinder {
  private DispatchActivity target;

  @UiThread
  public DispatchActivity_ViewBinding(DispatchActivity target) {
    // Searches the activity's decor view, so the layout must already be set before this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DispatchActivity_ViewBinding(DispatchActivity target, View source) {
    this.target = target;

    // Any missing id or wrong view class throws IllegalStateException, and the quoted field name
    // appears in the error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recycleViewOrderDispatch = Utils.findRequiredViewAsType(source, R.id.recycleViewOrderDispatch, "field 'recycleViewOrderDispatch'", RecyclerView.class);
    target.textTotalOrders = Utils.findRequiredViewAsType(source, R.id.textTotalOrders, "field 'textTotalOrders'", TextView.class);
    target.btnSyncOrder = Utils.findRequiredViewAsType(source, R.id.btnSyncOrder, "field 'btnSyncOrder'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DispatchActivity target = this.target;
    // Guards against a second unbind by throwing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's four bound fields are null and must not be used.
    target.toolbar = null;
    target.recycleViewOrderDispatch = null;
    target.textTotalOrders = null;
    target.btnSyncOrder = null;
  }
}

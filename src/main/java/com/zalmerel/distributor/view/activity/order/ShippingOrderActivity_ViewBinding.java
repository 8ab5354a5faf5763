/*
 * Connects the shipping orders screen's toolbar, order list, sync button and total-orders text to
 * fields on ShippingOrderActivity. Construction finds each view by id, and unbind() clears the
 * activity reference and those fields. unbind() runs only once.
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

public class ShippingOrderActivity_ViewBinding implements Unbinder {
  private ShippingOrderActivity target;

  @UiThread
  public ShippingOrderActivity_ViewBinding(ShippingOrderActivity target) {
    // Uses the window's decor view as the root, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShippingOrderActivity_ViewBinding(ShippingOrderActivity target, View source) {
    this.target = target;

    // The ids toolbar, btnSyncOrder and textTotalOrders are the same ones
    // DispatchActivity_ViewBinding looks up. Each lookup throws IllegalStateException if its id is
    // missing or has the wrong class.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recycleViewShippingOrder = Utils.findRequiredViewAsType(source, R.id.recycleViewShippingOrder, "field 'recycleViewShippingOrder'", RecyclerView.class);
    target.btnSyncOrder = Utils.findRequiredViewAsType(source, R.id.btnSyncOrder, "field 'btnSyncOrder'", FloatingActionButton.class);
    target.textTotalOrders = Utils.findRequiredViewAsType(source, R.id.textTotalOrders, "field 'textTotalOrders'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShippingOrderActivity target = this.target;
    // Throws when unbind() is called a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Leaves the activity's four bound fields null after unbind.
    target.toolbar = null;
    target.recycleViewShippingOrder = null;
    target.btnSyncOrder = null;
    target.textTotalOrders = null;
  }
}

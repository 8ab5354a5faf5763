/*
 * Links an order row's id text, address text and call button to OrderHolder, and nulls them in
 * unbind(). The binder keeps the holder only until unbind(), which may run once.
 */
package com.zalmerel.distributor.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

/**
 * Binder that fills and clears OrderHolder's view fields for ButterKnife. Every view is required,
 * so adapter_order has to define all three ids.
 */
public class OrderAdapter$OrderHolder_ViewBinding implements Unbinder {
  private OrderAdapter.OrderHolder target;

  @UiThread
  public OrderAdapter$OrderHolder_ViewBinding(OrderAdapter.OrderHolder target, View source) {
    this.target = target;

    target.textOrderId = Utils.findRequiredViewAsType(source, R.id.textOrderId, "field 'textOrderId'", TextView.class);
    target.textOrderAddress = Utils.findRequiredViewAsType(source, R.id.textOrderAddress, "field 'textOrderAddress'", TextView.class);
    // The call button is taken as a RelativeLayout, so the layout must use that class or a
    // subclass under this id.
    target.btnCall = Utils.findRequiredViewAsType(source, R.id.btnCall, "field 'btnCall'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderAdapter.OrderHolder target = this.target;
    // A second unbind() throws here, since target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textOrderId = null;
    target.textOrderAddress = null;
    target.btnCall = null;
  }
}

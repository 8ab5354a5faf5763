/*
 * Fills the two TextView fields of a ShippingOrderItemHolder from an inflated row and clears them
 * again on unbind; ButterKnife.bind in the holder's constructor finds this class by its name.
 */
package com.zalmerel.distributor.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class ShippingOrderItemAdapter$ShippingOrderItemHolder_ViewBinding implements Unbinder {
  private ShippingOrderItemAdapter.ShippingOrderItemHolder target;

  @UiThread
  public ShippingOrderItemAdapter$ShippingOrderItemHolder_ViewBinding(
      ShippingOrderItemAdapter.ShippingOrderItemHolder target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the id is missing or the view is not a
    // TextView, so the row layout must contain both ids.
    target.textOrderInfo = Utils.findRequiredViewAsType(source, R.id.textOrderInfo, "field 'textOrderInfo'", TextView.class);
    target.txtOrderNote = Utils.findRequiredViewAsType(source, R.id.txtOrderNote, "field 'txtOrderNote'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShippingOrderItemAdapter.ShippingOrderItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so a second unbind call fails the check above.
    this.target = null;

    target.textOrderInfo = null;
    target.txtOrderNote = null;
  }
}

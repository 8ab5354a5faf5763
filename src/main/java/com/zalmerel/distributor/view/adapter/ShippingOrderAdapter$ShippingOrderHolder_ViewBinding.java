/*
 * Attaches the five view fields of a ShippingOrderAdapter.ShippingOrderHolder and later releases
 * them. The constructor looks up each view by its id inside the given root view, checks it against
 * the expected widget type and stores it on the holder. unbind nulls every field again, and it may
 * run only once per binding.
 */
package com.zalmerel.distributor.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class ShippingOrderAdapter$ShippingOrderHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields were filled; set by the constructor and nulled by unbind, so null means
   * the bindings are already cleared.
   */
  private ShippingOrderAdapter.ShippingOrderHolder target;

  @UiThread
  public ShippingOrderAdapter$ShippingOrderHolder_ViewBinding(ShippingOrderAdapter.ShippingOrderHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the id is missing under source or
    // the view has another type, so a layout without these five ids cannot produce a half-filled
    // holder.
    target.imageIndicator = Utils.findRequiredViewAsType(source, R.id.imageIndicator, "field 'imageIndicator'", ImageView.class);
    target.textGroupName = Utils.findRequiredViewAsType(source, R.id.textGroupName, "field 'textGroupName'", TextView.class);
    target.btnMoreOption = Utils.findRequiredViewAsType(source, R.id.btnMoreOption, "field 'btnMoreOption'", RelativeLayout.class);
    target.btnExpanded = Utils.findRequiredViewAsType(source, R.id.btnExpanded, "field 'btnExpanded'", LinearLayout.class);
    target.recyclerViewOrders = Utils.findRequiredViewAsType(source, R.id.recyclerViewOrders, "field 'recyclerViewOrders'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShippingOrderAdapter.ShippingOrderHolder target = this.target;
    // A second unbind call lands here and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageIndicator = null;
    target.textGroupName = null;
    target.btnMoreOption = null;
    target.btnExpanded = null;
    target.recyclerViewOrders = null;
  }
}

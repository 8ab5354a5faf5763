/*
 * Attaches the five view fields of a
 * ShippingOrderByMunicipalityAdapter.ShippingOrderMunicipalityHolder and later releases them. The
 * constructor looks up each view by its id in the given root view, checks its widget type and
 * assigns it to the holder. unbind nulls every field again and may be called only once.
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

public class ShippingOrderByMunicipalityAdapter$ShippingOrderMunicipalityHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; null after unbind, which is how a repeated unbind is detected.
   */
  private ShippingOrderByMunicipalityAdapter.ShippingOrderMunicipalityHolder target;

  @UiThread
  public ShippingOrderByMunicipalityAdapter$ShippingOrderMunicipalityHolder_ViewBinding(
      ShippingOrderByMunicipalityAdapter.ShippingOrderMunicipalityHolder target, View source) {
    this.target = target;

    // A missing id or a view of the wrong class makes this lookup fail with an error naming the
    // quoted field, so the holder never ends up with only some fields set.
    target.imageIndicator = Utils.findRequiredViewAsType(source, R.id.imageIndicator, "field 'imageIndicator'", ImageView.class);
    target.textGroupName = Utils.findRequiredViewAsType(source, R.id.textGroupName, "field 'textGroupName'", TextView.class);
    target.btnMoreOption = Utils.findRequiredViewAsType(source, R.id.btnMoreOption, "field 'btnMoreOption'", RelativeLayout.class);
    target.btnExpanded = Utils.findRequiredViewAsType(source, R.id.btnExpanded, "field 'btnExpanded'", LinearLayout.class);
    target.recyclerViewOrders = Utils.findRequiredViewAsType(source, R.id.recyclerViewOrders, "field 'recyclerViewOrders'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShippingOrderByMunicipalityAdapter.ShippingOrderMunicipalityHolder target = this.target;
    // Calling unbind twice throws here rather than clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageIndicator = null;
    target.textGroupName = null;
    target.btnMoreOption = null;
    target.btnExpanded = null;
    target.recyclerViewOrders = null;
  }
}

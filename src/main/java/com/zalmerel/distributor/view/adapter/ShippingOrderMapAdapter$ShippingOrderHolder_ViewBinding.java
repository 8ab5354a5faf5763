/*
 * Binds the indicator image, group title and child container of a ShippingOrderHolder to views in
 * an inflated group row, and releases them on unbind.
 */
package com.zalmerel.distributor.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class ShippingOrderMapAdapter$ShippingOrderHolder_ViewBinding implements Unbinder {
  private ShippingOrderMapAdapter.ShippingOrderHolder target;

  @UiThread
  public ShippingOrderMapAdapter$ShippingOrderHolder_ViewBinding(
      ShippingOrderMapAdapter.ShippingOrderHolder target, View source) {
    this.target = target;

    // Each required lookup throws with the quoted field name if the id is absent or the view has
    // another type. The group layout must therefore hold all three ids with these view classes.
    target.imageIndicator = Utils.findRequiredViewAsType(source, R.id.imageIndicator, "field 'imageIndicator'", ImageView.class);
    target.textGroupName = Utils.findRequiredViewAsType(source, R.id.textGroupName, "field 'textGroupName'", TextView.class);
    target.expandedList = Utils.findRequiredViewAsType(source, R.id.expandedList, "field 'expandedList'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShippingOrderMapAdapter.ShippingOrderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind call fail the check above.
    this.target = null;

    target.imageIndicator = null;
    target.textGroupName = null;
    target.expandedList = null;
  }
}

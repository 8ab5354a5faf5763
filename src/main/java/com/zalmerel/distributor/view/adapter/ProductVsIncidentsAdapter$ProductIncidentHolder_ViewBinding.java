/*
 * Generated ButterKnife binder for ProductIncidentHolder. The constructor copies the row's two
 * text views into the holder's fields, and unbind sets them back to null so the holder drops its
 * view references. findRequiredViewAsType also throws when a view has the id but is not a
 * TextView.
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
 * Binds the product and incidents texts and fails if either id is missing from
 * adapter_product_incidents.
 */
public class ProductVsIncidentsAdapter$ProductIncidentHolder_ViewBinding implements Unbinder {
  private ProductVsIncidentsAdapter.ProductIncidentHolder target;

  @UiThread
  public ProductVsIncidentsAdapter$ProductIncidentHolder_ViewBinding(
      ProductVsIncidentsAdapter.ProductIncidentHolder target, View source) {
    this.target = target;

    target.textProductName = Utils.findRequiredViewAsType(source, R.id.textProductName, "field 'textProductName'", TextView.class);
    target.textIncidents = Utils.findRequiredViewAsType(source, R.id.textIncidents, "field 'textIncidents'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductVsIncidentsAdapter.ProductIncidentHolder target = this.target;
    // The first unbind clears target, so a second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textProductName = null;
    target.textIncidents = null;
  }
}

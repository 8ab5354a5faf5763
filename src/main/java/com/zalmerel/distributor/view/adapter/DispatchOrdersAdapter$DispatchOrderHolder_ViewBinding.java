/*
 * Links a dispatch row's two texts and its options button to DispatchOrderHolder, and undoes that
 * on unbind(). The holder's constructor calls ButterKnife.bind, which reaches this binder with the
 * row's item view as source. The binder keeps the holder only until unbind().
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
 * Binder that fills and clears DispatchOrderHolder's view fields for ButterKnife. Every view is
 * required, so adapter_dispatch_order has to define all three ids.
 */
public class DispatchOrdersAdapter$DispatchOrderHolder_ViewBinding implements Unbinder {
  private DispatchOrdersAdapter.DispatchOrderHolder target;

  @UiThread
  public DispatchOrdersAdapter$DispatchOrderHolder_ViewBinding(
      DispatchOrdersAdapter.DispatchOrderHolder target, View source) {
    this.target = target;

    target.textDispatchId = Utils.findRequiredViewAsType(source, R.id.textDispatchId, "field 'textDispatchId'", TextView.class);
    target.textOrdersCount = Utils.findRequiredViewAsType(source, R.id.textOrdersCount, "field 'textOrdersCount'", TextView.class);
    // The options button is looked up as a RelativeLayout, so a view of any other class under that
    // id makes the lookup throw.
    target.btnMoreOption = Utils.findRequiredViewAsType(source, R.id.btnMoreOption, "field 'btnMoreOption'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DispatchOrdersAdapter.DispatchOrderHolder target = this.target;
    // unbind() works once, and a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textDispatchId = null;
    target.textOrdersCount = null;
    target.btnMoreOption = null;
  }
}

/*
 * Generated binder that copies five views from the sheet's content view into
 * DetailOrderBottomSheet: the order id, address and status texts, and the confirm and delivery
 * buttons. Each lookup throws if the id is absent or the view has another type.
 */
package com.zalmerel.distributor.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

/**
 * Binder that fills and clears DetailOrderBottomSheet's fields from its inflated content view;
 * ButterKnife.bind(this, contentView) in setupDialog creates it.
 */
public class DetailOrderBottomSheet_ViewBinding implements Unbinder {
  private DetailOrderBottomSheet target;

  @UiThread
  public DetailOrderBottomSheet_ViewBinding(DetailOrderBottomSheet target, View source) {
    this.target = target;

    // Lookups run in this order, and the first failure aborts the constructor. Fields set before
    // it keep their views, and later fields stay unset.
    target.orderid = Utils.findRequiredViewAsType(source, R.id.orderid, "field 'orderid'", TextView.class);
    target.btnConfirmOrder = Utils.findRequiredViewAsType(source, R.id.btnConfirmOrder, "field 'btnConfirmOrder'", Button.class);
    target.txtAddress = Utils.findRequiredViewAsType(source, R.id.txtAddress, "field 'txtAddress'", TextView.class);
    target.txtStatus = Utils.findRequiredViewAsType(source, R.id.txtStatus, "field 'txtStatus'", TextView.class);
    target.btnDelivery = Utils.findRequiredViewAsType(source, R.id.btnDelivery, "field 'btnDelivery'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailOrderBottomSheet target = this.target;
    // unbind clears target first, so a repeated call throws rather than nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.orderid = null;
    target.btnConfirmOrder = null;
    target.txtAddress = null;
    target.txtStatus = null;
    target.btnDelivery = null;
  }
}

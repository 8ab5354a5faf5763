/*
 * Connects the views of the incidents sheet's layout to the thirteen @BindView fields of
 * ConfirmIncidentsBottomSheet. The constructor looks up each view by its id in the given root view
 * and writes it into the target's field. unbind clears those fields again and can be called only
 * once.
 */
package com.zalmerel.distributor.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class ConfirmIncidentsBottomSheet_ViewBinding implements Unbinder {
  /**
   * Holds the bound sheet until unbind, which sets it to null to mark the bindings as cleared.
   */
  private ConfirmIncidentsBottomSheet target;

  @UiThread
  public ConfirmIncidentsBottomSheet_ViewBinding(ConfirmIncidentsBottomSheet target, View source) {
    this.target = target;

    target.txtOrderid = Utils.findRequiredViewAsType(source, R.id.txtOrderid, "field 'txtOrderid'", TextView.class);
    target.editDeliveryName = Utils.findRequiredViewAsType(source, R.id.editDeliveryName, "field 'editDeliveryName'", EditText.class);
    target.editUserCI = Utils.findRequiredViewAsType(source, R.id.editUserCI, "field 'editUserCI'", EditText.class);
    target.btnScannerQR = Utils.findRequiredViewAsType(source, R.id.btnScannerQR, "field 'btnScannerQR'", RelativeLayout.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btnConfirm, "field 'btnConfirm'", Button.class);
    target.spinnerProduct = Utils.findRequiredViewAsType(source, R.id.spinnerProduct, "field 'spinnerProduct'", LinearLayout.class);
    target.txtProductValue = Utils.findRequiredViewAsType(source, R.id.txtProductValue, "field 'txtProductValue'", TextView.class);
    target.spinnerIncidents = Utils.findRequiredViewAsType(source, R.id.spinnerIncidents, "field 'spinnerIncidents'", LinearLayout.class);
    target.txtIncidentsValue = Utils.findRequiredViewAsType(source, R.id.txtIncidentsValue, "field 'txtIncidentsValue'", TextView.class);
    target.btnAddIncidents = Utils.findRequiredViewAsType(source, R.id.btnAddIncidents, "field 'btnAddIncidents'", Button.class);
    target.txtProductVSIncidents = Utils.findRequiredViewAsType(source, R.id.txtProductVSIncidents, "field 'txtProductVSIncidents'", TextView.class);
    target.recyclerViewProductsVSIncidents = Utils.findRequiredViewAsType(source, R.id.recyclerViewProductsVSIncidents, "field 'recyclerViewProductsVSIncidents'", RecyclerView.class);
    // The order of lookups has no effect; each one writes a different field.
    target.editDeliveryLastName = Utils.findRequiredViewAsType(source, R.id.editDeliveryLastName, "field 'editDeliveryLastName'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmIncidentsBottomSheet target = this.target;
    // A second call to unbind throws here, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so a failure while clearing them still counts as
    // unbound.
    this.target = null;

    target.txtOrderid = null;
    target.editDeliveryName = null;
    target.editUserCI = null;
    target.btnScannerQR = null;
    target.btnConfirm = null;
    target.spinnerProduct = null;
    target.txtProductValue = null;
    target.spinnerIncidents = null;
    target.txtIncidentsValue = null;
    target.btnAddIncidents = null;
    target.txtProductVSIncidents = null;
    target.recyclerViewProductsVSIncidents = null;
    target.editDeliveryLastName = null;
  }
}

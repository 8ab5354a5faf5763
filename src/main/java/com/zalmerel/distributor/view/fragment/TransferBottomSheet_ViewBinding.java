/*
 * Connects TransferBottomSheet's amount and message fields, send button and recipient spinner to
 * views in the inflated layout, and clears them on unbind. The constructor throws if an id is
 * missing or its view has the wrong type. unbind works once and throws on a second call.
 */
package com.zalmerel.distributor.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class TransferBottomSheet_ViewBinding implements Unbinder {
  private TransferBottomSheet target;

  @UiThread
  public TransferBottomSheet_ViewBinding(TransferBottomSheet target, View source) {
    this.target = target;

    target.etBalanceTransfer = Utils.findRequiredViewAsType(source, R.id.etBalanceTransfer, "field 'etBalanceTransfer'", EditText.class);
    target.etMessage = Utils.findRequiredViewAsType(source, R.id.etMessage, "field 'etMessage'", EditText.class);
    target.btnTransferSend = Utils.findRequiredViewAsType(source, R.id.btnTransferSend, "field 'btnTransferSend'", Button.class);
    target.spinnerTransfer = Utils.findRequiredViewAsType(source, R.id.spinnerTransfer, "field 'spinnerTransfer'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying the target to a local lets the fields be cleared after this.target is nulled, which
    // marks the binding as spent.
    TransferBottomSheet target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etBalanceTransfer = null;
    target.etMessage = null;
    target.btnTransferSend = null;
    target.spinnerTransfer = null;
  }
}

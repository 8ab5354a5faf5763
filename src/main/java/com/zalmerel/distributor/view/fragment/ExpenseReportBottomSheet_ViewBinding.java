/*
 * Connects an ExpenseReportBottomSheet to its inflated views. The constructor looks up each bound
 * id in the source view and assigns the matching field, and unbind clears those fields again. Each
 * lookup is required and typed, so a missing id or a view of a different class fails at bind time
 * rather than later.
 */
package com.zalmerel.distributor.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class ExpenseReportBottomSheet_ViewBinding implements Unbinder {
  private ExpenseReportBottomSheet target;

  @UiThread
  public ExpenseReportBottomSheet_ViewBinding(ExpenseReportBottomSheet target, View source) {
    this.target = target;

    target.etBalanceTransfer = Utils.findRequiredViewAsType(source, R.id.etBalanceTransfer, "field 'etBalanceTransfer'", EditText.class);
    target.etMessage = Utils.findRequiredViewAsType(source, R.id.etMessage, "field 'etMessage'", EditText.class);
    target.btnTransferSend = Utils.findRequiredViewAsType(source, R.id.btnTransferSend, "field 'btnTransferSend'", Button.class);
    target.titleExpense = Utils.findRequiredViewAsType(source, R.id.titleExpense, "field 'titleExpense'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExpenseReportBottomSheet target = this.target;
    // A second unbind throws instead of doing nothing; target is nulled first, which is what lets
    // this check catch the repeat.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etBalanceTransfer = null;
    target.etMessage = null;
    target.btnTransferSend = null;
    target.titleExpense = null;
  }
}

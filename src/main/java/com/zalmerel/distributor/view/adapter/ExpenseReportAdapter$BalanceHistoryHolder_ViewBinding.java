/*
 * Fills the two TextView fields of an expense-report row holder from its item view and clears them
 * again on unbind. The constructor looks each view up by id inside source. unbind may run only
 * once: it nulls the stored target first, so a second call finds null and throws.
 */
package com.zalmerel.distributor.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class ExpenseReportAdapter$BalanceHistoryHolder_ViewBinding implements Unbinder {
  private ExpenseReportAdapter.BalanceHistoryHolder target;

  @UiThread
  public ExpenseReportAdapter$BalanceHistoryHolder_ViewBinding(
      ExpenseReportAdapter.BalanceHistoryHolder target, View source) {
    this.target = target;

    // A required lookup throws when the id is absent from source or the view is not a TextView, so
    // the holder never keeps a silently null field.
    target.textReason = Utils.findRequiredViewAsType(source, R.id.textReason, "field 'textReason'", TextView.class);
    target.textAmount = Utils.findRequiredViewAsType(source, R.id.textAmount, "field 'textAmount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExpenseReportAdapter.BalanceHistoryHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textReason = null;
    target.textAmount = null;
  }
}

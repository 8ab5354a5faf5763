/*
 * Connects the email, reason and amount TextViews of a BalanceHistoryHolder to an inflated
 * transfer row and clears them again on unbind.
 */
package com.zalmerel.distributor.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class TransferAdapter$BalanceHistoryHolder_ViewBinding implements Unbinder {
  private TransferAdapter.BalanceHistoryHolder target;

  @UiThread
  public TransferAdapter$BalanceHistoryHolder_ViewBinding(
      TransferAdapter.BalanceHistoryHolder target, View source) {
    this.target = target;

    // A missing id, or a view that is not a TextView, makes the lookup throw with the quoted field
    // name.
    target.textEmail = Utils.findRequiredViewAsType(source, R.id.textEmail, "field 'textEmail'", TextView.class);
    target.textReason = Utils.findRequiredViewAsType(source, R.id.textReason, "field 'textReason'", TextView.class);
    target.textAmount = Utils.findRequiredViewAsType(source, R.id.textAmount, "field 'textAmount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TransferAdapter.BalanceHistoryHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is nulled before the fields, so a repeated unbind throws instead of clearing twice.
    this.target = null;

    target.textEmail = null;
    target.textReason = null;
    target.textAmount = null;
  }
}

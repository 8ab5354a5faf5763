/*
 * Looks up the six views of a BankAdapter.BankHolder row by id and assigns them to the holder. It
 * fails if any of them is missing or has another type. unbind nulls those fields and the target,
 * and a second unbind throws IllegalStateException.
 */
package com.zalmerel.distributor.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class BankAdapter$BankHolder_ViewBinding implements Unbinder {
  private BankAdapter.BankHolder target;

  @UiThread
  public BankAdapter$BankHolder_ViewBinding(BankAdapter.BankHolder target, View source) {
    this.target = target;

    target.textDate = Utils.findRequiredViewAsType(source, R.id.textDate, "field 'textDate'", TextView.class);
    target.textEmail = Utils.findRequiredViewAsType(source, R.id.textEmail, "field 'textEmail'", TextView.class);
    target.textReason = Utils.findRequiredViewAsType(source, R.id.textReason, "field 'textReason'", TextView.class);
    target.textAmount = Utils.findRequiredViewAsType(source, R.id.textAmount, "field 'textAmount'", TextView.class);
    // bgIndicator is fetched as a plain View because the adapter only changes its background
    // colour and its visibility.
    target.bgIndicator = Utils.findRequiredView(source, R.id.bgIndicator, "field 'bgIndicator'");
    target.textSaldoFinal = Utils.findRequiredViewAsType(source, R.id.textSaldoFinal, "field 'textSaldoFinal'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BankAdapter.BankHolder target = this.target;
    // This check makes a repeated unbind fail loudly instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textDate = null;
    target.textEmail = null;
    target.textReason = null;
    target.textAmount = null;
    target.bgIndicator = null;
    target.textSaldoFinal = null;
  }
}

/*
 * Connects the view fields of a BankZalmerelHolder to the child views of its row layout, and later
 * releases them. The constructor resolves each id under the source view and writes the result into
 * the holder, and unbind nulls those same fields. Unbind may run only once per binding: it clears
 * the stored target first, so a second call fails the null check.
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

/**
 * Sets the fields of BankZalmerelHolder; each lookup throws if its view id is not in the layout or
 * has the wrong type.
 */
public class BankZalmerelAdapter$BankZalmerelHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields are set; it becomes null after unbind, which marks the binding as
   * cleared.
   */
  private BankZalmerelAdapter.BankZalmerelHolder target;

  @UiThread
  public BankZalmerelAdapter$BankZalmerelHolder_ViewBinding(BankZalmerelAdapter.BankZalmerelHolder target,
      View source) {
    this.target = target;

    target.textDate = Utils.findRequiredViewAsType(source, R.id.textDate, "field 'textDate'", TextView.class);
    target.textEmail = Utils.findRequiredViewAsType(source, R.id.textEmail, "field 'textEmail'", TextView.class);
    target.textReason = Utils.findRequiredViewAsType(source, R.id.textReason, "field 'textReason'", TextView.class);
    target.textAmount = Utils.findRequiredViewAsType(source, R.id.textAmount, "field 'textAmount'", TextView.class);
    // Looked up without a type check, since bgIndicator is declared as a plain View.
    target.bgIndicator = Utils.findRequiredView(source, R.id.bgIndicator, "field 'bgIndicator'");
    target.textSaldoFinal = Utils.findRequiredViewAsType(source, R.id.textSaldoFinal, "field 'textSaldoFinal'", TextView.class);
    target.imageIndicator = Utils.findRequiredViewAsType(source, R.id.imageIndicator, "field 'imageIndicator'", ImageView.class);
    target.layoutSubItem = Utils.findRequiredViewAsType(source, R.id.layoutSubItem, "field 'layoutSubItem'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BankZalmerelAdapter.BankZalmerelHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so the holder keeps no view references
    // after unbind.
    target.textDate = null;
    target.textEmail = null;
    target.textReason = null;
    target.textAmount = null;
    target.bgIndicator = null;
    target.textSaldoFinal = null;
    target.imageIndicator = null;
    target.layoutSubItem = null;
  }
}

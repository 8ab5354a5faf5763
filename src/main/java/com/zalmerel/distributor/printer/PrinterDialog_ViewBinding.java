/*
 * Connects the six annotated fields of PrinterDialog to the views in its window, and clears them
 * again. ButterKnife.bind(this) in the dialog constructs this class. The two-argument constructor
 * does the lookups, and unbind reverses them.
 */
package com.zalmerel.distributor.printer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class PrinterDialog_ViewBinding implements Unbinder {
  private PrinterDialog target;

  @UiThread
  public PrinterDialog_ViewBinding(PrinterDialog target) {
    // Uses the window's decor view as the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrinterDialog_ViewBinding(PrinterDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.btnCancelPrinter = Utils.findRequiredViewAsType(source, R.id.btnCancelPrinter, "field 'btnCancelPrinter'", Button.class);
    target.btnPausePrinter = Utils.findRequiredViewAsType(source, R.id.btnPausePrinter, "field 'btnPausePrinter'", Button.class);
    target.btnPreviousPrinter = Utils.findRequiredViewAsType(source, R.id.btnPreviousPrinter, "field 'btnPreviousPrinter'", Button.class);
    target.txtValuePrinter = Utils.findRequiredViewAsType(source, R.id.txtValuePrinter, "field 'txtValuePrinter'", TextView.class);
    target.btnNextPrinter = Utils.findRequiredViewAsType(source, R.id.btnNextPrinter, "field 'btnNextPrinter'", Button.class);
    target.txtRealValuePrinter = Utils.findRequiredViewAsType(source, R.id.txtRealValuePrinter, "field 'txtRealValuePrinter'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrinterDialog target = this.target;
    // A second unbind throws instead of quietly nulling fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCancelPrinter = null;
    target.btnPausePrinter = null;
    target.btnPreviousPrinter = null;
    target.txtValuePrinter = null;
    target.btnNextPrinter = null;
    target.txtRealValuePrinter = null;
  }
}

/*
 * Connects PDFPrinterActivity's view fields to the views of its layout by id, and later clears
 * them. The one-argument constructor searches the window's decor view; the two-argument one
 * searches any given root. Each lookup goes through Utils.findRequiredViewAsType, which gets both
 * the expected class and a field description to report when an id is missing or of the wrong type.
 * unbind nulls every field and may only run once.
 */
package com.zalmerel.distributor.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class PDFPrinterActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields were filled; set to null by unbind, which marks the bindings as
   * cleared.
   */
  private PDFPrinterActivity target;

  @UiThread
  public PDFPrinterActivity_ViewBinding(PDFPrinterActivity target) {
    // Uses the whole window as the search root, so it must run after setContentView has inflated
    // the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PDFPrinterActivity_ViewBinding(PDFPrinterActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.lytForm = Utils.findRequiredViewAsType(source, R.id.lytForm, "field 'lytForm'", LinearLayout.class);
    target.btnNewPDF = Utils.findRequiredViewAsType(source, R.id.btnNewPDF, "field 'btnNewPDF'", Button.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", Button.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btnSave, "field 'btnSave'", Button.class);
    target.btnSaveAndUse = Utils.findRequiredViewAsType(source, R.id.btnSaveAndUse, "field 'btnSaveAndUse'", Button.class);
    target.lytSpinnerUse = Utils.findRequiredViewAsType(source, R.id.lytSpinnerUse, "field 'lytSpinnerUse'", LinearLayout.class);
    target.textSpinnerUse = Utils.findRequiredViewAsType(source, R.id.textSpinnerUse, "field 'textSpinnerUse'", TextView.class);
    target.btnEdition = Utils.findRequiredViewAsType(source, R.id.btnEdition, "field 'btnEdition'", Button.class);
    target.chbMultiLine = Utils.findRequiredViewAsType(source, R.id.chbMultiLine, "field 'chbMultiLine'", CheckBox.class);
    target.editName = Utils.findRequiredViewAsType(source, R.id.editName, "field 'editName'", EditText.class);
    target.textSpinnerPaper = Utils.findRequiredViewAsType(source, R.id.textSpinnerPaper, "field 'textSpinnerPaper'", TextView.class);
    target.lytSpinnerPaper = Utils.findRequiredViewAsType(source, R.id.lytSpinnerPaper, "field 'lytSpinnerPaper'", LinearLayout.class);
    target.editMarginRight = Utils.findRequiredViewAsType(source, R.id.editMarginRight, "field 'editMarginRight'", EditText.class);
    target.editMarginLeft = Utils.findRequiredViewAsType(source, R.id.editMarginLeft, "field 'editMarginLeft'", EditText.class);
    target.editMarginTop = Utils.findRequiredViewAsType(source, R.id.editMarginTop, "field 'editMarginTop'", EditText.class);
    target.editMarginBottom = Utils.findRequiredViewAsType(source, R.id.editMarginBottom, "field 'editMarginBottom'", EditText.class);
    target.rbgFontStyle = Utils.findRequiredViewAsType(source, R.id.rbgFontStyle, "field 'rbgFontStyle'", RadioGroup.class);
    target.rbtNormal = Utils.findRequiredViewAsType(source, R.id.rbtNormal, "field 'rbtNormal'", RadioButton.class);
    target.rbtBold = Utils.findRequiredViewAsType(source, R.id.rbtBold, "field 'rbtBold'", RadioButton.class);
    target.rbtItalic = Utils.findRequiredViewAsType(source, R.id.rbtItalic, "field 'rbtItalic'", RadioButton.class);
    target.editFontSize = Utils.findRequiredViewAsType(source, R.id.editFontSize, "field 'editFontSize'", EditText.class);
    target.textSpinnerFont = Utils.findRequiredViewAsType(source, R.id.textSpinnerFont, "field 'textSpinnerFont'", TextView.class);
    target.lytSpinnerFont = Utils.findRequiredViewAsType(source, R.id.lytSpinnerFont, "field 'lytSpinnerFont'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PDFPrinterActivity target = this.target;
    // A second unbind throws here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later unbind call is rejected.
    this.target = null;

    // Dropping the view references lets the views be freed while the activity object itself is
    // still held.
    target.toolbar = null;
    target.lytForm = null;
    target.btnNewPDF = null;
    target.btnCancel = null;
    target.btnSave = null;
    target.btnSaveAndUse = null;
    target.lytSpinnerUse = null;
    target.textSpinnerUse = null;
    target.btnEdition = null;
    target.chbMultiLine = null;
    target.editName = null;
    target.textSpinnerPaper = null;
    target.lytSpinnerPaper = null;
    target.editMarginRight = null;
    target.editMarginLeft = null;
    target.editMarginTop = null;
    target.editMarginBottom = null;
    target.rbgFontStyle = null;
    target.rbtNormal = null;
    target.rbtBold = null;
    target.rbtItalic = null;
    target.editFontSize = null;
    target.textSpinnerFont = null;
    target.lytSpinnerFont = null;
  }
}

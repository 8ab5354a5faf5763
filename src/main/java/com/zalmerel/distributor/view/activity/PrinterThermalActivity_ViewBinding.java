/*
 * Links each field of PrinterThermalActivity to a view in its layout and clears those links again.
 * The one-argument constructor searches the activity window's decor view. Each
 * Utils.findRequiredViewAsType call finds the view by id and casts it to the given class, using
 * the quoted field name in the exception it raises when the view is missing or of another type.
 * unbind releases the activity and sets every field to null; it can run only once.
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

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

/**
 * ButterKnife.bind(this) in PrinterThermalActivity.onCreate creates the instance.
 */
public class PrinterThermalActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can reach the fields; null means the bindings are already cleared.
   */
  private PrinterThermalActivity target;

  @UiThread
  public PrinterThermalActivity_ViewBinding(PrinterThermalActivity target) {
    // The decor view is the window's root, so every id inflated by setContentView can be found;
    // binding before setContentView would find none.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrinterThermalActivity_ViewBinding(PrinterThermalActivity target, View source) {
    this.target = target;

    // The lookups do not depend on one another. The first missing or mistyped view throws and
    // stops binding, leaving only the fields before it assigned.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rbtBluetooth = Utils.findRequiredViewAsType(source, R.id.rbtBluetooth, "field 'rbtBluetooth'", RadioButton.class);
    target.rbgFontStyle = Utils.findRequiredViewAsType(source, R.id.rbgFontStyle, "field 'rbgFontStyle'", RadioGroup.class);
    target.rbtWifi = Utils.findRequiredViewAsType(source, R.id.rbtWifi, "field 'rbtWifi'", RadioButton.class);
    target.layoutFormWifi = Utils.findRequiredViewAsType(source, R.id.layoutFormWifi, "field 'layoutFormWifi'", LinearLayout.class);
    target.chbPaperCut = Utils.findRequiredViewAsType(source, R.id.chbPaperCut, "field 'chbPaperCut'", CheckBox.class);
    target.btnPing = Utils.findRequiredViewAsType(source, R.id.btnPing, "field 'btnPing'", Button.class);
    target.btnSaveIPAndPort = Utils.findRequiredViewAsType(source, R.id.btnSaveIPAndPort, "field 'btnSaveIPAndPort'", Button.class);
    target.btnPrintTest = Utils.findRequiredViewAsType(source, R.id.btnPrintTest, "field 'btnPrintTest'", Button.class);
    target.editHostname = Utils.findRequiredViewAsType(source, R.id.editHostname, "field 'editHostname'", EditText.class);
    target.editPort = Utils.findRequiredViewAsType(source, R.id.editPort, "field 'editPort'", EditText.class);
    target.editCharPerLine = Utils.findRequiredViewAsType(source, R.id.editCharPerLine, "field 'editCharPerLine'", EditText.class);
    target.layoutCharPerLine = Utils.findRequiredViewAsType(source, R.id.layoutCharPerLine, "field 'layoutCharPerLine'", LinearLayout.class);
    target.layoutPort = Utils.findRequiredViewAsType(source, R.id.layoutPort, "field 'layoutPort'", LinearLayout.class);
    target.layoutHostname = Utils.findRequiredViewAsType(source, R.id.layoutHostname, "field 'layoutHostname'", LinearLayout.class);
    target.btnDefault = Utils.findRequiredViewAsType(source, R.id.btnDefault, "field 'btnDefault'", Button.class);
    target.layoutTextAlignment = Utils.findRequiredViewAsType(source, R.id.layoutTextAlignment, "field 'layoutTextAlignment'", LinearLayout.class);
    target.rbtDefault = Utils.findRequiredViewAsType(source, R.id.rbtDefault, "field 'rbtDefault'", RadioButton.class);
    target.rbtLeft = Utils.findRequiredViewAsType(source, R.id.rbtLeft, "field 'rbtLeft'", RadioButton.class);
    target.rbtRight = Utils.findRequiredViewAsType(source, R.id.rbtRight, "field 'rbtRight'", RadioButton.class);
    target.rbgTextAlignment = Utils.findRequiredViewAsType(source, R.id.rbgTextAlignment, "field 'rbgTextAlignment'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The reference is copied first because the field is cleared before the views are released.
    PrinterThermalActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind fail at the check above instead of
    // running again.
    this.target = null;

    // After this, listener code that touches these fields would get null, so unbind must not run
    // while the screen can still handle clicks.
    target.toolbar = null;
    target.rbtBluetooth = null;
    target.rbgFontStyle = null;
    target.rbtWifi = null;
    target.layoutFormWifi = null;
    target.chbPaperCut = null;
    target.btnPing = null;
    target.btnSaveIPAndPort = null;
    target.btnPrintTest = null;
    target.editHostname = null;
    target.editPort = null;
    target.editCharPerLine = null;
    target.layoutCharPerLine = null;
    target.layoutPort = null;
    target.layoutHostname = null;
    target.btnDefault = null;
    target.layoutTextAlignment = null;
    target.rbtDefault = null;
    target.rbtLeft = null;
    target.rbtRight = null;
    target.rbgTextAlignment = null;
  }
}

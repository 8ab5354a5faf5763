/*
 * Connects a MenuBottomSheet to its eight option rows. The constructor assigns each bound
 * LinearLayout from the source view, and unbind nulls every one of them again. Because each lookup
 * is required and typed, a layout that lacks one of these ids or uses another view class fails as
 * soon as the binding is created, before any visibility logic in setupDialog runs.
 */
package com.zalmerel.distributor.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class MenuBottomSheet_ViewBinding implements Unbinder {
  private MenuBottomSheet target;

  @UiThread
  public MenuBottomSheet_ViewBinding(MenuBottomSheet target, View source) {
    this.target = target;

    // All eight rows are looked up here, including rows that setupDialog later hides; hidden rows
    // still need to exist in the layout.
    target.btnOptionConfirmOrder = Utils.findRequiredViewAsType(source, R.id.btnOptionConfirmOrder, "field 'btnOptionConfirmOrder'", LinearLayout.class);
    target.btnOptionPhoto = Utils.findRequiredViewAsType(source, R.id.btnOptionPhoto, "field 'btnOptionPhoto'", LinearLayout.class);
    target.btnOptionGPS = Utils.findRequiredViewAsType(source, R.id.btnOptionGPS, "field 'btnOptionGPS'", LinearLayout.class);
    target.btnOptionComment = Utils.findRequiredViewAsType(source, R.id.btnOptionComment, "field 'btnOptionComment'", LinearLayout.class);
    target.btnOptionAudioRecord = Utils.findRequiredViewAsType(source, R.id.btnOptionAudioRecord, "field 'btnOptionAudioRecord'", LinearLayout.class);
    target.btnOptionPrinter = Utils.findRequiredViewAsType(source, R.id.btnOptionPrinter, "field 'btnOptionPrinter'", LinearLayout.class);
    target.btnOptionExportPDF = Utils.findRequiredViewAsType(source, R.id.btnOptionExportPDF, "field 'btnOptionExportPDF'", LinearLayout.class);
    target.btnViewAnnotation = Utils.findRequiredViewAsType(source, R.id.btnViewAnnotation, "field 'btnViewAnnotation'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuBottomSheet target = this.target;
    // Unbinding twice throws; target is cleared first so that a repeat call is detected, and then
    // each of the eight fields is released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnOptionConfirmOrder = null;
    target.btnOptionPhoto = null;
    target.btnOptionGPS = null;
    target.btnOptionComment = null;
    target.btnOptionAudioRecord = null;
    target.btnOptionPrinter = null;
    target.btnOptionExportPDF = null;
    target.btnViewAnnotation = null;
  }
}

/*
 * Connects the dialog's two buttons and its calendar to the views of
 * widget_multiple_calendar_selected and clears them again. ButterKnife.bind(this) in the
 * constructor creates this binding, after setContentView.
 */
package com.zalmerel.distributor.view.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

import com.squareup.timessquare.CalendarPickerView;

public class VMultipleCalendarSelected_ViewBinding implements Unbinder {
  private VMultipleCalendarSelected target;

  @UiThread
  public VMultipleCalendarSelected_ViewBinding(VMultipleCalendarSelected target) {
    // Searches the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VMultipleCalendarSelected_ViewBinding(VMultipleCalendarSelected target, View source) {
    this.target = target;

    target.btnCancelDlg = Utils.findRequiredViewAsType(source, R.id.btnCancelDlg, "field 'btnCancelDlg'", Button.class);
    target.btnOkDlg = Utils.findRequiredViewAsType(source, R.id.btnOkDlg, "field 'btnOkDlg'", Button.class);
    target.calendar_view = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'calendar_view'", CalendarPickerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VMultipleCalendarSelected target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCancelDlg = null;
    target.btnOkDlg = null;
    target.calendar_view = null;
  }
}

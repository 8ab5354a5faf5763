/*
 * Binds ReportListBottomSheet's list and heading fields to views in an inflated layout and sets
 * them back to null on unbind. The constructor throws unless both ids are found with the right
 * types, and a second unbind throws too.
 */
package com.zalmerel.distributor.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class ReportListBottomSheet_ViewBinding implements Unbinder {
  private ReportListBottomSheet target;

  @UiThread
  public ReportListBottomSheet_ViewBinding(ReportListBottomSheet target, View source) {
    this.target = target;

    target.recycleViewReportList = Utils.findRequiredViewAsType(source, R.id.recycleViewReportList, "field 'recycleViewReportList'", RecyclerView.class);
    target.textReportTitle = Utils.findRequiredViewAsType(source, R.id.textReportTitle, "field 'textReportTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportListBottomSheet target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first marks this binding as used, which is what makes a repeat call
    // fail.
    this.target = null;

    target.recycleViewReportList = null;
    target.textReportTitle = null;
  }
}

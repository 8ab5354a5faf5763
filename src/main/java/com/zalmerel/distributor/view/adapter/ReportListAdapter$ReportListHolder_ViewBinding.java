/*
 * Binds the single title view of a ReportListAdapter row by its id and clears it on unbind. The
 * lookup throws when the row layout lacks that TextView, and ButterKnife.bind in the holder's
 * constructor creates this object.
 */
package com.zalmerel.distributor.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class ReportListAdapter$ReportListHolder_ViewBinding implements Unbinder {
  private ReportListAdapter.ReportListHolder target;

  @UiThread
  public ReportListAdapter$ReportListHolder_ViewBinding(ReportListAdapter.ReportListHolder target,
      View source) {
    this.target = target;

    target.textReportTitle = Utils.findRequiredViewAsType(source, R.id.textReportTitle, "field 'textReportTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportListAdapter.ReportListHolder target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textReportTitle = null;
  }
}

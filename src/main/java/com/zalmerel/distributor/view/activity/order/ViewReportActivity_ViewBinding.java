/*
 * Binds ViewReportActivity's toolbar, file list and empty-list text from the window's decor view,
 * and nulls them on unbind.
 */
package com.zalmerel.distributor.view.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

/**
 * The binding writes each view straight into the activity's fields, so those fields must stay
 * non-private and keep these exact names and types.
 */
public class ViewReportActivity_ViewBinding implements Unbinder {
  private ViewReportActivity target;

  @UiThread
  public ViewReportActivity_ViewBinding(ViewReportActivity target) {
    // The decor view is the search root, so this constructor only finds the views once
    // setContentView has inflated the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ViewReportActivity_ViewBinding(ViewReportActivity target, View source) {
    this.target = target;

    // Each lookup requires its id and type; a missing or mismatched view throws.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recycleViewReport = Utils.findRequiredViewAsType(source, R.id.recycleViewReport, "field 'recycleViewReport'", RecyclerView.class);
    target.textEmptyReport = Utils.findRequiredViewAsType(source, R.id.textEmptyReport, "field 'textEmptyReport'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewReportActivity target = this.target;
    // The target is cleared first, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.toolbar = null;
    target.recycleViewReport = null;
    target.textEmptyReport = null;
  }
}

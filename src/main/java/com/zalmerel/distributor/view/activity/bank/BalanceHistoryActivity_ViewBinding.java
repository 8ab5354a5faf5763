/*
 * Does the same for BalanceHistoryActivity: it assigns the toolbar, RecyclerView, two date texts,
 * two date buttons, balance text and empty-list text from the window's decor view, and nulls them
 * all on unbind.
 */
package com.zalmerel.distributor.view.activity.bank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class BalanceHistoryActivity_ViewBinding implements Unbinder {
  private BalanceHistoryActivity target;

  @UiThread
  public BalanceHistoryActivity_ViewBinding(BalanceHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BalanceHistoryActivity_ViewBinding(BalanceHistoryActivity target, View source) {
    this.target = target;

    // Each required lookup throws, naming the field, if its id is absent or the view is of another
    // type, so the history layout must contain all eight ids.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recycleViewBalanceHistory = Utils.findRequiredViewAsType(source, R.id.recycleViewBalanceHistory, "field 'recycleViewBalanceHistory'", RecyclerView.class);
    target.textStartDate = Utils.findRequiredViewAsType(source, R.id.textStartDate, "field 'textStartDate'", TextView.class);
    target.textEndDate = Utils.findRequiredViewAsType(source, R.id.textEndDate, "field 'textEndDate'", TextView.class);
    target.btnStartDate = Utils.findRequiredViewAsType(source, R.id.btnStartDate, "field 'btnStartDate'", LinearLayout.class);
    target.btnEndDate = Utils.findRequiredViewAsType(source, R.id.btnEndDate, "field 'btnEndDate'", LinearLayout.class);
    target.textBalanceValue = Utils.findRequiredViewAsType(source, R.id.textBalanceValue, "field 'textBalanceValue'", TextView.class);
    target.textEmptyBankOperation = Utils.findRequiredViewAsType(source, R.id.textEmptyBankOperation, "field 'textEmptyBankOperation'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BalanceHistoryActivity target = this.target;
    // A second unbind throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recycleViewBalanceHistory = null;
    target.textStartDate = null;
    target.textEndDate = null;
    target.btnStartDate = null;
    target.btnEndDate = null;
    target.textBalanceValue = null;
    target.textEmptyBankOperation = null;
  }
}

/*
 * Fills the @BindView fields of BalanceActivity from its layout and clears them again on unbind.
 * ButterKnife.bind(this) in the activity locates this class by name and calls the one-argument
 * constructor, which looks up views from the window's decor view.
 */
package com.zalmerel.distributor.view.activity.bank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class BalanceActivity_ViewBinding implements Unbinder {
  private BalanceActivity target;

  @UiThread
  public BalanceActivity_ViewBinding(BalanceActivity target) {
    // Searching from the decor view means the layout must already be set, which is why the
    // activity binds after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BalanceActivity_ViewBinding(BalanceActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view has another type. The
    // field names and ids here must match the annotations in BalanceActivity.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.txtBalance = Utils.findRequiredViewAsType(source, R.id.txtBalance, "field 'txtBalance'", TextView.class);
    target.txtRemainingBalance = Utils.findRequiredViewAsType(source, R.id.txtRemainingBalance, "field 'txtRemainingBalance'", TextView.class);
    target.txtToDeliver = Utils.findRequiredViewAsType(source, R.id.txtToDeliver, "field 'txtToDeliver'", TextView.class);
    target.swipeContainerBalance = Utils.findRequiredViewAsType(source, R.id.swipeContainerBalance, "field 'swipeContainerBalance'", SwipeRefreshLayout.class);
    target.detailsBalanceZalmerel = Utils.findRequiredViewAsType(source, R.id.detailsBalanceZalmerel, "field 'detailsBalanceZalmerel'", LinearLayout.class);
    target.BalanceZalmerel = Utils.findRequiredViewAsType(source, R.id.BalanceZalmerel, "field 'BalanceZalmerel'", LinearLayout.class);
    target.BalanceLocal = Utils.findRequiredViewAsType(source, R.id.BalanceLocal, "field 'BalanceLocal'", LinearLayout.class);
    target.txtBalanceLocal = Utils.findRequiredViewAsType(source, R.id.txtBalanceLocal, "field 'txtBalanceLocal'", TextView.class);
    target.txtBalanceDif = Utils.findRequiredViewAsType(source, R.id.txtBalanceDif, "field 'txtBalanceDif'", TextView.class);
    target.txtRemainingBalanceLocal = Utils.findRequiredViewAsType(source, R.id.txtRemainingBalanceLocal, "field 'txtRemainingBalanceLocal'", TextView.class);
    target.txtToDeliverLocal = Utils.findRequiredViewAsType(source, R.id.txtToDeliverLocal, "field 'txtToDeliverLocal'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BalanceActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every view reference lets the views be released together with the activity's layout.
    target.toolbar = null;
    target.txtBalance = null;
    target.txtRemainingBalance = null;
    target.txtToDeliver = null;
    target.swipeContainerBalance = null;
    target.detailsBalanceZalmerel = null;
    target.BalanceZalmerel = null;
    target.BalanceLocal = null;
    target.txtBalanceLocal = null;
    target.txtBalanceDif = null;
    target.txtRemainingBalanceLocal = null;
    target.txtToDeliverLocal = null;
  }
}

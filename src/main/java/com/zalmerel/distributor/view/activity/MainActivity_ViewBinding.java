/*
 * Connects MainActivity's annotated fields to the views of whichever main layout onCreate chose
 * (activity_main, activity_main_distributor or activity_main_remittance) and clears them again.
 */
package com.zalmerel.distributor.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // Every view is required, so each of the three main layouts has to define all of these ids,
    // hiding the ones its role does not use.
    target.textEndDate = Utils.findRequiredViewAsType(source, R.id.textEndDate, "field 'textEndDate'", TextView.class);
    target.txtTotalShippingOrder = Utils.findRequiredViewAsType(source, R.id.txtTotalShippingOrder, "field 'txtTotalShippingOrder'", TextView.class);
    target.txtTotalRemesas = Utils.findRequiredViewAsType(source, R.id.txtTotalRemesas, "field 'txtTotalRemesas'", TextView.class);
    target.txtBalance = Utils.findRequiredViewAsType(source, R.id.txtBalance, "field 'txtBalance'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.btnShippingOrder = Utils.findRequiredViewAsType(source, R.id.btnShippingOrder, "field 'btnShippingOrder'", Button.class);
    target.btnRemesas = Utils.findRequiredViewAsType(source, R.id.btnRemesas, "field 'btnRemesas'", Button.class);
    target.btnBalance = Utils.findRequiredViewAsType(source, R.id.btnBalance, "field 'btnBalance'", Button.class);
    target.btnPendingConfirm = Utils.findRequiredViewAsType(source, R.id.btnPendingConfirm, "field 'btnPendingConfirm'", Button.class);
    target.txtPendingConfirm = Utils.findRequiredViewAsType(source, R.id.txtPendingConfirm, "field 'txtPendingConfirm'", TextView.class);
    target.btnMap = Utils.findRequiredViewAsType(source, R.id.btnMap, "field 'btnMap'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's listeners and the summary update use these fields, so none may run after
    // unbind.
    target.textEndDate = null;
    target.txtTotalShippingOrder = null;
    target.txtTotalRemesas = null;
    target.txtBalance = null;
    target.toolbar = null;
    target.navigationView = null;
    target.drawer = null;
    target.btnShippingOrder = null;
    target.btnRemesas = null;
    target.btnBalance = null;
    target.btnPendingConfirm = null;
    target.txtPendingConfirm = null;
    target.btnMap = null;
  }
}

/*
 * Connects the order detail screen's views to fields on OrderDetailActivity, including a web view,
 * status texts, note and reposition layouts, and a floating action menu with its buttons.
 * Construction looks up each view by id under a root view and assigns it to the activity. unbind()
 * clears the stored activity reference and then nulls every bound field. A second unbind() throws.
 */
package com.zalmerel.distributor.view.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.zalmerel.distributor.R;

public class OrderDetailActivity_ViewBinding implements Unbinder {
  private OrderDetailActivity target;

  @UiThread
  public OrderDetailActivity_ViewBinding(OrderDetailActivity target) {
    // The decor view is the lookup root, so the content layout must be set first or the required
    // lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderDetailActivity_ViewBinding(OrderDetailActivity target, View source) {
    // The activity reference is kept until unbind() clears it, and that reference is the only
    // state this class holds.
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Bound as a WebView. Every lookup here is required, so a layout without this id fails at bind
    // time.
    target.webviewValeEntrega = Utils.findRequiredViewAsType(source, R.id.webviewValeEntrega, "field 'webviewValeEntrega'", WebView.class);
    target.orderid = Utils.findRequiredViewAsType(source, R.id.orderid, "field 'orderid'", TextView.class);
    target.txtStatus = Utils.findRequiredViewAsType(source, R.id.txtStatus, "field 'txtStatus'", TextView.class);
    // This menu and the fb* buttons below use the com.getbase floating action button library
    // types, not the Android support FloatingActionButton. The layout must use those same classes,
    // or the cast fails.
    target.fabMenuConfirm = Utils.findRequiredViewAsType(source, R.id.fabMenuConfirm, "field 'fabMenuConfirm'", FloatingActionsMenu.class);
    target.fbConfirm = Utils.findRequiredViewAsType(source, R.id.fbConfirm, "field 'fbConfirm'", FloatingActionButton.class);
    target.fbCall = Utils.findRequiredViewAsType(source, R.id.fbCall, "field 'fbCall'", FloatingActionButton.class);
    target.fbAddAnnotation = Utils.findRequiredViewAsType(source, R.id.fbAddAnnotation, "field 'fbAddAnnotation'", FloatingActionButton.class);
    target.fbViewConfirmIncidents = Utils.findRequiredViewAsType(source, R.id.fbViewConfirmIncidents, "field 'fbViewConfirmIncidents'", FloatingActionButton.class);
    target.fbPrinter = Utils.findRequiredViewAsType(source, R.id.fbPrinter, "field 'fbPrinter'", FloatingActionButton.class);
    target.fbViewAnnotation = Utils.findRequiredViewAsType(source, R.id.fbViewAnnotation, "field 'fbViewAnnotation'", FloatingActionButton.class);
    // These two LinearLayouts are bound like any other view, so they must exist in the layout even
    // if the activity hides them.
    target.layoutViewNote = Utils.findRequiredViewAsType(source, R.id.layoutViewNote, "field 'layoutViewNote'", LinearLayout.class);
    target.layoutOrderReposition = Utils.findRequiredViewAsType(source, R.id.layoutOrderReposition, "field 'layoutOrderReposition'", LinearLayout.class);
    target.txtReposition = Utils.findRequiredViewAsType(source, R.id.txtReposition, "field 'txtReposition'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderDetailActivity target = this.target;
    // Throws if bindings were already cleared, so callers must call unbind() exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the activity drops its view references. Any code that reads these
    // afterwards sees null.
    target.toolbar = null;
    target.webviewValeEntrega = null;
    target.orderid = null;
    target.txtStatus = null;
    target.fabMenuConfirm = null;
    target.fbConfirm = null;
    target.fbCall = null;
    target.fbAddAnnotation = null;
    target.fbViewConfirmIncidents = null;
    target.fbPrinter = null;
    target.fbViewAnnotation = null;
    target.layoutViewNote = null;
    target.layoutOrderReposition = null;
    target.txtReposition = null;
  }
}

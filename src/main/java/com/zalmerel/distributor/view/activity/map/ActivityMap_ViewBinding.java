/*
 * Connects the map screen's views to fields on the given ActivityMap and later detaches them.
 * Construction looks up every widget by resource id under a root view and stores each one into the
 * matching field on the activity. unbind() clears the activity reference and sets every one of
 * those fields to null. The only state is the target reference: it is set once at construction and
 * cleared once, so the bind must come first and unbind may run only once.
 */
package com.zalmerel.distributor.view.activity.map;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class ActivityMap_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; a null value means unbind() has already run, and the
   * check there relies on that.
   */
  private ActivityMap target;

  @UiThread
  public ActivityMap_ViewBinding(ActivityMap target) {
    // Uses the window's decor view as the search root, so lookups cover the whole activity window.
    // The content layout must already be set, or the required lookups below find nothing and
    // throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityMap_ViewBinding(ActivityMap target, View source) {
    // The target is stored before any lookup. If a later lookup throws, this binding still points
    // at the activity, but the constructor never completes.
    this.target = target;

    // Each lookup searches under source for the id and casts the result to the given class. A
    // missing view or a wrong view class throws IllegalStateException, and the quoted description
    // names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.recyclerViewMapOrders = Utils.findRequiredViewAsType(source, R.id.recyclerViewMapOrders, "field 'recyclerViewMapOrders'", RecyclerView.class);
    target.btnShowDirections = Utils.findRequiredViewAsType(source, R.id.btnShowDirections, "field 'btnShowDirections'", Button.class);
    target.btnShippingStart = Utils.findRequiredViewAsType(source, R.id.btnShippingStart, "field 'btnShippingStart'", Button.class);
    target.txtTitlePoint = Utils.findRequiredViewAsType(source, R.id.txtTitlePoint, "field 'txtTitlePoint'", TextView.class);
    target.txtAddress = Utils.findRequiredViewAsType(source, R.id.txtAddress, "field 'txtAddress'", TextView.class);
    target.txtDistanceTo = Utils.findRequiredViewAsType(source, R.id.txtDistanceTo, "field 'txtDistanceTo'", TextView.class);
    target.txtTime = Utils.findRequiredViewAsType(source, R.id.txtTime, "field 'txtTime'", TextView.class);
    target.bottomSheetNearby = Utils.findRequiredViewAsType(source, R.id.bottomSheetNearby, "field 'bottomSheetNearby'", LinearLayout.class);
    target.btnConfirmOrder = Utils.findRequiredViewAsType(source, R.id.btnConfirmOrder, "field 'btnConfirmOrder'", Button.class);
    // Several fields named btn* are bound as RelativeLayout, not Button. The class passed here
    // must match both the field's declared type and the view class used in the layout.
    target.btnOptionConfirm = Utils.findRequiredViewAsType(source, R.id.btnOptionConfirm, "field 'btnOptionConfirm'", RelativeLayout.class);
    target.btnOptionClosed = Utils.findRequiredViewAsType(source, R.id.btnOptionClosed, "field 'btnOptionClosed'", RelativeLayout.class);
    target.btnConfirmAddress = Utils.findRequiredViewAsType(source, R.id.btnConfirmAddress, "field 'btnConfirmAddress'", Button.class);
    // Bound as a Switch; a layout change to another toggle widget would fail this cast at bind
    // time.
    target.swhWorking = Utils.findRequiredViewAsType(source, R.id.swhWorking, "field 'swhWorking'", Switch.class);
    target.lytRoutes = Utils.findRequiredViewAsType(source, R.id.lytRoutes, "field 'lytRoutes'", LinearLayout.class);
    target.markerPing = Utils.findRequiredViewAsType(source, R.id.markerPing, "field 'markerPing'", RelativeLayout.class);
    target.btnPlot = Utils.findRequiredViewAsType(source, R.id.btnPlot, "field 'btnPlot'", Button.class);
    target.btnMenuOption = Utils.findRequiredViewAsType(source, R.id.btnMenuOption, "field 'btnMenuOption'", RelativeLayout.class);
    target.btnCancelPlot = Utils.findRequiredViewAsType(source, R.id.btnCancelPlot, "field 'btnCancelPlot'", Button.class);
    // Last lookup. Every field above must resolve for construction to finish, because none of
    // these views is optional.
    target.editSearch = Utils.findRequiredViewAsType(source, R.id.editSearch, "field 'editSearch'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the reference into a local so the field can be cleared before the activity's fields
    // are reset.
    ActivityMap target = this.target;
    // A second call throws instead of silently doing nothing, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any later unbind() call hit the check above.
    this.target = null;

    // Resets each field to null so the activity stops holding view references. Activity code that
    // reads these fields after unbind gets null.
    target.toolbar = null;
    target.navigationView = null;
    target.drawer = null;
    target.tabLayout = null;
    target.recyclerViewMapOrders = null;
    target.btnShowDirections = null;
    target.btnShippingStart = null;
    target.txtTitlePoint = null;
    target.txtAddress = null;
    target.txtDistanceTo = null;
    target.txtTime = null;
    target.bottomSheetNearby = null;
    target.btnConfirmOrder = null;
    target.btnOptionConfirm = null;
    target.btnOptionClosed = null;
    target.btnConfirmAddress = null;
    target.swhWorking = null;
    target.lytRoutes = null;
    target.markerPing = null;
    target.btnPlot = null;
    target.btnMenuOption = null;
    target.btnCancelPlot = null;
    target.editSearch = null;
  }
}

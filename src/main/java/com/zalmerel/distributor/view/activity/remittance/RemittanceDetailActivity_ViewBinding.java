/*
 * Connects each of the activity's view fields to the view with the matching id in the layout, and
 * clears them all again on unbind. The one-argument constructor uses the window's decor view as
 * its search root, so the content view must already be set. In onCreate this happens through
 * ButterKnife.bind after setContentView. A missing view, or one of the wrong class, makes binding
 * fail, with the field's description in the error. unbind can succeed only once.
 */
package com.zalmerel.distributor.view.activity.remittance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.zalmerel.distributor.R;

public class RemittanceDetailActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. Null here marks the bindings as already released.
   */
  private RemittanceDetailActivity target;

  @UiThread
  public RemittanceDetailActivity_ViewBinding(RemittanceDetailActivity target) {
    // The decor view contains the whole content hierarchy, so every id in
    // activity_remittance_detail can be found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RemittanceDetailActivity_ViewBinding(RemittanceDetailActivity target, View source) {
    this.target = target;

    // Each lookup must find a view of the stated class. The quoted field name appears in the error
    // when it does not.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.orderid = Utils.findRequiredViewAsType(source, R.id.orderid, "field 'orderid'", TextView.class);
    target.txtStatus = Utils.findRequiredViewAsType(source, R.id.txtStatus, "field 'txtStatus'", TextView.class);
    target.textClientName = Utils.findRequiredViewAsType(source, R.id.textClientName, "field 'textClientName'", TextView.class);
    target.textRecipientName = Utils.findRequiredViewAsType(source, R.id.textRecipientName, "field 'textRecipientName'", TextView.class);
    target.textAddress = Utils.findRequiredViewAsType(source, R.id.textAddress, "field 'textAddress'", TextView.class);
    target.textPhone = Utils.findRequiredViewAsType(source, R.id.textPhone, "field 'textPhone'", TextView.class);
    target.textMunicipality = Utils.findRequiredViewAsType(source, R.id.textMunicipality, "field 'textMunicipality'", TextView.class);
    target.textProvince = Utils.findRequiredViewAsType(source, R.id.textProvince, "field 'textProvince'", TextView.class);
    target.textAmount = Utils.findRequiredViewAsType(source, R.id.textAmount, "field 'textAmount'", TextView.class);
    target.fbConfirm = Utils.findRequiredViewAsType(source, R.id.fbConfirm, "field 'fbConfirm'", FloatingActionButton.class);
    target.fbCall = Utils.findRequiredViewAsType(source, R.id.fbCall, "field 'fbCall'", FloatingActionButton.class);
    target.fabMenuConfirm = Utils.findRequiredViewAsType(source, R.id.fabMenuConfirm, "field 'fabMenuConfirm'", FloatingActionsMenu.class);
    target.textCreate = Utils.findRequiredViewAsType(source, R.id.textCreate, "field 'textCreate'", TextView.class);
    target.textAssigned = Utils.findRequiredViewAsType(source, R.id.textAssigned, "field 'textAssigned'", TextView.class);
    target.textConfirmed = Utils.findRequiredViewAsType(source, R.id.textConfirmed, "field 'textConfirmed'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RemittanceDetailActivity target = this.target;
    // A second unbind throws instead of silently doing nothing, because target is cleared the
    // first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity no longer holds its views. Any access to these fields after unbind,
    // such as a late initView, would meet null.
    target.toolbar = null;
    target.orderid = null;
    target.txtStatus = null;
    target.textClientName = null;
    target.textRecipientName = null;
    target.textAddress = null;
    target.textPhone = null;
    target.textMunicipality = null;
    target.textProvince = null;
    target.textAmount = null;
    target.fbConfirm = null;
    target.fbCall = null;
    target.fabMenuConfirm = null;
    target.textCreate = null;
    target.textAssigned = null;
    target.textConfirmed = null;
  }
}

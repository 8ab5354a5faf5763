/*
 * Fills the seven view fields of RemittanceActivity from its layout and later clears them, as
 * ButterKnife binders do. The one-argument constructor searches under the window's decor view, and
 * the two-argument one searches under any root it is given. Both run on the UI thread and need the
 * layout already in place, because every lookup is required. unbind() clears the fields and may
 * run only once.
 */
package com.zalmerel.distributor.view.activity.remittance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

/**
 * Binds RemittanceActivity's views; target is null once unbind() has run.
 */
public class RemittanceActivity_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind() can reach the activity's fields, and set to null to mark that unbinding
   * has happened.
   */
  private RemittanceActivity target;

  @UiThread
  public RemittanceActivity_ViewBinding(RemittanceActivity target) {
    // The content view has to be set before this, or the required lookups below find nothing under
    // the decor view and throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RemittanceActivity_ViewBinding(RemittanceActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view is not of the given class.
    // The quoted string names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recycleViewRemittance = Utils.findRequiredViewAsType(source, R.id.recycleViewRemittance, "field 'recycleViewRemittance'", RecyclerView.class);
    target.textTotalRemittances = Utils.findRequiredViewAsType(source, R.id.textTotalRemittances, "field 'textTotalRemittances'", TextView.class);
    target.textTotalAmount = Utils.findRequiredViewAsType(source, R.id.textTotalAmount, "field 'textTotalAmount'", TextView.class);
    target.textRangeDate = Utils.findRequiredViewAsType(source, R.id.textRangeDate, "field 'textRangeDate'", TextView.class);
    target.textEmptyRemittance = Utils.findRequiredViewAsType(source, R.id.textEmptyRemittance, "field 'textEmptyRemittance'", TextView.class);
    target.btnSyncRemittance = Utils.findRequiredViewAsType(source, R.id.btnSyncRemittance, "field 'btnSyncRemittance'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RemittanceActivity target = this.target;
    // A second call fails here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binder drops the activity first, so any later call stops at the check above.
    this.target = null;

    // After this the activity holds no view references, and code that reads these fields sees
    // null.
    target.toolbar = null;
    target.recycleViewRemittance = null;
    target.textTotalRemittances = null;
    target.textTotalAmount = null;
    target.textRangeDate = null;
    target.textEmptyRemittance = null;
    target.btnSyncRemittance = null;
  }
}

/*
 * Fills the four view fields of a RemittanceAdapter row holder by looking up their ids in the row
 * view, and clears them again on unbind. Each lookup throws when the view is missing or has
 * another type, so the row layout must contain all four. ButterKnife.bind in the holder's
 * constructor creates this object, and the holder's fields stay null until it has run.
 */
package com.zalmerel.distributor.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class RemittanceAdapter$RemittanceHolder_ViewBinding implements Unbinder {
  private RemittanceAdapter.RemittanceHolder target;

  @UiThread
  public RemittanceAdapter$RemittanceHolder_ViewBinding(RemittanceAdapter.RemittanceHolder target,
      View source) {
    this.target = target;

    target.imageIndicator = Utils.findRequiredViewAsType(source, R.id.imageIndicator, "field 'imageIndicator'", ImageView.class);
    target.textGroupName = Utils.findRequiredViewAsType(source, R.id.textGroupName, "field 'textGroupName'", TextView.class);
    target.btnMoreOption = Utils.findRequiredViewAsType(source, R.id.btnMoreOption, "field 'btnMoreOption'", RelativeLayout.class);
    target.expandedList = Utils.findRequiredViewAsType(source, R.id.expandedList, "field 'expandedList'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RemittanceAdapter.RemittanceHolder target = this.target;
    // Unbinding works only once: target is nulled first, so a second call throws instead of
    // clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageIndicator = null;
    target.textGroupName = null;
    target.btnMoreOption = null;
    target.expandedList = null;
  }
}

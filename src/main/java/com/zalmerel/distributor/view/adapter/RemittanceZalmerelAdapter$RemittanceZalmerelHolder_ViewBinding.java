/*
 * Fills the four text fields of a RemittanceZalmerelAdapter row holder by looking up their ids in
 * the row view, and clears them on unbind. Each lookup throws when the view is missing or is not a
 * TextView, so the row layout must contain all four. ButterKnife.bind in the holder's constructor
 * creates this object.
 */
package com.zalmerel.distributor.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class RemittanceZalmerelAdapter$RemittanceZalmerelHolder_ViewBinding implements Unbinder {
  private RemittanceZalmerelAdapter.RemittanceZalmerelHolder target;

  @UiThread
  public RemittanceZalmerelAdapter$RemittanceZalmerelHolder_ViewBinding(
      RemittanceZalmerelAdapter.RemittanceZalmerelHolder target, View source) {
    this.target = target;

    target.textOrderInfo = Utils.findRequiredViewAsType(source, R.id.textOrderInfo, "field 'textOrderInfo'", TextView.class);
    target.textId = Utils.findRequiredViewAsType(source, R.id.textId, "field 'textId'", TextView.class);
    target.textProvince = Utils.findRequiredViewAsType(source, R.id.textProvince, "field 'textProvince'", TextView.class);
    target.textAmount = Utils.findRequiredViewAsType(source, R.id.textAmount, "field 'textAmount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RemittanceZalmerelAdapter.RemittanceZalmerelHolder target = this.target;
    // Unbinding works only once: target is nulled first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textOrderInfo = null;
    target.textId = null;
    target.textProvince = null;
    target.textAmount = null;
  }
}

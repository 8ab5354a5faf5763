/*
 * Resolves DispatchHolder's five view fields from the row view by id and type, throwing if an id
 * is missing or of another type, and nulls them again in unbind. Unbind works once per binding; a
 * second call finds the target cleared and throws.
 */
package com.zalmerel.distributor.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class DispatchAdapter$DispatchHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound; null once unbind has run.
   */
  private DispatchAdapter.DispatchHolder target;

  @UiThread
  public DispatchAdapter$DispatchHolder_ViewBinding(DispatchAdapter.DispatchHolder target,
      View source) {
    this.target = target;

    target.textDispatch = Utils.findRequiredViewAsType(source, R.id.textDispatch, "field 'textDispatch'", TextView.class);
    target.textTotalOrders = Utils.findRequiredViewAsType(source, R.id.textTotalOrders, "field 'textTotalOrders'", TextView.class);
    // The nested RecyclerView that the holder fills with a per-group adapter when expanded.
    target.recyclerViewDispatchItems = Utils.findRequiredViewAsType(source, R.id.recyclerViewDispatchItems, "field 'recyclerViewDispatchItems'", RecyclerView.class);
    target.layoutItemView = Utils.findRequiredViewAsType(source, R.id.layoutItemView, "field 'layoutItemView'", LinearLayout.class);
    target.imageViewIndicator = Utils.findRequiredViewAsType(source, R.id.imageViewIndicator, "field 'imageViewIndicator'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DispatchAdapter.DispatchHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated unbind fails at the check above.
    this.target = null;

    target.textDispatch = null;
    target.textTotalOrders = null;
    target.recyclerViewDispatchItems = null;
    target.layoutItemView = null;
    target.imageViewIndicator = null;
  }
}

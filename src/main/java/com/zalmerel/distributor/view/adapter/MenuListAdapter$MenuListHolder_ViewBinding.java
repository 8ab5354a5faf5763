/*
 * Fills the title TextView of a menu row holder from its item view by id. unbind clears that field
 * once; it nulls the stored target first, so a second call throws.
 */
package com.zalmerel.distributor.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class MenuListAdapter$MenuListHolder_ViewBinding implements Unbinder {
  private MenuListAdapter.MenuListHolder target;

  @UiThread
  public MenuListAdapter$MenuListHolder_ViewBinding(MenuListAdapter.MenuListHolder target,
      View source) {
    this.target = target;

    // Throws at once if the row layout has no TextView with this id, rather than leaving the field
    // null.
    target.textMenuTitle = Utils.findRequiredViewAsType(source, R.id.textMenuTitle, "field 'textMenuTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuListAdapter.MenuListHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textMenuTitle = null;
  }
}

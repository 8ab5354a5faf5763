/*
 * Connects a MenuListBottomSheet to its RecyclerView and title view: the constructor assigns both
 * from the source view, and unbind nulls them again. A missing id or a view of the wrong type
 * fails at construction.
 */
package com.zalmerel.distributor.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class MenuListBottomSheet_ViewBinding implements Unbinder {
  private MenuListBottomSheet target;

  @UiThread
  public MenuListBottomSheet_ViewBinding(MenuListBottomSheet target, View source) {
    this.target = target;

    target.recyclerViewMenuList = Utils.findRequiredViewAsType(source, R.id.recyclerViewMenuList, "field 'recyclerViewMenuList'", RecyclerView.class);
    target.txtFilterTitle = Utils.findRequiredViewAsType(source, R.id.txtFilterTitle, "field 'txtFilterTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuListBottomSheet target = this.target;
    // Unbinding twice throws; target is cleared before the fields so that a second call is
    // detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewMenuList = null;
    target.txtFilterTitle = null;
  }
}

/*
 * Binds NotificationActivity's toolbar, list and empty-list text from the window's decor view, and
 * nulls them on unbind.
 */
package com.zalmerel.distributor.view.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class NotificationActivity_ViewBinding implements Unbinder {
  private NotificationActivity target;

  @UiThread
  public NotificationActivity_ViewBinding(NotificationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NotificationActivity_ViewBinding(NotificationActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recycleViewNotification = Utils.findRequiredViewAsType(source, R.id.recycleViewNotification, "field 'recycleViewNotification'", RecyclerView.class);
    target.textEmptyNotification = Utils.findRequiredViewAsType(source, R.id.textEmptyNotification, "field 'textEmptyNotification'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recycleViewNotification = null;
    target.textEmptyNotification = null;
  }
}

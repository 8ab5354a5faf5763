/*
 * Connects PendingActivity's toolbar, pending list and sync button to the views of
 * activity_pending and clears them again.
 */
package com.zalmerel.distributor.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

/**
 * Implements ButterKnife's Unbinder: each instance binds one activity in its constructor, and
 * unbind may run once only.
 */
public class PendingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null value is what makes a second unbind throw.
   */
  private PendingActivity target;

  @UiThread
  public PendingActivity_ViewBinding(PendingActivity target) {
    // Searches the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source can be any view tree that holds the three ids; the one-argument constructor passes the
   * decor view.
   */
  @UiThread
  public PendingActivity_ViewBinding(PendingActivity target, View source) {
    this.target = target;

    // Fields are set in this order, so if a later lookup throws, the earlier ones stay set.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclePending = Utils.findRequiredViewAsType(source, R.id.recyclePending, "field 'recyclePending'", RecyclerView.class);
    target.btnSyncPending = Utils.findRequiredViewAsType(source, R.id.btnSyncPending, "field 'btnSyncPending'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PendingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated call hits the guard above.
    this.target = null;

    // Once these are null, PendingActivity must not touch these views again.
    target.toolbar = null;
    target.recyclePending = null;
    target.btnSyncPending = null;
  }
}

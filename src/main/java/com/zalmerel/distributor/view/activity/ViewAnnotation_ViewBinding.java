/*
 * Connects ViewAnnotation's annotation list and toolbar to the views of activity_view_annotation
 * and clears them again.
 */
package com.zalmerel.distributor.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

/**
 * Unbinder for ViewAnnotation: each instance binds once in its constructor and unbinds once.
 */
public class ViewAnnotation_ViewBinding implements Unbinder {
  /**
   * Set until unbind; once it is null, a second unbind call throws IllegalStateException.
   */
  private ViewAnnotation target;

  @UiThread
  public ViewAnnotation_ViewBinding(ViewAnnotation target) {
    // Searches the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Looks the ids up under source, which for the one-argument constructor is the decor view.
   */
  @UiThread
  public ViewAnnotation_ViewBinding(ViewAnnotation target, View source) {
    this.target = target;

    // If the toolbar lookup throws, recycleViewAnnotation has already been set.
    target.recycleViewAnnotation = Utils.findRequiredViewAsType(source, R.id.recycleViewAnnotation, "field 'recycleViewAnnotation'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewAnnotation target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the guard above catches any repeated call.
    this.target = null;

    // After this the activity's list and toolbar fields are null.
    target.recycleViewAnnotation = null;
    target.toolbar = null;
  }
}

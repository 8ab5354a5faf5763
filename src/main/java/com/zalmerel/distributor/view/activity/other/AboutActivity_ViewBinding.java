/*
 * Binds AboutActivity's toolbar, name and version texts from the window's decor view, and nulls
 * them on unbind.
 */
package com.zalmerel.distributor.view.activity.other;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    // The decor view is the search root, so the activity's layout must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    this.target = target;

    // Each view is required and cast to the field's type; a missing id or a wrong type throws.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textAppName = Utils.findRequiredViewAsType(source, R.id.textAppName, "field 'textAppName'", TextView.class);
    target.textAppVersion = Utils.findRequiredViewAsType(source, R.id.textAppVersion, "field 'textAppVersion'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the activity holds no views after unbinding.
    target.toolbar = null;
    target.textAppName = null;
    target.textAppVersion = null;
  }
}

/*
 * Binds FeedbackActivity's toolbar, message field and send button from the window's decor view,
 * and nulls them on unbind.
 */
package com.zalmerel.distributor.view.activity.other;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editFeedback = Utils.findRequiredViewAsType(source, R.id.editFeedback, "field 'editFeedback'", EditText.class);
    target.btnSendFeedback = Utils.findRequiredViewAsType(source, R.id.btnSendFeedback, "field 'btnSendFeedback'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.editFeedback = null;
    target.btnSendFeedback = null;
  }
}

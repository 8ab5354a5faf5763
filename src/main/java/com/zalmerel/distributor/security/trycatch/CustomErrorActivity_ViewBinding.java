/*
 * Connects the four annotated views of CustomErrorActivity to its window and clears them in
 * unbind. ButterKnife.bind(this) in onCreate constructs it after setContentView.
 */
package com.zalmerel.distributor.security.trycatch;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class CustomErrorActivity_ViewBinding implements Unbinder {
  private CustomErrorActivity target;

  @UiThread
  public CustomErrorActivity_ViewBinding(CustomErrorActivity target) {
    // Looks views up under the decor view, which holds the content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CustomErrorActivity_ViewBinding(CustomErrorActivity target, View source) {
    this.target = target;

    // A missing id or a view of another type throws at once, naming the field from the quoted
    // text.
    target.sendButton = Utils.findRequiredViewAsType(source, R.id.sendButton, "field 'sendButton'", Button.class);
    target.errorDetailsText = Utils.findRequiredViewAsType(source, R.id.error_details, "field 'errorDetailsText'", TextView.class);
    target.restartButton = Utils.findRequiredViewAsType(source, R.id.restart_button, "field 'restartButton'", Button.class);
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.closeButton, "field 'closeButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomErrorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw rather than run twice.
    this.target = null;

    target.sendButton = null;
    target.errorDetailsText = null;
    target.restartButton = null;
    target.closeButton = null;
  }
}

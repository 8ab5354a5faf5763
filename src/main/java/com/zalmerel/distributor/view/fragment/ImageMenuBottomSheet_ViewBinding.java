/*
 * Connects an ImageMenuBottomSheet to its two option rows: the constructor assigns each bound
 * LinearLayout from the source view, and unbind nulls them again. A missing id or a view of the
 * wrong type fails at construction.
 */
package com.zalmerel.distributor.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class ImageMenuBottomSheet_ViewBinding implements Unbinder {
  private ImageMenuBottomSheet target;

  @UiThread
  public ImageMenuBottomSheet_ViewBinding(ImageMenuBottomSheet target, View source) {
    this.target = target;

    target.btnTakePhoto = Utils.findRequiredViewAsType(source, R.id.btnTakePhoto, "field 'btnTakePhoto'", LinearLayout.class);
    target.btnGallery = Utils.findRequiredViewAsType(source, R.id.btnGallery, "field 'btnGallery'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageMenuBottomSheet target = this.target;
    // Unbinding twice throws; target is cleared before the fields so that a repeat call is
    // detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnTakePhoto = null;
    target.btnGallery = null;
  }
}

/*
 * Generated binder that copies the comment EditText and the add Button into
 * AddCommentBottomSheet's fields. findRequiredViewAsType throws if either id is absent or its view
 * has another type, so binding fails at once rather than at first use.
 */
package com.zalmerel.distributor.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

/**
 * Binder that fills and clears AddCommentBottomSheet's fields from the view inflated from
 * bottom_sheet_add_comments; ButterKnife.bind(this, contentView) in setupDialog creates it.
 */
public class AddCommentBottomSheet_ViewBinding implements Unbinder {
  private AddCommentBottomSheet target;

  @UiThread
  public AddCommentBottomSheet_ViewBinding(AddCommentBottomSheet target, View source) {
    this.target = target;

    target.etComment = Utils.findRequiredViewAsType(source, R.id.etComment, "field 'etComment'", EditText.class);
    target.btnAddComment = Utils.findRequiredViewAsType(source, R.id.btnAddComment, "field 'btnAddComment'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddCommentBottomSheet target = this.target;
    // unbind nulls both fields so the fragment stops referring to the views. A second call throws,
    // because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etComment = null;
    target.btnAddComment = null;
  }
}

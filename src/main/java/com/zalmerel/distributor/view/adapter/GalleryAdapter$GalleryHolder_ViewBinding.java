/*
 * Sets GalleryHolder's single image view from the inflated cell when the holder's constructor
 * calls ButterKnife.bind, and clears it again on unbind().
 */
package com.zalmerel.distributor.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

/**
 * Binds imageGallery and fails if that id is missing from adapter_gallery.
 */
public class GalleryAdapter$GalleryHolder_ViewBinding implements Unbinder {
  private GalleryAdapter.GalleryHolder target;

  @UiThread
  public GalleryAdapter$GalleryHolder_ViewBinding(GalleryAdapter.GalleryHolder target,
      View source) {
    this.target = target;

    target.imageGallery = Utils.findRequiredViewAsType(source, R.id.imageGallery, "field 'imageGallery'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GalleryAdapter.GalleryHolder target = this.target;
    // A repeated unbind() throws, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageGallery = null;
  }
}

/*
 * Connects the views of AnnotationPhotoBottomSheet to its fields by id and clears them again. The
 * constructor looks up each required view in the inflated layout and casts it to the field's type,
 * failing when one is missing. unbind sets the same fields back to null.
 */
package com.zalmerel.distributor.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerel.distributor.R;

public class AnnotationPhotoBottomSheet_ViewBinding implements Unbinder {
    private AnnotationPhotoBottomSheet target;

    @UiThread
    public AnnotationPhotoBottomSheet_ViewBinding(AnnotationPhotoBottomSheet target, View source) {
        this.target = target;

        // Each lookup passes the field's name, so a missing or wrongly typed view is reported by
        // field.
        target.btnTakePhoto = Utils.findRequiredViewAsType(source, R.id.btnTakePhoto, "field 'btnTakePhoto'", RelativeLayout.class);
        target.btnAnnotationPhoto = Utils.findRequiredViewAsType(source, R.id.btnAnnotationPhoto, "field 'btnAnnotationPhoto'", Button.class);
        target.photoConfirmation1 = Utils.findRequiredViewAsType(source, R.id.photoConfirmation1, "field 'photoConfirmation1'", ImageView.class);
        target.photoConfirmation2 = Utils.findRequiredViewAsType(source, R.id.photoConfirmation2, "field 'photoConfirmation2'", ImageView.class);
        target.photoConfirmation3 = Utils.findRequiredViewAsType(source, R.id.photoConfirmation3, "field 'photoConfirmation3'", ImageView.class);
        target.lytPhotoConfirmation = Utils.findRequiredViewAsType(source, R.id.lytPhotoConfirmation, "field 'lytPhotoConfirmation'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AnnotationPhotoBottomSheet target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the sheet's references to the views once it is unbound.
        target.btnTakePhoto = null;
        target.btnAnnotationPhoto = null;
        target.photoConfirmation1 = null;
        target.photoConfirmation2 = null;
        target.photoConfirmation3 = null;
        target.lytPhotoConfirmation = null;
    }
}

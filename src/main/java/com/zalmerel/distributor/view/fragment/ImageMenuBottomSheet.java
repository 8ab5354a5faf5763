/*
 * Presents a two-option bottom sheet, take a photo or pick from the gallery, and reports the
 * chosen option to an IMenuBottomSheet listener. setupDialog inflates a fixed layout, binds both
 * rows and attaches one click handler to each row. Each handler passes the clicked view's id to
 * the listener and then dismisses the sheet. The arguments are read into a field, but the layout
 * does not depend on them.
 */
package com.zalmerel.distributor.view.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.view.impl.IMenuBottomSheet;

public class ImageMenuBottomSheet extends BottomSheetDialogFragment {

    public static final String TAG = "ImageMenuBottomSheet";

    @BindView(R.id.btnTakePhoto)
    LinearLayout btnTakePhoto;
    @BindView(R.id.btnGallery)
    LinearLayout btnGallery;

    private Bundle bundle = null;
    /**
     * Optional; when it is null, taps still close the sheet but report nothing.
     */
    IMenuBottomSheet callback = null;

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    public void onAddListener(IMenuBottomSheet iMenuList) {
        callback = iMenuList;
    }

    public static ImageMenuBottomSheet newInstance(Bundle bundle) {
        ImageMenuBottomSheet imageMenuBottomSheet = new ImageMenuBottomSheet();
        imageMenuBottomSheet.setArguments(bundle);
        return imageMenuBottomSheet;
    }

    private void readArguments(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Commits the add directly and logs IllegalStateException, for example after the host saved
     * its state, instead of letting it propagate.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        } catch (IllegalStateException ex) {
            Log.e("NetworkErrorBottomSheet", "Exception", ex);
        }
    }

    /**
     * The listener receives the row's view id, here R.id.btnTakePhoto, so one callback method can
     * tell the two options apart.
     */
    private View.OnClickListener onClickTakePhoto = v -> {
        if (callback != null) {
            callback.onClickListener(v.getId());
        }
        dismiss();
    };

    /**
     * Same steps as onClickTakePhoto but passes R.id.btnGallery; dismiss runs even when no
     * listener is set.
     */
    private View.OnClickListener onClickGallery = v -> {
        if (callback != null) {
            callback.onClickListener(v.getId());
        }
        dismiss();
    };

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        readArguments(getArguments());

        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_image_menu, null);
        ButterKnife.bind(this, contentView);

        btnTakePhoto.setOnClickListener(onClickTakePhoto);
        btnGallery.setOnClickListener(onClickGallery);

        dialog.setContentView(contentView);
    }
}

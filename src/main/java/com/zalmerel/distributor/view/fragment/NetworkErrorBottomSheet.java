/*
 * Shows a network error as a bottom sheet with a single close button that dismisses it.
 * setupDialog stores the arguments, inflates the layout, binds the button, attaches its listener
 * and sets the content view.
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
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;

public class NetworkErrorBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = "NetworkErrorBottomSheet";

    private Bundle bundle = null;

    @BindView(R.id.btnClosed)
    Button btnClosed;


    public static NetworkErrorBottomSheet newInstance(Bundle bundle) {
        NetworkErrorBottomSheet fragment = new NetworkErrorBottomSheet();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readArguments(Bundle arguments) {
        bundle = arguments;
    }

    /**
     * Uses the same add-and-commit as the other sheets. A failed commit, for example after the
     * state is saved, is logged here and is not thrown to the caller.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            // This TAG is also the log tag the other sheets use when their show fails.
            Log.e(NetworkErrorBottomSheet.TAG, "Exception", e);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        readArguments(getArguments());

        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_network_error, null);

        // The click listener can only be attached after this call fills btnClosed.
        ButterKnife.bind(this, contentView);
        btnClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.setContentView(contentView);

    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN)
                dismiss();
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };


}

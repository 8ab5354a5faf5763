/*
 * Builds the action menu for one order or remittance and decides which actions to show from the
 * record's stored state. setupDialog binds eight option rows and routes every tap through
 * onClickListener. It then uses the "type" argument to load either the order by "orderId" with the
 * session, or the remittance by "remittanceId", through the persistence controller. Rows are
 * hidden according to that state. The listener receives the tapped row's id, and the sheet closes
 * only when a listener is present.
 */
package com.zalmerel.distributor.view.fragment;

import android.annotation.SuppressLint;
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
import com.zalmerel.distributor.logic.controller.ControllerManager;
import com.zalmerel.distributor.logic.impl.IBaseApplication;
import com.zalmerel.distributor.logic.impl.IControllerManager;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.impl.IMenuBottomSheet;

public class MenuBottomSheet extends BottomSheetDialogFragment {

    public static final String TAG = "MenuBottomSheet";

    @BindView(R.id.btnOptionConfirmOrder) LinearLayout btnOptionConfirmOrder;
    @BindView(R.id.btnOptionPhoto) LinearLayout btnOptionPhoto;
    @BindView(R.id.btnOptionGPS) LinearLayout btnOptionGPS;
    @BindView(R.id.btnOptionComment) LinearLayout btnOptionComment;
    @BindView(R.id.btnOptionAudioRecord) LinearLayout btnOptionAudioRecord;
    @BindView(R.id.btnOptionPrinter) LinearLayout btnOptionPrinter;
    @BindView(R.id.btnOptionExportPDF) LinearLayout btnOptionExportPDF;
    @BindView(R.id.btnViewAnnotation) LinearLayout btnViewAnnotation;

    private Bundle bundle = null;
    private IMenuBottomSheet callback = null;
    /**
     * The host Application cast to IBaseApplication; it supplies the session used to scope the
     * order lookup.
     */
    private IBaseApplication baseApplication;
    /**
     * Looked up in setupDialog and used only to reach the persistence controller.
     */
    IControllerManager iControllerManager;
    IPersistenceController persistenceController;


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

    /**
     * Replaces any earlier listener; with none set, taps are ignored and the sheet stays open.
     */
    public void addMenuBottomSheetListener(IMenuBottomSheet subMenuListener){
        callback = subMenuListener;
    }

    public static MenuBottomSheet newInstance(Bundle bundle) {
        MenuBottomSheet menuBottomSheet = new MenuBottomSheet();
        menuBottomSheet.setArguments(bundle);
        return menuBottomSheet;
    }

    private void readArguments(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Commits the add directly and logs IllegalStateException, for example after the host saved
     * its state, so the menu silently does not appear.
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

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        readArguments(getArguments());

        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_menu, null);
        ButterKnife.bind(this, contentView);

        btnOptionConfirmOrder.setOnClickListener(view -> onClickListener(view.getId()));
        btnOptionPhoto.setOnClickListener(view -> onClickListener(view.getId()));
        btnOptionGPS.setOnClickListener(view -> onClickListener(view.getId()));
        btnOptionComment.setOnClickListener(view -> onClickListener(view.getId()));
        btnOptionAudioRecord.setOnClickListener(view -> onClickListener(view.getId()));
        // The audio row ends up hidden in every case, whichever branch runs below.
        btnOptionAudioRecord.setVisibility(View.GONE);
        btnOptionPrinter.setOnClickListener(view -> onClickListener(view.getId()));
        btnOptionExportPDF.setOnClickListener(view -> onClickListener(view.getId()));
        btnViewAnnotation.setOnClickListener(view -> onClickListener(view.getId()));

        // The host Application must implement IBaseApplication, or this cast throws
        // ClassCastException.
        baseApplication = ((IBaseApplication) getActivity().getApplication());
        iControllerManager = ControllerManager.Instance(getContext());
        persistenceController = iControllerManager.getPersistenceController();


        // Type 0, which is also what a missing key reads as, selects an order; any other value
        // selects a remittance.
        if(bundle.getInt("type") == 0){
            // The returned order and its state are both dereferenced, so the order must exist for
            // this id and session.
            EOrder order = persistenceController.getOrderRepository().getOrder(bundle.getLong("orderId"), baseApplication.getSession());
            // A confirmed or historical order keeps only the printer, PDF export and annotation
            // rows; an order in any other state also shows the confirm, photo, GPS and comment
            // rows.
            if(order.getState().equals(Utils.CONFIRM_ORDER) || order.getState().equals(Utils.ORDER_HISTORY)
                    ){
                btnOptionConfirmOrder.setVisibility(View.GONE);
                btnOptionPhoto.setVisibility(View.GONE);
                btnOptionGPS.setVisibility(View.GONE);
                btnOptionComment.setVisibility(View.GONE);
                btnOptionAudioRecord.setVisibility(View.GONE);
            }
        }else{
            // The remittance must exist for "remittanceId", since its status is read without a
            // check.
            ERemittance eRemittance = persistenceController.getRemittanceRepository().getRemittance(bundle.getLong("remittanceId"));

            // Printing is never offered for a remittance.
            btnOptionPrinter.setVisibility(View.GONE);
            // For a confirmed or historical remittance the confirm row is hidden as well, which
            // leaves only PDF export.
            if(eRemittance.getStatus().equals(Utils.CONFIRMED_REMITTANCE)
                    || eRemittance.getStatus().equals(Utils.REMITTANCE_HISTORY)){
                btnOptionConfirmOrder.setVisibility(View.GONE);
                btnOptionPhoto.setVisibility(View.GONE);
                btnOptionGPS.setVisibility(View.GONE);
                btnOptionComment.setVisibility(View.GONE);
                btnOptionAudioRecord.setVisibility(View.GONE);
            }
            // Whatever the status, a remittance loses the photo, GPS, comment, audio and
            // annotation rows, so an open remittance shows only the confirm and PDF export rows.
            btnOptionPhoto.setVisibility(View.GONE);
            btnOptionGPS.setVisibility(View.GONE);
            btnOptionComment.setVisibility(View.GONE);
            btnOptionAudioRecord.setVisibility(View.GONE);
            btnViewAnnotation.setVisibility(View.GONE);
        }

        dialog.setContentView(contentView);
    }

    /**
     * Shared handler for all eight rows; it passes on the row's R.id value, for example
     * R.id.btnOptionPrinter for the printer row.
     */
    private void onClickListener(int id){
        if(callback != null){
            callback.onClickListener(id);
            dismiss();
        }
    }
}

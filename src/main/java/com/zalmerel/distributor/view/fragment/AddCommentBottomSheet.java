/*
 * Shows a bottom sheet where the user types a comment for an order and hands it back as an
 * observation annotation. newInstance stores the arguments, and setupDialog inflates the layout,
 * binds the views and attaches the click handler. The click handler builds an EAnnotationOrder
 * from the text and the "orderId" argument, closes the sheet, and passes the record to the
 * listener set with addObservationListener. Nothing here saves the record; that is left to the
 * listener.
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
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.controller.ControllerManager;
import com.zalmerel.distributor.logic.impl.IControllerManager;
import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.persistence.entities.EAnnotationOrder;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.impl.IObservation;

import java.util.Date;
import java.util.UUID;

public class AddCommentBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = "AddCommentBottomSheet";

    private Bundle bundle = null;

    /**
     * Optional receiver of the built annotation; when it is null the comment is built and then
     * discarded.
     */
    private IObservation callback = null;
    IControllerManager iControllerManager;
    IDatabaseController iDatabaseController;
    @BindView(R.id.etComment)
    EditText etComment;
    @BindView(R.id.btnAddComment)
    Button btnAddComment;

    public void addObservationListener(IObservation callback) {
        this.callback = callback;
    }

    private BottomSheetBehavior.BottomSheetCallback
            mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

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
     * The arguments are expected to carry a long under "orderId", which the click handler reads.
     */
    public static AddCommentBottomSheet newInstance(Bundle bundle) {
        AddCommentBottomSheet addCommentBottomSheet = new AddCommentBottomSheet();
        addCommentBottomSheet.setArguments(bundle);
        return addCommentBottomSheet;
    }

    private void readArguments(Bundle args) {
        bundle = args;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commit() throws IllegalStateException once the host has saved its state; the exception
        // is logged and the sheet is simply not shown.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            Log.e("NetworkErrorBottomSheet", "Exception", e);
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // The arguments are read here rather than in newInstance, so bundle stays null until the
        // dialog is set up.
        readArguments(getArguments());
        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_add_comments, null);
        ButterKnife.bind(this, contentView);
        btnAddComment.setOnClickListener(addCommentOnClickListener);
        iControllerManager = ControllerManager.Instance(getContext());
        iDatabaseController = iControllerManager.getApplicationController();
        dialog.setContentView(contentView);
    }

    private View.OnClickListener addCommentOnClickListener = v -> {
        // Only text of length zero is refused; a comment made only of spaces, such as "  ", passes
        // and is stored as it is.
        if (etComment.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.comment_empty, Toast.LENGTH_LONG).show();
            return;
        }


        EAnnotationOrder eAnnotationOrder = new EAnnotationOrder();
        eAnnotationOrder.setId(UUID.randomUUID().toString());
        eAnnotationOrder.setCurrent(new Date());
        eAnnotationOrder.setType(Utils.OBSERVATION_ANNOTATION);
        // Bundle.getLong yields 0 when "orderId" is absent, so the annotation would then point to
        // order 0.
        eAnnotationOrder.setOrderId(bundle.getLong("orderId"));
        eAnnotationOrder.setBody(etComment.getText().toString());
        eAnnotationOrder.setSync(true);

        // The sheet closes before the listener runs, so the listener gets the record after the
        // dialog is gone.
        this.dismiss();
        if (callback != null) {
            callback.addObservation(eAnnotationOrder);
        }
    };
}

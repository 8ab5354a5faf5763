/*
 * Shows one order in a bottom sheet and passes the user's choice to an IDetailOrder listener.
 * setupDialog reads the arguments, binds the views, gets the persistence controller and then calls
 * initView. initView loads the order by ORDER_ID and the current session and shows its transaction
 * id and address. Each of the two buttons sends an action number with the order's transaction id
 * and then dismisses the sheet.
 */
package com.zalmerel.distributor.view.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.controller.ControllerManager;
import com.zalmerel.distributor.logic.impl.IBaseApplication;
import com.zalmerel.distributor.logic.impl.IControllerManager;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;

public class DetailOrderBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = "DetailOrderBottomSheet";
    public static final String ORDER_ID = "ORDER_ID";
    /**
     * Only whether this key is present matters, not its value. A bundle holding ORDER_CONFIRMED
     * set to false still hides the delivery button.
     */
    public static final String ORDER_CONFIRMED = "ORDER_CONFIRMED";
    private Bundle bundle = null;
    EOrder eOrder = null;
    @BindView(R.id.orderid)
    TextView orderid;

    @BindView(R.id.btnConfirmOrder)
    Button btnConfirmOrder;
    @BindView(R.id.txtAddress)
    TextView txtAddress;
    @BindView(R.id.txtStatus)
    TextView txtStatus;
    @BindView(R.id.btnDelivery)
    Button btnDelivery;
    /**
     * Set through OnAddDetailOrderListener. Without it, both buttons only dismiss the sheet.
     */
    IDetailOrder iDetailOrder = null;
    IControllerManager iControllerManager;
    IPersistenceController persistenceController;
    private IBaseApplication baseApplication;

    public DetailOrderBottomSheet() {

    }

    public void OnAddDetailOrderListener(IDetailOrder iDetailOrder) {
        this.iDetailOrder = iDetailOrder;
    }

    /**
     * The bundle should hold a long under ORDER_ID, which initView uses to load the order.
     */
    public static DetailOrderBottomSheet newInstance(Bundle bundle) {
        DetailOrderBottomSheet menuListBottomSheet = new DetailOrderBottomSheet();
        menuListBottomSheet.setArguments(bundle);
        return menuListBottomSheet;
    }

    private void readArguments(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        readArguments(getArguments());

        View contentView = View.inflate(getContext(), R.layout.bottom_order_detail, null);
        ButterKnife.bind(this, contentView);
        baseApplication = ((IBaseApplication) getActivity().getApplication());
        iControllerManager = ControllerManager.Instance(getContext());
        persistenceController = iControllerManager.getPersistenceController();

        btnConfirmOrder.setOnClickListener(confirmOrderClickListener);
        btnDelivery.setOnClickListener(deliveryClickListener);

        // Hidden by default and shown again only when the arguments lack ORDER_CONFIRMED.
        btnDelivery.setVisibility(View.GONE);

        if (!bundle.containsKey(ORDER_CONFIRMED))
            btnDelivery.setVisibility(View.VISIBLE);

        // initView reads persistenceController and baseApplication, so it must run after they are
        // set above.
        initView();
        dialog.setContentView(contentView);

    }

    private void initView() {

        // eOrder is kept in the field because both button listeners read its transaction id.
        eOrder = persistenceController.getOrderRepository().getOrder(bundle.getLong(ORDER_ID), baseApplication.getSession());
        orderid.setText(String.valueOf(eOrder.getTransationID()));
        txtAddress.setText(eOrder.getAddress());

    }

    private View.OnClickListener confirmOrderClickListener = view -> {
        if (iDetailOrder != null) {
            // Action 0 comes from the confirm button; the receiver tells the buttons apart only by
            // this number.
            iDetailOrder.sendAction(0, eOrder.getTransationID());
        }
        dismiss();
    };
    private View.OnClickListener deliveryClickListener = view -> {
        if (iDetailOrder != null) {

            // Action 1 comes from the delivery button.
            iDetailOrder.sendAction(1, eOrder.getTransationID());
        }
        dismiss();
    };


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


    public interface IDetailOrder {
        /**
         * Receives 0 or 1 as action, as sent by the two buttons, together with the order's
         * transaction id.
         */
        void sendAction(Integer action, Long transactionId);
    }


}

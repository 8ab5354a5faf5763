/*
 * Collects a transfer in a bottom sheet: an amount, a recipient chosen from a spinner and a
 * message, which go to an ITransfer callback. setupDialog binds the views, gets the persistence
 * controller through ControllerManager, loads the remittance users and fills the spinner with
 * their names after a placeholder at index 0. The send button checks in order for an empty amount,
 * no recipient, an unparsable amount and a zero amount. At the first failure it shows a toast and
 * stops; only when every check passes does it call the callback and close.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.controller.ControllerManager;
import com.zalmerel.distributor.logic.impl.IControllerManager;
import com.zalmerel.distributor.persistence.entities.ERemittancesUser;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;

import java.util.ArrayList;
import java.util.List;

public class TransferBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = "TransferBottomSheet";

    private Bundle bundle = null;
    private ITransfer callback = null;
    IControllerManager iControllerManager;
    IPersistenceController persistenceController;
    /**
     * Holds the users in the same order as their names in the spinner, offset by one for the
     * placeholder; the click handler relies on this alignment.
     */
    List<ERemittancesUser> remittancesUsers = new ArrayList<>();

    @BindView(R.id.etBalanceTransfer)
    EditText etBalanceTransfer;
    @BindView(R.id.etMessage)
    EditText etMessage;
    @BindView(R.id.btnTransferSend)
    Button btnTransferSend;
    @BindView(R.id.spinnerTransfer)
    Spinner spinnerTransfer;

    /**
     * The callback lives only in this field. Without it, send still validates the input but
     * neither calls anything nor dismisses.
     */
    public void addTransferListener(ITransfer iInterface) {
        callback = iInterface;
    }

    public static TransferBottomSheet newInstance(Bundle bundle) {
        TransferBottomSheet fragment = new TransferBottomSheet();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void readArguments(Bundle arguments) {
        bundle = arguments;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {
            Log.e(NetworkErrorBottomSheet.TAG, "Exception", e);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        readArguments(getArguments());
        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_transfer, null);
        ButterKnife.bind(this, contentView);

        // The persistence controller must be obtained before the repository read below.
        iControllerManager = ControllerManager.Instance(getContext());
        persistenceController = iControllerManager.getPersistenceController();

        btnTransferSend.setOnClickListener(transferOnClickListener);

        remittancesUsers = persistenceController.getRemittanceUserRepository().all();

        ArrayList<String> users = new ArrayList<>();
        for (ERemittancesUser user : remittancesUsers) {
            users.add(user.getName());
        }

        // The placeholder is inserted after the names, so spinner position p maps to
        // remittancesUsers index p - 1. With users A and B the spinner shows placeholder, A, B,
        // and picking B at position 2 reads index 1.
        users.add(0, "---- Seleccione el destinatario ----");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.layout_spiner, users);
        spinnerTransfer.setAdapter(adapter);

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

    private View.OnClickListener transferOnClickListener = (v) -> {

        if (etBalanceTransfer.getText().toString().isEmpty()) {
            Toast.makeText(getContext(), R.string.transfer_empty, Toast.LENGTH_LONG).show();
            return;
        }

        // Position 0 is the placeholder, so it means no recipient was chosen.
        if (spinnerTransfer.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), R.string.destination_empty, Toast.LENGTH_LONG).show();
            return;
        }

        // Text that is not a number is rejected in the same way as an empty amount.
        double amount;
        try {
            amount = Double.parseDouble(etBalanceTransfer.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), R.string.transfer_empty, Toast.LENGTH_LONG).show();
            return;
        }
        // Both "0" and "0.0" parse to zero and stop here; any nonzero value goes on.
        if (amount == 0) {
            Toast.makeText(getContext(), R.string.transfer_equal_cero, Toast.LENGTH_LONG).show();
            return;
        }

        if (callback != null) {
            // The recipient id is sent as a String and the message may be empty; the sheet closes
            // only after the callback returns.
            callback.sendTransfer(Double.valueOf(etBalanceTransfer.getText().toString()),
                    String.valueOf(remittancesUsers.get(spinnerTransfer.getSelectedItemPosition() - 1).getId()), etMessage.getText().toString());
            dismiss();
        }
    };

    public interface ITransfer {
        void sendTransfer(Double amount, String id, String message);
    }
}

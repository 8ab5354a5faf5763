/*
 * Shows a bottom-sheet form that collects an amount and a reason, then hands them to a registered
 * IExpense listener together with a type code taken from the fragment arguments. newInstance
 * stores the caller's Bundle as arguments. setupDialog reads that Bundle back, inflates the layout
 * whose resource id is stored under "layout", binds the views and wires the send button. The click
 * handler checks both fields and the amount before it calls the listener. show commits a plain add
 * transaction and logs, rather than throws, when the transaction is refused with
 * IllegalStateException.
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;

public class ExpenseReportBottomSheet extends BottomSheetDialogFragment {

    public static final String TAG = "ExpenseReportBottomSheet";

    @BindView(R.id.etBalanceTransfer) EditText etBalanceTransfer;
    @BindView(R.id.etMessage) EditText etMessage;
    @BindView(R.id.btnTransferSend) Button btnTransferSend;
    @BindView(R.id.titleExpense) TextView titleExpense;

    /**
     * Filled from getArguments in setupDialog; it is expected to hold int "layout" and int
     * "typeOption", and Bundle.getInt reads either as 0 when the key is absent.
     */
    private Bundle bundle = null;
    private IExpense callback = null;



    /**
     * Dismisses the dialog when an observed sheet reaches STATE_HIDDEN; slide progress is ignored.
     */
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
     * The amount comes from the parsed text, the message is the text as typed, and type is copied
     * from the "typeOption" argument.
     */
    public interface IExpense{
        public void sendExpense(Double amount, String message, int type);
    };

    /**
     * Replaces any earlier listener; with null, the form still validates but nothing is reported.
     */
    public void addExpenseListener(IExpense iExpense){
        this.callback = iExpense;
    }


    /**
     * Checks run in order and stop at the first failure with a toast: empty amount, then empty
     * reason, then an amount that parses to zero or fails to parse. For example, "0.00" parses to
     * 0.0 and is rejected, while "12.5" passes and is sent as 12.5.
     */
    private View.OnClickListener transferOnClickListener = view -> {
        if(etBalanceTransfer.getText().toString().isEmpty()){
            Toast.makeText(getContext(), "Monto esta vacio", Toast.LENGTH_LONG).show();
            return;
        }
        if(etMessage.getText().toString().isEmpty()){
            Toast.makeText(getContext(), "El motivo esta vacio", Toast.LENGTH_LONG).show();
            return;
        }

        // Text such as "." or "-" does not parse and is treated as an invalid amount. Negative
        // amounts pass this check.
        double amount;
        try {
            amount = Double.valueOf(etBalanceTransfer.getText().toString());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if(amount == 0 ){
            Toast.makeText(getContext(), "Monto inválido", Toast.LENGTH_LONG).show();
            return;
        }

        if(callback != null){
            // Parsing the same text again gives the value checked above. The sheet is not
            // dismissed here, so closing it is left to the listener.
            callback.sendExpense(Double.valueOf(etBalanceTransfer.getText().toString()),  etMessage.getText().toString(), bundle.getInt("typeOption"));
        }
    };

    /**
     * Arguments set here are kept by the framework across fragment re-creation, which is why
     * setupDialog reads them through getArguments.
     */
    public static ExpenseReportBottomSheet newInstance(Bundle bundle) {
        ExpenseReportBottomSheet transferBottomSheet = new ExpenseReportBottomSheet();
        transferBottomSheet.setArguments(bundle);
        return transferBottomSheet;
    }

    private void readArguments(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Unlike the base show, this commits the add itself and catches IllegalStateException, for
     * example when the commit comes after the host saved its state, so the sheet simply does not
     * appear.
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

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Must run before inflation, because the layout id itself comes from the arguments.
        readArguments(getArguments());

        View contentView = View.inflate(getContext(), bundle.getInt("layout"), null);
        // Fills the @BindView fields from contentView; the next line needs btnTransferSend to be
        // set.
        ButterKnife.bind(this, contentView);

        btnTransferSend.setOnClickListener(transferOnClickListener);

        dialog.setContentView(contentView);
    }
}

/*
 * Shows a dialog that the user cannot cancel, which runs a ServicePrinter over a list of ids and
 * mirrors its progress. Each constructor stores the driver, type, ids and persistence objects. It
 * then calls setLayout, which binds the views and, when the list is not empty, starts the service
 * with this dialog as its IPrinter listener. The service reports back through onPrinter, which
 * moves the shared position and closes the dialog on finish, error or cancel. Pause toggles the
 * service between status 3 and 1. Previous and next move the position only while the service
 * reports 3.
 */
package com.zalmerel.distributor.printer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnedor.hang.rtprinter.driver.HsBluetoothPrintDriver;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.persistence.repository.impl.IPersistenceController;

import java.util.ArrayList;

public class PrinterDialog extends Dialog implements View.OnClickListener, ServicePrinter.IPrinter {

    @BindView(R.id.btnPausePrinter)
    Button btnPausePrinter;

    @BindView(R.id.txtValuePrinter)
    TextView txtValuePrinter;

    @BindView(R.id.txtRealValuePrinter)
    TextView txtRealValuePrinter;

    @BindView(R.id.btnCancelPrinter)
    Button btnCancelPrinter;

    @BindView(R.id.btnPreviousPrinter)
    Button btnPreviousPrinter;

    @BindView(R.id.btnNextPrinter)
    Button btnNextPrinter;

    /**
     * Passed unchanged to ServicePrinter; the dialog itself never branches on it.
     */
    int mTypePrinter = 0;
    /**
     * Zero-based index into mIds of the id on screen. Both the navigation buttons and the progress
     * callbacks write it, so whichever ran last decides what is shown.
     */
    int mPositionPrinter = 0;
    /**
     * Cached mIds.size(), set in setLayout and used as the bound for next and as the total in the
     * counter.
     */
    int mTotal = 0;

    HsBluetoothPrintDriver mBLUETOOTH_PRINTER;

    ArrayList<String> mIds;

    ServicePrinter servicePrinter;

    IPersistenceController iPersistenceController;

    private IDistributor session;

    /**
     * All three constructors assign every field before setLayout, because setLayout reads mIds and
     * hands the driver, type, controller and session to ServicePrinter.
     */
    public PrinterDialog(Context context,
                         int themeResId,
                         HsBluetoothPrintDriver aBLUETOOTH_PRINTER,
                         Integer aTypePrinter,
                         ArrayList<String> aIds,
                         IPersistenceController iPersistenceController,
                         IDistributor session) {
        super(context, themeResId);
        mBLUETOOTH_PRINTER = aBLUETOOTH_PRINTER;
        mTypePrinter = aTypePrinter;
        mIds = aIds;
        this.iPersistenceController = iPersistenceController;
        this.session = session;
        setLayout();
    }

    public PrinterDialog(Context context,
                         HsBluetoothPrintDriver aBLUETOOTH_PRINTER,
                         Integer aTypePrinter,
                         ArrayList<String> aIds,
                         IPersistenceController iPersistenceController,
                         IDistributor session) {
        super(context);
        mBLUETOOTH_PRINTER = aBLUETOOTH_PRINTER;
        mTypePrinter = aTypePrinter;
        mIds = aIds;
        this.iPersistenceController = iPersistenceController;
        this.session = session;
        setLayout();
    }

    protected PrinterDialog(Context context,
                            boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener,
                            HsBluetoothPrintDriver aBLUETOOTH_PRINTER,
                            Integer aTypePrinter,
                            ArrayList<String> aIds,
                            IPersistenceController iPersistenceController,
                            IDistributor session) {
        super(context, cancelable, cancelListener);
        mBLUETOOTH_PRINTER = aBLUETOOTH_PRINTER;
        mTypePrinter = aTypePrinter;
        mIds = aIds;
        this.iPersistenceController = iPersistenceController;
        this.session = session;
        setLayout();
    }

    /**
     * The content view must exist before ButterKnife.bind looks up the views, and listeners need
     * bound buttons. With a non-empty list the counter reads "0 de N", the first id is shown and
     * the service starts. With an empty list no service is created.
     */
    private void setLayout() {
        this.setContentView(R.layout.dlg_printer);
        ButterKnife.bind(this);
        // Back press and outside touches cannot close the dialog; only the dismiss calls in
        // onPrinter do, or cancel when no service runs.
        this.setCancelable(false);
        btnCancelPrinter.setOnClickListener(this);
        btnPausePrinter.setOnClickListener(this);
        btnPreviousPrinter.setOnClickListener(this);
        btnNextPrinter.setOnClickListener(this);

        mTotal = mIds.size();
        onUpdateRealTextView(0, mIds.size());
        if (!mIds.isEmpty()) {
            onUpdateTextView(mIds.get(mPositionPrinter));

            servicePrinter = new ServicePrinter(this, getContext(), mBLUETOOTH_PRINTER, mIds, mTypePrinter, iPersistenceController, session);
            servicePrinter.execute();
        }
    }

    public void onUpdateTextView(String aValue) {
        txtValuePrinter.setText(aValue);
    }

    /**
     * Builds the counter text, e.g. 3 and 10 give "3 de 10".
     */
    public void onUpdateRealTextView(Integer aReal, Integer aTotal) {
        txtRealValuePrinter.setText(aReal + " de " + aTotal);
    }

    @Override
    public void onClick(View view) {
        if (servicePrinter == null) {
            // No service runs for an empty list; cancel just closes the dialog.
            if (view.getId() == R.id.btnCancelPrinter) {
                dismiss();
            }
            return;
        }
        switch (view.getId()) {
            case R.id.btnCancelPrinter:
                // 4: cancel printing
                servicePrinter.onUpdateStatusPrinter(4);
                break;
            case R.id.btnNextPrinter:
                // Navigation is only allowed while paused (status 3)
                if (servicePrinter.getStatusPrinter() == 3) {
                    // Stops at the last index: with mTotal 5, position 4 stays 4. The service gets
                    // the new index so it continues from there, and the counter shows it
                    // one-based.
                    if (mPositionPrinter < mTotal - 1) {
                        mPositionPrinter++;
                        servicePrinter.onUpdateRealPosition(mPositionPrinter);
                        onUpdateTextView(mIds.get(mPositionPrinter));
                        onUpdateRealTextView(mPositionPrinter + 1, mTotal);
                    }
                } else {
                    Toast.makeText(getContext(), "Debe detener el proceso de impresión.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnPreviousPrinter:
                if (servicePrinter.getStatusPrinter() == 3) {
                    if (mPositionPrinter > 0) {
                        mPositionPrinter--;
                        servicePrinter.onUpdateRealPosition(mPositionPrinter);
                        onUpdateTextView(mIds.get(mPositionPrinter));
                        onUpdateRealTextView(mPositionPrinter + 1, mTotal);
                    } else {
                        // Already at the first id: the position stays 0, and the service and view
                        // are still refreshed with it.
                        mPositionPrinter = 0;
                        servicePrinter.onUpdateRealPosition(mPositionPrinter);
                        onUpdateTextView(mIds.get(mPositionPrinter));
                        onUpdateRealTextView(mPositionPrinter + 1, mTotal);
                    }
                } else {
                    Toast.makeText(getContext(), "Debe detener el proceso de impresión.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnPausePrinter:
                // Tag 0: running, tag 1: paused
                if (Integer.valueOf(view.getTag().toString()) == 0) {
                    btnPausePrinter.setText("Reanudar");
                    servicePrinter.onUpdateStatusPrinter(3);
                    view.setTag(1);
                } else if (Integer.valueOf(view.getTag().toString()) == 1) {
                    btnPausePrinter.setText("Detener");
                    servicePrinter.onUpdateStatusPrinter(1);
                    view.setTag(0);
                }
                break;
        }

    }

    /**
     * Called by ServicePrinter. It changes views, so it has to run on the UI thread. Status codes
     * other than the four handled here are ignored.
     */
    @Override
    public void onPrinter(Integer aStatus, Integer aReal, String aMessageError) {
        // 2: progress, 0: finished, -1: error, 4: cancelled
        if (aStatus == 2) {
            // aReal is one-based, so it must lie between 1 and mTotal. For example, 3 shows "3 de
            // N", sets the position to 2 and displays mIds.get(2).
            onUpdateRealTextView(aReal, mTotal);
            mPositionPrinter = aReal - 1;
            onUpdateTextView(mIds.get(mPositionPrinter));
        } else if (aStatus == 0) {
            // Every terminal status closes the dialog and reports the outcome in a long toast;
            // aMessageError is only logged, for -1.
            dismiss();
            Toast.makeText(getContext(), "Impresión finalizada.", Toast.LENGTH_LONG).show();
        } else if (aStatus == -1) {
            Log.e("Error printer", aMessageError);
            dismiss();
            Toast.makeText(getContext(), "Error durante la impresión.", Toast.LENGTH_LONG).show();
        } else if (aStatus == 4) {
            dismiss();
            Toast.makeText(getContext(), "La impresión ha sido cancelada.", Toast.LENGTH_LONG).show();
        }
    }
}

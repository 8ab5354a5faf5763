/*
 * Lets the user print the orders whose ids arrive in the "ids" extra on a Bluetooth printer. It
 * lists the devices already paired with this phone; tapping one connects to it (off the main
 * thread), keeps the driver in BLUETOOTH_PRINTER, marks StaticValue.isPrinterConnected and opens
 * a PrinterDialog with the printer model chosen in the spinner. The screen closes when the dialog
 * does.
 */
package com.zalmerel.distributor.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnedor.hang.rtprinter.driver.HsBluetoothPrintDriver;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the paired devices and their list rows in one order so a tapped row position picks the
 * matching device; connection work runs on a background thread and all view updates return to the
 * main thread.
 */
public class BluetoothPrinterActivity extends BaseActivity {

    /**
     * Request code by which onActivityResult recognises the answer to the enable-Bluetooth prompt.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * The connected driver, read by ServicePrinter and PrintReceipt. Null until a printer was
     * connected here.
     */
    public static HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;

    /**
     * Positions match the type codes ServicePrinter understands: 0 MHT80, 1 Rongta RPP300,
     * 2 generic Bluetooth printer, 3 Rongta RPP300-E.
     */
    private static final String[] PRINTER_MODELS = {
            "MHT80", "Rongta RPP300", "Impresora Bluetooth", "Rongta RPP300-E"};

    /**
     * Order ids handed to PrinterDialog; never null after onCreate.
     */
    private ArrayList<String> ids;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Filled by showPairedDevices in the same order as the list rows, so a row position indexes it
     * directly.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();

    private TextView txtBluetoothStatus;
    private Spinner spnPrinterModel;
    private ListView listPairedDevices;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_printer);

        ids = getIntent().getStringArrayListExtra("ids");
        // A missing extra becomes an empty list rather than null.
        if (ids == null) ids = new ArrayList<>();

        txtBluetoothStatus = findViewById(R.id.txtBluetoothStatus);
        spnPrinterModel = findViewById(R.id.spnPrinterModel);
        listPairedDevices = findViewById(R.id.listPairedDevices);

        spnPrinterModel.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, PRINTER_MODELS));
        listPairedDevices.setOnItemClickListener((parent, view, position, id) -> connect(devices.get(position)));

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Null when the hardware has no Bluetooth; returning leaves the list empty, so connect can
        // never be reached.
        if (bluetoothAdapter == null) {
            txtBluetoothStatus.setText("Este dispositivo no tiene Bluetooth.");
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            txtBluetoothStatus.setText("Active el Bluetooth para ver las impresoras.");
            // The list is filled later, in onActivityResult, once the user has answered this
            // prompt.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            return;
        }
        showPairedDevices();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            // Checks the adapter state instead of resultCode; bluetoothAdapter is non-null here
            // because this request is only started after the null check.
            if (bluetoothAdapter.isEnabled()) {
                showPairedDevices();
            } else {
                txtBluetoothStatus.setText("El Bluetooth está apagado.");
            }
        }
    }

    private void showPairedDevices() {
        devices.clear();
        // getBondedDevices returns a set; copying it into the list fixes one order for both the
        // rows and the click lookup.
        devices.addAll(bluetoothAdapter.getBondedDevices());
        List<String> names = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            names.add(device.getName() + "\n" + device.getAddress());
        }
        listPairedDevices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        txtBluetoothStatus.setText(devices.isEmpty()
                ? "No hay impresoras vinculadas. Vincule la impresora en los ajustes de Bluetooth."
                : "Seleccione la impresora.");
    }

    private void connect(BluetoothDevice device) {
        showProgressBar("Conectando con " + device.getName());
        HsBluetoothPrintDriver driver = HsBluetoothPrintDriver.getInstance();
        // driver.connect blocks, so it runs off the main thread; runOnUiThread is needed because
        // onConnected touches views and shows a dialog.
        new Thread(() -> {
            boolean connected = driver.connect(device);
            runOnUiThread(() -> onConnected(driver, device, connected));
        }).start();
    }

    private void onConnected(HsBluetoothPrintDriver driver, BluetoothDevice device, boolean connected) {
        dismissProgressBar();
        // Written on failure too, so a failed attempt clears the flag.
        StaticValue.isPrinterConnected = connected;
        if (!connected) {
            txtBluetoothStatus.setText("No se pudo conectar con " + device.getName() + ".");
            return;
        }
        BLUETOOTH_PRINTER = driver;
        txtBluetoothStatus.setText("Conectado con " + device.getName() + ".");

        // The spinner position is the printer type code, so position 3 selects Rongta RPP300-E.
        PrinterDialog dialog = new PrinterDialog(this, BLUETOOTH_PRINTER, spnPrinterModel.getSelectedItemPosition(),
                ids, persistenceController, baseApplication.getSession());
        dialog.setOnDismissListener(d -> finish());
        dialog.show();
    }
}

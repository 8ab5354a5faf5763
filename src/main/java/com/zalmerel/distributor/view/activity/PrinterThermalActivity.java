/*
 * Lets the user pick how delivery receipts are printed: over Bluetooth or to a network printer
 * reached by host and port, with the choice stored under MODE_PRINTER_USE. onCreate fills the
 * bound views from Preferences and wires their listeners. The mode radio group and the paper-cut
 * box save their value at once, while host, port, characters per line and alignment are written
 * only when save() runs. The ping and test-print buttons hand the hostname text to PingRequestTask
 * or PrintNetworkTask after a short delay, together with the progressDialog inherited from
 * BaseActivity.
 */
package com.zalmerel.distributor.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.task.PingRequestTask;
import com.zalmerel.distributor.logic.task.PrintNetworkTask;
import com.zalmerel.distributor.logic.task.PrinterOptions;
import com.zalmerel.distributor.view.common.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The bound fields are filled by ButterKnife.bind in onCreate through
 * PrinterThermalActivity_ViewBinding, so they are null before that call and after unbind.
 */
public class PrinterThermalActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rbtBluetooth)
    RadioButton rbtBluetooth;
    /**
     * Despite its name, this group holds rbtBluetooth and rbtWifi, and its checked id selects the
     * print mode.
     */
    @BindView(R.id.rbgFontStyle)
    RadioGroup rbgFontStyle;
    @BindView(R.id.rbtWifi)
    RadioButton rbtWifi;
    @BindView(R.id.layoutFormWifi)
    LinearLayout layoutFormWifi;
    @BindView(R.id.chbPaperCut)
    CheckBox chbPaperCut;
    @BindView(R.id.btnPing)
    Button btnPing;
    @BindView(R.id.btnSaveIPAndPort)
    Button btnSaveIPAndPort;
    @BindView(R.id.btnPrintTest)
    Button btnPrintTest;
    @BindView(R.id.editHostname)
    EditText editHostname;
    @BindView(R.id.editPort)
    EditText editPort;
    @BindView(R.id.layoutCharPerLine)
    LinearLayout layoutCharPerLine;
    @BindView(R.id.editCharPerLine)
    EditText editCharPerLine;
    @BindView(R.id.layoutPort)
    LinearLayout layoutPort;
    @BindView(R.id.layoutHostname)
    LinearLayout layoutHostname;
    @BindView(R.id.btnDefault)
    Button btnDefault;
    @BindView(R.id.layoutTextAlignment)
    LinearLayout layoutTextAlignment;
    @BindView(R.id.rbtDefault)
    RadioButton rbtDefault;
    @BindView(R.id.rbtLeft)
    RadioButton rbtLeft;
    @BindView(R.id.rbtRight)
    RadioButton rbtRight;
    @BindView(R.id.rbgTextAlignment)
    RadioGroup rbgTextAlignment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_printer_thermal);

        // Must follow setContentView, because the binding looks the ids up in the window's view
        // tree; every line below uses the fields it fills.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorPrimaryInverse));
        getSupportActionBar().setTitle("Configuración de impresión");

        // 0 = bluetooth, 1 = wifi
        int mode = Preferences.getIntPreference(this, "MODE_PRINTER_USE", 0);

        // A stored value other than 0 or 1 matches no case, so the radio group and the row
        // visibility stay as the layout declares them.
        switch (mode) {
            case 0:
                rbgFontStyle.check(R.id.rbtBluetooth);
                showAndHiddenWifi(View.GONE);
                // Order matters: showAndHiddenWifi(GONE) also hides layoutCharPerLine and
                // layoutTextAlignment, and this call shows them again along with btnDefault.
                showAndHiddenBluetooth(View.VISIBLE);
                break;
            case 1:
                rbgFontStyle.check(R.id.rbtWifi);
                showAndHiddenWifi(View.VISIBLE);
                break;
        }

        // Registered after the initial check() above, so restoring the stored mode does not fire
        // the listener and rewrite the same preference.
        rbgFontStyle.setOnCheckedChangeListener((radioGroup, checkId) -> {

            switch (checkId) {
                case R.id.rbtBluetooth:
                    Preferences.saveIntPreference(PrinterThermalActivity.this, "MODE_PRINTER_USE", 0);
                    showAndHiddenWifi(View.GONE);
                    showAndHiddenBluetooth(View.VISIBLE);
                    break;
                case R.id.rbtWifi:
                    Preferences.saveIntPreference(PrinterThermalActivity.this, "MODE_PRINTER_USE", 1);
                    showAndHiddenWifi(View.VISIBLE);
                    // showAndHiddenWifi leaves btnDefault alone, so the Bluetooth-only reset
                    // button is hidden here.
                    btnDefault.setVisibility(View.GONE);
                    break;
            }
        });

        // Defaults to true when never saved, and the box is set before its listener exists, so
        // restoring it writes nothing; later toggles are saved at once, without save().
        chbPaperCut.setChecked(Preferences.getBooleanPreference(this, "PAPER_CUT", true));
        chbPaperCut.setOnCheckedChangeListener((compoundButton, b) -> {
            Preferences.saveBooleanPreference(this, "PAPER_CUT", b);
        });
        btnPing.setOnClickListener(view -> {
            pingAddress();
        });
        btnSaveIPAndPort.setOnClickListener(view -> {
            save();
        });

        btnPrintTest.setOnClickListener(view -> {
            printTest();
        });

        btnDefault.setOnClickListener(view -> {
            defaultBluetooth();
        });

        // Shows the stored values or the defaults; edits made here persist only through save().
        editHostname.setText(Preferences.getStringPreference(this, "PRINTER_ADDRESS", "192.168.1.88"));
        editPort.setText(Preferences.getStringPreference(this, "PRINTER_PORT", "9100"));
        editCharPerLine.setText(Preferences.getStringPreference(this, "CHAR_PER_LINE", "34"));

        // Only 0, 1 and 2 check a button; any other stored value leaves the alignment group as the
        // layout declares it.
        Integer textAlignment = Preferences.getIntPreference(this, "PRINTER_TEXT_ALIGNMENT", 0);

        if (textAlignment == 0) {
            rbgTextAlignment.check(R.id.rbtDefault);
        } else if (textAlignment == 1) {
            rbgTextAlignment.check(R.id.rbtLeft);
        } else if (textAlignment == 2) {
            rbgTextAlignment.check(R.id.rbtRight);
        }
    }

    /**
     * Resets the Bluetooth settings to 34 characters per line and alignment 0, clears
     * PRINTER_BLUETOOTH_SAVE_CHAR_PER_LINE and closes the screen. The other fields are not saved.
     */
    private void defaultBluetooth() {
        Preferences.saveBooleanPreference(PrinterThermalActivity.this, "PRINTER_BLUETOOTH_SAVE_CHAR_PER_LINE", false);

        if (editCharPerLine.getText().toString().isEmpty()) {

        }
        Preferences.saveStringPreference(PrinterThermalActivity.this, "CHAR_PER_LINE", "34");
        editCharPerLine.setText("34");
        Preferences.saveIntPreference(PrinterThermalActivity.this, "PRINTER_TEXT_ALIGNMENT", 0);
        finish();
    }

    /**
     * Shows or hides the network-only rows. layoutTextAlignment is always set to GONE whatever the
     * argument, so in Bluetooth mode showAndHiddenBluetooth must run afterwards to bring it back.
     */
    private void showAndHiddenWifi(int visibility) {
        layoutCharPerLine.setVisibility(visibility);
        layoutPort.setVisibility(visibility);
        layoutHostname.setVisibility(visibility);
        chbPaperCut.setVisibility(visibility);
        btnPing.setVisibility(visibility);
        btnPrintTest.setVisibility(visibility);
        layoutTextAlignment.setVisibility(View.GONE);
    }

    /**
     * layoutCharPerLine is shared with the network form, so whichever of the two methods runs last
     * decides whether it is shown.
     */
    private void showAndHiddenBluetooth(int visibility) {
        layoutCharPerLine.setVisibility(visibility);
        btnDefault.setVisibility(visibility);
        layoutTextAlignment.setVisibility(visibility);
    }

    /**
     * Builds a sample receipt with fixed text: each line is formatted by PrintNetworkTask.newText,
     * with PrinterOptions separators and bare CRLF blank lines in between. It is then sent to the
     * host and port currently typed, not the saved ones.
     */
    private void printTest() {
        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append(PrintNetworkTask.newText("COMPROBANTE DE ENTREGA" , this));
        stringBuffer.append(PrintNetworkTask.newText("No. #####-###" , this));
        stringBuffer.append(PrintNetworkTask.newText("Entregado por:" , this));
        stringBuffer.append(PrintNetworkTask.newText("Nombre:" , this));
        stringBuffer.append(PrintNetworkTask.newText("No. Ident.:" , this));
        stringBuffer.append(PrintNetworkTask.newText("Conformidad con la entrega: Si ___ No ___" , this));
        stringBuffer.append(PrintNetworkTask.newText("Firma del cliente:" , this));
        stringBuffer.append(new PrinterOptions().newLine());
        stringBuffer.append(new PrinterOptions().addLineSeparator());
        stringBuffer.append("\r\n");
        stringBuffer.append(new PrinterOptions().newLine());
        stringBuffer.append(PrintNetworkTask.newText("SISTEMA DE COMPRAS POR INTERNET" , this));
        stringBuffer.append(PrintNetworkTask.newText("COMPRAS DESDE EL EXTERIOR CON ENTREGA A DOMICILIO EN TODA CUBA" , this));
        stringBuffer.append("\r\n");
        stringBuffer.append(PrintNetworkTask.newText("VALE DE ENTREGA" , this));
        stringBuffer.append(PrintNetworkTask.newText("No. #####-###", this));

        stringBuffer.append("\r\n");
        stringBuffer.append(PrintNetworkTask.newText("REMITENTE: ###", this));
        // Both timestamps are the current time, formatted through android.text.format.DateFormat
        // with this pattern.
        stringBuffer.append(PrintNetworkTask.newText("Comprado: "+ DateFormat.format("dd/MMM/yyyy HH:mm:ss a", new Date()), this));
        stringBuffer.append(PrintNetworkTask.newText("Aprobado: "+ DateFormat.format("dd/MMM/yyyy HH:mm:ss a", new Date()), this));
        stringBuffer.append(PrintNetworkTask.newText("# orden de compra: ####", this));
        stringBuffer.append("\r\n");
        stringBuffer.append(PrintNetworkTask.newText("DESTINATARIO: ####", this));
        stringBuffer.append(PrintNetworkTask.newText("Dirección: ####", this));
        stringBuffer.append(PrintNetworkTask.newText("Teléfono: ####", this));
        stringBuffer.append(PrintNetworkTask.newText("Teléfono trabajo: ####", this));
        stringBuffer.append(PrintNetworkTask.newText("Celular: ####", this));
        stringBuffer.append(PrintNetworkTask.newText("No. Ident.: ###", this));
        stringBuffer.append(PrintNetworkTask.newText("Nombre alternativo: ####", this));
        stringBuffer.append("\r\n");
        stringBuffer.append(PrintNetworkTask.newText("PRODUCTOS", this));
        stringBuffer.append(PrintNetworkTask.newText("1 x Cerveza CRISTAL (24 latas de 355 ml c/u).", this));
        stringBuffer.append(PrintNetworkTask.newText("1 x Malta BUCANERO (24 latas de 355 ml c/u).", this));

        // The whole receipt goes into a single list entry rather than one entry per line.
        List<String> lines = new ArrayList<>();
        lines.add(stringBuffer.toString());

        // An empty port falls back to 9100, the same default save() uses; any other text must be
        // digits for Integer.parseInt below.
        String port = editPort.getText().toString().isEmpty() ? "9100" : editPort.getText().toString();

        showProgressBar("Impresión de prueba");
        progressDialog.setProgressSubTitle("");
        // Posted 500 ms later on a Handler created on the UI thread. The hostname is read when the
        // runnable runs, while the port string was captured above, before the delay.
        new Handler().postDelayed(() -> new PrintNetworkTask(
                PrinterThermalActivity.this,
                editHostname.getText().toString(),
                Integer.parseInt(port),
                lines,
                progressDialog,
                baseApplication.getSession()).execute(),
                500);
    }

    /**
     * Empty fields are stored as their defaults, for example a blank port becomes "9100" and a
     * blank width becomes "34". The alignment chosen in the radio group is kept only in Bluetooth
     * mode. In Wi-Fi mode it is forced to 0, so Wi-Fi with rbtRight checked stores 0.
     */
    private void save() {
        Preferences.saveStringPreference(PrinterThermalActivity.this, "PRINTER_ADDRESS", editHostname.getText().toString().isEmpty() ? "192.168.1.88" : editHostname.getText().toString());
        Preferences.saveStringPreference(PrinterThermalActivity.this, "PRINTER_PORT", editPort.getText().toString().isEmpty() ? "9100" : editPort.getText().toString());
        Preferences.saveStringPreference(PrinterThermalActivity.this, "CHAR_PER_LINE", editCharPerLine.getText().toString().isEmpty() ? "34" : editCharPerLine.getText().toString());
        // The flag is true only when Bluetooth is the selected mode at the moment of saving.
        if (rbtBluetooth.isChecked()) {
            Preferences.saveBooleanPreference(PrinterThermalActivity.this, "PRINTER_BLUETOOTH_SAVE_CHAR_PER_LINE", true);
        } else {
            Preferences.saveBooleanPreference(PrinterThermalActivity.this, "PRINTER_BLUETOOTH_SAVE_CHAR_PER_LINE", false);
        }

        if (rbtBluetooth.isChecked()) {
            // If no alignment button is checked, nothing is written and the previously stored
            // alignment stays.
            if (rbtDefault.isChecked()) {
                Preferences.saveIntPreference(PrinterThermalActivity.this, "PRINTER_TEXT_ALIGNMENT", 0);
            } else if (rbtLeft.isChecked()) {
                Preferences.saveIntPreference(PrinterThermalActivity.this, "PRINTER_TEXT_ALIGNMENT", 1);
            } else if (rbtRight.isChecked()) {
                Preferences.saveIntPreference(PrinterThermalActivity.this, "PRINTER_TEXT_ALIGNMENT", 2);
            }
        } else {
            Preferences.saveIntPreference(PrinterThermalActivity.this, "PRINTER_TEXT_ALIGNMENT", 0);
        }
        finish();
    }

    private void pingAddress() {
        // The title uses the hostname as it is now, but the task reads editHostname again when it
        // starts 1000 ms later.
        showProgressBar("Ping a " + editHostname.getText().toString());
        progressDialog.setProgressSubTitle("");
        new Handler().postDelayed(() -> new PingRequestTask(
                PrinterThermalActivity.this,
                editHostname.getText().toString(),
                progressDialog).execute(),
                1000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar back arrow closes the screen without save(), so text edits are dropped;
            // the mode and paper-cut choices were already stored by their listeners.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

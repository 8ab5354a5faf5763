/*
 * Runs a camera barcode scanner and handles each decoded code in one of two modes chosen by intent
 * extras. In simple mode the first non-empty code is returned to the caller in the "code" extra
 * with RESULT_OK, and the screen closes. Otherwise codes accumulate in mListCodes while the camera
 * keeps scanning. The camera starts in onResume and stops in onPause, and every handled scan plays
 * a beep through AudioPlayer.
 */
package com.zalmerel.distributor.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.Result;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.view.widget.AudioPlayer;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerBarActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    /**
     * Keys read from the launching intent. If the intent carries no extras at all, the field
     * defaults below stay in place.
     */
    public static final String TOTAL_SCANNER = "total.scanner";
    public static final String SCANNER_SIMPLE = "scanner.simple";
    public static final String SCANNER_CODE = "scanner.code";

    @BindView(R.id.scannerView)
    ZXingScannerView mScannerView;

    AudioPlayer audioPlayer = null;
    int mTotalScanner = 0;
    boolean mScannerSimple = false;
    String mScannerCode = "";


    ArrayList<String> mListCodes;

    public ScannerBarActivity() {
        mListCodes = new ArrayList<>();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        ButterKnife.bind(this);

        this.mScannerView.setAspectTolerance(0.5f);

        if (getIntent().getExtras() != null) {
            this.mTotalScanner = getIntent().getExtras().getInt(TOTAL_SCANNER);
            this.mScannerSimple = getIntent().getExtras().getBoolean(SCANNER_SIMPLE);
            this.mScannerCode = getIntent().getExtras().getString(SCANNER_CODE, "");
        }
        String ringtoneFileName ="ringtone/zxing_beep.ogg";
        this.audioPlayer = new AudioPlayer(ringtoneFileName, this);
        this.audioPlayer.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set again on every resume, before startCamera, so decoded results reach
        // handleResult.
        mScannerView.setResultHandler(this);

        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {

        onValueScanner(rawResult.getText(), rawResult.getBarcodeFormat().toString());

        // resumeCameraPreview restarts decoding after a result so scanning continues for further
        // codes. It also runs in simple mode after finish has been requested.
        mScannerView.resumeCameraPreview(this);
        audioPlayer.playAudio();
    }

    private void onValueScanner(String aCode, String CodeFormat) {

        Log.e("ScannerBarActivity",aCode);
        Log.e("ScannerBarActivity",CodeFormat);

        if (!mScannerSimple) {

            // When a SCANNER_CODE value was supplied, each code is accepted once and a repeat is
            // rejected with a toast. Without it every scan is appended, duplicates included:
            // scanning X twice yields [X, X].
            if (!mScannerCode.isEmpty()) {
                 if (this.mListCodes.indexOf(aCode) == -1) {
                     this.mListCodes.add(aCode);
                 } else {
                     Toast.makeText(this, R.string.invalid_barcode, Toast.LENGTH_SHORT).show();
                 }
            } else {
                this.mListCodes.add(aCode);
            }

        } else {
            // An empty code in simple mode closes the screen with RESULT_CANCELED and no "code"
            // extra.
            if (!aCode.isEmpty()) {

                Intent returnIntent = new Intent();
                returnIntent.putExtra("code",aCode);
                setResult(RESULT_OK,returnIntent);
                finish();

            } else {
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        }
    }
}

/*
 * Presents a bottom-sheet settings panel with links that open other screens, two pairs of mutually
 * exclusive radio choices kept as boolean preferences, a collapsible form for saving a Nauta
 * username and password, and an update notice. setupDialog inflates the layout, binds the views,
 * attaches every listener, restores state from preferences and only then sets the dialog's content
 * view. The listeners are fields that reference bound views, so they work only after binding has
 * run. Each choice listener sets both radio buttons by hand and writes its preference at once,
 * keeping the stored value and the screen in step. Navigation listeners start their activity and
 * then dismiss the sheet.
 */
package com.zalmerel.distributor.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.persistence.domain.Apk;
import com.zalmerel.distributor.view.activity.PDFPrinterActivity;
import com.zalmerel.distributor.view.activity.PrinterThermalActivity;
import com.zalmerel.distributor.view.activity.other.AboutActivity;
import com.zalmerel.distributor.view.activity.other.ApkActivity;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;

import java.lang.reflect.Type;

/**
 * Builds its content inside the dialog supplied by BottomSheetDialogFragment, so all layout setup
 * happens in setupDialog rather than in onCreateView.
 */
public class AppSettingBottomSheet extends BottomSheetDialogFragment {
    public static final String TAG = "AppSettingBottomSheet";

    /**
     * ButterKnife assigns these fields directly from the binding class in the same package, which
     * is why none of them can be private.
     */
    @BindView(R.id.btnApkSetting) LinearLayout btnApkSetting;
    @BindView(R.id.txtUpdateVersion) TextView txtUpdateVersion;
    @BindView(R.id.btnAboutApp) LinearLayout btnAboutApp;
    @BindView(R.id.btnActionRequestWifiAndMobileDate) LinearLayout btnActionRequestWifiAndMobileDate;
    @BindView(R.id.radiobuttonWifiAndMobileData) RadioButton radiobuttonWifiAndMobileData;
    @BindView(R.id.btnActionRequestNauta) LinearLayout btnActionRequestNauta;
    @BindView(R.id.radiobuttonNauta) RadioButton radiobuttonNauta;
    @BindView(R.id.layoutNauta) LinearLayout layoutNauta;
    @BindView(R.id.swipeNauta) ImageView swipeNauta;
    @BindView(R.id.layoutFrmNauta) LinearLayout layoutFrmNauta;
    @BindView(R.id.saveAccountNauta) Button saveAccountNauta;
    @BindView(R.id.passwordEdit) EditText passwordEdit;
    @BindView(R.id.usernameEdit) EditText usernameEdit;
    @BindView(R.id.usernameLabel) TextInputLayout usernameLabel;
    @BindView(R.id.passwordLabel) TextInputLayout passwordLabel;
    @BindView(R.id.btnPDFPrinter) LinearLayout btnPDFPrinter;
    @BindView(R.id.btnPrinter) LinearLayout btnPrinter;
    @BindView(R.id.btnActionRequestGroupDispatch) LinearLayout btnActionRequestGroupDispatch;
    @BindView(R.id.radiobuttonGroupDispatch) RadioButton radiobuttonGroupDispatch;
    @BindView(R.id.btnActionGroupDate) LinearLayout btnActionGroupDate;
    @BindView(R.id.radiobuttonGroupDate) RadioButton radiobuttonGroupDate;

    private Bundle bundle = null;

    /**
     * Attaches the caller's bundle as fragment arguments, which survive fragment recreation and
     * are read back in setupDialog through getArguments.
     */
    public static AppSettingBottomSheet newInstance(Bundle bundle) {
        AppSettingBottomSheet categoryBottomSheet = new AppSettingBottomSheet();
        categoryBottomSheet.setArguments(bundle);

        return categoryBottomSheet;
    }

    /**
     * Dismisses the fragment once the sheet reaches the hidden state; every other state change and
     * any slide movement is ignored.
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

    private void readArguments(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Adds the fragment with a plain transaction; commit throws IllegalStateException once the
     * host has saved its state, and that case is only logged, so the sheet simply does not appear.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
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

        readArguments(getArguments());

        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_app_setting, null);
        // Binding has to come before any listener or setText below, since all of them use the
        // injected fields; a missing view id makes the binding throw here.
        ButterKnife.bind(this, contentView);

        btnApkSetting.setOnClickListener(onClickApkListener);
        btnAboutApp.setOnClickListener(onClickAboutListener);

        // The row and its radio button share one listener, so a tap on either one has the same
        // effect.
        btnActionRequestWifiAndMobileDate.setOnClickListener(requestWifiAndMobileOnClickListener);
        radiobuttonWifiAndMobileData.setOnClickListener(requestWifiAndMobileOnClickListener);
        btnActionRequestNauta.setOnClickListener(requestNautaOnClickListener);
        radiobuttonNauta.setOnClickListener(requestNautaOnClickListener);

        btnActionRequestGroupDispatch.setOnClickListener(groupDispatchOnClickListener);
        radiobuttonGroupDispatch.setOnClickListener(groupDispatchOnClickListener);
        btnActionGroupDate.setOnClickListener(groupDateOnClickListener);
        radiobuttonGroupDate.setOnClickListener(groupDateOnClickListener);

        saveAccountNauta.setOnClickListener(saveAccountAautaListener);

        btnPDFPrinter.setOnClickListener(pdfPrinterClickListener);
        layoutNauta.setOnClickListener(nautaListerner);
        btnPrinter.setOnClickListener(printerClickListener);

        // pair.first fills the username field and pair.second the password, matching the argument
        // order the save handler passes to setNauta.
        Pair<String, String> pair = Utils.getNauta(getContext());
        usernameEdit.setText(pair.first);
        passwordEdit.setText(pair.second);

        // Only a true value changes the radios; false, which is also the result for a missing key,
        // leaves the layout's initial checked state untouched.
        Boolean byNauta = Preferences.getBooleanPreference(getContext(), "REQUEST_BY_NAUTA", false);

        if (byNauta){
            radiobuttonNauta.setChecked(true);
            radiobuttonWifiAndMobileData.setChecked(false);
        }

        // Same pattern: the date option is checked only when VIEW_ORDER_GROUP is true.
        Boolean orderGroup = Preferences.getBooleanPreference(getContext(), "VIEW_ORDER_GROUP", false);

        if (orderGroup){
            radiobuttonGroupDate.setChecked(true);
            radiobuttonGroupDispatch.setChecked(false);
        }

        // Runs before setContentView, so the update label is already filled in when the sheet
        // first appears.
        initUpdateVersion();

        dialog.setContentView(contentView);
    }


    /**
     * Shows the update label when the cached server settings JSON describes an Apk with a higher
     * version than the installed one; an empty setting does nothing, and JSON that fails to parse
     * is logged and ignored.
     */
    private void initUpdateVersion(){
        // The installed version is a literal here rather than being read from the package.
        String versionInstalled = "2.1.58";
        String settingServer = Preferences.getStringPreference(getContext(), "SERVER_SETTING", "");
        if (!settingServer.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<Apk>() {
            }.getType();
            try {
                Apk details = gson.fromJson(settingServer, type);
                String versionNew = details.version;
                // Versions are compared as integers after removing the dots
                versionInstalled = versionInstalled.replace(".", "");
                versionNew = versionNew.replace(".", "");

                // Example: installed 2.1.58 becomes 2158, and a server version 2.1.60 becomes
                // 2160, which is larger, so the label shows the available text followed by the
                // dotted 2.1.60.
                if (Integer.valueOf(versionNew) > Integer.valueOf(versionInstalled)) {
                    txtUpdateVersion.setText(getString(R.string.avilable) + details.version);
                    txtUpdateVersion.setVisibility(View.VISIBLE);
                }

            } catch (JsonSyntaxException e) {
                Log.e(AppSettingBottomSheet.class.getName() + " - initUpdateVersion", e.toString());
            }
        }
    }

    /**
     * Each navigation listener starts its activity from the clicked view's context and then
     * dismisses the sheet so it does not stay open behind the new screen.
     */
    private View.OnClickListener pdfPrinterClickListener = v -> {
        Intent i = new Intent(v.getContext(), PDFPrinterActivity.class);

        startActivity(i);

        this.dismiss();
    };

    private View.OnClickListener printerClickListener = v -> {
        Intent i = new Intent(v.getContext(), PrinterThermalActivity.class);

        startActivity(i);

        this.dismiss();
    };

    private View.OnClickListener onClickApkListener = v -> {
        Intent i = new Intent(v.getContext(), ApkActivity.class);

        startActivity(i);

        this.dismiss();
    };

    private View.OnClickListener onClickAboutListener = v -> {
        Intent i = new Intent(v.getContext(), AboutActivity.class);

        startActivity(i);

        this.dismiss();
    };

    /**
     * Sets both buttons explicitly, then stores false under REQUEST_BY_NAUTA, the key setupDialog
     * reads to restore this choice.
     */
    private View.OnClickListener requestWifiAndMobileOnClickListener = v -> {
        radiobuttonWifiAndMobileData.setChecked(true);
        radiobuttonNauta.setChecked(false);

        Preferences.saveBooleanPreference(getContext(), "REQUEST_BY_NAUTA", false);
    };

    /**
     * Mirrors the listener above: Nauta becomes checked and true is stored.
     */
    private View.OnClickListener requestNautaOnClickListener = v -> {
        radiobuttonWifiAndMobileData.setChecked(false);
        radiobuttonNauta.setChecked(true);

        Preferences.saveBooleanPreference(getContext(), "REQUEST_BY_NAUTA", true);
    };

    /**
     * A false VIEW_ORDER_GROUP stands for the dispatch option; setupDialog switches to the date
     * option only when the stored value is true.
     */
    private View.OnClickListener groupDispatchOnClickListener = v -> {
        radiobuttonGroupDispatch.setChecked(true);
        radiobuttonGroupDate.setChecked(false);

        Preferences.saveBooleanPreference(getContext(), "VIEW_ORDER_GROUP", false);
    };

    private View.OnClickListener groupDateOnClickListener = v -> {
        radiobuttonGroupDispatch.setChecked(false);
        radiobuttonGroupDate.setChecked(true);

        Preferences.saveBooleanPreference(getContext(), "VIEW_ORDER_GROUP", true);
    };

    /**
     * Toggles the form between GONE and VISIBLE and swaps the arrow icon to match; a form left
     * INVISIBLE would count as shown and be hidden.
     */
    private View.OnClickListener nautaListerner = v -> {
        if(layoutFrmNauta.getVisibility() == View.GONE){
            layoutFrmNauta.setVisibility(View.VISIBLE);
            swipeNauta.setImageResource(R.drawable.ic_expand_less_black_24dp);
        }else{
            layoutFrmNauta.setVisibility(View.GONE);
            swipeNauta.setImageResource(R.drawable.ic_expand_more_black_24dp);
        }
    };


    /**
     * Checks run in order: empty username, empty password, then email format of the username, and
     * the first failure returns before anything is saved. On success the pair is stored, the form
     * collapses with its arrow reset, and the sheet closes.
     */
    private View.OnClickListener saveAccountAautaListener = v -> {
        if (Utils.isEmpty(usernameEdit, usernameLabel, getString(R.string.required_field))) {
            return;
        }

        if (Utils.isEmpty(passwordEdit, passwordLabel, getString(R.string.required_field))) {
            return;
        }

        if (!Utils.isValidEmail(usernameEdit.getText().toString())) {
            // Only the email check sets the error on the label itself and moves focus to it.
            usernameLabel.setError(getContext().getResources().getString(R.string.invalid_email));
            usernameLabel.requestFocus();
            return;
        }

        Utils.setNauta(getContext(),usernameEdit.getText().toString(), passwordEdit.getText().toString());

        layoutFrmNauta.setVisibility(View.GONE);
        swipeNauta.setImageResource(R.drawable.ic_expand_more_black_24dp);

        this.dismiss();
    };

}

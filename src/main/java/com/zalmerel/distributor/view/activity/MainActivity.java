/*
 * Runs the main dashboard for a logged-in distributor and routes every menu, drawer and button
 * action to its target screen or dialog. onCreate picks a layout from the session's roles and
 * wires the listeners. onResume starts location tracking, runs a string of one-time and per-resume
 * checks, and after a one-second delay calls init, which rebuilds the account spinner and
 * refreshes the dashboard counters. A manual sync is a chain of asynchronous service calls, each
 * started from the previous callback: balance, then remittances, then order states, then assigned
 * orders, then recent orders. The final callback writes the sync date and redraws the dashboard.
 * Every step reads the current session from baseApplication rather than holding its own copy.
 */
package com.zalmerel.distributor.view.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.common.BaseApplication;
import com.zalmerel.distributor.logic.impl.IApplicationCallback;
import com.zalmerel.distributor.logic.services.ApkService;
import com.zalmerel.distributor.logic.services.ConfirmOrderService;
import com.zalmerel.distributor.logic.services.ForegroundLocationService;
import com.zalmerel.distributor.logic.services.Job.ApkJobService;
import com.zalmerel.distributor.logic.services.Job.ConfirmOrderJobService;
import com.zalmerel.distributor.logic.services.Job.GPSUploadJobService;
import com.zalmerel.distributor.logic.services.GPSUploadService;
import com.zalmerel.distributor.logic.task.ExportSummaryProductTask;
import com.zalmerel.distributor.persistence.domain.Apk;
import com.zalmerel.distributor.persistence.domain.DOrderIds;
import com.zalmerel.distributor.persistence.domain.DResultSummary;
import com.zalmerel.distributor.persistence.domain.DateRange;
import com.zalmerel.distributor.persistence.domain.EmailMessage;
import com.zalmerel.distributor.persistence.entities.EBank;
import com.zalmerel.distributor.persistence.entities.EDistributor;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.view.activity.bank.BalanceActivity;
import com.zalmerel.distributor.view.activity.map.ActivityMap;
import com.zalmerel.distributor.view.activity.order.DispatchActivity;
import com.zalmerel.distributor.view.activity.order.NotificationActivity;
import com.zalmerel.distributor.view.activity.order.ShippingOrderActivity;
import com.zalmerel.distributor.view.activity.order.ViewReportActivity;
import com.zalmerel.distributor.view.activity.other.ApkActivity;
import com.zalmerel.distributor.view.activity.other.FeedbackActivity;
import com.zalmerel.distributor.view.activity.remittance.RemittanceActivity;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.fragment.AppSettingBottomSheet;
import com.zalmerel.distributor.view.impl.IOnclick;
import com.zalmerel.distributor.view.widget.MailProgressBarDialog;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity {

    @BindView(R.id.textEndDate)
    TextView textEndDate;
    @BindView(R.id.txtTotalShippingOrder)
    TextView txtTotalShippingOrder;
    @BindView(R.id.txtTotalRemesas)
    TextView txtTotalRemesas;
    @BindView(R.id.txtBalance)
    TextView txtBalance;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.nav_view)
    NavigationView navigationView;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;

    @BindView(R.id.btnShippingOrder)
    Button btnShippingOrder;
    @BindView(R.id.btnRemesas)
    Button btnRemesas;
    @BindView(R.id.btnBalance)
    Button btnBalance;
    @BindView(R.id.btnPendingConfirm)
    Button btnPendingConfirm;

    @BindView(R.id.txtPendingConfirm)
    TextView txtPendingConfirm;

    @BindView(R.id.btnMap)
    Button btnMap;

    TextView txtProviderName;

    private TextView txtViewCount;

    /**
     * Keys of the launching Intent's extras that onCreate reads to prefill the dashboard before
     * init recomputes the same values from storage.
     */
    public static final String LAST_SYNC_UP = "LAST_SYNC_UP";
    public static final String BALANCE = "BALANCE";
    public static final String DELIVERY_VOUCHER = "DELIVERY_VOUCHER";
    public static final String REMITTANCE = "REMITTANCE";

    /**
     * Lives in the navigation drawer header; it is looked up by hand in onCreate because
     * ButterKnife only binds views in the content layout.
     */
    Spinner spinnerMultiplAccount;
    /**
     * Index of the account whose session is current; init sets it and the spinner listener
     * compares against it to detect a real change.
     */
    int position = 0;
    /**
     * Stays false until the spinner's first selection callback, so the callback fired by
     * setAdapter/setSelection in init does not switch sessions.
     */
    boolean accountSelected = false;
    private AdapterView.OnItemSelectedListener accountsItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // A switch needs both a prior callback and a new index; re-selecting the current
            // account or the automatic first callback does nothing.
            if (accountSelected && position != pos) {
                position = pos;
                String email = (String) ((ArrayAdapter) parent.getAdapter()).getItem(position);
                // Makes the chosen email the active session, then restarts this activity in a
                // fresh task so every screen is rebuilt against the new account.
                IDistributor provider = baseApplication.switchSession(email);
                Log.e("onItemSelected", "" + provider.getId());
                Log.e("onItemSelected", "" + provider.getEmail());
                drawer.closeDrawers();
                Intent ii = new Intent(MainActivity.this, MainActivity.class);
                ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(ii);
            }
            accountSelected = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Casts the incoming item to a map of order-status parameters and hands it to showOrderStatus
     * with a callback that does nothing.
     */
    private IOnclick clickListener = item -> {
        HashMap<String, Object> param = (HashMap<String, Object>) item;
        showOrderStatus(param, new IOnclick() {
            @Override
            public void onClick(Object object) {

            }
        });
    };

    /**
     * Closes the drawer first, then maps each menu id to its screen; the action constants from
     * Utils tell the target activity which list to show. Unknown ids are ignored but still
     * reported as handled by returning true.
     */
    private NavigationView.OnNavigationItemSelectedListener navigationListener = item -> {
        drawer.closeDrawers();
        switch (item.getItemId()) {
            case R.id.nav_shipping_order:
                startShippingOrder(Utils.ASSIGNED_ORDER);
                break;
            case R.id.nav_shipping_order_history:
                startShippingOrder(Utils.ORDER_HISTORY);
                break;
            case R.id.nav_remittance_history:
                startRemittances(Utils.REMITTANCE_HISTORY);
                break;
            case R.id.nav_start_session:
                startActivityLogin();
                break;
            case R.id.nav_new_remittances:
                startRemittances(Utils.UNASSIGNED_REMITTANCE);
                break;
            case R.id.nav_assigned_remittances:
                startRemittances(Utils.ASSIGNED_REMITTANCE);
                break;
            case R.id.nav_remittances_confirm:
                startRemittances(Utils.CONFIRMED_REMITTANCE);
                break;
            case R.id.nav_shipping_confirm_order:
                startShippingOrder(Utils.CONFIRM_ORDER);
                break;
            case R.id.nav_order_status:
                showFormOrderStatus(clickListener);
                break;
            case R.id.nav_close_session:
                startClosedSession();
                break;
            case R.id.nav_balance:
                startBalance(0);
                break;
            // Both balance entries open BalanceActivity and differ only in the int passed as its
            // "Action" extra, 0 here and 999 for history.
            case R.id.nav_balance_history:
                startBalance(999);
                break;
            case R.id.nav_feedback:
                feedback();
                break;
            case R.id.nav_export_order_dispatch:
                exportOrderDispatch();
                break;
            default:
                break;
        }
        return true;
    };

    /**
     * The dashboard buttons reuse the same entry points as the drawer items, with the
     * assigned-orders, assigned-remittances and balance-0 actions.
     */
    private View.OnClickListener onClickShippingOrderListener = v -> startShippingOrder(Utils.ASSIGNED_ORDER);
    private View.OnClickListener onClickRemittanceListener = v -> startRemittances(Utils.ASSIGNED_REMITTANCE);
    private View.OnClickListener onClickBalanceListener = v -> startBalance(0);

    private View.OnClickListener onClickMapListener = view -> {
        Intent intent = new Intent(this, ActivityMap.class);
        startActivity(intent);
    };

    private View.OnClickListener pendingClickListener = view -> {
        Intent intent = new Intent(this, PendingActivity.class);
        startActivity(intent);
    };


    /**
     * Only asks when fine location is not yet granted, using request code 1; no result callback is
     * handled here, so the outcome is only checked later when onResume tests the GPS provider.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.

                new AlertDialog.Builder(this, R.style.MyDialogTheme)
                        .setTitle(getString(R.string.string_30))
                        .setMessage(getString(R.string.string_31))
                        .setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1)).create().show();

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkLocationPermission();

        // The layout depends on which roles the session holds: both roles, delivery only, or
        // remittance only. ButterKnife.bind below must run after setContentView so the bound
        // fields point into the chosen layout.
        IDistributor distributor = baseApplication.getSession();
        if (distributor.getDistributor() != null && distributor.getRemittanceDistributor() != null) {
            setContentView(R.layout.activity_main);
        } else if (distributor.getDistributor() != null && distributor.getRemittanceDistributor() == null) {
            setContentView(R.layout.activity_main_distributor);
        } else if (distributor.getDistributor() == null && distributor.getRemittanceDistributor() != null) {
            setContentView(R.layout.activity_main_remittance);
        }
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.setHomeAsUpIndicator(R.drawable.ic_menu_black_24dp);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(navigationListener);

        btnShippingOrder.setOnClickListener(onClickShippingOrderListener);
        btnRemesas.setOnClickListener(onClickRemittanceListener);
        btnBalance.setOnClickListener(onClickBalanceListener);
        btnMap.setOnClickListener(onClickMapListener);
        btnPendingConfirm.setOnClickListener(pendingClickListener);

        // The header shows the session name, or an empty string when no session is loaded.
        txtProviderName = navigationView.getHeaderView(0).findViewById(R.id.txtProviderName);
        txtProviderName.setText(baseApplication.getSession() != null ? baseApplication.getSession().getName() : "");

        spinnerMultiplAccount = navigationView.getHeaderView(0).findViewById(R.id.spinnerMultiplAccount);
        // Placeholder text so the label is never blank; the Intent extras or initDashboard replace
        // it later.
        textEndDate.setText(getString(R.string.last_sync_up) + " --/--/----");

        // Each value falls back to a default when its key is absent; the balance is formatted
        // through Utils.getFormatDouble and prefixed with "$".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            textEndDate.setText(bundle.containsKey(LAST_SYNC_UP) ? bundle.getString(LAST_SYNC_UP) : textEndDate.getText().toString());
            txtBalance.setText(bundle.containsKey(BALANCE) ? "$" + Utils.getFormatDouble(bundle.getDouble(BALANCE)) : "$0.0");
            txtTotalRemesas.setText(bundle.containsKey(REMITTANCE) ? String.valueOf(bundle.getLong(REMITTANCE)) : "0");
            txtTotalShippingOrder.setText(bundle.containsKey(DELIVERY_VOUCHER) ? String.valueOf(bundle.getLong(DELIVERY_VOUCHER)) : "0");
        }

        // Runs one second after creation on the main thread's handler, giving the activity time to
        // finish setting up first.
        new Handler().postDelayed(() -> {
            baseApplication.applicationDevice();
        }, 1000);

        Log.e(MainActivity.class.getName(), Utils.getVersionApp(this));
        // The forced-sync dialog appears only when the installed version string is exactly "2089"
        // and the VERSION_2089 flag has not been saved, so it shows at most until the user accepts
        // once.
        if ("2089".equals(Utils.getVersionApp(this)) && !Preferences.getBooleanPreference(this, "VERSION_2089", false)) {
            showDialogSync();
        }
    }

    /**
     * The dialog cannot be dismissed with back or an outside tap; its only button saves the
     * VERSION_2089 flag before starting onSync, so the prompt does not return.
     */
    private void showDialogSync() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name))
                .setIcon(R.drawable.ic_app_logo);
        builder.setCancelable(false);
        builder.setMessage("Esta versión requiere que sincronice sus órdenes.");
        builder.setPositiveButton("Sincronizar", (dialog, id) -> {
            Preferences.saveBooleanPreference(this, "VERSION_2089", true);
            onSync();
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Checks only the GPS provider; when it is off it shows the settings prompt and returns false,
     * so callers skip anything that needs a position.
     */
    public boolean locationEnabledCheck() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
            return false;
        }
        return true;
    }

    /**
     * "Si" opens the system location settings and "No" just cancels; neither choice retries the
     * check, which happens again on the next onResume.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Tu GPS parece deshabilitado, deseas habilitarlo?.")
                .setCancelable(false)
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Starts ForegroundLocationService only when GPS is on; this runs before super.onResume, so
     * the GPS dialog can appear on every return to the screen.
     */
    @Override
    protected void onResume() {
        if (locationEnabledCheck()) {
            Intent intent = new Intent(this, ForegroundLocationService.class);
            startService(intent);
        }

        super.onResume();
        // init is delayed by one second and runs on the main thread; the version, update and GPX
        // checks below do not wait for it.
        new Handler().postDelayed(() -> {
            init();
        }, 1000);

        checkingAppVersion();
        checkingAppUpdate();
        syncGPX();

        // When the INITIAL_BALANCE flag is already true, the stored session is marked as having
        // its initial balance and reloaded. The flag is saved as true again, so this block repeats
        // on every resume once set.
        if (Preferences.getBooleanPreference(getBaseContext(), "INITIAL_BALANCE", false)) {
            EDistributor eDistributor = persistenceController.getSessionRepository().getSession(baseApplication.getSession().getEmail());
            eDistributor.setStatuSaldoInicial(1);
            persistenceController.getSessionRepository().update(eDistributor);
            baseApplication.reloadSession();
            Preferences.saveBooleanPreference(getBaseContext(), "INITIAL_BALANCE", true);
        }

        // Remittance users with initial-balance status 0 are asked for a starting balance; after
        // the dialog sets the status to 1 the check fails and the dialog stops appearing.
        if (baseApplication.getSession().getRemittanceDistributor() != null && baseApplication.getSession().getStatuSaldoInicial() == 0) {
            OnInitialBalance();
        }

        // One-time fetch of the remittance users. The flag is saved in the callback whatever
        // success is, so a failed first call is not retried on later resumes.
        if (!Preferences.getBooleanPreference(getBaseContext(), "INIT_DEFAULT_REMITTANCES_USER", false)) {
            String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
            serviceController.getRemittanceService().getRemittancesUserService((success, result) -> {
                Preferences.saveBooleanPreference(getBaseContext(), "INIT_DEFAULT_REMITTANCES_USER", true);
                Log.e(BalanceActivity.class.getName(), "OnSyncRemittancesUser: " + result.get("message"));
            }, token);
        }

        OnLogChecking();
    }

    /**
     * Deletes old files from the app's external "Logs" folder. Each file's name without ".logs" is
     * read as a yyyyMMdd number and compared with today's number.
     */
    private void OnLogChecking() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String currentDate = sdf.format(new Date());
        File[] files = getExternalFilesDir("Logs").listFiles();
        for (File inFile : files) {
            if (inFile.getAbsolutePath().endsWith(".logs")) {
                // Takes the last path segment as the file name, then strips the extension to leave
                // the number part.
                String[] token = inFile.getAbsolutePath().split("/");
                String part = token[token.length - 1].replace(".logs", "");
                Log.e(MainActivity.class.getName(), part);

                // Names that are not numbers throw NumberFormatException and are left alone by the
                // empty catch.
                try {
                    Long number = Long.valueOf(part);
                    Long currentNumber = Long.valueOf(currentDate);
                    Log.e(MainActivity.class.getName(), "Number: " + (number + 5) + " CurrentNumber: " + currentNumber);
                    // The cutoff is the plain numeric sum, not a calendar calculation. If today's
                    // number is T, a file named T-5 is kept (T-5+5 is not below T) and one named
                    // T-6 is deleted.
                    if (number + 5 < currentNumber) {
                        Log.e(MainActivity.class.getName(), "Eliminado: " + inFile.getAbsolutePath());
                        inFile.delete();
                    }
                } catch (NumberFormatException e) {

                }
            }
        }

    }

    /**
     * Asks a remittance user for a starting balance in a dialog that cannot be cancelled; the OK
     * handler does all the storage work.
     */
    private void OnInitialBalance() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Ingresa tu balance inicial:")
                .setIcon(R.drawable.ic_app_logo);

        builder.setView(R.layout.edit_initial_balance);
        // AlertDialog buttons close the dialog on click, so empty or non-numeric input closes it
        // without saving; the status stays 0 and onResume shows the dialog again next time.
        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            EditText editText = ((Dialog) dialog).findViewById(R.id.editText);
            String initial = editText.getText().toString();
            Double amount = null;
            try {
                amount = Double.valueOf(initial);
            } catch (NumberFormatException ignored) {
            }
            if (amount != null) {
                // Earlier bank operations for this user are wiped first, so the new entry becomes
                // the only record and the starting point of the balance history.
                persistenceController.getBankRepository().delAllBankOperation(baseApplication.getSession().getEmail());
                Log.e(MainActivity.class.getName(), "Balance Inicial: " + initial);
                // The entry records a move from 0.0 to the entered amount, with operation type and
                // type both 1 and an empty email field.
                EBank eBank = new EBank();
                eBank.setAmount(amount);
                eBank.setCreated(new Date());
                eBank.setEmail("");
                eBank.setEndAmount(amount);
                eBank.setMessage("Saldo inicial");
                eBank.setStartAmount(0.0);
                eBank.setUser(baseApplication.getSession().getEmail());
                eBank.setOperationType(1);
                eBank.setType(1);
                persistenceController.getBankRepository().create(eBank);

                // Setting the stored status to 1 and reloading the session keeps onResume from
                // asking again.
                EDistributor eDistributor = persistenceController.getSessionRepository().getSession(baseApplication.getSession().getEmail());
                eDistributor.setStatuSaldoInicial(1);
                persistenceController.getSessionRepository().update(eDistributor);
                baseApplication.reloadSession();

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }

            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    private void syncGPX() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent jobIntent = new Intent(this, GPSUploadJobService.class);
            GPSUploadJobService.enqueueWork(this, jobIntent);
        } else {
            Intent intent = new Intent(this, GPSUploadService.class);
            startService(intent);
        }
    }

    /**
     * Since Android O, background work has to go through ApkJobService.enqueueWork; older versions
     * start ApkService directly.
     */
    private void checkingAppUpdate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent jobIntent = new Intent(this, ApkJobService.class);
            ApkJobService.enqueueWork(this, jobIntent);
            ConfirmOrderJobService.enqueueWork(this, new Intent(this, ConfirmOrderJobService.class));
        } else {
            Intent intent = new Intent(this, ApkService.class);
            startService(intent);
            startService(new Intent(this, ConfirmOrderService.class));
        }
    }

    /**
     * Compares a fixed installed version with the one from the cached SERVER_SETTING JSON. Nothing
     * is checked when no setting has been stored.
     */
    private void checkingAppVersion() {
        String versionInstalled = "2.1.58";
        String settingServer = Preferences.getStringPreference(getBaseContext(), "SERVER_SETTING", "");
        if (!settingServer.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<Apk>() {
            }.getType();
            try {
                Apk details = gson.fromJson(settingServer, type);
                String versionNew = details.version;
                // Dots are removed and the digits compared as integers: "2.1.58" becomes 2158, a
                // server "2.1.59" becomes 2159, and 2159 > 2158 shows the update snackbar.
                versionInstalled = versionInstalled.replace(".", "");
                versionNew = versionNew.replace(".", "");

                if (Integer.valueOf(versionNew) > Integer.valueOf(versionInstalled)) {

                    // The snackbar's "Actualizar" action opens ApkActivity; the message shows the
                    // server version with its dots intact.
                    showSnackbarListener(toolbar, getString(R.string.version_available) + details.version.toString(), "Actualizar", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MainActivity.this, ApkActivity.class);
                            startActivity(intent);
                        }
                    });

                }
            } catch (JsonSyntaxException e) {
                Log.e(MainActivity.class.getName(), "checkingAppVersion: " + e.toString());
            }

        }
    }

    /**
     * Rebuilds the account spinner from every open session and then refreshes the dashboard; when
     * no session is open it closes this screen and opens login.
     */
    private void init() {

        List<EDistributor> providers = persistenceController.getSessionRepository().sessionOpened();

        List<String> accounts = new ArrayList<>();
        for (int i = 0; i < providers.size(); i++) {
            IDistributor session = baseApplication.getSession();
            IDistributor p = providers.get(i);
            // When a session is current, the matching account's index becomes the selection;
            // otherwise the provider at that index is stored as the session id and the session is
            // reloaded.
            if (session != null) {
                if (p.getId().equals(session.getId())) {
                    position = i;
                }
            } else {
                Utils.setSessionId(p.getId(), this);
                baseApplication.reloadSession();
                position = i;
            }
            accounts.add(p.getEmail());
        }

        // The adapter items are the account emails, in the same order as the sessions, so a
        // spinner index is also a session index for the selection listener.
        ArrayAdapter<String> adapterAccounts = new ArrayAdapter(getBaseContext(), R.layout.spinner_text_white, accounts);
        adapterAccounts.setDropDownViewResource(R.layout.spinner_dropdown_item_white);
        spinnerMultiplAccount.setAdapter(adapterAccounts);
        spinnerMultiplAccount.setSelection(position);
        // The listener is attached after setSelection, and accountSelected together with position
        // keeps this automatic selection from restarting the activity.
        spinnerMultiplAccount.setOnItemSelectedListener(accountsItemSelected);

        if(!accounts.isEmpty()) {
            initDashboard(baseApplication.getSession());
        }else{
            finish();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Fills the dashboard counters from local storage. It returns at once for a null provider, and
     * the UI work is wrapped in runOnUiThread so it can be called from service callbacks.
     */
    private void initDashboard(IDistributor provider) {
        if (provider == null)
            return;
        runOnUiThread(() -> {
            String last_sync_up = getString(R.string.last_sync_up) + " --/--/----";
            // Shows "--/--/----" until the session has a last sync date; otherwise formats the
            // date, e.g. a month, day and time, in upper case.
            Date date = ((BaseApplication) getApplication()).getSession().getSyncLastDate();
            if (date != null) {
                String dateString = DateFormat.format("MMM, dd 'a las' hh:mm a", date).toString().toUpperCase();
                last_sync_up = getString(R.string.last_sync_up) + ": " + dateString;
            }
            // The counts come from the repositories, while the balance is the value cached on the
            // session object.
            Long deliveryVoucher = persistenceController.getOrderRepository().getDeliveryVoucher(baseApplication.getSession());
            Long remittance = persistenceController.getRemittanceRepository().getRemittances(baseApplication.getSession().getId());
            Double balance = baseApplication.getSession().getSaldoActual();
            // Any exception from these four setText calls is swallowed. The pending and notes
            // counters below sit outside the try and need txtViewCount set by onCreateOptionsMenu.
            try {
                textEndDate.setText(last_sync_up);
                txtBalance.setText("$" + Utils.getFormatDouble(balance));
                txtTotalRemesas.setText(String.valueOf(remittance));
                txtTotalShippingOrder.setText(String.valueOf(deliveryVoucher));
            } catch (Exception e) {

            }

            Integer orderCount = persistenceController.getPending(baseApplication.getSession());
            txtPendingConfirm.setText(String.valueOf(orderCount));
            txtViewCount.setText(persistenceController.getOrderRepository().getSizeNotes(baseApplication.getSession()).toString());
        });
    }

    /**
     * Sets txtViewCount, which initDashboard writes to; the notification badge and its whole
     * action view both open the notifications screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        final MenuItem menuItem = menu.findItem(R.id.item_notifications);
        View notifiView = menuItem.getActionView();
        txtViewCount = notifiView.findViewById(R.id.txtCount);
        txtViewCount.setOnClickListener((view) -> onViewNotification());
        notifiView.setOnClickListener((view) -> onViewNotification());
        return true;
    }

    /**
     * Every item, known or not, is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_notifications:
                onViewNotification();
                return true;
            case R.id.item_sync:
                onSync();
                return true;
            case R.id.item_setting:
                onStartSetting();
                return true;
        }
        return true;
    }

    private void onViewNotification() {
        Intent intent = new Intent(this, NotificationActivity.class);
        startActivity(intent);
    }


    /**
     * Starts the sync chain. It refuses when isAppAvailable is false and when orders are waiting
     * to be uploaded, so local pending work is never overwritten by the download.
     */
    private void onSync() {

        if (!isAppAvailable()) {
            showSnackbar(toolbar, getString(R.string.app_upgrade));
            return;
        }

        if (persistenceController.getPending(baseApplication.getSession()) > 0){
            OnDialogPendingOrder();
            return;
        }

        // The progress bar opened here is closed only at the end of the chain, in
        // retrieveOrderLastDay or in the error branch of retrieveAssignedOrders.
        showProgressBar(R.string.sync_store);
        // Remittance users first sync balance and remittances, which in turn call syncOrder; the
        // remittance-user fetch runs in parallel and does not affect the chain.
        if(baseApplication.getSession().getRemittanceDistributor() != null){
            syncBalance();
            OnSyncRemittancesUser();
        }else{
            syncOrder();
        }
    }

    /**
     * "OK" only closes the dialog; "Subir" closes it and opens PendingActivity so the user can
     * upload the pending orders.
     */
    private void OnDialogPendingOrder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Tienes ordenes pendientes por subir!!!")
                .setTitle("Información")
                .setIcon(R.drawable.ic_app_logo);

        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            // User clicked OK button
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
        });

        builder.setNegativeButton("Subir", (dialog, id) -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }

            Intent intent = new Intent(this, PendingActivity.class);
            startActivity(intent);

        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Refreshes the remittance users and only logs the returned message; nothing waits for it.
     */
    private void OnSyncRemittancesUser() {

        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        serviceController.getRemittanceService().getRemittancesUserService((success, result) -> {
            Log.e(BalanceActivity.class.getName(), "OnSyncRemittancesUser: " + result.get("message"));
        }, token);

    }

    /**
     * The connection timeout is raised to 200000 before the call and set back to 20000 in the
     * callback. The next step runs whether or not the call succeeded.
     */
    private void syncBalance() {
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        controllerManager.getConnectionController().setTimeOut(200000);
        serviceController.getBankService().balanceService((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            syncRemittance();
        }, token, baseApplication.getSession().getId());
    }

    /**
     * Same timeout raise and restore as syncBalance; the callback always continues with syncOrder,
     * so a failed remittance sync does not stop the order sync.
     */
    private void syncRemittance() {
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        controllerManager.getConnectionController().setTimeOut(200000);
        serviceController.getRemittanceService().assignedRemittanceService((success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            syncOrder();
        }, token, baseApplication.getSession().getId());
    }

    /**
     * Builds the auth token from the session's token and token type, the same way every service
     * call here does, and starts the order steps.
     */
    private void syncOrder() {
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        retrieveStateOrders(token);
    }

    /**
     * Downloads assigned orders with the long timeout; the 0L argument goes to orderService
     * unchanged.
     */
    private void retrieveAssignedOrders(String token) {
        controllerManager.getConnectionController().setTimeOut(200000);
        IApplicationCallback assignedOrders = (success, result) -> {
            controllerManager.getConnectionController().setTimeOut(20000);
            // On success the chain continues to the recent-orders fetch, which owns the final
            // refresh.
            if (success) {
                Log.e(MainActivity.class.getName(), "OrderService: Ok");
                retrieveOrderLastDay(token);
            } else {
                baseApplication.reloadSession();
                initDashboard(baseApplication.getSession());
                Log.e(MainActivity.class.getName(), "onSync - OrderService: Error");
                dismissProgressBar();
                showToast("Error al sinconizar con la tienda.\n1.Verifique su conectividad a internet.\n2.verifique si apk tiene alguna actualización.\n3. Cierre sesión y vuelva autenticarse.");
            }
        };
        // With the Nauta channel chosen in the settings the request goes by mail, and the robot's
        // reply carries the answer the web call would give.
        if (Preferences.getBooleanPreference(this, Utils.REQUEST_BY_NAUTA, false)) {
            HashMap<String, Object> request = new HashMap<>();
            request.put("token", token);
            request.put("distributor", baseApplication.getSession().getDistributor());
            request.put("distributionDate", 0L);
            MailProgressBarDialog mailDialog = new MailProgressBarDialog(this);
            mailDialog.setProgressTitle(R.string.sync_store);
            mailDialog.setSubject(Utils.MAIL_SUBJECT_MY_ORDER);
            mailDialog.setBody(new Gson().toJson(request));
            mailDialog.addNautaListener((success, nautaDTO) -> {
                mailDialog.dismiss();
                if (success) {
                    @SuppressWarnings("unchecked")
                    List<EmailMessage> mails = (List<EmailMessage>) nautaDTO.get("body");
                    serviceController.getOrderService().processOrder(assignedOrders, mails.get(0).body, baseApplication.getSession());
                } else {
                    assignedOrders.getSyncResult(false, nautaDTO);
                }
            });
            mailDialog.show();
            return;
        }
        serviceController.getOrderService().orderService(assignedOrders, token, baseApplication.getSession().getDistributor(), 0L, baseApplication.getSession());
    }

    /**
     * Requests orders from 00:00:00 of the day returned by Utils.endDay(-1, now) through 23:59:59
     * of today, as "yyyy-MM-ddTHH:mm:ss" strings.
     */
    private void retrieveOrderLastDay(String token) {
        DateRange dateRange = new DateRange();
        dateRange.DateFrom = DateFormat.format("yyyy-MM-dd", Utils.endDay(-1, new Date())) + "T00:00:00";
        dateRange.DateTo = DateFormat.format("yyyy-MM-dd", new Date()) + "T23:59:59";
        Log.e(ShippingOrderActivity.class.getName(), "");
        // The last sync date is stamped only when this last fetch succeeds; the dashboard is
        // redrawn either way.
        serviceController.getOrderService().retrieveOrderService((success1, result1) -> {
            dismissProgressBar();
            if (success1) {
                persistenceController.getSessionRepository().upSyncLastDate(new Date(), baseApplication.getSession().getId());
            }
            baseApplication.reloadSession();
            initDashboard(baseApplication.getSession());
            if (!success1) {
                showToast("Error al sinconizar con la tienda.\n1.Verifique su conectividad a internet.\n2.verifique si apk tiene alguna actualización.\n3. Cierre sesión y vuelva autenticarse.");
            }
        }, token, dateRange, baseApplication.getSession());
    }

    /**
     * Orders already assigned locally are sent by id so the server can return their current state
     * before new assignments are fetched. With none stored, that step is skipped.
     */
    private void retrieveStateOrders(String token) {
        List<Long> ids = persistenceController.getOrderRepository().getAssignedOrders(baseApplication.getSession());
        if (ids.isEmpty()) {
            retrieveAssignedOrders(token);
        } else {
            DOrderIds dOrderIds = new DOrderIds();
            for (Long id : ids) {
                dOrderIds.orderIds.add(id);
            }
            // The next step runs from the callback whatever the result, so a failed state refresh
            // still lets the assigned-orders download happen.
            serviceController.getOrderService().ordersByArrayService((success, result) -> {
                retrieveAssignedOrders(token);
            }, token, baseApplication.getSession().getDistributor(), dOrderIds, baseApplication.getSession());
        }
    }

    private void onStartSetting() {

        AppSettingBottomSheet appSettingBottomSheet = AppSettingBottomSheet.newInstance(new Bundle());
        appSettingBottomSheet.show(getSupportFragmentManager(), "AppSettingBottomSheet");

    }

    private void feedback() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    /**
     * Asks for a dispatch id in a dialog built from the text_inpu_password layout and exports that
     * dispatch's product summary.
     */
    private void exportOrderDispatch() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exportar resumen de productos");
        View viewInflated = LayoutInflater.from(this).inflate(R.layout.text_inpu_password, null, false);
        final EditText input = viewInflated.findViewById(R.id.input);
        builder.setView(viewInflated);

        builder.setPositiveButton("Aceptar", (dialog, which) -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
            // The typed text is parsed as the dispatch id after the dialog is closed.
            String id = input.getText().toString();
            exportOrderDispatchPDF(Integer.valueOf(id));
        });
        builder.setNegativeButton("Cancelar", (dialog, which) -> dialog.cancel());
        builder.show();
    }

    /**
     * Fetches the product summary for a dispatch, then hands it to ExportSummaryProductTask, which
     * receives the same progressDialog and writes the files.
     */
    private void exportOrderDispatchPDF(Integer idDispatch) {
        showProgressBar("Recuperando el resumen de productos...");
        String token = Utils.createToken(baseApplication.getSession().getToken(), baseApplication.getSession().getTokenType());
        serviceController.getOrderService().exportSummaryProduct((success, result) -> {
            if (success) {
                // The response map carries the summary under the "body" key.
                DResultSummary dResultSummary = (DResultSummary) result.get("body");
                // The task's callback closes the progress bar. On success it offers to show the
                // folder and files; on failure it shows a short toast.
                new ExportSummaryProductTask(baseApplication.getSession(), progressDialog, dResultSummary, idDispatch, (status, folder, files) -> {
                    dismissProgressBar();
                    if (status) {
                        Log.e(MainActivity.class.getName(), "Full Path: " + folder);
                        OnExplorerAsQuestion(folder, files, "El resumen de productos ha sido exportado.");
                    } else {
                        Toast.makeText(this, "Error al exportar a PDF.", Toast.LENGTH_SHORT).show();
                    }
                }).execute();
            } else {
                dismissProgressBar();
                Toast.makeText(this, "Error al recuperar el resumen de productos", Toast.LENGTH_LONG).show();
            }
        }, token, baseApplication.getSession(), idDispatch.longValue());
    }

    /**
     * Tells the user where the export was written. "Mostrar" passes the file paths to
     * ViewReportActivity as the "files" string list extra.
     */
    private void OnExplorerAsQuestion(String folder, List<String> files, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message + " Revisa tu memoria interna o externa.\n\nCarpeta:\n" + folder)
                .setTitle(getString(R.string.app_name))
                .setIcon(R.drawable.ic_app_logo);

        builder.setPositiveButton("Aceptar", (dialog, id) -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
        });

        builder.setNegativeButton("Mostrar", (dialog, id) -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
            ArrayList<String> arrays = new ArrayList<String>();
            arrays.addAll(files);
            Intent intent = new Intent(this, ViewReportActivity.class);
            intent.putStringArrayListExtra("files", arrays);
            startActivity(intent);
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The int passed here reaches BalanceActivity as the "Action" extra.
     */
    private void startBalance(int action) {
        Intent intent = new Intent(this, BalanceActivity.class);
        intent.putExtra("Action", action);
        startActivity(intent);
    }

    /**
     * The Long action constant from Utils reaches RemittanceActivity as the "Action" extra.
     */
    private void startRemittances(Long action) {
        Intent intent = new Intent(this, RemittanceActivity.class);
        intent.putExtra("Action", action);
        startActivity(intent);
    }

    /**
     * The VIEW_ORDER_GROUP preference picks the list screen: DispatchActivity when it is false or
     * unset, ShippingOrderActivity when it is true. Both receive the same "Action" extra.
     */
    private void startShippingOrder(Long action) {
        Intent intent;
        Boolean orderGroup = Preferences.getBooleanPreference(getBaseContext(), "VIEW_ORDER_GROUP", false);
        if (!orderGroup) {
            intent = new Intent(this, DispatchActivity.class);
        } else {
            intent = new Intent(this, ShippingOrderActivity.class);
        }
        intent.putExtra("Action", action);
        startActivity(intent);
    }

    /**
     * Asks for confirmation before logging out; cancel only closes the dialog.
     */
    private void startClosedSession() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.closed_session)
                .setTitle(getString(R.string.app_name))
                .setIcon(R.drawable.ic_app_logo);
        builder.setPositiveButton(R.string.ok, (dialog, id) -> {
            try {
                dialog.dismiss();
            } catch (Exception e) {

            }
            // Stops location updates through the service action before the session is closed, so
            // tracking does not outlive the session.
            Intent intent = new Intent(this, ForegroundLocationService.class)
                    .setAction("com.zalmerel.distributor.ACTION_STOP_UPDATES");
            startService(intent);
            closedSession();
            // init runs right away to rebuild the account list. If other sessions are still open
            // the spinner shows them; if none remain it finishes this screen and opens login.
            init();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens login on top of this screen without finishing it, so the user can add another account.
     */
    private void startActivityLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}

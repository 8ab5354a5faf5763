package com.zalmerel.distributor;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmerel.distributor.logic.services.ApkService;
import com.zalmerel.distributor.logic.services.Job.ApkJobService;
import com.zalmerel.distributor.persistence.domain.pdf.Item;
import com.zalmerel.distributor.persistence.domain.pdf.PDFExportSetting;
import com.zalmerel.distributor.security.trycatch.CustomErrorActivity;
import com.zalmerel.distributor.view.activity.LoginActivity;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.PDFPrinterActivity;
import com.zalmerel.distributor.view.activity.PrinterThermalActivity;
import com.zalmerel.distributor.view.activity.RegisterActivity;
import com.zalmerel.distributor.view.activity.SplashActivity;
import com.zalmerel.distributor.view.activity.order.DispatchActivity;
import com.zalmerel.distributor.view.activity.order.ShippingOrderActivity;
import com.zalmerel.distributor.view.activity.other.AboutActivity;
import com.zalmerel.distributor.view.activity.other.ApkActivity;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;
import com.zalmerel.distributor.view.fragment.AppSettingBottomSheet;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class SettingsJobsTest extends AppTestBase {

    /**
     * Fragment tag of the settings sheet, used to check that it has closed after an action.
     */
    private static final String SHEET = "AppSettingBottomSheet";

    private static void assertClosed(AppCompatActivity activity, String tag) {
        // Advances the clock before looking, so a dismissal queued by the click has time to run.
        advance(10);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Either outcome counts as closed: the fragment is gone from the manager, or it is still
        // present but no longer added.
        assertTrue(fragment == null || !fragment.isAdded());
    }

    /**
     * The cast holds only for ids of radio buttons or other checkable views in the sheet's layout.
     */
    private static boolean checked(Dialog sheet, int id) {
        return ((CompoundButton) sheet.findViewById(id)).isChecked();
    }

    private MainActivity main() {
        // Every test that needs the main screen logs in with the same account and goes through the
        // same wait.
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        advance(1100);
        return main;
    }

    /** Runs the update check the main screen enqueues, as the job system would. */
    private void runUpdateJob() throws Exception {
        runJobWork(ApkJobService.class);
        // The job's result is the stored SERVER_SETTING, so the wait ends once that preference
        // holds any text.
        waitFor(() -> !Preferences.getStringPreference(app(), "SERVER_SETTING", "").isEmpty());
    }

    private PDFExportSetting pdfSetting() {
        // Reads the PDF profiles as the app stored them, as JSON in PDF_EXPORT_SETTING, so
        // assertions check persisted state rather than the screen.
        return new Gson().fromJson(Preferences.getStringPreference(app(), "PDF_EXPORT_SETTING", ""), PDFExportSetting.class);
    }

    @Test
    public void s1SettingsSheetOpensFromMainAndLeadsToItsScreens() {
        MainActivity main = main();
        Dialog sheet = openSettings(main);
        // Each of these buttons starts its screen and closes the sheet, which is why the sheet is
        // opened again before the next click.
        sheet.findViewById(R.id.btnPrinter).performClick();
        assertEquals(PrinterThermalActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertClosed(main, SHEET);

        openSettings(main).findViewById(R.id.btnPDFPrinter).performClick();
        assertEquals(PDFPrinterActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        openSettings(main).findViewById(R.id.btnApkSetting).performClick();
        assertEquals(ApkActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertClosed(main, SHEET);
    }

    @Test
    public void s2RequestChannelIsStoredAndShownAgain() {
        MainActivity main = main();
        Dialog sheet = openSettings(main);
        // The default channel is Wi-Fi plus mobile data before anything is stored.
        assertTrue(checked(sheet, R.id.radiobuttonWifiAndMobileData));
        sheet.findViewById(R.id.btnActionRequestNauta).performClick();
        // Defaulting to false means this passes only if true was actually written.
        assertTrue(Preferences.getBooleanPreference(app(), "REQUEST_BY_NAUTA", false));
        assertFalse(checked(sheet, R.id.radiobuttonWifiAndMobileData));
        sheet.dismiss();
        assertClosed(main, SHEET);

        sheet = openSettings(main);
        assertTrue(checked(sheet, R.id.radiobuttonNauta));
        assertFalse(checked(sheet, R.id.radiobuttonWifiAndMobileData));
        // Opening the sheet again shows that the radio state is read back from the preference
        // rather than kept in the dialog.
        sheet.findViewById(R.id.radiobuttonWifiAndMobileData).performClick();
        // The default here is true, so the check fails unless false was written.
        assertFalse(Preferences.getBooleanPreference(app(), "REQUEST_BY_NAUTA", true));
        assertFalse(checked(sheet, R.id.radiobuttonNauta));
    }

    @Test
    public void s3OrderGroupingPicksTheListScreen() {
        MainActivity main = main();
        Dialog sheet = openSettings(main);
        sheet.findViewById(R.id.btnActionGroupDate).performClick();
        // The default is false, so true must have been stored by the click.
        assertTrue(Preferences.getBooleanPreference(app(), "VIEW_ORDER_GROUP", false));
        sheet.dismiss();
        assertClosed(main, SHEET);
        // The same button opens a different list screen depending on VIEW_ORDER_GROUP: grouped by
        // date leads to ShippingOrderActivity, and the dispatch grouping leads to
        // DispatchActivity.
        main.findViewById(R.id.btnShippingOrder).performClick();
        assertEquals(ShippingOrderActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        sheet = openSettings(main);
        assertTrue(checked(sheet, R.id.radiobuttonGroupDate));
        sheet.findViewById(R.id.btnActionRequestGroupDispatch).performClick();
        assertFalse(checked(sheet, R.id.radiobuttonGroupDate));
        sheet.dismiss();
        main.findViewById(R.id.btnShippingOrder).performClick();
        assertEquals(DispatchActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void s4NautaAccountIsCheckedThenSaved() {
        MainActivity main = main();
        Dialog sheet = openSettings(main);
        View form = sheet.findViewById(R.id.layoutFrmNauta);
        // Tapping the row expands the account form, which the rest of the test fills in.
        sheet.findViewById(R.id.layoutNauta).performClick();
        assertEquals(View.VISIBLE, form.getVisibility());
        EditText user = sheet.findViewById(R.id.usernameEdit);
        EditText password = sheet.findViewById(R.id.passwordEdit);
        TextInputLayout userLabel = sheet.findViewById(R.id.usernameLabel);
        TextInputLayout passwordLabel = sheet.findViewById(R.id.passwordLabel);
        View save = sheet.findViewById(R.id.saveAccountNauta);

        // Validation runs in a fixed order. A blank user name sets the required error on the user
        // field first. With a user present and no password, the error moves to the password field.
        // A user name that is not an email gets invalid_email.
        user.setText("  ");
        save.performClick();
        assertEquals(main.getString(R.string.required_field), String.valueOf(userLabel.getError()));
        user.setText("pepe@nauta.com.cu");
        save.performClick();
        assertEquals(main.getString(R.string.required_field), String.valueOf(passwordLabel.getError()));
        user.setText("pepe");
        password.setText("clave123");
        save.performClick();
        assertEquals(main.getString(R.string.invalid_email), String.valueOf(userLabel.getError()));
        // A rejected save stores nothing.
        assertEquals("", Utils.getNauta(app()).first);

        user.setText("pepe@nauta.com.cu");
        save.performClick();
        assertEquals("pepe@nauta.com.cu", Utils.getNauta(app()).first);
        assertEquals("clave123", Utils.getNauta(app()).second);
        // A successful save also closes the sheet.
        assertClosed(main, SHEET);

        sheet = openSettings(main);
        // Reopening shows the stored user name prefilled.
        assertEquals("pepe@nauta.com.cu", ((TextView) sheet.findViewById(R.id.usernameEdit)).getText().toString());
    }

    @Test
    public void s5PdfProfilesAreStoredAndReadBack() {
        MainActivity main = main();
        openSettings(main).findViewById(R.id.btnPDFPrinter).performClick();
        PDFPrinterActivity pdf = open(main, PDFPrinterActivity.class);
        // A fresh install holds two built-in profiles. The first, "Estandar", is active, and the
        // edit button stays hidden while it is selected.
        assertEquals(2, pdfSetting().items.size());
        assertEquals("Estandar", text(pdf, R.id.textSpinnerUse));
        assertEquals(View.INVISIBLE, pdf.findViewById(R.id.btnEdition).getVisibility());

        pdf.findViewById(R.id.btnNewPDF).performClick();
        type(pdf, R.id.editName, "Etiqueta");
        type(pdf, R.id.editFontSize, "9");
        // Clearing the top margin shows that a blank field falls back to a default: it is stored
        // as 10 below.
        type(pdf, R.id.editMarginTop, "");
        pdf.findViewById(R.id.rbtBold).performClick();
        pdf.findViewById(R.id.chbMultiLine).performClick();
        pdf.findViewById(R.id.btnSaveAndUse).performClick();
        PDFExportSetting setting = pdfSetting();
        assertEquals(3, setting.items.size());
        // use is a zero-based index, so 2 points at the third profile, the one just added.
        assertEquals(Integer.valueOf(2), setting.use);
        Item item = setting.items.get(2);
        assertEquals("Etiqueta", item.name);
        assertEquals(9f, item.font.size, 0.001);
        // Style 1 is what the bold radio button stores. Courier and A4 are the values the
        // new-profile form keeps when they are not changed.
        assertEquals(Integer.valueOf(1), item.font.style);
        assertEquals("Courier", item.font.name);
        assertEquals("A4", item.paper);
        assertEquals(10f, item.margin.top, 0.001);
        assertTrue(item.multiLine);

        // Opened again, the screen reads the stored profiles; editing replaces the active one.
        PDFPrinterActivity again = Robolectric.buildActivity(PDFPrinterActivity.class).setup().get();
        // A fresh activity with no shared state shows the profile read from preferences, and the
        // edit button is visible because a user profile is active.
        assertEquals("Etiqueta", text(again, R.id.textSpinnerUse));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnEdition).getVisibility());
        again.findViewById(R.id.btnEdition).performClick();
        // The float font size is shown in its Java string form, so 9 comes back as "9.0".
        assertEquals("9.0", text(again, R.id.editFontSize));
        // Saving with an empty name replaces the active profile in place. The count stays 3, the
        // index stays 2, and the name becomes the generated "Nueva #4".
        type(again, R.id.editName, "");
        again.findViewById(R.id.btnSave).performClick();
        setting = pdfSetting();
        assertEquals(3, setting.items.size());
        assertEquals("Nueva #4", setting.items.get(2).name);
        assertEquals(Integer.valueOf(2), setting.use);
    }

    @Test
    public void s6AboutShowsTheInstalledVersion() {
        MainActivity main = main();
        openSettings(main).findViewById(R.id.btnAboutApp).performClick();
        AboutActivity about = open(main, AboutActivity.class);
        // The about screen formats the installed version name and version code together in one
        // line.
        assertEquals("Versión 2.1.58 (234)", text(about, R.id.textAppVersion));
        assertEquals(main.getString(R.string.app_name), text(about, R.id.textAppName));
    }

    @Test
    public void u1UpdateCheckStoresANewerVersion() throws Exception {
        // The job runs in a process where no screen has built the controllers.
        runUpdateJob();
        // SERVER_SETTING holds the backend's JSON answer; version is the newest version the
        // backend offers.
        JsonObject apk = new JsonParser().parse(Preferences.getStringPreference(app(), "SERVER_SETTING", "")).getAsJsonObject();
        assertEquals("2.1.59", apk.get("version").getAsString());

        // The preference is cleared so the following wait can only pass if ApkService, started
        // directly, writes it again.
        Preferences.saveStringPreference(app(), "SERVER_SETTING", "");
        // Drives the service through its create and start-command lifecycle, the way the system
        // would for a started service.
        Robolectric.buildService(ApkService.class, new Intent(app(), ApkService.class)).create().startCommand(0, 1);
        waitFor(() -> !Preferences.getStringPreference(app(), "SERVER_SETTING", "").isEmpty());

        // The main screen enqueues the check each time it resumes.
        resetJobIntentServices();
        main();
        boolean enqueued = false;
        for (JobInfo job : ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs())
            enqueued |= job.getId() == 1 && job.getService().getClassName().equals(ApkJobService.class.getName());
        assertTrue(enqueued);
    }

    @Test
    public void u2UpdateIsAnnouncedInMainAndSettings() throws Exception {
        runUpdateJob();
        MainActivity main = main();
        // The snackbar text is the version_available string followed by the stored version number.
        assertEquals(main.getString(R.string.version_available) + "2.1.59", snackbar(main));
        snackbarOf(main).getView().findViewById(R.id.snackbar_action).performClick();
        assertEquals(ApkActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // The settings sheet shows the same newer version in its banner.
        TextView banner = openSettings(main).findViewById(R.id.txtUpdateVersion);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(main.getString(R.string.avilable) + "2.1.59", banner.getText().toString());
    }

    @Test
    public void u3ApkScreenDownloadsAndStartsTheInstaller() throws Exception {
        ApkActivity empty = Robolectric.buildActivity(ApkActivity.class).setup().get();
        // With no stored server answer, the screen shows its empty state and cannot download.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.textApkEmpty).getVisibility());
        assertFalse(empty.findViewById(R.id.btnDownloadApk).isEnabled());

        runUpdateJob();
        ApkActivity apk = Robolectric.buildActivity(ApkActivity.class).setup().get();
        assertEquals("Versión disponible: 2.1.59", text(apk, R.id.textApkVersion));
        assertEquals("Versión instalada: 2.1.58", text(apk, R.id.textApkInstalled));
        assertEquals("Actualización", apk.getSupportActionBar().getTitle());
        apk.findViewById(R.id.btnDownloadApk).performClick();
        // The install screen is started only after the download finishes, so the test waits for
        // that start instead of a fixed time.
        waitFor(() -> shadowOf(apk).peekNextStartedActivity() != null);
        assertEquals(1, backend.getApkDownloads());
        Intent install = nextStarted(apk);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI under the app's authority, not a file path, named after
        // the offered version.
        assertEquals("content://com.zalmerel.distributor/downloads/update-2.1.59.apk", install.getData().toString());
        File file = new File(apk.getExternalFilesDir("Download"), "update-2.1.59.apk");
        assertEquals(new File("stubs/backend-files/distributor-2.1.59.apk").length(), file.length());
        // File.length is 0 for a file that does not exist, so this also rules out both files being
        // absent while their lengths match.
        assertTrue(file.length() > 0);
    }

    @Test
    public void u4OutdatedAppCannotSync() {
        // The installed app is older than the backend's minimum, 2.1.50: its answers say so.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "2.1.40";
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.item_sync);
        // The first sync contacts the backend, which answers with its minimum version; that value
        // is stored under APP_AVAILABLE.
        waitFor(() -> "2.1.50".equals(Preferences.getStringPreference(app(), Utils.APP_AVAILABLE, "")));
        advance(10);
        // The second sync sees the stored minimum and shows the upgrade message instead of
        // syncing.
        shadowOf(main).clickMenuItem(R.id.item_sync);
        advance(10);
        assertEquals(main.getString(R.string.app_upgrade), snackbar(main));
    }

    /** Stands in for the process end the crash screen asks for, which would stop the test JVM. */
    private static class ExitTrap extends SecurityManager {
        /**
         * The exit status from the last System.exit call, or null if none was made.
         */
        Integer status;

        /**
         * Both checkPermission overrides allow everything, so other code is not blocked while the
         * trap is installed; only exit is intercepted.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Records the status before throwing, because the throw keeps System.exit from
            // returning or ending the JVM.
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }

    private static Intent crashIntent(Throwable crash) throws ReflectiveOperationException {
        // Builds the same kind of intent the crash library sends its error activity: the stack
        // trace as text and the library's current configuration.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CustomErrorActivity.class);
        java.io.StringWriter trace = new java.io.StringWriter();
        crash.printStackTrace(new java.io.PrintWriter(trace));
        intent.putExtra(extraKey("EXTRA_STACK_TRACE"), trace.toString());
        intent.putExtra(extraKey("EXTRA_CONFIG"), CustomActivityOnCrash.getConfig());
        return intent;
    }

    private static String extraKey(String name) throws ReflectiveOperationException {
        // Reads the library's own static key constant by reflection, so the extras use exactly the
        // names the error activity looks up.
        Field field = CustomActivityOnCrash.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(null);
    }

    /** Clicks a button of the crash screen that ends the process; returns the exit status asked for. */
    @SuppressWarnings("removal")
    private static Integer clickEndingProcess(View button) {
        ExitTrap trap = new ExitTrap();
        // The trap must be installed before the click, because the click handler calls System.exit
        // synchronously.
        System.setSecurityManager(trap);
        try {
            button.performClick();
            // Reaching this line means the click returned without an exit request. fail throws an
            // AssertionError, which the catch below does not swallow.
            fail("the process was not ended");
        } catch (SecurityException expected) {
        } finally {
            // Runs even when fail throws, so later tests run without the trap.
            System.setSecurityManager(null);
        }
        return trap.status;
    }

    @Test
    public void z1CrashScreenSendsRestartsAndCloses() throws Exception {
        Intent intent = crashIntent(new IllegalStateException("fallo de prueba"));
        CustomErrorActivity error = Robolectric.buildActivity(CustomErrorActivity.class, intent).setup().get();
        // The crash message must reach the details view through the stack-trace extra.
        assertTrue(text(error, R.id.error_details).contains("fallo de prueba"));
        assertEquals(error.getString(R.string.restart_app), text(error, R.id.restart_button));

        // The send button posts the report to the backend; the message goes to the configured chat
        // id and its text carries the trace.
        error.findViewById(R.id.sendButton).performClick();
        waitFor(() -> backend.getTelegramMessages().size() == 1);
        JsonObject message = backend.getTelegramMessages().get(0);
        assertEquals("YOUR_TELEGRAM_CHAT_ID", message.get("chat_id").getAsString());
        assertTrue(message.get("text").getAsString().startsWith("Anonimo: "));
        assertTrue(message.get("text").getAsString().contains("fallo de prueba"));

        // Restart asks to exit with status 10 and starts the launcher activity with
        // CATEGORY_LAUNCHER, as a cold start would.
        assertEquals(Integer.valueOf(10), clickEndingProcess(error.findViewById(R.id.restart_button)));
        assertTrue(error.isFinishing());
        Intent restart = nextStarted(error);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER));

        CustomErrorActivity close = Robolectric.buildActivity(CustomErrorActivity.class, crashIntent(new RuntimeException("x"))).setup().get();
        // Close asks for the same exit status but starts nothing.
        assertEquals(Integer.valueOf(10), clickEndingProcess(close.findViewById(R.id.closeButton)));
        assertTrue(close.isFinishing());
        assertNull(shadowOf(close).getNextStartedActivity());
    }

    @Test
    public void z2NetworkAndServerErrorSheets() throws Exception {
        // No network: the register request ends in the network error sheet, which closes.
        LoginActivity login = logIn("", "");
        login.findViewById(R.id.btnRegister).performClick();
        RegisterActivity register = open(login, RegisterActivity.class);
        // Every required field gets the same valid text, so validation passes and the request
        // reaches the network step.
        for (int[] field : new int[][]{{R.id.editUserName}, {R.id.editProviderName}, {R.id.editPhone}, {R.id.editAddress},
                {R.id.editCommercialProviderName}, {R.id.editTimeShippingHav}, {R.id.editCostShippingHav},
                {R.id.editTimeShippingProv}, {R.id.editCostShippingProv}})
            type(register, field[0], "nuevo@example.com");
        register.findViewById(R.id.rbButtonParentNo).performClick();
        // The network goes offline only after the form is filled, so the failure comes from the
        // request itself and not from validation.
        online(false);
        register.findViewById(R.id.btnRegister).performClick();
        advance(10);
        android.support.design.widget.BottomSheetDialogFragment network = (android.support.design.widget.BottomSheetDialogFragment)
                register.getSupportFragmentManager().findFragmentByTag("NetworkErrorBottomSheet");
        assertNotNull(network);
        // After the network error the register screen stays open, and the backend received
        // nothing.
        assertFalse(register.isFinishing());
        assertTrue(backend.getRegistrations().isEmpty());
        network.getDialog().findViewById(R.id.btnClosed).performClick();
        assertClosed(register, "NetworkErrorBottomSheet");

        // A server error: the download counter answers 404; the sheet offers to try again.
        online(true);
        runUpdateJob();
        String setting = Preferences.getStringPreference(app(), "SERVER_SETTING", "");
        // Rewriting the stored download path makes the download counter answer 404, which
        // exercises the server error sheet instead of the network one.
        Preferences.saveStringPreference(app(), "SERVER_SETTING", setting.replace("/download", "/descarga"));
        ApkActivity apk = Robolectric.buildActivity(ApkActivity.class).setup().get();
        apk.findViewById(R.id.btnDownloadApk).performClick();
        waitFor(() -> apk.getSupportFragmentManager().findFragmentByTag("MessageErrorBottomSheet") != null);
        // Lets the sheet finish showing before its views are read.
        advance(150);
        android.support.design.widget.BottomSheetDialogFragment server = (android.support.design.widget.BottomSheetDialogFragment)
                apk.getSupportFragmentManager().findFragmentByTag("MessageErrorBottomSheet");
        assertEquals(apk.getString(R.string.slow_network_try_03),
                ((TextView) server.getDialog().findViewById(R.id.textMessageTitle)).getText().toString());
        server.getDialog().findViewById(R.id.btnNextKeepOnTryn).performClick();
        waitFor(() -> {
            Fragment again = apk.getSupportFragmentManager().findFragmentByTag("MessageErrorBottomSheet");
            // Comparing identity shows that retrying replaced the sheet with a new instance, not
            // that the old one is still showing.
            return again != null && again != server;
        });
        // No download is counted because every attempt hit the wrong path.
        assertEquals(0, backend.getApkDownloads());
    }

    @Test
    public void y1OldLogFilesAreDeleted() throws Exception {
        File logs = app().getExternalFilesDir("Logs");
        // Log files are named by day in yyyyMMdd form plus ".logs".
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        Calendar old = Calendar.getInstance();
        // Forty days back is used as a clearly old date for the log cleanup.
        old.add(Calendar.DAY_OF_MONTH, -40);
        File oldLog = new File(logs, day.format(old.getTime()) + ".logs");
        File todayLog = new File(logs, day.format(Calendar.getInstance().getTime()) + ".logs");
        // A name that does not parse as a date shows that the cleanup only removes files whose
        // names are old dates.
        File named = new File(logs, "notas.logs");
        for (File file : new File[]{oldLog, todayLog, named})
            assertTrue(file.createNewFile());

        // Opening the main screen runs the log cleanup.
        main();
        assertFalse(oldLog.exists());
        assertTrue(todayLog.exists());
        assertTrue(named.exists());
    }
}

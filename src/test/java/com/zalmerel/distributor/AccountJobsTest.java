/*
 * Robolectric tests that walk the account flows end to end: start-up, launch routing, login
 * checks, registration, password recovery, several open sessions with switching and logout, device
 * registration, the dashboard, sync, order status lookup and notes. Helpers inherited from
 * AppTestBase open screens, type into forms and move the test clock forward. They also expose a
 * backend object that records the logins, registrations and device registrations it received and
 * reports balances. logInOn and twoAccounts build the signed-in states that several tests start
 * from, and setSession lets a test drop the in-memory session.
 */
package com.zalmerel.distributor;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.zalmerel.distributor.logic.common.BaseApplication;
import com.zalmerel.distributor.persistence.entities.EDistributor;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.entities.EOrderDao;
import com.zalmerel.distributor.security.trycatch.CustomErrorActivity;
import com.zalmerel.distributor.view.activity.LoginActivity;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.PendingActivity;
import com.zalmerel.distributor.view.activity.RegisterActivity;
import com.zalmerel.distributor.view.activity.SplashActivity;
import com.zalmerel.distributor.view.activity.bank.BalanceActivity;
import com.zalmerel.distributor.view.activity.map.ActivityMap;
import com.zalmerel.distributor.view.activity.order.DispatchActivity;
import com.zalmerel.distributor.view.activity.order.NotificationActivity;
import com.zalmerel.distributor.view.activity.remittance.RemittanceActivity;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;
import cat.ereza.customactivityoncrash.provider.CaocInitProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends AppTestBase {

    /** Logs in from a screen that already opened the login; returns the main screen it starts. */
    private MainActivity logInOn(LoginActivity login, String user, String password) {
        typeLogin(login, user, password);
        // The login screen finishes only after a successful login, so waiting for that orders the
        // next step after the session exists.
        waitFor(login::isFinishing);
        return open(login, MainActivity.class);
    }

    /** Ana logs in, then adds Beto's account from the drawer; returns Beto's main screen. */
    private MainActivity twoAccounts() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        pickDrawerItem(main, R.id.nav_start_session);
        LoginActivity login = open(main, LoginActivity.class);
        MainActivity second = logInOn(login, "beto@example.com", "beto2024");
        // Adding a second account leaves the first main screen running underneath.
        assertFalse(main.isFinishing());
        return second;
    }

    private static void setSession(BaseApplication app, EDistributor session) {
        // Writes BaseApplication's private session field through reflection, so a test can empty
        // the in-memory session without touching storage. A missing or inaccessible field fails
        // the test as an AssertionError.
        try {
            Field field = BaseApplication.class.getDeclaredField("session");
            field.setAccessible(true);
            field.set(app, session);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void a1StartOpensDatabaseLoadsSessionAndInstallsCrashHandler() {
        BaseApplication app = app();
        assertNull(app.getSession());
        assertTrue(persistence().getSessionRepository().all().isEmpty());
        // On a fresh start no session is loaded or stored, yet the database file already exists,
        // so start-up itself opens it.
        assertTrue(app.getDatabasePath("distributor-db").exists());

        CaocConfig config = CustomActivityOnCrash.getConfig();
        // The crash library is configured to restart at SplashActivity and to show
        // CustomErrorActivity on a crash.
        assertEquals(SplashActivity.class, config.getRestartActivityClass());
        assertEquals(CustomErrorActivity.class, config.getErrorActivityClass());
        // The library installs its handler from its init provider, which the manifest declares.
        assertNotNull(app.getPackageManager().resolveContentProvider(
                "com.zalmerel.distributor.customactivityoncrashinitprovider", 0));
        // Running the init provider installs the library's default handler. The previous handler
        // is restored in finally so later tests do not run under it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Robolectric.setupContentProvider(CaocInitProvider.class, "com.zalmerel.distributor.customactivityoncrashinitprovider");
            assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("cat.ereza.customactivityoncrash"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }

        // A later start finds the session the login stored.
        logIn("ana@example.com", "ana2024");
        // The login stores its session id in the background, so the test waits until
        // Utils.getSessionId no longer returns -1.
        waitFor(() -> Utils.getSessionId(app) != -1L);
        // Emptying the in-memory session before calling onCreate again makes the last assertion
        // prove that onCreate reloads the session from storage.
        setSession(app, null);
        app.onCreate();
        assertEquals("ana@example.com", app.getSession().getEmail());
    }

    @Test
    public void a2LaunchGoesToLoginWithoutSessionAndToMainWithIt() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        // Opening main saves a positive "dimensioner.height" preference.
        assertTrue(Preferences.getIntPreference(app(), "dimensioner.height", 0) > 0);
        // Syncing first gives the splash screen counts and a sync date to pass on.
        syncFromMenu(main);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With a stored session the splash screen finishes and starts main. The intent's extras
        // carry the delivery voucher count, the stored remittances, the backend balance and the
        // last sync text.
        Intent toMain = nextStarted(splash);
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals(4L, toMain.getLongExtra(MainActivity.DELIVERY_VOUCHER, -1));
        assertEquals(persistence().getRemittanceRepository().getRemittances(52L).longValue(),
                toMain.getLongExtra(MainActivity.REMITTANCE, -1));
        assertEquals(backend.getBalance(7), toMain.getDoubleExtra(MainActivity.BALANCE, -1), 0.001);
        // "--/--/----" is the placeholder shown before any sync, so its absence shows that a real
        // date was passed.
        assertFalse(toMain.getStringExtra(MainActivity.LAST_SYNC_UP).contains("--/--/----"));
        // A new main screen built from the same intent shows the last-sync label.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertTrue(text(again, R.id.textEndDate).startsWith(again.getString(R.string.last_sync_up)));
    }

    @Test
    public void a3LogInChecksTheFieldsAndThePassword() {
        // An empty user name or password is reported by toast before any request is sent, as the
        // empty login list below confirms.
        LoginActivity login = logIn("", "ana2024");
        assertEquals(login.getString(R.string.username_empty), ShadowToast.getTextOfLatestToast());
        typeLogin(login, "ana@example.com", "");
        assertEquals(login.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.getLogins().isEmpty());

        // A wrong password shows a snackbar, keeps the login screen open and stores no session.
        typeLogin(login, "ana@example.com", "mala");
        waitFor(() -> snackbar(login) != null);
        assertEquals("Usuario y contraseña incorrecta.", snackbar(login));
        assertFalse(login.isFinishing());
        assertTrue(persistence().getSessionRepository().all().isEmpty());

        // The correct password sends exactly one login request. The stored session keeps the
        // returned token, and Utils and the application both point to that session.
        MainActivity main = logInOn(login, "ana@example.com", "ana2024");
        assertEquals(1, backend.getLogins().size());
        EDistributor session = persistence().getSessionRepository().getSession("ana@example.com");
        assertEquals(Long.valueOf(52), session.getId());
        assertEquals(backend.getLogins().get(0).get("token").getAsString(), session.getToken());
        assertEquals(Long.valueOf(42), session.getDistributor());
        assertEquals(Long.valueOf(52), Utils.getSessionId(app()));
        assertEquals(session.getId(), app().getSession().getId());
        assertNotNull(main.findViewById(R.id.btnRemesas));
    }

    @Test
    public void a4RegisterChecksEachFieldThenSendsTheRequest() {
        LoginActivity login = logIn("", "");
        login.findViewById(R.id.btnRegister).performClick();
        RegisterActivity register = open(login, RegisterActivity.class);
        View send = register.findViewById(R.id.btnRegister);
        // Suffix that the register screen's empty-field messages end with; it must match the
        // screen's text exactly.
        String empty = " etstá vacio.";
        // Each row holds a field id, the value to type (null means click that view), and the toast
        // expected from a send while that field is the first invalid one. The labels lose their
        // "*" because the messages use the bare label. For example, the first send with every
        // field empty reports the email as empty. After "ana" is typed, the next send reports it
        // invalid, and the loop then fills in the valid address.
        Object[][] steps = {
                {R.id.editUserName, "ana", "El campo " + register.getString(R.string.email).replace("*", "") + empty},
                {R.id.editUserName, "nuevo@example.com", "El campo " + register.getString(R.string.email).replace("*", "") + " " + register.getString(R.string.invalid_mail)},
                {R.id.editProviderName, "Nuevo Distribuidor", "El campo " + register.getString(R.string.distributor_name).replace("*", "") + empty},
                {R.id.editPhone, "78001122", "El campo " + register.getString(R.string.phone).replace("*", "") + empty},
                {R.id.editAddress, "Calle 1 #2", "El campo " + register.getString(R.string.provider_address).replace("*", "") + empty},
                {R.id.editCommercialProviderName, "Envíos & Más", "El campo " + register.getString(R.string.commercial_distributor_name).replace("*", "") + empty},
                {R.id.rbButtonParentOk, null, "Selecciona una opción de: " + register.getString(R.string.text_parent)},
                {R.id.editParentProvider, "padre@example.com", "El campo " + register.getString(R.string.text_parent).replace("*", "") + ": " + register.getString(R.string.invalid_mail)},
                {R.id.editTimeShippingHav, "24 h", "El campo " + register.getString(R.string.time_shipping_hav).replace("*", "") + empty},
                {R.id.editCostShippingHav, "5", "El campo " + register.getString(R.string.cost_hav).replace("*", "") + empty},
                {R.id.editTimeShippingProv, "72 h", "El campo " + register.getString(R.string.time_shipping_country).replace("*", "") + empty},
                {R.id.editCostShippingProv, "10", "El campo " + register.getString(R.string.cost_country).replace("*", "") + empty},
        };
        for (Object[] step : steps) {
            // Sends before filling each field, so every pass checks that the form stops at exactly
            // the next unfilled or invalid field, in the screen's own order.
            send.performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
            if (step[1] == null)
                register.findViewById((Integer) step[0]).performClick();
            else
                type(register, (Integer) step[0], (String) step[1]);
        }
        // No registration request leaves until every field passes.
        assertTrue(backend.getRegistrations().isEmpty());

        send.performClick();
        waitFor(register::isFinishing);
        assertEquals("Su solicitud ha sido enviada. Espere confirmación por correo.", ShadowToast.getTextOfLatestToast());
        List<JsonObject> registrations = backend.getRegistrations();
        assertEquals(1, registrations.size());
        // The body is HTML, so "&" arrives as "&amp;" and the yes option carries "&nbsp;". The
        // cost checked is the 10 typed into editCostShippingProv, not the 5 typed into
        // editCostShippingHav.
        String body = registrations.get(0).get("Body").getAsString();
        assertTrue(body.contains("Envíos &amp; Más"));
        assertTrue(body.contains("nuevo@example.com"));
        assertTrue(body.contains("Opción seleccionada: &nbsp;Sí"));
        assertTrue(body.contains("padre@example.com"));
        assertTrue(body.contains("Costo de entrega:</b> $10"));
    }

    @Test
    public void a5ForgotPasswordOpensTheRecoveryPage() {
        LoginActivity login = logIn("", "");
        login.findViewById(R.id.forgotPassword).performClick();
        // The recovery page opens through an ACTION_VIEW intent with that Uri rather than in a
        // screen of this app.
        Intent intent = nextStarted(login);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://accounts.example/AccountSecurity/ForgotPassword"), intent.getData());
    }

    @Test
    public void a6AddAccountOpensASecondSession() {
        MainActivity second = twoAccounts();
        // Both sessions stay open, and the one added last becomes current in the application and
        // in Utils.
        assertEquals(2, persistence().getSessionRepository().sessionOpened().size());
        assertEquals("beto@example.com", app().getSession().getEmail());
        assertEquals(Long.valueOf(54), Utils.getSessionId(app()));
        assertNotNull(second.findViewById(R.id.btnShippingOrder));
    }

    @Test
    public void a7SwitchAccountRestartsMainOnTheChosenOne() {
        MainActivity main = twoAccounts();
        advance(1100);
        Spinner accounts = main.findViewById(R.id.spinnerMultiplAccount);
        // The account spinner lists both open sessions, with the current one selected.
        assertEquals(2, accounts.getCount());
        assertEquals("beto@example.com", accounts.getSelectedItem());

        // Choosing the other entry makes it the current session and restarts main as a new task
        // with the back stack cleared.
        accounts.setSelection(0);
        advance(100);
        Intent restart = nextStarted(main);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Masking keeps only the two flags of interest, so any other flags on the intent do not
        // affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals("ana@example.com", app().getSession().getEmail());
        assertEquals(Long.valueOf(52), Utils.getSessionId(app()));
    }

    @Test
    public void a8LogOutGoesToTheOtherSessionThenToLogin() {
        MainActivity main = twoAccounts();
        advance(1100);
        // The first logout, once confirmed, falls back to the other open session without leaving
        // main. The closed session stays stored with its session flag false.
        pickDrawerItem(main, R.id.nav_close_session);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("ana@example.com", app().getSession().getEmail());
        assertEquals(Long.valueOf(52), Utils.getSessionId(app()));
        assertFalse(persistence().getSessionRepository().getSession("beto@example.com").getSession());
        assertFalse(main.isFinishing());

        // Logging out the last open session leaves no current session, finishes main and opens the
        // login screen.
        pickDrawerItem(main, R.id.nav_close_session);
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertNull(app().getSession());
        assertTrue(persistence().getSessionRepository().sessionOpened().isEmpty());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void a9DeviceIsRegisteredOnce() {
        openMain("ana@example.com", "ana2024");
        advance(1100);
        // APPLICATION_DEVICE turns true once the device is registered. A later main screen checks
        // it and sends no second registration, so the count stays 1.
        waitFor(() -> Preferences.getBooleanPreference(app(), "APPLICATION_DEVICE", false));
        List<JsonObject> devices = backend.getDeviceRegistrations();
        assertEquals(1, devices.size());
        JsonObject device = devices.get(0);
        assertEquals("ana@example.com", device.get("userName").getAsString());
        assertEquals("2", device.get("idAplication").getAsString());
        assertEquals("234", device.get("buildVersion").getAsString());
        assertEquals("2158", device.get("version").getAsString());

        Robolectric.buildActivity(MainActivity.class).setup();
        advance(1100);
        assertEquals(1, backend.getDeviceRegistrations().size());
    }

    @Test
    public void a10DashboardShowsTheFiguresAndOpensEachPart() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        advance(1100);
        // Before any sync every counter reads "0" and the date shows the placeholder.
        assertTrue(text(main, R.id.textEndDate).endsWith("--/--/----"));
        assertEquals("0", text(main, R.id.txtTotalShippingOrder));
        assertEquals("0", text(main, R.id.txtTotalRemesas));
        assertEquals("0", text(main, R.id.txtPendingConfirm));
        assertEquals("0", text(main, R.id.txtCount));

        // Each dashboard button starts its own screen. The order and remittance screens receive an
        // "Action" extra choosing the assigned list, and the balance screen receives the int 0.
        main.findViewById(R.id.btnShippingOrder).performClick();
        Intent intent = nextStarted(main);
        assertEquals(DispatchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Utils.ASSIGNED_ORDER, intent.getSerializableExtra("Action"));
        main.findViewById(R.id.btnRemesas).performClick();
        intent = nextStarted(main);
        assertEquals(RemittanceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Utils.ASSIGNED_REMITTANCE, intent.getSerializableExtra("Action"));
        main.findViewById(R.id.btnBalance).performClick();
        intent = nextStarted(main);
        assertEquals(BalanceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("Action", -1));
        main.findViewById(R.id.btnMap).performClick();
        assertEquals(ActivityMap.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.btnPendingConfirm).performClick();
        assertEquals(PendingActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // Each role set gets its own layout: orders only, remittances only.
        app().resetSession();
        // After resetSession another account can log in. An account with only order roles still
        // shows the orders button, and one with only remittance roles shows the remittances
        // button.
        MainActivity orders = openMain("carla@example.com", "carla2024").get();
        advance(1100);
        assertNotNull(orders.findViewById(R.id.btnShippingOrder));
        app().resetSession();
        MainActivity remittances = openMain("dario@example.com", "dario2024").get();
        advance(1100);
        assertNotNull(remittances.findViewById(R.id.btnRemesas));
    }

    @Test
    public void a11SyncDownloadsBalanceRemittancesAndOrders() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        advance(1100);
        syncFromMenu(main);
        advance(10);

        // After sync the session holds the backend's balance, four delivery vouchers are counted,
        // and the dashboard shows those figures, with the balance as "$" plus
        // Utils.getFormatDouble.
        assertEquals(backend.getBalance(7), app().getSession().getSaldoActual(), 0.001);
        assertEquals(4L, persistence().getOrderRepository().getDeliveryVoucher(app().getSession()).longValue());
        long remittances = persistence().getRemittanceRepository().getRemittances(52L);
        assertTrue(remittances > 0);
        assertEquals("4", text(main, R.id.txtTotalShippingOrder));
        assertEquals(String.valueOf(remittances), text(main, R.id.txtTotalRemesas));
        assertEquals("$" + Utils.getFormatDouble(backend.getBalance(7)), text(main, R.id.txtBalance));
        assertFalse(text(main, R.id.textEndDate).contains("--/--/----"));

        // A remittance-only account syncs its remittances with no orders to count.
        app().resetSession();
        // The remittance-only account counts its single remittance even though it has no orders.
        MainActivity dario = openMain("dario@example.com", "dario2024").get();
        advance(1100);
        syncFromMenu(dario);
        assertEquals("1", text(dario, R.id.txtTotalRemesas));
    }

    @Test
    public void a12StatusOfAnOrderById() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        advance(1100);
        syncFromMenu(main);
        // Setting the stored state to 0 directly gives the status lookup a change to write back.
        EOrderDao orders = app().getControllerManager().getApplicationController().getDaoSession().getEOrderDao();
        EOrder order = orders.queryBuilder().where(EOrderDao.Properties.TransationID.eq(100233L)).unique();
        order.setState(0L);
        orders.update(order);

        pickDrawerItem(main, R.id.nav_order_status);
        // Confirming with an empty id shows a toast and sends nothing.
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("El campo de Id orden esta vacio.", ShadowToast.getTextOfLatestToast());

        pickDrawerItem(main, R.id.nav_order_status);
        // The form is kept so the wait below can tell the result dialog apart from it.
        AlertDialog form = latestAlert();
        ((EditText) form.findViewById(R.id.input)).setText("100233");
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != form);
        assertEquals("Estado: Ordenado Desp. y Distrib.", message(latestAlert()));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        // detachAll drops the DAO's cached entities, so the query reads the state the lookup saved
        // (15) rather than the object changed above.
        orders.detachAll();
        assertEquals(Long.valueOf(15), orders.queryBuilder().where(EOrderDao.Properties.TransationID.eq(100233L)).unique().getState());

        pickDrawerItem(main, R.id.nav_order_status);
        AlertDialog unknown = latestAlert();
        ((EditText) unknown.findViewById(R.id.input)).setText("999999");
        // An id the backend does not know ends with a toast asking to check the id.
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Verifique que el ID de la orden sea el correcto.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void a13NotesAreListedThenMarkedSeen() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        advance(1100);
        syncFromMenu(main);
        EOrderDao orders = app().getControllerManager().getApplicationController().getDaoSession().getEOrderDao();
        EOrder order = orders.queryBuilder().where(EOrderDao.Properties.TransationID.eq(100234L)).unique();
        // A note with observed false counts as unseen, so a fresh main screen shows 1 in txtCount.
        order.setNote("Llamar antes de llegar.");
        order.setObserved(false);
        orders.update(order);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        advance(1100);
        assertEquals("1", text(again, R.id.txtCount));

        shadowOf(again).clickMenuItem(R.id.item_notifications);
        // Opening the notifications lists the one noted order and marks its note seen, so the
        // unseen count drops to 0.
        NotificationActivity notes = open(again, NotificationActivity.class);
        assertEquals("Notificaciones", notes.getSupportActionBar().getTitle());
        RecyclerView list = notes.findViewById(R.id.recycleViewNotification);
        assertEquals(1, list.getAdapter().getItemCount());
        // Forces the RecyclerView to lay out its rows, so the holder at position 0 exists before
        // it is read.
        layout(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Carlos Ruiz", text(row, R.id.textOrderName));
        assertEquals("Llamar antes de llegar.", text(row, R.id.textOrderNote));
        assertEquals(View.GONE, notes.findViewById(R.id.textEmptyNotification).getVisibility());
        assertEquals(0, persistence().getOrderRepository().getSizeNotes(app().getSession()).intValue());
    }
}

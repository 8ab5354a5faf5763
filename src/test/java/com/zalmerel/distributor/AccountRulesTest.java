/*
 * Exercises login through the app's account service against the backend that AppTestBase starts
 * for each test, then checks the session rows, the stored session id, error codes and the
 * installed-version check. The login helper calls the service with a callback and keeps idling the
 * main looper until that callback has stored its success flag and result. Each test gets a fresh
 * backend and freshly built controllers from the base class. Within the first test the steps must
 * stay in order, because each one checks rows that earlier logins or inserts left behind.
 */
package com.zalmerel.distributor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalmerel.distributor.logic.impl.IAccountService;
import com.zalmerel.distributor.persistence.entities.EDistributor;
import com.zalmerel.distributor.persistence.repository.impl.ISessionRepository;
import com.zalmerel.distributor.view.activity.BaseActivity;
import com.zalmerel.distributor.view.activity.LoginActivity;
import com.zalmerel.distributor.view.common.Preferences;
import com.zalmerel.distributor.view.common.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountRulesTest extends AppTestBase {

    private ISessionRepository sessions() {
        return app().getControllerManager().getPersistenceController().getSessionRepository();
    }

    /** Calls the login service as the login screen does; returns what its callback got. */
    private Object[] login(String user, String password) {
        IAccountService accounts = app().getControllerManager().getServiceController().getAccountService();
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // The callback's two arguments are packed into one array, so slot 0 holds the success flag
        // and slot 1 holds the result.
        accounts.loginService((success, result) -> answer.set(new Object[]{success, result}), user, password);
        // The answer is delivered on the main looper, so it only arrives while waitFor idles that
        // looper, for up to 15 s.
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, Object> result(Object[] answer) {
        // Only failed logins are read through this helper, and their result slot is cast to a map
        // holding "code" and "message".
        return (HashMap<String, Object>) answer[1];
    }

    @Test
    public void loginKeepsOneSessionRowPerAccount() {
        assertEquals(true, login("ana@example.com", "ana2024")[0]);
        EDistributor ana = sessions().getSession("ana@example.com");
        assertEquals(Long.valueOf(42 + 7 + 3), ana.getId());
        // A sync date is set here so that the check after the second login can show the date
        // survived.
        sessions().upSyncLastDate(new Date(1000L), ana.getId());

        // A second login updates the same row, keeps what was synced, and reopens a closed one.
        assertTrue(sessions().closedSession(ana.getId()));
        // Once the session is closed, the stored session id reads as -1.
        assertEquals(Long.valueOf(-1), Utils.getSessionId(app()));
        assertTrue(sessions().sessionOpened().isEmpty());
        assertEquals(true, login("ana@example.com", "ana2024")[0]);
        assertEquals(1, sessions().all().size());
        assertTrue(sessions().getSession("ana@example.com").getSession());
        assertEquals(new Date(1000L), sessions().getSession("ana@example.com").getSyncLastDate());
        assertEquals(ana.getId(), Utils.getSessionId(app()));
        // Closing an id that has no row returns false.
        assertFalse(sessions().closedSession(999999L));

        // Missing ids are filled with a number below 1000 for the row id only.
        assertEquals(true, login("carla@example.com", "carla2024")[0]);
        EDistributor carla = sessions().getSession("carla@example.com");
        // The expected row id for carla lies between 44 and 44 + 999 + 999, that is 44 to 2042.
        assertTrue(carla.getId() >= 44 && carla.getId() <= 44 + 999 + 999);
        assertNull(carla.getRemittanceDistributor());
        assertEquals(Long.valueOf(44), carla.getDistributor());
        assertEquals(2, sessions().sessionOpened().size());

        // An account with no role is refused and no row is written.
        Object[] eva = login("eva@example.com", "eva2024");
        assertEquals(false, eva[0]);
        assertEquals(403, result(eva).get("code"));
        assertEquals("Su cuenta no tiene acceso a servicios de distribución.", result(eva).get("message"));
        assertNull(sessions().getSession("eva@example.com"));

        // A row id that another account already holds moves up to the next free one.
        EDistributor other = new EDistributor();
        // This row takes id 54, so beto's login, which would otherwise get 54, must move up to 55.
        other.setId(43L + 8 + 3);
        other.setEmail("otro@example.com");
        sessions().create(other);
        assertEquals(true, login("beto@example.com", "beto2024")[0]);
        assertEquals(Long.valueOf(43 + 8 + 3 + 1), sessions().getSession("beto@example.com").getId());
    }

    @Test
    public void loginErrorsGiveTheirCodes() {
        Object[] wrong = login("ana@example.com", "mala");
        assertEquals(false, wrong[0]);
        assertEquals(599, result(wrong).get("code"));
        // A wrong password gives code 599, and its message is a list holding the slow-network text
        // rather than a plain string.
        assertEquals(Arrays.asList(app().getString(R.string.slow_network_try_03)), result(wrong).get("message"));

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the login take its offline path, and the next line
        // restores it so the later steps have a connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Object[] offline = login("ana@example.com", "ana2024");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertEquals(404, result(offline).get("code"));
        assertEquals(app().getString(R.string.no_mobile_data_connection), result(offline).get("message"));

        // With the backend stopped, login fails with the same 404 code as the offline case.
        backend.stop();
        Object[] down = login("ana@example.com", "ana2024");
        assertEquals(404, result(down).get("code"));
        assertTrue(backend.getLogins().isEmpty());
    }

    @Test
    public void versionCheckComparesTheInstalledVersion() throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // isAppAvailable is not public, so it is reached by reflection on BaseActivity.
        Method available = BaseActivity.class.getDeclaredMethod("isAppAvailable");
        available.setAccessible(true);
        assertEquals(true, available.invoke(screen));

        // Parsing a version-check object returns its StatusCode and stores AvailableVersion under
        // APP_AVAILABLE, which makes the screen report unavailable.
        assertEquals(Integer.valueOf(426), Utils.appValidation("{\"AvailableVersion\":\"2.1.60\",\"Message\":\"Actualice\",\"StatusCode\":426}", app()).StatusCode);
        assertEquals("2.1.60", Preferences.getStringPreference(app(), Utils.APP_AVAILABLE, ""));
        assertEquals(false, available.invoke(screen));

        // A list answer is not a version check and leaves the stored version alone.
        assertNull(Utils.appValidation("[{\"id\":1}]", app()));
        assertEquals("2.1.60", Preferences.getStringPreference(app(), Utils.APP_AVAILABLE, ""));

        // Each of the stored versions 2.1.58 and 2.0.5 makes isAppAvailable return true again.
        Utils.appValidation("{\"AvailableVersion\":\"2.1.58\"}", app());
        assertEquals(true, available.invoke(screen));
        Utils.appValidation("{\"AvailableVersion\":\"2.0.5\"}", app());
        assertEquals(true, available.invoke(screen));
    }
}

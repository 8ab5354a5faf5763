package com.zalmerel.distributor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zalmerel.distributor.logic.controller.ControllerManager;
import com.zalmerel.distributor.logic.common.BaseApplication;
import com.zalmerel.distributor.view.activity.LoginActivity;
import com.zalmerel.distributor.view.activity.MainActivity;
import com.zalmerel.distributor.view.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in backend, which is started on the port that
 * R.string.URL_SERVER names with a fresh copy of its seed for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        resetStatics(ControllerManager.class);
        Field manager = BaseApplication.class.getDeclaredField("controllerManager");
        manager.setAccessible(true);
        manager.set(null, ControllerManager.Instance(app().getBaseContext()));
        // A pooled connection would outlive the previous test's server.
        System.setProperty("http.keepAlive", "false");
        backend = BackendServer.start(8080);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The controllers live in static fields that outlast a test's Application: each test builds them anew. */
    private static void resetStatics(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    protected BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds; Volley answers arrive there from its threads. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /** The screen an activity started last, or fails when it started none. */
    protected Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return intent;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Starts the app from its launcher and logs in as the user gives; returns the login screen. */
    protected LoginActivity logIn(String user, String password) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toLogin = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.editUserName, user);
        type(login, R.id.editPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs in with a good password and opens the main screen the login starts. */
    protected ActivityController<MainActivity> openMain(String user, String password) {
        LoginActivity login = logIn(user, password);
        waitFor(login::isFinishing);
        Intent toMain = nextStarted(login);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, toMain).setup();
    }
}

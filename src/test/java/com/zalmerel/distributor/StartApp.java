package com.zalmerel.distributor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmerel.distributor.view.activity.LoginActivity;
import com.zalmerel.distributor.view.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would, against the stand-in backend (8080) and the Wi-Fi printer
 * stand-in (9100) that the README's commands started before: the launcher activity starts and the
 * screen it leads to is printed with its visible texts. With -Dstart.user and -Dstart.password it
 * first logs in through the login screen, then starts again from the launcher, as a user reopening
 * the app with a stored session.
 * Not named *Test, so the suite does not run it; run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTestBase {

    /** The backend already runs, started by the README's command; none is started here. */
    @Override
    public void startBackend() {
    }

    @Override
    public void stopBackend() {
    }

    @Test
    public void start() throws Exception {
        String user = System.getProperty("start.user");
        if (user != null) {
            LoginActivity login = logIn(user, System.getProperty("start.password", ""));
            waitFor(login::isFinishing);
        }
        print(launch());
    }

    /** Runs the launcher activity and the screen it starts. */
    private Activity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static void print(Activity screen) {
        StringBuilder out = new StringBuilder("Pantalla: " + screen.getClass().getSimpleName() + "\n");
        texts(screen.getWindow().getDecorView(), out);
        System.out.print(out);
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append("  ").append(shown.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}

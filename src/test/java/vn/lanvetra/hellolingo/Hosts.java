package vn.lanvetra.hellolingo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;
import standin.StandIns;
import vn.lanvetra.hellolingo.activity.MainActivity;

/** The stand-in servers on the ports that surefire's settings name, started once for all tests. */
public class Hosts {
    private static StandIns standIns;

    /** The token of a paid purchase: only a test's IabHelper hands it out. */
    public static final String PAID = "test-paid";

    /** The backend whose store check (check_inapp) takes PAID as paid; any other purchase stays unpaid. */
    static class Store extends Backend {
        Store(int port) throws IOException {
            super(port);
        }

        @Override
        protected boolean purchaseValid(String productId, String purchaseToken) {
            return PAID.equals(purchaseToken);
        }
    }

    /** Null where another Robolectric sandbox of this JVM already started them (they serve it as well). */
    public static synchronized StandIns servers() throws Exception {
        if (standIns == null && !Boolean.getBoolean("standins.up")) {
            System.setProperty("standins.up", "true");
            standIns = StandIns.start(new Store(new URL(System.getProperty("hellolingo.api.url")).getPort()),
                    new URL(System.getProperty("hellolingo.translate.url")).getPort(), Integer.getInteger("hellolingo.chat.port"));
        }
        return standIns;
    }

    /** Runs the main looper until the condition holds (answers from the servers arrive on it). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    /** Sets MainActivity up and waits for the login (the tabs show), so no answer of it is left for a later test. */
    public static ActivityController<MainActivity> launch(ActivityController<MainActivity> controller) throws Exception {
        MainActivity activity = controller.setup().get();
        await(() -> activity.findViewById(R.id.main_tabs).getVisibility() == View.VISIBLE);
        return controller;
    }

    public static ActivityController<MainActivity> launch() throws Exception {
        return launch(Robolectric.buildActivity(MainActivity.class));
    }
}

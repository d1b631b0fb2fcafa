/*
 * Shared base for the Robolectric tests. Each test class gets one StandIns server set, started
 * before its tests and closed after them. Before every test the push library is bound in process
 * and FreshSdk is reset. Tests sign in through signIn so the app finds a token in Prefs, and they
 * wait with waitFor because network answers arrive on other threads and reach the screens only
 * when the main looper is idled.
 */
package com.lorrevia.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveria.android.FreshSdk;
import com.lorrevia.android.util.Prefs;
import com.lorrevia.standin.StandIns;
import com.moe.pushlibrary.InProcessPush;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/** Base of the Robolectric job tests (the app's and its SDKs'): the stand-in servers, the push library bound in process, waiting. */
public abstract class AppTest {
    /**
     * Static so the class-level hooks and the static helpers share one set; it is replaced for
     * each test class.
     */
    protected static StandIns servers;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = StandIns.start();
    }

    @AfterClass
    public static void stopServers() {
        servers.close();
    }

    @Before
    public void bindPush() throws Exception {
        // Repeated before each test because every test runs with its own application instance.
        InProcessPush.setUp(RuntimeEnvironment.getApplication());
        FreshSdk.reset();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs the number in on the stand-in and stores its token as the app does after the OTP. */
    protected static String signIn(String mobile) {
        // The token comes from the server, so later requests such as GET /ping accept it.
        String token = servers.app.signIn(mobile);
        Prefs.saveString(context(), "token", token);
        return token;
    }

    /** Runs the main looper until the condition holds (network answers arrive on background threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The 15-second deadline is measured in wall-clock time, since the answers come from real
        // threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Tasks already due run before each check, so an answer posted back to the main thread
            // is delivered before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails only after a check has missed, so a condition that is already true returns
            // even past the deadline.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // The short sleep gives background threads time to deliver their answers before
                // the next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the screen shows this text in some view (a snackbar, a label...). */
    protected static boolean shows(Activity screen, String text) {
        return shows(screen.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth-first through the view tree and matches only on the whole text: "Thanks!
     * Southgate College has been requested" must match exactly, not as part of a longer label.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the screen has started that screen (left for the test to see). */
    protected static boolean opened(Activity from, Class<?> screen) {
        // Peeking leaves the started intent in the queue, and only the next one is compared, so an
        // earlier unconsumed start hides a later one.
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(screen.getName());
    }
}

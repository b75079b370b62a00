package ir.renvinex.sami;

import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.AppServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the main looper run while other threads work, and the server stand-in. */
class Support {

    /** Runs the main looper, its clock moving on, until the condition holds or 20 s pass. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given time, so that other threads' answers get in. */
    static void settle(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Starts the app as its launcher does, and forgets the screens it opened. */
    static void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
    }

    static AppServer server() throws Exception {
        return new AppServer(new File("stubs/server/files")).start(80, 443);
    }
}

/*
 * Static helpers shared by the Robolectric tests. The update server starts once, when the class is
 * first used, and tests point aoe.update.url at SERVER before launching. The main looper moves
 * only when a test runs it, so launch, started and open are used in turn to follow the app from
 * screen to screen. waitFor drives the looper while polling a condition, cancelled probes a Timer,
 * and assertExits catches System.exit.
 */
package www.xdsw.Aoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.Permission;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import host.UpdateServer;

/** What the tests share: the update server stand-in, and the phone's part in starting the app. */
class Phone {
    /**
     * This is the base address of the server over stubs/update. An IOException while starting it
     * is rethrown as unchecked, because a static initializer can't throw a checked one.
     */
    static final String SERVER;

    static {
        try {
            SERVER = UpdateServer.start(new File("stubs/update"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the marker of an accepted agreement. */
    static void accept() throws IOException {
        // createNewFile returns false when the file already exists, so calling this twice in one
        // test fails.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "userxieyi.txt").createNewFile());
    }

    /** Starts the app from the launcher; the main looper waits for the test to run it. */
    static UpdateActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Only onCreate runs here; the activity's later lifecycle steps are not driven.
        return Robolectric.buildActivity(UpdateActivity.class, intent).create().get();
    }

    /** Runs the main looper one task at a time until done holds; fails after about five seconds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The condition is checked before every step. Only idle moments count toward the limit:
        // 500 waits of 10 ms give about 5 s, however many tasks run in between. The sleeps also
        // let other threads post work to the looper.
        for (int slept = 0; !done.getAsBoolean(); ) {
            if (looper.isIdle()) {
                assertTrue("timed out", slept++ < 500);
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
    }

    /** Waits for the next activity that the app starts. */
    static Intent started() throws InterruptedException {
        // A one-slot array is used because the lambda can't assign a local variable.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Whether the timer is cancelled, as MainActivity's timer tasks do once they have run. */
    static boolean cancelled(Timer timer) {
        try {
            // Scheduling on a cancelled Timer throws IllegalStateException. On a live timer, this
            // probe leaves behind a no-op task due in a minute.
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /** Creates the activity that the intent names, as the phone does. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The component is checked first, so a wrong next screen fails with both class names
        // instead of building the wrong activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the action and the main looper, and asserts that they end the process with System.exit. */
    static void assertExits(Runnable action) {
        // checkExit turns System.exit into a SecurityException. The empty checkPermission allows
        // everything else, including removing this manager in the finally block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            action.run();
            // Runs the queued main-looper tasks, which covers an exit that the action only posts.
            shadowOf(Looper.getMainLooper()).idle();
            // fail throws an AssertionError, which the catch below does not take, so reaching this
            // line fails the test.
            fail("no exit");
        } catch (SecurityException e) {
            // the app ended itself
        } finally {
            System.setSecurityManager(null);
        }
    }
}

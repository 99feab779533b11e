// The host's part (the phone, not the app): under Robolectric it serves stubs/update/ with the
// update server stand-in, starts the launcher activity as a phone would and in turn each activity
// that the app starts, runs the main looper, and prints each screen's visible texts, its buttons as
// [id] word and the web addresses the app opens, each time they change. It reads lines from
// standard input: a button's id name taps it, "back" presses back; end of input ends it.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import www.xdsw.Aoe.UpdateActivity;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private final List<Activity> activities = new ArrayList<>();
    private StringBuilder screen;
    private String shown = "";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.setProperty("aoe.update.url", UpdateServer.start(new File("stubs/update")));
        open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), UpdateActivity.class));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line = ""; line != null && top() != null && !ShadowProcess.wasKilled(Process.myPid()); line = in.readLine()) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean onDialog = dialog != null && dialog.isShowing();
            if (line.equals("back") && onDialog) {
                dialog.onBackPressed();
            } else if (line.equals("back")) {
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (!line.isEmpty() && !walk((onDialog ? dialog.getWindow() : top().getWindow()).getDecorView(), line)) {
                System.out.println("no button " + line);
            }
            settle();
        }
        System.out.println(ShadowProcess.wasKilled(Process.myPid()) ? "process killed" : "end");
    }

    /** The newest activity that is not finishing, or null. */
    private Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** Runs the main looper for a second, task by task, starting what the app starts and printing each new screen. */
    private void settle() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The looper moves only here, between input lines, until twenty idle waits of 50 ms have
        // passed; a phone runs it without pause.
        for (int waits = 0; waits < 20; ) {
            if (looper.isIdle()) {
                Thread.sleep(50);
                waits++;
            } else {
                looper.runOneTask();
            }
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                open(next);
            }
            Activity top = top();
            screen = new StringBuilder("== " + (top == null ? "no screen" : top.getClass().getSimpleName()) + "\n");
            if (top != null) {
                walk(top.getWindow().getDecorView(), null);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                screen.append("== dialog\n");
                walk(dialog.getWindow().getDecorView(), null);
            }
            if (!screen.toString().equals(shown)) {
                System.out.print(shown = screen.toString());
            }
        }
    }

    private void open(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        // Only activities of the app's own package are built. Any other intent, such as a web
        // address or the home screen, is only printed here, where a phone would start another app.
        if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("start " + component.getClassName());
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            activities.add(Robolectric.buildActivity(type, intent).setup().get());
        } else {
            System.out.println("open " + (intent.getData() != null ? intent.getData() : intent));
        }
    }

    /** Writes the shown views under v to the screen, or with a tap taps the button of that id name; true once tapped. */
    private boolean walk(View v, String tap) {
        if (!v.isShown()) {
            return false;
        }
        String id = "";
        try {
            id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            // an id made at run time has no name
        }
        if (tap != null && v instanceof Button && tap.equals(id)) {
            v.performClick();
            return true;
        } else if (tap == null && v instanceof WebView) {
            screen.append("web ").append(shadowOf((WebView) v).getLastLoadedUrl()).append('\n');
        } else if (tap == null && v instanceof Button) {
            screen.append('[').append(id).append("] ").append(((Button) v).getText()).append('\n');
        } else if (tap == null && v instanceof TextView && ((TextView) v).getText().length() > 0) {
            screen.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (walk(((ViewGroup) v).getChildAt(i), tap)) {
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * These are Robolectric tests of the hot update as UpdateActivity runs it, plus direct Update.Run
 * calls. Every test accepts the agreement first, so launch goes straight to the update, and points
 * aoe.update.url at the shared server over stubs/update. Tests that need a different list start
 * their own UpdateServer over a fresh TemporaryFolder. Outcomes are read from the status text, the
 * files in mSavePath, the dialogs and the intents the app starts.
 */
package www.xdsw.Aoe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import host.UpdateServer;
import www.xdsw.Aoe.uc.R;
import www.xdsw.Aoe.update.Update;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    @Before
    public void accept() throws Exception {
        System.setProperty("aoe.update.url", Phone.SERVER);
        Phone.accept();
    }

    private static TextView memo(UpdateActivity update) {
        return update.findViewById(R.id.textView1);
    }

    @Test
    public void hotUpdateDownloadsTheNewFilesOnce() throws Exception {
        UpdateActivity update = Phone.launch();
        List<String> shown = new ArrayList<>();
        // List.add always returns true, so the wait ends on isFinishing. Meanwhile every looper
        // step records the status text, which gives the order of every text shown.
        Phone.waitFor(() -> shown.add(memo(update).getText().toString()) && update.isFinishing());
        // indexOf gives -1 for a text that was never shown. If the final progress text is missing,
        // the first check fails; if Upgrading... is missing or was shown first, the second check
        // fails.
        assertTrue(shown.indexOf("Upgrading...") < shown.indexOf("更新中..,100%,0.1K"));
        assertTrue(shown.indexOf("Upgrading...") > 0);
        for (String name : new String[] {"res1.dat", "res2.dat"}) {
            // Each downloaded file must match its source byte for byte.
            assertArrayEquals(Files.readAllBytes(new File("stubs/update", name).toPath()),
                    Files.readAllBytes(new File(UpdateActivity.mUpdate.mSavePath + name).toPath()));
        }
        assertEquals(MainActivity.class.getName(), Phone.started().getComponent().getClassName());

        // The second start finds every file unchanged: there is nothing to fetch, and the status
        // text is hidden.
        UpdateActivity next = Phone.launch();
        assertEquals(MainActivity.class.getName(), Phone.started().getComponent().getClassName());
        assertEquals(0, UpdateActivity.mUpdate.mNeedUpdateFileCount);
        assertEquals(View.INVISIBLE, memo(next).getVisibility());
    }

    @Test
    public void launcherStartOverARunningTaskOnlyFinishes() {
        Update running = UpdateActivity.mUpdate;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<UpdateActivity> again = Robolectric.buildActivity(UpdateActivity.class, intent);
        // Marking the activity as not the task root mimics a launcher start while the app is
        // already running. The activity must finish without setting up its view or replacing
        // mUpdate.
        shadowOf(again.get()).setIsTaskRoot(false);
        again.create();
        assertTrue(again.get().isFinishing());
        assertNull(memo(again.get()));
        assertSame(running, UpdateActivity.mUpdate);
    }

    @Test
    public void unreachableServerIsShown() throws Exception {
        // Nothing listens on port 1, so the list fetch gives "" and the network failure is shown.
        // The activity stays open.
        System.setProperty("aoe.update.url", "http://127.0.0.1:1/");
        UpdateActivity update = Phone.launch();
        Phone.waitFor(() -> memo(update).getText().toString().equals("网络连接失败！"));
        assertFalse(update.isFinishing());
    }

    @Test
    public void tooOldAppOffersTheDownloadOrQuits() throws Exception {
        // A first line of 2597 is above the app's 2596, so the update is refused with a dialog.
        // Both buttons must end the process.
        Files.write(server.newFile("list.txt").toPath(), "2597\n".getBytes());
        String url = UpdateServer.start(server.getRoot());
        System.setProperty("aoe.update.url", url);
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            // Cleared each round, so that the wait checks only this round's kill.
            ShadowProcess.clearKilledProcesses();
            Phone.launch();
            Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            Phone.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        }
        // Read after both rounds: the positive button must have opened the server address for
        // download.
        Intent download = Phone.started();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(url, download.getDataString());
    }

    @Test
    public void unwritableSaveFolderIsShown() throws Exception {
        // Mode 0 is MODE_PRIVATE. Replacing the folder with a plain file makes Run's isDirectory
        // check fail, and that failure is shown as this message.
        File save = RuntimeEnvironment.getApplication().getDir("update", 0);
        assertTrue(save.delete() && save.createNewFile());
        UpdateActivity update = Phone.launch();
        Phone.waitFor(() -> memo(update).getText().toString().equals("未开写数据或者储存空间不够的权限！"));
    }

    private static int filesToFetch(String url) {
        // A new Update is built each time, but it uses the same app save folder, so the list and
        // files saved by one call are seen by the next.
        Update update = new Update(RuntimeEnvironment.getApplication());
        update.mStrRootURL = url;
        // This Handler has no callback, so it ignores the progress messages. Run itself works on
        // the test thread and returns when it is done.
        update.mMsgHandler = new Handler(Looper.getMainLooper());
        update.Run();
        return update.mNeedUpdateFileCount;
    }

    @Test
    public void aFileIsFetchedWhenMissingOrItsLineChanged() throws Exception {
        Files.write(server.newFile("a.dat").toPath(), "a".getBytes());
        Files.write(server.newFile("b.dat").toPath(), "b".getBytes());
        File list = server.newFile("list.txt");
        Files.write(list.toPath(), "2596\na.dat 1 1\nb.dat 1 1\n".getBytes());
        String url = UpdateServer.start(server.getRoot());
        // The expected counts run as follows. First, with no saved list, both files are fetched
        // (2). Next, nothing is fetched (0). Then only a.dat is fetched, because its stamp went
        // from 1 to 2 (1). Finally only b.dat is fetched, because it was deleted from the save
        // folder although its line is unchanged (1).
        assertEquals(2, filesToFetch(url));
        assertEquals(0, filesToFetch(url));
        Files.write(list.toPath(), "2596\na.dat 1 2\nb.dat 1 1\n".getBytes());
        assertEquals(1, filesToFetch(url));
        assertTrue(new File(new Update(RuntimeEnvironment.getApplication()).mSavePath + "b.dat").delete());
        assertEquals(1, filesToFetch(url));
    }
}

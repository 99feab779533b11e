/*
 * These are Robolectric tests of the agreement page UserXieYi and its place in start-up:
 * UpdateActivity opens the page when no acceptance marker file exists and skips it when one does.
 * Each test launches the app as the phone would and follows the started intents with Phone.started
 * and Phone.open, so the screen order is checked at every step. Game setup values are read from
 * NativeGame.told.
 */
package www.xdsw.Aoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import host.NativeGame;
import www.xdsw.Aoe.uc.R;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
    @Before
    public void serve() {
        // This is set before any launch, because Update reads the property when it is built. The
        // update then fetches from the shared local server.
        System.setProperty("aoe.update.url", Phone.SERVER);
    }

    @Test
    public void firstStartAcceptRunsTheUpdateAndStartsTheGame() throws Exception {
        UpdateActivity update = Phone.launch();
        // With no marker file yet, the first screen the launcher start opens must be the
        // agreement.
        UserXieYi page = Phone.open(UserXieYi.class, Phone.started());
        assertEquals(View.VISIBLE, page.findViewById(R.id.BtnOK).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.BtnNo).getVisibility());
        // Close belongs to the page when it is reopened from the game, so it stays hidden on first
        // start.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.BtnClose).getVisibility());

        page.findViewById(R.id.BtnOK).performClick();
        assertTrue(page.isFinishing());
        // Accepting writes the same marker that Phone.accept creates, so later starts skip the
        // page.
        assertTrue(new File(update.getFilesDir(), "userxieyi.txt").exists());
        // Default qualifiers give the English status text; the zh test checks the Chinese one.
        assertEquals("Checking the new version...", ((TextView) update.findViewById(R.id.textView1)).getText().toString());

        // Once the update ends, MainActivity's creation passes its setup values to the game, and
        // NativeGame.told records them.
        Phone.open(MainActivity.class, Phone.started());
        assertEquals("19", NativeGame.told.get("SetQuDaoCode"));
        assertEquals("2596", NativeGame.told.get("SetAPKVersion"));
        assertEquals("2596", NativeGame.told.get("SetVersion"));
        assertEquals("en, US", NativeGame.told.get("SetLocale"));
        assertEquals("35", NativeGame.told.get("SetAndrVersion"));
        // Robolectric's default screen is 320 by 470 at mdpi, so the screen size and the window
        // size agree.
        assertEquals("320.0, 470.0, 320.0, 470.0", NativeGame.told.get("SetScreenSize"));
        // For the output path only the trailing slash is checked, and for SetUUID2 only that it
        // was told.
        assertTrue(NativeGame.told.get("SetOutFilePath").endsWith("/"));
        assertTrue(NativeGame.told.containsKey("SetUUID2"));
    }

    @Test
    public void declineAsksAgainOrQuits() throws Exception {
        Phone.launch();
        UserXieYi page = Phone.open(UserXieYi.class, Phone.started());
        // Declining shows a dialog titled 抱歉. Its negative button brings the agreement back, which
        // the next Phone.open proves.
        page.findViewById(R.id.BtnNo).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("抱歉", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        page = Phone.open(UserXieYi.class, Phone.started());
        page.findViewById(R.id.BtnNo).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A new variable is needed because the lambda can only capture effectively final locals.
        // On the second refusal, the positive button must end the process.
        Phone.assertExits(() -> again.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
    }

    @Test
    public void reopenedAgreementOnlyCloses() {
        // The reopen extra set to 1 opens the page as if from inside the game: only Close shows,
        // and it just finishes the page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserXieYi.class).putExtra("reopen", 1);
        UserXieYi page = Robolectric.buildActivity(UserXieYi.class, intent).setup().get();
        assertEquals(View.INVISIBLE, page.findViewById(R.id.BtnOK).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.BtnNo).getVisibility());
        page.findViewById(R.id.BtnClose).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh")
    public void laterStartGoesStraightToTheUpdateCheck() throws Exception {
        // The marker exists before launch, so the update check starts at once and MainActivity
        // follows without the agreement screen.
        Phone.accept();
        UpdateActivity update = Phone.launch();
        // The zh qualifier turns the same status text into Chinese.
        assertEquals("正在检查新版本...", ((TextView) update.findViewById(R.id.textView1)).getText().toString());
        assertEquals(MainActivity.class.getName(), Phone.started().getComponent().getClassName());
    }
}

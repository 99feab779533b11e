/*
 * These are Robolectric tests of MainActivity's static methods that the game calls, and of
 * JSONUtil.createJSON. Each test first creates and resumes a MainActivity. The page tests then
 * read back the view intents the calls started, and the other tests check what reached the game
 * through NativeGame.told or the state of a timer.
 */
package www.xdsw.Aoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import host.NativeGame;
import www.xdsw.Aoe.ucgamesdk.JSONUtil;

/** The game's calls into the phone, and JSONUtil. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    private MainActivity game;

    @Before
    public void start() {
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Robolectric returns the most recently started intent and removes it from the queue, so
     * repeated calls walk back from the last one started. It gives null once none remain.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pagesOpenTheirAddress() {
        MainActivity.ShowUpdateLink();
        MainActivity.ShowBBS();
        MainActivity.ShowHelp();
        MainActivity.ShowHomePage();
        // This call opens exactly the address it is given.
        MainActivity.ShowHTMMessage("https://www.game-host.example/aoe20/news.htm");
        // The two arguments become nType and nId, in that order.
        MainActivity.ShowGongLue(2, 7);
        // the newest first
        for (String page : new String[] {"gonglue.php?nType=2&nId=7", "news.htm", "index.htm", "memo/index.htm",
                "bbs/index.php", "info.htm"}) {
            Intent intent = next();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("https://www.game-host.example/aoe20/" + page, intent.getDataString());
        }
    }

    @Test
    public void rebootRelaunchesTheApp() {
        MainActivity.Reboot();
        assertEquals(UpdateActivity.class.getName(), next().getComponent().getClassName());
        // ShadowProcess records the kill instead of ending the test JVM, so the relaunch intent
        // can still be read.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void languageAndUuidReachTheGame() {
        // Robolectric's default locale is en-US.
        assertEquals("en", MainActivity.GetLangEx());
        // Cleared so that the SetLocale checked below comes from SetLang and not from the call
        // made during activity creation.
        NativeGame.told.clear();
        MainActivity.SetLang();
        assertEquals("en, US", NativeGame.told.get("SetLocale"));
        MainActivity.PLSSetUUID();
        String uuid = NativeGame.told.get("SetUUID");
        // UUID.fromString throws on malformed text, and the round trip must give back the same
        // string, so the value must be a canonical lower-case UUID.
        assertEquals(uuid, UUID.fromString(uuid).toString());
    }

    @Test
    public void loginEndRunsItsTimerTaskEachTime() throws Exception {
        // The second call comes after the first task has cancelled the timer. It must not fail,
        // and it must again end with m_timer1 cancelled.
        for (int call = 0; call < 2; call++) {
            MainActivity.LoginEnd();
            Phone.waitFor(() -> Phone.cancelled(game.m_timer1));
        }
    }

    @Test
    public void createJsonGivesOneEntryAndRejectsANullKey() throws Exception {
        // The 3 is written as a plain JSON number. A null key must throw an unchecked exception
        // rather than give an object.
        assertEquals("{\"level\":3}", JSONUtil.createJSON("level", 3).toString());
        assertThrows(RuntimeException.class, () -> JSONUtil.createJSON(null, 3));
    }
}

/*
 * These are Robolectric tests of the sign-in and payment calls that MainActivity offers the game.
 * Before each test, NativeGame.told and the SDK's lastPay are cleared, because these statics
 * outlive a single test, and a new MainActivity is set up. Each test calls the static entry points
 * and then waits through Phone.waitFor for the last value the game is told in that flow. It then
 * checks the session from AccountInfo or the recorded payment parameters.
 */
package www.xdsw.Aoe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;

import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;
import host.NativeGame;
import www.xdsw.Aoe.ucgamesdk.AccountInfo;
import www.xdsw.Aoe.ucgamesdk.UCSdkConfig;

/** The game's calls into the sign-in and payment SDK, through MainActivity and UCMain. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private ActivityController<MainActivity> game;

    @Before
    public void start() {
        NativeGame.told.clear();
        UCGameSdk.defaultSdk().lastPay = null;
        game = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stop() {
        // An activity that the test already destroyed is not destroyed a second time.
        if (!game.get().isDestroyed()) {
            game.pause().stop().destroy();
        }
    }

    private static String sid() {
        return AccountInfo.instance().getSid();
    }

    /** The game's login; the game's next call follows with no pause between. */
    private void login() throws InterruptedException {
        MainActivity.Login();
        // Step 1 is what a finished login tells the game; the failed-init test waits for 2
        // instead.
        Phone.waitFor(() -> "1".equals(NativeGame.told.get("SetSDKLoginStep")));
    }

    @Test
    public void loginTellsTheGameTheSession() throws Exception {
        login();
        assertFalse(sid().isEmpty());
        assertEquals(sid(), NativeGame.told.get("SetUID"));
    }

    @Test
    public void failedInitEndsTheLoginBeforeItStarts() throws Exception {
        // A game id of 0 makes init fail. The id is put back in the finally block, so later tests
        // log in normally.
        UCSdkConfig.gameId = 0;
        try {
            MainActivity.Login();
            Phone.waitFor(() -> "2".equals(NativeGame.told.get("SetSDKLoginStep")));
        } finally {
            UCSdkConfig.gameId = 577732;
        }
        // Init failed before any login, so no session reached the game.
        assertNull(NativeGame.told.get("SetUID"));
    }

    @Test
    public void noNetworkOffersSettingsOrQuits() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, APNUtil.isNetworkAvailable returns false, which brings up the
        // dialog below.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity.Login();
        Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络未连接,请设置网络", shadowOf(dialog).getMessage().toString());
        // The positive button opens the system settings screen. The negative button, tried last,
        // ends the process.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_SETTINGS, Phone.started().getAction());
        Phone.assertExits(() -> dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
    }

    @Test
    public void buyPaysThePriceOfItsTypeAndIsLeftUnpaid() throws Exception {
        login();
        // Type 1 costs 8.0. Mode 3 is the one that schedules a payment; the next test shows that
        // mode 2 does not.
        MainActivity.Buy(1, 3);
        // SetCommandType 1 is told once the payment request has gone to the SDK.
        Phone.waitFor(() -> "1".equals(NativeGame.told.get("SetCommandType")));
        SDKParams pay = UCGameSdk.defaultSdk().lastPay;
        assertEquals("8.0", pay.get("amount"));
        // The order id is ten digits, an optional minus sign and more digits, then __1__0 with the
        // type 1 inside. It is echoed back as callbackInfo.
        assertTrue(((String) pay.get("cpOrderId")).matches("\\d{10}-?\\d+__1__0"));
        assertEquals(pay.get("cpOrderId"), pay.get("callbackInfo"));
        assertEquals(sid(), pay.get("accountId"));
        assertEquals("", pay.get("sign"));
    }

    @Test
    public void unknownTypePaysNothingAndOtherModesScheduleNothing() throws Exception {
        login();
        // An unknown type still runs the timer task, which cancels m_timer, but no payment is
        // made.
        MainActivity.Buy(99, 3);
        Phone.waitFor(() -> Phone.cancelled(game.get().m_timer));
        assertNull(UCGameSdk.defaultSdk().lastPay);
        Timer timer = game.get().m_timer;
        // Another mode keeps the same m_timer object, so nothing new was scheduled.
        MainActivity.Buy(1, 2);
        assertSame(timer, game.get().m_timer);
    }

    @Test
    public void changeUserLogsInAgainWithANewSession() throws Exception {
        login();
        String first = sid();
        MainActivity.ChangeUser();
        // The wait ends on a session id that is not empty and differs from the first one.
        Phone.waitFor(() -> !sid().isEmpty() && !sid().equals(first));
        assertEquals(sid(), NativeGame.told.get("SetUID"));
    }

    @Test
    public void exitAndTheBackKeyEndTheGame() throws Exception {
        login();
        MainActivity.ExitGame();
        Phone.waitFor(() -> game.get().isFinishing());
        // Exit sends the phone to its home screen and kills the app's own process.
        assertTrue(Phone.started().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Cleared so that the back-key check below sees only its own kill.
        ShadowProcess.clearKilledProcesses();
        // onKeyDown must report the back key as handled.
        assertTrue(game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Phone.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void destroyedGameGetsNoMoreEvents() throws Exception {
        login();
        String session = sid();
        game.pause().stop().destroy();
        // A logout event that arrives after destroy must not reach the game, so the session stays
        // as it was.
        UCGameSdk.defaultSdk().logout(game.get(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(session, sid());
    }
}

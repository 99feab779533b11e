/*
 * Runs the game screen and connects native game code to the UCMain login, payment, logout and exit
 * calls. onCreate stores a static reference to the activity, sends channel, version, locale,
 * storage path and screen size to native code through the native setters, and then creates UCMain.
 * Login, Buy and onBackPressed each set a request code in m_nTaskType and start a new Timer. That
 * timer runs m_task once on a background thread, and m_task dispatches to login1, order or
 * ExitGameEx. onResume builds the tasks, and onPause cancels any timer that is still pending,
 * which drops a request that has not run yet.
 */
package www.xdsw.Aoe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

import www.xdsw.Aoe.ucgamesdk.UCMain;

public class MainActivity extends Cocos2dxActivity {
    private static final String TAG = "Chartboost";
    /**
     * Assigned in onCreate before any native setter runs. Every static helper here reaches the
     * activity through this field, so each one assumes onCreate has already run.
     */
    public static MainActivity mActivity;
    private OnClickListener mOkListener = new OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        }
    };
    private OnClickListener mNumClickListener = new OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        }
    };
    TimerTask m_task;
    TimerTask m_task1;
    Timer m_timer;
    Timer m_timer1;
    public UCMain m_pUCMain;
    /**
     * Read by m_task when it calls order. Buy overwrites it on every call, including calls that
     * start no purchase.
     */
    public int m_nBuyType = 1;
    public String m_SDKUid;
    public boolean m_bUserChange = false;
    /**
     * Sent to SetAPKVersion in onCreate and also copied into mCurVersion by its field initializer.
     */
    public int mAPKVersion = 2596;
    public int mAPKLang = 102;
    public boolean mLogined = false;

    /**
     * Returns only the language code of the current configuration locale, such as "zh", with no
     * country part.
     */
    public static String GetLangEx(){
        return mActivity.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Sends the language and the country to native code as two separate strings.
     */
    public static void SetLang(){
        Locale loc = mActivity.getResources().getConfiguration().locale;
        SetLocale(loc.getLanguage(),loc.getCountry());
    }

    /**
     * Each call generates a new random UUID, so calling it again replaces the value held on the
     * native side.
     */
    public static void PLSSetUUID(){
        SetUUID(UUID.randomUUID().toString());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPause() {
        // Cancelling drops any login, purchase or exit request that is still waiting for its first
        // run. A cancelled Timer cannot be scheduled again, which is why every request builds a
        // new Timer.
        super.onPause();
        if (m_timer != null) {
            m_timer.cancel();
        }
        if (m_timer1 != null) {
            m_timer1.cancel();
        }
    }

    @Override
    protected void onResume() {
        // The tasks are rebuilt on every resume. The request methods reach them through mActivity,
        // so they always use the instances from the latest resume.
        super.onResume();
        // Runs the pending action selected by m_nTaskType once, then stops the timer
        m_task = new TimerTask() {
            // Runs on the timer's thread. login1 and ExitGameEx post their work to the UI thread,
            // while order calls ucSdkPay directly from this thread.
            public void run() {
                if (m_nTaskType == 1) {
                    login1();
                } else if (m_nTaskType == 2) {
                    order(mActivity.m_nBuyType);
                } else if (m_nTaskType == 4) {
                    ExitGameEx();
                }
                // Cancelling after the first run turns the repeating schedule into a single run
                // about 100 ms after scheduling.
                if (m_timer != null) {
                    m_timer.cancel();
                }
            }
        };

        // m_task1 only cancels m_timer1, so a timer started by LoginEnd stops after its first run.
        m_task1 = new TimerTask() {
            public void run() {
                if (m_timer1 != null) {
                    m_timer1.cancel();
                }
            }
        };
    }

    // A TimerTask can be scheduled only once, so each request schedules a fresh one that runs the task
    static void schedule(Timer timer, final TimerTask task) {
        // The first run comes after 100 ms, and later runs would follow every 5000 ms. The tasks
        // passed in here cancel their timer on the first run, so the later runs never happen.
        timer.schedule(new TimerTask() {
            public void run() {
                task.run();
            }
        }, 100, 5000);
    }

    public static void LoginEnd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Timer(true) uses a daemon thread, so a pending timer does not keep the process
                // alive.
                mActivity.m_timer1 = new Timer(true);
                schedule(mActivity.m_timer1, mActivity.m_task1);
            }
        });
    }

    /**
     * Runs the exit right away, unlike onBackPressed, which goes through the timer.
     */
    public static void ExitGame() {
        mActivity.ExitGameEx();
    }

    @Override
    public void onBackPressed(){
        // Request code 4 makes m_task call ExitGameEx about 100 ms later.
        mActivity.m_nTaskType = 4;
        mActivity.m_timer = new Timer(true);
        schedule(mActivity.m_timer, mActivity.m_task);
    }

    /**
     * Posts to the UI thread, so m_nTaskType and m_timer are written there. Request code 1 leads
     * to login1 through m_task.
     */
    public static void Login() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.m_nTaskType = 1;
                mActivity.m_timer = new Timer(true);
                schedule(mActivity.m_timer, mActivity.m_task);
            }
        });
    }

    /**
     * m_task calls this from the timer thread, so checkNetwork is posted back to the UI thread.
     */
    private void login1() {
        runOnUiThread(() -> m_pUCMain.checkNetwork());
    }

    /**
     * Maps the buy type to a price, for example 22 gives 58.0 and any type from 101 to 130 gives
     * 188.0. Any other type returns without starting a payment.
     */
    public void order(int nBuyType) {
        float fPrice = 0f;
        if (nBuyType == 1) {
            fPrice = 8.0F;
        } else if (nBuyType == 2) {
            fPrice = 28.0F;
        } else if (nBuyType == 3) {
            fPrice = 88.0F;
        } else if (nBuyType == 21) {
            fPrice = 16.0F;
        } else if (nBuyType == 22) {
            fPrice = 58.0F;
        } else if (nBuyType == 23) {
            fPrice = 168.0F;
        } else if (nBuyType == 24) {
            fPrice = 498.0F;
        } else if (nBuyType == 31) {
            fPrice = 368.0F;
        } else if (nBuyType == 32) {
            fPrice = 158.0F;
        } else if (nBuyType == 33) {
            fPrice = 48.0F;
        } else if ((nBuyType >= 101) && (nBuyType <= 130)) {
            fPrice = 188.0F;
        } else {
            return;
        }
        try {
            // The trade number carries the buy type and player id and goes to ucSdkPay with the
            // price. An exception from either call is only printed, and no payment is started.
            String strTrade = getOutTradeNo(nBuyType);
            mActivity.m_pUCMain.ucSdkPay(strTrade, fPrice);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code read by m_task: 1 means login, 2 means purchase and 4 means exit. Any other
     * value makes m_task only cancel its timer. It is written on the UI thread and read on the
     * timer thread.
     */
    int m_nTaskType;

    /**
     * Only type 3 starts a purchase. The buy type is stored first so that order reads it when
     * m_task fires about 100 ms later.
     */
    public static void Buy(int nBuyType, int type) {
        mActivity.m_nBuyType = nBuyType;
        if (type == 3) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.m_nTaskType = 2;
                    mActivity.m_timer = new Timer(true);
                    schedule(mActivity.m_timer, mActivity.m_task);
                }
            });
        }
    }

    public static void EnterMainFrm() {
    }

    public static void ExitMainFrm() {
    }

    /**
     * Starts the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP, then kills the current
     * process.
     */
    public static void Reboot(){
        Intent i = mActivity.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( mActivity.getBaseContext().getPackageName() );
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(i);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // Order number: timestamp plus random digits cut to 15 chars, then buy type and player id
    public String getOutTradeNo(int nBuyType) {
        // Example: the ten-digit timestamp followed by a random 123456789 makes 19 characters, and
        // cutting to 15 keeps five random digits. With buy type 21 and id 42, the result is those
        // 15 characters followed by "__21__42". A negative random value puts its minus sign in one
        // of the 15 positions.
        SimpleDateFormat df = new SimpleDateFormat("MMddHHmmss");
        String key = df.format(new Date()) + new Random().nextInt();
        key = key.substring(0, 15);
        key += "__" + nBuyType;
        key += "__" + GetID();
        return key;
    }

    /**
     * This method and the three after it share one pattern: each opens a fixed page with an
     * ACTION_VIEW intent started from mActivity.
     */
    public static void ShowUpdateLink(){
        Intent intent=new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url=Uri.parse("https://www.game-host.example/aoe20/info.htm");
        intent.setData(content_url);
        mActivity.startActivity(intent);
    }

    public static void ShowBBS(){
        Intent intent=new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url=Uri.parse("https://www.game-host.example/aoe20/bbs/index.php");
        intent.setData(content_url);
        mActivity.startActivity(intent);
    }

    public static void ShowHelp(){
        Intent intent=new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url=Uri.parse("https://www.game-host.example/aoe20/memo/index.htm");
        intent.setData(content_url);
        mActivity.startActivity(intent);
    }

    public static void ShowHomePage(){
        Intent intent=new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url=Uri.parse("https://www.game-host.example/aoe20/index.htm");
        intent.setData(content_url);
        mActivity.startActivity(intent);
    }

    /**
     * Opens any address string it is given. Which app handles it is up to the system.
     */
    public static void ShowHTMMessage(String strUrl){
        Intent intent=new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url=Uri.parse(strUrl);
        intent.setData(content_url);
        mActivity.startActivity(intent);
    }

    public static void ShowGongLue(int nType,int nId){
        // For nType 2 and nId 5, this builds "?nType=2&nId=5", which is appended to the page
        // address below.
        String strParam = "?nType="+String.valueOf(nType)+"&nId="+String.valueOf(nId);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("https://www.game-host.example/aoe20/gonglue.php"+strParam);
        intent.setData(content_url);
        mActivity.startActivity(intent);
    }

    private void initShow(String msg) {
        Toast.makeText(mActivity, "初始化：" + msg, Toast.LENGTH_LONG).show();
    }

    public static native void SetQuDaoCode(int nCode);

    public static native void SetUID(String strUid);

    public static native void SetSDKLogin(int nParam);

    public static native void SetSDKLoginStep(int nStep);

    public static native void ClearPlayerId();

    public static native String GetSDKUserId();

    void GetUniqueId(){
    }

    void GetUniqueId1(){
    }

    void GetUniqueId2(){
        // If ANDROID_ID comes back null, an empty string is sent to native code instead of null.
        String android_id = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(android_id == null){
            android_id = "";
        }
        SetUUID2(android_id);
    }

    public static native void SetAPKVersion(int nVersion);

    public static native void SetBuy3BtnShow(int nFlag);

    static public native void SetVersion(int version);

    public static native void SetBuyGem3Show(int nFlag);

    public static native void SetBuyLab3(String str);

    public static native void SetUUID(String strMac);

    public static native void SetUUID1(String strMac);

    public static native void SetUUID2(String strMac);

    public static native void SetListenState(int nState);

    public static native void SetListenRms(float fValue);

    public static native void SetCommandType(int iCommand);

    public static native void SetStrListen(String pStr);

    public static native void SetStrListenErr(String pStr);

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // UCMain is released before the superclass tears down the activity.
        mActivity.m_pUCMain.Destroy();
        super.onDestroy();
    }

    /**
     * Posts the logout to the UI thread, so it can be called from any thread.
     */
    public static void ChangeUser(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.m_pUCMain.ucSdkLogout();
            }
        });
    }

    /**
     * Posting ucSdkExit to the UI thread lets both the timer thread and the static ExitGame call
     * this method.
     */
    public void ExitGameEx(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.m_pUCMain.ucSdkExit();
            }
        });
    }

    public static native int GetLevel();

    public static native int GetVIP();

    public static native String GetUserName();

    public static native int GetGem();

    public static native int GetID();

    public static native void SetDaiLiCode(int nCode);

    public static native void SetExitGG(int nCode);

    public static native void SetSDKDingDanCode(String strParam);

    public static native void SaveUUID();

    public static native int SetAndrVersion(int nVersion);

    public static native void SetShowBuy23(int nShow);

    public static native void SetYszcBtnVisible(int nShow);

    public static native int SetIOSStore(int nVersion);

    public static native void SetHasYuYing(int nHas);

    public static native void SetPriceType(int nType);

    public static native void SetNewStore(int nType);

    public static native void SetLocale(String strLang, String strPraram);

    public static native void SetScreenSize(float fWidth,float fHeight,float fWndWidth,float fWndHeight);

    public static native int SetAPKLang(int nLang);

    public static native void SetNoOldSkin();

    public static native void SetOutFilePath(String strPath);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key-down events for the back key go straight to ucSdkExit, and returning true marks them
        // as handled. Other keys and key-up events go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            m_pUCMain.ucSdkExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    public String getLocalMacAddress() {
        return null;
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before SetLang below, because SetLang reads resources through mActivity.
        mActivity = this;
        SetQuDaoCode(19);
        SetSDKLogin(1);
        SetExitGG(1);
        GetUniqueId();
        GetUniqueId1();
        GetUniqueId2();
        SetBuy3BtnShow(0);
        SetPriceType(0);
        SetVersion(mCurVersion);
        SetAPKVersion(mAPKVersion);
        SetHasYuYing(0);
        SetNewStore(1);
        SetLang();
        SetAPKLang(mAPKLang);
        SetYszcBtnVisible(0);
        SetAndrVersion(Build.VERSION.SDK_INT);
        // The external storage root is sent with a trailing "/" added.
        SetOutFilePath(Environment.getExternalStorageDirectory()+"/");
        SetNoOldSkin();

        // fw and fh come from the activity's window manager, and the first pair sent to
        // SetScreenSize comes from the context's window service. Both read the size of the default
        // display.
        int fw = getWindowManager().getDefaultDisplay().getWidth();
        int fh = getWindowManager().getDefaultDisplay().getHeight();
        WindowManager wmanager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        SetScreenSize(wmanager.getDefaultDisplay().getWidth(),
                wmanager.getDefaultDisplay().getHeight(),fw,fh);

        // Created last and given a back-reference to this activity. The timer tasks, onKeyDown and
        // onDestroy all use m_pUCMain, so they rely on onCreate having finished.
        m_pUCMain = new UCMain();
        m_pUCMain.m_pMain = this;
    }

    /**
     * Field initializers run in the order they appear, so this copies mAPKVersion (2596), which is
     * set earlier. Both values are in place before onCreate reads them.
     */
    public int mCurVersion = mAPKVersion;
}

/*
 * Launch screen that runs before the game. It first checks for an agreement file. If the file is
 * missing, it opens UserXieYi. If the file exists, it shows the update layout and runs mUpdate.Run
 * on a background thread. Progress and result codes come back to the UI thread through the
 * handler, which updates the text and bars or shows the old-version dialog. On code 2, the handler
 * loads the native libraries, preferring updated copies in mUpdate.mSavePath, and then replaces
 * this screen with MainActivity.
 */
package www.xdsw.Aoe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import www.xdsw.Aoe.uc.R;
import www.xdsw.Aoe.update.CPUInfo;
import www.xdsw.Aoe.update.Update;

public class UpdateActivity extends Activity {
    String strPath;
    /**
     * Static fields that are replaced each time onCreate gets past the launcher check.
     */
    public static UpdateActivity mActivity;
    ProgressBar mBar1;
    ProgressBar mBar2;
    TextView mMemo1;
    public static Update mUpdate;
    ImageView myImageView;
    Button myButtonSwitchImg;
    private static final int LOAD_DISPLAY_TIME = 1000; // 延时时间

    /**
     * Returns 1 for the Chinese language code and 3 for any other language. CheckVersion uses 1 to
     * pick the Chinese status text.
     */
    public int GetLengType() {
        String strLang = getResources().getConfiguration().locale.getLanguage();
        if (!"zh".equals(strLang)){
            return 3;
        }
        return  1;
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread. That lets it update views while mUpdate.Run works on another thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 0:
                        mBar2.setProgress(mUpdate.mDownFileIndex);
                        // fall through to refresh the progress text
                    case 1:
                        // Example: 3,145,728 bytes gives 3.0 and is shown as "3.0M". 512,000 bytes
                        // gives less than 1 MB, so it is redone in KB and shown as "500.0K".
                        float fSize = mUpdate.mAllWillDownSize * 1.0f / (1024 * 1024);
                        boolean bIsM = true;
                        if (fSize < 1) {
                            bIsM = false;
                            fSize = mUpdate.mAllWillDownSize * 1.0f / (1024);
                        }
                        // Multiplying by 100L keeps the product in long range. The integer
                        // division truncates, so 1,572,864 of 3,145,728 bytes shows 50.
                        String str1 = String.format("更新中..,%d", mUpdate.mAllDownedSize * 100L / mUpdate.mAllWillDownSize);
                        String str2;
                        if (bIsM) {
                            str2 = String.format("%3.1fM", fSize);
                            str1 = str1+"%," + str2;
                        } else {
                            str2 = String.format("%3.1fK", fSize);
                            str1 = str1+"%," + str2;
                        }
                        mMemo1.setText(str1);
                        // Progress is counted in units of 2000 bytes, matching the max set in case
                        // 3. For 3,145,728 bytes the max is 1572.
                        mBar2.setProgress(mUpdate.mAllDownedSize / 2000);
                        break;
                    case 2:
                        // Load native libraries, preferring updated copies in the save path
                        String str3;
                        // The suffix picks the library variant, for example "libwar_64.so" on a
                        // non-32 architecture.
                        if (CPUInfo.getArchType() == "32") {
                            str3 = "_32";
                        } else {
                            str3 = "_64";
                        }
                        // fmod is always loaded from the packaged library. The four libraries
                        // after it use a copy in mSavePath when isFileExist finds one by name.
                        System.loadLibrary("fmod");
                        strPath = "libcocos2d"+str3+".so";
                        if(mUpdate.isFileExist(strPath)) {
                            System.load(mUpdate.mSavePath + strPath);
                        }else{
                            System.loadLibrary("cocos2d");
                        }
                        strPath = "libextension"+str3+".so";
                        if(mUpdate.isFileExist(strPath)) {
                            System.load(mUpdate.mSavePath + strPath);
                        }else{
                            System.loadLibrary("extension");
                        }
                        strPath = "libpng3ds"+str3+".so";
                        if(mUpdate.isFileExist(strPath)) {
                            System.load(mUpdate.mSavePath + strPath);
                        }else{
                            System.loadLibrary("png3ds");
                        }
                        strPath = "libwar"+str3+".so";
                        if(mUpdate.isFileExist(strPath)) {
                            System.load(mUpdate.mSavePath + strPath);
                        }else{
                            System.loadLibrary("war");
                        }
                        // Starts MainActivity only after all libraries are loaded, because its
                        // native methods cannot be called before their library is bound.
                        ShowMainFrom();
                        break;
                    case 3:
                        // When files need updating, this shows the text and the second bar and
                        // sets the bar's max in 2000-byte units. When nothing needs updating, it
                        // only hides the text.
                        if (mUpdate.mNeedUpdateFileCount > 0) {
                            mMemo1.setText("Upgrading...");
                            mBar2.setVisibility(View.VISIBLE);
                            mBar2.setMax(mUpdate.mAllWillDownSize / 2000);
                        } else {
                            mMemo1.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case -3:
                        // Opens the dialog that offers a full new install package.
                        BigUpdate();
                        break;
                    case -2:
                        // Codes -2 and -1 only set the status text. Nothing in this class retries
                        // the check.
                        mMemo1.setText("网络连接失败！");
                        break;
                    case -1:
                        mMemo1.setText("未开写数据或者储存空间不够的权限！");
                        break;
                }
            }
            // Reached for every message, including codes that match no case.
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launcher sends its launch intent to a task that already holds activities, this
        // copy closes, so the running task comes forward instead of the update flow starting
        // again.
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        mActivity = this;
        mUpdate = new Update(this);
        // The update object gets this handler before any download thread starts.
        mUpdate.mMsgHandler = handler;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the agreement file is missing, UserXieYi opens and no version check starts
                // here.
                File f = new File(getFilesDir(), "userxieyi.txt");
                if(! f.exists()){
                   startActivity(new Intent(UpdateActivity.this,UserXieYi.class));
                }else {
                    CheckVersion();
                }
            }
        });
    }

    public void CheckVersion() {
        int nLengType = GetLengType();
        // Keeps the screen on while the check and download run. The attributes are read and
        // written back unchanged.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams params = getWindow().getAttributes();

        getWindow().setAttributes(params);

        // The layout and views are set here, not in onCreate. mMemo1 and mBar2 are assigned before
        // Download starts the thread whose messages update them.
        setContentView(R.layout.update);
        mMemo1 = findViewById(R.id.textView1);
        mMemo1.setShadowLayer(3,2,2,Color.BLACK);
        if(nLengType == 1)
            mMemo1.setText("正在检查新版本...");
        else
            mMemo1.setText("Checking the new version...");
        mBar1 = findViewById(R.id.progressBar1);
        mBar2 = findViewById(R.id.progressBar2);
        mBar1.setProgress(0);
        mBar2.setProgress(0);
        mBar1.setVisibility(View.INVISIBLE);
        mBar2.setVisibility(View.INVISIBLE);
        Download();
    }

    public void Download() {
        // mUpdate.Run runs on its own thread so the UI stays responsive. Its results come back
        // only through the handler.
        new Thread() {
            public void run() {
                mUpdate.Run();
            }
        }.start();
    }

    /**
     * Both buttons end the process. The download button first opens mStrRootURL with an
     * ACTION_VIEW intent.
     */
    public void BigUpdate(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您的版本太旧，需要下载新的安装包方可运行！");
        builder.setTitle("");
        builder.setPositiveButton("下载", new OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent=new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url=Uri.parse(mUpdate.mStrRootURL);
                intent.setData(content_url);
                startActivity(intent);
                dialog.dismiss();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.setNegativeButton("取消", new OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.create().show();
    }

    /**
     * Confirming finishes the activity and exits the process. Cancelling opens UserXieYi again.
     */
    public void queRenUserXieYi(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("抱歉");
        builder.setMessage("您如果拒绝本游戏隐私协议，会无法正常进入游戏，请确认是否想退出游戏。");
        builder.setPositiveButton("退出",new OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                finish();
                System.exit(0);
            }
        });
        builder.setNegativeButton("取消",new OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                startActivity(new Intent(UpdateActivity.this,UserXieYi.class));
            }
        });
        builder.show();
    }

    /**
     * finish() removes the update screen, so going back from MainActivity does not return here.
     */
    public void ShowMainFrom() {
        startActivity(new Intent(UpdateActivity.this, MainActivity.class));
        finish();
    }
}

/*
 * Connects the game SDK to MainActivity through an event receiver and a set of thin wrappers.
 * checkNetwork either shows a no-network dialog or starts init, and registers the receiver in both
 * cases. Init success triggers login. Login success stores the session id and sets the login step
 * to 1, while init or login failure sets it to 2. Logout clears the id and logs in again. Exit
 * finishes the activity, opens the home screen and kills the process. ucSdkPay gathers order
 * fields, fetches a signature from a server and hands both to the SDK.
 */
package www.xdsw.Aoe.ucgamesdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import java.util.HashMap;
import java.util.Map;

import www.xdsw.Aoe.MainActivity;

public class UCMain 
{
	/**
	 * Must be assigned before checkNetwork or any SDK call, since every wrapper and the exit
	 * handler use it.
	 */
	public MainActivity m_pMain;
	protected static final String GameActivity = null;
    private Handler handler;
    public float amount = 0;
    SDKEventReceiver receiver = new SDKEventReceiver() {
        @Subscribe(event = 1)
        private void onInitSucc() {
            // Chaining login here makes init lead straight into the login prompt with no call from
            // the game.
            ucSdkLogin();
        }

        @Subscribe(event = 2)
        private void onInitFailed(String data) {
        	MainActivity.SetSDKLoginStep(2);
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String data) {
            // The same session string goes to AccountInfo and to MainActivity as the UID before
            // the step is set to 1.
            AccountInfo.instance().setSid(data);
            MainActivity.SetUID(data);  
            MainActivity.SetSDKLoginStep(1);
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String data) {
        	MainActivity.SetSDKLoginStep(2);
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            AccountInfo.instance().setSid("");
            // Clearing first and then logging in again means a logout always brings the login
            // prompt back.
            ucSdkLogin();
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
        }

        @Subscribe(event = 15)
        private void onExit(String data) {
            // The order matters: the activity finishes, the home screen is launched, and then the
            // process is killed, so nothing after killProcess runs.
            m_pMain.finish();
            Intent home = new Intent(Intent.ACTION_MAIN);  
            home.addCategory(Intent.CATEGORY_HOME);  
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
            m_pMain.startActivity(home);  
            android.os.Process.killProcess(android.os.Process.myPid());  
        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
        	MainActivity.SetCommandType(1);
        }
        
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {

        }
        
        @Subscribe(event = 16)
        private void onExitCanceled(String data) {

        }
        
    };
    
    public void checkNetwork(){
    	// On this branch only the dialog is shown and ucSdkInit is not called. "设置" opens system
    	// settings, and "退出" ends the process through System.exit.
    	if(!APNUtil.isNetworkAvailable(m_pMain)){
    		AlertDialog.Builder builder = new AlertDialog.Builder(m_pMain);
    		builder.setMessage("网络未连接,请设置网络");
    		builder.setPositiveButton("设置",new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which)
    			{
    				Intent intent = new Intent(Settings.ACTION_SETTINGS);
    				m_pMain.startActivityForResult(intent, 0);
    			}
    		});
    		builder.setNegativeButton("退出", new DialogInterface.OnClickListener(){
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				System.exit(0);
    			}
    		});
    		builder.show();
    	}else{
    		ucSdkInit();
    	}
    	// This line sits outside the if, so the receiver is registered whether or not the network
    	// check passed.
    	UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);

    }
	public void ucSdkInit(){
        
        // 创建所需的参数信息
        ParamInfo gameParamInfo = new ParamInfo();
        // All three ids and debugMode come from UCSdkConfig's static fields, so changing them
        // there changes what init sends.
        gameParamInfo.setCpId(UCSdkConfig.cpId);
        gameParamInfo.setGameId(UCSdkConfig.gameId);
        gameParamInfo.setServerId(UCSdkConfig.serverId);
        gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);//横竖屏设置
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        sdkParams.put("debugMode", UCSdkConfig.debugMode);

        try {
            UCGameSdk.defaultSdk().initSdk(m_pMain, sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    public void ucSdkLogin(){
        try {
            // Passing null sends no extra login parameters; the result arrives later as an event
            // on the receiver.
            UCGameSdk.defaultSdk().login(m_pMain, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    public void ucSdkLogout(){
        try {
            UCGameSdk.defaultSdk().logout(m_pMain, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }
    
    public void ucSdkExit(){
    	 try {
			UCGameSdk.defaultSdk().exit(m_pMain, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void Destroy(){
    	try{
    		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
    		receiver = null;
    	}catch (Exception vE) {
			vE.printStackTrace();
		}
    }
    
    public void ucSdkPay(String orderId,float amount){
    	// orderId fills both callbackInfo and cpOrderId. The role fields are fixed placeholders:
    	// serverId "0", roleId "", roleName "" and grade "0".
    	String account = MainActivity.GetSDKUserId();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("callbackInfo", orderId);
        params.put("serverId", "0");
        params.put("roleId", "");
        params.put("roleName", "");
        params.put("grade", "0");
        params.put("notifyUrl","https://www.vendor.example/aoe20/by/UCNew/app/maidongxi_new.php");
        params.put("amount", String.valueOf(amount));//内购产品的价格  比如6元的话 写6.0
        params.put("cpOrderId", orderId);//订单号
        params.put("accountId", account);//用户id
        params.put("signType", "MD5");// 默认MD5

        SDKParams sdkParams = new SDKParams();
        sdkParams.putAll(params);
        // The signature is requested for the same user id, order id and amount placed in params. A
        // mismatch in any of them makes the signature describe a different order.
        sdkParams.put("sign", sign(orderId,amount));

        try {
            UCGameSdk.defaultSdk().pay(m_pMain, sdkParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    private String sign(String orderId,float amount) {
    	// For user id u, order o and amount 6, the query becomes id1=u&id2=o&p=6.0, because
    	// String.valueOf on a float always adds a decimal part.
    	StringBuilder vBuilder = new StringBuilder("https://www.vendor.example/aoe20/by/UCNew/app/PayChargeSignService_new.php?");
    	vBuilder.append("id1=").append(MainActivity.GetSDKUserId());
    	vBuilder.append("&id2=").append(orderId);
    	vBuilder.append("&p=").append(String.valueOf(amount));
   	 // The signature is whatever text MeInfo.GetStringFromURL returns for this URL.
   	 return MeInfo.GetStringFromURL(vBuilder.toString());
 }

}

/*
 * Shows an agreement page in a WebView inside a window sized to 90% of the screen, with buttons
 * that depend on the "reopen" extra. Accepting closes the screen, creates a marker file in
 * UpdateActivity's files directory and calls its CheckVersion. Declining closes it and calls
 * queRenUserXieYi. Close only finishes. The handlers use the static UpdateActivity.mActivity, so
 * it must be set before this screen opens.
 */
package www.xdsw.Aoe;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import www.xdsw.Aoe.uc.R;

public class UserXieYi extends Activity {
	private EditText et;
	public static UpdateActivity mUpdateActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_xieyi);
		
		Display display = getWindowManager().getDefaultDisplay();  
        Point size = new Point();  
        display.getSize(size);  
        int width = size.x;  
        int height = size.y; 
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值  
      // For example, on a 1080x1920 display the window becomes 972x1728; the cast truncates any
      // fraction.
      p.height = (int) (height * 0.9);   //高度设置为屏幕的0.9  
      p.width = (int) (width * 0.9);    //宽度设置为屏幕的0.9  
      getWindow().setAttributes(p);
      Bundle b = getIntent().getExtras(); 
      // With no extras, only Accept and Decline show. A "reopen" value of 1 leaves only Close. Any
      // other value, including a missing key that getInt reads as 0, hides Close.
      if(b == null){
    	  
    	  findViewById(R.id.BtnClose).setVisibility(View.INVISIBLE);
      }else{
    	  int index = b.getInt("reopen");
    	  
    	  
    	  if(index == 1){
    		  
    		  findViewById(R.id.BtnOK).setVisibility(View.INVISIBLE);
    		  findViewById(R.id.BtnNo).setVisibility(View.INVISIBLE);
    	  }else{
    		  findViewById(R.id.BtnClose).setVisibility(View.INVISIBLE);
    	  }
      }

		WebView webView = findViewById(R.id.web_webview1);
		webView.getSettings().setJavaScriptEnabled(true);
		// random query parameter keeps the page from being served from cache
		webView.loadUrl("https://www.vendor.example/yszc.html??aaaa=" + String.valueOf(new Random().nextInt()));
		
		// Read once at creation; all later callbacks go to whatever activity was stored then.
		mUpdateActivity = UpdateActivity.mActivity;
		
		  findViewById(R.id.BtnOK).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UserXieYi.this.finish();
					// The empty file records acceptance; createNewFile leaves an existing file in
					// place, so accepting again still leaves one file.
					File vFile = new File(mUpdateActivity.getFilesDir(), "userxieyi.txt");
					try {
						vFile.createNewFile();
					} catch (IOException vE) {
						
					}
					mUpdateActivity.CheckVersion();
				}
			});

		  findViewById(R.id.BtnNo).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UserXieYi.this.finish();
					mUpdateActivity.queRenUserXieYi();
				}
			});
		  
		  findViewById(R.id.BtnClose).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					UserXieYi.this.finish();
				}
			});
	}
	
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's down event is consumed, so the screen can't be dismissed with back
		// and must be left through a button; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			

			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}



	protected void onDestroy() {
		super.onDestroy();
		
	}
	

}

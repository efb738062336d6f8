/*
 * Redeems a gift code the user types in. The code is checked locally first: its first letter must
 * be C, U or S in either case, and it must be at least 10 characters long. It is then posted as a
 * UTF-8 form over HTTP on the calling thread. The response body is read as an integer;
 * showGiftDialog treats a value of zero or less as failure. A positive value grants coins, unlocks
 * the calendar or unlocks stickers, depending on the code's first letter.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714CalendarHD.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class GiftCodeActivity extends Activity {
	ImageView backButton;
	ImageButton submitButton;
	EditText promoteText;
	Context mContext;
	public final int CALL_INAPP = 0;
	boolean loadOK = false;
	/**
	 * Holds the server value so the dialog's OK listener can use it after the dialog is built.
	 */
	int getCoins = 0;
	
   private View.OnClickListener mOnClickListener = new View.OnClickListener() {      
		@Override
		public void onClick(View v) {
			if(v.getId() == backButton.getId()){
				backToLastActivity();
			}else if(v.getId() == submitButton.getId()){
				// An empty code, a wrong first letter or a length under 10 all show the failure
				// dialog. "C12345678" (9 characters) fails, and "C123456789" (10 characters) is
				// sent.
				if(promoteText.getText().length() > 0){
					String first = promoteText.getText().toString().substring(0,1);
					if(first.equals("C") || first.equals("c") || first.equals("U") || first.equals("u") || first.equals("S") || first.equals("s")){
						if(promoteText.getText().toString().length() < 10){
							//length must at least 10
							showGiftDialog(0);
						}else{
							//link to server
							linkToServer();
						}
					}else{
						showGiftDialog(0);
					}

				}else{
					showGiftDialog(0);
				}
			}
		}		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);

		
		// checkW selects the larger layout variant.
		if(SystemSettings.checkW()){
			setContentView(R.layout.gift_code_big);
		}else{
			setContentView(R.layout.gift_code);			
		}
			
		backButton = (ImageView)findViewById(R.id.morecoins_back);
		submitButton = (ImageButton) findViewById(R.id.promote_code_submit);
		submitButton.setOnClickListener(mOnClickListener);
		backButton.setOnClickListener(mOnClickListener);

		promoteText = (EditText)findViewById(R.id.promote_code_edit);
	}


	public void backToLastActivity(){
		setResult(RESULT_OK);
		finish();
	}
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if(keyCode == KeyEvent.KEYCODE_BACK){
			 backToLastActivity();
		 }
		 return super.onKeyDown(keyCode,event);
	 }
	
    private void linkToServer() {
		Log.i("com.pritara.P714CalendarHD","postToServer..................");
		//the request runs on the main thread, so allow network access there
	     if ( android.os.Build.VERSION.SDK_INT > 10 ) {
	         StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	         StrictMode.setThreadPolicy(policy);
	     }
		
		 	String url = "http://giftcode.example/GiftCode/checkGiftCode?";
		 	HttpPost mHttpPost = new HttpPost(url);
		 	
		 	Log.i("com.pritara.P714CalendarHD","gift code..................");
		 	String version = "";
		    // If the package lookup fails, AppVer keeps its initial value.
		    try {
		        PackageInfo mPackageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
		        version = mPackageInfo.versionName;
		    } catch (PackageManager.NameNotFoundException e) {
		    }

		    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    	// Form fields sent with the code: a fixed app id, the device name, the OS version
		    	// and the app's versionName.
		    	nameValuePairs.add(new BasicNameValuePair("appid", "1"));
		    	nameValuePairs.add(new BasicNameValuePair("code", promoteText.getText().toString()));
		    	nameValuePairs.add(new BasicNameValuePair("device", SystemSettings.getDevice()));
		    	nameValuePairs.add(new BasicNameValuePair("OSVer", SystemSettings.getVersion()));
		    	nameValuePairs.add(new BasicNameValuePair("AppVer", version));
				
				try {
					mHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					showGiftDialog(0);
					return;
				}
				try {
					HttpClient client = new DefaultHttpClient();
					HttpResponse mHttpresponse = client.execute(mHttpPost);
					
					// Only status 200 leads to a dialog; any other status returns without showing
					// anything.
					if(mHttpresponse.getStatusLine().getStatusCode() == 200){
						String getCodeString = EntityUtils.toString(mHttpresponse.getEntity());
						// Line breaks are stripped so Integer.valueOf can parse the body, e.g.
						// "50\r\n" becomes "50". A non-numeric body throws, and the last catch
						// shows the failure dialog.
						while(getCodeString.contains("\n") || getCodeString.contains("\r")){
							//取出換行字元
							getCodeString = getCodeString.replaceAll("\n","");
							getCodeString = getCodeString.replaceAll("\r","");
						}
						showGiftDialog(Integer.valueOf(getCodeString));
					}
					return;
				} catch (ClientProtocolException e) {
					showGiftDialog(0);
				} catch (IOException e) {
					showGiftDialog(0);
				} catch(Exception e){
					showGiftDialog(0);
				}
		return;
    }
    
    private void showGiftDialog(int giftCode){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		
		dialog.setTitle("");
		
		// Zero, used by every local check and error path, and negative server values both show the
		// failure message.
		if(giftCode <= 0){
			dialog.setMessage(R.string.more_coin_fail);
			
			dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		             // User clicked OK button
		           }
		     });
		}else{
			getCoins = giftCode;
			// The reward type comes from the first letter of the code currently in the text field.
			String first = promoteText.getText().toString().substring(0,1);
			if(first.equals("C") || first.equals("c")){
				//Coins
				dialog.setMessage(getString(R.string.buy_getcoin).replace("xxxx",String.valueOf(getCoins)));
				dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   // The coin amount is stored only when the user presses OK.
			        	   BuySettings.setMyCoins(mContext,getCoins);	
			           } 
				});
			}else if(first.equals("U") || first.equals("u")){
				//UnLock
				dialog.setMessage(R.string.more_coin_getgift);
				dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   // Records the gift item, then sets the calendar unlock from
			        	   // getMyGiftItem, and closes with RESULT_OK.
			        	   BuySettings.setGiftItem(mContext);
			        	   
			        	   //open Calendar
			        	   CalendarSettings.setCalendar(BuySettings.getMyGiftItem(mContext));
			        	   
			        	   setResult(RESULT_OK);

		       				//Do Close
			        	   finish();
			           }
				});
			}else if(first.equals("S") || first.equals("s")){
				//Sticker
				dialog.setMessage(R.string.giftcode_sticker);
				dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   //open Sticker 
			        	   BuySettings.setBuyItem(mContext,BuySettings.HIDE_STICKER_ITEM);
			        	   setResult(RESULT_OK);
		       				//Do Close
			        	   finish();
			           }
				});
			}

		}
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}
}

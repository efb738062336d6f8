/*
 * Shows the user's coin balance and offers four ways to get more: rating the app, visiting a web
 * page, buying through BuyActivity, or redeeming a promo code. Rating and visiting each record an
 * item in BuySettings, pass 1000 to setMyCoins and disable their button before opening an external
 * view. A promo code is checked locally, then POSTed to a server whose reply must be a plain
 * integer. A positive reply opens a dialog whose OK button either credits coins (codes starting
 * with C/c) or grants the gift item and closes the screen (codes starting with U/u). The balance
 * text is refreshed after every change and whenever BuyActivity returns.
 */
package com.pritara.CalendarCore.inappv3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class MoreCoinsActivity extends Activity  {
	
    Context mContext;
    
    /**
     * Request code for BuyActivity, matched again in onActivityResult so the balance is refreshed
     * on return.
     */
    public final int CALL_INAPP = 0;
    Button showBuy;
    ImageButton showRate;
    ImageButton showLike;
    
    ImageView backButton;
    
    EditText promoteText;
    ImageButton submitButton;
    
    TextView pointsTextView,googlePlayTextView;
    
    boolean loadOK = false;
    /**
     * Last positive amount returned by the server, kept in a field so the dialog's OK listener can
     * credit it later.
     */
    int getCoins = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	mContext = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_coins);
        
        // Creating the buttons.
        showBuy = (Button) findViewById(R.id.shopping_item_buy);
        showRate = (ImageButton) findViewById(R.id.comment_btn);
        showLike = (ImageButton) findViewById(R.id.facebook_btn);
        backButton = (ImageView) findViewById(R.id.morecoins_back);
        
        promoteText = (EditText) findViewById(R.id.promote_code_edit);
        submitButton = (ImageButton) findViewById(R.id.promote_code_submit);
        submitButton.setOnClickListener(mOnClickListener);
        
        // Registering the event handler.
        showBuy.setOnClickListener(mOnClickListener);
        showRate.setOnClickListener(mOnClickListener);
        showLike.setOnClickListener(mOnClickListener);
        backButton.setOnClickListener(mOnClickListener);
        
        pointsTextView = (TextView) findViewById(R.id.user_coins);
        googlePlayTextView = (TextView) findViewById(R.id.shopping_item_text);

        String googlePlayTextString = String.valueOf(200000);
        googlePlayTextView.setText(googlePlayTextString);
        
        // Fills the balance before the reward buttons are checked, so the screen shows the stored
        // total on first draw.
        updateMyCoinText();
        
		// Rewards already recorded in BuySettings keep their buttons disabled with the alternate
		// background each time the screen is created, so they cannot be claimed again here.
		if(BuySettings.getBuyItem(mContext,BuySettings.COMMENT_ITEM)){
			showRate.setEnabled(false);
			showRate.setBackgroundResource(R.drawable.shop_btn_3_1);
		}
		if(BuySettings.getBuyItem(mContext,BuySettings.FACEBOOK_LIKE_ITEM)){
			showLike.setEnabled(false);
			showLike.setBackgroundResource(R.drawable.shop_btn_2_1);
		}
    }
      
    private void updateMyCoinText(){
        int myCoins =  BuySettings.getMyCoins(mContext);		
        String pointsTextString = String.valueOf(myCoins);
        pointsTextView.setText(pointsTextString);
    }
    
    /**
     * Positive button opens BuyActivity with show=3, neutral with show=2; the negative button only
     * dismisses the dialog.
     */
    private void showBuyDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MoreCoinsActivity.this);
		alertDialog.setTitle(R.string.more_coin_buytitle);
		alertDialog.setMessage(R.string.more_coin_buymsg);
		alertDialog.setPositiveButton(mContext.getResources().getString(R.string.more_coin_buy01), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				goToInApp(3);
			}

		});
		alertDialog.setNeutralButton(R.string.more_coin_buy02, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				goToInApp(2);
			}

		});
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {				
			}
		});
		alertDialog.create();
		alertDialog.show();
	}
    
    /**
     * One listener serves all five views and picks the action by comparing the clicked view's id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	if(v.getId() == showRate.getId()){
    			// The reward is recorded and credited before the store intent is started, so it is
    			// kept even when no app can open the link and only the toast appears.
    			BuySettings.setBuyItem(mContext,BuySettings.COMMENT_ITEM);
    			BuySettings.setMyCoins(mContext, 1000);
    			updateMyCoinText();
    			
    			showRate.setEnabled(false);
    			showRate.setBackgroundResource(R.drawable.shop_btn_3_1);
    	        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
    	        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    	        try {
    	            startActivity(goToMarket);
    	        } catch (ActivityNotFoundException e) {
    	            Toast.makeText(mContext, "Couldn't launch the market", Toast.LENGTH_LONG).show();
    	        }
    		}else if(v.getId() == showLike.getId()){
    			BuySettings.setBuyItem(mContext,BuySettings.FACEBOOK_LIKE_ITEM);
    			BuySettings.setMyCoins(mContext, 1000);
    			updateMyCoinText();
    			
    			showLike.setEnabled(false);
    			showLike.setBackgroundResource(R.drawable.shop_btn_2_1);
    			 // Same order as the rating branch: record, credit, disable, then open the page in
    			 // whatever app handles the https link.
    			 Uri uri = Uri.parse("https://www.facebook.com/sampleapppage");
    	        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    	        try {
    	            startActivity(goToMarket);
    	        } catch (ActivityNotFoundException e) {
    	            Toast.makeText(mContext, "Couldn't launch the url", Toast.LENGTH_LONG).show();
    	        }
    		}else if(v.getId() == showBuy.getId()){
    			showBuyDialog();
    		}else if(v.getId() == backButton.getId()){
    			backToLastActivity();
    		}
    		else if(v.getId() == submitButton.getId()){
    			// A code must be non-empty, start with C, c, U or u, and be at least 10 characters
    			// long. For example, "C12345678" (9 chars) gives error 1, "X123456789" gives error
    			// 2, and empty text gives error 3.
    			if(promoteText.getText().length() > 0)
    			{
    				String firstWord = promoteText.getText().toString().substring(0, 1);
	    			if( firstWord.equals("C") || firstWord.equals("c") || firstWord.equals("U") || firstWord.equals("u") )
	    			{
	    				if(promoteText.getText().toString().length() < 10)
	    				{
	    					showGiftDialog0("promoteText error 1 ");
	    				}
	    				else
	    				{
	    					// Runs the network request directly on the UI thread, so the screen
	    					// blocks until the server answers or the request fails.
	    					linkToServer();
	    				}
	    			}
	    			else
	    			{
	    				showGiftDialog0("promoteText error 2 ");
	    			}
    			}
    			else
    			{
    				showGiftDialog0("promoteText error 3 ");
    			}
    		}
        }
    };
    
    /**
     * Always reports RESULT_OK to the caller, whether or not anything was bought or redeemed.
     */
    public void backToLastActivity() {
		setResult(RESULT_OK);
    	finish();
    }	
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with RESULT_OK first; the superclass call afterwards still does its default
		// back-key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToLastActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
    
	/**
	 * Starts BuyActivity by explicit package and class name, passing the given value under the
	 * extra key "show"; its result comes back through onActivityResult with CALL_INAPP.
	 */
	public void goToInApp(int show)
    {
		 final Intent intent1 = new Intent();	         
         intent1.setClassName("com.pritara.P714CalendarHD",	"com.pritara.CalendarCore.inappv3.BuyActivity");
	     
	     final Bundle extras = new Bundle();
	     extras.putInt("show",show);
	     intent1.putExtras(extras);
	     
         startActivityForResult(intent1, CALL_INAPP);   
    }
	  
	private void linkToServer()
	{
		Log.i("com.pritara.P714CalendarHD", "postToServer..................");
		// On SDK levels above 10 the thread policy is replaced with permitAll so the blocking HTTP
		// call below is allowed on the calling thread.
		if (Build.VERSION.SDK_INT > 10) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		HttpPost httppost = new HttpPost("http://mobi2.giftcodes.example/GiftCode/checkGiftCode?");
		
		Log.i("com.pritara.P714CalendarHD", "gift code.................." + promoteText.getText().toString());

		
		// Stays empty if the package lookup fails, and is then sent as an empty AppVer field.
		String versionName = "";
		try {
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		// Add your data
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Form-encoded fields sent with the POST: a fixed appid, the code as typed, the device and
		// OS strings from SystemSettings, and the app version.
		pairs.add(new BasicNameValuePair("appid", "2"));
		pairs.add(new BasicNameValuePair("code", promoteText.getText().toString()));
		pairs.add(new BasicNameValuePair("device", SystemSettings.getDevice()));
		pairs.add(new BasicNameValuePair("OSVer", SystemSettings.getVersion()));
		pairs.add(new BasicNameValuePair("AppVer", versionName));
		try {
			httppost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			showGiftDialog0("UnsupportedEncodingException : " + e.toString());
			return;
		}

		// Execute HTTP Post Request
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httppost);
			int responseCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 returns silently, with no dialog and no change to coins.
			if (responseCode == 200) {
				String postBody = EntityUtils.toString(response.getEntity());
				// Removes line breaks so the body parses as an integer; for example "500\r\n"
				// becomes "500". Other whitespace is not removed and makes Integer.valueOf throw.
				while(postBody.contains("\n") || postBody.contains("\r")){
					postBody = postBody.replaceAll("\n", "");
					postBody = postBody.replaceAll("\r", "");
				}

				int itemId = Integer.valueOf(postBody);
				
				// Zero or negative replies show an error dialog; only a positive amount reaches
				// showGiftDialog.
				if (itemId<=0)	
					showGiftDialog0("unknown amount - " + itemId);
				else
					showGiftDialog(itemId);
			}
			else
				return;
			
		} catch (ClientProtocolException e) {
			showGiftDialog0("ClientProtocolException e : " + e.toString());
		} catch (IOException e) {
			showGiftDialog0("IOException e : " + e.toString());
		} catch (Exception e) {
			// Also catches the NumberFormatException raised when the reply body is not a plain
			// integer.
			showGiftDialog0("Exception e : " + e.toString());
		}
	}
	
	/**
	 * Generic message dialog with a fixed title; its OK button only dismisses it.
	 */
	private void showGiftDialog0(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String title = "showGiftDialog0";
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.create();
		builder.show();
	}
	
	/**
	 * The reward type comes from the first character of the EditText at the moment the dialog is
	 * built. This matches the submitted code because linkToServer calls this method synchronously.
	 */
	private void showGiftDialog(final int coins){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String title = "";
		builder.setTitle(title);
		String msg = "";

		if (coins>0) {
			getCoins = coins;

			String firstWord = promoteText.getText().toString().substring(0, 1);

			if (firstWord.equals("C") || firstWord.equals("c")) {
				msg = getString(R.string.buy_getcoin);
				// The localized template holds the placeholder "xxxx", which is replaced with the
				// amount; for example 500 turns "xxxx" into "500".
				msg  = msg.replace("xxxx", String.valueOf(getCoins));
				builder.setMessage(msg);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Coins are credited only when OK is tapped; closing the dialog another
						// way credits nothing.
						BuySettings.setMyCoins(mContext, getCoins);
						updateMyCoinText();
					}
				});
			}
			else if (firstWord.equals("U") || firstWord.equals("u")) {
				msg = getString(R.string.more_coin_getgift);
				builder.setMessage(msg);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
						// For U codes the amount only had to be positive and is not used; OK
						// records the gift item, applies it as the calendar setting, and closes
						// the screen with RESULT_OK.
						BuySettings.setGiftItem(mContext);
						
						// Buy gift item ************
						CalendarSettings.setCalendar(BuySettings.getMyGiftItem(mContext));
												
						// Return to the previous screen
						setResult(RESULT_OK);
						finish();
					}
				});
			}
		} else {
			msg = getString(R.string.more_coin_fail);
			builder.setMessage(msg);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
		}
		builder.create();
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CALL_INAPP:
			// Both a completed and a cancelled purchase refresh the balance; other result codes
			// leave it unchanged.
			if((resultCode==RESULT_OK)||(resultCode==RESULT_CANCELED)){
				updateMyCoinText();

			}
			// Returns so a CALL_INAPP result never falls through to the default branch.
			return;
		default:
			break;
		}
	}
		
	}

/*
 * Runs an in-app purchase screen on the Play Billing library. onCreate connects a BillingClient,
 * and once setup succeeds it requests details for the premium and coin products and stores them.
 * It then queries the purchases already owned and, depending on the "show" extra, may launch a
 * purchase flow at once. Results arrive in purchasesUpdatedListener, which checks each signature
 * and then consumes a coin purchase or acknowledges a premium one; the completion callbacks record
 * the result in BuySettings or CalendarSettings and set _checkToBack. The buy button starts the
 * premium flow, then becomes a return button that finishes the activity only once _checkToBack is
 * true.
 */
package com.pritara.CalendarCore.inappv3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Security;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714CalendarHD.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The activity is its own click listener, so onClick serves both the buy/return button and the
 * shop button, told apart by comparing view references.
 */
public class BuyActivity extends Activity implements View.OnClickListener{

	  private static final String TAG = "IGameInAppTestActivity";
	  
	  /**
	   * Dialog ids handled by onCreateDialog; any other id yields no dialog.
	   */
	  private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	  private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	  /**
	   * Both product ids are requested together in onBillingSetupFinished, premium first and coin
	   * second; BuyPremium and BuyCoin then pick entries by index 0 and 1 of the returned details
	   * list.
	   */
	  static final String SKU_COIN = "com.pritara.p714calendarhd.shop001"; 
	  static final String SKU_PREMIUM = "com.pritara.p714calendarhd.full"; 
	  
	  private static final String DB_INITIALIZED = "db_initialized"; 
	  
	  // Digits followed by lowercase letters
	  private static final char[] symbols = new char[36];
	  
	  static {
		  for (int idx = 0; idx < 10; idx++) {
			  symbols[idx] = (char) ('0' + idx);
		  }
		  for (int idx = 10; idx < 36; idx++) {
			  symbols[idx] = (char) ('a' + idx - 10);
		  }
	  }
	  
	  /**
	   * Request code for the shop activity, matched again in onActivityResult.
	   */
	  public final int CALL_SHOP = 3;
		private TextView mBuyText;			
		private ImageButton mBuyButton;
		private ImageButton shopButton;
		/**
		 * Holds "" while the screen is in buy mode and the return_button string once it is in
		 * return mode; onClick compares against that string to choose the branch.
		 */
		private String stateText;
		
		private String mItemName; 
		private String mSku;
		/**
		 * Null until the product details response arrives with OK, so BuyPremium does nothing if
		 * pressed earlier.
		 */
		private List<SkuDetails> _skuDetailsList;

		/**
		 * Filled only on the main thread, through the Runnable that doInitializeOwnedItems posts
		 * to mHandler.
		 */
		private Set<String> mOwnedItems = new HashSet<String>();
		
	  /**
	   * The "show" extra, defaulting to 0; it selects the initial text and which flow, if any,
	   * starts automatically after the details response.
	   */
	  private int show;	  
	  private String mPayloadContents = null;
	  /**
	   * Passed on unchanged to the shop activity under the same "buyItem" key.
	   */
	  private String buyItemStr = "";	  
	  
	  private BillingClient billingClient;
	  	  
	  private Handler mHandler;
	  
	  private BillingClientStateListener billingClientStateListener;
	  
	private Context mContext;
	private Cursor mOwnedItemsCursor;
	/**
	 * Opened in onCreate and closed in onDestroy; both requeryItems and the onStart background
	 * thread read from it.
	 */
	private BuyDatabase mPurchaseDatabase;
	private RandomXorObfuscator randomObfuscator;


	
		@Override
	  public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        mContext = this;
	        
	        // permitAll lifts the thread policy on newer platforms, so the database reads done on
	        // the UI thread in requeryItems are not flagged.
	        if (Build.VERSION.SDK_INT > 10) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
	       
	        	       
			// Every launchBillingFlow made by BuyPremium or BuyCoin reports its outcome to the
			// listener registered here.
			billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener)
					.enablePendingPurchases().build();

			billingClientStateListener = new BillingClientStateListener() {
			    @Override
			    public void onBillingSetupFinished(BillingResult billingResult) {
			        // Only a successful setup leads to the product query; on any other code
			        // nothing is requested and _skuDetailsList stays null.
			        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
			           		    			  			    			
			    			List<String> mSkuList = new ArrayList<>();
			    			mSkuList.add(SKU_PREMIUM);
			    			mSkuList.add(SKU_COIN);
			        	SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
			    			skuDetailsParams.setSkusList(mSkuList)
			    		        .setType(BillingClient.SkuType.INAPP);
			    			
			    			billingClient.querySkuDetailsAsync(skuDetailsParams.build(), skuDetailsResponseListener);
			           
			    			
			    			
			        }
			    }
			    @Override
			    public void onBillingServiceDisconnected() {

			    }
			};
			
			
  
			  // The connection is asynchronous, so onBillingSetupFinished runs after the rest of
			  // onCreate has built the UI.
			  billingClient.startConnection(billingClientStateListener);

						
	        randomObfuscator = new RandomXorObfuscator(this);
	      	
	      	mHandler = new Handler();
	    	
			Bundle mbundle = this.getIntent().getExtras() ;
	  		show = mbundle.getInt("show",0) ;
	  		buyItemStr = mbundle.getString("buyItem") ;
	  		
	  		Log.d(TAG, "show = " + show + "; buyItem = " + buyItemStr);
				 				
				// The database has to exist before requeryItems below and before onStart starts
				// the reading thread.
				mPurchaseDatabase = new BuyDatabase(this);
				
	  		// When SystemSettings.checkW() is true, the _big layout and drawable variants are used
	  		// here and in every later image switch.
	  		if(SystemSettings.checkW()==true)
				{
					 setContentView(R.layout.buy_big);    
				}else{
					 setContentView(R.layout.buy);    
				} 
		  	
				mBuyText=(TextView)findViewById(R.id.buy_text);
				mBuyButton=(ImageButton)findViewById(R.id.buy_button);	
				shopButton=(ImageButton)findViewById(R.id.go_shop);
				
				
				mBuyButton.setOnClickListener(this);
				shopButton.setOnClickListener(this);
				
				// Replays stored purchases into CalendarSettings before any billing response can
				// arrive.
				requeryItems();
							
				stateText="";
				
				
				// show 0 uses the word1/word2 texts; show 1 and every value other than 0, 2 and 3
				// use word3/word4.
				if(show==0)
	  			{
	  				String word1=getString(R.string.inapp_word1);
	    			String word2=getString(R.string.inapp_word2);
	    			String buylist=getString(R.string.inapp_buylist_android);
	    			mBuyText.setText(word1+word2+"\n"+buylist);
	  			}
				
				else if(show==1)
	  			{
					String word1=getString(R.string.inapp_word3);
					String word2=getString(R.string.inapp_word4);
					String buylist=getString(R.string.inapp_buylist_android);
	    			mBuyText.setText(word1+word2+"\n"+buylist);
	  			}else 
	  				if(show==2)
	  			{    				
					// For show 2 and 3 the screen starts in return mode, because the details
					// response launches a flow by itself for these values: the coin flow for 2 and
					// the premium flow for 3.
					mBuyText.setVisibility(ImageButton.GONE);
					shopButton.setVisibility(ImageButton.GONE);
					stateText=getString(R.string.return_button);
	  				if(SystemSettings.checkW()==true)
					{
	  					mBuyButton.setImageResource(R.drawable.click_buy_back_big);
					}else{
						mBuyButton.setImageResource(R.drawable.click_buy_back);
					}
	  				
	  			}else if (show==3)
	  			{
	  				mBuyText.setVisibility(ImageButton.GONE);
					shopButton.setVisibility(ImageButton.GONE);
					stateText=getString(R.string.return_button);
	  				if(SystemSettings.checkW()==true)
					{
	  					mBuyButton.setImageResource(R.drawable.click_buy_back_big);
					}else{
						mBuyButton.setImageResource(R.drawable.click_buy_back);
					}
	  				
	  			}
	  			else
	  			{
	  				String word1=getString(R.string.inapp_word3);
					String word2=getString(R.string.inapp_word4);
					String buylist=getString(R.string.inapp_buylist_android);
	  				mBuyText.setText(word1+word2+"\n"+buylist);
	  			}
	    	    
		}
		
		
		@Override
		protected void onStart() {
			super.onStart();
			
			// Runs at every start, so mOwnedItems is refreshed from the database each time the
			// activity becomes visible.
			initializeOwnedItems();
		}



		@Override
		protected void onStop() {
			super.onStop();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			
			// Closes the database first, then ends the billing connection if one was built.
			mPurchaseDatabase.close();
			
		        if (billingClient != null) {
		        	billingClient.endConnection();
		        }
			
		}

		


		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			}

		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
		}

		@Override
		protected Dialog onCreateDialog(int id) {
			switch (id) {
		    case DIALOG_CANNOT_CONNECT_ID:
		        return createDialog(R.string.cannot_connect_title,
		                R.string.cannot_connect_message);
		    case DIALOG_BILLING_NOT_SUPPORTED_ID:
		        return createDialog(R.string.billing_not_supported_title,
		                R.string.billing_not_supported_message);
		    default:
		        return null;
			}
		}

		private Dialog createDialog(int titleId, int messageId) {
			// The placeholders %lang% and %region% are filled from the default locale before the
			// address is parsed into the Uri that the learn-more button opens.
			final String helpUrl = 
			          replaceLanguageAndRegion(
			                  "http://market.android.com/support/bin/answer.py?answer=1050566"
			               + "&amp;hl=%lang%&amp;dl=%region%");
			Log.i(TAG, helpUrl);
			      
			final Uri helpUri = Uri.parse(helpUrl);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(titleId);
			builder.setIcon(android.R.drawable.stat_sys_warning);
			builder.setMessage(messageId);
			builder.setCancelable(false);
			// A null listener makes OK only dismiss the dialog; setCancelable(false) leaves the
			// two buttons as the only way out.
			builder.setPositiveButton(android.R.string.ok, null);
			builder.setNegativeButton(R.string.learn_more, new
			        DialogInterface.OnClickListener() {
			    @Override 
			    public void onClick(DialogInterface dialog, int which) { 
			        Intent intent = new Intent(Intent.ACTION_VIEW, helpUri); 
			        startActivity(intent); 
			        } 
			        });
			return builder.create();
		}

		/**
		 * With a default locale of language "en" and country "US", %lang% becomes "en" and
		 * %region% becomes "us"; a locale without a country replaces %region% with an empty
		 * string.
		 */
		private String replaceLanguageAndRegion(String str) {
			// Substitute language and or region if present in string
			if (str.contains("%lang%") || str.contains("%region%")) {
			    Locale locale = Locale.getDefault(); 
			    str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			    str = str.replace("%region%", locale.getCountry().toLowerCase());
			}
			
			return str;
		}

		private void requeryItems() {
			// Restore every stored purchase into the calendar settings
			mOwnedItemsCursor = mPurchaseDatabase.queryAllPurchasedItems();
		  while(mOwnedItemsCursor.moveToNext()){
		        String encodedPurchaseState = mOwnedItemsCursor.getString(0);	       
      	    	  String decipheredPurchaseState  =  randomObfuscator.reverse(encodedPurchaseState);
      	    	  CalendarSettings.setCalendar(decipheredPurchaseState);
		  }
			
			
		}

		/**
		 * Moves the database read off the UI thread; the results come back through mHandler.
		 */
		private void initializeOwnedItems() {
		    new Thread(new Runnable() {
		        @Override
		        public void run() {
		            doInitializeOwnedItems();
		        }
		    }).start();
		}

		private void doInitializeOwnedItems() {
		    Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
		    // A null cursor leaves mOwnedItems as it was.
		    if (cursor == null) {
		        return;
		    }
		    
		    final Set<String> ownedItems = new HashSet<String>();
		    try {
		        while (cursor.moveToNext()) {
		            String encodedPurchase = cursor.getString(0);
		            // Uses perform, not reverse as requeryItems does, on column 0 of each row;
		            // duplicate results collapse in the set.
		            String decodedPurchase = randomObfuscator.perform(encodedPurchase);
		            ownedItems.add(decodedPurchase);
		  
		        }
		    } finally { 
		        // Closing in finally releases the cursor even if decoding a row throws.
		        cursor.close();
		    }
		    
		    // Only the finished set crosses threads; mOwnedItems itself is changed on the thread
		    // that owns mHandler, the one that ran onCreate.
		    mHandler.post(new Runnable() {
		        @Override
		        public void run() {
		            mOwnedItems.addAll(ownedItems);
		        }
		    });
		}
		
		public void onClick(View command) {
			if(command == mBuyButton ){
				Log.d(TAG, "buying: " + mItemName); 
				
				// In return mode the activity closes only after a billing callback has set
				// _checkToBack; until then presses are ignored.
				if(stateText.equals(getString(R.string.return_button))){
					if(_checkToBack)
						this.backToLastActivity() ;
	    		 		}
				else    	    		 	
				{
				mItemName = getString(R.string.fullversion);
				Log.d(TAG, "buying: " + mItemName);
				// The screen switches to return mode right after the flow is requested, and the
				// buy text and shop button are hidden.
				BuyPremium();
				
				mBuyText.setVisibility(ImageButton.GONE);
				shopButton.setVisibility(ImageButton.GONE);
	    		stateText=getString(R.string.return_button);
	  			if(SystemSettings.checkW()==true)
				{
	  				mBuyButton.setImageResource(R.drawable.click_buy_back_big);
				}else{
					mBuyButton.setImageResource(R.drawable.click_buy_back);
				}
	    		}
	    	
			}else if(command == shopButton  )
			{				
				// The shop intent carries buyItemStr under the same key this activity read it
				// from, and uses CALL_SHOP as its request code.
				this.finish();
				Intent intent = new Intent();  
				intent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.inappv3.ShoppingActivity");
				Bundle bData = new Bundle();  
		    	 bData.putString("buyItem", buyItemStr );
		    	 intent.putExtras(bData);    	    					
				startActivityForResult(intent,CALL_SHOP);   //Go to Shopping Activity
	    		 
			} 
				
			
			
		}
		
		/**
		 * For BACK this returns false without calling super, so the default back handling that
		 * starts in onKeyDown is skipped; other keys go to super.
		 */
		public boolean onKeyDown(int keyCode, 
			    KeyEvent event) {
			  // Swallow the BACK key

			  if ( keyCode == KeyEvent.KEYCODE_BACK ) 

			    return false;

			  return super.onKeyDown( keyCode, event ) ;


			}
           
		
		   public void backToLastActivity() 
		   { 
				// RESULT_OK tells the caller that this screen ended normally.
				setResult( RESULT_OK );    
				finish();    		        	        	
			}
		   
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    	
		  // resultCode 0 equals RESULT_CANCELED, so the shop returning either OK or canceled makes
		  // this activity finish with RESULT_OK.
		  if(requestCode==CALL_SHOP){    		  
		  	Log.d("xxxxxxxxxxxxxxxx","yyyyyyyyyyyyyyyyyyyyyyyyyCALL_SHOP");
		
			if(resultCode == RESULT_OK  || resultCode ==0 )
			{
			  this.setResult(RESULT_OK);
			  this.finish();	    			
			}	
		  }	        
	}
	 
	 

	 private boolean isSignatureValid(Purchase purchase) {
		    // A false result makes both purchase listeners skip the purchase entirely, with no
		    // consume, acknowledge or entitlement.
		    return Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
		}
	 
	
	
	 private SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
		    @Override
		    public void onSkuDetailsResponse(BillingResult billingResult,
		                                    List<SkuDetails> skuDetailsList) {
		    	
		    	Log.d(TAG, "onSkuDetailsResponse - billingResult = " + billingResult.getResponseCode());
		    	
		    	 if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
		    		 // Stored before anything else, because BuyPremium and BuyCoin read it by
		    		 // index.
		    		 _skuDetailsList = skuDetailsList;
		    		 
		    		 for (SkuDetails skuDetails : skuDetailsList) {
			    			skuDetails.getSku();
			    			Log.d(TAG, "onSkuDetailsResponse - sku = " + skuDetails.getSku());
			    			Log.d(TAG, "onSkuDetailsResponse - sku price = " + skuDetails.getPrice());
			    			Log.d(TAG, "onSkuDetailsResponse - sku description = " + skuDetails.getDescription());
		    	        }
		    		 
		    		 
		    	  	// Owned purchases are queried only after details arrive with OK, so they are
		    	  	// never checked when that query fails.
		    	  	billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, purchasesResponseListener);
		    		  
		    	  	// show 0 and 1 wait for a button press; 2 starts the coin flow; 3 and every
		    	  	// other value start the premium flow.
		    	  	switch (show) {
					case 0:
					case 1:
						break;  

					case 2: 
						mItemName  = "10\u842c\u91d1\u5e63";
						Log.d(TAG, "showFinal=2 mSku="+SKU_COIN);

						// Safe to index here because _skuDetailsList was assigned at the top of
						// this branch.
						BuyCoin();		
						break;  

					default:
						mItemName  = getString(R.string.fullversion);
						Log.d(TAG, show + " mSku="+SKU_PREMIUM);
						BuyPremium();	
						break; 
					}
		    	  	 	    		    	  	
		    	 }
		    } 
		    
		};
	 
		    // Listener that's called when we finish querying the owned purchases.
		    private PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {

		        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchasesList) {
		            // On any error code, nothing is restored from the store and only the debug
		            // message is logged.
		            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
		                Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
		            } else {
						boolean _premiumOk=false;
		            	
		        		for (Purchase purchase : purchasesList) {
		            	
		        			Log.d(TAG, "queryPurchasesAsync - OrderId = " + purchase.getOrderId());
		        			Log.d(TAG, "queryPurchasesAsync - PurchaseToken = " + purchase.getPurchaseToken());
		        			Log.d(TAG, "queryPurchasesAsync - PurchaseState = " + purchase.getPurchaseState());
		        			Log.d(TAG, "queryPurchasesAsync - PurchaseTime = " + new Date(purchase.getPurchaseTime()).toString());
		        			
		        			if (!isSignatureValid(purchase)) {
		        				Log.e(TAG, "Invalid signature on purchase. Check to make sure your public key is correct.");
		        				continue;
		        			}
		        			
							for (String purchaseSku: purchase.getSkus()) {
								Log.d(TAG, "queryPurchasesAsync - purchaseSku = " + purchaseSku);
								        				
								// An owned premium purchase in PURCHASED state is applied with
								// SetPremium directly, whether or not it has been acknowledged.
								if(purchaseSku.equals(SKU_PREMIUM) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
								{	
									Log.d(TAG, "queryPurchasesAsync - isAcknowledged = " + purchase.isAcknowledged());
									_premiumOk = true;
									SetPremium();
								}
	    		
								// A coin purchase still owned, meaning not yet consumed, is
								// consumed here, and its consume callback sets the coins as a
								// fresh purchase would.
								if(purchaseSku.equals(SKU_COIN) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
								{   
									handlePurchase_Consume(purchase);
								}
								         			        							
		        			}
	        			}
		            
		            	Log.d(TAG, "queryPurchasesAsync - User is " + ((_premiumOk) ? "PREMIUM" : "NOT PREMIUM"));
		            	
		            }
		               
		        };
		    };

		    
		    // Listener that's called when we finish a purchase
		    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		        @Override
		        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		        	
		            Log.d(TAG, "onPurchasesUpdated - billingResult = " + billingResult.getResponseCode());
		        	

		            // A null list with an OK code is treated like an error and only sets
		            // _checkToBack.
		            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
		            		&& purchases != null) {
		            	
		                for (Purchase purchase : purchases) {
		                	// The flag is set by the last matching product in the loop; for a
		                	// purchase whose products are [coin] it ends true and the purchase is
		                	// consumed, for [premium] it stays false and the purchase is
		                	// acknowledged.
		                	boolean coinPurchase=false;
							for (String purchaseSku: purchase.getSkus()) {
								Log.d(TAG, "onPurchasesUpdated - purchaseSku = " + purchaseSku);
								
								// if buy premium then acknowledge
								if(purchaseSku.equals(SKU_PREMIUM)) {
									coinPurchase=false;
									continue;
								}
																
								// if buy coins then consume it
								if(purchaseSku.equals(SKU_COIN))
									coinPurchase=true;
								
								
	    		    		}
		                	
		                	// Purchases in any other state, such as PENDING, are neither consumed
		                	// nor acknowledged here.
		                	if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
		                		
		                		if (!isSignatureValid(purchase)) {		                			
		                			Log.e(TAG, "Invalid signature on purchase. Check to make sure your public key is correct.");
		                		    continue;
		                		}
		                				                		
		                		if(coinPurchase)
		                			handlePurchase_Consume(purchase); //buy coin and consume it
		                		else
		                			handlePurchase(purchase); //buy premium and Acknowledge it
		                		
		        	    	}		                	
		    	    	}		                
		                
		            
		        	} else {
		                // Cancellation and any other error both set _checkToBack, so the return
		                // button works after a failed or aborted flow.
		                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
		                	Log.d(TAG, "onPurchasesUpdated - USER_CANCELED");
		                	_checkToBack = true;
		                } else {
		                	// Handle any other error codes.
		                	Log.d(TAG, "onPurchasesUpdated - UNKNOWN ERROR");
		                	_checkToBack = true;
		                }
		            }
		        }
		    };

		    /**
		     * Set only by billing callbacks and read only by onClick in return mode; it is never
		     * reset to false.
		     */
		    boolean _checkToBack = false;
		    
		    void handlePurchase_Consume(Purchase purchase) {
		        // Consume the coin purchase and credit the coins once it is consumed.

		        ConsumeResponseListener responseListener = new ConsumeResponseListener() {
		            @Override
		            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
		                // On a failed consume, coins are not set and _checkToBack stays as it was.
		                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
		                	
		                	String itemId = "";
		                	
		                	for (String purchaseSku: purchase.getSkus()) {
		                		Log.d(TAG, "onConsumeResponse - purchase Sku = " + purchaseSku + " - SKU_COIN = " + SKU_COIN);
								if(purchaseSku.equals(SKU_COIN))
								{
									Log.i(TAG, "\u5b5810\u842c\u91d1\u5e63\u62c9\uff01\uff01");
									// Only a purchase that contains SKU_COIN triggers the fixed
									// value of 200000 passed to BuySettings.setMyCoins.
									BuySettings.setMyCoins(mContext, 200000);
			              	 		   itemId = purchaseSku; 
								}		                	
								
		                		                		
		                	}
		                	
		                	Log.i(TAG, "\u4f60\u5df2\u7d93\u8cfc\u8cb7\u4e86 itemId: " + itemId + " " + purchase.getPurchaseState());
		                	
		                	_checkToBack = true;
		                }				
		            
		            }
		        };

		        // The purchase token identifies which purchase the store should consume.
		        ConsumeParams consumeParams =
		                ConsumeParams.newBuilder()
		                    .setPurchaseToken(purchase.getPurchaseToken())
		                    .build();

		        billingClient.consumeAsync(consumeParams, responseListener);
		    }
		    
		    void handlePurchase(Purchase purchase) {
		        // Purchase retrieved from BillingClient#queryPurchasesAsync or your PurchasesUpdatedListener.

		        // Grant entitlement to the user if it is premium

		    	AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
		            @Override
		            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
		            	
		            	// Only a successful acknowledgement applies premium and sets _checkToBack.
		            	if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							
						
		            	boolean _premiumOk=false;
		            	
		            	for (String purchaseSku: purchase.getSkus()) {
                			Log.d(TAG, "onAcknowledgePurchaseResponse - purchase Sku = " + purchaseSku);
    						// The state is checked again here, since the callback reads the same
    						// Purchase object captured when handlePurchase ran.
    						if(purchaseSku.equals(SKU_PREMIUM) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
    						{
								SetPremium();
								_premiumOk=true;
    						}
                    	}
                		
                		Log.d(TAG, "onAcknowledgePurchaseResponse - User is " + ((_premiumOk) ? "PREMIUM" : "NOT PREMIUM"));
                		_checkToBack = true;
			        
		            	}            	
		               
		        };
		    };

		        
		        // An already-acknowledged purchase takes no action here, so neither SetPremium nor
		        // _checkToBack is applied on this path; the owned-purchase query covers premium in
		        // that case.
		        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

		            if (!purchase.isAcknowledged()) {
		            	// add token to acknowledge a purchase result
		            	AcknowledgePurchaseParams acknowledgePurchaseParams =
		            			AcknowledgePurchaseParams.newBuilder()
		                                             .setPurchaseToken(purchase.getPurchaseToken())
		                                             .build();
		            	billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);  // confirm purchase         		        		        		

		              
		            }
		        }
		        
	
		    }
		    
		    /**
		     * Records premium with the same CalendarSettings call that requeryItems uses for
		     * stored rows.
		     */
		    private void SetPremium(){
		    	CalendarSettings.setCalendar(SKU_PREMIUM);
		    }
		    
		    
		    private void BuyPremium(){
		    	
		    	// Returns quietly when product details have not arrived or their query failed.
		    	if(_skuDetailsList==null)
		    		return ;
		    	
		    	// Index 0 is taken as the premium product, following the request order in
		    	// onBillingSetupFinished.
		    	SkuDetails _skuDetails = _skuDetailsList.get(0);
				
		    	Log.d(TAG, "launchBillingFlow - _skuDetails = " + _skuDetails.getSku());
		    			
				BillingFlowParams flowParams = BillingFlowParams.newBuilder()
		                .setSkuDetails(_skuDetails)			                
		                .build();
		        
				// The immediate response code is discarded; the flow's outcome is handled in
				// purchasesUpdatedListener.
				billingClient.launchBillingFlow(this, flowParams).getResponseCode();
		        	    	        
		    }
		    
		    private void BuyCoin(){
		    	
	    		
		    	// Index 1 is taken as the coin product; this method is called only from the
		    	// details response, after _skuDetailsList has been assigned.
		    	SkuDetails _skuDetails_Coin = _skuDetailsList.get(1);
		    	
		    	Log.d(TAG, "launchBillingFlow - _skuDetails = " + _skuDetails_Coin.getSku());
		    			
		    			BillingFlowParams flowParams = BillingFlowParams.newBuilder()
				                .setSkuDetails(_skuDetails_Coin)			                
				                .build();
		    			
		    			billingClient.launchBillingFlow(this, flowParams).getResponseCode();
		    			
		    	    	        
		    }

			

}

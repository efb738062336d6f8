/*
 * Runs an in-app shop where coins stored through BuySettings are spent to unlock items.
 * loadShoppingData builds four parallel lists (buyItems position, bought flag, label, price) from
 * resource arrays and BuySettings state, and hands them to ShoppingListAdapter. The adapter
 * reports a buy tap to MyHandler as a message with what 0 and the row position. MyHandler maps
 * that row back to a buyItems position, checks the balance, and either asks for confirmation or,
 * for diary backgrounds, opens a picker activity. A confirmed purchase deducts coins, marks the
 * item open and rebuilds the list. Row positions and buyItems positions differ by one past the
 * display-date row when that row is hidden.
 */
package com.pritara.CalendarCore.inappv3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714CalendarHD.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 購買道具
 */
public class ShoppingActivity extends Activity implements View.OnClickListener {
	Context context;
	ImageButton  offerWallButton;
	ImageView backButton;
	ImageButton moreCoinsButton;
	Button pointsTextView;
	String  currency_name;
	ListView shoppingListView;
	ShoppingListAdapter shopListAdapter;
	final Handler mHandler = new Handler();
	String displayText = "";
	int point_total;
	/**
	 * Confirmation text for the pending purchase. It is built in MyHandler and also passed to the
	 * background picker.
	 */
	String buyMsg="";
	/**
	 * Price of the pending purchase. spendIcons deducts it, so it must be set before spendIcons
	 * runs.
	 */
	int buyCoins=0;
	/**
	 * Position in BuySettings.buyItems of the pending purchase, not a list row. It can be one
	 * larger than the row when the display-date row is hidden.
	 */
	int buyIndex=0;
	/**
	 * Background number returned by the picker under the bgIndex extra. buyResult subtracts one
	 * before opening it.
	 */
	int buyBgIndex=0;
	MyHandler myHandler;
	/**
	 * The four lists are parallel: entry k of each describes list row k, so every add or remove
	 * must touch all four to keep them aligned.
	 */
	private List<Integer>_indexArrayList=null;
	/**
	 * Per row: 1 when bought or fully unlocked, 0 when not, and -1 for the display-date row
	 * outside zh/ja, which is then removed.
	 */
	private List<Integer>_isBuyArrayList=null;
	private List<String> _textArrayList=null;
	private List<Integer> _coinArrayList=null;
	boolean isBuyOK=false; 
	public int currentState = -1;
	public final int spendCoins=0;
	public final int earnCoins=1;
	public final int getCoins=2;
	public final int awardCoins=3;
	
	/**
	 * Position in buyItems of the first sticker-book entry, set while loading. buyResult uses it
	 * to turn a buyItems position back into a sticker book number.
	 */
	int stickerStartIndex=0;
	
	/**
	 * Row view that is currently highlighted, so the next click can restore its normal background.
	 */
	View tmpSelectedView=null;
	/**
	 * Selected entry, -1 when none. After loading it holds a buyItems position, which is shifted
	 * to a row position before use.
	 */
	int selectedIndex=-1;
	/**
	 * Item name passed in the buyItem extra; a matching entry is preselected and scrolled to. It
	 * stays empty when the extra is absent or null.
	 */
	String buyItemStr="";
	/**
	 * Request codes. As final fields with constant initializers they are constant expressions,
	 * which the switch in onActivityResult needs as case labels.
	 */
	public final int CALL_MORECOINS=1;
	// list position of the display-date item, hidden outside zh/ja locales
	int notDisplayIndex=13;
	/**
	 * Sticker books below this number are not sold. Book s is listed at buyItems position s minus
	 * this value plus stickerStartIndex.
	 */
	int freeStickerPage=2;
	public final int CALLUNLOCK_BG=3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        // checkW selects the larger layout, and the click listener uses it again to pick the
        // matching row backgrounds.
        if (SystemSettings.checkW())
        {
        	setContentView(R.layout.shopping_big);
        }
        else {
        	setContentView(R.layout.shopping);
		}
        
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
        	buyItemStr=bundle.getString("buyItem");
        	// A null extra is replaced by an empty string, so equals calls on buyItemStr during
        	// loading cannot fail and nothing is preselected.
        	if(buyItemStr==null) buyItemStr="";
        }
		offerWallButton=(ImageButton)findViewById(R.id.go_offerwall);
		
		offerWallButton.setOnClickListener(this);
        offerWallButton.setVisibility(View.GONE);
		moreCoinsButton=(ImageButton)findViewById(R.id.go_morecoins);
		moreCoinsButton.setOnClickListener(this);
		pointsTextView=(Button)findViewById(R.id.user_coins);
	
		backButton=(ImageView)findViewById(R.id.shop_back);
		backButton.setOnClickListener(this);
		
		//初始shopping listview
		shoppingListView = (ListView) findViewById(R.id.shopping_list_view);
        shoppingListView.setCacheColorHint(0);
        myHandler=new MyHandler();
        // The adapter is given myHandler so it can post buy requests back to this activity.
        shopListAdapter = new ShoppingListAdapter(this, myHandler);
        
      //讀取道具及其屬性
     	loadShoppingData();
       
		// Awards are converted at 500 coins each, so a count of 3 passes 1500 to setMyCoins.
		// spendIcons passes a negative amount to the same call.
		int awardCount=BuySettings.getDiaryAddAward(context);
		if(awardCount>0){
			Log.d("com.pritara.P714CalendarHD", "award count="+awardCount);
			BuySettings.setMyCoins(context, awardCount*500);
		
			updateMyCoinText();
		}else {
			updateMyCoinText();
		}
		
		// On API levels above 10, the thread policy is replaced with one that permits all
		// operations on this thread.
		if (Build.VERSION.SDK_INT > 10)
		{
			StrictMode.ThreadPolicy policy = new   StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);  
		}
		
		// The SEND_FREE_COIN_1 flag is set before the 18000 coins are granted, so the grant only
		// runs while the flag is still unset.
		boolean isOpen=BuySettings.getBuyItem(this, BuySettings.SEND_FREE_COIN_1);
		if(!isOpen){
			BuySettings.setBuyItem(this, BuySettings.SEND_FREE_COIN_1);
			BuySettings.setMyCoins(context, 18000);
			updateMyCoinText();
		}
		
	}

	private void updateMyCoinText( ){
			// Shows the stored balance. It is called after each change made here.
			int myCoins=BuySettings.getMyCoins(this.context);
			pointsTextView.setText(String.valueOf(myCoins));
	}
	
	/**
	 * Creates new lists on every call, so calling it again after a purchase reflects the updated
	 * unlock state. It also reattaches the adapter and the click listener.
	 */
	private void loadShoppingData(){
		Log.d("com.pritara.P714CalendarHD", "loadShoppingData......");
		Resources res=getResources();
		String[] buyItems = res.getStringArray(R.array.buy_items);
        int[] buycoinItems = res.getIntArray(R.array.buy_coin_items);
        
        Log.d("com.pritara.P714CalendarHD", "buyItems COUNT......"+buyItems.length);
        Log.d("com.pritara.P714CalendarHD", "buycoinItems COUNT......"+buycoinItems.length);
		// loadDB fills the BuySettings flags read below, so it must run before the loop.
		BuySettings.loadDB(context);
		_indexArrayList=new ArrayList<Integer>();
        _isBuyArrayList=new ArrayList<Integer>();
        _textArrayList=new ArrayList<String>();
        _coinArrayList=new ArrayList<Integer>();
        
        String locale = SystemSettings.getLocale(); 
        Log.d("com.pritara.P714CalendarHD", "locale="+locale);
        
        // Walks buyItems by position; BuySettings.buyItems[i] gives the type of entry i. Each
        // branch adds the bought flag, and the common block after the chain adds position, label
        // and price.
        for(int i=0; i<buyItems.length;i++){
        	Log.d("com.pritara.P714CalendarHD", "i="+i);
        	
        		if(BuySettings.buyItems[i]==BuySettings.DIARYBG_ITEM){
            		// Diary backgrounds count as bought only when every background is open;
            		// partial progress appears in the label instead.
            		if(BuySettings.openDiaryCount==BuySettings.openDiaryBg.length){
            			_isBuyArrayList.add(1);
            		}else {
            			_isBuyArrayList.add(0);
            		}
            		
            	}else if(BuySettings.buyItems[i]==BuySettings.STICKER_ITEM){
            		// All sticker books are added here in one pass, each with its own row, and
            		// then the loop index jumps past them.
            		stickerStartIndex=i;
            		
            		for(int s=freeStickerPage;s<BuySettings.openStickerBooks.length;s++){
            			if(BuySettings.openStickerBooks[s]){
            				_isBuyArrayList.add(1);
            			}else {
            				_isBuyArrayList.add(0);
						}
            			 
            			// Book s maps to position s-freeStickerPage+i. For example, with i=5 and
            			// freeStickerPage 2, book 3 sits at position 6.
            			_indexArrayList.add(s-freeStickerPage+i);
                		_textArrayList.add(buyItems[s-freeStickerPage+i]);
                		_coinArrayList.add(buycoinItems[s-freeStickerPage+i]);
                		
                		Log.d("xxxxxxxxxx", "add...."+s);
                		Log.d("xxxxxxxxxx", "BuySettings.stickerItems[index]...."+BuySettings.stickerItems[s]);
                		
                		if(buyItemStr.equals(BuySettings.stickerItems[s])){
                			selectedIndex=s-freeStickerPage+i;
                		}
            		}
            		
            		// skip the sticker entries already added above
            		i=i+BuySettings.openStickerBooks.length-freeStickerPage-1;
            	
            		// With 6 books and i=5, the jump leaves i at 8 and the loop increment resumes
            		// at 9, just past book 5 at position 8. continue skips the common block, so no
            		// extra row is added.
            		continue;
            	}else if(BuySettings.buyItems[i]==BuySettings.DIARYADD_ITEM){
            		if(BuySettings.openDiaryAdd){
            			_isBuyArrayList.add(1);
            		}else {
            			_isBuyArrayList.add(0);
					}
            	}
            	else if(BuySettings.buyItems[i]==BuySettings.CALENDARBG_ITEM){
            		if(BuySettings.openCalendarBg){
            			_isBuyArrayList.add(1);
            		}else {
            			_isBuyArrayList.add(0);
					}
            	}
            	else if(BuySettings.buyItems[i]==BuySettings.DISPLAYDATE_ITEM){
            		Log.d("xxxxxxxxx", "not display i="+i);
            		
            		// Display date is offered only in zh or ja locales. Elsewhere it is flagged -1
            		// and removed after the loop.
            		if(locale.contains("zh") || locale.contains("ja")){
            			if(BuySettings.openDisplayDate){
                			_isBuyArrayList.add(1);
                		}else {
                			_isBuyArrayList.add(0);
    					}
            		}
            		else {
            			_isBuyArrayList.add(-1);
                		
					}
            	}
            	else if(BuySettings.buyItems[i]==BuySettings.EVENTCATEGORY_ITEM){
            		if(BuySettings.openEventCategory){
            			_isBuyArrayList.add(1);
            		}else {
            			_isBuyArrayList.add(0);
					}
            	}
            	else if(BuySettings.buyItems[i]==BuySettings.DIARYCATEGORY_ITEM){
            		if(BuySettings.openDiaryCategory){
            			_isBuyArrayList.add(1);
            		}else {
            			_isBuyArrayList.add(0);
					}
            	}
            	
            	
            	else if(BuySettings.buyItems[i]==BuySettings.PASSWORD_ITEM){
            		if(BuySettings.openPassword){
            			_isBuyArrayList.add(1);
            		}else {
            			_isBuyArrayList.add(0);
					}
            	}
            	else if(BuySettings.buyItems[i]==BuySettings.DIYSTICKER_ITEM){
            		if(BuySettings.openDiySticker){
            			_isBuyArrayList.add(1);
            		}else {
            			_isBuyArrayList.add(0);
					}
            	}
            	
            	else if(BuySettings.buyItems[i]==BuySettings.DATABACKUP_ITEM){
            		if(BuySettings.openDataBackUp){
            			_isBuyArrayList.add(1);
            		}else {
            			_isBuyArrayList.add(0);
					}
            	}
            	else if(BuySettings.buyItems[i]==BuySettings.REMOVEADS_ITEM){
            		if(BuySettings.removeAds){
            			_isBuyArrayList.add(1);
            		}else {
            			_isBuyArrayList.add(0);
					}
            	}
        	
        	
        	
    		// Common block for single-entry types: the row's stored position equals its buyItems
    		// position.
    		_indexArrayList.add(i);
    		if(BuySettings.buyItems[i]==BuySettings.DIARYBG_ITEM){
    			// The diary background label shows opened over total, for example "(3/10)".
    			_textArrayList.add(buyItems[i]+"(" +BuySettings.openDiaryCount+"/"+BuySettings.openDiaryBg.length+")" );
    		}else {
    			_textArrayList.add(buyItems[i]);
    		}
				
			_coinArrayList.add(buycoinItems[i]);
			
			// A match here preselects the entry by its buyItems position, which is later shifted
			// to a row position.
			if(buyItemStr!=null && buyItemStr.equals(BuySettings.buyItems[i])){
				Log.d("xxxxxxxxx", "user想購買項目..."+buyItemStr);
				selectedIndex=i;
			}
        }//end for
        
        // Expects the display-date entry at position 13. remove is passed an int, so it removes by
        // position rather than by Integer value, in all four lists.
        if(_isBuyArrayList.get(notDisplayIndex)==-1){
        	Log.d("xxxxxxxxx", "_textArrayList"+_textArrayList.get(notDisplayIndex));
        	_indexArrayList.remove(notDisplayIndex);
            
            _textArrayList.remove(notDisplayIndex);
            _coinArrayList.remove(notDisplayIndex);
            _isBuyArrayList.remove(notDisplayIndex);
        }
       
        
        
        shopListAdapter.init(_indexArrayList, _isBuyArrayList, _textArrayList, _coinArrayList);
        
        // Outside zh/ja, positions after 13 moved up by one when that row was removed, so the
        // preselection is shifted: position 15 becomes row 14. selectedIndex itself is left
        // unshifted.
        if(locale.contains("zh") || locale.contains("ja")){
        	shopListAdapter.setSelectedIndex(selectedIndex);
        }
        else {
        	if(selectedIndex>notDisplayIndex){
        		shopListAdapter.setSelectedIndex(selectedIndex-1);
        	}else {
        		shopListAdapter.setSelectedIndex(selectedIndex);
			}
		}
        
		shoppingListView.setAdapter(shopListAdapter);
		
		
		
		// Scrolls the preselected row into view using the same shifted position.
		if(selectedIndex!=-1){
			
			if(locale.contains("zh") || locale.contains("ja")){
				shoppingListView.setSelection(selectedIndex);
			}
			else {
				if(selectedIndex>notDisplayIndex){
					shoppingListView.setSelection(selectedIndex-1);
	        	}else {
	        		shoppingListView.setSelection(selectedIndex);
				}
			}
			
		}
		
		 // A click only moves the highlight and records the row; buying is handled separately in
		 // MyHandler.
		 shoppingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// Restores the previous row's normal background first, so only one row stays
            	// highlighted.
            	if(tmpSelectedView!=null){
            		if(SystemSettings.checkW())
            			tmpSelectedView.setBackgroundResource(R.drawable.shop_textbar_big);
            		else 
            			tmpSelectedView.setBackgroundResource(R.drawable.shop_textbar);
            	}
            	
            	if(SystemSettings.checkW())
            		v.setBackgroundResource(R.drawable.shop_textbar_1_big);
            	else 
            		v.setBackgroundResource(R.drawable.shop_textbar_1);
            	
            	tmpSelectedView=v;
            	selectedIndex=position;
            	
            	shopListAdapter.setSelectedIndex(selectedIndex);
            }
        });
	}

	
	/**
	 * Diary backgrounds are chosen in a separate picker started with fromshop=1 and the purchase
	 * text. Coins are spent only when it returns RESULT_OK in onActivityResult.
	 */
	private void goToUnlockBg(){
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.diary.DiaryBackgroundImageSwitcher");
		
		intent.putExtra("fromshop", 1);
		intent.putExtra("buyMsg", buyMsg);
		startActivityForResult(intent, CALLUNLOCK_BG);
	}
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        Log.d("com.pritara.P714CalendarHD", " requestCode"+requestCode+"...resultCode"+resultCode);
	        switch (requestCode) {
			case CALL_MORECOINS:
			{
				// finish is called when getCalendar is true, yet the coin text below is still
				// updated for OK or cancel.
				if(CalendarSettings.getCalendar(ShoppingActivity.this)) finish();
				if(resultCode==Activity.RESULT_OK || resultCode==Activity.RESULT_CANCELED){
	        		updateMyCoinText();
	        	}
			}
			break;
			
			case CALLUNLOCK_BG:
	        {
	        	if(resultCode==Activity.RESULT_OK){
	        		// bgIndex defaults to 1 when the picker omits it.
	        		buyBgIndex=data.getIntExtra("bgIndex", 1);
	        		Log.d("com.pritara.P714CalendarHD","buyBgIndex="+buyBgIndex);
	        		spendIcons();
	        	}
	        }
	        break;
			}
	        
	        
	    }
	    
	    /**
	     * Deducts buyCoins by passing its negative to setMyCoins, refreshes the balance, then
	     * records the unlock.
	     */
	    public void spendIcons(){
	    	BuySettings.setMyCoins(context, -buyCoins);
			updateMyCoinText();
			buyResult(true);
	    }
	    /**
	     * The parameter shadows the isBuyOK field, which is left unchanged. Only a true value
	     * unlocks and reloads.
	     */
	    public void buyResult(boolean isBuyOK){
	    	if (isBuyOK){
	    		if(BuySettings.buyItems[buyIndex]==BuySettings.DIARYBG_ITEM){
	    			// Subtracting one turns the picker's number into the argument for
	    			// setDiaryItemOpen, so the default 1 opens 0.
	    			BuySettings.setDiaryItemOpen(context,buyBgIndex-1);
	    			
	    			
	    		}
	    		else if(BuySettings.buyItems[buyIndex]==BuySettings.STICKER_ITEM){
	    			// Inverts the listing formula: stickerStartIndex 5 and buyIndex 7 give book
	    			// 7-5+2 = 4.
	    			BuySettings.setStickerItemOpen(context,buyIndex-stickerStartIndex+freeStickerPage);	    			
	    		}
	    		else {
	    			// Other types are opened by their type code, so each has a single unlock.
	    			BuySettings.setItemOpen(context, BuySettings.buyItems[buyIndex]);
				}
	    		
	    		Log.d("xxxxxxxxxxxx", "reload shopping data...");
	    		loadShoppingData();
	    	}
	    }
	  
	    
	    /**
	     * Confirm dialog. Only the positive button spends coins; cancel leaves all state as it
	     * was.
	     */
	    private void showBuyDialog(){
    		AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle(R.string.buy_check);
			builder.setMessage(buyMsg);
			
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					spendIcons();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create();
			builder.show();
    	}
	    
	    /**
	     * Shown when the balance is zero or below the price; it changes nothing.
	     */
	    private void showNotEnoughDialog(){
    		AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("");
			builder.setMessage(R.string.buy_nocoin);
			
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create();
			builder.show();
    	}
	    
	    /**
	     * Receives buy requests: what 0, with the tapped row position in arg1.
	     */
	    class MyHandler extends Handler{
	    	@Override
	    	public void handleMessage(Message msg) {
	    		if(msg.what==0)  
	            {  
	                    int index = msg.arg1;
	                    buyIndex=index;
	                    String lang = SystemSettings.getLocale(); 
	                    
	                    // the display-date item is removed from the list outside zh/ja locales
	                    if(!lang.contains("zh") && buyIndex>=notDisplayIndex && !lang.contains("ja")) buyIndex=buyIndex+1;
	                    // Row 13 in an en locale therefore maps to buyItems position 14, while the
	                    // row-indexed lists below still use index.
	                    selectedIndex=index;
	                    //確認點數是否夠
	                    int myCoins=BuySettings.getMyCoins(context);
	                    // Prices come from the row-indexed list, so index is used here, not
	                    // buyIndex. A zero balance is rejected even for an item priced at zero.
	                    if(myCoins>0 && (myCoins>=((Integer) _coinArrayList.get(index)))){
	                    	buyMsg=_textArrayList.get(index)+":"+	 _coinArrayList.get(index)+getString(R.string.buy_coin);
	                    	buyCoins=_coinArrayList.get(index);
	                    	
	                    	// Diary backgrounds go to the picker instead of the dialog; stickers
	                    	// and every other type share the same confirm dialog.
	                    	if(BuySettings.buyItems[buyIndex]==BuySettings.DIARYBG_ITEM){
		                    	goToUnlockBg();
		                    }
	                    	else if(BuySettings.buyItems[buyIndex]==BuySettings.STICKER_ITEM){
		                    	showBuyDialog();
		                    }
	                    	else
	                    		showBuyDialog();
	                    }else {
							showNotEnoughDialog();
						}
	                 
	            }  
	    		
	    			// Every message, including what 0, is also passed to the default Handler
	    			// handling.
	    			super.handleMessage(msg);
	    		}
	    }
		@Override
		public void onClick(View v) {
		
			// Compares view ids. The offer-wall button is hidden and matches neither branch.
			if(v.getId()==moreCoinsButton.getId()){
				goToMoreCoinsActivity();
			}else if(v.getId()==backButton.getId()){
				backToLastActivity();
			}
		
		}
		
		/**
		 * Opens the coin store; onActivityResult refreshes the balance when it returns.
		 */
		private void goToMoreCoinsActivity(){
        	Intent intent = new Intent();
        	intent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.inappv3.MoreCoinsActivity");
        	startActivityForResult(intent, CALL_MORECOINS);
        }
		public void backToLastActivity(){
			// Reports RESULT_OK to the caller whether or not anything was bought.
			setResult(RESULT_OK);
			finish();
		}
		 @Override 
		  public boolean onKeyDown(int keyCode, KeyEvent event) { 
			   // Back sets the result and finishes before the default handling in super runs.
			   if (keyCode == KeyEvent.KEYCODE_BACK) { 
				   backToLastActivity(); 
			   } 
			  return super.onKeyDown(keyCode, event); 
		  }
	
		@Override
		protected void onDestroy(){
			
			
			super.onDestroy();
		}
		@Override
		protected void onResume() {
			Log.d("rrrrrrrrrrrrrrrrrr", "onResume");	
			
			super.onResume();
		}
		@Override
		protected void onPause() {
			super.onPause();
			Log.d("rrrrrrrrrrrrrrrrrr", "onPause");	
		}
}

/*
 * Lists the user's own event categories from the "event_category" table, leaving out the row
 * titled with the default category name, and lets the user add, edit or delete them. The list
 * adapter sends EDIT or DELETE messages to MyHandler, with the row position in arg1. The handler
 * opens the purchase screen while the feature is locked; otherwise it opens the edit screen or a
 * delete confirmation. Four parallel lists share one index per category and are rebuilt by
 * loadCategorySetting after every change and after each return from another screen.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714CalendarHD.R;

import java.util.ArrayList;
import java.util.List;

public class EventCategoryShowActivity extends Activity{
	public static final String DEBUG = "com.pritara.CalendarCore.settings.EventCategoryShowActivity";
	/**
	 * Values of msg.what that MyHandler receives from the list adapter.
	 */
	public static final int EDIT = 0;
	public static final int DELETE = 1;
	Context mContext;
	ImageView buyView,backButton ,addButton;
	/**
	 * Request code for the purchase screen; the edit screen is started with 0, which
	 * onActivityResult handles in its default branch.
	 */
	public final int CALL_IN_APP = 1;
	TextView titleView;
	ListView categoryListView;
	CategoryShowListAdapter mCategoryListAdapter;
	ViewGroup mLayout;
	/**
	 * Parallel lists: index i in each one refers to the same category row, and _indexArrayList
	 * simply holds i.
	 */
	List<Integer> _IDArrayList,_indexArrayList,_CategoryColorArrayList;
	List<String> _titleArrayList;
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.setting_back:
				backToLastActivity();
				break;
			case R.id.setting_add_category:
				// The feature counts as locked only when getCalendar is false and
				// openEventCategory is false. An empty title with color 0 opens the edit screen
				// for a new category.
				if(!CalendarSettings.getCalendar(mContext) && !BuySettings.openEventCategory){
					goToInApp();
				}else{
					goToCategoryEditActivity("",0);
				}
				break;
			// The lock overlay only reacts while locked; once unlocked it is hidden anyway.
			case R.id.lock_view:
				if(!CalendarSettings.getCalendar(mContext) && !BuySettings.openEventCategory){
					goToInApp();
				}
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	       // The window feature must be requested before setContentView.
	       requestWindowFeature(Window.FEATURE_NO_TITLE);
		   getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		               WindowManager.LayoutParams.FLAG_FULLSCREEN);
		   // checkW selects the larger layout variant; loadCategorySetting makes the same choice
		   // for the row height.
		   if(SystemSettings.checkW()){
		         setContentView(R.layout.event_category_show_big);
		   }else{
		         setContentView(R.layout.event_category_show);	    	   
		   }
		mContext = this;
		buyView = (ImageView)findViewById(R.id.lock_view);
		buyView.setOnClickListener(mOnClickListener);
		backButton = (ImageView)findViewById(R.id.setting_back);
		addButton = (ImageView)findViewById(R.id.setting_add_category);
		categoryListView = (ListView)findViewById(R.id.event_category_list_view);
		titleView = (TextView)findViewById(R.id.setting_title);
		titleView.setText(R.string.category_event_self_title);
		backButton.setOnClickListener(mOnClickListener);
		addButton.setOnClickListener(mOnClickListener);


		categoryListView.setCacheColorHint(0);
		
		// The adapter must exist before loadCategorySetting, which calls init on it.
		MyHandler mHandler = new MyHandler();
		mCategoryListAdapter = new CategoryShowListAdapter(this,mHandler);
		
		loadCategorySetting();
		
		// The overlay is shown exactly when the feature is locked; onActivityResult repeats this
		// check after the purchase screen closes.
		if(!CalendarSettings.getCalendar(this) && !BuySettings.openEventCategory){
			//open in app
			buyView.setVisibility(View.VISIBLE);
		}else{
			//open app
			buyView.setVisibility(View.GONE);
		}
		mLayout = (ViewGroup)findViewById(R.id.setting_category_bg);
	}

	
	public void loadCategorySetting(){
		//id, title, color index
		int[] columns = new int[]{0,1,2};
		// Skips the default category so it can be neither edited nor deleted from this list.
		String condition = " _ID > 0" + " AND title !='" + getResources().getString(R.string.category_event_00) + "' ";
		DatabaseHelper mDB1 = new DatabaseHelper(mContext, null, null,1);
		mDB1.setTable("event_category");
		mDB1.createTable();
		List<Object> mList = mDB1.query(columns, null, condition, null);
		mDB1.close();
	
		_IDArrayList = new ArrayList<Integer>();
		_titleArrayList = new ArrayList<String>();
		_CategoryColorArrayList = new ArrayList<Integer>();
		_indexArrayList = new ArrayList<Integer>();
		
		for(int i=0;i<mList.size();i++){
			String entry = (String)mList.get(i);
			// Each row comes back as one string of columns joined by "pritara_split" in the order
			// id, title, color index, e.g. "3", "Work", "2" gives id 3, title Work and color
			// CategoryColors.arrays[2].
			String[] item = entry.split("pritara_split");
			_IDArrayList.add(Integer.parseInt(item[0]));
			_titleArrayList.add(item[1]);
			int index = Integer.parseInt(item[2]);
			int color = CategoryColors.arrays[index];
			_CategoryColorArrayList.add(color);
			_indexArrayList.add(i);
		}
		mCategoryListAdapter.init(_IDArrayList,_titleArrayList,_CategoryColorArrayList,_indexArrayList,true);
		int height;
		if(SystemSettings.checkW()){
			    height = (int) getResources().getDimension(R.dimen.listview_item_h_big);
		}else{
			   height = (int) getResources().getDimension(R.dimen.listview_item_h);
		}

		ViewGroup.LayoutParams params = categoryListView.getLayoutParams();
		// The list is given a fixed height of rows × item height so every row shows at once, e.g.
		// 4 rows of 60 px give 240 px; 320×480 screens get 20 px more.
		params.height = _titleArrayList.size() * height;
		if(SystemSettings.getW() == 320f && SystemSettings.getH() == 480f){
			params.height += 20;
		}
		categoryListView.setLayoutParams(params);
		categoryListView.setAdapter(mCategoryListAdapter);
		// Row clicks do nothing here; edit and delete come through MyHandler.
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int selectedIndex, long id) {	
				//edit and delete are handled through MyHandler
			}	   
		});
	}
	private void deleteEventCategory(int selectedIndex,long rowId){
		DatabaseHelper mDB3 = new DatabaseHelper(mContext, null, null,1);
		mDB3.setTable("event_category");
		mDB3.createTable();
		// Removes the row whose id matches rowId.
		mDB3.delete(String.valueOf(rowId));
		mDB3.close();
	}
	
			/**
			 * Finds every event whose category column equals categoryName and sets it to the
			 * default category title, updating by the event id in column 0, so no event keeps a
			 * deleted category.
			 */
			private void changeEventCategory(int selectedIndex,String categoryName){
				//move the events of this category to the default category
				    
					DatabaseHelper mDB4 = new DatabaseHelper(mContext, null, null,1);
					mDB4.setTable("event");
					mDB4.createTable();
					
					int[] columns = new int[]{0};
					String[] filters = new String[]{categoryName};
					List<Object> mList = mDB4.query(columns, filters, "category" + "=?", null);
					
					for(int i=0;i<mList.size();i++){
						String entry = (String)mList.get(i);
						String[] item = entry.split("pritara_split");
						
						String id = item[0];
						List<String> columnItems = new ArrayList<String>();
						List<String> columnValues = new ArrayList<String>();
						
						columnItems.add("category");
						columnValues.add(getResources().getString(R.string.category_event_00));
						mDB4.update(id, columnItems, columnValues);
					}
					mDB4.close();
	}
	
	/**
	 * Reads forDelteIndex, which MyHandler must set before calling this method.
	 */
	public void showDeleteAlertDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		String title = _titleArrayList.get(forDelteIndex);
		dialog.setTitle(getResources().getString(R.string.event_category_delete_title) + title);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
        	   //change event 
        	    String nowCategory = _titleArrayList.get(forDelteIndex);
        	    changeEventCategory(forDelteIndex,nowCategory);
        	    
   				// The stored Integer id is widened to the long that deleteEventCategory expects.
   				long rowId = (long)_IDArrayList.get(forDelteIndex).intValue();
    			deleteEventCategory(forDelteIndex,rowId);
				loadCategorySetting();
           } 
		});
		dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
             // User clicked Cancel button
           }
		});
		AlertDialog alertDialog = dialog.create();
		alertDialog.show();
	}
	 /**
	  * Request code 0 makes onActivityResult reload the list when the edit screen returns
	  * RESULT_OK.
	  */
	 private void goToCategoryEditActivity(String oldTitle,int oldColor){

			Intent intent = new Intent();
			intent.setClassName(
					"com.pritara.P714CalendarHD",
					"com.pritara.CalendarCore.settings.EventCategoryEditActivity");
			Bundle bundle=new Bundle();
			bundle.putInt("oldColor", oldColor);
			bundle.putString("oldTitle", oldTitle);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}
	    
	    
		/**
		 * Shared between MyHandler and the dialog's OK listener; it holds the position chosen for
		 * deletion.
		 */
		int forDelteIndex = 0;
		class MyHandler extends Handler{
			@Override
			 public void handleMessage(Message msg) {
			   // arg1 is a position in the parallel lists; title and color are read before the
			   // switch, so it must be valid for both message types.
			   int selectedIndex = msg.arg1;
			   String oldTitle = _titleArrayList.get(selectedIndex);
			   int oldColor = _CategoryColorArrayList.get(selectedIndex);
				
				switch(msg.what){
				case EDIT:
					if(!CalendarSettings.getCalendar(mContext) && !BuySettings.openEventCategory){
						// open in app 
						goToInApp();
					}else{
						goToCategoryEditActivity(oldTitle,oldColor);
					}
					break;
				case DELETE:
					if(!CalendarSettings.getCalendar(mContext) && !BuySettings.openEventCategory){
								//open in app 
							   goToInApp();
						}else{
						   forDelteIndex = selectedIndex;
						showDeleteAlertDialog();
				    	}
					break;
				}
			   super.handleMessage(msg);
		  }
	 }
	 
		
		
		private void backToLastActivity(){
			// Reports RESULT_OK to the screen that started this one.
			setResult(RESULT_OK);
			//Do Close
			finish();
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key closes through backToLastActivity, and the event is still passed on to
			// the default handling.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				backToLastActivity();
			}
			return super.onKeyDown(keyCode,event);
		}
		
		
		public void goToInApp() {
			Intent intent = new Intent();
			intent.setClassName(
					"com.pritara.P714CalendarHD",
					"com.pritara.CalendarCore.inappv3.BuyActivity");
			Bundle bundle = new Bundle();
			bundle.putInt("show", 1);
			// Tells the purchase screen which item to offer.
			bundle.putString("buyItem",BuySettings.EVENTCATEGORY_ITEM);
			intent.putExtras(bundle);
			startActivityForResult(intent, CALL_IN_APP);

		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {

			super.onActivityResult(requestCode,resultCode, data);
			switch(requestCode){
			case CALL_IN_APP:
				// Both OK and canceled refresh the overlay and reload, since a purchase may have
				// unlocked the feature.
				if(resultCode == RESULT_OK || resultCode == RESULT_CANCELED){
					if(!CalendarSettings.getCalendar(this) && !BuySettings.openEventCategory){
						//open in app
						buyView.setVisibility(View.VISIBLE);
					}else{
						//open app
						buyView.setVisibility(View.GONE);
					}
					loadCategorySetting();
				}
				break;
			default:				
				// Any other request, here the edit screen, reloads only when it reports RESULT_OK.
				if(resultCode == RESULT_OK){
					loadCategorySetting();
				}
				break;
			}
		}
}

/*
 * Lists the user's diary categories from the diary_category table, except the default one, and
 * handles their edit, delete and add actions. Rows are read into four parallel lists that the
 * adapter and the message handler share by position. The adapter reports edit and delete taps as
 * MyHandler messages. Edit and add open DiaryCategoryEditActivity. Delete moves the category's
 * diaries to the default category, removes the row and rebuilds the list. Every action is gated by
 * CalendarSettings.getCalendar or BuySettings.openDiaryCategory; while both are false, the actions
 * open the purchase screen instead, and a lock overlay stays visible.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

public class DiaryCategoryShowActivity extends Activity{
	public static final String DEBUG=DiaryCategoryShowActivity.class.getName();

	/**
	 * Values of Message.what that the adapter sends to MyHandler for a row's edit and delete
	 * buttons.
	 */
	public static final int EDIT = 0;
	public static final int DELETE = 1;

	public final int CALL_IN_APP = 1;

	ListView categoryListView;
	ImageView backButton, addButton, listBgView;
	TextView titleView;
	ViewGroup bgView;
	View line;
	Context mContext;
	ViewGroup mLayout;

	CategoryShowListAdapter mCategoryListAdapter;

	/**
	 * Parallel lists rebuilt by loadCategorySetting; entry i of each describes the same displayed
	 * row, and arg1 in handler messages indexes them.
	 */
	List<Integer> _IDArrayList, _CategoryColorArrayList, _indexArrayList;
	List<String> _titleArrayList;
	
	/**
	 * Lock overlay shown while the diary-category feature is not unlocked; tapping it opens the
	 * purchase screen.
	 */
	ImageView buyView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (SystemSettings.checkW()) {
			setContentView(R.layout.event_category_show_big);
		} else {
			setContentView(R.layout.event_category_show);
		}
		mContext=this;
		buyView=(ImageView)findViewById(R.id.lock_view);
		buyView.setOnClickListener(mOnClickListener);
		
		backButton = (ImageView) findViewById(R.id.setting_back);
		addButton = (ImageView) findViewById(R.id.setting_add_category);
		categoryListView = (ListView) findViewById(R.id.event_category_list_view);
		titleView = (TextView) findViewById(R.id.setting_title);
		titleView.setText(R.string.category_diary_self_title);

		bgView = (ViewGroup) findViewById(R.id.setting_category_bg);
		this.getApplicationContext().getPackageName();

		bgView.setBackgroundResource(R.drawable.setting_bg3);

		listBgView = (ImageView) findViewById(R.id.setting_ns_bar);

		if (SystemSettings.checkW()) {
			listBgView.setImageResource(R.drawable.setting_nd_bar_big);
		} else {
			listBgView.setImageResource(R.drawable.setting_nd_bar);

		}
		
		backButton.setOnClickListener(mOnClickListener);
		addButton.setOnClickListener(mOnClickListener);
		// A cache colour hint of 0 stops the list from painting a solid colour behind its rows
		// while scrolling.
		categoryListView.setCacheColorHint(0);
		Drawable divider = mContext.getResources().getDrawable(
				R.drawable.setting_nd_line);
		categoryListView.setDivider(divider);
		line = (View) findViewById(R.id.event_category_list_line);
		line.setBackgroundResource(R.drawable.setting_nd_line);

		// The handler is handed to the adapter, which is how row buttons reach the edit and delete
		// logic below.
		MyHandler mHandler = new MyHandler();
		mCategoryListAdapter = new CategoryShowListAdapter(this, mHandler);
		loadCategorySetting();

		if (CalendarSettings.getCalendar(mContext)||BuySettings.openDiaryCategory)
			buyView.setVisibility(View.GONE);
		else
			buyView.setVisibility(View.VISIBLE);
	

		mLayout = (ViewGroup) findViewById(R.id.setting_category_bg);
	}

	/**
	 * Rebuilds the lists and the adapter from the database; it is called at start-up, after a
	 * delete, and after the edit or purchase screens return.
	 */
	public void loadCategorySetting() {
		String tableName = "diary_category";

		int colum[] = { 0, 1, 2 };
		// the default diary category is left out of the list
		String selection = " _ID > 0 AND title !='"+ getResources().getString(R.string.category_diary_00)+"' ";

		DatabaseHelper mDatabaseHelper = new DatabaseHelper(mContext,
				null, null, 1);
		mDatabaseHelper.setTable(tableName);
		mDatabaseHelper.createTable();
		// Columns 0, 1 and 2 are requested, and the selection also skips rows whose _ID is not
		// above 0.
		List<Object> categoryTableData = mDatabaseHelper.query(colum, null,
				selection, null);
		mDatabaseHelper.close();

		_IDArrayList = new ArrayList<Integer>();
		_titleArrayList = new ArrayList<String>();
		_CategoryColorArrayList = new ArrayList<Integer>();
		_indexArrayList = new ArrayList<Integer>();
		for (int i = 0; i < categoryTableData.size(); i++) {
			// Each row arrives as one string; splitting on "pritara_split" gives id, title and
			// stored colour index, in that order.
			String[] eachCategoryData = ((String) categoryTableData.get(i))
					.split("pritara_split");
			int id = Integer.parseInt(eachCategoryData[0]);
			_IDArrayList.add(id);
			_titleArrayList.add(eachCategoryData[1]);

			String categoryColor = eachCategoryData[2];
			int index = Integer.parseInt(categoryColor);
			// The stored index is used directly on the colour table, so a row saved as "3" is
			// drawn with CategoryColors.arrays[3].
			int color = CategoryColors.arrays[index];
			_CategoryColorArrayList.add(color);
			_indexArrayList.add(i);
		}

		mCategoryListAdapter.init(_IDArrayList, _titleArrayList,
				_CategoryColorArrayList, _indexArrayList, false);

		int itemheigth;
		if (SystemSettings.checkW()) {
			itemheigth = (int) getResources().getDimension(
					R.dimen.listview_item_h_big);
		} else {
			itemheigth = (int) getResources()
					.getDimension(R.dimen.listview_item_h);
		}
		ViewGroup.LayoutParams layoutParams = categoryListView
				.getLayoutParams();
		// The list is sized to fit every row, for example 4 categories times the item height, so
		// it never scrolls on its own.
		layoutParams.height = _titleArrayList.size() * itemheigth;
		// Adds 20 pixels on a screen that SystemSettings reports as 320 by 480.
		if (SystemSettings.getW() == 320f && SystemSettings.getH() == 480f) {
			layoutParams.height += 20;
		}

		categoryListView.setLayoutParams(layoutParams);
		categoryListView.setAdapter(mCategoryListAdapter);
		// Taps on a row body do nothing; edit and delete arrive through MyHandler instead.
		categoryListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
					}
				});
	}

	/**
	 * Runs on the main thread, reads the row from arg1, and either performs the action or opens
	 * the purchase screen when locked.
	 */
	class MyHandler extends Handler {

	@Override
		public void handleMessage(Message msg) {
			int index = msg.arg1;
			String categoryTitle = _titleArrayList.get(index);
			int CategoryColor = _CategoryColorArrayList.get(index);
			switch (msg.what) {
			case EDIT: {
				if (CalendarSettings.getCalendar(mContext)||BuySettings.openDiaryCategory)
					goToCategoryEditActivity(categoryTitle, CategoryColor);
				else
					goToInApp();
			}
				break;
			case DELETE: {
				if (CalendarSettings.getCalendar(mContext)||BuySettings.openDiaryCategory){
					// The index is kept in a field because the dialog's OK button reads it later,
					// after this message has been handled.
					forDelteIndex = index;
					showDeleteAlertDialog();
				}else
					goToInApp();
				
			}
				break;
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * Row position awaiting confirmation in the delete dialog; it indexes the same lists as the
	 * handler messages.
	 */
	int forDelteIndex = 0;

	/**
	 * Asks for confirmation before deleting; the title shown is the row's title appended to the
	 * prompt text.
	 */
	public void showDeleteAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String categoryTitle = _titleArrayList.get(forDelteIndex);
		builder.setTitle(getResources()
				.getString(R.string.event_category_delete_title)
				+ categoryTitle);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String categoryTitle = _titleArrayList
								.get(forDelteIndex);
						// Diaries are moved to the default category before the category row is
						// deleted, then the list is reloaded so positions match the table again.
						changeEventCategory(forDelteIndex, categoryTitle);
						int categoryID = _IDArrayList.get(forDelteIndex);
						deleteEventCategory(forDelteIndex, categoryID);
						loadCategorySetting();
					}

				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}

				});

		builder.create();
		builder.show();
	}

	private void deleteEventCategory(int index, int categoryID) {
		String deleteCategoryID = String.valueOf(categoryID);
		DatabaseHelper mDatabaseHelper;
		mDatabaseHelper = new DatabaseHelper(mContext, null, null, 1);
		mDatabaseHelper.setTable("diary_category");
		mDatabaseHelper.createTable();

		mDatabaseHelper.delete(deleteCategoryID);
		mDatabaseHelper.close();
	}

	// moves the diaries of a deleted category to the default category
	private void changeEventCategory(int index, String oldCategoryTitle) {
		// Rewrites every diary whose category equals the deleted title to the default title, the
		// same one loadCategorySetting hides from the list.
		DatabaseHelper mDatabaseHelper;
		mDatabaseHelper = new DatabaseHelper(mContext, null, null, 1);
		mDatabaseHelper.setTable("diary");
		mDatabaseHelper.createTable();

		int colum[] = { 0 };
		String arg[] = { oldCategoryTitle };
		String selection = "category=?";
		List<Object> categoryTitles = mDatabaseHelper.query(colum, arg,
				selection, null);
		for (int i = 0; i < categoryTitles.size(); i++) {
			String id = ((String) categoryTitles.get(i)).split("pritara_split")[0];
			List<String> columnName = new ArrayList<String>();
			List<String> columnData = new ArrayList<String>();
			columnName.add("category");
			columnData.add(getResources().getString(R.string.category_diary_00));
			mDatabaseHelper.update(id, columnName, columnData);
		}
		mDatabaseHelper.close();
	}

	/**
	 * Uses request code 0, so the result is handled by the default branch of onActivityResult.
	 */
	private void goToCategoryEditActivity(String oldCategoryTitle, int oldColor) {
		
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714CalendarHD",
				"com.pritara.CalendarCore.settings.DiaryCategoryEditActivity");

		Bundle bundle = new Bundle();
		bundle.putInt("oldColor", oldColor);
		bundle.putString("oldTitle", oldCategoryTitle);

		intent.putExtras(bundle);
		startActivityForResult(intent, 0);

	}

	/**
	 * Back finishes; add opens the editor with an empty title and colour 0; the lock view opens
	 * the purchase screen only while still locked.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.setting_back) {
			backToLastActivity();
		} else if (id == R.id.setting_add_category) {
			if (CalendarSettings.getCalendar(mContext)||BuySettings.openDiaryCategory)
				goToCategoryEditActivity("", 0);
			else
				goToInApp();
				
		}else if(id == R.id.lock_view){
			if (!CalendarSettings.getCalendar(mContext)&&!BuySettings.openDiaryCategory)
				goToInApp();
		} 
	}
	
};

/**
 * Returns RESULT_OK so the calling settings screen sees a normal return.
 */
private  void backToLastActivity(){		
			setResult(android.app.Activity.RESULT_OK);
	        finish();
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The back key ends the screen the same way as the on-screen back button.
	if ( keyCode == KeyEvent.KEYCODE_BACK ) {
		backToLastActivity();
	}
	return super.onKeyDown(keyCode, event);
}

	
	/**
	 * Opens the purchase screen for the diary-category item with request code 1, the value of
	 * CALL_IN_APP.
	 */
	public void goToInApp(){
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714CalendarHD",
				"com.pritara.CalendarCore.inappv3.BuyActivity");
		Bundle bundle = new Bundle();
		bundle.putInt("show", 1);
		bundle.putString("buyItem", BuySettings.DIARYCATEGORY_ITEM);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// After the purchase screen closes, with or without a purchase, the list is reloaded and
		// the lock overlay is shown or hidden by the current unlock state.
		case 1: {
			if (resultCode == android.app.Activity.RESULT_OK
					|| resultCode == android.app.Activity.RESULT_CANCELED) {
				loadCategorySetting();
				if (CalendarSettings.getCalendar(mContext)||BuySettings.openDiaryCategory)
		    		buyView.setVisibility(View.GONE);
				else
			    	buyView.setVisibility(View.VISIBLE);
			}
		}
			break;
		// Results from the editor (request code 0) reload the list only on RESULT_OK, which
		// DiaryCategoryEditActivity always sets when it finishes.
		default:
			if (resultCode == android.app.Activity.RESULT_OK) {
				loadCategorySetting();
			}
		}
	}

}

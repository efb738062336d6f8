/*
 * Shows a form for adding a new diary category or editing an existing one: a title field plus a
 * grid of one icon per category colour. The caller's oldTitle extra picks the mode, and a
 * non-empty title means edit. On save, the form is checked against the diary_category table
 * through DatabaseHelper. It then inserts a new row, or rewrites the category row along with every
 * diary row that names the old title. Each database helper opens the table, runs one query or
 * write and closes it again, so no connection is kept between calls.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714CalendarHD.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Always finishes with RESULT_OK, which the caller treats as the signal to reload its category
 * list.
 */
public class DiaryCategoryEditActivity extends Activity {
	public static final String DEBUG=DiaryCategoryEditActivity.class.getName();
	
	/**
	 * Holds the category title that the user types; its text is the value saved as the title
	 * column.
	 */
	EditText getEditText;
	private CategoryImageAdapter mImageAdapter;
	ImageView backButton,addButton,gridBgView;
	TextView titleView;
	ViewGroup bgView;
	Context mContext;
	
	/**
	 * Cell that currently shows the highlighted background, so the next tap can reset it to the
	 * plain cube before highlighting the new cell.
	 */
	View tmpSelectedView=null;
	/**
	 * Zero-based grid position of the chosen colour; the database stores it plus one, so position
	 * 0 is saved as "1".
	 */
	int selectedIndex=0;
	
	/**
	 * True when an existing category is being edited; decides between the update path and the
	 * insert path on save.
	 */
	boolean EditMode=false;
	
	/**
	 * Title and colour of the category being edited, or an empty title when a new category is
	 * being added.
	 */
	String oldCategoryTitle="";
	int oldcategoryColor=0;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Android framework requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When SystemSettings.checkW() is true, the _big layout and drawables are used here and in
		// the grid selection backgrounds below.
		if(SystemSettings.checkW())
		{
			setContentView(R.layout.event_category_edit_big);
		}
		else
		{
			setContentView(R.layout.event_category_edit);	
		}
				
		mContext=this;
		getEditText=(EditText)findViewById(R.id.button_edit_title);
		
	
		// Callers must supply oldTitle and oldColor; DiaryCategoryShowActivity passes an empty
		// title and 0 when adding.
		Bundle gotBun = getIntent().getExtras();
		oldCategoryTitle=gotBun.getString("oldTitle");
		oldcategoryColor=gotBun.getInt("oldColor");		
	
		titleView =(TextView)findViewById(R.id.setting_title);
		// An empty old title selects add mode; any other value pre-fills the field and switches to
		// edit mode.
		if(oldCategoryTitle.equals(""))
		{
			EditMode=false;
			titleView.setText(R.string.category_diary_add_title);
		}
		else
		{
			EditMode=true;
			getEditText.setText(oldCategoryTitle);
			titleView.setText(R.string.category_diary_self_title);
		}
		
		
		backButton  =(ImageView)findViewById(R.id.setting_back);
		addButton=(ImageView)findViewById(R.id.setting_set_category);
		bgView=(ViewGroup)findViewById(R.id.setting_category_bg);
		bgView.setBackgroundResource(R.drawable.setting_bg3);
		
		gridBgView=(ImageView)findViewById(R.id.setting_ns_bar);
		if(SystemSettings.checkW())
		{
			gridBgView.setImageResource(R.drawable.setting_nd_bar2_big);
		}
		else
		{
			gridBgView.setImageResource(R.drawable.setting_nd_bar2);
		}
		
		backButton.setOnClickListener(mOnClickListener);
		addButton.setOnClickListener(mOnClickListener);

		ArrayList <Uri> icons =new ArrayList<Uri>();
		ArrayList <PorterDuffColorFilter> colorFilters =new ArrayList<PorterDuffColorFilter>();
		// Defaults to the first cell when the old colour matches no entry, as with the 0 passed
		// for a new category.
		selectedIndex=0;
		
		// one tinted icon per category color; index 0 of the color table is skipped
		for(int i=1;i<CategoryColors.arrays.length;i++){
			if(SystemSettings.checkW())
				icons.add(Uri.parse("android.resource://com.pritara.P714CalendarHD/" + R.drawable.diary_icon_1_big));
			else
				icons.add(Uri.parse("android.resource://com.pritara.P714CalendarHD/" + R.drawable.diary_icon_1));
			colorFilters.add(new PorterDuffColorFilter(CategoryColors.arrays[i], PorterDuff.Mode.SRC_ATOP));	
			// Grid cells start at table index 1, so a match at CategoryColors.arrays[3] selects
			// grid position 2.
			if(oldcategoryColor==CategoryColors.arrays[i]){
				selectedIndex=i-1;
			}
		}		
		mImageAdapter=new CategoryImageAdapter(mContext,icons,colorFilters);
		
		GridView gridView = (GridView) findViewById(R.id.category_grid);
		// The adapter is told the preselected index before it is attached, so the first draw can
		// highlight the right cell.
		mImageAdapter.setSelectedIndex(selectedIndex);
		gridView.setAdapter(mImageAdapter);
		
		// Perform item selection by gesture
		tmpSelectedView=mImageAdapter.getSeletectedView(selectedIndex);
		// Moves the highlight to the tapped cell and records its position for the save step.
		gridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {					
						if(SystemSettings.checkW())
						{
							tmpSelectedView.setBackgroundResource(R.drawable.setting_cube_big);
							v.setBackgroundResource(R.drawable.setting_chiose_big);
						}
						else
						{
							tmpSelectedView.setBackgroundResource(R.drawable.setting_cube);
							v.setBackgroundResource(R.drawable.setting_chiose);
						}
						
						tmpSelectedView=v;
						selectedIndex=position;
						mImageAdapter.setSelectedIndex(selectedIndex);

					}
				});
	}
		
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.setting_back) {
				backToLastActivity();				
			} else if (id == R.id.setting_set_category) {
				// The check below only rejects an exactly empty string, so a title made only of
				// spaces is accepted.
				String getCategory = getEditText.getText().toString();
				if (getCategory.compareTo("") == 0) {
					Toast.makeText(
							mContext,
							R.string.category_input,
							Toast.LENGTH_LONG).show();
					return;
				} else {
					if(EditMode){
						
						if(!getCategory.equals(oldCategoryTitle) && isExistCategory(getCategory,"diary_category")){
							Toast.makeText(mContext, R.string.category_alert, Toast.LENGTH_LONG).show();
							return;
						}
						// Edit mode blocks the save when a row already has both this title and
						// this colour, for example when nothing was changed.
						if( istheSameCategoryColor(selectedIndex,getCategory,"diary_category")){
							Toast.makeText(mContext, R.string.event_category_diff, Toast.LENGTH_LONG).show();
							return;
						}
						else{
							// Diary rows refer to their category by title, so they are renamed
							// first to stay attached after the category row is rewritten.
							changeEventCategory(getCategory,oldCategoryTitle);
							updateCategory(selectedIndex,getCategory,oldCategoryTitle);
							Toast.makeText(mContext, R.string.event_category_update, Toast.LENGTH_LONG).show();
						}
					}else{
						// Add mode refuses any title already in the table, whatever its colour.
						if( isExistCategory(getCategory,"diary_category")){
							Toast.makeText(mContext, R.string.category_alert, Toast.LENGTH_LONG).show();
							return;
						}else{
							addNewCategory(selectedIndex,getCategory);
							Toast.makeText(mContext, R.string.event_category_add, Toast.LENGTH_LONG).show();
						}
					}
					backToLastActivity();	
				}
			}
		}
		
	};

	/**
	 * Values are inserted in column order: the string "null" for the id, then the title, the
	 * stored colour index and an empty fourth value.
	 */
	private void addNewCategory(int selectedIndex, String getCategory) {
		DatabaseHelper mDatabaseHelper;
		List<String> insertData  = new ArrayList<String>();
		
		mDatabaseHelper = new DatabaseHelper(mContext, null, null, 1);
		mDatabaseHelper.setTable("diary_category");
		mDatabaseHelper.createTable ();		
		
		// Example: grid position 2 is stored as "3", which the list screen reads back as
		// CategoryColors.arrays[3].
		String categoryIndex=String.valueOf(selectedIndex+1);
		insertData.add("null");
		insertData.add(getCategory);
		insertData.add(categoryIndex);
		insertData.add("");
    		
		mDatabaseHelper.insert (insertData); 
		mDatabaseHelper.close ();

	}
	/**
	 * Finds every category row titled oldCategoryTitle and sets both its title and its colour
	 * index on each row found.
	 */
	private void updateCategory(int selectedIndex, String newCategoryTitle,
			String oldCategoryTitle) {
		
		DatabaseHelper mDatabaseHelper;
		mDatabaseHelper = new DatabaseHelper(mContext, null, null, 1);
		mDatabaseHelper.setTable("diary_category");
		mDatabaseHelper.createTable ();
		
		int colum[]={0};
		String arg[]={oldCategoryTitle};
		String selection="title=?";
		String categoryIndex=String.valueOf(selectedIndex+1);
		// Each result is one row joined into a string with "pritara_split"; only column 0, the
		// row id, is requested here.
		List<Object> categoryTitles = mDatabaseHelper.query(colum,arg,selection,null);
		for(int i=0;i< categoryTitles.size();i++){
			String id=((String) categoryTitles.get(i)).split("pritara_split")[0];
			List<String> columnName = new ArrayList<String>();			
			List<String> columnData = new ArrayList<String>();
			columnName.add("title");			
			columnData.add(newCategoryTitle);
			columnName.add("color");	
			columnData.add(categoryIndex);
			mDatabaseHelper.update (id, columnName, columnData);
		}
		mDatabaseHelper.close ();
	
		
	}
	/**
	 * Rewrites the category column of every diary row that holds oldCategoryTitle to the new
	 * title, one update per matching id.
	 */
	private void changeEventCategory(
			String newCategoryTitle,
			String oldCategoryTitle) {
		DatabaseHelper mDatabaseHelper;
		mDatabaseHelper = new DatabaseHelper(mContext, null, null, 1);
		mDatabaseHelper.setTable("diary");
		mDatabaseHelper.createTable ();
		
		int colum[]={0};
		String arg[]={oldCategoryTitle};
		String selection="category=?";
		List<Object> categoryTitles = mDatabaseHelper.query(colum,arg,selection,null);
		for(int i=0;i< categoryTitles.size();i++){
			String id=((String) categoryTitles.get(i)).split("pritara_split")[0];
			List<String> columnName = new ArrayList<String>();			
			List<String> columnData = new ArrayList<String>();
			columnName.add("category");			
			columnData.add(newCategoryTitle);			
			mDatabaseHelper.update (id, columnName, columnData);
		}
		mDatabaseHelper.close ();
		
	}
	
	/**
	 * Returns true when tableName has a row with this title and the colour index selectedIndex +
	 * 1.
	 */
	private boolean istheSameCategoryColor(int selectedIndex, String categoryTitle,String tableName){
		String categoryColor = String.valueOf(selectedIndex+1);
		DatabaseHelper mDatabaseHelper;
		mDatabaseHelper = new DatabaseHelper(mContext, null, null, 1);
		mDatabaseHelper.setTable(tableName);
		mDatabaseHelper.createTable ();
		int colum[]={0};
		String arg[]={categoryTitle,categoryColor};
		String selection="title=? AND color=?";
		List<Object> categoryTitles = mDatabaseHelper.query(colum,arg,selection,null);
		mDatabaseHelper.close ();
		if(categoryTitles.size()>0){
			return true;
		}
		return false;
	}
		/**
		 * Returns true when any row in tableName already has this exact title.
		 */
		private boolean isExistCategory (String title, String tableName) {
			DatabaseHelper mDatabaseHelper;
			mDatabaseHelper = new DatabaseHelper(mContext, null, null, 1);
			mDatabaseHelper.setTable(tableName);
			mDatabaseHelper.createTable ();		
			int colum[]={0};
			String arg[]={title};
			String selection="title=?";
			List<Object> categoryTitles = mDatabaseHelper.query(colum,arg,selection,null);
			mDatabaseHelper.close ();
			if(categoryTitles.size()>0){
				return true;
			}
			return false;
	}
	private  void backToLastActivity(){		
		setResult(android.app.Activity.RESULT_OK);
		finish();
	}


}

/*
 * Lets the user add a new event category or rename and recolour an existing one, with a title
 * field and a grid of colour swatches. `onCreate` reads the old title and colour from the
 * launching intent, picks add mode when the title is empty, and pre-selects the matching swatch.
 * The save button checks the input against the `event_category` table, then inserts a row, or
 * updates the category row and every event that used the old title. The colour is stored as a
 * 1-based index into `CategoryColors.arrays`, not as the colour value, and `selectedIndex` carries
 * the grid choice from the click listener to the database helpers.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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

public class EventCategoryEditActivity extends Activity {
	public static final String DEBUG = "com.pritara.CalendarCore.settings.EventCategoryEditActivity";
	
	Context					mContext;
	
	ImageView   			backButton;
	ImageView   			addButton;
	TextView				titleView;
	
	/**
	 * Category title typed by the user; prefilled with the old title in edit mode.
	 */
	EditText				getEditText;
	
	/**
	 * Swatch view that currently has the highlight background, so the next click can reset it.
	 */
	View					tmpSelectedView = null;
	/**
	 * Zero-based grid position of the chosen swatch; grid position p stands for
	 * `CategoryColors.arrays[p + 1]`.
	 */
	int						selectedIndex = 0;
	
	private CategoryImageAdapter mImageAdapter;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// `checkW()` chooses between the large and normal layout and drawables, here and in the
		// grid code below.
		if(SystemSettings.checkW()) {
			setContentView(R.layout.event_category_edit_big);
		} else {
			setContentView(R.layout.event_category_edit);
		}
        
        this.mContext = this;
        
        getEditText = (EditText) findViewById(R.id.button_edit_title);
        
        Bundle bundle = getIntent().getExtras();
        oldCategoryTitle = bundle.getString("oldTitle");
        oldcategoryColor = bundle.getInt("oldColor");
        
        titleView	= (TextView) findViewById(R.id.setting_title);
        
        // An empty old title means the caller wants a new category; any other title switches to
        // edit mode for that category.
        if(oldCategoryTitle.equals("")) {
        	//Add
        	EditMode = false;
        	titleView.setText(R.string.category_event_add_title);
        } else {
        	//Edit
        	EditMode = true;
        	
        	getEditText.setText(oldCategoryTitle);
        	titleView.setText(R.string.category_event_self_title);
        }
        
        backButton	= (ImageView) findViewById(R.id.setting_back);
        addButton	= (ImageView) findViewById(R.id.setting_set_category);
        
        backButton.setOnClickListener(mOnClickListener);
        addButton.setOnClickListener(mOnClickListener);
                
        GridView gridview = (GridView) findViewById(R.id.category_grid);
		
		ArrayList<PorterDuffColorFilter> colList = new ArrayList<PorterDuffColorFilter>();
		ArrayList<Uri> iconList = new ArrayList<Uri>();
		
		selectedIndex = 0;
		// The loop starts at 1, so entry 0 of `CategoryColors.arrays` never shows in the grid, and
		// grid positions are shifted down by one.
		for(int i=1; i< CategoryColors.arrays.length; i++) {
			if(SystemSettings.checkW()) {
				iconList.add(Uri.parse("android.resource://com.pritara.P714CalendarHD/" + R.drawable.cube_color_big));
			} else {
				iconList.add(Uri.parse("android.resource://com.pritara.P714CalendarHD/" + R.drawable.cube_color));
			}
			
			colList.add(new PorterDuffColorFilter(CategoryColors.arrays[i], PorterDuff.Mode.SRC_ATOP));
			// `oldColor` is matched against colour values, and a match maps back to a grid
			// position; e.g. a match at `arrays[3]` selects position 2. With no match, position 0
			// stays selected, and if two entries match, the later one wins.
			if(oldcategoryColor == CategoryColors.arrays[i])
				selectedIndex = i - 1;
		}
		
		mImageAdapter = new CategoryImageAdapter(mContext, iconList, colList);
		mImageAdapter.setSelectedIndex(selectedIndex);
		gridview.setAdapter(mImageAdapter);
		
		tmpSelectedView = mImageAdapter.getSeletectedView(selectedIndex);
		
		// Moves the highlight from the old swatch to the clicked one and records its position,
		// both here and in the adapter.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
                if (SystemSettings.checkW()) {
					tmpSelectedView.setBackgroundResource(
							R.drawable.setting_cube_big);	
					view.setBackgroundResource(R.drawable.setting_chiose_big);
				} else {
					tmpSelectedView.setBackgroundResource(
							R.drawable.setting_cube);
					view.setBackgroundResource(R.drawable.setting_chiose);
				}
				
				tmpSelectedView = view;
				selectedIndex = position;
				mImageAdapter.setSelectedIndex(selectedIndex);
			}
		});
    }
    
    /**
     * Filled from the intent extras in `onCreate` before any listener can read them.
     */
    String oldCategoryTitle 	= "";
    int    oldcategoryColor 	= 0;
    
    /**
     * True when an existing category is being edited; decides between update and insert on save.
     */
    boolean	 EditMode	  	= false;
    
	/**
	 * Handles both header buttons: back leaves without saving, the set button validates and saves,
	 * then leaves.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				//Back to last activity
				case R.id.setting_back: {
					backToLastActivity();
					break;
				}
				//Add or update category
				case R.id.setting_set_category: {
					String tmpTitle = getEditText.getText().toString();
					// An empty title is rejected, and the screen stays open so the user can type
					// one.
					if(tmpTitle.compareTo("") == 0) {
						//User didn't input any thing.
						Toast.makeText(mContext, R.string.category_input, Toast.LENGTH_LONG).show();
						return;
					}
					
					if(EditMode) {
						// A row with both this title and this colour index means nothing changed.
						// A colour-only change (same title, new colour) fails this test and skips
						// the duplicate-title test below, so it goes straight to the update.
						boolean theSame = 
							istheSameCategoryColor(selectedIndex, tmpTitle, "event_category");		
						if(theSame) {
							//User didn't do any changes
							Toast.makeText(mContext, R.string.event_category_diff, Toast.LENGTH_LONG).show();
							return;
						} else if(!tmpTitle.equals(oldCategoryTitle)
								&& isExistCategory(tmpTitle, "event_category")) {
							//Another category already has this title.
							Toast.makeText(mContext, R.string.category_alert, Toast.LENGTH_LONG).show();
							return;
						} else {
							// Renames the category on every event row first, then rewrites the
							// category row itself; both look up rows by the old title.
							changeEventCategory(tmpTitle, oldCategoryTitle);
							updateCategory(selectedIndex, tmpTitle, oldCategoryTitle);
							Toast.makeText(mContext, R.string.event_category_update, Toast.LENGTH_LONG).show();
						}
					} else {
						// In add mode, any existing row with the same title blocks the insert.
						boolean isExist = isExistCategory(tmpTitle, "event_category");	
						if(isExist) {
							//User's category have been added.
							Toast.makeText(mContext, R.string.category_alert, Toast.LENGTH_LONG).show();
							return;
						} else {
							addNewCategory(selectedIndex, tmpTitle);
							Toast.makeText(mContext, R.string.event_category_add, Toast.LENGTH_LONG).show();
						}
					}
					// Reached only after a successful add or update; each rejected case returns
					// early and leaves the screen open.
					backToLastActivity();
					break;
				}				
			}
		}
	};
	
	/**
	 * Inserts one `event_category` row as ID, title, colour index and an empty last column.
	 */
	private void addNewCategory(int colorIndex, String title) {
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
    	dbHelper.setTable("event_category");
    	dbHelper.createTable();
    	
        ArrayList<String> vals = new ArrayList<String>();
        String			  eventTitle 		 	 = title;
        // The grid position is stored as its 1-based index into `CategoryColors.arrays`; e.g.
        // position 2 is saved as "3".
        String 			  eventCategoryColor   	 = String.valueOf(colorIndex+1);		
    	// The first value fills column 0, which the queries in this class read back as the ID.
    	vals.add("null");	
		vals.add(eventTitle);
        vals.add(eventCategoryColor);
        vals.add("");
        
        dbHelper.insert(vals);
        dbHelper.close();
	}
	
	/**
	 * Finds every category row titled `oldCategoryTitle` and sets its title and colour index.
	 */
	private void updateCategory(int index, String newCategoryTitle, String oldCategoryTitle) {
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
    	dbHelper.setTable("event_category");
    	dbHelper.createTable();
    	
    	int[] projection = {	0, 		//ID
	   	 					 };
       	
	   	String[] eqArgs = new String[1];
	   	eqArgs[0] = oldCategoryTitle;
	   	
	   	String whereClause = "title" + "=?";
	   		   	
	   	String colorIndex = String.valueOf(index+1);
	   	
	   	// Each result is one string with its columns joined by "pritara_split"; with a projection
	   	// of column 0 only, `column[0]` is the row ID.
	   	List<Object> qComps = dbHelper.query(projection, eqArgs, whereClause, null);
    	for(int i=0; i<qComps.size(); i++) {
    		String tmp = (String) qComps.get(i);
    		String[] column = tmp.split("pritara_split");
    		
    		String ID = column[0];
    		
			List<String> column_names = new ArrayList<String>();		  
			List<String> vals = new ArrayList<String>();
		
			column_names.add("title");
			vals.add(newCategoryTitle);
			
			column_names.add("color");
			vals.add(colorIndex);
		
			dbHelper.update(ID, column_names, vals);
    	}
		dbHelper.close();
	}
	
	/**
	 * Moves every event whose `category` equals the old title over to the new title, row by row
	 * through its ID.
	 */
	private void changeEventCategory(String newCategoryTitle, String oldCategoryTitle) {
    	DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
    	dbHelper.setTable("event");
    	dbHelper.createTable();
    	
    	int[] projection = {	0, 			//ID
    	};
    	String[] eqArgs = new String[1];
    	eqArgs[0] = oldCategoryTitle;
    	
    	String whereClause = "category" + "=?";
    	List<Object> qComps = dbHelper.query(projection, eqArgs, whereClause, null);
    	String ID = "";
    	for(int i=0; i<qComps.size(); i++) {
    		String tmp = (String) qComps.get(i);
    		String[] column = tmp.split("pritara_split");
    		ID = column[0];
    		
			List<String> column_names = new ArrayList<String>();		  
			List<String> vals = new ArrayList<String>();
		
			column_names.add("category");
			vals.add(newCategoryTitle);
		
			dbHelper.update(ID, column_names, vals);
    	}
		
		dbHelper.close();
    }

	/**
	 * Returns true when a row in `dbName` has both this title and the colour index derived from
	 * grid position `index` (position + 1).
	 */
	private boolean istheSameCategoryColor(int index, String title, String dbName) {
		String colorIndex = String.valueOf(index+1);
		
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
    	dbHelper.setTable(dbName);
    	dbHelper.createTable();
    	
    	int[] projection = {	
    			0, 		//ID
	   	 					 };
       	
	   	// Bound in order to the two placeholders of the where clause: title first, then colour.
	   	String[] eqArgs = new String[]{title, colorIndex};
	   	
	   	String whereClause = "title" + "=?" +
	   						 " AND " + 
	   						 "color" +"=?";	   		   	    		   	
	   	
	   	List<Object> qComps = dbHelper.query(projection, eqArgs, whereClause, null);
	   	dbHelper.close();
	   	
	   	int size = qComps.size();
	   		   	
	   	if(size > 0) {
	   		return true;
	   	}
	   	return false;
	}
	
	/**
	 * Returns true when any row in `dbName` has exactly this title, whatever its colour.
	 */
	private boolean isExistCategory(String title, String dbName) {
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);
    	dbHelper.setTable(dbName);
    	dbHelper.createTable();
    	
    	int[] projection = {	
    			0, 		//ID
	   	 					 };
       	
	   	String[] eqArgs = new String[1];
	   	eqArgs[0] = title;
	   			
	   	String whereClause = "title" + "=?";
	   	
	   	List<Object> qComps = dbHelper.query(projection, eqArgs, whereClause, null);
	   	dbHelper.close();
	   	
	   	int size = qComps.size();	   		   	
	   	if(size > 0) {
	   		return true;
	   	}
	   	return false;
	}
	
    /**
     * Both buttons leave through here, so the caller gets `RESULT_OK` even when the user backs out
     * without saving.
     */
    private void backToLastActivity() {
		EventCategoryEditActivity.this.setResult(RESULT_OK);
		EventCategoryEditActivity.this.finish();
	}
	
}

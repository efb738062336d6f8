/*
 * Wraps one SQLite database file and runs each operation against a single current table chosen by
 * setTable. That table's DBTable supplies the table name and the key list that integer column
 * indexes refer to. Callers pick a table, call createTable to make it if absent, then insert,
 * update, query, delete or count rows. Generic reads return each row as one string joined with
 * SPLIT_STRING, while the event methods map rows into EventFormat objects. The db field is opened
 * in the constructor, reassigned by the read methods, and shared by all calls.
 */
package com.pritara.CalendarCore.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pritara.CalendarCore.event.EventFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper{
    
    private static final String DATABASE_NAME = "iGameCalendar.db";
    
    private static final int DATABASE_VERSION = 1;
    
    /**
     * Written in place of an empty column value in query and union rows, so the empty field stays
     * visible between separators.
     */
    public static final String NULL_STRING = "pritara_null";
    /**
     * Appended after every column value in a row, including the last one.
     */
    public static final String SPLIT_STRING = "pritara_split";
    
    public final String DEBUG = "com.pritara.CalendarCore.DB.DatabaseHelper";
    
    /**
     * Most methods dereference this, so setTable must come first; only createTable checks it for
     * null.
     */
    private DBTable actionTable = null;
    
    private SQLiteDatabase db;
    
    /**
     * The name and version arguments are not used; DATABASE_NAME and DATABASE_VERSION are always
     * passed. getWritableDatabase opens or creates the file during construction.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
        db = getWritableDatabase();
    }
    
    /**
     * tableName must be a name that DBFactory maps; otherwise createTable returns null and setName
     * throws NullPointerException.
     */
    public void setTable(String tableName){
    	actionTable = DBFactory.createTable(tableName);
    	actionTable.setName(tableName);
    }

    /**
     * Creates nothing here; each table is made by createTable after setTable.
     */
    @Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Drops only a table named config, so tables made by createTable stay in place.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion) {
		Log.i(DEBUG, "onUpgrade");
		String sql = "DROP TABLE IF EXISTS config";
		sqlitedatabase.execSQL(sql); 
		onCreate(sqlitedatabase);
	}
	
	/**
	 * cols are indexes into the current key list, args fill the ? placeholders in cmd, and cmd2 is
	 * the ORDER BY. Example: on a CategoryTable, cols {1,2} with title Work and color 3 yields
	 * Work+SPLIT_STRING+3+SPLIT_STRING.
	 */
	public List<Object> query(int[] cols, String[] args, String cmd, String cmd2){
		
		db = this.getReadableDatabase();
		List<Object> ret = new ArrayList<Object>();
		String[] columns = new String[cols.length];
		for(int i=0;i<cols.length;i++){
			columns[i] = actionTable.getTableKey().get(cols[i]);
		}
		
		String[] selectionArgs = null;
		
		if(args!=null){
			selectionArgs = new String[args.length];
			for(int i=0;i<args.length;i++){
				selectionArgs[i] = args[i];
			}
		}
		
		Cursor cursor = db.query(actionTable.getName(), columns, cmd, selectionArgs, null, null, cmd2);
		cursor.moveToFirst(); 
		String temp = "";
		while(cursor.isAfterLast() == false) {
			temp = "";
			for(int i=0;i<cols.length;i++){	
				// fix blank string
				String tgt = cursor.getString(i);
				
				// Empty text becomes NULL_STRING, while a SQL NULL concatenates as the four
				// letters null.
				if(tgt != null && tgt.compareTo("") == 0){
					tgt = NULL_STRING;
				}
				temp += tgt+SPLIT_STRING;
			}
			ret.add(temp);
			cursor.moveToNext(); 
		}
		cursor.close();
		return ret;
	}
	
	/**
	 * Values pair with keys by position, so s must follow column order and be no longer than the
	 * key list. When the first key is _ID and the first value is the text null, _ID is omitted and
	 * the autoincrement key assigns it.
	 */
	public void insert(List<String> s) {
		ContentValues values = new ContentValues();
		
		boolean flag = false;
		if(actionTable.getTableKey().get(0) == "_ID" && s.get(0).equals("null")){
			flag = true;
		}

		for(int i=0;i<s.size();i++){
			if(i == 0){
				if(flag == false)
					values.put(actionTable.getTableKey().get(i), s.get(i));
			}
			else{
				
				values.put(actionTable.getTableKey().get(i), s.get(i));
			}
		}
		db.insert(actionTable.getName(), null, values);
		
	}
	
	/**
	 * Writes every value in s by position, _ID included, to the row whose _ID equals s.get(0); the
	 * id goes into the WHERE text unquoted.
	 */
	public void update(List<String> s){
		String where = actionTable.getTableKey().get(0)+"="+(String)s.get(0);
		ContentValues values = new ContentValues();
		for(int i=0;i<s.size();i++){
			values.put(actionTable.getTableKey().get(i), s.get(i));
		}
		db.update(actionTable.getName(), values, where, null);
	}
	
	/**
	 * Works like insert(List), except that each value from index 1 on that equals PritaRa_Bitmap
	 * is replaced by data as a blob.
	 */
	public void insert(List<String> s, byte [] data){
		ContentValues values = new ContentValues();
		
		boolean flag = false;
		if(actionTable.getTableKey().get(0) == "_ID" && s.get(0).equals("null")){
			flag = true;
		}

		for(int i=0;i<s.size();i++){
			if(i == 0){
				if(flag == false)
					values.put(actionTable.getTableKey().get(i), s.get(i));
			}
			else{
				if(s.get(i).equals("PritaRa_Bitmap")){
					values.put(actionTable.getTableKey().get(i), data);
				}else{
					values.put(actionTable.getTableKey().get(i), s.get(i));
				}
			}
		}
		
		db.insert(actionTable.getName(), null, values);
		
	}
	
	/**
	 * Columns are given by name and paired with s by index, so cols needs at least as many entries
	 * as s.
	 */
	public void update(String id, List<String> cols, List<String> s){
		String where = actionTable.getTableKey().get(0)+"="+id;
		ContentValues values = new ContentValues();
		for(int i=0;i<s.size();i++){
			values.put(cols.get(i), s.get(i));
		}
		db.update(actionTable.getName(), values, where, null);
	}
	
	/**
	 * A one-element buildUnionQuery yields just the SELECT, so this counts every row.
	 */
	public int getCount(){
		String sql[] = {"SELECT * FROM "+actionTable.getName()}; 
		String mySql = new SQLiteQueryBuilder().buildUnionQuery(sql, null, null); 
		Cursor cursor = db.rawQuery(mySql, null); 
		int count = cursor.getCount(); 
		cursor.close(); 
		return count; 
	}

	/**
	 * Returns true when at least one row had this _ID.
	 */
	public boolean delete(String id){
		return db.delete(actionTable.getName(), actionTable.getTableKey().get(0)+"="+id, null) > 0;
	}
	
	/**
	 * cmd is a raw WHERE clause.
	 */
	public boolean deleteUseCommand(String cmd){
		return db.delete(actionTable.getName(), cmd, null) > 0;
	}
	
	/**
	 * Joins the table's definition fragments in order, wraps them in create table if not exists,
	 * and runs the result; with no table set, it does nothing.
	 */
	public void createTable(){
		if(actionTable!=null){
			String key = "";
			for(int i = 0;i<actionTable.getCreateTableCmd().size();i++){
				key += actionTable.getCreateTableCmd().get(i);				
			}
			key = " create table if not exists "+actionTable.getName()+ "("+key+");";
			db.execSQL(key);
		}
	}
	
	/**
	 * Runs the same columns and WHERE text on two tables, merges them with UNION, and sorts by
	 * orderBy. Indexes resolve through the current table's keys, so both tables need those column
	 * names. Rows are joined as in query.
	 */
	public List<Object> union(String table1, String table2, int[] columns, String query, String orderBy){
		String[] cols = new String[columns.length];
		String str = "";
		for(int i=0;i<columns.length;i++){
			cols[i] = actionTable.getTableKey().get(columns[i]);
			if(i ==columns.length-1)
				str +=cols[i];
			else
				str +=cols[i]+",";
		}
		
		String sql[] = {"SELECT "+str+" FROM "+table1+" WHERE "+query , "SELECT "+str+" FROM "+table2+" WHERE "+query};
       
		String mySql = new SQLiteQueryBuilder().buildUnionQuery(sql, orderBy, null);
       
        Cursor cursor = db.rawQuery(mySql, null);
		
		cursor.moveToFirst(); 
		List<Object> ret = new ArrayList<Object>();
		String temp = "";
		while(cursor.isAfterLast() == false) {
			temp = "";
			for(int i=0;i<columns.length;i++){	
				// fix blank string
				String tgt = cursor.getString(i);
				
				if(tgt != null && tgt.compareTo("") == 0){
					tgt = NULL_STRING;
				}
				temp += tgt+SPLIT_STRING;
			}
			ret.add(temp);
			cursor.moveToNext(); 
		}
		cursor.close();
		
        return ret;
    }
	
		/**
		 * Puts id in the first key and data as a blob in the second, and inserts a new row rather
		 * than updating one.
		 */
		public void saveImage(String id, byte[] data){
			ContentValues values = new ContentValues();
			values.put(actionTable.getTableKey().get(0), id);
			values.put(actionTable.getTableKey().get(1), data);
			db.insert(actionTable.getName(), null, values);
		}
		
		/**
		 * Decodes only the first selected column of the first matching row. Returns null when no
		 * row matches, when the blob is null, or when BitmapFactory cannot decode it.
		 */
		public Bitmap loadImage(int[] cols, String[] args, String cmd, String cmd2){
			
			db = this.getReadableDatabase();
			
			String[] columns = new String[cols.length];
			for(int i=0;i<cols.length;i++){
				columns[i] = actionTable.getTableKey().get(cols[i]);
			}
			
			String[] selectionArgs = null;
			
			if(args!=null){
				selectionArgs = new String[args.length];
				for(int i=0;i<args.length;i++){
					selectionArgs[i] = args[i];
				}
			}
			
			Cursor c = db.query(actionTable.getName(), columns, cmd, selectionArgs, null, null, cmd2);
	        c.moveToFirst();
	        Bitmap bm = null;
	
	        if(!c.isAfterLast()){
	        	byte[] data = c.getBlob(0);
	            if (data != null) {
	            	bm = BitmapFactory.decodeByteArray(data, 0, data.length);
	            }
	        }
	        c.close();
	        
	        return bm;
		}
		
		//------------------------------------Event---------------------------------------//
		public void insertEvent(EventFormat ef, String eventID, boolean isUpdate){
			// Fills key indexes 0 to 20, so the key list needs at least 21 entries; indexes 2, 7,
			// 11, 12, 15 and 16 are always NULL. isUpdate chooses between updating the row whose
			// first key is eventID and inserting a new row.
			ContentValues values = new ContentValues();
			
			values.put(actionTable.getTableKey().get(0), eventID);
			values.put(actionTable.getTableKey().get(1), ef.getTitle());
			values.putNull(actionTable.getTableKey().get(2));
			values.put(actionTable.getTableKey().get(3), ef.getStartDate());
			values.put(actionTable.getTableKey().get(4), ef.getEndDate());
			values.put(actionTable.getTableKey().get(5), ef.getStartTime());
			values.put(actionTable.getTableKey().get(6), ef.getEndTime());
			values.putNull(actionTable.getTableKey().get(7));
			values.put(actionTable.getTableKey().get(8), ef.getRepeatSelected());
//-------------repeat date---------------//
			int repeat = 0;
			// An empty repeat-to date stores NULL at index 9 and 0 at index 20; otherwise the date
			// and getRepeatDateSum are stored.
			if(ef.getRepeatToOneDate().equals("")) {
				values.putNull(actionTable.getTableKey().get(9));
				repeat = 0;
				values.put(actionTable.getTableKey().get(20), repeat);
			}
			else {
				values.put(actionTable.getTableKey().get(9), ef.getRepeatToOneDate());
				repeat = ef.getRepeatDateSum();
				values.put(actionTable.getTableKey().get(20), repeat);
			}

//-----------------------------------------------//
			
			values.put(actionTable.getTableKey().get(10), ef.getRemindSelcted());
			values.putNull(actionTable.getTableKey().get(11));
			values.putNull(actionTable.getTableKey().get(12));
			values.put(actionTable.getTableKey().get(13), ef.getContent());
			values.put(actionTable.getTableKey().get(14), ef.getCategory());
			values.putNull(actionTable.getTableKey().get(15));
			values.putNull(actionTable.getTableKey().get(16));
			// queryEvent reads this back with getInt and treats only 1 as all-day.
			if(ef.isAllDay()==true)
				values.put(actionTable.getTableKey().get(17), true);
			else
				values.put(actionTable.getTableKey().get(17), false);
			
			values.put(actionTable.getTableKey().get(18), ef.getStartDateSum());
			values.put(actionTable.getTableKey().get(19), ef.getEndDateSum());
			
			if(isUpdate){
				String where = actionTable.getTableKey().get(0)+"="+eventID;
				db.update(actionTable.getName(), values, where, null);
			}else{
				db.insert(actionTable.getName(), null, values);
			}			
		}

		/**
		 * Reads fixed cursor positions 0, 1, 3 to 6, 8 to 10, 13, 14 and 17, so cols must select
		 * columns in key order through index 17. The final order comes from TimeComparator, and
		 * cmd2's order survives only among equal elements because Collections.sort is stable.
		 */
		public List<EventFormat> queryEvent(int[] cols, String[] args, String cmd, String cmd2){
			
			db = this.getReadableDatabase();
			
			String[] columns = new String[cols.length];
			for(int i=0;i<cols.length;i++){
				columns[i] = actionTable.getTableKey().get(cols[i]);
			}
			
			String[] selectionArgs = null;
			
			if(args!=null){
				selectionArgs = new String[args.length];
				for(int i=0;i<args.length;i++){
					selectionArgs[i] = args[i];
				}
			}
			
			Cursor cursor = db.query(actionTable.getName(), columns, cmd, selectionArgs, null, null, cmd2);
			cursor.moveToFirst(); 
			List<EventFormat> ret = new ArrayList<EventFormat>();
			EventFormat ef;
			while(cursor.isAfterLast() == false) {
				ef = new EventFormat();
				for(int i=0;i<cols.length;i++){
					ef.setID(cursor.getString(0));
					ef.setTitle(cursor.getString(1));
					String startDate = cursor.getString(3);
					String endDate = cursor.getString(4);
					ef.setStartDate(startDate);
					ef.setEndDate(endDate);
					
					// Dates must be three numeric parts split by -, year first; a null date throws
					// NullPointerException, and a non-numeric part throws NumberFormatException.
					String[] date = startDate.split("-");
					int sYear = Integer.parseInt(date[0]);
					int sMonth = Integer.parseInt(date[1]);
					int sDay = Integer.parseInt(date[2]);
					
					ef.setStartYear(sYear);
					// A stored month part of 3 becomes 2 here, a zero-based month.
					ef.setStartMonth(sMonth-1);
					ef.setStartDay(sDay);
					
					date = endDate.split("-");
					sYear = Integer.parseInt(date[0]);
					sMonth = Integer.parseInt(date[1]);
					sDay = Integer.parseInt(date[2]);
					
					ef.setEndYear(sYear);
					ef.setEndMonth(sMonth-1);
					ef.setEndDay(sDay);
					
					ef.setStartTime(cursor.getString(5));
					ef.setEndTime(cursor.getString(6));
					
					ef.setRepeatSelected(cursor.getInt(8));
					
					if(cursor.getString(9) == null) ef.setRepeatToOneDate("");
					else ef.setRepeatToOneDate(cursor.getString(9));
					
					ef.setRemindSelcted(cursor.getInt(10));
					
					ef.setContent(cursor.getString(13));
					
					ef.setCategory(cursor.getString(14));
					
					if(cursor.getInt(17) == 1)
						ef.setAllDay(true);
					else
						ef.setAllDay(false);
				}
				ret.add(ef);
				cursor.moveToNext(); 
			}
			cursor.close();

			for(EventFormat e : ret){
				Log.d("DatabaseHelper", "dd hh mm : "+e.getStartDay()+" "+ e.getStartTimeHr()+" "+e.getStartTimeMin()+"- check : "+e.getStartTime());
			}
			// sort
			Collections.sort(ret, new TimeComparator());
			return ret;
		}

		/**
		 * Maps each union row from a fixed layout: id, title, start date, end date, repeat choice,
		 * repeat-to date, content, category, start time and all-day flag at positions 0 to 9. The
		 * rows keep the order that orderBy produced.
		 */
		public List<EventFormat> unionEvent(String table1, String table2, int[] columns, String query, String orderBy){
			String[] cols = new String[columns.length];
			String str = "";
			for(int i=0;i<columns.length;i++){
				cols[i] = actionTable.getTableKey().get(columns[i]);
				if(i ==columns.length-1)
					str +=cols[i];
				else
					str +=cols[i]+",";
			}
			
			String sql[] = {"SELECT "+str+" FROM "+table1+" WHERE "+query , "SELECT "+str+" FROM "+table2+" WHERE "+query};
	       
			String mySql = new SQLiteQueryBuilder().buildUnionQuery(sql, orderBy, null);
	       
	        Cursor cursor = db.rawQuery(mySql, null);
			
			cursor.moveToFirst(); 
			List<EventFormat> ret = new ArrayList<EventFormat>();
			EventFormat ef;
			while(cursor.isAfterLast() == false) {
				ef = new EventFormat();
				for(int i=0;i<columns.length;i++){	
					ef.setID(cursor.getString(0));
					ef.setTitle(cursor.getString(1));
					String startDate = cursor.getString(2);
					String endDate = cursor.getString(3);
					
					ef.setRepeatSelected(cursor.getInt(4));
					// A NULL repeat-to date becomes the empty string, the form that insertEvent
					// stores as NULL.
					if(cursor.getString(5) == null) ef.setRepeatToOneDate("");
					else ef.setRepeatToOneDate(cursor.getString(5));
					
					ef.setStartDate(startDate);
					ef.setEndDate(endDate);
					
					ef.setContent(cursor.getString(6));
					
					ef.setCategory(cursor.getString(7));
					
					String[] date = startDate.split("-");
					int sYear = Integer.parseInt(date[0]);
					int sMonth = Integer.parseInt(date[1]);
					int sDay = Integer.parseInt(date[2]);
					
					ef.setStartYear(sYear);
					ef.setStartMonth(sMonth-1);
					ef.setStartDay(sDay);
					
					date = endDate.split("-");
					sYear = Integer.parseInt(date[0]);
					sMonth = Integer.parseInt(date[1]);
					sDay = Integer.parseInt(date[2]);
					
					ef.setEndYear(sYear);
					ef.setEndMonth(sMonth-1);
					ef.setEndDay(sDay);
					
					ef.setStartTime(cursor.getString(8));
					
					if(cursor.getInt(9) == 1)
						ef.setAllDay(true);
					else
						ef.setAllDay(false);
				}
				ret.add(ef);

				cursor.moveToNext(); 
			}
			cursor.close();
	        return ret;
	    }
}

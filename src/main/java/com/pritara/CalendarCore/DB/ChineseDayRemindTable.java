/*
 * Holds a three-column schema in the same pattern as the other table classes: names in KEY_LIST,
 * and type fragments built from them in index order.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class ChineseDayRemindTable extends DBTable {

	public String name;
	private List<String> CREATE_TABLE_CMD_LIST;
	private List<String> KEY_LIST;
	
	public ChineseDayRemindTable(){

		setTableKeyList();
		setCreateTableCmd();
	}
	@Override
	public void setName(String n){
		name = n;
	}
	@Override
	public String getName(){
		return name;
	}
	@Override
	public List<String> getCreateTableCmd() {
		return CREATE_TABLE_CMD_LIST;
	}
	@Override
	public List<String> getTableKey(){
		return KEY_LIST;
	}
	
	/**
	 * With the name set to chineseday_remind, createTable turns these into: create table if not
	 * exists chineseday_remind(_ID INTEGER PRIMARY KEY autoincrement,date_name INTEGER,date TEXT);
	 */
	public void setCreateTableCmd(){
		CREATE_TABLE_CMD_LIST = new ArrayList<String>();
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0)+" INTEGER PRIMARY KEY autoincrement,");
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1)+" INTEGER,");
    	CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(2)+" TEXT");
	}
	
	public void setTableKeyList(){
		KEY_LIST = new ArrayList<String>();
		KEY_LIST.add("_ID");
		KEY_LIST.add("date_name");
		KEY_LIST.add("date");
	}

}

/*
 * Holds the schema of a four-column category table: an autoincrement _ID, a TEXT title, an INTEGER
 * color and a TEXT path, kept as names and as matching definition fragments.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class CategoryTable extends DBTable {
	
	public String name;
	private List<String> CREATE_TABLE_CMD_LIST;
	private List<String> KEY_LIST;
	
	/**
	 * Keys first, because setCreateTableCmd indexes KEY_LIST and needs it to exist already.
	 */
	public CategoryTable(){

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
	
	public void setCreateTableCmd(){
		CREATE_TABLE_CMD_LIST = new ArrayList<String>();
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0)+" INTEGER PRIMARY KEY autoincrement,");
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1)+" TEXT,");
    	CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(2)+" INTEGER,");
    	CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(3)+" TEXT");
	}
	
	public void setTableKeyList(){
		KEY_LIST = new ArrayList<String>();
		KEY_LIST.add("_ID");
		KEY_LIST.add("title");
		KEY_LIST.add("color");
		KEY_LIST.add("path");
	}

}

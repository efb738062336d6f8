/*
 * Describes the schema of a ten-column sticker table as two parallel lists: column names, and
 * column definitions built from those names in the same order. DatabaseHelper.createTable joins
 * the definitions into CREATE TABLE text. The name stays null until setName, which
 * DatabaseHelper.setTable calls right after DBFactory builds the instance.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class CalendarStickerTable extends DBTable {

	public String name;
	private List<String> CREATE_TABLE_CMD_LIST;
	private List<String> KEY_LIST;
	
	/**
	 * Keys must be filled first, because setCreateTableCmd reads KEY_LIST by index; swapping the
	 * two calls throws NullPointerException.
	 */
	public CalendarStickerTable(){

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
	 * Every fragment but the last ends with a comma, so plain concatenation forms a valid column
	 * list.
	 */
	public void setCreateTableCmd(){
		CREATE_TABLE_CMD_LIST = new ArrayList<String>();
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0)+" INTEGER PRIMARY KEY autoincrement,");
		CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1)+" TEXT,");
    	CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(2)+" TEXT,");
    	CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(3)+" TEXT,");
    	CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(4)+" INTEGER,");
    	CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(5)+" INTEGER,");
    	CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(6)+" INTEGER,");
    	CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(7)+" INTEGER,");
    	CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(8)+" INTEGER,");
    	CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(9)+" INTEGER");
	}
	
	public void setTableKeyList(){
		KEY_LIST = new ArrayList<String>();
		KEY_LIST.add("_ID");
		KEY_LIST.add("pasteTime");
		KEY_LIST.add("imgPath");
		KEY_LIST.add("text");
		KEY_LIST.add("text_color");
		KEY_LIST.add("text_size");
		KEY_LIST.add("x");
		KEY_LIST.add("y");
		KEY_LIST.add("degrees");
		KEY_LIST.add("zoom");
	}

}

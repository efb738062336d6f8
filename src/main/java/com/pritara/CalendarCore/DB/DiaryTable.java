/*
 * Builds the fifteen-column schema for diary entries. An ordered name list is filled first, and a
 * list of typed SQL fragments is then derived from it by index. Unlike the autoincrement tables,
 * the key column is declared TEXT PRIMARY KEY, so its values are not produced by autoincrement.
 * The name is set separately, and both lists are returned by reference.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class DiaryTable extends DBTable {
    public String name;

    private List<String> KEY_LIST;
    private List<String> CREATE_TABLE_CMD_LIST;

    public DiaryTable(){
        setTableKeyList();
        setCreateTableCmd();
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public List<String> getCreateTableCmd() {
        return this.CREATE_TABLE_CMD_LIST;
    }

    @Override
    public List<String> getTableKey() {
        return this.KEY_LIST;
    }

    /**
     * Each fragment picks its column by a fixed index into KEY_LIST, so reordering setTableKeyList
     * silently changes which column receives which type. For example, index 13, all_day, is the
     * only BOOLEAN column.
     */
    public void setCreateTableCmd() {
        CREATE_TABLE_CMD_LIST = new ArrayList<String>();
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + " TEXT PRIMARY KEY,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(2) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(3) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(4) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(5) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(6) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(7) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(8) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(9) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(10) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(11) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(12) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(13) + " BOOLEAN,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(14) + " TEXT");
    }

    /**
     * The position of each name here is the index that setCreateTableCmd relies on. The list holds
     * fifteen entries, numbered 0 to 14, and the date columns ending in _sum sit at 8, 9 and 12.
     */
    public void setTableKeyList(){
        KEY_LIST = new ArrayList<String>();
        KEY_LIST.add("_ID");
        KEY_LIST.add("start_date");
        KEY_LIST.add("category");
        KEY_LIST.add("content");
        KEY_LIST.add("background");
        KEY_LIST.add("text_color");
        KEY_LIST.add("title");
        KEY_LIST.add("end_date");
        KEY_LIST.add("start_date_sum");
        KEY_LIST.add("end_date_sum");
        KEY_LIST.add("repeat");
        KEY_LIST.add("repeat_period");
        KEY_LIST.add("repeat_date_sum");
        KEY_LIST.add("all_day");
        KEY_LIST.add("start_time");
    }
}

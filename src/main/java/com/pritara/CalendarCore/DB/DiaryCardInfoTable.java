/*
 * Describes one table's schema as data. The constructor fills an ordered list of ten column names,
 * then builds a parallel list of SQL column-definition fragments in which fragment i names column
 * i and gives its type. The table name is null until setName is called. Both getters hand out the
 * stored lists themselves, so a caller that edits them changes this instance.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class DiaryCardInfoTable extends DBTable {
    public String name;

    private List<String> KEY_LIST;
    private List<String> CREATE_TABLE_CMD_LIST;

    /**
     * Order matters here: setCreateTableCmd reads KEY_LIST by index, so running it before
     * setTableKeyList would throw a NullPointerException.
     */
    public DiaryCardInfoTable(){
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

    public void setCreateTableCmd() {
        CREATE_TABLE_CMD_LIST = new ArrayList<String>();
        // Only column 0 is an autoincrementing integer key. Every fragment except the last ends in
        // a comma, so joining them in order yields a comma-separated column list.
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + " INTEGER PRIMARY KEY autoincrement,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(2) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(3) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(4) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(5) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(6) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(7) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(8) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(9) + " BLOB");
    }

    public void setTableKeyList(){
        KEY_LIST = new ArrayList<String>();
        KEY_LIST.add("_ID");
        KEY_LIST.add("Diary_ID");
        KEY_LIST.add("background");
        KEY_LIST.add("card_index");
        KEY_LIST.add("imgPath");
        KEY_LIST.add("x");
        KEY_LIST.add("y");
        KEY_LIST.add("degrees");
        KEY_LIST.add("zoom");
        KEY_LIST.add("imgContent");
    }
}

/*
 * Keeps the schema for an eleven-column table as two parallel lists built in the constructor:
 * column names first, then SQL definitions that look up each name by position. The name field
 * stays null until setName runs, and the getters return the stored lists rather than copies.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class DiaryStickerTable extends DBTable {
    public String name;

    private List<String> KEY_LIST;
    private List<String> CREATE_TABLE_CMD_LIST;

    /**
     * The key list must exist first, because each definition line calls KEY_LIST.get with a fixed
     * index.
     */
    public DiaryStickerTable(){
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
     * Indexes 0 through 10 must stay aligned with setTableKeyList. Adding a column means appending
     * its name there and a fragment here, then moving the trailing comma so that only the final
     * fragment lacks one.
     */
    public void setCreateTableCmd() {
        CREATE_TABLE_CMD_LIST = new ArrayList<String>();
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + " INTEGER PRIMARY KEY autoincrement,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(2) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(3) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(4) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(5) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(6) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(7) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(8) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(9) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(10) + " INTEGER");
    }

    public void setTableKeyList(){
        KEY_LIST = new ArrayList<String>();
        KEY_LIST.add("_ID");
        KEY_LIST.add("Diary_ID");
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

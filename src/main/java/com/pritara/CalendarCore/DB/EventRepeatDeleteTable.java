/*
 * Describes a four-column schema as two lists built in the constructor: the column names, then
 * typed SQL fragments that fetch each name by index, so the name list must be filled first. Both
 * lists are returned by reference, and the name is null until setName runs.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class EventRepeatDeleteTable extends DBTable {
    public String name;

    private List<String> KEY_LIST;
    private List<String> CREATE_TABLE_CMD_LIST;

    public EventRepeatDeleteTable(){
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
     * Apart from the autoincrement integer key at index 0, all three columns are TEXT. Only the
     * index 3 fragment, delete_date, omits the trailing comma.
     */
    public void setCreateTableCmd() {
        CREATE_TABLE_CMD_LIST = new ArrayList<String>();
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + " INTEGER PRIMARY KEY autoincrement,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(2) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(3) + " TEXT");
    }

    public void setTableKeyList(){
        KEY_LIST = new ArrayList<String>();
        KEY_LIST.add("_ID");
        KEY_LIST.add("event_id");
        KEY_LIST.add("start_date");
        KEY_LIST.add("delete_date");
    }
}

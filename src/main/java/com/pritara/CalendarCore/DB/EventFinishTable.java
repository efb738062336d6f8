/*
 * Describes a five-column table schema as a name list plus a matching list of SQL definition
 * fragments. Both are built in the constructor, names first, and are returned by reference. The
 * table name is null until setName.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class EventFinishTable extends DBTable {
    public String name;

    private List<String> KEY_LIST;
    private List<String> CREATE_TABLE_CMD_LIST;

    public EventFinishTable(){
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
     * Five fragments for indexes 0 to 4. The autoincrement integer key comes first, and only the
     * last fragment, finish_date_sum, has no trailing comma.
     */
    public void setCreateTableCmd() {
        CREATE_TABLE_CMD_LIST = new ArrayList<String>();
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + " INTEGER PRIMARY KEY autoincrement,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(2) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(3) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(4) + " INTEGER");
    }

    public void setTableKeyList(){
        KEY_LIST = new ArrayList<String>();
        KEY_LIST.add("_ID");
        KEY_LIST.add("event_id");
        KEY_LIST.add("finish_date");
        KEY_LIST.add("start_date");
        KEY_LIST.add("finish_date_sum");
    }
}

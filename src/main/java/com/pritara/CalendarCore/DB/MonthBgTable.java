/*
 * Two-column schema keyed by an integer Month with a BLOB Image, built in the constructor as a
 * name list and a matching SQL-fragment list. Unlike most tables in this package, it has no _ID
 * column.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class MonthBgTable extends DBTable {
    public String name;

    private List<String> KEY_LIST;
    private List<String> CREATE_TABLE_CMD_LIST;

    public MonthBgTable(){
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
        // Month is an INTEGER PRIMARY KEY without autoincrement, so each row is addressed by the
        // month value stored in it, and there is one image per month value.
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + " INTEGER PRIMARY KEY,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + " BLOB");
    }

    public void setTableKeyList() {
        KEY_LIST = new ArrayList<String>();
        KEY_LIST.add("Month");
        KEY_LIST.add("Image");
    }
}

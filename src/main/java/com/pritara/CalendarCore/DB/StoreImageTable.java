/*
 * Describes a two-column schema that maps an image path to its stored bytes. The constructor
 * builds the name list, then SQL fragments that index into it. Both lists are returned by
 * reference, and the name is set later.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class StoreImageTable extends DBTable {
    public String name;

    private List<String> KEY_LIST;
    private List<String> CREATE_TABLE_CMD_LIST;

    public StoreImageTable(){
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
        // Because imgPath is the TEXT primary key, each path can appear at most once, so one BLOB
        // is stored per path.
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + " TEXT PRIMARY KEY,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + " BLOB");
    }

    public void setTableKeyList() {
        KEY_LIST = new ArrayList<String>();
        KEY_LIST.add("imgPath");
        KEY_LIST.add("imgContent");
    }
}

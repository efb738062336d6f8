/*
 * Holds a two-column schema, an integer _ID key and a TEXT password, as a name list and a derived
 * list of SQL fragments. Both are built in the constructor, names first, and both are returned by
 * reference. The name is null until setName.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class PasswordTable extends DBTable {
    public String name;

    private List<String> KEY_LIST;
    private List<String> CREATE_TABLE_CMD_LIST;

    public PasswordTable(){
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
        // The key has no autoincrement clause, and as the first of two fragments it keeps the
        // separating comma.
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + " INTEGER PRIMARY KEY,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + " TEXT");
    }

    public void setTableKeyList() {
        KEY_LIST = new ArrayList<String>();
        KEY_LIST.add("_ID");
        KEY_LIST.add("password");
    }
}

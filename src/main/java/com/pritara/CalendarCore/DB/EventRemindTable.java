/*
 * Holds a two-column schema, _ID and repeat_count, as parallel name and SQL-fragment lists. The
 * constructor builds them in that order, and the getters return the lists themselves. The name is
 * assigned later through setName.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class EventRemindTable extends DBTable {
    public String name;

    private List<String> KEY_LIST;
    private List<String> CREATE_TABLE_CMD_LIST;

    public EventRemindTable(){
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
        // The key type is written as LONG with no autoincrement clause, and as the first of two
        // fragments it carries the separating comma.
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + " LONG PRIMARY KEY,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + " INTEGER");
    }

    public void setTableKeyList(){
        KEY_LIST = new ArrayList<String>();
        KEY_LIST.add("_ID");
        KEY_LIST.add("repeat_count");
    }
}

/*
 * Builds the largest schema here, twenty-one event columns, as an ordered name list and a parallel
 * list of SQL definition fragments that reference names by index. The constructor must fill the
 * names before the fragments, or the KEY_LIST.get calls fail. The key is a TEXT primary key, so it
 * is not autoincremented. The getters return the live lists, and the table name remains null until
 * setName assigns it.
 */
package com.pritara.CalendarCore.DB;

import java.util.ArrayList;
import java.util.List;

public class EventTable extends DBTable {
    public String name;

    private List<String> KEY_LIST;
    private List<String> CREATE_TABLE_CMD_LIST;

    public EventTable(){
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
     * Fragment i types column i: for example, index 7 timezone and index 8 repeat are INTEGER, and
     * index 17 all_day is the only BOOLEAN. Adding a column needs a new name at the end of
     * setTableKeyList, a fragment here with the next index (21), and a comma added to the current
     * last line.
     */
    public void setCreateTableCmd() {
        CREATE_TABLE_CMD_LIST = new ArrayList<String>();
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(0) + " TEXT PRIMARY KEY,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(1) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(2) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(3) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(4) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(5) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(6) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(7) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(8) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(9) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(10) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(11) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(12) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(13) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(14) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(15) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(16) + " TEXT,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(17) + " BOOLEAN,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(18) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(19) + " INTEGER,");
        CREATE_TABLE_CMD_LIST.add(KEY_LIST.get(20) + " INTEGER");
    }

    /**
     * Exactly twenty-one names, indexes 0 to 20. Inserting one mid-list would shift every later
     * index used in setCreateTableCmd.
     */
    public void setTableKeyList(){
        KEY_LIST = new ArrayList<String>();
        KEY_LIST.add("_ID");
        KEY_LIST.add("title");
        KEY_LIST.add("location");
        KEY_LIST.add("start_date");
        KEY_LIST.add("end_date");
        KEY_LIST.add("start_time");
        KEY_LIST.add("end_time");
        KEY_LIST.add("timezone");
        KEY_LIST.add("repeat");
        KEY_LIST.add("repeat_period");
        KEY_LIST.add("remind_first");
        KEY_LIST.add("remind_second");
        KEY_LIST.add("url");
        KEY_LIST.add("content");
        KEY_LIST.add("category");
        KEY_LIST.add("invite_people");
        KEY_LIST.add("reply_status");
        KEY_LIST.add("all_day");
        KEY_LIST.add("start_date_sum");
        KEY_LIST.add("end_date_sum");
        KEY_LIST.add("repeat_date_sum");
    }
}

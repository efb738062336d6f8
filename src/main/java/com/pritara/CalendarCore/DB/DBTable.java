package com.pritara.CalendarCore.DB;

import java.util.List;

/**
 * Schema of one table: DatabaseHelper creates, reads and writes a table through its name,
 * its create command (one column definition per entry) and its column keys.
 */
public abstract class DBTable {

	public abstract void setName(String n);

	public abstract String getName();

	public abstract List<String> getCreateTableCmd();

	public abstract List<String> getTableKey();
}

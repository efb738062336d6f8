package com.pritara.CalendarCore.events;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritara.CalendarCore.AppTestBase;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.event.EventFormat;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The events area's screens start from the calendar, which seeds the categories; events and
 * diaries are stored as their editors store them.
 */
public abstract class EventsTestBase extends AppTestBase {

    static final String PKG = "com.pritara.P714CalendarHD";
    CalendarMainActivity calendar;

    @Before
    public void openCalendar() {
        calendar = start(CalendarMainActivity.class);
        db("diary").close(); // as the calendar's first month load, a timer tick away, does
    }

    DatabaseHelper db(String table) {
        DatabaseHelper db = new DatabaseHelper(context, null, null, 1);
        db.setTable(table);
        db.createTable();
        return db;
    }

    /** The intent the calendar sends when a day ("yyyy-mm-dd") is tapped. */
    static Intent dayList(String date) {
        int[] d = ymd(date);
        Bundle b = new Bundle();
        b.putIntegerArrayList("selectDate", new ArrayList<>(List.of(d[0], d[1], d[2])));
        return new Intent().setClassName(PKG, "com.pritara.CalendarCore.listResult.DayListShowActivity").putExtras(b);
    }

    /** Stores an event of category Meeting as EventEditActivity.saveContent does; no time: all-day. */
    void addEvent(String id, String title, String start, String end, String time, int repeat, String until, int remind) {
        EventFormat ef = new EventFormat();
        int[] s = ymd(start), e = ymd(end);
        ef.setStartYear(s[0]); ef.setStartMonth(s[1] - 1); ef.setStartDay(s[2]); ef.setStartDate(start);
        ef.setEndYear(e[0]); ef.setEndMonth(e[1] - 1); ef.setEndDay(e[2]); ef.setEndDate(end);
        ef.setStartTime(time == null ? "" : time); ef.setEndTime(time == null ? "" : time); ef.setAllDay(time == null);
        ef.setTitle(title); ef.setCategory("Meeting"); ef.setRepeatSelected(repeat); ef.setRemindSelcted(remind);
        if (until != null) {
            int[] u = ymd(until);
            ef.setRepeatYear(u[0]); ef.setRepeatMonth(u[1] - 1); ef.setRepeatDay(u[2]); ef.setRepeatToOneDate(until);
        }
        DatabaseHelper db = db("event");
        db.insertEvent(ef, id, false);
        db.close();
    }

    /** Stores a diary entry as DiaryEditActivity does. */
    void addDiary(String id, String date, String category, String content) {
        String sum = date.replace("-", "");
        DatabaseHelper db = db("diary");
        db.insert(List.of(id, date, category, content, "0", "-16777216", "", date, sum, sum, "0", "", sum));
        db.close();
    }

    static int[] ymd(String date) {
        String[] p = date.split("-");
        return new int[] { Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]) };
    }

    /** Rows of a table as "col|col|..." for the given columns and where clause. */
    List<String> rows(String table, String where, int... cols) {
        DatabaseHelper db = db(table);
        List<String> out = new ArrayList<>();
        for (Object o : db.query(cols, null, where, null)) {
            out.add(o.toString().replaceAll("pritara_split$", "").replace("pritara_split", "|"));
        }
        db.close();
        return out;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The row the list shows at position i, built by its adapter. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** The texts of view id in every row of the list. */
    static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    /** Presses a button of the dialog shown last, e.g. AlertDialog.BUTTON_NEUTRAL. */
    static void press(int button) {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }
}

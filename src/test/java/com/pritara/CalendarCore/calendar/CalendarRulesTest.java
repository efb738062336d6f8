/*
 * Checks the date rules under the month grid: ChineseCalendarGB's lunar dates, solar terms, leap
 * months and month lengths, the holiday tables per country, the repeat rules for events, and the
 * shape picker's list. Plain rules are called directly. Where the grid is involved, the tests
 * build the month screen and read cells from drawn(). In the default Sunday-first layout, cell 3 +
 * d is February d of 2024.
 */
package com.pritara.CalendarCore.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.GridView;

import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.diy.ColorPickerDialog;
import com.pritara.CalendarCore.festival.ChinaFestivalDays;
import com.pritara.CalendarCore.festival.JapenFestivalDays;
import com.pritara.CalendarCore.festival.TaiwanFestivalDays;
import com.pritara.CalendarCore.sticker.ImageAdapter;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The rules the month grid rests on: lunar dates, month lengths, holidays, repeats. */
public class CalendarRulesTest extends CalendarScreen {

    /**
     * Returns a calendar set to the Gregorian date, with both the lunar fields and the solar terms
     * computed.
     */
    static ChineseCalendarGB lunar(int y, int m, int d) {
        ChineseCalendarGB c = new ChineseCalendarGB();
        c.setGregorian(y, m, d);
        c.computeChineseFields();
        c.computeSolarTerms();
        return c;
    }

    @Test
    public void lunarDatesSolarTermsAndLeapMonths() {
        ChineseCalendarGB newYear = lunar(2024, 2, 10);
        assertEquals("初一", newYear.getChineseDateString(false));
        // The festival tables compare the month with ==.
        assertSame("正", newYear.getChineseDateMonthString());
        // The day before the new year is the 30th of the last lunar month.
        assertEquals("三十", lunar(2024, 2, 9).getChineseDateString(false));
        // On a solar term day, the term is returned in place of the lunar day text.
        assertEquals("立春", lunar(2024, 2, 4).getChineseDateString(false));
        assertEquals("冬至", lunar(2024, 12, 21).getChineseDateString(false));
        // 22 March 2023 starts the leap second month, prefixed 閏. The days before and after keep
        // the plain month names, compared by identity.
        ChineseCalendarGB leap = lunar(2023, 3, 22);
        assertEquals("閏二", leap.getChineseDateMonthString());
        assertEquals("初一", leap.getChineseDateString(false));
        assertSame("二", lunar(2023, 3, 21).getChineseDateMonthString());
        assertSame("三", lunar(2023, 4, 20).getChineseDateMonthString());
        // searchChineseDay(1) lists the lunar first days it finds from this date. There are 12
        // here, including the leap month's start on 22 March.
        List<String> firsts = lunar(2023, 1, 1).searchChineseDay(1);
        assertEquals(12, firsts.size());
        assertTrue(firsts.containsAll(Arrays.asList("2023-01-22", "2023-03-22", "2023-04-20", "2023-12-13")));
    }

    @Test
    public void monthStartAndLengthAcrossAYearEnd() {
        // 1 January 2025 is a Wednesday, returned as 4, Sunday being 1. January and the December
        // before both have 31 days.
        ChineseCalendarGB c = lunar(2025, 1, 15);
        assertEquals(4, c.getFirstdayofWeek());
        assertEquals(31, c.getDaysofMonth());
        assertEquals(31, c.getDaysofLastMonth());
        // 2100 is divisible by 100 but not by 400, so it is not a leap year and February has 28
        // days.
        c.setGregorian(2100, 2, 1);
        assertEquals(28, c.getDaysofMonth());

        // The January grid leads with the last December days of the year before, and its events.
        event("Eve", R.string.category_event_03, "2024-12-31", "2024-12-31", 0, null);
        CalendarMainActivity a = calendar();
        pick(a, 2025, 1);
        Map<Integer, List<String>> cells = drawn(a);
        // The Wednesday start puts 1 January in cell 3. That makes 31 December cell 2 and 1
        // February the last cell, 34.
        shows(cells, 2, "31", "Eve");
        shows(cells, 3, "1");
        shows(cells, 34, "1");
        // Monday first: two leading days.
        CalendarSettings.isStartBySunday = false;
        // The round trip through settings and load() makes the screen pick up the changed static
        // flag.
        backFromSettings(a);
        cells = drawn(a);
        // Monday first moves every day back one cell, so 31 December is now cell 1.
        shows(cells, 1, "31", "Eve");
        shows(cells, 2, "1");
    }

    @Test
    public void holidayNamesByLocale() {
        // Names come back as stored, with an @y or @n suffix or none, and the grid draws them
        // without it. Some come from lunar dates, such as 24 February 2024 and 10 June 2024;
        // others come from fixed or counted days.
        assertEquals("元宵節@n", TaiwanFestivalDays.getDayName(2024, 2, 24));
        assertEquals("端午節@y", TaiwanFestivalDays.getDayName(2024, 6, 10));
        assertEquals("清明節@y", TaiwanFestivalDays.getDayName(2024, 4, 4));
        assertEquals("國慶日@y", TaiwanFestivalDays.getDayName(2024, 10, 10));
        assertEquals("母親節", TaiwanFestivalDays.getDayName(2024, 5, 12));
        assertEquals("祖父母節", TaiwanFestivalDays.getDayName(2024, 8, 25));
        // A day with no holiday gives the empty string.
        assertEquals("", TaiwanFestivalDays.getDayName(2024, 11, 21));
        assertEquals("國慶節@n", ChinaFestivalDays.getDayName(2024, 10, 1));
        assertEquals("成人の日@y", JapenFestivalDays.getDayName(2024, 1, 8));
        assertEquals("春分の日@y", JapenFestivalDays.getDayName(2024, 3, 20));
        // A holiday on a Sunday gives the Monday after it off.
        assertEquals("建国記念@y", JapenFestivalDays.getDayName(2024, 2, 11));
        assertEquals("振替休日@y", JapenFestivalDays.getDayName(2024, 2, 12));
        // The Tuesday after the substitute day has no name.
        assertEquals("", JapenFestivalDays.getDayName(2024, 2, 13));

        // Other countries get no names.
        assertEquals("", calendar().getFestival(2024, 10, 10));
    }

    /**
     * In zh-TW, October 2024 starts on a Tuesday, so the 10th is cell 11. It shows only its number
     * until both settings are on.
     */
    @Test
    @Config(qualifiers = "+zh-rTW")
    public void lunarDaysAndHolidaysShowOnlyWhileTheirSettingsAreOn() {
        CalendarMainActivity a = calendar();
        pick(a, 2024, 10);
        assertEquals(Arrays.asList("10"), drawn(a).get(11));
        settings(true, true, true);
        backFromSettings(a);
        shows(drawn(a), 11, "初八", "國慶日");
    }

    @Test
    public void repeatingEventsShowOnEveryOccurrence() {
        // As the expectations below show, repeat code 1 is daily, 2 weekly, 3 every other week, 4
        // monthly and 5 yearly. An until date ends the repeat.
        String yoga = event("Yoga", R.string.category_event_06, "2024-02-06", "2024-02-06", 2, null);
        event("Class", R.string.category_event_06, "2024-01-29", "2024-01-29", 2, "2024-02-14");
        event("Clean", R.string.category_event_09, "2024-02-01", "2024-02-01", 3, null);
        event("Rent", R.string.category_event_09, "2023-11-05", "2023-11-05", 4, null);
        event("Bday", R.string.category_event_03, "2020-02-18", "2020-02-18", 5, null);
        event("Run", R.string.category_event_07, "2024-02-26", "2024-02-26", 1, null);
        // A row in event_repeat_delete, keyed by the id event() returned, removes only Yoga's 13
        // February occurrence.
        insert("event_repeat_delete", "null", yoga, "2024-02-13", "2024-02-13");

        CalendarMainActivity a = calendar();
        pick(a, 2024, 2);
        Map<Integer, List<String>> cells = drawn(a);
        // Cell 3 + d is 2024-02-d; days with the title, then days without it.
        Object[][] expected = {
                {"Yoga", new int[] {6, 20, 27}, new int[] {-1, 7, 13}},
                {"Class", new int[] {-2, 5, 12}, new int[] {19, 26}},
                {"Clean", new int[] {1, 15, 29}, new int[] {8, 22}},
                {"Rent", new int[] {5}, new int[] {4, 6}},
                {"Bday", new int[] {18}, new int[] {17, 19}},
                {"Run", new int[] {26, 29, 30, 31}, new int[] {25}}};
        for (Object[] e : expected) {
            for (int d : (int[]) e[1]) {
                // Run from 26 February to 31 reaches cell 34, which is 2 March, so the daily
                // repeat crosses into the next month.
                assertTrue(e[0] + " on " + d, cells.get(3 + d).contains(e[0]));
            }
            for (int d : (int[]) e[2]) {
                assertFalse(e[0] + " on " + d, cells.get(3 + d).contains(e[0]));
            }
        }
    }

    @Test
    public void shapePickerListsTheNineShapes() {
        // setGridView fills the shape grid once the shape layout is the content view.
        ColorPickerDialog d = new ColorPickerDialog(calendar(), null, 0);
        d.setContentView(R.layout.shape_picker);
        d.setGridView();
        List<Uri> shapes = ((ImageAdapter) ((GridView) d.findViewById(R.id.shape_grid)).getAdapter()).mThumbIds;
        // The last segment of each thumbnail URI is a resource id, whose entry name must be
        // diy_shape1 to diy_shape9 in order.
        for (int i = 0; i < 9; i++) {
            assertEquals("diy_shape" + (i + 1), context.getResources()
                    .getResourceEntryName(Integer.parseInt(shapes.get(i).getLastPathSegment())));
        }
    }
}

/*
 * Drives the event editor from the day list, both for new events and for stored ones in preview
 * and edit, and checks the stored rows, toasts and the alarms and notifications of reminders.
 * openEditor sets dl, eeIntent and ee, which the other helpers then use, so it must run before
 * them; save hands the editor's result back to the same day list the way the system would.
 * alarms() reads every scheduled alarm from the shadow AlarmManager, records the event reminder's
 * trigger time and interval, can fire alarms of one action, and cancels all of them so each call
 * starts from none. addEvent takes id, title, start, end, time, repeat code, until date and
 * reminder code, the codes being indexes into the label arrays checked in
 * everyReminderAndRepeatIdNamesItsLabel.
 */
package com.pritara.CalendarCore.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.event.EventEditActivity;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.CalendarCore.event.Remind;
import com.pritara.CalendarCore.event.Repeat;
import com.pritara.CalendarCore.listResult.DayListShowActivity;
import com.pritara.CalendarCore.remind.MyAlarmService;
import com.pritara.CalendarCore.remind.RemindShowActivity;
import com.pritara.P714CalendarHD.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * New events with their dialogs, stored events in preview and edit, the help prompt,
 * and the reminders' alarms.
 */
public class EventEditTest extends EventsTestBase {

    static final String DAILY = MyAlarmService.EVERY_DAY_ALARM_ALERT_ACTION, ALERT = MyAlarmService.ALARM_ALERT_ACTION;
    DayListShowActivity dl;
    Intent eeIntent;
    EventEditActivity ee;

    /** Opens the day list and from it the editor: "+event" (index -1) or the event row at index. */
    void openEditor(String date, int index) {
        // The day list is opened first so that the editor's result can be returned to it later.
        dl = start(DayListShowActivity.class, dayList(date));
        ListView events = dl.findViewById(R.id.event_list_view);
        if (index < 0) {
            dl.findViewById(R.id.daylist_add_event).performClick();
        } else {
            events.performItemClick(row(events, index), index, index);
        }
        // The intent the day list sent is kept for receiveResult in save().
        eeIntent = next(dl);
        ee = start(EventEditActivity.class, eeIntent);
    }

    void click(int id) {
        click(ee.findViewById(id));
    }

    String text(int id) {
        return text(ee, id);
    }

    /** Opens a dialog of the form, picks choice i of its group, presses OK and gives the choice's label. */
    String choose(int button, int group, int i, int ok) {
        click(button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The choice is the i-th child of the radio group, so i counts from 0 in layout order.
        RadioButton choice = (RadioButton) ((ViewGroup) dialog.findViewById(group)).getChildAt(i);
        click(choice);
        click(dialog.findViewById(ok));
        return choice.getText().toString();
    }

    /** The time dialog; the first time the form offers help instead, declined here. */
    Dialog timeDialog() {
        click(R.id.button_edit_time);
        // The first click shows a help prompt; dismissing it and clicking again opens the time
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.button_edit_time);
        return ShadowDialog.getLatestDialog();
    }

    /** Saves, then hands the editor's result back to the day list as the system does: its titles. */
    List<String> save(String title, int button) {
        ((EditText) ee.findViewById(R.id.button_edit_title)).setText(title);
        click(R.id.button_event_save);
        if (button != 0) {
            press(button);
        }
        // The editor must have finished before its result is passed back to the day list.
        assertTrue(ee.isFinishing());
        // Passes the editor's result to the day list the way the system would, so the list
        // refreshes and the returned titles reflect the save.
        Shadows.shadowOf(dl).receiveResult(eeIntent, Activity.RESULT_OK, Shadows.shadowOf(ee).getResultIntent());
        return texts(dl.findViewById(R.id.event_list_view), R.id.event_title_text);
    }

    AlarmManager am() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    long alertAt; // when the event reminder alarms() found goes off, 0 for none
    long alertEvery; // and its repeat interval

    /** The alarms set, as "action data", then cleared; those whose action is fire go off first. */
    List<String> alarms(String fire) {
        List<String> out = new ArrayList<>();
        // Reset so that a run with no reminder alarm leaves alertAt at 0.
        alertAt = 0;
        for (ShadowAlarmManager.ScheduledAlarm a : Shadows.shadowOf(am()).getScheduledAlarms()) {
            // The saved intent of each alarm's PendingIntent tells which action it carries.
            Intent i = Shadows.shadowOf(a.operation).getSavedIntent();
            out.add(i.getAction() + (i.getData() == null ? "" : " " + i.getData()));
            alertAt = i.getAction().equals(ALERT) ? a.getTriggerAtMs() : alertAt;
            alertEvery = i.getAction().equals(ALERT) ? a.getIntervalMs() : alertEvery;
            if (i.getAction().equals(fire)) {
                Shadows.shadowOf(am()).fireAlarm(a);
                // Lets the work started by the fired alarm run before the next alarm is read.
                idle();
            }
            // Cancelling each alarm leaves none for the next call, so every call sees only alarms
            // set since the previous one.
            am().cancel(a.operation);
        }
        // Sorted so the comparison does not depend on the order the alarms were set.
        out.sort(null);
        return out;
    }

    @Test
    public void newEventWithCategoryTimeRepeatAndReminderIsSavedWithItsAlarm() {
        openEditor("2024-03-05", -1);
        // With index -1 the editor opens for a new event and its title reads "New event".
        assertEquals("New event", text(R.id.event_title_view));
        click(R.id.button_edit_category);
        AlertDialog categories = (AlertDialog) ShadowDialog.getLatestDialog();
        Shadows.shadowOf(categories).clickOnItem(2);
        assertEquals("Meeting", text(R.id.button_edit_category));
        Dialog time = timeDialog();
        // Each row names the field to open, its time picker and the hour to set: start 10:00, end
        // 11:00.
        for (int[] t : new int[][] { { R.id.start_time_detail, R.id.select_startdetail_timePicker, 10 },
                { R.id.end_time_detail, R.id.select_enddetail_timePicker, 11 } }) {
            click(time.findViewById(t[0]));
            Dialog picker = ShadowDialog.getLatestDialog();
            ((TimePicker) picker.findViewById(t[1])).setHour(t[2]);
            click(picker.findViewById(R.id.button_selecttime_ok));
        }
        click(time.findViewById(R.id.button_settime_ok));
        assertEquals("2024-03-05     10:00\n2024-03-05     11:00", text(R.id.button_edit_time));
        click(R.id.button_edit_repeat);
        Dialog repeat = ShadowDialog.getLatestDialog();
        click(repeat.findViewById(R.id.repeat_text_3));
        click(repeat.findViewById(R.id.button_repeat_oneday));
        ((DatePicker) repeat.findViewById(R.id.repeat_datePicker)).updateDate(2024, 3, 30);
        click(repeat.findViewById(R.id.button_repeat_ok));
        assertEquals("Every week Until 2024-04-30", text(R.id.button_edit_repeat));
        // Choice 3 of the timed group is reminder code 3, 15 minutes before, stored below and
        // giving the 9:45 alarm.
        choose(R.id.button_edit_remind, R.id.remind_notallday_group1, 3, R.id.button_remind_ok);

        assertEquals(List.of("Standup"), save("Standup", 0));
        assertTrue(ShadowToast.showedToast("Event saved"));
        String id = rows("event", null, 0).get(0);
        // Columns hold title, dates, times, repeat 2, until, reminder 3, category, 0 and the until
        // date in compact form.
        assertEquals(List.of("Standup|2024-03-05|2024-03-05|10:00|11:00|2|2024-04-30|3|Meeting|0|20240430"),
                rows("event", null, 1, 3, 4, 5, 6, 8, 9, 10, 14, 17, 20));
        assertEquals(1, rows("event_remind", "_ID=" + id, 0).size());
        alarms(null);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alertAt);
        // The reminder goes off on a Tuesday at 9:45, 15 minutes before the 10:00 start of the
        // 2024-03-05 occurrence.
        assertEquals(List.of(Calendar.TUESDAY, 9, 45), List.of(at.get(Calendar.DAY_OF_WEEK), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        // A weekly event repeats its reminder every seven days.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alertEvery);
    }

    @Test
    public void everyReminderAndRepeatIdNamesItsLabel() {
        List<String> labels = new ArrayList<>();
        for (int[] ids : new int[][] { Remind.notallday_titles, Remind.allday_titles, Repeat.titles }) {
            for (int id : ids) {
                labels.add(context.getString(id));
            }
        }
        // The index of each label is its code, which is how the numeric codes in the other tests
        // read: timed 7 is "1 day before", repeat 2 is "Every week".
        assertEquals(List.of("None", "At the start", "5 minutes before", "15 minutes before", "30 minutes before",
                "1 hour before", "2 hours before", "1 day before", "2 days before",
                "None", "On the day", "1 day before", "2 days before", "1 week before",
                "None", "Every day", "Every week", "Every two weeks", "Every month", "Every year"), labels);
    }

    @Test
    public void reminderTimesForTimedAndAllDayEvents() {
        int[][] cases = { // all-day?, reminder code, minutes before 2099-03-10 09:00 (-1: no alarm)
                { 0, 1, 0 }, { 0, 2, 5 }, { 0, 3, 15 }, { 0, 4, 30 }, { 0, 5, 60 }, { 0, 6, 120 }, { 0, 7, 1440 }, { 0, 8, 2880 },
                { 1, 1, 0 }, { 1, 2, 1440 }, { 1, 3, 2880 }, { 1, 4, 10080 }, { 0, 0, -1 }, { 1, 0, -1 } };
        Calendar start = Calendar.getInstance();
        start.clear();
        // Calendar months count from 0, so 2 means March: the event starts 2099-03-10 at 09:00.
        start.set(2099, 2, 10, 9, 0);
        for (int[] c : cases) {
            EventFormat ef = new EventFormat();
            ef.setStartYear(2099); ef.setStartMonth(2); ef.setStartDay(10);
            ef.setAllDay(c[0] == 1);
            ef.setRemindSelcted(c[1]);
            // Sets the reminder for event "7"; alarms() then reads it and clears it before the
            // next case.
            EventEditActivity.setRemind("7", ef, context);
            alarms(null);
            // For all-day code 4, 10080 minutes is 7 days, so the alarm is at 2099-03-03 09:00;
            // code 0 leaves alertAt at 0.
            assertEquals(c[2] < 0 ? 0 : start.getTimeInMillis() - c[2] * 60000L, alertAt);
        }
    }

    @Test
    public void storedEventPreviewSwipesEditsThisOneThisAndLaterAndDeletes() {
        addEvent("1", "Standup", "2024-03-05", "2024-03-05", "10:00", 2, null, 0);
        addEvent("2", "Review", "2024-03-12", "2024-03-12", "15:00", 0, null, 0);
        openEditor("2024-03-12", 0);
        // A stored event opens as a read-only preview titled "Event" with the title field
        // disabled.
        assertEquals("Event", text(R.id.event_title_view));
        assertFalse(ee.findViewById(R.id.button_edit_title).isEnabled());
        for (int[] swipe : new int[][] { { 300, 100 }, { 100, 300 } }) {
            ee.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, swipe[0], 500, 0));
            ee.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, swipe[1], 500, 0));
            // A leftward swipe (300 to 100) shows the next event of the day, Review, and a
            // rightward one goes back to Standup.
            assertEquals(swipe[0] > swipe[1] ? "Review" : "Standup", text(R.id.button_edit_title));
        }
        click(R.id.button_event_edit);
        assertTrue(ee.findViewById(R.id.button_edit_title).isEnabled());
        // Saving the 03-12 occurrence with the positive button changes that one only: it becomes
        // its own event and an exception row is stored.
        assertEquals(List.of("Standup moved", "Review"), save("Standup moved", AlertDialog.BUTTON_POSITIVE));
        assertEquals(List.of("1|2024-03-12|2024-03-12"), rows("event_repeat_delete", null, 1, 2, 3));
        openEditor("2024-03-19", 0);
        click(R.id.button_event_edit);
        assertEquals(List.of("Standup late"), save("Standup late", AlertDialog.BUTTON_NEUTRAL));
        // Saving with the neutral button ends the original series in its compact until column and
        // starts a new weekly event on 03-19.
        assertEquals(List.of("Standup|2024-03-05|20240312", "Standup late|2024-03-19|0"), rows("event", "repeat=2", 1, 3, 20));
        // Row 1 of the 12th is Review; after the split the renamed occurrence is row 0.
        openEditor("2024-03-12", 1);
        click(R.id.button_event_edit);
        click(R.id.button_edit_delete);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ee.isFinishing());
        assertEquals(List.of(), rows("event", "_ID=2", 0));
    }

    @Test
    public void aStoredReminderIsKeptAndSwitchingToAllDayResetsIt() {
        addEvent("1", "Dentist", "2024-03-05", "2024-03-05", "10:00", 0, null, 7);
        openEditor("2024-03-05", 0);
        // Reminder code 7 shows as "1 day before" in the preview.
        assertEquals("1 day before", text(R.id.button_edit_remind));
        click(R.id.button_event_edit);
        Dialog time = timeDialog();
        ((CheckBox) time.findViewById(R.id.allday_check)).setChecked(true);
        click(time.findViewById(R.id.button_settime_ok));
        save("Dentist", 0);
        // Switching to all day resets the reminder column to 0 and sets the next column to 1.
        assertEquals(List.of("0|1"), rows("event", null, 10, 17));
        openEditor("2024-03-05", 0);
        assertEquals("None", text(R.id.button_edit_remind));
    }

    @Test
    public void anOccurrenceWithAnEmptyTitleIsNeitherSplitOffNorSaved() {
        addEvent("1", "Standup", "2024-03-05", "2024-03-05", "10:00", 2, null, 0);
        openEditor("2024-03-12", 0);
        click(R.id.button_event_edit);
        ((EditText) ee.findViewById(R.id.button_edit_title)).setText("");
        click(R.id.button_event_save);
        // The positive button asks to save this occurrence only, but the empty title stops it.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Enter a title", ShadowToast.getTextOfLatestToast());
        // No exception row and the original title show that the series was left as it was.
        assertEquals(List.of(), rows("event_repeat_delete", null, 0));
        assertEquals(List.of("Standup"), rows("event", null, 1));
    }

    @Test
    public void emptyTitleIsRefusedAndTheFirstTimeDialogOffersHelp() throws Exception {
        openEditor("2024-03-05", -1);
        click(R.id.button_event_save);
        assertEquals("Enter a title", ShadowToast.getTextOfLatestToast());
        assertFalse(ee.isFinishing());
        assertEquals(List.of(), rows("event", null, 0));
        click(R.id.button_edit_time);
        // Only on the first time click does the editor ask to open the help pages.
        assertEquals("Open the help pages?", Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        Activity pages = follow(ee);
        // The help screen's gallery has nine pages.
        assertEquals(9, ((Gallery) pages.findViewById(R.id.gallery)).getAdapter().getCount());
        click(pages.findViewById(R.id.howto_exit));
        assertTrue(pages.isFinishing());
        // After the help screen, the time dialog opens directly without the prompt.
        click(R.id.button_edit_time);
        Dialog time = ShadowDialog.getLatestDialog();
        ((CheckBox) time.findViewById(R.id.allday_check)).setChecked(true);
        click(time.findViewById(R.id.button_settime_ok));
        // In the all-day group, choice 4 is "1 week before".
        assertEquals("1 week before", choose(R.id.button_edit_remind, R.id.remind_allday_group, 4, R.id.button_remind_ok));
        assertEquals("1 week before", text(R.id.button_edit_remind));
    }

    @Test
    public void reminderPostsNotificationBootRearmsAndDailyTickShowsToday() {
        addEvent("5", "Dentist", "2024-03-05", "2024-03-05", "14:30", 2, null, 1);
        // Scheduling for event 5 sets its reminder alarm, with the event id at the end of its data
        // URI, plus the daily alarm.
        RemindShowActivity.loadEventData(5, context);
        String reminder = ALERT + " content://calendar/calendar_alerts/5";
        // Firing the reminder posts a notification whose title is the event title and whose text
        // is its time.
        assertEquals(List.of(reminder, DAILY), alarms(ALERT));
        Notification posted = Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(List.of("Dentist", "14:30"), List.of(posted.extras.getString(Notification.EXTRA_TITLE),
                posted.extras.getString(Notification.EXTRA_TEXT)));
        // alarms() cleared the alarms, as a reboot does
        for (String action : new String[] { Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED }) {
            context.sendBroadcast(new Intent(action).setClassName(PKG, MyAlarmService.class.getName()));
            idle();
            // Only the boot broadcast re-arms the event reminder; time and zone changes set just
            // the daily alarm.
            assertEquals(action.endsWith("COMPLETED") ? List.of(reminder, DAILY) : List.of(DAILY), alarms(null));
        }
        calendar = start(CalendarMainActivity.class);
        click(calendar.findViewById(R.id.button_right));
        // Moving to another month changes the static current_month away from today's month.
        assertNotEquals(LocalDate.now().getMonthValue(), CalendarMainActivity.current_month);
        alarms(DAILY);
        // The daily alarm brings the calendar back to today's month.
        assertEquals(LocalDate.now().getMonthValue(), CalendarMainActivity.current_month);
    }
}

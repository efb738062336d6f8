/*
 * Receives alarm and system broadcasts for event reminders. After boot it rebuilds each stored
 * reminder and the daily alarm; after a clock or time-zone change it re-arms only the daily alarm.
 * A reminder broadcast carries an event id, which is looked up in the event table. If exactly one
 * row matches, a high-priority notification with that event's title and time is posted and opens
 * CalendarMainActivity. The daily broadcast is forwarded to CalendarMainActivity's handler as
 * message 2.
 */
package com.pritara.CalendarCore.remind;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;
import com.pritara.CalendarCore.event.EventFormat;
import com.pritara.CalendarCore.settings.RemindActivity;
import com.pritara.P714CalendarHD.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MyAlarmService extends BroadcastReceiver {

	public final static String ALARM_ALERT_ACTION = "com.pritara.MyAlarmService.ALARM_ALERT";
	public final static String EVERY_DAY_ALARM_ALERT_ACTION = "com.pritara.MyAlarmService.EVERY_DAY_ALARM_ALERT";

	/**
	 * Filled by GetEventInfo and read when the notification is built, so the lookup has to run
	 * first.
	 */
	String get_event_title;
	String get_event_time;

	private static final String CHANNEL_ID = "CHANNEL_ID_P714CalendarHD";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();

		Log.d("AlarmInitReceiver", "鬧鐘被call了1");
		Log.d("AlarmInitReceiver", "........................." + action);
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null)
			return;

		// Each action is tested in its own if. The constants differ, so at most one branch runs
		// for a given intent.
		if (action.equals(intent.ACTION_BOOT_COMPLETED)) {
			Log.d("MyAlarmService", "重開機 重新設定 reminder.......");
			// Rebuilds the per-event alarms first, then RemindActivity's reminder service, then
			// the repeating daily alarm.
			RemindShowActivity.resetEvent(context);
			RemindActivity.resetRemindService(context);
			RemindShowActivity.setEveryDayAlarm(context);
		}

		if (action.equals(intent.ACTION_TIME_CHANGED)) { // 設定的時間改変
			Log.d("MyAlarmService", "時間 重新設定 reminder.......");
			RemindShowActivity.setEveryDayAlarm(context);
		}

		if (action.equals(intent.ACTION_TIMEZONE_CHANGED))// 時區更改
		{
			Log.d("MyAlarmService", "時區 重新設定 reminder.......");
			RemindShowActivity.setEveryDayAlarm(context);
		}

		if (action.equals(ALARM_ALERT_ACTION)) {
			Log.d("MyAlarmService", "事件提醒到了 reminder.......");

			String eventID = intent.getStringExtra("event_id");
			intent.getIntExtra("repeat_count", 0);

			Log.d("MyAlarmService", ".......eventID = " + eventID);

			boolean isEventExist = GetEventInfo(eventID, context); // 看這個提醒事件是否有在event存在(Repeat和單次類型的都檢查)

			if (isEventExist) {
				// 發送通知到通知欄通知
				int notification_ID = NotificationID.getID();

				Log.d("MyAlarmService", ".......notification_ID = " + notification_ID);

				Intent notificationIntent = new Intent(context, CalendarMainActivity.class);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				PendingIntent intentBack;
				// From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
				// added there. Request code 0 with an equal intent means all reminders share one
				// PendingIntent, which FLAG_UPDATE_CURRENT refreshes.
				if (Build.VERSION.SDK_INT >= 31) {
					intentBack = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				} else {
					intentBack = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
						// Set the small icon resource
						.setSmallIcon(R.drawable.ic_launcher)
						// Set the title (first row)
						.setContentTitle(get_event_title)
						// Set the text (second row)
						.setContentText(get_event_time)
						.setPriority(NotificationCompat.PRIORITY_HIGH)
						.setCategory(NotificationCompat.CATEGORY_CALL)
						// Set Auto Cancel
						.setAutoCancel(true)
						// Set full screen intent
						.setFullScreenIntent(intentBack, true);

				// Re-creating a channel with an existing id leaves that channel's settings as they
				// are, so this runs on every reminder.
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "MyAlarmService", NotificationManager.IMPORTANCE_DEFAULT);
				// Create the notification
				Notification notification = builder.build();

				// Use the notification manager
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.createNotificationChannel(channel);
				notificationManager.notify(notification_ID, notification);
			} else {
				Log.d("MyAlarmService", "事件提醒到了 reminder....... !! - 找不到事件 event ID = " + eventID);
			}
		}

		if (action.equals(EVERY_DAY_ALARM_ALERT_ACTION)) {
			// The handler is null unless CalendarMainActivity has set it; in that case the daily
			// tick is dropped.
			if (CalendarMainActivity.myHandler != null) {
				Message msg = new Message();
				msg.what = 2;
				CalendarMainActivity.myHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Returns true only when exactly one event row has the given id. Zero rows, or more than one,
	 * leave the title and time fields untouched and return false.
	 */
	public boolean GetEventInfo(String eventID, Context context) {

		DatabaseHelper m_DBLite = null;
		List<EventFormat> my_EventsInfo = null;
		m_DBLite = new DatabaseHelper(context, null, null, 1);
		m_DBLite.setTable("event"); // 設定event table創立
		m_DBLite.createTable(); // 創立event table if not exist
		my_EventsInfo = m_DBLite.queryEvent(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
				11, 12, 13, 14, 15, 16, 17, 18, 19, 20 }, new String[] { String.valueOf(eventID) }, "_ID=?",
				null);

		m_DBLite.close();

		if (my_EventsInfo.size() == 1) { // event存在

			EventFormat eventFormat = my_EventsInfo.get(0);

			String str_startTime = eventFormat.getStartTime();
			// An event without a start time is shown as 09:00.
			if (str_startTime.equals("")) {
				get_event_time = "09:00";
			} else {
				get_event_time = str_startTime;
			}

			get_event_title = eventFormat.getTitle();

			return true;
		}
		return false;
	}

	// 使用原子計數器生成ID
	public static class NotificationID {
		/**
		 * The counter is static to the process: the first id is 1, and it starts again at 1 after
		 * the process restarts. incrementAndGet keeps ids distinct across threads.
		 */
		private final static AtomicInteger c = new AtomicInteger(0);

		public static int getID() {
			return c.incrementAndGet();
		}
	}
}

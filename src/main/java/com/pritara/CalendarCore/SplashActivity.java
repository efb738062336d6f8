/*
 * Runs at launch. It records the screen size in SystemSettings, loads the lunar, holiday,
 * week-start and purchase flags into CalendarSettings, and fills the version label. It then
 * compares the screen against the installed package, either the regular or the HD edition. On a
 * mismatch, an alert offers to leave, to open a store page, or to save a "not_show" flag and carry
 * on. startApp needs external storage, then either reveals the password panel or waits two seconds
 * on a background thread before opening the main calendar activity. The goNextActivity flag lets
 * goToCalendarMain start that activity at most once per instance.
 */
package com.pritara.CalendarCore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pritara.CalendarCore.inappv3.BuyDatabase;
import com.pritara.CalendarCore.inappv3.RandomXorObfuscator;
import com.pritara.CalendarCore.remind.RemindShowActivity;
import com.pritara.P714CalendarHD.R;

import java.io.File;

/**
 * <pre>
 * 首先檢查是否有SD卡 若無則離開....
 * 檢查要不要輸入密碼
 *     要的話...等待輸入
 *     若無則讓其跳轉電子記事主頁面
 * </pre>
 * 
 */
public class SplashActivity extends Activity {
	public final String DEBUG = "com.pritara.P714CalendarHD.SplashActivity";
	Context mContext;
	TextView versionText;
	Button okButton;
	Button cancelButton;
	EditText inputTextView;
	/*
	 * 輸入密碼用
	 */
	ViewGroup passwordLayout;

	/**
	 * isExistPassword overwrites this with the stored "password" value, or with null when none is
	 * stored; checkPassword compares input against it.
	 */
	String oldPassWord = "";

	/**
	 * Both the delayed thread and the password OK button can reach goToCalendarMain; this flag
	 * lets only the first call navigate.
	 */
	boolean goNextActivity = false;
	/** 螢幕尺寸是否正確支援 */
	boolean isCorrectSize = true;
	/** 螢幕尺寸不在支援範圍內 */
	boolean isNotSupportSize = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		RemindShowActivity.resetEvent(this);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Must run before checkW and the size checks below, which read these stored dimensions.
		SystemSettings.setCurrentWH(dm.widthPixels, dm.heightPixels);

		if (SystemSettings.checkW()) {
			setContentView(R.layout.splash_big);
		} else {
			setContentView(R.layout.splash);
		}

		versionText = (TextView) findViewById(R.id.version_num);

		okButton = (Button) findViewById(R.id.password_ok);
		cancelButton = (Button) findViewById(R.id.password_cancel);
		okButton.setOnClickListener(mOnClickListener);
		cancelButton.setOnClickListener(mOnClickListener);
		inputTextView = (EditText) findViewById(R.id.password_edit);
		passwordLayout = (ViewGroup) findViewById(R.id.password_input_layout);
		// Hidden until startApp finds a stored password and calls showInputPasswordDialog.
		passwordLayout.setVisibility(View.GONE);

		// Each check copies a stored value into a static CalendarSettings flag. checkisBuy runs
		// before the getCalendar test below and may call CalendarSettings.setCalendar.
		checkisBuy();
		checkIsLunarShow();
		checkIsHolidayShow();
		checkIsStartBySunday();

		if (CalendarSettings.getCalendar(this)) {
			versionText.setText("");
		} else {
			versionText.setText("Lite ");
			BuySettings.loadDB(this);
		}

		// If the package info is missing, the label keeps only the "Lite " prefix or stays empty.
		try {
			String versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			versionText.append(versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}

		String sizeMessage = "";

		String pkgName = getApplicationContext().getPackageName();

		Log.d("xxxxxxxxxxxxxxxxxx", "getpkgName=" + pkgName);
		// Only the two known package names can clear this flag; any other name keeps it true and
		// goes straight to startApp.
		isCorrectSize = true;
		if (pkgName.equals("com.pritara.P714Calendar")) { // 這個為一般版
			// Regular edition on an HD screen. Example: width 720 with "not_show" still 0 gives
			// screensize_alert2 with isNotSupportSize false, so the second button opens the store.
			// Width 1080 gives screensize_alert4 and the "don't show" button. Once "not_show" is
			// 1, both cases skip the alert.
			if (SystemSettings.isHD) {
				isCorrectSize = false;
				SharedPreferences settings = getSharedPreferences("Preference",
						Activity.MODE_PRIVATE);
				if (settings.getInt("not_show", 0) == 0) {
					if ((SystemSettings.getW() == 800)
							|| (SystemSettings.getW() == 720)
							|| (SystemSettings.getW() == 768)) {
						sizeMessage = getResources().getString(
								R.string.screensize_alert2);
					} else {
						isNotSupportSize = true;
						sizeMessage = getResources().getString(
								R.string.screensize_alert4);
					}
				} else {
					isCorrectSize = true;
					sizeMessage = "";
				}
			} else {
				isCorrectSize = true;
				sizeMessage = "";
			}
		} else if (pkgName.equals("com.pritara.P714CalendarHD")) { // 這個為HD版
			// HD edition on a non-HD screen. The four listed sizes (480x800, 480x854, 320x480,
			// 540x960) always get screensize_alert3, even when "not_show" is 1. Any other size
			// behaves like the unsupported case above.
			if (SystemSettings.isHD) {
				isCorrectSize = true;
				sizeMessage = "";
			} else {

				isCorrectSize = false;
				if ((SystemSettings.getW() == 480)
						&& (SystemSettings.getH() == 800)) {
					sizeMessage = getResources().getString(
							R.string.screensize_alert3);
				} else if ((SystemSettings.getW() == 480)
						&& (SystemSettings.getH() == 854)) {
					sizeMessage = getResources().getString(
							R.string.screensize_alert3);
				} else if ((SystemSettings.getW() == 320)
						&& (SystemSettings.getH() == 480)) {
					sizeMessage = getResources().getString(
							R.string.screensize_alert3);
				} else if ((SystemSettings.getW() == 540)
						&& (SystemSettings.getH() == 960)) {
					sizeMessage = getResources().getString(
							R.string.screensize_alert3);
				} else {
					SharedPreferences settings = getSharedPreferences(
							"Preference", Activity.MODE_PRIVATE);
					if (settings.getInt("not_show", 0) == 0) {
						isNotSupportSize = true;
						sizeMessage = getResources().getString(
								R.string.screensize_alert4);
					} else {
						isCorrectSize = true;
						sizeMessage = "";
					}
				}

			}
		}

		if (isCorrectSize) {
			startApp();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			// The message is alert1 text, then the width and height cast to int, then sizeMessage;
			// for example "...480x800" followed by the alert3 text.
			builder.setMessage(getResources().getString(R.string.screensize_alert1)
					+ (int) SystemSettings.getW() + "x" + (int) SystemSettings.getH()
					+ sizeMessage);
			builder.setPositiveButton(getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							goToLeave();
						}
					});
			// Unsupported sizes get a button that saves "not_show"; sizes that fit the other
			// edition get a button that opens its store page.
			if (isNotSupportSize) {
				builder.setNegativeButton(
						getResources().getString(R.string.screensize_alert5),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								SharedPreferences settings = getSharedPreferences(
										"Preference", Activity.MODE_PRIVATE);
								SharedPreferences.Editor settings_edit = settings
										.edit();
								// With "not_show" set to 1, later launches take the branches that
								// set isCorrectSize true and skip this alert.
								settings_edit.putInt("not_show", 1);
								settings_edit.commit();
								startApp();
							}
						});
			} else {
				builder.setNegativeButton(R.string.screensize_alert6,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Uri marketUri;
								// The store page is chosen from SystemSettings.isHD, not from the
								// installed package.
								if (SystemSettings.isHD) {
									marketUri = Uri
											.parse("market://details?id=com.pritara.P714CalendarHD");
								} else {
									marketUri = Uri
											.parse("market://details?id=com.pritara.P714Calendar");
								}
								Log.d("xxxxxxxx", "" + marketUri.toString());
								Intent myIntent = new Intent(
										Intent.ACTION_VIEW, marketUri);
								// Catches the case where no installed app handles a market URI.
								try {
									startActivity(myIntent);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(mContext,
											"Couldn't launch the market",
											Toast.LENGTH_LONG).show();
								}
							}
						});
			}
			builder.create();
			builder.show();
		}
	}

	private void startApp() {

		// A missing card ends the activity here; checkSDCard has already shown the toast.
		if (!checkSDCard()) {
			finish();
		} else if (isExistPassword()) {
			showInputPasswordDialog(mContext); // 顯示輸入密碼的階面
		} else {
			// The sleep runs off the UI thread, so the splash stays on screen for 2000 ms. An
			// interrupt skips the navigation.
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						Thread.sleep(1000 * 2);
						goToCalendarMain();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}.start();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// While the size alert is pending, a touch release on the activity closes it. Every touch
		// event is consumed.
		if ((event.getAction() == MotionEvent.ACTION_UP) && !isCorrectSize) {
			finish();
		}
		return true;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == okButton.getId()) {
				checkPassword();
			} else if (v.getId() == cancelButton.getId()) {
				goToLeave();
			}
		}
	};

	public void showInputPasswordDialog(Context context) {
		passwordLayout.setVisibility(View.VISIBLE);
	}

	/*
	 * 檢查按下確定後密碼是否正確
	 */
	private void checkPassword() {
		String inputText = inputTextView.getText().toString();

		// Empty input and a wrong password both leave the panel open for another try; only a match
		// navigates.
		if (inputText.equals("")) { // 沒輸入
			Toast.makeText(mContext, R.string.password_input, Toast.LENGTH_LONG)
					.show();
		} else if (inputText.equals(oldPassWord)) { // 密碼正確
			Toast.makeText(mContext, R.string.setting_dialog_password_ok,
					Toast.LENGTH_LONG).show();
			goToCalendarMain();
		} else { // 密碼錯誤
			Toast.makeText(mContext, R.string.password_error, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 離開程式
	 */
	private void goToLeave() {
		finish();
	}

	/**
	 * 進入月曆主程式
	 */
	private void goToCalendarMain() {
		if (goNextActivity) {
			return;
		} else {
			goNextActivity = true;
		}

		Intent intent = new Intent();
		// The target is named by package and class explicitly, so it always opens the HD package's
		// main activity whichever edition is running.
		intent.setClassName("com.pritara.P714CalendarHD",
				"com.pritara.CalendarCore.calendar.CalendarMainActivity");
		startActivity(intent);
		// Finishing removes the splash from the back stack.
		finish();
	}

	/**
	 * <pre>
	 * 是否有密碼存在 
	 * 若有則顯示要求輸入密碼階面
	 */
	private boolean isExistPassword() { // 讀取密碼
		SharedPreferences settings = getSharedPreferences("Preference",
				Activity.MODE_PRIVATE);
		// The null default tells "no password" apart from a stored value. Any stored string, even
		// an empty one, counts as a password.
		oldPassWord = settings.getString("password", null);
		if (oldPassWord != null) { // 有密碼
			return true;
		}
		return false;
	}

	/**
	 * 檢查有沒有SDCard 若無則回傳 FALSE 若有檢查 webineti目錄是否存在,無則新建
	 */
	public boolean checkSDCard() {
		// Only MEDIA_REMOVED counts as no card. From Android Q the app-specific directory is used;
		// earlier versions create "pritara/" under external storage. Any exception returns false,
		// and startApp then finishes.
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_REMOVED)) {
				Toast toast = Toast.makeText(mContext, getResources()
						.getString(R.string.sdcard_alert), Toast.LENGTH_LONG);
				toast.show();
				return false;
			} else {
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					File e1 = mContext.getExternalFilesDir(null);
					if (!e1.exists())
						e1.mkdirs();

				} else {
					File sdcardDir = Environment.getExternalStorageDirectory(); // 前置擴充記憶卡,需要讀寫權限

					// Rebuilds the external storage path with a trailing slash, so "pritara/" is
					// created directly inside it.
					String sdcardPath = sdcardDir.getParent() + "/"
							+ sdcardDir.getName() + "/";
					File filePath = new File(sdcardPath + "pritara/");

					if (!filePath.exists()) {
						filePath.mkdirs();
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 是否星期日開始
	 * 
	 * @return
	 */
	private boolean checkIsStartBySunday() {
		SharedPreferences settings = getSharedPreferences("Preference",
				Activity.MODE_PRIVATE);
		// Week start defaults to Sunday; lunar and holiday display default to off.
		CalendarSettings.isStartBySunday = settings.getBoolean(
				"startbysunday", true);
		return CalendarSettings.isStartBySunday;
	}

	/**
	 * 是否農曆開啟
	 * 
	 * @return
	 */
	private boolean checkIsLunarShow() {

		SharedPreferences settings = getSharedPreferences("Preference",
				Activity.MODE_PRIVATE);
		CalendarSettings.isLunar = settings.getBoolean("lunar", false);
		return CalendarSettings.isLunar;
	}

	/**
	 * 是否節日顯示開啟
	 * 
	 * @return
	 */
	private boolean checkIsHolidayShow() {
		SharedPreferences settings = getSharedPreferences("Preference",
				Activity.MODE_PRIVATE);
		CalendarSettings.isHoliday = settings.getBoolean("holiday", false);
		return CalendarSettings.isHoliday;
	}

	private void checkisBuy() {

		RandomXorObfuscator obfuscator = new RandomXorObfuscator(this);
		String ID = obfuscator.getID();

		// A null ID shows the connection toast and leaves the purchase state untouched.
		boolean Connect = (ID == null);

		if (Connect) {
			Toast.makeText(mContext, "請開啟無線網路連線, 啟動升級驗證",
					Toast.LENGTH_LONG).show();
		} else {
			BuyDatabase mBuyDatabase = new BuyDatabase(this);
			Cursor cursor = mBuyDatabase.queryAllPurchasedItems();
			
			// With a null cursor the method returns without reading purchases.
			if(cursor == null){
				return;
			}
			
			try {

				// The first column of each purchased row goes through reverse() and then to
				// setCalendar, so with several rows the last row's call comes last.
				while (cursor.moveToNext()) {

					String tID = cursor.getString(0);
					CalendarSettings
							.setCalendar(obfuscator.reverse(tID));
				}
			} finally {
				// The cursor is closed even if reverse or setCalendar throws.
				cursor.close();
			}

			mBuyDatabase.close();

		}

	}
}

/*
 * Lets the user pick a background for each of the twelve months. onCreate wires twelve tiles, and
 * each tile shows a thumbnail derived from the index stored under that month's number in the
 * "Preference" shared preferences. A tap records the month in selectBgMonth and opens a switcher
 * activity; for months 4 to 12 it opens a purchase screen instead when neither unlock flag is set.
 * onActivityResult either refreshes the lock icons or saves the switcher's chosen index for
 * selectBgMonth and redraws that tile. A separate camera-to-crop path sends a file to a crop
 * action and rescales the bitmap that comes back.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714CalendarHD.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class SelectBackgroundActivity extends Activity {
	public static final String DEBUG = "com.pritara.CalendarCore.settings.SelectBackground";
	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell the
	 * switcher result (3) from the purchase result (1).
	 */
	public final int CALL_CHANGE_BG = 3;
	public final int CALL_IN_APP = 1;
	/**
	 * Private request codes for the crop and camera steps, compared in onActivityResult alongside
	 * the public ones.
	 */
	private static final int CROP_IMAGE = 66;
	private static final int CAMERA_IMAGE = 77;
    
	ImageView backButton, buyView;
	ViewGroup[] backgroundButton;
	ImageView[] default_background;
	ImageView[] lock_background;
	
	/**
	 * Month number 1 to 12 of the tile last tapped, 0 before any tap. onActivityResult reads it to
	 * know which month the switcher's answer belongs to, so it must survive recreation while the
	 * switcher is open.
	 */
	int selectBgMonth = 0;
	Context mContext;
	ViewGroup mLayout;
	
	private File tmpPhotoFile;
	/**
	 * Target crop size in pixels, used both as the crop aspect ratio and output size and for
	 * rescaling the returned bitmap.
	 */
	private final int Photo_W = 480;
    private final int Photo_H = 198;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending month first, so a result that arrives after the activity was
		// recreated still targets the right tile.
		if (savedInstanceState != null) {
			selectBgMonth = savedInstanceState.getInt("selectBgMonth", 0);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
		// The same checkW test picks the large thumbnail base in loadBackgroundSettingSmall, so
		// the layout and its images stay in one size family.
		if (SystemSettings.checkW()) {
			setContentView(R.layout.select_background_big);
		}
		else {
			setContentView(R.layout.select_background);
		}
		
		mContext = this;
		
		backButton = (ImageView)findViewById(R.id.setting_background_back);
		backButton.setOnClickListener(mOnClickListener);
		
		// Index i of each array belongs to month i+1, matching the one-based keys used in
		// preferences.
		backgroundButton = new ViewGroup[12];
		default_background = new ImageView[12];
		lock_background = new ImageView[12];
		
		backgroundButton[0] = (ViewGroup)findViewById(R.id.select_layout_01);
		backgroundButton[1] = (ViewGroup)findViewById(R.id.select_layout_02);
		backgroundButton[2] = (ViewGroup)findViewById(R.id.select_layout_03);
		backgroundButton[3] = (ViewGroup)findViewById(R.id.select_layout_04);
		backgroundButton[4] = (ViewGroup)findViewById(R.id.select_layout_05);
		backgroundButton[5] = (ViewGroup)findViewById(R.id.select_layout_06);
		backgroundButton[6] = (ViewGroup)findViewById(R.id.select_layout_07);
		backgroundButton[7] = (ViewGroup)findViewById(R.id.select_layout_08);
		backgroundButton[8] = (ViewGroup)findViewById(R.id.select_layout_09);
		backgroundButton[9] = (ViewGroup)findViewById(R.id.select_layout_10);
		backgroundButton[10] = (ViewGroup)findViewById(R.id.select_layout_11);
		backgroundButton[11] = (ViewGroup)findViewById(R.id.select_layout_12);

		
		default_background[0] = (ImageView)findViewById(R.id.setting_backgroundbar_default_01);
		default_background[1] = (ImageView)findViewById(R.id.setting_backgroundbar_default_02);
		default_background[2] = (ImageView)findViewById(R.id.setting_backgroundbar_default_03);
		default_background[3] = (ImageView)findViewById(R.id.setting_backgroundbar_default_04);
		default_background[4] = (ImageView)findViewById(R.id.setting_backgroundbar_default_05);
		default_background[5] = (ImageView)findViewById(R.id.setting_backgroundbar_default_06);
		default_background[6] = (ImageView)findViewById(R.id.setting_backgroundbar_default_07);
		default_background[7] = (ImageView)findViewById(R.id.setting_backgroundbar_default_08);
		default_background[8] = (ImageView)findViewById(R.id.setting_backgroundbar_default_09);
		default_background[9] = (ImageView)findViewById(R.id.setting_backgroundbar_default_10);
		default_background[10] = (ImageView)findViewById(R.id.setting_backgroundbar_default_11);
		default_background[11] = (ImageView)findViewById(R.id.setting_backgroundbar_default_12);

		lock_background[0] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_01);
		lock_background[1] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_02);
		lock_background[2] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_03);
		lock_background[3] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_04);
		lock_background[4] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_05);
		lock_background[5] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_06);
		lock_background[6] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_07);
		lock_background[7] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_08);
		lock_background[8] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_09);
		lock_background[9] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_10);
		lock_background[10] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_11);
		lock_background[11] = (ImageView)findViewById(R.id.setting_backgroundbar_lock_12);
		
		for(int i = 0; i < 12; i++){
			backgroundButton[i].setOnClickListener(mOnClickListener);
			default_background[i].setImageResource(loadBackgroundSettingSmall(this, i+1));
			// Locks are only hidden here, never shown, so the layout's initial visibility applies
			// when neither the calendar setting nor the purchase flag is on.
			if (CalendarSettings.getCalendar(this)) lock_background[i].setVisibility(View.GONE);
			else if(BuySettings.openCalendarBg) lock_background[i].setVisibility(View.GONE);
		}
		
		mLayout = (ViewGroup)findViewById(R.id.root_layout);
	}
	
	/**
	 * Shared by the back button and all twelve tiles; the view id decides the action.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if  (id == R.id.setting_background_back) {
				backToLastActivity();
			}
			else if (id == R.id.select_layout_01) {
				// Months 1 to 3 open the switcher without any purchase check.
				selectBgMonth = 1;
				goToSelectBackground();
			}
			else if (id == R.id.select_layout_02) {
				selectBgMonth = 2;
				goToSelectBackground();
			}
			else if (id == R.id.select_layout_03) {
				selectBgMonth = 3;
				goToSelectBackground();
			}
			else if (id == R.id.select_layout_04) {
				// Months 4 to 12 go to the purchase screen unless the calendar setting or the
				// purchase flag unlocks them; this matches the lock icons hidden in onCreate.
				if (!CalendarSettings.getCalendar(mContext)&&!BuySettings.openCalendarBg) goToInApp();
				else {
					selectBgMonth = 4;
					goToSelectBackground();
				}
			}
			else if (id == R.id.select_layout_05) {
				if (!CalendarSettings.getCalendar(mContext)&&!BuySettings.openCalendarBg) goToInApp();
				else {
					selectBgMonth = 5;
					goToSelectBackground();
				}
			}
			else if (id == R.id.select_layout_06) {
				if (!CalendarSettings.getCalendar(mContext)&&!BuySettings.openCalendarBg) goToInApp();
				else {
					selectBgMonth = 6;
					goToSelectBackground();
				}
			}			
			else if (id == R.id.select_layout_07) {
				if (!CalendarSettings.getCalendar(mContext)&&!BuySettings.openCalendarBg) goToInApp();
				else {
					selectBgMonth = 7;
					goToSelectBackground();
				}
			}
			else if (id == R.id.select_layout_08) {
				if (!CalendarSettings.getCalendar(mContext)&&!BuySettings.openCalendarBg) goToInApp();
				else {
					selectBgMonth = 8;
					goToSelectBackground();
				}
			}
			else if (id == R.id.select_layout_09) {
				if (!CalendarSettings.getCalendar(mContext)&&!BuySettings.openCalendarBg) goToInApp();
				else {
					selectBgMonth = 9;
					goToSelectBackground();
				}
			}
			else if (id == R.id.select_layout_10) {
				if (!CalendarSettings.getCalendar(mContext)&&!BuySettings.openCalendarBg) goToInApp();
				else {
					selectBgMonth = 10;
					goToSelectBackground();
				}
			}
			else if (id == R.id.select_layout_11) {
				if (!CalendarSettings.getCalendar(mContext)&&!BuySettings.openCalendarBg) goToInApp();
				else {
					selectBgMonth = 11;
					goToSelectBackground();
				}
			}
			else if (id == R.id.select_layout_12) {
				if (!CalendarSettings.getCalendar(mContext)&&!BuySettings.openCalendarBg) goToInApp();
				else {
					selectBgMonth = 12;
					goToSelectBackground();
				}
			}
		}};
	
	/**
	 * Opens the switcher by explicit component, passing the month and its current full-size
	 * background id, and waits for a CALL_CHANGE_BG result.
	 */
	public void goToSelectBackground() {
		Intent intent = new Intent();
        intent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.settings.BackgroundImageSwitcher");
        Bundle bundle = new Bundle();
        bundle.putInt("selectMonth", selectBgMonth);
        bundle.putInt("oldBgRes", loadBackgroundSetting(mContext, selectBgMonth));
        intent.putExtras(bundle);
        startActivityForResult(intent, CALL_CHANGE_BG);
	}
	
	/**
	 * Returns a thumbnail drawable id by offsetting a base id by twice the stored index. For
	 * example, a stored 3 gives base plus 6.
	 */
	public int loadBackgroundSettingSmall(Context context, int monthIndex) {
		SharedPreferences settings = context.getSharedPreferences("Preference", MODE_PRIVATE);
		int thumbnail = R.drawable.setting_cbg_01;
		if (SystemSettings.checkW()) {
			thumbnail = R.drawable.setting_cbg_01_big;
		}
		// A month never set reads 0 and therefore maps to the base thumbnail.
		int thumbIndex = settings.getInt(String.valueOf(monthIndex),0);
		return thumbnail+thumbIndex*2;
    }
	
	/**
	 * Same stored index as the thumbnail, but the offset is one per step. A stored 3 gives
	 * month_bg_01 plus 3.
	 */
	public static int loadBackgroundSetting(Context context, int monthIndex) {
		SharedPreferences settings = context.getSharedPreferences("Preference", MODE_PRIVATE);
		int background = R.drawable.month_bg_01;
		int bgIndex = settings.getInt(String.valueOf(monthIndex),0);
		return background+bgIndex;
    }
	
	/**
	 * Stores a zero-based background index under the month number as a string key; commit writes
	 * synchronously before the tile is redrawn.
	 */
	public static void setBackgroundSetting(Context context, int monthIndex, int bgIndex) {
	    SharedPreferences settings = context.getSharedPreferences("Preference", MODE_PRIVATE);
	    settings.edit().putInt(String.valueOf(monthIndex), bgIndex).commit();
	}
	
	/**
	 * Closes with RESULT_OK whether or not anything changed.
	 */
	public void backToLastActivity() {
		this.setResult(Activity.RESULT_OK);
		this.finish();
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore it; see selectBgMonth.
		outState.putInt("selectBgMonth", selectBgMonth);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// Any other key falls straight through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToLastActivity();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode==CALL_IN_APP){
        	// Both outcomes refresh the locks, because unlocking is read from the settings and the
        	// flag, not from the result code.
        	if(resultCode==Activity.RESULT_OK||resultCode==RESULT_CANCELED){
        		for(int i = 0; i < 12; i++){
        			if (CalendarSettings.getCalendar(this)) lock_background[i].setVisibility(View.GONE);
        			else if(BuySettings.openCalendarBg) lock_background[i].setVisibility(View.GONE);
        		}
        	}
        }
        else if(requestCode==CALL_CHANGE_BG){
        	if(resultCode==RESULT_OK){
        		// The switcher returns a one-based index, which is stored zero-based. A returned 4
        		// stores 3, and the thumbnail becomes base plus 6.
        		int newBgIndex = intent.getIntExtra("bgIndex", 1);
        		setBackgroundSetting(mContext, selectBgMonth, newBgIndex-1);
        		// Array slot is month minus one; selectBgMonth must still hold the tapped month
        		// here.
        		default_background[selectBgMonth-1].setImageResource(loadBackgroundSettingSmall(this, selectBgMonth));
        		default_background[selectBgMonth-1].postInvalidate();
        	}
        }else if(requestCode==SelectBackgroundActivity.CROP_IMAGE){
        	// No intent comes back when the crop produced nothing, so there is nothing to read.
        	if (intent == null) {
        		return;
        	}
			// The crop is asked for return-data, so the cropped bitmap arrives as the "data"
			// extra.
			Bitmap photo_temp = (Bitmap) intent.getParcelableExtra("data");
			if(photo_temp!=null){
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Bounds-only decoding fills options with the file's size without allocating
				// pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(pic_path, options);
				// Scales to exactly 480 by 198 without filtering. The source bitmap is recycled
				// right after, so it must not be used again.
				Bitmap photo_resize = Bitmap.createScaledBitmap(photo_temp, Photo_W, Photo_H, false);
				photo_temp.recycle();
				photo_temp=null;
				if(photo_resize!=null){
					ByteArrayOutputStream Bos=new ByteArrayOutputStream();
					photo_resize.compress(Bitmap.CompressFormat.PNG, 100, Bos);
					byte[] out = Bos.toByteArray();
				}
			}
		}else if(requestCode==SelectBackgroundActivity.CAMERA_IMAGE){
			// Runs the crop on the captured file whatever the result code.
			doCropPhoto(tmpPhotoFile);
		}
	}
	
	public void doCropPhoto(File f){
		try{
			// Asks the media scanner to index the file before handing it to the crop action.
			MediaScannerConnection.scanFile(this, new String[]{f.getAbsolutePath()}, new String[]{null}, null);
			Intent intent2 = new Intent("com.android.camera.action.CROP");
			intent2.setDataAndType(Uri.fromFile(f), "image/*");
			intent2.putExtra("crop", "true");
			intent2.putExtra("aspectX", Photo_W);
			intent2.putExtra("aspectY", Photo_H);
			intent2.putExtra("outputX", Photo_W);
			intent2.putExtra("outputY", Photo_H);
			// Makes the crop return the bitmap in the result intent; the CROP_IMAGE branch reads
			// it from there.
			intent2.putExtra("return-data", true);
			startActivityForResult(intent2, CROP_IMAGE);
		}catch (Exception e) {
			Toast.makeText(SelectBackgroundActivity.this, "照片存取失敗, 請重拍", Toast.LENGTH_LONG).show();
		}
	}
	
	 /**
	  * Opens the purchase screen for the calendar background item; its result, whatever the code,
	  * re-checks the locks.
	  */
	 public void goToInApp() {
	        Intent intent = new Intent();
	        intent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.inappv3.BuyActivity");
	        Bundle bundle = new Bundle();
	        bundle.putInt("show", CALL_IN_APP);
	        bundle.putString("buyItem", BuySettings.CALENDARBG_ITEM);
	        intent.putExtras(bundle);
	        startActivityForResult(intent,CALL_IN_APP);
	}
	
	 	/**
	 	 * Path decoded for bounds in the crop branch; it starts empty.
	 	 */
	 	String pic_path="";
	 	public final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 0x2;
	 	public final int CALL_GALLERY = 5;
}

/*
 * Lets the user turn a single stored password on or off, or change it, keeping it under the
 * "password" key in the "Preference" shared preferences. A radio group chooses lock on or off, and
 * its listener swaps which input rows are shown. Each swap rereads the preferences through
 * isExistPassword, which also refreshes oldPassWord. The save button checks the inputs against the
 * chosen mode and against whether a password existed when the screen opened, then writes or
 * removes the preference and closes. Input errors show a toast and leave the screen open.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714CalendarHD.R;

public class PasswordActivity extends Activity {
	public static final String DEBUG = "com.pritara.CalendarCore.settings.PasswordActivity";
	/**
	 * Set once in onCreate; the save handler branches on this value rather than rereading the
	 * preferences.
	 */
	boolean isHasExistPassWord = false;
	/**
	 * Overwritten by each isExistPassword call and null when none is stored. The save handler
	 * compares the typed old password against it.
	 */
	String oldPassWord = "";
	TextView oldPasswordTitle;
	EditText oldPasswordText,	new1PasswordText, new2PasswordText;
	TextView new1PasswordTitle,new2PasswordTitle;
	ImageView changePasswordView;
	ViewGroup oldPasswordView;
	RadioGroup passwordRadioGroup;
	ImageView backButton, saveButton;
	Context mContext;
	ViewGroup mLayout;
	/**
	 * Lets the first call to showOpenLockUI with no stored password pass silently; later such
	 * calls show the notice dialog.
	 */
	boolean firstEnter = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The larger layout is used when SystemSettings.checkW() returns true; both layouts must
		// define every view id looked up below.
		if(SystemSettings.checkW()){
			setContentView(R.layout.password_big);
		}else {
			setContentView(R.layout.password);
		}
		
		mContext = this;
		
		oldPasswordText = (EditText)findViewById(R.id.old_password_edit);
		oldPasswordView=(ViewGroup)findViewById(R.id.setting_old_password_view);
		oldPasswordTitle=(TextView)findViewById(R.id.old_password_title_bar);
		
		new1PasswordText = (EditText)findViewById(R.id.new_password_edit1);
		new1PasswordTitle = (TextView)findViewById(R.id.new_password_title1);
		new2PasswordText = (EditText)findViewById(R.id.new_password_edit2);
		new2PasswordTitle = (TextView)findViewById(R.id.new_password_title2);
		changePasswordView = (ImageView)findViewById(R.id.setting_change_title);
		oldPasswordText.setText("");
		new1PasswordText.setText("");
		new2PasswordText.setText("");
		// Also fills oldPassWord as a side effect of reading the preferences.
		isHasExistPassWord= isExistPassword();
		
		passwordRadioGroup = (RadioGroup)findViewById(R.id.password_radioGroup);
		passwordRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.lock_on){
					showOpenLockUI();
				}else {
					showCloseLockUI();
				}
			}
		});
		// check() fires the listener only when the checked button changes, so the matching show
		// method is also called directly to set the rows either way.
		if(isHasExistPassWord){
			passwordRadioGroup.check(R.id.lock_on);
			showOpenLockUI();
		}else {
			passwordRadioGroup.check(R.id.lock_off);
			showCloseLockUI();
		}
		backButton = (ImageView)findViewById(R.id.setting_back);
		backButton.setOnClickListener(mOnClickListener);
		
		saveButton = (ImageView)findViewById(R.id.setting_change_ok);
		saveButton.setOnClickListener(mOnClickListener);
		
		mLayout = (ViewGroup) findViewById(R.id.root_layout);
	}
	/**
	 * Turning the lock off needs the current password, so the old-password rows show only when one
	 * is stored; the new-password rows are always hidden here.
	 */
	public void showCloseLockUI(){
		if(isExistPassword()){
			changePasswordView.setVisibility(View.VISIBLE);
			oldPasswordText.setVisibility(View.VISIBLE);
			oldPasswordView.setVisibility(View.VISIBLE);
			oldPasswordTitle.setVisibility(View.VISIBLE);
		}else{
			changePasswordView.setVisibility(View.GONE);
			oldPasswordText.setVisibility(View.GONE);
			oldPasswordView.setVisibility(View.GONE);
			oldPasswordTitle.setVisibility(View.GONE);
		}
		
		//Hide other
		new1PasswordText.setVisibility(View.GONE);
		new2PasswordText.setVisibility(View.GONE);
		new1PasswordTitle.setVisibility(View.GONE);
		new2PasswordTitle.setVisibility(View.GONE);
	}
	public void showOpenLockUI(){
		if(isExistPassword()){
			oldPasswordText.setVisibility(View.VISIBLE);
			oldPasswordView.setVisibility(View.VISIBLE);
			oldPasswordTitle.setVisibility(View.VISIBLE);
		}else{
			oldPasswordText.setVisibility(View.GONE);
			oldPasswordView.setVisibility(View.GONE);
			oldPasswordTitle.setVisibility(View.GONE);
			if(firstEnter){
				firstEnter = false;
			}else{
				// The dialog's only button adds nothing beyond the default dismissal.
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.setting_password_keep));
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.create();
				builder.show();
			}
		}
		
		//Show others;
		changePasswordView.setVisibility(View.VISIBLE);
		new1PasswordText.setVisibility(View.VISIBLE);
		new2PasswordText.setVisibility(View.VISIBLE);
		new1PasswordTitle.setVisibility(View.VISIBLE);
		new2PasswordTitle.setVisibility(View.VISIBLE);
	}
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.setting_back:
				backToLastActivity();
				break;
			case R.id.setting_change_ok:
				// Four cases: lock on with a stored password changes it after checking the old
				// one; lock on without one saves the new pair; lock off with one deletes it after
				// checking; lock off without one just closes.
				if(passwordRadioGroup.getCheckedRadioButtonId() == R.id.lock_on)
				{
					if(isHasExistPassWord){
						String oldPassWordInput = oldPasswordText.getText().toString();
						if(oldPassWordInput.equals("")){
							Toast.makeText(mContext, R.string.setting_password_error_nullold, Toast.LENGTH_LONG).show();
						}else{
							if(oldPassWordInput.equals(oldPassWord)){
								String new1 = new1PasswordText.getText().toString();
								String new2 = new2PasswordText.getText().toString();
								if(new1.equals("") || new2.equals("")){
									Toast.makeText(mContext, R.string.setting_password_error_nullnew, Toast.LENGTH_LONG).show();
								}else{
									// The two new entries must match exactly, e.g. "abc" and "abc
									// " are rejected.
									if(new1.equals(new2)){
										updatePassword(new1);
										Toast.makeText(mContext, R.string.setting_new_password_update, Toast.LENGTH_LONG).show();
										backToLastActivity();
									}else{
										Toast.makeText(mContext, R.string.setting_password_error_new, Toast.LENGTH_LONG).show();
									}
								}
							}else{
								Toast.makeText(mContext, R.string.setting_password_error_old, Toast.LENGTH_LONG).show();
							}
							
						}
					}else{
						String new1 = new1PasswordText.getText().toString();
						String new2 = new2PasswordText.getText().toString();
						if(new1.equals("") || new2.equals("")){
							Toast.makeText(mContext, R.string.setting_password_error_nullnew, Toast.LENGTH_LONG).show();
						}else{
							if(new1.equals(new2)){
								saveNewPassword(new1);
								Toast.makeText(mContext, R.string.setting_new_password_ok, Toast.LENGTH_LONG).show();
								backToLastActivity();
							}else{
								Toast.makeText(mContext, R.string.setting_password_error_new, Toast.LENGTH_LONG).show();
							}
						}
					}
				}else {
					if(isHasExistPassWord){
						String oldPassWordInput = oldPasswordText.getText().toString();
						if(oldPassWordInput.equals("")){
							Toast.makeText(mContext, R.string.setting_password_error_nullold, Toast.LENGTH_LONG).show();
						}else{
							if(oldPassWordInput.equals(oldPassWord)){
								deletePassword();
								backToLastActivity();
							}else{
								Toast.makeText(mContext, R.string.setting_password_error_old, Toast.LENGTH_LONG).show();
							}
							
						}
					}else{
						backToLastActivity();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	private boolean isExistPassword(){
		SharedPreferences sharedPreferences = getSharedPreferences("Preference", Activity.MODE_PRIVATE);
		// A null default marks "no password", so a stored empty string would still count as
		// existing.
		oldPassWord = sharedPreferences.getString("password", null);
		return oldPassWord != null;
	}
	/**
	 * Same write as saveNewPassword; commit writes synchronously, before the activity finishes.
	 */
	private void updatePassword(String pw){
		SharedPreferences sharedPreferences = getSharedPreferences("Preference", Activity.MODE_PRIVATE);
		sharedPreferences.edit().putString("password", pw).commit();
	}
	private void saveNewPassword(String pw){
		SharedPreferences sharedPreferences = getSharedPreferences("Preference", Activity.MODE_PRIVATE);
		sharedPreferences.edit().putString("password", pw).commit();
	}
	private void deletePassword(){
		SharedPreferences sharedPreferences = getSharedPreferences("Preference", Activity.MODE_PRIVATE);
		// Putting null through the editor removes the key, so isExistPassword then returns false.
		sharedPreferences.edit().putString("password", null).commit();
	}
	public void backToLastActivity() {
		// Every exit through here reports RESULT_OK, including the back button and the lock-off
		// case with no password.
		setResult(RESULT_OK);
		finish();
	}
}

/*
 * Shows one free-text memo full screen and keeps it in shared preferences. onCreate picks a layout
 * by screen size, scales the editor's line spacing and top margin by the vertical zoom factor, and
 * then loads the stored text. The back button, the save button and the hardware back key all write
 * the text back. The delete button asks for confirmation before it empties the memo and saves it.
 */
package com.pritara.CalendarCore.quickmemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714CalendarHD.R;

public class QuickMemoActivity extends Activity {


	ViewGroup mLayout;
	Context mContext;
	EditText editText;
	ImageView backButton,clearButton,saveButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window calls come before setContentView, because a window feature cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN 
				,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SystemSettings.setCurrentWH(dm.widthPixels,dm.heightPixels);
		
		if(SystemSettings.checkW()){
			setContentView(R.layout.quick_memo_big);
		}else setContentView(R.layout.quick_memo);
		mLayout = (ViewGroup) findViewById(R.id.root_layout);
		mContext = this;
		
		editText = (EditText)findViewById(R.id.quickmemo_edit);
		// Extra line spacing is the dimension resource times the vertical zoom, truncated to an
		// int. For example, 10 px at zoom 1.5 gives 15, and the multiplier passed below is also
		// 1.5.
		int lspacing  = (int)( getResources().getDimension(R.dimen.quickmemo_edit_lineSpacingExtra)*SystemSettings.getZoomYSize() ) ;
		Log.d("xxxxxxxxxxxxxxxxxx,", "SystemSettings.getZoomYSize()" + SystemSettings.getZoomYSize() );
		editText.setLineSpacing(lspacing, 1*SystemSettings.getZoomYSize());
		
		// A width of exactly 320 or 480 keeps the layout's own top margin. Any other width gets
		// the top-padding dimension scaled by the vertical zoom.
		if( SystemSettings.getW()!=320 && SystemSettings.getW() !=480){
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)editText.getLayoutParams();
			lp.topMargin =(int)( getResources().getDimension(R.dimen.quickmemo_edit_paddingTop)*SystemSettings.getZoomYSize() );
			editText.setLayoutParams(lp);
		}
		
		backButton = (ImageView)findViewById(R.id.quickmemo_back);
		clearButton = (ImageView)findViewById(R.id.quickmemo_delete);
		saveButton = (ImageView)findViewById(R.id.quickmemo_save);
		
		backButton.setOnClickListener(mOnClickListener);
		clearButton.setOnClickListener(mOnClickListener);
		saveButton.setOnClickListener(mOnClickListener);
		
		// loadQuickMemo writes into editText, so it runs only after the view has been found.
		loadQuickMemo();
		
		BuySettings.loadDB(this);
	}

	/**
	 * One listener serves all three buttons and branches on the view id. Back saves before
	 * finishing so the typed text is kept.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.quickmemo_back){
				saveQuickMemo();
				backToLastActivity();
			}else if(v.getId()==R.id.quickmemo_delete){
				showDeleteAlertDialog(mContext);
			}else if(v.getId()==R.id.quickmemo_save){
				saveQuickMemo();
			}
		}
	};
	
	/**
	 * Cancel only dismisses the dialog; only OK clears the memo.
	 */
	public void showDeleteAlertDialog(Context context){
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setTitle(R.string.delete_title);
		ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
			public void onClick( DialogInterface dialog, int which){
				clearQuickMemo();
			}
		});
		ad.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			public void onClick( DialogInterface dialog, int which){
			}
		});
		ad.create();
		ad.show();
	}
	
	private void saveQuickMemo(){
		String str = editText.getText().toString();
		// Text is kept under the key "content" in the "Preference" file in private mode (0).
		// commit writes synchronously, so the value is stored before backToLastActivity finishes
		// the activity.
		SharedPreferences settings = getSharedPreferences("Preference", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("content", str);
		editor.commit();
	}
	
	private void loadQuickMemo(){
		SharedPreferences settings = getSharedPreferences("Preference", 0);
		String str = settings.getString("content", "");
		editText.setText(str);
	}
	
	private void clearQuickMemo(){
		// Clearing also saves, so the stored memo becomes the empty string instead of keeping the
		// old text.
		editText.setText("");
		saveQuickMemo();
	}
	
	/**
	 * Hardware back saves and finishes like the back button. Every key, handled or not, reports
	 * true after super.onKeyDown has run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	super.onKeyDown(keyCode, event);
        switch (keyCode) {

        case KeyEvent.KEYCODE_BACK:
        	saveQuickMemo();
			backToLastActivity();
            break;

        default:
            break;
		}
        return true;
    }
	
	public void backToLastActivity(){
		// RESULT_OK goes back to the caller whether or not the text changed.
		setResult(Activity.RESULT_OK);
		finish();
	}
}

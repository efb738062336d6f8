/*
 * Runs a full-screen drawing screen for making a sticker: onCreate sizes and places the
 * DiyDrawView from dimension resources and wires every toolbar control to one shared click
 * listener, and the size slider also gets a touch listener. Pen colour, pen size and pen-or-eraser
 * mode live in fields that the listeners and the two picker dialogs update and push into the view.
 * Saving draws the view into a bitmap, shrinks it to icon size, writes it as a PNG file and then
 * copies that file into the "store_image" database table. Every exit goes through
 * backToLastActivity, which frees the view's image and reports RESULT_SAVE or RESULT_OK to the
 * caller.
 */
package com.pritara.CalendarCore.diy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.P714CalendarHD.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiyStickerActivity extends Activity{

	/**
	 * Set to this activity in onCreate; the save, storage and slider code read resources and paths
	 * through it.
	 */
	Context mContext;			
	final public int CALL_DIY_STICKER = 1;
		
	public static final int RESULT_SAVE = 1;
	
	/**
	 * Plain image buttons that act only on click; pen and eraser below are CheckBoxes so they can
	 * show which drawing mode is active.
	 */
	ImageView backButton, colorButton, undoButton, saveButton, newButton;
	CheckBox penButton, eraserButton;
	ImageView shapeButton, sizeButton;
	ViewGroup mLayout;
	DiyDrawView diyView;

	ColorPickerDialog shapePickerDlg;
	/**
	 * Touch point inside the size knob, recorded on ACTION_DOWN and used as the reference for each
	 * drag step.
	 */
	int tmpX, tmpY;
	/**
	 * Decides the result code in backToLastActivity; the save button sets it, and only the
	 * exception paths in saveToSDCard clear it.
	 */
	boolean SAVED_ICON = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// checkW picks the large layout; the same test later picks the large icon size, slider
		// width and picker layouts, so all of them stay consistent.
		if(SystemSettings.checkW())
			setContentView(R.layout.diy_sticker_big);
		else 
			setContentView(R.layout.diy_sticker);
		
		mContext = this;			
		
		backButton = (ImageView)findViewById(R.id.diy_back_button);
		penButton = (CheckBox) findViewById(R.id.diy_pen_button);
		eraserButton = (CheckBox)findViewById(R.id.diy_eraser_button);		
		colorButton = (ImageView)findViewById(R.id.diy_color_button);
		undoButton = (ImageView)findViewById(R.id.diy_undo_button);
		saveButton = (ImageView)findViewById(R.id.diy_save_button);
		shapeButton = (ImageView)findViewById(R.id.diy_shape_button);
		sizeButton = (ImageView)findViewById(R.id.diy_size_button);
		sizeButton.setOnClickListener(mOnClickListener);
		sizeButton.setOnTouchListener(mOnTouchListener);
		newButton = (ImageView)findViewById(R.id.diy_new_button);		
		
		diyView = (DiyDrawView)findViewById(R.id.drawingSurface);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);		
		// The screen size is stored before the zoom factors are read, since those factors are
		// taken from SystemSettings right after.
		SystemSettings.setCurrentWH(dm.widthPixels, dm.heightPixels);
		float xZoom = SystemSettings.getZoomXSize();
		float yZoom = SystemSettings.getZoomYSize();
		// On a 320x480 screen the dimension values are used as they are, with no scaling.
		if (SystemSettings.getW() == 320 && SystemSettings.getH() == 480 ) {
			xZoom = 1;
			yZoom = 1;
		}
		
		// Each base dimension is multiplied by its axis zoom; for example, a base width of 200
		// with xZoom 1.5 gives a drawing area 300 pixels wide.
		int xPos = (int) (getResources().getDimension(R.dimen.diy_draw_x)*xZoom);
		int yPos = (int) (getResources().getDimension(R.dimen.diy_draw_y)*yZoom);
		int wSize = (int) (getResources().getDimension(R.dimen.diy_draw_w)*xZoom);
		int hSize = (int) (getResources().getDimension(R.dimen.diy_draw_h)*yZoom);		
		RelativeLayout.LayoutParams drawlp = (RelativeLayout.LayoutParams)diyView.getLayoutParams();
		drawlp.leftMargin = xPos;
		drawlp.topMargin = yPos;
		drawlp.width = wSize;
		drawlp.height = hSize;
		diyView.setLayoutParams(drawlp);		
		
		// PenMode, PenSize and selectColor are declared below this method, but field initialisers
		// run when the object is built, so red and size 5 are already set here.
		diyView.setColor(selectColor);
		diyView.setSize(PenSize);
		
		backButton.setOnClickListener(mOnClickListener);
		penButton.setOnClickListener(mOnClickListener);
		eraserButton.setOnClickListener(mOnClickListener);
		colorButton.setOnClickListener(mOnClickListener);
		undoButton.setOnClickListener(mOnClickListener);
		saveButton.setOnClickListener(mOnClickListener);
		shapeButton.setOnClickListener(mOnClickListener);
		newButton.setOnClickListener(mOnClickListener);

		// The two mode checkboxes always show opposite states, so exactly one is ticked.
		penButton.setChecked(PenMode);
		eraserButton.setChecked(!PenMode);
		// The view is reset through undo and redrawn before the user sees it.
		diyView.undo();
		diyView.postInvalidate();
		
		mLayout = (ViewGroup)findViewById(R.id.root_layout);
		// Purchase state is loaded here so the save button can check BuySettings.openDiySticker.
		BuySettings.loadDB(this);
		
	}

	boolean PenMode = true;
    private Paint currentPaint;  
    int PenSize = 5;
    int selectColor = Color.RED;

    /**
     * Saves the drawing as a timestamped PNG. On API 29+ it goes to app-specific external storage,
     * otherwise to the pritara folder on external storage. storeImage rebuilds this path and must
     * match it.
     */
    public void saveToSDCard() {    	    	
    	String strFileName = "usersticker_" + System.currentTimeMillis();
    	
    	File saveFile;
    	if (Build.VERSION.SDK_INT >= 29) {
    		File path = mContext.getExternalFilesDir(null);
    		saveFile = new File(path, strFileName + ".png");
    	} else {
    		String dirPath = Environment.getExternalStorageDirectory().toString();
    		saveFile = new File(dirPath + "/pritara/", strFileName + ".png");
    	}
		
		FileOutputStream out; 		
	
		try {
			out = new FileOutputStream(saveFile);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						
			Bitmap scaleBitmap = null;			
			
			// The capture uses the unscaled dimension values, not the zoomed size set on the view
			// in onCreate.
			int width = (int)mContext.getResources().getDimension(R.dimen.diy_draw_w);
			int height = (int)mContext.getResources().getDimension(R.dimen.diy_draw_h);
			int icon_width = 0, icon_height = 0;
			if(SystemSettings.checkW()){
				icon_width = (int)mContext.getResources().getDimension(R.dimen.diy_icon_w_big);
				icon_height = (int)mContext.getResources().getDimension(R.dimen.diy_icon_h_big);
			}
			else{
				icon_width = (int)mContext.getResources().getDimension(R.dimen.diy_icon_w);
				icon_height = (int)mContext.getResources().getDimension(R.dimen.diy_icon_h);
			}			

			Bitmap saveimg = diyView.getBitmapFromView(0,0,width,height);
			
			// If no bitmap can be captured, the empty file just created is closed and deleted, so
			// no zero-byte sticker is left on disk.
			if (saveimg == null) {
					Toast.makeText(this, R.string.diy_save_error, Toast.LENGTH_LONG).show();
					out.close();
					saveFile.delete();
					return;
				} 
				else {
					// The drawing is shrunk to the icon size with filtering, so the saved PNG
					// holds the icon and not the full canvas.
					scaleBitmap = Bitmap.createScaledBitmap(saveimg, icon_width, icon_height,true);				
				}													
				
			if (scaleBitmap != null) {
				// The same scaled bitmap is written twice, to the file and to an in-memory buffer;
				// the buffer is passed to storeImage.
				scaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				
				scaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);				
			}						
				
			out.flush();
			out.close();			
						
			// Both bitmaps are recycled only after compression has finished, because recycled
			// bitmaps cannot be drawn or compressed.
			if(saveimg != null)
				saveimg.recycle();
			
			if(scaleBitmap != null)
				scaleBitmap.recycle();
		    		    	
			// Only the bare file name, without ".png", is passed on; storeImage adds the extension
			// and the folder again and uses the name as the database title.
			storeImage(strFileName, byteArrayOutputStream.toByteArray());
			
		} catch (FileNotFoundException e) {		
			e.printStackTrace();
			// A failure reports an error and resets SAVED_ICON, so the caller gets RESULT_OK
			// instead of RESULT_SAVE.
			SAVED_ICON = false;
			Toast.makeText(this, R.string.diy_save_error, Toast.LENGTH_LONG).show();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			SAVED_ICON = false;
			Toast.makeText(this, R.string.diy_save_error, Toast.LENGTH_LONG).show();
			return;
		}
		
		Toast.makeText(this, R.string.diy_sticker_save, Toast.LENGTH_LONG).show();
    }

    /**
     * Copies a saved PNG into the "store_image" table under its title. The file path is rebuilt
     * the same way saveToSDCard builds it, and the stored bytes are read back from that file, so
     * the file must already be written and closed. imageByte is only checked for null.
     */
    public void storeImage(String title, byte[] imageByte) {
		if (imageByte == null)
			return;
		DatabaseHelper dbHelper = new DatabaseHelper(mContext, null, null, 1);

		dbHelper.setTable("store_image");
		// The table is created before the save, so the first save works on a fresh database.
		dbHelper.createTable();

		File imageFile;
		if (Build.VERSION.SDK_INT >= 29) {
    		File path = mContext.getExternalFilesDir(null);
    		imageFile = new File(path, title + ".png");
    	} else {
    		String path = Environment.getExternalStorageDirectory().toString() + "/pritara/";
    		imageFile = new File(path, title + ".png");		
    	}
		// The buffer is sized from the file length; a missing file has length 0, so an empty array
		// is still handed to saveImage after the exception is printed.
		byte[] imgBuff = new byte[(int) imageFile.length()];

		try {

			// convert file into array of bytes
			FileInputStream fileInputStream = null;
			fileInputStream = new FileInputStream(imageFile);
			try {
				fileInputStream.read(imgBuff);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		dbHelper.saveImage(title, imgBuff);

		// The helper is created for each call and closed here, after the single insert.
		dbHelper.close();
	}
	
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {  
         
        @Override  
        public void onClick(View v) {  
        	 // Buttons are matched by view id, so one listener instance serves the whole toolbar.
        	 if (v.getId() == R.id.diy_back_button) {     
        		 backToLastActivity();
        	 }
        	 else if (v.getId() == R.id.diy_pen_button) {     
        		 // Pen and eraser both set PenMode, tick one box and untick the other, and then
        		 // switch the drawing view's mode.
        		 PenMode = true;
        		 penButton.setChecked(PenMode);
        		 eraserButton.setChecked(!PenMode);
        		 diyView.setPenMode(DiyDrawView.PEN_MODE);
        	 }        	        	 
        	 else if (v.getId() == R.id.diy_color_button) {     
        		 colorPickerShow();        		 
        	 }
        	 else if (v.getId() == R.id.diy_undo_button) {     
        		 diyView.undo();
        		 diyView.postInvalidate();
        	 }
        	 else if (v.getId() == R.id.diy_save_button) {     
        		 // SAVED_ICON is set before any branch, so even the purchase branch below ends
        		 // with RESULT_SAVE.
        		 SAVED_ICON = true;
        		 // Saving has no limit when CalendarSettings.getCalendar is true or the DIY
        		 // sticker item has been bought.
        		 if(CalendarSettings.getCalendar(mContext) || BuySettings.openDiySticker){
        			 saveToSDCard();
        			 backToLastActivity();
        		 }else{        			 
        			 // without the purchase only 8 stickers can be stored
        			 if(StickerBookActivity.getDBSticker(mContext).size() >= 8){
        				 // With 8 or more stored stickers, nothing is saved: the purchase screen
        				 // opens and this screen closes.
        				 goToInApp();
        				 backToLastActivity();
        			 }
        			 else{
        				 saveToSDCard();
        				 backToLastActivity();
        			 }
        		 }
        	 }
        	 else if (v.getId() == R.id.diy_eraser_button) {     
        		 PenMode = false;
        		 penButton.setChecked(PenMode);
        		 eraserButton.setChecked(!PenMode);
        		 diyView.setPenMode(DiyDrawView.ERASER_MODE);
        	 }
        	 else if (v.getId() == R.id.diy_shape_button) {     
        		 shapePickerShow();        		
        	 }
        	 else if (v.getId() == R.id.diy_new_button) {    
        		// "New" clears the stored paths first and then builds a fresh canvas, and the
        		// redraw shows the empty result.
        		diyView.clearPath();
        		diyView.createNew();
        		diyView.postInvalidate();
        	 }
        }
    };
    
    /**
     * Turns the size knob into a horizontal slider and sets the pen size from its final position.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {         
        @Override  
        public boolean onTouch(View v, MotionEvent event) {  
        	// The slider track width depends on the screen class, the same way the layout does.
        	int linebar_w = (int) mContext.getResources().getDimension(R.dimen.diy_sizebar_w);        	
        	if (SystemSettings.checkW()) {
        		linebar_w = (int) mContext.getResources().getDimension(R.dimen.diy_sizebar_w_big);
        	}
        	
        	// 여기에서 현재 터치되어 있는 View가 어떤것인가를 판별한다. 
            // 현재 View가 이미지 버튼이기 때문에..                                            
            final int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();  
            // The knob's left margin is kept between sizebar_left and sizebar_left plus the track
            // width.
            int sizebar_left = (int) mContext.getResources().getDimension(R.dimen.diy_sizebar2_x);
            
        	if (v.getId() == R.id.diy_size_button) {  
	            switch (action) {
	            case MotionEvent.ACTION_DOWN:   //동그라미를 터치한 경우
	                    tmpX = x;
	                    tmpY = y;
	                    break;
	            case MotionEvent.ACTION_MOVE:  //동그라미를 이동하는 경우
	                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
	                    // getX is measured from the knob, and the knob moves with the finger, so x
	                    // minus the first touch point is only the movement since the last step.
	                    layoutParams.leftMargin = layoutParams.leftMargin + (x - tmpX);
	                    layoutParams.topMargin = layoutParams.topMargin;
	                    
	                    if ((layoutParams.leftMargin) > sizebar_left + linebar_w) {
	                        layoutParams.leftMargin = sizebar_left + linebar_w;
	                    }
	                    if ((layoutParams.leftMargin) < sizebar_left) {
	                        layoutParams.leftMargin = sizebar_left;
	                    }                    
	                    // While dragging, the size passed on is still the old PenSize; the new
	                    // size is worked out only on release.
	                    diyView.setSize(PenSize);	                    
                        
	                    sizeButton.setLayoutParams(layoutParams);
	                    sizeButton.postInvalidate();
	                    break;
	            case MotionEvent.ACTION_UP:
	                    layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
	                    layoutParams.leftMargin = layoutParams.leftMargin + (x - tmpX);
	                    layoutParams.topMargin = layoutParams.topMargin;	                    
	                    
	                    if ((layoutParams.leftMargin) > sizebar_left + linebar_w) {
	                        layoutParams.leftMargin = sizebar_left + linebar_w;
	                    }
	                    if ((layoutParams.leftMargin) < sizebar_left) {
	                        layoutParams.leftMargin = sizebar_left;
	                    }
	                    
	                    // Each 20 pixels of offset adds 1 to the size from a minimum of 5: offset
	                    // 0 gives 5, offset 100 gives 10, and offset 39 gives 6 because of integer
	                    // division.
	                    PenSize = (layoutParams.leftMargin - sizebar_left)/20 + 5;	                    
	                    Log.d("xxxxxxx", "a:"+ (layoutParams.leftMargin - sizebar_left));
	                    diyView.setSize(PenSize);	                    
                        
	                    sizeButton.setLayoutParams(layoutParams);
	                    sizeButton.postInvalidate();
	                    
	                    tmpX = x;
	                    tmpY = y;
	                   break;
	            }
        	}
        	
                // Returning false passes every event on to the view's own handling, so the click
                // listener on the size button still gets its callbacks.
                return false;                    
        }  	
          
    };
        
    /**
     * Opens the colour dialog starting from the current colour; only colorChanged is used, and it
     * stores the colour and sends it to the view.
     */
    public void colorPickerShow() {    	
    	final ColorPickerDialog pickerDlg = new ColorPickerDialog(this, new ColorPickerDialog.OnColorChangedListener() {
    		
    		@Override
			public void colorChanged(int color) {
				selectColor = color;				      
		    	diyView.setColor(selectColor);
			}



			@Override
			public void ShapeColorChanged(int color) {				
				
			}

			@Override
			public void ShapeChanged(int shape, int selection) {
				
			}

    	} , selectColor);
    	pickerDlg.getWindow();
    	// requestWindowFeature has to come before setContentView, because a Dialog rejects it once
    	// content has been set.
    	pickerDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	pickerDlg.getWindow().setBackgroundDrawableResource(R.drawable.diy_board);
    	if(SystemSettings.checkW())
    		pickerDlg.setContentView(R.layout.color_picker_big);
    	else 
    		pickerDlg.setContentView(R.layout.color_picker);
    	
    	// setColorPickView is called only after the layout has been chosen and set.
    	pickerDlg.setColorPickView();
			pickerDlg.show();
    }
        
    /**
     * Opens the same dialog class as a shape picker; only ShapeChanged is used, and it passes the
     * chosen shape and selection to the view to paste and redraw.
     */
    public void shapePickerShow() {    	
    	
    	final ColorPickerDialog pickerDlg = new ColorPickerDialog(this, new ColorPickerDialog.OnColorChangedListener() {
    		
    		@Override    		
			public void colorChanged(int color) {								
				
			}

			@Override
			public void ShapeColorChanged(int color) {				
				
			}

			@Override
			public void ShapeChanged(int shape, int selection) {							
				diyView.setPasteBitmap(shape, selection);
				diyView.postInvalidate();
			}

    	} , 0);
    	pickerDlg.getWindow();
    	pickerDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	pickerDlg.getWindow().setBackgroundDrawableResource(R.drawable.diy_board);    	
    	if(SystemSettings.checkW())
    		pickerDlg.setContentView(R.layout.shape_picker_big);
    	else 
    		pickerDlg.setContentView(R.layout.shape_picker);
    	
    	pickerDlg.setColorPickView();
    	// Unlike the colour picker, this one also calls setGridView after setColorPickView.
    	pickerDlg.setGridView();
    	pickerDlg.show();
    }
    
     
    /**
     * Every exit from this screen goes through here: the view's image is released before finish,
     * and the result code follows SAVED_ICON.
     */
    public void backToLastActivity() {
    	diyView.releaseImage();
    	
    	if(SAVED_ICON){
    		setResult(RESULT_SAVE);
    	}
    	else
    		setResult(RESULT_OK);
    	finish();
    }
    
    /**
     * Opens the purchase activity by explicit package and class name, with the DIY sticker item as
     * "buyItem" and "show" set to 0; the save path then finishes this screen.
     */
    public void goToInApp() {
    	Intent intent = new Intent();
    	intent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.inappv3.BuyActivity");
		Bundle bundle = new Bundle();
		bundle.putInt("show", 0);
		bundle.putString("buyItem", BuySettings.DIYSTICKER_ITEM);
		intent.putExtras(bundle);
		startActivity(intent);
    }
}

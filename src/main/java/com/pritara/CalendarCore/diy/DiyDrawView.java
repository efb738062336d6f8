/*
 * Provides a finger-drawing surface: strokes are painted into an offscreen bitmap over a centered,
 * tinted shape image, and each finished stroke is recorded in a CommandManager for undo. Touch
 * events flow through touch_start, touch_move and touch_up, which share mX, mY and
 * currentDrawingPath and draw into mCanvas, the canvas bound to mBitmap. Undo rebuilds mBitmap
 * blank and replays the remaining strokes, so mCanvas must stay bound to the current mBitmap.
 * Sizes come from dimension resources scaled by the SystemSettings zoom factors, and bitmaps are
 * recycled explicitly only below Jelly Bean.
 */
package com.pritara.CalendarCore.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714CalendarHD.R;

public class DiyDrawView extends View {
	public static int PEN_MODE = 1;
	/**
	 * Left at the int default 0, so setPenMode(0) selects the eraser and setPenMode(1) the pen.
	 */
	public static int ERASER_MODE;
	
	private Bitmap mBitmap;		//picture
	private Bitmap mpasteBitmap;
	private Bitmap mWorkBackground;
    private Canvas  mCanvas;
    private Path    mPath;
    private Paint   mPaint;

	/**
	 * Start values only; the constructor replaces all six, and the two offsets, with scaled
	 * dimension resources.
	 */
	int width = 480, height = 486;
	int cut_x = 52, cut_y = 30, cut_width = 410, cut_height = 410;    

	boolean eraserMode = false;

    private Paint mpasteBitmapPaint;
    private Paint mBitmapPaint;
    
    int offset_x = 0, offset_y = 0;
    float zoom_x = SystemSettings.getZoomXSize();
    float zoom_y = SystemSettings.getZoomYSize();
    
    public DiyDrawView(Context context, AttributeSet attrs){
		super(context, attrs);

		zoom_x = SystemSettings.getZoomXSize();
		zoom_y = SystemSettings.getZoomYSize();
		// A 320x480 screen uses the resource dimensions unscaled; elsewhere, for example, a
		// 300-pixel dimension with zoom_x 1.5 becomes a width of 450 after the int cast.
		if (SystemSettings.getW() == 320 && SystemSettings.getH() == 480) {
			zoom_x = 1;
			zoom_y = 1;
		}
		
        width     = (int) (context.getResources().getDimension(R.dimen.diy_draw_w) * zoom_x);
        height    = (int) (context.getResources().getDimension(R.dimen.diy_draw_h) * zoom_y);
        cut_x     = (int) (context.getResources().getDimension(R.dimen.diy_cut_x) * zoom_x);
        cut_y     = (int) (context.getResources().getDimension(R.dimen.diy_cut_y) * zoom_y);
        cut_width = (int) (context.getResources().getDimension(R.dimen.diy_cut_w) * zoom_x);
        cut_height = (int) (context.getResources().getDimension(R.dimen.diy_cut_h) * zoom_y);  
        offset_x = (int) (context.getResources().getDimension(R.dimen.diy_offset_x) * zoom_x);
        offset_y = (int) (context.getResources().getDimension(R.dimen.diy_offset_y) * zoom_y);
		
        commandManager = new CommandManager();
        
        Bitmap mTempWorkBackground = BitmapFactory.decodeResource(getResources(),
			R.drawable.diy_bg);
    	mWorkBackground = Bitmap.createScaledBitmap(mTempWorkBackground, width, height, true);
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
    		mTempWorkBackground.recycle();

        mPaint = new Paint(Paint.DITHER_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(12);
        
        // On OutOfMemoryError it collects garbage and tries once more; if that also fails the
        // bitmaps stay null, mCanvas gets no bitmap and onDraw skips them.
        try {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mpasteBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			System.gc();
			try {
				mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				mpasteBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e1) {
				
			}
		}
        mCanvas = mBitmap != null ? new Canvas(mBitmap) : new Canvas();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mpasteBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setDither(true);
        mBitmapPaint.setColor(Color.RED);
        mBitmapPaint.setStyle(Paint.Style.STROKE);
        mBitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        mBitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        mBitmapPaint.setStrokeWidth(12);
        mpasteBitmapPaint.setAntiAlias(true);
        mpasteBitmapPaint.setDither(true);
        mpasteBitmapPaint.setColor(Color.RED);
        mpasteBitmapPaint.setStyle(Paint.Style.STROKE);
        mpasteBitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        mpasteBitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        mBitmapPaint.setStrokeWidth(12);
	}
    
    /**
     * Loads the resource one id past the grid shape at index resId, so index 3 reads diy_shape1 +
     * 7, scales it by the zoom factors, and tints it with color through SRC_ATOP, which recolors
     * only its opaque pixels.
     */
    public void setPasteBitmap(int resId, int color){
    	Bitmap mTemp = BitmapFactory.decodeResource(getResources(),
    		resId*2+R.drawable.diy_shape1+1);
    	
    	mpasteBitmap = Bitmap.createScaledBitmap(mTemp, (int) (mTemp.getWidth() * zoom_x), (int) (mTemp.getHeight() * zoom_y), true);
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
    		mTemp.recycle();
    	
    	
    	PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mpasteBitmapPaint.setColorFilter(filter);
    }
    
    
    /**
     * Switches between pen and eraser.
     * 
     * @param mode
     */
	public void setPenMode(int mode) {		
		// Clearing the xfermode first means any value other than the two constants leaves a normal
		// pen with eraserMode unchanged; CLEAR makes strokes wipe mBitmap to transparent, exposing
		// the shape image drawn beneath it.
		mPaint.setXfermode(null);
		if(mode == ERASER_MODE)
		{
			eraserMode = true;
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		else if(mode == PEN_MODE){
			mPaint.setXfermode(null);
			eraserMode = false;
			
			int color = mPaint.getColor();
			setColor(color);
		}
	}
    
    public void setColor(int color){
    	mPaint.setColor(color);
    }
    
    public void setSize(int size){
    	mPaint.setStrokeWidth(size);
    }
    
    /**
     * Replaces mBitmap with a blank bitmap of the same size and rebinds mCanvas to it; undo relies
     * on this to clear the picture before replaying strokes.
     */
    public void redoNew(){
    	if(mBitmap != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
    		mBitmap.recycle();
    		mBitmap = null;
    	}
    	
    	try {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				System.gc();
			try {
				mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e1) {
				
			}
		}
        
        mCanvas.setBitmap(mBitmap);
    }

    /**
     * Unlike redoNew, this also resets the paste bitmap to a blank one and does not retry on
     * OutOfMemoryError.
     */
    public void createNew(){
    	if(mBitmap != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
    		mBitmap.recycle();
    	
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if(mpasteBitmap != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        	mpasteBitmap.recycle();
        mpasteBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(mBitmap);
    }
    

	/**
	 * Crops the view's drawing cache to the cut_x, cut_y, cut_width, cut_height rectangle,
	 * retrying once after garbage collection on OutOfMemoryError and returning null if both
	 * attempts fail.
	 */
	public Bitmap getBitmapFromView(int x, int y, int width, int height) {
		postInvalidate();
		getDrawingCache();
		Bitmap screenShotbmp = null;
		try {
			setDrawingCacheEnabled(true);		
			screenShotbmp = Bitmap.createBitmap(getDrawingCache(), cut_x, cut_y, cut_width, cut_height);	        
			setDrawingCacheEnabled(false);
		} catch (OutOfMemoryError e) {
			System.gc();
			try {
				setDrawingCacheEnabled(true);		
				screenShotbmp = Bitmap.createBitmap(getDrawingCache(), cut_x, cut_y, cut_width, cut_height);	        
				setDrawingCacheEnabled(false);
			} catch (OutOfMemoryError e1) {
			}
		}

		return screenShotbmp;
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
 
    @Override
    protected void onDraw(Canvas canvas) {
    	// The shape image is drawn first so strokes in mBitmap sit on top; it is centered with the
    	// offsets, e.g. width 480, image width 200 and offset_x 0 give x = 140.
    	if(mpasteBitmap != null)
    		canvas.drawBitmap(mpasteBitmap, (width - mpasteBitmap.getWidth() + offset_x)/2, (height - mpasteBitmap.getHeight() + offset_y) / 2, mpasteBitmapPaint);
    	
    	if(mBitmap != null)
    		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        
        
    }
    
    /** UNDO */
    private CommandManager commandManager;    

    /* touch effect */
    private static final float TOUCH_TOLERANCE = 4;
    private float mX, mY;
    private DrawingPath currentDrawingPath;
    
    private void touch_start(float x, float y) {
        // Each stroke keeps its own copy of mPaint, so later setColor, setSize or setPenMode calls
        // do not alter the paint stored with this stroke.
        currentDrawingPath = new DrawingPath(); 
        currentDrawingPath.canvas=mCanvas;
        currentDrawingPath.paint=new Paint(mPaint); 
        currentDrawingPath.path=new Path();
        currentDrawingPath.path.reset();
        currentDrawingPath.path.moveTo(x, y);
        mX = x;
        mY = y;
    }
    
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        // Moves under TOUCH_TOLERANCE on both axes are skipped without updating mX and mY;
        // otherwise the curve ends at the midpoint, e.g. previous x 10 and new x 20 end at 15,
        // which smooths the line.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
        	currentDrawingPath.path.quadTo( mX, mY, ( x + mX) / 2, ( y + mY) / 2);
            mX = x;
            mY = y;
            // The whole path so far is redrawn on every accepted move, directly into mBitmap.
            mCanvas.drawPath( currentDrawingPath.path,  mPaint);
        }
    }
    
    private void touch_up() {   
    	// Ends the path at the last accepted point and hands the stroke to the command manager;
    	// this needs touch_start to have run first so currentDrawingPath is set.
    	currentDrawingPath.path.lineTo(mX, mY);
        mCanvas.drawPath(currentDrawingPath.path, mPaint);
        addDrawingPath(currentDrawingPath);
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
       
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }
        // Returning true keeps the gesture's MOVE and UP events coming to this view.
        return true;
    }    
	
////////////////////undo, redo
    public void clearPath() {
        commandManager.clearAll();
    }
    
    public void addDrawingPath(DrawingPath drawingPath){
    	commandManager.addCommand(drawingPath);
    }
    
    public boolean hasMoreRedo(){
    	return commandManager.hasMoreRedo();
    }
    
    /**
     * redo only one
     */
    public void redo() {
        commandManager.redo();
    }
    
    /**
     * undo only one
     */
	public void undo() {
		// Undo clears to a blank bitmap and then replays every stroke still held by the command
		// manager onto mCanvas, so its cost grows with the number of strokes.
		redoNew();
		commandManager.undo();
		commandManager.executeAll(mCanvas);
	}
	
	public boolean hasMoreUndo() {
		return commandManager.hasMoreUndo();
	}
    
	public void releaseImage() {
		// Frees and nulls all three bitmaps; onDraw then draws nothing until new bitmaps are
		// created.
		if(mBitmap != null){
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				mBitmap.recycle();
			mBitmap = null;
		}
		if(mpasteBitmap != null){
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				mpasteBitmap.recycle();
			mpasteBitmap = null;
		}
		if(mWorkBackground != null){
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				mWorkBackground.recycle();
			mWorkBackground = null;
		}
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			System.gc();
	}
}

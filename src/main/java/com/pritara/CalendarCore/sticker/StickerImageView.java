/*
 * An ImageView that paints its own bitmap instead of the usual drawable. setImageBitmap stores it,
 * and onDraw paints it at the origin, then an optional white frame and, outside edit mode, a
 * centered caption, both rotated about the bitmap center. One Paint serves the bitmap, frame and
 * caption. Once a frame is drawn, that paint stays white until setTextColor runs again. The other
 * fields only hold sticker state for callers.
 */
package com.pritara.CalendarCore.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.IOException;

public class StickerImageView extends ImageView {

	private Context mContext = null;
	private Bitmap drawBitmap = null;
	/**
	 * Both constructors set this up as red, 20-pixel, anti-aliased sans-serif; setTextColor and
	 * setTextSize change it later.
	 */
	private Paint mPaint = new Paint();
    private Uri imgURI;
    private float degrees;
    private float zoom;
    private String selectYear;
    private int ID = -1;
    private String mText = "";
    private String stickerIndex;    //貼圖檔Index ID
    private int textColor;
    private int textSize;
    private boolean isTextSticker = false;
    private boolean edit = false;
    private boolean isSelect = false;
    private boolean isRect = false; //碰撞檢測框

	public StickerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
        mPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.RED);
		mPaint.setTextSize(20);
	}

    public StickerImageView(Context context) {
        super(context);
        mContext = context;
        mPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        mPaint.setTextSize(20);
    }

    int maxTextLength=0;
    /**
     * Estimates how many characters fit across the bitmap: its width divided, truncating, by the
     * width of one CJK character in the current paint. A 300-pixel bitmap and a 25-pixel glyph
     * give 12. A bitmap must already be set.
     */
    public int getMaxLength(){
        Rect bounds = new Rect();
        mPaint.getTextBounds("熊" , 0, 1, bounds);
        int len = bounds.width();
        maxTextLength = drawBitmap.getWidth() / len ;
        return maxTextLength;
    }

	/**
	 * Frame stickers have no source image, so a blank 10×10 bitmap is returned instead of loading
	 * imgURI through the content resolver.
	 */
	public Bitmap getOrignImageBitmap() throws FileNotFoundException, IOException{
		Bitmap returnBitmap = null;
		if(! isRect)
			returnBitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), this.imgURI);
		else{
			returnBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		}
		return returnBitmap;
	}

	public void releaseImage(){
		// Acts only below API 16; on later versions the bitmap reference is kept.
		if (Build.VERSION.SDK_INT < 16) {
			if (drawBitmap != null) {
				drawBitmap.recycle();
				drawBitmap = null;
			}
		}
		
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// super is not called, so the ImageView drawable is untouched. Below API 16 the previous
		// bitmap is recycled before it is replaced.
		if (Build.VERSION.SDK_INT < 16) {
			if (drawBitmap != null) {
				drawBitmap.recycle();
				drawBitmap = null;
			}

		}
		drawBitmap = bitmap;
	}

	public void setEditMode( boolean edit ){
		this.edit = edit;
    }

    public boolean isEditMode(){
		return this.edit;
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(drawBitmap != null) {
            try {
                // Drawn unscaled at the top-left, so the view shows the bitmap at its natural
                // size. If this throws, the rest of onDraw is skipped.
                canvas.drawBitmap(drawBitmap, 0, 0, mPaint);
            }
            catch (Exception e){
                Log.d("xxxxxxxxxxx" , "bug....");
                return;
            }

            if( isRect ){
				mPaint.setColor( Color.WHITE );
				mPaint.setStrokeWidth( 5.f );

				// The frame is inset 100 pixels from each bitmap edge.
				int sizebuf = 100;

				canvas.save();
				// Angles strictly inside 60–120 or 240–300, of either sign, get an extra 90
				// degrees: 100 rotates the frame by 190, while 45 rotates it by 45.
				if( (degrees>60 && degrees<120) || (degrees<-60 && degrees>-120)
						|| ( degrees>240 && degrees<300) || (degrees<-240 && degrees >-300) ){
					canvas.rotate( degrees+90, drawBitmap.getWidth()/2, drawBitmap.getHeight()/2);
				}
				else{
					canvas.rotate( degrees, drawBitmap.getWidth()/2, drawBitmap.getHeight()/2);
				}

				canvas.drawLine( sizebuf,sizebuf,  drawBitmap.getWidth()-sizebuf ,sizebuf, mPaint);
				canvas.drawLine( drawBitmap.getWidth()-sizebuf ,sizebuf, drawBitmap.getWidth()-sizebuf,  drawBitmap.getHeight()-sizebuf ,mPaint);
				canvas.drawLine( sizebuf, sizebuf, sizebuf,  drawBitmap.getHeight()-sizebuf , mPaint);
				canvas.drawLine( sizebuf,  drawBitmap.getHeight()-sizebuf ,  drawBitmap.getWidth()-sizebuf,  drawBitmap.getHeight()-sizebuf ,mPaint);
				canvas.restore();

			}

			if( !edit ){
				Rect bounds = new Rect();
				mPaint.getTextBounds(mText , 0, mText.length(), bounds);
				// The frame rotation above is restored first, so this rotation starts from the
				// unrotated canvas.
				canvas.rotate( degrees, drawBitmap.getWidth()/2, drawBitmap.getHeight()/2);
				// x centers the measured text width. The baseline sits a quarter of the text
				// height below center: a 200-pixel-high bitmap and 40-pixel-high text give 100 +
				// 10 = 110.
				canvas.drawText(mText, (drawBitmap.getWidth() - bounds.width()) / 2,
						(drawBitmap.getHeight()/2) + (bounds.height()/4), mPaint);
			}

		}
	}

    public void setUri(Uri uri) {
    	imgURI = uri;
    }

    public String getUri() {
    	// Throws NullPointerException when setUri has not been called.
    	return imgURI.toString();
    }

    public void setDegrees(float degrees) {
    	this.degrees = degrees;
    }

    public float getDegrees() {
    	return degrees;
    }

    public void setZoom(float zoom) {
    	this.zoom = zoom;
    }

    public float getZoom() {
    	return this.zoom;
    }

    public void setText(String text) {
    	this.mText = text;
    }

    public String getText() {
    	return mText;
    }

    public void setTextColor(int color) {
    	textColor = color;
    	// The color is kept and also set on the shared paint, so the next draw uses it.
    	mPaint.setColor(textColor);
    }

    public int getTextColor() {
    	return textColor;
    }

    public void setTextSize(int textSize) {
    	this.textSize = textSize;
    	// Goes into the same paint, which also changes what getMaxLength measures.
    	mPaint.setTextSize(this.textSize);
    }

    public int getTextSize() {
    	return textSize;
    }

	public void setSelectYear(String year){
		selectYear = year;
	}

	public String getSelectYear(){
		return selectYear;
	}

	public void setID(int id) {
		ID = id;
	}

	public int getID() {
		return ID;
	}

    public void setTextSticker(boolean isTextSticker) {
    	this.isTextSticker = isTextSticker;
    }

    public boolean isTextSticker() {
    	return isTextSticker;
    }

    public void setStickerIndex(String index) {
    	this.stickerIndex = index;
    }

    public String getStickerIndex() {
    	return stickerIndex;
    }

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean isRect() {
		return isRect;
	}

	public void setRect(boolean isRect) {
		this.isRect = isRect;
	}


}

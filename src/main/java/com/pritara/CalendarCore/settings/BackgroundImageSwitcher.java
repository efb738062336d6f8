/*
 * Lets the user pick a month background from a Gallery of 25 thumbnails, previewed in an
 * ImageSwitcher, and returns the choice to the caller when the OK view is tapped. The launching
 * intent supplies the month and its current background resource, and onCreate preselects the
 * matching gallery item. Each selection updates the preview and the two fields that the click
 * listener reads. The result carries the resource id as bgNum and a one-based position as bgIndex.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714CalendarHD.R;

public class BackgroundImageSwitcher extends Activity implements AdapterView.OnItemSelectedListener,
 ViewSwitcher.ViewFactory {
	
	ImageAdapter mImageAdapter;
    Gallery gallery;
    private ImageSwitcher mSwitcher;
    ImageView monthView;
    ImageView okButton;
    /**
     * Both fields are written only by onItemSelected, so until a selection arrives they hold their
     * default of 0.
     */
    private int selectBgId;
    private int selectBgIndex;
    private int selectMonth = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // SystemSettings.checkW chooses between the big and the normal layout; both must define
        // the views looked up below.
        if(SystemSettings.checkW()){
        	setContentView(R.layout.month_background_image_switcher_big);
        }else
        	setContentView(R.layout.month_background_image_switcher);
        
        Intent intent = getIntent();
		// The intent must carry extras, since bundle is used without a null check; getInt gives 0
		// for a missing key.
		Bundle bundle = intent.getExtras();
		selectMonth = bundle.getInt("selectMonth");
		int oldBgRes = bundle.getInt("oldBgRes");
		
        mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
        monthView = (ImageView) findViewById(R.id.month_view);
        
        // Picks the month image by adding an offset to month_01's id. For this package the offset
        // is selectMonth when above 1, else 0, so month 1 gives 0 and month 3 gives 3. For other
        // packages it is (selectMonth-1)*2, so month 3 gives 4.
        if (getApplicationContext().getPackageName().equals("com.pritara.P714Calendar")) {
            if (selectMonth > 1)
            	monthView.setBackgroundResource(R.drawable.month_01 + (selectMonth));
            else
            	monthView.setBackgroundResource(R.drawable.month_01 + (selectMonth-1));
        } else {
        	monthView.setBackgroundResource(R.drawable.month_01 + ((selectMonth-1) * 2));
        }
        
        okButton = (ImageView) findViewById(R.id.select_ok);
        okButton.setOnClickListener(mOnClickListener);
        // The factory must be set before setImageResource is first called from onItemSelected,
        // because the switcher builds its child views through makeView.
        mSwitcher.setFactory(this);
        mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

        gallery = (Gallery) findViewById(R.id.gallery);
        mImageAdapter = new ImageAdapter(this);
        gallery.setAdapter(mImageAdapter);
        gallery.setOnItemSelectedListener(this);
        //remember last bg calendar selection position
        for(int i=0; i<mImageIds.length; i++){
        	if (oldBgRes == mImageIds[i])
        		gallery.setSelection(i, true);
        }
    }

    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        
    	// Gallery positions index mImageIds although the adapter counts mThumbIds, so both arrays
    	// must keep the same length and order.
    	mSwitcher.setImageResource(mImageIds[position]);
    	selectBgId = mImageIds[position];
    	selectBgIndex = position;
    }

    public void onNothingSelected(AdapterView parent) {
    }

    /**
     * Called by the ImageSwitcher to build each of its child views: black background, image fitted
     * and centred, filling the switcher.
     */
    public View makeView() {
        ImageView i = new ImageView(this);
        
        i.setBackgroundColor(0xFF000000);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);

        i.setLayoutParams(new ImageSwitcher.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        return i;
    }
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.select_ok){
				Intent intent=new Intent();
				intent.putExtra("bgNum", selectBgId);
				// bgIndex is one-based, so gallery position 0 is returned as 1.
				intent.putExtra("bgIndex", selectBgIndex + 1);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
    };
    
    public class ImageAdapter extends BaseAdapter {
    	
		private Context mContext; 
        private LayoutInflater mLayoutInflater;

		public ImageAdapter(Context c) {
			mContext = c;
			mLayoutInflater = LayoutInflater.from(c);
		}
		
		public int getCount() {
			return mThumbIds.length;
		}
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
		
        /**
         * Inflates a fresh item view, then decodes the thumbnail with inPurgeable set.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            
        	View view = mLayoutInflater.inflate(R.layout.gallery_view_item, parent, false);
            ImageView iv = (ImageView) view.findViewById(R.id.imgView);
        	
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            bfo.inPurgeable = true;
            Bitmap bm = BitmapFactory.decodeResource( mContext.getResources(), mThumbIds[position], bfo);
            iv.setImageBitmap(bm);
            iv.setAdjustViewBounds(true);
            
            ImageView newBg = (ImageView) view.findViewById(R.id.newup);
            // Marks positions 19 to 24, the last six of the 25 thumbnails, with the newup view and
            // hides it on the rest.
            if(position >= 19)
            	newBg.setVisibility(View.VISIBLE);	
            else
            	newBg.setVisibility(View.GONE);
        	
            return view;
		}
	}
    
    /**
     * Thumbnails shown in the gallery strip; getCount takes the gallery size from this array.
     */
    private Integer[] mThumbIds = {
    		R.drawable.month_bg_01, R.drawable.month_bg_02,
    		R.drawable.month_bg_03, R.drawable.month_bg_04,
    		R.drawable.month_bg_05, R.drawable.month_bg_06,
    		R.drawable.month_bg_07, R.drawable.month_bg_08,
    		R.drawable.month_bg_09, R.drawable.month_bg_10,
    		R.drawable.month_bg_11, R.drawable.month_bg_12,
    		R.drawable.month_bg_13, R.drawable.month_bg_14,
    		R.drawable.month_bg_15, R.drawable.month_bg_16,
    		R.drawable.month_bg_17, R.drawable.month_bg_18,
    		R.drawable.month_bg_19, R.drawable.month_bg_20,
    		R.drawable.month_bg_21, R.drawable.month_bg_22,
    		R.drawable.month_bg_23, R.drawable.month_bg_24,
    		R.drawable.month_bg_25, 
			};

    
    /**
     * Full-size images for the preview and the returned id. The entries match mThumbIds one for
     * one.
     */
    private Integer[] mImageIds = {
    		R.drawable.month_bg_01, R.drawable.month_bg_02,
    		R.drawable.month_bg_03, R.drawable.month_bg_04,
    		R.drawable.month_bg_05, R.drawable.month_bg_06,
    		R.drawable.month_bg_07, R.drawable.month_bg_08,
    		R.drawable.month_bg_09, R.drawable.month_bg_10,
    		R.drawable.month_bg_11, R.drawable.month_bg_12,
    		R.drawable.month_bg_13, R.drawable.month_bg_14,
    		R.drawable.month_bg_15, R.drawable.month_bg_16,
    		R.drawable.month_bg_17, R.drawable.month_bg_18,
    		R.drawable.month_bg_19, R.drawable.month_bg_20,
    		R.drawable.month_bg_21, R.drawable.month_bg_22,
    		R.drawable.month_bg_23, R.drawable.month_bg_24,
    		R.drawable.month_bg_25,
    };
}

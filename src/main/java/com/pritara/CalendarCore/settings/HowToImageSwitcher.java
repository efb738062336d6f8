/*
 * Pairs a Gallery of thumbnails with an ImageSwitcher. The adapter and onItemSelected both index
 * mImageIds, so the position the gallery selects is the page the switcher fades in. onCreate picks
 * the layout by SystemSettings.checkW and wires the switcher's factory and fade animations. It
 * then attaches the gallery's adapter and selection listener. The switcher shows pages in views
 * built by makeView, each a black-backed image scaled to fit.
 */
package com.pritara.CalendarCore.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

/**
 * Help pages, started by name from SettingsActivity and EventEditActivity: the nine pages
 * howto_1..howto_9 in a gallery, the picked one shown large in the switcher, and an exit button
 * that closes the screen. Works like BackgroundImageSwitcher without a result.
 */
public class HowToImageSwitcher extends Activity implements AdapterView.OnItemSelectedListener,
 ViewSwitcher.ViewFactory {

    private ImageSwitcher mSwitcher;
    Gallery gallery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Both layouts must define switcher, gallery and howto_exit.
        if(SystemSettings.checkW()){
            setContentView(R.layout.howto_image_switcher_big);
        }else
            setContentView(R.layout.howto_image_switcher);

        mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
        // The factory must be set before the first setImageResource call in onItemSelected.
        mSwitcher.setFactory(this);
        mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

        gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setAdapter(new ImageAdapter(this));
        // Selections reach onItemSelected, the only place the switcher's image is set.
        gallery.setOnItemSelectedListener(this);

        findViewById(R.id.howto_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without setting a result.
                finish();
            }
        });
    }

    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        // position indexes mImageIds directly, which holds because the adapter's count is that
        // array's length.
        mSwitcher.setImageResource(mImageIds[position]);
    }

    /**
     * The switcher keeps the last page shown.
     */
    public void onNothingSelected(AdapterView parent) {
    }

    /**
     * The switcher calls this for each child it alternates between. MATCH_PARENT fills the
     * switcher, and FIT_CENTER keeps the whole page visible on black.
     */
    public View makeView() {
        ImageView i = new ImageView(this);
        i.setBackgroundColor(0xFF000000);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new ImageSwitcher.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return i;
    }

    /**
     * One thumbnail per page, as tall as the gallery.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return mImageIds.length;
        }
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }

        /**
         * convertView is not reused, so each call builds a fresh ImageView. adjustViewBounds with
         * a WRAP_CONTENT width lets the thumbnail width follow the page's aspect ratio at the
         * gallery's height.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = new ImageView(mContext);
            iv.setImageResource(mImageIds[position]);
            iv.setAdjustViewBounds(true);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return iv;
        }
    }

    /**
     * Order here is page order in both the gallery and the switcher; the trailing comma adds no
     * element.
     */
    private Integer[] mImageIds = {
            R.drawable.howto_1, R.drawable.howto_2, R.drawable.howto_3,
            R.drawable.howto_4, R.drawable.howto_5, R.drawable.howto_6,
            R.drawable.howto_7, R.drawable.howto_8, R.drawable.howto_9,
    };
}

/*
 * Supplies an image view for each Uri in a list to an AbsListView such as a grid, sized from
 * dimension resources scaled by a zoom setting and tinted by an optional color filter. Recycled
 * views keep the size set when they were created, while the image and filter are reset on every
 * bind. Item and id both return the position itself.
 */
package com.pritara.CalendarCore.sticker;

import android.content.Context;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714CalendarHD.R;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    private Context context;
    public ArrayList<Uri> mThumbIds;
    private PorterDuffColorFilter colorFilter;

    public ImageAdapter(Context c, ArrayList<Uri> uriIDs) {
        context = c;
        mThumbIds = uriIDs;
        colorFilter = null;

    }

    public ImageAdapter(Context c, ArrayList<Uri> uriIDs, PorterDuffColorFilter colorFilter) {
        context = c;
        mThumbIds = uriIDs;
        this.colorFilter = colorFilter;

    }

    /**
     * A different list replaces the old one, which is cleared first and so also emptied for anyone
     * else holding it; passing the same list keeps its contents.
     */
    public void setThumbIds(ArrayList<Uri> uriIDs) {
        if (mThumbIds != null && mThumbIds != uriIDs) {
            mThumbIds.clear();
            mThumbIds = null;
        }

        mThumbIds = uriIDs;
    }

    /**
     * The new filter reaches a view only when getView binds that view again.
     */
    public void setColorFilter(PorterDuffColorFilter colorFilter) {
        this.colorFilter = colorFilter;
    }

    public int getCount() {
        return mThumbIds.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            // Each side is the dimension times 0.7 of the zoom: zoom 2.0 and a 100-pixel dimension
            // give 2.0 × 0.7 × 100 = 140 pixels.
            float zoomY = SystemSettings.getZoomYSize() * 0.7F;
            int w = 0, h;
            // When checkW returns true, the "_big" dimension resources are used.
            if (SystemSettings.checkW()) {
                w = (int) ( context.getResources().getDimension(R.dimen.stickerbook_item_w_big) * zoomY);
                h = (int) (context.getResources().getDimension(R.dimen.stickerbook_item_h_big) * zoomY);
            } else {
                w = (int) ( context.getResources().getDimension(R.dimen.stickerbook_item_w) * zoomY);
                h = (int) (context.getResources().getDimension(R.dimen.stickerbook_item_h) * zoomY);
            }

            imageView.setLayoutParams(new AbsListView.LayoutParams(w, h));
        } else {
            imageView = (ImageView) convertView;
        }

        imageView.setImageURI(mThumbIds.get(position));
        // A null filter clears whatever filter the recycled view already had.
        if (colorFilter != null)
            imageView.setColorFilter(colorFilter);
        else
            imageView.clearColorFilter();
        return imageView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

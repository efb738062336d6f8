/*
 * Supplies one ImageView per image URI to an adapter view, each created up front and kept in an
 * array by position. getView fills a position's view with its image and background: a highlight
 * when the position is selectedIndex, a plain one otherwise, with larger drawables when
 * SystemSettings.checkW() holds. It also applies that position's colour filter when a filter list
 * is set. getSeletectedView hands out the cached view for a position.
 */
package com.pritara.CalendarCore.settings;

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

public class CategoryImageAdapter extends BaseAdapter {

    private Context context;
    /**
     * 0 until setSelectedIndex is called, so the first item starts highlighted.
     */
    int selectedIndex;
    public ArrayList<Uri> mThumbIds;
    /**
     * Indexed by position like mThumbIds; when set, it needs an entry for every position drawn.
     */
    public ArrayList<PorterDuffColorFilter>  colorFilter;
    /**
     * Sized to mThumbIds at construction, so positions must stay below that size even if the list
     * grows later.
     */
    private ImageView[] imageView;     
    
    public CategoryImageAdapter(Context c , ArrayList<Uri> uriA) 
    {
        context = c;
        mThumbIds = uriA;
        colorFilter = null;
        imageView = new ImageView[mThumbIds.size()];                
        for (int i=0;i<mThumbIds.size(); i++)
        {
            imageView[i] = new ImageView(c);
        }
    }

    public CategoryImageAdapter(Context c , ArrayList<Uri> uriA , ArrayList<PorterDuffColorFilter>  colorA ) 
    {
        context = c;
        mThumbIds = uriA;
        colorFilter = colorA;
        imageView = new ImageView[mThumbIds.size()];                
        for (int i=0;i<mThumbIds.size(); i++)
        {
            imageView[i] = new ImageView(c);
        }
    }
    public void setSelectedIndex(int index) {
    	selectedIndex = index;
    }
    public void setColorFilter(ArrayList<PorterDuffColorFilter> cfList) {
    	colorFilter = cfList;
    }
    
    public int getCount() {
        return mThumbIds.size();
    }       

    /**
     * Always null; callers work by position or through getSeletectedView.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }
    /**
     * Returns whatever view the slot holds now, which after recycling can be a convertView that
     * getView received.
     */
    public View getSeletectedView(int index) {
        return imageView[index]; 
    }
	// return the prepared ImageView for each item, reusing the recycled view when given
    public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view replaces the cached slot, and any other slot holding it gets a fresh
            // ImageView, so each ImageView object sits in one slot only.
            if( convertView == null )                    
                    imageView[position].setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));               
            else
            {
                    // For position 5 with a convertView held in slot 2, slot 2 gets a new
                    // ImageView and slot 5 takes convertView.
                    for (int i=0;i<imageView.length; i++)
                    {
                        if( i != position && imageView[i] == convertView )
                            imageView[i] = new ImageView(context);
                    }
                    imageView[position] = (ImageView) convertView;          
            }
            if( position == selectedIndex)
            {
	        	if(SystemSettings.checkW())
	        	{
	        		imageView[position].setBackgroundResource(R.drawable.setting_chiose_big);			
	        	}
	        	else
	        	{
	        		imageView[position].setBackgroundResource(R.drawable.setting_chiose);			
	        	}
            }
            else
            {
	        	if(SystemSettings.checkW())
	        	{
	        		imageView[position].setBackgroundResource(R.drawable.setting_cube_big);			
	        	}	
	        	else
	        	{
	        		imageView[position].setBackgroundResource(R.drawable.setting_cube);			
	        	}
            }

            // The image is set on every call, so a recycled view shows this position's picture.
            imageView[position].setImageURI((Uri) mThumbIds.get(position));
            if( colorFilter != null ) {  
                imageView[position].setColorFilter(colorFilter.get(position));
            }

            
            return imageView[position];     
    }
}

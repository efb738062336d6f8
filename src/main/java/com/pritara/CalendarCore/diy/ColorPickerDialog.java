/*
 * Shows either a color picker or a grid of nine shape images, and relays each pick to the caller's
 * OnColorChangedListener through forwardingListener. The mode field, set by setColorPickView or
 * setGridView, decides whether a pick closes the dialog or only recolors the grid through
 * setGridViewColor. In shape mode, the last color from ShapeColorChanged is kept in selectColor
 * and sent along with the tapped grid position.
 */
package com.pritara.CalendarCore.diy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pritara.CalendarCore.sticker.ImageAdapter;
import com.pritara.P714CalendarHD.R;

import java.util.ArrayList;

public class ColorPickerDialog extends Dialog {
	public interface OnColorChangedListener {
		void colorChanged(int color);
		void ShapeChanged(int shape_num,int color);
		void ShapeColorChanged(int color);
	}
	ColorPickerView mColorPickerView;
	Context mContext;
	private OnColorChangedListener mListener;
	private int mInitialColor;
	private ImageAdapter mImageAdapter;
	
	public final int COLOR_PICKER_MODE =0;
	public final int SHAPE_PICKER_MODE =1;
	
	int selectColor = 0;
	int mode= COLOR_PICKER_MODE;
	
	private OnColorChangedListener forwardingListener;

	public ColorPickerDialog(Context context, OnColorChangedListener listener,
			int initialColor) {
		super(context);
		this.mContext = context;
		mListener = listener;
		mInitialColor = initialColor;
		// Wraps mListener: colorChanged and ShapeChanged always forward first, then close the
		// dialog only in their matching mode, while ShapeColorChanged is never forwarded and is
		// ignored outside shape mode.
		forwardingListener = new OnColorChangedListener() {
			@Override
			public void colorChanged(int color) {
				mListener.colorChanged(color);
				if(mode==COLOR_PICKER_MODE)
				{
					dismiss();
				}
				else
				{
					setGridViewColor(color);
				}
			}

			@Override
			public void ShapeChanged(int shape_num, int color) {
				mListener.ShapeChanged(shape_num, color);
				if(mode==SHAPE_PICKER_MODE)
				{
					dismiss();
				}
			}
			
			@Override
			public void ShapeColorChanged(int color) {
				if(mode==SHAPE_PICKER_MODE)
				{
					selectColor = color;
					setGridViewColor(color);
				}
			}
		};
		
		
	}
	
	/**
	 * A layout holding colorpicker_view must already be set on the dialog, or findViewById returns
	 * null and the next call throws.
	 */
	public void setColorPickView() {
		mode=COLOR_PICKER_MODE;
		ColorPickerView colorPickerView = (ColorPickerView)findViewById(R.id.colorpicker_view);
		colorPickerView.setInitColor(mInitialColor);
		colorPickerView.setListener(forwardingListener);
	}
	
	public void setGridView() {
		mode=SHAPE_PICKER_MODE;
		ArrayList<Uri> mList = new ArrayList<Uri>();
		for (int i = 0; i < 9; i++) {
			// This relies on the shape drawable ids being spaced two apart from diy_shape1: i =
			// 0..8 gives offsets 0, 2, ..., 16.
			mList.add(Uri.parse("android.resource://com.pritara.P714CalendarHD/" + (R.drawable.diy_shape1 + 2 * i)));
		}
		
		// Color 0 under SRC_ATOP leaves the shape images as drawn until setGridViewColor applies a
		// picked color.
		PorterDuffColorFilter localPorterDuffColorFilter = new PorterDuffColorFilter(
				0, PorterDuff.Mode.SRC_ATOP);
	
		mImageAdapter = new ImageAdapter(mContext, mList,
				localPorterDuffColorFilter);
		
		GridView gridView = (GridView)findViewById(R.id.shape_grid); 
	    gridView.setAdapter(mImageAdapter); 
	      
	    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
	    	@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
	    		//touch
	    		forwardingListener.ShapeChanged(position,selectColor);
			}
	    }); 
	    
	}
	
	/**
	 * Works only after setGridView has created mImageAdapter; notifyDataSetChanged makes the grid
	 * redraw its items with the new filter.
	 */
	public void setGridViewColor(int color) {
		PorterDuffColorFilter localPorterDuffColorFilter = new PorterDuffColorFilter(
				color, PorterDuff.Mode.SRC_ATOP);
		mImageAdapter.setColorFilter(localPorterDuffColorFilter);
		mImageAdapter.notifyDataSetChanged();
	}
}

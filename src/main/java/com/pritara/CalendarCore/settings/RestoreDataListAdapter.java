/*
 * Shows a list of restore entries, one row per title, each with a toggle checkbox and a delete
 * icon, and reports clicks to the Handler passed to the constructor. init supplies three parallel
 * lists: checkbox states, titles and indexes. getView binds a recycled or new row to one position
 * and keeps the checkbox state both in a CheckInfo tag on the icon and in the shared check list. A
 * checkbox toggle sends message 1 and a delete click sends message 2, so the handler's owner
 * decides what to do with them.
 */
package com.pritara.CalendarCore.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritara.P714CalendarHD.R;

import java.util.List;

public class RestoreDataListAdapter extends BaseAdapter {
	
	/**
	 * When true, getView hides every row's checkbox and delete icon, so rows show only their
	 * titles.
	 */
	public boolean isBackup;
	private LayoutInflater mInflater;
	private Handler mHandler;
	/**
	 * All three lists are read by the same position, so they must be the same length; each stays
	 * null until init runs.
	 */
	private List<String> titleArrayList = null;
	private List<Integer> indexArrayList = null;
	private List<Integer> checkBoxArrayList = null;
	
	public RestoreDataListAdapter (Context context, Handler mhandler) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = LayoutInflater.from(context);	        
        mHandler  = mhandler;
	}
	
	/**
	 * Empties any lists held from an earlier call before adopting the new ones; the adapter then
	 * keeps the caller's list objects, not copies.
	 */
	public void init (List<Integer> chkList, List<String> titleList, List<Integer> indexList) {
		
		if (this.checkBoxArrayList != null) {
			this.checkBoxArrayList.clear();
			this.checkBoxArrayList = null;
		}
		
		if (this.titleArrayList != null) {
			this.titleArrayList.clear();
			this.titleArrayList = null;
		}
		
		if (this.indexArrayList != null) {
			this.indexArrayList.clear();
			this.indexArrayList = null;
		}
		
		this.checkBoxArrayList = chkList;
		this.titleArrayList    = titleList;
		this.indexArrayList    = indexList;
	}

	@Override
	public int getCount() {
		return titleArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return titleArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {            
            convertView = mInflater.inflate(R.layout.restore_data_item, null);            
            holder = new ViewHolder();
            holder.checkboxIcon = (ImageView)convertView.findViewById(R.id.restore_checkbox);
            holder.titleText    = (TextView) convertView.findViewById(R.id.restore_title_text);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.restore_delete);
            convertView.setTag(holder);            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		// The listener reads row state from the tag rather than the position, so it stays correct
		// after the row view is recycled for another position.
		holder.checkboxIcon.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				CheckInfo info = (CheckInfo) v.getTag(v.getId());
				int index = info.index;
				if (info.checked == 1) {
					info.checked = 0;
					checkBoxArrayList.set(index, info.checked);
					v.setTag(v.getId(), info);		
					v.setBackgroundResource(R.drawable.daylist_checkbox);
				} else {
					info.checked = 1;
					checkBoxArrayList.set(index, info.checked);
					v.setTag(v.getId(), info);
					v.setBackgroundResource(R.drawable.daylist_checkbox_2);
				}
				// Message 1 carries the row position in arg1 and the new state, 0 or 1, in arg2.
				Message m = new Message();
				m.what = 1;
				m.arg1 = info.index;
				m.arg2 = info.checked;
				mHandler.sendMessage(m);
			}		
		});
			        
        // A value of 1 means checked; any other value is treated as unchecked.
        int c = checkBoxArrayList.get(position);        
        if (c == 1) {
        	CheckInfo info = new CheckInfo();
			info.index     = position;			
			info.checked   = 1;
			holder.checkboxIcon.setTag(holder.checkboxIcon.getId(), info);
			holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_2);
        } else {
        	CheckInfo info = new CheckInfo();
			info.index     = position;			
			info.checked   = 0;
			holder.checkboxIcon.setTag(holder.checkboxIcon.getId(), info);						
			holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox);
        }
        
        holder.titleText.setText(titleArrayList.get(position));
        holder.titleText.setTextColor(Color.BLACK);
        
        holder.deleteButton.setClickable(true);
        // The tag stores the row position, and the click maps it through indexArrayList; for
        // example, position 2 with indexes [5, 8, 9] sends arg1 9 in message 2.
        holder.deleteButton.setTag(holder.deleteButton.getId(),position);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				int index = (Integer)v.getTag(v.getId());
				Message m = new Message();
				m.what = 2;
				m.arg1 = indexArrayList.get(index);
				mHandler.sendMessage(m);
			}
		});
        holder.deleteButton.setBackgroundResource(R.drawable.setting_x);
        
        if (isBackup) {
        	holder.checkboxIcon.setVisibility(View.GONE);
        	holder.deleteButton.setVisibility(View.GONE);
        } else {
        	holder.checkboxIcon.setVisibility(View.VISIBLE);
        	holder.deleteButton.setVisibility(View.VISIBLE);
        }
        return convertView;
	}
	
	static class ViewHolder {
		ImageView checkboxIcon;
		TextView titleText;
		ImageView deleteButton;
	}
	
	/**
	 * Per-row checkbox state held in the icon's tag under the icon's own id.
	 */
	class CheckInfo {
		int     index;
		int     checked;
	}

}

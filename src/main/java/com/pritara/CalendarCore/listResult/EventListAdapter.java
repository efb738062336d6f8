/*
 * Binds a day's events to list rows from ten parallel lists stored by init and indexed by row
 * position, with IDArrayList giving the row count. getView fills in time, title and content, tints
 * the category icon, and sets the done checkbox from doneCheckBoxArrayList. In delete mode, set by
 * showDeleteButton(true), a delete button takes the checkbox's place. Delete taps send what=0 with
 * the row position to the constructor's handler. Checkbox taps flip the flag inside
 * doneCheckBoxArrayList and send what=2 with the position and the new state.
 */
package com.pritara.CalendarCore.listResult;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714CalendarHD.R;

import java.util.List;

public class EventListAdapter extends BaseAdapter {
	
	private boolean showButton = false;
	private List<String> IDArrayList = null;
	private List<String> dateArrayList = null;
	private List<String> timeArrayList = null;
	private List<String> titleArrayList = null;
	private List<String> contnetAarrayList = null;
	private List<Integer> doneCheckBoxArrayList = null;
	private List<Integer> CategoryColorArrayList = null;
	private List<String> showdateArrayList = null;
	private List<String> startdateArrayList = null;
	private List<String> enddateArrayList = null;
	
	private LayoutInflater mInflater;
	private Handler mHandler;
	
	/**
	 * Tag for a checkbox: the row position and its done flag (1 done, 0 not). It is stored under
	 * the checkbox's own id, so its listener acts on the row that a recycled view currently shows.
	 */
	class CheckInfo {
		int index;
		int checked;
	}
	
	public EventListAdapter(Context c,Handler mHandler) {
		mInflater = LayoutInflater.from(c);
		this.mHandler = mHandler;
	}
	
	/**
	 * Keeps all ten lists without copying them, after clearing any lists from the previous call,
	 * so the new lists must be different objects. Every list must be at least as long as IDList,
	 * which sets getCount, and this must run before the list queries the adapter. Checkbox taps
	 * later write into doneCheckBoxList itself, so the caller sees those changes.
	 */
	public void init(List<String> IDList,List<String> dateList,List<String> timeArrayList,List<String> titleArrayList,List<String> contentArrayList,List<Integer> doneCheckBoxList,List<Integer> CategoryColorList,List<String> showdateList,List<String> startdateList,List<String> enddateList){
		if(IDArrayList!=null) {
			IDArrayList.clear();
			IDArrayList= null;
		}
		
		if(dateArrayList!=null) {
			dateArrayList.clear();
			dateArrayList= null;
		}
		if(this.timeArrayList!=null) {
			this.timeArrayList.clear();
			this.timeArrayList= null;
		}
		if(this.titleArrayList!=null) {
			this.titleArrayList.clear();
			this.titleArrayList= null;
		}
		if(contnetAarrayList!=null) {
			contnetAarrayList.clear();
			contnetAarrayList=null;
		}
		if(doneCheckBoxArrayList!=null) {
			doneCheckBoxArrayList.clear();
			doneCheckBoxArrayList = null;
		}
		
		if(CategoryColorArrayList!=null) {
			CategoryColorArrayList.clear();
			CategoryColorArrayList = null;
		}
		if(showdateArrayList!=null) {
			showdateArrayList.clear();
			showdateArrayList = null;
		}
		if(showdateArrayList!=null) {
			showdateArrayList.clear();
			showdateArrayList = null;
		}
		if(startdateArrayList!=null) {
			startdateArrayList.clear();
			startdateArrayList = null;
		}
		if(enddateArrayList!=null) {
			enddateArrayList.clear();
			enddateArrayList = null;
		}
		this.setIDArrayList(IDList);
		this.dateArrayList = dateList;
		this.timeArrayList = timeArrayList;
		this.titleArrayList = titleArrayList;
		this.contnetAarrayList = contentArrayList;
		this.doneCheckBoxArrayList = doneCheckBoxList;
		this.CategoryColorArrayList = CategoryColorList;
		this.showdateArrayList = showdateList;
		this.startdateArrayList = startdateList;
		this.enddateArrayList = enddateList;
	}
	public void showDeleteButton(boolean result) {
		showButton = result;
	}
	
	public int getCount() {
		return IDArrayList.size();
	}

	public Object getItem(int position) {
		return IDArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		if (convertView == null) {
			if(SystemSettings.checkW())
				v = mInflater.inflate(R.layout.event_daylist_item_big, null);
			else
				v = mInflater.inflate(R.layout.event_daylist_item, null);
			holder = new ViewHolder();
			holder.timeText = (TextView) v.findViewById(R.id.event_time_text);
			holder.titleText = (TextView) v.findViewById(R.id.event_title_text);
			holder.contentText = (TextView) v.findViewById(R.id.event_content_text);
			holder.categoryIcon = (ImageView) v.findViewById(R.id.event_category_icon);
			holder.checkboxIcon = (ImageView) v.findViewById(R.id.event_done_checkbox);
			holder.deleteButton = (ImageView) v.findViewById(R.id.event_delete);
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		// GONE takes the hidden view out of the layout, so the checkbox and the delete button
		// share one slot and exactly one of them is visible in each row.
		if(showButton){
			holder.checkboxIcon.setVisibility(View.GONE);		
			holder.deleteButton.setVisibility(View.VISIBLE);			
		}else{
			holder.checkboxIcon.setVisibility(View.VISIBLE);			
			holder.deleteButton.setVisibility(View.GONE);
		}
		
		holder.timeText.setText(timeArrayList.get(position));
		holder.timeText.setTextColor(Color.BLACK);
		
		holder.titleText.setText(titleArrayList.get(position));
		holder.titleText.setTextColor(Color.rgb(232, 69, 25));
		
		holder.contentText.setText(contnetAarrayList.get(position));
		holder.contentText.setTextColor(Color.GRAY);
		
		holder.deleteButton.setClickable(true);
		// The position is kept under the button's id and read on click, so a recycled row's delete
		// button reports its current row.
		holder.deleteButton.setTag(holder.deleteButton.getId(), position);
		
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				int index = (Integer)v.getTag(v.getId());
				Message msg = new Message();
				msg.what=0;
				msg.arg1 = index;
				mHandler.sendMessage(msg);
			}
		});
		
		// Example: row 3 drawn unchecked carries CheckInfo{3,0}. A tap sets its flag to 1, writes
		// 1 at index 3 of doneCheckBoxArrayList, swaps in the checked image and sends what=2,
		// arg1=3, arg2=1. A second tap reverses each step and sends arg2=0.
		holder.checkboxIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckInfo info = (CheckInfo)v.getTag(v.getId());
				int index = info.index;
				
				if(info.checked==1){
					info.checked = 0;
					// Updating the backing list, not only the view, makes a later rebind of this
					// row draw the state the user chose.
					doneCheckBoxArrayList.set(index, info.checked);
					v.setTag(v.getId(), info);
					if(SystemSettings.checkW())
						v.setBackgroundResource(R.drawable.daylist_checkbox_big);
					else
						v.setBackgroundResource(R.drawable.daylist_checkbox);
				}else{
					info.checked = 1;
					doneCheckBoxArrayList.set(index, info.checked);
					v.setTag(v.getId(), info);
					if(SystemSettings.checkW())
						v.setBackgroundResource(R.drawable.daylist_checkbox_2_big);
					else
						v.setBackgroundResource(R.drawable.daylist_checkbox_2);
				}
				Message msg = new Message();
				msg.what=2;
				msg.arg1 = info.index;
				msg.arg2 = info.checked;
				mHandler.sendMessage(msg);
			}
		});
		
		
		// Every event gets the same icon; only the multiplied category colour sets them apart.
		if(SystemSettings.checkW())
			holder.categoryIcon.setImageResource(R.drawable.schedule_icon_1_big);
		else
			holder.categoryIcon.setImageResource(R.drawable.schedule_icon_1);
		
		holder.categoryIcon.setColorFilter(CategoryColorArrayList.get(position),PorterDuff.Mode.MULTIPLY);
		// The tag is rebuilt from the list on every bind, which replaces any CheckInfo a recycled
		// checkbox still held for another row. The checkbox's drawable is reset at the same time.
		if(doneCheckBoxArrayList.get(position)==1){
			CheckInfo info = new CheckInfo();
			info.index = position;
			info.checked = 1;
			holder.checkboxIcon.setTag(holder.checkboxIcon.getId(), info);
			if(SystemSettings.checkW())
				holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_2_big);
			else
				holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_2);
		}else{
			CheckInfo info = new CheckInfo();
			info.index = position;
			info.checked = 0;  
			holder.checkboxIcon.setTag(holder.checkboxIcon.getId(), info);
			if(SystemSettings.checkW())
				holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_big);
			else
				holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox);
		}
		
		// The delete image is set on every bind whether or not delete mode is on. Its visibility
		// alone decides whether it shows.
		holder.deleteButton.setBackgroundResource(R.drawable.delete_button);
		return v;
	}
	static class ViewHolder {
		TextView timeText;
		TextView titleText;
		TextView contentText;
		ImageView categoryIcon;
		ImageView checkboxIcon;
		ImageView deleteButton;
	}
	public void setIDArrayList(List<String> IDArrayList) {
		this.IDArrayList = IDArrayList;
	}
	public List<String> getIDArrayList() {
		return IDArrayList;
	}
	
	/**
	 * Replaces only the date list. Unlike init it does not clear the previous list, and it does
	 * not change the row count.
	 */
	public void setDateArrayList(List<String> dateArrayList) {
		this.dateArrayList = dateArrayList;
	}
	public List<String> getDateArrayList() {
		return dateArrayList;
	}
	/**
	 * The show, start and end date lists are never read while binding rows; they are stored by
	 * init and only returned by these getters.
	 */
	public List<String> getshowDateArrayList() {
		return showdateArrayList;
	}
	public List<String> getstartDateArrayList() {
		return startdateArrayList;
	}
	public List<String> getendDateArrayList() {
		return enddateArrayList;
	}
}

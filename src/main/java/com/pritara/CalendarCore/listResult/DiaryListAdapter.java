/*
 * Binds diary entries to list rows from four parallel lists that init stores by position: IDs,
 * category titles, contents and category colours. getView fills each row's title and text and
 * tints the category icon with that row's colour. It shows or hides the delete button according to
 * the flag set through showDeleteButton. A tap on the delete button sends a what=1 message whose
 * arg1 is the row position to the handler passed in. The ID list is not read by getView and is
 * only returned by getIDArrayList.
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

public class DiaryListAdapter extends BaseAdapter {
	
	private boolean showButton = false;
	private List<String> categoryTitleArrayList;
	private List<String> contnetAarrayList;
	private List<String> IDArrayList;
	private List<Integer> CategoryColorArrayList = null;
	
	private LayoutInflater mInflater;
	private Handler mHandler;
	
	public DiaryListAdapter(Context c,Handler mHandler) {
		mInflater = LayoutInflater.from(c);
		this.mHandler = mHandler;
	}
	/**
	 * Keeps the caller's lists without copying them, after clearing the ones from the previous
	 * call, so the new lists must be different objects. The category title list sets the row
	 * count, so the other lists must be at least as long. Call this before the list queries
	 * getCount.
	 */
	public void init(List<String> IDList,List<String> categoryList,List<String> contentArrayList,List<Integer> CategoryColorList){
		if(IDArrayList!=null) {
			IDArrayList.clear();
			IDArrayList= null;
		}
		
		if(contnetAarrayList!=null) {
			contnetAarrayList.clear();
			contnetAarrayList=null;
		}
		
		if(categoryTitleArrayList!=null) {
			categoryTitleArrayList.clear();
			categoryTitleArrayList=null;
		}
		
		if(CategoryColorArrayList!=null) {
			CategoryColorArrayList.clear();
			CategoryColorArrayList = null;
		}
		
		this.setIDArrayList(IDList);
		this.categoryTitleArrayList = categoryList;
		this.contnetAarrayList = contentArrayList;
		this.CategoryColorArrayList = CategoryColorList;
	}
	
	/**
	 * Takes effect only when rows are next bound; nothing here redraws the list.
	 */
	public void showDeleteButton(boolean result) {
		showButton = result;
	}
	
	public int getCount() {
		return categoryTitleArrayList.size();
	}

	public Object getItem(int position) {
		return categoryTitleArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		
		if (convertView == null) {
			if(SystemSettings.checkW())
				v = mInflater.inflate(R.layout.diary_daylist_item_big, null);
			else
				v = mInflater.inflate(R.layout.diary_daylist_item, null);
			holder = new ViewHolder();
			holder.categoryText = (TextView) v.findViewById(R.id.diary_category_text);
			holder.contentText = (TextView) v.findViewById(R.id.diary_content_text);
			holder.categoryIcon = (ImageView) v.findViewById(R.id.diary_category_icon);
			holder.deleteButton = (ImageView) v.findViewById(R.id.diary_delete);
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		// INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
		// when delete mode is toggled.
		if(showButton){
			holder.deleteButton.setVisibility(View.VISIBLE);			
		}else{
			holder.deleteButton.setVisibility(View.INVISIBLE);
		}
		
		holder.categoryText.setText(categoryTitleArrayList.get(position));
		holder.categoryText.setTextColor(Color.rgb(70, 130, 250));
		
		holder.contentText.setText(contnetAarrayList.get(position));
		holder.contentText.setTextColor(Color.GRAY);
		
		
		holder.deleteButton.setClickable(true);
		// The row position is stored under the button's id and read back on click, so a recycled
		// button reports the row it shows now rather than the one it was created for.
		holder.deleteButton.setTag(holder.deleteButton.getId(), position);
		
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				int index = (Integer)v.getTag(v.getId());
				Message msg = new Message();
				msg.what=1;
				msg.arg1 = index;
				mHandler.sendMessage(msg);
			}
		});
		
		// Every entry gets the same icon; only the colour filter below tells categories apart.
		if(SystemSettings.checkW())
			holder.categoryIcon.setImageResource(R.drawable.diary_icon_1_big);
		else
			holder.categoryIcon.setImageResource(R.drawable.diary_icon_1);
		
		// MULTIPLY scales each icon pixel by the colour. Example: an opaque red 0xFFFF0000 turns
		// white pixels red and leaves black ones black.
		holder.categoryIcon.setColorFilter(CategoryColorArrayList.get(position),PorterDuff.Mode.MULTIPLY);
		
		holder.deleteButton.setBackgroundResource(R.drawable.delete_button);

		return v;
	}

	static class ViewHolder {
		TextView categoryText;
		TextView contentText;
		ImageView categoryIcon;
		ImageView deleteButton;
	}
	public void setIDArrayList(List<String> IDArrayList) {
		this.IDArrayList = IDArrayList;
	}
	public List<String> getIDArrayList() {
		return IDArrayList;
	}
}

/*
 * Feeds a ListView of event or diary categories, one row per entry in four parallel lists handed
 * in through init. Each row shows an icon tinted with the category colour, the title, and edit and
 * delete buttons. Clicking a button sends a Message to the Handler given at construction, with
 * what 0 for edit or 1 for delete and arg1 taken from the index list at that row. When
 * SystemSettings.checkW() is true, the big layouts and drawables are used.
 */
package com.pritara.CalendarCore.settings;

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

public class CategoryShowListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;

	/**
	 * Parallel lists indexed by row position; they need the same length, since getCount uses only
	 * the ID list while getView reads the colour, title and index lists at the same position.
	 */
	private List<Integer> IDArrayList = null;
	private List<String> titleArrayList = null;
	private List<Integer> CategoryColorArrayList = null;
	private List<Integer> indexArrayList = null;

	/**
	 * Picks the schedule icon when true and the diary icon when false.
	 */
	private boolean isEvent = false;

	/**
	 * Receives the edit and delete Messages built in getView.
	 */
	private Handler mHandler;

	public CategoryShowListAdapter(Context context, Handler handler){
		mInflater = LayoutInflater.from(context);
		mHandler = handler;
	}

	/**
	 * The lists start null, so this must run before the list queries the adapter or getCount
	 * throws a NullPointerException. Lists held from an earlier call are cleared first, so passing
	 * the same list objects again leaves the adapter with empty lists.
	 */
	public void init(List<Integer> idArrayList, List<String> titleArrayList, List<Integer> categoryColorArrayList, List<Integer> index, boolean isEvent)
	{
		if(IDArrayList != null)
		{
			IDArrayList.clear();
			IDArrayList = null;
		}
		if(this.titleArrayList != null)
		{
			this.titleArrayList.clear();
			this.titleArrayList = null;
		}
		if(CategoryColorArrayList != null)
		{
			CategoryColorArrayList.clear();
			CategoryColorArrayList = null;
		}
		if(indexArrayList != null)
		{
			indexArrayList.clear();
			indexArrayList = null;
		}

		this.IDArrayList = idArrayList;
		this.titleArrayList = titleArrayList;
		this.CategoryColorArrayList = categoryColorArrayList;
		this.indexArrayList = index;
		this.isEvent = isEvent;
	}

    /**
     * Stored on the row with setTag so recycled rows skip findViewById.
     */
    static class ViewHolder {
    	ImageView categoryIcon;
        TextView titleText;
        ImageView editButton;
        ImageView deleteButton;
    }

	/**
	 * The number of items in the list is determined by the number of category
	 * IDs in our array.
	 *
	 * @see android.widget.ListAdapter#getCount()
	 */
	public int getCount() {
		return IDArrayList.size();
	}

	/**
	 * Returns the category ID at the given position.
	 *
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int position) {
		return IDArrayList.get(position);
	}

	/**
	 * Use the array index as a unique id.
	 *
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Make a view to hold each row.
	 *
	 * @see android.widget.ListAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when there is no recycled view, so a recycled row keeps the
        // layout chosen when it was first inflated.
        if (convertView == null)
        {
        	if(SystemSettings.checkW())
    		{
        		convertView = mInflater.inflate(R.layout.event_category_list_item_big, null);
    		} else {
    			convertView = mInflater.inflate(R.layout.event_category_list_item, null);
    		}
            holder = new ViewHolder();
            holder.categoryIcon = (ImageView) convertView.findViewById(R.id.category_icon);
            holder.titleText = (TextView) convertView.findViewById(R.id.category_title_text);
            holder.editButton = (ImageView) convertView.findViewById(R.id.category_edit);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.category_delete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(isEvent)
        {
        	if(SystemSettings.checkW())
        	{
        		holder.categoryIcon.setImageResource(R.drawable.schedule_icon_1_big);
        	} else {
        		holder.categoryIcon.setImageResource(R.drawable.schedule_icon_1);
        	}

        } else {
        	if(SystemSettings.checkW())
        	{
        		holder.categoryIcon.setImageResource(R.drawable.diary_icon_1_big);
        	} else {
        		holder.categoryIcon.setImageResource(R.drawable.diary_icon_1);
        	}
        }
        // MULTIPLY tints the icon by the colour at the same position as the title.
        holder.categoryIcon.setColorFilter(CategoryColorArrayList.get(position), PorterDuff.Mode.MULTIPLY);

        holder.titleText.setText(titleArrayList.get(position));
        holder.titleText.setTextColor(Color.BLACK);

        holder.editButton.setClickable(true);
        // The row position is stored under the button's own id because buttons are reused across
        // rows; each getView call overwrites it, so a click reads the row currently shown.
        holder.editButton.setTag(holder.editButton.getId(), position);
        holder.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is mapped through the index list at click time, e.g. index list [5,
				// 7, 9] and row 2 give arg1 9.
				int position = (Integer) v.getTag(v.getId());

				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = indexArrayList.get(position);

				mHandler.sendMessage(msg);
			}
        });
        if(SystemSettings.checkW())
    	{
        	holder.editButton.setBackgroundResource(R.drawable.setting_edit_big);
		} else {
			holder.editButton.setBackgroundResource(R.drawable.setting_edit);
		}

        holder.deleteButton.setClickable(true);
        holder.deleteButton.setTag(holder.deleteButton.getId(), position);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(v.getId());

				Message msg = new Message();
				// Differs from the edit message only in what; arg1 is mapped the same way.
				msg.what = 1;
				msg.arg1 = indexArrayList.get(position);

				mHandler.sendMessage(msg);
			}
        });
        holder.deleteButton.setBackgroundResource(R.drawable.setting_x);
        return convertView;
    }
}

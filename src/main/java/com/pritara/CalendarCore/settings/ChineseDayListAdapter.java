/*
 * Feeds a ListView of titled rows, each with a delete button, from a title list and a parallel
 * index list supplied through init. A click on a row's delete button sends the Handler given at
 * construction a Message whose arg1 is the index-list entry at that row and whose what stays at
 * its default of 0.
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

public class ChineseDayListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;

	/**
	 * The title list sets the row count and text; the index list, read at the same position, gives
	 * the value sent on delete, so it must be at least as long.
	 */
	private List<String> titleArrayList = null;
	private List<Integer> indexArrayList = null;

	private Handler mHandler;

	public ChineseDayListAdapter(Context context, Handler handler){
		mInflater = LayoutInflater.from(context);
		mHandler = handler;
	}

	/**
	 * Must run before the list queries the adapter, since both lists start null. Lists from an
	 * earlier call are cleared first, so passing the same objects again leaves them empty.
	 */
	public void init(List<String> titleArrayList, List<Integer> index)
	{
		if(this.titleArrayList != null)
		{
			this.titleArrayList.clear();
			this.titleArrayList = null;
		}
		if(indexArrayList != null)
		{
			indexArrayList.clear();
			indexArrayList = null;
		}

		this.titleArrayList = titleArrayList;
		this.indexArrayList = index;
	}

    static class ViewHolder {
        TextView titleText;
        ImageView deleteButton;
    }

	/**
	 * The number of items in the list is determined by the number of titles
	 * in our array.
	 *
	 * @see android.widget.ListAdapter#getCount()
	 */
	public int getCount() {
		return titleArrayList.size();
	}

	/**
	 * Returns the title at the given position.
	 *
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(int position) {
		return titleArrayList.get(position);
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
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
        	convertView = mInflater.inflate(R.layout.remind_daylist_item, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.remind_title_text);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.remind_delete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleText.setText(titleArrayList.get(position));
        holder.titleText.setTextColor(Color.BLACK);

        holder.deleteButton.setClickable(true);
        // The position is stored under the button's own id so a click reads the row the recycled
        // button currently shows.
        holder.deleteButton.setTag(holder.deleteButton.getId(), position);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With index list [3, 8] and row 1, arg1 is 8; what is never set because this
				// adapter sends only one kind of message.
				int position = (Integer) v.getTag(v.getId());

				Message msg = new Message();
				msg.arg1 = indexArrayList.get(position);

				mHandler.sendMessage(msg);
			}
        });
        holder.deleteButton.setBackgroundResource(R.drawable.setting_x);
        return convertView;
    }
}

/*
 * Binds purchasable items to shopping rows from four parallel lists that init hands in, all
 * indexed by row position. Each getView call reuses or inflates a row and fills in its text and
 * coin price. It draws the buy button as bought or buyable from the isBuy flag, and highlights the
 * row whose position equals selectedIndex. Tapping a buyable row's button makes it the selected
 * row and sends a what=0 message carrying the row position to the handler given to the
 * constructor. Whatever follows the tap is left to that handler.
 */
package com.pritara.CalendarCore.inappv3;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714CalendarHD.R;

import java.util.List;

public class ShoppingListAdapter extends BaseAdapter {
	
	private int userMoney = 0;			//가지고 있는 돈
	private List<Integer> indexArrayList = null;
	private List<Integer> isBuyArrayList = null;
	private List<String> textArrayList = null;
	private List<Integer> coinArrayList = null;
	
	private LayoutInflater mInflater;
	private Handler mHandler;
	/**
	 * Position of the highlighted row. It starts at 0, so the first row is highlighted until
	 * setSelectedIndex or a tap changes it.
	 */
	int selectedIndex;
	
	
	/**
	 * Tag for a buy button: the row position and its bought flag (1 bought, 0 not). It is stored
	 * under the button's own id, so the click listener reads the state of the row that a recycled
	 * button shows at that moment.
	 */
	class CheckInfo {
		int index;
		int checked;
		
	}
	
	public ShoppingListAdapter(Context c,Handler mHandler) {
		mInflater = LayoutInflater.from(c);
		this.mHandler = mHandler;
	}
	
	public void setUserMoney(int money) {
		userMoney = money;
	}
	public void setSelectedIndex(int index){
		selectedIndex = index;
	}
	
	/**
	 * Stores the caller's lists without copying them, after clearing the lists from the previous
	 * call. The new lists must therefore be different objects from the old ones, or the new data
	 * is emptied too. Call this before the list asks for getCount, because indexArrayList starts
	 * null.
	 */
	public void init(List<Integer> indexAList,List<Integer> isBuyAList,List<String> textAList,List<Integer> coinAList){
		if(indexArrayList!=null) {
			indexArrayList.clear();
			indexArrayList = null;
		}
		if(isBuyArrayList!=null) {
			isBuyArrayList.clear();
			isBuyArrayList =null;
		}
		if(textArrayList!=null) {
			textArrayList.clear();
			textArrayList=null;
		}
		if(coinArrayList!=null) {
			coinArrayList.clear();
			coinArrayList=null;
		}
		indexArrayList = indexAList;
		isBuyArrayList = isBuyAList;
		textArrayList = textAList;
		coinArrayList = coinAList;
	}
	
	public int getCount() {
		return indexArrayList.size();
	}

	public Object getItem(int position) {
		return indexArrayList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
				
		// A row is inflated only when no recycled view is offered. The ViewHolder tag then spares
		// the findViewById lookups on every later bind. When SystemSettings.checkW() is true, the
		// _big layout is used.
		if (convertView == null) {
			if(SystemSettings.checkW())
				v = mInflater.inflate(R.layout.shopping_item_big, null);
			else
				v = mInflater.inflate(R.layout.shopping_item, null);
			holder = new ViewHolder();
			holder.rootLayout = (ViewGroup) v.findViewById(R.id.shopping_layout);
			holder.textText = (TextView) v.findViewById(R.id.shopping_item_text);
			holder.coinText = (TextView) v.findViewById(R.id.shopping_item_coins);
			holder.statusIcon = (ImageButton) v.findViewById(R.id.shopping_item_status);
			holder.buyIcon = (ImageButton) v.findViewById(R.id.shopping_item_buy);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		holder.textText.setText(textArrayList.get(position));
		holder.textText.setTextColor(Color.rgb(204, 132, 54));
		
		holder.coinText.setText(String.valueOf(coinArrayList.get(position)));
		holder.coinText.setTextColor(Color.rgb(255, 255, 255));
		
		// Example: an isBuy value of 1 at position 2 hides the status icon, shows the bought image
		// and blanks the price, so a bought item shows no coin amount.
		if(isBuyArrayList.get(position)==1){
			CheckInfo info = new CheckInfo();
			info.index = position;
			info.checked = 1;  
			holder.statusIcon.setVisibility(View.INVISIBLE);
			holder.buyIcon.setTag(holder.buyIcon.getId(), info);
			if(SystemSettings.checkW())
				holder.buyIcon.setBackgroundResource(R.drawable.shop_buy1_big);
			else
				holder.buyIcon.setBackgroundResource(R.drawable.shop_buy1);
			holder.coinText.setText("");
		}else{
			CheckInfo info = new CheckInfo();
			info.index = position;
			info.checked = 0;
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.buyIcon.setTag(holder.buyIcon.getId(), info);
			if(SystemSettings.checkW())
				holder.buyIcon.setBackgroundResource(R.drawable.shop_buy_big);
			else
				holder.buyIcon.setBackgroundResource(R.drawable.shop_buy);
		}
		// The listener is set again on every bind. It takes the position from the tag at click
		// time, not from this call, so recycling cannot make it report a stale row.
		holder.buyIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckInfo info  = (CheckInfo)v.getTag(v.getId());
				int tmp = info.index;
				// No redraw is started here, so the new highlight appears only when rows are next
				// bound.
				selectedIndex = tmp;
				
				// A bought item only becomes the selected row; nothing is sent to the handler.
				if(info.checked==1){
					
				}else{
					v.setTag(v.getId(), info);
					Message msg = new Message();
					msg.what=0;
					msg.arg1 = info.index;
					mHandler.sendMessage(msg);
				}
			}
		});
		// Both branches set a background, because a recycled row may still carry the highlight
		// drawn for another position.
		if(position == selectedIndex){
			if(SystemSettings.checkW())
				holder.rootLayout.setBackgroundResource(R.drawable.shop_textbar_1_big);
			else
				holder.rootLayout.setBackgroundResource(R.drawable.shop_textbar_1);
		}else{
			if(SystemSettings.checkW())
				holder.rootLayout.setBackgroundResource(R.drawable.shop_textbar_big);
			else
				holder.rootLayout.setBackgroundResource(R.drawable.shop_textbar);
		}		
		return v;
	}
	
	static class ViewHolder {
		ViewGroup rootLayout;
		TextView textText;
		TextView coinText;
		ImageButton statusIcon;
		ImageButton buyIcon;
	}

}

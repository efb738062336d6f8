/*
 * Binds a set of parallel per-row lists describing calendar entries to list rows, filling in each
 * row's date, title, content, category icon, done checkbox, delete button and an optional weekday
 * header. The caller builds the adapter with a Handler and calls init before the list draws. After
 * that, getView reads every list by row position each time a row is bound. Row clicks are reported
 * to that Handler as Messages, and only the done toggle also writes back into the adapter's own
 * data. Whether isHead is null chooses between two row layout families and between the date and
 * showdate lists for the date text, while SystemSettings.checkW() chooses the large or normal
 * layouts and drawables.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MoreListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Receives every click message from the rows. what is 0 or 1 for a delete tap, with the row
     * position in arg1, and 2 for a checkbox toggle, with the position in arg1 and the new 0/1
     * state in arg2.
     */
    private Handler mHandler;
    private String selectDate = "";
    /**
     * When true, every row shows the delete button and hides the checkbox. It is only read in
     * getView, so a change shows once rows are bound again.
     */
    private boolean showButton = false;

    /**
     * Parallel lists where index i always describes row i. getCount uses only IDArrayList's size,
     * so every other list must be at least that long or getView throws.
     */
    private List<String> IDArrayList = null, dateArrayList = null, titleArrayList = null, contnetAarrayList = null;
    /**
     * Done flags are 1 for checked; any other value is drawn unchecked. Colors are packed ARGB
     * ints applied to the category icon.
     */
    private List<Integer> doneCheckBoxArrayList = null, CategoryColorArrayList= null;
    private List<String> showdateArrayList =null, startdateArrayList =null, enddateArrayList =null;
    /**
     * A null isHead selects the search layouts and the showdate text. A non-null isHead marks
     * which rows start a date group.
     */
    private List<Boolean> isEvent = null, isHead = null;

    public MoreListAdapter(Context context, Handler handler) {
        mInflater = LayoutInflater.from(context);
        this.mHandler = handler;
    }

    public void setSelectDate(String date) {
        //현재 선택된 날짜
        this.selectDate = date;
    }

    /**
     * Old lists are emptied before the new ones are stored. So the caller must pass list objects
     * different from the previous call's, or the new data is cleared first. Any outside holder of
     * the old lists also sees them emptied.
     */
    public void init(List<String> ID, List<String> date, List<String> title, List<String> content,
                     List<Integer> done, List<Integer> color, List<Boolean> isEvent
            , List<String> showdate, List<String> startdate, List<String> enddate, List<Boolean> isHead) {

        if(IDArrayList != null) {
            this.IDArrayList.clear();
            this.IDArrayList = null;
        }

        if(this.dateArrayList != null) {
            this.dateArrayList.clear();
            this.dateArrayList = null;
        }
        
        if(this.titleArrayList != null) {
            this.titleArrayList.clear();
            this.titleArrayList = null;
        }

        if(this.contnetAarrayList != null) {
            this.contnetAarrayList.clear();
            this.contnetAarrayList = null;
        }

        if (this.doneCheckBoxArrayList != null) {
            this.doneCheckBoxArrayList.clear();
            this.doneCheckBoxArrayList = null;
        }

        if(this.CategoryColorArrayList != null) {
            this.CategoryColorArrayList.clear();
            this.CategoryColorArrayList = null;
        }

        if(this.isEvent != null) {
            this.isEvent.clear();
            this.isEvent = null;
        }
        if(this.showdateArrayList != null) {
            this.showdateArrayList.clear();
            this.showdateArrayList = null;
        }
        if(this.startdateArrayList != null) {
            this.startdateArrayList.clear();
            this.startdateArrayList = null;
        }
        if(this.enddateArrayList != null) {
            this.enddateArrayList.clear();
            this.enddateArrayList = null;
        }
        if(this.isHead != null) {
            this.isHead.clear();
            this.isHead = null;
        }

        // The lists are kept by reference. Later changes by the caller appear on the next bind,
        // and checkbox taps write into the caller's done list.
        this.IDArrayList = ID;
        this.dateArrayList = date;
        this.titleArrayList = title;
        this.contnetAarrayList = content;
        this.doneCheckBoxArrayList = done;
        this.CategoryColorArrayList = color;
        this.isEvent = isEvent;
        this.showdateArrayList = showdate;
        this.startdateArrayList = startdate;
        this.enddateArrayList = enddate;
        this.isHead = isHead;
    }

    public  void showDeleteButton(boolean ck){
        showButton = ck;
    }

    /**
     * Throws if neither init nor setIDArrayList has run, so one of them must come before the
     * adapter is attached.
     */
    public int getCount() {
        return IDArrayList.size();
    }

    public Object getItem(int position) {
        return IDArrayList.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across init calls.
        return position;
    }

    /**
     * Tagged on the checkbox so its click handler knows which row and state the recycled view is
     * showing at the moment of the tap.
     */
    class CheckInfo{
        int index, checked;
    };

    /**
     * Stored as the row view's tag so recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        TextView dateText;
        TextView titleText;
        TextView contentText;
        TextView morehead;
        TextView morehead2;
        ImageView deleteButton;
        ImageView checkboxIcon;
        ImageView categoryIcon;

        ViewGroup content;
        ViewGroup section;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final int index = position;
        final  View view;

        // The layout is chosen only when a row is first inflated. A recycled row keeps the layout
        // family it was built with.
        if (convertView == null) {
            if(isHead != null){
                if (SystemSettings.checkW()) {
                    convertView = mInflater.inflate(R.layout.more_daylist_item_big, null);
                } else {
                    convertView = mInflater.inflate(R.layout.more_daylist_item, null);
                }
            }else{
                if (SystemSettings.checkW()) {
                    convertView = mInflater.inflate(R.layout.search_more_daylist_item_big, null);
                } else {
                    convertView = mInflater.inflate(R.layout.search_more_daylist_item, null);
                }
            }

            holder = new ViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.more_date_text);
            holder.titleText = (TextView) convertView.findViewById(R.id.more_title_text);
            holder.contentText = (TextView) convertView.findViewById(R.id.more_content_text);
            holder.categoryIcon = (ImageView) convertView.findViewById(R.id.more_category_icon);
            holder.checkboxIcon = (ImageView) convertView.findViewById(R.id.more_done_checkbox);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.more_delete);
            //헤더
            holder.section = (ViewGroup)convertView.findViewById(R.id.more_header);
            holder.content = (ViewGroup)convertView.findViewById(R.id.more_content);
            //헤더 날짜
            holder.morehead= (TextView) convertView.findViewById(R.id.more_head_text);
            holder.morehead2= (TextView) convertView.findViewById(R.id.more_head_text2);

            final ViewHolder finalHolder = holder;
            convertView.setTag(finalHolder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        view = convertView;
        if(isHead == null){
            holder.dateText.setText(showdateArrayList.get(index));
        }else{
            holder.dateText.setText(dateArrayList.get(index));
        }

        holder.dateText.setTextColor(Color.BLACK);
        holder.titleText.setText(titleArrayList.get(index));
        holder.contentText.setText(contnetAarrayList.get(index));
        holder.contentText.setTextColor(Color.GRAY);

        //목록 위치를 삭제버튼에 태그
        holder.deleteButton.setClickable(true);
        // Keyed by the button's own id and rewritten on every bind, so a recycled button reports
        // the row it now shows, not the row it was created for.
        holder.deleteButton.setTag(holder.deleteButton.getId(), position);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The position is read from the tag at click time, not captured from this bind.
                int thisPosition = (Integer) view.getTag(view.getId());
                Message msg = new Message();
                // A row whose isEvent is true sends what 0, and any other row sends what 1.
                if(isEvent.get(thisPosition)){
                    msg.what = 0;
                }else{
                    msg.what = 1;
                }

                msg.arg1 = thisPosition;
                mHandler.sendMessage(msg);
            }

        });

        holder.checkboxIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This tag is always set further down in getView before the view is returned, so
                // it exists by the time a tap can happen.
                CheckInfo ci = (CheckInfo) view.getTag(view.getId());
                int thisPosition = ci.index;
                // For example, tapping a checked row 3 stores 0 at index 3, switches to the
                // unchecked drawable and sends what 2, arg1 3, arg2 0. The list is updated before
                // the message is sent, so the handler sees the new value.
                if (ci.checked == 1) {
                    ci.checked = 0;
                    doneCheckBoxArrayList.set(thisPosition, ci.checked); // 체크해제 (0)
                    view.setTag(view.getId(), ci);

                    if (SystemSettings.checkW()) {
                        view.setBackgroundResource(R.drawable.daylist_checkbox_big); // 체크해제 (0)
                    } else {
                        view.setBackgroundResource(R.drawable.daylist_checkbox); // 체크해제 (0)
                    }
                } else {
                    ci.checked = 1;
                    doneCheckBoxArrayList.set(thisPosition, ci.checked); // 체크 (1)
                    view.setTag(view.getId(), ci);

                    if (SystemSettings.checkW()) {
                        view.setBackgroundResource(R.drawable.daylist_checkbox_2_big); // 체크 (1)
                    } else {
                        view.setBackgroundResource(R.drawable.daylist_checkbox_2); // 체크 (1)
                    }
                }
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = ci.index;
                msg.arg2 = ci.checked;
                mHandler.sendMessage(msg);

            }

        });
        // Event rows get the schedule icon and an orange-red title, and other rows get the diary
        // icon and a blue title. Both branches set the color so recycled rows never keep the wrong
        // one.
        if (isEvent.get(position)) {
            if (SystemSettings.checkW()) {
                holder.categoryIcon.setImageResource(R.drawable.schedule_icon_1_big);
            } else {
                holder.categoryIcon.setImageResource(R.drawable.schedule_icon_1);
            }
            holder.titleText.setTextColor( Color.rgb(232, 69, 25));
        } else {
            if (SystemSettings.checkW()) {
                holder.categoryIcon.setImageResource(R.drawable.diary_icon_1_big);
            } else {
                holder.categoryIcon.setImageResource(R.drawable.diary_icon_1);
            }
            holder.titleText.setTextColor(Color.rgb(70, 130, 250));
        }
        // MULTIPLY scales each icon pixel by the category color, so white areas take that color
        // and dark areas stay dark.
        holder.categoryIcon.setColorFilter(CategoryColorArrayList.get(position), PorterDuff.Mode.MULTIPLY);
        if ( doneCheckBoxArrayList.get(position) == 1) {
            CheckInfo ci = new CheckInfo();
            ci.index = position;
            ci.checked = 1;
            holder.checkboxIcon.setTag(holder.checkboxIcon.getId(), ci);

            if (SystemSettings.checkW()) {
                holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_2_big);
            } else {
                holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_2);
            }
        } else {
            CheckInfo ci = new CheckInfo();
            ci.index = position;
            ci.checked = 0;
            holder.checkboxIcon.setTag(holder.checkboxIcon.getId(), ci);

            if (SystemSettings.checkW()) {
                holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox_big);
            } else {
                holder.checkboxIcon.setBackgroundResource(R.drawable.daylist_checkbox);
            }
        }

        // 0 is View.VISIBLE and 4 is View.INVISIBLE. Outside delete mode, event rows show the
        // checkbox, and other rows show neither control but keep the delete button's space.
        if (showButton) {
            holder.checkboxIcon.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(0);
        } else {
            if (isEvent.get(position) == true) {
                holder.checkboxIcon.setVisibility(0);
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                holder.checkboxIcon.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(4);
            }
        }
        holder.deleteButton.setBackgroundResource(R.drawable.delete_button);

        // Odd positions get white at alpha 80 of 255 and even ones are transparent, so row 3 is
        // tinted and row 4 is not. Both cases are set so recycled rows lose an old tint.
        if (position % 2 == 1) {
            view.setBackgroundColor(Color.argb(80, 255, 255, 255));
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        // A header appears only when isHead was given and is true for this row. showdate must be
        // "yyyy-MM-dd". For example, "2014-03-05" gives Date(114, 2, 5), a Wednesday. Any other
        // shape throws while parsing.
        if(isHead != null && isHead.get(index)){
            holder.content.setVisibility(View.VISIBLE);
            holder.section.setVisibility(View.VISIBLE);

            SimpleDateFormat dateFormat;
            //요일
            dateFormat = new SimpleDateFormat("EEEE");
            // The header always parses showdate, even though the layout family was chosen by
            // isHead.
            String[] dt = showdateArrayList.get(index).split("-");
            // The Date(int,int,int) constructor counts years from 1900 and months from zero, hence
            // the two subtractions. The day is passed unchanged.
            int y = Integer.valueOf(dt[0])-1900;
            int m = Integer.valueOf(dt[1])-1;
            int d = Integer.valueOf(dt[2]);

            String text = dateFormat.format(new Date(y,m,d));

            //헤더
            holder.morehead.setText(text);
            holder.morehead2.setText(showdateArrayList.get(index));

            //색설정
            holder.section.setBackgroundColor(Color.rgb(153,102,51));
            holder.morehead.setTextColor(Color.rgb(255,255,255));
            holder.morehead2.setTextColor(Color.rgb(255,255,255));
        }else{
            // The header is hidden explicitly so a recycled header row does not keep showing it on
            // a plain row.
            holder.content.setVisibility(View.VISIBLE);
            holder.section.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Unlike init, this replaces the reference without clearing the old list. getCount follows the
     * new list's size at once.
     */
    public void setIDArrayList(List<String> IDArrayList) {
        this.IDArrayList = IDArrayList;
    }

    /**
     * The returned list is the live one, so changes to it alter rows on the next bind.
     */
    public List<String> getIDArrayList() {
        return IDArrayList;
    }

    public void setDateArrayList(List<String> dateArrayList) {
        this.dateArrayList = dateArrayList;
    }

    public List<String> getDateArrayList() {
        return dateArrayList;
    }

    public List<String> getshowDateArrayList(){
        return showdateArrayList;
    }

    /**
     * The start and end date lists are only stored by init and returned here. getView never reads
     * them.
     */
    public List<String> getstartDateArrayList(){
        return startdateArrayList;
    }

    public List<String> getendDateArrayList(){
        return enddateArrayList;
    }

    /**
     * The list must be at least as long as IDArrayList, since getView and delete taps index it by
     * row position.
     */
    public void setIsEvent(List<Boolean> isEvent) {
        this.isEvent = isEvent;
    }

    public List<Boolean> getIsEvent() {
        return isEvent;
    }
}

/*
 * Draws one month as a grid of seven columns by six rows of day cells and turns a tap or a drag
 * over those cells into a range of 1-based cell numbers. setDays fills the day number and draw
 * state of each cell, and the setters supply per-cell lists of event titles, colors, counts, lunar
 * text, festival labels and diary flags, all indexed the same way. onDraw paints the selection
 * first, then the day numbers, then the overlays from those lists; it stops after the day numbers
 * while isRunning or isClick is set. onTouchEvent records the press and release cells and posts
 * message 1 to the handler given to setHandler, and the range can then be read through
 * getStartDayIndex and getEndDayIndex. Cell size comes from setLayout and text positions come from
 * scaled dimension resources, so setLayout should run before setHandler, which derives checkW from
 * the cell width.
 */
package com.pritara.CalendarCore.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714CalendarHD.R;

import java.util.ArrayList;

/**
 * 月显示控件
 */
public class CalendarControlView extends View {

    public final String DEBUG = "com.pritara.P714CalendarHD.calendar.CalendarControlView";

    public final int CHINESE_DAYS = 1;
    public final int TAIWAN_DAYS = 2;

    /**
     * Cell under the latest touch: row is the horizontal index (x divided by w, 0 to 6) and col is
     * the vertical index (y divided by h), and onDraw uses them with these same meanings.
     */
    int row = 0;
    int col = 0;
    /**
     * Cell width and height in pixels, taken from touchRect as width/7 + 1 and height/6, so a 700
     * by 600 area gives w = 101 and h = 100.
     */
    int w = 0;
    int h = 0;

    Paint mPaint = new Paint();
    /**
     * Six rows of seven cells; darwDate and notDrawDate have this size and setDays fills every
     * entry.
     */
    final int totalDays = 42;
    /**
     * Alpha 0x99 highlight colors for the today cell, chosen in drawDays by thisMonth.
     */
    int JuneColor = Color.argb(0x99, 0x33, 0xcc, 0x64);
    int OctoberColor = Color.argb(0x99, 0xff, 0x99, 0x99);
    int DecemberColor = Color.argb(0x99, 0xff, 0x99, 0x33);
    int selectColor = Color.argb(0x99, 204, 204, 204);
    int eventColor = Color.argb(0x99, 222, 238, 42);
    int event2Color = Color.argb(0x99, 57, 91, 200);
    int chineseColor = Color.argb(200, 16, 87, 16);
    int festivalColor = Color.BLUE;
    int eventcountColor = Color.WHITE;
    int eventcountBgColor = Color.argb(200, 139, 28, 98);
    int notThisMonthColor = Color.GRAY;
    int thisMonth = 1;

    /**
     * Per-cell lists indexed like darwDate, with 0 as the top-left cell; the draw loops run to
     * each list's size and use the same index into notDrawDate, so no list may hold more than 42
     * entries.
     */
    ArrayList<Integer> eventCounts = null;
    ArrayList<String> chineseDate = null;
    ArrayList<Boolean> hasDiary = null;
    ArrayList<String> festivalDate = null;
    ArrayList<String> Event_title_1 = null;
    ArrayList<String> Event_title_2 = null;
    ArrayList<String> Event_title_3 = null;
    ArrayList<Integer> Event_color_1 = null;
    ArrayList<Integer> Event_color_2 = null;
    ArrayList<Integer> Event_color_3 = null;
    /**
     * drawDays paints the today highlight only while this is true.
     */
    boolean todayMonth = true;

    /**
     * Pixel offsets inside a cell; setOffset replaces these defaults. The _new_ variants apply to
     * cells that show a festival label while holidays are enabled. rx, ry, rw and rh shift the
     * left, top, right and bottom of an event's rounded rectangle, with the right measured from
     * the cell's right edge and the bottom from a quarter of the cell height.
     */
    int title_1_x = 4;
    int title_1_y = 38;
    int title_1_new_x = 4;
    int title_1_new_y = 38;
    int title_1_new_rx = 4;
    int title_1_new_ry = 22;
    int title_1_new_rw = -1;
    int title_1_new_rh = 22;
    int title_2_new_x = 4;
    int title_2_new_y = 38;
    int title_2_new_rx = 4;
    int title_2_new_ry = 22;
    int title_2_new_rw = -1;
    int title_2_new_rh = 22;
    int title_1_rx = 4;
    int title_1_ry = 22;
    int title_1_rw = -1;
    int title_1_rh = 22;
    int title_2_x = 4;
    int title_2_y = 62;
    int title_2_rx = 4;
    int title_2_ry = 45;
    int title_2_rw = -1;
    int title_2_rh = 45;
    int title_3_x = 4;
    int title_3_y = 62;
    int title_3_rx = 4;
    int title_3_ry = 45;
    int title_3_rw = -1;
    int title_3_rh = 45;
    int date_x = 5;
    int date_y = 18;
    int diary_x = 55;
    int diary_y = 50;
    int showday_x = 65;
    int showday_y = 17;
    int showday_eventcount_x = -1;
    int showday_eventcount_y = -1;
    int showday_new_x = 65;
    int showday_new_y = 17;

    int textSize_small = 10;
    int textSize_normal = 16;
    int textSize_large = 20;

    /**
     * Replaced by setTextSize with the big or normal dimension set.
     */
    int day_textSize = 16;
    int title_1_textSize = 16;
    int title_2_textSize = 16;
    int date_textSize = 16;
    int diary_textSize = 16;
    int showday_textSize = 16;
    int eventcount_textSize = 16;
    int eventcount_bg_size = 15;

    /**
     * Draw state per cell: setDays writes 1 for shown cells and -1 for hidden sixth-row cells. The
     * initial 0 is drawn gray by drawDays and skipped by the overlay passes.
     */
    int[] notDrawDate = new int[totalDays];
    /**
     * Largest summed glyph width of an event title before drawEvent truncates it; set in
     * setHandler.
     */
    int checkW = 0;
    /**
     * Becomes true on the first ACTION_MOVE, after which onDraw paints a range from the start cell
     * to the move cell instead of a single cell.
     */
    boolean touchDown = false;
    /**
     * Grid area; touch coordinates and every drawing position are measured from its x and y.
     */
    Rectangle touchRect;
    /**
     * Day number text for each cell, null until setDays runs; drawDays stops at the first null
     * entry.
     */
    String[] darwDate = new String[totalDays];
    /**
     * 1-based cell numbers (row + 1 + 7 * col) of the press and of the latest touch position.
     */
    private int touchDownNum = 0;
    private int touchUpNum = 0;
    /**
     * Whether the current gesture's press landed on a touchable cell, so a release outside the
     * grid or past endTouchNum still reports the selection.
     */
    private boolean downInGrid = false;
    /**
     * 0-based index of the last previous-month cell, -1 when there is none; nextMonthIndex is the
     * 0-based index of the first next-month cell.
     */
    private int lastMonthIndex = 0;
    private int nextMonthIndex = 0;
    /**
     * Highest 1-based cell number that touches accept; setDays recomputes it.
     */
    private int endTouchNum = 42;
    private Handler mHandler;
    /**
     * 0-based index of the today cell, written by setDays only when its today flag is true.
     */
    private int today;
    /**
     * Cells of the press (start_) and of the current drag position (move_), with the same row and
     * col meanings as above.
     */
    int move_row;
    int move_col;
    int start_row;
    int start_col;
    private Bitmap hasdiaryImage;
    private Bitmap eventCountImage;

    /**
     * While either flag is true, onDraw draws only the selection and the day numbers.
     */
    public boolean isRunning = false;
    public boolean isClick = false;

    public CalendarControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int dimen_w, dimen_h;
        dimen_w = (int) context.getResources().getDimension(
                R.dimen.controlview_width);
        dimen_h = (int) context.getResources().getDimension(
                R.dimen.controlview_height);
        // Initial grid area taken from dimension resources; setLayout replaces it.
        touchRect = new Rectangle(0, 0, dimen_w, dimen_h);

        // The +1 makes seven cells slightly wider than the area: a width of 700 gives w = 101, and
        // 7 * 101 = 707.
        w = touchRect.width / 7 + 1;
        h = touchRect.height / 6;

        setTextSize(context);
        setOffset(context);
        hasdiaryImage = BitmapFactory.decodeResource(getResources(),
                R.drawable.diary);
        // The big layout uses the larger badge image with fixed badge text position and size;
        // these lines run after setTextSize and setOffset, so they win over the dimension values
        // loaded there.
        if(SystemSettings.checkW()==true){
        	eventCountImage = BitmapFactory.decodeResource(getResources(),
                    R.drawable.event_count_big);
        	showday_eventcount_y = 22;
        	eventcount_textSize = 30;
        }else{
        	eventCountImage = BitmapFactory.decodeResource(getResources(),
                    R.drawable.event_count);
        }


        Log.d(DEBUG, "dimen_w =" + dimen_w);
        Log.d(DEBUG, "dimen_h =" + dimen_h);
        Log.d(DEBUG, "w =" + w);
        Log.d(DEBUG, "w =" + h);

        // Every text drawn with mPaint uses this bold sans-serif face.
        Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        mPaint.setTypeface(tf);
    }

    /**
     * Rebuilds touchRect and the cell size from the given width and height, with fixed cell
     * heights for some SystemSettings screen sizes; checkW is not updated here, so call setHandler
     * afterwards.
     */
    public void setLayout(float w, float h) {

        // On a 720-wide screen taller than 1280, the computed h is only logged and then replaced
        // by 150.
        if ((SystemSettings.getH() > 1280) && (SystemSettings.getW() == 720)) {
            touchRect = new Rectangle(0, 0, (int) w, (int) h);
            this.w = touchRect.width / 7 + 1;
            this.h = touchRect.height / 6;
            Log.d(DEBUG, "setLayout - 1 - w = " + this.w + "; h = " + this.h);
            this.h = 150;
        } else {
            float finalW = w;
            float finalH = h;
            // On 720-wide screens the width drops by 3 before dividing, so 702 becomes 699 and w =
            // 99 + 1 = 100 instead of 101.
            if (SystemSettings.getW() == 720) {
                finalW = w - 3;
            }

            touchRect = new Rectangle(0, 0, (int) finalW, (int) finalH);
            this.w = touchRect.width / 7 + 1;
            this.h = touchRect.height / 6;
            Log.d(DEBUG, "setLayout -  2 - w = " + this.w + "; h = " + this.h);
            // An 800 by 1216 screen gets a fixed cell height of 130.
            if ((SystemSettings.getH() == 1216) && (SystemSettings.getW() == 800)) {
                this.h = 130;
            }
        }
    }

    /**
     * Stores the handler that reportSelection uses, so it must be set before the first touch, and
     * sets checkW from the current cell width: w = 101 gives 96, or 76 on 600-wide screens.
     */
    public void setHandler(Handler h) {
        mHandler = h;
        checkW = this.w - 5;
        if (SystemSettings.getW() == 600) {
            checkW = checkW - 20;
        }
    }

    /**
     * Picks the big or the normal dimension set by SystemSettings.checkW(); the big branch leaves
     * eventcount_textSize alone, and the constructor sets it to 30 afterwards.
     */
    public void setTextSize(Context context) {
    	if(SystemSettings.checkW()==true){
    		day_textSize = (int) context.getResources().getDimension(R.dimen.day_textSize_big);
            title_1_textSize = (int) context.getResources().getDimension(R.dimen.title_1_textSize_big);
            title_2_textSize = (int) context.getResources().getDimension(R.dimen.title_2_textSize_big);
            date_textSize = (int) context.getResources().getDimension(R.dimen.date_textSize_big);
            diary_textSize = (int) context.getResources().getDimension(R.dimen.diary_textSize_big);
            showday_textSize = (int) context.getResources().getDimension(R.dimen.showday_textSize_big);
    	}else{
        day_textSize = (int) context.getResources().getDimension(R.dimen.day_textSize);
        title_1_textSize = (int) context.getResources().getDimension(R.dimen.title_1_textSize);
        title_2_textSize = (int) context.getResources().getDimension(R.dimen.title_2_textSize);
        date_textSize = (int) context.getResources().getDimension(R.dimen.date_textSize);
        diary_textSize = (int) context.getResources().getDimension(R.dimen.diary_textSize);
        showday_textSize = (int) context.getResources().getDimension(R.dimen.showday_textSize);
        eventcount_textSize = (int) context.getResources().getDimension(R.dimen.eventcount_textSize);
    	}
    }

    /**
     * Multiplies each position dimension by the SystemSettings zoom factors and truncates to int,
     * so a dimension of 20 with xscale 1.5 gives 30; 320 by 480 screens use factor 1.
     */
    public void setOffset(Context context) {


        float xscale = SystemSettings.getZoomXSize();
        float yscale = SystemSettings.getZoomYSize();

        if ((SystemSettings.getW() == 320) && (SystemSettings.getH() == 480)) {
            xscale = 1;
            yscale = 1;
        }

        title_1_x = (int) (context.getResources().getDimension(R.dimen.title_1_x) * xscale);
        title_1_y = (int) (context.getResources().getDimension(R.dimen.title_1_y) * yscale);
        title_1_new_x = (int) (context.getResources().getDimension(R.dimen.title_1_new_x) * xscale);
        title_1_new_y = (int) (context.getResources().getDimension(R.dimen.title_1_new_y) * yscale);
        title_1_rx = (int) (context.getResources().getDimension(R.dimen.title_1_rx) * xscale);
        title_1_ry = (int) (context.getResources().getDimension(R.dimen.title_1_ry) * yscale);
        title_1_new_rx = (int) (context.getResources().getDimension(R.dimen.title_1_new_rx) * xscale);
        title_1_new_ry = (int) (context.getResources().getDimension(R.dimen.title_1_new_ry) * yscale);
        title_1_new_rw = (int) (context.getResources().getDimension(R.dimen.title_1_new_rw) * xscale);
        title_1_new_rh = (int) (context.getResources().getDimension(R.dimen.title_1_new_rh) * yscale);
        title_1_rw = (int) (context.getResources().getDimension(R.dimen.title_1_rw) * xscale);
        title_1_rh = (int) (context.getResources().getDimension(R.dimen.title_1_rh) * yscale);
        title_2_x = (int) (context.getResources().getDimension(R.dimen.title_2_x) * xscale);
        title_2_y = (int) (context.getResources().getDimension(R.dimen.title_2_y) * yscale);
        title_2_new_x = (int) (context.getResources().getDimension(R.dimen.title_2_new_x) * xscale);
        title_2_new_y = (int) (context.getResources().getDimension(R.dimen.title_2_new_y) * yscale);
        title_2_rx = (int) (context.getResources().getDimension(R.dimen.title_2_rx) * xscale);
        title_2_ry = (int) (context.getResources().getDimension(R.dimen.title_2_ry) * yscale);
        title_2_new_rx = (int) (context.getResources().getDimension(R.dimen.title_2_new_rx) * xscale);
        title_2_new_ry = (int) (context.getResources().getDimension(R.dimen.title_2_new_ry) * yscale);
        title_2_rw = (int) (context.getResources().getDimension(R.dimen.title_2_rw) * xscale);
        title_2_rh = (int) (context.getResources().getDimension(R.dimen.title_2_rh) * yscale);
        title_2_new_rw = (int) (context.getResources().getDimension(R.dimen.title_2_new_rw) * xscale);
        title_2_new_rh = (int) (context.getResources().getDimension(R.dimen.title_2_new_rh) * yscale);
        title_3_x = (int) (context.getResources().getDimension(R.dimen.title_3_x) * xscale);
        title_3_y = (int) (context.getResources().getDimension(R.dimen.title_3_y) * yscale);
        title_3_rx = (int) (context.getResources().getDimension(R.dimen.title_3_rx) * xscale);
        title_3_ry = (int) (context.getResources().getDimension(R.dimen.title_3_ry) * yscale);
        title_3_rw = (int) (context.getResources().getDimension(R.dimen.title_3_rw) * xscale);
        title_3_rh = (int) (context.getResources().getDimension(R.dimen.title_3_rh) * yscale);
        date_x = (int) (context.getResources().getDimension(R.dimen.date_x) * xscale);
        date_y = (int) (context.getResources().getDimension(R.dimen.date_y) * yscale);
        diary_x = (int) (context.getResources().getDimension(R.dimen.diary_x) * xscale);
        diary_y = (int) (context.getResources().getDimension(R.dimen.diary_y) * yscale);
        showday_x = (int) (context.getResources().getDimension(R.dimen.showday_x) * xscale);
        showday_y = (int) (context.getResources().getDimension(R.dimen.showday_y) * yscale);
        showday_eventcount_x = (int) (context.getResources().getDimension(R.dimen.showday_eventcount_x) * xscale);
        showday_eventcount_y = (int) (context.getResources().getDimension(R.dimen.showday_eventcount_y) * yscale);
        showday_new_x = (int) (context.getResources().getDimension(R.dimen.showday_new_x) * xscale);
        showday_new_y = (int) (context.getResources().getDimension(R.dimen.showday_new_y) * yscale);
        eventcount_bg_size = (int) (context.getResources().getDimension(R.dimen.showday_eventcount_bg) * xscale);
    }

    /**
     * Sets whether drawDays paints the today highlight.
     */
    public void setToayMonth(boolean today) {
        todayMonth = today;
    }

    /**
     * Replaces the three per-cell title lists and their color lists. Each list already held is
     * cleared before the new one is stored, so passing the instance that is already held leaves it
     * empty; callers pass new lists. Titles and colors of the same slot are read at the same
     * index, and an empty title means no event.
     */
    public void setEventTitle(ArrayList<String> title, ArrayList<String> title_2, ArrayList<String> title_3, ArrayList<Integer> color, ArrayList<Integer> color_2, ArrayList<Integer> color_3) {
        if (Event_title_1 != null) {
            Event_title_1.clear();
            Event_title_1 = null;
        }
        this.Event_title_1 = title;
        if (Event_color_1 != null) {
            Event_color_1.clear();
            Event_color_1 = null;
        }
        this.Event_color_1 = color;

        if (Event_title_2 != null) {
            Event_title_2.clear();
            Event_title_2 = null;
        }
        this.Event_title_2 = title_2;
        if (Event_color_2 != null) {
            Event_color_2.clear();
            Event_color_2 = null;
        }
        this.Event_color_2 = color_2;

        if (Event_title_3 != null) {
            Event_title_3.clear();
            Event_title_3 = null;
        }
        this.Event_title_3 = title_3;
        if (Event_color_3 != null) {
            Event_color_3.clear();
            Event_color_3 = null;
        }
        this.Event_color_3 = color_3;
    }

    public void setfestivalDate(ArrayList<String> date) {
        if (festivalDate != null) {
            festivalDate.clear();
            festivalDate = null;
        }
        this.festivalDate = date;

    }

    /**
     * Per-cell event totals that drawEventCounts shows as badges; the previous list is cleared as
     * in setEventTitle.
     */
    public void setEventCounts(ArrayList<Integer> counts) {
        if (eventCounts != null) {
            eventCounts.clear();
            eventCounts = null;
        }
        this.eventCounts = counts;

    }

    /**
     * Per-cell lunar date text for drawShowMode; the previous list is cleared first.
     */
    public void setChineseDate(ArrayList<String> date) {
        if (chineseDate != null) {
            chineseDate.clear();
            chineseDate = null;
        }
        this.chineseDate = date;
    }

    /**
     * Per-cell diary flags for drawDiary; the previous list is cleared first.
     */
    public void sethasDiary(ArrayList<Boolean> hasDiary) {
        if (this.hasDiary != null) {
            this.hasDiary.clear();
            this.hasDiary = null;
        }
        this.hasDiary = hasDiary;
    }

    /**
     * Tracks a press, drag and release over the cells; always returns true so the view keeps
     * receiving the move and up events of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each new gesture starts as not pressed in the grid until a touchable cell confirms
            // it below.
            downInGrid = false;
        }
        if (touchRect.contains(x, y)) {
            // With w = 101 and h = 100, a touch at (250, 130) gives row 2 and col 1.
            row = (int) ((x - touchRect.x) / w);
            col = (int) ((y - touchRect.y) / h);
            if (row > 6) {
                row = 6;
            }
            int touchnumber = 0;
            // 1-based cell number: row 2, col 1 gives 2 + 1 + 7 = 10.
            touchnumber = row + 1 + 7 * col;
            // Cells past endTouchNum are ignored; a release there still reports if the press began
            // on a valid cell, keeping the range recorded so far.
            if (touchnumber > endTouchNum) {
                if (event.getAction() == MotionEvent.ACTION_UP && downInGrid) {
                    reportSelection();
                }
                return true;
            }

            switch (event.getAction()) {
                // A press collapses the range onto one cell: start and move cells match and both
                // cell numbers are equal.
                case MotionEvent.ACTION_DOWN:
                    downInGrid = true;
                    start_row = move_row = row;
                    start_col = move_col = col;

                    touchUpNum = touchDownNum = touchnumber;
                    invalidate();
                    break;
                // Dragging moves only the end of the range; the start stays at the press cell.
                case MotionEvent.ACTION_MOVE:
                    move_row = row;
                    move_col = col;
                    touchUpNum = touchnumber;
                    touchDown = true;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // A release without any drag makes the release cell the selected cell.
                    if (!touchDown) {
                        touchDown = false;
                        start_row = row;
                        start_col = col;
                    }
                    reportSelection();
                    break;
                default:
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && downInGrid) {
            reportSelection();
        }
        return true;
    }

    /**
     * The message carries only what = 1; the selected cells are read from getStartDayIndex and
     * getEndDayIndex, and invalidate repaints the selection.
     */
    private void reportSelection() {
        Message msg = new Message();
        msg.what = 1;
        mHandler.sendMessage(msg);
        invalidate();
    }

    /**
     * Day number of the cell at touchUpNum as stored by setDays, which can be a previous- or
     * next-month day; a touch must have set touchUpNum to at least 1.
     */
    public int getDay() {

        return Integer.valueOf(darwDate[touchUpNum - 1]);
    }

    /**
     * Takes a 1-based cell number and returns its day number; 0 or a negative number returns 1.
     */
    public int getDayNum(int DayIndex) {

        if (DayIndex <= 0) {
            return 1;
        } else {
            return Integer.valueOf(darwDate[DayIndex - 1]);
        }
    }

    /**
     * 1-based position of the last previous-month cell, or 0 when the month starts in the first
     * cell; three leading cells give 3.
     */
    public int getlastMonthIndex() {
        return lastMonthIndex + 1;
    }

    /**
     * 1-based position of the first next-month cell: 3 leading cells and a 30-day month give 34.
     */
    public int getnextMonthIndex() {
        return nextMonthIndex + 1;
    }

    /**
     * The start can be greater than the end after a drag backwards.
     */
    public int getStartDayIndex() {
        return touchDownNum;
    }

    public int getEndDayIndex() {
        return touchUpNum;
    }

    /**
     * Fills darwDate and notDrawDate from the today flag, the month number, today's day, the
     * weekday of the 1st counted from 1, and the lengths of this and the previous month.
     * Previous-month days fill the leading cells, then this month, then next-month days up to 42
     * cells, and lastMonthIndex, nextMonthIndex, today and endTouchNum are updated along the way.
     */
    public void setDays(boolean toady, int month, int day, int dayOfWeek, int daysofthisMonth, int daysofLastMonth) {

        lastMonthIndex = -1;
        nextMonthIndex = -1;

        int days = 1;
        thisMonth = month;

        // Sunday start keeps dayOfWeek as the 1-based column of the 1st; Monday start maps 1 to 7
        // and lowers the rest by one, so 2 puts the 1st in the first column.
        if (CalendarSettings.isStartBySunday) {
        } else {
            if (dayOfWeek == 1) {
                dayOfWeek = 7;
            } else {
                dayOfWeek = dayOfWeek - 1;
            }
        }

        //set last month days
        for (int i = 1; i < dayOfWeek; i++) {
            // There are dayOfWeek - 1 leading cells: a 30-day previous month and dayOfWeek 4 give
            // 28, 29 and 30.
            darwDate[days - 1] = String.valueOf((daysofLastMonth - dayOfWeek + 1) + i);
            notDrawDate[days - 1] = 1;
            lastMonthIndex = days - 1;
            days++;
        }
        //set this month
        for (int i = 1; i <= daysofthisMonth; i++) {
            // today is written only when the flag is true; otherwise it keeps its earlier value.
            if (day == i) {
                if (toady) {
                    today = days - 1;
                }
            }
            darwDate[days - 1] = String.valueOf(i);
            notDrawDate[days - 1] = 1;
            days++;
            // Ends as the 1-based number of this month's last cell.
            endTouchNum = days - 1;
        }
        //set next month
        int daysofnextMonth = totalDays - daysofthisMonth - dayOfWeek + 1;
        nextMonthIndex = days - 1;
        Log.d("xxxxxxxxxxxx", "daysofnextMonth=" + daysofnextMonth);
        for (int i = 1; i <= daysofnextMonth; i++) {
            // Next-month cells in the first five rows are shown and touchable. In the sixth row
            // they are shown only when this month already reaches into that row (nextMonthIndex
            // above 35); otherwise the row is hidden with -1 and endTouchNum stays put. Three
            // leading cells and 30 days show cells 33 and 34 and hide 35 to 41; six leading cells
            // and 31 days show 37 to 41 and give endTouchNum 42.
            if (days - 1 > 34) {
                if (nextMonthIndex > 35) {
                    darwDate[days - 1] = String.valueOf(i);
                    notDrawDate[days - 1] = 1;
                    endTouchNum = days;
                } else {
                    darwDate[days - 1] = String.valueOf(i);
                    notDrawDate[days - 1] = -1;
                }
            } else {
                darwDate[days - 1] = String.valueOf(i);
                notDrawDate[days - 1] = 1;
                endTouchNum = days;
            }
            days++;
        }
    }

    /**
     * Draws a count badge in the top-right corner of a day cell whose event count is more than the
     * number of title slots drawEvent can show. Nothing is drawn on 320 by 480 screens or while
     * festivalDate is null.
     */
    public void drawEventCounts(Canvas canvas) {
        if (SystemSettings.getW() == 320 && SystemSettings.getH() == 480) {
            return;
        }

        if (eventCounts != null) {
            mPaint.setTextSize(eventcount_textSize);
            mPaint.setTextAlign(Align.RIGHT);
            for (int i = 0; i < eventCounts.size(); i++) {
                switch (notDrawDate[i]) {
                    case 0:
                        break;
                    case -1:
                        break;
                    default:

                        if (festivalDate != null) {
                            // With a festival label and holidays on, drawEvent shows at most two
                            // titles, so the badge appears above 2; otherwise it appears above 3.
                            if (!festivalDate.get(i).equals("") && CalendarSettings.isHoliday == true) {
                                if (eventCounts.get(i) > 2) {
                                    // x = cell left + w - bitmap width puts the badge's right edge
                                    // on the cell's right edge.
                                    canvas.drawBitmap(eventCountImage, touchRect.x + w * (i % 7) - eventCountImage.getWidth() + w, touchRect.y + h * (i / 7), mPaint);
                                    mPaint.setColor(eventcountColor);
                                    canvas.drawText(eventCounts.get(i).toString(), touchRect.x + w * (i % 7) + showday_eventcount_x, touchRect.y + h * (i / 7) + showday_eventcount_y, mPaint);
                                }

                                break;
                            } else {
                                if (eventCounts.get(i) > 3) {
                                    canvas.drawBitmap(eventCountImage, touchRect.x + w * (i % 7) - eventCountImage.getWidth() + w, touchRect.y + h * (i / 7), mPaint);
                                    mPaint.setColor(eventcountColor);
                                    canvas.drawText(eventCounts.get(i).toString(), touchRect.x + w * (i % 7) + showday_eventcount_x, touchRect.y + h * (i / 7) + showday_eventcount_y, mPaint);
                                }

                                break;
                            }
                        }
                }
            }
        }
    }

    /**
     * Draws the lunar text of each cell when lunar display is on, then the festival labels when
     * holidays are on, skipping cells whose state is 0 or -1.
     */
    public void drawShowMode(Canvas canvas) {
        if (CalendarSettings.isLunar == true && chineseDate != null) {

            // Lunar text is right-aligned at the showday offset in the green chineseColor.
            mPaint.setTextSize(showday_textSize);
            mPaint.setColor(chineseColor);
            mPaint.setTextAlign(Align.RIGHT);
            for (int i = 0; i < chineseDate.size(); i++) {
                switch (notDrawDate[i]) {
                    case 0:
                        break;
                    case -1:
                        break;
                    default:
                        canvas.drawText(chineseDate.get(i), touchRect.x + w * (i % 7) + showday_x, touchRect.y + h * (i / 7) + showday_y, mPaint);
                        break;
                }
            }
        }

        if (CalendarSettings.isHoliday == true && festivalDate != null) {

            for (int i = 0; i < festivalDate.size(); i++) {
                // Color, alignment and size are set again for every cell because the "@y" branch
                // leaves the paint red, left-aligned and at day text size.
                mPaint.setColor(festivalColor);
                mPaint.setTextAlign(Align.CENTER);
                // Longer labels shrink: 5 or 6 characters use 2 less than showday_textSize, 7 or
                // more use 4 less.
                if (festivalDate.get(i).length() > 4 && festivalDate.get(i).length() <= 6) {
                    mPaint.setTextSize(showday_textSize - 2);
                } else if (festivalDate.get(i).length() > 6) {
                    mPaint.setTextSize(showday_textSize - 4);
                } else {
                    mPaint.setTextSize(showday_textSize);
                }
                switch (notDrawDate[i]) {
                    case 0:
                        break;
                    case -1:
                        break;
                    default:

                        // A label ending in "@y" is drawn without the suffix in red, and the
                        // cell's day number is redrawn red over the black one drawDays painted;
                        // this needs drawShowMode to run after drawDays.
                        String[] s = festivalDate.get(i).split("@");
                        if (s.length > 1 && s[1].equals("y")) {
                            mPaint.setColor(Color.RED);
                            canvas.drawText(s[0], touchRect.x + w * (i % 7) + showday_new_x, touchRect.y + h * (i / 7) + showday_new_y, mPaint);
                            mPaint.setAlpha(255);
                            mPaint.setTextAlign(Align.LEFT);
                            mPaint.setAntiAlias(true);
                            mPaint.setTextSize(day_textSize);
                            canvas.drawText(darwDate[i], touchRect.x + w * (i % 7) + date_x, touchRect.y + h * (i / 7) + date_y, mPaint);
                        } else {
                            canvas.drawText(s[0], touchRect.x + w * (i % 7) + showday_new_x, touchRect.y + h * (i / 7) + showday_new_y, mPaint);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Draws up to three event titles in each cell, each a white text over a rounded rectangle of
     * the event's color, and truncates titles wider than checkW. It runs only when all three title
     * lists are set and also reads the color lists and festivalDate at the same index.
     */
    public void drawEvent(Canvas canvas) {
        boolean isCanDraw = false;
        // The non-short-circuit & still needs all three lists non-null.
        if ((this.Event_title_1 != null & this.Event_title_2 != null & this.Event_title_3 != null)) {
            isCanDraw = true;
        }

        if (isCanDraw) {
            for (int i = 0; i < this.Event_title_1.size(); i++) {
                // Cells with state 0 are skipped; cells with state -1 go through the layout but
                // nothing is drawn for them.
                if (this.notDrawDate[i] == 0) {
                    continue;
                }

                mPaint.setAntiAlias(true);
                mPaint.setTextSize(title_1_textSize);
                mPaint.setAlpha(0);
                mPaint.setTextAlign(Align.CENTER);
                RectF eventrect = null;
                // the second and third titles are only drawn when the first one is present
                if (!this.Event_title_1.get(i).equals("")) {
                    // Cells showing a festival label use the _new_ layout.
                    if (!festivalDate.get(i).equals("") && CalendarSettings.isHoliday == true) {
                        // For cell 9 with w = 101, h = 100, touchRect at 0,0 and offsets 4, 22,
                        // -1, 22, the rectangle runs from (206, 122) to (302, 147).
                        eventrect = new RectF(touchRect.x + w * (i % 7) + title_1_new_rx, touchRect.y + h * (i / 7) + title_1_new_ry, touchRect.x + w * (i % 7) + w + title_1_new_rw, touchRect.y + h * (i / 7) + h / 4 + title_1_new_rh);
                    } else {
                        eventrect = new RectF(touchRect.x + w * (i % 7) + title_1_rx, touchRect.y + h * (i / 7) + title_1_ry, touchRect.x + w * (i % 7) + w + title_1_rw, touchRect.y + h * (i / 7) + h / 4 + title_1_rh);
                    }

                    mPaint.setColor(Event_color_1.get(i));
                    // Stops the whole pass once i reaches past the 42 cells.
                    if (i > notDrawDate.length - 1) {
                        return;
                    }
                    if (notDrawDate[i] != -1) {
                        canvas.drawRoundRect(eventrect, 10, 10, mPaint);
                    }

                    mPaint.setColor(Color.WHITE);

                    // Adds up the width of each glyph and, at the first character that takes the
                    // total past checkW, keeps only the characters before the previous one: with
                    // checkW 96 and 12-pixel glyphs the total passes 96 at index 8, so 7
                    // characters remain.
                    Rect r = new Rect();
                    int total_w = 0;
                    String temp = this.Event_title_1.get(i);

                    for (int t = 0; t < this.Event_title_1.get(i).length(); t++) {
                        mPaint.getTextBounds(this.Event_title_1.get(i), t, t + 1, r);
                        total_w = total_w + r.width();

                        if (total_w > checkW) {
                            temp = this.Event_title_1.get(i).substring(0, t - 1);
                            break;
                        }

                    }
                    if (notDrawDate[i] != -1) {
                        if (!festivalDate.get(i).equals("") && CalendarSettings.isHoliday == true) {
                            canvas.drawText(temp, touchRect.x + w * (i % 7) + title_1_new_x, touchRect.y + h * (i / 7) + title_1_new_y, mPaint);

                        } else {
                            canvas.drawText(temp, touchRect.x + w * (i % 7) + title_1_x, touchRect.y + h * (i / 7) + title_1_y, mPaint);
                        }
                    }

                    //draw 2

                    if (!this.Event_title_2.get(i).equals("")) {
                        if (!festivalDate.get(i).equals("") && CalendarSettings.isHoliday == true) {
                            eventrect = new RectF(touchRect.x + w * (i % 7) + title_2_new_rx, touchRect.y + h * (i / 7) + title_2_new_ry, touchRect.x + w * (i % 7) + w + title_2_new_rw, touchRect.y + h * (i / 7) + h / 4 + title_2_new_rh);
                        } else {
                            eventrect = new RectF(touchRect.x + w * (i % 7) + title_2_rx, touchRect.y + h * (i / 7) + title_2_ry, touchRect.x + w * (i % 7) + w + title_2_rw, touchRect.y + h * (i / 7) + h / 4 + title_2_rh);
                        }

                        mPaint.setColor(this.Event_color_2.get(i));
                        if (i > notDrawDate.length - 1) {
                            return;
                        }
                        if (notDrawDate[i] != -1) {
                            canvas.drawRoundRect(eventrect, 10, 10, mPaint);
                        }

                        mPaint.setColor(Color.WHITE);

                        Rect r2 = new Rect();
                        int total_w2 = 0;
                        String temp2 = this.Event_title_2.get(i);

                        for (int t = 0; t < this.Event_title_2.get(i).length(); t++) {
                            mPaint.getTextBounds(this.Event_title_2.get(i), t, t + 1, r2);
                            total_w2 = total_w2 + r2.width();
                            if (total_w2 > checkW) {
                                temp2 = this.Event_title_2.get(i).substring(0, t - 1);

                                break;
                            }

                        }
                        if (notDrawDate[i] != -1) {
                            if (!festivalDate.get(i).equals("") && CalendarSettings.isHoliday == true) {
                                canvas.drawText(temp2, touchRect.x + w * (i % 7) + title_2_new_x, touchRect.y + h * (i / 7) + title_2_new_y, mPaint);

                            } else {
                                canvas.drawText(temp2, touchRect.x + w * (i % 7) + title_2_x, touchRect.y + h * (i / 7) + title_2_y, mPaint);
                            }
                        }
                    }

                    // The third title is drawn only when the cell shows no festival label, so
                    // festival cells hold at most two titles, matching the lower badge limit in
                    // drawEventCounts.
                    if (!this.Event_title_3.get(i).equals("")) {
                        if (festivalDate.get(i).equals("") || CalendarSettings.isHoliday == false) {
                            eventrect = new RectF(touchRect.x + w * (i % 7) + title_3_rx, touchRect.y + h * (i / 7) + title_3_ry, touchRect.x + w * (i % 7) + w + title_3_rw, touchRect.y + h * (i / 7) + h / 4 + title_3_rh);

                            mPaint.setColor(this.Event_color_3.get(i));
                            if (i > notDrawDate.length - 1) {
                                return;
                            }
                            if (notDrawDate[i] != -1) {
                                canvas.drawRoundRect(eventrect, 10, 10, mPaint);
                            }

                            mPaint.setColor(Color.WHITE);

                            Rect r3 = new Rect();
                            int total_w3 = 0;
                            String temp3 = "";
                            temp3 = this.Event_title_3.get(i);
                            for (int t = 0; t < this.Event_title_3.get(i).length(); t++) {
                                mPaint.getTextBounds(this.Event_title_3.get(i), t, t + 1, r3);
                                total_w3 = total_w3 + r3.width();

                                if (total_w3 > checkW) {
                                    temp3 = this.Event_title_3.get(i).substring(0, t - 1);

                                    break;
                                }
                            }
                            if (notDrawDate[i] != -1) {
                                if (festivalDate.get(i).equals("") || CalendarSettings.isHoliday == false) {
                                    canvas.drawText(temp3, touchRect.x + w * (i % 7) + title_3_x, touchRect.y + h * (i / 7) + title_3_y, mPaint);

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the diary icon at the diary offset in every cell whose flag is true, except hidden
     * (-1) cells.
     */
    public void drawDiary(Canvas canvas) {
        if (hasDiary != null) {
            for (int i = 0; i < hasDiary.size(); i++) {
                if (hasDiary.get(i) == true && notDrawDate[i] != -1) {
                    canvas.drawBitmap(hasdiaryImage, touchRect.x + w * (i % 7) + diary_x, touchRect.y + h * (i / 7) + diary_y, mPaint);
                }
            }
        }
    }

    /**
     * Paints the today highlight and then the day number of every cell, with weekend columns in
     * red and state-0 cells in gray.
     */
    public void drawDays(Canvas canvas) {


        // Months 10 and 12 have their own highlight colors; every other month uses JuneColor.
        if (thisMonth == 6) {
            mPaint.setColor(JuneColor);
        } else if (thisMonth == 10) {
            mPaint.setColor(OctoberColor);
        } else if (thisMonth == 12) {
            mPaint.setColor(DecemberColor);
        } else {
            mPaint.setColor(JuneColor);
        }

        if (todayMonth) {
            Rect r = new Rect();
            // today = 10 gives the cell in column 3 of the second row.
            r.left = touchRect.x + (today % 7) * w;
            r.top = touchRect.y + (today / 7) * h;
            r.right = touchRect.x + (today % 7 + 1) * w;
            r.bottom = touchRect.y + (today / 7 + 1) * h;
            canvas.drawRect(r, mPaint);
        }

        mPaint.setAlpha(255);
        for (int i = 0; i < totalDays; i++) {
            mPaint.setColor(Color.BLACK);
            // Before setDays runs every entry is null, so no number is drawn.
            if (darwDate[i] == null) {
                break;
            }
            // Weekend columns are 0 and 6 for a Sunday start and 5 and 6 for a Monday start.
            if (CalendarSettings.isStartBySunday == true) {
                if (i % 7 == 0 || i % 7 == 6) {
                    mPaint.setColor(Color.RED);
                }
            } else {
                if (i % 7 == 5 || i % 7 == 6) {
                    mPaint.setColor(Color.RED);
                }
            }
            // The gray for state 0 replaces red on weekend columns too.
            if (notDrawDate[i] == 0) {
                mPaint.setColor(notThisMonthColor);
            }
            mPaint.setTextAlign(Align.LEFT);
            mPaint.setAntiAlias(true);
            mPaint.setTextSize(day_textSize);
            if (notDrawDate[i] != -1) {
                canvas.drawText(darwDate[i], touchRect.x + w * (i % 7) + date_x, touchRect.y + h * (i / 7) + date_y, mPaint);
            }
        }
    }

    /**
     * Paints the selection background first so the day numbers cover it, then the day numbers,
     * then badges, diary icons, event titles and finally lunar and festival text, which can redraw
     * a day number in red.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(selectColor);

        // Here start_row and move_row are columns and start_col and move_col are grid rows, as set
        // in onTouchEvent. A drag in one row paints a single strip between the two cells,
        // whichever side the move cell is on.
        if (touchDown) {
            if (move_col == start_col) {
                if (move_row >= start_row) {
                    Rect r = new Rect();
                    r.left = touchRect.x + start_row * w;
                    r.top = touchRect.y + start_col * h;
                    r.right = touchRect.x + (move_row + 1) * w;
                    r.bottom = touchRect.y + (start_col + 1) * h;
                    canvas.drawRect(r, mPaint);
                } else {
                    Rect r = new Rect();
                    r.left = touchRect.x + move_row * w;
                    r.top = touchRect.y + start_col * h;
                    r.right = touchRect.x + (start_row + 1) * w;
                    r.bottom = touchRect.y + (start_col + 1) * h;
                    canvas.drawRect(r, mPaint);
                }
            } else if (move_col > start_col) {
                // A drag downwards paints the start row from the start cell to the right edge,
                // every row in between in full, and the move row from the left edge to the move
                // cell. Start (5, 1) and move (2, 3) give columns 5 and 6 of row 1, all of row 2
                // and columns 0 to 2 of row 3.
                int modify_row = move_col - start_col;
                Rect r = new Rect();
                r.left = touchRect.x + start_row * w;
                r.top = touchRect.y + start_col * h;
                r.right = touchRect.x + start_row * w + w + (6 - start_row) * w;
                r.bottom = touchRect.y + (start_col + 1) * h;
                canvas.drawRect(r, mPaint);

                for (int i = 0; i < modify_row - 1; i++) {
                    r = new Rect();
                    r.left = touchRect.x;
                    r.top = touchRect.y + (start_col + i + 1) * h;
                    r.right = touchRect.x + w * 7;
                    r.bottom = touchRect.y + (start_col + i + 1 + 1) * h;
                    canvas.drawRect(r, mPaint);
                }
                r = new Rect();
                r.left = touchRect.x;
                r.top = touchRect.y + move_col * h;
                r.right = touchRect.x + (move_row + 1) * w;
                r.bottom = touchRect.y + (move_col + 1) * h;
                canvas.drawRect(r, mPaint);


            } else {
                // A drag upwards mirrors this: the start row from the left edge to the start cell,
                // full rows in between, and the move row from the move cell to the right edge.
                int modify_row = start_col - move_col;
                Rect r = new Rect();
                r.left = touchRect.x;
                r.top = touchRect.y + start_col * h;
                r.right = touchRect.x + w + start_row * w;
                r.bottom = touchRect.y + (start_col + 1) * h;
                canvas.drawRect(r, mPaint);
                for (int i = 0; i < modify_row - 1; i++) {
                    r = new Rect();
                    r.left = touchRect.x;
                    r.top = touchRect.y + (move_col + i + 1) * h;
                    r.right = touchRect.x + w * 7;
                    r.bottom = touchRect.y + (move_col + i + 1 + 1) * h;
                    canvas.drawRect(r, mPaint);
                }
                r = new Rect();
                r.left = touchRect.x + move_row * w;
                r.top = touchRect.y + move_col * h;
                r.right = touchRect.x + move_row * w + w + (6 - move_row) * w;
                r.bottom = touchRect.y + (move_col + 1) * h;
                canvas.drawRect(r, mPaint);
            }
        } else {

            // Without a drag only the start cell is shaded; before any touch it is the top-left
            // cell.
            Rect r = new Rect();
            r.left = touchRect.x + start_row * w;
            r.top = touchRect.y + start_col * h;
            r.right = touchRect.x + (start_row + 1) * w;
            r.bottom = touchRect.y + (start_col + 1) * h;
            canvas.drawRect(r, mPaint);
        }

        drawDays(canvas);
        // Stopping here leaves only the selection and the day numbers on screen while either flag
        // is set.
        if (isRunning || isClick) {
            return;
        }

        drawEventCounts(canvas);

        drawDiary(canvas);

        drawEvent(canvas);

        drawShowMode(canvas);
    }
}

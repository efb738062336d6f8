/*
 * Shows a paged grid of stickers, twenty per page: first the user's own stickers read from the
 * database, then built-in stickers built as drawable resource Uris. A horizontal swipe on either
 * grid changes currentPage, and goNextPage rebuilds the pages from getStickerArray while the two
 * grids animate, with MOVE_MODE blocking touches and clicks until the animation ends. Tapping a
 * sticker returns its Uri, the last touch position and an index string to the calling activity and
 * finishes. In edit mode, tapping a user sticker places a delete button that removes the database
 * row and the file and then recomputes the page counts. Built-in pages not marked open show a lock
 * that starts a purchase activity, and onActivityResult updates the lock, the buttons and the user
 * list from the purchase, shop and drawing activities.
 */
package com.pritara.CalendarCore.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714CalendarHD.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StickerBookActivity extends Activity {
    /**
     * Tag used for the Log calls below.
     */
    public final String DEBUG = "com.pritara.P714CalendarHD.sticker.StickerBookActivity";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public final int CALL_DIY_STICKER = 1; 
    public final int CALL_IN_APP = 2;
    public final int CALL_SHOP = 3;
    /**
     * Direction argument for goNextPage; GO_LEFT picks the slide_right animations, any other value
     * picks the left ones.
     */
    public final int GO_LEFT = 1; 
    public final int GO_RIGHT = 2; 
    /**
     * Value 1, distinct from RESULT_OK (-1) and RESULT_CANCELED (0); sent by backToLastActivity
     * and also expected back from the drawing activity.
     */
    public static final int RESULT_BACK = 1;
    Context mContext;
    ViewGroup mLayout;
    ViewGroup pointLayout;
    /**
     * One dot per page, rebuilt by initPointUI whenever maxPage may have changed.
     */
    ImageView[] pointView;
    ImageView backButton, drawButton ,shopButton;
    ImageView editButton;
    ImageButton lockButton;
    ImageView deleteImage;
    /**
     * Uri of the user sticker last tapped in edit mode; the delete button reads it, so it must be
     * set before that button is shown.
     */
    Uri deleteUri;
    /**
     * File Uris of the user stickers; pages 0 to userPageCount-1 are slices of this list.
     */
    public ArrayList<Uri> userIconPath;
    GridView gridView;
    /**
     * Second grid that carries one of the two animations during a page change and is hidden
     * otherwise.
     */
    GridView tmpgridView;
    ImageAdapter mImageAdapter;
    ImageAdapter mImageAdapterTmp;
    TextView pageView;
    /**
     * Last touch position: touchX is the raw x, touchY is y plus the sticker_touchbase dimension;
     * both are sent back with the chosen sticker.
     */
    private int touchX;
    private int touchY;
    /**
     * Position at ACTION_DOWN, compared with the ACTION_UP position to detect a swipe.
     */
    int tmpX = 0, tmpY = 0;
    /**
     * Current page; with user stickers pages run 0..maxPage-1, without them page 0 is empty and
     * built-in pages run 1..maxPage.
     */
    int currentPage = 0;
    /**
     * Rounded-up page counts: userPageCount is ceil(user stickers / 20), OurPageCount is 260 / 20
     * = 13, and maxPage is their sum.
     */
    int userPageCount = 0;  
    int OurPageCount = 0;  
    int maxPage = 0;        
    int pageCount = 20;      
    int totalCount = 260;   
    int textStartIndex = 17;
    /**
     * While true, taps select user stickers for deletion instead of returning them.
     */
    boolean EDIT_MODE =false;
    /**
     * True while a page animation runs; touches are consumed and item clicks ignored.
     */
    boolean MOVE_MODE =false;
    /**
     * One-based number of the last locked built-in page built by getStickerArray; stickerItems and
     * openStickerBooks are read at buyIndex-1.
     */
    int buyIndex = 0;
    /**
     * Item last sent to purchase; onActivityResult clears the lock only when it contains
     * STICKER_ITEM.
     */
    private String buyItemStr = "";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		// requestWindowFeature has to come before setContentView, which throws if called in the
		// other order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        if (SystemSettings.checkW()) {
        	setContentView(R.layout.sticker_book_big);
        } else {
        	setContentView(R.layout.sticker_book);
        }
		pointLayout = (ViewGroup)findViewById(R.id.point_layout);
		backButton = (ImageView)findViewById(R.id.sticker_back_button);
		drawButton = (ImageView)findViewById(R.id.sticker_draw_button);
		editButton = (ImageView)findViewById(R.id.sticker_edit_button);
		deleteImage = (ImageView)findViewById(R.id.button_delete);
		lockButton = (ImageButton)findViewById(R.id.sticker_page_lock);
		shopButton = (ImageView)findViewById(R.id.shop_button);
		
		pageView = (TextView)findViewById(R.id.sticker_page_num);
		
		deleteImage.setOnClickListener(mOnClickListener);
		backButton.setOnClickListener(mOnClickListener);
		drawButton.setOnClickListener(mOnClickListener);
		editButton.setOnClickListener(mOnClickListener);
		lockButton.setOnClickListener(mOnClickListener);
		shopButton.setOnClickListener(mOnClickListener);
		
		// Both start hidden; getStickerArray shows them only for a locked built-in page.
		lockButton.setVisibility(View.GONE);
    	pageView.setVisibility(View.GONE);
    	
		// getDBSticker also rewrites every stored sticker to a file before returning its Uri.
		userIconPath = StickerBookActivity.getDBSticker(mContext);
		
		// Rounds up, e.g. 45 stickers give 45/20 = 2 with a remainder, so 3 pages; 0 stickers give
		// 0 pages.
		int count = userIconPath.size() ;
		if (count % pageCount == 0) {
			userPageCount = count/pageCount;   
		} else {
			userPageCount = count/pageCount + 1;
		}
		
    	if (totalCount % pageCount == 0) {
    		OurPageCount = totalCount/pageCount;
		} else {
			OurPageCount = totalCount/pageCount + 1;
		}
    	
		maxPage =  OurPageCount + userPageCount;

		// Must follow the findViewById calls, because getStickerArray changes lockButton and
		// pageView. With no user stickers, page 0 starts at index -20 and every index is skipped,
		// so the first list is empty.
		ArrayList<Uri> mThumbIds = getStickerArray(0);
		ArrayList<Uri> mThumbIds2 = getStickerArray(1);
		mImageAdapter = new ImageAdapter(this, mThumbIds);
	    gridView = (GridView)findViewById(R.id.sticker_grid);
	    gridView.setAdapter(mImageAdapter);
	    gridView.setOnTouchListener(mOnTouchListener);
	    
		mImageAdapterTmp = new ImageAdapter(this, mThumbIds2);
	    tmpgridView = (GridView)findViewById(R.id.sticker_grid_tmp);
	    tmpgridView.setAdapter(mImageAdapterTmp);
	    tmpgridView.setOnTouchListener(mOnTouchListener);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// A click that arrives while the pages slide is dropped.
					if (MOVE_MODE) {
						return;
					}
					
					// The list can hold null placeholders (see getStickerArray); on built-in pages
					// those slots return before the Uri is used.
					Uri uri = mImageAdapter.mThumbIds.get(position);
					if (!EDIT_MODE) {
						// A visible lock means the page is not open, so nothing is returned.
						if (!lockButton.isShown()) {
							String stickerIndex = null;
							// User page: the index is the last path segment without ".png", so
							// ".../a/usersticker_x.png" gives "usersticker_x".
							if (currentPage < userPageCount) {
								String[] name = uri.toString().replace(".png", "").split("/");
								stickerIndex = name[name.length-1];
							} else {
								// One-based built-in sticker number: the first built-in page is
								// currentPage == userPageCount, or page 1 when there are no user
								// stickers. Example: no user pages, currentPage 1, position 4
								// gives i = 5 and count 5.
								int i = 0;
								if (userPageCount > 0) {
									i = position + 1 + (currentPage - userPageCount)  * pageCount;
								} else {
									i = position + 1 + ((currentPage - 1)  * pageCount);
								}
									
								int count = 0;
								Log.d("xxxxxxxxxxxx","i="+i);
								
								// Same piecewise remap as getStickerArray, but one higher because
								// i is one-based. Example: second built-in page, position 0 gives
								// i = 21 and count 114, while getStickerArray used offset 113 for
								// that cell.
								if (i < 21) {
									count = i;
								} else if (i >= 21 && i <= 37) {
									count = i - 20 + 113;
								} else if (i >= 120 && i <= 140) {
									count = i - 120 + 93;
								} else if (i >= 140 && i <=260) {
									count = i - 140 + 132;
								} else {
									count = i - 38 + 20 - 2;
								}
								// 38 and 39 override the else branch; position 17 on the second
								// built-in page gives i = 38 and count 130 (getStickerArray offset
								// 129 plus one).
								if ((i == 38) || (i == 39)) {
						    		count =(i - 20 + 113 - 1); 
						    	} 
								// 37 and 40 are the two null slots on the second built-in page
								// (positions 16 and 19); 114 to 119 lie past the end of the short
								// page that stops at index 113.
								if ((i == 37) || (i == 40) || (i >= 114 && i <= 119)) {
						    		return;
						    	} 
								
								Log.d("xxxxxxxxxxxx","count="+count);
								stickerIndex = "appsticker_"+Constant.stickerFormat(count);
							}
							
							sendStickerToLastActivity(uri, stickerIndex);
						}
					} else {
						// Only user pages allow deletion; tapping a built-in sticker in edit mode
						// leaves edit mode instead.
						if (currentPage < userPageCount) {
							deleteUri = uri;
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	                        deleteImage.setVisibility(View.VISIBLE);
	                        int deleteOffset = (int)(getResources().
                            		getDimension(R.dimen.stickerbook_delete_offset));
	                        // The delete icon goes near the tapped cell's top-right corner: left
	                        // is the cell's right edge minus stickerbook_delete_offset, and top is
	                        // the cell top plus stickerbook_delete_y minus the icon height.
	                        params.leftMargin = v.getLeft() + v.getWidth() - deleteOffset;
	                        params.topMargin = (int)(getResources().
                            		getDimension(R.dimen.stickerbook_delete_y)) + v.getTop() 
	                        	- deleteImage.getDrawable().getIntrinsicHeight();
	                        deleteImage.setLayoutParams(params);   
	                        deleteImage.postInvalidate();
						} else {
							goEditMode(false);
						}
					}
				}
			});
		
		// The second grid stays hidden until goNextPage animates it.
		tmpgridView.setVisibility(View.GONE);
		initPointUI();

		// With no user stickers page 0 is empty, so the book opens on page 1; edit is hidden
		// because nothing can be deleted.
		if (userIconPath.size() == 0) {
			currentPage = 1;
			goNextPage(GO_RIGHT, true);
			editButton.setVisibility(View.GONE);
		}
		
		// The same getCalendar check skips the lock test in getStickerArray and clears the lock in
		// onActivityResult.
		if (CalendarSettings.getCalendar(this)) {
			shopButton.setVisibility(View.GONE);
		}
	}
	
	private OnTouchListener mOnTouchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes every event, so the grids get no touches while a page
			// slides.
			if (MOVE_MODE) {
				return true;
			}
			
			int action = event.getAction();
			int x = (int) event.getX();
			int y = (int) event.getY();
			// sticker_touchbase shifts y into the touchY that is returned with the sticker.
			int top = (int) mContext.getResources().getDimension(R.dimen.sticker_touchbase);
			
			touchX = 0 + x;
			touchY = top + y;

			switch (action) {
			
			case MotionEvent.ACTION_DOWN:
				tmpX = x;
				tmpY = y;

				break;
			// Consuming MOVE keeps drag events from reaching the GridView.
			case MotionEvent.ACTION_MOVE:
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}

				break;

			
			// UP at the same x returns false so the grid can treat it as a click; only a
			// horizontal distance over 50 px changes page, and smaller moves do nothing.
			case MotionEvent.ACTION_UP:
				if (tmpX == x) {
					return false;
				} else if(Math.abs(x - tmpX) > 50) {
					// A drag to the right (x grew) goes back one page.
					if (tmpX < x) {
						currentPage = currentPage - 1;
						// Going below 0 wraps to maxPage-1 and animates; the check below still
						// runs afterwards and calls goNextPage again for the same page.
						if (currentPage < 0) {
							if (userIconPath.size() == 0) {
								currentPage = maxPage-1;
							} else {	
								currentPage = maxPage-1;
							}
							goNextPage(GO_LEFT, true);
						}
						
						// Without user stickers, page 0 is the empty page, so going back onto it
						// jumps to maxPage, the last built-in page in that numbering.
						if(userIconPath.size() == 0 && currentPage == 0) {
							currentPage = maxPage;
							goNextPage(GO_LEFT, true);
						} else {
							deleteImage.setVisibility(View.GONE);
							goNextPage(GO_LEFT, true);
						}
					} else {
						Log.d(DEBUG,"maxPage....."+"="+maxPage);
						Log.d(DEBUG,"OurPageCount....."+"="+OurPageCount);
						Log.d(DEBUG,"userPageCount....."+"="+userPageCount);
						
						// Last valid page: maxPage-1 when pages start at 0, maxPage when they
						// start at 1. Example: 25 user stickers give userPageCount 2 and maxPage
						// 15, so a left swipe on page 14 wraps to page 0.
						int testMaxPage = maxPage;
						if (userPageCount > 0)
							testMaxPage = testMaxPage - 1;
						
						Log.d(DEBUG,"test MaxPage ="+testMaxPage);
						Log.d(DEBUG,"test currentPage ="+currentPage);
						
						if (currentPage == testMaxPage) {
							if (userIconPath.size() == 0) {
								currentPage = 1;
							} else {
								currentPage = 0;
							}
								
						} else {
							currentPage = currentPage + 1;  
						}
						
						deleteImage.setVisibility(View.GONE);
						goNextPage(GO_RIGHT, true);
					}
				}
				return false;
			}
			return false;
		}
    };
	
	/**
	 * Returns the Uris for one page and, as a side effect, shows or hides the lock and page label
	 * and sets buyIndex, so they reflect whichever page was built last.
	 */
	public ArrayList<Uri> getStickerArray(int tmpCurrentPage) {
		ArrayList<Uri> mThumbIds = new ArrayList<Uri>();
		
		int tmpTotalCount = userIconPath.size();
		if (tmpCurrentPage < userPageCount) {
			lockButton.setVisibility(View.GONE);
			
			// User page p covers indices p*20 up to min(size, p*20+20)-1, e.g. page 2 of 45
			// stickers covers 40..44.
			int tmpdpageCount = pageCount;
			int tmpi = tmpCurrentPage * tmpdpageCount ;
			if (tmpTotalCount - tmpi > tmpdpageCount) {
				tmpTotalCount  = tmpi + tmpdpageCount;
			}
			
			for (int i = tmpi; i < tmpTotalCount; i++) {
				mThumbIds.add(userIconPath.get(i));
			}
			pageView.setVisibility(View.GONE);
			
		} else {
			if (!CalendarSettings.getCalendar(this)) {
				Log.d(DEBUG,"maxPager....."+"="+maxPage);
				Log.d(DEBUG,"tmpCurrentPage....."+"="+tmpCurrentPage);
				Log.d(DEBUG,"userPageCount....."+"="+userPageCount);
				
				// openStickerBooks takes the zero-based built-in page: t-1 without user pages,
				// t-userPageCount with them. Example: userPageCount 2, page 3 reads index 1,
				// labels page 2 and sets buyIndex 2.
				if (tmpCurrentPage != 0) {
					if (userPageCount == 0) {
						if (BuySettings.openStickerBooks[tmpCurrentPage-1]) {
							lockButton.setVisibility(View.GONE);
							pageView.setVisibility(View.GONE);
						} else {
							lockButton.setVisibility(View.VISIBLE);
							pageView.setVisibility(View.VISIBLE);
							
							buyIndex = tmpCurrentPage;   
							
							String url = getString(R.string.sticker_page);
							// The "xx" in the sticker_page string is replaced by the one-based
							// built-in page number.
							url = url.replace("xx",String.valueOf(tmpCurrentPage));                
							pageView.setText(url);
						}
					} else {
						if (BuySettings.openStickerBooks[tmpCurrentPage - userPageCount]) {
							lockButton.setVisibility(View.GONE);
							pageView.setVisibility(View.GONE);
						} else {
							lockButton.setVisibility(View.VISIBLE);
							pageView.setVisibility(View.VISIBLE);
							
							String url = getString(R.string.sticker_page);
							url = url.replace("xx",String.valueOf(tmpCurrentPage - userPageCount + 1));     
							pageView.setText(url);
							buyIndex = tmpCurrentPage - userPageCount + 1;  
						}
						
					}
				}
			}
		
			// Built-in page k, counted from 0, starts at index k*20; without user pages page 1
			// starts at 0.
			int dpageCount = pageCount;
			int i = (tmpCurrentPage - userPageCount) * dpageCount ;
			
			if (userPageCount == 0) {
				i = (tmpCurrentPage - userPageCount - 1) * dpageCount ;
			}
			
			// The last page stops at totalCount: page 12 starts at 240, 260-240 is not over 20, so
			// the end is 260.
			if (totalCount - i > dpageCount) {
				tmpTotalCount  = i + dpageCount;
			} else {
				tmpTotalCount = totalCount;
			}
			
			for (; i < tmpTotalCount; i++) {
				
				if(i >= 0) {
					int count = 0;
			
					Log.d("xxxxxxxxxxxx","sticker="+i);
					
					// Maps index i to an offset from appsticker_001, e.g. i = 25 gives 118.
					// Indices 38, 39 and 113..119 end the page early, so the page starting at 100
					// returns 13 items (100..112).
					if (i < 20) {
						count = i;
					} else if (i >= 20 && i <= 37) {
						count = i - 20 + 113;
					} else if (i == 38 || (i == 39)) {
						return mThumbIds;
					} else if (i >= 113 && i <= 119) {
						return mThumbIds;
					} else if (i >= 120 && i < 140) {
						count = i - 120 + 93;
					} else if (i >= 140 && i <= 260) {
						count = i - 140 + 132;
					} else {
						count = i - 38 + 20 - 2;
					}

					// A null slot goes before index 36 and another after 37, so the page starting
					// at 20 still has 20 slots: 16 stickers, null, two stickers, null.
					if (i == 36) {
						mThumbIds.add(null);
					}
					
					Log.d("xxxxxxxxxxxx", "index="+count);
					// appsticker_001 is the base resource id of the built-in sticker drawables
					mThumbIds.add(Uri.parse("android.resource://com.pritara.P714CalendarHD/"
						     + (R.drawable.appsticker_001+count)) );
					
					if (i == 37) {
						mThumbIds.add(null);
					}
				}
			}
		}
		
		
		return mThumbIds;
	}
	
	/**
	 * Deletes the row whose imgPath equals the name, doubling single quotes so it stays one SQL
	 * string literal ("a'b" becomes 'a''b'), then deletes the file getDBSticker wrote for it.
	 */
	public void removeStickerFromDB(String imgPath ) {
		DatabaseHelper dbHelper = new DatabaseHelper(mContext,null, null, 1);
		dbHelper.setTable("store_image");
		dbHelper.createTable();
		dbHelper.deleteUseCommand("( imgPath == '"+ imgPath.replace("'", "''") +"' )" );
		dbHelper.close();

		String path = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			File dir = mContext.getExternalFilesDir(null);
			path = dir.getParent()+"/"+dir.getName()+"/";
		} else {
			File dir = Environment.getExternalStorageDirectory();
			path = dir.getParent()+"/"+dir.getName()+"/"+"pritara"+ "/";
		}

		File mFile = new File(path+imgPath+".png");
		// The list, counts and page are refreshed only when the file delete returns true;
		// otherwise the shown page keeps the old entry.
		if(false != mFile.delete()){
			userIconPath.clear();
			userIconPath = StickerBookActivity.getDBSticker(mContext);
			
			int count = userIconPath.size() ;
			if (count % pageCount == 0) {
	    		userPageCount = count/pageCount;
			} else {
				userPageCount = count/pageCount + 1;
			}
			
			if (totalCount % pageCount == 0) {
				OurPageCount = totalCount/pageCount;
			} else {
				OurPageCount = totalCount/pageCount + 1;
			}
			
			maxPage = OurPageCount + userPageCount;
		
			// When the last user sticker is gone, user pages disappear, so the book moves to page
			// 1 and leaves edit mode; otherwise the current page is redrawn without sliding.
			if(userIconPath.size()==0){ 
				currentPage = 1;
				goNextPage(GO_RIGHT, true);
				goEditMode(false);
				editButton.setVisibility(View.GONE);
			}else{
				goNextPage(GO_LEFT, false);
			}
			
			deleteImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same refresh as removeStickerFromDB, but deletes a file by full path and rebuilds the list
	 * from the storage folder instead of the database.
	 */
	public void removeStickerFromSDCard(String imgPath) {
		File mFile = new File(imgPath);
		if(false != mFile.delete()){
			userIconPath.clear();
			userIconPath = getSDCardSticker();
			
			int count = userIconPath.size() ;
			if (count % pageCount == 0) {
				userPageCount = count/pageCount;   
			} else {
				userPageCount = count/pageCount + 1;
			}
			
			if (totalCount % pageCount == 0) {
				OurPageCount = totalCount/pageCount;  
			} else {
				OurPageCount = totalCount/pageCount + 1; 
			}
			
			maxPage = OurPageCount + userPageCount;
			if(userIconPath.size()==0){ 
				currentPage = 1;
				goNextPage(GO_RIGHT, true);
				goEditMode(false);
				editButton.setVisibility(View.GONE);
			}else{
				goNextPage(GO_LEFT, false);
			}
			
			deleteImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the rows whose imgPath contains "usersticker_" and takes the text before
	 * "pritara_split" as the name. Each stored bitmap is rewritten to <dir>/<name>.png on every
	 * call, and file Uris are returned in query order.
	 */
	public static ArrayList<Uri> getDBSticker(Context context) {
		ArrayList<Uri> userIconPath = new ArrayList<Uri>();
		
		int out[] = new int[1];
		DatabaseHelper dbHelper  = new DatabaseHelper(context, null, null, 1);
		dbHelper.setTable("store_image");
		dbHelper.createTable();
		String sql = "imgPath like '%usersticker_%'";
		List<Object> list = dbHelper.query(out, null,
				sql	,null);
		dbHelper.close();
		
		for(int i = 0; i < list.size(); i++){
			String name = (String)list.get(i);
			// names[0] is also the key loadImage uses to find the row's bitmap.
			String[] names = name.split("pritara_split");

			String path = "";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				File dir = context.getExternalFilesDir(null);
				path = dir.getParent()+"/"+dir.getName()+"/";
			} else {
				File dir = Environment.getExternalStorageDirectory();
				path = dir.getParent()+"/"+dir.getName()+"/"+"pritara"+ "/";
			}

			Bitmap bitmap = loadImage(names[0], context);
			path =  path+names[0]+".png";
			// saveDBImage recycles the bitmap after writing, so it must not be used afterwards.
			saveDBImage(bitmap, path);
			File file = new File(path);
			userIconPath.add(Uri.fromFile(file));
		}
		
		return userIconPath;
	}
	
	/**
	 * Opens store_image and loads the bitmap of the row whose imgPath equals name; the bound ?
	 * argument needs no quoting.
	 */
	public static Bitmap loadImage(String name, Context context)
	{
		int[] out = {1};
		String[] selectionArgs = new String[1];
        selectionArgs[0] = name;
        DatabaseHelper dbHelper  = new DatabaseHelper(context, null, null, 1);
        dbHelper.setTable("store_image");
	    dbHelper.createTable();
		Bitmap bitmap = dbHelper.loadImage(out, selectionArgs,
                "imgPath=?"	,null);
		dbHelper.close();
		return bitmap;
	}
	
	/**
	 * The format follows the path: ".jpg" writes JPEG, ".png" writes PNG at quality 100. A null
	 * bitmap still creates or truncates the file, leaving it empty. The bitmap is recycled here,
	 * so the caller gives up ownership.
	 */
	public static void saveDBImage(Bitmap cacheBitmap, String path) {
		File file = new File(path);
		try {
    		OutputStream fOut = null;
			fOut = new FileOutputStream(file);
    		if (cacheBitmap != null) {
    			 if (path.contains(".jpg")){     
    				 cacheBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
    			 }
    			 if (path.contains(".png")){     
    				 cacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
    			 }
             } else {
                  Log.i("CACHE_BITMAP", "DrawingCache=null");
             }

    		fOut.flush();
    		fOut.close();
    		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(cacheBitmap!=null) {
			cacheBitmap.recycle();
		}
	}
	
	/**
	 * Lists files named with "usersticker_" in the app files folder from Android Q on, and before
	 * that inside a "pritara" subfolder of dir. Returns an empty list when storage is removed.
	 */
	public ArrayList<Uri> getSDCardSticker() {
		ArrayList<Uri> list = new ArrayList<Uri>();

		File dir = null;
		try {
			// Removed storage returns an empty list before any folder is touched.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
				return list;
			}

			// The sticker folder is created when missing, so the listing below finds a folder.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				dir = mContext.getExternalFilesDir(null);
				String path = dir.getParent()+"/"+dir.getName()+"/";

				File folder = new File(path + "/");
				if (!folder.exists()) {
					folder.mkdirs();
				}
			} else {
				 dir = Environment.getExternalStorageDirectory();
				String path = dir.getParent()+"/"+dir.getName()+"/";

				File folder = new File(path + "pritara/");
				if (!folder.exists()) {
					folder.mkdirs();
				}
			}
		}catch (Exception e){}

		// From Android Q on, the app files folder itself is listed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			for (File iconFile : dir.listFiles()) {
				if (iconFile.getName().contains("usersticker_")) {
					list.add(Uri.fromFile(iconFile));
				}
			}
			return list;
		}

		// Before Q, the storage root is scanned for the subfolder by exact name (compareTo == 0)
		// and only its files are listed.
		for (File file : dir.listFiles()) {
			if (file.isDirectory()
					&& file.getName().compareTo("pritara") == 0) {
				for (File iconFile : file.listFiles()) {
					if (iconFile.getName().contains("usersticker_")) {
						Uri uri = Uri.fromFile(iconFile);

						list.add(uri);
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Rebuilds maxPage dots and highlights the first one; maxPage is at least 13, so pointView[0]
	 * exists.
	 */
	public void initPointUI()
    {
		pointLayout.removeAllViews();
        int count = maxPage;
        pointView = new ImageView[count];

        for (int i = 0; i < count; i++) {

            pointView[i] = new ImageView(this);
            pointView[i].setBackgroundResource(R.drawable.point_b);
            pointLayout.addView(pointView[i]);
        }
        pointView[0].setImageResource(R.drawable.point_a);
    }
    
    /**
     * Highlights one dot. Without user pages, pages run 1..maxPage, so page 13 lights dot 12.
     */
    public void setPointUI(int index) {
    	int count = maxPage;

    	for (int i = 0; i < count; i++) {
    		pointView[i].setImageResource(0);
    		pointView[i].setBackgroundResource(R.drawable.point_b);
    	}

    	if (userPageCount > 0) {
    		pointView[index].setImageResource(R.drawable.point_a);
    	} else {
    		pointView[index-1].setImageResource(R.drawable.point_a);
    	}
    }
    
    public void goNextPage(int pageState, boolean slide) {
    	// MOVE_MODE stays true until slideOut ends, or until the end of the no-slide branch.
    	MOVE_MODE = true;
    	gridView.setVisibility(View.VISIBLE);
    	tmpgridView.setVisibility(View.VISIBLE);
    	int slideinId, slideoutId;
    	if (pageState == GO_LEFT) {
    		slideinId = R.anim.slide_right;
        	slideoutId = R.anim.sticker_slide_right_1; 
    	} else {
    		slideinId = R.anim.sticker_slide_left_1;
        	slideoutId = R.anim.slide_left;
    	}
    	
    	// Dots are rebuilt first because maxPage changes after deletions and new stickers.
    	initPointUI();
    	setPointUI(currentPage);
    	
    	// The second grid gets the new page at once, while gridView keeps its old contents during
    	// slideIn and receives the new page only when slideIn ends.
    	ArrayList<Uri> mThumbIds = getStickerArray(currentPage);
	    mImageAdapterTmp.setThumbIds(mThumbIds);
	    tmpgridView.setAdapter(mImageAdapterTmp);
	    
		Animation slideIn = AnimationUtils.loadAnimation(mContext, slideinId);
		slideIn.setAnimationListener(new AnimationListener() { 
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				ArrayList<Uri> mThumbIds = getStickerArray(currentPage);
				
			    mImageAdapter.setThumbIds(mThumbIds);
			    gridView.setVisibility(View.VISIBLE);
			    gridView.setAdapter(mImageAdapter);
			}
        });
		
		Animation slideOut = AnimationUtils.loadAnimation(mContext, slideoutId);
		slideOut.setAnimationListener(new AnimationListener() {      
        	public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
        	// When slideOut ends the second grid is hidden and touches are allowed again.
        	public void onAnimationEnd(Animation animation) {
        		MOVE_MODE = false;
        		tmpgridView.setVisibility(View.GONE);
        	}
        });
        
        if (slide) {
        	gridView.setAnimation(slideIn);
			slideIn.start();
			
			tmpgridView.setAnimation(slideOut);
			slideOut.start();
			tmpgridView.postInvalidate();
        }else{
        	// Without a slide, gridView gets the new page directly and the second grid is hidden.
        	ArrayList<Uri> mThumbIds2 = getStickerArray(currentPage);
		    mImageAdapter.setThumbIds(mThumbIds2);
		    gridView.setVisibility(View.VISIBLE);
		    gridView.setAdapter(mImageAdapter);
		    MOVE_MODE = false;
		    tmpgridView.setVisibility(View.GONE);
        }
    }
    
	public void goToShop(){
		// Opens the shop only when Constant reports a mobile network; otherwise a no-connection
		// dialog is shown.
		if(Constant.isMobileNetworkAvailable(this)){
			Intent nextIntent = new Intent();
			nextIntent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.inappv3.ShoppingActivity");
			startActivityForResult(nextIntent, CALL_SHOP);
		}
		else{
			Constant.showConnectionNADialog(this);
		}
	}
    /**
     * Edit mode swaps the icon to save and hides draw and back; leaving it also hides the delete
     * icon.
     */
    public void goEditMode(boolean edit){
    	EDIT_MODE = edit;
		if(edit){
			editButton.setImageResource(R.drawable.new_save);
			drawButton.setVisibility(View.GONE); 
			backButton.setVisibility(View.GONE); 
		} else{
			editButton.setImageResource(R.drawable.new_edit);
			deleteImage.setVisibility(View.GONE); 
			drawButton.setVisibility(View.VISIBLE); 
			backButton.setVisibility(View.VISIBLE); 
		}

    }
    
    /**
     * The caller receives the sticker Uri as data plus x, y and stickerIndex extras, with
     * RESULT_OK.
     */
    public void sendStickerToLastActivity(Uri uri, String stickerIndex){
    	Intent mIntent = new Intent();
		mIntent.setData(uri);
		mIntent.putExtra("x", touchX);
		mIntent.putExtra("y", touchY);
		mIntent.putExtra("stickerIndex", stickerIndex);
		setResult(RESULT_OK, mIntent);
		finish();
    }
    
    public void backToLastActivity(){
		setResult(RESULT_BACK);
		finish();
    }
    
    public void goToNextActivity(){
    	// Unless getCalendar or openDiySticker is true, 8 or more database stickers send the user
    	// to buy DIYSTICKER_ITEM instead of drawing; this count also rewrites every sticker file.
    	if (!CalendarSettings.getCalendar(this) && !BuySettings.openDiySticker) {
    		if(getDBSticker(mContext).size() >=8){
				goToInApp(BuySettings.DIYSTICKER_ITEM);
			}else{
    			Intent nextIntent = new Intent();
    			nextIntent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.diy.DiyStickerActivity");
    			startActivityForResult(nextIntent, CALL_DIY_STICKER);
			}		
		} else {
			Intent nextIntent = new Intent();
			nextIntent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.diy.DiyStickerActivity");
			startActivityForResult(nextIntent, CALL_DIY_STICKER);
		}
    }
    
    /**
     * show=1 and the item go to the purchase activity; the item is remembered for
     * onActivityResult.
     */
    public void goToInApp(String buyItem){
		Intent nextIntent = new Intent();
		nextIntent.setClassName("com.pritara.P714CalendarHD", "com.pritara.CalendarCore.inappv3.BuyActivity");
		Bundle bundle = new Bundle();
		bundle.putInt("show", 1); 
		bundle.putString("buyItem", buyItem);
		buyItemStr = buyItem;
		nextIntent.putExtras(bundle);
		startActivityForResult(nextIntent, CALL_IN_APP);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      
      if(requestCode == CALL_IN_APP || requestCode == CALL_SHOP){
      	  // OK and CANCELED are treated alike. The lock is cleared if getCalendar is true or the
      	  // remembered sticker item's page is now open, e.g. buyIndex 2 with openStickerBooks[1]
      	  // true.
      	  if ((resultCode == RESULT_OK) || (resultCode == RESULT_CANCELED)) {
      		if(CalendarSettings.getCalendar(this) || (buyItemStr.contains(BuySettings.STICKER_ITEM) && buyIndex > 0 && BuySettings.openStickerBooks[buyIndex-1])){
      			lockButton.setVisibility(View.GONE);
      			pageView.setVisibility(View.GONE); 
      			
            	if(CalendarSettings.getCalendar(this)) {
            		shopButton.setVisibility(View.GONE);
            	}
            }
      	  }

        }else if(requestCode == CALL_DIY_STICKER){
			if (resultCode == RESULT_OK) {
        	
        	} else if (resultCode == RESULT_BACK) {
        		editButton.setVisibility(View.VISIBLE);
        		userIconPath.clear();
        		
        		userIconPath = StickerBookActivity.getDBSticker(mContext);
        		currentPage = 0;
        		int count = userIconPath.size() ;
    			if (count % pageCount == 0) {
    				userPageCount = count/pageCount;   
    			} else {
    				userPageCount = count/pageCount + 1;
    			}
    			if (totalCount % pageCount == 0) {
    				OurPageCount = totalCount/pageCount;
    			} else {
    				OurPageCount = totalCount/pageCount + 1;
    			}
    			maxPage = OurPageCount + userPageCount;
    		 
    			if(userIconPath.size()==0){ 
    				currentPage = 1;
    				goNextPage(GO_RIGHT, true);
    			}else {
    				goNextPage(GO_LEFT, false);
    			}
    			goEditMode(false);
        	}
        }
	}
	
	private OnClickListener mOnClickListener = new OnClickListener(){
		public void onClick(View view){
			if(view.getId() == R.id.sticker_back_button){
				backToLastActivity();
			} else if(view.getId() == R.id.sticker_draw_button){
				goToNextActivity();
			} else if(view.getId() == R.id.sticker_edit_button){
				if (EDIT_MODE) {
					goEditMode(false);
				 } else {
					goEditMode(true);
				 }
			} else if(view.getId() == R.id.button_delete){
				// Takes the name from deleteUri the same way the item click does, e.g.
				// ".../a/usersticker_x.png" gives "usersticker_x".
				String[] name = deleteUri.toString().replace(".png", "").split("/");
				String imgPath = name[name.length-1];
				removeStickerFromDB(imgPath);
			} else if(view.getId() == R.id.sticker_page_lock){
				// buyIndex was set by getStickerArray when it showed this lock, so index
				// buyIndex-1 is the locked page.
				goToInApp(BuySettings.stickerItems[buyIndex-1]);
            } else if(view.getId() == R.id.shop_button){
            	// If the last built page is still locked, its item is remembered so a shop result
            	// can clear that lock.
            	if (buyIndex > 0 && !BuySettings.openStickerBooks[buyIndex-1]) {
            		buyItemStr =  BuySettings.stickerItems[buyIndex-1];
            	}
            	goToShop();
            } 
		}
	};

}

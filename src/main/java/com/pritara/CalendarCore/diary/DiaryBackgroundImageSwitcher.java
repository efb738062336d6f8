/*
 * Lets the user browse diary backgrounds in a Gallery, preview the chosen one behind an
 * ImageSwitcher with its card images placed on an AbsoluteLayout, and return the choice to the
 * caller. Each selection maps the gallery position through bgsqc to a 1-based background number.
 * It checks BuySettings.openDiaryBg to decide which buttons are visible, then calls loadBackgroud.
 * loadBackgroud gets the background's card list from BackgroundFactory and passes each card to
 * setCardInfo, which decodes, scales and places it. The selectBg fields set on each selection are
 * what the OK button and the buy dialog send back through setResult. Whether the activity was
 * started with extras decides between shop mode and plain picking mode.
 */
package com.pritara.CalendarCore.diary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Cards.BackgroundBase;
import com.pritara.CalendarCore.Cards.BackgroundFactory;
import com.pritara.CalendarCore.Cards.CardInfo;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.sticker.StickerImageView;
import com.pritara.P714CalendarHD.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own gallery selection listener and as the switcher's view factory, so onCreate
 * registers this for both.
 */
public class DiaryBackgroundImageSwitcher extends Activity implements
		AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

	private ImageSwitcher mSwitcher;
	AbsoluteLayout mLayout;
	ViewGroup mLayout2;
	ImageView okButton;
	ImageView backButton;
	Button unlockButton;
	ViewGroup buyView;
	Gallery g;
	BackgroundBase mBackgroundBase;
	/**
	 * Three fixed slots: setCardInfo writes slot i for the i-th card of the loaded background.
	 */
	StickerImageView[] cardView;
	/**
	 * Overwritten in onCreate from the launching intent before anything reads it.
	 */
	boolean isFromShop = true;
	String buyMsg = "";
	Button buyButton;
	public final int CALL_IN_APP = 2;

	/**
	 * Only the first entry is read here, as the background shown when the activity opens.
	 */
	private Integer[] freebg = {14, 1, 18, 2};

	/**
	 * Parallel to mThumbIds, and both hold 20 entries. Gallery position i shows mThumbIds[i] and
	 * stands for background number bgsqc[i]. For example, position 2 gives 18, which is
	 * diary_bg_018 and unlock flag openDiaryBg[17].
	 */
	private Integer[] bgsqc = {14, 1, 18, 2, 9, 10, 11, 12, 13, 3, 4, 7, 8,16,17, 6, 5,15,19,20};

	private Integer[] mThumbIds = { R.drawable.diary_bg_014,
			R.drawable.diary_bg_001, R.drawable.diary_bg_018,
			R.drawable.diary_bg_002, R.drawable.diary_bg_009,
			R.drawable.diary_bg_010, R.drawable.diary_bg_011,
			R.drawable.diary_bg_012, R.drawable.diary_bg_013,
			R.drawable.diary_bg_003, R.drawable.diary_bg_004,
			R.drawable.diary_bg_007, R.drawable.diary_bg_008,
			R.drawable.diary_bg_016, R.drawable.diary_bg_017,
			R.drawable.diary_bg_006, R.drawable.diary_bg_005,
			R.drawable.diary_bg_015,R.drawable.diary_bg_019,R.drawable.diary_bg_020};

	/**
	 * The drawable resource id of the selected thumbnail, sent back as "bgNum".
	 */
	private int selectBgId;
	/**
	 * The 1-based background number of the selection, sent back as "bgIndex" and used minus one to
	 * index openDiaryBg.
	 */
	private int selectBgIndex;
	private int selectIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen size must reach SystemSettings before setZoomSize and checkW run. The zoom
		// factors read later in setCardInfo and the choice of layout both depend on it.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		SystemSettings.setCurrentWH(metrics.widthPixels, metrics.heightPixels);
		SystemSettings.setZoomSize();

		// Must come before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (SystemSettings.checkW())
			setContentView(R.layout.diary_background_image_switcher_big);
		else
			setContentView(R.layout.diary_background_image_switcher);

		mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		mSwitcher.setFactory(this);
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));

		g = (Gallery) findViewById(R.id.gallery);
		g.setAdapter(new ImageAdapter(this));
		g.setOnItemSelectedListener(this);

		okButton = (ImageView) findViewById(R.id.select_ok);
		okButton.setOnClickListener(mOnClickListener);

		// The card views must be bound before loadBackgroud runs below, because it writes to them.
		cardView = new StickerImageView[3];
		cardView[0] = (StickerImageView) findViewById(R.id.diary_card_view1);
		cardView[0].setOnClickListener(mOnClickListener);
		cardView[1] = (StickerImageView) findViewById(R.id.diary_card_view2);
		cardView[1].setOnClickListener(mOnClickListener);
		cardView[2] = (StickerImageView) findViewById(R.id.diary_card_view3);
		cardView[2].setOnClickListener(mOnClickListener);

		backButton = (ImageView) findViewById(R.id.select_back);
		unlockButton = (Button) findViewById(R.id.select_unlock);
		backButton.setOnClickListener(mOnClickListener);
		unlockButton.setOnClickListener(mOnClickListener);

		Bundle extras = getIntent().getExtras();
		// Any extras at all switch on shop mode. buyMsg is null if the "buyMsg" key is absent.
		if (extras != null) {
			isFromShop = true;
			buyMsg = extras.getString("buyMsg");
		} else {
			isFromShop = false;
		}

		if (isFromShop) {
			backButton.setVisibility(View.VISIBLE);
			unlockButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.GONE);
			unlockButton.setVisibility(View.GONE);
		}

		// Preloads the cards of the first free background before the gallery reports a selection.
		loadBackgroud(freebg[0], this);

		buyView = (ViewGroup) findViewById(R.id.diary_bg_buy);
		buyView.setOnClickListener(mOnClickListener);
		mLayout = (AbsoluteLayout) findViewById(R.id.diary_bg_ab_layout);
		mLayout.setBackgroundColor(Color.WHITE);

		mLayout2 = (ViewGroup) findViewById(R.id.root_layout);

	}

	/**
	 * Returns the same result as the OK button, so the caller can handle the purchase for the
	 * selected background.
	 */
	private void goToShop() {
		Intent intent = new Intent();
		intent.putExtra("bgNum", selectBgId);
		intent.putExtra("bgIndex", selectBgIndex);
		setResult(RESULT_OK, intent);
		finish();

	}
	
	
	private void showBuyDialog(){
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.buy_check);
		ab.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						goToShop();
					}
				});
		ab.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});
		ab.create();
		ab.show();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Finishes with the current selection. The caller reads the drawable id and the
			// background number from the result intent.
			if (v.getId() == R.id.select_ok) {

				Intent intent = new Intent();
				intent.putExtra("bgNum", selectBgId);
				intent.putExtra("bgIndex", selectBgIndex);
				setResult(RESULT_OK, intent);
				finish();
			} else if (v.getId() == R.id.full_version_buy) {
				if (isFromShop) {

				} else {
					goToInApp();
					finish();
				}

			} else if (v.getId() == R.id.diary_bg_buy) {
				// In shop mode a tap here does nothing. Otherwise it opens the purchase screen and
				// closes this picker.
				if (isFromShop) {

				} else {
					goToInApp();
					finish();
				}
			} else if (v.getId() == R.id.select_unlock) {
				// selectBgIndex is 1-based, hence the minus one. The dialog appears only for
				// locked backgrounds.
				if(BuySettings.openDiaryBg[selectBgIndex-1] == false){
					showBuyDialog();
				}

			} else if (v.getId() == R.id.select_back) {
				finish();
			}

		}
	};
	

	@Override
	public void onItemSelected(AdapterView parent, View v, int position, long id) {

		// Unlocked background: the buy panel is hidden. In shop mode the unlock button shows
		// buy_open text and OK is hidden instead.
		if (BuySettings.openDiaryBg[bgsqc[position] - 1]) {

			buyView.setVisibility(View.GONE);
			okButton.setVisibility(View.VISIBLE);
			if (isFromShop) {
				backButton.setVisibility(View.VISIBLE);
				unlockButton.setBackgroundResource(R.drawable.shop_btn_1);
				unlockButton.setTextColor(Color.WHITE);
				unlockButton.setVisibility(View.VISIBLE);
				unlockButton.setText(R.string.buy_open);
				okButton.setVisibility(View.GONE);
			} else {
				backButton.setVisibility(View.GONE);
				unlockButton.setVisibility(View.GONE);
			}

		} else {

			// A locked background is still treated as usable (OK shown, buy panel hidden) when
			// CalendarSettings.getCalendar returns true.
			if(CalendarSettings.getCalendar(this)){
				buyView.setVisibility(View.GONE);
				okButton.setVisibility(View.VISIBLE);
			}else{
				buyView.setVisibility(View.VISIBLE);
				okButton.setVisibility(View.GONE);
			}
			if (isFromShop) {
				backButton.setVisibility(View.VISIBLE);
				unlockButton.setBackgroundResource(R.drawable.shop_btn_1);
				unlockButton.setTextColor(Color.WHITE);
				unlockButton.setVisibility(View.VISIBLE);
				unlockButton.setText(R.string.buy_openlock);
			} else {
				backButton.setVisibility(View.GONE);
				unlockButton.setVisibility(View.GONE);
			}

		}

		// All cards are hidden first, and loadBackgroud makes visible only the ones whose image
		// loads.
		cardView[0].setVisibility(View.GONE);
		cardView[1].setVisibility(View.GONE);
		cardView[2].setVisibility(View.GONE);

		cardView[0].postInvalidate();
		cardView[1].postInvalidate();
		cardView[2].postInvalidate();


		selectBgId  = mThumbIds[position];
		selectBgIndex = bgsqc[position];
		selectIndex = position;
		
			loadBackgroud(bgsqc[position], this);

			// If decoding the preview runs out of memory, it collects garbage and retries once. If
			// that also fails, the switcher keeps its previous background.
			try {
				mSwitcher.setBackgroundResource(mThumbIds[position]);
			} catch (OutOfMemoryError e) {
				System.gc(); // 尝试回收垃圾
				try {
					mSwitcher.setBackgroundResource(mThumbIds[position]);
				} catch (OutOfMemoryError e2) {
					System.gc(); // 尝试回收垃圾
				}
			}
		

	}

	@Override
	public void onNothingSelected(AdapterView parent) {

	}

	@Override
	public View makeView() {

		// Frames the switcher creates through this factory get a black background and centred,
		// aspect-preserving scaling.
		ImageView i = new ImageView(this);
		i.setBackgroundColor(0xFF000000);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);

		i.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return i;

	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return mThumbIds.length;
		}

		@Override
		public Object getItem(int position) {
			// The position is both the item and its id. Callers map it through bgsqc and
			// mThumbIds.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = null;
			// Reuses a recycled gallery cell when one is offered, but still decodes a fresh bitmap
			// on every call.
			if (convertView == null) {
				i = new ImageView(mContext);
			} else {
				i = (ImageView) convertView;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Lets older Android versions reclaim the decoded pixels under memory pressure.
			opts.inPurgeable = true;
			Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
					mThumbIds[position], opts);
			i.setImageBitmap(bmp);
			i.setAdjustViewBounds(true);
			i.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return i;
		}
	}

	public void loadBackgroud(int bgNum, Context context) {

		Log.d("xxxxxxxxx","loadBackgroud = "+bgNum);
		ArrayList<CardInfo> temp;
		Uri uri;
		mBackgroundBase = BackgroundFactory.createBackground(bgNum, context);
		temp = mBackgroundBase.getCardInfos();

		cardView[0].setVisibility(View.GONE);
		cardView[1].setVisibility(View.GONE);
		cardView[2].setVisibility(View.GONE);

		mBackgroundBase.initSetting();

		// Every card is placed with angle 0 and zoom 0, so setCardInfo skips its own zoom step and
		// rotates by nothing. Only the screen zoom factors change the size.
		for (int i = 0; i < temp.size(); i++) {

			uri = Uri.parse(temp.get(i).getImgUri());
			setCardInfo(uri, (int) temp.get(i).getW(),
					(int) temp.get(i).getH(), (int) temp.get(i).getX(),
					(int) temp.get(i).getY(), 0, 0, i);
		}

	}

	public void setCardInfo(Uri new_uri, int sw, int sh, int x, int y,
			float angle, float zom, int which) {
		new_uri.toString();

		Bitmap bmp;

		// When the URI cannot be read, the fallback bitmap is decoded but never shown, and that
		// card slot stays hidden.
		boolean checkLoadUri = true;

		try {
			bmp = MediaStore.Images.Media.getBitmap(getContentResolver(),
					new_uri);
		} catch (IOException e) {
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.diary_new);
			checkLoadUri = false;
		}

		if (checkLoadUri) {

			Bitmap zoomedBitmap = bmp;
			// Only a positive zoom rescales. For example, a 200x100 image with zom 0.5 becomes
			// 100x50.
			if (zom > 0) {

				zoomedBitmap = Bitmap.createScaledBitmap(bmp,
						(int) (bmp.getWidth() * zom),
						(int) (bmp.getHeight() * zom), true);
				// Below API 16 the source bitmap is recycled at once to free its pixel memory
				// early.
				if (Build.VERSION.SDK_INT < 16) {
					bmp.recycle();
				}

			}

			Bitmap bmpRe;
			Matrix mtx = new Matrix();
			mtx.setRotate(angle);
			bmpRe = Bitmap.createBitmap(zoomedBitmap, 0, 0, zoomedBitmap.getWidth(),
					zoomedBitmap.getHeight(), mtx, true);

			float zoomxSize = SystemSettings.getZoomXSize();
			float zoomySize = SystemSettings.getZoomYSize();

			Bitmap zoomBitmap = null;

			// final size comes from the originally loaded bitmap
			try {
				// For example, a 200x100 source with zoom factors 1.5 and 2 ends up 300x200,
				// whatever the rotation did to the intermediate size.
				zoomBitmap = Bitmap.createScaledBitmap(bmpRe,
						(int) (bmp.getWidth() * zoomxSize),
						(int) (bmp.getHeight() * zoomySize), true);
			} catch (OutOfMemoryError e) {
				System.gc(); // 尝试回收垃圾
				try {
					zoomBitmap = Bitmap.createScaledBitmap(bmpRe,
							(int) (bmp.getWidth() * zoomxSize),
							(int) (bmp.getHeight() * zoomySize), true);
				} catch (OutOfMemoryError e2) {
					System.gc(); // 尝试回收垃圾
					// After a second out-of-memory failure the rotated bitmap is shown unscaled.
					zoomBitmap = bmpRe;
				}
			}

			// bmpRe is recycled only when it was not kept as the final image. Recycling it in the
			// fallback case would blank the card.
			if (Build.VERSION.SDK_INT < 16 && bmpRe != zoomBitmap) {
				bmpRe.recycle();
			}

			int getW = zoomBitmap.getWidth();
			int getH = zoomBitmap.getHeight();

			cardView[which].setUri(new_uri);
			cardView[which].setImageBitmap(zoomBitmap);

			int sx = x;
			int sy = y;

			// The size comes from the final scaled bitmap, while the card's x and y are used
			// without scaling.
			AbsoluteLayout.LayoutParams lay = new AbsoluteLayout.LayoutParams(
					getW, getH, sx, sy);
			cardView[which].setLayoutParams(lay);
			cardView[which].setVisibility(View.VISIBLE);

		}

	}


	/**
	 * Starts the purchase activity by explicit package and class name. It passes show=1 and the
	 * diary-background item id so that activity knows what to offer.
	 */
	public void goToInApp() {
				Intent intent = new Intent();
				intent.setClassName("com.pritara.P714CalendarHD",
						"com.pritara.CalendarCore.inappv3.BuyActivity");

				Bundle bundle = new Bundle();
				bundle.putInt("show", 1);
				bundle.putString("buyItem", BuySettings.DIARYBG_ITEM);
				intent.putExtras(bundle);

				startActivity(intent);
	}

}

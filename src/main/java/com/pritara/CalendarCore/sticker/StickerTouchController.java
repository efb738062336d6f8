/*
 * Handles touches on stickers laid out in an AbsoluteLayout, each paired with a larger frame view
 * drawn around it. Two-pointer gestures rescale and rotate the sticker and its frame, and
 * re-center both on the sticker's old center. A single-pointer press selects a sticker, rebuilds
 * its frame and shows the delete and rotation controls, and a drag then moves the sticker and its
 * frame together. The fields tmpX, tmpY and tmpView carry the press point and the selected sticker
 * between events, so a drag relies on an earlier ACTION_DOWN. After every layout change the
 * controls are placed through CalendarMainActivity.setStickerFunction.
 */
package com.pritara.CalendarCore.sticker;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;

import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.calendar.CalendarMainActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Selection, drag and double-tap state live in instance fields, so every sticker routed through
 * one controller shares them.
 */
public class StickerTouchController {
	/**
	 * Touch point recorded on ACTION_DOWN and ACTION_UP; ACTION_MOVE measures its delta from here.
	 */
	int tmpX, tmpY;
	/**
	 * Sticker chosen by the last editing ACTION_DOWN; its zoom and degrees are copied onto the
	 * frame during drags.
	 */
	StickerImageView tmpView;
	/**
	 * Passed unchanged to CalendarMainActivity.setStickerFunction each time the controls are
	 * placed.
	 */
	int delete_offset = 75 + 25;
	MutliTouch mMutliTouch;

	/**
	 * Time of the last ACTION_DOWN that did not open the text editor, or -1 right after it opened,
	 * so a third quick tap does not reopen it.
	 */
	long stickerTextTouchTime = -1;
	/**
	 * Upper bound for zoom; 0.4 is the lower bound.
	 */
	final float SCALE_ZOOM = 2.5f;

	public StickerTouchController() {
		mMutliTouch = new MutliTouch();
	}

	/**
	 * Extra pixels added to the frame's width and height before rotation, e.g. a 100x80 sticker at
	 * zoom 1 gets a 300x280 frame.
	 */
	int rect_space = 200;

	/**
	 * v is the touched sticker and v2 its frame. Returns nowEditing, or true when a bitmap fails
	 * to load or memory runs out.
	 */
	public boolean onTouch(View v, StickerImageView v2, MotionEvent event, int index, ImageView viewDelete,
			ImageView viewRotation, EditText stickerText, AbsoluteLayout frameView, ArrayList<Long> dTime,
			boolean nowEditing) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		// mutliTouch[0] is a scale factor applied to the stored zoom, and mutliTouch[1] is used as
		// the absolute angle. E.g. factor 1.5 on zoom 2 gives 3, clamped to 2.5.
		if (event.getPointerCount() == 2) {
			float[] mutliTouch = mMutliTouch.onTouch(v, event);

			float zoom = mutliTouch[0] * ((StickerImageView) v).getZoom();
			float degree = mutliTouch[1];

			if (zoom < 0.4f) {
				zoom = 0.4f;
			}

			if (zoom > SCALE_ZOOM) {
				zoom = SCALE_ZOOM;
			}
			// The center is taken before resizing so the new bitmaps can be placed around the same
			// point.
			int leftx = v.getLeft();
			int toppy = v.getTop();
			int centerX = v.getWidth() / 2 + leftx;
			int centerY = v.getHeight() / 2 + toppy;

			Bitmap b0 = null;
			Bitmap b2 = null;

			// Both bitmaps are fetched again on every event and scaled by the total zoom and
			// rotated by the full angle, not by an increment.
			try {
				b0 = ((StickerImageView) v).getOrignImageBitmap();
				b2 = v2.getOrignImageBitmap();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
			int newWidth0 = (int) (b0.getWidth() * zoom);
			int newHeight0 = (int) (b0.getHeight() * zoom);

			// Text stickers keep their bitmap size; only the rotation applies to them.
			if (((StickerImageView) v).isTextSticker()) {
				newWidth0 = b0.getWidth();
				newHeight0 = b0.getHeight();
			}

			// A non-positive factor leaves both views untouched.
			if (mutliTouch[0] > 0 && b0 != null) {
				// Text stickers store zoom 0; ACTION_DOWN later turns 0 back into 1 before sizing.
				if (((StickerImageView) v).isTextSticker()) {
					zoom = 0;
				}

				Bitmap resizedBitmap0;
				Bitmap resizedBitmap2;
				try {
					resizedBitmap0 = Bitmap.createScaledBitmap(b0, newWidth0, newHeight0, true);
					Matrix matrix0 = new Matrix();
					matrix0.setRotate(degree);
					// Rotation enlarges the bitmap to its bounding box, e.g. 100x100 at 45 degrees
					// becomes about 141x141, so later sizes are read from the rotated result.
					resizedBitmap0 = Bitmap.createBitmap(resizedBitmap0, 0, 0, resizedBitmap0.getWidth(),
							resizedBitmap0.getHeight(), matrix0, true);
					b0.recycle();
					((StickerImageView) v).setImageBitmap(resizedBitmap0);


					resizedBitmap2 = Bitmap.createScaledBitmap(b2, newWidth0 + rect_space,
							newHeight0 + rect_space, true);
					b2.recycle();
					resizedBitmap2 = Bitmap.createBitmap(resizedBitmap2, 0, 0, resizedBitmap2.getWidth(),
							resizedBitmap2.getHeight(), matrix0, true);
				} catch (OutOfMemoryError err) {
					// The event is abandoned with true and no layout params are set, though v may
					// already hold its new bitmap.
					Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxx", "out of memoery........");
					System.gc();
					return true;
				}
				v2.setImageBitmap(resizedBitmap2);
				// Top-left that keeps the center fixed, e.g. center 200 with width 141 gives 130.
				int centerX2 = centerX - resizedBitmap0.getWidth() / 2;
				int centerY2 = centerY - resizedBitmap0.getHeight() / 2;

				((StickerImageView) v).setLayoutParams(new AbsoluteLayout.LayoutParams(
						resizedBitmap0.getWidth(), resizedBitmap0.getHeight(), centerX2, centerY2));

				((StickerImageView) v).setDegrees(degree);
				((StickerImageView) v).setZoom(zoom);


				int centerX0 = centerX - resizedBitmap2.getWidth() / 2;
				int centerY0 = centerY - resizedBitmap2.getHeight() / 2;

				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
						resizedBitmap2.getWidth(), resizedBitmap2.getHeight(), centerX0, centerY0);
				v2.setLayoutParams(layoutParams);

				// The controls are positioned from the frame's top-left corner and size.
				CalendarMainActivity.setStickerFunction(layoutParams.x, layoutParams.y, resizedBitmap2.getWidth(),
						resizedBitmap2.getHeight(), viewDelete, viewRotation, delete_offset);

				((StickerImageView) v2).setDegrees(degree);
				((StickerImageView) v2).setZoom(zoom);

			}

		} else {
			// Single-pointer events move or select; the cast requires v to sit in an
			// AbsoluteLayout.
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) v.getLayoutParams();

			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				long tt = System.currentTimeMillis();
				// Outside edit mode a press does nothing and the method returns false.
				if (!nowEditing) {
					break;
				}

				// Removing first avoids adding a view that already has a parent; re-adding later
				// puts the controls last in frameView, so they draw above the stickers.
				frameView.removeView(viewDelete);
				frameView.removeView(viewRotation);
				// An editor open on another sticker is closed and that sticker leaves edit mode.
				if (stickerText.isShown()) {
					if (tmpView != v) {
						tmpView.setEditMode(false);
						frameView.removeView(stickerText);
						stickerText.setVisibility(View.GONE);
					}
				}

				tmpView = (StickerImageView) v;
				int leftx = v.getLeft();
				int toppy = v.getTop();
				int centerX = v.getWidth() / 2 + leftx;
				int centerY = v.getHeight() / 2 + toppy;

				Bitmap b = null;
				Bitmap b2 = null;

				try {
					b = tmpView.getOrignImageBitmap();
					b2 = ((StickerImageView) v2).getOrignImageBitmap();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					return true;
				}

				// A zoom of 0 marks a text sticker and is sized as 1.
				if (tmpView.getZoom() == 0f) {
					tmpView.setZoom(1f);
				}

				int newWidth = (int) (b.getWidth() * tmpView.getZoom());
				int newHeight = (int) (b.getHeight() * tmpView.getZoom());
				Bitmap resizedBitmap;
				try {
					Bitmap resizedBitmap2 = Bitmap.createScaledBitmap(b, newWidth, newHeight, true);
					Matrix matrix = new Matrix();
					matrix.setRotate(tmpView.getDegrees());
					resizedBitmap2 = Bitmap.createBitmap(resizedBitmap2, 0, 0, resizedBitmap2.getWidth(),
							resizedBitmap2.getHeight(), matrix, true);
					b.recycle();

					// The frame is rebuilt from the stored zoom and degrees so it matches the
					// sticker as currently shown.
					resizedBitmap = Bitmap.createScaledBitmap(b2, newWidth + rect_space,
							newHeight + rect_space, true);
					b2.recycle();
					resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(),
							resizedBitmap.getHeight(), matrix, true);
				} catch (OutOfMemoryError err) {
					Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxx", "out of memoery........");
					System.gc();
					return true;
				}
				v2.setImageBitmap(resizedBitmap);

				int centerX2 = centerX - resizedBitmap.getWidth() / 2;
				int centerY2 = centerY - resizedBitmap.getHeight() / 2;

				AbsoluteLayout.LayoutParams layoutParams2 = new AbsoluteLayout.LayoutParams(
						resizedBitmap.getWidth(), resizedBitmap.getHeight(), centerX2, centerY2);
				v2.setLayoutParams(layoutParams2);

				((StickerImageView) v2).setDegrees(tmpView.getDegrees());
				((StickerImageView) v2).setZoom(tmpView.getZoom());

				// The rotation control stays visible only for text stickers.
				v2.setVisibility(View.VISIBLE);
				viewDelete.setVisibility(View.VISIBLE);
				viewRotation.setVisibility(View.VISIBLE);

				if (!(tmpView).isTextSticker()) {
					viewRotation.setVisibility(View.GONE);
				}

				frameView.addView(viewDelete);
				frameView.addView(viewRotation);

				CalendarMainActivity.setStickerFunction(layoutParams2.x, layoutParams2.y, resizedBitmap.getWidth(),
						resizedBitmap.getHeight(), viewDelete, viewRotation, delete_offset);

				tmpX = x;
				tmpY = y;

				// Resets this sticker's entry in dTime on every editing press.
				dTime.set(index, (long) -1);

				// a second tap on a text sticker within 250 ms opens the text editor
				if ((tmpView).isTextSticker() && tt - stickerTextTouchTime < 250l) {
					// Clearing the time means the next tap starts a new pair.
					stickerTextTouchTime = -1;

					tmpView.setEditMode(true);
					stickerText.setText(tmpView.getText());
					stickerText.setTextColor(tmpView.getTextColor());
					stickerText.setBackgroundColor(0x00000000);
					stickerText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
					stickerText.setTextSize(13.f);
					// The editor is laid over the sticker using the sticker's own layout params.
					stickerText.setLayoutParams((AbsoluteLayout.LayoutParams) v.getLayoutParams());
					stickerText.setVisibility(View.VISIBLE);
					frameView.addView(stickerText);
					stickerText.postInvalidate();
					
		            tmpView.setEditMode(true);
				} else {
					// Any press that does not open the editor, including one on an image sticker,
					// starts the double-tap window.
					stickerTextTouchTime = tt;
				}

				break;
			}
			case MotionEvent.ACTION_UP: {
				// Recording the lift point keeps tmpX and tmpY current for the next sequence.
				tmpX = x;
				tmpY = y;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (!nowEditing) {
					break;
				}

				// getX is relative to the touched view, so once the view shifts by the delta the
				// finger's local position returns near tmpX. That is why tmpX and tmpY are not
				// updated on move.
				layoutParams.x += x - tmpX;
				layoutParams.y += y - tmpY;

				// Positions are clamped so at most a third of the sticker leaves the screen.
				int adjustOffsetX = checkLeft(layoutParams.x, layoutParams.width);
				int adjustOffsetY = checkTop(layoutParams.y, layoutParams.height);

				boolean layoutChangeX = false;
				boolean layoutChangeY = false;

				if (adjustOffsetX != layoutParams.x) {
					layoutParams.x = adjustOffsetX;
					layoutChangeX = true;
				}

				if (adjustOffsetY != layoutParams.y) {
					layoutParams.y = adjustOffsetY;
					layoutChangeY = true;
				}

				v.setLayoutParams(layoutParams);
				v.postInvalidate();

				AbsoluteLayout.LayoutParams layoutParams2 = (AbsoluteLayout.LayoutParams) v2.getLayoutParams();

				// The frame follows only along axes where the sticker was not clamped, so it does
				// not drift past a clamped sticker.
				if (!layoutChangeX) {
					layoutParams2.x += x - tmpX;
				}
				if (!layoutChangeY) {
					layoutParams2.y += y - tmpY;
				}

				v2.setLayoutParams(layoutParams2);

				// The frame's current measured size is used here, since no bitmap was rebuilt.
				CalendarMainActivity.setStickerFunction(layoutParams2.x, layoutParams2.y, v2.getWidth(), v2.getHeight(),
						viewDelete, viewRotation, delete_offset);

				((StickerImageView) v2).setDegrees(tmpView.getDegrees());
				((StickerImageView) v2).setZoom(tmpView.getZoom());
				break;
			}
			}
		}

		return nowEditing;
	}

	/**
	 * Keeps lx between -width/3 and screen width minus width/3, e.g. width 300 on a 1080 screen
	 * gives -100 to 980.
	 */
	public int checkLeft(int lx, int width) {

		int offset = width / 3;

		if (lx > SystemSettings.getW() - offset) {
			lx = (int) (SystemSettings.getW() - offset);
		} else if (lx < 0 - offset) {
			lx = 0 - offset;
		}

		return lx;
	}

	/**
	 * Same rule vertically, using the screen height from SystemSettings.getH.
	 */
	public int checkTop(int ty, int height) {

		int offset = height / 3;

		if (ty > SystemSettings.getH() - offset) {
			ty = (int) (SystemSettings.getH() - offset);
		} else if (ty < 0 - offset) {
			ty = 0 - offset;
		}

		return ty;
	}

	/**
	 * The gesture is measured on touchedView but applied to controlView and the frame b2. Only
	 * two-pointer events are acted on.
	 */
	public boolean onTouch(View touchedView, View controlView, StickerImageView b2, MotionEvent event, int index,
			ImageView viewDelete, ImageView viewRotation, EditText stickerText, AbsoluteLayout frameView,
			ArrayList<Long> dTime, boolean nowEditing) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (event.getPointerCount() == 2) {
			float[] mutliTouch = mMutliTouch.onTouch(touchedView, event);

			float zoom = mutliTouch[0] * ((StickerImageView) controlView).getZoom();
			float degree = mutliTouch[1];
			Log.d("xxxxxxxx", "touchInfo[0]=" + mutliTouch[0]);

			if (zoom < 0.4f) {
				zoom = 0.4f;
			}

			if (zoom > SCALE_ZOOM) {
				zoom = SCALE_ZOOM;
			}
			int leftx = controlView.getLeft();
			int toppy = controlView.getTop();
			int centerX = controlView.getWidth() / 2 + leftx;
			int centerY = controlView.getHeight() / 2 + toppy;

			Bitmap b0 = null;
			Bitmap b2_ = null;

			try {
				b0 = ((StickerImageView) controlView).getOrignImageBitmap();
				b2_ = (b2).getOrignImageBitmap();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
			int newWidth0 = (int) (b0.getWidth() * zoom);
			int newHeight0 = (int) (b0.getHeight() * zoom);

			if (((StickerImageView) controlView).isTextSticker()) {
				newWidth0 = b0.getWidth();
				newHeight0 = b0.getHeight();
			}

			// A non-positive factor changes nothing; text stickers again store zoom 0 and keep
			// their bitmap size.
			if (mutliTouch[0] > 0 && b0 != null) {
				if (((StickerImageView) controlView).isTextSticker()) {
					zoom = 0;
				}

				Bitmap resizedBitmap0;
				Bitmap resizedBitmap2;
				try {
					resizedBitmap0 = Bitmap.createScaledBitmap(b0, newWidth0, newHeight0, true);
					Matrix matrix0 = new Matrix();
					matrix0.setRotate(degree);
					resizedBitmap0 = Bitmap.createBitmap(resizedBitmap0, 0, 0, resizedBitmap0.getWidth(),
							resizedBitmap0.getHeight(), matrix0, true);
					b0.recycle();
					((StickerImageView) controlView).setImageBitmap(resizedBitmap0);


					resizedBitmap2 = Bitmap.createScaledBitmap(b2_, newWidth0 + rect_space,
							newHeight0 + rect_space, true);
					b2_.recycle();
					resizedBitmap2 = Bitmap.createBitmap(resizedBitmap2, 0, 0, resizedBitmap2.getWidth(),
							resizedBitmap2.getHeight(), matrix0, true);
				} catch (OutOfMemoryError err) {
					Log.d("xxxxxxxxxxxxxxxxxxxxxxxxxx", "out of memoery........");
					System.gc();
					return true;
				}
				b2.setImageBitmap(resizedBitmap2);
				int centerX2 = centerX - resizedBitmap0.getWidth() / 2;
				int centerY2 = centerY - resizedBitmap0.getHeight() / 2;

				((StickerImageView) controlView).setLayoutParams(new AbsoluteLayout.LayoutParams(
						resizedBitmap0.getWidth(), resizedBitmap0.getHeight(), centerX2, centerY2));

				((StickerImageView) controlView).setDegrees(degree);
				((StickerImageView) controlView).setZoom(zoom);


				int centerX0 = centerX - resizedBitmap2.getWidth() / 2;
				int centerY0 = centerY - resizedBitmap2.getHeight() / 2;

				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
						resizedBitmap2.getWidth(), resizedBitmap2.getHeight(), centerX0, centerY0);
				b2.setLayoutParams(layoutParams);

				CalendarMainActivity.setStickerFunction(layoutParams.x, layoutParams.y, resizedBitmap2.getWidth(),
						resizedBitmap2.getHeight(), viewDelete, viewRotation, delete_offset);

				((StickerImageView) b2).setDegrees(degree);
				((StickerImageView) b2).setZoom(zoom);

			}

		} 

		// Single-pointer events reach here untouched and just return nowEditing.
		return nowEditing;
	}
}

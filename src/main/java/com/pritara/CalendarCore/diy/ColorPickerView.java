package com.pritara.CalendarCore.diy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour choice of ColorPickerDialog: a 5x5 grid of swatches whose centre swatch shows the current
 * colour (the initial one until a pick). A tap on a swatch makes it the current colour and reports
 * it twice, as ShapeColorChanged (the shape picker keeps it for the shapes) and then as
 * colorChanged (the colour picker applies it and closes).
 */
public class ColorPickerView extends View {
	private static final int COLUMNS = 5;
	private static final int ROWS = 5;
	private static final int CENTER = (ROWS / 2) * COLUMNS + COLUMNS / 2;
	/**
	 * The fixed swatches, row by row, skipping the centre cell: bright hues, dark colours,
	 * pastels and greys from black to white.
	 */
	private static final int[] SWATCHES = {
		0xFFFF0000, 0xFFFF8000, 0xFFFFD700, 0xFF80C000, 0xFF00A000,
		0xFF00C0C0, 0xFF0080FF, 0xFF0000FF, 0xFF8000FF, 0xFFFF00FF,
		0xFFFF80C0, 0xFF804000, /* centre */ 0xFF800000, 0xFF004080,
		0xFFFFC0C0, 0xFFFFE0A0, 0xFFC0FFC0, 0xFFC0E0FF, 0xFFE0C0FF,
		0xFF000000, 0xFF404040, 0xFF808080, 0xFFC0C0C0, 0xFFFFFFFF
	};

	private ColorPickerDialog.OnColorChangedListener mListener;
	private int mCurrentColor = Color.BLACK;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	/** Wanted swatch size in pixels (44dp); a smaller view gets smaller swatches. */
	private final float mCellSize;
	private final float mDensity;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mCellSize = 44 * mDensity;
	}

	public void setInitColor(int color) {
		mCurrentColor = color;
		invalidate();
	}

	public void setListener(ColorPickerDialog.OnColorChangedListener listener) {
		mListener = listener;
	}

	/**
	 * The colour of a cell; the centre cell holds the current colour.
	 */
	private int colorAt(int cell) {
		if (cell == CENTER)
			return mCurrentColor;
		return SWATCHES[cell < CENTER ? cell : cell - 1];
	}

	private float cellSize() {
		float w = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
		float h = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) ROWS;
		return Math.min(mCellSize, Math.min(w, h));
	}

	private float originX(float cell) {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - cell * COLUMNS) / 2;
	}

	private float originY(float cell) {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - cell * ROWS) / 2;
	}

	/**
	 * The cell under a point, or -1 outside the grid.
	 */
	private int cellAt(float x, float y) {
		float cell = cellSize();
		if (cell <= 0)
			return -1;
		int column = (int) Math.floor((x - originX(cell)) / cell);
		int row = (int) Math.floor((y - originY(cell)) / cell);
		if (column < 0 || column >= COLUMNS || row < 0 || row >= ROWS)
			return -1;
		return row * COLUMNS + column;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) (mCellSize * COLUMNS) + getPaddingLeft() + getPaddingRight();
		int h = (int) (mCellSize * ROWS) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = cellSize();
		float left = originX(cell);
		float top = originY(cell);
		float inset = 3 * mDensity;
		float corner = 4 * mDensity;
		for (int i = 0; i < COLUMNS * ROWS; i++) {
			mRect.set(left + (i % COLUMNS) * cell + inset, top + (i / COLUMNS) * cell + inset,
					left + (i % COLUMNS + 1) * cell - inset, top + (i / COLUMNS + 1) * cell - inset);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(colorAt(i));
			canvas.drawRoundRect(mRect, corner, corner, mPaint);
			// A grey edge keeps white visible; the current colour gets a thick dark frame.
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(i == CENTER ? Color.DKGRAY : Color.GRAY);
			mPaint.setStrokeWidth((i == CENTER ? 3 : 1) * mDensity);
			canvas.drawRoundRect(mRect, corner, corner, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int cell = cellAt(event.getX(), event.getY());
			if (cell >= 0) {
				int color = colorAt(cell);
				mCurrentColor = color;
				invalidate();
				if (mListener != null) {
					mListener.ShapeColorChanged(color);
					mListener.colorChanged(color);
				}
			}
		}
		// Down and move are taken too, so the up of the same touch arrives here.
		return true;
	}
}

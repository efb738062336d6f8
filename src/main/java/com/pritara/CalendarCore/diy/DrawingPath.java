package com.pritara.CalendarCore.diy;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One stroke of the DIY drawing: its path and the paint it was drawn with.
 */
public class DrawingPath {
	public Canvas canvas;
	public Paint paint;
	public Path path;

	public void draw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}
}

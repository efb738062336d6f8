/*
 * Holds a mutable area and tests touch points against it.
 */
package com.pritara.CalendarCore.calendar;

/**
 * The touch area of the month grid.
 */
public class Rectangle {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Left and top edges are inside, right and bottom edges outside: with x=0 and width=10, px 0
     * to 9.99 passes but 10 fails.
     */
    public boolean contains(float px, float py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }
}

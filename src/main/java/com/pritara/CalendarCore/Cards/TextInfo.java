/*
 * Keeps a text area's bounds, fixed at construction, and a colour that alone can change later; the
 * colour reads 0 until setTextColor is called.
 */
package com.pritara.CalendarCore.Cards;

/**
 * The text area of a diary background and its text colour.
 */
public class TextInfo {
    private final int x;
    private final int y;
    private final int w;
    private final int h;
    /**
     * Stored as passed, with no range check.
     */
    private int textColor;

    public TextInfo(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}

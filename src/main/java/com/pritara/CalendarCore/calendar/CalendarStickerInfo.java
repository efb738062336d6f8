/*
 * Holds the saved state of one sticker: its id, paste time, path, optional text with its colour
 * and size, position, rotation in degrees and zoom factor. The constructor routes every value
 * through the matching setter, and after that each field can be read or replaced on its own.
 */
package com.pritara.CalendarCore.calendar;

public class CalendarStickerInfo {

	private int x,y;
	private float degrees,zoom;
	
	private String ourPath,pasteTime,text;
	private int id,text_color,text_size;
	/**
	 * Callers must keep this argument order, which differs from the field order. text_color,
	 * text_size, x and y are four ints in a row, so the compiler will not catch two of them passed
	 * in swapped order.
	 */
	public  CalendarStickerInfo(int id,String pasteTime,String ourPath,String text,int text_color,int text_size,int x,int y,float degrees,float zoom) {
		 setId(id);
		 setPasteTime(pasteTime);
		 setOurPath(ourPath) ;
		 setText(text);
		 setText_color(text_color);
		 setText_size(text_size);
		 
         setX(x);
         setY(y);
 
         setDegrees(degrees);
         setZoom(zoom);
		 
	}
	
	
	public void setX(int x) {
        this.x = x;
	}
	
	public int getX() {
        return x;
	}
	
	public void setY(int y) {
        this.y = y;
	}
	
	public int getY() {
        return y;
	}
	
	public void setDegrees(float degrees) {
        this.degrees = degrees;
	}
	
	public float getDegrees() {
        return degrees;
	}
	
	
	public void setZoom(float zoom) {
        this.zoom = zoom;
	}
	
	public float getZoom() {
        return zoom;
	}
	
	
	public void setOurPath(String ourPath) {
        this.ourPath = ourPath;
	}
	
	public String getOurPath() {
        return ourPath;
	}
	
	public void setText(String text) {
        this.text = text;
	}
	
	public String getText() {
        return text;
	}
	
	public void setPasteTime(String pasteTime) {
        this.pasteTime = pasteTime;
	}
	
	public String getPasteTime() {
        return pasteTime;
	}
	
	
	public void setId(int id) {
        this.id = id;
	}
	
	public int getId() {
        return id;
	}
	
	
	public void setText_color(int text_color) {
        this.text_color = text_color;
	}
	
	public int getText_color() {
        return text_color;
	}
	
	public void setText_size(int text_size) {
        this.text_size = text_size;
	}
	
	public int getText_size() {
        return text_size;
	}
	
}

/*
 * Repeat choices as codes 0 to 5, from no repeat to yearly; titles holds one entry per code.
 */
package com.pritara.CalendarCore.event;

public final class Repeat {
	public static final int[] titles={2131624248, 2131624249, 2131624250, 2131624251, 2131624252, 2131624253};
	public static final int NO = 0;
	public static final int EVERYDAY = 1;
	public static final int EVERYWEEK =2;
	public static final int EVERYTWOWEEK =3;
	public static final int EVERYMONTH =4;
	public static final int EVERYYEAR =5;
	
}

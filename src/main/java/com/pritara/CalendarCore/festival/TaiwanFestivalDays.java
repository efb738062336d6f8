/*
 * Returns a Taiwanese festival name for a date, checking in a fixed order and returning at the
 * first match. Weekday rules in the switch come first, then lunar dates and the 清明 solar term from
 * ChineseCalendarGB, then the fixed per-month table. Weekday-rule names come back without an @
 * suffix, while table and SepicalDay names keep theirs.
 */
package com.pritara.CalendarCore.festival;

import com.pritara.CalendarCore.calendar.ChineseCalendarGB;

import java.util.Calendar;

public class TaiwanFestivalDays {
	
	public static final   String DEBUG="com.pritara.CalendarCore.FestivalDays";
	private static final String[] Jan = { "1,元旦@y" };
	private static final String[] Feb = { "14,情人節@n","28,和平紀念@y"};
	private static final String[] Mar = { "8,婦女節@n", "12,植樹節@n", "14,白色情人節@n", "29,青年節@n" };
	private static final String[] Apr = { "4,兒童節@n" };
	private static final String[] May = { "1,勞動節@n" };
	private static final String[] Jun = {};
	private static final String[] Jul = {};
	private static final String[] Aug = { "8,父親節@n" };
	private static final String[] Sep = { "3,軍人節@n" ,"28,教師節@n"};
	private static final String[] Oct = { "10,國慶日@y", "25,光復節@n", "31,萬聖節@n" };
	private static final String[] Nov = { "12,國父誕辰@n" };
	private static final String[] Dec = { "25,聖誕節@n" };
	
	private static final String SepicalDay[]={"清明節@y","端午節@y","中秋節@y","元宵節@n","七夕@n"};
	
	public static String getDayName(int y,int m,int d)
	{
		String[] strs = null;
		Calendar cal = Calendar.getInstance();
		cal.set(y, m-1, d);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		
		switch(m)
		{
		  case 1:   strs = Jan; break;
		  case 2:   strs = Feb; break;
		  case 3:   strs = Mar; break;
		  case 4:   strs = Apr; break;
		  case 5:   strs = May; 
		          // Sunday (1) in its second occurrence of the month, which is the second Sunday
		          // of May.
		          if(dayOfWeek==1&&cal.get(Calendar.DAY_OF_WEEK_IN_MONTH)==2){
		        	  return "母親節";
		          }
		          break;
		  case 6:   strs = Jun; break;
		  case 7:   strs = Jul; break;
		  case 8:   strs = Aug; 
		           // For an August Sunday, dayOfWeekInMonth is read first, and then cal is moved
		           // to August 1 to find the weekday the month starts on. If August 1 is a Friday,
		           // Saturday or Sunday, the fifth Sunday matches; otherwise the fourth does. With
		           // August 1 on a Friday the Sundays are 3, 10, 17, 24 and 31, so the 31st is
		           // chosen.
		           if(dayOfWeek==1){
		        	   int dayOfWeekInMonth=cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
		        	   cal.set(y, m-1, 1);
		        	   dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		        	   if(dayOfWeek==6||dayOfWeek==7||dayOfWeek==1)
		        	   {
		        		   if(dayOfWeekInMonth==5){
				        	   return "祖父母節"; 		        		   
		        		   }
		        	   }
		        	   else{
		        		   if(dayOfWeekInMonth==4){
				        	   return "祖父母節"; 		        		   
		        		   }
		        	   }
		           }
		           break;
		  case 9:   strs = Sep; break;
		  case 10:  strs = Oct; break;
		  case 11:  strs = Nov; 
		             // Day-of-week 5 is Thursday, so this is the fourth Thursday of November.
		             if(dayOfWeek==5&&cal.get(Calendar.DAY_OF_WEEK_IN_MONTH)==4){
		        	   return "感恩節";
		             }
		             break;
		  case 12:  strs = Dec; break;
		
		}
		// The lunar checks run before the table, so a lunar festival wins over a fixed entry on
		// the same date.
		ChineseCalendarGB cgb=new ChineseCalendarGB();
	    cgb.setGregorian(y, m, d);
	    cgb.computeChineseFields();
	    cgb.computeSolarTerms();
	    String chineseday=cgb.getChineseDateString(false);
	    
	    if(chineseday.contains("清明"))
	    {
	    	return SepicalDay[0];
	    }
	    else if(cgb.getChineseDateMonthString()=="五"&&chineseday.contains("初五"))
	    {
	    	return SepicalDay[1];
	    }
	    else if(cgb.getChineseDateMonthString()=="八"&&chineseday.contains("十五"))
	    {
	    	return SepicalDay[2];
	    }
	    else if(cgb.getChineseDateMonthString()=="正"&&chineseday.contains("十五"))
	    {
	    	return SepicalDay[3];
	    }
	    else if(cgb.getChineseDateMonthString()=="七"&&chineseday.contains("初七"))
	    {
	    	return SepicalDay[4];
	    }
		
		for(int i =0 ; i < strs.length ; i++)
		{
			String[] fes=strs[i].split(",");
			int fday=Integer.parseInt(fes[0]);
			String name=fes[1];
			if(fday==d)
			{
				return name;
			}
		}
		
		return "";
	}
	
}

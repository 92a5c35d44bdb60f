/*
 * Static date helpers that read the device clock in the default time zone. The "month.day  hour点"
 * stamp built by getMdH is the format that getDayChazhi parses back. Each method makes its own
 * formatter or Calendar, so no state is shared.
 */
package com.example.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {

	/** 
     * 计算时间相差天数
     * 返回的是毫秒
     */  
	
	public static long getDateCha(String date){
        SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");  
        Date nowDate = new Date();
        String snowDate = sdf1.format(nowDate);
        long returnData = 0;
        Date getDate;
		try {
			getDate = sdf1.parse(date);
			 // Today is formatted and re-parsed to get today's midnight, so the result is whole
			 // days in milliseconds: yesterday gives 86,400,000. On a parse error it returns 0.
			 returnData = sdf1.parse(snowDate).getTime()-getDate.getTime();  
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return returnData;
	}

	public static String getnowDate(){	
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd"); 
		Date nowDate = new Date();
		return sdf.format(nowDate);
	}
	public static String getMdH(){
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from zero, so March gives 3 after the +1.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);

		return month+"."+day+"  "+hour+"点";
	}
	
	public static int getDayChazhi(String time){
		Calendar cal = Calendar.getInstance();
		int today = cal.get(Calendar.DAY_OF_MONTH);
		// Taking "3.5  14点" as an example, the split gives "5  14点", its first two characters "5 "
		// trim to 5, and that is compared with today's day of month. Text with no dot, or fewer
		// than two characters after it, throws.
		String temStr_2 = time.split("\\.")[1];	
		temStr_2=temStr_2.substring(0, 2);
		int nowday = Integer.parseInt(temStr_2.trim());
		
		return Math.abs(today-nowday);
	}
}

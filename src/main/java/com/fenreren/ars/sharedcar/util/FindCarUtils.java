/*
 * Helpers for a shared-car client: formatting distances and numbers, working out a rental window
 * from a booking time, parsing date strings, counting minutes between times, filtering rapid
 * repeat clicks and removing duplicates from a list. Every method is static. The only shared state
 * is the last accepted click time used by isFastDoubleClick. The two getDiff overloads differ in
 * input: the String one parses through stringToDate first.
 */
package com.fenreren.ars.sharedcar.util;

import android.util.Log;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FindCarUtils {
	 // 双击判断
		private static long lastClickTime;

		/**
		 * 距离取一位小数
		 * 
		 * @param distance
		 *            ：距离
		 * @return 距离字符串
		 */
		public static String distanceFormat(double distance) {
			// Converts metres to kilometres and rounds to one decimal, half up. For example, 1250
			// gives 1.25, then 1.3, then "1.3". Going through doubleValue drops trailing zeros, so
			// 2000 gives "2.0".
			BigDecimal bd = new BigDecimal(distance / 1000);
			bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);

			return bd.doubleValue() + "";
		}

		public static Calendar rentStartTimeFormat(String bookingTime) {

		
		   
		    // The booking time arrives without seconds, "yyyy-MM-dd HH:mm", so ":00" is appended
		    // before parsing. If the input is null or cannot be parsed, the result stays at the
		    // current time.
		    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar cal_min = new GregorianCalendar();
			if(bookingTime!=null){
		    try{
		    	Date cur = df.parse(bookingTime+":00");
		    	cal_min.setTime(cur);
		    	// The earliest start is one minute after the booking. For example, a booking at
		    	// 10:30 gives 10:31:00.
		    	cal_min.add(Calendar.MINUTE, 1);
		    }catch(ParseException e)
		    {
		       Log.e("stringToDate", e.toString());
		      
		    }
			}
			return cal_min;

		}
		
		/**
		 * Caps cal_max at 72 hours after the booking time. If bookingTime is null or cannot be
		 * parsed, cal_max is returned unchanged.
		 */
		public static Calendar rentEndTimeFormat(String bookingTime,Calendar cal_max) {

			
			 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if(bookingTime!=null){
		    try{
		    	Date cur = df.parse(bookingTime+":00");
		    	Calendar cal_limit = new GregorianCalendar();
		    	cal_limit.setTime(cur);
		    	cal_limit.add(Calendar.HOUR_OF_DAY, 72);
		    	// If cal_max is already at or before the limit it is kept. Otherwise it is
		    	// replaced by the limit Calendar itself.
		    	if(cal_max.before(cal_limit)||cal_max.equals(cal_limit)){ 
		    	}else{
		    		cal_max=cal_limit;
		    	}
		    }catch(ParseException e)
		    {
		       Log.e("stringToDate", e.toString());
		      
		    }
			}
			return cal_max;

		}
		/**
		 * 判断用户是否连续两次点击系统，大于800毫秒认为是正常点击
		 * 
		 * @return 是否为快速连续点击
		 */
		public static boolean isFastDoubleClick() {
			// lastClickTime starts at 0, so the first call always returns false. A fast click does
			// not update lastClickTime, so a burst of clicks is measured from the last accepted
			// click. A gap of 0 or less counts as a normal click.
			long time = System.currentTimeMillis();
			long timeD = time - lastClickTime;
			if (0 < timeD && timeD < 800) {
				return true;
			}
			lastClickTime = time;
			return false;
		}

		/**
		 * float四舍五入方法，保留两位小数
		 * 
		 * @param f
		 * @return 四舍五入后的字符串
		 */
		public static String numberRoundHalfUp(float f) {
			// new BigDecimal(float) takes the exact binary value of f before rounding to two
			// places. For example, 1.5f gives 1.50, which prints as "1.5".
			BigDecimal bd = new BigDecimal(f);
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
			return bd.doubleValue() + "";
		}

		/**
		 * String转换成date
		 * 
		 * @param str
		 * @param format
		 * @return 解析失败时为null
		 */
		public static Date stringToDate(String str, String format) {
			Date dateS = null;
			SimpleDateFormat ft = new SimpleDateFormat(format);
			// A format longer than 12 characters is treated as one that has a time part. An input
			// shorter than 12 characters is treated as date-only. With "yyyy-MM-dd HH:mm:ss", a
			// 10-character date is parsed as midnight.
			if (format.length() > 12) {// 如果时间带时分秒
				if (str.length() < 12) {
					try {
						dateS = ft.parse(str + " 00:00:00");
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					try {
						dateS = ft.parse(str);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

			} else {
				if (str.length() < 12) {// 如果时间只精确到天
					try {
						dateS = ft.parse(str);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {// 如果传入字符串带时间，只取日期部分
					try {
						// With a date-only format, only the first 10 characters, the "yyyy-MM-dd"
						// part, are parsed.
						dateS = ft.parse(str.substring(0, 10));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

			}
			return dateS;
		}

		/**
		 * 计算两个时间相差的分钟数
		 * 
		 * @param start
		 * @param end
		 * @return 分钟数
		 */
		public static long getDiff(Date start, Date end) {
			long diff = end.getTime() - start.getTime();

			// Integer division truncates toward zero, so 90 seconds gives 1 minute. If end is
			// before start, the result is negative.
			long min = diff / (1000 * 60);
			return min;
		}

		/**
		 * 计算两个时间字符串相差的分钟数
		 * 
		 * @param d1
		 * @param d2
		 * @return 分钟数
		 */
		public static long getDiff(String d1, String d2) {
			// Both strings go through stringToDate, so a date without a time counts as midnight.
			Date start = stringToDate(d1, "yyyy-MM-dd HH:mm:ss");
			
			Date end = stringToDate(d2, "yyyy-MM-dd HH:mm:ss");
			long diff = end.getTime() - start.getTime();

			long min = diff / (1000 * 60);
			return min;
		}

		public static List removeDuplicateWithOrder(List list) {
			// Keeps the first occurrence of each element, in its original order, using equals and
			// hashCode. For example, [a, b, a, c] gives [a, b, c].
			Set set = new HashSet();
			List newList = new ArrayList();
			for (Iterator iter = list.iterator(); iter.hasNext();) {
				Object element = iter.next();
				if (set.add(element))
					newList.add(element);
			}
			return newList;
		}

		
}

/*
 * Turns the current clock into the byte layouts the device protocol uses, passing each field
 * through ByteArrayUtils.toBcd. It builds either a seven-byte date and time with weekday, or an
 * hour and minute offset from now.
 */
package com.tormedex.ezuotang.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	/**
	 * 获取当前日期时间的字节表示
	 *
	 * @return 年、月、日、时、分、秒、周
	 */
	public static byte[] getCurrentDateTime() {
		// 日期
		byte[] data = new byte[7];
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String[] dateArray = dateFormat.format(new Date()).split("-");

		// substring(2) drops the first two of the four year digits before the conversion.
		data[0] = (byte) ByteArrayUtils.toBcd(Integer.parseInt(dateArray[0].substring(2)));
		data[1] = (byte) ByteArrayUtils.toBcd(Integer.parseInt(dateArray[1]));
		data[2] = (byte) ByteArrayUtils.toBcd(Integer.parseInt(dateArray[2]));

		// 周
		int weekday = getWeekdayIndex();
		// Sunday, index 0, is sent as 7 rather than 0; the other days go through
		// ByteArrayUtils.intToBytes.
		if (weekday == 0) {
			data[6] = 0x07;
		} else {
			data[6] = ByteArrayUtils.intToBytes(weekday)[0];
		}

		// 时间
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		String[] timeArray = timeFormat.format(new Date()).split(":");
		data[3] = (byte) ByteArrayUtils.toBcd(Integer.parseInt(timeArray[0]));
		data[4] = (byte) ByteArrayUtils.toBcd(Integer.parseInt(timeArray[1]));
		data[5] = (byte) ByteArrayUtils.toBcd(Integer.parseInt(timeArray[2]));

		return data;
	}

	/**
	 * 数字表示的周
	 *
	 * @return 周日为0，周一至周六为1至6
	 */
	public static int getWeekdayIndex() {
		Calendar calendar = Calendar.getInstance();
		// Calendar numbers the days from Sunday as 1 through Saturday as 7, so each value is
		// shifted down by one.
		String weekdayDesc = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));

		if (weekdayDesc.equals("1")) {
			return 0;
		} else if (weekdayDesc.equals("2")) {
			return 1;
		} else if (weekdayDesc.equals("3")) {
			return 2;
		} else if (weekdayDesc.equals("4")) {
			return 3;
		} else if (weekdayDesc.equals("5")) {
			return 4;
		} else if (weekdayDesc.equals("6")) {
			return 5;
		} else if (weekdayDesc.equals("7")) {
			return 6;
		} else {
			return -1;
		}
	}

	/**
	 * 获取时间的字节表示，方便传输协议控制
	 *
	 * @param minute
	 *            分钟差
	 * @return 时间字节数组
	 */
	public static byte[] getTimeBytes(int minute) {
		Date date = Calendar.getInstance().getTime();
		int currMinutes = 0;
		currMinutes += date.getHours() * 60;
		currMinutes += date.getMinutes();
		currMinutes += minute;

		// 如果大于24小时
		if (currMinutes >= 24 * 60) {
			// Wraps past midnight only once: 23:50 plus 20 minutes is 1450, and minus 1440 gives
			// 10, sent as hour 0 and minute 10.
			currMinutes -= 24 * 60;
		}

		int hour = currMinutes / 60;
		int min = currMinutes % 60;
		return new byte[] { (byte) ByteArrayUtils.toBcd(hour), (byte) ByteArrayUtils.toBcd(min) };
	}

}

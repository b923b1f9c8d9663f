/*
 * Turns millisecond durations, byte counts and timestamps into display strings; the methods share
 * no state, and each date method builds its own SimpleDateFormat.
 */
package com.belrovia.media.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoTimeChange {

	public static String formatDuration(long millis) {
		// For example, 3725000 ms gives 1 h, 2 min and 5 s, printed "1'2'5''" without zero
		// padding.
		long hours = millis / 3600000;
		millis = millis % 3600000;
		long minutes = millis / 60000;
		millis = millis % 60000;
		long seconds = millis / 1000;
		return hours + "'" + minutes + "'" + seconds + "''";

	}

	/**
	 * 字节转KB/MB/GB
	 * @param size
	 * @return
	 */
	public static String bytes2kb(long size) {

		BigDecimal filesize = new BigDecimal(size);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		BigDecimal gigabyte = new BigDecimal(1024 * 1024 * 1024);
		// Values round up to two decimals, and a unit needs more than 1: 1572864 bytes gives
		// "1.5MB", but exactly 1048576 bytes gives "1024.0KB".
		float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
		float returnValueGigabyte = filesize.divide(gigabyte, 2, BigDecimal.ROUND_UP).floatValue();
		if (returnValueGigabyte > 1)
			return returnValueGigabyte + "GB";
		if (returnValue > 1)
			return returnValue + "MB";
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
		return returnValue + "KB";
	}
    public static String getCurrentTime(long time){
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }
    public static String getSeconds() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Date nowTime = new Date();
        return format.format(nowTime);
    }
}

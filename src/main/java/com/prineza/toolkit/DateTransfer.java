/*
 * Formats the current local time as a 14-digit string that serves as an identifier.
 */
package com.prineza.toolkit;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTransfer {
	// 当前时间转为标识（yyyyMMddHHmmss）
	public static String timeToId() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}

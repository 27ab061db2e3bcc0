/*
 * Holds one call-log list row as public fields; times and In_Phone start at 1.
 */
package com.talroren;

/**
 * 通话记录列表的一行。times 为同一号码的通话次数。
 */
public class CallLogData {
	public String number;
	public String name;
	public String type;
	public String date;
	public int times = 1;
	public int In_Phone = 1;
}

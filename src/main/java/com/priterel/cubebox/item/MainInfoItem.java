/*
 * Holds point totals, several long counters, a date string and a car number.
 */
package com.priterel.cubebox.item;

public class MainInfoItem {
	public long week_point = 0;
	public long cur_point    = 0;
	public String cur_date    = "";

	public long cube_auto;
	public long service_code1;
	public long drive_level;
	public long cashcnt;
	public long notice_count;
	public long gift_count;
	public String car_num;
	/**
	 * Resets every numeric field to 0 and cur_date to empty; car_num is left unchanged.
	 */
	public void valueInit() {
		week_point = 0;
		cur_point    = 0;
		cur_date    = "";
		cube_auto = 0;
		service_code1 = 0;
		drive_level = 0;
		cashcnt = 0;
		notice_count = 0;
		gift_count = 0;
	}

}

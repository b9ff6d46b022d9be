/*
 * Carries a car code, start and end dates and a token, alongside seven daily point values and week
 * and current totals as longs that default to 0.
 */
package com.priterel.cubebox.item;

/**
 * Query and result fields for one week.
 */
public class WeekInfoItem {
	public String car_code;
	public String start_dt;
	public String end_dt;
	public String token;
	public long point_dt_1 ;
	public long point_dt_2 ;
	public long point_dt_3 ;
	public long point_dt_4 ;
	public long point_dt_5 ;
	public long point_dt_6 ;
	public long point_dt_7 ;
	public long week_point ;
	public long cur_point ;
}

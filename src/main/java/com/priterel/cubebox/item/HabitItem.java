/*
 * Holds one day's driving statistics for a car as integer counters plus a parallel group prefixed
 * half_, all starting at 0. set() copies another instance's values field by field, so one object
 * can be refreshed in place rather than replaced.
 */
package com.priterel.cubebox.item;

import java.util.Date;

public class HabitItem {
	public String day;
	public String car_code;
	public String car_num;

	/**
	 * set() leaves date untouched; it copies only the text and integer fields.
	 */
	public Date date;
	public int car_point = 0;
	public int car_drivingdist = 0;
	public int car_drivingtime = 0;
	public int car_avgspeed = 0;
	public int car_overspeedtime = 0;
	public int car_suddenstartcount = 0;
	public int car_suddenstopcount = 0;
	public int car_echotime = 0;
	public int car_echoscore = 0;
	public int car_abrupttime = 0;
	public int car_abruptscore = 0;

	/**
	 * This group mirrors the ten counters above one for one, and set() copies each of them too.
	 */
	public int half_car_drivingdist = 0;
	public int half_car_drivingtime = 0;
	public int half_car_avgspeed = 0;
	public int half_car_overspeedtime = 0;
	public int half_car_suddenstartcount = 0;
	public int half_car_suddenstopcount = 0;
	public int half_car_echotime = 0;
	public int half_car_echoscore = 0;
	public int half_car_abrupttime = 0;
	public int half_car_abruptscore = 0;



	/**
	 * Copies every field except date from item by plain assignment, so the strings end up shared
	 * with item; a null item throws NullPointerException. Any field added to the class must also
	 * be added here or it will not be copied.
	 */
	public void set(HabitItem item) {
		this.day = item.day;
		this.car_code = item.car_code;
		this.car_num = item.car_num;
		this.car_point = item.car_point;
		this.car_drivingdist = item.car_drivingdist;
		this.car_drivingtime = item.car_drivingtime;
		this.car_avgspeed = item.car_avgspeed;
		this.car_overspeedtime = item.car_overspeedtime;
		this.car_suddenstartcount = item.car_suddenstartcount;
		this.car_suddenstopcount = item.car_suddenstopcount;
		this.car_echotime = item.car_echotime;
		this.car_echoscore = item.car_echoscore;
		this.car_abrupttime = item.car_abrupttime;
		this.car_abruptscore = item.car_abruptscore;

		this.half_car_drivingdist = item.half_car_drivingdist;
		this.half_car_drivingtime = item.half_car_drivingtime;
		this.half_car_avgspeed = item.half_car_avgspeed;
		this.half_car_overspeedtime = item.half_car_overspeedtime;
		this.half_car_suddenstartcount = item.half_car_suddenstartcount;
		this.half_car_suddenstopcount = item.half_car_suddenstopcount;
		this.half_car_echotime = item.half_car_echotime;
		this.half_car_echoscore = item.half_car_echoscore;
		this.half_car_abrupttime = item.half_car_abrupttime;
		this.half_car_abruptscore = item.half_car_abruptscore;
	}
}

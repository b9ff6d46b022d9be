package com.priterel.cubebox.item;

/**
 * Alarm entry holder; the int fields default to zero until set.
 */
public class AlarmItem {
    public int alarm_type, alarm_status;
    public String alarm_title, alarm_dt;
}

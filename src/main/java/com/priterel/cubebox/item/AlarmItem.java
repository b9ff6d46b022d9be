/*
 * Holds one alarm's integer type and status plus its title and time text.
 */
package com.priterel.cubebox.item;

public class AlarmItem {
    public int alarm_type, alarm_status;
    public String alarm_title, alarm_dt;
}

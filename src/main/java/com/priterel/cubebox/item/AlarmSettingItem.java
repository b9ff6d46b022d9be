/*
 * Four int flags, each starting at 0 until a caller sets them.
 */
package com.priterel.cubebox.item;

/**
 * Notification switches.
 */
public class AlarmSettingItem {
    public int mem_ok_system=0;
    public int mem_ok_carinfor=0;
    public int mem_ok_events=0;
    public int mem_ok_service=0;
}

/*
 * Holds one activity entry's points, type, date, content and link.
 */
package com.priterel.cubebox.item;

public class ActiveItem {
    public int work_point, cur_point, work_type;
    public String work_date, work_content;
    public String link = "";
}

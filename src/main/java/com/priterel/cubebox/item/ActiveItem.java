package com.priterel.cubebox.item;

/**
 * Plain holder with public fields; only link has a default, the others start as zero or null.
 */
public class ActiveItem {
    public int work_point, cur_point, work_type;
    public String work_date, work_content;
    public String link = "";
}

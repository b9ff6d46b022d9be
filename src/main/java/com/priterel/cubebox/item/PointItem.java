/*
 * Holds one point entry's id, date, status, type and amount, plus text fields for row, count and
 * page data.
 */
package com.priterel.cubebox.item;

public class PointItem {
    public String point_id, reg_date, puse_name;
    public int puse_status;
    public int puse_type;
    public int puse_point;

    public String puse_status_nm, puse_type_nm;

    public String nrow, ncnt, npage, total_pages;

}

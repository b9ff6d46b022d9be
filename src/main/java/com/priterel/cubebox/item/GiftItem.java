/*
 * Gift record with six string fields; only path is initialized, to empty.
 */
package com.priterel.cubebox.item;

public class GiftItem {
 public String place,gift_name,gift_use,cust_gift_id, gift_edt,path = "";
}

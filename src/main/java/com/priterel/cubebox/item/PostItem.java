package com.priterel.cubebox.item;

/**
 * Shipping data.
 */
public class PostItem {
    public String bill_amt;
    public String bill_approveno;
    public String bill_tid;
    public String zonecode;
    public String addr; // địa chỉ
    public String addr2; // địa chỉ
    public String deliver_phone; // số điện thoại ng gửi trong detail
    public String name; // người gửi
    public String mail = "";
    public String phone; // người gửi
    public String sendText;

}

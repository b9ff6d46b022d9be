/*
 * Flat set of string fields carrying payment results, member address and contact data, and a token
 * for one request.
 */
package com.priterel.cubebox.item;

public class CubeRequestItem {
    public String bill_amt;
    public String bill_approveno;
    public String bill_tid;
    public String car_code;
    public String mem_address1; // địa chỉ
    public String mem_address2; // địa chỉ
    public String mem_zipcode; // địa chỉ
    public String mem_name; // người gửi
    public String mem_remark;
    /**
     * The three agreement fields start as the strings "1", "2" and "3" unless a caller overwrites
     * them.
     */
    public String req_agree1 = "1";
    public String req_agree2 = "2";
    public String req_agree3 = "3";
    public String mem_hphoneno;
    public String req_phone_no;
    public String token;
}

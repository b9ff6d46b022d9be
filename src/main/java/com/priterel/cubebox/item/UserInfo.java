/*
 * Holds a member's profile strings, hardware version and token, and nests the car data in carInfo,
 * which the five getters read through.
 */
package com.priterel.cubebox.item;

/**
 * User profile; the getters read from carInfo.
 */
public class UserInfo {

    public String mem_id, mem_pwd, mem_name, mem_nickname, mem_age, mem_sex, mem_hphoneno;
    public String mem_national, mem_push, mem_oksms, mem_okmail, mem_friend_code;
    public String custid = "";
    public String binurl;
    public int	hw_ver = 0;
    /**
     * Created with the object, so the getters don't fail on a fresh instance; they return null
     * until the carInfo fields are filled. Setting carInfo to null would make every getter throw.
     */
    public UserCarInfoItem carInfo = new UserCarInfoItem();

    public String getCarCode(){return carInfo.car_code;}
    public String getMakerName(){return carInfo.cmst_name;}

    public String getModelName(){return carInfo.csub_name;}
    public String getCarNumber(){return carInfo.car_num;}
    public String getObdSn() {
        return carInfo.obd_sn;
    }

    public String token;
}

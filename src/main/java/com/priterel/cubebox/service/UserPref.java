/*
 * Stores the app's user, car, point and display settings in one private SharedPreferences file
 * named cubebox, keyed by the constants below. Each setter opens the file, writes one value and
 * commits it at once. Each getter reads with a default, "" for strings and 0 for numbers, so a
 * missing key shows up as an empty or zero value. The higher-level methods build on these: the is*
 * checks test for empty strings and the login flag, and the set*Info methods copy object fields
 * into several keys at once.
 */
package com.priterel.cubebox.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.priterel.cubebox.item.MainInfoItem;
import com.priterel.cubebox.item.UserCarInfoItem;
import com.priterel.cubebox.item.UserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class UserPref {

	public static final String KEY_EMAIL = "email";
	public static final String KEY_CUSTID = "custid"; // custid
	public static final String KEY_PW = "pw";
	/**
	 * Token saved from login info and sent with trip uploads.
	 */
	public static final String KEY_LTK = "ltk"; // connect key
	public static final String KEY_IS_LOGIN = "isLogin";
	public static final String KEY_IS_CHECK_DTC = "is_check_dtc";
	public static final String KEY_INTRO_IS_SHOW_REG_CAR = "is_show_reg_car";
	public static final String KEY_INTRO_IS_SHOW_MANUAL = "is_show_manual";
	public static final String KEY_INTRO_IS_SHOW_EVENT = "is_show_event";
	public static final String KEY_BT_MAC = "bt_mac_address";
	/**
	 * Holds the id made by getUUID. clear() wipes it, so a new one is made on the next call.
	 */
	public static final String KEY_UUID = "uuid";
	public static final String KEY_POINT = "cur_point";
	public static final String KEY_WEEK_POINT = "week_point";
	public static final String KEY_CUBE_AUTO = "cube_auto";
	public static final String KEY_USER_IMG = "user_img";
	public static final String KEY_CAR_NUMBER = "car_number";
	public static final String KEY_CAR_MODEL = "car_model";
	public static final String KEY_CAR_MAKER = "car_maker";
	public static final String KEY_CAR_OBD_SN = "obd_sn";
	public static final String KEY_CAR_CODE = "car_code";
	public static final String KEY_CASH_CNT = "cash_cnt";
	public static final String KEY_ALARM_CNT = "alarm_cnt";
	public static final String KEY_GIFT_CNT = "gift_cnt";
	/**
	 * 회원정보
	 */
	public static final String KEY_MEM_PHONE_NO = "mem_hphoneno";
	public static final String KEY_MEM_NATIONAL = "mem_national";
	public static final String KEY_MEM_AGE = "mem_age";
	public static final String KEY_MEM_SEX = "mem_sex";
	public static final String KEY_MEM_OK_SMS = "mem_ok_sms";
	public static final String KEY_MEM_OK_MAIL = "mem_ok_mail";
	public static final String KEY_MEM_OK_PUSH = "mem_ok_push";
	public static final String KEY_MEM_NICKNAME = "mem_nickname";
	public static final String KEY_MEM_NAME = "mem_name";

	public static final String KEY_FW_VER = "fw_ver";
	public static final String KEY_FW_URL = "fw_url";
	/**
	 * 컨턴츠 이미지
	 */
	public static final String KEY_CONTENTS1 = "contents01";
	public static final String KEY_CONTENTS2 = "contents02";
	public static final String KEY_CONTENTS3 = "contents03";
	public static final String KEY_CONTENTS4 = "contents04";
	public static final String KEY_CONTENTS5 = "contents05";
	public static final String KEY_CONTENTS6 = "contents06";
	public static final String KEY_CONTENTS7 = "contents07";
	public static final String KEY_CONTENTS8 = "contents08";

	/**
	 * 상품 정보
	 */
	public static final String KEY_INFO1 = "contents01";
	public static final String KEY_INFO2 = "contents02";
	public static final String KEY_INFO3 = "contents03";
	public static final String KEY_GOOD_AMT = "good_amt";
	public static final String KEY_GOOD_NAME = "good_name";
	public static final String KEY_GOOD_BUY = "good_buy";

	private Context context;
	/**
	 * Every accessor opens this same file, so all keys share one namespace.
	 */
	private final String PREFFILENAME = "cubebox";

	public UserPref(Context context) {
		this.context = context;
	}

	/**
	 * Removes every key, including the UUID and login data. commit writes before returning.
	 */
	public void clear() {
		SharedPreferences pref = context.getSharedPreferences(PREFFILENAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * commit writes at once. Its boolean result is not used.
	 */
	public void setString(String KEY, String str) {
		SharedPreferences pref = context.getSharedPreferences(PREFFILENAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY, str);
		editor.commit();
	}

	/**
	 * A missing key reads as an empty string, which isLoginUser, isRegCar, isRegOBD and getUUID
	 * depend on.
	 */
	public String getString(String KEY) {
		return getString(KEY, "");
	}
	public String getString(String KEY, String defstr) {
		SharedPreferences pref = context.getSharedPreferences(PREFFILENAME,
				Context.MODE_PRIVATE);
		return pref.getString(KEY, defstr);
	}

    /**
     * Stored as a set, so duplicates are dropped and order is lost. For example, [a, b, a] comes
     * back as two entries in any order.
     */
    public void setStringSet(String KEY, ArrayList<String> array) {
        SharedPreferences pref = context.getSharedPreferences(PREFFILENAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Set<String> set = new HashSet<>();
        set.addAll(array);
        editor.putStringSet(KEY, set);
        editor.commit();
    }

    /**
     * Returns an empty list when the key is absent; otherwise a new list built from the stored
     * set.
     */
    public ArrayList<String> getStringSet(String KEY) {
        SharedPreferences pref = context.getSharedPreferences(PREFFILENAME,
                Context.MODE_PRIVATE);
        Set<String> set = pref.getStringSet(KEY,null);
        if (set == null)
            return new ArrayList<>();
        return new ArrayList<>(set);
    }

	public void setBoolean(String KEY, Boolean value) {
		SharedPreferences pref = context.getSharedPreferences(PREFFILENAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY, value);
		editor.commit();
	}

	public Boolean getBoolean(String KEY, boolean defValue) {
		SharedPreferences pref = context.getSharedPreferences(PREFFILENAME,
				Context.MODE_PRIVATE);
		return pref.getBoolean(KEY, defValue);
	}

	public void setInt(String KEY, int value) {
		SharedPreferences pref = context.getSharedPreferences(PREFFILENAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(KEY, value);
		editor.commit();
	}

	/**
	 * A missing int reads as 0.
	 */
	public int getInt(String KEY) {
		return getInt(KEY,0);
	}

    public int getInt(String KEY, int defValue) {
		SharedPreferences pref = context.getSharedPreferences(PREFFILENAME, Context.MODE_PRIVATE);
		return pref.getInt(KEY, defValue);
	}

	public void setLong(String KEY, long value) {
		SharedPreferences pref = context.getSharedPreferences(PREFFILENAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(KEY, value);
		editor.commit();
	}

	public long getLong(String KEY) {
		return getLong(KEY, 0);
	}

	public long getLong(String KEY, long defValue) {
		SharedPreferences pref = context.getSharedPreferences(PREFFILENAME, Context.MODE_PRIVATE);
		return pref.getLong(KEY, defValue);
	}
	/**
	 * 로그인 여부 판별
	 * @return
     */
	public boolean isLoginUser() {
		// Needs the saved login flag plus a non-empty email and password. If any one is missing,
		// the result is false.
		boolean isLogin = getBoolean(KEY_IS_LOGIN,false);
		if(isLogin == false)
			return false;
		if (getString(KEY_EMAIL).isEmpty())
			return false;
		if (getString(KEY_PW).isEmpty())
			return false;
		return true;
	}

	/**
	 * 차량 등록 여부 판별
	 * @return
     */
	public boolean isRegCar() {
		// A registered car is judged only by a non-empty car code.
		if (getString(KEY_CAR_CODE).isEmpty())
			return false;
		return true;
	}

	/**
	 * OBD 등록 여부 판별
	 * @return
     */
	public boolean isRegOBD() {
		if (getString(KEY_CAR_OBD_SN).isEmpty())
			return false;
		return true;
	}

	/**
	 * 로그 아웃시 실행
     */
	public void logOut() {
		// After everything is cleared, the three intro flags are written back as true, so those
		// keys read true instead of their absent default.
		clear();
		setBoolean(KEY_INTRO_IS_SHOW_MANUAL, true);
		setBoolean(KEY_INTRO_IS_SHOW_EVENT, true);
		setBoolean(KEY_INTRO_IS_SHOW_REG_CAR, true);
	}

	/**
	 * 컨턴츠 이미지 주소 설정
	 * @param images
     */
	public void setContentImages(ArrayList<String> images) {
		// images must hold at least eight entries. Index 0 goes to KEY_CONTENTS1 up to index 7 for
		// KEY_CONTENTS8, and any later entries are ignored.
		setString(KEY_CONTENTS1,images.get(0));
		setString(KEY_CONTENTS2,images.get(1));
		setString(KEY_CONTENTS3,images.get(2));
		setString(KEY_CONTENTS4,images.get(3));
		setString(KEY_CONTENTS5,images.get(4));
		setString(KEY_CONTENTS6,images.get(5));
		setString(KEY_CONTENTS7,images.get(6));
		setString(KEY_CONTENTS8,images.get(7));
	}

	/**
	 * 로그인정보 설정
	 * @param info
     */
	public void setLoginInfo(UserInfo info, boolean isLogin) {
		// info and info.carInfo must be non-null. This overwrites the token, login flag, customer
		// id, firmware data and all five car keys at once.
		setString(UserPref.KEY_LTK, info.token);
		setBoolean(UserPref.KEY_IS_LOGIN, isLogin);
		setString(UserPref.KEY_CUSTID,info.custid);

		// hw_ver is stored under KEY_FW_VER and read back into hw_ver by getUserInfo.
		setInt(UserPref.KEY_FW_VER, info.hw_ver);
		setString(UserPref.KEY_FW_URL, info.binurl);

		setString(UserPref.KEY_CAR_CODE, info.carInfo.car_code);
		setString(UserPref.KEY_CAR_NUMBER, info.carInfo.car_num);
		setString(UserPref.KEY_CAR_MAKER, info.carInfo.cmst_name);
		setString(UserPref.KEY_CAR_MODEL, info.carInfo.csub_name);
		setString(UserPref.KEY_CAR_OBD_SN, info.carInfo.obd_sn);
	}
	/**
	 * 마이룸 회원 정보 설정
	 * @param item
     */
	public void setMainInfo(MainInfoItem item) {
		// All six counters are stored as longs and read back with getLong.
		setLong(KEY_POINT, item.cur_point);
		setLong(KEY_WEEK_POINT, item.week_point);
		setLong(KEY_CUBE_AUTO, item.cube_auto);
		setLong(KEY_CASH_CNT, item.cashcnt);
		setLong(KEY_ALARM_CNT, item.notice_count);
		setLong(KEY_GIFT_CNT, item.gift_count);
	}

	/**
	 * KEY_UUID 값이 없으면 새로 생성한다.
	 * @return
     */
	public String getUUID() {
		// Made once and saved, so later calls return the same value until the file is cleared.
		String uuid = getString(KEY_UUID);
		if(uuid.isEmpty()) {
			uuid = UUID.randomUUID().toString();
			setString(KEY_UUID, uuid);
		}
		return uuid;
	}

	/**
	 * 계정 정보 설정
	 * @param info
     */
	public void setAccountInfo(UserInfo info) {
		setString(KEY_MEM_NAME,info.mem_name);
		setString(KEY_MEM_AGE,info.mem_age);
		setString(KEY_MEM_NATIONAL,info.mem_national);
		setString(KEY_MEM_SEX,info.mem_sex);
		setString(KEY_MEM_PHONE_NO,info.mem_hphoneno);
		setString(KEY_MEM_OK_SMS,info.mem_oksms);
		setString(KEY_MEM_OK_MAIL,info.mem_okmail);
		setString(KEY_MEM_OK_PUSH,info.mem_push);
		setString(KEY_MEM_NICKNAME,info.mem_nickname);
	}

	/**
	 * UserInfo 객체 값 설정
	 * @param info
     */
	public void getUserInfo(UserInfo info) {
		// Fills the given object rather than returning one, and info.carInfo must already exist.
		// Missing keys give empty strings, and hw_ver gives 0.
		info.token = getString(KEY_LTK);
		info.mem_id = getString(KEY_EMAIL);
		info.mem_pwd = getString(KEY_PW);

		info.mem_name = getString(KEY_MEM_NAME);
		info.mem_age = getString(KEY_MEM_AGE);
		info.mem_national = getString(KEY_MEM_NATIONAL);
		info.mem_sex = getString(KEY_MEM_SEX);
		info.mem_hphoneno = getString(KEY_MEM_PHONE_NO);
		info.mem_oksms = getString(KEY_MEM_OK_SMS);
		info.mem_okmail = getString(KEY_MEM_OK_MAIL);
		info.mem_push =	getString(KEY_MEM_OK_PUSH);
		info.mem_nickname =	getString(KEY_MEM_NICKNAME);

		info.custid = getString(KEY_CUSTID);
		info.hw_ver = getInt(KEY_FW_VER);
		info.binurl = getString(KEY_FW_URL);

		info.carInfo.car_code = getString(KEY_CAR_CODE);
		info.carInfo.car_num = getString(KEY_CAR_NUMBER);
		info.carInfo.cmst_name = getString(KEY_CAR_MAKER);
		info.carInfo.csub_name = getString(KEY_CAR_MODEL);
		info.carInfo.obd_sn = getString(KEY_CAR_OBD_SN);
	}
	/**
	 * 차량 정보 등록
	 * @param item
     */
	public void addCar(UserCarInfoItem item) {
		// Writes the same five car keys as setLoginInfo, so whichever runs last wins.
		setString(KEY_CAR_CODE,item.car_code);
		setString(KEY_CAR_NUMBER,item.car_num);
		setString(KEY_CAR_MAKER,item.cmst_name);
		setString(KEY_CAR_MODEL,item.csub_name);
		setString(KEY_CAR_OBD_SN,item.obd_sn);
	}

	/**
	 * OP를 데이터 전송하는 백그라운드 서비스 구동 여부
	 * Login, Car, OBD 설정값으로 판별
	 */
	public boolean isRunBackground() {
		// All three must hold: logged in, car code present and OBD serial present.
		if (!isLoginUser())
			return false;
		if(!isRegCar())
			return false;
		if(!isRegOBD())
			return false;
		return true;
	}
}

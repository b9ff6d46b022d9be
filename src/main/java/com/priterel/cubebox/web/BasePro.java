/*
 * Holds the request and response machinery shared by the server command classes. A subclass sets
 * cmdEnum, builds its DATA JSON with getServerMode and nowTimeToString, and calls postJson. The
 * async client then shows and hides an optional progress dialog, runs the overridable parsing on
 * the reply, and reports the command, a WebError and a message to the ResultListener. Parsing and
 * the callbacks share the msg and progressDialog fields, so one instance should carry one request
 * at a time. The remaining helpers convert server strings to numbers and booleans, with fallbacks.
 */
package com.priterel.cubebox.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.priterel.cubebox.R;
import com.priterel.cubebox.service.Define;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePro {
    private final String TAG = "web process";
    private final boolean isLog = Define.isDebugLog;
    public boolean isShowProgress = true;
    /**
     * Chooses the mode code sent with each request and is passed back to the listener. Subclasses
     * set it in their constructors; none maps to an empty mode.
     */
    CmdEnum cmdEnum = CmdEnum.none;
    private ProgressDialog progressDialog;
    /**
     * Applied to a new client on every postJson call, so setMaxRetriesAndTimeout must be called
     * before posting. With the defaults no retry is made and the timeout is 1000, which the async
     * client takes as milliseconds.
     */
    private int retries = 0;
    private int timeout = 1000;

    /**
     * The message handed to the listener. Parsing sets it from the reply's Msg or its
     * response_errmsg, and it is replaced with a localized text on a parse or connection failure.
     */
    protected String msg;

    /**
     * True from the start of postJson until the client's onFinish callback.
     */
    private boolean isRunning = false;
    public boolean isRunning() {
        return isRunning;
    }

    public void setMaxRetriesAndTimeout(int retries, int timeout) {
        this.retries = retries;
        this.timeout = timeout;
    }

    /**
     * Posts params as a form body to url and returns the handle that can cancel the request. The
     * dialog is only created here; it is shown when the client starts the request and dismissed on
     * success, failure and finish.
     */
    public RequestHandle postJson(final Context context, final String url, RequestParams params, final ResultListener resultListener) {
        if (isLog) {
            Log.d(TAG, "===== post =====");
            Log.d(TAG, url);
            Log.d(TAG, (params==null) ? "params = null" : params.toString());
        }
        isRunning = true;
        if(isShowProgress) {
            // Dismisses any dialog left from an earlier call on this instance before creating the
            // new one.
            closeProgress();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.popup_wait));
            progressDialog.setCancelable(false);
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(retries, timeout);

        return client.post(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                closeProgress();
                isRunning = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = null;
                try {
                    responseString = new String(responseBody, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (isLog) {
                    Log.d(TAG, responseString);
                }

                // Runs the subclass override, which itself calls the base parsing first. On
                // fail_parsing, any server text is replaced by the localized parse failure
                // message. On any other error, the server message is kept unless it is empty.
                WebError errCode = parsing(responseString);
                if (errCode == WebError.fail_parsing) {
                    msg = context.getString(R.string.fail_parsing);
                } else if (errCode != WebError.SUCCESS) {
                    if(msg.isEmpty())
                        msg = context.getString(R.string.fail_parsing);
                }
                // closeProgress nulls the field, so the later call from onFinish does nothing.
                closeProgress();
                if(resultListener != null)
                    resultListener.onWebResult(cmdEnum, errCode, msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure is reported as fail_cnnt with a localized message, and the
                // body is not parsed.
                msg = context.getString(R.string.fail_connect);
                closeProgress();
                if(resultListener != null)
                    resultListener.onWebResult(cmdEnum, WebError.fail_cnnt, msg);
            }
        });
    }

    /**
     * Reads the top-level response_code and Msg and maps the code to a WebError. A null or
     * non-JSON body, or a missing response_code, gives fail_parsing. Subclasses call this first
     * and read their own data only when it returns SUCCESS.
     */
    WebError parsing(String json) {
        WebError error = WebError.fail_parsing;
        if (json == null)
            return error;

        try {
            JSONObject o = new JSONObject(json);
            String code = o.getString("response_code");
            msg = o.optString("Msg", "");

            // Msg is tried as nested JSON whenever the code is not 0000 or Msg is non-empty. If it
            // carries response_errmsg, that text replaces msg; otherwise msg stays the raw Msg
            // string. A Msg that is not JSON only logs the exception.
            if (!"0000".equals(code) || msg.length() > 0) {
                try {
                    JSONObject _o = new JSONObject(msg);
                    if (!_o.isNull("response_errmsg")) {
                        msg = _o.getString("response_errmsg");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Example: 0000 gives SUCCESS; 0001, 0002 and 9999 each give E0001; any other code,
            // such as 1234, gives etc.
            switch (code) {
                //0000	성공 0001	인터페이스 (interface) 문제 0002	인증(토큰) 에러 9999	시스템 에러
                case "0000":
                    error = WebError.SUCCESS;
                    break;
                case "0001":
                    error = WebError.E0001;
                    break;
                case "0002":
                    error = WebError.E0001;
                    break;
                case "9999":
                    error = WebError.E0001;
                    break;
                default:
                    error = WebError.etc;
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return error;
    }

    private void showProgress() {
        if(progressDialog != null)
            progressDialog.show();
    }
    private void closeProgress()    {
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
    }

    public String getServerMode() {
        return getServerMode(cmdEnum);
    }

    /**
     * Returns the fixed mode string for a command; a command not listed here, such as none, gives
     * an empty string. The three sendObdInfo variants share one code.
     */
    public String getServerMode(CmdEnum ce) {
        String mode = "";
        switch (ce) {

            case login:
                mode = "S001";//		로그인
                break;
            case logout:
                mode = "S002";//		로그 아웃
                break;
            case nonMemberLogin:
                mode = "S003";//		비회원 로그인
                break;
            case nonMemberLogout:
                mode = "S004";//		비회원 로그 아웃
                break;
            case findPW:
                mode = "S005";//		패스워드 찾기
                break;
            case nationalCode:
                mode = "S006";//		국가코드 조회
                break;
            case accountReg:
                mode = "C001";//		회원 등록
                break;
            case accountEdit:
                mode = "C002";//		회원 수정
                break;
            case accountInfo:
                mode = "C003";//		회원 정보
                break;
            case accountDel:
                mode = "C004";//		회원 탈퇴
                break;
            case editPW:
                mode = "C005";//		패스워드 변경
                break;
            case carMakers:
                mode = "M001";//		차량 제조사 리스트
                break;
            case carModel:
                mode = "M002";//		차량 모델  리스트
                break;
            case carReg:
                mode = "M003";//		차량 등록
                break;
            case carEdit:
                mode = "M004";//		차량 수정
                break;
            case carDel:
                mode = "M005";//		차량 삭제
                break;
            case carImg:
                mode = "M006";//		차량 이미지 등록
                break;
            case carInfo:
                mode = "M007";//		차량 정보보기
                break;
            case proposeCube:
                mode = "CU01";//		큐브 구매
                break;
            case authPhone:
                mode = "C000";//		휴대폰번호 인증
                break;
            case mainInfo:
                mode = "T001";//		대시보드 HOME
                break;
            case noticeCount:
                mode = "T002";//		공지 카운트
                break;
            case noticeList :
                mode = "T003";//		공지사항 리스트
                break;
            case noticeConfirm :
                mode = "T019";//		공지 사항 확인
                break;
            case weekInfo:
                mode = "T004";//		이번주 공휴일
                break;
            case weekList:
                mode = "T005";//		이번주 운행일
                break;
            case alarmSettingSave:
                mode = "T006";//		알림 설정 저장
                break;
            case alarmSettingLoad:
                mode = "T007";//		알림 설정 불러오기
                break;
            case safeHabit:
                mode = "T008";//		안전운전 습관
                break;
            case pointLoad:
                mode = "T009";//		포인트 리스트 받자
                break;
            case gift:
                mode = "T010";//		포인트 교환
                break;
            case sendPartnerList:
                mode = "T013";//		파트너스 정보 리스트
                break;
            case sendPartnerDetail:
                mode = "T014";//		파트너스 정보 상세
                break;
            case friendCode:
                mode = "T015";//		추천 코드 입력받기
                break;
            case banner:
                mode = "T017";//		베너 리스트 조회
                break;
            case weekHabit:
                mode = "T018";//		이번주 안전운전 습관
                break;
            case sendObdInfo:
            case sendObdInfo_nowTrip:
            case sendObdInfo_end:
                mode = "OBD1";//		OBD 운전정보 전송
                break;
            case sendDTC:
                mode = "OBD5";//		DTC정보 수신후 서버 등록
                break;
            case contents:
                mode = "T012";//		외부 컨텐츠 TAB 목록 받기
                break;

            case obd_reg:
                mode = "M008";//		차량 OBD 정보 등록
                break;
            case obd_edit:
                mode = "M009";//		차량 OBD 정보 수정
                break;
            case obd_del:
                mode = "M010";//		차량 OBD 정보 삭제
                break;
            case dtcInfo:
                mode = "OBD6";//		DTC 정보 보기
                break;
            case obd_not_use:
                mode = "OBD4";//		OBD 미사용
                break;
            case checkBuyCube:
                mode = "CU00";//		큐브구매 여부 체크 이미 구매된 uuid 인지
                break;
            default:
                break;
        }
        return mode;
    }

    /**
     * Formats the current time as yyyy-MM-dd HH:mm:ss in the device's default time zone, making a
     * new formatter on each call.
     */
    public String nowTimeToString() {
        Date date = new Date();
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return simpleDate.format(date);
    }
    public long StringToLong(String src) {
        return StringToLong(src, 0);
    }
    /**
     * Any parse failure returns defaultValue, including null, an empty string, a decimal or an
     * out-of-range number. StringToLong(src) falls back to 0.
     */
    public long StringToLong(String src, long defaultValue) {
        try {
            return Long.parseLong(src);
        } catch (Exception e) {}
        return defaultValue;
    }
    public int StringToInt(String src) {
        return StringToInt(src, 0);
    }
    /**
     * The same rule applies for int: "42" gives 42, while "3000000000" exceeds the int range and
     * gives defaultValue.
     */
    public int StringToInt(String src, int defaultValue) {
        try {
            return Integer.parseInt(src);
        } catch (Exception e) {}

        return defaultValue;
    }
    public boolean ByteStringToBoolean(String src) {
        return ByteStringToBoolean(src, false);
    }
    /**
     * Only an integer equal to 1 is true: "1" gives true, "0" or "2" give false, and "yes" or null
     * give defaultValue.
     */
    public boolean ByteStringToBoolean(String src, boolean defaultValue) {
        try {
            return Integer.parseInt(src) == 1;
        } catch (Exception e) {
        }

        return defaultValue;
    }
}

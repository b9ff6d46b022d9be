/*
 * Collects an order form: the orderer's name and phone, the recipient's phone, a postal address
 * with an optional message, and three agreement toggles, then hands the result to the payment
 * screen. onCreate builds the views, fills the phone-prefix list and requests the stored car's
 * details through CarInfoPro; the answer comes back through onWebResult, which redraws the car
 * panel. Address search runs in WebActivity, and its result is picked up in onStart from the
 * shared DataManager.addritem. register validates the fields in a fixed order, then stores a
 * PostItem in DataManager before starting PayActivity. Returning from either car screen reruns the
 * car request through onActivityResult.
 */
package com.priterel.cubebox.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.Dialog.SimpleListDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.item.AddrItem;
import com.priterel.cubebox.item.PostItem;
import com.priterel.cubebox.item.SimpleListItem;
import com.priterel.cubebox.item.UserCarInfoItem;
import com.priterel.cubebox.item.UserInfo;
import com.priterel.cubebox.service.CarMakers;
import com.priterel.cubebox.service.DataManager;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.web.CarInfoPro;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

import java.util.ArrayList;

/**
 * Acts as click listener for every clickable view in the form and as the web result listener for
 * CarInfoPro requests.
 */
public class RequestInputActivity extends AppCompatActivity implements View.OnClickListener, ResultListener{
    //레이아웃 선언
    LinearLayout ll_back
            ,ll_phone1, ll_phone_same, ll_phone2, ll_car_info, ll_agree_all
    ;
    TextView tv_phone1, tv_phone4, tv_car_model, tv_car_model_detail, tv_year, tv_no_car
            ,tv_agree1, tv_agree2, tv_agree3
    ;
    EditText et_name, et_phone2, et_phone3, et_addr1, et_addr2, et_addr3, et_addr4, et_phone5, et_phone6
    ;
    Button btn_searchaddr;
    ImageView iv_check, iv_emblem, iv_edit, iv_check2
            ,iv_agree1, iv_agree2, iv_agree3
    ;

    /**
     * Bottom-bar buttons: back closes the screen like ll_back, and next runs register.
     */
    LinearLayout back, next;

    /**
     * Single request code shared by CarInfoActivity and CarEdit2Activity, so onActivityResult
     * treats both the same way.
     */
    private static final int REQUEST_CAR_INFO = 0;

    /**
     * Reused for each car-screen launch; openWeb builds its own local Intent instead.
     */
    Intent intent;
    /**
     * Filled once by setPhoneList and shared by both prefix dialogs (orderer and recipient).
     */
    ArrayList<SimpleListItem> simpleListItems = new ArrayList<>();
    /**
     * Rebuilt from preferences on every setCarInfo call, so it reflects whatever the car screens
     * last saved.
     */
    UserInfo userInfo;
    UserPref userPref;
    /**
     * Created lazily in runCarInfo and kept so that its userCarInfoItem is still available when
     * the car edit screen is launched.
     */
    CarInfoPro carInfoPro;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_input);

        // With no BTManager instance the screen returns to the intro; the early return skips init,
        // so no view fields are bound and nothing else in onCreate runs.
        if(BTManager.getInstance() == null)
        {
            Define.gotoIntro(this);
            finish();
            return;
        }

        // Must be set before runCarInfo, which reads car_code and ltk from it.
        userPref = new UserPref(getApplicationContext());

        init();
        setPhoneList();

        // Runs last because its callback writes into views that init has already bound.
        runCarInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart also runs when coming back from the address search page; DataManager.addritem
        // carries its zone code and road address. Each field is written only when non-empty, so a
        // value the user already typed survives an empty result. Both strings must be non-null,
        // since equals is called on them.
        AddrItem addritem = DataManager.getInstance().addritem;
        if(!addritem.zonecode.equals("")){
            et_addr1.setText(addritem.zonecode);
        }
        if(!addritem.fullRoadAddr.equals("")){
            et_addr2.setText(addritem.fullRoadAddr);
        }
        // Replacing the item with a fresh one means the same result is not applied again on a
        // later onStart.
        DataManager.getInstance().addritem = new AddrItem();
    }

    /**
     * Binds every view and wires listeners; each EditText's watcher keeps the view's activated
     * state equal to "has text", e.g. typing one letter activates it and deleting it deactivates
     * it.
     */
    public void init(){
        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

        ll_phone1 = (LinearLayout)findViewById(R.id.ll_phone1);
        ll_phone1.setOnClickListener(this);
        tv_phone1 = (TextView)findViewById(R.id.tv_phone1);
        et_name = (EditText)findViewById(R.id.et_name);
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(et_name.getText().length() != 0) et_name.setActivated(true);
                else et_name.setActivated(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard on Done; returning false leaves the default editor
                    // action handling in place.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });
        et_phone2 = (EditText)findViewById(R.id.et_phone2);
        et_phone2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Auto-advance: when the middle block reaches exactly four characters (e.g.
                // "1234"), focus moves to the last block. Length 5 does not trigger it, because
                // the test is equality.
                if(et_phone2.getText().length()==4) et_phone3.requestFocus();
                if(et_phone2.getText().length() != 0) et_phone2.setActivated(true);
                else et_phone2.setActivated(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_phone3 = (EditText)findViewById(R.id.et_phone3);
        et_phone3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Four characters in the last block finish the number, so focus is dropped and the
                // keyboard is hidden.
                if(et_phone3.getText().length()==4){
                    et_phone3.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 포커스 해제 후에는 현재 포커스가 없을 수 있으므로 입력창 자신의 토큰 사용
                    imm.hideSoftInputFromWindow(et_phone3.getWindowToken(), 0);
                }
                if(et_phone3.getText().length() != 0) et_phone3.setActivated(true);
                else et_phone3.setActivated(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // ll_phone_same copies the orderer's number into the recipient fields; ll_phone2 picks the
        // recipient prefix.
        ll_phone_same = (LinearLayout)findViewById(R.id.ll_phone_same);
        ll_phone_same.setOnClickListener(this);
        ll_phone2 = (LinearLayout)findViewById(R.id.ll_phone2);
        ll_phone2.setOnClickListener(this);
        iv_check = (ImageView)findViewById(R.id.iv_check);
        tv_phone4 = (TextView)findViewById(R.id.tv_phone4);
        et_addr1 = (EditText)findViewById(R.id.et_addr1);
        et_addr1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(et_addr1.getText().length() != 0) et_addr1.setActivated(true);
                else et_addr1.setActivated(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_addr2 = (EditText)findViewById(R.id.et_addr2);
        et_addr2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(et_addr2.getText().length() != 0) et_addr2.setActivated(true);
                else et_addr2.setActivated(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_addr3 = (EditText)findViewById(R.id.et_addr3);
        et_addr3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(et_addr3.getText().length() != 0) et_addr3.setActivated(true);
                else et_addr3.setActivated(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_addr4 = (EditText)findViewById(R.id.et_addr4);
        et_addr4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(et_addr4.getText().length() != 0) et_addr4.setActivated(true);
                else et_addr4.setActivated(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_addr4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });
        // Recipient number blocks, with the same auto-advance and keyboard hiding as et_phone2 and
        // et_phone3.
        et_phone5 = (EditText)findViewById(R.id.et_phone5);
        et_phone5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(et_phone5.getText().length()==4) et_phone6.requestFocus();
                if(et_phone5.getText().length()!= 0) et_phone5.setActivated(true);
                else et_phone5.setActivated(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_phone6 = (EditText)findViewById(R.id.et_phone6);
        et_phone6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(et_phone6.getText().length()==4){
                    et_phone6.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 포커스 해제 후에는 현재 포커스가 없을 수 있으므로 입력창 자신의 토큰 사용
                    imm.hideSoftInputFromWindow(et_phone6.getWindowToken(), 0);
                }
                if(et_phone6.getText().length() != 0) et_phone6.setActivated(true);
                else et_phone6.setActivated(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Opens the address search page; its result returns through DataManager.addritem in
        // onStart.
        btn_searchaddr = (Button)findViewById(R.id.btn_searchaddr);
        btn_searchaddr.setOnClickListener(this);
        ll_car_info = (LinearLayout)findViewById(R.id.ll_car_info);
        iv_emblem = (ImageView)findViewById(R.id.iv_emblem);
        // Only the emblem is clickable in the car panel; it opens either the register screen or
        // the edit screen.
        iv_emblem.setOnClickListener(this);
        iv_edit = (ImageView)findViewById(R.id.iv_edit);
        tv_car_model = (TextView)findViewById(R.id.tv_car_model);
        tv_car_model_detail = (TextView)findViewById(R.id.tv_car_model_detail);
        tv_year = (TextView)findViewById(R.id.tv_year);
        tv_no_car = (TextView)findViewById(R.id.tv_no_car);

        // In the agreement rows, the text views open the documents in WebActivity and the images
        // toggle each agreement; ll_agree_all toggles all three.
        ll_agree_all = (LinearLayout)findViewById(R.id.ll_agree_all);
        ll_agree_all.setOnClickListener(this);
        tv_agree1 = (TextView)findViewById(R.id.tv_agree1);
        tv_agree1.setOnClickListener(this);
        tv_agree2 = (TextView)findViewById(R.id.tv_agree2);
        tv_agree2.setOnClickListener(this);
        tv_agree3 = (TextView)findViewById(R.id.tv_agree3);
        tv_agree3.setOnClickListener(this);
        iv_check2 = (ImageView)findViewById(R.id.iv_check2);
        iv_agree1 = (ImageView)findViewById(R.id.iv_agree1);
        iv_agree1.setOnClickListener(this);
        iv_agree2 = (ImageView)findViewById(R.id.iv_agree2);
        iv_agree2.setOnClickListener(this);
        iv_agree3 = (ImageView)findViewById(R.id.iv_agree3);
        iv_agree3.setOnClickListener(this);
        back = (LinearLayout)findViewById(R.id.back);
        back.setOnClickListener(this);
        next = (LinearLayout)findViewById(R.id.next);
        next.setOnClickListener(this);
    }

    //기본 전화번호 set
    public void setPhoneList(){
        // Adds six mobile prefixes, 010, 011, 016, 017, 018 and 019, all with id "0"; the dialog
        // callbacks only use the name. Calling this again would append duplicates, and only
        // onCreate calls it.
        SimpleListItem item = new SimpleListItem();
        item.id = "0"; item.name = "010";
        simpleListItems.add(item);
        item = new SimpleListItem();
        item.id = "0"; item.name = "011";
        simpleListItems.add(item);
        item = new SimpleListItem();
        item.id = "0"; item.name = "016";
        simpleListItems.add(item);
        item = new SimpleListItem();
        item.id = "0"; item.name = "017";
        simpleListItems.add(item);
        item = new SimpleListItem();
        item.id = "0"; item.name = "018";
        simpleListItems.add(item);
        item = new SimpleListItem();
        item.id = "0"; item.name = "019";
        simpleListItems.add(item);
    }

    private void runCarInfo()
    {
        // Kept across calls so that repeated refreshes from onActivityResult reuse one instance.
        if(carInfoPro == null) {
            carInfoPro = new CarInfoPro();
        }

        // Without a stored car_code no request is sent and setCarInfo is never called, so the car
        // panel keeps its layout defaults. The request is authenticated with the stored ltk value.
        if(!userPref.getString("car_code").equals(""))
            carInfoPro.postJson(this, userPref.getString("ltk"),
                    userPref.getString("car_code"), this);

    }

    @Override
    public void onClick(View view) {
        // Dispatches by view identity against the fields bound in init, in a single if/else chain.
        if(view==ll_back){
            finish();
        } else if(view==ll_phone1){//주문자 연락처 설정
            // The chosen prefix name replaces the orderer prefix text; the id is ignored.
            SimpleListDialog dialog = new SimpleListDialog(this, simpleListItems, new SimpleListDialog.OnItemClicked() {
                @Override
                public void onClicked(String id, String name) {
                    tv_phone1.setText(name);
                }
            });
            dialog.show();
        } else if(view==ll_phone_same){//주문자 연락처와 동일
            // Copying takes a snapshot when the box is checked, so later edits to the orderer
            // fields are not mirrored. Setting et_phone5 to "1234" fires its watcher, which moves
            // focus to et_phone6; a four-digit et_phone6 then clears focus and hides the keyboard.
            // Unchecking clears all three recipient fields, including the prefix.
            iv_check.setActivated(!iv_check.isActivated());
            if(iv_check.isActivated()){
                tv_phone4.setText(tv_phone1.getText().toString());
                et_phone5.setText(et_phone2.getText().toString());
                et_phone6.setText(et_phone3.getText().toString());
            } else {
                tv_phone4.setText(""); et_phone5.setText(""); et_phone6.setText("");
            }
        } else if(view==ll_phone2){//수하인 연락처 설정
            SimpleListDialog dialog = new SimpleListDialog(this, simpleListItems, new SimpleListDialog.OnItemClicked() {
                @Override
                public void onClicked(String id, String name) {
                    tv_phone4.setText(name);
                }
            });
            dialog.show();
        } else if(view==btn_searchaddr){//주소 검색
            openWeb(Define.URL_FIND_ADDR);
        } else if(view==iv_emblem){//자동차 정보 등록 또는 수정 화면 호출
            // With no stored car_code the register screen opens, with "request" set to true;
            // otherwise the edit screen opens, prefilled from the last carInfo response.
            if(userPref.getString("car_code").equals("")){
                intent = new Intent(this, CarInfoActivity.class);
                intent.putExtra("request", true);
                startActivityForResult(intent, REQUEST_CAR_INFO);
            }else{
                intent = new Intent(this, CarEdit2Activity.class);
                // This assumes a successful carInfo response has already filled userCarInfoItem.
                // The displacement is read as CarEditActivity reads it (commas dropped, empty as
                // unset -1); Integer.valueOf throws if the fuel type is not a plain integer string.
                intent.putExtra("cc", carInfoPro.StringToInt(carInfoPro.userCarInfoItem.car_displacement.replace(",", ""), CarEdit2Activity.NotSelected));
                intent.putExtra("oil", Integer.valueOf(carInfoPro.userCarInfoItem.car_fuel_type));
                // Year, car code and plate number are passed exactly as the server returned them.
                intent.putExtra("year", carInfoPro.userCarInfoItem.car_year);
                intent.putExtra("car_code", carInfoPro.userCarInfoItem.car_code);
                intent.putExtra("car_num", carInfoPro.userCarInfoItem.car_num);
                startActivityForResult(intent, REQUEST_CAR_INFO);
            }
        } else if(view==ll_agree_all){//모두 동의
            // The master toggle forces all three agreements to its new state. The individual
            // toggles below do not update iv_check2, and register checks only the three individual
            // ones.
            iv_check2.setActivated(!iv_check2.isActivated());
            if(iv_check2.isActivated()){
                iv_agree1.setActivated(true); iv_agree2.setActivated(true); iv_agree3.setActivated(true);
            } else {
                iv_agree1.setActivated(false); iv_agree2.setActivated(false); iv_agree3.setActivated(false);
            }
        } else if(view==tv_agree1){//[필수]이용 약관 보기
            openWeb(Define.URL_TERMS);
        } else if(view==tv_agree2){//[필수]이용 동의 보기
            openWeb(Define.URL_AGREE);
        } else if(view==tv_agree3){//[필수]개인정보 이용동의 보기
            openWeb(Define.URL_PRIVACY);
        } else if(view==iv_agree1){
            // Each agreement image flips its own activated state; register requires all three to
            // be activated.
            iv_agree1.setActivated(!iv_agree1.isActivated());
        } else if(view==iv_agree2){
            iv_agree2.setActivated(!iv_agree2.isActivated());
        } else if(view==iv_agree3){
           iv_agree3.setActivated(!iv_agree3.isActivated());
        } else if(view==back){//뒤로가기
            finish();
        } else if(view==next){//결제창 이동
            register();
        }

    }

    /**
     * WebActivity reads the page address from the "url" extra.
     */
    public void openWeb(String url){
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Whether the panel shows a car is decided by the car code saved in preferences, not by the
     * argument; the argument supplies only the year. The emblem image is looked up by maker name
     * through CarMakers.
     */
    public void setCarInfo(UserCarInfoItem userCarInfoItem)
    {
        userInfo = new UserInfo();
        userPref.getUserInfo(userInfo);

        if(userInfo.carInfo.car_code.equals("")){
            ll_car_info.setVisibility(View.GONE);
            tv_no_car.setVisibility(View.VISIBLE);
            iv_emblem.setBackgroundResource(R.drawable.cubebox_car_plus);
            iv_edit.setVisibility(View.GONE);
        } else {
            ll_car_info.setVisibility(View.VISIBLE);
            tv_no_car.setVisibility(View.GONE);
            tv_car_model.setText(userInfo.carInfo.cmst_name);
            tv_car_model_detail.setText(userInfo.carInfo.csub_name);
            // The year is inserted into the yearset format string, e.g. a car_year of "2015" fills
            // that string's placeholder.
            tv_year.setText(String.format(getResources().getString(R.string.yearset), userCarInfoItem.car_year));

            iv_edit.setVisibility(View.VISIBLE);
            iv_emblem.setBackgroundResource(CarMakers.getResId(this, userInfo.carInfo.cmst_name));

        }
    }

    /**
     * On SUCCESS only the carInfo command is handled, and other commands are ignored. Any other
     * error shows the server message in arg, but not while the activity is finishing.
     */
    @Override
    public void onWebResult(CmdEnum ce, WebError e, String arg)
    {
        switch(e)
        {
            case SUCCESS:
                switch(ce){
                    case carInfo:
                        setCarInfo(carInfoPro.userCarInfoItem);
                        break;
                }
                break;

            default:
                if(!isFinishing()) {
                    SimpleDialog dlg = new SimpleDialog(this);
                    dlg.setMessage(arg);
                    dlg.show();
                }
                break;
        }
    }

    //입력 확인 후 결제 화면으로 이동
    public void register(){
        // The checks run in this order: name and orderer phone, then address and recipient phone,
        // then a registered car, then all three agreements. The first failure shows its message
        // and stops.
        PostItem item = new PostItem();
        SimpleDialog dialog = new SimpleDialog(this);

        // The length test only requires four characters in total. With a prefix "010", one digit
        // in et_phone2 already passes: "010" + "1" + "" has length 4.
        String phone1 = tv_phone1.getText().toString() + et_phone2.getText().toString() + et_phone3.getText().toString();
        if(!et_name.getText().toString().equals("") && phone1.length()>=4){
            item.name = et_name.getText().toString();
            item.phone = phone1;

            String phone4 = tv_phone4.getText().toString() + et_phone5.getText().toString() + et_phone6.getText().toString();
            // Zone code, road address and detail address are required; et_addr4, the delivery
            // message, is optional.
            if(!et_addr1.getText().toString().equals("") && !et_addr2.getText().toString().equals("") && !et_addr3.getText().toString().equals("") && phone4.length() >=4){
                item.deliver_phone = phone4;
                item.zonecode = et_addr1.getText().toString();
                item.addr = et_addr2.getText().toString();
                item.addr2 = et_addr3.getText().toString();
                // An empty message is stored as "", so sendText is never left unset.
                if(et_addr4.getText().toString().equals("")){
                    item.sendText = "";
                } else {
                    item.sendText = et_addr4.getText().toString();
                }

                item.deliver_phone = phone4;

                // isRegCar comes from preferences, so a car registered through the emblem flow
                // counts as soon as it has been saved there.
                if(!userPref.isRegCar())
                {
                    dialog.setMessage(R.string.no_car);
                    dialog.show();
                } else {

                    if(iv_agree1.isActivated() && iv_agree2.isActivated() && iv_agree3.isActivated()){
                        // The email is taken from preferences instead of a form field. The
                        // PostItem is handed over through the DataManager singleton, and this
                        // screen stays on the back stack under PayActivity.
                        item.mail = userPref.getString("email");
                        DataManager.getInstance().postItem = item;
                        startActivity(new Intent(this, PayActivity.class));
                    } else {
                        dialog.setMessage(R.string.no_agree);
                        dialog.show();
                    }
                }
            } else {
                dialog.setMessage(R.string.no_address);
                dialog.show();
            }
        } else {
            dialog.setMessage(R.string.no_name);
            dialog.show();
        }
    }

    /** 차량 정보 등록/수정 후 차량 정보를 다시 요청 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // resultCode and data are ignored, so even a cancelled car screen triggers a fresh carInfo
        // request; other request codes go to the superclass.
        if(requestCode==REQUEST_CAR_INFO){
            runCarInfo();
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }
}

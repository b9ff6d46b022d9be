/*
 * Confirms a finished payment and sends the delivery request. init shows today's date and the
 * name, phone, address and note from the PostItem held by the DataManager singleton, so that item
 * must be set before this screen opens. runCubeRequest copies the same fields into one request,
 * adding the token and car code stored in UserPref and the billing amount, transaction id and
 * approval number from the PostItem; its reply reaches onWebResult. Both buttons return to
 * MainActivity and close this screen. Without a BTManager instance the screen goes to the intro
 * and finishes first.
 */
package com.priterel.cubebox.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.item.CubeRequestItem;
import com.priterel.cubebox.item.PostItem;
import com.priterel.cubebox.service.DataManager;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.CubeRequestPro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PayCompleteActivity extends AppCompatActivity implements View.OnClickListener, ResultListener{
    LinearLayout ll_back;
    TextView tv_date, tv_name, tv_request, tv_addr1, tv_addr2, tv_phone, tv_request_phone;
    Button btn_complete;
    Intent i;
    CubeRequestPro cubeRequestPro;
    UserPref userPref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_complete);
        if(BTManager.getInstance() == null){
            Define.gotoIntro(this);
            finish();
            return;
        }
        userPref = new UserPref(getApplicationContext());
        init();
        // The request is sent when the screen is first created; a screen recreated from its saved
        // state (after a rotation) has sent it already.
        if (savedInstanceState == null) runCubeRequest();
    }

    public String nowTimeToString(){
        Date d = new Date();
        // Date only, in the device's time zone, as a four-digit year, two-digit month and
        // two-digit day joined by dots.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        return sdf.format(d);
    }
    public void init(){
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        btn_complete = (Button) findViewById(R.id.btn_complete);
        PostItem item = DataManager.getInstance().postItem;
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date.setText(nowTimeToString());
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(item.name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_phone.setText(item.phone);
        tv_addr1 = (TextView) findViewById(R.id.tv_addr1);
        // The first address line shows the postal code.
        tv_addr1.setText(item.zonecode);
        tv_addr2 = (TextView) findViewById(R.id.tv_addr2);
        // Street address and detail are joined by a comma with no space.
        tv_addr2.setText(item.addr + ","+ item.addr2);
        tv_request = (TextView) findViewById(R.id.tv_request);
        tv_request.setText(item.sendText);
        tv_request_phone = (TextView) findViewById(R.id.tv_request_phone);
        tv_request_phone.setText(item.deliver_phone);

        ll_back.setOnClickListener(this);
        btn_complete.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if (v == ll_back){
            // Back does the same as complete: it starts MainActivity and closes this screen,
            // rather than returning to the payment screen.
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        } else if(v == btn_complete){
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }
    private void runCubeRequest(){
        // Created once and reused; this activity is the listener for the reply.
        if (cubeRequestPro == null)
            cubeRequestPro = new CubeRequestPro();
        PostItem item = DataManager.getInstance().postItem;

        CubeRequestItem cubeRequestItem = new CubeRequestItem();

        cubeRequestItem.token = userPref.getString("ltk");
        cubeRequestItem.car_code = userPref.getString("car_code");
        cubeRequestItem.mem_name = item.name;
        cubeRequestItem.mem_hphoneno = item.phone;
        cubeRequestItem.req_phone_no = item.deliver_phone;
        cubeRequestItem.mem_zipcode = item.zonecode;
        cubeRequestItem.mem_address1 = item.addr;
        cubeRequestItem.mem_address2 = item.addr2;
        cubeRequestItem.mem_remark = item.sendText;
        cubeRequestItem.bill_amt = item.bill_amt;
        cubeRequestItem.bill_tid = item.bill_tid;
        cubeRequestItem.bill_approveno = item.bill_approveno;

        cubeRequestPro.postJson(this, cubeRequestItem, this);
    }
    @Override
    public void onWebResult(CmdEnum cmd, WebError error, String result) {
        // Only failures are reported, in a dialog that cannot be cancelled and shows the server's
        // message, unless the screen is already closing.
        if (error != WebError.SUCCESS && !isFinishing()){
            SimpleDialog simpleDialog = new SimpleDialog(this);
            simpleDialog.setMessage(result);
            simpleDialog.setCancelable(false);
            simpleDialog.show();
        }
    }
}

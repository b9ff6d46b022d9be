/*
 * Shows a one-line payment summary and starts the payment web screen. The item name and amount are
 * read from the UserPref keys good_name and good_amt and put into a single list row. The pay
 * button opens NicePayWebActivity. Without a BTManager instance the screen returns to the intro
 * instead.
 */
package com.priterel.cubebox.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priterel.cubebox.R;
import com.priterel.cubebox.adapter.PayAdapter;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.item.PayItem;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;

import java.util.ArrayList;

public class PayActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout ll_back;
    ListView lv_list;
    PayAdapter payAdapter;
    Button btn_pay;
    Intent i;
    ArrayList<PayItem> items = new ArrayList<>();
    UserPref userPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        if(BTManager.getInstance() == null){
            Define.gotoIntro(PayActivity.this);
            finish();
            // Returning here stops onCreate before init, so no views are bound on this path.
            return;
        }
        userPref = new UserPref(getApplicationContext());
        init();



        PayItem item = new PayItem();
        item.path = "";
        item.title = userPref.getString("good_name");
        // "%,d" adds the default locale's grouping separators, for example 15000 shows as 15,000
        // in an English locale.
        item.pay = String.format("%,d", userPref.getInt("good_amt"));
        items.add(item);
        // The row is added after init built the adapter on this list, so the adapter is told to
        // redraw.
        payAdapter.notifyDataSetChanged();
    }

    public void init(){
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        lv_list = (ListView) findViewById(R.id.lv_list);
        payAdapter = new PayAdapter(this, R.layout.item_pay, items);
        lv_list.setAdapter(payAdapter);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        ll_back.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if (v == ll_back){
            finish();
        } else if (v == btn_pay){
            Intent j = new Intent(PayActivity.this, NicePayWebActivity.class);
            startActivity(j);
        }
    }
}

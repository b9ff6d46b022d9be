package com.priterel.cubebox.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priterel.cubebox.Dialog.CommonDialogs;
import com.priterel.cubebox.R;
import com.priterel.cubebox.billing.BillingStandIn;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.item.PostItem;
import com.priterel.cubebox.service.DataManager;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;

/**
 * Pays the product stored in preferences (good_name, good_amt). An approved payment is written
 * into the shared PostItem's bill fields and PayCompleteActivity takes over; an unpaid one is
 * reported and the screen stays, so the user can try again or go back.
 */
public class NicePayWebActivity extends AppCompatActivity implements View.OnClickListener {
    TextView tv_good_name, tv_good_amt;
    Button btn_pay;
    UserPref userPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nice_pay_web);
        // Without a BTManager, the app restarts from the intro. The return keeps init from reading
        // preferences.
        if (BTManager.getInstance() == null) {
            Define.gotoIntro(this);
            finish();
            return;
        }
        userPref = new UserPref(getApplicationContext());
        init();
    }

    public void init() {
        tv_good_name = (TextView) findViewById(R.id.tv_good_name);
        tv_good_amt = (TextView) findViewById(R.id.tv_good_amt);
        btn_pay = (Button) findViewById(R.id.btn_pay);
        tv_good_name.setText(userPref.getString("good_name"));
        // e.g. 30000 is shown as "30,000"
        tv_good_amt.setText(String.format("%,d", userPref.getInt("good_amt")));
        btn_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_pay) {
            pay();
        }
    }

    private void pay() {
        BillingStandIn.Approval approval = BillingStandIn.pay(userPref.getString("good_name"), userPref.getInt("good_amt"));
        // null means the payment was not approved. No bill field is written, and the screen stays
        // for another try.
        if (approval == null) {
            new CommonDialogs(this).showAlertDialog(this, 0, R.string.pay_not_approved, R.string.ok);
            return;
        }
        // PayCompleteActivity sends these with the box request.
        PostItem item = DataManager.getInstance().postItem;
        // These are written into the shared DataManager item before PayCompleteActivity starts,
        // because that is where it reads them.
        item.bill_amt = approval.amount;
        item.bill_tid = approval.tid;
        item.bill_approveno = approval.approveNo;
        startActivity(new Intent(this, PayCompleteActivity.class));
        // Finishing here means that going back from the complete screen does not return to a
        // payment already made.
        finish();
    }
}

/*
 * Shows the gift-request screen. onCreate sends the user back to the intro when BTManager has no
 * instance; otherwise it binds the views and posts a purchase check using the stored "ltk" value.
 * The reply arrives in onWebResult, which saves good_buy, good_name and good_amt into UserPref.
 * When good_buy is above zero, it shows a dialog that closes the screen once dismissed. Both the
 * back press and the back layout return to MainActivity, the request button opens
 * RequestInputActivity, and the look text opens Define.URL_REWARD through an ACTION_VIEW intent.
 */
package com.priterel.cubebox.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.web.CheckBuyCubePro;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

public class RequestActivity extends AppCompatActivity implements View.OnClickListener, ResultListener {
    UserPref userPref;
    LinearLayout ll_back;
    TextView tv_noitems, tv_look;
    Button btn_request;
    RelativeLayout rl_request;
    Intent intent;

    /* web */
    CheckBuyCubePro checkBuyCubePro;

    /**
     *
     *  ----- 선물 요청 화면 -----
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);

        // Returning here keeps init and the web call from running on a screen that is already
        // finishing.
        if (BTManager.getInstance() == null) {
            Define.gotoIntro(this);
            finish();
            return;
        }

        // userPref must exist before runCheckBuyCube, which reads "ltk" from it.
        userPref = new UserPref(getApplicationContext());
        init();
        runCheckBuyCube();

    }

    /**
     * 화면의 각 컴포넌트 초기화
     */
    public void init() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_noitems = (TextView) findViewById(R.id.tv_noitems);
        tv_look = (TextView) findViewById(R.id.tv_look);
        btn_request = (Button) findViewById(R.id.btn_request);

        ll_back.setOnClickListener(this);
        tv_look.setOnClickListener(this);
        btn_request.setOnClickListener(this);

    }


    /**
     * 요청한 선물이 없을 때
     */
    private void setNoItems(boolean request) {
        // With request true the no-items text shows and the button is GONE, taking no space; with
        // false the text is only INVISIBLE, so it still holds its layout space, and the button
        // shows.
        tv_noitems.setVisibility(request ? View.VISIBLE : View.INVISIBLE);
        btn_request.setVisibility(request ? View.GONE : View.VISIBLE );
    }

    /**
     * 메인액티비티로 이동
     */
    private void moveMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP reuses a MainActivity already at the top of the stack instead of stacking
        // another copy, and finish then removes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * 백버튼 시
     */
    @Override
    public void onBackPressed() {
        moveMain();
    }


    @Override
    public void onClick(View v) {
        // Views are compared by identity with the fields bound in init, so a click from any other
        // view does nothing.
        if (v == ll_back) {
            moveMain();
        } else if (v == btn_request) {
            intent = new Intent(this, RequestInputActivity.class);
            startActivity(intent);
        } else if (v == tv_look) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Define.URL_REWARD));
            startActivity(intent);
        }
    }

    private void runCheckBuyCube() {
        // The instance is created once and reused, and onWebResult reads its fields, so it must be
        // the same object that sent the request.
        if (checkBuyCubePro == null)
            checkBuyCubePro = new CheckBuyCubePro();

        String ltk = userPref.getString("ltk");
        checkBuyCubePro.postJson(this, ltk, this);
    }

    @Override
    public void onWebResult(CmdEnum cmd, WebError error, String msg) {
        if (error == WebError.SUCCESS) {
            // Only the checkBuyCube command is handled; any other successful command is ignored.
            switch (cmd) {
                case checkBuyCube:
                    userPref.setInt("good_buy", checkBuyCubePro.good_buy);
                    userPref.setString("good_name", checkBuyCubePro.good_name);
                    userPref.setInt("good_amt", checkBuyCubePro.good_amt);

                    if (checkBuyCubePro.good_buy > 0) {
                        // The dialog is posted through runOnUiThread so it is built on the main
                        // thread, whatever thread delivers this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SimpleDialog dialog = new SimpleDialog(RequestActivity.this);
                                dialog.setMessage(R.string.request_check);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Dismissing the dialog finishes this screen, so a user
                                        // with good_buy above zero cannot stay on it.
                                        finish();
                                    }
                                });
                                dialog.show();
                            }
                        });
                    }
                    break;
            }
        } else {
            // The isFinishing check skips showing the server's error message when the activity is
            // already closing.
            if (!isFinishing()) {
                SimpleDialog dialog = new SimpleDialog(this);
                dialog.setMessage(msg);
                dialog.show();
            }
        }
    }
}

/*
 * Screen where the user types an email and asks the server for password recovery. onCreate sends
 * the user to the intro screen when BTManager has no instance. Otherwise init wires the views, and
 * a UserPref and a FindPwPro are created. Tapping the find button with a non-empty email posts the
 * request through FindPwPro.postJson with the stored "ltk" value. The answer comes back to
 * onWebResult, which shows the outcome in a SimpleDialog, while the back area just closes the
 * screen.
 */
package com.priterel.cubebox.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.FindPwPro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

/**
 * 비밀번호 찾기
 */
public class FindActivity extends AppCompatActivity implements View.OnClickListener, ResultListener {

    EditText et_mail;
    Button btn_find;
    TextView tv_text;
    LinearLayout ll_back;

    FindPwPro findPwPro;
    UserPref userPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpw);
        // Without a BTManager instance the screen is replaced by the intro, and the return skips
        // init and the creation of userPref and findPwPro.
        if( BTManager.getInstance() == null ) {
            Define.gotoIntro(this);
            finish();
            return;
        }
        init();
        userPref = new UserPref(getApplicationContext());
        findPwPro = new FindPwPro();
    }

    public void init() {
        tv_text = (TextView)findViewById(R.id.tv_text);
        SpannableStringBuilder builder = new SpannableStringBuilder(tv_text.getText().toString());
        // Colors characters 26 to 33 of the layout's text black; the text must be at least 34
        // characters long or setSpan throws IndexOutOfBoundsException.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 26, 34, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_text.setText(builder);
        et_mail = (EditText)findViewById(R.id.et_mail);
        et_mail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field's activated state tracks whether it holds any text, so a state-list
                // background can restyle it; typing one letter turns it on and deleting that
                // letter turns it off.
                if (FindActivity.this.et_mail.getText().length() != 0)
                    FindActivity.this.et_mail.setActivated(true);
                else
                    FindActivity.this.et_mail.setActivated(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        btn_find = (Button)findViewById(R.id.btn_findpw);
        btn_find.setOnClickListener(this);
        ll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == ll_back) {
            finish();
        }
        else if (v == btn_find) {
            // An empty field is stopped here and no request is sent; a field holding only spaces
            // is not equal to "" and is posted as is.
            if (et_mail.getText().toString().equals("")) {
                SimpleDialog simpleDialog = new SimpleDialog(this);
                simpleDialog.setMessage(R.string.find_pw_input_pw);
                simpleDialog.show();
            }
            else {
                // userPref and findPwPro are both created in onCreate before any click can arrive;
                // passing this as the listener routes the server answer to onWebResult.
                findPwPro.postJson(this, userPref.getString("ltk"), et_mail.getText().toString(), this);
            }
        }
    }

    /**
     * 비밀번호 찾기 요청 결과 처리
     */
    @Override
    public void onWebResult(CmdEnum cmdEnum, WebError webError, String msg) {
        // On success for findPW only the success message is shown (Msg then holds the answer's
        // JSON, not text); every other result shows msg. isFinishing() keeps a dialog from opening
        // on a closing activity.
        switch (webError) {
            case SUCCESS:
                // A success for any command other than findPW shows no dialog at all, because the
                // return below skips the message dialog.
                switch (cmdEnum) {
                    case findPW:
                        if(!isFinishing()) {
                            SimpleDialog simpleDialog = new SimpleDialog(this);
                            simpleDialog.setMessage(R.string.find_pw_success);
                            simpleDialog.show();
                        }
                        break;
                }
                return;
        }
        if(!isFinishing()) {
            SimpleDialog simpleDialog = new SimpleDialog(this);
            simpleDialog.setMessage(msg);
            simpleDialog.show();
        }
    }
}

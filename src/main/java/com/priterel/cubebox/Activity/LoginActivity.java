/*
 * Runs the login screen. Its fields are pre-filled from stored preferences each time the screen
 * starts. A login request is followed by an account-info request, and the flow then moves on to
 * the main screen. Both replies come through onWebResult: a login success stores the login info
 * and asks for account info, unless a version check has taken over. The account-info success saves
 * the account and opens MainActivity. Links on the screen open the join, find-password and FAQ
 * pages.
 */
package com.priterel.cubebox.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.MyApplication;
import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.service.DataManager;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.service.VersionCheck;
import com.priterel.cubebox.web.AccountInfoPro;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.LoginPro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, ResultListener {
    TextView tv_text, tv_join, tv_findpw, tv_first;
    Button btn_login;
    EditText et_email, et_pwd;
    LinearLayout ll_del;
    Intent intent;
    private LoginPro loginPro;
    private AccountInfoPro accountInfoPro;
    DataManager manager;
    private UserPref userPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Without a BTManager instance, the screen goes back to the intro before init runs, so
        // none of the fields are set up.
        if (BTManager.getInstance() == null) {
            Define.gotoIntro(this);
            finish();
            return;
        }

        userPref = new UserPref(getApplicationContext());
        manager = DataManager.getInstance();
        init();
    }

    /**
     * Runs every time the screen becomes visible, so credentials saved by JoinActivity after
     * registering show up when the user returns here.
     */
    @Override
    public void onStart() {
        super.onStart();
        et_email.setText(userPref.getString("email"));
        et_pwd.setText(userPref.getString("pw"));
    }

    public void init() {
        et_email = (EditText) findViewById(R.id.et_email);
        et_pwd = (EditText) findViewById(R.id.et_pwd);

        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        ll_del = (LinearLayout) findViewById(R.id.ll_del);
        ll_del.setOnClickListener(this);

        tv_text = (TextView) findViewById(R.id.tv_text);
        tv_join = (TextView) findViewById(R.id.tv_join);
        tv_findpw = (TextView) findViewById(R.id.tv_findpw);
        tv_first = (TextView) findViewById(R.id.tv_first);
        tv_join.setOnClickListener(this);
        tv_findpw.setOnClickListener(this);
        tv_first.setOnClickListener(this);

        SpannableString content = new SpannableString(getResources().getString(R.string.first));
        // Underlines the whole text, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tv_first.setText(content);
    }

    @Override
    public void onClick(View view) {
        if (view == btn_login) {
            runLogin();
        } else if (view == tv_join) {
            intent = new Intent(this, JoinActivity.class);
            startActivity(intent);
        } else if (view == tv_findpw) {
            intent = new Intent(this, FindActivity.class);
            startActivity(intent);
        } else if (view == tv_first) {
            intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", Define.URL_FAQ);
            startActivity(intent);
        } else if (view == ll_del) {
            et_email.setText("");
        }
    }

    private void runLogin() {
        if (loginPro == null) {
            loginPro = new LoginPro();
        }

        // Stops at the first empty field. The email is not checked for format here.
        if (!checkInput(et_email)) return;
        if (!checkInput(et_pwd)) return;

        String id = et_email.getText().toString();
        String pw = et_pwd.getText().toString();
        // The credentials are saved before the request is sent, so they are kept even if the login
        // fails.
        userPref.setString("email", id);
        userPref.setString("pw",pw);
        loginPro.postJson(this, id, pw, FirebaseInstanceId.getInstance().getToken(), this);
    }

    private void runAccountInfo() {
        if (accountInfoPro == null) {
            accountInfoPro = new AccountInfoPro();
        }
        // Runs only from the login success branch, after setLoginInfo has stored the login result.
        accountInfoPro.postJson(this, userPref.getString("ltk"), this);
    }

    private boolean checkInput(EditText e) {
        String txt = e.getText().toString();
        if (txt.length() < 1) {
            String msg = String.format(getString(R.string.enter_input), e.getHint().toString());
            SimpleDialog dialog = new SimpleDialog(this);
            dialog.setMessage(msg);
            dialog.show();
            e.requestFocus();
            return false;
        }
        return true;
    }

    public boolean mIsPermission = false;

    @Override
    public void onWebResult(CmdEnum cmd, WebError error, String msg) {
        switch (error) {
            case SUCCESS:
                switch (cmd) {
                    case login:
                        // A version of "0" skips the update check. When VersionCheck reports that
                        // an update is wanted, the login info is not stored and no account-info
                        // request is made.
                        if (!loginPro.app_version.equals("0")) {
                            VersionCheck.check(this, loginPro.app_version);
                        }
                        if (!VersionCheck.versionChecked) {
                            userPref.setLoginInfo(loginPro.userInfo, true);
                            runAccountInfo();
                            // The alarm is started only when background running is turned on in
                            // preferences.
                            if (userPref.isRunBackground()) {
                                MyApplication app = (MyApplication) getApplication();
                                app.setAlarm();
                            }
                            break;
                        }
                        break;      // an update is asked for: VersionCheck's dialog takes over, no account info
                    case accountInfo:
                        // Puts the locally stored password into the account info before saving it,
                        // then opens the main screen and closes this one.
                        accountInfoPro.userInfo.mem_pwd = userPref.getString("pw");
                        userPref.setAccountInfo(accountInfoPro.userInfo);
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                        break;
                }
                break;
            default:
                // Shows the server message for any failure unless the activity is closing. The
                // login case below takes no further action.
                if (!isFinishing()) {
                    SimpleDialog dialog = new SimpleDialog(this);
                    dialog.setMessage(msg);
                    dialog.show();
                }

                switch (cmd) {
                    case login:
                        break;
                }
        }
    }
}

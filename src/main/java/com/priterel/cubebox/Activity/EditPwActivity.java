/*
 * Lets a signed-in user change their password: the current password, a new one and its
 * confirmation are checked locally, then posted with the stored login token. OK runs the checks in
 * order: all fields filled, current password equal to the stored pw value, new equal to the
 * confirmation, then the new one matching the password pattern. It stops at the first failure with
 * a dialog or red styling. onWebResult stores the new password and closes the screen once the
 * success dialog is confirmed, or shows the server message.
 */
package com.priterel.cubebox.Activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.userUtil.Util_Pattern;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.EditPWPro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

public class EditPwActivity extends AppCompatActivity
    implements ResultListener, View.OnClickListener {

  private UserPref userPref;

  LinearLayout ll_back, ll_del2, ll_ok, ll_cancel;
  TextView tv_pw_err;

  EditText et_pw1, et_pw2, et_pw_ck;

  private EditPWPro editPWPro;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_editpw);

    // Without a BTManager instance the screen returns to the intro and closes before any view or
    // preference setup.
    if (BTManager.getInstance() == null) {
      Define.gotoIntro(this);
      finish();
      return;
    }

    init();
    userPref = new UserPref(getApplicationContext());
  }

  /**
   * 비밀번호 변경 API 호출
   */
  private void runReg() {
    if (editPWPro == null) {
      editPWPro = new EditPWPro();
    }
    // Sends the stored ltk value with the current password from et_pw1 and the new one from
    // et_pw2; the outcome arrives in onWebResult.
    editPWPro.postJson(this, userPref.getString("ltk"), et_pw1.getText().toString(),
        et_pw2.getText().toString(), this);
  }

  public void init() {
    ll_back = (LinearLayout) findViewById(R.id.ll_back);
    ll_back.setOnClickListener(this);

    tv_pw_err = (TextView) findViewById(R.id.tv_pw_err);
    // Wraps the label's existing text in an underline span over its full length.
    final SpannableString content = new SpannableString(tv_pw_err.getText().toString());
    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
    tv_pw_err.setText(content);

    et_pw1 = (EditText) findViewById(R.id.et_pw1);
    et_pw1.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Activated state follows whether the field has text, which its drawable can use to style
        // filled and empty fields differently.
        if (et_pw1.getText().length() > 0) {
          et_pw1.setActivated(true);
        } else {
          et_pw1.setActivated(false);
        }
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });

    et_pw2 = (EditText) findViewById(R.id.et_pw2);
    et_pw2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View view, boolean hasFocus) {
        // Leaving the new-password field validates it at once and shows the rule dialog when it
        // fails.
        if (hasFocus == false) {
          checkPW(et_pw2.getText().toString(), true);
        }
      }
    });
    et_pw2.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (et_pw2.getText().length() > 0) {
          et_pw2.setActivated(true);
        } else {
          et_pw2.setActivated(false);
        }
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });

    et_pw_ck = (EditText) findViewById(R.id.et_pw_ck);
    et_pw_ck.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Typing in the confirmation resets its text to black and hides the mismatch message that
        // OK may have shown.
        if (et_pw_ck.getText().length() > 0) {
          et_pw_ck.setTextColor(getResources().getColor(R.color.black));
          et_pw_ck.setActivated(true);
          tv_pw_err.setVisibility(View.GONE);
        } else {
          et_pw_ck.setActivated(false);
        }
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });

    ll_del2 = (LinearLayout) findViewById(R.id.ll_del2);
    ll_del2.setOnClickListener(this);

    ll_ok = (LinearLayout) findViewById(R.id.ll_ok);
    ll_ok.setOnClickListener(this);

    ll_cancel = (LinearLayout) findViewById(R.id.ll_cancel);
    ll_cancel.setOnClickListener(this);
  }

  private boolean checkPW(String strpw, boolean showErr) {
    boolean bresult = false;

    // Returns whether Util_Pattern accepts the password; showErr decides whether a failure also
    // opens the not_pw dialog.
    if (Util_Pattern.passwordCheck(strpw)) {
      bresult = true;
    } else {
      bresult = false;

      if (showErr) {
        SimpleDialog dialog = new SimpleDialog(this);
        dialog.setMessage(R.string.not_pw);
        dialog.show();
      }
    }
    return bresult;
  }

  @Override public void onClick(View v) {

    if (v == ll_back) {
      finish();
    } else if (v == ll_ok) {
      // Empty fields are reported one at a time, current password first.
      if (checkInput(et_pw1) == false) return;
      if (checkInput(et_pw2) == false) return;
      if (checkInput(et_pw_ck) == false) return;

      // The current password must equal the value stored under the pw key; on a mismatch, OK on
      // the dialog moves focus back to et_pw1.
      String nowPw = userPref.getString("pw");

      if (!nowPw.equals(et_pw1.getText().toString())) {
        // 기존 비밀번호가 일치하지 않습니다.
        SimpleDialog dialog = new SimpleDialog(EditPwActivity.this);
        dialog.setMessage(R.string.no_match_now_pw);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            et_pw1.requestFocus();
          }
        });
        dialog.show();
        return;
      }

      // The pattern rule is checked only when both new entries match; a mismatch turns the
      // confirmation red and shows tv_pw_err instead of a dialog.
      if (et_pw2.getText().toString().equals(et_pw_ck.getText().toString()) == true) {
        if (!checkPW(et_pw2.getText().toString(), true)) return;    // 비밀번호 규칙 확인

        runReg();
      } else {
        et_pw_ck.setTextColor(getResources().getColor(R.color.red));
        et_pw_ck.setBackground(getResources().getDrawable(R.drawable.editbox_red));
        tv_pw_err.setVisibility(View.VISIBLE);
      }
    } else if (v == ll_cancel) {
      finish();
    } else if (v == ll_del2) {
      // Clears the confirmation and undoes the red text, red background and message set after a
      // mismatch.
      et_pw_ck.setText("");
      et_pw_ck.setTextColor(getResources().getColor(R.color.black));
      et_pw_ck.setBackground(getResources().getDrawable(R.drawable.select_btn));
      tv_pw_err.setVisibility(View.GONE);
    }
  }

  private boolean checkInput(EditText ev) {
    if (ev.getText().toString().length() < 1) {
      // The field's hint is inserted into the enter_input format, so the message names the empty
      // field by its hint.
      String strNotice = String.format(getString(R.string.enter_input), ev.getHint().toString());
      SimpleDialog dialog = new SimpleDialog(EditPwActivity.this);
      dialog.setMessage(strNotice);
      dialog.show();
      ev.requestFocus();
      return false;
    }
    return true;
  }

  @Override public void onWebResult(CmdEnum nCmd, WebError nErr, String msg) {
    if (nErr == WebError.SUCCESS) {
      switch (nCmd) {
        case editPW:
          SimpleDialog dialog = new SimpleDialog(this);
          dialog.setMessage(R.string.pw_change);
          // The new password is saved to preferences only when the user confirms the success
          // dialog, just before the screen closes.
          dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              userPref.setString("pw", et_pw2.getText().toString());
              finish();
            }
          });
          dialog.show();

          break;
      }
    } else {
        // Server errors show msg unless the activity is already finishing.
        if(isFinishing() == false) {
          SimpleDialog dialog = new SimpleDialog(this);
          dialog.setMessage(msg);
          dialog.show();
       }
    }
  }
}

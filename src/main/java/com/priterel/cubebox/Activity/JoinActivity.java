/*
 * Runs the sign-up screen, which collects email, password (typed twice), name, an optional
 * promotion code, gender, age band and country, and posts them to the server. onCreate builds the
 * views and starts a country-list request. On success, onWebResult picks the country that matches
 * the device locale. The join button checks the fields in a fixed order before runReg sends a
 * UserInfo. When registration succeeds, the email and password go into UserPref under the keys
 * that LoginActivity's onStart reads back to pre-fill its form.
 */
package com.priterel.cubebox.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.adapter.EmailAdapter;
import com.priterel.cubebox.adapter.PlaceAdapter;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.item.NationalItem;
import com.priterel.cubebox.item.UserInfo;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.userUtil.Util_Pattern;
import com.priterel.cubebox.web.AccountPro;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.NationalCodePro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

import java.util.ArrayList;

/**
 * Acts as the click handler for every button and row, and as the web-result listener for both
 * requests it sends.
 */
public class JoinActivity extends AppCompatActivity implements View.OnClickListener, ResultListener {
    PlaceAdapter adapter;
    LinearLayout ll_back, ll_del1, ll_del2;
    TextView tv_text, tv_place, tv_pw_err;
    EditText et_email, et_pw, et_pw_ck, et_name, et_promotions;
    Button btn_male, btn_female, btn_join;
    Button btn_age1, btn_age2, btn_age3, btn_age4, btn_age5;
    ArrayList<Button> ageButtons = new ArrayList<>();
    InputMethodManager imm;
    ListView lv_place, lv_email;
    LinearLayout ll_dropdown, ll_place;
    ImageView iv_dropdown;
    /**
     * Starts as the code for the default place below and is replaced by nationSet or setPlaceNC.
     * runReg sends this value as mem_national.
     */
    String nation_code = "KR";
    /**
     * Starts as the value for btn_age1, which init marks as selected. Only onClick changes it,
     * because setAge updates the buttons alone.
     */
    String age = "20";
    private UserPref userPref;
    private NationalCodePro nationalCodePro = new NationalCodePro();
    EmailAdapter emailAdapter;
    ArrayList<String> emaillist = new ArrayList<>();
    /**
     * Each entry is used as a format pattern whose single argument is the typed email text, which
     * builds one suggestion row per entry.
     */
    int[] emails = {R.string.email6, R.string.email1, R.string.email2, R.string.email3, R.string.email4, R.string.email5};
    /**
     * Tracks whether the country dropdown is showing, so a tap on ll_place can toggle it.
     */
    boolean isListOpen = false;
    String place = "대한민국";
    ScrollView sv_scroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);
        // The layout is set first, but nothing else is prepared when BTManager has no instance.
        // The screen hands control back to the intro and closes, and the early return skips all
        // the wiring below.
        if (BTManager.getInstance() == null) {
            Define.gotoIntro(this);
            finish();
            return;
        }

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        userPref = new UserPref(getApplicationContext());
        init();

        tv_text.setText(Html.fromHtml(getResources().getString(R.string.join_txt)));

        // Every pick from the country list closes the dropdown and stores the chosen name and code
        // through nationSet.
        adapter = new PlaceAdapter(this, R.layout.item_list, nationalCodePro.nationalItems, new PlaceAdapter.PlaceClickListener() {
            @Override
            public void clickedplace(String place, String nation_code) {
                nationSet(false, place, nation_code);
            }
        });
        lv_place.setAdapter(adapter);

        emailAdapter = new EmailAdapter(this, R.layout.item_list, emaillist, new EmailAdapter.EmailClickedListener() {
            @Override
            public void clicked(String email) {
                // setText fires the email watcher, which may show the suggestion list again.
                // Hiding it after setText keeps it closed once a suggestion is picked.
                et_email.setText(email);
                lv_email.setVisibility(View.GONE);
                et_pw.requestFocus();
            }
        });
        lv_email.setAdapter(emailAdapter);
        sv_scroll = (ScrollView) findViewById(R.id.sv_scroll);
        // The country list is loaded in the background, and the reply arrives in onWebResult as
        // nationalCode.
        runGetCountryCode();
    }

    public void init() {
        et_email = (EditText) findViewById(R.id.et_email);
        // The listeners below refer to lv_email and emailAdapter, which are assigned later. This
        // works only because the listeners run after onCreate has finished.
        et_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    lv_email.setVisibility(View.GONE);
                }
            }
        });
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each keystroke rebuilds all suggestions from the current text. The list shows
                // only while the text has no "@", so once the user types a domain the suggestions
                // go away. An empty field hides the list and clears the activated look.
                if (et_email.getText().toString().length() != 0) {
                    et_email.setActivated(true);

                    // Closes the country dropdown's list so the two dropdowns don't overlap.
                    // isListOpen is left unchanged.
                    lv_place.setVisibility(View.GONE);

                    emaillist.clear();
                    for (int i = 0; i < emails.length; i++) {
                        emaillist.add(String.format(getResources().getString(emails[i]), et_email.getText().toString()));
                    }
                    emailAdapter.notifyDataSetChanged();

                    if (et_email.getText().toString().contains("@")) {
                        lv_email.setVisibility(View.GONE);
                    } else {
                        lv_email.setVisibility(View.VISIBLE);
                    }
                } else {
                    lv_email.setVisibility(View.GONE);
                    et_email.setActivated(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        lv_email = (ListView) findViewById(R.id.lv_email);
        et_pw = (EditText) findViewById(R.id.et_pw);
        et_pw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Checks the password pattern as soon as the field loses focus, with a dialog
                    // when it fails. The return value is ignored here, and onClick checks the
                    // pattern again before joining.
                    checkPW(et_pw.getText().toString(), true);
                }
            }
        });
        editTextChangeEvent(et_pw);
        et_pw_ck = (EditText) findViewById(R.id.et_pw_ck);
        et_pw_ck.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any edit clears the red error look that onClick sets when the two passwords
                // differ.
                et_pw_ck.setTextColor(getResources().getColor(R.color.black));
                et_pw_ck.setBackground(getResources().getDrawable(R.drawable.select_btn));
                tv_pw_err.setVisibility(View.GONE);
                if (et_pw_ck.getText().toString().length() != 0) {
                    et_pw_ck.setActivated(true);
                } else {
                    et_pw_ck.setActivated(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_name = (EditText) findViewById(R.id.et_name);
        editTextChangeEvent(et_name);
        et_promotions = (EditText) findViewById(R.id.et_promotions);
        editTextChangeEvent(et_promotions);
        tv_text = (TextView) findViewById(R.id.tv_text);
        tv_pw_err = (TextView) findViewById(R.id.tv_pw_err);

        btn_male = (Button) findViewById(R.id.btn_male);
        btn_female = (Button) findViewById(R.id.btn_female);
        btn_male.setOnClickListener(this);
        btn_female.setOnClickListener(this);

        lv_place = (ListView) findViewById(R.id.lv_place);
        tv_place = (TextView) findViewById(R.id.tv_place);
        ll_dropdown = (LinearLayout) findViewById(R.id.ll_dropdown);
        iv_dropdown = (ImageView) findViewById(R.id.iv_dropdown);

        btn_age1 = (Button) findViewById(R.id.btn_age1);
        btn_age2 = (Button) findViewById(R.id.btn_age2);
        btn_age3 = (Button) findViewById(R.id.btn_age3);
        btn_age4 = (Button) findViewById(R.id.btn_age4);
        btn_age5 = (Button) findViewById(R.id.btn_age5);
        btn_age1.setOnClickListener(this);
        btn_age2.setOnClickListener(this);
        btn_age3.setOnClickListener(this);
        btn_age4.setOnClickListener(this);
        btn_age5.setOnClickListener(this);

        btn_join = (Button) findViewById(R.id.btn_join);
        btn_join.setOnClickListener(this);

        ll_place = (LinearLayout) findViewById(R.id.ll_place);
        ll_del1 = (LinearLayout) findViewById(R.id.ll_del1);
        ll_del2 = (LinearLayout) findViewById(R.id.ll_del2);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);

        ll_place.setOnClickListener(this);
        ll_del1.setOnClickListener(this);
        ll_del2.setOnClickListener(this);
        ll_back.setOnClickListener(this);

        ageButtons.add(btn_age1);
        ageButtons.add(btn_age2);
        ageButtons.add(btn_age3);
        ageButtons.add(btn_age4);
        ageButtons.add(btn_age5);
        // Sets the defaults so the screen starts with male selected and the first age band, which
        // matches the initial value of age.
        setGender(true);
        setAge(btn_age1);
    }

    /**
     * Gives the field the activated look while it holds any text. The email and confirm fields
     * have their own watchers that do the same thing along with more work.
     */
    private void editTextChangeEvent(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (et.getText().toString().length() != 0) {
                    et.setActivated(true);
                } else {
                    et.setActivated(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The activated flag is the real gender state, because runReg reads btn_male.isActivated() to
     * choose "1" or "2".
     */
    public void setGender(boolean isMale) {
        btn_male.setActivated(isMale);
        btn_female.setActivated(!isMale);
        if (isMale) {
            btn_male.setTextColor(getResources().getColor(R.color.white));
            btn_female.setTextColor(getResources().getColor(R.color.gray));
        } else {
            btn_male.setTextColor(getResources().getColor(R.color.gray));
            btn_female.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Buttons are compared by reference, so the button passed in must be one of the five in
     * ageButtons. Otherwise every button is shown as unselected.
     */
    public void setAge(Button btn) {
        for (Button b : ageButtons) {
            if (b == btn) {
                b.setActivated(true);
                b.setTextColor(getResources().getColor(R.color.white));
            } else {
                b.setActivated(false);
                b.setTextColor(getResources().getColor(R.color.gray));
            }
        }
    }

    private void hideKeyBoard() {
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        // ll_place toggles the dropdown and passes along the current place and code, so opening or
        // closing it keeps the current choice.
        if (view == ll_back) finish();
        else if (view == ll_place) {
            lv_email.setVisibility(View.GONE);
            if (isListOpen) {
                nationSet(false, place, nation_code);
            } else {
                hideKeyBoard();
                nationSet(true, place, nation_code);
            }
        } else if (view == ll_del1) {
            et_email.setText("");
        } else if (view == ll_del2) {
            et_pw_ck.setText("");
        } else if (view == btn_male || view == btn_female) {
            setGender(view == btn_male);
        } else if (view == btn_age1) {
            setAge(btn_age1);
            age = "20";
        } else if (view == btn_age2) {
            setAge(btn_age2);
            age = "30";
        } else if (view == btn_age3) {
            setAge(btn_age3);
            age = "40";
        } else if (view == btn_age4) {
            setAge(btn_age4);
            age = "50";
        } else if (view == btn_age5) {
            setAge(btn_age5);
            age = "60";
        } else if (view == btn_join) {
            // The checks run in order and the first failure stops the join. The empty checks cover
            // email, password, confirm and name, so the promotion code may be blank. Next the
            // email must contain both "@" and ".", so "a@b" is rejected. Then the password pattern
            // is checked, and last the two passwords must match.
            if (!checkInput(et_email)) return;
            if (!checkInput(et_pw)) return;
            if (!checkInput(et_pw_ck)) return;
            if (!checkInput(et_name)) return;
            if (!et_email.getText().toString().contains("@") || !et_email.getText().toString().contains(".")) {
                SimpleDialog dialog = new SimpleDialog(this);
                dialog.setMessage(R.string.not_email);
                dialog.show();
                return;
            }

            if (!checkPW(et_pw.getText().toString(), true)) return;

            if (!et_pw.getText().toString().equals(et_pw_ck.getText().toString())) {
                tv_pw_err.setText(R.string.no_match_pw);
                tv_pw_err.setVisibility(View.VISIBLE);
                et_pw_ck.setTextColor(getResources().getColor(R.color.red));
                et_pw_ck.setBackground(getResources().getDrawable(R.drawable.editbox_red));
                et_pw_ck.requestFocus();
                return;
            }

            runReg();
        }
    }

    /**
     * Builds its message from the field's hint, so every field passed here needs a hint set in the
     * layout. On failure it also moves focus to the field.
     */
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

    /**
     * Returns the pattern result in either case. The error flag only decides whether a dialog is
     * shown.
     */
    private boolean checkPW(String pw, boolean error) {
        boolean pattern = Util_Pattern.passwordCheck(pw);
        if (!pattern && error) {
            SimpleDialog dialog = new SimpleDialog(this);
            dialog.setMessage(R.string.not_pw);
            dialog.show();
        }
        return pattern;
    }

    /**
     * Opening only changes the styling and shows the list. Closing also writes the place name into
     * tv_place. Both paths store place and code, so the fields always hold the last values passed
     * in.
     */
    public void nationSet(boolean isOpen, String place, String nation_code) {
        isListOpen = isOpen;
        if (isOpen) {
            tv_place.setBackgroundColor(getResources().getColor(R.color.main_1));
            ll_place.setBackground(getResources().getDrawable(R.drawable.editbox_yellow));
            iv_dropdown.setBackground(getResources().getDrawable(R.drawable.select_arr_up_s));
            lv_place.setVisibility(View.VISIBLE);
            ll_dropdown.setBackgroundColor(getResources().getColor(R.color.main_1));
        } else {
            lv_place.setVisibility(View.GONE);
            ll_place.setBackground(getResources().getDrawable(R.drawable.editbox));
            tv_place.setText(place);
            tv_place.setBackgroundColor(Color.TRANSPARENT);
            ll_dropdown.setBackgroundColor(getResources().getColor(R.color.transparent));
            iv_dropdown.setBackground(getResources().getDrawable(R.drawable.select_arr_down_s));
        }

        this.place = place;
        this.nation_code = nation_code;
    }

    private void runGetCountryCode() {
        // nationalCodePro is created when the field is declared, so this only matters if the field
        // is ever set to null.
        if (nationalCodePro == null) {
            nationalCodePro = new NationalCodePro();
        }
        nationalCodePro.postJson(this, this);
    }

    private AccountPro accountPro;

    private void runReg() {
        if (accountPro == null) {
            accountPro = new AccountPro();
        }

        // The request token is read from preferences under "ltk". Gender becomes "1" for male and
        // "2" for female, and the promotion code is sent even when it is empty.
        UserInfo info = new UserInfo();
        info.token = userPref.getString("ltk");
        info.mem_id = et_email.getText().toString();
        info.mem_pwd = et_pw.getText().toString();
        info.mem_name = et_name.getText().toString();
        info.mem_national = nation_code;
        info.mem_sex = btn_male.isActivated() ? "1" : "2";
        info.mem_age = age;
        info.mem_friend_code = et_promotions.getText().toString();

        accountPro.postJson(this, info, this);
    }

    /**
     * Changes the label and stored values without touching the dropdown's open state or styling.
     */
    private void setPlaceNC(NationalItem item) {
        tv_place.setText(item.NName);
        place = item.NName;
        nation_code = item.NCode;
    }

    @Override
    public void onWebResult(CmdEnum cmd, WebError error, String msg) {
        switch (error) {
            case SUCCESS:
                switch (cmd) {
                    case nationalCode:
                        // Redraws the country list now that the fetch has finished. The device
                        // locale's country code is then compared with each item's NCode. For
                        // example, a locale country of "KR" selects the first item whose NCode is
                        // "KR". With no match, the default place and code stay.
                        adapter.notifyDataSetChanged();
                        String cc = getApplicationContext().getResources().getConfiguration().locale.getCountry();
                        for (NationalItem item : nationalCodePro.nationalItems) {
                            if (item.NCode.equals(cc)) {
                                setPlaceNC(item);
                                break;
                            }
                        }
                        break;
                    case accountReg:
                        // Saves the new credentials so that LoginActivity's onStart fills them in
                        // when this screen closes.
                        userPref.setString("email", et_email.getText().toString());
                        userPref.setString("pw", et_pw.getText().toString());
                        finish();
                        break;
                }
                break;
            // Any failure, for either request, shows the server message, unless the activity is
            // already closing.
            default:
                SimpleDialog dialog = new SimpleDialog(this);
                if (!isFinishing()) {
                    dialog.setMessage(msg);
                    dialog.show();
                }
        }
    }
}

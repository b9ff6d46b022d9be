/*
 * Lets a signed-in member edit their profile: name, phone number, region, age band, gender and
 * three consent toggles. onCreate loads the stored profile into userInfo, wires the views and
 * requests the region list. Only when that request succeeds does setData fill the form, because
 * region names are looked up in the fetched list. Any edit reveals the save bar ll_edit; tapping
 * it copies the form back into userInfo and posts an account edit. Deleting the account or logging
 * out clears the stored login and then logs in as a non-member. Every server reply comes back
 * through onWebResult, keyed by CmdEnum.
 */
package com.priterel.cubebox.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.adapter.PhoneAdapter;
import com.priterel.cubebox.adapter.PlaceAdapter;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.item.UserInfo;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.service.VersionCheck;
import com.priterel.cubebox.web.AccountDelPro;
import com.priterel.cubebox.web.AccountPro;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.LogoutPro;
import com.priterel.cubebox.web.NationalCodePro;
import com.priterel.cubebox.web.NonMemberLoginPro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

import java.util.ArrayList;

public class EditInfoActivity extends AppCompatActivity implements View.OnClickListener, ResultListener {
	LinearLayout ll_phone1;
	TextView tv_place;
	ImageView iv_check1;
	ImageView iv_check2;
	ImageView iv_check3;
	LinearLayout ll_ad1;
	LinearLayout ll_ad2;
	LinearLayout ll_ad3;
	ListView lv_place;
	ListView lv_phone;
	PlaceAdapter adapter;
	PhoneAdapter phoneAdapter;

	Button btn_logout;
	Button btn_delete;

	/**
	 * Code of the selected region, sent to the server as mem_national; it is replaced when setData
	 * runs or a region is picked.
	 */
	String nation_code = "";
	/**
	 * Decade string "20" to "60", matching the five age buttons in order.
	 */
	String age = "20"; // default
	Button btn_male, btn_female;
	Button btn_age1, btn_age2, btn_age3, btn_age4, btn_age5;
	/**
	 * Order matters: setData picks a button by index age/10 - 2, so "20" maps to btn_age1 and "60"
	 * to btn_age5.
	 */
	ArrayList<Button> btnAges = new ArrayList<>();
	ImageView iv_v, iv_v2;
	TextView tv_phone1;
	EditText et_name;
	EditText et_phone2;
	EditText et_phone3;

	private NationalCodePro nationalCodePro = new NationalCodePro();
	private UserInfo userInfo = new UserInfo();
	private AccountDelPro accountDelPro;
	private LogoutPro logoutPro;
	private UserPref userPref;
	private AccountPro accountPro;
	/**
	 * Open state of the region dropdown, so a tap on ll_place knows whether to open or close it.
	 */
	boolean isListOpen;
	/**
	 * Open state of the phone-prefix dropdown, used the same way for ll_phone1.
	 */
	boolean isPhoneListOpen;
	LinearLayout ll_back;
	LinearLayout ll_place;
	LinearLayout ll_edit;
	TextView tv_name;
	TextView tv_email;
	LinearLayout ll_v;
	private NonMemberLoginPro nonMemberLoginPro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editinfo);

		// Without a BTManager instance the screen returns to the intro and finishes; the return
		// stops init and the network request from running.
		if(BTManager.getInstance()==null){
			Define.gotoIntro(this);
			finish();
			return;
		}

		userPref = new UserPref(getApplicationContext());
		// Fills userInfo from preferences; the form is not filled from it until the region list
		// arrives.
		userPref.getUserInfo(userInfo);

		init();
		runGetCountryCode();

		// The adapter is built on nationalCodePro.nationalItems, the list the region request
		// fills; onWebResult refreshes it with notifyDataSetChanged.
		adapter = new PlaceAdapter(this, R.layout.item_list, nationalCodePro.nationalItems, new PlaceAdapter.PlaceClickListener() {
			@Override
			public void clickedplace(String place, String nation_code_) {
				// Picking a region closes the dropdown and stores its code, which runReg later
				// sends.
				nationSet(false);
				tv_place.setText(place);
				nation_code=nation_code_;
			}
		});
		lv_place.setAdapter(adapter);
		phoneAdapter = new PhoneAdapter(this, R.layout.item_phone, new PhoneAdapter.PhoneClickListener() {
			@Override
			public void clickedphone(String phone) {
				// The picked prefix goes into tv_phone1, which runReg reads as the first part of
				// the phone number.
				tv_phone1.setText(phone);
				phoneSet(false);
			}
		});
		lv_phone.setAdapter(phoneAdapter);


	}

	/**
	 * Runs only after the region list loads successfully, so the stored region code can be turned
	 * into a display name.
	 */
	private void setData(){
		nation_code = userInfo.mem_national;

		tv_name.setText(Html.fromHtml(String.format(getResources().getString(R.string.edit_nic),userInfo.mem_nickname)));
		et_name.setText(userInfo.mem_name);
		tv_email.setText(userInfo.mem_id);
		// The stored phone number is split at 3 and 7. For example, "01012345678" gives "010",
		// "1234" and "5678", while "0101234" gives "010", "1234" and "".
		tv_phone1.setText(stringCut(userInfo.mem_hphoneno,0,3));
		et_phone2.setText(stringCut(userInfo.mem_hphoneno,3,7));
		et_phone3.setText(stringCut(userInfo.mem_hphoneno,7,11));

		// If no item's NCode matches, tv_place keeps whatever text it had.
		for(int i=0; i<nationalCodePro.nationalItems.size(); i++){
			if(userInfo.mem_national.equals(nationalCodePro.nationalItems.get(i).NCode)){
				tv_place.setText(nationalCodePro.nationalItems.get(i).NName);

				break;
			}
		}

		try{
			age = userInfo.mem_age;
			if(age.isEmpty())
				age = "20";
			// "30" gives index 30/10 - 2 = 1, which is btn_age2. A value such as "70" (index 5), a
			// non-number or null throws. The catch then resets age to "20", and the buttons keep
			// the highlight set in init.
			setAge(btnAges.get(Integer.parseInt(age) / 10 - 2));
		}catch (Exception e){
			e.printStackTrace();
			age = "20";
		}


		// Any value other than "2", including empty or null, shows male.
		setGender(!"2".equals(userInfo.mem_sex));
		// "1" means on. runReg writes "1" or "2" back from the activated state.
		iv_check1.setActivated("1".equals(userInfo.mem_okmail));
		iv_check2.setActivated("1".equals(userInfo.mem_oksms));
		iv_check3.setActivated("1".equals(userInfo.mem_push));

	}

	/**
	 * Returns s from index a up to b, with b clamped to the string's length. A start past the end
	 * yields "", and a start equal to the length also yields "" through substring(len, len).
	 */
	private String stringCut(String s, int a, int b) {
		int len = s.length();

		if(a > len)
			return "";

		if(len > b)
			len = b;

		return s.substring(a,len);
	}

	public void init() {
		ll_back= findViewById(R.id.ll_back);
		ll_v= findViewById(R.id.ll_dropdown);
		ll_back.setOnClickListener(this);
		lv_phone= findViewById(R.id.lv_phone);
		tv_name=findViewById(R.id.tv_name);
		et_name=findViewById(R.id.et_name);
		// Any change reveals the save bar. The activated state marks the field as non-empty.
		et_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				ll_edit.setVisibility(View.VISIBLE);
				if(et_name.getText().length()!=0){
					et_name.setActivated(true);
				}else{
					et_name.setActivated(false);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		tv_email= findViewById(R.id.tv_email);
		tv_phone1 =(TextView) findViewById(R.id.tv_phone1);
		ll_phone1=findViewById(R.id.ll_phone1);
		ll_phone1.setOnClickListener(this);
		tv_place=(TextView)findViewById(R.id.tv_place);
		tv_place.setOnClickListener(this);
		iv_v=findViewById(R.id.iv_dropdown);
		iv_v2=findViewById(R.id.iv_v2);
		et_phone2=findViewById(R.id.et_phone2);
		et_phone2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				ll_edit.setVisibility(View.VISIBLE);
				// A full four-digit middle part moves focus on to the last field.
				if(et_phone2.getText().length()==4){
					et_phone3.requestFocus();
				}
				if(et_phone2.getText().length()!=0){
					et_phone2.setActivated(true);
				}else{
					et_phone2.setActivated(false);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		et_phone3=findViewById(R.id.et_phone3);
		et_phone3.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				ll_edit.setVisibility(View.VISIBLE);
				// A full four-digit last part drops focus and hides the soft keyboard.
				if(et_phone3.getText().length()==4){
					et_phone3.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_phone3.getWindowToken(), 0);
				}
				if(et_phone3.getText().length()!=0){
					et_phone3.setActivated(true);
				}else{
					et_phone3.setActivated(false);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		btn_male = (Button) findViewById(R.id.btn_male);
		btn_male.setOnClickListener(this);
		btn_female = (Button) findViewById(R.id.btn_female);
		btn_female.setOnClickListener(this);

		btn_delete= findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);

		btn_logout= findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);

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

		ll_edit= findViewById(R.id.ll_edit);
		ll_edit.setOnClickListener(this);
		// The save bar stays hidden until the user changes something.
		ll_edit.setVisibility(View.GONE);

		ll_place= findViewById(R.id.ll_place);
		ll_place.setOnClickListener(this);

		lv_place=(ListView) findViewById(R.id.lv_place);

		ll_ad1= findViewById(R.id.ll_ad1);
		ll_ad1.setOnClickListener(this);
		ll_ad2= findViewById(R.id.ll_ad2);
		ll_ad2.setOnClickListener(this);
		ll_ad3= findViewById(R.id.ll_ad3);
		ll_ad3.setOnClickListener(this);

		iv_check1=findViewById(R.id.iv_check1);
		iv_check2=findViewById(R.id.iv_check2);
		iv_check3=findViewById(R.id.iv_check3);


		// Must match the order the index in setData assumes.
		btnAges.add(btn_age1);
		btnAges.add(btn_age2);
		btnAges.add(btn_age3);
		btnAges.add(btn_age4);
		btnAges.add(btn_age5);
		// These are default selections. setData() later sets the age and gender from the stored profile.
		setGender(true);
		setAge(btn_age1);


	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Sizes the phone dropdown to the width of ll_phone1. The width is read here because views
		// only have their measured size once laid out.
		int width_ll= ll_phone1.getWidth();
		ViewGroup.LayoutParams layoutParams = lv_phone.getLayoutParams();
		layoutParams.width=width_ll;
		lv_phone.setLayoutParams(layoutParams);
	}

	/**
	 * The activated state of btn_male is what runReg reads as the gender.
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
	 * Compares by reference; passing a button that is not in btnAges deactivates them all.
	 */
	public void setAge(Button btn) {
		for (Button b : btnAges) {
			if (b == btn) {
				b.setActivated(true);
				b.setTextColor(getResources().getColor(R.color.white));
			} else {
				b.setActivated(false);
				b.setTextColor(getResources().getColor(R.color.gray));
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Views are matched by identity against the fields set in init.
		if(view==ll_back){
			finish();
		}
		else if (view == ll_phone1 ) {
			ll_edit.setVisibility(View.VISIBLE);
			// Opening one dropdown always closes the other, so at most one list is visible.
			nationSet(false);
			if(isPhoneListOpen)
				phoneSet(false);
			else
				phoneSet(true);

		}
		else if (view == ll_place) {
			ll_edit.setVisibility(View.VISIBLE);
			phoneSet(false);
			if(isListOpen)
				nationSet(false);
			else
				nationSet(true);

		} else if (view == ll_ad1) {
			ll_edit.setVisibility(View.VISIBLE);
			iv_check1.setActivated(!iv_check1.isActivated());
		} else if (view == ll_ad2) {
			ll_edit.setVisibility(View.VISIBLE);
			iv_check2.setActivated(!iv_check2.isActivated());

		} else if (view == ll_ad3) {
			ll_edit.setVisibility(View.VISIBLE);
			iv_check3.setActivated(!iv_check3.isActivated());
		} else if (view == btn_male) {
			ll_edit.setVisibility(View.VISIBLE);
			setGender(true);
		} else if (view == btn_female) {
			ll_edit.setVisibility(View.VISIBLE);
			setGender(false);
		} else if (view == btn_age1) {
			ll_edit.setVisibility(View.VISIBLE);
			setAge(btn_age1);
			// The stored string must agree with the button's position, or setData will highlight a
			// different button on the next load.
			age = "20";
		} else if (view == btn_age2) {
			ll_edit.setVisibility(View.VISIBLE);
			setAge(btn_age2);
			age = "30";
		} else if (view == btn_age3) {
			ll_edit.setVisibility(View.VISIBLE);
			setAge(btn_age3);
			age = "40";
		} else if (view == btn_age4) {
			ll_edit.setVisibility(View.VISIBLE);
			setAge(btn_age4);
			age = "50";
		} else if (view == btn_age5) {
			ll_edit.setVisibility(View.VISIBLE);
			setAge(btn_age5);
			age = "60";
		
		} else if (view == btn_delete) {
			SimpleDialog dialog = new SimpleDialog(this);
			dialog.setMessage(R.string.leave);
			dialog.setPositiveButton(R.string.leave_txt, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Sends the stored "ltk" value. The result arrives in onWebResult as
					// accountDel.
					accountDelPro = new AccountDelPro();
					accountDelPro.postJson(EditInfoActivity.this,userPref.getString("ltk"), EditInfoActivity.this);
				}
			});
			dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog.show();
		} else if (view == btn_logout) {
			SimpleDialog dialog = new SimpleDialog(this);
			dialog.setMessage(R.string.logout);
			dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					logoutPro = new LogoutPro();
					// The result arrives in onWebResult as logout, which is handled the same way
					// as account deletion.
					logoutPro.postJson(EditInfoActivity.this, userPref.getString("ltk"), EditInfoActivity.this);
				}
			});
			dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog.show();
		} else if (view == ll_edit) {
			// Saving happens only from the save bar; leaving with ll_back discards edits.
			runReg();
		}
	}
	/**
	 * Updates isListOpen together with the visuals so the next tap toggles correctly.
	 */
	public void nationSet(boolean isOpen){
		isListOpen =isOpen;
		if(isOpen){
			tv_place.setBackgroundColor(getResources().getColor(R.color.main_1));
			ll_place.setBackground(getResources().getDrawable(R.drawable.editbox_yellow));
			iv_v.setBackground(getResources().getDrawable(R.drawable.select_arr_up_s));
			lv_place.setVisibility(View.VISIBLE);
			ll_v.setBackgroundColor(getResources().getColor(R.color.main_1));
		}else{
			lv_place.setVisibility(View.GONE);
			ll_place.setBackground(getResources().getDrawable(R.drawable.editbox));
			tv_place.setBackgroundColor(Color.TRANSPARENT);
			ll_v.setBackgroundColor(getResources().getColor(R.color.transparent));
			iv_v.setBackground(getResources().getDrawable(R.drawable.select_arr_down_s));
		}
	}
	/**
	 * The closed state restores the editbox drawable that the open state replaced with a flat
	 * colour.
	 */
	public void phoneSet(boolean isOpen){
		isPhoneListOpen =isOpen;
		if(isOpen){
			ll_phone1.setBackgroundColor(getResources().getColor(R.color.main_1));

			iv_v2.setBackground(getResources().getDrawable(R.drawable.select_arr_up_s));
			lv_phone.setVisibility(View.VISIBLE);
		}else{
			ll_phone1.setBackground(getResources().getDrawable(R.drawable.editbox));
			iv_v2.setBackground(getResources().getDrawable(R.drawable.select_arr_down_s));
			lv_phone.setVisibility(View.GONE);
		}
	}

	/**
	 * The reply, success or failure, is handled in onWebResult under nationalCode.
	 */
	private void runGetCountryCode() {
		if(nationalCodePro==null)
			nationalCodePro = new NationalCodePro();
		nationalCodePro.postJson(this, this);
	}

	/**
	 * The AccountPro instance is created once and reused for later saves.
	 */
	private void runReg(){
		if(accountPro==null)
			accountPro=new AccountPro(CmdEnum.accountEdit);

		// The three parts are joined with no separator, so empty fields simply make the number
		// shorter.
		userInfo.mem_hphoneno= tv_phone1.getText().toString()+et_phone2.getText().toString()+et_phone3.getText().toString();
		userInfo.mem_name=et_name.getText().toString();
		// Gender and the three consents use "1" for selected and "2" otherwise.
		userInfo.mem_sex= btn_male.isActivated()?"1":"2";
		userInfo.mem_national=nation_code;
		userInfo.mem_age=age;
		userInfo.mem_okmail= iv_check1.isActivated()?"1":"2";
		userInfo.mem_oksms= iv_check2.isActivated()?"1":"2";
		userInfo.mem_push= iv_check3.isActivated()?"1":"2";
		accountPro.postJson(this, userInfo, this);
	}

	private void runNonMemberLogin(){
		if(nonMemberLoginPro==null)
			nonMemberLoginPro = new NonMemberLoginPro();
		// Identifies the device by the stored UUID and the Firebase instance token.
		nonMemberLoginPro.postJson(this,  userPref.getUUID(), FirebaseInstanceId.getInstance().getToken(), this);
	}
	@Override
	public void onWebResult(CmdEnum cmd, WebError result, String msg) {
		switch (result){
			case SUCCESS:
				switch (cmd){
					case nationalCode:
						adapter.notifyDataSetChanged();
						// notifyDataSetChanged runs first so the dropdown shows the regions, then
						// setData fills the form.
						setData();

						break;
					case accountEdit:
						// The local profile is updated only after the server accepts the edit,
						// then the screen closes.
						userPref.setAccountInfo(userInfo);
						finish();
						break;
					case accountDel:
						// Both account deletion and logout clear the local login and fall back to
						// a non-member session.
						userPref.logOut();
						runNonMemberLogin();
						break;
					case logout:
						userPref.logOut();
						runNonMemberLogin();
						break;
					case nonMemberLogin:
						// An app_version of "0" skips the version check.
						if(!nonMemberLoginPro.app_version.equals("0")){
							VersionCheck.check(this,nonMemberLoginPro.app_version);
						}
						// If VersionCheck set versionChecked, navigation is skipped and this
						// screen stays open.
						if(!VersionCheck.versionChecked){
							userPref.setLoginInfo(nonMemberLoginPro.userInfo, false);
							Intent i = new Intent(this, MainActivity.class);
							// CLEAR_TASK together with NEW_TASK empties the back stack, so the
							// user cannot return to the edit screen.
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
							finish();
						}
						break;
				}

				break;
			default:

				// No dialog is shown once the activity is finishing.
				if(!isFinishing()){
					SimpleDialog dialog = new SimpleDialog(this);
					dialog.setMessage(msg);
					switch (cmd) {
						// Without the region list the form cannot be filled, so dismissing this
						// error closes the screen. Other failures leave it open.
						case nationalCode:
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
										finish();
								}
							});
							break;
					}
					dialog.show();
				}

				break;
		}
	}
}

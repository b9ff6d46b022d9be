/*
 * Screen that fetches a share text from the server and lets the user send it to another app.
 * onCreate wires the back area and the share button, then getCode posts a friendCode request. On
 * success, onWebResult stores FriendCodePro.mem_friend in ment. The share button wraps ment in an
 * ACTION_SEND text/plain intent and shows it through a chooser. A failed request shows the server
 * message, and dismissing that dialog closes the screen.
 */
package com.priterel.cubebox.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.priterel.cubebox.Dialog.SimpleDialog;
import com.priterel.cubebox.R;
import com.priterel.cubebox.bt.BTManager;
import com.priterel.cubebox.service.Define;
import com.priterel.cubebox.service.UserPref;
import com.priterel.cubebox.web.CmdEnum;
import com.priterel.cubebox.web.FriendCodePro;
import com.priterel.cubebox.web.ResultListener;
import com.priterel.cubebox.web.WebError;

/**
 * 친구 동료
 */
public class FriendActivity extends AppCompatActivity implements View.OnClickListener, ResultListener {

    LinearLayout ll_back;
    Button btn_friend;

    FriendCodePro friendCodePro;

    String ment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);
        // With no BTManager instance the user goes to the intro, and the return skips init and the
        // code request.
        if( BTManager.getInstance() == null ) {
            Define.gotoIntro(this);
            finish();
            return;
        }
        init();
        getCode();
    }

    public void init() {
        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        btn_friend = (Button)findViewById(R.id.btn_friend);
        btn_friend.setOnClickListener(this);
    }

    public void getCode() {
        UserPref userPref = new UserPref(getApplicationContext());
        // The FriendCodePro is made on the first call and reused if getCode runs again.
        if (friendCodePro == null)
            friendCodePro = new FriendCodePro();
        friendCodePro.postJson(this, userPref.getString("ltk"), this);
    }

    @Override
    public void onClick(View v) {
        if(v == ll_back){
            finish();
        }
        else if (v == btn_friend) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // ment is null until a friendCode request succeeds, after which it holds the last
            // mem_friend value received.
            intent.putExtra(Intent.EXTRA_TEXT, ment);
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.friend_title)));
        }
    }

    @Override
    public void onWebResult(CmdEnum cmdEnum, WebError webError, String msg) {
        switch (webError) {
            case SUCCESS:
                switch (cmdEnum) {
                    case friendCode:
                        // Only the friendCode command fills ment; a success for any other command
                        // leaves it unchanged.
                        ment = friendCodePro.mem_friend;
                        break;
                }
                break;
            default:
                if(!isFinishing()) {
                    SimpleDialog simpleDialog = new SimpleDialog(this);
                    simpleDialog.setMessage(msg);
                    // Dismissing the error dialog finishes the activity, so a failed fetch always
                    // ends this screen once the message is closed.
                    simpleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    simpleDialog.show();
                }
                break;
        }
    }
}

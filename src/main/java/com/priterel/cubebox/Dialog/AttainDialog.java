/*
 * Shows a title-less dialog on a transparent window with a gift area and a cancel button. Tapping
 * the gift area calls the listener given to setGiftButton, if any, with which 0 and then
 * dismisses; cancel only dismisses.
 */
package com.priterel.cubebox.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.priterel.cubebox.R;

public class AttainDialog extends Dialog implements View.OnClickListener {

    private Context mContext = null;

    private Button btn_cancel;
    private RelativeLayout rl_gift;

    private DialogInterface.OnClickListener mGift = null;

    public AttainDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_attain);
        initResource();
    }

    private void initResource(){
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        rl_gift = (RelativeLayout)findViewById(R.id.rl_gift);

        btn_cancel.setOnClickListener(this);
        rl_gift.setOnClickListener(this);
    }

    /**
     * May be set any time before the tap; left null, a gift tap only closes the dialog.
     */
    public void setGiftButton(DialogInterface.OnClickListener listener){
        mGift = listener;
    }

    @Override
    public void onClick(View view) {
        if(view == rl_gift){
            if(mGift != null){
                // The listener runs before dismiss, while the dialog is still showing, and always
                // receives 0 as which.
                mGift.onClick(this, 0);
            }
            dismiss();
        } else if(view == btn_cancel){
            dismiss();
        }
    }
}

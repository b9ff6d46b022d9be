/*
 * Shows one of five content pages, each made of three HTML-formatted texts and an image, in a
 * title-less dialog closed by its close area. The four arrays are parallel: setContents(idx) takes
 * entry idx from each, so all must keep the same length and order.
 */
package com.priterel.cubebox.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.priterel.cubebox.R;

public class ContentsDialog extends Dialog implements View.OnClickListener {

    TextView tv_01, tv_02, tv_03;
    ImageView iv_contents;

    /**
     * Index 0 to 4 of each array belongs to the same page; info1.length is the bound setContents
     * checks.
     */
    int[] info1 = {
            R.string.contents_1_1,
            R.string.contents_2_1,
            R.string.contents_3_1,
            R.string.contents_4_1,
            R.string.contents_5_1
    };

    int[] info2 = {
            R.string.contents_1_2,
            R.string.contents_2_2,
            R.string.contents_3_2,
            R.string.contents_4_2,
            R.string.contents_5_2
    };

    int[] info3 = {
            R.string.contents_1_3,
            R.string.contents_2_3,
            R.string.contents_3_3,
            R.string.contents_4_3,
            R.string.contents_5_3
    };

    int[] info_img = {
            R.drawable.contents_img01,
            R.drawable.contents_img02,
            R.drawable.contents_img03,
            R.drawable.contents_img04,
            R.drawable.contents_img05
    };

    public ContentsDialog(@NonNull Context context) {
        super(context);
        initResource();
    }

    public ContentsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initResource();
    }

    /**
     * requestWindowFeature is called before setContentView, as Android requires; both constructors
     * share this setup.
     */
    private void initResource(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_contents);
        tv_01 = (TextView)findViewById(R.id.tv_01);
        tv_02 = (TextView)findViewById(R.id.tv_02);
        tv_03 = (TextView)findViewById(R.id.tv_03);
        iv_contents = (ImageView)findViewById(R.id.iv_contents);
        findViewById(R.id.ll_close).setOnClickListener(this);
    }

    public void setContents(int idx){
        // An index outside 0..4 is ignored, and the views keep whatever they showed before.
        if( idx  < 0 || idx >= info1.length )
            return;

        // For example, setContents(2) shows contents_3_1, contents_3_2 and contents_3_3 as HTML
        // and sets contents_img03 as the image's background.
        tv_01.setText(Html.fromHtml(getContext().getString(info1[idx])));
        tv_02.setText(Html.fromHtml(getContext().getString(info2[idx])));
        tv_03.setText(Html.fromHtml(getContext().getString(info3[idx])));
        iv_contents.setBackgroundResource(info_img[idx]);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.ll_close)
            dismiss();
    }
}

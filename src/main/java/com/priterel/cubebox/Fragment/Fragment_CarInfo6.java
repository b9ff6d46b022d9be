/*
 * Collects the car's license plate text and links to three web pages opened in WebActivity. Every
 * text change copies the field into the static carnumb and reports it to the static onCarNumb
 * callback. create stores the context, handler, callback and starting plate text in static fields;
 * onCreateView puts that starting text back into the field when it is not empty. The three labels
 * are underlined through HTML, and each opens its own URL from Define.
 */
package com.priterel.cubebox.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.priterel.cubebox.Activity.WebActivity;
import com.priterel.cubebox.R;
import com.priterel.cubebox.service.Define;

//번호판입력받기
public class Fragment_CarInfo6 extends Fragment {

    private int mPageNumber;

    @SuppressLint("StaticFieldLeak")
    public static Context mContext;
    public static Handler handler;
    EditText et_car_numb;

    Intent mIntent;
    /**
     * Shared by all instances: create sets it and the watcher updates it on every change;
     * onCreateView calls equals on it, so it must not be null when the view is built.
     */
    static String carnumb;
    public static onCarNumb carNumb;
    TextView tv_01, tv_02, tv_03;

    public static Fragment_CarInfo6 create(int pageNumber, Context context, Handler h, onCarNumb c, String numb) {
        mContext = context;
        handler = h;
        carNumb = c;
        carnumb = numb;
        Fragment_CarInfo6 fragment = new Fragment_CarInfo6();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    String tempPictuePath_1;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_carinfo6, container, false);

        et_car_numb = (EditText)rootView.findViewById(R.id.et_car_numb);
        et_car_numb.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Reads the field rather than charSequence; both hold the text after the change.
                carnumb = et_car_numb.getText().toString();
                carNumb.car(carnumb);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // The watcher is added before this setText, so restoring a saved number also reports it to
        // carNumb once.
        if(!carnumb.equals("")) {
            et_car_numb.setText(carnumb);
        }

        tv_01 = rootView.findViewById(R.id.tv_01);
        // Wraps the label's layout text in u tags so Html.fromHtml returns it underlined; any
        // markup characters in that text are parsed as HTML too.
        tv_01.setText(Html.fromHtml("<u>"+tv_01.getText().toString()+"</u>"));

        tv_02 = rootView.findViewById(R.id.tv_02);
        tv_02.setText(Html.fromHtml("<u>"+tv_02.getText().toString()+"</u>"));

        tv_03 = rootView.findViewById(R.id.tv_03);
        tv_03.setText(Html.fromHtml("<u>"+tv_03.getText().toString()+"</u>"));

        tv_01.setOnClickListener(clickListener);
        tv_02.setOnClickListener(clickListener);
        tv_03.setOnClickListener(clickListener);
        return rootView;
    }

    /**
     * Sends the page address in the url extra; startActivity needs the fragment to be attached to
     * its host.
     */
    public void openWeb(String s) {
        Intent i_web = new Intent(mContext, WebActivity.class);
        i_web.putExtra("url", s);
        startActivity(i_web);
    }

    public interface onCarNumb {
        void car(String numb);
    }

    public View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            // Views are matched by identity against the three labels found in onCreateView.
            if( view == tv_01 ) {
                openWeb(Define.URL_TERMS);
            } else if( view == tv_02 ) {
                openWeb(Define.URL_PRIVACY);
            } else if( view == tv_03 ) {
                openWeb(Define.URL_AGREE);
            }
        }
    };
}

/*
 * Lets the user edit a signature passed in through the "sign" extra and hands the edited text back
 * to the caller. The incoming text is pre-filled with the cursor at its end unless it is null or
 * the placeholder "请输入". A text watcher keeps an "n/30" counter current as the user types. Every
 * touch first passes through dispatchTouchEvent, which asks AppUtil to hide the keyboard. Saving
 * shows a dialog, and two seconds later a Timer puts the text in the "signature" extra, sets
 * RESULT_OK and finishes.
 */
package com.example.lianpaienglish.Activity.My;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.personalized_signature_activity)
public class PersonalizedSignatureActivity extends Activity implements View.OnClickListener{
    private Gson mGson;
    private Activity mActivity;
    @ViewInject(R.id.ll_signature_back)
    private LinearLayout ll_signature_back;
    @ViewInject(R.id.ed_signature)
    private EditText ed_signature;
    @ViewInject(R.id.tv_signature_number)
    private TextView tv_signature_number;
    @ViewInject(R.id.button_signature_save)
    private Button button_signature_save;
    private AlertDialog dialog;
    /**
     * Incoming signature from the "sign" extra; null when the caller supplied none.
     */
    private String sign="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        Intent intent=getIntent();
        sign=intent.getStringExtra("sign");
        initview();
    }

    private void initview() {
        ll_signature_back.setOnClickListener(this);
        button_signature_save.setOnClickListener(this);
        // null and the placeholder "请输入" (please enter) both count as no signature, leaving the
        // field empty and the counter as laid out; e.g. "hello" fills the field, puts the cursor
        // at 5 and shows "5/30".
        if (sign!=null&&!sign.equals("请输入")){
           ed_signature.setText(sign);
           ed_signature.setSelection(sign.length());
            // Set by hand because the watcher is attached only after this block, so the setText
            // above does not trigger it.
            tv_signature_number.setText(sign.length()+"/30");
        }
        ed_signature.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts the Editable's length in UTF-16 units after every edit, so each emoji
                // built from a surrogate pair adds 2.
                tv_signature_number.setText(s.length()+"/30");
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on ACTION_DOWN, once per gesture, and always passes the event on to super so
        // the touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();
            AppUtil.hideKeyboard(ev, v, mActivity);
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ll_signature_back) {
            finish();
        } else if (i == R.id.button_signature_save) {
            ShowSaveDialog();
        }
    }

    /**
     * The dialog cannot be closed by an outside tap. The result text is read when the timer fires
     * 2000 ms later, not when save is pressed, and the Timer cancels itself after finishing the
     * activity.
     */
    private void ShowSaveDialog() {
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.save_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background leaves only the save_dialog layout's own drawing
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//背景透明
        dialog.show();
        Timer t=new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                Intent intent=new Intent();
                // The result key is "signature", not the incoming "sign", so callers must read
                // that key from the RESULT_OK intent.
                intent.putExtra("signature",ed_signature.getText().toString());
                setResult(RESULT_OK,intent);
                finish();
                t.cancel();
            }
        },2000);
    }
}

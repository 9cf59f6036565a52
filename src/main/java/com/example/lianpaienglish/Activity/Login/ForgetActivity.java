/*
 * Runs a password reset screen as a chain of three asynchronous POST requests. The send-code
 * button checks the phone number and asks for a code; a status 200 reply starts a 60 second
 * countdown on that button. The submit button checks the phone number, that both passwords match
 * and the AppUtil.isinclude rule, then posts the code for checking. Only a status 200 reply to
 * that check triggers the password change, and only a status 200 reply to the change closes the
 * screen. Any other status shows the server's msg text as a toast.
 */
package com.example.lianpaienglish.Activity.Login;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.lianpaienglish.Modle.NoDataModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The xUtils annotation supplies the layout, but the views are bound only by the inject call in
 * onCreate.
 */
@ContentView(R.layout.forget_activity)//返回键 手机号 密码 密码 验证码
public class ForgetActivity extends Activity implements View.OnClickListener{

    private Activity mActivity;
    private Gson mGson;

    @ViewInject(R.id.iv_back_forget)
    private ImageView iv_back_forget;

    @ViewInject(R.id.ed_forget_phone)
    private EditText ed_forget_phone;

    @ViewInject(R.id.ed_forget_password_one)
    private EditText ed_forget_password_one;

    @ViewInject(R.id.ed_forget_password_two)
    private EditText ed_forget_password_two;

    @ViewInject(R.id.ed_forget_code)
    private EditText ed_forget_code;

    @ViewInject(R.id.button_forget)
    private Button button_forget;

    @ViewInject(R.id.button_forget_send_code)
    private Button button_forget_send_code;


    /**
     * Filled from the success reply of the password change.
     */
    private NoDataModle NDM;

    /**
     * Replaced by a new timer each time a code request succeeds.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before initview, because the @ViewInject fields stay null until injection binds
        // them and the listener calls would then fail.
        x.view().inject(this);
        mActivity = this;

        mGson = new Gson();

        AppUtil.fullScreen(mActivity);

        AppUtil.setNativeLightStatusBar(mActivity,true);

        initview();

    }

    private void initview(){

        iv_back_forget.setOnClickListener(this);
        button_forget_send_code.setOnClickListener(this);
        button_forget.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Branches on the view id; all three listeners set in initview lead here.
        switch (v.getId()){
            case R.id.iv_back_forget:
                finish();
                break;
            case R.id.button_forget_send_code:
                // Nothing is sent unless the phone passes Utils.isPhone; the value from
                // AppUtil.getMac goes in the request's ip field.
                if (Utils.isPhone(ed_forget_phone.getText().toString())){
                    GetMessage(ed_forget_phone.getText().toString(), AppUtil.getMac());
                }else {
                    AppUtil.myToast("请输入正确的手机号");
                }
                break;
            case R.id.button_forget:
                if (Utils.isPhone(ed_forget_phone.getText().toString())){
                    // Checks run in order (phone, match, isinclude), so only the first failing
                    // rule is reported.
                    if (ed_forget_password_one.getText().toString().equals(ed_forget_password_two.getText().toString())){
                        if (AppUtil.isinclude(ed_forget_password_one.getText().toString())){
                            // The password change is not called here; it runs only from
                            // CheckMessage's success callback.
                            CheckMessage(ed_forget_phone.getText().toString(),ed_forget_code.getText().toString());
                        }else {
                            AppUtil.myToast("密码必须包含数字和英文");
                        }
                    }else {
                        AppUtil.myToast("两次输入密码不一致");
                    }
                }else {
                    AppUtil.myToast("请输入正确的手机号");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called only after the code check returns 200, so this request is sent without the code.
     */
    private void Changepwd(String phone,String newpwd,String newpwd_again){


        //type 0无旧密码 1有旧密码 old_pwd 有旧密码的输入 newpwd-新密码 newpwd_again重复密码

        RequestParams params = new RequestParams("https://service.example/user/changePwd");
        params.addBodyParameter("phone",phone);
        // Per the note above, type 0 means no old password, which is why old_pwd is sent empty.
        params.addBodyParameter("type","0");
        params.addBodyParameter("old_pwd","");
        params.addBodyParameter("newpwd",newpwd);
        params.addBodyParameter("newpwd_again",newpwd_again);

        // The callbacks run on the main thread in xUtils, so toasts and finish can be called
        // directly.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("修改密码"+result);
                try {
                    JSONObject object = new JSONObject(result);
                    // getInt and getString throw JSONException when a key is missing; the catch
                    // then only prints the trace, and the user sees no message.
                    int status = object.getInt("status");
                    if (200 == status){
                        NDM = mGson.fromJson(result,new TypeToken<NoDataModle>() {
                        }.getType());
                        AppUtil.myToast("修改成功");
                        // Closing the activity is the only sign of success besides the toast.
                        finish();
                    }else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only logged, and no toast is shown.
                LOG.E("修改密码错误"+ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("修改密码");
            }
        });
    }
    /**
     * The countdown starts only after a status 200 reply, so a rejected request leaves the button
     * enabled for another try.
     */
    private void GetMessage(String phone,String ip){
        //忘记密码
        // phone，ip
        RequestParams params = new RequestParams("https://service.example/sms/getMessageByForget");
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("ip",ip);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("忘记密码"+result);
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    if (200 == status){
                        stratsendcode();
                    }else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("忘记密码错误"+ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("忘记密码");
            }
        });

    }

    private void CheckMessage(String phone,String code){

        //检测验证码是否有效
        //：phone，yzm

        RequestParams params = new RequestParams("https://service.example/sms/checkMessageInfo");
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("yzm",code);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CheckMessage"+result);
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    if (200 == status){
                        // The phone and passwords are read from the fields again when the reply
                        // arrives, not taken from the values checked at click time.
                        Changepwd(ed_forget_phone.getText().toString(),ed_forget_password_one.getText().toString(),ed_forget_password_two.getText().toString());
                    }else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("CheckMessage错误"+ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("CheckMessage");
            }
        });
    }

    //发送验证码倒计时
    private void stratsendcode(){
        // A 60,000 ms run with a 1,000 ms tick interval gives about sixty onTick calls before
        // onFinish.
        timer =new CountDownTimer(60 * 1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, so 59,400 ms left shows "59S".
                button_forget_send_code.setText("重新发送("+millisUntilFinished/1000+"S)");
                // The button is first disabled at the first tick, which CountDownTimer fires as
                // soon as start runs, so it cannot be pressed again during the countdown.
                button_forget_send_code.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // Restores the original label and enables the button so a new code can be
                // requested.
                button_forget_send_code.setText("获取验证码");
                button_forget_send_code.setEnabled(true);
            }
        };
        timer.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the press (ACTION_DOWN) calls hideKeyboard; moves and releases are passed through
        // unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppUtil.hideKeyboard(ev, getCurrentFocus(), mActivity);//收起键盘
        }
        // Passing the event to super keeps normal touch handling, so taps still reach the buttons
        // after the keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }
}

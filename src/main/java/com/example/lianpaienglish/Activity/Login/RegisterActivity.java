/*
 * Collects a phone number, password and SMS code, checks them on the device, and registers the
 * user with a remote API through xUtils HTTP posts. Tapping the send-code button posts the phone
 * number to an SMS endpoint. On status 200 it starts a 60-second countdown that relabels and
 * disables that button. Tapping register runs the agreement, phone and password checks, then calls
 * CheckMessage. CheckMessage picks one of two register endpoints depending on whether a non-empty
 * "cus_id" is stored in SharedPreferencesUtils. On success, either register call stores "register"
 * as "1" and finishes the activity, and each call re-enables the register button when its request
 * ends.
 */
package com.example.lianpaienglish.Activity.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lianpaienglish.Activity.My.AgreementActivity;
import com.example.lianpaienglish.Modle.RegisterModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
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

@ContentView(R.layout.register_activity)
public class RegisterActivity extends Activity implements View.OnClickListener {
    @ViewInject(R.id.ed_register_code)
    private EditText ed_register_code;
    @ViewInject(R.id.ed_register_password)
    private EditText ed_register_password;
    @ViewInject(R.id.ed_register_phone)
    private EditText ed_register_phone;
    @ViewInject(R.id.button_register)
    private Button button_register;
    @ViewInject(R.id.button_register_send_code)
    private Button button_register_send_code;
    @ViewInject(R.id.tv_register_to_login)
    private TextView tv_register_to_login;
    @ViewInject(R.id.tv_register_agreement)
    private TextView tv_register_agreement;
    @ViewInject(R.id.ck_register_agreement_linear)
    private LinearLayout ck_register_agreement_linear;
    @ViewInject(R.id.ck_register_agreement)
    private CheckBox ck_register_agreement;

    /**
     * Created only in stratsendcode, after an SMS request succeeds. Each such success builds and
     * starts a new timer.
     */
    private CountDownTimer timer;
    private Activity mActivity;
    private Gson mGson;
    private RegisterModle RM;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initview(), because initview attaches listeners to the fields this call
        // injects.
        x.view().inject(this);
        mActivity=this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity,true);
        initview();


    }

    private void initview() {
        button_register_send_code.setOnClickListener(this);
        button_register.setOnClickListener(this);
        tv_register_to_login.setOnClickListener(this);
        tv_register_agreement.setOnClickListener(this);
        // The listener goes on the LinearLayout row around the CheckBox, and onClick flips the
        // box's checked state for it.
        ck_register_agreement_linear.setOnClickListener(this);

    }

    /**
     * Dispatches by view id. In the register case, each failed check shows its own toast and
     * breaks out, so a check runs only when every earlier one has passed.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_register:   //注册按钮
                // The agreement box is checked before any input is validated, so an unchecked box
                // hides every other error message.
                if (!ck_register_agreement.isChecked()){
                    AppUtil.myToast("请阅读并勾选协议");
                    break;
                }else {

                // Checks run in this order: phone format through Utils.isPhone, then a length of
                // at least 6, then AppUtil.isinclude, whose failure toast asks for letters and
                // digits. For example, "abc12" has length 5, so it stops at the length toast
                // before isinclude is reached.
                if (Utils.isPhone(ed_register_phone.getText().toString())){
                    if (ed_register_password.getText().length()>=6){
                        if (AppUtil.isinclude(ed_register_password.getText().toString())){
                            // Reached only when all three checks pass. The request is chosen and
                            // sent inside CheckMessage.
                            CheckMessage(ed_register_phone.getText().toString(),ed_register_code.getText().toString());
                        }else {
                            AppUtil.myToast("密码必须包含英文和数字");
                            break;
                        }
                    }else {
                        AppUtil.myToast("长度不得小于6位数");
                        break;
                    }

                }else {
                    AppUtil.myToast("请输入正确的手机号");
                    break;

                    }}
                break;
            case R.id.button_register_send_code://发送验证码
                if (Utils.isPhone(ed_register_phone.getText().toString())){
                    // The button shows the idle label "获取验证码" only when no countdown is running,
                    // because stratsendcode's onTick replaces it and onFinish restores it. Taps
                    // during a countdown therefore send nothing.
                    if (button_register_send_code.getText().equals("获取验证码")){
                        // The value of AppUtil.getMac() is passed as GetMessage's ip argument and
                        // posted under the "ip" key.
                        GetMessage(ed_register_phone.getText().toString(), AppUtil.getMac());}
                    else {
                        break;
                    }

                }else {
                    AppUtil.myToast("请输入正确的手机号");
                    break;}
                break;
            case R.id.ck_register_agreement_linear://复选框
                // Inverts the current checked state, so each tap on the row toggles the box once.
                if(ck_register_agreement.isChecked()){
                    ck_register_agreement.setChecked(false);
                }else {
                    ck_register_agreement.setChecked(true);
                }
                break;
            case R.id.tv_register_agreement:  //查看用户协议

                // Type -1 makes AgreementActivity show its own title while it fetches the same
                // text that type 0 fetches.
                startActivity(new Intent(mActivity, AgreementActivity.class).putExtra("type",-1));
                break;
            case R.id.tv_register_to_login://返回登录
                // Only finishes this activity, which returns to whatever screen is beneath it in
                // the back stack.
                finish();
                break;
            default:
                break;

        }

    }
    /**
     * Posts phone, pwd and sign to the register endpoint. The sign comes from AppUtil.getSign
     * applied to phone, pwd and a fixed suffix joined with "&". For example, phone 13800000000 and
     * pwd abc123 give "13800000000&abc123&" followed by the suffix.
     */
    private void Register(String phone,String pwd) {
        String sign=AppUtil.getSign(phone+"&"+pwd+"&YOUR_SIGN_SALT");

        RequestParams params = new RequestParams("https://test.api-host.example/tencent/user/registerUser");

        params.addBodyParameter("phone",phone);
        params.addBodyParameter("pwd",pwd);
        params.addBodyParameter("sign",sign);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                LOG.E("注册"+result);

                try {
                    JSONObject object=new JSONObject(result);
                    // Any status other than 200 shows the server's msg and leaves the screen open.
                    // A body that is not JSON, or that lacks status, only prints the stack trace.
                    if (object.getInt("status")!= 200){
                            AppUtil.myToast(object.getString("msg"));
                    }else {
                        RM=mGson.fromJson(result,new TypeToken<RegisterModle>(){}.getType());
                        AppUtil.myToast("注册成功");
                        // The "register" flag is written before finish(), so it is already stored
                        // when the previous screen resumes.
                        SharedPreferencesUtils.put("register","1");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("注册错误"+ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {


            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel. This undoes
                // CheckMessage's setClickable(false) whatever the outcome.
                button_register.setClickable(true);
                LOG.E("注册");
            }
        });
    }

    /**
     * Follows the same response handling as Register, but posts the stored cus_id together with
     * phone and pwd to a different endpoint, and sends no sign. CheckMessage calls it only when
     * cus_id is non-empty.
     */
    private void RegisterUserWithid(String phone,String pwd) {

        RequestParams params = new RequestParams("https://test.api-host.example/user/registerUserWithId");
        params.addBodyParameter("cus_id",(String) SharedPreferencesUtils.get("cus_id",""));
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("pwd",pwd);
        LOG.E("params"+params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                LOG.E("注册"+result);

                try {
                    JSONObject object=new JSONObject(result);
                    if (object.getInt("status")!= 200){
                        AppUtil.myToast(object.getString("msg"));
                    }else {
                        RM=mGson.fromJson(result,new TypeToken<RegisterModle>(){}.getType());
                        AppUtil.myToast("注册成功");
                        SharedPreferencesUtils.put("register","1");
                        finish();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("注册错误"+ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {


            }

            @Override
            public void onFinished() {
                button_register.setClickable(true);
                LOG.E("注册");
            }
        });
    }


    /**
     * Requests a registration SMS. Only a 200 status starts the countdown, so after a server
     * refusal or a network error the idle label stays and the user can tap again at once.
     */
    private void GetMessage(String phone,String ip) {

        RequestParams params = new RequestParams("https://test.api-host.example/sms/getMessageByRegister");
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("ip",ip);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                LOG.E("注册"+result);

                try {
                    JSONObject object=new JSONObject(result);
                    if (object.getInt("status")!= 200){
                        AppUtil.myToast(object.getString("msg"));
                    }else {
                        stratsendcode();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("注册错误"+ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {


            }

            @Override
            public void onFinished() {
                LOG.E( "注册" );
            }
        });
    }

    /**
     * Disables the register button until the request's onFinished turns it back on, which blocks
     * repeated taps while a request is in flight. A missing cus_id defaults to "" and selects
     * Register; any other stored value selects RegisterUserWithid.
     */
    private void CheckMessage(String phone,String code) {
        button_register.setClickable(false);
        if (((String) SharedPreferencesUtils.get("cus_id","")).equals("")){
            Register(ed_register_phone.getText().toString(),ed_register_password.getText().toString());
        }else {
            RegisterUserWithid(ed_register_phone.getText().toString(),ed_register_password.getText().toString());
        }

    }


    /**
     * Counts down 60000 ms in 1000 ms ticks, and the label shows whole seconds left. For example,
     * 42500 ms left displays 42S, since 42500 / 1000 is 42 in long division. onFinish restores the
     * exact label that onClick compares against.
     */
    private void stratsendcode(){
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button_register_send_code.setText("重新发送(" + (millisUntilFinished / 1000) + "S)");
                // Disabling on every tick keeps the button inactive for the full countdown.
                button_register_send_code.setEnabled(false);
            }
            @Override
            public void onFinish() {
                button_register_send_code.setText("获取验证码");
                button_register_send_code.setEnabled(true);
            }
        };
        timer.start();




    }
    //按下时收起键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN hides the keyboard. Every event is still passed to super, so views keep
        // receiving touches.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppUtil.hideKeyboard(ev, getCurrentFocus(),mActivity);
        }
        return super.dispatchTouchEvent(ev);
    }
}

/*
 * Logs the user in with phone and password through one xUtils POST, and on a 200 status keeps the
 * parsed account in SharedPreferences before moving to MainActivity. The flow is onClick, then
 * Login, then the callback. The login button is unclickable from the moment the request starts
 * until onFinished, so repeated taps send one request at a time. A touch-down anywhere on the
 * screen hides the soft keyboard, and the event still reaches the views.
 */
package com.example.lianpaienglish.Activity.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.Modle.LoginByIdModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.example.lianpaienglish.Utils.UrlHelp;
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
 * Login with phone and password. On success it stores the account (cus_id, the IM user
 * signature, the token, the name and avatar) and the login state, and opens MainActivity.
 */
@ContentView(R.layout.login_activity)
public class LoginActivity extends Activity implements View.OnClickListener {
    @ViewInject(R.id.ed_login_phone)
    private EditText ed_login_phone;
    @ViewInject(R.id.ed_login_password)
    private EditText ed_login_password;
    @ViewInject(R.id.button_login)
    private Button button_login;
    @ViewInject(R.id.tv_login_register)
    private TextView tv_login_register;
    @ViewInject(R.id.tv_login_forget)
    private TextView tv_login_forget;

    private Activity mActivity;
    private Gson mGson;
    /**
     * The last parsed login answer; it is set only on a 200 status and is read straight away in
     * the same callback.
     */
    private LoginByIdModle LM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before initview(), because the @ViewInject fields stay null until the
        // injection fills them from the @ContentView layout.
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        initview();
    }

    private void initview() {
        button_login.setOnClickListener(this);
        tv_login_register.setOnClickListener(this);
        tv_login_forget.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_login:   //登录按钮
                // The phone is checked before the password, so a bad phone with an empty password
                // shows only the phone toast. A password of spaces is not equal to "" and is sent.
                if (!Utils.isPhone(ed_login_phone.getText().toString())) {
                    AppUtil.myToast("请输入正确的手机号");
                } else if (ed_login_password.getText().toString().equals("")) {
                    AppUtil.myToast("请输入密码");
                } else {
                    Login(ed_login_phone.getText().toString(), ed_login_password.getText().toString());
                }
                break;
            case R.id.tv_login_register://注册
                startActivity(new Intent(mActivity, RegisterActivity.class));
                break;
            case R.id.tv_login_forget://忘记密码
                startActivity(new Intent(mActivity, ForgetActivity.class));
                break;
            default:
                break;
        }
    }

    private void Login(String phone, String pwd) {
        // The button is locked before posting; onFinished unlocks it after success, error or
        // cancel alike.
        button_login.setClickable(false);
        RequestParams params = new RequestParams(UrlHelp.URL + UrlHelp.LOGINBYPWD);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("pwd", pwd);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("登录" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Any status other than 200 shows the server's msg and stores nothing. A body
                    // that is not JSON, or has no status, throws JSONException, which is only
                    // printed, so the user gets no toast.
                    if (object.getInt("status") != 200) {
                        AppUtil.myToast(object.getString("msg"));
                    } else {
                        // The JSONObject above only reads the status; Gson then maps the whole
                        // body onto the typed model.
                        LM = mGson.fromJson(result, new TypeToken<LoginByIdModle>() {
                        }.getType());
                        // Keys are tied to the id, so for user_id 123 the values go to
                        // "signid=123", "tokenid=123" and "user_nameid=123". user_icon, register
                        // and login take no id and are overwritten on every login.
                        String cus_id = LM.getData().getUser_id() + "";
                        SharedPreferencesUtils.put("cus_id", cus_id);
                        SharedPreferencesUtils.put("signid=" + cus_id, LM.getData().getUsersig());
                        SharedPreferencesUtils.put("tokenid=" + cus_id, LM.getData().getToken());
                        SharedPreferencesUtils.put("user_nameid=" + cus_id, LM.getData().getUser_name());
                        SharedPreferencesUtils.put("user_icon", LM.getData().getIcon());
                        SharedPreferencesUtils.put("register", "1");
                        SharedPreferencesUtils.put("login", "1");
                        AppUtil.myToast("登录成功");
                        startActivity(new Intent(mActivity, MainActivity.class));
                        // The login screen is closed, so Back from MainActivity does not return to
                        // it.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the log keeps the exception message; the user sees a generic network toast.
                LOG.E("登录错误" + ex.getMessage());
                AppUtil.myToast("网络异常,请稍后再试！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                button_login.setClickable(true);
                LOG.E("登录结束了");
            }
        });
    }

    //按下时收起键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN hides the keyboard, so a move or a lift does not call it again.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppUtil.hideKeyboard(ev, getCurrentFocus(), mActivity);
        }
        return super.dispatchTouchEvent(ev);
    }
}

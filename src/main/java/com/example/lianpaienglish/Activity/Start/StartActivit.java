/*
 * Splash screen that waits two seconds and then chooses the next screen from stored preference
 * flags. The CountDownTimer runs for 2000 ms with 1000 ms ticks that only log, and its single
 * onFinish does the routing. Every branch that starts a screen also finishes this activity, so the
 * splash is not left on the back stack.
 */
package com.example.lianpaienglish.Activity.Start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.example.lianpaienglish.Activity.Login.LoginActivity;
import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.start_activit)
public class StartActivit extends Activity {

    private Activity mActivity;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this); //注入view和事件
        mActivity = this;
        AppUtil.fullScreen(StartActivit.this);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        initview();
    }

    private void initview() {
        // Total length is 2000 ms and the tick interval is 1000 ms. Only onFinish matters.
        timer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LOG.E("");
            }

            @Override
            public void onFinish() {
                // When checkSharedPre returns false, the agreement screen is shown without reading
                // any flags.
                if (!SharedPreferencesUtils.checkSharedPre()) { //初次进入程序，进入协议界面
                    startActivity(new Intent(mActivity, StartAgreementActivity.class));
                    finish();
                } else {                                        //判断是否登陆
                    // get is called with "" as its default, so a missing register key is handled
                    // the same way as "0".
                    if (SharedPreferencesUtils.get("register", "").equals("") || SharedPreferencesUtils.get("register", "").equals("0")) {
                        startActivity(new Intent(mActivity, StartAgreementActivity.class));//协议界面
                        finish();
                    } else if ((SharedPreferencesUtils.get("register", "").equals("1") && SharedPreferencesUtils.get("login", "").equals("0")) || (SharedPreferencesUtils.get("register", "").equals("1") && SharedPreferencesUtils.get("login", "").equals(""))) {
                        startActivity(new Intent(mActivity, LoginActivity.class));//登录界面
                        finish();
                    } else if (SharedPreferencesUtils.get("register", "").equals("1") && SharedPreferencesUtils.get("login", "").equals("1")) {
                        startActivity(new Intent(mActivity, MainActivity.class));//主界面
                        finish();
                    }
                }
            }
        };
        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from starting a screen after this activity is destroyed, for
        // example when the user leaves during the two seconds.
        timer.cancel();
    }

}

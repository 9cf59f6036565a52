/*
 * Lets the user either go on to a report form about a chat peer or toggle that peer's blacklist
 * state. onCreate reads the peer id and an optional type from the launching Intent, hides the
 * blacklist switch when a type is given, and asks the IM SDK's friendship manager for the current
 * blacklist so the switch starts in the right position. A hand-made toggle posts the new state to
 * the server and, when the server answers with status 200, mirrors it into ChatSettingActivity if
 * that screen is still alive. Tapping the report row forwards the peer id and the "content" extra
 * to ReportSubmitActivity.
 */
package com.example.lianpaienglish.Activity.Home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.report_choose_activity)
public class ReportChooseActivity extends Activity implements View.OnClickListener {
    /**
     * The three view fields are filled by xUtils injection in onCreate and stay null until
     * x.view().inject(this) has run.
     */
    @ViewInject(R.id.ll_report_choose_back)
    private LinearLayout ll_report_choose_back;
    @ViewInject(R.id.rl_to_report_choose)
    private RelativeLayout rl_to_report_choose;
    @ViewInject(R.id.switch_report_blacklist)
    private Switch switch_report_blacklist;
    private Activity mActivity;
    private Gson mGson;
    /**
     * Peer user id; replaced in onCreate by the "id" extra and used both for the blacklist lookup
     * and as friend_id in the blacklist request.
     */
    private String sessionId="";
    /**
     * Only its presence matters here: any non-empty value hides the blacklist switch.
     */
    private String type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any use of the injected fields; it also applies the layout named in
        // @ContentView.
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity,true);
        sessionId = mActivity.getIntent().getStringExtra("id");
        type = mActivity.getIntent().getStringExtra("type");
        // Hiding the switch does not skip the blacklist query below; the query still runs and may
        // set the hidden switch.
        if(type!=null && !type.isEmpty()){
            switch_report_blacklist.setVisibility(View.GONE);
        }
        // Asynchronous lookup: the switch starts unchecked and is checked only if the peer appears
        // in the returned blacklist.
        V2TIMManager.getFriendshipManager().getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                for (V2TIMFriendInfo info : v2TIMFriendInfos) {
                    // Each blacklisted user ID is compared with sessionId; the first match checks
                    // the switch and ends the loop.
                    if(info.getUserID().equals(sessionId.toString())){
                        // This programmatic change does reach the listener from initview, but that
                        // listener drops it because the switch is not pressed, so no request is
                        // sent.
                        switch_report_blacklist.setChecked(true);
                        break;
                    }
                }
            }

            @Override
            public void onError(int code, String desc) {

            }
        });
        initview();
    }

    /**
     * Attaches the click listeners and the switch listener; it runs after the blacklist query has
     * been started.
     */
    private void initview() {
        ll_report_choose_back.setOnClickListener(this);
        rl_to_report_choose.setOnClickListener(this);
        switch_report_blacklist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                               @Override
                                                               public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                                                   // Only changes made by the user's touch get through;
                                                                   // calls to setChecked from code, such as the
                                                                   // blacklist preset, return here.
                                                                   if (!compoundButton.isPressed()) {
                                                                       return;
                                                                   }
                                                                   // Checked sends isBlack "true" and unchecked sends
                                                                   // "false"; both branches post to the same endpoint
                                                                   // with the same cus_id and friend_id.
                                                                   if (isChecked) {
                                                                       RequestParams params = new RequestParams("https://test.example/tencent/user/setBlack");
                                                                       // cus_id comes from shared preferences, falling back
                                                                       // to "" when nothing is stored.
                                                                       params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id",""));
                                                                       params.addBodyParameter("friend_id", sessionId);
                                                                       params.addBodyParameter("isBlack", "true");
                                                                       LOG.E("params" + params.toString());
                                                                       x.http().post(params, new Callback.CommonCallback<String>() {
                                                                           @Override
                                                                           public void onSuccess(String result) {
                                                                               LOG.E("setFriendBlack" + result);
                                                                               try {
                                                                                   JSONObject jsonObject = new JSONObject(result);
                                                                                   // The server reports its outcome in a "status"
                                                                                   // field; any value other than 200 shows the server's
                                                                                   // "msg" as a toast.
                                                                                   if (jsonObject.getInt("status") != 200) {
                                                                                       AppUtil.myToast(jsonObject.getString("msg"));
                                                                                   } else {
                                                                                       // The static reference is null when
                                                                                       // ChatSettingActivity is not open, in which case
                                                                                       // nothing else is updated.
                                                                                       if(ChatSettingActivity.chatSettingActivity!=null){
                                                                                           ChatSettingActivity.chatSettingActivity.changeButton(true);
                                                                                       }
                                                                                   }
                                                                               } catch (JSONException e) {
                                                                                   e.printStackTrace();
                                                                               }
                                                                           }

                                                                           @Override
                                                                           public void onError(Throwable ex, boolean isOnCallback) {
                                                                               // Network failures are only logged; no message is
                                                                               // shown to the user.
                                                                               LOG.E("setFriendBlack" + ex.getMessage());
                                                                           }

                                                                           @Override
                                                                           public void onCancelled(CancelledException cex) {
                                                                           }

                                                                           @Override
                                                                           public void onFinished() {
                                                                               LOG.E("setFriendBlack结束了");
                                                                           }
                                                                       });
                                                                   } else {
                                                                       // Same request as the checked branch, but with
                                                                       // isBlack "false".
                                                                       RequestParams params = new RequestParams("https://test.example/tencent/user/setBlack");
                                                                       params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id",""));
                                                                       params.addBodyParameter("friend_id", sessionId);
                                                                       params.addBodyParameter("isBlack", "false");
                                                                       LOG.E("params" + params.toString());
                                                                       x.http().post(params, new Callback.CommonCallback<String>() {
                                                                           @Override
                                                                           public void onSuccess(String result) {
                                                                               LOG.E("setFriendBlack" + result);
                                                                               try {
                                                                                   JSONObject jsonObject = new JSONObject(result);
                                                                                   if (jsonObject.getInt("status") != 200) {
                                                                                       AppUtil.myToast(jsonObject.getString("msg"));
                                                                                   } else {
                                                                                       //移出黑名单
                                                                                       if(ChatSettingActivity.chatSettingActivity!=null){
                                                                                           // Tells the open chat settings screen that the peer
                                                                                           // is no longer blacklisted.
                                                                                           ChatSettingActivity.chatSettingActivity.changeButton(false);
                                                                                       }
                                                                                   }
                                                                               } catch (JSONException e) {
                                                                                   e.printStackTrace();
                                                                               }
                                                                           }

                                                                           @Override
                                                                           public void onError(Throwable ex, boolean isOnCallback) {
                                                                               LOG.E("setFriendBlack" + ex.getMessage());
                                                                           }

                                                                           @Override
                                                                           public void onCancelled(CancelledException cex) {
                                                                           }

                                                                           @Override
                                                                           public void onFinished() {
                                                                               LOG.E("setFriendBlack结束了");
                                                                           }
                                                                       });
                                                                   }
                                                               }
                                                           }

        );
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id for the two views registered in initview.
        switch (v.getId()){
            case R.id.ll_report_choose_back:
                finish();
                break;
            case R.id.rl_to_report_choose:
                // Passes on the peer id and the "content" extra; the "type" extra read in onCreate
                // is not passed on.
                startActivity(new Intent(mActivity,ReportSubmitActivity.class)
                .putExtra("id",sessionId)
                .putExtra("content",mActivity.getIntent().getStringExtra("content")));
                break;
        }
    }
}

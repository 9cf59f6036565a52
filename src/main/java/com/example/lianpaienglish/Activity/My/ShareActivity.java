/*
 * Shows a shareable card for the current user: avatar, name, total study days and a QR code made
 * from a link the server sends. onCreate injects the views, starts GetShareInfo and registers the
 * click handlers. The request posts cus_id and fills the card when its asynchronous response
 * arrives. Pressing save hands the rl_share container to AppUtil.save and then toasts "保存成功请前往分享"
 * (saved, go and share).
 */
package com.example.lianpaienglish.Activity.My;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.lianpaienglish.Modle.ShareModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.share_activity)
public class ShareActivity extends Activity implements View.OnClickListener {
    private Gson mGson;
    private Activity mActivity;
    @ViewInject(R.id.ll_share_back)
    private LinearLayout ll_share_back;
    /**
     * Last parsed share response; set only when the server answers with status 200.
     */
    private ShareModle SM;
    @ViewInject(R.id.iv_share_code)
    private ImageView iv_share_code;
    @ViewInject(R.id.tv_share_name)
    private TextView tv_share_name;
    @ViewInject(R.id.iv_share_head)
    private ImageView iv_share_head;
    @ViewInject(R.id.tv_share_study_day)
    private TextView tv_share_study_day;
    @ViewInject(R.id.button_save_share)
    private Button button_save_share;
    @ViewInject(R.id.rl_share)
   private RelativeLayout rl_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        // The post only queues the request and its callback runs later, so calling it before
        // initview does not depend on the click listeners.
        GetShareInfo();
        initview();
    }

    private void initview() {
        ll_share_back.setOnClickListener(this);
        button_save_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ll_share_back) {
            finish();
        } else if (i == R.id.button_save_share) {
            // The whole rl_share container, with avatar, name, day count and QR code, is what
            // AppUtil.save receives. The toast shows as soon as that call returns.
            AppUtil.save(rl_share,mActivity);
            AppUtil.myToast("保存成功请前往分享");

        }
    }

    private void GetShareInfo() {
        RequestParams requestParams = new RequestParams("https://test.app.example/getShareInfo");
        // cus_id comes from preferences; it is an empty string if none was stored.
        requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        LOG.E("params" + requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetShareInfo" + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        SM = mGson.fromJson(result, new TypeToken<ShareModle>() {
                        }.getType());
                        // An empty icon path loads the bundled default avatar; any other value is
                        // treated as a path on the image host. Both are cropped round.
                        if (SM.getData().getIcon().equals("")) {
                            Picasso.with(mActivity).
                                    load(R.mipmap.default_avatar_icon).fit()
                                    .transform(new CircleTransform())
                                    .into(iv_share_head);
                        } else {
                            Picasso.with(mActivity).
                                    load("https://test.app.example/img/" + SM.getData().getIcon()).fit()
                                    .transform(new CircleTransform())
                                    .into(iv_share_head);
                        }
                        tv_share_name.setText(SM.getData().getUser_name());
                        // e.g. study_day 12 displays "累计学习12天" (12 days of study in total).
                        tv_share_study_day.setText("累计学习" + SM.getData().getStudy_day() + "天");
                        // CodeUtils.createImage encodes the link into a 400×400 QR bitmap; null is
                        // passed for the logo bitmap.
                        iv_share_code.setImageBitmap(CodeUtils.createImage(SM.getData().getLink(), 400, 400, null));

                    } else {
                        // Non-200 replies show the server's msg and leave the card as laid out.
                        AppUtil.myToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged; the card keeps its layout defaults.
                LOG.E("GetShareInfo错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("GetShareInfoo结束了");
            }
        });
    }
}

/*
 * Shows the signed-in user's profile for viewing: avatar, nickname, sex, education, address,
 * hobbies and signature. onCreate injects the views, hides the back, save, forget and ignore
 * controls, and asks the IM SDK for the user's face URL so a round avatar can be drawn. Each
 * onResume posts the stored cus_id to the getInfo endpoint. The parsed InfoModle then fills the
 * text views, with placeholder text for empty fields and a tag flow layout for comma-separated
 * hobbies. UpDateIcon uploads a picked image as multipart, shows a progress dialog until the
 * request ends, and redraws the avatar from the path the server returns. parseData turns a JSON
 * array string into JsonBean objects.
 */
package com.example.lianpaienglish.Activity.My;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.donkingliang.imageselector.utils.ImageSelector;
import com.example.lianpaienglish.Modle.GreateidByMacModle;
import com.example.lianpaienglish.Modle.InfoModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.example.lianpaienglish.Utils.JsonBean;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_profile_look)
public class MyProfileLookActivity extends Activity implements View.OnClickListener {
    private static final int NEW_HEAD_PHOTO = 111;
    private static final int TO_LIKE = 333;
    private static final int TO_SIGNATURE = 444;
    private static final int NEW_PHOTO = 222;
    @ViewInject(R.id.ll_change_head)
    private LinearLayout ll_change_head;
    @ViewInject(R.id.ll_change_sex)
    private LinearLayout ll_change_sex;
    @ViewInject(R.id.ll_change_edu)
    private LinearLayout ll_change_edu;
    @ViewInject(R.id.ll_change_address)
    private LinearLayout ll_change_address;
    @ViewInject(R.id.ll_change_like)
    private LinearLayout ll_change_like;
    @ViewInject(R.id.ll_change_signature)
    private LinearLayout ll_change_signature;
    private Gson mGson;
    private Activity mActivity;
    @ViewInject(R.id.iv_profile_back)
    private ImageView iv_profile_back;
    @ViewInject(R.id.tv_profile_save)
    private TextView tv_profile_save;
    @ViewInject(R.id.tv_profile_sex)
    private TextView tv_profile_sex;
    @ViewInject(R.id.tv_profile_edu)
    private TextView tv_profile_edu;
    @ViewInject(R.id.tv_profile_address)
    private TextView tv_profile_address;
    @ViewInject(R.id.tv_profile_like)
    private TextView tv_profile_like;
    @ViewInject(R.id.tv_profile_signature)
    private TextView tv_profile_signature;
    @ViewInject(R.id.tv_profile_name)
    private TextView tv_profile_name;
    @ViewInject(R.id.iv_add_photo)
    private ImageView iv_add_photo;
    @ViewInject(R.id.rl_profile_forget)
    private RelativeLayout rl_profile_forget;
    @ViewInject(R.id.rl_profile_save)
    private RelativeLayout rl_profile_save;
    @ViewInject(R.id.button_neglect)
    private Button button_neglect;
    @ViewInject(R.id.ed_nickname)
    private TextView ed_nickname;
    private AlertDialog dialog;
    private AlertDialog Sexdialog;
    private View view;
    /**
     * Holds the server-relative path of the last uploaded avatar, taken from the upload response's
     * msg field; it is appended to the image host URL to display the picture.
     */
    private String videopath = "";
    /**
     * Last parsed getInfo response; it is replaced on every successful resume fetch and stays null
     * until the first one arrives.
     */
    private InfoModle IM;
    private GreateidByMacModle GBM;
    private ArrayList<String> Edulist = new ArrayList<>();
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private String sex = "";
    /**
     * Created once in onCreate and reused by UpDateIcon; it is shown only while an avatar upload
     * is in flight and dismissed in that request's onFinished.
     */
    ProgressDialog dia = null;
    @ViewInject(R.id.like_flowlayout)
    private TagFlowLayout like_flowlayout;
    /**
     * Raw comma-separated hobby string from the last getInfo response; it stays empty while the
     * server returns no hobby.
     */
    private String hobby="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initview, which calls setOnClickListener on the injected fields; they
        // are null until injection fills them.
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        dia = new ProgressDialog(mActivity);
        initview();
    }

    private void initview() {
        iv_profile_back.setOnClickListener(this);
        tv_profile_save.setOnClickListener(this);
        ll_change_head.setOnClickListener(this);
        ll_change_sex.setOnClickListener(this);
        ll_change_edu.setOnClickListener(this);
        ll_change_address.setOnClickListener(this);
        ll_change_like.setOnClickListener(this);
        ll_change_signature.setOnClickListener(this);
        rl_profile_forget.setOnClickListener(this);
        rl_profile_save.setOnClickListener(this);
        button_neglect.setOnClickListener(this);
        // With these controls GONE, the listeners registered on them just above cannot fire until
        // something makes the views visible again.
        iv_profile_back.setVisibility(View.GONE);
        tv_profile_name.setText("我的资料");
        rl_profile_forget.setVisibility(View.GONE);
        rl_profile_save.setVisibility(View.GONE);
        button_neglect.setVisibility(View.GONE);
        tv_profile_save.setVisibility(View.GONE);
        // getUsersInfo takes a list of IDs, so Arrays.asList wraps the single stored cus_id (an
        // empty string when none was stored) in a fixed-size one-element list.
        List<String> partCusIDs = Arrays.asList((String) SharedPreferencesUtils.get("cus_id", ""));
        V2TIMManager.getInstance().getUsersInfo(partCusIDs, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                // Only the first entry is read because exactly one ID was requested; an empty or
                // null result leaves whatever image the layout set.
                if (v2TIMUserFullInfos != null && v2TIMUserFullInfos.size() > 0) {
                    // The face URL is treated as a path relative to the image host; if the load
                    // fails Picasso shows default_avatar_icon, and CircleTransform crops the
                    // result to a circle.
                    Picasso.with(mActivity)
                            .load("https://test.app.example/img/" + v2TIMUserFullInfos.get(0).getFaceUrl())
                            .fit()
                            .error(R.mipmap.default_avatar_icon)
                            .transform(new CircleTransform())
                            .into(iv_add_photo);
                }
            }

            // IM SDK errors are ignored, so the avatar keeps the layout's image.
            @Override
            public void onError(int code, String desc) {
            }
        });

    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Only the back image is handled; clicks on every other registered view reach this method
        // and do nothing.
        if (i == R.id.iv_profile_back) {
            finish();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate re-reads the profile each time the activity
        // returns to the foreground.
        GetInfo();
    }

    private void GetInfo() {
        // The request carries only cus_id as a form field; the JSON reply has status and msg and,
        // on 200, a data object shaped like InfoModle.
        RequestParams requestParams = new RequestParams("https://test.app.example/user/getInfo");
        requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        LOG.E("params" + requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetInfo" + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // getInt throws JSONException when status is missing or not numeric; that
                    // lands in the catch below and leaves the views unchanged.
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        IM = mGson.fromJson(result, new TypeToken<InfoModle>() {
                        }.getType());
                        // Falls back to the stored cus_id when the server name is empty or merely
                        // repeats the numeric id, e.g. user_id 123 with user_name "123" shows
                        // cus_id instead of "123".
                        if (IM.getData().getUser_name().equals(IM.getData().getUser_id() + "") || "".equals(IM.getData().getUser_name())) {
                            ed_nickname.setText((String) SharedPreferencesUtils.get("cus_id", ""));
                        } else {
                            ed_nickname.setText(IM.getData().getUser_name());
                        }
                        // Sex, education and address each show "请选择" (please choose) when the
                        // server sends an empty string, and the server value otherwise.
                        if (IM.getData().getSex().equals("")) {
                            tv_profile_sex.setText("请选择");
                        } else {
                            tv_profile_sex.setText(IM.getData().getSex());
                        }
                        if (IM.getData().getEducation().equals("")) {
                            tv_profile_edu.setText("请选择");
                        } else {
                            tv_profile_edu.setText(IM.getData().getEducation());
                        }
                        if (IM.getData().getAddress().equals("")) {
                            tv_profile_address.setText("请选择");
                        } else {
                            tv_profile_address.setText(IM.getData().getAddress());
                        }
                        // An empty hobby keeps the plain text view with the placeholder; otherwise
                        // that view is hidden and the tag layout shown instead.
                        if (IM.getData().getHobby().equals("")) {
                            tv_profile_like.setText("请选择");
                        } else {
                            tv_profile_like.setVisibility(View.GONE);
                            like_flowlayout.setVisibility(View.VISIBLE);
                            // split drops trailing empty strings, so "reading,music," yields two
                            // tags, "reading" and "music"; final lets the adapter's getView read
                            // the list.
                            final  List<String> strings =Arrays.asList( IM.getData().getHobby().split(","));
                            hobby=IM.getData().getHobby();
                            like_flowlayout.setAdapter(new TagAdapter(strings) {
                                @Override
                                public View getView(FlowLayout parent, int position, Object o) {
                                    // A fresh tag view is inflated for each position and also
                                    // stored in the view field, which each call overwrites; the
                                    // text gets 12dp horizontal and 2dp vertical padding and is
                                    // kept to one line at most 10 ems wide.
                                    view = LayoutInflater.from(mActivity).inflate(R.layout.like_item_system, null);
                                    TextView textView = view.findViewById(R.id.tv_add_like);
                                    textView.setPadding(AppUtil.dp2px(12), AppUtil.dp2px(2), AppUtil.dp2px(12), AppUtil.dp2px(2));
                                    textView.setMaxEms(10);
                                    textView.setSingleLine();
                                    textView.setText(strings.get(position));
                                    textView.setBackgroundResource(R.mipmap.hobby_background);
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    });
                                    return view;
                                }
                            });
                        }

                        // The server field is spelled getSignture; an empty value shows "未填写" (not
                        // filled in).
                        if (IM.getData().getSignture().equals("")) {
                            tv_profile_signature.setText("未填写");
                        } else {
                            tv_profile_signature.setText(IM.getData().getSignture());
                        }


                    } else {
                        // Any status other than 200 shows the server's msg as a toast and leaves
                        // the fields as they were.
                        AppUtil.myToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only logged, so the views keep whatever they last showed.
                LOG.E("GetInfo" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("GetInfo结束了");
            }
        });
    }

    /**
     * icon is a Uri string; AppUtil.getRealFilePath turns it into a filesystem path, which is sent
     * as the multipart part named "file". Outside taps can't close the progress dialog, so it
     * stays until onFinished, which xUtils calls after success, error or cancel.
     */
    private void UpDateIcon(String icon) {
        dia.setMessage("上传头像中...");
        dia.setCanceledOnTouchOutside(false);
        dia.show();
        RequestParams requestParams = new RequestParams("https://test.app.example/tencent/updateIcon");
        List<KeyValue> paramsList = new ArrayList<>();
        paramsList.add(new KeyValue("file", new File(AppUtil.getRealFilePath(mActivity, Uri.parse(icon)))));
        MultipartBody body = new MultipartBody(paramsList, "UTF-8");
        requestParams.setRequestBody(body);
        LOG.E("params" + requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("UpDateUserInfo" + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        // On status 200 the msg field carries the new image path, not a message
                        // text. Unlike the initial avatar load, this one sets no error image.
                        videopath = jsonObject.getString("msg");
                        Picasso.with(mActivity).
                                load("https://test.app.example/img/" + videopath).fit()
                                .transform(new CircleTransform())
                                .into(iv_add_photo);
                    } else {
                        // A non-200 reply is shown to the user and the current avatar is kept.
                        AppUtil.myToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("UpDateUserInfo错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs whatever the outcome, so the image selector cache is cleared and the dialog
                // dismissed after every upload attempt.
                ImageSelector.clearCache(getApplicationContext());
                LOG.E("UpDateUserInfo结束了");
                dia.dismiss();
            }
        });
    }

    /**
     * Parses element by element with Gson; any exception, including an element that is not a JSON
     * object, ends the loop and returns the items parsed so far, and malformed input gives an
     * empty list.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.optJSONObject(i);
                JsonBean entity = gson.fromJson(jsonObject.toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }
}

/*
 * Shows a user's profile in editable form, and either registers a new account for the device or
 * updates an existing one, depending on the "type" intent extra. In mode 0, saving goes through
 * CreateidByMac; in other modes, GetInfo first loads the stored profile into IM and the views, and
 * saving goes through UpDateUserInfo. Each field lives in a view or in the hobby and videopath
 * fields; placeholder texts mean "not set" and become empty strings before sending. Pickers,
 * dialogs and child activities write their results back into those views through onActivityResult,
 * and a chosen avatar is re-encoded by sizeCompress and uploaded by UpDateIcon before any save.
 * Both back paths compare the views with IM to decide whether to prompt for saving.
 */
package com.example.lianpaienglish.Activity.My;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.donkingliang.imageselector.utils.ImageUtil;
import com.donkingliang.imageselector.utils.UriUtils;
import com.example.lianpaienglish.Activity.Login.ForgetActivity;
import com.example.lianpaienglish.Activity.Login.LoginActivity;
import com.example.lianpaienglish.Modle.GreateidByMacModle;
import com.example.lianpaienglish.Modle.InfoModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.example.lianpaienglish.Utils.GetJsonDataUtil;
import com.example.lianpaienglish.Utils.JsonBean;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.tools.ToastUtils;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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

import pub.devrel.easypermissions.EasyPermissions;

@ContentView(R.layout.my_profile_activity)
public class MyProfileActivity extends Activity implements  View.OnClickListener{
    @ViewInject(R.id.iv_profile_back)
    private ImageView iv_profile_back;
    @ViewInject(R.id.tv_profile_save)
    private TextView tv_profile_save;
    @ViewInject(R.id.ll_change_head)
    private LinearLayout ll_change_head;
    @ViewInject(R.id.ll_change_sex)
    private LinearLayout ll_change_sex;
    @ViewInject(R.id.tv_profile_name)
    private TextView tv_profile_name;
    @ViewInject(R.id.tv_profile_sex)
    private TextView tv_profile_sex;
    @ViewInject(R.id.tv_profile_edu)
    private TextView tv_profile_edu;
    @ViewInject(R.id.iv_add_photo)
    private ImageView iv_add_photo;
    @ViewInject(R.id.ll_change_edu)
    private LinearLayout ll_change_edu;
    @ViewInject(R.id.tv_profile_address)
    private TextView tv_profile_address;
    @ViewInject(R.id.ll_change_address)
    private LinearLayout ll_change_address;
    @ViewInject(R.id.tv_profile_like)
    private TextView tv_profile_like;
    @ViewInject(R.id.like_flowlayout)
    private TagFlowLayout like_flowlayout;
    @ViewInject(R.id.ll_change_like)
    private LinearLayout ll_change_like;
    @ViewInject(R.id.tv_profile_signature)
    private TextView tv_profile_signature;
    @ViewInject(R.id.ll_change_signature)
    private LinearLayout ll_change_signature;
    @ViewInject(R.id.ed_nickname)
    private EditText ed_nickname;
    @ViewInject(R.id.rl_profile_forget)
    private RelativeLayout rl_profile_forget;
    @ViewInject(R.id.rl_profile_save)
    private RelativeLayout rl_profile_save;
    @ViewInject(R.id.button_neglect)
    private Button button_neglect;
    /**
     * Context used for inflating dialogs, loading images with Picasso and building intents.
     */
    private Activity mActivity;
    /**
     * Written by every tag adapter's getView, so it holds only the most recently inflated tag
     * view.
     */
    private View view;
    /**
     * Request codes for startActivityForResult; onActivityResult handles NEW_PHOTO (album) and
     * NEW_HEAD_PHOTO (camera) identically.
     */
    private static final int NEW_HEAD_PHOTO = 111;
    private static final int NEW_PHOTO = 222;
    private static final int TO_LIKE = 333;
    private static final int TO_SIGNATURE = 444;
    /**
     * Shared by showIsChangeDialog and PhotoPop, whichever ran last; after a photo result,
     * onActivityResult dismisses whatever it holds.
     */
    private AlertDialog dialog;
    /**
     * Avatar state, where "" means no new avatar: first the selected local path, then the
     * re-encoded file written by sizeCompress, then the server name returned by UpDateIcon, which
     * the save calls send as "icon".
     */
    private String videopath = "";
    /**
     * 0 (also the default when the extra is missing) is first-time registration mode; any other
     * value edits an existing profile.
     */
    private int type=0;
    private Gson mGson;
    private GreateidByMacModle GBM;
    /**
     * Stays null until GetInfo succeeds, and GetInfo runs only when type is not 0, so both back
     * handlers close the screen directly while it is null.
     */
    private InfoModle IM;
    /**
     * Filled asynchronously by getEducation, so showEduPick can open while it is still empty.
     */
    private ArrayList<String> Edulist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection must come before any view access; dia must exist before UpDateIcon runs, and
        // the province data must be loaded before the address picker opens.
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity=this;
        mGson=new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity,true);
        type=getIntent().getIntExtra("type",0);
        dia = new ProgressDialog(mActivity);
        initJsonData();

        initview();
        getEducation();

    }

    /**
     * Routes every clickable view to onClick, then picks the controls for the mode: mode 0 hides
     * back, password change and update-save and shows skip; other modes swap these and start
     * GetInfo. Finally it loads the avatar from the IM SDK.
     */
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
        if(type==0){
            iv_profile_back.setVisibility(View.GONE);
            tv_profile_name.setText("填写资料");
            rl_profile_forget.setVisibility(View.GONE);
            rl_profile_save.setVisibility(View.GONE);
            button_neglect.setVisibility(View.VISIBLE);
        }else {
            tv_profile_save.setVisibility(View.GONE);
            iv_profile_back.setVisibility(View.VISIBLE);
            tv_profile_name.setText("我的资料");
            rl_profile_forget.setVisibility(View.VISIBLE);
            rl_profile_save.setVisibility(View.VISIBLE);
            button_neglect.setVisibility(View.GONE);
            GetInfo();
        }
        // The account id comes from SharedPreferences under "cus_id", defaulting to "". The first
        // returned user's face URL is appended to the image base path, drawn as a circle, and
        // replaced by the default avatar if loading fails.
        V2TIMManager.getInstance().getUsersInfo(Arrays.asList((String) SharedPreferencesUtils.get("cus_id","")), new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                if(v2TIMUserFullInfos!=null&&v2TIMUserFullInfos.size()>0) {
                    Picasso.with(mActivity).load("https://test.profile.example/img/" + v2TIMUserFullInfos.get(0).getFaceUrl()).fit().error(R.mipmap.default_avatar_icon).transform(new CircleTransform()).into(iv_add_photo);

                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_profile_back:
                // With no loaded profile, there is nothing to compare against, so the screen
                // closes without prompting.
                if (IM == null) {
                    finish();
                } else if (!ed_nickname.getText().toString().equals(IM.getData().getUser_name())) {
                    showIsChangeDialog();
                } else if (!tv_profile_sex.getText().toString().equals("请选择")&&!tv_profile_sex.getText().toString().equals(IM.getData().getSex())) {
                    showIsChangeDialog();
                } else if (!tv_profile_signature.getText().toString().equals("请输入")&&!tv_profile_signature.getText().toString().equals(IM.getData().getSignture())) {
                    showIsChangeDialog();
                } else if (!tv_profile_address.getText().toString().equals("请选择")&&!tv_profile_address.getText().toString().equals(IM.getData().getAddress())) {
                    showIsChangeDialog();
                } else if (!tv_profile_edu.getText().toString().equals("请选择")&&!tv_profile_edu.getText().toString().equals(IM.getData().getEducation())) {
                    showIsChangeDialog();
                } else if (!hobby.equals(IM.getData().getHobby())){
                    showIsChangeDialog();
                } else {
                    finish();
                }
                break;
            case R.id.tv_profile_save:
                // Registration uses the device id as the "mac" parameter; placeholders are
                // stripped inside CreateidByMac.
                CreateidByMac(AppUtil.getDeviceId(getApplicationContext()),ed_nickname.getText().toString(),tv_profile_sex.getText().toString(),tv_profile_signature.getText().toString(),tv_profile_address.getText().toString(),tv_profile_edu.getText().toString(),hobby,videopath);
                break;
            case R.id.ll_change_head:
                // The photo chooser opens only when every permission in strings is already
                // granted; otherwise the user is asked and must tap again.
                if (!EasyPermissions.hasPermissions(mActivity, strings)) {
                    ToastUtils.s(getApplicationContext(), "请开启权限！");
                    EasyPermissions.requestPermissions(mActivity, "需要权限", REQUESTCODE, strings);
                } else {
                    PhotoPop(NEW_PHOTO, NEW_HEAD_PHOTO);
                }
                break;
            case R.id.ll_change_sex:
                SexDialog();
                break;
            case R.id.ll_change_edu:
                //更换学历
                showEduPick();
                break;
            case R.id.ll_change_address:
                //更换住址
                showPickerView();
                break;
            case R.id.ll_change_like:
                // 更换爱好
                startActivityForResult(new Intent(mActivity, LikeActivity.class).putExtra("selected_like",hobby), TO_LIKE);
                break;
            case R.id.ll_change_signature:
                //个性签名
                startActivityForResult(new Intent(mActivity, PersonalizedSignatureActivity.class).putExtra("sign",tv_profile_signature.getText().toString()), TO_SIGNATURE);
                break;
            case R.id.rl_profile_forget:
                //更换密码
                startActivity(new Intent(mActivity,ForgetActivity.class));
                break;
            case R.id.rl_profile_save:
                //保存
                UpDateUserInfo(ed_nickname.getText().toString(), tv_profile_sex.getText().toString(), tv_profile_signature.getText().toString(), tv_profile_address.getText().toString(), tv_profile_edu.getText().toString(), hobby,videopath);
                break;
            case R.id.button_neglect:
                // 暂不填写
                startActivity(new Intent(mActivity,LoginActivity.class));
                break;
        }
    }

    /**
     * Asks whether to save. Cancel discards the edits and closes the screen. Confirm calls
     * UpDateUserInfo, which closes the screen only when the server returns status 200, so after a
     * failed save the user stays here with the edits intact.
     */
    private void showIsChangeDialog() {
        // Reuses the confirmation layout of the blacklist tips dialog and only replaces its title
        // text.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog = new AlertDialog.Builder(mActivity)
                .setView(view)
                .create();
        // The dialog cannot be dismissed by tapping outside, so the user must choose one of its
        // two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_blacklist_name = view.findViewById(R.id.tv_blacklist_name);
        TextView tv_blacklist_cancel = view.findViewById(R.id.tv_blacklist_cancel);
        TextView tv_blacklist_sure = view.findViewById(R.id.tv_blacklist_sure);
        tv_blacklist_name.setText("需要保存设置吗?");
        tv_blacklist_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        tv_blacklist_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpDateUserInfo(ed_nickname.getText().toString(), tv_profile_sex.getText().toString(), tv_profile_signature.getText().toString(), tv_profile_address.getText().toString(), tv_profile_edu.getText().toString(), hobby,videopath);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Loads the education options once per screen. On status 200, it appends each "edu_name" of
     * the data array to Edulist in server order; any other status shows the server's "msg" as a
     * toast.
     */
    private void getEducation(){
        RequestParams params = new RequestParams("https://test.profile.example/user/getEducation");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetInfo" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // The reply's own "status" field decides success; an HTTP-level failure goes
                    // to onError and leaves Edulist empty.
                    if (object.getInt("status") == 200) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        for(int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Edulist.add(jsonObject.getString("edu_name"));
                            LOG.E(Edulist.toString());
                        }

                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetInfo" + ex.getMessage());

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("GetInfo" + "结束了");

            }
        });
    }
    /**
     * Posts the stored cus_id, and on status 200 parses the whole reply into IM with Gson and
     * copies every field into its view. Empty server values become the placeholders, which the
     * back handlers treat as unchanged, so an unset field never triggers the save prompt.
     */
    private void GetInfo(){
        RequestParams params = new RequestParams("https://test.profile.example/user/getInfo");
        params.addBodyParameter("cus_id",(String)SharedPreferencesUtils.get("cus_id",""));
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetInfo" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 200) {
                        IM=mGson.fromJson(result,new TypeToken<InfoModle>() {
                        }.getType());
                        ed_nickname.setText(IM.getData().getUser_name());
                        // Puts the cursor after the last character of the loaded name.
                        ed_nickname.setSelection(IM.getData().getUser_name().length());
                        if (IM.getData().getSex().equals("")){
                            tv_profile_sex.setText("请选择");
                        }else {
                            tv_profile_sex.setText(IM.getData().getSex());
                        }
                        if (IM.getData().getEducation().equals("")){
                            tv_profile_edu.setText("请选择");
                        }else {
                            tv_profile_edu.setText(IM.getData().getEducation());
                        }
                        if (IM.getData().getAddress().equals("")){
                            tv_profile_address.setText("请选择");
                        }else {
                            tv_profile_address.setText(IM.getData().getAddress());
                        }
                        // The hobby field is assigned only for a non-empty server value; otherwise
                        // it stays "", which still equals the server's empty hobby.
                        if (IM.getData().getHobby().equals("")){
                            tv_profile_like.setText("请选择");
                        }else {
                            tv_profile_like.setVisibility(View.GONE);
                            like_flowlayout.setVisibility(View.VISIBLE);
                            // Tags are split on commas, so "reading,music" yields two tags, and a
                            // value without commas yields one tag.
                            final List<String> mVals = Arrays.asList(IM.getData().getHobby().split(","));
                            hobby = IM.getData().getHobby();
                            LOG.E("hobby = " + hobby);
                            // Each tag is inflated with 12dp horizontal padding and capped to a
                            // single line of 10 ems. Tapping any tag reopens LikeActivity with the
                            // full current hobby string.
                            like_flowlayout.setAdapter(new TagAdapter<String>(mVals) {
                                @Override
                                public View getView(FlowLayout parent, int position, String m) {
                                    view = LayoutInflater.from(mActivity).inflate(R.layout.like_item_system, null);
                                    TextView tv = view.findViewById(R.id.tv_add_like);
                                    tv.setPadding(AppUtil.dp2px(12),AppUtil.dp2px(2),AppUtil.dp2px(12),AppUtil.dp2px(2));
                                    tv.setMaxEms(10);
                                    tv.setSingleLine();
                                    tv.setText(mVals.get(position));
                                    tv.setBackgroundResource(R.mipmap.hobby_background);
                                    tv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            startActivityForResult(new Intent(mActivity, LikeActivity.class).putExtra("selected_like",hobby), TO_LIKE);
                                        }
                                    });
                                    return view;
                                }

                            });
                        }
                        // The signature getter is spelled getSignture in the model, and that
                        // spelling is used in every comparison.
                        if (IM.getData().getSignture().equals("")){
                            tv_profile_signature.setText("请输入");
                        }else {
                            tv_profile_signature.setText(IM.getData().getSignture());
                        }
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetInfo" + ex.getMessage());

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("GetInfo" + "结束了");

            }
        });
    }
    /**
     * The parameters shadow the fields of the same names. Placeholders are mapped back to ""
     * before sending. When icon is "", the old icon from IM is resent, so IM must already be
     * loaded in that case.
     */
    private void UpDateUserInfo(String name,String gender ,String sign ,String address ,String education,String hobby,String icon){
        RequestParams params = new RequestParams("https://test.profile.example/tencent/user/updateUserInfo");
        params.addBodyParameter("cus_id",(String)SharedPreferencesUtils.get("cus_id",""));
        params.addBodyParameter("name",name);
        params.addBodyParameter("gender",gender.equals("请选择")?"":gender);
        params.addBodyParameter("icon",icon.equals("")?IM.getData().getIcon().toString():icon);
        params.addBodyParameter("sign",sign.equals("请输入")?"":sign);
        params.addBodyParameter("address",address.equals("请选择")?"":address);
        params.addBodyParameter("education",education.equals("请选择")?"":education);
        // Spaces become commas before both the placeholder check and the send; for example,
        // "reading music" is sent as "reading,music".
        params.addBodyParameter("hobby",hobby.replace(" ", ",").equals("请选择")?"":hobby.replace(" ", ","));
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("UpDateUserInfo" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // The screen closes only on status 200; any other status toasts the server's
                    // "msg" and keeps the screen open.
                    if (object.getInt("status") == 200) {
                        AppUtil.myToast("保存成功");
                        finish();
                    } else {
                        AppUtil.myToast(object.getString("msg"));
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
                LOG.E("UpDateUserInfo" + "结束了");

            }
        });
    }
    /**
     * Registers a profile keyed by the device id. On status 200, it stores the returned user_id as
     * the new "cus_id" and sets "register" to "1" in SharedPreferences, then opens the login
     * screen and finishes. Unlike UpDateUserInfo, an empty icon is sent as "" rather than taken
     * from IM.
     */
    private void CreateidByMac(String mac,String name,String gender ,String sign ,String address ,String education,String hobby,String icon){
        RequestParams params = new RequestParams("https://test.profile.example/user/createIdByMac");
        params.addBodyParameter("mac",mac);
        params.addBodyParameter("name",name);
        params.addBodyParameter("gender",gender.equals("请选择")?"":gender);
        params.addBodyParameter("icon",icon.equals("请选择")?"":icon);
        params.addBodyParameter("sign",sign.equals("请输入")?"":sign);
        params.addBodyParameter("address",address.equals("请选择")?"":address);
        params.addBodyParameter("education",education.equals("请选择")?"":education);
        params.addBodyParameter("hobby",hobby.equals("请选择")?"":hobby);
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CreateidByMac" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 200) {
                        GBM=mGson.fromJson(result,new TypeToken<GreateidByMacModle>() {
                        }.getType());
                        AppUtil.myToast("保存成功");
                        // Concatenating with "" turns the user_id into the string form that the
                        // other requests read back from "cus_id".
                        SharedPreferencesUtils.put("cus_id",GBM.getData().getUser_id()+"");
                        SharedPreferencesUtils.put("register","1");
                        startActivity(new Intent(mActivity,LoginActivity.class));
                        finish();
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("CreateidByMac错误" + ex.getMessage());

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("CreateidByMac" + "结束了");

            }
        });
    }
    /**
     * Sends one hobby content string for the stored cus_id. On success it shows nothing; any other
     * status toasts the server's "msg".
     */
    private void AddHobbybyid(String content){
        RequestParams params = new RequestParams("https://test.profile.example/user/addHobbyById");
        params.addBodyParameter("cus_id",(String)SharedPreferencesUtils.get("cus_id",""));
        params.addBodyParameter("content",content);
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("AddHobbybyid" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 200) {
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("AddHobbybyid错误" + ex.getMessage());

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("AddHobbybyid" + "结束了");

            }
        });
    }
    /**
     * Uploads the given local image as a single multipart part named "file", behind a progress
     * dialog that cannot be dismissed by tapping outside. On status 200, the reply's "msg" holds
     * the server-side image name: it replaces videopath and is drawn as a circle avatar.
     */
    private void UpDateIcon(String icon){
        dia.setMessage("上传头像中...");
        dia.setCanceledOnTouchOutside(false);
        dia.show();

        RequestParams params = new RequestParams("https://test.profile.example/tencent/updateIcon");
        List<KeyValue> kv = new ArrayList<>();
        // The argument is a plain file path from sizeCompress, which is parsed into a Uri and
        // resolved back to a File through AppUtil.getRealFilePath.
        kv.add(new KeyValue("file", new File(AppUtil.getRealFilePath(mActivity, Uri.parse(icon)))));
        MultipartBody body = new MultipartBody(kv,"UTF-8");    //设置charset
        params.setRequestBody(body);
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("UpDateUserInfo" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 200) {
                        // The same "msg" key carries the image name on success and the error text
                        // otherwise, so it must be read only after the status check.
                        videopath = object.getString("msg");
                        Picasso.with(mActivity).load("https://test.profile.example/img/" + videopath).fit().transform(new CircleTransform()).into(iv_add_photo);

                    } else {
                        AppUtil.myToast(object.getString("msg"));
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

            // onFinished runs after success, error and cancellation alike, so the ImageSelector
            // cache is always cleared and the progress dialog always dismissed.
            @Override
            public void onFinished() {
                ImageSelector.clearCache(getApplicationContext());
                LOG.E("UpDateUserInfo" + "结束了");
                dia.dismiss();
            }
        });
    }
    /**
     * Opens the album for a single image, cropped 1:1, without the camera or preview. It starts
     * with request code NEW_PHOTO, which is also the value PhotoPop passes in.
     */
    private void setIv(int RequestCode) {
        ImageSelector.builder().useCamera(false) // 设置是否使用拍照
                .setSingle(true)  //设置是否单选
                .setCrop(true)  // 设置是否使用图片剪切功能。
                .setCropRatio(1f)  // 图片剪切的宽高比
                .canPreview(false)  //是否可以预览图片
                .start(this, NEW_PHOTO); // 打开相册
    }
    /**
     * Opens the camera only, cropped 1:1, using the given code; PhotoPop passes NEW_HEAD_PHOTO.
     */
    private void photo(int RequestCode) {
        ImageSelector.builder().setCrop(true).setCropRatio(1f).onlyTakePhoto(true).start(this, RequestCode); // 打开相机
    }
    /**
     * Offers album, camera or cancel. The first two leave the dialog open, and onActivityResult
     * dismisses it after a successful pick.
     */
    private void PhotoPop(final int albumRequestCode, final int cameraRequestCode) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.popupwindow_camera_need, null);
        dialog = new AlertDialog.Builder(mActivity)
                // dialog布局文件
                .setView(view)
                .create();
        TextView tv_pop_album = view.findViewById(R.id.tv_pop_album);
        TextView tv_pop_camera = view.findViewById(R.id.tv_pop_camera);
        TextView tv_pop_cancel = view.findViewById(R.id.tv_pop_cancel);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tv_pop_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setIv(albumRequestCode);
            }
        });
        tv_pop_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photo(cameraRequestCode);
            }
        });
        tv_pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    private boolean isChange = false;
    private AlertDialog Sexdialog;
    private String sex = "";
    /**
     * A bottom sheet that writes "男" or "女" into the sex view; cancel leaves the current value.
     */
    private void SexDialog() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.sex_dialog, null);
        Sexdialog = new AlertDialog.Builder(mActivity)
                // dialog布局文件
                .setView(view)
                .create();
        TextView tv_sex_man = view.findViewById(R.id.tv_sex_man);
        TextView tv_sex_woman = view.findViewById(R.id.tv_sex_woman);
        TextView tv_sex_cancel = view.findViewById(R.id.tv_sex_cancel);
        Sexdialog.setCanceledOnTouchOutside(false);
        Sexdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tv_sex_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sex = "男";
                tv_profile_sex.setText(sex);
                isChange = true;
                Sexdialog.dismiss();
            }
        });
        tv_sex_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sex = "女";
                tv_profile_sex.setText(sex);
                isChange = true;
                Sexdialog.dismiss();
            }
        });
        tv_sex_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Sexdialog.dismiss();
            }
        });
        Sexdialog.show();
        // Gravity, full width and the 195dp height are set after show() so they replace the
        // attributes the dialog window takes when shown.
        WindowManager.LayoutParams lp = Sexdialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;//底部
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//宽度

        lp.height = AppUtil.dp2px(195);//高度
        Sexdialog.getWindow().setAttributes(lp);
    }
    private String addlike = "";
    private boolean isaddlike = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case NEW_PHOTO:
                    isChange = true;
                    // The retrieved Uri is only printed; the image path itself comes from the
                    // first entry of the "select_result" list.
                    Uri u = data.getData();
                    System.out.println(u);
                    videopath = data.getStringArrayListExtra("select_result").get(0).toString();
                    // Re-encodes, previews and uploads the picked image. Only then is the chooser
                    // dialog closed.
                    sizeCompress(videopath);
                    dialog.dismiss();
                    break;
                case NEW_HEAD_PHOTO:
                    isChange = true;
                    Uri u2 = data.getData();
                    System.out.println(u2);
                    videopath = data.getStringArrayListExtra("select_result").get(0).toString();
                    sizeCompress(videopath);
                    dialog.dismiss();
                    break;

                // The "like" extra replaces hobby outright. A non-empty value rebuilds the tags
                // with 4dp horizontal padding, and null or "" restores the "请选择" placeholder.
                case TO_LIKE:
                    isChange = true;
                    // 更换爱好
                    hobby = data.getStringExtra("like");
                    if (hobby != null && !hobby.isEmpty()) {
                        tv_profile_like.setVisibility(View.GONE);
                        like_flowlayout.setVisibility(View.VISIBLE);
                        // The same comma split as in GetInfo; for example, "a,b,c" gives three
                        // tags.
                        final List<String> mVals = Arrays.asList(hobby.split(","));
                        like_flowlayout.setAdapter(new TagAdapter<String>(mVals) {
                            @Override
                            public View getView(FlowLayout parent, int position, String str) {
                                view = LayoutInflater.from(mActivity).inflate(R.layout.like_item_system, null);
                                TextView tv = view.findViewById(R.id.tv_add_like);
                                tv.setPadding(AppUtil.dp2px(4),AppUtil.dp2px(2),AppUtil.dp2px(4),AppUtil.dp2px(2));
                                tv.setMaxEms(10);
                                tv.setSingleLine();
                                tv.setText(mVals.get(position));
                                tv.setBackgroundResource(R.mipmap.hobby_background);
                                tv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivityForResult(new Intent(mActivity, LikeActivity.class).putExtra("selected_like",hobby), TO_LIKE);
                                    }
                                });
                                return view;
                            }

                        });
                    } else {
                        like_flowlayout.setVisibility(View.GONE);
                        tv_profile_like.setVisibility(View.VISIBLE);
                        tv_profile_like.setText("请选择");
                    }
                    break;

                // An empty or missing signature shows "请输入", which UpDateUserInfo later sends as
                // "".
                case TO_SIGNATURE:
                    isChange = true;
                    String signature = data.getStringExtra("signature");
                    if (signature != null && !signature.equals("")) {
                        tv_profile_signature.setText(signature);
                    } else {
                        tv_profile_signature.setText("请输入");
                    }
                    break;
            }
        }
    }
    /**
     * Created in onCreate and reused by every UpDateIcon call.
     */
    ProgressDialog dia=null;
    /**
     * The comma-joined tag string; "" means no hobbies are chosen.
     */
    private String hobby = "";
    /**
     * Saves the "data" bitmap extra from the intent as a JPEG at quality 100 in a download folder,
     * then uploads it. The file name is the current time formatted with the pattern below.
     */
    private void saveCameraImage(Intent intent, int RequestCode) {
        String state = Environment.getExternalStorageState();//拿到sdcard是否可用的状态码
        // If external storage is not mounted, nothing is written or uploaded.
        if (state.equals(Environment.MEDIA_MOUNTED))   //如果sdcard可用
        {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
            String fileName = sdf.format(new Date());
            Bundle extras = intent.getExtras();
            Bitmap bitmap = (Bitmap) extras.get("data");
            File file = new File("/mnt/sdcard/Download/");
            file.mkdirs();// 创建文件夹

            videopath = "/mnt/sdcard/Download/" + fileName + ".jpg";

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(videopath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            LOG.E("fileNmae" + videopath);

            UpDateIcon(videopath);
        }
    }
    /**
     * Works only when external storage is mounted, and otherwise does nothing. It resolves the
     * picked path to a content Uri, decodes the bitmap, shows it at once as a circle preview, and
     * rewrites it as a JPEG at quality 100 under lianpai/img. videopath then points to that file
     * and UpDateIcon uploads it.
     */
    private void sizeCompress(String imgPath) {
        String state = Environment.getExternalStorageState();//拿到sdcard是否可用的状态码
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory(), "lianpai/img");
            if (!file.exists())
                file.mkdirs();
            // The file name is built from the year through the seconds using a 12-hour clock.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
            String fileName = sdf.format(new Date());
            //保存到本地
            Uri uri = UriUtils.getImageContentUri(getApplicationContext(), imgPath);
            Log.e("myphoto","uri = "+uri);
            Bitmap bmp =  ImageUtil.getBitmapFromUri(getApplicationContext(),uri);
            // Shows the avatar before the upload, so the user sees the new image even if the
            // upload later fails.
            Picasso.with(mActivity).load(uri).fit().transform(new CircleTransform()).into(iv_add_photo);
            Log.e("bmp",uri.toString());
            videopath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lianpai/img/" + fileName + ".jpg";
            Log.e("myphoto","videopath = "+videopath);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(videopath);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            LOG.E("fileNmae" + videopath);
            // The bitmap can be released here because the upload reads the saved file, not the
            // bitmap.
            bmp.recycle(); // bmp.recycle() 方法用于释放Bitmap所占用的内存空间
            UpDateIcon(videopath);
        }
    }
    /**
     * Parallel lists: index i in options1Items is a province, and index i in options2Items holds
     * its city names, so the two must stay in the same order.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * A single-level picker over Edulist. If the list is still empty because the education request
     * has not returned or failed, a selection is ignored.
     */
    private void showEduPick() {
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (Edulist.size() == 0) {
                    return;
                }
                // options1 is the index of the selected row in Edulist.
                String tx = Edulist.get(options1);
                tv_profile_edu.setText(tx);
            }
        })
                .setTitleText("学历选择")//标题内容
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(Edulist);//单级选择器
        pvOptions.show();
    }
    /**
     * Request code passed to EasyPermissions when the avatar permissions are missing.
     */
    private static final int REQUESTCODE = 998;
    private String[] strings = {Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    /**
     * A two-level province and city picker. The result joins the province text and the city with
     * two spaces, so province index 2 and city index 0 give options1Items[2] + "  " +
     * options2Items[2][0].
     */
    private void showPickerView() {
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置，只用到前两级
               isChange = true;
                String tx = options1Items.get(options1).getPickerViewText()
                        + "  "
                        + options2Items.get(options1).get(options2);
                tv_profile_address.setText(tx);
            }
        })
                .setTitleText("城市选择")//标题内容
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(options1Items, options2Items);//二级选择器
        pvOptions.show();
    }

    /**
     * Reads province.json from assets, parses it into provinces, and builds one city-name list per
     * province in the same order, which is the layout showPickerView expects.
     */
    private void initJsonData() {
        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");//获取assets目录下的json文件数据
        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            // A province with an empty city list still gets an empty list, which keeps the two
            // lists aligned by index.
            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，添加空字符串
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {

                    City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);
        }
    }
    /**
     * Converts each array element to a JsonBean one at a time. Any exception stops the loop and
     * returns what was parsed so far, so malformed data can leave the address picker empty.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }
    /**
     * Handles only the back key's ACTION_DOWN. It closes at once when IM is null or nothing
     * differs. When something differs, it shows the save prompt and returns false without calling
     * super, so closing is left to the dialog's buttons.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (IM == null) {
                finish();
                return true;
            } else {
                if (!ed_nickname.getText().toString().equals(IM.getData().getUser_name())) {
                    showIsChangeDialog();
                } else if (!tv_profile_sex.getText().toString().equals("请选择")&&!tv_profile_sex.getText().toString().equals(IM.getData().getSex())) {
                    showIsChangeDialog();
                } else if (!tv_profile_signature.getText().toString().equals("请输入")&&!tv_profile_signature.getText().toString().equals(IM.getData().getSignture())) {
                    showIsChangeDialog();
                } else if (!tv_profile_address.getText().toString().equals("请选择")&&!tv_profile_address.getText().toString().equals(IM.getData().getAddress())) {
                    showIsChangeDialog();
                } else if (!tv_profile_edu.getText().toString().equals("请选择")&&!tv_profile_edu.getText().toString().equals(IM.getData().getEducation())) {
                    showIsChangeDialog();
                } else if (!hobby.equals(IM.getData().getHobby())){
                    showIsChangeDialog();
                } else if (!IM.getData().getIcon().equals(videopath)&&videopath != null && videopath.length() > 0) {
                    showIsChangeDialog();
                } else {
                    finish();
                    return true;
                }
            }
            return false;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {  //把操作放在用户点击的时候
            AppUtil.hideKeyboard(ev, getCurrentFocus(), mActivity);   //收起键盘
        }
        return super.dispatchTouchEvent(ev);
    }
}

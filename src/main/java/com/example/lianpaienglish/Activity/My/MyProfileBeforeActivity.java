/*
 * Collects a first-time user's profile and registers it against this device's id. The fields are
 * nickname, avatar, sex, education, region, hobbies and signature. onCreate injects the views,
 * builds the province and city picker lists from an assets file, wires the click handlers, loads
 * the current avatar through the instant-messaging SDK and requests the education list. Pickers,
 * dialogs and child activities write their choices into the TextViews and into the shared fields
 * hobby, videopath and isChange. An avatar travels from the image selector through
 * onActivityResult and sizeCompress to a multipart upload in UpDateIcon, whose reply replaces
 * videopath. Saving reads every TextView back, and a successful registration stores the new cus_id
 * and moves on to LoginActivity.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 完善资料
 */
@ContentView(R.layout.my_profile_activity)
public class MyProfileBeforeActivity extends Activity implements View.OnClickListener {
    @ViewInject(R.id.iv_profile_back)
    private ImageView iv_profile_back;
    @ViewInject(R.id.tv_profile_save)
    private TextView tv_profile_save;
    @ViewInject(R.id.tv_profile_name)
    private TextView tv_profile_name;
    @ViewInject(R.id.rl_profile_forget)
    private RelativeLayout rl_profile_forget;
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
    @ViewInject(R.id.rl_profile_save)
    private RelativeLayout rl_profile_save;
    @ViewInject(R.id.button_neglect)
    private Button button_neglect;
    @ViewInject(R.id.ed_nickname)
    private EditText ed_nickname;
    @ViewInject(R.id.iv_add_photo)
    private ImageView iv_add_photo;
    @ViewInject(R.id.tv_profile_sex)
    private TextView tv_profile_sex;
    @ViewInject(R.id.tv_profile_edu)
    private TextView tv_profile_edu;
    @ViewInject(R.id.tv_profile_address)
    private TextView tv_profile_address;
    @ViewInject(R.id.tv_profile_signature)
    private TextView tv_profile_signature;
    @ViewInject(R.id.like_flowlayout)
    private TagFlowLayout like_flowlayout;
    @ViewInject(R.id.tv_profile_like)
    private TextView tv_profile_like;

    private GreateidByMacModle GBM;

    /**
     * Used by GetInfo to turn the profile response into an InfoModle.
     */
    private Gson mGson;
    private Activity mActivity;
    /**
     * Holds whichever of the chooser dialogs or the save-prompt dialog was opened last.
     * onActivityResult dismisses it after an image pick, which closes the avatar chooser.
     */
    private AlertDialog dialog;
    /**
     * Bottom-sheet dialog for choosing sex, rebuilt on each SexDialog call.
     */
    private AlertDialog Sexdialog;
    /**
     * Holds the last tag view inflated by either hobby TagAdapter; each getView call overwrites it
     * before returning it.
     */
    private View view;
    /**
     * Read from the launching intent's "type" extra, with 0 when the extra is absent.
     */
    private int type = 0;
    /**
     * Avatar value sent as "icon". It holds the picked image path after selection, then the
     * compressed JPEG path, then the image name the server returns after upload.
     */
    private String videopath = "";
    /**
     * Request code passed to EasyPermissions when the avatar permissions are missing.
     */
    private static final int REQUESTCODE = 998;
    private static final int NEW_PHOTO = 222;//相册
    private static final int NEW_HEAD_PHOTO = 111;//拍照
    private static final int TO_LIKE = 333;//爱好
    private static final int TO_SIGNATURE = 444;//编辑个性签名
    /**
     * Filled asynchronously by getEducation, so it is empty until that response arrives;
     * showEduPick checks for this.
     */
    private ArrayList<String> Edulist = new ArrayList<>();
    /**
     * Province entries parsed from province.json; options2Items uses the same index order and
     * holds each province's city names.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Last sex chosen in SexDialog, either "男" or "女"; the value actually submitted is read from
     * tv_profile_sex.
     */
    private String sex = "";
    private boolean isaddlike=false;
    private String addlike="";
    /**
     * Set to true whenever sex, avatar, hobby, signature or address is changed through its editor.
     */
    private boolean isChange = false;//是否修改过资料

    /**
     * The steps in onCreate run in a required order. Injection comes first, dia must exist before
     * any UpDateIcon, and the picker lists must be built before showPickerView can use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds every @ViewInject field to the layout named in @ContentView.
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        type = mActivity.getIntent().getIntExtra("type", 0);
        // Created once here and reused by every avatar upload as its progress indicator.
        dia = new ProgressDialog(mActivity);
        initJsonData();
        initview();
        getEducation();
    }

    /**
     * Wires every row to onClick and switches the header into first-fill mode. The back arrow,
     * forget-password row and save row are hidden. The bottom button is labelled "保存" (save) and
     * the top-right text "忽略" (ignore), and onClick maps these to registration and to skipping
     * respectively.
     */
    private void initview() {
        //返回键点击事件
        iv_profile_back.setOnClickListener(this);
        //保存点击事件
        tv_profile_save.setOnClickListener(this);
        //修改头像
        ll_change_head.setOnClickListener(this);
        //修改性别
        ll_change_sex.setOnClickListener(this);
        //修改学历
        ll_change_edu.setOnClickListener(this);
        //修改所在地
        ll_change_address.setOnClickListener(this);
        //爱好
        ll_change_like.setOnClickListener(this);
        //个性签名
        ll_change_signature.setOnClickListener(this);
        //忘记密码
        rl_profile_forget.setOnClickListener(this);
        //保存
        rl_profile_save.setOnClickListener(this);
        //忽略
        button_neglect.setOnClickListener(this);
        //隐藏顶部忘记和设置
        iv_profile_back.setVisibility(View.GONE);
        tv_profile_name.setText("填写资料");
        rl_profile_forget.setVisibility(View.GONE);
        rl_profile_save.setVisibility(View.GONE);
        button_neglect.setVisibility(View.VISIBLE);
        button_neglect.setText("保存");
        tv_profile_save.setText("忽略");
        // Asks the IM SDK for the user whose id is stored under cus_id, with "" when none is
        // stored. Its face URL is appended to the image base path and loaded into the avatar view
        // as a circle.
        V2TIMManager.getInstance().getUsersInfo(Arrays.asList((String) SharedPreferencesUtils.get("cus_id", ""))
                , new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                    @Override
                    public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                        // Only the first returned user is used. Picasso shows default_avatar_icon
                        // if the load fails, and onError leaves the layout's original image in
                        // place.
                        if (v2TIMUserFullInfos != null && v2TIMUserFullInfos.size() > 0) {
                            Picasso.with(mActivity).load("https://api.example/img/" + v2TIMUserFullInfos.get(0).getFaceUrl())
                                    .fit().error(R.mipmap.default_avatar_icon)
                                    .transform(new CircleTransform())
                                    .into(iv_add_photo);
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {

                    }
                });
    }

    /**
     * Single click dispatcher for every view registered in initview, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The visible "保存" button registers the profile under the device id. It passes the raw
            // TextView texts, and CreateidByMac turns the placeholder texts into empty strings.
            case R.id.button_neglect:
                CreateidByMac(AppUtil.getDeviceId(getApplicationContext())
                        , ed_nickname.getText().toString()
                        , tv_profile_sex.getText().toString()
                        , tv_profile_signature.getText().toString()
                        , tv_profile_address.getText().toString()
                        , tv_profile_edu.getText().toString()
                        , hobby
                        , videopath);
                break;
            case R.id.ll_change_head://修改头像
                // Every permission in strings must be granted. If any is missing, the user sees a
                // toast, a permission request is raised, and the method returns without opening
                // the chooser.
                if (!EasyPermissions.hasPermissions(mActivity, strings)) {
                    ToastUtils.s(getApplicationContext(), "请开启权限！");
                    EasyPermissions.requestPermissions(mActivity, "需要权限", REQUESTCODE, strings);
                    return;
                } else {
                    // The album choice reports back with NEW_PHOTO and the camera choice with
                    // NEW_HEAD_PHOTO, and both are handled the same way in onActivityResult.
                    PhotoPop(NEW_PHOTO, NEW_HEAD_PHOTO);
                }
                break;
            case R.id.ll_change_edu:
                showEduPick();
                break;
            case R.id.ll_change_address:
                showPickerView();
                break;
            case R.id.ll_change_sex://性别
                SexDialog();
                break;
            case R.id.ll_change_like:
                // Hands the current comma-separated hobby string to LikeActivity as
                // "selected_like". The edited list comes back under the "like" extra in the
                // TO_LIKE case.
                startActivityForResult(new Intent(mActivity, LikeActivity.class).putExtra("selected_like",hobby),TO_LIKE);
                break;
            case R.id.ll_change_signature:
                // Passes the current signature text for editing; the result returns under
                // "signature" with TO_SIGNATURE.
                startActivityForResult(new Intent(mActivity, PersonalizedSignatureActivity.class)
                        .putExtra("sign", tv_profile_signature.getText().toString())
                        , TO_SIGNATURE);
                break;
            case R.id.iv_profile_back://返回按钮
                // Compares each current value with the server copy in IM, which GetInfo fills. The
                // first difference opens the save prompt, and only when all six match does the
                // screen close directly.
                if (!ed_nickname.getText().toString().equals(IM.getData().getUser_name())) {//用户昵称
                    showIsChangeDialog();
                } else if (!tv_profile_sex.getText().toString().equals(IM.getData().getSex())) {//用户性别
                    showIsChangeDialog();
                } else if (!tv_profile_signature.getText().toString().equals(IM.getData().getSignture())) {//用户签名
                    showIsChangeDialog();
                } else if (!tv_profile_address.getText().toString().equals(IM.getData().getAddress())) {//用户地址
                    showIsChangeDialog();
                } else if (!tv_profile_edu.getText().toString().equals(IM.getData().getEducation())) {//用户学历
                    showIsChangeDialog();
                } else if (!hobby.equals(IM.getData().getHobby())) {//用户爱好
                    showIsChangeDialog();
                } else {
                    finish();
                }
                break;
            case R.id.rl_profile_forget:
                // Hidden by initview, so this row only reacts if it is made visible again.
                startActivity(new Intent(mActivity, ForgetActivity.class));
                break;
            case R.id.rl_profile_save:
                // Updates an existing profile through UpDateUserInfo. This row is hidden in
                // first-fill mode.
                UpDateUserInfo(ed_nickname.getText().toString()
                        , tv_profile_sex.getText().toString()
                        , tv_profile_signature.getText().toString()
                        , tv_profile_address.getText().toString()
                        , tv_profile_edu.getText().toString()
                        , hobby
                        , videopath);
                break;
            case R.id.tv_profile_save:
                // The "忽略" (ignore) action opens LoginActivity without submitting anything and
                // without finishing this screen.
                startActivity(new Intent(mActivity, LoginActivity.class));
                break;
        }
    }

    /**
     * 退出时是否需要保存设置
     */
    private void showIsChangeDialog() {
        // Asks whether to save before leaving. Cancel discards the changes and finishes. Confirm
        // submits through CreateidByMac and only dismisses the dialog, since the screen closes
        // from that request's success handler.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog = new AlertDialog
                .Builder(mActivity)
                .setView(view)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_blacklist_name = view.findViewById(R.id.tv_blacklist_name);
        TextView tv_blacklist_cancel = view.findViewById(R.id.tv_blacklist_cancel);//取消按钮
        TextView tv_blacklist_sure = view.findViewById(R.id.tv_blacklist_sure);//确定按钮
        tv_blacklist_name.setText("需要保存设置吗?");
        tv_blacklist_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        tv_blacklist_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateidByMac(AppUtil.getDeviceId(getApplicationContext())
                        , ed_nickname.getText().toString()
                        , tv_profile_sex.getText().toString()
                        , tv_profile_signature.getText().toString()
                        , tv_profile_address.getText().toString()
                        , tv_profile_edu.getText().toString()
                        , hobby
                        , videopath);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 获取学历
     */
    private void getEducation() {
        // Fetches the education options. On status 200, each entry's edu_name is appended to
        // Edulist in server order. Any other status toasts the server's msg, and malformed JSON is
        // only logged.
        RequestParams params = new RequestParams("https://api.example/user/getEducation");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetInfo" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status != 200) {
                        String msg = jsonObject.getString("msg");
                        AppUtil.myToast(msg);
                    } else {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject eduObject = data.getJSONObject(i);
                            Edulist.add(eduObject.getString("edu_name"));
                            LOG.E(Edulist.toString());
                        }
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
                LOG.E("GetInfo结束了");
            }
        });
    }

    /**
     * Server copy of the profile, set only when GetInfo succeeds. The back-arrow comparison and
     * UpDateUserInfo's icon fallback read it.
     */
    private InfoModle IM;
    /**
     * Comma-separated hobby names, such as "reading,running"; an empty string means no hobby is
     * chosen.
     */
    private String hobby = "";

    /**
     * 获取用户信息
     */
    private void GetInfo() {
        // Loads the stored profile for cus_id and fills the form. Each empty server field is shown
        // as the placeholder "请选择" so the save paths can recognise it as unset.
        RequestParams params = new RequestParams("https://api.example/user/getInfo");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetInfo" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status != 200) {
                        String msg = jsonObject.getString("msg");
                        AppUtil.myToast(msg);
                    } else {
                        IM = mGson.fromJson(result, new TypeToken<InfoModle>() {
                        }.getType());
                        // A nickname equal to the numeric user id, or an empty one, counts as
                        // unset, and cus_id is shown instead. For example, user_id 1024 with
                        // user_name "1024" displays the stored cus_id. The cursor is then moved to
                        // the end of the text.
                        if (!IM.getData().getUser_name().equals("" + IM.getData().getUser_id()) && !IM.getData().getUser_name().equals("")) {
                            ed_nickname.setText(IM.getData().getUser_name());
                            ed_nickname.setSelection(IM.getData().getUser_name().length());
                        } else {
                            ed_nickname.setText((String) SharedPreferencesUtils.get("cus_id", ""));
                            ed_nickname.setSelection(((String) SharedPreferencesUtils.get("cus_id", "")).length());
                        }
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
                        if (IM.getData().getHobby().equals("")) {
                            tv_profile_like.setText("请选择");
                        } else {
                            // A non-empty hobby string replaces the placeholder text with a tag
                            // flow. For example, "reading,running" splits into two tags, and hobby
                            // keeps the original string for later edits.
                            tv_profile_like.setVisibility(View.GONE);
                            like_flowlayout.setVisibility(View.VISIBLE);
                            List mVals = Arrays.asList(IM.getData().getHobby().split(","));
                            hobby = IM.getData().getHobby();
                            like_flowlayout.setAdapter(new TagAdapter(mVals) {
                                @Override
                                public View getView(FlowLayout parent, int position, Object o) {
                                    // Each tag is inflated fresh with 12dp horizontal padding,
                                    // limited to one line of at most 10 ems. Tapping any tag
                                    // reopens LikeActivity with the full hobby string.
                                    view = LayoutInflater.from(mActivity).inflate(R.layout.like_item_system, null);
                                    TextView tv_like = view.findViewById(R.id.tv_add_like);
                                    tv_like.setPadding(AppUtil.dp2px(12),AppUtil.dp2px(2),AppUtil.dp2px(12),AppUtil.dp2px(2));
                                    tv_like.setMaxEms(10);
                                    tv_like.setSingleLine();
                                    tv_like.setText((String) mVals.get(position));
                                    tv_like.setBackgroundResource(R.mipmap.hobby_background);
                                    tv_like.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            startActivityForResult(new Intent(mActivity, LikeActivity.class).putExtra("selected_like",hobby), TO_LIKE);
                                        }
                                    });
                                    return view;
                                }
                            });
                        }
                        if (IM.getData().getSignture().equals("")) {
                            tv_profile_signature.setText("请选择");
                        } else {
                            tv_profile_signature.setText(IM.getData().getSignture());
                        }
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
                LOG.E("GetInfo结束了");
            }
        });
    }

    /**
     * 保存用户信息
     *
     * @param name      姓名
     * @param gender    性别
     * @param sign      个性签名
     * @param address   地址
     * @param education 学历
     * @param hobby     爱好
     * @param icon      头像
     */
    private void UpDateUserInfo(String name, String gender, String sign, String address, String education, String hobby, String icon) {
        // Sends the profile update. Each placeholder "请选择" becomes "", and an empty icon falls
        // back to the icon already stored in IM. On status 200 it toasts and finishes; any other
        // status toasts the server message and stays open.
        RequestParams params = new RequestParams("https://api.example/tencent/user/updateUserInfo");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("name", name);
        params.addBodyParameter("gender", gender.equals("请选择") ? "" : gender);
        params.addBodyParameter("icon", icon.equals("") ? IM.getData().getIcon().toString() : icon);
        params.addBodyParameter("sign", sign.equals("请选择") ? "" : sign);
        params.addBodyParameter("address", address.equals("请选择") ? "" : address);
        params.addBodyParameter("education", education.equals("请选择") ? "" : education);
        // Spaces in the hobby string are turned into commas before the placeholder check, so "a b"
        // is sent as "a,b".
        params.addBodyParameter("hobby", hobby.replace(" ", ",").equals("请选择") ? "" : hobby.replace(" ", ","));
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("UpDateUserInfo" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status != 200) {
                        String msg = jsonObject.getString("msg");
                        AppUtil.myToast(msg);
                    } else {
                        AppUtil.myToast("保存成功");
                        finish();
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
                LOG.E("UpDateUserInfo结束了");
            }
        });
    }

    /**
     * 根据手机MAC设备创建用户ID
     *
     * @param mac       本机唯一标识码
     * @param name      姓名
     * @param gender    性别
     * @param sign      个性签名
     * @param address   地址
     * @param education 学历
     * @param hobby     爱好
     * @param icon      头像
     */
    private void CreateidByMac(String mac, String name, String gender, String sign, String address, String education, String hobby, String icon) {
        // Registers a user keyed by the device id. Gender, icon, address, education and hobby
        // treat "请选择" as empty, while the signature treats "请输入" as empty. Because videopath
        // starts as "", a user who never picks an avatar sends an empty icon.
        RequestParams params = new RequestParams("https://api.example/user/createIdByMac");
        params.addBodyParameter("mac", mac);
        params.addBodyParameter("name", name);
        params.addBodyParameter("gender", gender.equals("请选择") ? "" : gender);
        params.addBodyParameter("icon", icon.equals("请选择") ? "" : icon);
        params.addBodyParameter("sign", sign.equals("请输入") ? "" : sign);
        params.addBodyParameter("address", address.equals("请选择") ? "" : address);
        params.addBodyParameter("education", education.equals("请选择") ? "" : education);
        params.addBodyParameter("hobby", hobby.equals("请选择") ? "" : hobby);
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CreateidByMac" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status != 200) {
                        String msg = jsonObject.getString("msg");
                        AppUtil.myToast(msg);
                    } else {
                        AppUtil.myToast("保存成功");
                        // The new numeric user_id is stored as a string under cus_id, so 1024
                        // becomes "1024". The later GetInfo, AddHobbybyid and UpDateUserInfo
                        // requests read that key.
                        SharedPreferencesUtils.put("cus_id", "" + jsonObject.getJSONObject("data").getLong("user_id"));
                        startActivity(new Intent(mActivity, LoginActivity.class));
                        finish();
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
                LOG.E("CreateidByMac结束了");
            }
        });
    }

    /**
     * 添加爱好
     */
    private void AddHobbybyid(String content) {
        // Adds one hobby for cus_id. Only a non-200 status produces feedback, shown as a toast of
        // msg; success is silent.
        RequestParams params = new RequestParams("https://api.example/user/addHobbyById");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("content", content);
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("AddHobbybyid" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status != 200) {
                        String msg = jsonObject.getString("msg");
                        AppUtil.myToast(msg);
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
                LOG.E("AddHobbybyid结束了");
            }
        });
    }

    /**
     * Assigned in onCreate; shown by UpDateIcon and dismissed in its onFinished.
     */
    ProgressDialog dia = null;

    /**
     * 上传头像
     */
    private void UpDateIcon(String icon) {
        // Shows a blocking progress dialog, then uploads the image at icon as a UTF-8 multipart
        // part named "file". On status 200, the reply's msg is the stored image name. It is kept
        // in videopath so the following save sends it as the icon, and it is displayed as a
        // circle.
        dia.setMessage("上传头像中...");
        dia.setCanceledOnTouchOutside(false);
        dia.show();
        RequestParams params = new RequestParams("https://api.example/tencent/updateIcon");
        List<KeyValue> kv = new ArrayList<>();
        // The plain path is parsed as a Uri and resolved back to a filesystem path by
        // AppUtil.getRealFilePath before being wrapped in a File.
        File file = new File(AppUtil.getRealFilePath(mActivity, Uri.parse(icon)));
        kv.add(new KeyValue("file", file));
        MultipartBody body = new MultipartBody(kv, "UTF-8");
        params.setRequestBody(body);
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("UpDateUserInfo" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status != 200) {
                        String msg = jsonObject.getString("msg");
                        AppUtil.myToast(msg);
                    } else {
                        videopath = jsonObject.getString("msg");
                        Picasso.with(mActivity).load("https://api.example/img/" + videopath).fit().transform(new CircleTransform()).into(iv_add_photo);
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
                // onFinished runs after the request ends, so the selector's crop cache is cleared
                // and the progress dialog is dismissed whether the upload succeeded or not.
                ImageSelector.clearCache(getApplicationContext());//清除裁切缓存
                LOG.E("UpDateUserInfo结束了");
                dia.dismiss();
            }
        });
    }


    /**
     * 从相册选择头像
     */
    private void setIv(int requestCode) {
        // Opens the album for a single image cropped to a 1:1 ratio, with no camera entry and no
        // preview. The result always arrives with NEW_PHOTO, whatever requestCode is passed.
        ImageSelector.builder()
                .useCamera(false) // 设置是否使用拍照
                .setSingle(true)  //设置是否单选
                .setCrop(true)  // 设置是否使用图片剪切功能。
                .setCropRatio(1)  // 图片剪切的宽高比，设置了此参数后，则可以手动拖动剪切框，但是剪切比例就是你设置的数值。
                .canPreview(false) //是否可以预览图片
                .start(this, NEW_PHOTO);  // 打开相册
    }

    /**
     * 拍照
     */
    private void photo(int code) {
        // Opens the camera only, cropped 1:1, and reports under the given code, which PhotoPop
        // passes as NEW_HEAD_PHOTO.
        ImageSelector.builder()//只拍照，不要相册功能
                .setCrop(true)  // 设置是否使用图片剪切功能。
                .setCropRatio(1)//图片剪切的宽高比
                .onlyTakePhoto(true)
                .start(this, code);

    }

    /**
     * 选择头像
     */
    private void PhotoPop(int albumRequestCode, int cameraRequestCode) {
        // Builds the avatar source chooser in the shared dialog field. The album and camera
        // choices leave it open, and onActivityResult dismisses it after a successful pick; cancel
        // dismisses it directly.
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.popupwindow_camera_need, null);
        dialog = new AlertDialog
                .Builder(mActivity)
                .setView(view)
                .create();
        TextView tv_pop_album = view.findViewById(R.id.tv_pop_album);
        TextView tv_pop_camera = view.findViewById(R.id.tv_pop_camera);
        TextView tv_pop_cancel = view.findViewById(R.id.tv_pop_cancel);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tv_pop_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setIv(albumRequestCode);
            }
        });
        tv_pop_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photo( cameraRequestCode);
            }
        });
        tv_pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //弹出性别选择
    private void SexDialog() {
        // Shows a bottom sheet with male, female and cancel. A choice updates both sex and
        // tv_profile_sex and marks the form as changed, while cancel changes nothing.
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.sex_dialog, null);
        Sexdialog = new AlertDialog
                .Builder(mActivity)
                .setView(view)
                .create();
        TextView tv_sex_man = view.findViewById(R.id.tv_sex_man);
        TextView tv_sex_woman = view.findViewById(R.id.tv_sex_woman);
        TextView tv_sex_cancel = view.findViewById(R.id.tv_sex_cancel);
        Sexdialog.setCanceledOnTouchOutside(false);
        Sexdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tv_sex_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "男";
                tv_profile_sex.setText(sex);
                isChange = true;
                Sexdialog.dismiss();
            }
        });
        tv_sex_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "女";
                tv_profile_sex.setText(sex);
                isChange = true;
                Sexdialog.dismiss();

            }
        });
        tv_sex_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sexdialog.dismiss();
            }
        });
        Sexdialog.show();
        // The window is resized after show(): it is anchored to the bottom at full width with a
        // fixed height of 195dp.
        WindowManager.LayoutParams attributes = Sexdialog.getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = AppUtil.dp2px(195);
        Sexdialog.getWindow().setAttributes(attributes);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled picker or editor leaves the form
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case NEW_PHOTO://选择照片回调
                    isChange = true;
                    // Both image cases take the first path from "select_result", compress and
                    // upload it through sizeCompress, then close the chooser stored in dialog.
                    videopath = data.getStringArrayListExtra("select_result").get(0).toString();
                    sizeCompress(videopath);
                    dialog.dismiss();
                    break;
                case NEW_HEAD_PHOTO://调用相机回调
                    isChange = true;
                    videopath = data.getStringArrayListExtra("select_result").get(0).toString();
                    sizeCompress(videopath);
                    dialog.dismiss();
                    break;
                case TO_LIKE:
                    isChange = true;
                    // An empty or null hobby result switches back to the "请选择" placeholder. Any
                    // other value rebuilds the tag flow from its comma-separated parts.
                    hobby = data.getStringExtra("like");
                    if (hobby != null && !hobby.isEmpty()) {
                        tv_profile_like.setVisibility(View.GONE);
                        like_flowlayout.setVisibility(View.VISIBLE);
                        List mVals = Arrays.asList(hobby.split(","));
                        like_flowlayout.setAdapter(new TagAdapter(mVals) {
                            @Override
                            public View getView(FlowLayout parent, int position, Object o) {
                                view = LayoutInflater.from(mActivity).inflate(R.layout.like_item_system, null);
                                TextView tv_like = view.findViewById(R.id.tv_add_like);
                                // These tags use 4dp horizontal padding, narrower than the 12dp
                                // used when GetInfo builds the same list.
                                tv_like.setPadding(AppUtil.dp2px(4),AppUtil.dp2px(2),AppUtil.dp2px(4),AppUtil.dp2px(2));
                                tv_like.setMaxEms(10);
                                tv_like.setSingleLine();
                                tv_like.setText((String) mVals.get(position));
                                tv_like.setBackgroundResource(R.mipmap.hobby_background);
                                tv_like.setOnClickListener(new View.OnClickListener() {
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
                case TO_SIGNATURE:
                    isChange = true;
                    // The returned signature replaces the displayed text, which is what both save
                    // paths submit.
                    tv_profile_signature.setText(data.getStringExtra("signature"));
                    break;
            }
        }
    }

    private void sizeCompress(String path) {
        // Returns without doing anything when external storage is not mounted or the image cannot
        // be decoded.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }
        // The file name comes from the current time in yyyyMMddhhmmss form, where hh is the
        // 12-hour clock field.
        String fileNmae = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
        Uri uri = UriUtils.getImageContentUri(getApplicationContext(), path);
        Bitmap bitmap = ImageUtil.getBitmapFromUri(getApplicationContext(), uri);
        if (bitmap == null) {
            return;
        }
        // The picked image is shown as a circle from its content Uri straight away, before the
        // compressed copy is written or uploaded.
        Picasso.with(mActivity).load(uri).fit().transform(new CircleTransform()).into(iv_add_photo);
        FileOutputStream gosFile = null;
        File myCaptureFile = new File(Environment.getExternalStorageDirectory(), "lianpai/img");
        if (!myCaptureFile.exists()) {
            myCaptureFile.mkdirs();
        }
        // videopath now points to the new JPEG in lianpai/img under external storage, and that
        // file is what UpDateIcon uploads.
        videopath = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "lianpai/img" + "/" + fileNmae + ".jpg").toString();
        try {
            gosFile = new FileOutputStream(videopath);// 将要保存图片的路径
            // Re-encodes as JPEG at quality 80. A missing target file is only logged, and the
            // upload below still runs.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, gosFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Flush and close happen in finally, so the stream is released even when opening it
            // failed.
            try {
                if (gosFile != null) {
                    gosFile.flush();
                    gosFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LOG.E("fileNmae" + videopath);
        // The bitmap is recycled only after compress has finished; the preview above was loaded
        // from the Uri, not from this bitmap.
        bitmap.recycle();
        UpDateIcon(videopath);
    }

    private void saveCameraImage(Intent data, int code) {
        // Takes the bitmap from the intent's "data" extra and writes it as a quality-100 JPEG into
        // a fixed Download directory. It then points videopath at that file and uploads it.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }
        String fileNmae = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
        Bundle extras = data.getExtras();
        Bitmap bitmap = (Bitmap) extras.get("data");
        FileOutputStream gosFile = null;
        File myCaptureFile = new File("/mnt/sdcard/Download/");
        myCaptureFile.mkdirs();
        videopath = "/mnt/sdcard/Download/" + fileNmae + ".jpg";
        try {
            gosFile = new FileOutputStream(videopath);// 将要保存图片的路径
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, gosFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (gosFile != null) {
                    gosFile.flush();
                    gosFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LOG.E("fileNmae" + videopath);
        UpDateIcon(videopath);
    }

    //省市选择器
    private void showPickerView() {
        // Two-level region picker. The selected indexes look up the province name and the city at
        // the same positions. For example, options 3 and 0 give province 3's name, two spaces,
        // then that province's first city.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                isChange=true;
                //返回的分别是各级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + "  " +
                        options2Items.get(options1).get(options2);
                tv_profile_address.setText(tx);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        // Uses both lists built by initJsonData, so each province index must have a matching city
        // list at the same index in options2Items.
        pvOptions.setPicker(options1Items, options2Items);//二级选择器
        pvOptions.show();
    }


    //学历选择器
    private void showEduPick() {
        // Single-level picker over Edulist. The empty-list check prevents indexing into the list
        // before getEducation has filled it.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (Edulist.size() == 0) {
                    return;
                }
                String data = Edulist.get(options1);
                tv_profile_edu.setText(data);
            }
        })
                .setTitleText("学历选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(Edulist);//一级选择器
        pvOptions.show();
    }

    private void initJsonData() {//解析数据

        // Reads province.json from the assets folder and parses each province entry into
        // options1Items. For every province it collects the city names into a list, which is
        // appended to options2Items in the same order.
        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         */
        options1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {

                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {//该城市对应地区所有数据
                        String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d);

                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);
        }
    }

    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        // Each array element is converted with Gson on its own. Any exception stops parsing, is
        // logged, and leaves the entries read so far, possibly none, which leaves the region
        // picker empty.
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
     * All four permissions must be granted before the avatar chooser opens: network state,
     * external storage write and read, and camera.
     */
    private String[] strings = {Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back press, a non-empty nickname, any field that differs from its starting
        // placeholder, a chosen hobby or an avatar path opens the save prompt. Only a fully
        // untouched form goes straight to LoginActivity and finishes. Other keys fall through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!ed_nickname.getText().toString().equals("")) {
                showIsChangeDialog();
            } else if (!tv_profile_sex.getText().toString().equals("请选择")) {
                showIsChangeDialog();
            } else if (!tv_profile_signature.getText().toString().equals("请输入")) {
                showIsChangeDialog();
            } else if (!tv_profile_address.getText().toString().equals("请选择")) {
                showIsChangeDialog();
            } else if (!tv_profile_edu.getText().toString().equals("请选择")) {
                showIsChangeDialog();
            } else if (!hobby.equals("")) {
                showIsChangeDialog();
            }else if (videopath != null && videopath.length()>0) {
                showIsChangeDialog();
            }  else {
                startActivity(new Intent(mActivity, LoginActivity.class));
                finish();
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch-down first hides the soft keyboard through AppUtil.hideKeyboard, and the
        // event is always passed on to normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //判断用户手指的有效点击事件，获取当前页的view，关闭键盘
            AppUtil.hideKeyboard(
                    ev, getCurrentFocus(), mActivity);
        }
        return super.dispatchTouchEvent(ev);
    }
}

/*
 * Shows and edits the settings of one chat group, identified by the "id" extra, for the signed-in
 * user whose id is stored under "cus_id". A backend POST fills the shared GroupDetailModle field
 * and the ismaster flag. Both then decide which rows are visible and which taps act. The query
 * runs on create and again on every resume. Edits go either to a child screen, whose result
 * onActivityResult writes back into the labels, or straight to backend calls that, on success,
 * also update the IM SDK's group state and reload or close other open group screens through their
 * static references. Changing the group icon runs the image picker, then a JPEG re-encode, then a
 * multipart upload.
 */
package com.example.lianpaienglish.Activity.Group;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.donkingliang.imageselector.utils.ImageSelector;
import com.donkingliang.imageselector.utils.ImageUtil;
import com.donkingliang.imageselector.utils.UriUtils;
import com.example.lianpaienglish.Activity.Friend.PersonalActivity;
import com.example.lianpaienglish.Activity.Home.ReportActivity;
import com.example.lianpaienglish.Activity.My.MyProfileActivity;
import com.example.lianpaienglish.Modle.GroupDetailModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * One listener serves every clickable row, and onClick dispatches by view id. Owner-only actions
 * first compare the loaded owner id with the stored user id, so they do nothing until the group
 * details have arrived.
 */
@ContentView(R.layout.group_chat_setting_activity)
public class GroupChatSettingActivity extends Activity implements View.OnClickListener{
    /**
     * Same object as this, set in onCreate; used as the Context for dialogs, intents and Picasso.
     */
    private Activity mActivity;
    @ViewInject(R.id.ll_chat_group_setting_back)    private LinearLayout ll_chat_group_setting_back;
    @ViewInject(R.id.rl_group_stting_introduce)     private RelativeLayout rl_group_stting_introduce;
    @ViewInject(R.id.tv_group_chat_setting_introduce) private TextView tv_group_chat_setting_introduce;
    @ViewInject(R.id.ll_group_member_number)        private LinearLayout ll_group_member_number;
    @ViewInject(R.id.tv_group_member_number)        private TextView tv_group_member_number;
    @ViewInject(R.id.iv_group_chat_setting_head)    private ImageView iv_group_chat_setting_head;
    @ViewInject(R.id.iv_member_head_one)    private ImageView iv_member_head_one;
    @ViewInject(R.id.iv_member_head_two)    private ImageView iv_member_head_two;
    @ViewInject(R.id.iv_member_head_three)    private ImageView iv_member_head_three;
    @ViewInject(R.id.iv_member_head_four)    private ImageView iv_member_head_four;
    @ViewInject(R.id.iv_del_member)    private ImageView iv_del_member;
    @ViewInject(R.id.iv_add_member)    private ImageView iv_add_member;
    @ViewInject(R.id.tv_member_name_one)    private TextView tv_member_name_one;
    @ViewInject(R.id.tv_member_name_two)    private TextView tv_member_name_two;
    @ViewInject(R.id.tv_member_name_three)    private TextView tv_member_name_three;
    @ViewInject(R.id.tv_member_name_four)    private TextView tv_member_name_four;
    /**
     * The four member slots show members 0 to 3 of the reordered list, so slot one holds the owner
     * whenever a member is flagged as owner.
     */
    @ViewInject(R.id.rl_member_four)        private RelativeLayout rl_member_four;
    @ViewInject(R.id.rl_member_del)        private RelativeLayout rl_member_del;
    @ViewInject(R.id.rl_member_add)        private RelativeLayout rl_member_add;
    @ViewInject(R.id.rl_member_one)        private RelativeLayout rl_member_one;
    @ViewInject(R.id.rl_member_two)        private RelativeLayout rl_member_two;
    @ViewInject(R.id.rl_member_three)        private RelativeLayout rl_member_three;
    @ViewInject(R.id.rl_make_over_group)        private RelativeLayout rl_make_over_group;
    @ViewInject(R.id.rl_group_setting_name)        private RelativeLayout rl_group_setting_name;
    @ViewInject(R.id.tv_group_setting_name)      private TextView tv_group_setting_name;
    @ViewInject(R.id.rl_push_group_msg)        private RelativeLayout rl_push_group_msg;
    @ViewInject(R.id.rl_group_remake)        private RelativeLayout rl_group_remake;
    @ViewInject(R.id.tv_group_remake)        private TextView tv_group_remake;
    @ViewInject(R.id.rl_join_group_setting)        private RelativeLayout rl_join_group_setting;
    @ViewInject(R.id.rl_my_group_nickname)        private RelativeLayout rl_my_group_nickname;
    @ViewInject(R.id.tv_my_group_nickname)        private TextView tv_my_group_nickname;
    @ViewInject(R.id.tv_group_label)        private TextView tv_group_label;
    @ViewInject(R.id.rl_group_label)        private RelativeLayout rl_group_label;
    @ViewInject(R.id.rl_group_report)        private RelativeLayout rl_group_report;
    @ViewInject(R.id.rl_group_chat_id)        private RelativeLayout rl_group_chat_id;
    @ViewInject(R.id.tv_group_chat_id)        private TextView tv_group_chat_id;
    @ViewInject(R.id.rl_del_chat_record)        private RelativeLayout rl_del_chat_record;
    @ViewInject(R.id.rl_group_chat_name)        private RelativeLayout rl_group_chat_name;
    @ViewInject(R.id.tv_group_chat_name)        private TextView tv_group_chat_name;
    @ViewInject(R.id.tv_group_chat_setting_name)        private TextView tv_group_chat_setting_name;
    @ViewInject(R.id.button_group_setting_out)        private Button button_group_setting_out;
    @ViewInject(R.id.button_group_setting_dissolve)        private Button button_group_setting_dissolve;
    /**
     * Checked means the group is set to not notify. Its initial state comes from the IM SDK
     * receive option, and user taps are posted through MuteTeam.
     */
    @ViewInject(R.id.switch_group_no_disturbing)      private Switch switch_group_no_disturbing;
    /**
     * Checked state comes from the backend collect flag; user taps go through SetUserCollect.
     */
    @ViewInject(R.id.switch_group_gather)     private Switch switch_group_gather;
    /**
     * Made visible only in the owner branch of ismaster().
     */
    @ViewInject(R.id.group_chat_setting_right)        private ImageView group_chat_setting_right;
    /**
     * Camera badge over the group icon; QueryGroupDetail shows it only to the owner of a group
     * that has no icon yet.
     */
    @ViewInject(R.id.activity_chat_setting_camare)        private ImageView activity_chat_setting_camare;

    private Gson mGson;//用来解析数据的
    /**
     * Replaced on each successful QueryGroupDetail and null until the first one arrives, which is
     * why the click handlers test it for null before reading it.
     */
    private GroupDetailModle GDM;//用来解析数据的实体类
    /**
     * Set true when the member flagged as owner has the stored user id, or set from the transfer
     * screen's result. It drives the ismaster() layout and the master extra sent to child screens.
     */
    private boolean ismaster=false;//判断是不是群主
    /**
     * Group id from the launching intent; every backend and IM call in this screen uses it.
     */
    private String sessionId = "";
    /**
     * Holds whichever dialog was built last, either the confirm tip or the photo chooser; its
     * listeners and onActivityResult dismiss through this field.
     */
    private AlertDialog dialog;
    /**
     * The request codes are all distinct so onActivityResult can route each child result; only
     * RESULT_OK results are handled there.
     */
    private static final int TO_REMAKE = 106;//请求群备注的
    private static final int TO_NAME = 104;
    private static final int TO_LIKE = 108;
    private static final int TO_MAKE_OVER = 107;
    private static final int INTRODUCE = 103;
    private static final int TO_NICKNAME = 105;
    /**
     * NEW_HEAD_PHOTO is the code used for the camera and NEW_PHOTO the code used for the album;
     * onActivityResult handles both results the same way.
     */
    private static final int NEW_HEAD_PHOTO = 111;
    private static final int NEW_PHOTO = 222;
    /**
     * Upload progress dialog, created anew by each UpDateIcon call and dismissed in its
     * onFinished.
     */
    ProgressDialog dia=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run first: it sets the content view from @ContentView and fills every
        // @ViewInject field used below.
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        // The assignment inside the argument stores the group id before initview runs, and
        // initview reads sessionId for the IM lookup and the switch handlers. The request is
        // asynchronous, so its results land after initview has attached the listeners.
        QueryGroupDetail(sessionId = mActivity.getIntent().getStringExtra("id"));
        initview();
    }

    /**
     * Wires every row to onClick, sets the do-not-disturb switch from the IM SDK's stored receive
     * option for this group, and attaches switch handlers that post to the backend.
     */
    private void initview() {
        ll_chat_group_setting_back.setOnClickListener(this);//返回群聊页面
        rl_group_stting_introduce.setOnClickListener(this);//群介绍
        ll_group_member_number.setOnClickListener(this);//查看群成员
        iv_group_chat_setting_head.setOnClickListener(this);//修改群头像
        rl_member_one.setOnClickListener(this);//个人资料
        rl_member_two.setOnClickListener(this);
        rl_member_three.setOnClickListener(this);
        rl_member_four.setOnClickListener(this);
        rl_member_del.setOnClickListener(this);//设置删除群成员
        rl_member_add.setOnClickListener(this);//设置添加群成员
        rl_make_over_group.setOnClickListener(this);//转让群主
        rl_group_setting_name.setOnClickListener(this);//群名称
        rl_push_group_msg.setOnClickListener(this);//推送群消息
        rl_join_group_setting.setOnClickListener(this);//加群设置
        rl_my_group_nickname.setOnClickListener(this);//群昵称
        rl_group_label.setOnClickListener(this);//设置群标签
        rl_group_report.setOnClickListener(this);//举报群
        button_group_setting_out.setOnClickListener(this);//退出群
        button_group_setting_dissolve.setOnClickListener(this);//解散群
        rl_del_chat_record.setOnClickListener(this);//清除聊天记录
        rl_group_chat_id.setOnClickListener(this);
        rl_group_remake.setOnClickListener(this);
        rl_group_chat_name.setOnClickListener(this);

        List<String> mList=new ArrayList<>();
        mList.add(sessionId);
        // getGroupsInfo takes a list, so the one group id is wrapped in a list and the result is
        // read at index 0.
        V2TIMManager.getGroupManager().getGroupsInfo(mList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                // Any receive option other than normal receive, such as receive without
                // notification, shows the switch as checked. On error the switch keeps its layout
                // default.
                if(v2TIMGroupInfoResults.get(0).getGroupInfo().getRecvOpt()==V2TIMMessage.V2TIM_RECEIVE_MESSAGE){
                    switch_group_no_disturbing.setChecked(false);
                }else{
                    switch_group_no_disturbing.setChecked(true);
                }
            }
            @Override
            public void onError(int code, String desc) {

            }
        });

        switch_group_no_disturbing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {    //消息免打扰开关
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // setChecked from code also fires this listener. The pressed check limits the
                // backend call to real taps, so the seeding above sends nothing.
                if (!compoundButton.isPressed()) {
                    return;
                }
                // The flag travels as the string true or false; MuteTeam compares against the same
                // string to pick the IM option.
                if (b) {
                    MuteTeam(sessionId,"true");
                } else {
                    MuteTeam(sessionId,"false");
                }
            }
        });

        switch_group_gather.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {    //收藏群聊开关
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same pressed check as above, so the setChecked call in QueryGroupDetail does not
                // post a collect change back to the server.
                if (!compoundButton.isPressed()) {
                    return;
                }
                if (b) {
                    SetUserCollect("true");
                } else {
                    SetUserCollect("false");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each case matches a row registered in initview; any other id falls through and does
        // nothing.
        switch (view.getId())
        {
            case  R.id.ll_chat_group_setting_back:      //返回按钮
                finish();
                break;
            case R.id.rl_group_chat_id://群号
                // Copies the displayed group id, which QueryGroupDetail fills from sessionId, then
                // shows an info-only tip with type 0.
                ClipboardManager cmb = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(tv_group_chat_id.getText());
                showtip(0,"群号复制成功，马上去粘贴吧～");
                break;
            case R.id.iv_group_chat_setting_head://群头像
                // Owner-only: this compares the backend owner id with the stored user id rather
                // than reading ismaster, and ignores taps made before the details load.
                if(GDM == null || !GDM.getData().getGroup_owner_id().equals(SharedPreferencesUtils.get("cus_id", ""))){
                    return;
                }
                PhotoPop(NEW_PHOTO ,NEW_HEAD_PHOTO);//弹出修改头像的框
                break;
            case R.id.rl_group_chat_name://群名称
                // Opened without a result code, passing the current name and the master flag;
                // nothing comes back here from this screen.
                startActivity(new Intent(mActivity,GroupNameActivity.class).putExtra("name",tv_group_chat_name.getText().toString()).putExtra("master",ismaster));
                break;
            case R.id.rl_group_stting_introduce://群介绍
                // The edited text returns under INTRODUCE and replaces the introduce label.
                startActivityForResult(new Intent(mActivity,GroupIntroduceActivity.class).putExtra("id",sessionId).putExtra("content",tv_group_chat_setting_introduce.getText().toString()).putExtra("master",ismaster),INTRODUCE);
                LOG.E("ismaster="+ismaster);
                break;
            case R.id.ll_group_member_number://群成员
                startActivity(new Intent(mActivity,GroupMemberActivity.class).putExtra("id",sessionId).putExtra("master",ismaster));
                break;
            case R.id.rl_member_del://删除群成员
                if(GDM == null || !GDM.getData().getGroup_owner_id().equals(SharedPreferencesUtils.get("cus_id", ""))){
                    return;
                }
                // Opens the same member list as the count row, with del set, and only for the
                // owner.
                startActivity(new Intent(mActivity,GroupMemberActivity.class).putExtra("id",sessionId).putExtra("master",ismaster).putExtra("del",true));
                break;
            case R.id.rl_member_add://添加群成员
                // No owner check here: any member can open the add screen.
                startActivity(new Intent(mActivity,MemberJoinActivity.class).putExtra("id",sessionId).putExtra("add",true));
                break;
            case R.id.rl_make_over_group://转让群主
                if(GDM == null || !GDM.getData().getGroup_owner_id().equals(SharedPreferencesUtils.get("cus_id", ""))){
                    return;
                }
                // The transfer screen returns the new master flag, and onActivityResult re-runs
                // the layout switch with it.
                startActivityForResult(new Intent(mActivity,MakeOverGroupActivity.class).putExtra("id",sessionId),TO_MAKE_OVER);
                break;
            case  R.id.rl_group_setting_name://群名称
                if(GDM == null || !GDM.getData().getGroup_owner_id().equals(SharedPreferencesUtils.get("cus_id", ""))){
                    return;
                }
                // A result under TO_NAME updates tv_group_chat_name. tv_group_setting_name is
                // refilled by the QueryGroupDetail that onResume runs on return.
                startActivityForResult(new Intent(mActivity,GroupNameActivity.class).putExtra("id",sessionId).putExtra("name",tv_group_setting_name.getText().toString()).putExtra("master",ismaster),TO_NAME);
                break;
            case  R.id.rl_push_group_msg://推送群消息
                if(GDM == null || !GDM.getData().getGroup_owner_id().equals(SharedPreferencesUtils.get("cus_id", ""))){
                    return;
                }
                startActivity(new Intent(mActivity,PushGroupMsgActivity.class).putExtra("id",sessionId));
                break;
            case  R.id.rl_group_remake://群备注
                if(GDM == null){
                    return;
                }
                // Needs GDM for the icon extra. The remark screen also receives the current remark
                // text, the group id and the group name.
                startActivityForResult(new Intent(mActivity,GroupRemakeActivity.class).putExtra("remake",tv_group_remake.getText().toString()).putExtra("group_id",sessionId).putExtra("icon",GDM.getData().getGroup_icon()).putExtra("name",tv_group_chat_name.getText().toString()), TO_REMAKE);
                break;
            case  R.id.rl_join_group_setting://加群设置   owner
                // The type extra is fixed to owner here, and ismaster() shows this row only to the
                // owner.
                startActivity(new Intent(mActivity,JoinGroupSettingActivity.class).putExtra("type","owner").putExtra("group_id",sessionId));
                break;
            case  R.id.rl_my_group_nickname:   //群内昵称
                // The current nickname label text is passed in, and the result under TO_NICKNAME
                // replaces it.
                startActivityForResult(new Intent(mActivity,GroupMyNickNameActivity.class).putExtra("id",sessionId).putExtra("nickname",tv_my_group_nickname.getText().toString()),TO_NICKNAME);
                break;
            case  R.id.rl_group_label://群标签
                if(GDM == null || !GDM.getData().getGroup_owner_id().equals(SharedPreferencesUtils.get("cus_id", ""))){
                    return;
                }
                // Sends type 1 and the group id to the tag screen; its result under TO_LIKE sets
                // the tag label.
                startActivityForResult(new Intent(mActivity,GroupLikeActivity.class).putExtra("type",1).putExtra("id",sessionId),TO_LIKE);
                break;
            case  R.id.rl_group_report://举报群
                startActivity(new Intent(mActivity,ReportActivity.class).putExtra("id",sessionId).putExtra("type","group"));
                break;
            case  R.id.rl_del_chat_record://清除聊天记录
                // With type 1, the confirm button in showtip clears the IM group history.
                showtip(1,"确定清除聊天记录吗？");
                break;
            case  R.id.button_group_setting_out://退出群
                // The owner cannot leave. Type 4 only informs, and its confirm button just closes
                // the dialog.
                if(ismaster){
                    showtip(4,"请先转让群主后再退群。");
                }else{
                    showtip(2,"确定退出该群聊吗？");
                }
                break;
            case  R.id.button_group_setting_dissolve://解散群
                if(GDM == null || !GDM.getData().getGroup_owner_id().equals(SharedPreferencesUtils.get("cus_id", ""))){
                    return;
                }
                // The message quotes the current group name; confirming with type 3 calls
                // RemoveGroup.
                showtip(3,"确定解散“" + tv_group_chat_name.getText().toString()+"”吗？");
                break;
            case  R.id.rl_member_one:      //个人资料
                if(GDM == null){
                    return;
                }
                // Tapping your own entry opens your own profile with type 1, and tapping anyone
                // else opens PersonalActivity with their member id. Index 0 is the owner after the
                // reorder in QueryGroupDetail.
                if(SharedPreferencesUtils.get("cus_id", "").toString().equals(GDM.getData().getMembers().get(0).getMember_id())){
                    startActivity(new Intent(mActivity, MyProfileActivity.class).putExtra("type",1));
                    return;
                }
                startActivity(new Intent(mActivity, PersonalActivity.class).putExtra("id",GDM.getData().getMembers().get(0).getMember_id()));
                break;
            case  R.id.rl_member_two:      //个人资料
                if(GDM == null){
                    return;
                }
                // Same routing as slot one, for member index 1.
                if(SharedPreferencesUtils.get("cus_id", "").toString().equals(GDM.getData().getMembers().get(1).getMember_id())){
                    startActivity(new Intent(mActivity, MyProfileActivity.class).putExtra("type",1));
                    return;
                }
                startActivity(new Intent(mActivity, PersonalActivity.class).putExtra("id",GDM.getData().getMembers().get(1).getMember_id()));
                break;
            case  R.id.rl_member_three:      //个人资料
                if(GDM == null){
                    return;
                }
                if(SharedPreferencesUtils.get("cus_id", "").toString().equals(GDM.getData().getMembers().get(2).getMember_id())){
                    startActivity(new Intent(mActivity, MyProfileActivity.class).putExtra("type",1));
                    return;
                }
                startActivity(new Intent(mActivity, PersonalActivity.class).putExtra("id",GDM.getData().getMembers().get(2).getMember_id()));
                break;
            case  R.id.rl_member_four:      //个人资料
                if(GDM == null){
                    return;
                }
                // Slot four reads index 3, the fourth entry once the owner has been moved to the
                // front.
                if(SharedPreferencesUtils.get("cus_id", "").toString().equals(GDM.getData().getMembers().get(3).getMember_id())){
                    startActivity(new Intent(mActivity, MyProfileActivity.class).putExtra("type",1));
                    return;
                }
                startActivity(new Intent(mActivity, PersonalActivity.class).putExtra("id",GDM.getData().getMembers().get(3).getMember_id()));
                break;

        }
    }

    /**
     * Posts the user id and group id to the backend. On status 200 it parses the whole body into
     * GDM and fills every label, the collect switch, the member preview and the icon. Because it
     * also runs on each resume, values returned from child screens are then replaced by fresh
     * server data.
     */
    private void QueryGroupDetail(final String tid) {
        final String url = "https://api.example/tencent/group/queryGroupDetailMyJoin";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("group_id",tid);
        LOG.E("params"+params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("QueryGroupDetail" + result);
                try {
                    JSONObject jo = new JSONObject(result);
                    // A non-200 status shows the server's msg text and leaves GDM as it was;
                    // ismaster() still runs below.
                    if (jo.getInt("status") != 200) {
                        AppUtil.myToast(jo.getString("msg"));
                    } else {
                        // The whole response, status included, is parsed into the model, and
                        // getData() holds the group.
                        GDM=mGson.fromJson(result, new TypeToken<GroupDetailModle>(){}.getType());
                        tv_group_chat_setting_name.setText(GDM.getData().getGroup_name());
                        tv_group_remake.setText(GDM.getData().getGroup_memo());
                        // Setting the switch here does not post anything back, because its
                        // listener only reacts to pressed taps.
                        switch_group_gather.setChecked(GDM.getData().getCollect());
                        // A null introduce and an empty one both show the placeholder text.
                        if(GDM.getData().getGroup_introduce()!=null && !GDM.getData().getGroup_introduce().equals("")){
                            tv_group_chat_setting_introduce.setText(GDM.getData().getGroup_introduce());
                        }else{
                            tv_group_chat_setting_introduce.setText("还没增加群介绍哦～");
                        }

                        // The count is the raw member list size; for example, 12 members put 12
                        // into the text.
                        tv_group_member_number.setText("查看"+GDM.getData().getMembers().size()+"名群成员");

                        if(GDM.getData().getMembers()!=null && GDM.getData().getMembers().size()>0){
                            List<GroupDetailModle.DataBean.Members> mList = GDM.getData().getMembers();
                            //群主排在第一位
                            for (GroupDetailModle.DataBean.Members mm : mList) {
                                if(mm.isOwner()){
                                    if(mm.getMember_id().equals(String.valueOf(SharedPreferencesUtils.get("cus_id","")))){
                                        ismaster=true;
                                    }
                                    mList.remove(mm);
                                    mList.add(0,mm);
                                    break;
                                }
                            }
                            // Stores the reordered list in the model, so setmember and the slot
                            // click handlers see the owner at index 0.
                            GDM.getData().setMembers(mList);
                        }
                        // A stored icon is loaded from the image base and the camera badge is
                        // hidden. Without one, the default icon shows and the badge appears only
                        // for the owner.
                        if(GDM.getData().getGroup_icon()!=null && !GDM.getData().getGroup_icon().equals("")){
                            Picasso.with(mActivity).load("https://api.example/img/"+GDM.getData().getGroup_icon()).transform(new CircleTransform()).into(iv_group_chat_setting_head);
                            activity_chat_setting_camare.setVisibility(View.GONE);
                        }else{
                            if(ismaster){
                                activity_chat_setting_camare.setVisibility(View.VISIBLE);
                            }else{
                                activity_chat_setting_camare.setVisibility(View.GONE);
                            }
                            Picasso.with(mActivity).load(R.mipmap.group_icon).transform(new CircleTransform()).fit().into(iv_group_chat_setting_head);
                        }
                        // Tags arrive comma separated and are shown space separated, so
                        // english,travel becomes english travel. Members never see a missing or
                        // empty tag row, while the owner keeps it as the entry to the tag screen.
                        if(GDM.getData().getGroup_tips()!=null){
                            if(ismaster){
                                tv_group_label.setText(GDM.getData().getGroup_tips().replace(",", " "));
                            }else{
                                if(GDM.getData().getGroup_tips().replace(",", " ").isEmpty()){
                                    rl_group_label.setVisibility(View.GONE);
                                }else{
                                    tv_group_label.setText(GDM.getData().getGroup_tips().replace(",", " "));
                                }
                            }
                        }else{
                            if (!ismaster){
                                rl_group_label.setVisibility(View.GONE);
                            }
                        }
                        // Shows one slot per member, up to three. With four or more members, a
                        // member sees four slots; for the owner, slot four's row stays hidden even
                        // though setmember still fills its views.
                        if(GDM.getData().getMembers().size()==1){
                            rl_member_two.setVisibility(View.GONE);
                            rl_member_three.setVisibility(View.GONE);
                            rl_member_four.setVisibility(View.GONE);
                            setmember(iv_member_head_one,tv_member_name_one,0);
                        }else if(GDM.getData().getMembers().size()==2){
                            rl_member_two.setVisibility(View.VISIBLE);
                            rl_member_three.setVisibility(View.GONE);
                            rl_member_four.setVisibility(View.GONE);
                            setmember(iv_member_head_one,tv_member_name_one,0);
                            setmember(iv_member_head_two,tv_member_name_two,1);
                        }else if(GDM.getData().getMembers().size()==3){
                            rl_member_two.setVisibility(View.VISIBLE);
                            rl_member_three.setVisibility(View.VISIBLE);
                            rl_member_four.setVisibility(View.GONE);
                            setmember(iv_member_head_one,tv_member_name_one,0);
                            setmember(iv_member_head_two,tv_member_name_two,1);
                            setmember(iv_member_head_three,tv_member_name_three,2);
                        }else if(GDM.getData().getMembers().size()>=4){
                            // Ownership here is taken from the owner id field, not from ismaster.
                            if(GDM.getData().getGroup_owner_id().equals(SharedPreferencesUtils.get("cus_id", ""))){
                                rl_member_two.setVisibility(View.VISIBLE);
                                rl_member_three.setVisibility(View.VISIBLE);
                                rl_member_four.setVisibility(View.GONE);
                                setmember(iv_member_head_one,tv_member_name_one,0);
                                setmember(iv_member_head_two,tv_member_name_two,1);
                                setmember(iv_member_head_three,tv_member_name_three,2);
                                setmember(iv_member_head_four,tv_member_name_four,3);
                            }else{
                                rl_member_two.setVisibility(View.VISIBLE);
                                rl_member_three.setVisibility(View.VISIBLE);
                                rl_member_four.setVisibility(View.VISIBLE);
                                setmember(iv_member_head_one,tv_member_name_one,0);
                                setmember(iv_member_head_two,tv_member_name_two,1);
                                setmember(iv_member_head_three,tv_member_name_three,2);
                                setmember(iv_member_head_four,tv_member_name_four,3);
                            }

                        }
                        tv_group_chat_name.setText(GDM.getData().getGroup_name());
                        tv_group_chat_id.setText(sessionId);
                        tv_group_setting_name.setText(GDM.getData().getGroup_name());
                        // A null or empty show name shows the not-set placeholder.
                        if(GDM.getData().getShow_name()!=null && !GDM.getData().getShow_name().equals("")){
                            tv_my_group_nickname.setText(GDM.getData().getShow_name());
                        }else{
                            tv_my_group_nickname.setText("未设置");
                        }
                    }
                    // Runs after any parsed response, whether or not the status was 200, so the
                    // layout follows the current ismaster value; a JSONException skips it.
                    ismaster();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("QueryGroupDetail异常" + ex.getMessage());
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                LOG.E("QueryGroupDetail结束了");
            }
        });
    }

    /**
     * Posts the ignore flag for this user and group. After a 200 status it mirrors the choice into
     * the IM SDK: true means receive without notification and false means normal receive. On a
     * non-200 status the switch stays where the user moved it.
     */
    private void MuteTeam(final String tid, final String ope) {
        final String url = "https://api.example/tencent/group/muteTeam";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("group_id",tid);
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("ignore",ope);
        LOG.E(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("MuteTeam"+result);
                try {
                    JSONObject jo = new JSONObject(result);
                    if(jo.getInt("status")!=200){
                        AppUtil.myToast(jo.getString("message"));
                    }else{
                        if(!ope.equals("true")){
                            AppUtil.myToast("取消消息免打扰");
                        }else{
                            AppUtil.myToast("设置了消息免打扰");
                        }
                        // Uses the sessionId field, which holds the same group id as tid when the
                        // call comes from the switch listener.
                        V2TIMManager.getMessageManager().setGroupReceiveMessageOpt(sessionId,ope.equals("true")?V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE:V2TIMMessage.V2TIM_RECEIVE_MESSAGE, new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                LOG.E("notiry_success");
                                if(!ope.equals("true")){
                                    AppUtil.myToast("取消消息免打扰");
                                }else{
                                    AppUtil.myToast("设置了消息免打扰");
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                LOG.E(s);
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("MuteTeam列表" + ex.getMessage());
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                LOG.E("MuteTeam结束了");
            }
        });
    }

    /**
     * Asks the backend to remove this user from the group, then deletes the local IM conversation.
     * Other screens are closed or reloaded, and this one finished, only once that deletion
     * succeeds; if the delete fails, nothing visible happens.
     */
    private void LeaveGroup(final String tid) {
        final String url = "https://api.example/tencent/group/leaveGroup";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("group_id",tid);
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("LeaveGroup"+result);
                try {
                    JSONObject jo = new JSONObject(result);
                    if(jo.getInt("status")!=200){
                        AppUtil.myToast(jo.getString("message"));
                    }else{
                        sessionId.toString();
                        // Group conversations use the group_ prefix, so group id 900 gives
                        // group_900.
                        String conversationID = String.format("group_%s", sessionId.toString());
                        V2TIMManager.getConversationManager().deleteConversation(conversationID, new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                //关闭群聊页面并刷新群列表
                                if(GroupChatActivity.groupChatActivity!=null){
                                    GroupChatActivity.groupChatActivity.finish();
                                }
                                if(MySeeGroupActivity.mySeeGroupActivity!=null){
                                    MySeeGroupActivity.mySeeGroupActivity.doReLoad();
                                }
                                if(JoinGroupActivity.joinGroupActivity!=null){
                                    JoinGroupActivity.joinGroupActivity.doReLoad();
                                }
                                if(EstablishGroupActivity.establishGroupActivity!=null){
                                    EstablishGroupActivity.establishGroupActivity.doReLoad();
                                }
                                if(GroupActivity.groupActivity!=null){
                                    GroupActivity.groupActivity.doReLoad();
                                }
                                if ((GroupInformationActivity.groupInformationActivity!=null )&&(GroupInformationActivity.groupInformationActivity.sessionId.equals(sessionId))) {
                                    GroupInformationActivity.groupInformationActivity.finish();
                                }
                                // Resets the stored remark for this user and group to an empty
                                // string. The key joins group_memo, the user id and the group id,
                                // so user 42 and group 900 give group_memo42900.
                                SharedPreferencesUtils.put("group_memo" + (String) SharedPreferencesUtils.get("cus_id", "")+sessionId,"");
                                // Finishing last closes this settings screen after the other
                                // screens have been handled.
                                finish();
                            }

                            @Override
                            public void onError(int i, String s) {

                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("MuteTeam列表" + ex.getMessage());
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                LOG.E("MuteTeam结束了");
            }
        });
    }

    /**
     * Dissolves the group on the backend. Unlike the other calls, it also sends the stored token
     * and a sign from AppUtil.getSign. On success it runs the same cleanup as LeaveGroup, apart
     * from the remark reset.
     */
    private void RemoveGroup(final String tid) {//解散群组
        final String url = "https://api.example/tencent/group/removeGroup";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("group_id",tid);
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        // The token is stored per user under tokenid= plus the user id, for example tokenid=42.
        params.addBodyParameter("token",(String) SharedPreferencesUtils.get("tokenid="+(String) SharedPreferencesUtils.get("cus_id", ""),""));
        // The signed text is cus_id=<user>&group_id=<group>, for example cus_id=42&group_id=900;
        // the same values are also sent as separate fields.
        String sign="cus_id="+(String) SharedPreferencesUtils.get("cus_id", "")+"&group_id=";
        System.out.println(sign+ tid);
        params.addBodyParameter("sign", AppUtil.getSign(sign+ tid));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("LeaveGroup"+result);
                try {
                    JSONObject jo = new JSONObject(result);
                    if(jo.getInt("status")!=200){
                        AppUtil.myToast(jo.getString("message"));
                    }else{
                        sessionId.toString();
                        String conversationID = String.format("group_%s", sessionId.toString());
                        V2TIMManager.getConversationManager().deleteConversation(conversationID, new V2TIMCallback() {
                            @Override
                            public void onSuccess() {
                                //关闭群聊页面并刷新群列表
                                if(GroupChatActivity.groupChatActivity!=null){
                                    GroupChatActivity.groupChatActivity.finish();
                                }
                                if(MySeeGroupActivity.mySeeGroupActivity!=null){
                                    MySeeGroupActivity.mySeeGroupActivity.doReLoad();
                                }
                                if(JoinGroupActivity.joinGroupActivity!=null){
                                    JoinGroupActivity.joinGroupActivity.doReLoad();
                                }
                                if(EstablishGroupActivity.establishGroupActivity!=null){
                                    EstablishGroupActivity.establishGroupActivity.doReLoad();
                                }
                                if(GroupActivity.groupActivity!=null){
                                    GroupActivity.groupActivity.doReLoad();
                                }
                                if ((GroupInformationActivity.groupInformationActivity!=null )&&(GroupInformationActivity.groupInformationActivity.sessionId.equals(sessionId))) {
                                    GroupInformationActivity.groupInformationActivity.finish();
                                }
                                finish();
                            }

                            @Override
                            public void onError(int i, String s) {
                                LOG.E(s);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("MuteTeam列表" + ex.getMessage());
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                LOG.E("MuteTeam结束了");
            }
        });
    }

    /**
     * Posts the collect flag as true or false under the isColelct field. On status 200 it caches
     * the flag as a boolean per group and user, under remind_collect plus the group id, id= and
     * the user id, for example remind_collect900id=42.
     */
    private void SetUserCollect(final String collect) {
        final String url = "https://api.example/tencent/group/setGroupCollect";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("group_id",sessionId);
        params.addBodyParameter("isColelct",collect);
        LOG.E("params"+params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("SetUserCollect" + result);
                try {
                    JSONObject jo = new JSONObject(result);
                    // On failure only the msg text is shown, and the switch keeps the user's new
                    // state.
                    if (jo.getInt("status") != 200) {
                        AppUtil.myToast(jo.getString("msg"));
                    } else {
                        if(collect.equals("true")){
                            SharedPreferencesUtils.put("remind_collect"+sessionId+"id="+(String) SharedPreferencesUtils.get("cus_id", ""),true);
                        }else{
                            SharedPreferencesUtils.put("remind_collect"+sessionId+"id="+(String) SharedPreferencesUtils.get("cus_id", ""),false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("SetUserCollect"+ex.getMessage());
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                LOG.E("SetUserCollect结束了");
            }
        });
    }

    /**
     * Builds a two-button confirm dialog showing the given text. The type picks the confirm
     * action: 1 clears the IM history, 2 leaves, 3 dissolves, and 0 or 4 only close the dialog.
     * The dialog field is reassigned here, so both listeners dismiss this dialog.
     */
    private void showtip(final int type, String message){
        View view = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        // Touches outside do not close it; only the two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_blacklist_name = view.findViewById(R.id.tv_blacklist_name);
        TextView tv_blacklist_cancel = view.findViewById(R.id.tv_blacklist_cancel);
        TextView tv_blacklist_sure = view.findViewById(R.id.tv_blacklist_sure);
        tv_blacklist_name.setText(message);
        tv_blacklist_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_blacklist_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type==1){
                    // Clears the local history for this group, then, on success, asks the open
                    // chat screen, if there is one, to reset its view.
                    V2TIMManager.getMessageManager().clearGroupHistoryMessage(sessionId, new V2TIMCallback() {
                                @Override
                                public void onSuccess() {
                                    AppUtil.myToast("聊天记录清除成功");
                                    if(GroupChatActivity.groupChatActivity!=null){
                                        GroupChatActivity.groupChatActivity.afterClectHistory();
                                    }
                                }
                                @Override
                                public void onError(int i, String s) {
                                }
                            });
                }else if(type==2){
                    LeaveGroup(sessionId);
                } else if(type==3){
                    RemoveGroup(sessionId);
                }
                // The dialog closes at once. The leave and dissolve requests finish later and
                // close the screen themselves on success.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled child screens change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TO_NAME:
                    tv_group_chat_name.setText(data.getStringExtra("name"));
                    break;
                case TO_LIKE:
                    // An empty returned value shows the not-set placeholder. The child screen must
                    // return this extra, since it is compared without a null check.
                    if(data.getStringExtra("like").equals("")){
                        tv_group_label.setText("未设置");
                    }else{
                        tv_group_label.setText(data.getStringExtra("like"));
                    }
                    break;
                case TO_REMAKE:
                    if(data.getStringExtra("remake").equals("")){
                        tv_group_remake.setText("未设置");
                    }else{
                        tv_group_remake.setText(data.getStringExtra("remake"));
                    }
                    break;
                case TO_MAKE_OVER:
                    // The transfer screen reports whether this user is still the owner; a missing
                    // extra counts as no longer the owner, and the layout is then rebuilt.
                    ismaster=data.getBooleanExtra("master",false);
                    ismaster();
                    break;
                case INTRODUCE:
                    tv_group_chat_setting_introduce.setText(data.getStringExtra("introduce"));
                    break;
                case TO_NICKNAME:
                    if(data.getStringExtra("nickname").equals("")){
                        tv_my_group_nickname.setText("未设置");
                    }else{
                        tv_my_group_nickname.setText(data.getStringExtra("nickname"));
                    }
                    break;
                case NEW_PHOTO:
                    // Only the first selected path is used, since the picker runs in single mode.
                    // After the re-encode and upload start, the chooser dialog from PhotoPop,
                    // still held in dialog, is closed.
                    List<String> list2 = data.getStringArrayListExtra(ImageSelector.SELECT_RESULT);
                    videopath = list2.get(0).toString();
                    sizeCompress(videopath);
                    dialog.dismiss();
                    break;
                case NEW_HEAD_PHOTO:
                    List<String> list = data.getStringArrayListExtra(ImageSelector.SELECT_RESULT);
                    videopath = list.get(0).toString();
                    sizeCompress(videopath);
                    dialog.dismiss();
                    break;
            }

        }
    }
    /**
     * Path of the last image written for upload, and after a successful upload the icon value the
     * server returned.
     */
    private String videopath="";

    /**
     * Writes the bitmap from the intent's data extra to a timestamped JPEG at full quality under
     * the fixed Download path, then uploads it. Without mounted external storage it returns before
     * writing anything.
     */
    private void saveCameraImage(Intent data, int type){
        String timeStamp;
        FileOutputStream b = null;
        String sdcard = Environment.getExternalStorageState();			//判断是否有SD卡
        if(!sdcard.equals(Environment.MEDIA_MOUNTED))					//如果没有SD卡，返回
        {
            return;
        }
        // The file is named by the timestamp to the second, so two saves within the same second
        // write the same path.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmss");
        Date d1 = new Date();
        timeStamp = format.format(d1);

        Bitmap bitmap = (Bitmap)data.getExtras().get("data");			//图片名
        File file = new File("/mnt/sdcard/Download/");							//内存卡目录+子目录
        file.mkdirs();												//创建子目录

        videopath = "/mnt/sdcard/Download/"+timeStamp+".jpg";			//目录+子目录+图片名，存放照片真实目录

        try {
            b = new FileOutputStream(videopath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);		//保存到内存卡
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is flushed and closed in finally, even if writing stopped early.
            try {
                if(b != null){
                    b.flush();
                    b.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LOG.E("fileNmae"+videopath);
        UpDateIcon(videopath);
    }

    /**
     * Re-encodes the picked image. It resolves the path to a content Uri, decodes it, shows it at
     * once in the icon view, writes a quality-70 JPEG into the external Download folder and
     * uploads that copy. Unmounted storage or an image that cannot be decoded ends it with no
     * upload and no message.
     */
    private void sizeCompress(String photo)
    {
        String timeStamp;
        String sdcard = Environment.getExternalStorageState();			//判断是否有SD卡
        if(!sdcard.equals(Environment.MEDIA_MOUNTED))					//如果没有SD卡，返回
        {
            return;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmss");
        Date d1 = new Date();
        timeStamp = format.format(d1);

        Uri contentUri = UriUtils.getImageContentUri(this.getApplicationContext(), photo);
        Bitmap imageBitmap = ImageUtil.getBitmapFromUri(this.getApplicationContext(), contentUri);
        if(imageBitmap != null){
            // This local preview appears before the upload; a successful upload then reloads the
            // view from the server's copy.
            Picasso.with(mActivity).load(contentUri).fit().transform(new CircleTransform()).into(iv_group_chat_setting_head);
            File file = new File(Environment.getExternalStorageDirectory(), "Download");					//内存卡目录+子目录
            file.mkdirs();												//创建子目录
            videopath = file + "/"+timeStamp+".jpg";			//目录+子目录+图片名，存放照片真实目录
            FileOutputStream b1 = null;
            try {
                b1 = new FileOutputStream(videopath);
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 70, b1);		//保存到内存卡
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(b1 != null){
                        b1.flush();
                        b1.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            LOG.E("fileNmae"+videopath);
            // Recycling comes after compress, which still needed the pixels; the bitmap is not
            // used after this.
            imageBitmap.recycle();
            UpDateIcon(videopath);
        }else{
            return;
        }
    }

    /**
     * Uploads the file at the given path as a multipart part named file, together with the group
     * and user ids, behind a progress dialog. On status 200 the returned data value is the new
     * icon name, which is loaded from the image base.
     */
    private void UpDateIcon(String fileNmae) {
        dia=new ProgressDialog(mActivity);
        dia.setMessage("上传头像中...");
        // Touches outside do not close it; onFinished dismisses it.
        dia.setCanceledOnTouchOutside(false);//不可点取消
        dia.show();
        final String url = "https://api.example/tencent/group/updateGroupIcon";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("group_id",sessionId);
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        List<KeyValue> list = new ArrayList<>();
        // AppUtil turns the parsed Uri into a file path before the file is attached.
        list.add(new KeyValue("file",new File(AppUtil.getRealFilePath(mActivity,Uri.parse(fileNmae)))));
        params.setRequestBody(new MultipartBody(list,"UTF-8"));
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("UpDateUserInfo" + result);
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getInt("status") != 200) {
                        AppUtil.myToast(jo.getString("msg"));
                    } else {
                        videopath=jo.getString("data");
                        Picasso.with(mActivity).load("https://api.example/img/"+videopath).fit().transform(new CircleTransform()).into(iv_group_chat_setting_head);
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
                // onFinished runs after success, error or cancel, so the picker cache is cleared
                // and the progress dialog closed in every case.
                ImageSelector.clearCache(getApplicationContext());
                LOG.E("UpDateUserInfo结束了");
                dia.dismiss();
            }
        });
    }

    /**
     * Fills one preview slot from the member at position in GDM, so position must be below the
     * list size. A null or empty icon shows the default avatar.
     */
    private void setmember(ImageView iconImg,TextView nameTv ,int position){
        if(GDM.getData().getMembers().get(position).getMember_icon()!=null && !GDM.getData().getMembers().get(position).getMember_icon().equals("")){
            Picasso.with(mActivity).load("https://api.example/img/"+GDM.getData().getMembers().get(position).getMember_icon()).transform(new CircleTransform()).fit().into(iconImg);
        }else{
            Picasso.with(mActivity).load(R.mipmap.default_avatar_icon).transform(new CircleTransform()).fit().into(iconImg);
        }
        nameTv.setText(GDM.getData().getMembers().get(position).getMember_name());
    }

    /**
     * Switches the layout between member and owner. Members get the read-only name row, the remark
     * and report rows, and a highlighted leave button. The owner gets the edit-name, transfer,
     * push, join-setting and delete-member rows, the dissolve button and a muted leave button.
     * Both see the group id and clear-history rows.
     */
    private void ismaster(){
        if(!ismaster){
            rl_group_chat_name.setVisibility(View.VISIBLE);
            rl_group_chat_id.setVisibility(View.VISIBLE);
            rl_make_over_group.setVisibility(View.GONE);
            rl_group_setting_name.setVisibility(View.GONE);
            rl_push_group_msg.setVisibility(View.GONE);
            rl_join_group_setting.setVisibility(View.GONE);
            rl_group_remake.setVisibility(View.VISIBLE);
            rl_del_chat_record.setVisibility(View.VISIBLE);
            rl_group_report.setVisibility(View.VISIBLE);
            rl_member_del.setVisibility(View.GONE);
            button_group_setting_out.setBackgroundResource(R.mipmap.button_login_bg);
            button_group_setting_out.setTextColor(Color.parseColor("#FFFFFF"));
            button_group_setting_dissolve.setVisibility(View.GONE);
            // Hidden for members here; the owner branch shows it.
            group_chat_setting_right.setVisibility(View.GONE);
        }else{
            group_chat_setting_right.setVisibility(View.VISIBLE);
            rl_group_chat_name.setVisibility(View.GONE);
            rl_group_chat_id.setVisibility(View.VISIBLE);
            rl_make_over_group.setVisibility(View.VISIBLE);
            rl_group_setting_name.setVisibility(View.VISIBLE);
            rl_push_group_msg.setVisibility(View.VISIBLE);
            rl_join_group_setting.setVisibility(View.VISIBLE);
            rl_group_remake.setVisibility(View.GONE);
            rl_del_chat_record.setVisibility(View.VISIBLE);
            rl_group_report.setVisibility(View.GONE);
            rl_member_del.setVisibility(View.VISIBLE);
            button_group_setting_out.setBackgroundResource(R.mipmap.button_out_bg);
            button_group_setting_out.setTextColor(Color.parseColor("#FF8E8D92"));
            button_group_setting_dissolve.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(sessionId!=null && !sessionId.equals("")){
            QueryGroupDetail(sessionId);
        }
    }

    /**
     * Shows the album-or-camera chooser. It stays open while the picker runs, and onActivityResult
     * closes it through the dialog field once an image returns.
     */
    private void PhotoPop(final int albumRequest, final int cameraRequest){
        View view = LayoutInflater.from(mActivity).inflate(R.layout.popupwindow_camera_need, null);
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        TextView tv_pop_album = view.findViewById(R.id.tv_pop_album);
        TextView tv_pop_cancel = view.findViewById(R.id.tv_pop_cancel);
        TextView tv_pop_camera = view.findViewById(R.id.tv_pop_camera);
        dialog.setCanceledOnTouchOutside(false);//点击外部不关闭弹框
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tv_pop_album.setOnClickListener(new View.OnClickListener() {//选择相册
            @Override
            public void onClick(View view) {
                setIv(albumRequest);
            }
        });
        tv_pop_camera.setOnClickListener(new View.OnClickListener() {//拍照
            @Override
            public void onClick(View view) {
                photo(cameraRequest);
            }
        });
        tv_pop_cancel.setOnClickListener(new View.OnClickListener() {//关闭
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the album in single-select mode with 1:1 crop, no camera and no preview; the result
     * returns under NEW_PHOTO.
     */
    private void setIv(int type) {
        ImageSelector.builder()
                .useCamera(false) // 设置是否使用拍照
                .setSingle(true)  //设置是否单选
                .setCrop(true)  // 设置是否使用图片剪切功能。
                .setCropRatio(1) // 图片剪切的宽高比
                .canPreview(false)
                .start(this, NEW_PHOTO); // 打开相册
    }

    /**
     * Opens the camera only, with 1:1 crop, and returns under the request code passed in, which
     * PhotoPop sets to NEW_HEAD_PHOTO.
     */
    private void photo(int type) {
        ImageSelector.builder()
                .setCrop(true)  // 设置是否使用图片剪切功能。
                .setCropRatio(1) // 图片剪切的宽高比
                .onlyTakePhoto(true)
                .start(this, type); // 打开相机
    }
}

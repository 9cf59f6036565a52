/*
 * Shows the result of a four-digit code search and lets the user create or join the matching
 * group. onCreate reads the code and coordinates passed as extras and sets up the list. loadGroup
 * then posts them to the search endpoint, and the first returned entry's group_id decides whether
 * the button reads create or join. A button click goes through onClick to createGroup or
 * joinGroup. Each of these disables the button until its request finishes and, on status 200,
 * opens GroupChatActivity with the group id and closes this screen.
 */
package com.example.lianpaienglish.Activity.Group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.lianpaienglish.Adapter.FaceGroupAdapter;
import com.example.lianpaienglish.Modle.result.GroupFaceCreateModel;
import com.example.lianpaienglish.Modle.result.PostResult;
import com.example.lianpaienglish.Modle.result.PostResultList;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.example.lianpaienglish.Utils.SpaceItemDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_group_face_after)
public class GroupFaceGroupActivity extends Activity implements View.OnClickListener{
    private Activity mActivity;
    private Gson mGson;
    @ViewInject(R.id.group_faceafter_btn)
    private Button group_faceafter_btn;
    @ViewInject(R.id.group_face_back)
    private RelativeLayout group_face_back;
    @ViewInject(R.id.group_faceafter_list)
    private XRecyclerView group_faceafter_list;
    @ViewInject(R.id.group_faceafter_tv)
    private TextView group_faceafter_tv;
    private FaceGroupAdapter mAdapter;
    private String query_str = "";
    private double px;
    private double py;
    /**
     * Null until a search returns at least one entry, then "0" when that entry has no group or the
     * entry's own id; onClick treats null, empty and "0" alike as create.
     */
    private String group_id;
    /**
     * Parsed responses of the search, join and create requests, each replaced on every response.
     */
    private PostResultList postResult;
    private PostResult resultPo;
    private GroupFaceCreateModel groupFaceCreateModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //绑定XML
        x.view().inject(this);
        //初始化参数
        mActivity = GroupFaceGroupActivity.this;
        mGson = new Gson();
        //隐藏导航和标题
        AppUtil.fullScreen(mActivity);
        //黑色字体
        AppUtil.setNativeLightStatusBar(GroupFaceGroupActivity.this, true);
        // Extras written by GroupFaceActivity.createGroup; a missing px or py reads as 0.
        query_str = getIntent().getStringExtra("group_key");
        px = getIntent().getDoubleExtra("px", 0);
        py = getIntent().getDoubleExtra("py", 0);
        //初始化
        initview();
        loadGroup();
    }

    private void initview() {
        // Four columns scrolling vertically; the item animator is removed and the decoration adds
        // zero spacing on every side.
        StaggeredGridLayoutManager mLayoutManager =
                new StaggeredGridLayoutManager(4,
                        StaggeredGridLayoutManager.VERTICAL);
        group_faceafter_list.setLayoutManager(mLayoutManager);
        group_faceafter_list.setItemAnimator(null);
        group_faceafter_list.addItemDecoration(new SpaceItemDecoration(AppUtil.dp2px(0), AppUtil.dp2px(0), AppUtil.dp2px(0), AppUtil.dp2px(0)));
        group_faceafter_list.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        //上拉加载数量
        group_faceafter_list.setLimitNumberToCallLoadMore(1);
        //拉刷新监听
        group_faceafter_list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                group_faceafter_list.refreshComplete();

            }

            @Override
            public void onLoadMore() {
                group_faceafter_list.refreshComplete();

            }

        });
        group_face_back.setOnClickListener(this);
        group_faceafter_btn.setOnClickListener(this);
        group_faceafter_tv.setText(query_str);

    }

    /**
     * Posts face_key, cus_id from SharedPreferences and the coordinates as form fields. On
     * success, a null, empty or "0" group_id on the first entry sets group_id to "0" with the
     * create label, and any other value is kept with the join label. The whole data list feeds the
     * adapter either way. Errors are only logged.
     */
    private void loadGroup() {
        RequestParams params = new RequestParams("https://test.api-host.example/tencent/group/searchGroupByFace");
        params.addBodyParameter("face_key", String.valueOf(query_str));
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("px", String.valueOf(px));
        params.addBodyParameter("py", String.valueOf(py));
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E(result);
                postResult = mGson.fromJson(result, new TypeToken<PostResultList>() {
                }.getType());
                // With an empty data list group_id stays null, which onClick also treats as
                // create.
                if (postResult.getData().size() > 0) {
                    if (postResult.getData().get(0).getGroup_id() == null) {
                        group_id = "0";
                        group_faceafter_btn.setText("创建群聊");

                    } else if (postResult.getData().get(0).getGroup_id().isEmpty()) {
                        group_id = "0";
                        group_faceafter_btn.setText("创建群聊");

                    } else if (postResult.getData().get(0).getGroup_id().equals("0")) {
                        group_id = "0";
                        group_faceafter_btn.setText("创建群聊");

                    } else {
                        group_id = postResult.getData().get(0).getGroup_id() + "";
                        group_faceafter_btn.setText("加入群聊");
                    }
                }
                mAdapter = new FaceGroupAdapter(mActivity, postResult.getData());
                group_faceafter_list.setAdapter(mAdapter);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GETFACEGROUPBYKEY错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("GETFACEGROUPBYKEY结束了");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_face_back:
                finish();
                break;
            case R.id.group_faceafter_btn:
                // Create when no existing group was found and join otherwise; a null group_id also
                // covers a click before the search has returned.
                if (group_id == null || group_id.equals("") || group_id.equals("0")) {
                    createGroup();
                } else {
                    joinGroup();
                }
                break;
        }
    }

    /**
     * The button is made unclickable before posting and clickable again in onFinished, which
     * xUtils calls after success, error or cancel, so taps during the request are ignored. Sends
     * the same fields as the search. Status 200 opens GroupChatActivity with the new group's id as
     * the "id" extra, and any other status shows the server message as a toast.
     */
    private void createGroup() {
        group_faceafter_btn.setClickable(false);
        RequestParams params = new RequestParams("https://test.api-host.example/tencent/group/createGroupByFace");
        params.addBodyParameter("face_key", String.valueOf(query_str));
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("px", String.valueOf(px));
        params.addBodyParameter("py", String.valueOf(py));
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E(result);
                groupFaceCreateModel = new GroupFaceCreateModel();
                groupFaceCreateModel = mGson.fromJson(result, new TypeToken<GroupFaceCreateModel>() {
                }.getType());
                if (groupFaceCreateModel.getStatus() == 200) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), GroupChatActivity.class);
                    // Appending "" passes the id as a String extra whatever type getGroup_id
                    // returns.
                    intent.putExtra("id", groupFaceCreateModel.getData().getGroup_id() + "");
                    startActivity(intent);
                    finish();
                } else {
                    AppUtil.myToast(groupFaceCreateModel.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GETFACEGROUPBYKEY错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                group_faceafter_btn.setClickable(true);
                LOG.E("GETFACEGROUPBYKEY结束了");
            }
        });
    }

    /**
     * Sends only group_id from the search and cus_id, with no code or coordinates. Status 200
     * opens GroupChatActivity with that same group_id, and any other status shows the server
     * message as a toast; the button is locked while the request runs, as in createGroup.
     */
    private void joinGroup() {
        group_faceafter_btn.setClickable(false);
        RequestParams params = new RequestParams("https://test.api-host.example/tencent/team/joinGroupByFace");
        params.addBodyParameter("group_id", String.valueOf(group_id));
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E(result);
                resultPo = mGson.fromJson(result, new TypeToken<PostResult>() {
                }.getType());
                if (resultPo.getStatus() == 200) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), GroupChatActivity.class);
                    intent.putExtra("id", group_id);
                    startActivity(intent);
                    finish();
                } else {
                    AppUtil.myToast(resultPo.getMsg());
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GETFACEGROUPBYKEY错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                group_faceafter_btn.setClickable(true);
                LOG.E("GETFACEGROUPBYKEY结束了");
            }
        });
    }
}

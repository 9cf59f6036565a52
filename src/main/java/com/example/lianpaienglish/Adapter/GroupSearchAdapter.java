/*
 * Shows group search results in a RecyclerView and sends each tap to a different screen depending
 * on whether the user is already a member. The adapter keeps its own list, filled at construction
 * and replaced as a whole by Updata. onBindViewHolder fills in the avatar, name, id and
 * introduction, and shows the results heading only on the first row. It also wires the action
 * button: members open the chat, non-members whose group needs an answer open the join-question
 * screen, and everyone else is joined through joinGroup, which posts to the server and opens the
 * chat on success. Tapping anywhere else on the row opens the group information screen.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Activity.Group.GroupChatActivity;
import com.example.lianpaienglish.Activity.Group.GroupInformationActivity;
import com.example.lianpaienglish.Activity.Group.JoinGroupSettingActivity;
import com.example.lianpaienglish.Modle.QueryGroupModle.SearchGroupDetail;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 搜索群聊
 */
public class GroupSearchAdapter extends RecyclerView.Adapter<GroupSearchAdapter.ListViewHolder> {
    /**
     * Used both as the Picasso context and to start every screen this adapter opens.
     */
    private Activity mActivity;
    /**
     * Holds the same SearchGroupDetail objects the caller passed, because addAll copies
     * references. The setMember call in joinGroup is therefore visible to any other holder of
     * those objects.
     */
    private List<SearchGroupDetail> lists = new ArrayList<>();

    /**
     * soucl must be non-null, since ArrayList.addAll throws NullPointerException on a null
     * collection.
     */
    public GroupSearchAdapter(Activity activity, List<SearchGroupDetail> soucl) {
        mActivity = activity;
        if (lists != null) {
            lists.addAll(soucl);
        }
    }

    /**
     * Clears and refills the list, then redraws every row without diffing. The first-row heading
     * and the button labels are recomputed on the next bind.
     */
    public void Updata(List<SearchGroupDetail> soucl) {
        lists.clear();
        lists.addAll(soucl);
        notifyDataSetChanged();

    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建ViewHolder，返回每一项的布局
        ListViewHolder holder = new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item, null));
        return holder;
    }

    @Override
    public int getItemCount() {
        //返回需要创建的数据个数
        return lists.size();
    }


    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {

        // An empty icon name falls back to the bundled group icon. Any other value is treated as a
        // file name under the server's image path. Both images are fitted to the view and cropped
        // to a circle.
        if (lists.get(position).getGroup_icon().equals("")) {
            Picasso.with(mActivity).load(R.mipmap.group_icon).fit().
                    transform(new CircleTransform()).into(holder.iv_group_head);
        } else {
            Picasso.with(mActivity).load("https://test.studyapp.example/img/" + lists.get(position).getGroup_icon()).fit().
                    transform(new CircleTransform()).into(holder.iv_group_head);
        }
        // Holders are recycled, so the else branch must hide the heading explicitly. Without it, a
        // view that once showed row 0 would keep the heading at a later position.
        if (position == 0) {
            //第一条结果item显示“搜索结果：”标题
            holder.rl_group_rearch_result.setVisibility(View.VISIBLE);
        } else {
            //其他不显示
            holder.rl_group_rearch_result.setVisibility(View.GONE);
        }
        holder.tv_group_name.setText(lists.get(position).getGroup_name() + "");
        // The id is numeric (joinGroup takes it as a long), so appending "" turns it into text for
        // setText.
        holder.tv_group_id.setText(lists.get(position).getGroup_id() + "");
        // A null introduction is cleared explicitly so a recycled view does not keep the previous
        // row's text.
        if (lists.get(position).getGroup_introduce() == null) {
            holder.tv_group_explain.setText("");
        } else {
            holder.tv_group_explain.setText(lists.get(position).getGroup_introduce());
        }


        //显示按钮文字，是“加入”还是“进入”，取决于是否已加入
        if (!lists.get(position).isMember()) {
            holder.button_join_group.setVisibility(View.VISIBLE);
            holder.button_join_group.setText("加入");
        } else {
            holder.button_join_group.setVisibility(View.VISIBLE);
            holder.button_join_group.setText("进入");
        }
        // The branches are checked in order, and isNeedAnswer is consulted only for non-members.
        // For example, isMember=false with isNeedAnswer=true opens the question screen;
        // false/false calls joinGroup; true with either value opens the chat.
        holder.button_join_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!lists.get(position).isMember() && lists.get(position).isNeedAnswer()) {
                    //未加入且需回答问题时跳转问题页面
                    Intent intent = new Intent(mActivity, JoinGroupSettingActivity.class);
                    // The question screen receives type "join", the group name, and the group id
                    // converted to a String.
                    intent.putExtra("type", "join");
                    intent.putExtra("name", lists.get(position).getGroup_name());
                    intent.putExtra("group_id", lists.get(position).getGroup_id() + "");
                    mActivity.startActivity(intent);
                } else if (lists.get(position).isMember()) {
                    //已加入时直接进入群聊
                    mActivity.startActivity(new Intent(mActivity, GroupChatActivity.class)
                            .putExtra("id", lists.get(position).getGroup_id() + "")
                            .putExtra("name", lists.get(position).getGroup_name()));
                } else {
                    //直接加入
                    joinGroup(lists.get(position).getGroup_id(), lists.get(position).getGroup_name(), position);

                }


            }
        });

        holder.rl_group_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the information screen for any row, member or not, with the id passed as
                // text under "id".
                mActivity.startActivity(new Intent(mActivity, GroupInformationActivity.class).putExtra("id", lists.get(position).getGroup_id() + ""));
            }
        });
    }

    //加入群聊
    private void joinGroup(final long group_id, final String name, final int position) {
        // Sends the current user's stored id both as the requester and as the single member to
        // add. position is captured so the success callback can flag the same row.
        RequestParams params = new RequestParams("https://test.studyapp.example/tencent/group/addGroup");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("group_id", String.valueOf(group_id));
        params.addBodyParameter("members", (String) SharedPreferencesUtils.get("cus_id", ""));
        LOG.E("params" + params);
        // The response arrives asynchronously. onSuccess reads the JSON "status" and treats only
        // 200 as success.
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                LOG.E("CreateGroup" + result);

                try {
                    JSONObject object = new JSONObject(result);
                    // Any other status shows the server's "msg" as a toast and leaves the row's
                    // membership unchanged.
                    if (object.getInt("status") != 200) {
                        AppUtil.myToast(object.getString("msg"));
                    } else {
                        // Marks the row as a member so the next tap goes straight to the chat. No
                        // notify call follows, so the button label changes only when this row is
                        // next bound.
                        lists.get(position).setMember(true);
                        //加入成功转至群聊页面
                        mActivity.startActivity(new Intent(mActivity, GroupChatActivity.class)
                                .putExtra("id", group_id + "")
                                .putExtra("name", name));
                    }

                } catch (JSONException e) {
                    // A body that is not JSON, or lacks "status" or "msg", only gets a stack
                    // trace: no toast and no navigation.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                // Network or server errors are only logged; nothing is shown to the user.
                LOG.E("CreateGroup异常" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after either onSuccess or onError, so this log marks the end of every
                // request.
                LOG.E("CreateGroup结束了");
            }
        });
    }

    /**
     * Looks up each child view once per inflated item so binding does not repeat findViewById.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_group_head;//头像
        private RelativeLayout rl_group_rearch_result;
        private RelativeLayout rl_group_item;
        private TextView tv_group_name;//群昵称
        private TextView tv_group_id;//群id
        private TextView tv_group_explain;//群简介
        private Button button_join_group;//加入群聊

        public ListViewHolder(View itemView) {
            super(itemView);
            rl_group_item = itemView.findViewById(R.id.rl_group_item);
            iv_group_head = itemView.findViewById(R.id.iv_group_head);
            tv_group_name = itemView.findViewById(R.id.tv_group_name);
            tv_group_id = itemView.findViewById(R.id.tv_group_id);
            tv_group_explain = itemView.findViewById(R.id.tv_group_explain);
            button_join_group = itemView.findViewById(R.id.button_join_group);
            rl_group_rearch_result = itemView.findViewById(R.id.rl_group_rearch_result);

        }
    }
}

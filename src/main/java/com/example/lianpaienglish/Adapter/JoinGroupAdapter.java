/*
 * Lists the groups the user has joined, each with its avatar, display name, id, tips and a leave
 * button. The list is copied in at construction and replaced as a whole by Updata. The leave
 * button only hands the group id, as text, to the MyClickListener supplied by the caller; the
 * adapter itself sends no request. Tapping the row opens the group information screen directly.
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

import com.example.lianpaienglish.Activity.Group.GroupInformationActivity;
import com.example.lianpaienglish.Modle.GrouoJoinModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 已加入群聊显示
 */
public class JoinGroupAdapter extends RecyclerView.Adapter<JoinGroupAdapter.ListViewHolder> {
    private Activity mActivity;
    /**
     * Holds references to the caller's DataBean objects, refilled as a whole by Updata.
     */
    private List<GrouoJoinModle.DataBeanX.DataBean> lists = new ArrayList<>();
    /**
     * May be null; in that case the leave button does nothing.
     */
    private MyClickListener mlistener;

    public JoinGroupAdapter(Activity activity, List<GrouoJoinModle.DataBeanX.DataBean> soucl,
                            MyClickListener myClickListener) {
        mActivity = activity;
        mlistener = myClickListener;
        if (lists != null) {
            lists.addAll(soucl);
        }
    }

    /**
     * Clears and refills the rows, then redraws every row at once without diffing.
     */
    public void Updata(List<GrouoJoinModle.DataBeanX.DataBean> soucl) {
        lists.clear();
        lists.addAll(soucl);
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListViewHolder holder = new ListViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.join_group_item, null));

        return holder;
    }

    @Override
    public int getItemCount() {

        return lists.size();
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
//设置群头像
        if (lists.get(position).getGroup_icon().equals("")) {
            // An empty icon name uses the bundled group icon; any other value is a file name under
            // the server's image path. Both images are cropped to a circle.
            Picasso.with(mActivity).load(R.mipmap.group_icon).fit().
                    transform(new CircleTransform()).into(holder.iv_join_group_head);
        } else {
            Picasso.with(mActivity).load("https://test.studyapp.example/img/" + lists.get(position).getGroup_icon()).fit().
                    transform(new CircleTransform()).into(holder.iv_join_group_head);
        }
        //设置备注还是名字，判断是否含有备注
        if (lists.get(position).getGroup_memo() == null || lists.get(position).getGroup_memo().isEmpty()) {
            //无备注取名字
            holder.tv_join_group_name.setText(lists.get(position).getGroup_name() + "");
        } else {
            //有备注取备注
            holder.tv_join_group_name.setText(lists.get(position).getGroup_memo() + "");
        }

        // The id is appended to "" to produce text for setText.
        holder.tv_join_group_id.setText(lists.get(position).getGroup_id() + "");
        //tips，类似介绍
        if (lists.get(position).getGroup_tips() == null) {
            // A null tips value is cleared explicitly so a recycled view does not show the
            // previous group's tips.
            holder.tv_join_group_explain.setText("");
        } else {
            holder.tv_join_group_explain.setText(lists.get(position).getGroup_tips() + "");
        }

        //点击事件
        holder.button_out_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The leave action is left entirely to the listener; only the id is passed, as a
                // String.
                if (mlistener != null) {
                    mlistener.OnClick(lists.get(position).getGroup_id() + "");
                }

            }
        });
        holder.rl_join_group_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the information screen with the group id as text under "id", the same key
                // the search adapter uses.
                mActivity.startActivity(new Intent(mActivity, GroupInformationActivity.class).putExtra("id", lists.get(position).getGroup_id() + ""));
            }
        });
    }

    /**
     * Caches one item's child views once at inflation.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_join_group_item;
        private ImageView iv_join_group_head;//头像
        private TextView tv_join_group_name;//昵称
        private TextView tv_join_group_id;//id
        private TextView tv_join_group_explain;//简介
        private Button button_out_group;//退群按钮

        public ListViewHolder(View itemView) {
            super(itemView);
            rl_join_group_item = itemView.findViewById(R.id.rl_join_group_item);
            iv_join_group_head = itemView.findViewById(R.id.iv_join_group_head);
            tv_join_group_name = itemView.findViewById(R.id.tv_join_group_name);
            tv_join_group_id = itemView.findViewById(R.id.tv_join_group_id);
            tv_join_group_explain = itemView.findViewById(R.id.tv_join_group_explain);
            button_out_group = itemView.findViewById(R.id.button_out_group);
        }
    }

    /**
     * Implemented by the caller to act on the leave button, receiving the group id as a String.
     */
    public interface MyClickListener {
        void OnClick(String groupId);
    }
}

/*
 * Lists group members with an optional selection checkbox and reports taps to a MyLisListen
 * callback. Members and a parallel list of checked flags are copied in at construction; Updata
 * replaces both, and UpCK replaces only the flags. isdel switches between two modes. In selection
 * mode a tap toggles the checkbox and reports the position and new state; in view mode a tap asks
 * the listener to show that member's profile. Rows whose displayed name lacks the member screen's
 * current search key are hidden rather than removed.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Activity.Group.GroupMemberActivity;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * IM群聊成员列表
 */
public class IMGroupMemberAdapter extends RecyclerView.Adapter<IMGroupMemberAdapter.ListViewHolder> {
    private Activity mActivity;
    private List<V2TIMGroupMemberFullInfo> lists = new ArrayList<>();
    /**
     * Matched to lists by index. It may be empty, meaning nothing is checked; otherwise
     * onBindViewHolder reads it at every position, so it must be at least as long as lists.
     */
    private List<Boolean> booleans = new ArrayList<>();
    private MyLisListen myLisListen;
    /**
     * true while rows are in selection mode, which is set through isdel(boolean).
     */
    private boolean isdel = false;
    /**
     * Only stored and echoed back through OnClick; the adapter's own logic never reads it.
     */
    private boolean issearch = false;

    public IMGroupMemberAdapter(Activity activity, List<V2TIMGroupMemberFullInfo> soucl, List<Boolean> bool, MyLisListen myLisListen) {
        mActivity = activity;
        this.myLisListen = myLisListen;
        if (lists != null) {
            lists.addAll(soucl);
        }
        if (booleans != null) {
            booleans.addAll(bool);
        }
    }

    /**
     * Replaces members and flags together so their indexes stay aligned, and records issearch for
     * later OnClick calls.
     */
    public void Updata(List<V2TIMGroupMemberFullInfo> soucl, List<Boolean> bool, boolean issearch) {
        this.issearch = issearch;
        lists.clear();
        lists.addAll(soucl);
        booleans.clear();
        booleans.addAll(bool);
        // new Handler() binds to the calling thread's Looper, so the redraw runs as a later
        // message on that thread after the current work returns. The calling thread must have a
        // Looper, or the constructor throws.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Replaces only the checked flags and keeps the members, so the new list must still cover
     * every member position.
     */
    public void UpCK(List<Boolean> bool) {
        booleans.clear();
        booleans.addAll(bool);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Switches selection mode on or off. All rows are rebound so checkbox visibility and click
     * behaviour update together.
     */
    public void isdel(boolean is) {
        isdel = is;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListViewHolder holder = new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_member_item, parent, false));

        return holder;
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }


    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {
        // An empty flag list leaves every box unchecked; otherwise the box follows the flag at
        // this position.
        if (booleans.size() == 0) {
            holder.ck_member_select.setChecked(false);
        } else {
            holder.ck_member_select.setChecked(booleans.get(position));
        }
        // Outside selection mode the checkbox is hidden and forced unchecked, overriding the flag
        // applied just above.
        if (!isdel) {
            holder.ck_member_select.setVisibility(View.GONE);
            holder.ck_member_select.setChecked(false);
        } else {
            holder.ck_member_select.setVisibility(View.VISIBLE);
        }
        // A new listener is set on every bind, replacing the one a recycled holder got in the
        // other mode.
        if (isdel) {
            holder.rl_member_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myLisListen != null) {
                        // performClick toggles the box first, so isChecked already holds the new
                        // state. For example, tapping an unchecked row sends OnClick(position,
                        // true, issearch). The adapter's flag list does not change here; it
                        // changes only through UpCK or Updata.
                        holder.ck_member_select.performClick();
                        myLisListen.OnClick(position, holder.ck_member_select.isChecked(), issearch);
                    }
                }
            });
        } else {
            holder.rl_member_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myLisListen != null) {
                        myLisListen.CheckPersonal(lists.get(position).getUserID());
                    }
                }
            });
        }
        // The profile icon opens the profile in both modes.
        holder.iv_look_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myLisListen != null) {
                    myLisListen.CheckPersonal(lists.get(position).getUserID());
                }
            }
        });
        // A null or empty face URL uses the default avatar. Any other value is a file name under
        // the server's image path; only the default avatar is fitted to the view.
        if (lists.get(position).getFaceUrl() == null || lists.get(position).getFaceUrl().equals("")) {
            Picasso.with(mActivity).load(R.mipmap.default_avatar_icon).
                    transform(new CircleTransform()).fit().into(holder.iv_group_member_head);
        } else {
            Picasso.with(mActivity).load("https://test.studyapp.example/img/" + lists.get(position).getFaceUrl()).
                    transform(new CircleTransform()).into(holder.iv_group_member_head);
        }
        // A non-empty friend remark is shown instead of the nickname.
        if (lists.get(position).getFriendRemark() == null || lists.get(position).getFriendRemark().equals("")) {
            holder.tv_group_member_name.setText(lists.get(position).getNickName());
        } else {
            holder.tv_group_member_name.setText(lists.get(position).getFriendRemark());
        }
        // Filtering only changes visibility, so hidden rows still count in getItemCount. contains
        // is case-sensitive: key "an" hides "Anna" but shows "Joanna". An empty key matches every
        // name.
        if (GroupMemberActivity.groupMemberActivity != null) {
            if (holder.tv_group_member_name.getText().toString().contains(GroupMemberActivity.groupMemberActivity.searKey)) {
                holder.rl_member_group.setVisibility(View.VISIBLE);
            } else {
                holder.rl_member_group.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Caches the row container, checkbox, avatar, name and profile icon of one inflated item.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_member_group;
        private CheckBox ck_member_select;//选择框
        private ImageView iv_group_member_head;//头像
        private TextView tv_group_member_name;//名字
        private ImageView iv_look_personal;//查看
        public ListViewHolder(View itemView) {
            super(itemView);
            rl_member_group = itemView.findViewById(R.id.rl_member_group);
            ck_member_select = itemView.findViewById(R.id.ck_member_select);
            iv_group_member_head = itemView.findViewById(R.id.iv_group_member_head);
            tv_group_member_name = itemView.findViewById(R.id.tv_group_member_name);
            iv_look_personal = itemView.findViewById(R.id.iv_look_personal);
        }
    }

    /**
     * The caller implements this: OnClick is used in selection mode, and CheckPersonal receives
     * the member's user id.
     */
    public interface MyLisListen {
        void OnClick(int position, boolean isChees, boolean isSearch);

        //查看个人
        void CheckPersonal(String cus_id);
    }
}

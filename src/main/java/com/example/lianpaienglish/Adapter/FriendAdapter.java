/*
 * Lists friends, each row showing an avatar, an optional sex icon and a name, from the adapter's
 * own copy of the data. Tapping a row opens PersonalActivity with the user id under the "id"
 * extra. Updata replaces the list and redraws every row.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Activity.Friend.PersonalActivity;
import com.example.lianpaienglish.Modle.FriendModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.ListViewHolder> {
    private Activity mActivity;
    private List<FriendModle.DataBeanX.DataBean> lists = new ArrayList<>();

    /**
     * A null list leaves the adapter empty instead of failing.
     */
    public FriendAdapter(Activity activity, List<FriendModle.DataBeanX.DataBean> list) {
        this.mActivity = activity;
        if (list != null) {
            this.lists.addAll(list);
        }
    }

    /**
     * Clears before adding, so the rows are replaced; the argument must be non-null.
     */
    public void Updata(List<FriendModle.DataBeanX.DataBean> list) {
        lists.clear();
        lists.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_item, null);
        ListViewHolder holder = new ListViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {
        // Only position 1, the second row, shows view_hight; every other row hides it. Both
        // branches are needed because recycled rows keep their old visibility. In a three-item
        // list, rows 0 and 2 hide it and row 1 shows it.
        if (position==1){
            holder.view_hight.setVisibility(View.VISIBLE);
        }else{
            holder.view_hight.setVisibility(View.GONE);
        }
        // The icon is trimmed before the empty test, so a value of only spaces counts as empty and
        // uses the default avatar. The remote URL is built from the untrimmed value.
        if (!lists.get(position).getIcon().trim().equals("")) {
            Picasso.with(mActivity).load("https://test.server.example/img/" + lists.get(position).getIcon()).transform(new CircleTransform()).placeholder(R.mipmap.default_avatar_icon).error(R.mipmap.default_avatar_icon).into(holder.iv_friend_head);
        } else {
            Picasso.with(mActivity).load(R.mipmap.default_avatar_icon).fit().transform(new CircleTransform()).into(holder.iv_friend_head);
        }
        // An empty sex value hides the icon, "男" (male) shows boy_icon, and any other non-empty
        // value shows girl_icon. The icon is set as the background, not the image source.
        if (!lists.get(position).getSex().equals("")) {
            if (lists.get(position).getSex().equals("男")) {
                holder.iv_friend_sex.setVisibility(View.VISIBLE);
                holder.iv_friend_sex.setBackgroundResource(R.mipmap.boy_icon);
            } else {
                holder.iv_friend_sex.setVisibility(View.VISIBLE);
                holder.iv_friend_sex.setBackgroundResource(R.mipmap.girl_icon);
            }
        } else {
            holder.iv_friend_sex.setVisibility(View.GONE);
        }
        holder.tv_friend_name.setText(lists.get(position).getUser_name());
        holder.rl_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity, PersonalActivity.class).putExtra("id",""+lists.get(position).getUser_id()));
            }
        });


    }


    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Caches the row's views, including view_hight, whose visibility depends on position.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_friend;
        private ImageView iv_friend_head;
        private ImageView iv_friend_sex;
        private TextView tv_friend_name;
        private View view_hight;

        public ListViewHolder(View itemView) {
            super(itemView);
            rl_friend = itemView.findViewById(R.id.rl_friend);
            iv_friend_head = itemView.findViewById(R.id.iv_friend_head);
            iv_friend_sex = itemView.findViewById(R.id.iv_friend_sex);
            tv_friend_name = itemView.findViewById(R.id.tv_friend_name);
            view_hight = itemView.findViewById(R.id.view_hight);
        }
    }
}

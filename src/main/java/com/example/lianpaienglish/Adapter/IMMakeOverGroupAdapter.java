/*
 * Lists group members so the user can pick a new group owner, showing a tick image on picked rows.
 * Members and a parallel list of flags are copied in at construction. Updata replaces both, and
 * UpCK replaces only the flags; each posts the redraw through a Handler. A row tap only reports
 * its position to MyLisListen, and the adapter never changes its own flags. The tick therefore
 * moves only after the caller sends new flags back.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * IM群聊转让群主
 */
public class IMMakeOverGroupAdapter extends RecyclerView.Adapter<IMMakeOverGroupAdapter.ListViewHolder> {
    private Activity mActivity;
    private List<V2TIMGroupMemberFullInfo> lists = new ArrayList<>();
    /**
     * Matched to lists by index. An empty list means no tick anywhere; otherwise it must be at
     * least as long as lists.
     */
    private List<Boolean> booleans = new ArrayList<>();
    private MyLisListen myLisListen;

    public IMMakeOverGroupAdapter(Activity activity, List<V2TIMGroupMemberFullInfo> soucl, List<Boolean> bool, MyLisListen myLisListen) {
        mActivity = activity;
        this.myLisListen = myLisListen;
        if (lists != null) {
            lists.addAll(soucl);
        }
        if (booleans != null) {
            booleans.addAll(bool);
        }
    }

    public void Updata(List<V2TIMGroupMemberFullInfo> soucl, List<Boolean> bool) {
        lists.clear();
        lists.addAll(soucl);
        booleans.clear();
        booleans.addAll(bool);
        // The Handler is bound to the calling thread's Looper, so notifyDataSetChanged runs as a
        // later message on that thread rather than immediately.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Replaces only the flags, keeping the member list and its order.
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

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListViewHolder holder = new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.make_over_group_item, null));

        return holder;
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }


    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {

        // Visibility is set in every branch so a recycled holder never keeps a tick from another
        // row.
        if (booleans.size() == 0) {
            holder.iv_select_crew.setVisibility(View.GONE);
        } else {
            if (booleans.get(position)) {
                holder.iv_select_crew.setVisibility(View.VISIBLE);
            } else {
                holder.iv_select_crew.setVisibility(View.GONE);
            }
        }
        holder.rl_make_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myLisListen != null) {
                    // Always passes true, whatever the row's current flag is; the caller decides
                    // what the tap means.
                    myLisListen.OnClick(position, true);
                }
            }
        });
        // A null or empty face URL falls back to the default avatar; any other value is a file
        // name under the server's image path.
        if (lists.get(position).getFaceUrl() == null || lists.get(position).getFaceUrl().equals("")) {
            Picasso.with(mActivity).load(R.mipmap.default_avatar_icon).
                    transform(new CircleTransform()).fit().into(holder.iv_make_over_group_head);
        } else {
            Picasso.with(mActivity).load("https://test.studyapp.example/img/" + lists.get(position).getFaceUrl()).
                    transform(new CircleTransform()).into(holder.iv_make_over_group_head);
        }
        // Only the nickname is shown; friend remarks are not consulted.
        holder.tv_make_over_group_name.setText(lists.get(position).getNickName());

    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_make_over;
        private ImageView iv_make_over_group_head;//头像
        private TextView tv_make_over_group_name;//名字
        private ImageView iv_select_crew;//选择框

        public ListViewHolder(View itemView) {
            super(itemView);
            rl_make_over = itemView.findViewById(R.id.rl_make_over);
            iv_make_over_group_head = itemView.findViewById(R.id.iv_make_over_group_head);
            tv_make_over_group_name = itemView.findViewById(R.id.tv_make_over_group_name);
            iv_select_crew = itemView.findViewById(R.id.iv_select_crew);
        }
    }

    /**
     * OnClick receives the tapped position and a second argument that is always true.
     */
    public interface MyLisListen {
        void OnClick(int position, boolean isChees);
    }
}

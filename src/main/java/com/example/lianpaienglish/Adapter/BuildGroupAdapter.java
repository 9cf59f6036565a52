/*
 * Lists friends with checkboxes for picking group members. The tick shown on bind comes from each
 * entity's getSelect. A tap on the row or on the overlay view flips the box and reports the row,
 * its new state and the current search flag to MyLisListen. The eye icon opens the friend's
 * profile. Updata swaps the whole list; UpCK only schedules a redraw.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Activity.Friend.PersonalActivity;
import com.example.lianpaienglish.Modle.IMFriendsListEntity;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BuildGroupAdapter extends RecyclerView.Adapter<BuildGroupAdapter.ListViewHolder>{
    private List<IMFriendsListEntity> lists = new ArrayList<>();
    private Activity mActivity;
    private MyLisListen myLisListen;
    /**
     * Set by upIsSearch and passed unchanged to each OnClick, so the listener knows which mode was
     * active when the tap happened.
     */
    private boolean issearch=false;

    public BuildGroupAdapter(Activity activity, List<IMFriendsListEntity> list,MyLisListen myLisListen) {
        this.mActivity = activity;
        this.myLisListen = myLisListen;
        if (lists != null){
            lists.addAll(list);
        }
    }

    public void upIsSearch(boolean is){
        issearch=is;
    }

    public void Updata(List<IMFriendsListEntity> list){
        lists.clear();
        lists.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Posts the redraw to the calling thread's looper instead of running it at once. The
     * no-argument Handler constructor needs a Looper on that thread, such as the main thread.
     */
    public void UpCK(List<IMFriendsListEntity> list){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.build_group_item,null));
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {

        // The box is reset from the entity on each bind. The adapter never writes the toggled
        // state back, so a toggle survives rebinding only if the listener updates the entity.
        holder.ck_build_group_select.setChecked(lists.get(position).getSelect());
        holder.rl_build_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing, not even toggling the box.
                if (myLisListen != null){
                    holder.ck_build_group_select.setChecked(!holder.ck_build_group_select.isChecked());
                    myLisListen.OnClick(position,holder.ck_build_group_select.isChecked(),issearch);
                }
            }
        });
        holder.view_no_ck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay forwards to the row, so both paths toggle and report the same way.
                holder.rl_build_group.performClick();
            }
        });

        // A null or empty icon shows the default avatar; otherwise the path is appended to the
        // fixed image server prefix, fitted to the view and circle-cropped.
        if (lists.get(position).getIcon() == null || lists.get(position).getIcon().isEmpty()){
            Picasso.with(mActivity).load(R.mipmap.default_avatar_icon).fit()
                    .transform(new CircleTransform()).into(holder.iv_build_group_head);
        }else {
            Picasso.with(mActivity).load("https://test.app-server.example/img/"+lists.get(position).getIcon()).fit()
                    .transform(new CircleTransform()).into(holder.iv_build_group_head);
        }

        holder.tv_build_group_friend_name.setText(lists.get(position).getShowname());

        holder.iv_look_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.startActivity(new Intent(mActivity,PersonalActivity.class)
                        .putExtra("id",""+lists.get(position).getUser_id()));
            }
        });

    }


    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder{
        private View view_no_ck;
        private  RelativeLayout rl_build_group;
        private  CheckBox ck_build_group_select;
        private  ImageView iv_build_group_head;
        private  TextView tv_build_group_friend_name;
        private ImageView iv_look_personal;
        public ListViewHolder(View itemView) {
            super(itemView);
            view_no_ck=itemView.findViewById(R.id.view_no_ck);
            rl_build_group =itemView.findViewById(R.id.rl_build_group);
            ck_build_group_select=itemView.findViewById(R.id.ck_build_group_select);
            iv_build_group_head=itemView.findViewById(R.id.iv_build_group_head);
            tv_build_group_friend_name=itemView.findViewById(R.id.tv_build_group_friend_name);
            iv_look_personal=itemView.findViewById(R.id.iv_look_personal);
        }
    }

    /**
     * Receives the row index, the box state after the toggle, and the search flag.
     */
    public interface MyLisListen{
        void OnClick(int position,boolean isSelect,boolean issearh);
    }

}

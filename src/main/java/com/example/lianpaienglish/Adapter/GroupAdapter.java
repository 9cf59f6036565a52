/*
 * Lists groups with an icon, name, id, introduction and a join button, and lets the user join a
 * group from its row. A join either opens JoinGroupSettingActivity, when the group needs a
 * question, or posts an add-group request through xUtils. On status 200 that request reloads any
 * MySeeGroupActivity and GroupActivity found through their static references, then opens
 * GroupChatActivity. A row tap opens GroupInformationActivity. A touch listener stores the raw
 * screen coordinates in f_x/f_y, and a later long press hands them, with the position, to
 * MyClickListener.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Activity.Group.GroupActivity;
import com.example.lianpaienglish.Activity.Group.GroupChatActivity;
import com.example.lianpaienglish.Activity.Group.GroupInformationActivity;
import com.example.lianpaienglish.Activity.Group.JoinGroupSettingActivity;
import com.example.lianpaienglish.Activity.Group.MySeeGroupActivity;
import com.example.lianpaienglish.Modle.GroupModle;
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

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ListViewHolder> {
    private Activity mActivity;
    // last touch position on screen, handed to the long-click listener
    private int f_x,f_y;
    /**
     * May be null; a long press is then still consumed but does nothing.
     */
    private MyClickListener mListener;
    /**
     * A private copy: the constructor and Updata copy elements in.
     */
    private List<GroupModle.DataBeanX.DataBean> lists = new ArrayList<>();
    public GroupAdapter(Activity activity, List<GroupModle.DataBeanX.DataBean> list, MyClickListener mListener) {
        this.mListener = mListener;
        this.mActivity = activity;
        if (list != null) {
            this.lists.addAll(list);
        }
    }

    /**
     * Clears before adding so the rows are replaced; the argument must be non-null.
     */
    public void Updata(List<GroupModle.DataBeanX.DataBean> list) {
        lists.clear();
        lists.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item, null);
        ListViewHolder holder = new ListViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {
        // The icon is compared with equals, so it must be non-null. An empty icon uses the bundled
        // group image; otherwise the name is appended to the image server path.
        if (lists.get(position).getGroup_icon().equals("")){
            Picasso.with(mActivity).load(R.mipmap.group_icon).fit().transform(new CircleTransform()).into(holder.iv_group_head);
        }else{

                Picasso.with(mActivity).load("https://test.server.example/img/" + lists.get(position).getGroup_icon()).fit().transform(new CircleTransform()).into(holder.iv_group_head);

        }
        holder.tv_group_name.setText(""+lists.get(position).getGroup_name());
        holder.tv_group_id.setText(""+ lists.get(position).getGroup_id());
        // A null introduction becomes empty text, so a recycled row does not show an old value.
        if (lists.get(position).getGroup_introduce()==null){
            holder.tv_group_explain.setText("");

        }else{
            holder.tv_group_explain.setText(lists.get(position).getGroup_introduce());
        }
        // A non-null user id other than "0" hides the button, though its text is still set to "进入"
        // (enter). A null id or "0" shows it with "加入" (join). Both branches reset visibility for
        // recycled rows.
        if (lists.get(position).getUser_id()!=null&&!lists.get(position).getUser_id().equals("0")){
            holder.button_join_group.setVisibility(View.GONE);
            holder.button_join_group.setText("进入");
        }else{
            holder.button_join_group.setVisibility(View.VISIBLE);
            holder.button_join_group.setText("加入");
        }
        holder.button_join_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Groups needing a question open the settings screen with type "join", the name
                // and the group id as text. Other groups send the join request directly.
                if (lists.get(position).isNeed_question()){
                    Intent intent = new Intent(mActivity, JoinGroupSettingActivity.class);
                    intent.putExtra("type", "join");
                    intent.putExtra("name", lists.get(position).getGroup_name());
                    intent.putExtra("group_id", ""+lists.get(position).getGroup_id());
                     mActivity.startActivity(intent);
                }else{
                    joinGroup(lists.get(position).getGroup_id(),lists.get(position).getGroup_name());
                }
            }
        });
        holder.rl_group_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                mActivity.startActivity(new Intent(mActivity, GroupInformationActivity.class).putExtra("id",""+lists.get(position).getGroup_id()));
            }
        });
        // Records the raw screen coordinates of every touch on the row. Returning false leaves the
        // event unconsumed, so the click and long-click listeners still fire and see the latest
        // coordinates.
        holder.rl_group_item.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LOG.E("33333");

                f_x = (int) event.getRawX();
                f_y = (int) event.getRawY();
                return false;
            }
        });
        holder.rl_group_item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener!=null)
                {  LOG.E("2222");
                    mListener.OnLongItem(v,f_x,f_y,position);
                }
                // Returning true consumes the long press, so the row's ordinary click does not
                // also open GroupInformationActivity.
                return true;
            }
        });

    }


    /**
     * Posts the stored cus_id, read with an empty-string default, as both the requester and the
     * only member, and sends the group id as decimal text. The result arrives asynchronously in
     * the callback below.
     */
    private void joinGroup(final long group_id, final String name) {
        final RequestParams params = new RequestParams("https://test.server.example/tencent/group/addGroup");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("group_id", String.valueOf(group_id));
        params.addBodyParameter("members",(String) SharedPreferencesUtils.get("cus_id", ""));
        LOG.E("params" + params);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                LOG.E("CreateGroup" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any status other than 200 shows the server's msg as a toast and opens
                    // nothing. Malformed JSON is only printed as a stack trace.
                    if (jsonObject.getInt("status")!=200){

                        AppUtil.myToast(jsonObject.getString("msg"));
                    }else{

                        // Each static screen reference is checked before calling doReLoad, so only
                        // set references are refreshed.
                        if (MySeeGroupActivity.mySeeGroupActivity!=null){
                            MySeeGroupActivity.mySeeGroupActivity.doReLoad();
                        }
                        if (GroupActivity.groupActivity!=null){
                            GroupActivity.groupActivity.doReLoad();
                        }
                        mActivity.startActivity(new Intent(mActivity, GroupChatActivity.class).putExtra("id", "" + group_id).putExtra("name",name));


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only logged; the user sees no message.
                LOG.E("CreateGroup异常" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("CreateGroup结束了");
            }
        });
    }
    @Override
    public int getItemCount() {
        return lists.size();
    }
    /**
     * Long-press callback; it receives the raw screen x and y of the last touch on the row and the
     * adapter position.
     */
    public interface MyClickListener {
        void OnLongItem(View v,int x,int y,int positon);
    }
    /**
     * Caches the row's child views once per inflated row.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_group_item;
        private ImageView iv_group_head;
        private TextView tv_group_name;
        private  TextView tv_group_id;
        private TextView tv_group_explain;
        private Button button_join_group;
        public ListViewHolder(View itemView) {
            super(itemView);
            rl_group_item= itemView.findViewById(R.id.rl_group_item);
            iv_group_head= itemView.findViewById(R.id.iv_group_head);
            tv_group_name= itemView.findViewById(R.id.tv_group_name);
            tv_group_id= itemView.findViewById(R.id.tv_group_id);
            tv_group_explain= itemView.findViewById(R.id.tv_group_explain);
            button_join_group= itemView.findViewById(R.id.button_join_group);

        }
    }
}

/*
 * Lists visits as rows showing the visitor's avatar, name, id, how long ago the visit was and the
 * visit count. Each bind turns see_time, epoch milliseconds held as a string, into a label counted
 * in minutes, hours or days. A tap opens PersonalActivity for user_id; a long press passes the
 * last raw touch point and the position to LookMeListener for placing a popup. The touch point
 * lives in the adapter-wide fields x and y, which every row's touch listener writes, so it always
 * comes from the most recent touch on any row.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Activity.Friend.PersonalActivity;
import com.example.lianpaienglish.Modle.MeLookModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.example.lianpaienglish.Utils.LOG;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LookMeAdapter extends RecyclerView.Adapter<LookMeAdapter.ListViewHolder> {
    private Activity mActivity;
    /**
     * Own copy of the rows; the constructor skips a null list, while Updata needs a non-null one.
     */
    private List<MeLookModle.DataBeanX.DataBean> lists = new ArrayList<>();
    private LookMeListener meListener;
    private int x;
    private int y;

    public LookMeAdapter(Activity mActivity, List<MeLookModle.DataBeanX.DataBean> lists,LookMeListener listener) {
        this.meListener = listener;
        this.mActivity = mActivity;
        if(lists!=null)
            this.lists.addAll(lists);
    }

    public void Updata(List<MeLookModle.DataBeanX.DataBean> beans){
        lists.clear();
        lists.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.look_me_item, null));
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {
        // getIcon must be non-null; an empty name falls back to the bundled default avatar, and
        // both paths are cropped to a circle and fitted to the view.
        if(!lists.get(position).getIcon().equals("")){
            Picasso.with(mActivity).load("https://test.studyapp.example/img/" + lists.get(position).getIcon()).fit()
                    .transform(new CircleTransform()).into(holder.iv_look_me_head);
        }else{
            Picasso.with(mActivity).load(R.mipmap.default_avatar_icon).fit()
                    .transform(new CircleTransform()).into(holder.iv_look_me_head);
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String date =lists.get(position).getSee_time();
        // Long.valueOf throws NumberFormatException when see_time is not a number, so a bad value
        // fails the bind.
        Date seeDate = new Date(Long.valueOf(date));
        Date now = new Date();

        //毫秒ms
        long diff = now.getTime() - seeDate.getTime();
        System.out.println(diff);

        // hour is the whole hours elapsed, min the minutes left over and day the whole days; for
        // 5,400,000 ms (90 minutes) hour = 1, min = 30, day = 0.
        long hour = diff / (1000 * 60 * 60);
        long min = (diff-hour*(1000 * 60 * 60))/(1000* 60);
        long day = diff / (1000 * 60 * 60*24);
        LOG.E("day = "+day);
        // hour == 0 is tested first, so under an hour shows only minutes (45 minutes gives 45分钟前);
        // 24 hours or more shows only days (30 hours gives 1天前); anything else shows hours and
        // minutes (1小时30分钟前).
        if(hour==0){
            holder.tv_look_me_time.setText(min+ "分钟前");
        }else if(day>0){
            holder.tv_look_me_time.setText(day+ "天前");
        }else{
            holder.tv_look_me_time.setText(hour + "小时" + min + "分钟前");
        }

        holder.rl_look_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.E("1111");
                mActivity.startActivity(new Intent(mActivity, PersonalActivity.class).putExtra("id",lists.get(position).getUser_id()+""));
            }
        });
        holder.rl_look_me.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(meListener!=null){
                    LOG.E("2222");
                    meListener.OnLongItem(v,x,y,position);
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // when the finger lifts.
                return true;
            }
        });

        // Remember the last touch point for the long-click popup position
        holder.rl_look_me.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LOG.E("33333");
                x = (int) event.getRawX();
                y = (int) event.getRawY();
                // Returning false leaves the event to the view's own handling, so click and long
                // click still work.
                return false;
            }
        });

        holder.tv_look_me_name.setText(lists.get(position).getSee_name() + "(");
        holder.tv_look_me_id.setText(lists.get(position).getUser_id()+"");
        // see_memo is shown as the visit number, so 3 gives 第3次访问.
        holder.tv_look_me_frequency.setText("第" + lists.get(position).getSee_memo() + "次访问");

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_look_me;
        private ImageView iv_look_me_head;
        private TextView tv_look_me_name;
        private TextView tv_look_me_id;
        private TextView tv_look_me_time;
        private TextView tv_look_me_frequency;

        public ListViewHolder(View view) {
            super(view);
            rl_look_me = view.findViewById(R.id.rl_look_me);
            iv_look_me_head = view.findViewById(R.id.iv_look_me_head);
            tv_look_me_name = view.findViewById(R.id.tv_look_me_name);
            tv_look_me_id = view.findViewById(R.id.tv_look_me_id);
            tv_look_me_time = view.findViewById(R.id.tv_look_me_time);
            tv_look_me_frequency = view.findViewById(R.id.tv_look_me_frequency);
        }
    }

    public interface LookMeListener{
        void OnLongItem(View view, int x, int y,int position);
    }
}

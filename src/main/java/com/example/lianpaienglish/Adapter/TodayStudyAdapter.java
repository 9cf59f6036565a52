/*
 * Shows today's study rows, each with its content line, its translation ending in a speaker icon,
 * and a dot that is grey once the row has been seen. The constructor copies the rows in, and
 * Updata replaces them and redraws every row. Tapping a row greys the dot and opens or closes its
 * detail panel. The first opening of a row whose status is 0 sets status to 1 and calls OnClick,
 * so the host hears about each row at most once. Tapping the open panel passes the position, text
 * view and span to PlayVoive for playback.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Modle.StudyModle;
import com.example.lianpaienglish.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 今天学习的代码
 */
public class TodayStudyAdapter extends RecyclerView.Adapter<TodayStudyAdapter.ListViewHolder> {
    private Activity mActivity;
    private List<StudyModle.DataBeanX.DataBean> lists = new ArrayList<>();
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private TodayStudyListen todaystudyListen;
    private int status = 0;

    /**
     * Copies the rows into this adapter's own list, and keeps status.
     */
    public TodayStudyAdapter(Activity activity, List<StudyModle.DataBeanX.DataBean> lis, TodayStudyAdapter.TodayStudyListen todaystudyListen, int status) {
        this.mActivity = activity;
        this.todaystudyListen = todaystudyListen;
        if (lists != null) {
            // A null lis makes addAll throw NullPointerException.
            lists.addAll(lis);
        }
        this.status = status;
    }

    /**
     * Clears before adding, so the list holds exactly the new rows. notifyDataSetChanged then
     * rebinds every visible row.
     */
    public void Updata(List<StudyModle.DataBeanX.DataBean> list) {
        lists.clear();
        lists.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the item root takes its layout parameters from the layout
        // manager.
        ListViewHolder holder = new ListViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.today_study_item, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ListViewHolder holder, final int position) {

        // Status 1 means seen and is drawn grey; 0 and any other value are drawn red. In
        // ReviewStudyAdapter, status 1 means the opposite and is drawn red.
        if (lists.get(position).getStatus() == 1) {
            holder.iv_study_is_look.setBackgroundResource(R.drawable.gary_ovel_bg);
        } else {
            holder.iv_study_is_look.setBackgroundResource(R.drawable.pending_red_oval);
        }

        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        sd.format(new Date());

        // Null content and translation are replaced with "" in the model itself, so replace can be
        // called on them now and on later binds.
        if (lists.get(position).getContent() == null) {
            lists.get(position).setContent("");
        }
        holder.tv_study_name.setText(lists.get(position).getContent().replace("\n", ""));
        if (lists.get(position).getTranslate() == null) {
            lists.get(position).setTranslate("");
        }

        // Two spaces are appended, and the last one is covered by the icon span. For "dog", the
        // string is "dog  " and the span covers index 4 to 5.
        SpannableString spannableString = new SpannableString(lists.get(position).getTranslate().replace("\n", "") + "  ");
        spannableString.setSpan(new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
            @Override
            public Drawable getDrawable() {
                Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                // The icon keeps its own size but is drawn 20 px lower.
                drawable.setBounds(0, 20, 0 + drawable.getIntrinsicWidth(), 20 + drawable.getIntrinsicHeight());
                return drawable;
            }
        }, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tv_study_content.setText(spannableString);
        // Hidden on every bind, so a recycled holder doesn't show another row's open panel.
        holder.ll_study.setVisibility(View.GONE);

        holder.rl_study_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //项目的点击  //点击里面的东西
                holder.iv_study_is_look.setBackgroundResource(R.drawable.gary_ovel_bg);

                // The dot is greyed on every tap, but the model's status changes only in the
                // branch below.
                if (holder.ll_study.getVisibility() == View.GONE) {
                    holder.ll_study.setVisibility(View.VISIBLE);
                    // Status becomes 1 before OnClick runs, so the host already sees the row as
                    // seen. Example: the first tap on a status-0 row opens the panel and notifies,
                    // the second tap closes it, and the third tap opens it without notifying.
                    if (todaystudyListen != null && lists.get(position).getStatus() == 0) {
                        lists.get(position).setStatus(1);
                        todaystudyListen.OnClick(position);
                    }
                } else {
                    holder.ll_study.setVisibility(View.GONE);
                }
            }
        });

        // The text view and span are handed over so the host can change the icon in place while
        // audio plays.
        holder.ll_study.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                todaystudyListen.PlayVoive(position, holder.tv_study_content, spannableString);
            }
        });

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Looks each child view up once when the holder is created; bindings reuse these references.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_study_item;
        private ImageView iv_study_is_look;
        private TextView tv_study_name;
        private LinearLayout ll_study;
        private TextView tv_study_content;
        private ImageView iv_study_trumpet;

        public ListViewHolder(@NonNull View view) {
            super(view);
            rl_study_item = view.findViewById(R.id.rl_study_item);
            iv_study_is_look = view.findViewById(R.id.iv_study_is_look);
            tv_study_name = view.findViewById(R.id.tv_study_name);
            ll_study = view.findViewById(R.id.ll_study);
            tv_study_content = view.findViewById(R.id.tv_study_content);
            iv_study_trumpet = view.findViewById(R.id.iv_study_trumpet);
        }
    }


    /**
     * Implemented by the host. OnClick is called once for each row first opened from status 0.
     * PlayVoive gets every panel tap.
     */
    public interface TodayStudyListen {
        void PlayVoive(int position, TextView tv_study_content, SpannableString spannableString);

        void OnClick(int position);
    }
}

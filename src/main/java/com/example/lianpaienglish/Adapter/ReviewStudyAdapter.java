/*
 * Shows the study rows that are up for review, each with its content line, its translation ending
 * in a speaker icon, and a dot that is red or grey. The constructor copies the rows into the
 * adapter's own list, and Updata replaces them all and redraws every row. Binding picks the dot
 * colour from the row's review date and status. Tapping a row sets its status to 2, greys the dot
 * and opens or closes the detail panel, calling OnClick only when it opens. Tapping the open panel
 * passes the position, text view and span to PlayVoive, so the host does the playback. Marks are
 * written into the row objects, so they survive rebinding.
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
import com.example.lianpaienglish.Utils.LOG;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 复习的代码
 */
public class ReviewStudyAdapter extends RecyclerView.Adapter<ReviewStudyAdapter.ListViewHolder> {
    private Activity mActivity;
    private List<StudyModle.DataBeanX.DataBean> lists = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private ReviewStudyAdapter.TodayStudyListen todaystudyListen;
    private int status = 0;

    /**
     * A null lis makes addAll throw NullPointerException. Later edits to the caller's list don't
     * show until Updata is called.
     */
    public ReviewStudyAdapter(Activity activity, List<StudyModle.DataBeanX.DataBean> lis, ReviewStudyAdapter.TodayStudyListen todaystudyListen, int status) {
        this.mActivity = activity;
        this.todaystudyListen = todaystudyListen;
        if (lists != null) {
            lists.addAll(lis);
        }
        this.status = status;
    }

    /**
     * Clears before adding, so the list ends up holding exactly the new rows. notifyDataSetChanged
     * then rebinds every visible row.
     */
    public void Updata(List<StudyModle.DataBeanX.DataBean> list) {
        lists.clear();
        lists.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the item root takes its layout parameters from the
        // RecyclerView's layout manager, not from its XML attributes.
        ListViewHolder holder = new ListViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.today_study_item, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ListViewHolder holder, final int position) {

        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        sd.format(new Date());

        try {
            // The date parses to 00:00 of that day in the default time zone. A review date of
            // today is therefore already at or before now and counts as due. If parsing fails, the
            // exception is caught and the dot keeps whatever background the recycled holder last
            // had.
            Date reviewDate = sd.parse(lists.get(position).getReview_date().toString());
            if (reviewDate.getTime() <= new Date().getTime()) {
                // A due row with status 1 gets the red dot; any other status on a due row gets
                // grey.
                if (lists.get(position).getStatus() == 1) {
                    holder.iv_study_is_look.setBackgroundResource(R.drawable.pending_red_oval);
                    LOG.E("没点过");
                } else {
                    holder.iv_study_is_look.setBackgroundResource(R.drawable.gary_ovel_bg);
                    LOG.E("点过了 =" + lists.get(position).getContent() + "");
                }
            } else {
                // A review date still in the future always shows grey, whatever the status.
                holder.iv_study_is_look.setBackgroundResource(R.drawable.gary_ovel_bg);
                LOG.E("点过了");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A null content is replaced with "" in the model itself, so this bind and any later one
        // can call replace on it.
        if (lists.get(position).getContent() == null) {
            lists.get(position).setContent("");
        }
        holder.tv_study_name.setText(lists.get(position).getContent().replace("\n", ""));
        if (lists.get(position).getTranslate() == null) {
            lists.get(position).setTranslate("");
        }

        // Two spaces are appended: the first keeps a gap after the text, and the last is covered
        // by the icon span. For "cat" the string is "cat  ", length 5, and the span covers index 4
        // to 5.
        SpannableString spannableString = new SpannableString(lists.get(position).getTranslate().replace("\n", "") + "  ");
        spannableString.setSpan(new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
            @Override
            public Drawable getDrawable() {
                Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                // The span calls this when it draws. The icon keeps its own size but is moved down
                // 20 px.
                drawable.setBounds(0, 20, 0 + drawable.getIntrinsicWidth(), 20 + drawable.getIntrinsicHeight());
                return drawable;
            }
        }, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tv_study_content.setText(spannableString);
        // The panel is hidden on every bind, so a recycled holder doesn't carry an open panel over
        // to another row.
        holder.ll_study.setVisibility(View.GONE);

        // Writing status 2 into the model makes later binds draw this row grey, even once it is
        // due.
        holder.rl_study_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //项目的点击  //点击里面的东西
                lists.get(position).setStatus(2);
                holder.iv_study_is_look.setBackgroundResource(R.drawable.gary_ovel_bg);
                if (holder.ll_study.getVisibility() == View.GONE) {
                    holder.ll_study.setVisibility(View.VISIBLE);
                    // OnClick fires only when the panel opens, and only if a listener was given.
                    if (todaystudyListen != null) {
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
     * Implemented by the host. OnClick gets the position of a row whose panel was just opened.
     * PlayVoive gets a panel tap.
     */
    public interface TodayStudyListen {
        void PlayVoive(int position, TextView tv_study_content, SpannableString spannableString);

        void OnClick(int position);
    }
}

/*
 * Shows system messages, each with its send time and content. The time comes from
 * AppUtil.stampToDate with a year-month-day, 24-hour pattern. For the last row only, content
 * longer than six characters whose first six characters contain a fixed marker is shown with those
 * six characters in a colour span. Every other case sets the plain content. Updata replaces all
 * messages and refreshes.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Modle.SysteMsgModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class PushMsgListAdapter extends RecyclerView.Adapter<PushMsgListAdapter.ListViewHolder> {

    private List<SysteMsgModle.DataBeanX.DataBean> lists = new ArrayList<>();
    private Activity mActivity;

    public PushMsgListAdapter(Activity mActivity, List<SysteMsgModle.DataBeanX.DataBean> mLists) {
        this.mActivity = mActivity;
        if (this.lists != null) {
            this.lists.addAll(mLists);
        }
    }

    public void Updata(List<SysteMsgModle.DataBeanX.DataBean> list) {
        this.lists.clear();
        this.lists.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListViewHolder holder = new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.push_msg_item, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {

        // The numeric send_time is joined with "" to turn it into the string that stampToDate
        // takes.
        holder.tv_push_time.setText(AppUtil.stampToDate(lists.get(position).getSend_time()+"", "yyyy年MM月dd日 HH:mm"));
        // When content is null, str stays "", the length check below fails, and the final branch
        // passes the null content to setText.
        String str = "";
        if (lists.get(position).getSend_content()!=null)
        {
            str = lists.get(position).getSend_content();
        }
        // Only the last message gets its leading reminder tag highlighted
        if (str!=null&&str.length()>6)
        {
            // The marker can sit anywhere in these six characters. For content "ABCDEFGH" the
            // prefix is "ABCDEF". Content exactly six characters long goes to the plain branch,
            // because the check requires more than six.
            String prefix = str.substring(0,6);
            if (position == lists.size()-1)
            {
                if (prefix.contains("重要提醒"))
                {
                    SpannableStringBuilder builder = new SpannableStringBuilder(str);
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#8F221B"));
                    // The span colours the whole six-character prefix, not just the marker inside
                    // it.
                    builder.setSpan(redSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_push_content.setText(builder);
                }else {
                    // Every branch sets the text, so a recycled row never keeps a span from an
                    // earlier message.
                    holder.tv_push_content.setText(lists.get(position).getSend_content());
                }
            }else {
                holder.tv_push_content.setText(lists.get(position).getSend_content());
            }
        }else {
            holder.tv_push_content.setText(lists.get(position).getSend_content());
        }
    }
    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_push_time;
        private TextView tv_push_content;

        public ListViewHolder(View itemView) {
            super(itemView);
            tv_push_time = itemView.findViewById(R.id.tv_push_time);
            tv_push_content = itemView.findViewById(R.id.tv_push_content);
        }
    }
}

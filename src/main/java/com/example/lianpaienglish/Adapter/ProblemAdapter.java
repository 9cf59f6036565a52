/*
 * Lists question-and-answer pairs. Each row shows a numbered question, and the answer is hidden
 * until the row header is tapped, after which further taps hide and show it again. The expanded
 * state lives only in the views, so rebinding after Updata or recycling starts the row collapsed
 * again.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Modle.QuestionModle;
import com.example.lianpaienglish.R;

import java.util.ArrayList;
import java.util.List;

public class ProblemAdapter extends RecyclerView.Adapter<ProblemAdapter.ListViewHolder> {

    private List<QuestionModle.DataBeanX.DataBean> lists = new ArrayList<>();
    private Activity mActivity;

    public ProblemAdapter(Activity mActivity, List<QuestionModle.DataBeanX.DataBean> mLists) {
        this.mActivity = mActivity;
        if (this.lists != null) {
            this.lists.addAll(mLists);
        }
    }

    /**
     * Replaces all pairs and rebinds every row, which collapses any open answers.
     */
    public void Updata(List<QuestionModle.DataBeanX.DataBean> list) {
        this.lists.clear();
        this.lists.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListViewHolder holder = new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.problem_item, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {

        // Java evaluates the expression left to right, so position + 1 is added as a number before
        // the string joins; position 2 shows "3." rather than "21.".
        holder.tv_problem_title.setText(position + 1+"." + lists.get(position).getQuestion());
        // The answer text is set even while hidden, so a tap only has to change visibility.
        holder.tv_problem_content.setText(lists.get(position).getAnswer());
        // Each bound row starts closed, so a reused row does not keep the previous item's state.
        holder.tv_problem_content.setVisibility(View.GONE);
        holder.iv_problem_more.setBackgroundResource(R.mipmap.gary_down_arrow_icon);

        holder.rl_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the current visibility of the answer, and the arrow image is
                // switched to match.
                if (holder.tv_problem_content.getVisibility() == View.GONE) {
                    holder.tv_problem_content.setVisibility(View.VISIBLE);
                    holder.iv_problem_more.setBackgroundResource(R.mipmap.gary_up_arrow_icon);
                } else {
                    holder.tv_problem_content.setVisibility(View.GONE);
                    holder.iv_problem_more.setBackgroundResource(R.mipmap.gary_down_arrow_icon);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_problem_title;
        private RelativeLayout rl_problem_more;
        private ImageView iv_problem_more;
        private TextView tv_problem_content;
        private RelativeLayout rl_1;

        public ListViewHolder(View itemView) {
            super(itemView);
            tv_problem_title = itemView.findViewById(R.id.tv_problem_title);
            rl_problem_more = itemView.findViewById(R.id.rl_problem_more);
            iv_problem_more = itemView.findViewById(R.id.iv_problem_more);
            tv_problem_content = itemView.findViewById(R.id.tv_problem_content);
            // rl_1 is the tap target that reveals or hides the answer.
            rl_1 = itemView.findViewById(R.id.rl_1);
        }
    }
}

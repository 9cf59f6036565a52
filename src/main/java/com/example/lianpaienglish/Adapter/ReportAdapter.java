/*
 * Lists report reasons. Tapping a row opens the next report screen, passing the session id and the
 * chosen reason text. A type of "group" goes straight to ReportSubmitActivity; any other type
 * opens ReportChooseActivity and also forwards the type. Updata replaces the reasons and
 * refreshes.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Activity.Home.ReportChooseActivity;
import com.example.lianpaienglish.Activity.Home.ReportSubmitActivity;
import com.example.lianpaienglish.Modle.ReportModle;
import com.example.lianpaienglish.R;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ListViewHolder> {

    private List<ReportModle.DataBean> lists = new ArrayList<>();
    private Activity mActivity;
    /**
     * Passed unchanged as the "id" extra on every row tap.
     */
    private String sessionId = "";
    /**
     * Must be non-null, since each tap calls type.equals on it.
     */
    private String type;

    public ReportAdapter(Activity mActivity, List<ReportModle.DataBean> mLists,String id,String type) {
        this.mActivity = mActivity;
        sessionId = id;
        if (this.lists != null) {
            this.lists.addAll(mLists);
        }
        this.type = type;
    }

    public void Updata(List<ReportModle.DataBean> list) {
        this.lists.clear();
        this.lists.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListViewHolder holder = new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.report_item, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
        holder.tv_report_content.setText(lists.get(position).getReport_type_content());
        holder.rl_report_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is case-sensitive, so only the exact string "group" takes the
                // submit route.
                if (type.equals("group")) {
                    mActivity.startActivity(new Intent(mActivity, ReportSubmitActivity.class).putExtra("id", sessionId).putExtra("content",lists.get(position).getReport_type_content()));
                }else {
                    // Only this route adds the "type" extra; the group route leaves it out.
                    mActivity.startActivity(new Intent(mActivity, ReportChooseActivity.class).putExtra("id", sessionId).putExtra("content",lists.get(position).getReport_type_content()).putExtra("type",type));
                }
            }
        });
    }

    /**
     * Each stored reason gets its own row.
     */
    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_report_item;
        private TextView tv_report_content;

        public ListViewHolder(View itemView) {
            super(itemView);
            rl_report_item = itemView.findViewById(R.id.rl_report_item);
            tv_report_content = itemView.findViewById(R.id.tv_report_content);
        }
    }
}

/*
 * Shows expense records, each row giving a pay id, a creation date in yyyy-MM-dd form, and the
 * order sum with a leading minus sign. The constructor copies the data into a private list, and
 * Updata replaces it fully and redraws every row.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Modle.ExpenseModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class ExpenseAdapter extends RecyclerView.Adapter<ExpenseAdapter.ListViewHolder> {
    private Activity mActivity;
    private List<ExpenseModle.DataBeanX.DataBean> lists = new ArrayList<>();
    public ExpenseAdapter(Activity activity, List<ExpenseModle.DataBeanX.DataBean> list) {
        this.mActivity = activity;
        if (list != null) {
            this.lists.addAll(list);
        }
    }
    /**
     * Clears before adding, so all rows are replaced. The argument must be non-null, because
     * addAll throws on null.
     */
    public void Updata(List<ExpenseModle.DataBeanX.DataBean> list) {
        lists.clear();
        lists.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expense_item, null);
        ListViewHolder holder = new ListViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {
        holder.tv_expense_code.setText(lists.get(position).getPay_id());
        // The create time is made into text and converted by AppUtil.stampToDate with the pattern
        // yyyy-MM-dd. The label prefix reads "creation time".
        holder.tv_expense_time.setText("创建时间：" + AppUtil.stampToDate(""+lists.get(position).getCreate_time(),"yyyy-MM-dd"));
        // The sum is shown as a deduction: an order sum of 30 displays as "-30".
        holder.tv_expense_price.setText("-" + lists.get(position).getOrder_sum());


    }


    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Caches the three text views that each expense row fills.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_expense_code;
        private TextView tv_expense_time;
        private TextView tv_expense_price;

        public ListViewHolder(View itemView) {
            super(itemView);

            tv_expense_code= itemView.findViewById(R.id.tv_expense_code);
            tv_expense_time= itemView.findViewById(R.id.tv_expense_time);
            tv_expense_price= itemView.findViewById(R.id.tv_expense_price);

        }
    }
}

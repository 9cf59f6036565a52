/*
 * Lists collected entries, showing each one's content as a single line in a translate_item row.
 * The adapter keeps its own list of the beans, filled by the constructor and replaced wholesale by
 * Updata, which redraws every row.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Modle.AllCollectListModle;
import com.example.lianpaienglish.R;

import java.util.ArrayList;
import java.util.List;

public class TranslateAdapter extends RecyclerView.Adapter<TranslateAdapter.ListViewHolder> {

    private List<AllCollectListModle.DataBeanX.DataBean> lists = new ArrayList<>();

    private Activity mActivity;

    /**
     * Copies mlists into the adapter's list; a null mlists makes addAll throw.
     */
    public TranslateAdapter(Activity mActivity, List<AllCollectListModle.DataBeanX.DataBean> mlists) {
        this.mActivity = mActivity;
        if (lists != null) {
            lists.addAll(mlists);
        }
    }

    public void Updata(List<AllCollectListModle.DataBeanX.DataBean> mlist) {
        lists.clear();
        lists.addAll(mlist);
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ListViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.translate_item, null));
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {

        // A null content is stored back as "" so the replace call never sees null, and newlines
        // are removed to keep the text on one line.
        if (lists.get(position).getContent() == null) {
            lists.get(position).setContent("");
        }
        holder.tv_translate_chinese.setText(lists.get(position).getContent().replace("\n","") );

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_translate_is_look;
        private TextView tv_translate_chinese;
        public ListViewHolder(View itemView) {
            super(itemView);
            iv_translate_is_look = itemView.findViewById(R.id.iv_translate_is_look);
            tv_translate_chinese = itemView.findViewById(R.id.tv_translate_chinese);
        }
    }
}

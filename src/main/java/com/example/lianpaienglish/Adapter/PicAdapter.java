/*
 * Shows a grid or list of up to nine images. Each stored string is appended to a fixed base URL
 * and loaded with Picasso. Taps are reported by position through MyClickListener. Updata replaces
 * the stored names and refreshes every row.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PicAdapter extends RecyclerView.Adapter<PicAdapter.ListViewHolder> {

    private List<String> lists = new ArrayList<>();
    private Activity mActivity;
    private MyClickListener mListener;

    public PicAdapter(Activity activity, List<String> list,MyClickListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
        if (this.lists != null) {
            this.lists.addAll(list);
        }
    }

    public void Updata(List<String> list) {
        this.lists.clear();
        this.lists.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListViewHolder holder = new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pic_item, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
        // An empty name makes no Picasso request. fit() scales the image to the ImageView's
        // measured size.
        if (!lists.get(position).equals("")) {
            Picasso.with(mActivity).load("https://img-host.example/img/" +lists.get(position)).fit()
                    .into(holder.iv_add_pic);
        }
        holder.iv_add_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, image taps do nothing.
                if (mListener !=null)
                {
                    mListener.OnClickItem(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is capped at nine, so a list of 12 names shows indexes 0 to 8, while Updata
        // still stores all 12.
        if (lists.size()<9)
        {
            return lists.size();
        }else {
            return 9;
        }
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_add_pic;

        public ListViewHolder(View itemView) {
            super(itemView);
            iv_add_pic = itemView.findViewById(R.id.iv_add_pic);
        }
    }

    public interface MyClickListener
    {
        void OnClickItem(int position);
    }
}

/*
 * Fills a RecyclerView with group rows, each showing an icon, the group name, id and tip text,
 * from the adapter's own copy of the group data. Tapping a row's dissolve button passes that
 * group's id as text to the caller's MyClickListener. Tapping the row itself opens
 * GroupInformationActivity with the same id under the "id" extra. Updata replaces the whole list
 * and redraws every row.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Activity.Group.GroupInformationActivity;
import com.example.lianpaienglish.Modle.GrouoJoinModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class EstablishGroupAdapter extends RecyclerView.Adapter<EstablishGroupAdapter.ListViewHolder> {
    private Activity mActivity;
    /**
     * The constructor and Updata copy elements into this list, so later changes to the caller's
     * list do not show until Updata is called again.
     */
    private List<GrouoJoinModle.DataBeanX.DataBean> lists = new ArrayList<>();
    private MyClickListener mListener;
    /**
     * A null list leaves the adapter empty. mListener may be null, and then dissolve taps do
     * nothing.
     */
    public EstablishGroupAdapter(Activity activity, List<GrouoJoinModle.DataBeanX.DataBean> list, MyClickListener mListener) {
        this.mActivity = activity;
        this.mListener = mListener;
        if (list != null) {
            this.lists.addAll(list);
        }
    }

    /**
     * Clears before adding, so the new rows replace the old ones instead of being appended. The
     * argument must not be null, since addAll on null throws NullPointerException.
     */
    public void Updata(List<GrouoJoinModle.DataBeanX.DataBean> list) {
        lists.clear();
        lists.addAll(list);
        notifyDataSetChanged();
    }


    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.establish_group_item, null);
        ListViewHolder holder = new ListViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {
        // The icon is compared with equals, so it is expected to be non-null. An empty name
        // selects the bundled group icon; otherwise the name is appended to the image server path.
        // Both images are fit to the view and passed through CircleTransform.
        if (lists.get(position).getGroup_icon().equals("")){
            Picasso.with(mActivity).load(R.mipmap.group_icon).fit().transform(new CircleTransform()).into(holder.iv_establish_group_head);
        }else{

            Picasso.with(mActivity).load("https://test.server.example/img/" + lists.get(position).getGroup_icon()).fit().transform(new CircleTransform()).into(holder.iv_establish_group_head);

        }
        // Concatenating with "" turns the value into a String, so a null name displays as the text
        // "null".
        holder.tv_establish_group_name.setText(""+lists.get(position).getGroup_name());
        holder.tv_establish_group_id.setText(""+ lists.get(position).getGroup_id());
        // A null tip is set to an empty string, so a recycled row does not keep the previous row's
        // text.
        if (lists.get(position).getGroup_tips()==null){
            holder.tv_establish_group_explain.setText("");

        }else{
            holder.tv_establish_group_explain.setText(lists.get(position).getGroup_tips());
        }
        // The adapter does not remove the row itself; the row stays until the listener's owner
        // passes a new list to Updata.
        holder.button_dissolve_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null){
                    mListener.OnClilk(""+lists.get(position).getGroup_id());
                }

            }
        });
        holder.rl_establish_group_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity, GroupInformationActivity.class).putExtra("id",""+lists.get(position).getGroup_id()));
            }
        });


    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Callback for the dissolve button; it receives the group id as decimal text.
     */
    public interface MyClickListener {
        void OnClilk(String groupId);
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not search the view
     * tree each time.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_establish_group_item;
        private ImageView iv_establish_group_head;
        private TextView tv_establish_group_name;
        private  TextView tv_establish_group_id;
        private TextView tv_establish_group_explain;
        private Button button_dissolve_group;
        public ListViewHolder(View itemView) {
            super(itemView);
            rl_establish_group_item= itemView.findViewById(R.id.rl_establish_group_item);
            iv_establish_group_head= itemView.findViewById(R.id.iv_establish_group_head);
            tv_establish_group_name= itemView.findViewById(R.id.tv_establish_group_name);
            tv_establish_group_id= itemView.findViewById(R.id.tv_establish_group_id);
            tv_establish_group_explain= itemView.findViewById(R.id.tv_establish_group_explain);
            button_dissolve_group= itemView.findViewById(R.id.button_dissolve_group);

        }
    }
}

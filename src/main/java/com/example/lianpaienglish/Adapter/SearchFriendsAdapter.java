/*
 * Shows the users found by a friend search, each with avatar, user name and user id. The
 * constructor copies the results into the adapter's own list, and Updata replaces them and redraws
 * every row. When binding, Picasso loads the avatar from a remote path built from the row's icon
 * field, or the bundled default image when there is none. CircleTransform crops it round, and
 * fit() scales it to the view. Only the first row shows the result header. Tapping a row opens
 * PersonalActivity for that user.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Activity.Friend.PersonalActivity;
import com.example.lianpaienglish.Modle.QueryUserModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索好友结果的列表
 */
public class SearchFriendsAdapter extends RecyclerView.Adapter<SearchFriendsAdapter.ListViewHolder> {
    private Activity mActivity;
    private List<QueryUserModle.PersonSearch> lists = new ArrayList<>();
    private SearchFriendsAdapter.MyClickListener mListener;
    private int x, y;

    /**
     * A null lis makes addAll throw NullPointerException. The listener is only stored here.
     */
    public SearchFriendsAdapter(Activity activity, List<QueryUserModle.PersonSearch> lis, SearchFriendsAdapter.MyClickListener mListener) {
        this.mActivity = activity;
        this.mListener = mListener;
        if (lists != null)
            lists.addAll(lis);
    }

    /**
     * Clears before adding, so the list holds exactly the new results. notifyDataSetChanged then
     * rebinds every visible row.
     */
    public void Updata(List<QueryUserModle.PersonSearch> list) {
        lists.clear();
        lists.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SearchFriendsAdapter.ListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the item root takes its layout parameters from the layout
        // manager, not from its XML attributes.
        SearchFriendsAdapter.ListViewHolder holder = new SearchFriendsAdapter.ListViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_search_person, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final SearchFriendsAdapter.ListViewHolder holder, final int position) {
        // A null or empty icon field falls back to the default avatar. The request is made again
        // on every bind, so a recycled view gets this row's image.
        if (lists.get(position).getIcon() != null && !lists.get(position).getIcon().equals("")) {
            Picasso.with(mActivity).load("https://test.study-app.example/img/" + lists.get(position).getIcon()).fit().transform(new CircleTransform()).into(holder.iv_address_book_head);
        } else {
            Picasso.with(mActivity).load(R.mipmap.default_avatar_icon).fit().transform(new CircleTransform()).into(holder.iv_address_book_head);
        }
        holder.item_friend_layout_tv1.setText(lists.get(position).getUser_name());
        // Concatenating with "" turns the id into a String before it is shown.
        holder.item_friend_layout_tv2.setText(lists.get(position).getUser_id() + "");

        // The header belongs above the results only once. Other positions set it to GONE, so a
        // recycled holder that showed it at row 0 hides it again.
        if (position == 0) {
            holder.rl_rearch_result.setVisibility(View.VISIBLE);
        } else {
            holder.rl_rearch_result.setVisibility(View.GONE);
        }

        holder.rl_address_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user id is passed as a String extra under the key "id".
                mActivity.startActivity(new Intent(mActivity, PersonalActivity.class).putExtra("id", lists.get(position).getUser_id() + ""));
                //跳转到个人详情页面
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
        private ImageView iv_address_book_head;
        private TextView item_friend_layout_tv1;
        private TextView item_friend_layout_tv2;
        private LinearLayout rl_rearch_result;
        private RelativeLayout rl_address_book;

        public ListViewHolder(@NonNull View view) {
            super(view);
            iv_address_book_head = view.findViewById(R.id.iv_address_book_head);
            item_friend_layout_tv1 = view.findViewById(R.id.item_friend_layout_tv1);
            item_friend_layout_tv2 = view.findViewById(R.id.item_friend_layout_tv2);
            rl_rearch_result = view.findViewById(R.id.rl_rearch_result);
            rl_address_book = view.findViewById(R.id.rl_address_book);
        }
    }


    /**
     * Carries the pressed view, the x and y coordinates and the row position to the host.
     */
    public interface MyClickListener {
        /**
         * 长按逻辑
         */
        void OnLongItem(View v, int x, int y, int position);
    }
}

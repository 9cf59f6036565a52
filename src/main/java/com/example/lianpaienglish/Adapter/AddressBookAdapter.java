/*
 * Binds a contact list into RecyclerView rows: the first entry is drawn as the user's own row, the
 * last entry also carries a footer with the friend count, and every entry between them is a plain
 * friend row. Updata swaps in a new list and redraws everything. Each bound row loads a
 * circle-cropped avatar with Picasso and opens PersonalActivity on tap. On long press it hands the
 * raw screen point to the MyClickListener; the touch listener records that point in the shared x
 * and y fields.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Activity.Friend.PersonalActivity;
import com.example.lianpaienglish.Modle.IMFriendsTXL;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AddressBookAdapter extends RecyclerView.Adapter<AddressBookAdapter.ListViewHolder> {
    /**
     * The rows the adapter owns. The constructor and Updata copy entries into it, so later changes
     * to the caller's list show only after Updata is called again.
     */
    private List<IMFriendsTXL> lists = new ArrayList<>();
    private Activity mActivity;
    private MyClickListener mListener;
    /**
     * Raw screen coordinates of the most recent touch on any row. All rows share them, and the
     * long-click callback reads them.
     */
    private int x,y;
    public AddressBookAdapter(Activity activity, List<IMFriendsTXL> list, MyClickListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
        if (lists != null){
            lists.addAll(list);
        }
    }

    /**
     * Clears and refills the owned list, then redraws every row, since no finer change
     * notification is sent.
     */
    public void Updata(List<IMFriendsTXL> list) {
        lists.clear();
        lists.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout parameters on the item's XML root are not applied, and
        // RecyclerView gives the row its default parameters.
        return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.address_book_item, null));
    }


    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {

        // A null or empty icon path falls back to the bundled default avatar; otherwise the path
        // is appended to a fixed image server prefix. Both images are cropped to a circle.
        if (lists.get(position).getUser_icon() == null || lists.get(position).getUser_icon().equals("")) {
            Picasso.with(mActivity)
                    .load(R.mipmap.default_avatar_icon)
                    .transform(new CircleTransform())
                    .into(holder.iv_address_book_head);
        } else {
            Picasso.with(mActivity)
                    .load("https://test.app-server.example/img/" + lists.get(position).getUser_icon())
                    .transform(new CircleTransform())
                    .into(holder.iv_address_book_head);
        }

        //屏蔽好友的事件处理一般来说屏蔽好友应该是长按事件
        holder.rl_address_book.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null){
                    mListener.OnLongItem(v,x,y,position);
                }
                // Returning true consumes the long press, so the tap listener set below does not
                // also open the profile.
                return true;
            }
        });

        //获取触摸事件的位置，供长按回调使用
        holder.rl_address_book.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                x= (int) event.getRawX();
                y= (int) event.getRawY();
                // Returning false leaves the event to the normal click and long-click handling;
                // this listener only records where the finger is.
                return false;
            }
        });

        // The layout is picked by index: 0 is the user's own row with the top section, the last
        // index adds the footer, and the rest are plain friend rows. With a single entry only the
        // first case runs, so no footer appears.
        if (position == 0) {
            holder.item_layout_my.setVisibility(View.VISIBLE);
            holder.item_friend_layout.setVisibility(View.GONE);
            holder.item_layout_top.setVisibility(View.VISIBLE);
            holder.item_layout_bottom.setVisibility(View.GONE);

            holder.tv_address_book_name.setText(lists.get(position).getUser_name());
        } else if (position == lists.size() - 1) {
            holder.item_friend_layout.setVisibility(View.VISIBLE);
            holder.item_layout_my.setVisibility(View.GONE);
            holder.item_layout_top.setVisibility(View.GONE);
            holder.item_layout_bottom.setVisibility(View.VISIBLE);

            holder.item_friend_layout.setVisibility(View.VISIBLE);

            holder.item_friend_layout_tv1.setText(lists.get(position).getShow_name());

            String memo = lists.get(position).getUser_memo();
            // A non-empty memo becomes the main label, with the account name in brackets on the
            // second line; otherwise the account name is shown and the bracket line is hidden. For
            // example, memo Tom and name tom01 show Tom and (tom01).
            if (memo == null || memo.isEmpty()) {
                holder.item_friend_layout_tv1.setText(lists.get(position).getUser_name());
                holder.item_friend_layout_tv2.setVisibility(View.GONE);
            } else {
                holder.item_friend_layout_tv1.setText(lists.get(position).getUser_memo());
                holder.item_friend_layout_tv2.setVisibility(View.VISIBLE);
                holder.item_friend_layout_tv2.setText("(" + lists.get(position).getUser_name() + ")");
            }

            // The count leaves out entry 0, the user's own row: with 6 entries the footer starts
            // with 5.
            holder.item_bottom_tv.setText(lists.size() - 1 + "个朋友及联系人");
            // The last row reads its do-not-disturb state from a preference keyed by the friend
            // id, _optid= and the stored cus_id, e.g. 42_optid=7. The default "0" hides the
            // marker; any other stored value shows it.
            String optId = lists.get(position).getUser_id() + "_optid=" + (String) SharedPreferencesUtils.get("cus_id", "");
            String opt = (String) SharedPreferencesUtils.get(optId,"0");
            if (opt.equals("0")) {
                holder.iv_address_book_disturbing.setVisibility(View.GONE);
            }else {
                holder.iv_address_book_disturbing.setVisibility(View.VISIBLE);
            }
        } else {
            holder.item_friend_layout.setVisibility(View.VISIBLE);
            holder.item_layout_my.setVisibility(View.GONE);
            holder.item_layout_top.setVisibility(View.GONE);
            holder.item_layout_bottom.setVisibility(View.GONE);

            String memo = lists.get(position).getUser_memo();
            if (memo == null || memo.isEmpty()) {
                holder.item_friend_layout_tv1.setText(lists.get(position).getUser_name());
                holder.item_friend_layout_tv2.setText("");
                holder.item_friend_layout_tv2.setVisibility(View.GONE);
            } else {
                holder.item_friend_layout_tv1.setText(lists.get(position).getUser_memo());
                holder.item_friend_layout_tv2.setVisibility(View.VISIBLE);
                holder.item_friend_layout_tv2.setText("(" + lists.get(position).getUser_name() + ")");
            }

            // Middle rows take the marker straight from the entity's isUser_ignore flag instead of
            // from preferences.
            if (lists.get(position).isUser_ignore()){
                holder.iv_address_book_disturbing.setVisibility(View.VISIBLE);
            }else {
                holder.iv_address_book_disturbing.setVisibility(View.GONE);
            }
        }

        /**
         * 跳转到个人详情
         */
        holder.rl_address_book.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The user id is turned into a string by concatenation before it goes into the id
                // extra, e.g. 42 becomes "42".
                mActivity.startActivity(new Intent(mActivity, PersonalActivity.class)
                        .putExtra("id", "" + lists.get(position).getUser_id()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_address_book;
        private ImageView iv_address_book_head;
        private TextView tv_address_book_name;
        private ImageView iv_address_book_disturbing;
        private LinearLayout item_layout_top;
        private LinearLayout item_layout_my;
        private LinearLayout item_friend_layout;
        private LinearLayout item_layout_bottom;
        private TextView item_friend_layout_tv1;
        private TextView item_friend_layout_tv2;
        private TextView item_bottom_tv;

        public ListViewHolder(View itemView) {
            super(itemView);

            rl_address_book = itemView.findViewById(R.id.rl_address_book);
            iv_address_book_head = itemView.findViewById(R.id.iv_address_book_head);
            tv_address_book_name = itemView.findViewById(R.id.tv_address_book_name);
            iv_address_book_disturbing = itemView.findViewById(R.id.iv_address_book_disturbing);

            item_layout_top = itemView.findViewById(R.id.item_layout_top);
            item_layout_bottom = itemView.findViewById(R.id.item_layout_bottom);
            item_bottom_tv = itemView.findViewById(R.id.item_bottom_tv);
            item_layout_my = itemView.findViewById(R.id.item_layout_my);
            item_friend_layout = itemView.findViewById(R.id.item_friend_layout);
            item_friend_layout_tv1 = itemView.findViewById(R.id.item_friend_layout_tv1);
            item_friend_layout_tv2 = itemView.findViewById(R.id.item_friend_layout_tv2);

        }
    }

    /**
     * Receives the long-pressed row view, the raw screen x and y of the last touch, and the row
     * index.
     */
    public interface MyClickListener{
        void OnLongItem(View view,int x,int y,int position);
    }
}

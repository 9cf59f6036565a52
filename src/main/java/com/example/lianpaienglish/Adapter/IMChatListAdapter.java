/*
 * Renders the Chat tab's conversation list from IM SDK conversations plus the home message summary
 * kept on the Chat fragment. Each row after the first gets a title from memos, an avatar, a
 * one-line preview, a short time and an unread badge; muted conversations show a marker instead of
 * a count. Updata replaces the conversations, upMessage pulls the newest summary from Chat.chat,
 * and both redraw everything. Touches are recorded in shared coordinates so that long presses can
 * report where they happened.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Fragment.Chat;
import com.example.lianpaienglish.Modle.HomeMessageModle;
import com.example.lianpaienglish.Modle.IMMomeChangeModel;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.example.lianpaienglish.Utils.UrlHelp;
import com.squareup.picasso.Picasso;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list of the Chat tab. Row 0 is the system-message row (a placeholder
 * conversation of type 0) drawn from Chat.chat.HMM; the rows after it are the c2c (type 1) and
 * group (type 2) conversations. A click hands (type, name, id) to the listener, a long press the
 * row with the raw touch point and its index.
 */
public class IMChatListAdapter extends RecyclerView.Adapter<IMChatListAdapter.ListViewHolder> {
    private Activity mActivity;
    // last touch position on screen, handed to the long-click listener
    private int x, y;
    private MyClickListener mListener;
    private HomeMessageModle HMM;
    private List<V2TIMConversation> lists = new ArrayList<>();

    public IMChatListAdapter(Activity activity, List<V2TIMConversation> list, MyClickListener listener, HomeMessageModle HMM) {
        this.mActivity = activity;
        this.mListener = listener;
        this.HMM = HMM;
        // The list is added without a null check, so the caller must pass a non-null list.
        this.lists.addAll(list);
    }

    /**
     * Replaces all rows and redraws.
     */
    public void Updata(List<V2TIMConversation> list) {
        lists.clear();
        lists.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Redraws the system-message row from the Chat tab's current home message.
     */
    public void upMessage() {
        if (Chat.chat != null) {
            // If the Chat fragment is absent, the previous summary is kept and the list is still
            // redrawn.
            HMM = Chat.chat.HMM;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row layout params, which
        // binding later reads and edits to collapse or restore the height.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ListViewHolder holder, final int position) {
        V2TIMConversation conversation = lists.get(position);
        final int type;
        final String name;
        final String id;
        // These are cleared first because holders are recycled; a conversation with no last
        // message would otherwise keep the previous row's preview and time.
        holder.tv_chat_list_content.setText("");
        holder.tv_chat_list_time.setText("");
        if (position == 0) {
            // Row 0 ignores its conversation and always binds as the system row, so the list
            // passed in needs a placeholder at the front.
            type = 0;
            name = "系统消息";
            id = "";
            // The row is hidden while the user has the system messages off the home list.
            boolean hidden = (boolean) SharedPreferencesUtils.get("home_systemid=" + SharedPreferencesUtils.get("cus_id", ""), false);
            holder.itemView.setVisibility(hidden ? View.GONE : View.VISIBLE);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // The height is forced to 0 along with GONE so that the hidden row takes no space.
            lp.height = hidden ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setLayoutParams(lp);
            Picasso.with(mActivity).load(R.mipmap.default_avatar_icon).fit().transform(new CircleTransform()).into(holder.iv_chat_list_head);
            boolean ignore = HMM != null && HMM.getData().isIgnore();
            // A missing or muted summary shows no badge, and the marker appears only when the
            // summary is muted.
            setUnread(holder, HMM == null || ignore ? 0 : HMM.getData().getUnRead());
            holder.tv_chat_list_disturb.setVisibility(ignore ? View.VISIBLE : View.GONE);
        } else {
            // A recycled holder may come from a hidden row 0, so visibility and WRAP_CONTENT
            // height are restored here.
            holder.itemView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setLayoutParams(lp);
            type = conversation.getType();
            if (type == V2TIMConversation.V2TIM_C2C) {
                id = conversation.getUserID();
                name = friendName(id, conversation.getShowName());
            } else {
                // Any type other than c2c takes the group id and the group title.
                id = conversation.getGroupID();
                // The same title the group chat shows: the user's memo of the group, else its name.
                String memo = (String) SharedPreferencesUtils.get("group_memo" + SharedPreferencesUtils.get("cus_id", "") + id, "");
                name = memo != null && !memo.equals("") ? memo : conversation.getShowName();
            }
            // The type's default image also serves as placeholder and error image, so a failed
            // download still shows the right default head.
            int defaultHead = type == V2TIMConversation.V2TIM_C2C ? R.mipmap.default_avatar_icon : R.mipmap.group_icon;
            if (conversation.getFaceUrl() != null && !conversation.getFaceUrl().equals("")) {
                Picasso.with(mActivity).load(UrlHelp.IMGURL + conversation.getFaceUrl()).placeholder(defaultHead).error(defaultHead)
                        .fit().transform(new CircleTransform()).into(holder.iv_chat_list_head);
            } else {
                Picasso.with(mActivity).load(defaultHead).fit().transform(new CircleTransform()).into(holder.iv_chat_list_head);
            }
            V2TIMMessage message = conversation.getLastMessage();
            if (message != null) {
                holder.tv_chat_list_content.setText(preview(message));
                // The message time is in seconds: today shows HH:mm, other days MM-dd.
                String time = (message.getTimestamp() * 1000L) + "";
                String nowDateStr = AppUtil.stampToDate(System.currentTimeMillis() + "", "yyyy-MM-dd");
                // Today is decided by comparing the yyyy-MM-dd strings of the message and of now.
                // A message sent just before midnight shows HH:mm at first and MM-dd once the date
                // changes.
                holder.tv_chat_list_time.setText(AppUtil.stampToDate(time, "yyyy-MM-dd").equals(nowDateStr)
                        ? AppUtil.stampToDate(time, "HH:mm") : AppUtil.stampToDate(time, "MM-dd"));
            }
            // Receive option 2 is "do not disturb": no count, a marker instead.
            boolean disturb = conversation.getRecvOpt() == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE;
            setUnread(holder, disturb ? 0 : conversation.getUnreadCount());
            holder.tv_chat_list_disturb.setVisibility(disturb ? View.VISIBLE : View.GONE);
        }
        holder.tv_chat_list_name.setText(name);

        holder.rl_chat_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is called without a null check, here and on long press, so the
                // constructor must be given a listener.
                mListener.OnClickItem(type, name, id);
            }
        });
        holder.rl_chat_list_item.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on any row overwrites the shared x and y. Returning false lets click
                // and long-click still fire.
                x = (int) event.getRawX();
                y = (int) event.getRawY();
                return false;
            }
        });
        holder.rl_chat_list_item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mListener.OnLongItem(v, x, y, position);
                // Returning true consumes the long press, so the click callback does not also run.
                return true;
            }
        });
    }

    /**
     * A friend's name: the memo the user gave them (the latest one set), else the IM show name.
     */
    private String friendName(String userId, String showName) {
        // The show name is the starting value, so it is returned when there is no Chat fragment,
        // no memo list or no matching entry.
        String name = showName;
        if (Chat.chat != null && Chat.chat.memoList.getList() != null) {
            // The whole list is scanned without stopping, so when one user has several entries the
            // one nearest the end wins.
            for (IMMomeChangeModel.MemoChange memoChange : Chat.chat.memoList.getList()) {
                if (memoChange.getUser_id().equals(userId)) {
                    name = memoChange.getMemo();
                }
            }
        }
        return name;
    }

    private String preview(V2TIMMessage message) {
        // A text preview needs a non-null text element. Sound and group tips get bracketed labels,
        // and every other element type gives an empty preview.
        if (message.getElemType() == V2TIMElem.V2TIM_ELEM_TYPE_TEXT && message.getTextElem() != null) {
            return message.getTextElem().getText();
        } else if (message.getElemType() == V2TIMElem.V2TIM_ELEM_TYPE_SOUND) {
            return "[语音]";
        } else if (message.getElemType() == V2TIMElem.V2TIM_ELEM_TYPE_GROUP_TIPS) {
            return "[群通知]";
        }
        return "";
    }

    private void setUnread(ListViewHolder holder, int unread) {
        // Counts of 1 to 99 show as digits, 100 and above show as 99+, and 0 or less hides the
        // badge: 7 shows 7, 150 shows 99+.
        if (unread > 0) {
            holder.tv_chat_list_unread.setVisibility(View.VISIBLE);
            holder.tv_chat_list_unread.setText(unread > 99 ? "99+" : "" + unread);
        } else {
            holder.tv_chat_list_unread.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public interface MyClickListener {
        /**
         * type 0 = system messages, 1 = c2c (id = the friend's user id), 2 = group (id = the group id).
         */
        void OnClickItem(int type, String name, String id);

        /**
         * Receives the pressed view, the raw screen coordinates of the last touch, and the adapter
         * position.
         */
        void OnLongItem(View v, int x, int y, int i);
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_chat_list_item;
        private ImageView iv_chat_list_head;
        private TextView tv_chat_list_name;
        private TextView tv_chat_list_content;
        private TextView tv_chat_list_time;
        private TextView tv_chat_list_unread;
        private TextView tv_chat_list_disturb;

        public ListViewHolder(View itemView) {
            super(itemView);
            rl_chat_list_item = itemView.findViewById(R.id.rl_chat_list_item);
            iv_chat_list_head = itemView.findViewById(R.id.iv_chat_list_head);
            tv_chat_list_name = itemView.findViewById(R.id.tv_chat_list_name);
            tv_chat_list_content = itemView.findViewById(R.id.tv_chat_list_content);
            tv_chat_list_time = itemView.findViewById(R.id.tv_chat_list_time);
            tv_chat_list_unread = itemView.findViewById(R.id.tv_chat_list_unread);
            tv_chat_list_disturb = itemView.findViewById(R.id.tv_chat_list_disturb);
        }
    }
}

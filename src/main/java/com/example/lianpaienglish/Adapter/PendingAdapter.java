/*
 * Displays a list of collected entries, each showing its content in an editable field, its
 * translation ending in a voice icon, a read/unread dot and a collapsible action panel. Each bind
 * collapses the panel, then wires the taps. Tapping the header row, or the content field while it
 * is not focusable, stores a read marker in SharedPreferences and toggles the panel. The voice row
 * and the panel buttons pass the row position to a PendingListen supplied by the host. Updata and
 * Up replace every row and rebind them all.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Modle.AllCollectListModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class PendingAdapter extends RecyclerView.Adapter<PendingAdapter.ListViewHolder> {

    /**
     * addAll copies the caller's elements into this list, so later changes to the caller's list
     * only appear after Updata or Up.
     */
    private List<AllCollectListModle.DataBeanX.DataBean> lists = new ArrayList<>();
    private Activity mActivity;
    /**
     * Host callback for row actions. The panel buttons check it for null and do nothing when it is
     * missing.
     */
    private PendingListen pendingListem;
    private MediaPlayer mediaPlayer;

    /**
     * mlists must be non-null because ArrayList.addAll throws on null; an empty list gives zero
     * rows.
     */
    public PendingAdapter(Activity mActivity, List<AllCollectListModle.DataBeanX.DataBean> mlists, PendingListen pender) {
        this.mActivity = mActivity;
        this.pendingListem = pender;
        if (this.lists != null) {
            this.lists.addAll(mlists);
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row, and each bind collapses its panel, so any
     * expanded panel closes after a refresh.
     */
    public void Updata(List<AllCollectListModle.DataBeanX.DataBean> list) {
        this.lists.clear();
        this.lists.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * Takes the same steps as Updata: clear, copy and refresh everything.
     */
    public void Up(List<AllCollectListModle.DataBeanX.DataBean> list)
    {
        this.lists.clear();
        this.lists.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the pending_item layout.
        return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_item, null));
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
        // Holders are reused, so the panel and arrow are reset first; otherwise a recycled row
        // could show the expanded state of an earlier item.
        holder.rl_more.setVisibility(View.GONE);
        holder.iv_pending_more.setBackgroundResource(R.mipmap.gary_down_arrow_icon);
        // The null is replaced in the data object itself, so later binds and the callbacks see ""
        // instead of null, and the replace call below cannot fail.
        if (lists.get(position).getContent() ==null)
        {
            lists.get(position).setContent("");
        }
        // Line breaks are removed, so multi-line content shows as one run of text.
        holder.ed_pending_chinese.setText(lists.get(position).getContent().replace("\n", ""));
        // The translation is normalised the same way because the span code below calls replace on
        // it.
        if (lists.get(position).getTranslate() ==null)
        {
            lists.get(position).setTranslate("");
        }

        // Trailing spaces leave room for the voice icon drawn over the last character
        final SpannableString spannable = new SpannableString(lists.get(position).getTranslate().replace("\n", "") + "  ");
        DynamicDrawableSpan imgSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
            @Override
            public Drawable getDrawable() {
                Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);

                // The bounds keep the icon's intrinsic size but move it 20 pixels down; a 40x40
                // icon gets bounds (0, 20, 40, 60).
                drawable.setBounds(0, 20, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight()+20);

                return drawable;
            }
        };

        // The span covers only the last character, the second appended space. For translation
        // "cat" the text is "cat  " (length 5), so the icon replaces index 4.
        spannable.setSpan(imgSpan, spannable.length() - 1, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This same spannable instance is later passed to PlayVoive, so the host works with the
        // exact text shown here.
        holder.tv_pending_interpret.setText(spannable);

        holder.ed_pending_chinese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the field is focusable the tap only logs, leaving text input alone;
                // otherwise it acts exactly like a tap on the header row.
                if (holder.ed_pending_chinese.isFocusable())
                {
                    LOG.E("click_________________________true");
                }else {
                    LOG.E("click_________________________false");
                    // The key joins the collect id with the stored cus_id, so read state is kept
                    // per user; collect id 12 and cus_id 7 give "pending12id=7". Any non-empty
                    // value counts as read, because the bind check compares with "".
                    SharedPreferencesUtils.put("pending"+lists.get(position).getCollect_id()+"id="+SharedPreferencesUtils.get("cus_id",""), "read");
                    holder.iv_pending_is_look.setBackgroundResource(R.drawable.gary_ovel_bg);

                    // The toggle reads the panel's current visibility instead of a stored flag,
                    // and the arrow image follows the panel's new state.
                    if (holder.rl_more.getVisibility() == View.VISIBLE) {
                        holder.rl_more.setVisibility(View.GONE);
                        holder.iv_pending_more.setBackgroundResource(R.mipmap.gary_down_arrow_icon);
                    } else {
                        holder.rl_more.setVisibility(View.VISIBLE);
                        holder.iv_pending_more.setBackgroundResource(R.mipmap.gary_up_arrow_icon);
                    }
                }

            }
        });

        holder.ll_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingListem.PlayVoive(position, holder.tv_pending_interpret, spannable);
            }
        });

            // Unread entries are marked with a red dot until the item is opened
            if (SharedPreferencesUtils.get("pending" + lists.get(position).getCollect_id() + "id=" + SharedPreferencesUtils.get("cus_id", ""), "").equals("")) {
                // Both branches set a background, so a recycled row always shows the indicator for
                // its current entry.
                holder.iv_pending_is_look.setBackgroundResource(R.drawable.pending_red_oval);
            } else {
                holder.iv_pending_is_look.setBackgroundResource(R.drawable.gary_ovel_bg);
            }

        holder.rl_pending_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is the same one the content-field tap writes, so either path marks the
                // same entry read.
                SharedPreferencesUtils.put("pending"+lists.get(position).getCollect_id()+"id="+SharedPreferencesUtils.get("cus_id",""), "read");
                holder.iv_pending_is_look.setBackgroundResource(R.drawable.gary_ovel_bg);

                if (holder.rl_more.getVisibility() == View.VISIBLE) {
                    holder.rl_more.setVisibility(View.GONE);
                    holder.iv_pending_more.setBackgroundResource(R.mipmap.gary_down_arrow_icon);
                } else {
                    holder.rl_more.setVisibility(View.VISIBLE);
                    holder.iv_pending_more.setBackgroundResource(R.mipmap.gary_up_arrow_icon);
                }
            }
        });

        holder.ll_pending_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the entry's change flag is set, the tap only shows a toast and OnEdit is
                // not called.
                if (lists.get(position).isIschange())
                {
                    AppUtil.myToast("该词条你已修改过");
                }else {
                    if (pendingListem != null) {
                        pendingListem.OnEdit(position, holder.ed_pending_chinese, holder.tv_pending_interpret);
                    }
                }
            }
        });
        // This button and the ones below pass only the bound position; the adapter changes no data
        // for these actions itself.
        holder.ll_pending_grasp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pendingListem != null) {
                    pendingListem.OnGrasp(position);
                }
            }
        });
        holder.ll_pending_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pendingListem != null) {
                    pendingListem.OnDel(position);
                }
            }
        });
        holder.ll_pending_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pendingListem != null) {
                    pendingListem.OnConfirm(position);
                }
            }
        });
        holder.ll_pending_artificial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pendingListem != null) {
                    pendingListem.OnLabour(position);
                }
            }
        });
    }

    /**
     * The count is not capped: every stored entry gets a row.
     */
    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_pending_is_look;
        private EditText ed_pending_chinese;
        private RelativeLayout rl_pending_more;
        private ImageView iv_pending_more;
        private RelativeLayout rl_more;
        private LinearLayout ll_pending_edit;
        private LinearLayout ll_pending_grasp;
        private LinearLayout ll_pending_del;
        private TextView tv_pending_interpret;
        private LinearLayout ll_pending_confirm;
        private LinearLayout ll_pending_artificial;
        private LinearLayout ll_1;

        public ListViewHolder(View itemView) {
            super(itemView);
            iv_pending_is_look = itemView.findViewById(R.id.iv_pending_is_look);
            ed_pending_chinese = itemView.findViewById(R.id.ed_pending_chinese);
            // The header view has id rl_1; tapping it toggles the action panel.
            rl_pending_more = itemView.findViewById(R.id.rl_1);
            iv_pending_more = itemView.findViewById(R.id.iv_pending_more);
            rl_more = itemView.findViewById(R.id.rl_more);
            ll_pending_edit = itemView.findViewById(R.id.ll_pending_edit);
            ll_pending_grasp = itemView.findViewById(R.id.ll_pending_grasp);
            ll_pending_del = itemView.findViewById(R.id.ll_pending_del);
            tv_pending_interpret = itemView.findViewById(R.id.tv_pending_interpret);
            ll_1 = itemView.findViewById(R.id.ll_1);
            ll_pending_confirm = itemView.findViewById(R.id.ll_pending_confirm);
            ll_pending_artificial = itemView.findViewById(R.id.ll_pending_artificial);
        }
    }

    /**
     * Every callback receives the position that was given to onBindViewHolder when the row was
     * bound.
     */
    public interface PendingListen {
        void PlayVoive(int posi, TextView tv_pending_interpret, SpannableString spannable);
        void OnEdit(int posi,EditText ed_pending_chinese,TextView tv_pending_interpret);
        void OnGrasp(int posi);
        void OnDel(int posi);
        void OnConfirm(int posi);
        void OnLabour(int posi);
    }
}

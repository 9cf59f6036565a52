/*
 * Shows the day's test sentences as rows, each with a seen dot, a collapsible translation panel,
 * and right, wrong and submit controls. Answer and panel state live on the item beans (isselect,
 * isright, isSubmit, open), so a recycled row is redrawn from them in onBindViewHolder. Seen marks
 * are kept in SharedPreferences under a key built from the item's collect id and the stored
 * cus_id. Submitting and tapping the translation panel are passed to the TodayTestListen given to
 * the constructor.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Modle.StudyModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TodayTestAdapter extends RecyclerView.Adapter<TodayTestAdapter.ListViewHolder> {

    /**
     * The adapter's own list holds the item beans, which are shared with the caller, so flags set
     * by clicks here change the caller's beans as well.
     */
    private List<StudyModle.DataBeanX.DataBean> lists = new ArrayList<>();

    private MediaPlayer mediaPlayer;

    /**
     * Used as the Picasso context and to load the voice icon's drawable.
     */
    private Activity mActivity;

    private TodayTestListen todayTestListen;

    /**
     * Copies the entries of mlists into the adapter's list; mlists must not be null, since
     * ArrayList.addAll throws on a null collection.
     */
    public TodayTestAdapter(Activity mActivity, List<StudyModle.DataBeanX.DataBean> mlists,TodayTestListen todayTestListen) {
        this.mActivity = mActivity;
        this.todayTestListen = todayTestListen;
        if (lists != null) {
            lists.addAll(mlists);
        }
    }

    /**
     * Replaces every entry and redraws all rows, so positions captured by earlier bindings refer
     * to the new list.
     */
    public void Updata(List<StudyModle.DataBeanX.DataBean> mlist) {
        lists.clear();
        lists.addAll(mlist);
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates today_test_item without attaching it to the parent; RecyclerView adds it
        // itself.
        return new ListViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.today_test_item, null));
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {



        // The seen key joins "test", the collect id, "-id=" and cus_id, e.g. collect id 5 and
        // cus_id "12" give "test5-id=12"; an empty stored value means the row has not been opened
        // and shows the red dot.
        String seen = (String) SharedPreferencesUtils.get("test"+lists.get(position).getCollect_id() + "-id=" + (String) SharedPreferencesUtils.get("cus_id",""), "");
        if (seen.equals("")) {
            holder.iv_test_is_look.setBackgroundResource(R.drawable.pending_red_oval);
        }else {
            holder.iv_test_is_look.setBackgroundResource(R.drawable.gary_ovel_bg);
        }

        // Restores the icons from the bean: a selected item shows the submit icon lit plus the
        // chosen answer lit, and an unselected one shows all three grey.
        if (lists.get(position).isIsselect()) {
            if (lists.get(position).isIsright()) {
                Picasso.with(mActivity).load(R.mipmap.submit_yes_icon).fit().into(holder.iv_submit);
                Picasso.with(mActivity).load(R.mipmap.right_yes_icon).fit().into(holder.iv_right);
                Picasso.with(mActivity).load(R.mipmap.gary_wrong_icon).fit().into(holder.iv_wrong);
            } else {
                Picasso.with(mActivity).load(R.mipmap.submit_yes_icon).fit().into(holder.iv_submit);
                Picasso.with(mActivity).load(R.mipmap.gary_right_icon).fit().into(holder.iv_right);
                Picasso.with(mActivity).load(R.mipmap.wrong_yes_icon).fit().into(holder.iv_wrong);
            }
        } else {
            Picasso.with(mActivity).load(R.mipmap.gary_right_icon).fit().into(holder.iv_right);
            Picasso.with(mActivity).load(R.mipmap.gary_wrong_icon).fit().into(holder.iv_wrong);
            Picasso.with(mActivity).load(R.mipmap.gary_submit_icon).fit().into(holder.iv_submit);
        }
        // A null content is replaced by "" in the bean itself, so later binds and the newline
        // removal below never see null.
        if (lists.get(position).getContent() == null) {
            lists.get(position).setContent("");
        }
        holder.tv_test_name.setText(lists.get(position).getContent().replace("\n","") );

        if (lists.get(position).getTranslate() == null) {
            lists.get(position).setTranslate("");
        }
        // Two spaces are appended and the span covers only the last one, so the icon replaces that
        // space, e.g. "Hi" becomes "Hi  " of length 4 with the span on 3 to 4, leaving one space
        // before the icon.
        final SpannableString spannableString = new SpannableString(lists.get(position).getTranslate().replace("\n", "") + "  ");

        spannableString.setSpan(new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
            @Override
            public Drawable getDrawable() {
                Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                // Bounds start 20 pixels down and end 20 pixels below the intrinsic height,
                // shifting the icon down while keeping its size.
                drawable.setBounds(0, 20, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + 20);
                return drawable;
            }
        }, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tv_test_content.setText(spannableString);

        // Once the item is submitted every control only shows a toast; otherwise a choice sets the
        // icons directly and records it in the bean for later binds.
        holder.ll_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lists.get(position).isSubmit()) {
                    AppUtil.myToast("今日测验已提交 无法修改！");
                }else {
                    Picasso.with(mActivity).load(R.mipmap.submit_yes_icon).fit().into(holder.iv_submit);
                    Picasso.with(mActivity).load(R.mipmap.right_yes_icon).fit().into(holder.iv_right);
                    Picasso.with(mActivity).load(R.mipmap.gary_wrong_icon).fit().into(holder.iv_wrong);
                    lists.get(position).setIsright(true);
                    lists.get(position).setIsselect(true);
                }

            }
        });
        holder.ll_wrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lists.get(position).isSubmit()) {
                    AppUtil.myToast("今日测验已提交 无法修改！");
                }else {
                    Picasso.with(mActivity).load(R.mipmap.submit_yes_icon).fit().into(holder.iv_submit);
                    Picasso.with(mActivity).load(R.mipmap.gary_right_icon).fit().into(holder.iv_right);
                    Picasso.with(mActivity).load(R.mipmap.wrong_yes_icon).fit().into(holder.iv_wrong);
                    lists.get(position).setIsright(false);
                    lists.get(position).setIsselect(true);
                }

            }
        });
        holder.ll_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lists.get(position).isSubmit()) {
                    AppUtil.myToast("今日测验已提交 无法修改！");
                }else {
                    // Submitting needs a listener and a prior right or wrong choice, otherwise a
                    // toast asks for one first.
                    if (todayTestListen==null||!lists.get(position).isIsselect()) {
                        AppUtil.myToast("请先判断是否已经掌握该句的英文");
                    }else {
                        todayTestListen.OnSubmit(position,lists.get(position).isIsright());
                        Picasso.with(mActivity).load(R.mipmap.submit_yes_icon).fit().into(holder.iv_submit);

                        SharedPreferencesUtils.put("test"+lists.get(position).getCollect_id() + "-id=" + (String) SharedPreferencesUtils.get("cus_id",""), "");
                    }
                }


            }
        });
        holder.ll_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gives the listener this row's TextView and its spannable text so it can change
                // what the panel shows while the voice plays.
                todayTestListen.PlayVoive(position, holder.tv_test_content, spannableString);
            }
        });

        // Reapplies the bean's open flag, since a recycled view may still show another item's
        // panel state.
        if (lists.get(position).isOpen()) {
            holder.ll_test.setVisibility(View.VISIBLE);
        }else {
            holder.ll_test.setVisibility(View.GONE);
        }
        holder.ll_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Opening the row stores a non-empty value under the seen key and turns the dot
                // grey at once, so later binds show it as seen.
                SharedPreferencesUtils.put("test"+lists.get(position).getCollect_id() + "-id=" + (String) SharedPreferencesUtils.get("cus_id",""), "hui");
                holder.iv_test_is_look.setBackgroundResource(R.drawable.gary_ovel_bg);

                // Toggles the panel from its current visibility and saves the result to the bean
                // so rebinding keeps it.
                if (holder.ll_test.getVisibility() == View.VISIBLE) {
                    holder.ll_test.setVisibility(View.GONE);
                    lists.get(position).setOpen(false);
                }else {
                    holder.ll_test.setVisibility(View.VISIBLE);
                    lists.get(position).setOpen(true);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Looks up the row's child views once per inflated item so binding does not search the layout
     * again.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_test_item;
        private ImageView iv_test_is_look;
        private TextView tv_test_name;
        private LinearLayout ll_test;
        private TextView tv_test_content;
        private ImageView iv_test_trumpet;
        private LinearLayout ll_right;
        private ImageView iv_right;
        private LinearLayout ll_wrong;
        private ImageView iv_wrong;
        private LinearLayout ll_submit;
        private ImageView iv_submit;
        private RelativeLayout ll_1;
        public ListViewHolder(View itemView) {
            super(itemView);
            rl_test_item = itemView.findViewById(R.id.rl_test_item);
            iv_test_is_look = itemView.findViewById(R.id.iv_test_is_look);
            tv_test_name = itemView.findViewById(R.id.tv_test_name);
            ll_test = itemView.findViewById(R.id.ll_test);
            tv_test_content = itemView.findViewById(R.id.tv_test_content);
            iv_test_trumpet = itemView.findViewById(R.id.iv_test_trumpet);
            ll_right = itemView.findViewById(R.id.ll_right);
            iv_right = itemView.findViewById(R.id.iv_right);
            ll_wrong = itemView.findViewById(R.id.ll_wrong);
            iv_wrong = itemView.findViewById(R.id.iv_wrong);
            ll_submit = itemView.findViewById(R.id.ll_submit);
            iv_submit = itemView.findViewById(R.id.iv_submit);
            ll_1 = itemView.findViewById(R.id.ll_1);
        }
    }

    /**
     * PlayVoive receives the row position, its translation TextView and the spannable with the
     * voice icon; OnSubmit receives the position and whether the user marked the sentence right.
     */
    public interface TodayTestListen {
        void PlayVoive(int possition, TextView tv_test_content, SpannableString spannableString);
        void OnSubmit(int possition,boolean isRight);
    }
}

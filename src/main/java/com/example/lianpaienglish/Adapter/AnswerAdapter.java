/*
 * Shows collected sentences as RecyclerView cards. Each card has the content line, a collapsible
 * bottom panel with the translation and a speaker icon, and a question-and-answer strip whose look
 * depends on whether a question and an answer exist. Read state is kept per card in
 * SharedPreferences and drives a red or gray dot. Playing audio, asking a question and focusing
 * the question view are all passed to the AnswerListen given to the constructor, together with the
 * row position and the views involved.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Modle.AllCollectListModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.ListViewHolder> {
    /**
     * The rows the adapter owns. Binding writes back into these entities when it replaces a null
     * question, answer or translation with an empty string.
     */
    private List<AllCollectListModle.DataBeanX.DataBean> lists = new ArrayList<>();
    /**
     * Created here but never used.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private Activity mActivity;
    private AnswerListen answerListen;

    public AnswerAdapter(Activity activity, List<AllCollectListModle.DataBeanX.DataBean> list, AnswerListen listen) {
        mActivity = activity;
        answerListen = listen;
        if (lists != null) {
            lists.addAll(list);
        }
    }

    /**
     * Replaces every row and redraws the whole list.
     */
    public void Updata(List<AllCollectListModle.DataBeanX.DataBean> list) {
        lists.clear();
        lists.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.answer_item, null));
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {
        // The content is shown with its line breaks removed.
        holder.tv_answer_name.setText(lists.get(position).getContent().replace("\n", ""));
        // Nulls are turned into empty strings on the entity itself, so the branches below only
        // need to compare with ""; after one bind these fields are no longer null.
        if (lists.get(position).getQuestion() == null) {
            lists.get(position).setQuestion("");
        }
        if (lists.get(position).getAnswer() == null) {
            lists.get(position).setAnswer("");
        }
        // There are three states. With no question, the ask control ll_answer is shown. With a
        // question but no answer, the question appears with the question icon. With both, the
        // answer line is added and the solve icon is used. Visibility is set explicitly in each
        // branch because holders are recycled between rows.
        if (lists.get(position).getQuestion().equals("")) {
            holder.iv_is_solve.setVisibility(View.GONE);
            holder.ed_issue.setText("");
            holder.ll_answer.setVisibility(View.VISIBLE);
            holder.iv_answer_line.setVisibility(View.GONE);
            holder.ed_issue2.setVisibility(View.GONE);
        } else if (!lists.get(position).getQuestion().equals("") && lists.get(position).getAnswer().equals("")) {
            holder.ll_answer.setVisibility(View.GONE);
            holder.ed_issue.setVisibility(View.VISIBLE);
            holder.ed_issue.setText("提问: " + lists.get(position).getQuestion());
            holder.ed_issue2.setVisibility(View.GONE);
            holder.iv_is_solve.setVisibility(View.VISIBLE);
            holder.iv_answer_line.setVisibility(View.VISIBLE);

            Picasso.with(mActivity).load(R.mipmap.question_icon).into(holder.iv_is_solve);
        } else if (!lists.get(position).getQuestion().equals("") && !lists.get(position).getAnswer().equals("")) {
            holder.ed_issue.setVisibility(View.VISIBLE);
            holder.ll_answer.setVisibility(View.GONE);
            holder.ed_issue.setVisibility(View.VISIBLE);
            holder.ed_issue.setText("提问: " + lists.get(position).getQuestion());
            holder.iv_is_solve.setVisibility(View.VISIBLE);
            holder.iv_answer_line.setVisibility(View.VISIBLE);

            Picasso.with(mActivity).load(R.mipmap.solve_icon).into(holder.iv_is_solve);

            holder.ed_issue2.setVisibility(View.VISIBLE);
            holder.ed_issue2.setText("解答: " + lists.get(position).getAnswer());
        }
        if (lists.get(position).getTranslate() == null) {
            lists.get(position).setTranslate("");
        }
        // Two spaces are appended and the last one is covered by a speaker image span, so the text
        // ends with a space and then the icon. For example, Hello becomes seven characters with
        // the span on index 6.
        SpannableString translate = new SpannableString(lists.get(position).getTranslate().replace("\n", "") + "  ");
        translate.setSpan(new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
            @Override
            public Drawable getDrawable() {
                Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                // The bounds are shifted 20 pixels down, so the baseline-aligned icon sits lower
                // against the text.
                drawable.setBounds(0, 20, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + 20);
                return drawable;
            }
        }, translate.length() - 1, translate.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Every bind collapses the panel, so an expanded card closes again when it scrolls away
        // and is rebound.
        holder.bottom_re.setVisibility(View.GONE);
        holder.ll_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.iv_answer_is_look.setBackgroundResource(R.drawable.gary_ovel_bg);
                // Opening the card marks it read under a key made of question, the collect id, id=
                // and cus_id (e.g. question12id=7), then toggles the panel.
                SharedPreferencesUtils.put("question" + lists.get(position).getCollect_id() + "id=" +
                        (String) SharedPreferencesUtils.get("cus_id", ""), "has");
                if (holder.bottom_re.getVisibility() == View.GONE) {
                    holder.bottom_re.setVisibility(View.VISIBLE);
                } else {
                    holder.bottom_re.setVisibility(View.GONE);
                }
            }
        });
        holder.tv_answer_content.setText(translate);

        // Reads the same key back: no stored value keeps the red unread dot, and any stored value
        // shows the gray one.
        String ishas = (String) SharedPreferencesUtils.get("question" + lists.get(position).getCollect_id() + "id=" +
                (String) SharedPreferencesUtils.get("cus_id", ""), "");
        if (ishas.equals("")) {
            holder.iv_answer_is_look.setBackgroundResource(R.drawable.pending_red_oval);
        } else {
            holder.iv_answer_is_look.setBackgroundResource(R.drawable.gary_ovel_bg);
        }
        //播放语音
        holder.ll_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.iv_answer_trumpet.setBackgroundResource(R.drawable.anim_study_voice);
                AnimationDrawable drawable = (AnimationDrawable) holder.iv_answer_trumpet.getBackground();

                // The trumpet background is switched to the animated drawable before the listener
                // is called. Playback is left to the listener, which gets the row position, the
                // content view and the built span string.
                answerListen.PlayVoive(position, holder.tv_answer_content, translate);
            }
        });

        holder.ll_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerListen != null) {
                    // The listener receives this row's question view and ask control.
                    answerListen.OnAnswer(position, holder.ed_issue, holder.ll_answer);
                }
            }
        });

        holder.ed_issue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only gaining focus is reported; losing focus is ignored.
                if (b) {
                    if (answerListen != null) {
                        answerListen.change(position);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_is_solve;
        private ImageView iv_answer_is_look;
        private TextView tv_answer_name;
        private TextView tv_answer_content;
        private ImageView iv_answer_trumpet;
        private LinearLayout ll_answer;
        private ImageView iv_answer_line;
        private TextView ed_issue;
        private LinearLayout ll_2;
        private RelativeLayout bottom_re;
        private RelativeLayout ll_1;
        private TextView ed_issue2;

        public ListViewHolder(View itemView) {
            super(itemView);
            iv_is_solve = itemView.findViewById(R.id.iv_is_solve);
            iv_answer_is_look = itemView.findViewById(R.id.iv_answer_is_look);
            tv_answer_name = itemView.findViewById(R.id.tv_answer_name);
            tv_answer_content = itemView.findViewById(R.id.tv_answer_content);
            iv_answer_trumpet = itemView.findViewById(R.id.iv_answer_trumpet);
            ll_answer = itemView.findViewById(R.id.ll_answer);
            iv_answer_line = itemView.findViewById(R.id.iv_answer_line);
            ed_issue = itemView.findViewById(R.id.ed_issue);
            ll_2 = itemView.findViewById(R.id.ll_2);
            bottom_re = itemView.findViewById(R.id.bottom_re);
            ll_1 = itemView.findViewById(R.id.ll_1);
            ed_issue2 = itemView.findViewById(R.id.ed_issue2);
        }
    }

    public interface AnswerListen {
        void PlayVoive(int position, TextView textView, SpannableString content);

        void OnAnswer(int p, TextView edIssue, LinearLayout llAnswer);

        void change(int position);

        void gotoLibrary(int position);
    }
}

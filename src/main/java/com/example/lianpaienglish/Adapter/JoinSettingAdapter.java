/*
 * Binds each entry of a GroupQusetionModel's data list to a row with a question field and an
 * answer field, and writes edits straight back into those same model entries. The type given to
 * the constructor picks the mode for every row: "join" shows the question read-only and edits
 * answer1, while any other value edits both question and answer. Each holder keeps the
 * TextWatchers it last attached, so every bind detaches them before setting text and attaching new
 * ones. The caller's model object therefore holds whatever was typed, and Updata and setNumber
 * each queue a deferred full refresh.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Modle.GroupQusetionModel;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.LOG;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per entry of qusetionModel.getData(); type "join" binds questions read-only with the
 * answer typed so far, any other type makes both question and answer editable.
 */
public class JoinSettingAdapter extends RecyclerView.Adapter<JoinSettingAdapter.ListViewHolder> {
    private Activity mActivity;
    private List<String> lists = new ArrayList<>();
    private int number = 1;
    private String type;
    /**
     * Shared, not copied: rows read from and write into this object, so it and its data list must
     * be non-null before the first layout.
     */
    private GroupQusetionModel qusetionModel;
    public JoinSettingAdapter(Activity mActivity, GroupQusetionModel qusetionModel,String type) {
        this.mActivity = mActivity;
        this.qusetionModel = qusetionModel;
        this.type = type;

    }
    /**
     * Posts notifyDataSetChanged to a Handler on the calling thread's Looper, so the refresh runs
     * after the current message; rows are re-bound from the model held since construction.
     */
    public void Updata(GroupQusetionModel qusetionModel){
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Stores the value and queues the same deferred full refresh as Updata.
     */
    public void setNumber(int number) {
        this.number = number;
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Returns the adapter's own list instance, so changes made by the caller show up here.
     */
    public List<String> getList(){
        return lists;
    }
    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.join_setting_item, null));
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {
        // type must be non-null; it is fixed per adapter, so a recycled holder never switches
        // between the two modes.
        if(type.equals("join")){
            holder.ed_join_issue.setText(qusetionModel.getData().get(position).getQuestion());
            // Not focusable, so in join mode the question cannot be edited and gets no watcher.
            holder.ed_join_issue.setFocusable(false);
            holder.ed_join_issue.setSelection(holder.ed_join_issue.getSelectionEnd());
            // The watcher of the row this holder showed before is taken off first, so a recycled
            // row shows and writes only this row's typed answer.
            holder.ed_join_answer.removeTextChangedListener(holder.answerWatcher);
            // Set while no watcher is attached, so loading the saved answer1 does not write it
            // back.
            holder.ed_join_answer.setText(qusetionModel.getData().get(position).getAnswer1());
            holder.ed_join_answer.addTextChangedListener(holder.answerWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    LOG.E("");
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    LOG.E("");
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing "abc" into row 2 leaves data.get(2).answer1 equal to "abc"; position
                    // is the one captured at this bind.
                    qusetionModel.getData().get(position).setAnswer1(s.toString());
                }
            });
        }else{
            // Both old watchers come off before any setText, otherwise the previous row's watchers
            // would copy this row's question and answer into the previous row's model entry.
            holder.ed_join_issue.removeTextChangedListener(holder.issueWatcher);
            holder.ed_join_answer.removeTextChangedListener(holder.answerWatcher);
            holder.ed_join_issue.setText(qusetionModel.getData().get(position).getQuestion());
            holder.ed_join_issue.setSelection(holder.ed_join_issue.getSelectionEnd());
            holder.ed_join_issue.addTextChangedListener(holder.issueWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    qusetionModel.getData().get(position).setQuestion(s.toString());
                }
            });
            // answerWatcher is already detached here, so only the newly added issue watcher is
            // live during this setText.
            holder.ed_join_answer.setText(qusetionModel.getData().get(position).getAnswer());
            holder.ed_join_answer.setSelection(holder.ed_join_answer.getSelectionEnd());
            holder.ed_join_answer.addTextChangedListener(holder.answerWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Outside join mode the answer field writes answer, not answer1.
                    qusetionModel.getData().get(position).setAnswer(s.toString());
                }
            });
        }
        
    }

    @Override
    public int getItemCount() {
        return qusetionModel.getData().size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_join_issue;
        private EditText ed_join_issue;
        private TextView tv_join_answer;
        private EditText ed_join_answer;
        /**
         * Watchers last attached by onBindViewHolder, kept so the next bind of this holder can
         * remove them.
         */
        private TextWatcher issueWatcher;
        private TextWatcher answerWatcher;

        public  ListViewHolder(View view){
            super(view);
            tv_join_issue = view.findViewById(R.id.tv_join_issue);
            ed_join_issue = view.findViewById(R.id.ed_join_issue);
            tv_join_answer = view.findViewById(R.id.tv_join_answer);
            ed_join_answer = view.findViewById(R.id.ed_join_answer);
        }
    }
}

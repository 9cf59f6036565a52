/*
 * Shows collected entries as rows that start collapsed: the content text and a read/unread dot are
 * always visible, while the translation and the time-and-delete bar appear only after the row is
 * tapped. The translation carries an inline speaker icon, and tapping it hands the row position,
 * its TextView and the same SpannableString to LibraryListen.PlayVoive. The delete bar calls OnDel
 * with the position; the adapter itself changes no data on delete. The adapter keeps its own copy
 * of the list, which Updata refills.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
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
import com.example.lianpaienglish.Utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.ListViewHolder> {

    /**
     * The adapter's own list; the constructor and Updata copy into it, so later changes to the
     * caller's list are not seen.
     */
    private List<AllCollectListModle.DataBeanX.DataBean> lists = new ArrayList<>();
    private Activity mActivity;
    private int i = 0;
    private LibraryListen libraryListen;
    public LibraryAdapter(Activity mActivity, List<AllCollectListModle.DataBeanX.DataBean> lists,LibraryListen libraryListen) {
        this.mActivity = mActivity;
        this.libraryListen = libraryListen;
        if(lists!=null)
            this.lists.addAll(lists);
    }

    /**
     * beans must be non-null; the list is replaced in place and redrawn at once, unlike the
     * deferred refresh in JoinSettingAdapter.
     */
    public void Updata(List<AllCollectListModle.DataBeanX.DataBean> beans){
        lists.clear();
        lists.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.library_item, null));
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {
        // isIsstudy picks the red dot when true and the grey one when false.
        if(lists.get(position).isIsstudy()){
            holder.iv_library_is_look.setBackgroundResource(R.drawable.pending_red_oval);
        }else{
            holder.iv_library_is_look.setBackgroundResource(R.drawable.gary_ovel_bg);
        }
        // Every bind collapses the row, so an expanded state never carries over to another
        // position on a recycled holder; the state is not stored, so a row scrolled away and back
        // returns collapsed.
        holder.rl_interpret.setVisibility(View.GONE);
        holder.ll_time_and_del.setVisibility(View.GONE);
        // Null content and translate are replaced with "" on the bean itself, so the shared model
        // object is changed and later binds skip this step.
        if(lists.get(position).getContent()==null){
            lists.get(position).setContent("");
        }
        holder.tv_library_chinese.setText(lists.get(position).getContent().replace("\n",""));
        if(lists.get(position).getTranslate()==null){
            lists.get(position).setTranslate("");
        }
        // The trailing space is replaced by a speaker icon
        SpannableString contesnts = new SpannableString(lists.get(position).getTranslate().replace("\n","") + "  ");
        // Two spaces are appended and the span covers only the last character, so the first space
        // stays as a gap; for "hello" the string has length 7 and the icon sits on index 6.
        contesnts.setSpan(new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
            @Override
            public Drawable getDrawable() {
                Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                // Bounds start 20 px down from the top, shifting the icon below its
                // baseline-aligned spot by that amount; width and height stay the drawable's
                // intrinsic size.
                drawable.setBounds(0, 20, 0 + drawable.getIntrinsicWidth(), 20 + drawable.getIntrinsicHeight());
                return drawable;
            }
        }, contesnts.length() - 1, contesnts.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.tv_library_content.setText(contesnts);
        // collect_time is turned into a string and formatted as year.month.day hour:minute.
        holder.tv_library_time.setText(AppUtil.stampToDate(lists.get(position).getCollect_time()+"","yyyy.MM.dd HH:mm"));
        holder.rl_interpret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                libraryListen.PlayVoive(position,holder.tv_library_content,contesnts);
            }
        });
        // Tapping the row toggles the translation area and the time-and-delete bar together, keyed
        // on the translation area's visibility.
        holder.rl_library_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(holder.rl_interpret.getVisibility()==View.GONE){
                    holder.rl_interpret.setVisibility(View.VISIBLE);
                    holder.ll_time_and_del.setVisibility(View.VISIBLE);
                }else{
                    holder.rl_interpret.setVisibility(View.GONE);
                    holder.ll_time_and_del.setVisibility(View.GONE);
                }
            }
        });
        holder.ll_library_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete tap is ignored when no listener was given.
                if(libraryListen!=null){
                    libraryListen.OnDel(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_library_item;
        private ImageView iv_library_is_look;
        private TextView tv_library_chinese;
        private View view_is_show;
        private RelativeLayout rl_interpret;
        private TextView tv_library_content;
        private ImageView iv_library_trumpet;
        private LinearLayout ll_time_and_del;
        private TextView tv_library_time;
        private LinearLayout ll_library_del;

        public ListViewHolder(View view) {
            super(view);
            rl_library_item = view.findViewById(R.id.rl_library_item);
            iv_library_is_look = view.findViewById(R.id.iv_library_is_look);
            tv_library_chinese = view.findViewById(R.id.tv_library_chinese);
            view_is_show = view.findViewById(R.id.view_is_show);
            rl_interpret = view.findViewById(R.id.rl_interpret);
            tv_library_content = view.findViewById(R.id.tv_library_content);
            iv_library_trumpet = view.findViewById(R.id.iv_library_trumpet);
            ll_time_and_del = view.findViewById(R.id.ll_time_and_del);
            tv_library_time = view.findViewById(R.id.tv_library_time);
            ll_library_del = view.findViewById(R.id.ll_library_del);
        }
    }

    public interface  LibraryListen{
        void PlayVoive(int position,TextView tv_library_content,SpannableString contesnts);
        void OnDel(int position);
    }
}

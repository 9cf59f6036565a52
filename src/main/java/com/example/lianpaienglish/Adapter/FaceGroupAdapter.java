/*
 * Shows users as a name plus an avatar taken from a FaceGroupSearchEntity list. The adapter keeps
 * a reference to the caller's list instead of a copy, and it has no update method. Any change to
 * that list shows only after the caller notifies the adapter itself.
 */
package com.example.lianpaienglish.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Modle.result.PostResultList;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FaceGroupAdapter extends RecyclerView.Adapter<FaceGroupAdapter.ListViewHolder> {
    private Activity mActivity;
    private List<PostResultList.FaceGroupSearchEntity> mList;



    public FaceGroupAdapter(Activity mActivity, List<PostResultList.FaceGroupSearchEntity> data) {
        this.mActivity = mActivity;
        // Stored as given, not copied. It must not be null, because getItemCount calls size on it.
        this.mList = data;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_face, null);
        ListViewHolder holder = new ListViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {

        holder.item_group_face_tv.setText(mList.get(position).getUser_nama());
        // A non-empty icon loads from the image server, with the default avatar shown as the
        // placeholder while loading and as the image on error. An empty icon loads the default
        // avatar directly. Only the default branch calls fit(), so only that image is resized to
        // the view bounds.
        if (!mList.get(position).getIcon().equals("")) {
            Picasso.with(mActivity).load("https://test.server.example/img/" + mList.get(position).getIcon()).transform(new CircleTransform()).placeholder(R.mipmap.default_avatar_icon).error(R.mipmap.default_avatar_icon).into(holder.item_group_face_img);
        } else {
            Picasso.with(mActivity).load(R.mipmap.default_avatar_icon).fit().transform(new CircleTransform()).into(holder.item_group_face_img);
        }
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the name and avatar views of one row.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        private TextView item_group_face_tv;
        private ImageView item_group_face_img;

        public ListViewHolder(View itemView) {
            super(itemView);

            item_group_face_tv = itemView.findViewById(R.id.item_group_face_tv);
            item_group_face_img = itemView.findViewById(R.id.item_group_face_img);

        }
    }
}

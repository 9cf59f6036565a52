/*
 * Shows a recommendation list in a three-column staggered grid inside a fragment, with
 * pull-to-refresh and load-more paging. The loading listener, deRef and the request callbacks
 * share pagenum and isLoadMore: a refresh resets to page 1 and replaces friendlist, while a
 * load-more increments pagenum and appends. FM holds the latest parsed response so load-more stops
 * at its last page, and a failed load-more steps pagenum back so the same page is requested next
 * time.
 */
package com.example.lianpaienglish.Activity.Friend;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.lianpaienglish.Adapter.FriendAdapter;
import com.example.lianpaienglish.Modle.FriendModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.example.lianpaienglish.Utils.SpaceItemDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.new_friend_activity)
public class NewFriendActivity extends Fragment implements View.OnClickListener {

    /**
     * Set to the most recently created instance in onCreateView.
     */
    public static NewFriendActivity newFriendActivity;
    private Activity mActivity;
    private View view;
    private Gson mGson;

    private List<FriendModle.DataBeanX.DataBean> friendlist = new ArrayList<FriendModle.DataBeanX.DataBean>();

    private FriendModle FM;

    private boolean isLoadMore = false;

    private int pagenum = 1;

    private FriendAdapter friendAdapter;

    @ViewInject(R.id.xr_friend_list)
    private XRecyclerView xr_friend_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for reuse, so injection and the first page request happen once
        // per instance.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            mActivity = getActivity();
            newFriendActivity = this;
            mGson = new Gson();
            AppUtil.fullScreen(mActivity);
            AppUtil.setNativeLightStatusBar(mActivity,true);
            GetRecommend(pagenum+"");
            initview();
        }
        return view;
    }

    private void initview() {
        friendAdapter = new FriendAdapter(mActivity,friendlist);
        StaggeredGridLayoutManager manager=new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);
        xr_friend_list.setLayoutManager(manager);
        // With no item animator, replacing the adapter after each response redraws items without
        // add or change animations.
        xr_friend_list.setItemAnimator(null);
        xr_friend_list.addItemDecoration(new SpaceItemDecoration(AppUtil.dp2px(12),AppUtil.dp2px(12),
                AppUtil.dp2px(12),AppUtil.dp2px(12)));
        xr_friend_list.setAdapter(friendAdapter);
        xr_friend_list.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_friend_list.setLimitNumberToCallLoadMore(1);
        xr_friend_list.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isLoadMore=false;
                pagenum=1;
                GetRecommend(pagenum+"");
            }

            @Override
            public void onLoadMore() {
                // Until a response has been parsed, FM is null and no last page is known, so
                // load-more only stops its spinner.
                if (FM != null && pagenum <FM.getData().getLast_page()){
                    isLoadMore=true;
                    pagenum++;
                    GetRecommend(pagenum+"");
                }else {
                    xr_friend_list.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Resets to page 1 and reloads, the same way a pull-to-refresh does.
     */
    public void deRef() {
        isLoadMore=false;
        pagenum=1;
        GetRecommend(pagenum+"");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }



    /***
     * 获取推荐列表
     */
    private void GetRecommend(String page) {
        String url = "https://api.service.example/user/getRecommend";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("cus_id",(String) SharedPreferencesUtils.get("cus_id",""));
        params.addBodyParameter("pagenum",page);
        // Requests up to 9999 entries per page.
        params.addBodyParameter("pagesize","9999");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetRecommend"+result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    int Code = jsonObject.getInt("status");
                    if (Code != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                        // Undoes the increment from onLoadMore. For example, a failed request for
                        // page 3 puts pagenum back to 2, so the next load-more asks for page 3
                        // again.
                        if (isLoadMore) pagenum--;
                    } else {
                        FM = mGson.fromJson(result, new TypeToken<FriendModle>() {}.getType());
                        if (isLoadMore == false){
                            friendlist.clear();
                            xr_friend_list.refreshComplete();
                        }else {
                            xr_friend_list.loadMoreComplete();
                        }
                        friendlist.addAll(FM.getData().getData());
                        // A new adapter is built around the same friendlist and set on the view
                        // each time.
                        friendAdapter = new FriendAdapter(mActivity,friendlist);
                        xr_friend_list.setAdapter(friendAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetRecommend列表" + ex.getMessage());
                if (isLoadMore) pagenum--;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Stops whichever spinner matches the request type even after an error, so the
                // refresh or load-more indicator never stays visible.
                if (isLoadMore == false){
                    xr_friend_list.refreshComplete();
                }else {
                    xr_friend_list.loadMoreComplete();
                }
                LOG.E("GetRecommend结束了");
            }
        });
    }
}

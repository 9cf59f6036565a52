/*
 * Shows a paged group list for the user id stored in SharedPreferences, taken from either of two
 * endpoints: getgrouplist loads the first page during view creation, and tab clicks handled in
 * onClick switch between the two sources. Both requests write into the same GroupList, GM, pagenum
 * and isLoadMore, so whichever response arrives last decides the rows shown and the last_page that
 * onLoadMore checks. The load-more listener always pages through getgrouplist. A static field
 * exposes the instance so doReLoad can be called from outside.
 */
package com.example.lianpaienglish.Activity.Group;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.lianpaienglish.Adapter.GroupAdapter;
import com.example.lianpaienglish.Modle.GroupModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.FramegentAdapter;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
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

@ContentView(R.layout.group_activity)
public class GroupActivity extends Fragment implements View.OnClickListener, GroupAdapter.MyClickListener {
    private View view;
    private Activity mActivity;
    private Gson mGson;
    private GroupAdapter groupAdapter;
    /**
     * Chooses in each response handler whether the rows replace the list (page 1) or are appended,
     * and which XRecyclerView indicator to stop.
     */
    private boolean isLoadMore = false;
    /**
     * One-based page last requested; loadMoreFailed steps it back after a failed getgrouplist
     * load-more.
     */
    private int pagenum = 1;
    private  List<GroupModle.DataBeanX.DataBean> GroupList =new ArrayList<>();
    private List<Fragment> list;
    /**
     * Most recent response from either endpoint; its last_page bounds onLoadMore.
     */
    private GroupModle GM;
    /**
     * Set on first view creation so other code can call doReLoad on this instance.
     */
    public  static GroupActivity groupActivity;
    private FramegentAdapter fragemtAdapter;
    @ViewInject(R.id.xr_group)
    private XRecyclerView xr_group;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs once per fragment instance; later calls return the cached view.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            mActivity = getActivity();
            mGson = new Gson();
            AppUtil.fullScreen(mActivity);
            AppUtil.setNativeLightStatusBar(mActivity, true);
            // The request completes asynchronously, so initview, which runs right after, has
            // created groupAdapter before the response handler uses it.
            getgrouplist(pagenum+"");
            groupActivity=this;
            initview();
        }
        return view;
    }

    private void initview() {
        list=new ArrayList<>();
        groupAdapter = new GroupAdapter(mActivity, GroupList, this);
        xr_group.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_group.setAdapter(groupAdapter);
        xr_group.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_group.setLimitNumberToCallLoadMore(1);
        // Pull-to-refresh is off, so page-1 reloads come from doReLoad or the tab clicks.
        xr_group.setPullRefreshEnabled(false);
        xr_group.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isLoadMore=false;
                pagenum=1;
                getgrouplist(pagenum+"");
            }

            @Override
            public void onLoadMore() {
                // With last_page 4, pagenum 1 becomes 2 and page "2" is requested. At pagenum 4
                // only the footer is stopped.
                if (pagenum < GM.getData().getLast_page()) {
                    isLoadMore = true;
                    pagenum++;
                    getgrouplist(pagenum + "");
                } else {
                    xr_group.loadMoreComplete();
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Both tabs reset paging to page 1, so their response replaces the rows rather than appending
     * to the other tab's list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_group_recommend:

                setbg(0);
                isLoadMore=false;
                pagenum=1;
                getgrouplist(pagenum+"");
                break;
            case R.id.rl_browse_group:
                setbg(1);
                isLoadMore=false;
                pagenum=1;
                GetGroupSee(pagenum+"");
                break;
        }
    }

    @Override
    public void OnLongItem(View v, int x, int y, int position) {

    }
    /**
     * Unlike a tab switch it does not clear the rows itself; the page-1 response clears them when
     * it arrives.
     */
    public void doReLoad() {
        LOG.E("reload load");
        pagenum = 1;
        isLoadMore = false;
        getgrouplist(pagenum + "");
    }
    /**
     * Posts the stored cus_id, the page number and a page size of 10. A status of 200 is parsed
     * into GM, and its inner data list is merged into GroupList.
     */
    private void getgrouplist(String page) {
        RequestParams params = new RequestParams("https://test.app.example/group/getGroupListByRecommend");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("pagenum", page);
        params.addBodyParameter("pagesize", "10");
        System.out.println(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetRecommend" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // A non-200 status toasts the server's msg and rolls back a pending load-more
                    // page.
                    if (object.getInt("status") != 200) {
                        AppUtil.myToast(object.getString("msg"));
                        loadMoreFailed();
                    } else {
                        GM = mGson.fromJson(result, new TypeToken<GroupModle>() {
                        }.getType());
                        if (!isLoadMore) {
                            GroupList.clear();
                            xr_group.refreshComplete();
                        } else {
                            xr_group.loadMoreComplete();
                        }
                        // For page 1 this follows the clear; for a later page it appends, so page
                        // 2 takes 10 rows to 20.
                        GroupList.addAll(GM.getData().getData());
                        groupAdapter.Updata(GroupList);
                        isDoResume = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetRecommend列表" + ex.getMessage());
                // A failed load-more is rolled back so the next scroll asks for the same page
                // again.
                loadMoreFailed();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("GetRecommend结束了");
            }
        });
    }
    private boolean isDoResume = false;

    /**
     * 加载更多失败：页码退回，下次加载更多重新请求这一页
     */
    private void loadMoreFailed() {
        // Only load-more requests change pagenum: a failed page 3 goes back to 2, while a failed
        // page-1 request leaves it at 1.
        if (isLoadMore) {
            pagenum--;
            xr_group.loadMoreComplete();
        }
    }

    /**
     * Same parameters and parsing as getgrouplist, but against the other list endpoint. On a
     * non-200 status or an error it does not call loadMoreFailed, so pagenum is left unchanged.
     */
    private void GetGroupSee(String page) {
        RequestParams params = new RequestParams("https://test.app.example/group/getGroupMySeeList");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("pagenum", page);
        params.addBodyParameter("pagesize", "10");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetGroupSee" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") != 200) {
                        AppUtil.myToast(object.getString("msg"));
                    } else {
                        // Overwrites GM, so after this tab loads, onLoadMore compares pagenum
                        // against this response's last_page.
                        GM = mGson.fromJson(result, new TypeToken<GroupModle>() {
                        }.getType());
                        if (!isLoadMore) {
                            GroupList.clear();
                            xr_group.refreshComplete();
                        } else {
                            xr_group.loadMoreComplete();
                        }
                        GroupList.addAll(GM.getData().getData());
                        groupAdapter.Updata(GroupList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetGroupSee列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("GetGroupSee结束了");
            }
        });
    }
    private void setbg(int i) {

    }
}

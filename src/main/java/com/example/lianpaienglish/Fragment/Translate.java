/*
 * Shows the user's collected items of type 1 as a paged list in an XRecyclerView. onCreateView
 * injects the layout once and wires the list; doRefresh, onRefresh, onLoadMore and a drag at the
 * end of the list then call GetAllCollectList with a page number. Each request posts cus_id, type,
 * pagenum and a page size of 50. A reply with status 200 is parsed with Gson into ACLM and cached
 * per page and user; it replaces the list when it is a first page and is appended when it is a
 * next page. onFinished clears isLoading, and if no reply has been parsed it falls back to the
 * cached reply for that page.
 */
package com.example.lianpaienglish.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Adapter.TranslateAdapter;
import com.example.lianpaienglish.Modle.AllCollectListModle;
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

/*
 * 翻译收藏
 * */
@ContentView(R.layout.translate)
public class Translate extends Fragment {

    @ViewInject(R.id.xr_translate)
    private XRecyclerView xr_translate;
    /**
     * Chooses how a reply is used: when true it is appended and loadMoreComplete ends the footer,
     * and when false it replaces the list and refreshComplete runs; a failed next page also uses
     * it to step pagenum back.
     */
    private boolean isLoadMore = false;//判断是否在加载更多
    /** True while a page request is on its way; no next page is asked for meanwhile. */
    private boolean isLoading = false;
    /**
     * Page number sent as "pagenum"; starts at 1 and only grows while it is below the last_page
     * the server reported. A next page that fails steps it back, so that page is asked for again.
     */
    private int pagenum = 1;//刷新的页数
    /**
     * Last parsed reply, null until a first page parses or is read from the cache; its last_page
     * caps the load-more and drag checks.
     */
    private AllCollectListModle ACLM;
    /**
     * Handed to the adapter at construction and changed only in place (clear, addAll), so the
     * adapter and the fragment always see the same list.
     */
    private List<AllCollectListModle.DataBeanX.DataBean> translateList = new ArrayList<>();
    private TranslateAdapter translateAdapter;
    /**
     * Set to this in onCreateView, so it points at the most recent instance whose view was
     * created.
     */
    public static Translate translate;//Fragment单例模式
    private Activity mActivity;
    private Gson mGson;
    ProgressDialog dia = null;
    private View view;
    private boolean isResume = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call injects and sets up the list; later calls return the kept view, so
        // the decoration and listeners are not added a second time.
        if (view == null) {
            view = x.view().inject(this, inflater, container);//xUtils注解Fragment
            mActivity = getActivity();
            mGson = new Gson();
            translate = this;
            dia = new ProgressDialog(mActivity);
            initivew();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks for page 1 again with isLoadMore false, so a successful reply clears the list before
     * adding; once a reply has loaded, pagenum is reset and the list emptied first.
     */
    public void doRefresh() {
        LOG.E("加载 - 准备 - 待翻译");
        if (ACLM != null && ACLM.getData() != null) {
            isLoadMore = false;
            pagenum = 1;
            translateList.clear();
        }
        isLoadMore = false;
        GetAllCollectList("" + pagenum);
    }

    /**
     * Pull-to-refresh is off, so onRefresh is not triggered by a gesture; new pages come from
     * onLoadMore or from a drag at the end of the list.
     */
    private void initivew() {
        // The adapter gets the same list object that GetAllCollectList later clears and fills
        // before calling Updata.
        translateAdapter = new TranslateAdapter(mActivity, translateList);
        xr_translate.setLayoutManager(new LinearLayoutManager(mActivity));
        // Puts a gap of 1 dp, converted to pixels, between rows.
        xr_translate.addItemDecoration(new SpaceItemDecoration(0, 0, 0, AppUtil.dp2px(1)));
        xr_translate.setAdapter(translateAdapter);
        xr_translate.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_translate.setLimitNumberToCallLoadMore(1);
        xr_translate.setPullRefreshEnabled(false);
        xr_translate.setLoadingListener(new XRecyclerView.LoadingListener() {
            // Resets to page 1 without clearing here; the list is cleared in onSuccess because
            // isLoadMore is false.
            @Override
            public void onRefresh() {
                isLoadMore = false;
                pagenum = 1;
                GetAllCollectList("" + pagenum);
            }

            @Override
            public void onLoadMore() {
                // Nothing more loads before a first page has loaded or while a request is on its way.
                if (ACLM != null && !isLoading && pagenum < ACLM.getData().getLast_page()) {
                    isLoadMore = true;
                    // With last_page 3, successive calls ask for page 2 and then 3; at 3 the check
                    // fails and loadMoreComplete only ends the footer.
                    pagenum++;
                    GetAllCollectList("" + pagenum);
                } else xr_translate.loadMoreComplete();

            }
        });
        xr_translate.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LOG.E("newState = " + newState);
                // A drag that starts at the end of the list while pages remain, and no request is on
                // its way, asks for the next page of 50.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // 拖动时若还有下一页则加载
                    if (ACLM != null && !isLoading
                            && AppUtil.isAtEnd(recyclerView)) {
                        LOG.E("jinlaile_huadong");
                        if (pagenum < ACLM.getData().getLast_page()) {
                            LOG.E("jiazai");
                            isLoadMore = true;
                            pagenum++;
                            GetAllCollectList("" + pagenum);
                        } else {
                            LOG.E("bujiazai");
                            xr_translate.loadMoreComplete();
                        }
                    }
                }

            }
        });
    }

    private int total = 0;

    /**
     * The page string is both sent as pagenum and used in the cache key, so each page of each user
     * is cached on its own.
     */
    private void GetAllCollectList(final String page) {
        RequestParams params = new RequestParams("https://test.app-server.example/collect/getAllCollectList");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("type", "1");
        params.addBodyParameter("pagenum", page);
        params.addBodyParameter("pagesize", "50");
        // Blocks further page requests until onFinished clears it.
        isLoading = true;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("type=1 " + result);

                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    // A non-200 status shows the server message and steps a next page's number back;
                    // ACLM stays as it was and onFinished decides what else happens.
                    if (status != 200) {
                        if (isLoadMore) pagenum--;
                        AppUtil.myToast(object.getString("msg"));
                    } else {
                        ACLM = mGson.fromJson(result, new TypeToken<AllCollectListModle>() {
                        }.getType());
                        // Keeps the raw reply under a key made from page and cus_id, which
                        // onFinished reads back when nothing has been parsed.
                        SharedPreferencesUtils.put("translate_result" + page + "id=" + (String) SharedPreferencesUtils.get("cus_id", ""), result);
                        total = ACLM.getData().getTotal();
                        // A first page replaces the list instead of adding to it.
                        if (!isLoadMore) {
                            translateList.clear();
                            xr_translate.refreshComplete();//停止下拉刷新
                        } else {
                            xr_translate.loadMoreComplete();//停止加载更多
                        }
                        translateList.addAll(ACLM.getData().getData());
                        translateAdapter.Updata(translateList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Example: if page 3 fails, pagenum drops back to 2, so the next load-more asks
                // for page 3 again.
                if (isLoadMore) pagenum--;
                AppUtil.myToast("网络未连接，更新失败！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Cleared after every outcome, so the next load-more or drag can start a request.
                isLoading = false;
                // Only before any reply has parsed: the cached reply for this page and user, if
                // one was stored, is shown instead.
                if (ACLM == null || ACLM.getData() == null) {
                    // 无有效数据时使用本地缓存的结果
                    String tag_result = (String) SharedPreferencesUtils.get("translate_result" + page + "id=" + (String) SharedPreferencesUtils.get("cus_id", ""), "");
                    if (!tag_result.equals("")) {
                        ACLM = mGson.fromJson(tag_result, new TypeToken<AllCollectListModle>() {
                        }.getType());
                        total = ACLM.getData().getTotal();
                        if (!isLoadMore) {
                            translateList.clear();
                            xr_translate.refreshComplete();//停止下拉刷新
                        } else {
                            xr_translate.loadMoreComplete();//停止加载更多
                        }
                        translateList.addAll(ACLM.getData().getData());
                        translateAdapter.Updata(translateList);
                    }
                } else {
                    // When data already exists this only stops the spinner, which matters after a
                    // non-200 status or an error, where onSuccess stopped nothing.
                    if (!isLoadMore) {
                        xr_translate.refreshComplete();//停止下拉刷新
                    } else {
                        xr_translate.loadMoreComplete();//停止加载更多
                    }
                }

            }
        });
    }
}

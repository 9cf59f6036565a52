/*
 * Lets the user look up chat groups by typed text and page through the matches. Typing shows a row
 * that echoes the text and resets any earlier results. Tapping that row, or the keyboard's search
 * key, posts the text to the backend, 15 results per page. Each page is parsed with Gson, and its
 * groups are appended to GroupList, which the adapter shows. Scrolling to the end asks for the
 * next page while pagenum is below the last page the server reported. A failed load-more request
 * steps pagenum back so that the same page is asked for again.
 */
package com.example.lianpaienglish.Activity.Group;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.lianpaienglish.Adapter.GroupSearchAdapter;
import com.example.lianpaienglish.Modle.QueryGroupModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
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

@ContentView(R.layout.search_group_activity)
public class SearchGroupActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.rl_search_group_back)
    private RelativeLayout rl_search_group_back;
    @ViewInject(R.id.tv_search_group_cancel)
    private TextView tv_search_group_cancel;
    @ViewInject(R.id.rl_search_group)
    private RelativeLayout rl_search_group;

    @ViewInject(R.id.ed_search_group)
    private EditText ed_search_group;
    @ViewInject(R.id.tv_search_group)
    private TextView tv_search_group;
    @ViewInject(R.id.xr_join_group)
    private XRecyclerView xr_join_group;

    /**
     * Lets typed text be copied into the suggestion row; it starts true and the cancel button sets
     * it true again.
     */
    private boolean is_search = true;
    /**
     * Set true by a successful response and cleared by every text change, which runs before
     * afterTextChanged reads it.
     */
    private boolean search_result = false;

    private Activity mActivity;
    private GroupSearchAdapter groupAdapter;
    private boolean isLoadMore = false;
    /**
     * The 1-based page to request: set back to 1 by a new search or an edit, raised by load-more
     * and lowered by loadMoreFailed.
     */
    private int pagenum = 1;
    /**
     * The last parsed response; onLoadMore reads last_page from it to decide whether another page
     * exists.
     */
    private QueryGroupModle QGM;
    private Gson mGson;
    /**
     * Backs the adapter: emptied on each edit and whenever page 1 arrives, and added to as later
     * pages arrive.
     */
    private List<QueryGroupModle.SearchGroupDetail> GroupList = new ArrayList<>();
    private String group_id = "";
    /**
     * Read from the field when the search row is tapped; later pages send this saved value.
     */
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initview, which uses the injected views.
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        initview();
    }

    private void initview() {
        rl_search_group_back.setOnClickListener(this);
        tv_search_group_cancel.setOnClickListener(this);
        rl_search_group.setOnClickListener(this);
        groupAdapter = new GroupSearchAdapter(mActivity,GroupList);
        xr_join_group.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_join_group.setAdapter(groupAdapter);
        xr_join_group.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_join_group.setLimitNumberToCallLoadMore(1);
        // Pull-to-refresh is off, so the only paging gesture is load-more at the bottom.
        xr_join_group.setPullRefreshEnabled(false);
        xr_join_group.setLoadingMoreEnabled(true);
        xr_join_group.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // With last_page 3, pagenum 2 becomes 3 and is fetched; at 3 the spinner is just
                // stopped and no request is sent.
                if (pagenum < QGM.getData().getLast_page()) {
                    pagenum ++;
                    QueryGroup();
                } else {
                    xr_join_group.loadMoreComplete();
                }
            }
        });

        ed_search_group.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId==EditorInfo.IME_ACTION_SEARCH) {
                    // The search key acts like tapping the suggestion row, which sends the query.
                    rl_search_group.performClick();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    //隐藏
                    imm.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // Returning true consumes the search action so the editor does not handle it
                    // again.
                    return true;
                }
                return false;
            }
        });

        ed_search_group.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit starts a new search: back to page 1, results emptied and hidden until
                // the next query returns.
                rl_search_group.setVisibility(View.VISIBLE);
                pagenum = 1;
                GroupList.clear();
                search_result = false;
                xr_join_group.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && is_search && !search_result) {
                    tv_search_group.setText(s.toString());
                    rl_search_group.setVisibility(View.VISIBLE);
                } else if (s.length() == 0) {
                    search_result = false;
                    rl_search_group.setVisibility(View.GONE);
                }
                // The button reads 取消 (cancel) while there is text and 搜索 (search) when empty; a
                // click clears the field either way.
                if (s.length() > 0) {
                    tv_search_group_cancel.setText("取消");
                } else {
                    tv_search_group_cancel.setText("搜索");
                }
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands the current list to the adapter again each time the screen returns.
        groupAdapter.Updata(GroupList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search_group_back:
                finish();
                break;
            case R.id.rl_search_group:
                // A fresh search always starts from page 1 using the text in the field right now.
                pagenum = 1;
                query = ed_search_group.getText().toString();
                QueryGroup();
                break;
            case R.id.tv_search_group_cancel:
                is_search = true;
                // Clearing the field fires the TextWatcher, which resets paging and hides the row
                // and the list.
                ed_search_group.setText("");
                break;
        }
    }

    /**
     * 搜索群聊
     */
    private void QueryGroup(){
        // cus_id comes from SharedPreferences, or an empty string if none is stored; the page size
        // is fixed at 15.
        RequestParams params = new RequestParams("https://test.backend.example/tencent/group/queryGroup");
        params.addBodyParameter("cus_id",(String) SharedPreferencesUtils.get("cus_id",""));
        params.addBodyParameter("query",query);
        params.addBodyParameter("pagenum",pagenum + "");
        params.addBodyParameter("pagesize","15");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("QueryUserInfoById"+result);
                try {
                    JSONObject jsonObject  = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // A non-200 status shows the server's msg and steps a load-more page back.
                    if (status!=200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                        loadMoreFailed();
                        return;
                    } else {
                        QGM = mGson.fromJson(result, new TypeToken<QueryGroupModle>(){}.getType());
                        search_result = true;
                        // Page 1 replaces the list. If it is empty, a toast appears and the method
                        // returns, so the list stays hidden.
                        if (pagenum == 1) {
                            GroupList.clear();
                            if (QGM.getData().getData() == null || QGM.getData().getData().size() == 0) {
                                AppUtil.myToast("找不到相关群聊");
                                return;
                            }
                        }
                        // Later pages are appended to the rows already shown, and the load-more
                        // spinner is stopped.
                        xr_join_group.setVisibility(View.VISIBLE);
                        GroupList.addAll(QGM.getData().getData());
                        xr_join_group.loadMoreComplete();
                        groupAdapter.Updata(GroupList);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged; no page rollback happens here.
                    group_id = "";
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("QueryUserInfoById列表"+ex.getMessage());
                // Network failures roll back the page just like a non-200 status.
                loadMoreFailed();
                group_id = "";
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("QueryUserInfoById结束了");
            }
        });
    }

    /**
     * 加载更多失败：页码退回，下次加载更多重新请求这一页
     */
    private void loadMoreFailed() {
        // Page 1 is never rolled back. A failed page 3 sets pagenum to 2, so the next onLoadMore
        // asks for 3 again.
        if (pagenum > 1) {
            pagenum--;
            xr_join_group.loadMoreComplete();
        }
    }

    // 点击空白收起键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs only on ACTION_DOWN. The event is still passed to super, so taps still
        // reach their views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            AppUtil.hideKeyboard(ev, view, mActivity);// 调用方法判断是否需要隐藏键盘
        }
        return super.dispatchTouchEvent(ev);
    }

}

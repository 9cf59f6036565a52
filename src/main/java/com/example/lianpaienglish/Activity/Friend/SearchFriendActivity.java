/*
 * Lets the user search for other users by text and page through the results. Each edit resets
 * paging and shows a tappable search row that carries the typed text. Tapping that row, or
 * pressing the keyboard's search key, copies the text into query and calls QueryUser for page 1.
 * QueryUser posts query, pagenum and the stored cus_id, keeps the parsed response in QUM and
 * appends its users to searchList, which the adapter displays. Scrolling to the end calls
 * onLoadMore, which reads the last page from QUM and requests the next page until that page is
 * reached.
 */
package com.example.lianpaienglish.Activity.Friend;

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

import com.example.lianpaienglish.Adapter.SearchFriendsAdapter;
import com.example.lianpaienglish.Modle.QueryUserModle;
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

@ContentView(R.layout.search_friend_activity)
public class SearchFriendActivity extends Activity implements View.OnClickListener, SearchFriendsAdapter.MyClickListener {

    private Activity mActivity;
    @ViewInject(R.id.rl_search_friend_back)
    private RelativeLayout rl_search_friend_back;
    @ViewInject(R.id.tv_search_friend_cancel)
    private TextView tv_search_friend_cancel;
    @ViewInject(R.id.xr_join_group)
    private XRecyclerView xr_join_group;
    private Gson mGson;
    private QueryUserModle QUM;
    /**
     * 1-based page number sent with each request. It is reset to 1 on every edit and new search,
     * raised by onLoadMore, and lowered again if that request fails.
     */
    private int pagenum;
    private boolean is_search = true;
    /**
     * Set true once a response with status 200 arrives; every text edit sets it back to false in
     * onTextChanged.
     */
    private boolean search_result = false;
    private SearchFriendsAdapter searchFriendsAdapter;
    @ViewInject(R.id.ed_search_friend)
    private EditText ed_search_friend;
    @ViewInject(R.id.tv_search_friend)
    private TextView tv_search_friend;
    @ViewInject(R.id.rl_search_friend)
    private RelativeLayout rl_search_friend;
    /**
     * Text of the last submitted search, read by QueryUser. Load-more requests keep using it even
     * if the box is edited, until the search row is tapped again.
     */
    private String query = "";
    /**
     * The same list object is handed to the adapter, so QueryUser appends to it and then passes it
     * back through Updata.
     */
    private List<QueryUserModle.PersonSearch> searchList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the ContentView layout and fills the ViewInject fields, which stay null until
        // this runs, so it must come before initview.
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        initview();
    }

    private void initview() {
        rl_search_friend_back.setOnClickListener(this);
        tv_search_friend_cancel.setOnClickListener(this);
        rl_search_friend.setOnClickListener(this);
        ed_search_friend.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean is = false;
                //判断是否是搜索键
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    // Reuses the search row's click handler so the keyboard key and a tap run the
                    // same query. Returning true consumes the action.
                    rl_search_friend.performClick();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    is = true;
                }
                return is;
            }
        });
        ed_search_friend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit discards the previous results and paging: the list is cleared and
                // hidden, so the next tap starts again from page 1.
                rl_search_friend.setVisibility(View.VISIBLE);
                pagenum = 1;
                searchList.clear();
                search_result = false;
                xr_join_group.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // onTextChanged has already reset search_result, so for non-empty text the row
                // shows the current text as the tap target. Emptying the box hides the row.
                if (s.length() > 0 && is_search && !search_result) {
                    tv_search_friend.setText(s.toString());
                    rl_search_friend.setVisibility(View.VISIBLE);
                } else if (s.length() == 0) {
                    search_result = false;
                    rl_search_friend.setVisibility(View.GONE);
                }
                // The right-hand label switches between two texts depending on whether the box
                // holds any text.
                if (s.length() > 0) {
                    tv_search_friend_cancel.setText("取消");
                } else {
                    tv_search_friend_cancel.setText("搜索");
                }
            }
        });
        searchFriendsAdapter = new SearchFriendsAdapter(mActivity, searchList, this);
        xr_join_group.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_join_group.setAdapter(searchFriendsAdapter);
        xr_join_group.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        // Sets how near the end the last visible item must be before onLoadMore fires.
        // Pull-to-refresh is off, so onRefresh below stays empty.
        xr_join_group.setLimitNumberToCallLoadMore(1);
        xr_join_group.setPullRefreshEnabled(false);
        xr_join_group.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // QUM holds the most recent response, so its last page bounds paging. For example,
                // with last_page 3 and pagenum 3 no request is sent and the footer is just closed.
                if (pagenum < QUM.getData().getLast_page()) {
                    pagenum = pagenum + 1;
                    QueryUser();
                } else {
                    xr_join_group.loadMoreComplete();
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_search_friend_back:
                finish();
                break;
            case R.id.tv_search_friend_cancel:
                is_search = true;
                // Clearing the text fires the TextWatcher, which resets paging, empties searchList
                // and hides both the list and the search row. query is then read from the
                // now-empty box.
                ed_search_friend.setText("");
                query = ed_search_friend.getText().toString();
                pagenum = 1;
                xr_join_group.setVisibility(View.GONE);
                break;
            case R.id.rl_search_friend:
                // A new search always starts at page 1. QueryUser clears searchList when the
                // page-1 response arrives.
                query = ed_search_friend.getText().toString();
                pagenum = 1;
                QueryUser();
                break;
        }
    }

    private void QueryUser() {
        RequestParams params = new RequestParams("https://api.example/user/queryUser");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("query", query);
        params.addBodyParameter("pagenum", pagenum + "");
        params.addBodyParameter("pagesize", "10");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("QueryUserInfoById" + result);
                try {
                    JSONObject oj = new JSONObject(result);
                    if (oj.getInt("status") == 200) {
                        QUM = mGson.fromJson(result, new TypeToken<QueryUserModle>() {
                        }.getType());
                        search_result = true;
                        // Page 1 replaces earlier results. An empty first page shows a toast and
                        // returns before the row is hidden, so the list stays hidden and the
                        // search row stays visible.
                        if (pagenum == 1) {
                            searchList.clear();
                            if (QUM.getData().getData() == null || QUM.getData().getData().size() == 0) {
                                AppUtil.myToast("没有找到该用户");
                                return;
                            }
                        }
                        rl_search_friend.setVisibility(View.GONE);
                        xr_join_group.setVisibility(View.VISIBLE);
                        xr_join_group.refreshComplete();
                        // Later pages are appended, so searchList grows by each returned page (10
                        // users are requested per page) before being pushed to the adapter.
                        searchList.addAll(QUM.getData().getData());
                        searchFriendsAdapter.Updata(searchList);
                    } else {
                        AppUtil.myToast(oj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("QueryUserInfoById列表" + ex.getMessage());
                // Steps back one page so the next onLoadMore asks for the same page again. For
                // example, a failed page 3 leaves pagenum at 2, and the retry raises it back to 3.
                // Page 1 is never lowered.
                if (pagenum > 1) pagenum--;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the load-more footer is closed whatever the
                // outcome.
                xr_join_group.loadMoreComplete();
                LOG.E("QueryUserInfoById结束了");
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is passed to hideKeyboard. The event is still dispatched normally, so
        // taps reach their views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            AppUtil.hideKeyboard(ev, getCurrentFocus(), mActivity);// 点空白隐藏软键盘
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Long-press callback required by SearchFriendsAdapter.MyClickListener; it does nothing here.
     */
    @Override
    public void OnLongItem(View view, int i, int i1, int i2) {

    }
}

/*
 * Fetches pages of question entries, ten per request, from a remote endpoint and lists them in an
 * XRecyclerView backed by ProblemAdapter. onCreate requests page 1, and pull-to-refresh resets to
 * page 1. Load-more advances pagenum while it is below the last_page reported by the most recent
 * response. isLoadMore tells the shared callback whether to replace or append to problemlist and
 * which loading indicator to stop.
 */
package com.example.lianpaienglish.Activity.My;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.lianpaienglish.Adapter.ProblemAdapter;
import com.example.lianpaienglish.Modle.QuestionModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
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

@ContentView(R.layout.common_problem_activity)
public class CommonProblemActivity extends Activity implements View.OnClickListener {
    @ViewInject(R.id.ll_problem_back)
    private LinearLayout ll_problem_back;

    @ViewInject(R.id.xr_problem)
    private XRecyclerView xr_problem;




    private Activity mActivity;
    private ProblemAdapter problemAdapter;
    private QuestionModle QM;

    private Gson mGson;
    /**
     * Set by the loading listener before each GetQuestion call and read back in its callbacks. It
     * decides between replacing and appending, and which completion call to make.
     */
    private boolean isLoadMore=false;
    /**
     * The page last requested, starting at 1. It is stepped back on a failed load-more so that
     * page can be retried.
     */
    private int pagenum=1;

    /**
     * Passed to ProblemAdapter at construction and again through Updata after each page. It is
     * cleared and refilled in place rather than replaced.
     */
    private List<QuestionModle.DataBeanX.DataBean> problemlist = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);
        // Called before initview, but the response arrives asynchronously on the main thread, so
        // the adapter and listener exist by the time the callback runs.
        GetQuestion(""+pagenum);
        initview();
    }


    private void initview() {
        ll_problem_back.setOnClickListener(this);

        problemAdapter=new ProblemAdapter(mActivity,problemlist);
        xr_problem.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_problem.setAdapter(problemAdapter);
        xr_problem.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_problem.setLimitNumberToCallLoadMore(1);
        xr_problem.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isLoadMore = false;
                pagenum = 1;
           GetQuestion(""+ pagenum);
            }

            @Override
            public void onLoadMore() {
                // QM holds the most recently parsed page. For example, with last_page 3, load-more
                // requests pages 2 and 3, and the next load-more on page 3 only stops the spinner.
                if (pagenum < QM.getData().getLast_page()) {
                    isLoadMore = true;
                    pagenum++;
                    GetQuestion(""+ pagenum);

                } else {
                    xr_problem.loadMoreComplete();
                }
            }

        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_problem_back://返回
                finish();
                break;

            default:
                break;
        }
    }



    private void GetQuestion(String page) {
        RequestParams params=new RequestParams("https://test.api-host.example/getQuestion");
        params.addBodyParameter("pagenum",page);
        // The page size is fixed at 10. The page number arrives already converted to a string by
        // the caller.
        params.addBodyParameter("pagesize","10");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetQuestion"+result);
try {
    JSONObject object = new JSONObject(result);
    if (object.getInt("status") != 200) {
        AppUtil.myToast(object.getString("msg"));
    } else {
        QM = mGson.fromJson(result, new TypeToken<QuestionModle>() {}.getType());
        // A refresh clears the list before adding the page. A load-more appends the new page after
        // the existing items.
        if (!isLoadMore){
            problemlist.clear();
            xr_problem.refreshComplete();
        }else {
            xr_problem.loadMoreComplete();
        }
        problemlist.addAll(QM.getData().getData());
        // The adapter is told about the whole list after every successful page, not just the new
        // items.
        problemAdapter.Updata(problemlist);

    }
}catch (JSONException e){
    e.printStackTrace();
}
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {LOG.E("GetQuestion列表"+ex.getMessage());
                // On a failed load-more, pagenum is stepped back so the next load-more asks for
                // the same page. For example, a failed page 3 leaves pagenum at 2. A failed
                // refresh only stops the refresh indicator.
                if (!isLoadMore){
                    xr_problem.refreshComplete();
                }else {
                    pagenum--;
                    xr_problem.loadMoreComplete();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {


            }

            @Override
            public void onFinished() {LOG.E("GetQuestion结束了");

            }
        });
    }
}

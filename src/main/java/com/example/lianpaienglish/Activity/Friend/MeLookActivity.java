/*
 * Runs a statistics screen as a fragment. It fetches a total count and today's count, shows a
 * paged list of records from the see-list endpoint, and lets the user delete one record or all of
 * them. onCreateView, onResume, doRef, pull-to-refresh and a successful delete each reset pagenum
 * to 1 and isLoadMore to false before calling MySeeByDay. MySeeByDay replaces or extends
 * melooklist and rebuilds the adapter. MLM keeps the latest parsed response so load-more can
 * compare pagenum with its last page. Both delete dialogs end in changeSeeStatus, which reloads
 * the counts and the list on success.
 */
package com.example.lianpaienglish.Activity.Friend;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.lianpaienglish.Adapter.MeLookAdapter;
import com.example.lianpaienglish.Modle.MeLookModle;
import com.example.lianpaienglish.Modle.MeLookNumberModle;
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
 统计页面
*/
@ContentView(R.layout.me_look_activity)
public class MeLookActivity extends Fragment implements View.OnClickListener,MeLookAdapter.MeLookLinear{
    /**
     * Shared by the clear-all dialog and the long-press dialog. Each one assigns a new instance
     * here, and its buttons dismiss whichever instance is current.
     */
    private AlertDialog dialog;
    private PopupWindow mPopupWindow;
    /**
     * Points at the most recently created instance. It is set in onCreateView and passed as the
     * long-press listener whenever MySeeByDay rebuilds the adapter.
     */
    public static MeLookActivity meLookActivity;

    private Gson mGson;

    @ViewInject(R.id.ll_me_look_back)
    private LinearLayout ll_me_look_back;
    private Activity mActivity;

    @ViewInject(R.id.tv_today_me_look_number)
    private TextView tv_today_me_look_number;

    @ViewInject(R.id.tv_all_me_look_number)
    private TextView tv_all_me_look_number;

    @ViewInject(R.id.activity_clear)
    private Button activity_clear;

    @ViewInject(R.id.xr_me_look)
    private XRecyclerView xr_me_look;

    private View view;

    private MeLookAdapter MelookAdapter;

    /**
     * Backing list that the adapter reads. A first-page response clears it, and a load-more
     * response appends to it.
     */
    private List<MeLookModle.DataBeanX.DataBean> melooklist = new ArrayList<MeLookModle.DataBeanX.DataBean>();

    /**
     * Latest parsed list response, null until the first successful MySeeByDay. onLoadMore reads
     * its last_page.
     */
    private MeLookModle MLM;

    private MeLookNumberModle MLNM;

    /**
     * Decides whether a list response replaces or extends melooklist, and which XRecyclerView
     * completion call ends the spinner.
     */
    private boolean isLoadMore = false;

    /**
     * One-based page index, sent as a string in the pagenum body parameter.
     */
    private int pagenum = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again on later calls, so injection, listener
        // setup and the first requests happen once per fragment instance.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            mActivity = getActivity();
            mGson = new Gson();
            AppUtil.fullScreen(mActivity);
            AppUtil.setNativeLightStatusBar(mActivity,true);
            meLookActivity=this;
            // Loads the counts first. Its onFinished then requests the list page, so the list is
            // loaded here without a direct MySeeByDay call.
            MySeeAll();
            initview();
        }
        return view;
    }

    /**
     * Same reset as onRefresh, but it also reloads the counts, whose onFinished requests the list
     * page a second time.
     */
    public void doRef(){
        isLoadMore=false;
        pagenum=1;
        MySeeByDay(pagenum+"");
        MySeeAll();
    }

    private void initview() {
        ll_me_look_back.setOnClickListener(this);
        // Passing this as the third argument makes OnLongItem receive long presses on rows.
        MelookAdapter = new MeLookAdapter(mActivity,melooklist,this);
        xr_me_look.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_me_look.addItemDecoration(new SpaceItemDecoration(0,0,0,AppUtil.dp2px(1)));
        xr_me_look.setAdapter(MelookAdapter);
        xr_me_look.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_me_look.setLimitNumberToCallLoadMore(1);
        xr_me_look.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isLoadMore=false;
                pagenum=1;
                MySeeByDay(pagenum+"");
            }

            @Override
            public void onLoadMore() {
                // last_page comes from the most recent list response. For example, with last_page
                // 3 and pagenum 3, no request is sent and only the load-more spinner is stopped.
                if (pagenum <MLM.getData().getLast_page()){
                    isLoadMore=true;
                    pagenum++;
                    MySeeByDay(pagenum+"");
                }else {
                    xr_me_look.loadMoreComplete();
                }
            }
        });

        activity_clear.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the fragment returns to the foreground. It resets to page 1 and reloads
        // the list and the counts, and MySeeAll's onFinished then requests page pagenum once more.
        isLoadMore=false;
        pagenum=1;
        MySeeByDay(pagenum+"");
        MySeeAll();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_clear:
                showDeleteDialog();
                break;
        }
    }

    /**
     * 清除所有记录
     */
    private void showDeleteDialog() {
        // Builds a confirmation dialog from a shared tips layout with a transparent window
        // background, so only the layout's own drawing shows. Confirming sends op_id "0", which
        // changeSeeStatus treats as clearing every record.
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(dialogView).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_blacklist_name = dialogView.findViewById(R.id.tv_blacklist_name);
        TextView tv_cancel = dialogView.findViewById(R.id.tv_blacklist_cancel);
        TextView tv_sure = dialogView.findViewById(R.id.tv_blacklist_sure);
        tv_blacklist_name.setText("是否删除所有记录？");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                changeSeeStatus("0");
            }
        });
        dialog.show();

    }





    /**
     * 获取浏览总数以及今日浏览人数
     */
    private void MySeeAll() {
        String url = "https://api.service.example/user/getSeeSum";
        RequestParams params = new RequestParams(url);
        // cus_id is read from shared preferences, with an empty string when it was never stored.
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("MySeeByDay"+result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    int Code = jsonObject.getInt("status");
                    // A non-200 status shows the server's msg as a toast and leaves both counters
                    // unchanged.
                    if (Code != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        // Today's counter first shows the msg text. It is overwritten below only
                        // when data contains see_today.
                        tv_today_me_look_number.setText(""+ jsonObject.getString("msg"));
                        // getString returns the nested object's JSON text, which is parsed again
                        // into its own object.
                        JSONObject data=new JSONObject(jsonObject.getString("data"));
                        // Each counter changes only when its key is present; otherwise it keeps
                        // its previous text.
                        if (data.has("see_sum")){
                            tv_all_me_look_number.setText(""+data.getInt("see_sum"));
                        }
                        if (data.has("see_today")){
                            tv_today_me_look_number.setText(""+data.getInt("see_today"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("MySeeByDay列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("MySeeByDay结束了");
                // onFinished runs once the request ends, whether it succeeded or failed, so every
                // MySeeAll call is followed by a list request for the current pagenum.
                MySeeByDay(pagenum+"");
            }
        });
    }






    /**
     * 获取所有浏览列表
     *
     */
    private void MySeeByDay(String page) {
        String url = "https://api.service.example/user/getBroserMyseeList";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("pagenum", page);
        // Requests up to 9999 rows in one page, so a second page exists only when the server
        // reports more than one page.
        params.addBodyParameter("pagesize","9999");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("MySeeByDay"+result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    int Code = jsonObject.getInt("status");
                    if (Code != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        MLM = mGson.fromJson(result, new TypeToken<MeLookModle>() {}.getType());
                        // On a refresh or first-page load, the old rows are dropped and the
                        // pull-to-refresh spinner is ended; on a load-more, the new rows are kept
                        // after the existing ones.
                        if (!isLoadMore){
                            melooklist.clear();
                            xr_me_look.refreshComplete();
                        }else {
                            xr_me_look.loadMoreComplete();
                        }
                        melooklist.addAll(MLM.getData().getData());
                        // A new adapter is built around the same list and set again, with the
                        // static instance as the long-press listener.
                        MelookAdapter = new MeLookAdapter(mActivity,melooklist,meLookActivity);
                        xr_me_look.setAdapter(MelookAdapter);
                        // Hides the clear-all button when the list is empty, so clearing is
                        // offered only while records exist.
                        if (melooklist==null||melooklist.size()==0){
                            activity_clear.setVisibility(View.GONE);
                        }else {
                            activity_clear.setVisibility(View.VISIBLE);
                            MelookAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("MySeeByDay列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("MySeeByDay结束了");
            }
        });
    }

    @Override
    public void OnLongItem(View v,int touchX,int touchY,int i) {
        // i is the pressed row's index in melooklist. The dialog mirrors showDeleteDialog, but
        // confirming deletes only that row's see_id.
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(dialogView).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_blacklist_name = dialogView.findViewById(R.id.tv_blacklist_name);
        TextView tv_cancel = dialogView.findViewById(R.id.tv_blacklist_cancel);
        TextView tv_sure = dialogView.findViewById(R.id.tv_blacklist_sure);
        tv_blacklist_name.setText("是否删除该条记录？");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // melooklist.get(i) is evaluated when the confirm button is pressed, so it reads
                // whatever the list holds at that moment.
                changeSeeStatus(melooklist.get(i).getSee_id());
            }
        });
        dialog.show();
    }

    /**
     * Both branches post the same endpoint with cus_id and op_id; "0" comes from the clear-all
     * dialog, and any other value is a single record's see_id.
     */
    private void changeSeeStatus(String opId) {
        RequestParams params;
        if (opId.equals("0")){
            String url = "https://api.service.example/user/clearSee";
            params = new RequestParams(url);
            params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
            params.addBodyParameter("op_id", "0");
        }else {
            String url = "https://api.service.example/user/clearSee";
            params = new RequestParams(url);
            params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
            params.addBodyParameter("op_id", opId);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("changeSeeStatus"+result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    int Code = jsonObject.getInt("status");
                    if (Code != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        // After a delete, the screen returns to page 1 and reloads the list and
                        // the counts, so the removed rows and the new totals both appear.
                        isLoadMore=false;
                        pagenum=1;
                        MySeeByDay(pagenum+"");
                        MySeeAll();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("changeSeeStatus列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("changeSeeStatus结束了");
            }
        });
    }
}

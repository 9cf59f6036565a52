/*
 * Shows the current user's "seen" records: a count summary and a scrollable list, both fetched
 * from a server with xUtils HTTP posts. On first view creation, SeeMyAll loads the counts and its
 * onFinished then requests the current list page through UserBySeeDay. The list, the paging fields
 * pagenum and isLoadMore, and the last parsed response MLM are shared by refresh, load-more and
 * delete. Deleting one record or all of them goes through changeSeeStatus, which resets paging to
 * page 1 and reloads both the list and the counts. The static lookMeActivity field lets outside
 * code call doRef on the live instance.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.lianpaienglish.Adapter.LookMeAdapter;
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

@ContentView(R.layout.look_me_activity)
public class LookMeActivity extends Fragment implements View.OnClickListener, LookMeAdapter.LookMeListener {
    /**
     * Set to this instance in onCreateView; it stays null until the view is first created.
     */
    public static LookMeActivity lookMeActivity;

    private Activity mActivity;

    private View view;
    @ViewInject(R.id.ll_look_me_back)
    private LinearLayout ll_look_me_back;

    @ViewInject(R.id.tv_all_look_me_number)
    private TextView tv_all_look_me_number;
    @ViewInject(R.id.tv_look_me_number)
    private TextView tv_look_me_number;
    @ViewInject(R.id.tv_today_look_me_number)
    private TextView tv_today_look_me_number;

    @ViewInject(R.id.xr_looke_me)
    private XRecyclerView xr_looke_me;

    private LookMeAdapter lookMeAdapter;

    private Gson mGson;
    /**
     * The same list object is handed to the adapter and passed again on every update. A refresh
     * response clears it first; a load-more response appends to it.
     */
    private List<MeLookModle.DataBeanX.DataBean> lookmelist = new ArrayList<>();
    /**
     * Holds the last successful list response. onLoadMore reads its last_page value to decide
     * whether another page exists.
     */
    private MeLookModle MLM;

    @ViewInject(R.id.activity_clear)
    private Button activity_clear;
    /**
     * Decides whether the next list response replaces the list (false) or is appended to it
     * (true).
     */
    private boolean isLoadMore = false;
    /**
     * The 1-based page number sent with the next list request.
     */
    private int pagenum =1;
    private AlertDialog dialog;
    private MeLookNumberModle MLNM;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so injection and the first network loads happen only once; later
        // calls return the same view.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            mActivity = getActivity();
            mGson = new Gson();
            AppUtil.fullScreen(mActivity);
            AppUtil.setNativeLightStatusBar(mActivity, true);
            lookMeActivity =this;
            // The list request starts only from SeeMyAll's onFinished callback. That callback runs
            // after this synchronous method has finished initview, so the adapter is already set
            // when the list data arrives.
            SeeMyAll();
            initview();
        }
        return view;
    }

    /**
     * Resets paging to page 1 in replace mode, then reloads the list and the counts. SeeMyAll's
     * onFinished also requests the page for the current pagenum.
     */
    public void doRef(){
        isLoadMore = false;
        pagenum=1;
        UserBySeeDay(""+pagenum);
        SeeMyAll();
    }

    private void initview() {
        ll_look_me_back.setOnClickListener(this);
        lookMeAdapter = new LookMeAdapter(mActivity, lookmelist,this);
        xr_looke_me.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_looke_me.addItemDecoration(new SpaceItemDecoration(0,0,0, AppUtil.dp2px(1)));
        xr_looke_me.setAdapter(lookMeAdapter);
        xr_looke_me.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_looke_me.setLimitNumberToCallLoadMore(1);
        xr_looke_me.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isLoadMore = false;
                pagenum=1;
                UserBySeeDay(""+pagenum);
            }

            @Override
            public void onLoadMore() {
                // Example: last_page 3 and pagenum 2 gives pagenum 3 and a request for it. At
                // pagenum 3 only the load-more footer is closed.
                if (pagenum < MLM.getData().getLast_page()) {
                    isLoadMore = true;
                    pagenum += 1;
                    UserBySeeDay("" + pagenum);
                } else {
                    xr_looke_me.loadMoreComplete();
                }
            }

        });
        activity_clear.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping the clear button asks for confirmation before deleting all records.
            case R.id.activity_clear://清空
                showDeleteDialog();
                break;
        }
    }

    /**
     * Reuses the blacklist tips layout for the dialog. Confirming sends op_id "0", the value
     * changeSeeStatus receives for "delete all".
     */
    private void showDeleteDialog() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_exit_name = view.findViewById(R.id.tv_blacklist_name);
        TextView tv_exit_cancel = view.findViewById(R.id.tv_blacklist_cancel);
        TextView tv_exit_sure = view.findViewById(R.id.tv_blacklist_sure);

        tv_exit_name.setText("是否删除所有记录？");

        tv_exit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_exit_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                changeSeeStatus("0");
            }
        });
        dialog.show();
    }

    //记录
    private void SeeMyAll() {
        // Posts the stored cus_id, or an empty string if none is stored, and fills the three count
        // views from the response.
        RequestParams params = new RequestParams("https://test.server.example/user/getSeeSum");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LOG.E("SeeMyAll" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    int status = object.getInt("status");
                    if (status == 200) {
                        // Reading data with getString and parsing it again accepts data sent
                        // either as a JSON object or as a string holding JSON.
                        JSONObject data =new JSONObject(object.getString("data"));
                        if (data.has("besee_sum")) {
                            tv_all_look_me_number.setText(data.getInt("besee_sum") + "");
                        }
                        if (data.has("besee_today")) {
                            tv_today_look_me_number.setText(data.getInt("besee_today") + "");
                            // Both today views show the same besee_today value.
                            tv_look_me_number.setText(data.getInt("besee_today") + "");
                        }
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                        // On a non-200 status only the two today views are cleared; the total
                        // keeps its previous text.
                        tv_look_me_number.setText("");
                        tv_today_look_me_number.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LOG.E("SeeMyAll列表" + throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                LOG.E("SeeMyAll结束了");
                // onFinished runs after success, error or cancellation, so the list is loaded
                // whatever happens to the count request.
                UserBySeeDay(""+pagenum);
            }
        });
    }

    /**
     * The parameter shadows the pagenum field. With pagesize 9999, one page normally holds every
     * record.
     */
    private void UserBySeeDay(String pagenum) {
        RequestParams params = new RequestParams("https://test.server.example/user/getBroserBeSeeList");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("pagenum", pagenum);
        params.addBodyParameter("pagesize", "9999");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LOG.E("UserBySeeDay" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    int status = object.getInt("status");
                    if (status == 200) {
                        // Gson parses the whole response into MLM, which also replaces the
                        // last_page value that onLoadMore reads.
                        MLM = mGson.fromJson(s, new TypeToken<MeLookModle>() {
                        }.getType());
                        // A refresh replaces the list and ends the pull-to-refresh indicator. A
                        // load-more appends to the list and ends the footer indicator.
                        if (!isLoadMore){
                            lookmelist.clear();
                            xr_looke_me.refreshComplete();
                        }else {
                            xr_looke_me.loadMoreComplete();
                        }

                        lookmelist.addAll(MLM.getData().getData());
                        lookMeAdapter.Updata(lookmelist);

                        // The clear button is shown only while at least one record is listed.
                        if (lookmelist == null || lookmelist.size() == 0) {
                            activity_clear.setVisibility(View.GONE);
                        } else {
                            activity_clear.setVisibility(View.VISIBLE);
                        }

                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LOG.E("UserBySeeDay列表" + throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                LOG.E("UserBySeeDay结束了");

            }
        });
    }

    @Override
    public void OnLongItem(View v, int touchX, int touchY, int i) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
            dialog = new AlertDialog.Builder(mActivity).setView(view).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView tv_exit_name = view.findViewById(R.id.tv_blacklist_name);
            TextView tv_exit_cancel = view.findViewById(R.id.tv_blacklist_cancel);
            TextView tv_exit_sure = view.findViewById(R.id.tv_blacklist_sure);

            tv_exit_name.setText("是否删除该条记录？");

            tv_exit_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            tv_exit_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The record is looked up by index when confirm is tapped, not when the dialog
                    // opens. Its user_id is sent as op_id.
                    changeSeeStatus(""+lookmelist.get(i).getUser_id());
                }
            });
            dialog.show();
    }

    /**
     * Both branches post to the same endpoint with op_id equal to opId. "0" is what the clear-all
     * dialog passes, and a user_id marks one record.
     */
    private void changeSeeStatus(String opId) {
        RequestParams params;
        if (opId.equals("0")) {
            params = new RequestParams("https://test.server.example/user/clearBeSee");
            params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
            params.addBodyParameter("op_id", "0");
        } else {
            params = new RequestParams("https://test.server.example/user/clearBeSee");
            params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
            params.addBodyParameter("op_id", opId);
        }
        LOG.E(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LOG.E("changeSeeStatus" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    int status = object.getInt("status");
                    // After a successful delete, paging resets to page 1 in replace mode, and the
                    // list and counts are fetched again so both reflect the removal.
                    if (status == 200) {
                        isLoadMore = false;
                        pagenum=1;
                        UserBySeeDay(""+pagenum);
                        SeeMyAll();
                    } else {
                        // On a non-200 status the server message is shown and the list is left
                        // unchanged.
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LOG.E("changeSeeStatus列表" + throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                LOG.E("changeSeeStatus结束了");
            }
        });
    }

}

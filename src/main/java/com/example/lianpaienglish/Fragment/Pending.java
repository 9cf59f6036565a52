/*
 * Shows the signed-in customer's pending collected sentences (list type 0), fetched from the
 * server 50 per page. A refresh replaces the list and a drag at the bottom appends the next page;
 * each successful page response is cached in SharedPreferences so a stored page can fill the list
 * when no request has succeeded. Row actions arrive through the PendingAdapter.PendingListen
 * callbacks: editing goes through a bottom input bar shown while the keyboard is up, and delete
 * and the two status changes go through a confirm dialog. Ordering a human translation fetches a
 * quote, shows a payment dialog, then starts an Alipay or WeChat payment. The pay dialog writes
 * store_id, sum, ordercontent, paytype and Serial_id, which TranslateOrder and PayForOrder read; a
 * non-empty Serial_id marks an order still awaiting server confirmation, which onResume retries.
 * Translation audio plays through MediaPlayer while a Handler loop animates a speaker icon drawn
 * over the last character of the row's text.
 */
package com.example.lianpaienglish.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.Adapter.PendingAdapter;
import com.example.lianpaienglish.Modle.AllCollectListModle;
import com.example.lianpaienglish.Modle.ChangeCollectModle;
import com.example.lianpaienglish.Modle.PayModle;
import com.example.lianpaienglish.Modle.TranslateModle;
import com.example.lianpaienglish.Modle.WxPayModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.MyReceiver;
import com.example.lianpaienglish.Utils.PayResult;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.pending)
public class Pending extends Fragment implements PendingAdapter.PendingListen {
    /**
     * Created once in onCreateView; it is dismissed only after a cached page has been loaded in
     * GetAllCollectList's onFinished.
     */
    ProgressDialog dia = null;
    /**
     * True while the request in flight is fetching a further page to append; false means the
     * response replaces the list and ends the pull-to-refresh spinner.
     */
    private boolean isLoadMore = false;
    /**
     * Set just before a page request is posted and cleared in onFinished, so the drag listener
     * cannot start a second page request while one is pending.
     */
    private boolean isLoading = false;
    /**
     * One-based page number of the last page requested; it is incremented before a load-more
     * request and decremented again if that request fails, so the same page is asked for next
     * time.
     */
    private int pagenum = 1;
    private CheckBox ck_pay_select;
    TextView tv_pay_price, tv_original_price;
    private LinearLayout tv_original_linear;
    /**
     * Each field holds the dialog most recently built by showCheckDialog, showtip or showpay, so
     * the click listeners and PayForOrder can dismiss it later.
     */
    private AlertDialog DelDialog, dialog, paydialog;
    private Activity mActivity;
    private Gson mGson;
    /**
     * Last page response parsed, either from the network or from the cache; its last_page bounds
     * paging, and it stays null until a page has been parsed.
     */
    private AllCollectListModle ACLM;
    private PendingAdapter pendingAdapter;
    /**
     * Backing list handed to PendingAdapter; every position received from the adapter indexes into
     * this list, so it must be changed only in step with an adapter update.
     */
    private List<AllCollectListModle.DataBeanX.DataBean> PendingList = new ArrayList<>();
    /**
     * Similar sentences from the latest quote shown in the pay dialog; booleansList holds one
     * selected flag per similar sentence and is handed to ListAdapter, which keeps its own copy.
     */
    private List<TranslateModle.DataBean.ListBean> similaritylist = new ArrayList<>();
    private List<Boolean> booleansList = new ArrayList<>();
    private ChangeCollectModle CCM;
    private TranslateModle TM;
    private boolean isshow = false;
    /**
     * "0" means the customer's own sentence is being ordered; any other value is the store id of a
     * chosen similar sentence, and TranslateOrder derives needRead from it.
     */
    private String store_id = "0";
    private WxPayModle WPM;
    private PayModle PM;
    private IWXAPI api;
    private View view;
    /**
     * Pay dialog state: sum is the price to charge, ordercontent the sentence text to order,
     * paytype "zfb" or "wx", and Serial_id the quote's order serial, which stays set until
     * PayForOrder gets status 200.
     */
    private String sum = "", ordercontent = "", paytype = "", Serial_id = "";
    /**
     * Registered in initivew and unregistered in onDestroy; onResume reads its code to decide
     * whether to confirm an open order, and PayForOrder sets the code to 3 after a confirmed
     * payment.
     */
    private MyReceiver myReceiver;
    private boolean isResume = false;
    private int total = 0;
    /**
     * Set by TranslateOrder (true when a stored similar sentence was chosen) and passed to
     * MainActivity.setStudyRed when PayForOrder runs.
     */
    private boolean needRead = false;
    /**
     * Message.what used by AliPay to tag the payment result posted to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    @ViewInject(R.id.xr_pending)
    private XRecyclerView xr_pending;
    @ViewInject(R.id.dialog_answer)
    private LinearLayout dialog_answer;
    @ViewInject(R.id.answer_btn)
    private Button answer_btn;
    @ViewInject(R.id.answer_edittext)
    private EditText answer_edittext;
    private TextView showTextView;
    /**
     * Set to this instance in onCreateView so code outside the fragment can reach it.
     */
    public static Pending pending;
    /**
     * Row views handed in by the latest OnEdit; ChangeCollect writes the server's new content and
     * translation into them.
     */
    private EditText edit;
    private TextView tv;
    /**
     * Playback state shared by PlayVoive, runnable and stopVoice: the current player, the row text
     * whose last character carries the animated icon, and the playing row's position, where -1
     * stops the animation loop.
     */
    private MediaPlayer playMediaplayer;
    private SpannableString playStr;
    private int playIndex;
    /**
     * Receives the Alipay result on the main thread, posted by AliPay's worker thread; a
     * successful status triggers server-side confirmation through PayForOrder with the current
     * Serial_id.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        LOG.E("支付回调支付成功" + payResult);
                        AppUtil.myToast("支付成功");
                        // Serial_id was set by the pay dialog's pay button before TranslateOrder
                        // started this payment.
                        PayForOrder(Serial_id);
                    } else {
                        LOG.E("支付回调支付失败" + payResult);
                        AppUtil.myToast("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Text of the edit the user sent from the input bar; cleared when editing starts or the bar's
     * button is pressed.
     */
    private String question = "";

    /**
     * True from onPrepared until playback completes or is stopped; PlayVoive uses it to stop a
     * running player before starting another.
     */
    private boolean playState = false;
    /**
     * Frame counter for the speaker animation; time % 3 picks the icon and the counter is reset to
     * 0 when playback is stopped.
     */
    private int time = 0;
    /**
     * True when the quote's only similar sentence equals the ordered text; that stored sentence is
     * then forced and the "original sentence" row ignores clicks.
     */
    private boolean hasSameInStore = false;
    /**
     * Keyboard heights measured by mLayoutChangeListener: Before is taken while the keyboard is
     * hidden and After while it is shown, and their difference positions the input bar.
     */
    private int keyHeightBefore = 0;
    private int keyHeightAfter = 0;
    /**
     * Counts voice-link requests in flight: PlayVoive asks for a new link only when it is 0, and
     * getNewVoiceLink resets it to 0 when the request finishes, whatever the outcome.
     */
    private int error = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so injection, the WeChat API registration and
        // initivew (including the receiver registration) run only on the first onCreateView of
        // this instance.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            mActivity = getActivity();
            mGson = new Gson();
            dia = new ProgressDialog(mActivity);
            api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID", true);
            api.registerApp("YOUR_WX_APP_ID");
            pending = this;
            initivew();
        }

        return view;
    }

    /**
     * Restarts paging from page 1; when a page has already been loaded, the list and page number
     * are reset before the request, otherwise only the load-more flag is reset.
     */
    public void doRefresh() {
        LOG.E("加载 - 准备 - 待处理");
        if (ACLM == null || ACLM.getData() == null) {
            isLoadMore = false;
        } else {
            isLoadMore = false;
            pagenum = 1;
            PendingList.clear();
        }

        GetAllCollectList("" + pagenum);
    }

    /**
     * Main-thread handler that runs the speaker-icon animation loop in runnable.
     */
    Handler handler = new Handler();

    /**
     * Wires the list, its paging listeners and the keyboard listener, and registers the broadcast
     * receiver; called once from onCreateView after injection has filled the views.
     */
    private void initivew() {

        // The global layout listener runs after every layout pass and shows or hides the input bar
        // depending on whether the keyboard is up.
        dialog_answer.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
        pendingAdapter = new PendingAdapter(mActivity, PendingList, this);
        xr_pending.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_pending.setAdapter(pendingAdapter);
        xr_pending.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        // With XRecyclerView's own load-more turned off below, further pages are requested by the
        // drag listener added afterwards.
        xr_pending.setLimitNumberToCallLoadMore(1);
        xr_pending.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                System.out.println("132" + recyclerView.getVerticalScrollbarPosition());
            }
        });
        xr_pending.setLoadingMoreEnabled(false);
        // Pull-to-refresh reloads page 1 and replaces the list; onLoadMore asks for the next page
        // only while pages remain, for example pagenum 2 with last_page 3 fetches page 3.
        xr_pending.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isLoadMore = false;
                pagenum = 1;
                GetAllCollectList("" + pagenum);
            }

            @Override
            public void onLoadMore() {
                if (pagenum < ACLM.getData().getLast_page()) {
                    isLoadMore = true;
                    pagenum++;
                    GetAllCollectList("" + pagenum);
                } else {
                    xr_pending.loadMoreComplete();
                }
            }
        });
        // Paging trigger: reacts only when the user starts dragging, not to flings or idle states.
        xr_pending.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LOG.E("newState = " + newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // only a drag with the last row on the screen, and no request on its way, asks for the next page
                    if (ACLM != null && !isLoading
                            && AppUtil.isAtEnd(recyclerView)) {
                        LOG.E("jinlaile_huadong");
                        // Example: with pagenum 1 and last_page 1 nothing is fetched and the
                        // footer is just marked complete; with last_page 4 page 2 is requested.
                        if (pagenum < ACLM.getData().getLast_page()) {
                            LOG.E("jiazai");
                            isLoadMore = true;
                            pagenum++;
                            GetAllCollectList("" + pagenum);
                        } else {
                            LOG.E("bujiazai");
                            xr_pending.loadMoreComplete();
                        }
                    }


                }

            }
        });
        // The receiver's code is later read in onResume to decide whether a payment needs
        // confirming.
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nangch.broadcasereceiver.MYRECEIVER");
        mActivity.registerReceiver(myReceiver, filter);
    }

    /**
     * Posts the customer id, list type 0, the page number and a page size of 50; the callbacks run
     * on the main thread, where they update PendingList and the adapter.
     */
    private void GetAllCollectList(final String page) {
        RequestParams params = new RequestParams("https://test.appserver.example/collect/getAllCollectList");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("type", 0 + "");
        params.addBodyParameter("pagenum", page);
        params.addBodyParameter("pagesize", "50");
        isLoading = true;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                LOG.E("type=0 " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 200) {
                        ACLM = mGson.fromJson(result, new TypeToken<AllCollectListModle>() {
                        }.getType());
                        // Cache key joins the page number and the customer id, for example
                        // "pending_result2id=" followed by the id, so each page of each customer
                        // is stored separately.
                        SharedPreferencesUtils.put("pending_result" + pagenum + "id=" + (String) SharedPreferencesUtils.get("cus_id", ""), result);
                        // The tip dialog is shown for every successful page response whose total
                        // is 200 or more, so one refresh plus one load-more can show it twice.
                        if (ACLM.getData().getTotal() >= 200) {
                            showCheckDialog();
                        }
                        // A refresh replaces the list while a load-more appends to it; in both
                        // cases the matching XRecyclerView indicator is ended before the new rows
                        // are added.
                        if (!isLoadMore) {
                            PendingList.clear();
                            xr_pending.refreshComplete();
                        } else {
                            xr_pending.loadMoreComplete();
                        }

                        PendingList.addAll(ACLM.getData().getData());
                        pendingAdapter.Updata(PendingList);
                    } else {
                        // A rejected load-more rolls the page number back so the next drag asks
                        // for the same page again.
                        if (isLoadMore) pagenum--;
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Same rollback on a network failure, so pagenum still names the last page
                // actually shown.
                if (isLoadMore) pagenum--;
                AppUtil.myToast("网络未连接，更新失败！");
                LOG.E("GetGroupJoin列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            // Runs after success, error or cancel: it clears isLoading and ends the spinner, or
            // falls back to the cache when nothing has been parsed yet.
            @Override
            public void onFinished() {
                isLoading = false;
                // ACLM is still null only when no page has been parsed during this fragment's
                // life; the cached response for the current pagenum then fills the list, and with
                // no cache the spinner is simply stopped.
                if (ACLM == null) {
                    String str = (String) SharedPreferencesUtils.get("pending_result" + pagenum + "id=" + (String) SharedPreferencesUtils.get("cus_id", ""), "");
                    if (str.equals("")) {
                        xr_pending.refreshComplete();
                        return;
                    }
                    ACLM = mGson.fromJson(str, new TypeToken<AllCollectListModle>() {
                    }.getType());

                    if (!isLoadMore) {
                        PendingList.clear();
                        xr_pending.refreshComplete();
                    } else {
                        xr_pending.loadMoreComplete();
                    }
                    PendingList.addAll(ACLM.getData().getData());
                    pendingAdapter.Updata(PendingList);
                    dia.dismiss();
                } else {
                    if (!isLoadMore) {
                        xr_pending.refreshComplete();
                    } else {
                        xr_pending.loadMoreComplete();
                    }
                }
            }
        });
    }

    /**
     * Tip dialog shown by GetAllCollectList when the total reaches 200; it can be closed only with
     * its button because outside touches are ignored.
     */
    private void showCheckDialog() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_collect_tip, null);
        DelDialog = new AlertDialog.Builder(mActivity).setView(view).create();
        DelDialog.setCanceledOnTouchOutside(false);
        DelDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView btn = view.findViewById(R.id.dialog_collect_tip_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DelDialog.dismiss();
            }
        });


        DelDialog.show();
    }

    /**
     * Sends the old and new sentence; on status 200 the server's content, translation and voice
     * path replace the row's values and the row is marked changed. Up is used when OnEdit handed
     * in row views and Updata otherwise, and with both views set Up runs twice.
     */
    private void ChangeCollect(final int position, TextView textView, String collect_id, String old_content, String content) {
        RequestParams params = new RequestParams("https://test.appserver.example/collect/changeCollect");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("collect_id", collect_id);
        params.addBodyParameter("old_content", old_content);
        params.addBodyParameter("content", content);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("ChangeCollect" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 200) {
                        CCM = mGson.fromJson(result, new TypeToken<ChangeCollectModle>() {
                        }.getType());
                        // Position was captured when editing began; it still has to index the same
                        // row here for the update to land on the right sentence.
                        PendingList.get(position).setContent(CCM.getData().getContent());
                        PendingList.get(position).setTranslate(CCM.getData().getTranslate());
                        PendingList.get(position).setTranslate_voice(CCM.getData().getTranslate_voice());
                        PendingList.get(position).setIschange(true);
                        if (edit != null) {
                            edit.setText(CCM.getData().getContent());
                            pendingAdapter.Up(PendingList);
                        } else {
                            pendingAdapter.Updata(PendingList);
                        }
                        if (tv != null) {
                            tv.setText(CCM.getData().getTranslate());
                            pendingAdapter.Up(PendingList);
                        } else {
                            pendingAdapter.Updata(PendingList);
                        }


                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AppUtil.myToast("网络异常,请稍后再试！");
                LOG.E("ChangeCollect列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("ChangeCollect结束了");
            }
        });
    }

    /**
     * Deletes the collected sentence on the server and, on status 200, removes the row at the
     * position captured when the confirm dialog was opened.
     */
    private void Deleteinfobyid(String collect_id, final int position) {
        RequestParams params = new RequestParams("https://test.appserver.example/collect/deleteInfoById");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("collect_id", collect_id);
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("Deleteinfobyid" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 200) {
                        PendingList.remove(PendingList.get(position));
                        pendingAdapter.Updata(PendingList);
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AppUtil.myToast("网络异常,请稍后再试！");
                LOG.E("Deleteinfobyid列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("Deleteinfobyid结束了");
            }
        });
    }

    /**
     * needStudy is "true" for a confirmed machine translation (showtip action 1) and "false" for a
     * sentence marked as mastered (action 2); on success the list is refreshed so the handled row
     * disappears.
     */
    private void GraspCollectStatus(String collect_id, final String needStudy) {
        RequestParams params = new RequestParams("https://test.appserver.example/collect/graspCollectStatus");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("collect_id", collect_id);
        params.addBodyParameter("needStudy", needStudy);
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GraspCollectStatus" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 200) {
                        // Only the confirmed-translation case sets the study red dot on
                        // MainActivity and flags Study's HNM data, and Study is touched only when
                        // it exists and has data loaded.
                        if (needStudy.equals("true")) {
                            MainActivity.mainActivity.setStudyRed(true);
                            if (Study.study != null && Study.study.HNM != null) {
                                Study.study.HNM.getData().setHasNewStudy(true);
                                Study.study.setStudyRed();
                            }
                        }
                        // Prepare is flagged on every success so it knows the library has changed.
                        if (Prepare.prepare != null) {
                            Prepare.prepare.libUpdate = true;
                        }
                        xr_pending.refresh();
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AppUtil.myToast("网络异常,请稍后再试！");
                LOG.E("GraspCollectStatus列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("GraspCollectStatus结束了");
            }
        });
    }

    /**
     * Asks the server for a human-translation quote for the row's sentence with order "5"; the
     * parsed reply, holding the order and any similar stored sentences, opens the pay dialog.
     */
    private void TranslateCollect(String collect_id, final String content) {
        RequestParams params = new RequestParams("https://test.appserver.example/collect/translateCollectForOrder");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("collect_id", collect_id);
        params.addBodyParameter("mac", "android");
        params.addBodyParameter("content", content);
        params.addBodyParameter("order", "5");
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("TranslateCollect" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 200) {
                        TM = mGson.fromJson(result, new TypeToken<TranslateModle>() {
                        }.getType());
                        showpay(TM, content);
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AppUtil.myToast("网络异常,请稍后再试！");
                LOG.E("TranslateCollect列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("TranslateCollect结束了");
            }
        });
    }

    /**
     * Creates the payment for the chosen sentence; the server reply holds either an Alipay order
     * string or WeChat prepay fields, chosen by the paytype field, which the pay dialog set to the
     * same value passed as pay_type.
     */
    private void TranslateOrder(String collect_id, String serial_id, String content, final String store_id, String sum, String pay_type) {
        RequestParams params = new RequestParams("https://test.appserver.example/collect/translateOrderInfoChange");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("collect_id", collect_id);
        params.addBodyParameter("mac", "android");
        params.addBodyParameter("content", content);
        params.addBodyParameter("serial_id", serial_id);
        params.addBodyParameter("store_id", store_id);
        params.addBodyParameter("sum", sum);
        params.addBodyParameter("pay_type", pay_type);
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("TranslateCollect" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 200) {
                        // needRead records whether a stored similar sentence was bought (store_id
                        // other than "0"); PayForOrder later passes it to
                        // MainActivity.setStudyRed.
                        if (store_id.equals("0")) {
                            needRead = false;
                        } else {
                            needRead = true;
                        }
                        if (paytype.equals("zfb")) {

                            PM = mGson.fromJson(result, new TypeToken<PayModle>() {
                            }.getType());
                            AliPay(PM.getData());

                        } else if (paytype.equals("wx")) {
                            // The WeChat request is built from the prepay id, nonce, timestamp and
                            // signature returned by the server; api.sendReq hands it to the WeChat
                            // app, and the result is not delivered to this fragment's callbacks.
                            WPM = mGson.fromJson(result, new TypeToken<WxPayModle>() {
                            }.getType());
                            PayReq req = new PayReq();
                            req.appId = "YOUR_WX_APP_ID";
                            req.partnerId = "YOUR_WX_PARTNER_ID";
                            req.prepayId = WPM.getData().getPrepayid();
                            req.packageValue = "Sign=WXPay";
                            req.nonceStr = WPM.getData().getNonceStr();
                            req.timeStamp = WPM.getData().getTimeStamp() + "";
                            req.sign = WPM.getData().getSignture();
                            api.sendReq(req);
                        }

                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AppUtil.myToast("网络异常,请稍后再试！");
                LOG.E("TranslateCollect列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("TranslateCollect结束了");
            }
        });
    }

    /**
     * Confirms the order with the server; it is reached from mHandler after an Alipay success and
     * from onResume when the receiver code is 0 and Serial_id is still set. The study red dot is
     * set from needRead before the request is sent.
     */
    private void PayForOrder(final String serial_id) {
        System.out.println(needRead);
        if (MainActivity.mainActivity != null) {
            MainActivity.mainActivity.setStudyRed(needRead);
        }
        RequestParams params = new RequestParams("https://test.appserver.example/collect/payforOrder");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("serial_id", serial_id);
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("PayForOrder" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Status 400 leaves Serial_id set, so the next onResume with receiver code 0
                    // tries again.
                    if (object.getInt("status") == 400) {
                        AppUtil.myToast("订单支付失败");
                    } else if (object.getInt("status") == 200) {
                        // Clearing Serial_id on status 200 stops onResume from confirming the same
                        // order again; the list is then refreshed, the pay dialog closed and the
                        // receiver code set to 3.
                        Serial_id = "";
                        xr_pending.refresh();
                        paydialog.dismiss();
                        myReceiver.setCode(3);
                    } else {

                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                AppUtil.myToast("网络异常,请稍后再试！");
                LOG.E("PayForOrder列表" + ex.getMessage());
            }


            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("PayForOrder结束了");
            }
        });
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow returns, so it runs on a new thread and its
     * result map is posted to mHandler tagged with SDK_PAY_FLAG.
     */
    private void AliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Adapter callback for editing a row: remembers the row's edit and text views for
     * ChangeCollect, clears any earlier question and opens the input bar.
     */
    @Override
    public void OnEdit(int position, EditText edit, TextView showtv) {
        this.edit = edit;
        this.tv = showtv;
        question = "";
        OnEdit(edit, position);
    }

    public void OnEdit(EditText edit, final int position) {
        showInputDialog(position);
    }


    /**
     * Opens the keyboard, which makes mLayoutChangeListener show the input bar, and pre-fills it
     * with the row's sentence with line breaks removed and the cursor at the end.
     */
    private void showInputDialog(final int position) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling the keyboard is what triggers the layout pass that displays dialog_answer.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);

        answer_edittext.setText(PendingList.get(position).getContent().replace("\n", ""));
        answer_edittext.setSelection(PendingList.get(position).getContent().replace("\n", "").length());
        // Only the IME send action does anything: non-empty text hides the keyboard and is sent to
        // ChangeCollect together with the row's current content; returning true consumes every
        // editor action.
        answer_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (!answer_edittext.getText().toString().equals("")) {
                        answer_edittext.setFocusableInTouchMode(false);
                        answer_edittext.setFocusable(false);
                        question = answer_edittext.getText().toString();
                        if (question == null) {
                            answer_edittext.setFocusableInTouchMode(false);
                            answer_edittext.setFocusable(false);
                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);

                        } else if (question.isEmpty()) {
                            answer_edittext.setFocusableInTouchMode(false);
                            answer_edittext.setFocusable(false);
                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
                        } else {
                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
                            // The old content is read from PendingList at send time, so the server
                            // receives the text the row showed before this edit.
                            ChangeCollect(position, null, "" + PendingList.get(position).getCollect_id(), PendingList.get(position).getContent(), question);
                        }
                    }

                }
                return true;
            }
        });
        // Losing focus hides the keyboard, which in turn hides the input bar through the layout
        // listener.
        answer_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    answer_edittext.setFocusableInTouchMode(false);
                    answer_edittext.setFocusable(false);
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
                }

            }
        });
        // The bar's button abandons the edit: the question is cleared and the keyboard hidden
        // without any request.
        answer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                question = "";
                answer_edittext.setFocusableInTouchMode(false);
                answer_edittext.setFocusable(false);
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
            }
        });
    }

    /**
     * Action 2 in showtip: confirming marks the sentence as mastered with needStudy "false".
     */
    @Override
    public void OnGrasp(int position) {
        showtip(2, "该句已经掌握？", "" + PendingList.get(position).getCollect_id(), position);
    }

    /**
     * Action 0 in showtip: confirming deletes the sentence on the server.
     */
    @Override
    public void OnDel(int position) {
        showtip(0, "确定删除该句吗？", "" + PendingList.get(position).getCollect_id(), position);
    }

    /**
     * Action 1 in showtip: confirming accepts the machine translation with needStudy "true".
     */
    @Override
    public void OnConfirm(int position) {
        showtip(1, "该句机器翻译完全正确？", "" + PendingList.get(position).getCollect_id(), position);
    }

    /**
     * Starts the paid human-translation flow with the row's collect id and sentence, with no
     * confirm dialog.
     */
    @Override
    public void OnLabour(int position) {
        TranslateCollect("" + PendingList.get(position).getCollect_id(), PendingList.get(position).getContent());
    }


    /**
     * Animation frame: every 300 ms the last character of playStr is replaced by one of three
     * speaker icons picked by time % 3 (0 gives icon 3, 1 gives icon 1, 2 gives icon 2) and the
     * text view is re-set.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // playIndex -1 ends the loop without posting again, which is how stopVoice halts the
            // animation.
            if (playIndex == -1) {
                return;
            }
            DynamicDrawableSpan span = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public Drawable getDrawable() {
                    // Each icon is offset 20 px downward from the text baseline by its bounds.
                    if (time % 3 == 1) {
                        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_1);
                        drawable.setBounds(0, 20, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + 20);
                        return drawable;
                    } else if (time % 3 == 2) {
                        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_2);
                        drawable.setBounds(0, 20, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + 20);
                        return drawable;
                    } else {
                        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                        drawable.setBounds(0, 20, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + 20);
                        return drawable;
                    }
                }
            };
            // The span covers just the final character, so the row text must end with a
            // placeholder character that the icon replaces.
            playStr.setSpan(span, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            showTextView.setText(playStr);
            time++;
            handler.postDelayed(this, 300);
        }
    };


    /**
     * Asks the server for a fresh voice path for the row; on success it stores the path on the row
     * and calls PlayVoive again, which now finds a path and plays it.
     */
    public void getNewVoiceLink(int position, final TextView textView, final SpannableString str) {
        RequestParams params = new RequestParams("https://test.appserver.example/tencent/voice/createNewVoicePath");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("content_id", PendingList.get(position).getCollect_id() + "");
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("PayForOrder" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 200) {
                        PendingList.get(position).setTranslate_voice(object.getString("data"));
                        PlayVoive(position, textView, str);
                        error = 0;
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AppUtil.myToast("网络异常,请稍后再试！");
                LOG.E("PayForOrder列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Resetting here, after success or failure, lets a later tap request a link again.
                error = 0;
                LOG.E("PayForOrder结束了");
            }
        });
    }

    /**
     * Plays the row's translation audio, requesting a voice link first if the row has none; a
     * running playback is stopped and its icon reset before the new player starts, even when the
     * same row is tapped again.
     */
    @Override
    public void PlayVoive(int position, final TextView textView, SpannableString str) {
        // An out-of-range position returns silently, since rows can be removed while a callback is
        // pending.
        if (PendingList == null) {
            return;
        } else if (position >= PendingList.size()) {
            return;
        } else if (PendingList.get(position).getTranslate_voice() == null || PendingList.get(position).getTranslate_voice().isEmpty()) {
            // error guards against a second link request while one is in flight; the request then
            // calls back into this method.
            if (error == 0) {
                error++;
                getNewVoiceLink(position, textView, str);
            }

            return;
        }

        // Stopping the current player first means only one MediaPlayer is ever active; its row
        // gets the static icon and the animation state is cleared.
        if (playState) {
            handler.removeCallbacks(runnable);
            playMediaplayer.stop();
            playMediaplayer.release();
            playState = false;
            DynamicDrawableSpan span = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public Drawable getDrawable() {
                    Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                    drawable.setBounds(0, 20, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + 20);
                    return drawable;
                }
            };
            playStr.setSpan(span, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            showTextView.setText(playStr);
            time = 0;
            showTextView = null;
            playIndex = -1;
        }
        // Volume last saved for this customer as a string; empty means none has been saved yet.
        final String streamVolume = (String) SharedPreferencesUtils.get("streamVolumeStudyid=" + (String) SharedPreferencesUtils.get("cus_id", ""), "");
        final AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // A per-customer setting routes audio to the earpiece (communication mode, speaker off) or
        // to the loudspeaker (normal mode, speaker on).
        boolean earpiece = (boolean) SharedPreferencesUtils.get("setting_english_voiceid=" + (String) SharedPreferencesUtils.get("cus_id", ""), false);
        if (earpiece) {
            audioManager.setMode(audioManager.MODE_IN_COMMUNICATION);//此处记得设置模式
            audioManager.setSpeakerphoneOn(false);
        } else {
            audioManager.setMode(audioManager.MODE_NORMAL);//此处记得设置模式
            audioManager.setSpeakerphoneOn(true);
        }
        // The music volume before any change is remembered so the completion listener can restore
        // it, for example saved 8, previous 5: playback runs at 8 and 5 is restored afterwards.
        final int beforeChange = audioManager.getStreamVolume(audioManager.STREAM_MUSIC);
        if (!streamVolume.equals("")) {
            audioManager.setStreamVolume(audioManager.STREAM_MUSIC, Integer.valueOf(streamVolume), 0);
        }
        // A new player is created for every playback; its source is the server voice path joined
        // with the row's voice file name.
        playMediaplayer = new MediaPlayer();
        //加载播放音频资源
        Uri uri = Uri.parse("https://test.appserver.example/voice/" + PendingList.get(position).getTranslate_voice());
        try {
            playMediaplayer.setDataSource(getContext(), uri);
            playMediaplayer.prepareAsync();
            // Playback, playState and the animation start only once asynchronous preparation
            // finishes; the animation is posted with no delay.
            playMediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    playMediaplayer.setVolume(1f, 1f);
                    playMediaplayer.start();
                    playState = true;
                    showTextView = textView;
                    playStr = str;
                    playIndex = position;
                    handler.postDelayed(runnable, 0);

                }
            });
            // On completion the volume heard at the end is saved for the next playback and the
            // earlier volume restored; with previous 5 and the user lowering 8 to 6 during
            // playback, 5 is restored and 6 is saved.
            playMediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    int streamVolume = audioManager.getStreamVolume(audioManager.STREAM_MUSIC);
                    if (beforeChange != streamVolume) {
                        audioManager.setStreamVolume(audioManager.STREAM_MUSIC, beforeChange, 0);
                    }
                    SharedPreferencesUtils.put("streamVolumeStudyid=" + (String) SharedPreferencesUtils.get("cus_id", ""), "" + streamVolume);
                    playState = false;
                    playMediaplayer.release();
                    handler.removeCallbacks(runnable);
                    DynamicDrawableSpan span = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                        @Override
                        public Drawable getDrawable() {
                            Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                            drawable.setBounds(0, 20, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + 20);
                            return drawable;
                        }
                    };
                    playStr.setSpan(span, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(playStr);
                }
            });
        } catch (IOException e) {
            // If the data source cannot be set, the player is released and nothing is animated.
            playState = false;
            playMediaplayer.release();
            e.printStackTrace();
        }
    }


    /**
     * Confirm dialog shared by delete, confirm and grasp: action 0 deletes, 1 calls
     * GraspCollectStatus with "true", 2 with "false"; any other action just closes the dialog.
     */
    private void showtip(final int action, String content, final String id, final int position) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_blacklist_name, tv_blacklist_cancel, tv_blacklist_sure;
        tv_blacklist_name = view.findViewById(R.id.tv_blacklist_name);
        tv_blacklist_cancel = view.findViewById(R.id.tv_blacklist_cancel);
        tv_blacklist_sure = view.findViewById(R.id.tv_blacklist_sure);
        tv_blacklist_name.setText(content);
        tv_blacklist_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_blacklist_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                if (action == 0) {
                    Deleteinfobyid(id, position);
                } else if (action == 1) {
                    GraspCollectStatus(id, "true");
                } else if (action == 2) {
                    GraspCollectStatus(id, "false");
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds the bottom payment dialog from the quote: the customer's own sentence is preselected
     * at the quoted order_sum, similar stored sentences can be picked instead, and the pay button
     * sends the current choice to TranslateOrder.
     */
    private void showpay(final TranslateModle tm, final String content) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_trans_pay, null);
        paydialog = new AlertDialog.Builder(mActivity).setView(view).create();
        RelativeLayout rl_pay_cancel = view.findViewById(R.id.iv_pay_cancel);
        tv_pay_price = view.findViewById(R.id.tv_pay_price);
        tv_original_price = view.findViewById(R.id.tv_original_price);
        tv_original_linear = view.findViewById(R.id.tv_original_linear);
        TextView tv_translate_content = view.findViewById(R.id.tv_translate_content);
        ck_pay_select = view.findViewById(R.id.ck_pay_select);
        TextView tv_select_price = view.findViewById(R.id.tv_select_price);
        // Fully qualified because the inner ListAdapter.ListView holder class shadows the Android
        // ListView name in this file.
        final android.widget.ListView listview_similarity = view.findViewById(R.id.listview_similarity);
        RelativeLayout rl_similarity_more = view.findViewById(R.id.rl_similarity_more);
        final ImageView iv_similarity_more = view.findViewById(R.id.iv_similarity_more);
        final CheckBox ck_ali_pay = view.findViewById(R.id.ck_ali_pay);
        final CheckBox ck_wechat_pay = view.findViewById(R.id.ck_wechat_pay);
        RelativeLayout rl_ali_pay = view.findViewById(R.id.rl_ali_pay);
        RelativeLayout rl_wechat_pay = view.findViewById(R.id.rl_wechat_pay);
        TextView tv_pay = view.findViewById(R.id.tv_pay);
        RelativeLayout rl_approximate = view.findViewById(R.id.rl_approximate);
        RelativeLayout rl_1 = view.findViewById(R.id.rl_1);
        //默认为原始句子
        store_id = "0";
        // The quote defaults to the customer's own sentence: store_id "0" and sum set to the order
        // sum.
        hasSameInStore = false;
        // Prices are shown with two decimals, for example an original price of 3.5 becomes
        // "¥3.50"; the original price is struck through.
        tv_original_price.setText("¥" + (String.format("%.2f", tm.getData().getOrder().getOriginal_price())));
        tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线
        tv_translate_content.setText(content);
        tv_select_price.setText("¥" + (String.format("%.2f", tm.getData().getOrder().getOrder_sum())));

        similaritylist.clear();
        similaritylist.addAll(tm.getData().getList());
        sum = tm.getData().getOrder().getOrder_sum() + "";
        if (similaritylist.size() > 0) {
            // Exactly one similar sentence that equals the ordered text forces that stored
            // sentence: its store id and price are used, the choice rows are hidden, and the list
            // is emptied so no alternatives appear.
            if (similaritylist.size() == 1 && similaritylist.get(0).getContent().equals(content)) {
//                当是包含相同内容，并且只有一个内容的的内容


                hasSameInStore = true;
                //相同就必须使用相同的内容
                store_id = similaritylist.get(0).getStore_id();
                sum = similaritylist.get(0).getPrice() + "";

                tv_original_linear.setVisibility(View.GONE);
                tv_pay_price.setText("¥" + (String.format("%.2f", Double.valueOf(sum))));
                ck_pay_select.setChecked(true);
                rl_1.setVisibility(View.GONE);
                rl_approximate.setVisibility(View.GONE);
                similaritylist.clear();
            } else {
                // Several similar sentences, or one that differs, are offered in the list while
                // the own sentence at order_sum stays selected.
                listview_similarity.setVisibility(View.VISIBLE);
                tv_original_linear.setVisibility(View.VISIBLE);
                tv_pay_price.setText("¥" + (String.format("%.2f", tm.getData().getOrder().getOrder_sum())));
                rl_approximate.setVisibility(View.VISIBLE);
            }
        } else {
//            没有近似句子 直接隐藏
            tv_original_linear.setVisibility(View.VISIBLE);
            tv_pay_price.setText("¥" + (String.format("%.2f", tm.getData().getOrder().getOrder_sum())));
            ck_pay_select.setChecked(true);
            rl_1.setVisibility(View.GONE);
            rl_approximate.setVisibility(View.GONE);
        }

        // Whichever case applied, the "own sentence" checkbox starts checked and ordercontent
        // starts as the ordered text.
        ck_pay_select.setChecked(true);
        ordercontent = content;
        // One unselected flag is appended per remaining similar sentence; the booleansList field
        // is not cleared first, so flags from earlier dialogs stay at the front.
        for (int i = 0; i < similaritylist.size(); i++) {
            booleansList.add(false);
        }
        paydialog.setCanceledOnTouchOutside(false);
        paydialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The adapter copies both lists, so later changes to similaritylist or booleansList reach
        // it only through UpCK.
        final ListAdapter listAdapter = new ListAdapter(similaritylist, booleansList);
        listview_similarity.setAdapter(listAdapter);
        AppUtil.setListViewHeightBasedOnChildren(listview_similarity);
        // The expand row is offered only when more than three similar sentences exist, since the
        // collapsed list shows at most three.
        if (similaritylist.size() > 3) {
            rl_similarity_more.setVisibility(View.VISIBLE);
        } else {
            rl_similarity_more.setVisibility(View.GONE);
        }
        // Tapping the "own sentence" row restores the default choice and clears every
        // similar-sentence selection, unless a matching stored sentence was forced.
        rl_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasSameInStore) {
                    ck_pay_select.setChecked(true);
                    booleansList.clear();
                    for (int i = 0; i < similaritylist.size(); i++) {
                        booleansList.add(false);
                    }
                    listAdapter.UpCK(booleansList, -1);
                    tv_pay_price.setText("¥" + (String.format("%.2f", tm.getData().getOrder().getOrder_sum())));
                    tv_original_linear.setVisibility(View.VISIBLE);
                    store_id = "0";
                    sum = tm.getData().getOrder().getOrder_sum() + "";
                    ordercontent = content;
                }
            }
        });
        ck_ali_pay.setChecked(true);
        // The payment method saved by the last successful pay click is preselected; with nothing
        // saved Alipay ("zfb") is the default.
        if (((String) SharedPreferencesUtils.get("answer_pay", "")).isEmpty()) {
            paytype = "zfb";
        } else {
            paytype = (String) SharedPreferencesUtils.get("answer_pay", "");
            if (paytype.equals("wx")) {
                ck_ali_pay.setChecked(false);
                ck_wechat_pay.setChecked(true);
            } else {
                ck_ali_pay.setChecked(true);
                ck_wechat_pay.setChecked(false);
            }
        }
        rl_ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ck_ali_pay.setChecked(true);
                ck_wechat_pay.setChecked(false);
                paytype = "zfb";
            }
        });
        rl_wechat_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ck_ali_pay.setChecked(false);
                ck_wechat_pay.setChecked(true);
                paytype = "wx";
            }
        });
        // The checkbox listeners keep the two methods mutually exclusive when a box itself is
        // ticked, mirroring the row clicks above.
        ck_ali_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ck_wechat_pay.setChecked(false);
                    paytype = "zfb";
                }
            }
        });
        ck_wechat_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ck_ali_pay.setChecked(false);
                    paytype = "wx";
                }
            }
        });
        rl_pay_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paydialog.dismiss();
            }
        });
        // Toggles the similar list between collapsed (up to 3 rows) and expanded (up to 5 rows)
        // and re-measures the list height so the dialog fits it.
        rl_similarity_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isshow) {
                    isshow = true;
                    iv_similarity_more.setBackgroundResource(R.mipmap.gary_up_arrow_icon);
                    listAdapter.isshow(isshow);
                    AppUtil.setListViewHeightBasedOnChildren(listview_similarity);
                } else {
                    isshow = false;
                    iv_similarity_more.setBackgroundResource(R.mipmap.gary_down_arrow_icon);
                    listAdapter.isshow(isshow);
                    AppUtil.setListViewHeightBasedOnChildren(listview_similarity);
                }

            }
        });
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ordercontent and paytype are non-empty once the defaults above are set, so these
                // toasts appear only if those fields were emptied elsewhere.
                if (ordercontent.equals("")) {
                    AppUtil.myToast("请选择要翻译的句子");

                } else if (paytype.equals("")) {
                    AppUtil.myToast("请选择支付方式");

                } else {
                    paydialog.dismiss();
                    SharedPreferencesUtils.put("answer_pay", paytype);
                    // Serial_id is stored before the payment starts so mHandler and onResume can
                    // confirm the order once payment returns.
                    Serial_id = tm.getData().getOrder().getSerial_id();
                    TranslateOrder("" + tm.getData().getOrder().getCollect_id(), Serial_id, ordercontent, store_id, sum, paytype);
                }
            }
        });
        paydialog.show();
        // Window attributes are changed after show(), so the dialog sits at the bottom at full
        // screen width.
        Window window = paydialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);


    }

    /**
     * Lists the quote's similar sentences with prices and a single-choice checkbox; picking one
     * writes its text, price and store id into the fragment's pay state.
     */
    public class ListAdapter extends BaseAdapter {
        /**
         * Own copies of the sentences and their selected flags, filled in the constructor.
         */
        private List<TranslateModle.DataBean.ListBean> list = new ArrayList<>();
        private List<Boolean> booleans = new ArrayList<>();
        /**
         * show selects the expanded row limit; temp is the selected row index, with -1 meaning
         * none and the own sentence in use.
         */
        private boolean show = false;
        private int temp = -1;

        public ListAdapter(List<TranslateModle.DataBean.ListBean> stringlist, List<Boolean> booleansList) {
            if (list != null) {
                this.list.addAll(stringlist);
            }
            if (booleans != null) {
                this.booleans.addAll(booleansList);
            }
        }

        /**
         * notifyDataSetChanged is posted to the current thread's looper so the rebuild happens
         * after the caller finishes.
         */
        public void isshow(boolean b) {
            this.show = b;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }


        /**
         * Replaces the selected flags and the selected index, for example UpCK(allFalse, -1) when
         * the own sentence is chosen again.
         */
        public void UpCK(List<Boolean> ckList, final int position) {
            this.temp = position;
            booleans.clear();
            booleans.addAll(ckList);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });

        }


        /**
         * Row count is capped by the expand state: with 7 sentences 3 rows collapsed and 5
         * expanded; with 2 sentences 2 rows either way.
         */
        @Override
        public int getCount() {
            if (show) {
                if (list.size() > 5) {
                    return 5;
                } else {
                    return list.size();
                }
            } else {
                if (list.size() >= 3) {
                    return 3;
                } else {
                    return list.size();
                }
            }
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycles row views through the ListView holder stored in the view's tag, binds the
         * sentence and price, and attaches the selection handler for that position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ListView listView;
            View view;
            if (convertView == null) {
                listView = new ListView();
                view = LayoutInflater.from(mActivity).inflate(R.layout.similarity_item, null);
                listView.tv_similarity_name = view.findViewById(R.id.tv_similarity_name);
                listView.tv_similarity_price = view.findViewById(R.id.tv_similarity_price);
                listView.ck_similarity = view.findViewById(R.id.ck_similarity);
                listView.item_trans_relayout = view.findViewById(R.id.item_trans_relayout);
                view.setTag(listView);
            } else {
                view = convertView;
                listView = (ListView) convertView.getTag();
            }
            LOG.E("booleans  " + booleans.get(position) + "position   " + position);
            listView.tv_similarity_name.setText(list.get(position).getContent());
            listView.tv_similarity_price.setText("¥" + list.get(position).getPrice());
            // The final checkbox state is set further down by comparing the position with temp,
            // which overrides this check.
            if (booleans.get(position)) {
                listView.ck_similarity.setChecked(true);
            }
            // Selecting a row unticks the own-sentence box, makes this the only selected flag,
            // shows its price without the struck-through original, and sets ordercontent, sum and
            // store_id for TranslateOrder.
            listView.item_trans_relayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ck_pay_select.setChecked(false);
                    temp = position;
                    for (int i = 0; i < booleans.size(); i++) {
                        if (i == position) {
                            booleans.set(i, true);
                        } else {
                            booleans.set(i, false);
                        }
                    }
                    notifyDataSetChanged();
                    tv_pay_price.setText("¥" + list.get(position).getPrice());
                    tv_original_linear.setVisibility(View.GONE);
                    ordercontent = list.get(position).getContent();
                    sum = list.get(position).getPrice();
                    store_id = list.get(position).getStore_id();
                }
            });
            if (position == temp) {
                listView.ck_similarity.setChecked(true);
            } else {
                listView.ck_similarity.setChecked(false);
            }
            return view;
        }

        /**
         * View holder for one similar-sentence row; its name shadows Android's ListView inside
         * this file.
         */
        public class ListView {
            public TextView tv_similarity_name;
            public TextView tv_similarity_price;
            public CheckBox ck_similarity;
            public RelativeLayout item_trans_relayout;

        }
    }

    /**
     * On returning to the fragment, an order is confirmed when the receiver code is 0 and a
     * Serial_id is still pending.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (myReceiver.getCode() == 0 && !Serial_id.isEmpty()) {
            PayForOrder(Serial_id);
        }

    }

    /**
     * Pairs with the registration in initivew.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.unregisterReceiver(myReceiver);
    }

    /**
     * Detects the soft keyboard from the share of the window still visible and moves the input bar
     * above it; the bar reacts only while Prepare's open tab label equals this list's pending
     * label.
     */
    ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private boolean keyShow;

        @Override
        public void onGlobalLayout() {
            // keyHeight is the window height minus the visible frame, for example 2000 - 1200 =
            // 800 px with the keyboard up.
            Rect r = new Rect();
            View rl_root = getActivity().getWindow().getDecorView();

            // 获取当前界面可视部分
            rl_root.getWindowVisibleDisplayFrame(r);
            // 获取屏幕的高度
            int screenHeight = rl_root.getHeight();
            // 键盘的高度
            int keyHeight = screenHeight - (r.bottom - r.top);


            /**
             *  可视部分低于屏幕高度的0.7 认为键盘弹出了
             */
            if (((double) (r.bottom - r.top) / (double) rl_root.getHeight()) < 0.7) {
                keyShow = true;
            } else {
                keyShow = false;
            }
            // Ratio below 0.7 counts as keyboard shown, for example 1200 / 2000 = 0.6; 1900 / 2000
            // = 0.95 counts as hidden.
            if (Prepare.prepare != null && Prepare.prepare.open.equals("待处理")) {
                if (keyShow) {
                    dialog_answer.setVisibility(View.VISIBLE);
                    keyHeightAfter = keyHeight;
                    // The bar is lifted by the change in covered height plus 51 dp, for example 80
                    // px hidden and 880 px shown give a translation of -800 px plus 51 dp; focus
                    // then moves into the edit text.
                    dialog_answer.animate().translationY(keyHeightBefore - keyHeightAfter + AppUtil.dp2px(51)).setDuration(0).start();
                    answer_edittext.setFocusableInTouchMode(true);
                    answer_edittext.setFocusable(true);
                    answer_edittext.requestFocus();
                } else {
                    dialog_answer.setVisibility(View.GONE);
                    // While the keyboard is hidden the covered height (status and navigation bars)
                    // is recorded as the baseline for the next lift.
                    keyHeightBefore = keyHeight;
                    dialog_answer.animate().translationY(0).start();
                    dialog_answer.setFocusableInTouchMode(false);
                    dialog_answer.setFocusable(false);
                }
            }


        }
    };

    /**
     * Public stop for playback: releases the player, resets the last character to the static icon
     * and clears playIndex, which makes the pending animation step exit on its next run.
     */
    public void stopVoice() {
        if (playState && playMediaplayer != null) {
            playMediaplayer.stop();
            playMediaplayer.release();
            playState = false;

            if (playStr != null && showTextView != null) {
                DynamicDrawableSpan span = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                    @Override
                    public Drawable getDrawable() {
                        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                        drawable.setBounds(0, 20, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + 20);
                        return drawable;
                    }
                };
                // The static icon is drawn only when a row text and view are still recorded for
                // the running playback.
                playStr.setSpan(span, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                showTextView.setText(playStr);
            }
            time = 0;
            showTextView = null;
            playIndex = -1;

        }
    }

}

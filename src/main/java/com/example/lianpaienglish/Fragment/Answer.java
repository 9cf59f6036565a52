/*
 * Shows the user's collected questions as a paged list, lets the user type a follow-up question
 * about an entry, charges for it through Alipay or WeChat Pay when the entry is not yet paid, and
 * plays each entry's voice clip with an animated speaker icon. GetAllCollectList fills AnswerList,
 * which the adapter shares, and caches each raw page in SharedPreferences for replay when nothing
 * has been parsed yet. Asking runs OnAnswer, then showInputDialog, then either sendQuestion or the
 * price request, showpay, the order request and a wallet, and ends with PayForOrder, which submits
 * the question. PlayVoive, stopVoice and a repeating runnable share the playback fields.
 */
package com.example.lianpaienglish.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.IntentFilter;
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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.example.lianpaienglish.Adapter.AnswerAdapter;
import com.example.lianpaienglish.Modle.AllCollectListModle;
import com.example.lianpaienglish.Modle.AnswerPayModel;
import com.example.lianpaienglish.Modle.QuesitonPriceModel;
import com.example.lianpaienglish.Modle.WxPayAnswerModle;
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

@ContentView(R.layout.answer)
public class Answer extends Fragment implements AnswerAdapter.AnswerListen {
    /**
     * Cached from getActivity() on the first onCreateView and used for dialogs, resources and
     * receiver registration.
     */
    private Activity mActivity;
    /**
     * Kept across onCreateView calls, so injection and setup run only for the first view and later
     * calls return the same tree.
     */
    private View view;
    @ViewInject(R.id.xr_answer)
    private XRecyclerView xr_answer;
    /**
     * True while the running request appends a following page; it picks loadMoreComplete over
     * refreshComplete and stops the list from being cleared.
     */
    private boolean isLoadMore = false;
    /**
     * Set before each list request and cleared in onFinished; both load-more triggers check it, so
     * only one page request runs at a time.
     */
    private boolean isLoading = false;
    /**
     * Latest parsed page response; it stays null until a page is parsed, which blocks load-more
     * and turns on the cache fallback in onFinished.
     */
    private AllCollectListModle ACLM;
    /**
     * Alipay order response; its pay serial and order string drive AliPay.
     */
    private AnswerPayModel PM;
    /**
     * WeChat order response; its prepay fields fill the PayReq.
     */
    private WxPayAnswerModle WPM;
    private Gson mGson;
    /**
     * One-based page number, raised before a load-more request and lowered again when a later page
     * fails; it is also part of the cache key.
     */
    private int pagenum = 1;
    /**
     * Same list instance handed to AnswerAdapter, so every position the adapter reports back
     * indexes into it.
     */
    private List<AllCollectListModle.DataBeanX.DataBean> AnswerList = new ArrayList<>();
    private AnswerAdapter answerAdapter;
    private IWXAPI wxapi;
    /**
     * One progress dialog shared by both doPay overloads and sendQuestion, each dismissing it in
     * onFinished.
     */
    ProgressDialog dia = null;
    /**
     * Set to the instance on first view creation so other code can reach it statically.
     */
    public static Answer answer;
    /**
     * Payment-method sheet built by showpay and dismissed by its cancel and pay buttons.
     */
    private AlertDialog dialog;
    private boolean isResume = false;
    /**
     * Text view from the latest OnAnswer; the previous one is hidden before a new one replaces it.
     */
    private TextView edit;
    /**
     * Layout from the latest OnAnswer; the previous one is made visible again before a new one
     * replaces it.
     */
    private LinearLayout linear;
    /**
     * Total count from the last parsed page.
     */
    private int total = 0;

    /**
     * A new player is made on each PlayVoive call and released on stop, completion or a
     * data-source failure.
     */
    private MediaPlayer playMediaplayer;

    /**
     * True only from onPrepared until stop or completion; PlayVoive and stopVoice check it before
     * calling stop and release.
     */
    private boolean playState = false;
    /**
     * Position now playing; -1 makes the icon runnable return without posting itself again.
     */
    private int playIndex;
    private SpannableString playStr;
    private TextView showTextView;
    /**
     * Animation frame counter, reset to 0 when playback is stopped.
     */
    private int time = 0;
    /**
     * Limits a missing voice link to one getNewVoiceLink request at a time; it is reset when that
     * request finishes.
     */
    private int error = 0;

    Handler handler = new Handler();
    /**
     * Each run puts the next icon frame on the last character of playStr, redraws showTextView and
     * posts itself again after 300 ms, until removeCallbacks or playIndex -1 ends the loop.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Playback has ended, so the loop ends here without rescheduling.
            if (playIndex == -1) return;

            DynamicDrawableSpan span = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public Drawable getDrawable() {
                    // time % 3 cycles the frames: 0 gives voice_3, 1 gives voice_1, 2 gives
                    // voice_2, so the three-frame cycle repeats every 900 ms.
                    if (time % 3 == 1) {
                        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_1);
                        // Top 20 and bottom height + 20 draw the icon 20 pixels lower than its
                        // natural box.
                        drawable.setBounds(0, 20, drawable.getIntrinsicWidth() + 0, drawable.getIntrinsicHeight() + 20);
                        return drawable;
                    } else if (time % 3 == 2) {
                        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_2);
                        drawable.setBounds(0, 20, drawable.getIntrinsicWidth() + 0, drawable.getIntrinsicHeight() + 20);
                        return drawable;
                    } else {
                        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                        drawable.setBounds(0, 20, drawable.getIntrinsicWidth() + 0, drawable.getIntrinsicHeight() + 20);
                        return drawable;
                    }
                }
            };
            // The span covers only the last character, so playStr must hold at least one character
            // or the range goes negative.
            playStr.setSpan(span, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Setting the text again makes the view redraw with the new span.
            showTextView.setText(playStr);
            time++;
            handler.postDelayed(this, 300);
        }
    };

    /**
     * Registered in initivew and read in onResume: code 0 with a stored serial starts order
     * confirmation, and PayForOrder sets 3 after a confirmed payment so later resumes skip it.
     */
    private MyReceiver myReceiver;
    RelativeLayout screen_bottom_rela;

    /**
     * Pay serial of the pending order; non-empty means an order still waits for PayForOrder, which
     * clears it on status 200.
     */
    private String Serial_id = "";

    @ViewInject(R.id.answer_btn)
    private Button answer_btn;
    @ViewInject(R.id.answer_edittext)
    private EditText answer_edittext;

    /**
     * Collect id the next question targets; set by change, by the order request and by the paid
     * branch of the send action, and posted by sendQuestion.
     */
    private long edit_collect_id = 0;


    /**
     * Input bar that the layout listener shows above the keyboard and hides with it.
     */
    @ViewInject(R.id.dialog_answer)
    private LinearLayout dialog_answer;

    //用来标记当前键盘的高度，会随着键盘的弹出状态而发生变化
    private int keyHeightBefore = 0;
    /**
     * Keyboard height measured while it is open; with keyHeightBefore it sets how far the input
     * bar moves up.
     */
    private int keyHeightAfter = 0;

    /**
     * Runs on every layout pass, judges from the visible window frame whether the keyboard is
     * open, and moves the input bar only while Prepare.prepare.open equals the tab label compared
     * below.
     */
    ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            Rect r = new Rect();
            //获取当前界面可视部分
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            //获取屏幕的高度
            int screenHeight = getActivity().getWindow().getDecorView().getHeight();
            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
            int heightDifference = screenHeight - (r.bottom - r.top);
            // The keyboard counts as open when the visible height is under 70 percent of the decor
            // height; for example decor 2000 and visible 1200 gives 0.6, so open, with
            // heightDifference 800.
            boolean isKeyboardShowing = ((double) (r.bottom - r.top) / (double) screenHeight) < 0.7;
            if (Prepare.prepare != null && Prepare.prepare.open.equals("疑难解答")) {
                if (isKeyboardShowing) {
                    // Text is cleared only when the bar goes from hidden to visible, so repeated
                    // layout passes while the keyboard stays open keep what was typed.
                    if (dialog_answer.getVisibility() != View.VISIBLE) answer_edittext.setText("");
                    dialog_answer.setVisibility(View.VISIBLE);
                    keyHeightAfter = heightDifference;
                    // Offset is keyHeightBefore - keyHeightAfter + AppUtil.dp2px(51); with before
                    // 0, after 800 and dp2px(51) giving 153 the bar moves by -647 pixels, upward.
                    dialog_answer.animate()
                            .translationY(keyHeightBefore - keyHeightAfter + AppUtil.dp2px(51))
                            .setDuration(0).start();
                    // Focus and a cursor at the end let typing continue right after the bar
                    // appears.
                    answer_edittext.setFocusableInTouchMode(true);
                    answer_edittext.setFocusable(true);
                    answer_edittext.requestFocus();
                    answer_edittext.setSelection(answer_edittext.length());
                } else {
                    dialog_answer.setVisibility(View.GONE);
                    // The difference seen with the keyboard closed becomes the baseline for the
                    // next open offset.
                    keyHeightBefore = heightDifference;
                    dialog_answer.animate().translationY(0)
                            .start();
                    // Focus is removed from the bar while hidden.
                    dialog_answer.setFocusableInTouchMode(false);
                    dialog_answer.setFocusable(false);
                }
            }
        }
    };
    /**
     * Question text to send; set from the field on the send action, cleared by OnAnswer and the
     * cancel button, and still held while payment runs so PayForOrder can submit it.
     */
    private String question = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            // Injection must come before initivew, which uses the injected list, input bar and
            // field.
            view = x.view().inject(this, inflater, container);
            mActivity = getActivity();
            mGson = new Gson();
            dia = new ProgressDialog(mActivity);
            answer = this;
            // The WeChat API is created and registered with the app id here so that sendReq in the
            // order flow can reach WeChat.
            wxapi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID", true);
            wxapi.registerApp("YOUR_WECHAT_APP_ID");
            initivew();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (myReceiver.getCode() == 0) {
            if (!Serial_id.isEmpty()) {
                PayForOrder(Serial_id);
            }
        }
    }

    /**
     * Public reload of page one; the list is cleared at once only when a page has been parsed
     * before.
     */
    public void doRefresh() {
        LOG.E("加载 - 准备 - 疑难解答");
        if (ACLM != null && ACLM.getData() != null) {
            isLoadMore = false;
            pagenum = 1;
            AnswerList.clear();
        }
        isLoadMore = false;
        // isLoadMore false makes the success path clear the list and finish the refresh.
        GetAllCollectList("" + pagenum);
    }

    private void initivew() {
        // The layout listener is attached to the input bar's tree, so it fires on window layout
        // changes such as the keyboard opening.
        dialog_answer.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
        answerAdapter = new AnswerAdapter(mActivity, AnswerList, this);
        xr_answer.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_answer.setAdapter(answerAdapter);
        xr_answer.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_answer.setLimitNumberToCallLoadMore(1);
        xr_answer.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page one; the list is replaced when the response
                // arrives.
                isLoadMore = false;
                pagenum = 1;
                GetAllCollectList("" + pagenum);

            }

            @Override
            public void onLoadMore() {
                // Requests a page only while pagenum is below last_page; with last_page 3 and
                // pagenum 3 it just ends the load-more spinner.
                if (ACLM != null && !isLoading && pagenum < ACLM.getData().getLast_page()) {
                    isLoadMore = true;
                    pagenum++;
                    GetAllCollectList("" + pagenum);
                } else {
                    xr_answer.loadMoreComplete();
                }
            }
        });
        // Second load-more trigger beside XRecyclerView's own; the shared isLoading check keeps
        // the two from requesting the same page twice.
        xr_answer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LOG.E("newState = " + newState);
                // only a drag with the last row on the screen, and no request on its way, asks for the next page
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && ACLM != null && !isLoading
                        && AppUtil.isAtEnd(recyclerView)) {
                    LOG.E("jinlaile_huadong");
                    // Same page bound as onLoadMore.
                    if (pagenum < ACLM.getData().getLast_page()) {
                        LOG.E("jiazai");
                        isLoadMore = true;
                        pagenum++;
                        GetAllCollectList("" + pagenum);
                    } else {
                        LOG.E("bujiazai");
                        xr_answer.loadMoreComplete();
                    }
                }
            }
        });
        //注册广播接收者java代码
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nangch.broadcasereceiver.MYRECEIVER");
        // Registered on the activity, so onDestroy must unregister it with the same activity.
        mActivity.registerReceiver(myReceiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in initivew.
        mActivity.unregisterReceiver(myReceiver);
    }

    /**
     * Posts customer id, type 2, the page and page size 50; a status 200 body is parsed into ACLM,
     * cached and added to AnswerList, while other statuses show the server message.
     */
    private void GetAllCollectList(String page) {
        RequestParams params = new RequestParams("https://api.example/collect/getAllCollectList");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("type", "2");
        params.addBodyParameter("pagenum", page);
        params.addBodyParameter("pagesize", "50");
        // Cleared only in onFinished, which runs after success and after error alike.
        isLoading = true;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("type=2 " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 200) {
                        // The parsed response replaces ACLM, so last_page checks use the newest
                        // page's data.
                        ACLM = mGson.fromJson(result, new TypeToken<AllCollectListModle>() {
                        }.getType());
                        // Cache key joins prefix, page and customer id; pagenum 2 with cus_id 15
                        // gives answer_result2id=15.
                        SharedPreferencesUtils.put("answer_result" + pagenum + "id=" + (String) SharedPreferencesUtils.get("cus_id", ""), result);
                        total = ACLM.getData().getTotal();
                        // A refresh replaces the list and a load-more appends to it, and each ends
                        // its own spinner.
                        if (isLoadMore == false) {
                            AnswerList.clear();
                            xr_answer.refreshComplete();
                        } else {
                            xr_answer.loadMoreComplete();
                        }

                        // Page one always starts a fresh list, even if isLoadMore was left true by
                        // an earlier load.
                        if (page.equals("1")) {
                            AnswerList.clear();
                        }
                        AnswerList.addAll(ACLM.getData().getData());
                        // The adapter is handed the full list after each page.
                        answerAdapter.Updata(AnswerList);
                    } else {
                        // Undoes the increment made before the request, so pagenum 3 that fails
                        // goes back to 2 and the next load-more asks for page 3 again.
                        if (!page.equals("1")) pagenum--;
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Same rollback on a network error; page one is never lowered.
                if (!page.equals("1")) pagenum--;
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                isLoading = false;
                // ACLM null means no page has been parsed in this instance, so the cached JSON for
                // the current pagenum and customer is replayed instead.
                if (ACLM == null) {
                    String result = (String) SharedPreferencesUtils.get("answer_result" + pagenum + "id=" + (String) SharedPreferencesUtils.get("cus_id", ""), "");
                    // No cached page exists, so only the refresh spinner is ended.
                    if (result.equals("")) {
                        xr_answer.refreshComplete();
                        return;
                    }
                    ACLM = mGson.fromJson(result, new TypeToken<AllCollectListModle>() {
                    }.getType());
                    SharedPreferencesUtils.put("answer_result" + pagenum + "id=" + (String) SharedPreferencesUtils.get("cus_id", ""), result);
                    total = ACLM.getData().getTotal();
                    if (isLoadMore == false) {
                        AnswerList.clear();
                        xr_answer.refreshComplete();
                    } else {
                        xr_answer.loadMoreComplete();
                    }
                    AnswerList.addAll(ACLM.getData().getData());
                    answerAdapter.Updata(AnswerList);
                } else {
                    // A page was parsed earlier, so only the matching spinner is ended here.
                    if (isLoadMore == false) {
                        xr_answer.refreshComplete();
                    } else {
                        xr_answer.loadMoreComplete();
                    }
                }
            }
        });
    }

    /**
     * Called by the adapter when an entry's ask control is tapped.
     */
    @Override
    public void OnAnswer(int position, TextView editText, LinearLayout linearLayout) {
        // The previous entry's views are restored before the new pair is stored, so only one entry
        // shows its editing state.
        if (edit != null) {
            edit.setVisibility(View.GONE);
            edit = null;
        }
        if (linear != null) {
            linear.setVisibility(View.VISIBLE);
            linear = null;
        }
        edit = editText;
        linear = linearLayout;
        question = "";
        // Clearing question first means an earlier unsent text cannot be submitted for this entry.
        OnEdit(editText, position);
    }


    /**
     * Asks the server for the question price and, on status 200, stores it and opens the payment
     * sheet for the same position.
     */
    private void doPay(int position) {
        RequestParams params = new RequestParams("https://api.example/collect/getQuestionPrice");
        params.addBodyParameter("mac", "android");
        dia.setMessage("正在加载");
        dia.setCanceledOnTouchOutside(false);
        dia.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("type=2 " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 200) {
                        // showpay reads the price from this model, so it must be set before
                        // showpay runs.
                        quesitonPriceModel = mGson.fromJson(result, new TypeToken<QuesitonPriceModel>() {
                        }.getType());
                        showpay(position);
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetGroupJoin列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dia.dismiss();
                LOG.E("GetGroupJoin结束了");
            }
        });
    }

    /**
     * Filled by the price request before showpay formats the price.
     */
    private QuesitonPriceModel quesitonPriceModel;

    /**
     * Adapter callback that only records which entry the next question belongs to.
     */
    @Override
    public void change(int position) {
        edit_collect_id = AnswerList.get(position).getCollect_id();
        LOG.E("" + edit_collect_id);

    }

    /**
     * Requests a fresh voice path for the entry, stores it on the entry and calls PlayVoive again,
     * which now finds a non-empty link.
     */
    public void getNewVoiceLink(int position, TextView t, SpannableString str) {
        RequestParams params = new RequestParams("https://api.example/tencent/voice/createNewVoicePath");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("content_id", AnswerList.get(position).getCollect_id() + "");
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("PayForOrder" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getInt("status") == 200) {
                        // Storing the path on the list item lets later plays skip this request.
                        AnswerList.get(position).setTranslate_voice(obj.getString("data"));
                        PlayVoive(position, t, str);
                        error = 0;
                    } else {
                        AppUtil.myToast(obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("PayForOrder列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success and failure, so another missing link may trigger a new
                // request.
                error = 0;
                LOG.E("PayForOrder结束了");
            }
        });
    }

    /**
     * Plays the entry's clip: fetches a link first if missing, stops any current clip, applies
     * saved volume and routing, then prepares the stream asynchronously.
     */
    @Override
    public void PlayVoive(int position, TextView t, SpannableString str) {
        if (AnswerList == null) return;
        // Positions past the list end are ignored.
        if (position >= AnswerList.size()) {
            return;
        }
        // With no link, at most one fetch starts while error is 0; this call returns and the fetch
        // calls back in.
        if (AnswerList.get(position).getTranslate_voice() == null || AnswerList.get(position).getTranslate_voice().isEmpty()) {
            // 获取新link
            if (error == 0) {
                error++;
                getNewVoiceLink(position, t, str);
            }
            return;
        }

        // Any clip still playing is stopped and its view gets the static third frame before a new
        // clip starts, so tapping any entry during playback restarts from it.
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

        // Volume saved after an earlier clip is applied before playback, while back keeps the
        // volume in effect before this call.
        String streamVolumeStr = (String) SharedPreferencesUtils.get("streamVolumeStudy" + "id=" + (String) SharedPreferencesUtils.get("cus_id", ""), "");
        AudioManager audioManager = (AudioManager) getContext().getSystemService(getContext().AUDIO_SERVICE);
        int back = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (!streamVolumeStr.equals("")) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Integer.valueOf(streamVolumeStr), 0);
        }

        // When the per-customer setting is true, audio goes through communication mode with the
        // speakerphone off; otherwise normal mode with the speaker on.
        if (((Boolean) SharedPreferencesUtils.get("setting_english_voice" + "id=" + (String) SharedPreferencesUtils.get("cus_id", ""), false))) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        }

        playMediaplayer = new MediaPlayer();
        // Clip address is a fixed base URL followed by the entry's stored voice path.
        Uri uri = Uri.parse("https://api.example/voice/" + AnswerList.get(position).getTranslate_voice());
        try {
            playMediaplayer.setDataSource(getContext(), uri);
            // Playback references are set before preparing so the runnable and stopVoice can reach
            // the view and text.
            showTextView = t;
            playStr = str;
            playIndex = position;
            // prepareAsync returns at once; this listener starts playback, sets playState and
            // begins the icon animation once the stream is ready.
            playMediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setVolume(1.0f, 1.0f);
                    mp.start();
                    playState = true;
                    handler.postDelayed(runnable, 300);
                }
            });
            playMediaplayer.prepareAsync();
            playMediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // For example, back 5 and saved volume 8 applied, then the user turns it to 9
                    // during the clip: the volume goes back to 5 and 9 is saved for next time.
                    int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (back != streamVolume) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, back, 0);
                    }

                    SharedPreferencesUtils.put("streamVolumeStudy" + "id=" + (String) SharedPreferencesUtils.get("cus_id", ""),
                            "" + streamVolume);

                    playState = false;
                    // The finished player is released, so the next PlayVoive must create a new
                    // one.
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
                    // Uses the view passed to this call, which stays reachable even after
                    // showTextView changes.
                    t.setText(playStr);
                }
            });
        } catch (IOException e) {
            // setDataSource failed, so the player is released and nothing plays.
            playState = false;
            playMediaplayer.release();
            e.printStackTrace();
        }

    }

    /**
     * Builds a bottom payment sheet showing the fetched price and Alipay or WeChat choices, and on
     * pay saves the choice and calls the order request.
     */
    private void showpay(int position) {
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.answer_pay_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(inflate).create();
        ImageView iv_answer_pay_cancel = inflate.findViewById(R.id.iv_answer_pay_cancel);
        TextView tv_answer_pay_price = inflate.findViewById(R.id.tv_answer_pay_price);
        TextView tv_answer_original_price = inflate.findViewById(R.id.tv_answer_original_price);
        RelativeLayout rl_answer_ali_pay = inflate.findViewById(R.id.rl_answer_ali_pay);
        CheckBox ck_answer_ali_pay = inflate.findViewById(R.id.ck_answer_ali_pay);
        RelativeLayout rl_answer_wechat_pay = inflate.findViewById(R.id.rl_answer_wechat_pay);
        CheckBox ck_answer_wechat_pay = inflate.findViewById(R.id.ck_answer_wechat_pay);
        TextView tv_answer_pay = inflate.findViewById(R.id.tv_answer_pay);
        LinearLayout tv_answer_original_price_linear = inflate.findViewById(R.id.tv_answer_original_price_linear);
        tv_answer_original_price_linear.setVisibility(View.GONE);
        // Price string becomes two decimals after a currency sign and a space; 12.5 shows as
        // 12.50.
        tv_answer_pay_price.setText("\u00a5" + " " + String.format("%.2f", Double.valueOf(quesitonPriceModel.getData().getPrice())));
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Preselects the method stored by the last payment; with none stored both boxes start
        // unchecked.
        if (((String) SharedPreferencesUtils.get("answer_pay", "")).equals("zfb")) {
            ck_answer_ali_pay.setChecked(true);
            ck_answer_wechat_pay.setChecked(false);
        } else if (((String) SharedPreferencesUtils.get("answer_pay", "")).equals("wx")) {
            ck_answer_wechat_pay.setChecked(true);
            ck_answer_ali_pay.setChecked(false);
        } else {
            ck_answer_wechat_pay.setChecked(false);
            ck_answer_ali_pay.setChecked(false);
        }
        iv_answer_pay_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The two rows act as a radio group, each checking its own box and unchecking the other.
        rl_answer_ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ck_answer_wechat_pay.setChecked(false);
                ck_answer_ali_pay.setChecked(true);
            }
        });

        rl_answer_wechat_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ck_answer_wechat_pay.setChecked(true);
                ck_answer_ali_pay.setChecked(false);
            }
        });

        // Pressing pay with no method chosen shows a toast and leaves the sheet open.
        tv_answer_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = "";
                if (ck_answer_ali_pay.isChecked()) type = "zfb";
                if (ck_answer_wechat_pay.isChecked()) type = "wx";

                if (type.equals("")) {
                    AppUtil.myToast("未选择支付方式");
                    return;
                }
                // Saved so the next sheet opens with this method checked.
                SharedPreferencesUtils.put("answer_pay", type);
                dialog.dismiss();
                doPay(position, type);
            }
        });
        // Window attributes are set after show to pin the sheet to the bottom at full width.
        dialog.show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
    }

    /**
     * Creates the order for the entry and the chosen method, stores its pay serial, then launches
     * WeChat with a PayReq or Alipay with the returned order string.
     */
    private void doPay(int position, String type) {
        edit_collect_id = AnswerList.get(position).getCollect_id();
        RequestParams params = new RequestParams("https://api.example/collect/getQuestionOrder");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("collect_id", String.valueOf(edit_collect_id));
        params.addBodyParameter("mac", "android");
        params.addBodyParameter("pay_type", type);
        dia.setMessage("正在加载");
        dia.setCanceledOnTouchOutside(false);
        dia.show();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("type=2 " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 200) {
                        LOG.E("type = " + type);
                        if (type.equals("wx")) {
                            LOG.E("doWx");
                            WPM = new WxPayAnswerModle();
                            WPM = mGson.fromJson(result, new TypeToken<WxPayAnswerModle>() {
                            }.getType());
                            // The serial is stored before WeChat opens so onResume can confirm the
                            // order when the user returns.
                            Serial_id = WPM.getData().getPay_serial();
                            LOG.E(Serial_id);
                            // Every request field except the app id, partner id and fixed package
                            // comes from the server's order response.
                            PayReq req = new PayReq();
                            req.appId = "YOUR_WECHAT_APP_ID";//微信开放平台审核通过的应用APPID

                            req.partnerId = "YOUR_WECHAT_PARTNER_ID";//微信支付分配的商户号

                            req.prepayId = WPM.getData().getPay_link().getPrepayid();//预支付订单号

                            req.packageValue = "Sign=WXPay";//固定值Sign=WXPay

                            req.nonceStr = WPM.getData().getPay_link().getNonceStr();//随机字符串，由服务器返回

                            req.timeStamp = WPM.getData().getPay_link().getTimeStamp() + "";//时间戳，由服务器返回

                            req.sign = WPM.getData().getPay_link().getSignture();//签名，由服务器返回
                            LOG.E(req.toString());

                            wxapi.sendReq(req);
                        } else if (type.equals("zfb")) {
                            PM = mGson.fromJson(result, new TypeToken<AnswerPayModel>() {
                            }.getType());
                            // Stored before AliPay so the payment result handler can confirm this
                            // serial.
                            Serial_id = PM.getData().getPay_serial();
                            AliPay(PM.getData().getPay_link());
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
                LOG.E("GetGroupJoin列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dia.dismiss();
                LOG.E("GetGroupJoin结束了");
            }
        });
    }

    /**
     * Adapter callback; the text view is not used, only the position.
     */
    public void OnEdit(TextView editText, int pos) {
        showInputDialog(pos);
    }

    private AlertDialog inputDialog;

    /**
     * Opens the keyboard and installs new send, focus and cancel listeners bound to this position,
     * replacing those from any earlier call.
     */
    private void showInputDialog(int position) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Opening the keyboard makes the layout listener show the input bar.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);

        answer_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action with non-empty text is handled; true is returned for every
                // action, so the editor never applies its default.
                if (actionId == EditorInfo.IME_ACTION_SEND && !answer_edittext.getText().toString().equals("")) {
                    answer_edittext.setFocusableInTouchMode(false);
                    answer_edittext.setFocusable(false);
                    question = answer_edittext.getText().toString();

                    if (question == null) {
                        answer_edittext.setFocusableInTouchMode(false);
                        answer_edittext.setFocusable(false);
                        //得到InputMethodManager的实例
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        //关闭输入键盘
                        imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);

                    } else if (question.isEmpty()) {
                        answer_edittext.setFocusableInTouchMode(false);
                        answer_edittext.setFocusable(false);
                        //得到InputMethodManager的实例
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        //关闭输入键盘
                        imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
                    } else {
                        //得到InputMethodManager的实例
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        //关闭输入键盘
                        imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);


                        // Entries already paid send at once; unpaid ones start the price and
                        // payment flow while question keeps the text for PayForOrder.
                        if (AnswerList.get(position).isIsquestionpay()) {
                            edit_collect_id = AnswerList.get(position).getCollect_id();
                            sendQuestion();
                        } else {
                            doPay(position);
                        }
                    }
                }
                return true;
            }
        });

        // Losing focus removes focusability and hides the keyboard, which in turn hides the input
        // bar.
        answer_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    answer_edittext.setFocusableInTouchMode(false);
                    answer_edittext.setFocusable(false);
                    //得到InputMethodManager的实例
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    //关闭输入键盘
                    imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        });
        // Cancel drops the typed question and hides the keyboard.
        answer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                question = "";
                answer_edittext.setFocusableInTouchMode(false);
                answer_edittext.setFocusable(false);
                //得到InputMethodManager的实例
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                //关闭输入键盘
                imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
            }
        });
    }

    /**
     * Posts a grasp-status update with needStudy true for the entry; the response is only logged
     * and the list is not reloaded.
     */
    @Override
    public void gotoLibrary(int pos) {
        RequestParams params = new RequestParams("https://api.example/collect/graspCollectStatus");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("collect_id", String.valueOf(AnswerList.get(pos).getCollect_id()));
        params.addBodyParameter("needStudy", "true");
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GraspCollectStatus" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * Posts edit_collect_id and question, then reloads page one whatever the status, so the list
     * shows the server's current state.
     */
    private void sendQuestion() {
        RequestParams params = new RequestParams("https://api.example/collect/sendQuestionById");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("collect_id", String.valueOf(edit_collect_id));
        params.addBodyParameter("str", question);
        dia.setMessage("正在加载");
        dia.setCanceledOnTouchOutside(false);
        dia.show();
        LOG.E(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("type=2 " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") != 200) {
                        AppUtil.myToast(object.getString("msg"));
                    }
                    // Resets paging so the reload replaces the list from page one.
                    pagenum = 1;
                    GetAllCollectList("" + pagenum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetGroupJoin列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dia.dismiss();
                LOG.E("GetGroupJoin结束了");
            }
        });
    }

    /**
     * Message code that tags Alipay results posted to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created with the fragment, so its messages are handled on that thread, which lets the Alipay
     * thread hand its result back for UI work.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The map comes from PayTask.payV2 in AliPay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        LOG.E("支付回调支付成功" + payResult);
                        // Success status leads to server-side confirmation of the stored serial.
                        AppUtil.myToast("支付成功");
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        PayForOrder(Serial_id);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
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
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread and its result map
     * returns through mHandler as an SDK_PAY_FLAG message.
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

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Confirms the stored order; status 200 marks the receiver, clears the serial and submits the
     * question, while 400 or any other status shows a message and reloads page one.
     */
    private void PayForOrder(String serial_id) {

        // An empty serial means no pending order, so no request is made.
        if (serial_id.isEmpty()) {
            return;
        }
        RequestParams params = new RequestParams("https://api.example/collect/payforOrder");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("serial_id", serial_id);


        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("PayForOrder" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("status") == 400) {
                        AppUtil.myToast("订单支付失败");
                        pagenum = 1;
                        GetAllCollectList("" + pagenum);

                    } else if (object.getInt("status") == 200) {
                        // Code 3 makes later onResume calls skip confirmation.
                        myReceiver.setCode(3);
                        Serial_id = "";
                        sendQuestion();//支付完之后提交提问
                    } else {
                        AppUtil.myToast(object.getString("msg"));
                        pagenum = 1;
                        GetAllCollectList("" + pagenum);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * Public stop that acts only while a clip plays: it releases the player, restores the static
     * icon when a view and text are known, and clears the playback references.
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
                        drawable.setBounds(0, 20, drawable.getIntrinsicWidth() + 0, drawable.getIntrinsicHeight() + 20);
                        return drawable;
                    }
                };
                playStr.setSpan(span, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                showTextView.setText(playStr);
            }
            // Resets the frame count so the next clip's animation starts from the same frame.
            time = 0;
            showTextView = null;
            playIndex = -1;
        }
    }
}

/*
 * Shows today's test sentences in a paged XRecyclerView and plays each sentence's translation
 * audio. GetTodayStudy posts the customer id and page number with xUtils, parses the reply with
 * Gson into SM, and then either replaces testlist (refresh) or appends to it (load more) before
 * handing it to TodayTestAdapter; the `loading` flag blocks overlapping page requests. Each
 * successful reply is cached in SharedPreferences under a key made of date, page and customer id,
 * and that cache is read only when no reply has ever been parsed. The adapter calls back into
 * OnSubmit and PlayVoive, and a Handler loop cycles a speaker icon in the playing item's text
 * while audio runs.
 */
package com.example.lianpaienglish.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Adapter.TodayTestAdapter;
import com.example.lianpaienglish.Modle.StudyModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.today_test)
public class TodayTest extends Fragment implements TodayTestAdapter.TodayTestListen{
    /**
     * Assigned in onCreateView on first inflation, so it holds the instance that most recently
     * built its view.
     */
    public static TodayTest todayTest;
    /**
     * Stays null until the injection in onCreateView has run, so initivew must come after it.
     */
    @ViewInject(R.id.xr_today_test)
    private XRecyclerView xr_today_test;
    private TodayTestAdapter todayTestAdapter;
    private View view;
    private boolean isLoadMore = false;
    /**
     * One-based page index, compared against last_page from the latest reply to decide whether
     * another page exists.
     */
    private int pagenum = 1;
    /**
     * Set to true at the start of GetTodayStudy and cleared only in its onFinished, so a request
     * that fails still releases the flag.
     */
    private boolean loading = false;//有请求还没回来时，滑动不再加载下一页
    /**
     * Null until the first parsed reply, and replaced by every successful page. Load-more reads
     * its last_page, and onFinished falls back to the cache only while it is null.
     */
    private StudyModle SM;
    /**
     * The same list object is given to the adapter and passed back through Updata. The index `i`
     * in OnSubmit, PlayVoive and getNewVoiceLink points into this list.
     */
    private List<StudyModle.DataBeanX.DataBean> testlist = new ArrayList<>();
    private Activity mActivity;
    private Gson mGson;

    ProgressDialog dia = null;
    /**
     * True from onPrepared until completion or an explicit stop, and it decides whether PlayVoive
     * must first tear down a running playback.
     */
    private boolean playState = false;
    /**
     * The runnable exits when this is -1, which is how both stop paths end the animation loop. It
     * starts at 0, not -1.
     */
    private int playIndex;
    private MediaPlayer playMediaplayer;
    /**
     * Frame counter for the speaker animation, advanced once per runnable tick.
     */
    private int time = 0;
    /**
     * Text and view of the item now playing, saved in onPrepared so the stop paths can restore the
     * icon on the right row.
     */
    private SpannableString playStr;
    private TextView showTextView;
    private int error = 0;
    private AlertDialog dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once and kept, so a second onCreateView returns the same tree
        // with its list, adapter and listeners intact instead of injecting and wiring them again.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            mActivity = getActivity();
            mGson = new Gson();
            dia = new ProgressDialog(mActivity);
            todayTest = this;
            initivew();
        }
        return view;
    }

    /**
     * Does the same as the pull-to-refresh listener (reset to page 1 and reload) without starting
     * XRecyclerView's refresh animation.
     */
    public void doRefresh() {
        LOG.E("进入今日测验了");
        isLoadMore = false;
        pagenum = 1;
        GetTodayStudy(pagenum + "");
    }

    private void initivew() {
        // The adapter receives this fragment as its listener, which is how OnSubmit and PlayVoive
        // are reached from list items.
        todayTestAdapter = new TodayTestAdapter(mActivity, testlist,TodayTest.this);
        xr_today_test.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_today_test.setAdapter(todayTestAdapter);
        xr_today_test.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_today_test.setLimitNumberToCallLoadMore(1);
        xr_today_test.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isLoadMore = false;
                pagenum = 1;
                GetTodayStudy(pagenum + "");
            }

            @Override
            public void onLoadMore() {
                // Example: with last_page 3 and pagenum 3, nothing is requested and only the
                // footer spinner is stopped. With pagenum 2, page 3 is requested and appended.
                if (SM != null && pagenum < SM.getData().getLast_page()) {
                    isLoadMore = true;
                    pagenum = pagenum + 1;
                    GetTodayStudy(pagenum + "");
                } else {
                    xr_today_test.loadMoreComplete();
                }
            }
        });
        //监听滑动
        xr_today_test.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (SM != null && !loading) {
                    LOG.E("jinlaile_huadong");
                    if (pagenum < SM.getData().getLast_page()) {
                        isLoadMore = true;
                        pagenum = pagenum + 1;
                        GetTodayStudy(pagenum + "");
                    } else {
                        xr_today_test.loadMoreComplete();
                    }
                }
            }
        });

    }

    /**
     * `page` ends up both in the request and in the cache key, and isLoadMore, set by the caller,
     * decides whether the reply replaces or extends testlist.
     */
    private void GetTodayStudy(String page) {
        loading = true;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Putting today's date in the cache key means a cached page only serves the day it was
        // saved.
        String date = simpleDateFormat.format(new Date());
        RequestParams requestParams = new RequestParams("https://api.backend.example/study/getTodayStudy");
        requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        requestParams.addBodyParameter("type", "2");
        requestParams.addBodyParameter("pagenum", page);
        requestParams.addBodyParameter("pagesize", "999");
        LOG.E("params" + requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("GetTodayStudy" + result);
                try {
                    JSONObject o = new JSONObject(result);
                    // A non-200 status only shows the server's message, so the list and SM keep
                    // their previous contents.
                    if (o.getInt("status") != 200) {
                        AppUtil.myToast(o.getString("msg"));
                    } else {
                        SM = mGson.fromJson(result, new TypeToken<StudyModle>() {
                        }.getType());
                        // On refresh the old items are cleared before the new page is added. On
                        // load more they are kept and the new page is appended after them.
                        if (!isLoadMore) {
                            testlist.clear();
                            xr_today_test.refreshComplete();
                        } else {
                            xr_today_test.loadMoreComplete();
                        }
                        // The raw reply is cached, not the parsed model, so the fallback in
                        // onFinished parses it again with Gson.
                        SharedPreferencesUtils.put("today_test" + date + page + "id=" +  (String) SharedPreferencesUtils.get("cus_id", ""), result);
                        testlist.addAll(SM.getData().getData());
                        todayTestAdapter.Updata(testlist);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("GetTodayStudy错误" + ex.getMessage());
                AppUtil.myToast("网络异常,请稍后再试！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished follows success and error alike, so this is where the guard and the
                // refresh spinner are always released.
                loading = false;
                xr_today_test.refreshComplete();
                // The cache is used only while SM is still null, that is, before any page has been
                // parsed. Once a reply has arrived, later network errors leave the shown list as
                // it is.
                if (SM == null) {
                    String cache = (String) SharedPreferencesUtils.get("today_test" + date + page + "id=" + (String)SharedPreferencesUtils.get("cus_id",""), "");
                    // An empty cache string makes Gson return null, so SM stays null and the
                    // emptiness check below returns before SM is dereferenced.
                    SM = mGson.fromJson(cache, new TypeToken<StudyModle>() {
                    }.getType());
                    if (cache.equals("")) {
                        return;
                    } else {
                        if (!isLoadMore) {
                            testlist.clear();
                            xr_today_test.refreshComplete();
                        } else {
                            xr_today_test.loadMoreComplete();
                        }
                        testlist.addAll(SM.getData().getData());
                        todayTestAdapter.Updata(testlist);
                    }
                }
            }
        });

    }

    /*更改测验状态*/
    private void UpDatetestStatus(String collect_id) {
        // Writes a per-sentence, per-day, per-customer flag locally before the request is sent, so
        // the flag is set even if the server call fails.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SharedPreferencesUtils.put("test" + collect_id+ "-" + simpleDateFormat.format(new Date()) + "id=" +  (String)SharedPreferencesUtils.get("cus_id",""),"dui");
        RequestParams requestParams = new RequestParams("https://api.backend.example/study/updateTestStatus");
        requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        requestParams.addBodyParameter("collect_id", collect_id);
        LOG.E("params" + requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("UpDatetestStatus" + result);
                try {
                    JSONObject o = new JSONObject(result);
                    if (o.getInt("status") != 200) {
                        AppUtil.myToast(o.getString("msg"));
                    } else {
                        AppUtil.myToast("该句已掌握！");
                        // On success the first page is reloaded so the changed sentence's state
                        // comes from the server. isLoadMore is left as it was.
                        GetTodayStudy("1");
                        // This key has no date segment, so it is a different entry from the dated
                        // flag written above.
                        SharedPreferencesUtils.put("test" + collect_id+ "-" + "id=" +  (String)SharedPreferencesUtils.get("cus_id",""),"");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("UpDatetestStatus" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("UpDatetestStatus结束了");
            }
        });

    }

    /*更改测验时间*/
    private void UpDatetestTime(String collect_id) {
        // Reports a sentence as not yet mastered. On a 200 status the first page is reloaded, and
        // no local flag is written.
        RequestParams requestParams = new RequestParams("https://api.backend.example/study/updateTestTime");
        requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        requestParams.addBodyParameter("collect_id", collect_id);
        LOG.E("params" + requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("UpDatetestTime" + result);
                try {
                    JSONObject o = new JSONObject(result);
                    if (o.getInt("status") != 200) {
                        AppUtil.myToast(o.getString("msg"));
                    } else {
                        AppUtil.myToast("该句未掌握，将继续推送学习！");
                        GetTodayStudy("1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("UpDatetestTime" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("UpDatetestTime结束了");
            }
        });

    }

    @Override
    public void OnSubmit(int i, boolean ischeck) {
        if (ischeck) {
            UpDatetestStatus("" + testlist.get(i).getCollect_id());
        } else {
            UpDatetestTime("" + testlist.get(i).getCollect_id());
        }
    }

    //获取新的翻译音频地址
    public void getNewVoiceLink(final int i, final TextView textView, final SpannableString str) {
        // The item's collect_id is sent as content_id, and the returned "data" string becomes the
        // item's translate_voice path.
        RequestParams requestParams = new RequestParams("https://api.backend.example/tencent/voice/createNewVoicePath");
        requestParams.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        requestParams.addBodyParameter("content_id", "" + testlist.get(i).getCollect_id());
        LOG.E("params" + requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("PayForOrder" + result);
                try {
                    JSONObject o = new JSONObject(result);
                    if (o.getInt("status") != 200) {
                        AppUtil.myToast(o.getString("msg"));
                    } else {
                        testlist.get(i).setTranslate_voice(o.getString("data"));
                        //空的地址只会再去要新的地址，不再播放
                        if (!o.getString("data").isEmpty()) {
                            PlayVoive(i, textView, str);
                        }
                        error = 0;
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

    @Override
    public void PlayVoive(final int i, final TextView textView, final SpannableString str) {
        if (testlist == null)return;
        // Guards against a stale index after the list has been reloaded with fewer items.
        if (i >= testlist.size()){
            return;
        }
        if (testlist.get(i).getTranslate_voice() == null || testlist.get(i).getTranslate_voice().isEmpty()) {
            getNewVoiceLink(i, textView, str);
        } else {
            // The previous playback is stopped and its row's icon reset to the still frame.
            // Execution then goes on to start item `i`, so tapping the playing item restarts it
            // and does not toggle it off.
            if (playState) {
                handler.removeCallbacks(runnable);
                playMediaplayer.stop();
                playMediaplayer.release();
                playState = false;
                // 利用DynamicDrawableSpan替换内容
                DynamicDrawableSpan span = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                    @Override
                    public Drawable getDrawable() {
                        Drawable d = null;
                        if (true) {
                            d = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                            d.setBounds(0, 20, 0 + d.getIntrinsicWidth(), 20 + d.getIntrinsicHeight());
                        }

                        return d;
                    }

                };
                playStr.setSpan(span, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                showTextView.setText(playStr);
                time = 0;
                showTextView = null;
                // Setting -1 makes any runnable still queued return without touching the cleared
                // showTextView.
                playIndex = -1;
            } else if (playMediaplayer != null) {
                //还在准备的音频先释放，不再和新的一起播放
                playMediaplayer.release();
            }
            // 读取播放音量
            String streamVolume = (String) SharedPreferencesUtils.get("streamVolumeStudyid=" + (String) SharedPreferencesUtils.get("cus_id",""), "");
            final AudioManager audioManager = (AudioManager) getContext().getSystemService(Service.AUDIO_SERVICE);
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            //按设置切换听筒或扬声器
            if ((Boolean) SharedPreferencesUtils.get("setting_english_voiceid=" + (String) SharedPreferencesUtils.get("cus_id",""), false)) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
            }

            playMediaplayer = new MediaPlayer();
            // The stored value is a path relative to the voice base address, not a full address.
            Uri uri = Uri.parse("https://api.backend.example/voice/" + testlist.get(i).getTranslate_voice());
            try {
                playMediaplayer.setDataSource(getContext(), uri);
                playMediaplayer.prepareAsync();
                playMediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        playState = true;
                        mp.start();
                        //开始播放动画
                        showTextView = textView;
                        playStr = str;
                        playIndex = i;
                        handler.postDelayed(runnable, 300);
                    }
                });
                playMediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The current music-stream volume is saved per customer when a clip
                        // finishes.
                        int currentStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        //保存音乐声音大小到本地
                        SharedPreferencesUtils.put("streamVolumeStudyid=" + (String) SharedPreferencesUtils.get("cus_id",""), currentStreamVolume + "");
                        //结束播放动画
                        playState = false;
                        mp.release();
                        handler.removeCallbacks(runnable);
                        // 利用DynamicDrawableSpan替换内容
                        DynamicDrawableSpan span = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                            @Override
                            public Drawable getDrawable() {
                                Drawable d = null;
                                if (true) {
                                    d = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                                    d.setBounds(0, 20, d.getIntrinsicWidth(), 20 + d.getIntrinsicHeight());
                                }
                                return d;
                            }
                        };
                        // The icon is restored on the `textView` passed to this call, the row that
                        // started this playback.
                        playStr.setSpan(span, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(playStr);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // If setDataSource throws, the half-built player is released and playState stays
                // false, so the next call does not try to stop it.
                playState = false;
                playMediaplayer.release();
            }
        }
    }

    /**
     * A Handler created with no arguments uses the looper of the thread that constructs the
     * fragment, and all animation ticks run there.
     */
    Handler handler = new Handler();
    /**
     * Each tick replaces the span on the last character of playStr with the frame for `time % 3`
     * and schedules itself again 300 ms later. Example: time 0, 1, 2, 3 gives frames 3, 1, 2, 3.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Ends the loop when a stop path has cleared the playback even though this runnable
            // was still queued, and skips the re-post below.
            if (playIndex == -1) {
                return;
            }
            // 利用DynamicDrawableSpan替换内容
            DynamicDrawableSpan span = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public Drawable getDrawable() {
                    Drawable d = null;
                    if (time % 3 == 1) {
                        d = mActivity.getResources().getDrawable(R.mipmap.study_voice_1);
                        d.setBounds(0, 20, 0 + d.getIntrinsicWidth(), 20 + d.getIntrinsicHeight());
                    } else if (time % 3 == 2) {
                        d = mActivity.getResources().getDrawable(R.mipmap.study_voice_2);
                        d.setBounds(0, 20, 0 + d.getIntrinsicWidth(), 20 + d.getIntrinsicHeight());
                    } else {
                        d = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                        d.setBounds(0, 20, 0 + d.getIntrinsicWidth(), 20 + d.getIntrinsicHeight());
                    }
                    return d;
                }
            };
            // The span covers only the final character, so the text must end with a placeholder
            // character for the icon.
            playStr.setSpan(span, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            showTextView.setText(playStr);
            time++;
            handler.postDelayed(this, 300);
        }
    };

    /**
     * Type 0 shows one icon and any other value shows the second. The dialog cannot be closed by
     * touching outside it and is dismissed after 2000 ms.
     */
    private void ShowDialog(int type, String con) {
        //创建布局
        View view = LayoutInflater.from(mActivity).inflate(R.layout.save_dialog,null);
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        ImageView iv_dialog_logo = view.findViewById(R.id.iv_dialog_logo);
        TextView tv_save_dialog_content = view.findViewById(R.id.tv_save_dialog_content);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (type == 0) {
            iv_dialog_logo.setBackgroundResource(R.mipmap.save_icon);
        } else {
            iv_dialog_logo.setBackgroundResource(R.mipmap.gary_unhappy_icon);
        }
        tv_save_dialog_content.setText(con);
        dialog.show();
        // Starting the refresh animation calls the pull-to-refresh listener, which reloads page 1
        // while the dialog is shown.
        xr_today_test.refresh();
        //定时关闭弹窗
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss(); // close the dialog
                t.cancel(); // stop the timer thread
            }
        }, 2000); // after 2 seconds
    }

    /**
     * Acts only while playState is true, so audio still being prepared is not touched. The icon is
     * reset at top offset 0, where the other paths use 20.
     */
    public void stopVoice() {
        if (playState) {
            if (playMediaplayer != null) {
                playMediaplayer.stop();
                playMediaplayer.release();
                //结束播放动画
                playState = false;
                if (playStr != null && showTextView != null) {
                    // 利用DynamicDrawableSpan替换内容
                    DynamicDrawableSpan span = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                        @Override
                        public Drawable getDrawable() {
                            Drawable d = null;
                            if (true) {
                                d = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                                d.setBounds(0, 0, 0 + d.getIntrinsicWidth(), 0 + d.getIntrinsicHeight());
                            }
                            return d;
                        }
                    };
                    playStr.setSpan(span, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    showTextView.setText(playStr);
                }
                // No callbacks are removed here. Setting playIndex to -1 makes the next queued
                // tick return, which ends the loop.
                time = 0;
                showTextView = null;
                playIndex = -1;
            }
        }
    }
}

/*
 * Shows the current user's study items for today in a paged pull-to-refresh list, and plays each
 * item's audio while an animated speaker icon cycles. Refreshes come from doRefresh or the list's
 * own refresh and load-more listener, and all go through GetTodayStudy. It posts a page request,
 * parses the reply into SM, caches the raw JSON under a per-day, per-user key and fills
 * todaystudylist, which the adapter displays. Taps come back through the adapter listener. The
 * playback fields are shared by PlayVoive, the 300 ms runnable that animates the icon, the
 * completion listener and stopVoice.
 */
package com.example.lianpaienglish.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.Adapter.TodayStudyAdapter;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.today_study)
public class TodayStudy extends Fragment implements TodayStudyAdapter.TodayStudyListen {

    /**
     * Kept after the first inflation, so later onCreateView calls return the same view and skip
     * the setup block.
     */
    private View view;
    private Activity mActivity;
    private Gson mGson;
    /**
     * Holds the last parsed response. onLoadMore reads its last page, and onFinished only falls
     * back to the cache while it is still null; it is only ever assigned a parsed value, never
     * cleared.
     */
    private StudyModle SM;


    /**
     * Tells the request callbacks whether to replace the list and call refreshComplete (false) or
     * append and call loadMoreComplete (true).
     */
    private boolean isLoadMore = false;
    /**
     * One-based page number. It is raised before a load-more request and lowered again when that
     * request fails, so the next load-more asks for the same page.
     */
    private int pagenum = 1;
    @ViewInject(R.id.xr_today_study)
    private XRecyclerView xr_today_study;

    private TodayStudyAdapter todayStudyAdapter;
    /**
     * Shared with the adapter, so the index i passed to OnClick, PlayVoive and getNewVoiceLink
     * points into this list.
     */
    private List<StudyModle.DataBeanX.DataBean> todaystudylist = new ArrayList<>();

    ProgressDialog dia = null;

    /**
     * Set to the instance whose view was built in onCreateView.
     */
    public static TodayStudy todayStudy;

    //播放声音时界面显示的一些数据，当前播放的选项
    private boolean playState = false;
    private TextView showTextView;
    private SpannableString playStr;//改变图片的
    /**
     * A value of -1 means no item is animating; the runnable returns without reposting when it
     * sees it.
     */
    private int playIndex;
    /**
     * Counts animation ticks; time % 3 picks which speaker frame the runnable draws.
     */
    private int time = 0;

    private MediaPlayer playMediaplayer;
    private int error = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Everything below runs once per fragment instance, because view stays non-null
        // afterwards.
        if (view == null) {
            view = x.view().inject(TodayStudy.this, inflater, container);

            mActivity = getActivity();
            mGson = new Gson();
            dia = new ProgressDialog(mActivity);
            todayStudy = this;
            initivew();
        }
        return view;
    }

    public void doRefresh() {
        // Reloads from page 1 only when MainActivity's needRead flag is set; otherwise the current
        // list stays as it is.
        if (MainActivity.mainActivity.needRead) {
            LOG.E("进入今日学习了");
            isLoadMore = false;
            pagenum = 1;
            GetTodayStudy(pagenum + "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initivew() {

        // The fragment passes itself as the adapter's listener, so item taps and play requests
        // come back to OnClick and PlayVoive.
        todayStudyAdapter = new TodayStudyAdapter(mActivity, todaystudylist, this, 0);
        xr_today_study.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_today_study.setAdapter(todayStudyAdapter);
        xr_today_study.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_today_study.setLimitNumberToCallLoadMore(1);
        xr_today_study.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

                isLoadMore = false;
                pagenum = 1;
                GetTodayStudy(pagenum + "");
            }

            @Override
            public void onLoadMore() {

                // Example: with last_page 3 and pagenum already 3, no request is sent and
                // loadMoreComplete just closes the footer. With pagenum 2, page 3 is requested.
                if (SM != null && pagenum < SM.getData().getLast_page()) {
                    isLoadMore = true;
                    pagenum++;
                    GetTodayStudy(pagenum + "");
                } else {
                    xr_today_study.loadMoreComplete();
                }
            }

        });

        // One-shot flag on Study: the first view creation after it is set loads page 1, then it is
        // cleared so later creations do not reload.
        if (Study.study.needLoad) {
            doRefresh();
            Study.study.needLoad = false;
        }

    }


    /**
     * Posts one page request for type 0 with a page size of 35. The result either replaces the
     * list (refresh) or is appended to it (load-more), and a successful reply is cached for the
     * rest of the day.
     */
    private void GetTodayStudy(final String page) {
        //获取今天的学习内容，失败时使用当天缓存
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The date becomes part of the cache key, so a cached reply is only reused on the same
        // calendar day and for the same cus_id.
        final String date = simpleDateFormat.format(new Date());

        RequestParams params = new RequestParams("https://server.example/study/getTodayStudy");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("type", "0");
        params.addBodyParameter("pagenum", page);
        params.addBodyParameter("pagesize", "35");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                LOG.E("GetTodayStudy列表" + ex.getMessage());
                AppUtil.myToast("网络异常,请稍后再试！");
                // Both branches close the spinner that started this request, so the list is never
                // left stuck in a loading state.
                if (!isLoadMore) {
                    xr_today_study.refreshComplete();
                } else {
                    xr_today_study.loadMoreComplete();
                    pagenum--;
                }

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after onSuccess or onError. This branch only runs while
                // no response has ever been parsed, and then it shows today's cached JSON instead.
                if (SM == null) {
                    String result = (String) SharedPreferencesUtils.get
                            ("todaystudy_result" + date + "id=" + ((String) SharedPreferencesUtils.get("cus_id", "")), "");
                    // An empty string is the default when nothing is cached for today, so the list
                    // is left unchanged.
                    if (result.equals("")) {

                        return;
                    }
                    SM = mGson.fromJson(result, new TypeToken<StudyModle>() {
                    }.getType());
                    if (!isLoadMore) {
                        todaystudylist.clear();
                        xr_today_study.refreshComplete();
                    } else {
                        xr_today_study.loadMoreComplete();
                    }

                    todaystudylist.addAll(SM.getData().getData());
                    todayStudyAdapter.Updata(todaystudylist);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onSuccess(String result) {

                LOG.E("GetTodayStudy" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // A reply whose status is not 200 carries a msg that is shown to the user, and
                    // it is handled like a network error.
                    if (obj.getInt("status") != 200) {
                        AppUtil.myToast(obj.getString("msg"));
                        if (!isLoadMore) {
                            xr_today_study.refreshComplete();
                        } else {
                            xr_today_study.loadMoreComplete();
                            pagenum--;
                        }
                    } else {
                        SM = mGson.fromJson(result, new TypeToken<StudyModle>() {
                        }.getType());
                        // The raw JSON is stored under the same key that onFinished reads, which
                        // is what makes the offline fallback work.
                        SharedPreferencesUtils.put("todaystudy_result" + date + "id=" + ((String) SharedPreferencesUtils.get("cus_id", "")), result);
                        // A refresh clears the old items before adding page 1. A load-more keeps
                        // them and appends the new page.
                        if (!isLoadMore) {
                            todaystudylist.clear();
                            xr_today_study.refreshComplete();
                        } else {
                            xr_today_study.loadMoreComplete();
                        }

                        todaystudylist.addAll(SM.getData().getData());
                        todayStudyAdapter.Updata(todaystudylist);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Marks an item as studied: the local flag is written before the request, so it holds even if
     * the post fails. The server's reply is only logged.
     */
    private void UpdateStudy(final String collect_id, final int i) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = simpleDateFormat.format(new Date());

        // Key example: collect_id 7 for user 12 gives "today7-" + date + "id=12", stored with the
        // value "hui".
        SharedPreferencesUtils.put("today" + collect_id + "-" + date + "id=" + ((String) SharedPreferencesUtils.get("cus_id", "")), "hui");

        RequestParams params = new RequestParams("https://server.example/study/updateStudyStatus");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("collect_id", collect_id);
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                LOG.E("UpdateStudy" + ex.getMessage());

            }

            @Override
            public void onFinished() {

                LOG.E("UpdateStudy结束了");


            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onSuccess(final String result) {


            }

        });
    }


    //点击后改变色
    @Override
    public void OnClick(int i) {
        // Sends the tapped item's collect_id as a string.
        UpdateStudy(todaystudylist.get(i).getCollect_id() + "", i);
    }

    /**
     * Asks the server for a new voice path for item i and stores it on the item. When the path is
     * not empty, it calls PlayVoive again, which now finds the path and starts playback.
     */
    public void getNewVoiceLink(final int i, final TextView textView, final SpannableString str) {
        RequestParams params = new RequestParams("https://server.example/tencent/voice/createNewVoicePath");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("content_id", todaystudylist.get(i).getCollect_id() + "");
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                AppUtil.myToast("网络异常,请稍后再试！");
                LOG.E("PayForOrder列表" + ex.getMessage());

            }

            @Override
            public void onFinished() {

                LOG.E("PayForOrder结束了");

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onSuccess(String result) {

                LOG.E("PayForOrder" + result);
                try {
                    JSONObject oj = new JSONObject(result);
                    if (oj.getInt("status") == 200) {
                        // The path is stored even when it is empty, so a later tap will ask for a
                        // new one again.
                        todaystudylist.get(i).setTranslate_voice(oj.getString("data"));
                        //空的地址只会再去要新的地址，不再播放
                        if (!oj.getString("data").isEmpty()) {
                            PlayVoive(i, textView, str);
                        }
                        error = 0;
                    } else {
                        AppUtil.myToast(oj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    //播放声音
    @Override
    public void PlayVoive(final int i, final TextView textView, final SpannableString str) {
        // These guards skip indexes that are out of range, for example after a refresh has
        // shortened the list.
        if (todaystudylist == null)
            return;
        if (i >= todaystudylist.size())
            return;
        // An item with no voice path starts a fetch and returns at once; playback only begins
        // after the fetch succeeds.
        if (todaystudylist.get(i).getTranslate_voice() == null || todaystudylist.get(i).getTranslate_voice().isEmpty()) {
            getNewVoiceLink(i, textView, str);
            return;
        }

        // If something is playing, it is stopped and its text gets the static third frame back,
        // and the animation state is reset. Then playback continues with item i, so tapping
        // another item switches the audio to it.
        if (playState) {
            playMediaplayer.stop();
            playMediaplayer.release();
            playState = false;
            DynamicDrawableSpan drawableSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public Drawable getDrawable() {
                    Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                    drawable.setBounds(0, 20, drawable.getIntrinsicWidth(),
                            20 + drawable.getIntrinsicHeight());
                    return drawable;
                }
            };
            playStr.setSpan(drawableSpan, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            showTextView.setText(playStr);
            time = 0;
            showTextView = null;
            playIndex = -1;
        } else if (playMediaplayer != null) {
            //还在准备的音频先释放，不再和新的一起播放
            playMediaplayer.release();
        }
        //获取音量
        String streamVolume = (String) SharedPreferencesUtils.get("streamVolumeStudy" + "id="
                + (String) SharedPreferencesUtils.get("cus_id", ""), "");
        // Speaker or earpiece routing is chosen per user from the setting_english_voice flag and
        // applied to the audio mode before each playback.
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);


        //正常设置设置成扬声器播放
        boolean isopen = (Boolean) SharedPreferencesUtils.get("setting_english_voice" + "id=" + ((String) SharedPreferencesUtils.get("cus_id", "")), false);
        if (isopen) {//设置了听筒播放
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        }

        //播放音频
        playMediaplayer = new MediaPlayer();

        // The stored voice path is relative: it is appended to the server's voice folder to form
        // the URL that is streamed.
        final Uri myUri = Uri.parse("https://server.example/voice/" + todaystudylist.get(i).getTranslate_voice());
        try {
            playMediaplayer.setDataSource(getContext(), myUri);
            // prepareAsync returns at once. Playback, the recorded state and the first animation
            // tick all start in onPrepared, once buffering is done.
            playMediaplayer.prepareAsync();
            playMediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    playState = true;
                    mp.start();
                    // The text view, the span string and the index are only recorded once playback
                    // has started, so stopVoice and the runnable act on the item that is actually
                    // playing.
                    showTextView = textView;
                    playStr = str;
                    playIndex = i;
                    // The first icon change happens 300 ms after playback starts; the runnable
                    // then reposts itself.
                    handler.postDelayed(runnable, 300);
                }
            });
            playMediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The music-stream volume at the end of playback is saved per user under the
                    // streamVolumeStudy key.
                    int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    SharedPreferencesUtils.put("streamVolumeStudy" + "id="
                            + (String) SharedPreferencesUtils.get("cus_id", ""), volume + "");
                    playState = false;
                    mp.release();
                    // Removing the pending runnable stops the animation before the icon is reset
                    // to its static frame.
                    handler.removeCallbacks(runnable);
                    DynamicDrawableSpan drawableSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                        @Override
                        public Drawable getDrawable() {
                            Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                            drawable.setBounds(0, 20, drawable.getIntrinsicWidth(),
                                    20 + drawable.getIntrinsicHeight());
                            return drawable;
                        }
                    };
                    playStr.setSpan(drawableSpan, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(playStr);

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // If the data source cannot be set, the new player is released and playback is marked
            // as stopped.
            playState = false;
            playMediaplayer.release();
        }
    }

    /**
     * new Handler() binds to the looper of the thread that constructs the fragment, and the
     * runnable's view updates run there.
     */
    Handler handler = new Handler();//声明Handler

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (playIndex == -1) {
                return;
            }
            //重复执行的代码。
            DynamicDrawableSpan drawableSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public Drawable getDrawable() {
                    // The frame sequence for time 0, 1, 2, 3 is frame 3, 1, 2, 3, so the icon
                    // cycles every three ticks, or 900 ms.
                    if (time % 3 == 1) {
                        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_1);
                        drawable.setBounds(0, 20, drawable.getIntrinsicWidth(),
                                20 + drawable.getIntrinsicHeight());
                        return drawable;
                    } else if (time % 3 == 2) {
                        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_2);
                        drawable.setBounds(0, 20, drawable.getIntrinsicWidth(),
                                20 + drawable.getIntrinsicHeight());
                        return drawable;
                    } else {
                        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                        drawable.setBounds(0, 20, drawable.getIntrinsicWidth(),
                                20 + drawable.getIntrinsicHeight());
                        return drawable;
                    }
                }
            };
            // The span replaces the last character of playStr, so the string passed in must end
            // with a placeholder character for the icon.
            playStr.setSpan(drawableSpan, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            showTextView.setText(playStr);
            time++;
            // The runnable reposts every 300 ms until removeCallbacks is called or playIndex
            // becomes -1.
            handler.postDelayed(this, 300);
        }
    };

    //外部停止时
    public void stopVoice() {
        // Does nothing unless audio is actually playing. Setting playIndex to -1 makes the next
        // runnable tick return without reposting, which ends the animation.
        if (playState) {
            if (playMediaplayer != null) {
                playMediaplayer.stop();
                playMediaplayer.release();
                playState = false;
                if (playStr != null && showTextView != null) {
                    DynamicDrawableSpan drawableSpan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                        @Override
                        public Drawable getDrawable() {
                            Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                            // This reset draws the icon with a top offset of 0, while the other
                            // resets use a 20-pixel offset.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() + 0,
                                    drawable.getIntrinsicHeight() - 0);
                            return drawable;
                        }
                    };
                    playStr.setSpan(drawableSpan, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    showTextView.setText(playStr);
                }
                time = 0;
                showTextView = null;
                playIndex = -1;
            }

        }
    }

}

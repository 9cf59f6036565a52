/*
 * Shows today's review list in a pull-to-refresh list and plays each entry's translation audio
 * with an animated speaker icon. Pull-to-refresh, load-more and doRefresh all go through
 * GetTodayStudy. Its callbacks share pagenum, isLoadMore and SM with the list listener. A per-day
 * copy of the response in SharedPreferences stands in while no fetch has succeeded. Item events
 * arrive through the adapter's listener interface: OnClick marks an entry and reports it to the
 * server once its review date has come. PlayVoive plays an entry's audio, first fetching a new
 * audio path through getNewVoiceLink when the entry has none. While a clip plays, a Handler-posted
 * runnable cycles the icon until completion, a new clip or stopVoice puts back the resting frame.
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

import com.example.lianpaienglish.Adapter.ReviewStudyAdapter;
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
import java.text.ParseException;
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

@ContentView(R.layout.review)
public class Review extends Fragment implements ReviewStudyAdapter.TodayStudyListen {
    private View view;
    private Activity mActivity;
    private Gson mGson;
    @ViewInject(R.id.xr_today_review)
    private XRecyclerView xr_today_review;
    /**
     * Tells the shared request callbacks whether the pending request is a refresh, which replaces
     * the list, or a next page, which appends and must undo the page increment on failure.
     */
    private boolean isLoadMore = false;
    /**
     * The 1-based page last requested; it resets to 1 on refresh and grows only while below the
     * server's last_page.
     */
    private int pagenum = 1;
    /**
     * The last parsed response, from the server or the day's cache; onLoadMore reads last_page
     * from it, and onFinished falls back to the cache only while it is null.
     */
    private StudyModle SM;
    private ReviewStudyAdapter todayStudyAdapter;
    /**
     * The same list instance is given to the adapter and passed again to Updata after each change,
     * so clearing it here empties what the adapter shows.
     */
    private List<StudyModle.DataBeanX.DataBean> todaystudylist = new ArrayList<>();
    ProgressDialog dia = null;
    private MediaPlayer playMediaplayer;
    /**
     * True from onPrepared until completion, PlayVoive or stopVoice stops the clip; PlayVoive
     * reads it to decide whether an ongoing clip must be stopped first.
     */
    private boolean playState = false;
    public static Review review;
    private TextView showTextView;
    private SpannableString playStr;
    /**
     * Animation tick count; time % 3 chooses the frame, so ticks 1, 2, 3 show voice_1, voice_2,
     * voice_3 and then repeat.
     */
    private int time = 0;
    private int error = 0;
    /**
     * Index of the entry whose clip is playing; -1 makes the runnable end its loop.
     */
    private int playIndex;
    Handler handler = new Handler();
    /**
     * Each run puts the next animation frame on the last character of playStr, redraws the text
     * and posts itself again after 300 ms. The loop ends when the callback is removed from the
     * handler or playIndex is -1.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Ends the loop without re-posting once playback has been stopped.
            if (playIndex == -1) {
                return;
            }
            DynamicDrawableSpan d = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public Drawable getDrawable() {
                    // Each frame is drawn 20 px lower than its natural bounds, matching the
                    // resting frame set in PlayVoive and on completion.
                    if (time % 3 == 1) {
                        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_1);
                        drawable.setBounds(0, 20, drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight() + 20);
                        return drawable;
                    } else if (time % 3 == 2) {
                        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_2);
                        drawable.setBounds(0, 20, drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight() + 20);
                        return drawable;
                    } else {
                        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                        drawable.setBounds(0, 20, drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight() + 20);
                        return drawable;
                    }
                }
            };
            // The icon always occupies the string's final character, so the string must end with a
            // placeholder character for it.
            playStr.setSpan(d, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            showTextView.setText(playStr);
            time++;
            //每隔300ms循环执行run方法
            handler.postDelayed(this, 300);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The injected view is kept, so when the fragment's view is asked for again the adapter
        // and listeners are not built a second time.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            mActivity = getActivity();
            mGson = new Gson();
            dia = new ProgressDialog(mActivity);
            // The public static field holds the most recently created instance.
            review = this;
            initivew();
        }
        return view;
    }

    /**
     * Same as a pull-to-refresh, but callable from outside: back to page 1, and the list is
     * replaced rather than appended to.
     */
    public void doRefresh() {
        LOG.E("进入今日复习了");
        isLoadMore = false;
        pagenum = 1;
        GetTodayStudy(pagenum + "");
    }

    private void initivew() {
        // The adapter gets this fragment as its listener, so OnClick and PlayVoive are called back
        // from list items.
        todayStudyAdapter = new ReviewStudyAdapter(mActivity, todaystudylist, this, 1);
        xr_today_review.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_today_review.setAdapter(todayStudyAdapter);
        xr_today_review.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_today_review.setLimitNumberToCallLoadMore(1);
        xr_today_review.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isLoadMore = false;
                pagenum = 1;
                GetTodayStudy(pagenum + "");
            }

            @Override
            public void onLoadMore() {
                // SM is set only by a successful fetch or the cache fallback; before either there
                // is no page to load.
                if (SM != null && pagenum < SM.getData().getLast_page()) {
                    isLoadMore = true;
                    // The page is advanced before the request; both failure paths subtract one
                    // again, so the next load-more asks for the same page.
                    pagenum = pagenum + 1;
                    GetTodayStudy(pagenum + "");
                } else {
                    xr_today_review.loadMoreComplete();
                }
            }
        });
    }

    /**
     * 获取今日复习
     */
    private void GetTodayStudy(String pagenum) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = new Date(System.currentTimeMillis());
        // The day string is part of the cache key, so each day's response is stored separately and
        // an earlier day's copy is never read.
        String date = format.format(nowDate);
        RequestParams params = new RequestParams("https://api.example/study/getTodayStudy");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("type", "1");
        params.addBodyParameter("pagenum", pagenum);
        params.addBodyParameter("pagesize", "999");
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LOG.E("GetTodayStudy" + result);
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    // A non-200 status shows the server's message, closes the spinner or footer,
                    // and on load-more undoes the page increment.
                    if (object.getInt("status") != 200) {
                        AppUtil.myToast(object.getString("msg"));
                        if (!isLoadMore) {
                            xr_today_review.refreshComplete();
                        } else {
                            xr_today_review.loadMoreComplete();
                            Review.this.pagenum = Review.this.pagenum - 1;
                        }
                    } else {
                        // SM is replaced before the list is touched, so the next onLoadMore sees
                        // the new last_page.
                        SM = mGson.fromJson(result, new TypeToken<StudyModle>() {
                        }.getType());
                        if (!isLoadMore) {
                            // On refresh the list is cleared before page 1 is added; a next page
                            // is appended instead.
                            todaystudylist.clear();
                            xr_today_review.refreshComplete();
                        } else {
                            xr_today_review.loadMoreComplete();
                        }
                        // The raw body is stored under a key of today's date and the user id; each
                        // successful page writes the same key, so it holds the last page fetched
                        // today.
                        SharedPreferencesUtils.put("review" + date + "id=" + SharedPreferencesUtils.get("cus_id", ""), result);
                        todaystudylist.addAll(SM.getData().getData());
                        todayStudyAdapter.Updata(todaystudylist);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AppUtil.myToast("网络异常,请稍后再试！");
                if (!isLoadMore) {
                    xr_today_review.refreshComplete();
                } else {
                    xr_today_review.loadMoreComplete();
                    Review.this.pagenum = Review.this.pagenum - 1;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancellation alike, so the dialog is
                // dismissed and the cache checked whatever the outcome.
                dia.dismiss();
                // 请求没有拿到数据时使用当天缓存的结果
                if (SM == null) {
                    String cache = (String) SharedPreferencesUtils.get("review" + date + "id=" + SharedPreferencesUtils.get("cus_id", ""), "");
                    // No cache for today: the list stays as it is; onError or the failed status
                    // has completed the refresh spinner.
                    if (cache.equals("")) {
                        return;
                    }
                    // The cached body is parsed and merged exactly like a live response, honouring
                    // the refresh or load-more mode.
                    SM = mGson.fromJson(cache, new TypeToken<StudyModle>() {
                    }.getType());
                    if (!isLoadMore) {
                        todaystudylist.clear();
                        xr_today_review.refreshComplete();
                    } else {
                        xr_today_review.loadMoreComplete();
                    }
                    todaystudylist.addAll(SM.getData().getData());
                    todayStudyAdapter.Updata(todaystudylist);
                }
            }
        });
    }

    /**
     * 复习
     */
    private void UpDateReview(String id) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = new Date(System.currentTimeMillis());
        String date = format.format(nowDate);
        // Returns without a request when a value is already stored under "review" plus the id, "-"
        // and today's date.
        String reviewed = (String) SharedPreferencesUtils.get("review" + id + "-" + date, "");
        if (!reviewed.equals("")) {
            return;
        }
        RequestParams params = new RequestParams("https://api.example/study/updateReviewStatus");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        // The server's reply is only logged; a failed update is not retried here.
        params.addBodyParameter("collect_id", id);
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LOG.E("UpDateReview" + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("UpDateReview" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LOG.E("UpDateReview结束了");
            }
        });
    }

    @Override
    public void OnClick(int i) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = new Date(System.currentTimeMillis());
        String date = format.format(nowDate);
        // The marker is written before the review date is checked, so it is set even when no
        // update is sent.
        SharedPreferencesUtils.put("review" + todaystudylist.get(i).getCollect_id() + "-" + date + "id=" + SharedPreferencesUtils.get("cus_id", ""), "hui");
        try {
            // The review date is parsed at day precision, giving the start of that day in local
            // time.
            Date reviewDate = format.parse(todaystudylist.get(i).getReview_date().toString());
            //获取时间
            long t = reviewDate.getTime();
            long s = new Date().getTime();
            // Example: a review date of today gives midnight today, which is before now, so the
            // update is sent; tomorrow's date is after now and is skipped.
            if (t <= s) {
                UpDateReview(todaystudylist.get(i).getCollect_id() + "");
                LOG.E("没点过");
            } else {
                LOG.E("点过了");
            }
        } catch (ParseException e) {
            // An unparseable review date sends no update.
            e.printStackTrace();
        }

    }

    @Override
    public void PlayVoive(int i, TextView textView, SpannableString str) {
        // Out-of-range indexes are ignored, which covers a tap arriving after the list shrank on
        // refresh.
        if (todaystudylist == null) {
            return;
        }
        if (i >= todaystudylist.size()) {
            return;
        }
        if (todaystudylist.get(i).getTranslate_voice() != null && !todaystudylist.get(i).getTranslate_voice().isEmpty()) {
            // A clip that is playing is stopped first: the runnable is removed before the reset so
            // it cannot redraw a frame afterwards, and the icon, tick count and saved view go back
            // to rest.
            if (playState) {
                handler.removeCallbacks(runnable);
                playMediaplayer.stop();
                playMediaplayer.release();
                playState = false;

                //设置尾部图片
                DynamicDrawableSpan d = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                    @Override
                    public Drawable getDrawable() {
                        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                        drawable.setBounds(0, 20, drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight() + 20);
                        return drawable;
                    }
                };
                playStr.setSpan(d, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                showTextView.setText(playStr);
                time = 0;
                showTextView = null;
                playIndex = -1;
            } else if (playMediaplayer != null) {
                // A clip still preparing is let go, so it never starts beside the new one.
                playMediaplayer.release();
            }

            //获取系统之前的音量
            String streamVolume = (String) SharedPreferencesUtils.get("streamVolumeStudy" + "id=" + SharedPreferencesUtils.get("cus_id", ""), "");
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            //获取模式
            Boolean isSpeaker = (Boolean) SharedPreferencesUtils.get("setting_english_voice" + "id=" + SharedPreferencesUtils.get("cus_id", ""), false);
            //选择模式播放
            if (isSpeaker) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
            }
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            playMediaplayer = new MediaPlayer();
            Uri uri = Uri.parse("https://api.example/voice/" + todaystudylist.get(i).getTranslate_voice());
            try {
                playMediaplayer.setDataSource(getContext(), uri);
                // prepareAsync returns at once; playback, the saved view and string, and the
                // animation all begin only in onPrepared.
                playMediaplayer.prepareAsync();
                playMediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();//直接播放
                        playState = true;
                        mediaPlayer.start();//直接播放
                        showTextView = textView;
                        playStr = str;
                        // The view, string and index are saved only once audio starts, so the
                        // runnable and stopVoice act on the clip that is really playing.
                        playIndex = i;
                        handler.postDelayed(runnable, 300);
                    }
                });
                playMediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        //保存当前音量
                        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        SharedPreferencesUtils.put("streamVolumeStudy" + "id=" + SharedPreferencesUtils.get("cus_id", ""), "" + volume);
                        // Clearing playState here means the next PlayVoive takes the branch that
                        // releases any leftover player instead of stopping it.
                        playState = false;
                        mediaPlayer.release();
                        handler.removeCallbacks(runnable);
                        DynamicDrawableSpan d = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                            @Override
                            public Drawable getDrawable() {
                                Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                                drawable.setBounds(0, 20, drawable.getIntrinsicWidth(),
                                        drawable.getIntrinsicHeight() + 20);
                                return drawable;
                            }
                        };
                        playStr.setSpan(d, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Completion redraws the view captured for this call rather than
                        // showTextView.
                        textView.setText(playStr);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // A data source that cannot be set releases the player and leaves nothing playing.
                playState = false;
                playMediaplayer.release();
            }
        } else {
            // A null or empty audio path asks the server for a new one, which then plays through
            // PlayVoive.
            getNewVoiceLink(i, textView, str);
        }

    }

    /**
     * 获取新的音频地址
     */
    public void getNewVoiceLink(int i, TextView textView, SpannableString str) {
        // Posts the entry's collect id, stores the returned path on the entry, and replays it when
        // it is non-empty.
        RequestParams params = new RequestParams("https://api.example/tencent/voice/createNewVoicePath");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("content_id", todaystudylist.get(i).getCollect_id() + "");
        LOG.E("params" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LOG.E("PayForOrder" + result);
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    if (object.getInt("status") != 200) {
                        AppUtil.myToast(object.getString("msg"));
                    } else {
                        // The returned path is kept on the entry even when empty, so the next tap
                        // asks for a new one again.
                        todaystudylist.get(i).setTranslate_voice(object.getString("data"));
                        // An empty path would only ask for a new one again, without end.
                        if (!object.getString("data").isEmpty()) {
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

    public void stopVoice() {
        // Only acts while a clip is playing; otherwise nothing is stopped and the state is left as
        // it is.
        if (playState && playMediaplayer != null) {
            playMediaplayer.stop();
            playMediaplayer.release();
            playState = false;
            if (playStr != null && showTextView != null) {
                DynamicDrawableSpan d = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                    @Override
                    public Drawable getDrawable() {
                        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                        // This resting frame uses the drawable's natural bounds, without the 20 px
                        // offset the other frames use.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight());
                        return drawable;
                    }
                };
                playStr.setSpan(d, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                showTextView.setText(playStr);
            }
            time = 0;
            showTextView = null;
            // playIndex of -1 stops any pending animation run that is still posted.
            playIndex = -1;
        }
    }
}

/*
 * Hosts three child pages (positions 0, 1 and 2) in a paging view with a tab row above it, and
 * keeps the tab styling, the new-content dots and the open-tab key matched to the page shown. Tab
 * clicks and page selection both go through setbg, which restyles the tabs, records the open tab
 * in open, clears that tab's cached new flag and asks the server for fresh flags. A successful
 * reply is stored in HNM and passed to setTopRed, which refreshes the open child page and shows
 * dots only for the other tabs with new content. During a finger drag, the scroll listener blends
 * indicator alpha and text size between the two tabs involved, using the start index saved when
 * the drag began.
 */
package com.example.lianpaienglish.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.Modle.HasNewModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.FramegentAdapter;
import com.example.lianpaienglish.Utils.IndexViewPager;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The xUtils injector fills the layout and every ViewInject field in onCreateView, so these fields
 * stay null until then and any method that touches views needs that call first.
 */
@ContentView(R.layout.study)
public class Study extends Fragment implements View.OnClickListener {
    @ViewInject(R.id.study_viewpager)
    public IndexViewPager study_viewpager;
    @ViewInject(R.id.tv_today_study)
    private TextView tv_today_study;
    @ViewInject(R.id.tv_study_review)
    private TextView tv_study_review;
    @ViewInject(R.id.tv_study_test)
    private TextView tv_study_test;
    @ViewInject(R.id.view_today_study)
    private View view_today_study;
    @ViewInject(R.id.view_study_review)
    private View view_study_review;
    @ViewInject(R.id.view_study_test)
    private View view_study_test;
    @ViewInject(R.id.rl_today_study)
    private RelativeLayout rl_today_study;
    @ViewInject(R.id.rl_study_review)
    private RelativeLayout rl_study_review;
    @ViewInject(R.id.rl_study_test)
    private RelativeLayout rl_study_test;
    /**
     * Child pages in tab order, handed to FramegentAdapter; their order fixes the indices used
     * throughout.
     */
    private List<Fragment> list;
    private FramegentAdapter fragemtAdapter;
    @ViewInject(R.id.view_is_study)
    private View view_is_study;
    @ViewInject(R.id.view_is_review)
    private View view_is_review;
    @ViewInject(R.id.view_is_test)
    private View view_is_test;
    /**
     * Static handle set to the instance whose view was built, so other classes can reach this
     * fragment; setRead also reads open through it.
     */
    public static Study study;
    /**
     * Last successful server reply with the new-content flags; it is null until the first check
     * succeeds, which is why setbg and setTopRed test it before use.
     */
    public HasNewModle HNM;
    private Gson mGson;

    private Activity mActivity;
    private View view;
    private AlertDialog dialog;
    /**
     * Key of the open tab, set by setbg to one of three label strings for positions 0, 1 and 2;
     * the switch and equals checks compare against the same literals, so all of them must match
     * exactly.
     */
    public String open = "";
    private int i = 0;
    public boolean needLoad = false;
    /**
     * True only while a drag that began in onPageScrollStateChanged is in progress; onPageScrolled
     * ignores scroll events otherwise, so page changes made in code do not animate the tabs.
     */
    private boolean isChange = false;
    /**
     * Page index at the moment dragging began; -1 until the first drag.
     */
    private int mViewPagerIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and injected only once, and later calls return the cached view, so
        // initivew and the static handle are not set up again.
        if (view == null) {

            view = x.view().inject(this, inflater, container);
            mActivity = getActivity();
            mGson = new Gson();
            initivew();
            study = this;
        }


        return view;
    }


    private void initivew() {
        rl_today_study.setOnClickListener(this);
        rl_study_review.setOnClickListener(this);
        rl_study_test.setOnClickListener(this);
        list = new ArrayList<>();

        // The list order fixes the tab indices: 0 is TodayStudy, 1 is Review and 2 is TodayTest.
        list.add(new TodayStudy());
        list.add(new Review());
        list.add(new TodayTest());

        study_viewpager.setScanScroll(false);
        fragemtAdapter = new FramegentAdapter(getChildFragmentManager(), list);

        study_viewpager.setAdapter(fragemtAdapter);
        study_viewpager.setCurrentItem(0, false);
        // setbg(0) runs before the page listener is attached, so open is set and the first server
        // check starts without going through onPageSelected.
        setbg(0);
        study_viewpager.setScanScroll(true);
        study_viewpager.addOnPageChangeListener(new MyPagerChangeListener());
    }

    /**
     * viewpager的滑动监听
     *
     *  position  页面位置
     *  positionOffset 偏移，用来动态改变标签背景透明度和字体大小
     *  positionOffsetPixels 偏移像素
     */

    private class MyPagerChangeListener implements ViewPager.OnPageChangeListener {


        //正在滑动
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!isChange)//当没有准备切换的时候不执行
                return;
            // position is the left page of the visible pair, and positionOffset runs from 0 to 1
            // toward the next page. Example, dragging from page 0 at offset 0.25: the tab 0
            // indicator alpha is (int)(255*0.75)=191 with text size 19, and the tab 1 alpha is
            // (int)(255*0.25)=63 with text size 17.
            switch (open) {
                //=============默认position从零开始=================
                case "今日学习":
                    if (mViewPagerIndex == position) {
                        LOG.E("正在向左滑动");
                        view_today_study.getBackground().mutate().setAlpha((int) (255 * (1 - positionOffset)));
                        tv_today_study.setTextSize(16 + 4 * (1 - positionOffset));
                        view_study_review.getBackground().mutate().setAlpha((int) (255 * positionOffset));
                        tv_study_review.setTextSize(16 + 4 * positionOffset);
                    } else {
                        // When position differs from the start index on tab 0, only a log line is
                        // written and no styling changes.
                        LOG.E("正在向右滑动");
                    }
                    break;
                case "今日复习":
                    if (mViewPagerIndex == position) {
                        LOG.E("正在向左滑动");
                        view_study_review.getBackground().mutate().setAlpha((int) (255 * (1 - positionOffset)));
                        tv_study_review.setTextSize(16 + 4 * (1 - positionOffset));
                        view_study_test.getBackground().mutate().setAlpha((int) (255 * positionOffset));
                        tv_study_test.setTextSize(16 + 4 * positionOffset);
                    } else {
                        // Dragging from page 1 back to page 0 gives position 0, not the start
                        // index, and positionOffset falls from 1 toward 0, so tab 1 fades as the
                        // offset falls while tab 0 takes the remainder.
                        LOG.E("正在向右滑动");
                        view_study_review.getBackground().mutate().setAlpha((int) (255 * positionOffset));
                        tv_study_review.setTextSize(16 + 4 * positionOffset);
                        view_today_study.getBackground().mutate().setAlpha((int) (255 * (1 - positionOffset)));
                        tv_today_study.setTextSize(16 + 4 * (1 - positionOffset));
                    }
                    break;
                case "今日测验":
                    if (mViewPagerIndex == position) {
                        LOG.E("正在向左滑动");
                    } else {
                        // From page 2 the drag goes back toward page 1, so position is 1 and the
                        // same blend runs between tabs 2 and 1.
                        LOG.E("正在向右滑动");
                        view_study_test.getBackground().mutate().setAlpha((int) (255 * positionOffset));
                        tv_study_test.setTextSize(16 + 4 * positionOffset);
                        view_study_review.getBackground().mutate().setAlpha((int) (255 * (1 - positionOffset)));
                        tv_study_review.setTextSize(16 + 4 * (1 - positionOffset));
                    }
                    break;

            }

        }

        // 页面选中
        @Override
        public void onPageSelected(int position) {
            // Runs whether the selection came from a drag or from setCurrentItem; setbg restyles
            // the tabs and starts a server check. The HNM null returns only skip the log line
            // below.
            switch (position) {
                case 0://今日学习
                    setbg(0);
                    break;
                case 1://今日复习
                    setbg(1);
                    if (HNM == null) return;
                    break;
                case 2://今日测验
                    setbg(2);
                    if (HNM == null) return;
                    break;
            }
            // Reads MainActivity's static instance with no null check, so it depends on
            // MainActivity.mainActivity having been set.
            LOG.E("current = " + MainActivity.mainActivity.main_viewpager.getCurrentItem());

        }


        //状态改变的时候
        @Override
        public void onPageScrollStateChanged(int state) {

            //state = 1 开始拖动
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // Remember where the drag started and turn on the blending in onPageScrolled.
                mViewPagerIndex = study_viewpager.getCurrentItem();
                isChange = true;
            } else {
                // Any other state (settling or idle) ends the blend. If the page did not change,
                // the partial alphas and sizes left by onPageScrolled are reset for the start
                // index: alpha 255, text 20 and the first color for that tab, and 0, 16 and the
                // second color for the others.
                if (mViewPagerIndex == study_viewpager.getCurrentItem()) {

                    LOG.E("没有改变");
                    view_today_study.getBackground().mutate().setAlpha(mViewPagerIndex == 0 ? 255 : 0);
                    view_study_review.getBackground().mutate().setAlpha(mViewPagerIndex == 1 ? 255 : 0);
                    view_study_test.getBackground().mutate().setAlpha(mViewPagerIndex == 2 ? 255 : 0);

                    int currentItem=mViewPagerIndex;
                    tv_today_study.setTextSize(currentItem == 0 ? 20 : 16);
                    tv_today_study.setTextColor(currentItem == 0 ? Color.parseColor("#FF8F221B") : Color.parseColor("#FF333333"));
                    tv_study_review.setTextSize(currentItem == 1 ? 20 : 16);
                    tv_study_review.setTextColor(currentItem == 1 ? Color.parseColor("#FF8F221B") : Color.parseColor("#FF333333"));
                    tv_study_test.setTextSize(currentItem == 2 ? 20 : 16);
                    tv_study_test.setTextColor(currentItem == 2 ? Color.parseColor("#FF8F221B") : Color.parseColor("#FF333333"));
                } else {
                    LOG.E("变了");
                }
                isChange = false;
            }
            LOG.E("onPageScrollStateChanged   " + state);
        }


    }


    /**
     * Builds a dialog that a touch outside does not close, with a transparent window background so
     * only the inflated layout shows; its button dismisses it.
     */
    private void showTipsDialog() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_tips, null);
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView dialog_tips_btn = view.findViewById(R.id.dialog_tips_btn);
        TextView dialog_tips_tv = view.findViewById(R.id.dialog_tips_tv);

        dialog_tips_tv.setText("连派口语的学习内容需要符合学习者的思维，请先从“聊天”和“准备”开始语料的收集，纳入句子库后，将开始英语学习的推送！");

        dialog_tips_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /**
     * Starts a new server check; the reply, not this call, updates the dots and the open child
     * page.
     */
    public void doRefresh() {

        CheckStudyHasnew();


    }


    /**
     * Shows the tab 0 dot without consulting HNM.
     */
    public void setStudyRed() {
        view_is_study.setVisibility(View.VISIBLE);
    }

    /**
     * 设置红点
     */

    private void setTopRed() {
        // Runs only when a parsed reply with a data part exists.
        if (HNM == null) return;
        if (HNM.getData() == null) return;
        // The open child page is refreshed and its voice stopped through that child's static
        // instance; this is skipped when the instance is null.
        if (open.equals("今日学习")) {
            if (TodayStudy.todayStudy != null) {
                TodayStudy.todayStudy.doRefresh();
                TodayStudy.todayStudy.stopVoice();
            }

        } else if (open.equals("今日复习")) {
            if (Review.review != null) {
                Review.review.doRefresh();
                Review.review.stopVoice();
            }
        } else if (open.equals("今日测验")) {
            if (TodayTest.todayTest != null) {
                TodayTest.todayTest.doRefresh();
                TodayTest.todayTest.stopVoice();
            }
        }

        // Each flag marks a visible dot, and the open tab's dot is hidden even when the server
        // reports new content for it. Example: with new review and new test content and tab 1
        // open, the review dot is hidden and only the test dot shows, so test is true and
        // MainActivity receives true.
        boolean study = false, review = false, test = false;
        if (HNM.getData().isHasNewStudy()) {
            if (!open.equals("今日学习")) {
                view_is_study.setVisibility(View.VISIBLE);
                study = true;

            } else {
                view_is_study.setVisibility(View.GONE);
            }
        } else {
            view_is_study.setVisibility(View.GONE);
        }
        if (HNM.getData().isHasNewReview()) {
            if (open.equals("今日复习")) {
                view_is_review.setVisibility(View.GONE);

            } else {
                view_is_review.setVisibility(View.VISIBLE);
                review = true;
            }
        } else {

            view_is_review.setVisibility(View.GONE);
        }
        if (HNM.getData().isHasNewTest()) {
            if (!open.equals("今日测验")) {
                view_is_test.setVisibility(View.VISIBLE);
                test = true;

            } else {
                view_is_test.setVisibility(View.GONE);
            }
        } else {

            view_is_test.setVisibility(View.GONE);
        }
        // MainActivity receives true when at least one of the three dots set here is visible.
        if (MainActivity.mainActivity != null)
            MainActivity.mainActivity.setStudyRed(study || review || test);
    }

    @Override
    public void onClick(View v) {
        // Switches pages without animation and restyles the tabs directly through setbg.
        switch (v.getId()) {
            case R.id.rl_today_study:
                study_viewpager.setCurrentItem(0, false);
                setbg(0);
                break;
            case R.id.rl_study_review:


                study_viewpager.setCurrentItem(1, false);
                setbg(1);
                break;
            case R.id.rl_study_test:

                study_viewpager.setCurrentItem(2, false);
                setbg(2);
                break;
        }
    }

    /**
     * Reads open through the static study handle rather than this instance. With tab 0 open it
     * refreshes TodayStudy and tells MainActivity to show its dot; otherwise it only shows the
     * local tab 0 dot.
     */
    public void setRead() {

        if (study.open.equals("今日学习")) {
            if (TodayStudy.todayStudy != null) TodayStudy.todayStudy.doRefresh();
            if (MainActivity.mainActivity != null) MainActivity.mainActivity.setStudyRed(true);
        } else view_is_study.setVisibility(View.VISIBLE);


    }


    /**
     * 查询是否有新内容并更新红点
     */
    public void CheckStudyHasnew() {
        // Posts the cus_id stored through SharedPreferencesUtils.
        RequestParams params = new RequestParams("https://api.example/study/checkStudyHasNew");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));

        LOG.E(params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CheckStudyHasnew" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // Only status 200 is parsed, and the whole body is mapped onto HasNewModle to
                    // replace HNM before setTopRed reads it. Any other status shows the server's
                    // msg as a toast, and a JSONException leaves HNM and the dots unchanged.
                    if (status == 200) {
                        HNM = mGson.fromJson(result, new TypeToken<HasNewModle>() {
                        }.getType());
                        setTopRed();
                    } else {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Network errors, cancellation and completion are ignored, so a failed check changes
            // nothing on screen.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 查询是否有新内容，只更新顶部红点
     */
    public void CheckStudyHasnewNo() {
        // Sends the same request as CheckStudyHasnew, but the reply only sets the three dots
        // directly from the flags: it does not hide the open tab's dot, refresh a child page or
        // notify MainActivity.
        RequestParams params = new RequestParams("https://api.example/study/checkStudyHasNew");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CheckStudyHasnew" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        HNM = mGson.fromJson(result, new TypeToken<HasNewModle>() {
                        }.getType());
                        if (HNM.getData().isHasNewStudy()) {
                            view_is_study.setVisibility(View.VISIBLE);
                        } else view_is_study.setVisibility(View.GONE);
                        if (HNM.getData().isHasNewReview()) {
                            view_is_review.setVisibility(View.VISIBLE);
                        } else view_is_review.setVisibility(View.GONE);
                        if (HNM.getData().isHasNewTest()) {
                            view_is_test.setVisibility(View.VISIBLE);
                        } else view_is_test.setVisibility(View.GONE);


                    } else {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 左右滑动的时候按钮的变化
     *
     * @param currentItem
     */
    private void setbg(int currentItem) {

        // The selected tab gets text size 20 and the first color, and the other two get 16 and the
        // second color.
        tv_today_study.setTextSize(currentItem == 0 ? 20 : 16);
        tv_today_study.setTextColor(currentItem == 0 ? Color.parseColor("#FF8F221B") : Color.parseColor("#FF333333"));
        tv_study_review.setTextSize(currentItem == 1 ? 20 : 16);
        tv_study_review.setTextColor(currentItem == 1 ? Color.parseColor("#FF8F221B") : Color.parseColor("#FF333333"));
        tv_study_test.setTextSize(currentItem == 2 ? 20 : 16);
        tv_study_test.setTextColor(currentItem == 2 ? Color.parseColor("#FF8F221B") : Color.parseColor("#FF333333"));
        //同时要去去请求接口
        CheckStudyHasnew();
        // Sets open and clears the chosen tab's new flag in the cached reply, when one exists; a
        // position outside 0 to 2 leaves open unchanged.
        switch (currentItem) {
            case 0://今日学习
                open = "今日学习";
                if (HNM != null) HNM.getData().setHasNewStudy(false);
                doRefresh();

                break;
            case 1://今日复习
                open = "今日复习";
                if (HNM != null) HNM.getData().setHasNewReview(false);
                doRefresh();
                break;
            case 2://今日测验
                open = "今日测验";
                if (HNM != null) HNM.getData().setHasNewTest(false);
                doRefresh();
                break;
        }
        // Indicator backgrounds are made fully opaque for the chosen tab and transparent for the
        // others; mutate keeps the alpha change from reaching other users of the same drawable
        // state.
        view_today_study.getBackground().mutate().setAlpha(currentItem == 0 ? 255 : 0);
        view_study_review.getBackground().mutate().setAlpha(currentItem == 1 ? 255 : 0);
        view_study_test.getBackground().mutate().setAlpha(currentItem == 2 ? 255 : 0);
    }

    @Override
    public void onResume() {
        // Only logs before the standard resume.
        LOG.E("onresume + 1111111111111");
        super.onResume();
    }
}

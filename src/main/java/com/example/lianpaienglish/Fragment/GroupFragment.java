/*
 * Shows four group pages in a swipeable pager, with a row of tabs above it; each tab is a label
 * plus an indicator view. Tab taps and the page index passed in the intent both go through setIV,
 * which highlights one tab and moves the pager. Swipes come back through MyPagerChangeListener:
 * onPageSelected calls setIV, stores the page label in open and asks that page's static instance
 * to reload. While the user drags, onPageScrolled cross-fades indicator alpha and text size
 * between the start tab and its neighbour. It relies on the start index and the isChange flag,
 * which onPageScrollStateChanged sets when a drag begins and clears when it ends.
 */
package com.example.lianpaienglish.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.example.lianpaienglish.Activity.Group.EstablishGroupActivity;
import com.example.lianpaienglish.Activity.Group.GroupActivity;
import com.example.lianpaienglish.Activity.Group.JoinGroupActivity;
import com.example.lianpaienglish.Activity.Group.MySeeGroupActivity;
import com.example.lianpaienglish.Activity.Group.SearchGroupActivity;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.FramegentAdapter;
import com.example.lianpaienglish.Utils.IndexViewPager;
import com.example.lianpaienglish.Utils.LOG;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
 *
 * 群
 */
@ContentView(R.layout.fragment_group)
public class GroupFragment extends FragmentActivity implements View.OnClickListener {
    private Gson mGson;
    private Activity mActivity;

    /**
     * Public static handle to the instance assigned in onCreate.
     */
    public static GroupFragment groupFragment;

    //页卡
    @ViewInject(R.id.prepare_viewpager)
    public IndexViewPager prepare_viewpager;
    //返回
    @ViewInject(R.id.rl_group_back)
    private RelativeLayout rl_group_back;
    //搜索
    @ViewInject(R.id.tv_to_group_search)
    private TextView tv_to_group_search;
    //推荐
    @ViewInject(R.id.rl_group_recommend)
    private RelativeLayout rl_group_recommend;
    @ViewInject(R.id.tv_group_recommend)
    private TextView tv_group_recommend;
    @ViewInject(R.id.view_group_recommend)
    private View view_group_recommend;
    //加入的群
    @ViewInject(R.id.rl_join_group)
    private RelativeLayout rl_join_group;
    @ViewInject(R.id.rl_join_group_tv)
    private TextView rl_join_group_tv;
    @ViewInject(R.id.rl_join_group_view)
    private View rl_join_group_view;
    //创建的群
    @ViewInject(R.id.rl_establish_group)
    private RelativeLayout rl_establish_group;
    @ViewInject(R.id.rl_establish_group_tv)
    private TextView rl_establish_name;
    @ViewInject(R.id.rl_establish_group_view)
    private View rl_establish_group_view;
    //浏览记录
    @ViewInject(R.id.rl_browse_group)
    private RelativeLayout rl_browse_group;
    @ViewInject(R.id.tv_browse_group)
    private TextView tv_browse_group;
    @ViewInject(R.id.view_browse_group)
    private View view_browse_group;

    /**
     * Page fragments in tab order, so a list index is both the pager position and the tab index 0
     * to 3 tested by setIV and onPageSelected.
     */
    private List<Fragment> list;
    private FramegentAdapter fragemtAdapter;
    private View view;

    /**
     * True only while a user drag is in progress; onPageScrolled returns early when it is false,
     * so taps and the settle animation do not drive the cross-fade.
     */
    private boolean isChange = false;//是否在滑动中途改变页卡   左右失调
    /**
     * Pager index recorded when a drag starts, and -1 before the first drag. onPageScrolled
     * compares it with position to tell the direction, and the drag end compares it with the
     * current item to see whether the page changed.
     */
    private int mViewPagerIndex = -1;//原来的id

    /**
     * Label of the selected page, written by onPageSelected; onPageScrolled switches on it to
     * choose which tab pair to animate.
     */
    public String open = "推荐";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initview, because the @ViewInject fields stay null until injection, and
        // the @ContentView layout is applied here.
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();

        AppUtil.fullScreen(mActivity);// 获取全面屏虚拟物理键盘
        AppUtil.setNativeLightStatusBar(mActivity, true);// 浅色模式

        groupFragment = this;
        initview();

    }

    private void initview() {
        rl_group_back.setOnClickListener(this);
        tv_to_group_search.setOnClickListener(this);
        rl_group_recommend.setOnClickListener(this);
        rl_join_group.setOnClickListener(this);
        rl_establish_group.setOnClickListener(this);
        rl_browse_group.setOnClickListener(this);

        list = new ArrayList<>();
        list.add(new GroupActivity());
        list.add(new JoinGroupActivity());
        list.add(new EstablishGroupActivity());
        list.add(new MySeeGroupActivity());

        fragemtAdapter = new FramegentAdapter(getSupportFragmentManager(), list);
        prepare_viewpager.setAdapter(fragemtAdapter);

        // The extra "int" carries a page index as text, and parseInt throws NumberFormatException
        // if it is not numeric. When present, the pager jumps there without a scroll animation.
        if (mActivity.getIntent().getStringExtra("int") != null) {
            int page = Integer.parseInt(mActivity.getIntent().getStringExtra("int"));
            prepare_viewpager.setCurrentItem(page, false);
            setIV(page);
        } else {
            prepare_viewpager.setCurrentItem(0);
            setIV(0);
        }

        prepare_viewpager.setScanScroll(true);

        // The listener is added after the starting page is set, so that first setCurrentItem never
        // reaches onPageSelected; the explicit setIV calls above style the tabs instead.
        prepare_viewpager.addOnPageChangeListener(new MyPagerChangeListener());
    }

    /**
     * Snaps the tab row to page i. The matching label gets size 20 and the first color, and the
     * other three get size 16 and the second color. Only its indicator is fully opaque (alpha
     * 255); the rest are hidden (alpha 0). For i outside 0 to 3, no tab is highlighted.
     */
    public void setIV(int i) {

        tv_group_recommend.setTextSize(i == 0 ? 20 : 16);
        tv_group_recommend.setTextColor(i == 0 ? Color.parseColor("#FF8F221B") : Color.parseColor("#FF333333"));

        rl_join_group_tv.setTextSize(i == 1 ? 20 : 16);
        rl_join_group_tv.setTextColor(i == 1 ? Color.parseColor("#FF8F221B") : Color.parseColor("#FF333333"));

        rl_establish_name.setTextSize(i == 2 ? 20 : 16);
        rl_establish_name.setTextColor(i == 2 ? Color.parseColor("#FF8F221B") : Color.parseColor("#FF333333"));

        tv_browse_group.setTextSize(i == 3 ? 20 : 16);
        tv_browse_group.setTextColor(i == 3 ? Color.parseColor("#FF8F221B") : Color.parseColor("#FF333333"));

        // When the pager already shows i, as when onPageSelected calls this, ViewPager does not
        // select the page again, so the two methods do not loop.
        prepare_viewpager.setCurrentItem(i);

        // mutate() gives each indicator its own drawable state, so one view's alpha change does
        // not leak to others that share the same background resource.
        view_group_recommend.getBackground().mutate().setAlpha(i == 0 ? 255 : 0);
        rl_join_group_view.getBackground().mutate().setAlpha(i == 1 ? 255 : 0);
        rl_establish_group_view.getBackground().mutate().setAlpha(i == 2 ? 255 : 0);
        view_browse_group.getBackground().mutate().setAlpha(i == 3 ? 255 : 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onClick(View v) {
        // Tab taps only call setIV; the page change that follows fires onPageSelected, which
        // updates open and reloads the page.
        switch (v.getId()) {
            case R.id.rl_group_back://返回
                finish();
                break;
            case R.id.tv_to_group_search://搜索
                startActivity(new Intent(mActivity, SearchGroupActivity.class));
                break;
            case R.id.rl_group_recommend://推荐
                setIV(0);
                break;
            case R.id.rl_join_group://加入的群
                setIV(1);
                break;
            case R.id.rl_establish_group://创建的群
                setIV(2);
                break;
            case R.id.rl_browse_group://浏览记录
                setIV(3);
                break;

        }
    }

    /**
     * 页卡切换监听
     */
    private class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * position is the left page of the pair on screen, and positionOffset runs from 0 to 1
         * toward the page after it. If position equals the start index, the drag moves forward and
         * the start tab fades out as the offset grows. Otherwise position is the previous page,
         * and the start tab fades in as the offset grows. Example from page 0 at offset 0.25: its
         * indicator alpha is (int)(0.75*255)=191 and its size 16+0.75*4=19, while the next tab
         * gets alpha 63 and size 16.25.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!isChange) return;
            switch (open) {
                case "推荐":
                    if (mViewPagerIndex == position) {//正在向左滑动
                        LOG.E("正在向左滑动");
                        view_group_recommend.getBackground().mutate().setAlpha((int) ((1 - positionOffset) * 255));
                        tv_group_recommend.setTextSize(16 + (1 - positionOffset) * 4);
                        rl_join_group_view.getBackground().mutate().setAlpha((int) ((positionOffset) * 255));
                        rl_join_group_tv.setTextSize(16 + (positionOffset) * 1);
                    } else {
                        LOG.E("正在向右滑动");
                    }
                    break;
                case "加入的群":
                    if (mViewPagerIndex == position) {//正在向左滑动
                        LOG.E("正在向左滑动");
                        rl_join_group_view.getBackground().mutate().setAlpha((int) ((1 - positionOffset) * 255));
                        rl_join_group_tv.setTextSize(16 + (1 - positionOffset) * 4);
                        rl_establish_group_view.getBackground().mutate().setAlpha((int) ((positionOffset) * 255));
                        rl_establish_name.setTextSize(16 + (positionOffset) * 1);
                    } else {
                        LOG.E("正在向右滑动");
                        // Backward example from page 1: with position 0 and offset 0.75, this tab
                        // gets alpha 191 and size 19, and the first tab gets alpha 63 and size 17.
                        rl_join_group_view.getBackground().mutate().setAlpha((int) ((positionOffset) * 255));
                        rl_join_group_tv.setTextSize(16 + (positionOffset) * 4);
                        view_group_recommend.getBackground().mutate().setAlpha((int) ((1 - positionOffset) * 255));
                        tv_group_recommend.setTextSize(16 + (1 - positionOffset) * 4);
                    }
                    break;
                case "创建的群":
                    if (mViewPagerIndex == position) {//正在向左滑动
                        LOG.E("正在向左滑动");
                        rl_establish_group_view.getBackground().mutate().setAlpha((int) ((1 - positionOffset) * 255));
                        rl_establish_name.setTextSize(16 + (1 - positionOffset) * 4);
                        view_browse_group.getBackground().mutate().setAlpha((int) ((positionOffset) * 255));
                        tv_browse_group.setTextSize(16 + (positionOffset) * 1);
                    } else {
                        LOG.E("正在向右滑动");
                        rl_establish_group_view.getBackground().mutate().setAlpha((int) ((positionOffset) * 255));
                        rl_establish_name.setTextSize(16 + (positionOffset) * 4);
                        rl_join_group_view.getBackground().mutate().setAlpha((int) ((1 - positionOffset) * 255));
                        rl_join_group_tv.setTextSize(16 + (1 - positionOffset) * 4);
                    }
                    break;
                case "浏览记录":
                    // With four pages, none follows this one, so only the backward branch changes
                    // styles.
                    if (mViewPagerIndex == position) {//正在向左滑动

                        LOG.E("正在向左滑动");

                    } else {
                        LOG.E("正在向右滑动");
                        view_browse_group.getBackground().mutate().setAlpha((int) ((positionOffset) * 255));
                        tv_browse_group.setTextSize(16 + (positionOffset) * 4);
                        rl_establish_group_view.getBackground().mutate().setAlpha((int) ((1 - positionOffset) * 255));
                        rl_establish_name.setTextSize(16 + (1 - positionOffset) * 4);
                    }
                    break;
            }
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    setIV(0);
                    open = "推荐";
                    if (GroupActivity.groupActivity != null)
                        GroupActivity.groupActivity.doReLoad();

                    break;
                case 1:
                    setIV(1);
                    open = "加入的群";
                    if (JoinGroupActivity.joinGroupActivity != null)
                        JoinGroupActivity.joinGroupActivity. doReLoad();
                    break;
                case 2:
                    setIV(2);
                    open = "创建的群";
                    if (EstablishGroupActivity.establishGroupActivity != null)
                        EstablishGroupActivity.establishGroupActivity.doReLoad();
                    break;
                case 3:
                    setIV(3);
                    open = "浏览记录";
                    if (MySeeGroupActivity.mySeeGroupActivity != null)
                        MySeeGroupActivity.mySeeGroupActivity.doReLoad();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Any state other than dragging (settling or idle) ends the drag and clears isChange.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {//正在滑动
                // Read as the drag starts, before that drag sends any onPageScrolled, so the
                // direction checks have a fixed reference.
                mViewPagerIndex = prepare_viewpager.getCurrentItem();
                isChange = true;
            } else {
                // If the drag ends back on the start page, onPageSelected does not fire. This
                // block therefore undoes the partial cross-fade by restoring the styles setIV
                // would set, without moving the pager.
                if (mViewPagerIndex == prepare_viewpager.getCurrentItem()) {
                    LOG.E("没有改变");
                    view_group_recommend.getBackground().mutate().setAlpha(mViewPagerIndex == 0 ? 255 : 0);
                    rl_join_group_view.getBackground().mutate().setAlpha(mViewPagerIndex == 1 ? 255 : 0);
                    rl_establish_group_view.getBackground().mutate().setAlpha(mViewPagerIndex == 2 ? 255 : 0);
                    view_browse_group.getBackground().mutate().setAlpha(mViewPagerIndex == 3 ? 255 : 0);

                    tv_group_recommend.setTextSize(mViewPagerIndex == 0 ? 20 : 16);
                    tv_group_recommend.setTextColor(mViewPagerIndex == 0 ? Color.parseColor("#FF8F221B") : Color.parseColor("#FF333333"));
                    rl_join_group_tv.setTextSize(mViewPagerIndex == 1 ? 20 : 16);
                    rl_join_group_tv.setTextColor(mViewPagerIndex == 1 ? Color.parseColor("#FF8F221B") : Color.parseColor("#FF333333"));
                    rl_establish_name.setTextSize(mViewPagerIndex == 2 ? 20 : 16);
                    rl_establish_name.setTextColor(mViewPagerIndex == 2 ? Color.parseColor("#FF8F221B") : Color.parseColor("#FF333333"));
                    tv_browse_group.setTextSize(mViewPagerIndex == 3 ? 20 : 16);
                    tv_browse_group.setTextColor(mViewPagerIndex == 3 ? Color.parseColor("#FF8F221B") : Color.parseColor("#FF333333"));
                } else {
                    // The page changed, so the new page's styles come from setIV in
                    // onPageSelected.
                    LOG.E("变了");
                }
                // Cleared on settling as well as idle, so scroll callbacks during the settle
                // animation leave the tab styles alone.
                isChange = false;
            }
            LOG.E("onPageScrollStateChanged   " + state);
        }
    }
}

package com.example.lianpaienglish.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.example.lianpaienglish.Activity.Friend.LookMeActivity;
import com.example.lianpaienglish.Activity.Friend.MeLookActivity;
import com.example.lianpaienglish.Activity.Friend.NewFriendActivity;
import com.example.lianpaienglish.Activity.Friend.SearchFriendActivity;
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

/**
 * 交友广场
 */
@ContentView(R.layout.fragment_friends)
public class FriendFragment extends FragmentActivity implements View.OnClickListener {
    private Activity mActivity;
    private Gson mGson;
    public static FriendFragment friendFragment;

    private View view;
    @ViewInject(R.id.prepare_viewpager)
    public IndexViewPager prepare_viewpager;
    @ViewInject(R.id.fragment_friends_tj_img)
    public ImageView fragment_friends_tj_img;
    @ViewInject(R.id.fragment_friends_look_me_img)
    public ImageView fragment_friends_look_me_img;
    @ViewInject(R.id.fragment_friends_my_look_img)
    public ImageView fragment_friends_my_look_img;
    @ViewInject(R.id.fragment_friends_tj_tv)
    public TextView fragment_friends_tj_tv;
    @ViewInject(R.id.fragment_friends_look_me_tv)
    public TextView fragment_friends_look_me_tv;
    @ViewInject(R.id.fragment_friends_my_look_tv)
    public TextView fragment_friends_my_look_tv;


    @ViewInject(R.id.rl_friend_back)
    private RelativeLayout rl_friend_back;
    @ViewInject(R.id.rl_who_look_me)
    private RelativeLayout rl_who_look_me;
    @ViewInject(R.id.rl_me_look_tj)
    private RelativeLayout rl_me_look_tj;
    @ViewInject(R.id.rl_me_look_who)
    private RelativeLayout rl_me_look_who;


    @ViewInject(R.id.tv_to_search)
    private TextView tv_to_search;


    /**
     * Page fragments in tab order; a page's index in this list is the position that setIV,
     * onPageSelected and onClick use (0, 1, 2).
     */
    private List<Fragment> list;
    private FramegentAdapter fragemtAdapter;

    /**
     * Key for the current page, used by onPageScrolled to choose its animation. It is updated only
     * in onPageSelected.
     */
    public String open = "推荐";
    /**
     * True only while a finger drag is in progress; onPageScrolled ignores scroll callbacks when
     * it is false.
     */
    private boolean isChange = false;
    /**
     * Page that was current when the last drag began; stays -1 until the first drag.
     */
    private int mViewPagerIndex = -1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // xUtils sets the @ContentView layout and fills the @ViewInject fields here, so this must
        // run before initview, which dereferences those views.
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity,true);

        initview();
    }

    private void initview() {
        rl_friend_back.setOnClickListener(this);
        tv_to_search.setOnClickListener(this);
        rl_me_look_tj.setOnClickListener(this);
        rl_who_look_me.setOnClickListener(this);
        rl_me_look_who.setOnClickListener(this);

        // Adding in this order makes page 0 recommended, 1 who-viewed-me and 2 whom-I-viewed,
        // matching the tabs styled in setIV.
        list = new ArrayList<>();
        list.add(new NewFriendActivity());
        list.add(new LookMeActivity());
        list.add(new MeLookActivity());

        fragemtAdapter = new FramegentAdapter(getSupportFragmentManager(), list);
        prepare_viewpager.setAdapter(fragemtAdapter);
        // 判断是否传入了初始页位置
        if (mActivity.getIntent().getStringExtra("int") != null) {
            // The extra is a numeric string such as "2". Integer.parseInt throws
            // NumberFormatException on anything non-numeric, and false jumps to the page without
            // animation.
            int index = Integer.parseInt(mActivity.getIntent().getStringExtra("int"));
            prepare_viewpager.setCurrentItem(index, false);
            // The page-change listener is added below, so the drag key is set here as
            // onPageSelected would set it.
            open = index == 1 ? "谁看过我" : index == 2 ? "我看过谁" : "推荐";
            setIV(index);
        } else {
            // setIV is called explicitly because the page-change listener is only added below, so
            // onPageSelected does not style this initial tab.
            prepare_viewpager.setCurrentItem(0);
            setIV(0);
        }

        prepare_viewpager.setScanScroll(true);
        prepare_viewpager.addOnPageChangeListener(new MyPagerChangeListener()); // 滑动监听器

    }

    /**
     * 设置选中标签的样式
     */
    public void setIV(int position) {
        // The selected tab's label gets size 20 sp and a dark red colour; every other label gets
        // 16 sp and dark grey.
        fragment_friends_tj_tv.setTextSize(position==0?20:16);
        fragment_friends_tj_tv.setTextColor(position==0?Color.parseColor("#FF8F221B"):Color.parseColor("#FF333333"));
        fragment_friends_look_me_tv.setTextSize(position==1?20:16);
        fragment_friends_look_me_tv.setTextColor(position==1?Color.parseColor("#FF8F221B"):Color.parseColor("#FF333333"));
        fragment_friends_my_look_tv.setTextSize(position==2?20:16);
        fragment_friends_my_look_tv.setTextColor(position==2?Color.parseColor("#FF8F221B"):Color.parseColor("#FF333333"));

        // mutate() keeps the alpha change from spreading to other views that share this drawable's
        // state. Alpha 255 shows the selected tab's indicator and 0 hides the others.
        fragment_friends_tj_img.getBackground().mutate().setAlpha(position==0?255:0);
        fragment_friends_look_me_img.getBackground().mutate().setAlpha(position==1?255:0);
        fragment_friends_my_look_img.getBackground().mutate().setAlpha(position==2?255:0);



        LOG.E("mViewPagerIndex = "+mViewPagerIndex);
        // Refreshes only the page just selected, and only if that page has already stored its
        // static instance. Page 0 calls deRef, while pages 1 and 2 call doRef.
        switch (position) {
            case 0:
                if (NewFriendActivity.newFriendActivity != null) {
                    NewFriendActivity.newFriendActivity.deRef();
                }
                break;
            case 1:
                if (LookMeActivity.lookMeActivity != null) {
                    LookMeActivity.lookMeActivity.doRef();
                }
                break;
            case 2:
                if (MeLookActivity.meLookActivity != null) {
                    MeLookActivity.meLookActivity.doRef();
                }
                break;

        }
    }


    /**
     * 定义ViewPager的切换监听器
     */
    private class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * @param position            当前页位置
         * @param positionOffset      偏移量
         * @param positionOffsetPixel 偏移后的像素
         */

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {

            // Scroll callbacks from settling or programmatic moves are skipped, because isChange
            // is cleared as soon as the drag state ends.
            if (!isChange) {
                return;
            }
            // Cross-fades the two tabs involved, using positionOffset. Example: dragging from page
            // 0 halfway toward page 1 gives position 0 and offset 0.5. The recommended indicator
            // then gets alpha 127 and text size 18, and the who-viewed-me indicator gets alpha 127
            // and text size 16.5.
            switch (open) {


                case "推荐":
                    if (mViewPagerIndex == position) {
                        LOG.E("正在向左滑动");
                        fragment_friends_tj_img.getBackground().mutate().setAlpha((int) ((1 - positionOffset) * 255));
                        fragment_friends_tj_tv.setTextSize(16+(1 - positionOffset)*4);

                        fragment_friends_look_me_img.getBackground().mutate().setAlpha((int) ((positionOffset) * 255));
                        fragment_friends_look_me_tv.setTextSize(16+(positionOffset) * 1);
                    } else {
                        LOG.E("正在向右滑动");

                    }
                    break;
                case "我看过谁":
                    if (mViewPagerIndex == position) {
                        LOG.E("正在向左滑动");
                    } else {
                        LOG.E("正在向右滑动");
                        // From page 2, a drag toward page 1 reports position 1, and the offset
                        // falls from 1 to 0. So the whom-I-viewed tab fades out and the
                        // who-viewed-me tab fades in.
                        fragment_friends_my_look_img.getBackground().mutate().setAlpha((int) ((positionOffset) * 255));
                        fragment_friends_my_look_tv.setTextSize(16+(positionOffset) * 1);

                        fragment_friends_look_me_img.getBackground().mutate().setAlpha((int) ((1 - positionOffset) * 255));
                        fragment_friends_look_me_tv.setTextSize(16+(1 - positionOffset)*4);
                    }
                    break;

                case "谁看过我":
                    if (mViewPagerIndex == position) {
                        LOG.E("正在向左滑动");
                        // From page 1, position equals the start index only when dragging toward
                        // page 2. The whom-I-viewed tab grows with the offset, and who-viewed-me
                        // shrinks.
                        fragment_friends_my_look_img.getBackground().mutate().setAlpha((int) ((positionOffset) * 255));
                        fragment_friends_my_look_tv.setTextSize(16+(positionOffset) * 1);

                        fragment_friends_look_me_img.getBackground().mutate().setAlpha((int) ((1 - positionOffset) * 255));
                        fragment_friends_look_me_tv.setTextSize(16+(1 - positionOffset)*4);
                    } else {
                        LOG.E("正在向右滑动");

                        // Here the drag goes toward page 0, where position is 0 and the offset
                        // falls from 1 to 0. Recommended fades in, and who-viewed-me fades out.
                        fragment_friends_tj_img.getBackground().mutate().setAlpha((int) ((1 - positionOffset) * 255));
                        fragment_friends_tj_tv.setTextSize(16+(1 - positionOffset)*4);

                        fragment_friends_look_me_img.getBackground().mutate().setAlpha((int) ((positionOffset) * 255));
                        fragment_friends_look_me_tv.setTextSize(16+(positionOffset) * 1);
                    }
                    break;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Each page position gets its open key, which selects the animation for the next drag,
            // and then setIV applies the final styling and the refresh.
            switch (position) {
                case 0:
                    open = "推荐";
                    setIV(0);
                    break;
                case 1:
                    open = "谁看过我";
                    setIV(1);
                    break;
                case 2:
                    open = "我看过谁";
                    setIV(2);
                    break;

                case 3:
                    setIV(3);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 1 is ViewPager's dragging state. Recording the current page here lets
            // onPageScrolled tell which way the drag goes, and lets the release check whether the
            // page changed.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {// 手势滑动中
                mViewPagerIndex = prepare_viewpager.getCurrentItem();
                isChange = true;
            } else {
                // The drag ended on the page it started from, so any partial fade from
                // onPageScrolled is undone. The refresh in setIV is not triggered here.
                if (mViewPagerIndex == prepare_viewpager.getCurrentItem()) {
                    // 松开手势后切换回了原来的界面
                    LOG.E("没有改变");
                    fragment_friends_tj_img.getBackground().mutate().setAlpha(mViewPagerIndex== 0?255:0 );
                    fragment_friends_look_me_img.getBackground().mutate().setAlpha(mViewPagerIndex== 1?255:0);
                    fragment_friends_my_look_img.getBackground().mutate().setAlpha(mViewPagerIndex== 2?255:0 );

                    fragment_friends_tj_tv.setTextSize(mViewPagerIndex==0?20:16);
                    fragment_friends_tj_tv.setTextColor(mViewPagerIndex==0?Color.parseColor("#FF8F221B"):Color.parseColor("#FF333333"));
                    fragment_friends_look_me_tv.setTextSize(mViewPagerIndex==1?20:16);
                    fragment_friends_look_me_tv.setTextColor(mViewPagerIndex==1?Color.parseColor("#FF8F221B"):Color.parseColor("#FF333333"));
                    fragment_friends_my_look_tv.setTextSize(mViewPagerIndex==2?20:16);
                    fragment_friends_my_look_tv.setTextColor(mViewPagerIndex==2?Color.parseColor("#FF8F221B"):Color.parseColor("#FF333333"));
                } else {
                    LOG.E("变了");
                    // 滑动结束并完成了切换操作
                }
                // Cleared for settling and idle alike, so animation stops on release and final
                // styling comes from onPageSelected or the branch above.
                isChange = false;
            }

            LOG.E("onPageScrollStateChanged   "+state);
        }
    }


    @Override
    public void onClick(View v) {
        // Back closes this screen, and the search text opens the friend search screen. Each tab
        // row jumps to its page and styles it directly through setIV.
        switch (v.getId()){
            case R.id.rl_friend_back:
                finish();
                break;
            case R.id.tv_to_search:
                startActivity(new Intent(mActivity, SearchFriendActivity.class));
                break;
            case R.id.rl_me_look_tj:
                prepare_viewpager.setCurrentItem(0);
                setIV(0);
                break;
            case R.id.rl_who_look_me:
                prepare_viewpager.setCurrentItem(1);
                setIV(1);
                break;
            case R.id.rl_me_look_who:
                prepare_viewpager.setCurrentItem(2);
                setIV(2);
                break;
        }
    }
}

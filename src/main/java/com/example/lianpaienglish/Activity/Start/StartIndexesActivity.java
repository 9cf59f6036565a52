/*
 * Guide screen with two swipeable fragments in an IndexViewPager, and two ImageViews that act as
 * page indicator dots. initview builds the fragment list and adapter, then picks the start page
 * from an optional "int" string extra. It then registers a listener that repaints the dots
 * whenever a page is selected.
 */
package com.example.lianpaienglish.Activity.Start;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.example.lianpaienglish.Fragment.StartOne;
import com.example.lianpaienglish.Fragment.StratTwo;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.FramegentAdapter;
import com.example.lianpaienglish.Utils.IndexViewPager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.start_indexes_activity)
public class StartIndexesActivity extends FragmentActivity {

    private Activity mActivity;
    private Gson mGson;
    private FramegentAdapter fragemtAdapter;//新建适配器
    /**
     * List order defines the page index: 0 is StartOne and 1 is StratTwo.
     */
    private List<Fragment> list;//新建fragment集合
    @ViewInject(R.id.start_index_viewpager)
    private IndexViewPager start_index_viewpager;
    @ViewInject(R.id.iv_index_one)
    private ImageView iv_index_one;
    @ViewInject(R.id.iv_index_two)
    private ImageView iv_index_two;

    private String[] strings = {
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.INSTALL_PACKAGES

    };
    private static final int REQUESTCODE = 998;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity, true);

        initview();
    }

    private void initview() {
        list = new ArrayList<>();//新建fragement集合
        list.add(new StartOne());//添加fragement
        list.add(new StratTwo());
        fragemtAdapter = new FramegentAdapter(getSupportFragmentManager(), list);//新建适配器
        start_index_viewpager.setAdapter(fragemtAdapter);//ViewPager设置适配器
        // The extra is a string parsed with parseInt, so a non-numeric value throws
        // NumberFormatException. For example, "1" opens StratTwo and calls setbg(1).
        if (mActivity.getIntent().getStringExtra("int") != null) {
            int i = Integer.parseInt(mActivity.getIntent().getStringExtra("int"));
            start_index_viewpager.setCurrentItem(i);//设置ViewPager当前fragement
            setbg(i);
        } else {
            setbg(0);
            start_index_viewpager.setCurrentItem(0);//设置ViewPager当前fragement
        }
        // Added after the initial page is set, so the dots for the first page come from the
        // explicit setbg calls above.
        start_index_viewpager.addOnPageChangeListener(new MyPagerChangeListener());//设置fvPager变换监听事件
    }

    private class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Only pages 0 and 1 are handled, matching the two fragments in the list.
            switch (arg0) {
                //arg0为0时  表示选中的是第一个页面
                case 0:
                    setbg(0);
                    break;
                //arg0为1时  表示选中的是第二个页面
                case 1:
                    setbg(1);
                    break;


            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    // 根据当前页面切换指示点的背景
    private void setbg(int i) {
        // The current page's dot gets index_one_icon and the other gets index_two_icon. For
        // example, i=1 gives the first dot index_two_icon and the second index_one_icon. Any other
        // i gives both dots index_two_icon.
        iv_index_one.setBackgroundResource(i == 0 ? R.mipmap.index_one_icon : R.mipmap.index_two_icon);
        iv_index_two.setBackgroundResource(i == 1 ? R.mipmap.index_one_icon : R.mipmap.index_two_icon);
    }


}

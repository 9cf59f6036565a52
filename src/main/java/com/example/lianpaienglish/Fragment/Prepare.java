/*
 * Hosts four child pages (pending, translate, answer, sentence library) in a swipeable pager under
 * a four-tab header, and styles the header tab for whichever page is active: 20sp text, accent
 * colour and a fully opaque underline view, against 16sp grey text and a hidden underline for the
 * others. The string field open records the active page; onPageSelected and gotoFranment set it,
 * and doRefresh reads it to refresh that page through the page's static instance. While a drag is
 * in progress, the pager listener blends the underline alpha and text size between the current tab
 * and its neighbour. loadLibStatus asks the server for the library's count and time, stores them
 * in preferences keyed by the user's cus_id, and sets libUpdate when either one has changed.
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

import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.FramegentAdapter;
import com.example.lianpaienglish.Utils.IndexViewPager;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.prepare)
public class Prepare extends Fragment implements View.OnClickListener {


    /**
     * Caches the inflated root so that a second onCreateView returns the same view and does not
     * rebuild the pages or register listeners again.
     */
    private View view;

    private Activity mActivity;

    @ViewInject(R.id.rl_prepare_pending)
    private RelativeLayout rl_prepare_pending;

    @ViewInject(R.id.rl_prepare_translate)
    private RelativeLayout rl_prepare_translate;

    @ViewInject(R.id.rl_prepare_answer)
    private RelativeLayout rl_prepare_answer;

    @ViewInject(R.id.rl_prepare_library)
    private RelativeLayout rl_prepare_library;

    @ViewInject(R.id.prepare_viewpager)
    private IndexViewPager prepare_viewpager;


    @ViewInject(R.id.tv_prepare_pending)
    private TextView tv_prepare_pending;

    @ViewInject(R.id.tv_prepare_translate)
    private TextView tv_prepare_translate;

    @ViewInject(R.id.tv_prepare_answer)
    private TextView tv_prepare_answer;

    @ViewInject(R.id.tv_prepare_library)
    private TextView tv_prepare_library;


    @ViewInject(R.id.view_prepare_pending)
    private View view_prepare_pending;

    @ViewInject(R.id.view_prepare_translate)
    private View view_prepare_translate;

    @ViewInject(R.id.view_prepare_answer)
    private View view_prepare_answer;

    @ViewInject(R.id.view_prepare_library)
    private View view_prepare_library;

    /**
     * The order of this list fixes the page indexes 0 to 3 used by onClick, onPageSelected, setbg
     * and the alpha switches in the listener.
     */
    private List<Fragment> list;
    private FramegentAdapter fragemtAdapter;

    private Gson mGson;

    /**
     * Assigned once the first view has been built, so code outside this class can reach the
     * instance without a reference to it.
     */
    public static Prepare prepare;
    //判断句子库是否更改了
    public boolean libUpdate =false;

    //当前屏幕
    private int width=0;
    //记录当前打开的那个Fragment
    public String open="待处理";
    /**
     * True only between the start of a drag and the next scroll-state change, and gates the
     * blending in onPageScrolled.
     */
    private boolean isChange=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection, Gson creation and page setup run only when no view is cached yet.
        if (null == view) {
            view = x.view().inject(this, inflater, container);
            mActivity=getActivity();
            mGson = new Gson();
            initivew();
            prepare=this;
        }
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOG.E("创建了");
    }

    private AlertDialog dialog;

    /**
     * Wires the tab clicks, builds the pager, selects page 0 and starts the library status
     * request.
     */
    private void initivew() {

        rl_prepare_pending.setOnClickListener(this);
        rl_prepare_translate.setOnClickListener(this);
        rl_prepare_answer.setOnClickListener(this);
        rl_prepare_library.setOnClickListener(this);
        list = new ArrayList<>();
        Pending pending = new Pending();
        Translate translate = new Translate();
        Answer answer = new Answer();
        Library library = new Library();
        list.add(pending);
        list.add(translate);
        list.add(answer);
        list.add(library);
        prepare_viewpager.setScanScroll(false);
        fragemtAdapter = new FramegentAdapter(getChildFragmentManager(), list);
        prepare_viewpager.setAdapter(fragemtAdapter);
        // The page-change listener is added only after this call, so selecting page 0 here fires
        // neither onPageSelected nor doRefresh, and setbg(0) below applies the tab styling by
        // hand.
        prepare_viewpager.setCurrentItem(0, false);
        setbg(0);
        prepare_viewpager.setScanScroll(true);
        prepare_viewpager.addOnPageChangeListener(new MyPagerChangeListener());
        width = getResources().getDisplayMetrics().widthPixels;
        loadLibStatus();
    }
    //加载句子库总数
    public void loadLibStatus(){
        RequestParams params = new RequestParams("https://test.example/collect/getCollectLibraryStatus");
        // Both the request and the preference keys depend on cus_id, which must already be stored;
        // the fallback is the empty string.
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id",""));
        params.addBodyParameter("type","3");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    // A status other than 200 only shows the server's msg in a toast, and the
                    // stored values are left unchanged.
                    if (object.getInt("status")!=200){
                        AppUtil.myToast(object.getString("msg"));
                    }else {
                        int sum=object.getJSONObject("data").getInt("sum");
                        String time=object.getJSONObject("data").getString("time");
                        // When no count has been saved yet, the stored default "" never equals a
                        // number string, so the first response always counts as a change. Example:
                        // stored "12" and server sum 13 takes this branch, saves "13" and the new
                        // time, and sets libUpdate.
                        if (!((String)SharedPreferencesUtils.get("lib_sumid="+(String) SharedPreferencesUtils.get("cus_id",""),"")).equals(""+sum)){
                            SharedPreferencesUtils.put("lib_sumid="+(String)SharedPreferencesUtils.get("cus_id",""),""+sum);
                            SharedPreferencesUtils.put("lib_dateid="+(String)SharedPreferencesUtils.get("cus_id",""),time);
                            libUpdate=true;
                        }else if (!((String)SharedPreferencesUtils.get("lib_dateid="+(String) SharedPreferencesUtils.get("cus_id",""),"")).equals(""+time)){
                            SharedPreferencesUtils.put("lib_sumid="+(String)SharedPreferencesUtils.get("cus_id",""),""+sum);
                            SharedPreferencesUtils.put("lib_dateid="+(String)SharedPreferencesUtils.get("cus_id",""),time);
                            libUpdate=true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("queryLibraryByKey 错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
    /**
     * 刷新数据
     */
    public void doRefresh() {
        if (open.equals("待处理")){
            if (Pending.pending!=null){
                Pending.pending.doRefresh();
                Pending.pending.stopVoice();
            }
        }else if (open.equals("待翻译")){
            if (Translate.translate!=null){
                Translate.translate.doRefresh();
            }
        }else if (open.equals("疑难解答")){
            if (Answer.answer!=null){
                Answer.answer.doRefresh();
                Answer.answer.stopVoice();
            }
        }else if (open.equals("句子库")){
            if (Library.library!=null){
                Library.library.doRefresh();
                Library.library.stopVoice();
                // Only the library page also asks the server again, so libUpdate can change after
                // that page is refreshed.
                loadLibStatus();
            }
        }
    }

    /**
     * Jumps to the answer page without animation, then sets the header style, the open label and
     * the refresh directly.
     */
    public void gotoFranment(int type){
        prepare_viewpager.setCurrentItem(2, false);
        setbg(2);
        open="疑难解答";
        doRefresh();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_prepare_pending:
                prepare_viewpager.setCurrentItem(0, false);
                break;
            case R.id.rl_prepare_translate:
                prepare_viewpager.setCurrentItem(1, false);
                break;
            case R.id.rl_prepare_answer:
                prepare_viewpager.setCurrentItem(2, false);
                break;
            case R.id.rl_prepare_library:
                prepare_viewpager.setCurrentItem(3, false);
                break;
            default:
                break;
        }

    }



    /**
     * resume调用方法
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Animates the header while the user drags the pager, and cleans up when the drag ends.
     */
    private class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

        //记录最新的位置
        private int mViewPagerIndex = -1;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Blending runs only during a finger drag, because isChange is cleared once the state
            // leaves DRAGGING. Settling animations and setCurrentItem jumps are therefore not
            // blended.
            if(!isChange) return;
                switch (open){
                    case "待处理":
                        // position equal to the start page means the next page, one index higher,
                        // is coming in. Example: dragging from pending with offset 0.25 gives the
                        // pending underline alpha 191 and text 19sp, and the translate underline
                        // alpha 63 and text 16.25sp. The incoming tab only grows from 16 to 17sp.
                        if (mViewPagerIndex==position){
                            LOG.E("正在向左滑动");
                            view_prepare_pending.getBackground().mutate().setAlpha((int) (255 * (1 - positionOffset)));
                            tv_prepare_pending.setTextSize((1 - positionOffset) * 4 + 16);
                            view_prepare_translate.getBackground().mutate().setAlpha((int) (255 * (positionOffset)));
                            tv_prepare_translate.setTextSize(positionOffset * 1 + 16);
                        }else {
                            LOG.E("正在向右滑动");
                        }
                        break;
                    case "待翻译":
                        if (mViewPagerIndex==position){
                            LOG.E("正在向左滑动");
                            view_prepare_translate.getBackground().mutate().setAlpha((int) (255 * (1 - positionOffset)));
                            tv_prepare_translate.setTextSize((1 - positionOffset) * 4 + 16);
                            view_prepare_answer.getBackground().mutate().setAlpha((int) (255 * (positionOffset)));
                            tv_prepare_answer.setTextSize(positionOffset * 1 + 16);
                        }else {
                            LOG.E("正在向右滑动");
                            view_prepare_translate.getBackground().mutate().setAlpha((int) (255 * (positionOffset)));
                            tv_prepare_translate.setTextSize(positionOffset * 1 + 16);
                            view_prepare_pending.getBackground().mutate().setAlpha((int) (255 * (1 - positionOffset)));
                            tv_prepare_pending.setTextSize((1 - positionOffset) * 4 + 16);
                        }
                        break;
                    case "疑难解答":
                        if (mViewPagerIndex==position){
                            LOG.E("正在向左滑动");
                            view_prepare_answer.getBackground().mutate().setAlpha((int) (255 * (1 - positionOffset)));
                            tv_prepare_answer.setTextSize((1 - positionOffset) * 4 + 16);
                            view_prepare_library.getBackground().mutate().setAlpha((int) (255 * (positionOffset)));
                            tv_prepare_library.setTextSize(positionOffset * 1 + 16);
                        }else {
                            LOG.E("正在向右滑动");
                            view_prepare_answer.getBackground().mutate().setAlpha((int) (255 * (positionOffset)));
                            tv_prepare_answer.setTextSize(positionOffset * 1 + 16);
                            view_prepare_translate.getBackground().mutate().setAlpha((int) (255 * (1 - positionOffset)));
                            tv_prepare_translate.setTextSize((1 - positionOffset) * 4 + 16);

                        }
                        break;
                    case "句子库":
                        // Library is the last page, so a move toward a higher page only logs.
                        if (mViewPagerIndex==position){
                            LOG.E("正在向左滑动");
                        }else {
                            LOG.E("正在向右滑动");
                            view_prepare_library.getBackground().mutate().setAlpha((int) (255 * (positionOffset)));
                            tv_prepare_library.setTextSize(positionOffset * 1 + 16);
                            view_prepare_answer.getBackground().mutate().setAlpha((int) (255 * (1 - positionOffset)));
                            tv_prepare_answer.setTextSize((1 - positionOffset) * 4 + 16);
                        }
                        break;
                }
        }


        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    setbg(0);
                    open="待处理";
                    doRefresh();
                    break;
                case 1:
                    setbg(1);
                    open="待翻译";
                    doRefresh();
                    break;
                case 2:
                    setbg(2);
                    open="疑难解答";
                    doRefresh();
                    break;
                case 3:
                    setbg(3);
                    open="句子库";
                    doRefresh();
                    break;
                default:
                    break;

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The start of a drag records the start page and turns blending on.
            if(state == ViewPager.SCROLL_STATE_DRAGGING) {
                mViewPagerIndex = prepare_viewpager.getCurrentItem();
                isChange=true;
            }else {
                // Any state other than DRAGGING (settling or idle) lands here. When the page did
                // not change, a partial drag may have left blended alpha and sizes, so the start
                // page's full styling is restored, the same as setbg(mViewPagerIndex). When the
                // page did change, onPageSelected has already called setbg.
                if (mViewPagerIndex == prepare_viewpager.getCurrentItem()) {
                    LOG.E("没有改变");
                    view_prepare_pending.getBackground().mutate().setAlpha(mViewPagerIndex == 0 ? 255 : 0);
                    view_prepare_translate.getBackground().mutate().setAlpha(mViewPagerIndex == 1 ? 255 : 0);
                    view_prepare_answer.getBackground().mutate().setAlpha(mViewPagerIndex == 2 ? 255 : 0);
                    view_prepare_library.getBackground().mutate().setAlpha(mViewPagerIndex == 3 ? 255 : 0);
                    tv_prepare_pending.setTextSize(mViewPagerIndex == 0 ? 20 : 16);
                    tv_prepare_pending.setTextColor(mViewPagerIndex == 0 ? Color.parseColor("#FF8F221B")
                            : Color.parseColor("#FF333333"));
                    tv_prepare_translate.setTextSize(mViewPagerIndex == 1 ? 20 : 16);
                    tv_prepare_translate.setTextColor(mViewPagerIndex == 1 ? Color.parseColor("#FF8F221B")
                            : Color.parseColor("#FF333333"));
                    tv_prepare_answer.setTextSize(mViewPagerIndex == 2 ? 20 : 16);
                    tv_prepare_answer.setTextColor(mViewPagerIndex == 2 ? Color.parseColor("#FF8F221B")
                            : Color.parseColor("#FF333333"));
                    tv_prepare_library.setTextSize(mViewPagerIndex == 3 ? 20 : 16);
                    tv_prepare_library.setTextColor(mViewPagerIndex == 3 ? Color.parseColor("#FF8F221B")
                            : Color.parseColor("#FF333333"));
                } else {
                    LOG.E("变了");
                }
                // Stops onPageScrolled from blending until the next drag begins.
                isChange=false;
            }
            LOG.E("onPageScrollStateChanged   "+state);
        }


    }

    /**
     * Applies the selected style to tab index and the plain style to the other three; an index
     * outside 0 to 3 leaves every tab plain.
     */
    private void setbg(int index) {
        tv_prepare_pending.setTextSize(index == 0 ? 20 : 16);
        tv_prepare_pending.setTextColor(index == 0 ? Color.parseColor("#FF8F221B")
                : Color.parseColor("#FF333333"));
        tv_prepare_translate.setTextSize(index == 1 ? 20 : 16);
        tv_prepare_translate.setTextColor(index == 1 ? Color.parseColor("#FF8F221B")
                : Color.parseColor("#FF333333"));
        tv_prepare_answer.setTextSize(index == 2 ? 20 : 16);
        tv_prepare_answer.setTextColor(index == 2 ? Color.parseColor("#FF8F221B")
                : Color.parseColor("#FF333333"));
        tv_prepare_library.setTextSize(index == 3 ? 20 : 16);
        tv_prepare_library.setTextColor(index == 3 ? Color.parseColor("#FF8F221B")
                : Color.parseColor("#FF333333"));
        // mutate() gives each underline its own drawable state, so setting its alpha does not
        // change other views that share the same background resource.
        view_prepare_pending.getBackground().mutate().setAlpha(index == 0 ? 255 : 0);
        view_prepare_translate.getBackground().mutate().setAlpha(index == 1 ? 255 : 0);
        view_prepare_answer.getBackground().mutate().setAlpha(index == 2 ? 255 : 0);
        view_prepare_library.getBackground().mutate().setAlpha(index == 3 ? 255 : 0);
    }


}

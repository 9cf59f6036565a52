/*
 * Shows the signed-in user's saved collection as a paged list that can be pulled to refresh,
 * extended page by page, searched, emptied of single items, exported, and played aloud. Network
 * calls go through xUtils posts keyed by the cus_id stored in SharedPreferencesUtils; their
 * callbacks write the parsed page into ACLM and append to or replace librarylist, the list the
 * adapter was built with. The fields pagenum, isLoadMore, isLoading and search decide which
 * endpoint the next page comes from and how the response is merged. Voice playback keeps one
 * MediaPlayer and a 300 ms Handler loop that animates an icon span on the row being played.
 */
package com.example.lianpaienglish.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Adapter.LibraryAdapter;
import com.example.lianpaienglish.Modle.AllCollectListModle;
import com.example.lianpaienglish.Modle.DownloadModel;
import com.example.lianpaienglish.Modle.LibrarStatusModel;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.ExcelUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.library)
public class Library extends Fragment implements View.OnClickListener, LibraryAdapter.LibraryListen {
    @ViewInject(R.id.iv_search_cancel)
    private ImageView iv_search_cancel;
    @ViewInject(R.id.ed_search_library)
    private EditText ed_search_library;
    @ViewInject(R.id.iv_download_library)
    private ImageView iv_download_library;
    @ViewInject(R.id.xr_library)
    private XRecyclerView xr_library;
    /**
     * Selects how the next response is merged: true appends it and ends the load-more indicator,
     * false replaces librarylist and ends the refresh indicator.
     */
    private boolean isLoadMore=false;
    /** True while a list or search request is on its way; no next page is asked for meanwhile. */
    private boolean isLoading=false;
    /** The text of the search the list shows, or "" when it shows the library; its next pages come from the search. */
    private String search="";
    /**
     * One-based page last requested. Load-more raises it before the request, and the failure paths
     * lower it again so the same page is asked for next time.
     */
    private int pagenum=1;
    private LibrarStatusModel librarStatusModel;
    /**
     * ACLM holds the last parsed page of whatever the list shows, library or search, and its
     * last_page bounds load-more; it stays null until a page has parsed. search_model is written
     * only by queryLibraryByKey.
     */
    private  AllCollectListModle ACLM,search_model;
    /**
     * The same list object is handed to LibraryAdapter, so every path clears and refills it in
     * place rather than replacing it.
     */
    private List<AllCollectListModle.DataBeanX.DataBean> librarylist=new ArrayList<>();
    private List<AllCollectListModle.DataBeanX.DataBean> searchlist=new ArrayList<>();
    private LibraryAdapter libraryAdapter;
    private View view;
    private Activity mActivity;
    private Gson mGson;
    private DownloadModel downloadModel;
    private AlertDialog dialog;
    ProgressDialog dia = null;
    /**
     * Set in onCreateView to the current instance, so other code can reach this fragment without a
     * reference passed in.
     */
    public static Library library;
    private boolean isResume=false;
    private int total=0;
    private MediaPlayer playMediaplayer;
    private TextView showTextView;
    /**
     * True from onPrepared until playback is stopped or completes; PlayVoive and stopVoice only
     * tear the player down while it is true.
     */
    private boolean playState=false;
    /**
     * Tick counter for the icon animation; its value modulo 3 picks the frame, and stopping resets
     * it to 0.
     */
    private int time=0;
    /**
     * Row being played, or -1 once playback has been stopped, which also ends the animation loop.
     */
    private int playIndex;
    /**
     * Text of the playing row; its last character carries the voice icon span.
     */
    private SpannableString playStr;
    /**
     * Guards the fetch of a missing voice address: 0 allows one request, any other value blocks
     * further requests until that fetch ends and resets it to 0.
     */
    private int  error=0;
    Handler handler = new Handler();
    /**
     * Animation step that replaces the icon span on playStr's last character and reposts itself
     * every 300 ms until its callbacks are removed or playIndex is -1.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            // Returning here without reposting is what ends the loop after stopVoice, which sets
            // playIndex to -1 but removes no callbacks.
            if (playIndex==-1)return;
            DynamicDrawableSpan imgspan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public Drawable getDrawable() {
                    // Frame is chosen by time % 3: remainder 1 gives voice_1, 2 gives voice_2, and
                    // 0 falls through to voice_3, so ticks 0,1,2,3 show frames 3,1,2,3.
                    if (time % 3 == 1) {
                        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_1);
                        // Bounds keep the intrinsic size but start 20 px lower, moving the icon
                        // down against the baseline.
                        drawable.setBounds(0, 20, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + 20);
                        return drawable;
                    } else if (time % 3 == 2) {
                        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_2);
                        drawable.setBounds(0, 20, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + 20);
                        return drawable;
                    }
                    Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                    drawable.setBounds(0, 20, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + 20);
                    return drawable;
                }
            };
            // The span covers only the final character, so playStr must be non-empty; with an
            // empty string the range would start at -1 and setSpan would throw.
            playStr.setSpan(imgspan, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            showTextView.setText(playStr);
            time++;
            handler.postDelayed(this, 300);
        }
    };
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept, so returning to this fragment reuses it and does not inject
        // views or register listeners a second time.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            mActivity = getActivity();
            mGson = new Gson();
            dia = new ProgressDialog(mActivity);
            library =  this;
            initivew();
        }
        return view;
    }

    @Override
    public void onResume() {//切换回来用这个；
        super.onResume();
    }
    /**
     * Resets to page 1 of the full library and picks the source: with no downloaded copy for this
     * cus_id it fetches page 1 from the server, otherwise getCollectStatus decides between that
     * copy and the server.
     */
    public void doRefresh(){
        // Emptying the box also fires the TextWatcher, which hides the cancel icon.
        ed_search_library.setText("");
        LOG.E("加载 - 准备 - 疑难解答");
        // The list is only cleared once a page has been parsed; the success paths clear it again
        // themselves because isLoadMore is false.
        if(ACLM!=null&&ACLM.getData()!=null){
            isLoadMore=false;
            pagenum=1;
            librarylist.clear();
        }
        isLoadMore=false;
        pagenum=1;
        // The downloaded copy is stored per user under "library_str" joined with "id=" and the
        // cus_id, the same key doDownload writes.
        String result = (String) SharedPreferencesUtils.get("library_str"+"id="+(String) SharedPreferencesUtils.get("cus_id",""),"");
        if (result.equals("")){
            GetAllCollectList(""+pagenum);
        }else {
            getCollectStatus();
        }
    }
    private void initivew() {
        iv_search_cancel.setOnClickListener(this);
        iv_download_library.setOnClickListener(this);
        xr_library.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutChangeListener);
        // The adapter gets librarylist itself, so the in-place clear and addAll calls below change
        // what it holds before Updata redraws.
        libraryAdapter=new LibraryAdapter(mActivity,librarylist,this);
        xr_library.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_library.setAdapter(libraryAdapter);
        xr_library.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_library.setLimitNumberToCallLoadMore(1);
        xr_library.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always returns to page 1 of the full library; a successful
                // response then clears search, ending any keyword search.
                isLoadMore = false;
                pagenum=1;
                GetAllCollectList(pagenum+"");
            }

            @Override
            public void onLoadMore() {
                // Requests the next page only once a page has loaded, no request is on its way and
                // pagenum is below the server's last_page.
                if (ACLM!=null&&!isLoading&&pagenum<ACLM.getData().getLast_page()){
                    isLoadMore=true;
                    pagenum++;
                    // An empty search means the list shows the library, so the next page comes
                    // from GetAllCollectList; otherwise it continues the keyword search.
                    if (search.isEmpty()) GetAllCollectList(pagenum+""); else QueryCollect(search,pagenum+"");
                }else xr_library.loadMoreComplete();//加载全部完成，显示提示语；
            }
        });

        // Starting a drag at the end of the list also requests the next page, unless a request is
        // on its way (the load-more callback may have asked for it already).
        xr_library.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LOG.E("newState = " + newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (ACLM==null||isLoading||!AppUtil.isAtEnd(recyclerView))return;
                    LOG.E("jinlaile_huadong");
                    if (pagenum<ACLM.getData().getLast_page()){
                        LOG.E("jiazai");
                        isLoadMore=true;
                        pagenum++;
                        if (search.isEmpty()) GetAllCollectList(pagenum+""); else QueryCollect(search,pagenum+"");
                    }else {
                        LOG.E("bujiazai");
                        xr_library.loadMoreComplete();
                    }                }
            }
        });
        ed_search_library.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Hides the soft keyboard once the search box loses focus.
                if (!b) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
                }

            }
        });
        ed_search_library.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search; an empty box shows a toast and
                // sends nothing, and true is returned so the action counts as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (ed_search_library.getText().toString().equals("")) {
                        AppUtil.myToast("请输入要搜索的内容");
                    } else {
                       // A new search starts at page 1 in replace mode, so its first page replaces
                       // the list and sets search.
                       isLoadMore=false;
                       pagenum=1;
                        QueryCollect(ed_search_library.getText().toString(),""+pagenum);
                    }

                    return true;
                }
                return false;
            }
        });
        ed_search_library.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The cancel icon is visible exactly while the box holds text.
                if (editable.length() > 0) {
                    iv_search_cancel.setVisibility(View.VISIBLE);
                } else {
                    iv_search_cancel.setVisibility(View.GONE);
                }
            }
        });
    }

    ViewTreeObserver.OnGlobalLayoutListener mLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

        }
    };

    /**
     * Unpaged keyword search: one response replaces librarylist with every hit, leaving ACLM,
     * search and pagenum as they were.
     */
    private void queryLibraryByKey(String content){
        RequestParams params = new RequestParams("https://api.example/collect/queryCollectByKey");
        params.addBodyParameter("cus_id",(String) SharedPreferencesUtils.get("cus_id",""));
        params.addBodyParameter("content",content);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        search_model=mGson.fromJson(result, new TypeToken<AllCollectListModle>() {
                        }.getType());
                        // Replaces rather than appends, because this search has no paging.
                        librarylist.clear();
                        librarylist.addAll(search_model.getData().getData());
                        libraryAdapter.Updata(librarylist);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AppUtil.myToast("网络异常，更新失败！");
                LOG.E("queryLibraryByKey 错误" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dia.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search_cancel:
                // Empties the box and loads page 1 again: a keyword search has replaced librarylist with its hits.
                doRefresh();
                break;
            case R.id.iv_download_library:
                doDownload();
                break;
        }
    }

    /**
     * Fetches the whole library for export. On status 200 it parses a DownloadModel and writes it
     * through ExcelUtil.createExcel; other statuses show the server's msg.
     */
    private void doDownload() {
        RequestParams params = new RequestParams("https://api.example/collect/getLibraryList");
        params.addBodyParameter("cus_id",(String) SharedPreferencesUtils.get("cus_id",""));
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("type=3 " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        System.out.println(result);
                        downloadModel =mGson.fromJson(result, new TypeToken<DownloadModel>() {
                        }.getType());
                        // The shared libUpdate flag decides whether this download also refreshes
                        // the local copy; both branches clear it and export.
                        if (Prepare.prepare.libUpdate){
                            // Caches the raw response and a timestamp under per-user keys;
                            // doRefresh and getCollectStatus read these back.
                            SharedPreferencesUtils.put("library_str"+"id="+(String) SharedPreferencesUtils.get("cus_id",""),result);
                            // This pattern must match the one getCollectStatus parses with, or
                            // every later status check fails to parse and falls back to the
                            // server.
                            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                            SharedPreferencesUtils.put("update_date"+"id="+(String) SharedPreferencesUtils.get("cus_id",""),date);
                            AppUtil.myToast("下载成功！");
                            Prepare.prepare.libUpdate=false;
                            ExcelUtil.createExcel(downloadModel.getData());
                        }else {
                            // Without an update, success is only announced when the "lianpai"
                            // folder already exists in external storage; the export runs either
                            // way.
                            File file = new File(Environment.getExternalStorageDirectory(), "lianpai");
                            if (file.exists()){
                                AppUtil.myToast("下载成功！");
                            }
                            Prepare.prepare.libUpdate=false;
                            ExcelUtil.createExcel(downloadModel.getData());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AppUtil.myToast("网络异常,请稍后再试！");
                LOG.E("GetGroupJoin列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error and cancel alike, so the progress dialog is
                // dismissed whatever the outcome.
                dia.dismiss();
                LOG.E("GetGroupJoin结束了");

            }
        });
    }
    /**
     * 获取收藏库状态
     */
    private void getCollectStatus(){
        // Asks the server when the library last changed and uses the downloaded copy only if that
        // copy is newer; every other outcome loads pagenum from the server instead.
        RequestParams params = new RequestParams("https://api.example/collect/getCollectLibraryStatus");
        params.addBodyParameter("cus_id",(String) SharedPreferencesUtils.get("cus_id",""));
        params.addBodyParameter("type","3");
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("type=3 " + result);
                // Parsed straight into the model; any status other than 200 goes to the server
                // fetch below.
                librarStatusModel=mGson.fromJson(result, new TypeToken<LibrarStatusModel>() {
                }.getType());
                if (librarStatusModel.getStatus()==200){

                    long  time=librarStatusModel.getData().getTime();
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String updata = (String) SharedPreferencesUtils.get("update_date"+"id="+(String) SharedPreferencesUtils.get("cus_id",""), "");
                        // An empty stored date cannot be parsed, so the ParseException branch
                        // fetches from the server, as with any date not matching the pattern.
                        Date updateDate = sdf.parse(updata);
                        // The stored date in epoch milliseconds is compared directly with the
                        // server's time value; only a strictly greater local value uses the cached
                        // copy.
                        if (updateDate.getTime()>time){
                            String json = (String) SharedPreferencesUtils.get("library_str"+"id="+(String) SharedPreferencesUtils.get("cus_id",""), "");
                            // The stored getLibraryList response is parsed as an
                            // AllCollectListModle page and fills ACLM, so its last_page bounds
                            // load-more like a server page.
                            ACLM=mGson.fromJson(json, new TypeToken<AllCollectListModle>() {
                            }.getType());
                            total=ACLM.getData().getTotal();
                            // Replace mode also clears search, since the list now shows the
                            // library.
                            if (!isLoadMore){
                                search="";
                                librarylist.clear();
                                xr_library.refreshComplete();
                            }else {
                                xr_library.loadMoreComplete();
                            }
                            librarylist.addAll(ACLM.getData().getData());
                            libraryAdapter.Updata(librarylist);
                        }else {
                            // Local copy is not newer than the server's change time, so the page
                            // is fetched instead.
                            GetAllCollectList(""+pagenum);
                        }

                    } catch (ParseException e) {
                        GetAllCollectList(""+pagenum);
                        e.printStackTrace();
                    }
                }else {
                    GetAllCollectList(""+pagenum);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AppUtil.myToast("网络异常,请稍后再试！");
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
     * 获取全部收藏库内容列表
     */
    private void GetAllCollectList(String page){
        // Loads one page of 30 from the full library and caches each successful response per page
        // and user, so onFinished can show a cached page when no page has ever parsed.
        RequestParams params = new RequestParams("https://api.example/collect/getAllCollectList");
        params.addBodyParameter("cus_id",(String) SharedPreferencesUtils.get("cus_id",""));
        params.addBodyParameter("type","3");
        params.addBodyParameter("pagenum",page);
        params.addBodyParameter("pagesize","30");
        // Set before the post and cleared only in onFinished, so the load-more and scroll paths
        // skip requests while this one is on its way.
        isLoading=true;
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("type=3 " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        ACLM=mGson.fromJson(result, new TypeToken<AllCollectListModle>() {
                        }.getType());
                        // The cache key uses the field pagenum, not the page argument; the two
                        // match for every call shown here.
                        SharedPreferencesUtils.put("library_result"+pagenum+"id="+(String) SharedPreferencesUtils.get("cus_id",""),result);
                        total=ACLM.getData().getTotal();
                        // Replace mode clears search, returning load-more to the library endpoint;
                        // append mode leaves the list and adds to it.
                        if (!isLoadMore){
                            search="";
                            librarylist.clear();
                            xr_library.refreshComplete();
                        }else {
                            xr_library.loadMoreComplete();
                        }
                        librarylist.addAll(ACLM.getData().getData());
                        libraryAdapter.Updata(librarylist);
                    }
                    else {
                        // A failed append undoes its increment, so the next load-more asks for the
                        // same page; a failed refresh keeps pagenum.
                        if (isLoadMore) pagenum--;
                        AppUtil.myToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isLoadMore) pagenum--;
                AppUtil.myToast("网络异常,请稍后再试！");
                LOG.E("GetGroupJoin列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            // 没有取到数据时使用本地缓存的该页结果
            @Override
            public void onFinished() {
                isLoading=false;
                // ACLM is still null only when no page has parsed since the fragment started, for
                // instance offline on first open; then the cached copy of pagenum is used.
                if (ACLM==null){
                    String json = (String) SharedPreferencesUtils.get("library_result"+pagenum+"id="+(String) SharedPreferencesUtils.get("cus_id",""), "");
                    // Without a cached page there is nothing to show; the refresh indicator ends.
                    if (json.equals("")){
                        xr_library.refreshComplete();
                        return;
                    }
                    // The cached page is merged with the same replace-or-append rule as a live
                    // response.
                    ACLM =mGson.fromJson(json, new TypeToken<AllCollectListModle>() {
                    }.getType());
                    total=ACLM.getData().getTotal();
                    if (!isLoadMore){
                        librarylist.clear();
                        xr_library.refreshComplete();
                    }else {
                        xr_library.loadMoreComplete();
                    }
                    librarylist.addAll(ACLM.getData().getData());
                    libraryAdapter.Updata(librarylist);
                }else {
                    // With a page already parsed, only the indicator matching the mode is ended;
                    // the list is left as the success path set it.
                    if (!isLoadMore){
                        xr_library.refreshComplete();
                    }else {
                        xr_library.loadMoreComplete();
                    }
                }
            }
        });
    }


    /**
     * Deletes one item on the server and, on status 200, removes the first list entry whose
     * collect_id matches as text before redrawing.
     */
    private void Deleteinfobyid(String collect_id){
        RequestParams params = new RequestParams("https://api.example/collect/deleteInfoById");
        params.addBodyParameter("cus_id",(String) SharedPreferencesUtils.get("cus_id",""));
        params.addBodyParameter("collect_id",collect_id);
        LOG.E("params" + params.toString());
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("Deleteinfobyid" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        // Ids are compared as strings, since the caller passes collect_id
                        // converted with +"".
                        for(AllCollectListModle.DataBeanX.DataBean item:librarylist){
                            if (collect_id.equals(item.getCollect_id()+"")){
                                // Breaking right after remove stops the for-each before its
                                // iterator advances again, which would otherwise throw
                                // ConcurrentModificationException.
                                librarylist.remove(item);
                                break;
                            }
                        }
                        if (librarylist == null) {
                            librarylist = new ArrayList<>();
                        }
                        libraryAdapter.Updata(librarylist);
                    } else {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * Paged search by text, 10 per page. It writes its result into ACLM, so later load-more bounds
     * use the search's last_page, and load-more asks for the search's next page.
     */
    private void QueryCollect(String content, String pagenum){
        RequestParams params = new RequestParams("https://api.example/collect/queryCollectByString");
        params.addBodyParameter("cus_id",(String) SharedPreferencesUtils.get("cus_id",""));
        params.addBodyParameter("content",content);
        params.addBodyParameter("pagenum",pagenum);
        // Search pages hold 10 items where library pages hold 30.
        params.addBodyParameter("pagesize","10");
        LOG.E("params" + params.toString());
        isLoading=true;
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("QueryCollect" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        ACLM=mGson.fromJson(result, new TypeToken<AllCollectListModle>() {
                        }.getType());
                        if (!isLoadMore){
                            // Only a replace-mode success records the search text, so a failed
                            // first search leaves load-more on the earlier source.
                            search=content;
                            librarylist.clear();
                            xr_library.refreshComplete();
                        }else {
                            xr_library.loadMoreComplete();
                        }
                        librarylist.addAll(ACLM.getData().getData());
                        libraryAdapter.Updata(librarylist);

                    } else {
                        // The pagenum parameter shadows the field, so the field is reached through
                        // Library.this; a failed append undoes its increment.
                        if (isLoadMore) Library.this.pagenum--;
                        AppUtil.myToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isLoadMore) Library.this.pagenum--;
                LOG.E("QueryCollect列表" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                isLoading=false;
                // Runs for both modes; a first-page search already ended the refresh indicator in
                // onSuccess.
                xr_library.loadMoreComplete();
                LOG.E("QueryCollect结束了");
            }
        });
    }


    @Override
    public  void OnDel(int i) {//不能传当前item，只能传坐标值；
        showtip("确定删除该句吗？",i);
    }
    /**
     * Stops playback and shows the static icon frame, but only while playState is true; otherwise
     * it does nothing.
     */
    public void stopVoice(){//暂停音频播放
        if (playState){
            if (playMediaplayer!=null){
                playMediaplayer.stop();
                playMediaplayer.release();
                playState = false;
                if (playStr!=null&&showTextView!=null){
                    DynamicDrawableSpan imgspan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                        @Override
                        public Drawable getDrawable() {
                            Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                            drawable.setBounds(0, 20, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + 20);
                            return drawable;
                        }
                    };
                    // Sets the static third frame so the icon does not stay on the frame the
                    // animation last drew.
                    playStr.setSpan(imgspan, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    showTextView.setText(playStr);
                }
                time = 0;
                showTextView = null;
                // The handler callback is not removed here; playIndex of -1 makes the next tick
                // return without reposting.
                playIndex=-1;
            }
        }
    }

    /**
     * Asks the server to create a voice path for item i. On success it stores the path on the
     * item and retries playback; when it ends it resets the guard so items may fetch again.
     */
    public void getNewVoiceLink(int i,TextView showtextview,SpannableString spannableString) {
        // Index i must be valid in librarylist; PlayVoive checks the bounds before calling here.
        RequestParams params = new RequestParams("https://api.example/tencent/voice/createNewVoicePath");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id", ""));
        params.addBodyParameter("content_id", librarylist.get(i).getCollect_id() + "");
        LOG.E("params" + params.toString());
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("PayForOrder" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        // Stores the returned path on the item, so the PlayVoive call on the next
                        // line, and later taps, find an address and play it.
                        librarylist.get(i).setTranslate_voice(jsonObject.getString("data"));//设置语音地址;
                        PlayVoive( i, showtextview, spannableString);
                            error=0;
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
                // Runs after success and failure, so a failed fetch does not leave the guard
                // blocking every later fetch.
                error=0;
                LOG.E("PayForOrder结束了");
            }
        });
    }
    /**
     * Plays item i's voice and animates the icon at the end of spannableString in showtextview.
     * Any earlier playback is stopped first; an item with no voice address triggers one fetch that
     * retries playback on success.
     */
    @Override
    public void PlayVoive(int i, TextView showtextview, SpannableString spannableString) {
        // Null list or an index past the end returns without playing.
        if (librarylist==null)return;
        if (i>= librarylist.size())return;
        if (librarylist.get(i).getTranslate_voice()==null||librarylist.get(i).getTranslate_voice().isEmpty()){
            // 没有语音地址时只请求一次新的地址
            if (error==0){
                // Assigns +1, setting the guard to 1 so further taps do not fetch until
                // getNewVoiceLink resets it.
                error=+1;
                getNewVoiceLink(i, showtextview,spannableString);
            }
            return;
        }
        // One playback at a time: the current player is stopped and released and its row's icon
        // reset before the new one starts.
        if (playState) {
            handler.removeCallbacks(runnable);
            playMediaplayer.stop();
            playMediaplayer.release();
            playState = false;
            DynamicDrawableSpan imgspan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                @Override
                public Drawable getDrawable() {
                    Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                    drawable.setBounds(0, 20, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + 20);
                    return drawable;
                }
            };
            playStr.setSpan(imgspan, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            showTextView.setText(playStr);
            time = 0;
            showTextView = null;
            playIndex=-1;
        }
        // Volume saved per user by the last completed playback, stored as a string; empty means
        // none yet, and the current volume stays.
        String streamVolume =(String) SharedPreferencesUtils.get("streamVolumeStudy"+"id="+(String)SharedPreferencesUtils.get("cus_id",""),"");
        // 通过 AudioManager 控制音量
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        Boolean english_voice = (Boolean) SharedPreferencesUtils.get("setting_english_voice"+"id="+(String) SharedPreferencesUtils.get("cus_id",""), false);
        // The per-user English voice setting routes sound to the earpiece through communication
        // mode with the speaker off; otherwise normal mode with the speaker on.
        if (english_voice){
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(false);
        }else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        }
        // Captured so completion can restore the user's music volume once playback ends.
        final int beforeChange = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//获取当前音量
        if (!streamVolume.equals("")){
            // Applied with flags 0, so no volume UI is shown; the string must parse as an integer,
            // which holds for values written in onCompletion.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Integer.valueOf(streamVolume), 0);
        }
        playMediaplayer = new MediaPlayer();
        // The stored voice value is joined to a fixed base address to form the stream URI.
        Uri uri = Uri.parse("https://api.example/voice/" + librarylist.get(i).getTranslate_voice());
        try {
            playMediaplayer.setDataSource(this.getContext(), uri);
            // Shared fields are set before preparing, since the animation runnable and stopVoice
            // read them once playback starts.
            showTextView = showtextview;
            playStr = spannableString;
            playIndex=i;
            // The remote stream is prepared off the UI thread; playback and the animation start
            // once it is ready. The IOException path never posts the animation.
            playMediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setVolume(1f, 1f);
                    mediaPlayer.start();
                    playState = true;
                    handler.postDelayed(runnable, 300);
                }
            });
            playMediaplayer.prepareAsync();
            playMediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Volume during playback, before restoring; for example, before 5, saved 8 and
                    // raised by the user to 10 while playing gives 10 here, then 5 is restored and
                    // 10 saved for next time.
                    int afterChange = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//获取当前音
                    if (beforeChange != afterChange) {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, beforeChange, 0);
                    }
                    // Saves the playback volume so the next PlayVoive applies it again.
                    SharedPreferencesUtils.put("streamVolumeStudy"+"id="+(String)SharedPreferencesUtils.get("cus_id",""),afterChange+"");
                    playState = false;
                    // Released here, so the next PlayVoive creates a new player rather than
                    // reusing this one.
                    playMediaplayer.release();
                    handler.removeCallbacks(runnable);
                    DynamicDrawableSpan imgspan = new DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
                        @Override
                        public Drawable getDrawable() {
                            Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.study_voice_3);
                            drawable.setBounds(0, 20, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + 20);
                            return drawable;
                        }
                    };
                    playStr.setSpan(imgspan, playStr.length() - 1, playStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Uses the text view passed to this call, not the field, which may already
                    // point at another row.
                    showtextview.setText(playStr);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // A bad data source leaves playState false and releases the player; no animation was
            // posted, so none needs removing.
            playState = false;
            playMediaplayer.release();
        }

    }
    /**
     * Confirmation dialog for deletion. Tapping outside does not close it, and only the confirm
     * button sends the delete for the item at that position.
     */
    private void showtip(String content, int position) {
        // Builds the dialog from a layout each time, replacing the dialog field, so dismiss calls
        // act on the dialog just shown.
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.blacklist_tips_dialog,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(inflate);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_blacklist_name = inflate.findViewById(R.id.tv_blacklist_name);
        TextView tv_blacklist_cancel = inflate.findViewById(R.id.tv_blacklist_cancel);
        TextView tv_blacklist_sure =inflate.findViewById(R.id.tv_blacklist_sure);
        tv_blacklist_name.setText(content);

        tv_blacklist_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_blacklist_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The item is looked up by position when confirm is tapped, so it deletes whatever
                // entry holds that index at that moment.
                Deleteinfobyid(librarylist.get(position).getCollect_id()+"");
            }
        });
        dialog.show();

    }

}

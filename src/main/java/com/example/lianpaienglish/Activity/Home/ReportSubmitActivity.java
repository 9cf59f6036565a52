/*
 * Builds and sends a report about a user, made of up to nine images and a text description. Each
 * picked image is uploaded at once to the photo endpoint, and the value the server returns is
 * stored in piclist. That same list drives the PicAdapter grid, where an empty string marks the
 * "add" cell. Submitting joins the stored values with commas and posts them, with the peer id, the
 * "content" extra and the text, to the report endpoint. On success a dialog shows for two seconds
 * and then closes both this screen and ReportActivity.
 */
package com.example.lianpaienglish.Activity.Home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.donkingliang.imageselector.utils.ImageSelector;
import com.example.lianpaienglish.Adapter.PicAdapter;
import com.example.lianpaienglish.Modle.AddReportPhotoModle;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.example.lianpaienglish.Utils.SpaceItemDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.ProgressStyle;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.http.body.RequestBody;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.report_submit_activity)
public class ReportSubmitActivity extends Activity implements View.OnClickListener, PicAdapter.MyClickListener {
    private Activity mActivity;
    private Gson mGson;
    @ViewInject(R.id.ll_report_submit_back)
    private LinearLayout ll_report_submit_back;
    @ViewInject(R.id.button_submit_report)
    private Button button_submit_report;
    @ViewInject(R.id.xr_report_pic_list)
    private XRecyclerView xr_report_pic_list;
    @ViewInject(R.id.ed_report_content)
    private EditText ed_report_content;
    @ViewInject(R.id.tv_report_content_size)
    private  TextView tv_report_content_size;
    @ViewInject(R.id.tv_pic_number)
    private TextView tv_pic_number;
    private PicAdapter picAdapter;
    /**
     * Holds the values returned by the server for uploaded images, with "" as the trailing add
     * placeholder; for example, after two uploads it is [a, b, ""]. PicAdapter receives this same
     * list.
     */
    private List<String> piclist = new ArrayList<>();
    /**
     * Request code passed to the image selector and checked in onActivityResult.
     */
    private static final int TOPIC = 102; // 图片
    /**
     * Path of the most recently picked image, as returned by the selector.
     */
    private String videopath = "";
    /**
     * Grid position last tapped; the upload callback reads it to know which slot to overwrite.
     */
    private int num = 0;
    private String sessionId="";
    /**
     * Filled from the "content" extra and sent as the report's type field.
     */
    private String type="";
    private AlertDialog dialog;
    private AddReportPhotoModle APM;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity = this;
        mGson = new Gson();
        AppUtil.fullScreen(mActivity);
        AppUtil.setNativeLightStatusBar(mActivity,true);
        sessionId = mActivity.getIntent().getStringExtra("id");
        type = mActivity.getIntent().getStringExtra("content");
        initview();
    }

    private void initview() {
        ll_report_submit_back.setOnClickListener(this);
        button_submit_report.setOnClickListener(this);
        // Seeds the placeholder so the grid starts with a single add cell.
        piclist.add("");
        picAdapter = new PicAdapter(mActivity, piclist, this);
        // Three-column grid; refresh and load-more are switched off below, so the XRecyclerView
        // acts as a plain grid.
        xr_report_pic_list.setLayoutManager(new GridLayoutManager(mActivity, 3));
        xr_report_pic_list.addItemDecoration(new SpaceItemDecoration(0, AppUtil.dp2px(7), AppUtil.dp2px(7), AppUtil.dp2px(24)));
        xr_report_pic_list.setAdapter(picAdapter);
        xr_report_pic_list.setLoadingMoreProgressStyle(ProgressStyle.BallClipRotate);
        xr_report_pic_list.setLimitNumberToCallLoadMore(1);
        xr_report_pic_list.setPullRefreshEnabled(false);
        xr_report_pic_list.setLoadingMoreEnabled(false);
        xr_report_pic_list.setNestedScrollingEnabled(false);
        ed_report_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current length over 200; 37 characters show as "37/200".
                tv_report_content_size.setText(editable.length()+"/200");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_report_submit_back:
                finish();
                break;
            case R.id.button_submit_report:
                String img="";
                // More than one entry means at least one image has been uploaded; with only the
                // placeholder, img stays "".
                if(piclist.size()>1){
                    // 去掉末尾的添加占位项（在副本上去掉，提交失败后还能继续添加图片）
                    List<String> pics=new ArrayList<>(piclist);
                    // The placeholder is only at the end while fewer than nine images are held; a
                    // full list of nine has none, so it is checked before removal.
                    if("".equals(pics.get(pics.size()-1))){
                        pics.remove(pics.size()-1);
                    }
                    // Joins with commas and no trailing separator: [a, b] becomes "a,b" and [a]
                    // becomes "a".
                    for(int i=0;i<pics.size();i++){
                        if(i<pics.size()-1){
                            img+=pics.get(i)+",";
                        }else{
                            img+=pics.get(i);
                        }
                    }
                }
                // Sent as is, even when img and the description are empty.
                ReportUser(sessionId,type,img,ed_report_content.getText().toString());
                break;
        }
    }

    private void ShowSaveDialog() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.save_dialog, null);
        dialog = new AlertDialog.Builder(mActivity).setView(view).create();
        TextView tv_save_dialog_content = view.findViewById(R.id.tv_save_dialog_content);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tv_save_dialog_content.setText("提交成功");
        dialog.show();
        // After 2000 ms the task dismisses the dialog, finishes ReportActivity through its static
        // reference if that is set, finishes this screen, and cancels the timer so its thread
        // ends.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                if(ReportActivity.reportActivity!=null){
                    ReportActivity.reportActivity.finish();
                }
                finish();
                t.cancel();
            }
        }, 2000);
    }

    @Override
    public void OnClickItem(int position) {
        // Remembers which cell was tapped; the same slot is later overwritten with the upload
        // result.
        num=position;
        // Opens the selector for a single image with no camera and no preview; the pick comes back
        // through onActivityResult with TOPIC.
        ImageSelector.builder()
                .useCamera(false) // 设置是否使用拍照
                .setSingle(true)  //设置是否单选
                .setMaxSelectCount(1) // 图片的最大选择数量
                .canPreview(false) //是否可以预览图片
                .start(this, TOPIC); // 打开相册
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results for other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == TOPIC) {
            // Single-select mode, so only the first entry is used.
            List<String> select = data.getStringArrayListExtra(ImageSelector.SELECT_RESULT);
            videopath = select.get(0).toString();
            AddReportPhoto(videopath);
        }
    }

    private void AddReportPhoto(String videopath) {
        RequestParams params = new RequestParams("https://test.example/report/addReportPhoto");
        List<KeyValue> parts = new ArrayList<>();
        // The selected path is parsed as a Uri and turned into a file path, which is sent as the
        // multipart part "file".
        parts.add(new KeyValue("file", new File(AppUtil.getRealFilePath(mActivity, Uri.parse(videopath)))));
        RequestBody body = new MultipartBody(parts, "UTF-8");
        params.setRequestBody(body);
        LOG.E("params" + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("AddReportPhoto" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        // On status 200 the whole response is parsed into the model, and its msg
                        // value is the stored reference to the uploaded image.
                        APM = mGson.fromJson(result, new TypeToken<AddReportPhotoModle>() {}.getType());
                        piclist.set(num, APM.getMsg());
                        // The list grows only when the trailing placeholder was filled and fewer
                        // than nine entries exist: from [a, ""], tapping 1 gives [a, b], then [a,
                        // b, ""] and a count of 2. Filling slot 8 of a nine-entry list adds
                        // nothing and shows 9; replacing an earlier slot there keeps the count at
                        // 8.
                        if (piclist.size() < 9 && num == piclist.size() - 1) {
                            piclist.add("");
                            tv_pic_number.setText(piclist.size()-1+"张/9");
                        }else if(piclist.size()==9){
                            if(piclist.get(8).equals("")){
                                tv_pic_number.setText(piclist.size()-1+"张/9");
                            }else{
                                tv_pic_number.setText(9+"张/9");
                            }
                        }
                        // Hands the updated list to the adapter so the grid redraws.
                        picAdapter.Updata(piclist);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("AddReportPhoto异常" + ex.getMessage());
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                LOG.E("AddReportPhoto结束了");
            }
        });
    }

    /**
     * Posts the report; only a status of 200 leads to the success dialog, and any other status
     * shows the server's msg.
     */
    private void ReportUser(String report_id,String type,String img,String report_info) {
        RequestParams params = new RequestParams("https://test.example/report/reportUser");
        params.addBodyParameter("cus_id", (String) SharedPreferencesUtils.get("cus_id",""));
        params.addBodyParameter("report_id", report_id);
        params.addBodyParameter("type", type);
        params.addBodyParameter("img", img);
        params.addBodyParameter("report_info", report_info);
        LOG.E("params" + params);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("AddReportPhoto" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") != 200) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        ShowSaveDialog();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or lacks the expected keys, only prints a stack
                    // trace and no dialog appears.
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("AddReportPhoto异常" + ex.getMessage());
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onFinished() {
                LOG.E("AddReportPhoto结束了");
            }
        });
    }
}

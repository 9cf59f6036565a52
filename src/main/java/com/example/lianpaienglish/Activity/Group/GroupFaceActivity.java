/*
 * Collects a four-digit code on a keypad, gets the device location and hands both to
 * GroupFaceGroupActivity. Digit and delete taps go from onClick to addStr. addStr edits query_str
 * and redraws the four indicator images. Once four digits exist and a latitude has arrived, addStr
 * calls createGroup. Location arrives through LocationUtils callbacks that write px (longitude)
 * and py (latitude), and a py of 0 is read as no fix yet. The click listeners and location
 * callback are registered by initview when coarse location is already granted, otherwise by accLoC
 * from onRequestPermissionsResult.
 */
package com.example.lianpaienglish.Activity.Group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.AppUtil;
import com.example.lianpaienglish.Utils.LOG;
import com.example.lianpaienglish.Utils.LocationUtils;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.gson.Gson;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_group_face)
public class GroupFaceActivity extends Activity implements View.OnClickListener {

    private Activity mActivity;
    private Gson mGson;
    @ViewInject(R.id.group_face_1)
    private TextView group_face_1;
    @ViewInject(R.id.group_face_2)
    private TextView group_face_2;
    @ViewInject(R.id.group_face_3)
    private TextView group_face_3;
    @ViewInject(R.id.group_face_4)
    private TextView group_face_4;
    @ViewInject(R.id.group_face_5)
    private TextView group_face_5;
    @ViewInject(R.id.group_face_6)
    private TextView group_face_6;
    @ViewInject(R.id.group_face_7)
    private TextView group_face_7;
    @ViewInject(R.id.group_face_8)
    private TextView group_face_8;
    @ViewInject(R.id.group_face_9)
    private TextView group_face_9;
    @ViewInject(R.id.group_face_0)
    private TextView group_face_0;
    @ViewInject(R.id.group_face_del)
    private RelativeLayout group_face_del;
    @ViewInject(R.id.group_face_back)
    private RelativeLayout group_face_back;
    /**
     * The four ImageViews are the code indicators: addStr gives the first n of them
     * group_face_hasvalue and the rest group_face_unvalue, where n is the number of digits typed.
     */
    @ViewInject(R.id.group_face_one)
    private ImageView group_face_one;
    @ViewInject(R.id.group_face_two)
    private ImageView group_face_two;
    @ViewInject(R.id.group_face_three)
    private ImageView group_face_three;
    @ViewInject(R.id.group_face_four)
    private ImageView group_face_four;
    /**
     * Digits typed so far as a decimal string, oldest first, e.g. taps 3, 0, 7 give "307";
     * createGroup passes it on as group_key.
     */
    private String query_str = "";
    /**
     * Longitude (px) and latitude (py) from the latest LocationUtils fix; both start at 0, and
     * addStr reads py == 0 as meaning no fix has arrived.
     */
    private double px;
    private double py;
    /**
     * Permission tips dialog built in onRequestPermissionsResult, held as a field so its button
     * listener can dismiss it.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //绑定XML
        x.view().inject(this);
        //初始化参数
        mActivity = GroupFaceActivity.this;
        mGson = new Gson();
        //隐藏导航和标题
        AppUtil.fullScreen(mActivity);
        //黑色字体
        AppUtil.setNativeLightStatusBar(GroupFaceActivity.this, true);
        //初始化
        initview();
    }

    /**
     * Checks only the coarse permission but requests coarse and fine together under request code
     * 1, the code onRequestPermissionsResult matches. Without the grant nothing is wired here, so
     * the keypad does not react until accLoC runs from the permission result.
     */
    private void initview() {
        if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        } else {
            // onGetLocation stores the fix into py and px, which addStr and createGroup read;
            // onGetAddress only logs the resolved address.
            LocationUtils.getInstance(this).setAddressCallback(new LocationUtils.AddressCallback() {
                @Override
                public void onGetAddress(Address addresse) {
                    LOG.E("定位地址 " + addresse.getCountryName() + " " + addresse.getAdminArea() + " " + addresse.getLocality() + " " + addresse.getSubLocality() + " " + addresse.getFeatureName());
                }

                @Override
                public void onGetLocation(double latitude, double longitude) {
                    py = latitude;
                    px = longitude;
                    LOG.E("定位经纬度 " + latitude + " " + longitude);
                }
            });
            group_face_1.setOnClickListener(this);
            group_face_2.setOnClickListener(this);
            group_face_3.setOnClickListener(this);
            group_face_4.setOnClickListener(this);
            group_face_5.setOnClickListener(this);
            group_face_6.setOnClickListener(this);
            group_face_7.setOnClickListener(this);
            group_face_8.setOnClickListener(this);
            group_face_9.setOnClickListener(this);
            group_face_0.setOnClickListener(this);
            group_face_del.setOnClickListener(this);
            group_face_back.setOnClickListener(this);
        }
    }

    /**
     * Same wiring as the granted branch of initview, run from onRequestPermissionsResult once the
     * system permission dialog has returned.
     */
    private void accLoC() {
        LocationUtils.getInstance(this).setAddressCallback(new LocationUtils.AddressCallback() {
            @Override
            public void onGetAddress(Address addresse) {
                LOG.E("定位地址 " + addresse.getCountryName() + " " + addresse.getAdminArea() + " " + addresse.getLocality() + " " + addresse.getSubLocality() + " " + addresse.getFeatureName());
            }

            @Override
            public void onGetLocation(double latitude, double longitude) {
                py = latitude;
                px = longitude;
                LOG.E("定位经纬度 " + latitude + " " + longitude);
            }
        });
        group_face_1.setOnClickListener(this);
        group_face_2.setOnClickListener(this);
        group_face_3.setOnClickListener(this);
        group_face_4.setOnClickListener(this);
        group_face_5.setOnClickListener(this);
        group_face_6.setOnClickListener(this);
        group_face_7.setOnClickListener(this);
        group_face_8.setOnClickListener(this);
        group_face_9.setOnClickListener(this);
        group_face_0.setOnClickListener(this);
        group_face_del.setOnClickListener(this);
        group_face_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles request code 1. The SharedPreferences flag "localtion" (read with default true)
     * selects the branch: while it is true, any denied entry stores false and finishes the
     * activity, and accLoC then runs; once it is false, the flag is set to whether every entry was
     * granted, and a denial shows the tips dialog instead of finishing at once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { //当一个权限已经被授权或拒绝的话，这个方法就会被调用的。
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if ((boolean) SharedPreferencesUtils.get("localtion", true)) {
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        SharedPreferencesUtils.put("localtion", false);
                        finish();
                    }
                }
                accLoC();
            } else {
                // granted stays true only if no entry of grantResults is PERMISSION_DENIED, so an
                // empty array counts as granted.
                boolean granted = true;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                    }
                }
                SharedPreferencesUtils.put("localtion", granted);
                if (!granted) {

                    View verifyView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_tips, null);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity)
                            .setView(verifyView);
                    dialog = alertDialog.create();
                    // Touching outside does not close the dialog, so its button, which finishes
                    // the activity, is the way out.
                    dialog.setCanceledOnTouchOutside(false);

                    // Transparent window background so the dialog_tips layout is drawn without the
                    // default dialog frame behind it.
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    TextView dialog_tips_btn = verifyView.findViewById(R.id.dialog_tips_btn);
                    TextView dialog_tips_tv = verifyView.findViewById(R.id.dialog_tips_tv);
                    dialog_tips_tv.setText("没有定位权限，请开启权限！");
                    dialog_tips_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    accLoC();
                }
            }
        }
    }

    /**
     * digit is 0–9 to append or -1 to delete the last digit. Each call first re-checks coarse
     * location; without it, the permission is requested again and the tap is dropped. While py is
     * still 0, a callback is registered that creates the group as soon as the fix arrives if four
     * digits are present by then, so a code finished before the fix still goes ahead.
     */
    private void addStr(int digit) {
        if (ContextCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
            return;
        }
        if (py == 0) {
            LocationUtils.getInstance(this).setAddressCallback(new LocationUtils.AddressCallback() {
                @Override
                public void onGetAddress(Address addresse) {
                    LOG.E("定位地址 " + addresse.getCountryName() + " " + addresse.getAdminArea() + " " + addresse.getLocality() + " " + addresse.getSubLocality() + " " + addresse.getFeatureName());
                }

                @Override
                public void onGetLocation(double latitude, double longitude) {
                    py = latitude;
                    px = longitude;
                    LOG.E("定位经纬度 " + latitude + " " + longitude);
                    //四位数字已输入完，定位到后再建群
                    if (query_str.length() == 4) {
                        createGroup();
                    }
                }
            });
        }
        if (digit == -1) {
            if (query_str.length() != 0) {
                // Delete on an empty code is ignored; otherwise the last character is cut, e.g.
                // "307" becomes "30".
                query_str = query_str.substring(0, query_str.length() - 1);
            }
        } else {
            // String plus int appends the digit's decimal text, so 0 adds "0": "12" + 0 gives
            // "120".
            query_str = query_str + digit;
        }
        // Redraws the indicators from the new length; lengths above 4 match no case and leave the
        // images as they were.
        switch (query_str.length()) {
            case 0:
                group_face_one.setBackgroundResource(R.drawable.group_face_unvalue);
                group_face_two.setBackgroundResource(R.drawable.group_face_unvalue);
                group_face_three.setBackgroundResource(R.drawable.group_face_unvalue);
                group_face_four.setBackgroundResource(R.drawable.group_face_unvalue);
                break;
            case 1:
                group_face_one.setBackgroundResource(R.drawable.group_face_hasvalue);
                group_face_two.setBackgroundResource(R.drawable.group_face_unvalue);
                group_face_three.setBackgroundResource(R.drawable.group_face_unvalue);
                group_face_four.setBackgroundResource(R.drawable.group_face_unvalue);
                break;
            case 2:
                group_face_one.setBackgroundResource(R.drawable.group_face_hasvalue);
                group_face_two.setBackgroundResource(R.drawable.group_face_hasvalue);
                group_face_three.setBackgroundResource(R.drawable.group_face_unvalue);
                group_face_four.setBackgroundResource(R.drawable.group_face_unvalue);
                break;
            case 3:
                group_face_one.setBackgroundResource(R.drawable.group_face_hasvalue);
                group_face_two.setBackgroundResource(R.drawable.group_face_hasvalue);
                group_face_three.setBackgroundResource(R.drawable.group_face_hasvalue);
                group_face_four.setBackgroundResource(R.drawable.group_face_unvalue);
                break;
            case 4:
                group_face_one.setBackgroundResource(R.drawable.group_face_hasvalue);
                group_face_two.setBackgroundResource(R.drawable.group_face_hasvalue);
                group_face_three.setBackgroundResource(R.drawable.group_face_hasvalue);
                group_face_four.setBackgroundResource(R.drawable.group_face_hasvalue);
                break;
        }
        //还没有定位时，等定位到后再建群
        if (query_str.length() == 4 && py != 0) {
            createGroup();
        }
    }

    /**
     * Sends the code and coordinates as extras group_key, px and py, which GroupFaceGroupActivity
     * reads in onCreate, then finishes so going back skips the keypad.
     */
    private void createGroup() {
        Intent intent = new Intent();
        intent.setClass(mActivity, GroupFaceGroupActivity.class);
        intent.putExtra("group_key", query_str);
        intent.putExtra("px", px);
        intent.putExtra("py", py);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_face_1:
                addStr(1);
                break;
            case R.id.group_face_2:
                addStr(2);
                break;
            case R.id.group_face_3:
                addStr(3);
                break;
            case R.id.group_face_4:
                addStr(4);
                break;
            case R.id.group_face_5:
                addStr(5);
                break;
            case R.id.group_face_6:
                addStr(6);
                break;
            case R.id.group_face_7:
                addStr(7);
                break;
            case R.id.group_face_8:
                addStr(8);
                break;
            case R.id.group_face_9:
                addStr(9);
                break;
            case R.id.group_face_0:
                addStr(0);
                break;
            case R.id.group_face_back:
                finish();
                break;
            case R.id.group_face_del:
                addStr(-1);
                break;
        }
    }
}

/*
 * Builds the side menu: the user's avatar, name and last sync time, plus entries that close the
 * menu and open other screens. onCreateView first registers a broadcast receiver on the host
 * activity, then looks up the views, then fills them. Whenever a broadcast with the action
 * "com.renmenia.children.HomeActivity" arrives, refreshView runs again and re-reads the user data
 * and the sync time. The receiver is registered on mActivity and removed through onDestroys, so
 * both steps must use the same activity. onAttach must have set mActivity before onCreateView
 * runs.
 */
package com.renmenia.children.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renmenia.children.ErTongApplication;
import com.renmenia.children.R;
import com.renmenia.children.obj.UserObj;
import com.renmenia.children.ui.HomeActivity;
import com.renmenia.children.ui.menu.ErTongActivity;
import com.renmenia.children.ui.menu.MyDeviceActivity;
import com.renmenia.children.ui.menu.SetActivity;
import com.renmenia.children.ui.menu.UsehelpActivity;
import com.renmenia.children.util.TimeUtil;

import java.util.Date;

/**
 * 左侧菜单界面
 */
public class LeftFragment extends Fragment implements View.OnClickListener {
    /** 容器 */
    private View view;

    /** HomeActivity */
    private HomeActivity mActivity;

    private LinearLayout ll_left;

    private ImageView iv_head;

    private TextView tv_name;

    private LinearLayout ll_add_ertong;

    private TextView tv_mydevice;

    private TextView tv_userhelp;

    private TextView tv_myset;

    private TextView tv_synchronize;

    /**
     * Shared by every avatar load: it shows the default circle image while loading, for an empty
     * address and on failure, and caches results in memory and on disk.
     */
    private DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_left, container, false);
        getData();
        findView();
        refreshView();
        return view;
    }

    /**
     * 注册刷新广播
     */
    protected void getData() {

        // Registered on the activity, not the fragment, so it stays active until onDestroys is
        // called.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.renmenia.children.HomeActivity");
        mActivity.registerReceiver(mBroadcastReceiver, mFilter);
    }

    /** 初始化控件 */
    protected void findView() {
        // A corner radius of 1000 is more than half the side of any avatar smaller than 2000
        // pixels, so the corners meet and the image is drawn round. RGB_565 uses 2 bytes per pixel
        // and has no alpha channel.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.iv_default_child_circle).resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.drawable.iv_default_child_circle).showImageOnFail(R.drawable.iv_default_child_circle)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(1000))
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        ll_left = (LinearLayout) view.findViewById(R.id.ll_left);
        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        ll_add_ertong = (LinearLayout) view.findViewById(R.id.ll_add_ertong);
        tv_mydevice = (TextView) view.findViewById(R.id.tv_mydevice);
        tv_userhelp = (TextView) view.findViewById(R.id.tv_userhelp);
        tv_myset = (TextView) view.findViewById(R.id.tv_myset);
        tv_synchronize = (TextView) view.findViewById(R.id.tv_synchronize);
        /** 添加幼童 */
        ll_add_ertong.setOnClickListener(this);

        /** 我的设备 */
        tv_mydevice.setOnClickListener(this);

        /** 使用帮助 */
        tv_userhelp.setOnClickListener(this);

        /** 设置 */
        tv_myset.setOnClickListener(this);

        // Tapping the menu's root container only closes the menu. tv_synchronize is given no
        // listener.
        ll_left.setOnClickListener(this);
    }

    /** 刷新界面 */
    protected void refreshView() {
        // The avatar and name both come from the user's sdata, which is read again on every
        // refresh.
        UserObj mUserObj = mActivity.getUserData();
        ImageLoader.getInstance().displayImage(mUserObj.getSdata().getThumb(), iv_head, options);
        tv_name.setText(mUserObj.getSdata().getName());

        String lastDownloadDataTime = ErTongApplication.getInstance().getLastDownloadDataTime();
        Log.e("refreshView", "lastDownloadDataTime:" + lastDownloadDataTime);
        // TextUtils.isEmpty is also true for null, so a missing sync time gives a blank label.
        if (TextUtils.isEmpty(lastDownloadDataTime)) {
            tv_synchronize.setText("");
        } else {
            Date startDate = TimeUtil.getDateByENAll(lastDownloadDataTime);
            Date endDate = new Date(System.currentTimeMillis());
            // Same day is checked first, so a time later today still shows as hour and minute.
            // "异常" appears only for a future time on another day. Any other past day shows the day
            // span followed by "天前".
            if (TimeUtil.isSameDay(endDate, startDate)) {
                lastDownloadDataTime = TimeUtil.getDateStringByHM(startDate);
            } else if (TimeUtil.isAftertime(startDate, endDate)) {
                lastDownloadDataTime = "异常";
            } else {
                lastDownloadDataTime = TimeUtil.getDaySpan(startDate, endDate) + "天前";
            }
            tv_synchronize.setText("上次同步时间: " + lastDownloadDataTime);
        }
    }

    @Override
    public void onClick(View v) {

        // Every entry except the root container closes the menu before starting its screen. Ids
        // with no case are ignored.
        switch (v.getId()) {
            case R.id.ll_left:
                mActivity.hideLeft();
                break;
            case R.id.ll_add_ertong:
                mActivity.hideLeft();
                mActivity.startActivity(ErTongActivity.class);
                break;
            case R.id.tv_mydevice:
                mActivity.hideLeft();
                mActivity.startActivity(MyDeviceActivity.class);
                break;
            case R.id.tv_userhelp:
                mActivity.hideLeft();
                mActivity.startActivity(UsehelpActivity.class);
                break;
            case R.id.tv_myset:
                mActivity.hideLeft();
                mActivity.startActivity(SetActivity.class);
                break;
        }
    }

    /**
     * 刷新数据广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent mIntent) {
            // The action is checked again here, although the filter admits only this action.
            if (mIntent.getAction().equals("com.renmenia.children.HomeActivity")) {
                refreshView();
            }
        }
    };

    /**
     * This is not Fragment's onDestroy, so it runs only when called directly. unregisterReceiver
     * throws IllegalArgumentException if the receiver is not registered.
     */
    public void onDestroys() {
        mActivity.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any activity other than HomeActivity throws ClassCastException here.
        mActivity = (HomeActivity) activity;
    }
}

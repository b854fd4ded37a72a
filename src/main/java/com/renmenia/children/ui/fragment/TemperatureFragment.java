/*
 * Shows readings from a Bluetooth LE sensor named "Baby" as a temperature curve, a climate dial or
 * an environment dial, above a paged list of remarks, and drives the scan and connect flow for
 * that sensor. Sensor broadcasts are parsed into SamplingData and posted to the main-thread
 * handler, which feeds the curve widget, the dials and the status icons. The list header holds
 * whichever view the current tab (type) selects; selectTag swaps it, and initUI, resetUi and
 * updateUI turn the needles. Remarks load page by page through BaseAsyncTask, and the replies come
 * back in onSuccess and onFail. onAttach must run before onCreateView, and the host must call
 * onDestroys to stop polling and release the receivers.
 */
package com.renmenia.children.ui.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.$Gson$Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.util.DialogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renmenia.blecore.SamplingData;
import com.renmenia.blecore.mode.DeviceInfo;
import com.renmenia.blecore.mode.DeviceTag;
import com.renmenia.children.ErTongApplication;
import com.renmenia.children.R;
import com.renmenia.children.adapter.MarkAdapter;
import com.renmenia.children.adapter.OnCustomListener;
import com.renmenia.children.finals.InterfaceFinals;
import com.renmenia.children.net.BaseAsyncTask;
import com.renmenia.children.obj.BaseModel;
import com.renmenia.children.obj.BluetoothDeviceInfo;
import com.renmenia.children.obj.MarkObj;
import com.renmenia.children.obj.TalkListObj;
import com.renmenia.children.obj.UserModelObj;
import com.renmenia.children.ui.HomeActivity;
import com.renmenia.children.ui.doctor.TalkDetailActivity;
import com.renmenia.children.ui.temperature.HistoryTiwenActivity;
import com.renmenia.children.ui.temperature.MarkActivity;
import com.renmenia.children.widget.CurveGraphWidget;
import com.renmenia.children.widget.PullDownView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Takes four kinds of callback: view clicks for the header and tab buttons; OnCustomListener,
 * which MarkAdapter uses to report a delete with a row position; PullDownView.OnRefreshListener,
 * which calls showRefreshTxt and connectDevice(); and list item clicks that open a remark.
 */
public class TemperatureFragment extends Fragment implements View.OnClickListener, OnCustomListener, PullDownView.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Root inflated in onCreateView. findView looks up most widgets here, but the climate and
     * environment widgets come from their own inflated header layouts.
     */
    private View view;
    /**
     * Set in onAttach, which runs before onCreateView. getData, findView and getMark all
     * dereference it.
     */
    private HomeActivity mActivity;

    private LinearLayout ll_left;
    private ImageView iv_headimg;
    private TextView tv_name;

    private LinearLayout ll_right_mark;
    private LinearLayout ll_right_history;

    public ErTongApplication app;

    /**
     * Built in findView: avatars fall back to the default child drawable when the URI is empty or
     * the load fails, and are cached in memory as RGB_565.
     */
    protected DisplayImageOptions options;

    // 头部信息
    private TextView tv_tiwen;
    private TextView tv_qihuo;
    private TextView tv_huanjing;
    private TextView tv_env_tiwen;
    private TextView tv_env_dw;

    private PullDownView pullDownView;

    private PullToRefreshListView listView;
    private MarkAdapter adapter;
    /**
     * The same list instance is handed to MarkAdapter, so it is only changed in place with clear
     * and addAll, followed by notifyDataSetChanged.
     */
    private ArrayList<MarkObj> listdata;
    /**
     * Visible only while the remark list has rows. onSuccess hides it when the first page, or
     * every loaded page, came back empty.
     */
    private ImageView iv_line;

    /**
     * Created in code rather than from the layout. Its getY() is sampled on every poll message to
     * decide whether a summary bar is shown.
     */
    private ImageView iv_tiwen_web;
    private Timer timer;
    /**
     * Last Y position read from iv_tiwen_web by the handler.
     */
    private float y;

    //当前条目类型  1 体温  2 气候  3 环境
    private int type = 1;

    /**
     * Both hints live inside environView. hintOpt fills them for every valid sample and resetUi
     * blanks them.
     */
    private TextView humidHint;
    private TextView tempHint;

    /**
     * Only one of these two views, or curveGraphWidget, is attached as the list header at a time;
     * selectTag swaps them by tab.
     */
    private View climateView;
    private View environView;
    /**
     * Natural heights, measured in findView before the views are attached.
     */
    private int climateHeight = 0;
    private int environHeight = 0;

    //备注分页
    private int page = 0;

    /**
     * Loop condition inside task. refreshView sets it to true and onDestroys sets it to false,
     * which is the only way the polling loop ends.
     */
    private boolean keepPolling = true;
    /**
     * Both hold the same UNSPECIFIED measure spec, so the argument order passed to measure makes
     * no difference.
     */
    private int mWidth, mHeight;

    /**
     * Compact summary bars toggled by the handler: all three are hidden first, then at most the
     * one matching type is shown.
     */
    private LinearLayout ll_env_show;
    private LinearLayout ll_tiwen_show;
    private LinearLayout ll_climate_show;

    private LinearLayout llClimateMid;

    /**
     * 气候View
     */
    private ImageView ivDriftCold;
    /**
     * Found in the fragment root, not in climateView. updateEmoji mirrors the emoji state onto
     * them, but resetUi does not reset them.
     */
    private ImageView ivDriftHot;
    private ImageView ivDriftComfort;
    private ImageView ivDriftDry;
    private ImageView ivDriftWet;

    /**
     * 气候的指针
     */
    private ImageView climateTempNeedle;
    private ImageView climateHumNeedle;

    /**
     * 气候的Emoji
     */
    private ImageView ivCold, ivHot, ivComfort, ivDry, ivWet;

    /**
     * 环境View
     */
    private ImageView environTempNeedle, environHumNeedle;
    private TextView tvEnvironTemp, tvEnvironHum;

    /**
     * Rebuilt on every update, and each one starts from the needle's last stored angle.
     */
    private RotateAnimation animClimateHumidity, animClimateHumidityDefault, animClimateTemperatureDefault, animClimateTemperature;
    private RotateAnimation animEnvTemp, animEnvTempDefault, animEnvHumidity, animEnvHumidityDefault;

    private final float climateDefaultDegree = 45f;//指针初始角度
    /**
     * Last angle each needle was turned to, so the next RotateAnimation starts from there instead
     * of jumping. initUI and resetUi put them back to the defaults.
     */
    private float currentClimateHumidity = climateDefaultDegree;
    private float currentClimateTemperature = climateDefaultDegree;
    /**
     * These are not final: updateUI for tab 3 overwrites them with -100 and 80, so every later
     * initUI or resetUi starts the environment needles from those values.
     */
    private float envDefaultTempDegree = -90f;//指针初始角度
    private float envDefaultHumidityDegree = 60f;//指针初始角度
    private float currentEnvTempDegree = envDefaultTempDegree;
    private float currentEnvHumidityDegree = envDefaultHumidityDegree;

    private Handler handlerUI = new Handler();

    public TemperatureFragment() {
    }

    /**
     * Starts with the sampling action only; onCreateView adds the status-change action before
     * registering the receiver.
     */
    private IntentFilter mFilter = new IntentFilter("com.renmenia.blecore.Action_onNotify_SamplingData");

    // 广播接收者
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A sampling notification always queues a status refresh, and also queues graph and
            // dial updates when its bytes parse. A status-change broadcast only queues the status
            // refresh.
            String action = intent.getAction();
            if (action.equals("com.renmenia.blecore.Action_onNotify_SamplingData")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshDeviceStatus();
                    }
                });

                // Raw payload parsed by SamplingData. When IsInitSuccess is false the sample is
                // dropped and the graph and needles keep their last values.
                byte[] bResult = intent.getByteArrayExtra("com.renmenia.blecore.Extra_Data");
                final SamplingData samplingData = new SamplingData(bResult);
                if (samplingData.IsInitSuccess()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The graph gets every valid sample whatever the tab; refreshDataUI
                            // moves needles only for tabs 2 and 3.
                            curveGraphWidget.setSamplingData(samplingData);
                            refreshDataUI(samplingData);
                        }
                    });
                }
            } else if (action.equals("com.renmenia.blecore.Action_StatusChanged")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshDeviceStatus();
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = ErTongApplication.getInstance();
        view = inflater.inflate(R.layout.act_temperature, container, false);
        // Adds the status-change action to the shared filter before registering, so one receiver
        // serves both actions.
        mFilter.addAction("com.renmenia.blecore.Action_StatusChanged");
        getActivity().registerReceiver(mReceiver, mFilter);

        // Order matters: getData registers the refresh receiver on mActivity, and findView must
        // run before refreshView because refreshView and selectTag use tv_name, listView and
        // curveGraphWidget, which findView creates.
        getData();
        findView();
        refreshView();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView. mBroadcastReceiver, registered in getData,
        // is released in onDestroys instead.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
		// From here the curve widget listens for its own broadcasts; onDestroys is where it stops.
		curveGraphWidget.registerBroadcast();
        // The connection hint is hidden only when a bond MAC is saved and the "Baby" device is
        // known and connected. Every other case blanks the dials through resetUi and leaves the
        // hint's visibility as it was.
        String bondDeviceMac = app.getBondDeviceMac();
        if (!TextUtils.isEmpty(bondDeviceMac)) {
            DeviceInfo deviceInfo = app.findDevice("Baby");
            if (deviceInfo != null) {
                if (deviceInfo.isConnected()) {
                    connectHintFl.setVisibility(View.GONE);
                } else {
                    resetUi();
                }
            } else {
                resetUi();
            }
        } else {
            resetUi();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only registers the HomeActivity refresh broadcast on the host activity, so mActivity must
     * already be set by onAttach.
     */
    private void getData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renmenia.children.HomeActivity");
        mActivity.registerReceiver(mBroadcastReceiver, filter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Goes back to the first page and redraws the header, tab and remarks.
            if (intent.getAction().equals("com.renmenia.children.HomeActivity")) {
                page = 0;
                refreshView();
            }
        }
    };

    /**
     * 获取备注
     */
    private void getMark() {

        // Builds the ArrayList<MarkObj> type so the task can turn the reply into a list. It sends
        // sid from getSdata().getId() and the current page; onSuccess and onFail match the reply
        // by RQ_REMARKLIST.
        Type t = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, MarkObj.class);
        BaseAsyncTask<ArrayList<MarkObj>> task = new BaseAsyncTask<ArrayList<MarkObj>>(mActivity, t, InterfaceFinals.RQ_REMARKLIST, false);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("sid", mActivity.getUserData().getSdata().getId());
        data.put("page_id", page + "");
        task.execute(data);
    }

    @SuppressWarnings("unchecked")
    public void onSuccess(BaseModel res) {


        // The pull indicator is stopped for every reply, including delete replies.
        listView.onRefreshComplete();
        if (InterfaceFinals.RQ_REMARKLIST.equals(res.getInfCode())) {
            ArrayList<MarkObj> markObjs = (ArrayList<MarkObj>) res.getData();

            iv_line.setVisibility(View.VISIBLE);

            // Page 0 replaces the list, and an empty first page hides the divider and shows a
            // toast. A later page is appended, or, when empty, rolled back so the next pull asks
            // for it again.
            if (page == 0) {
                listdata.clear();
                if (markObjs == null || markObjs.isEmpty()) {
                    iv_line.setVisibility(View.GONE);
                    mActivity.showToast("暂无数据");
                } else {
                    listdata.addAll(markObjs);
                }
            } else {
                if (markObjs == null || markObjs.isEmpty()) {
                    if (listdata == null || listdata.size() == 0) {
                        iv_line.setVisibility(View.GONE);
                    }
                    // Example: the list holds page 0, a pull raises page to 1 and the reply is
                    // empty, so page goes back to 0 and the next pull requests page 1 again.
                    page--;
                    mActivity.showToast("没有更多数据");
                } else {
                    listdata.addAll(markObjs);
                }

            }
            adapter.notifyDataSetChanged();


        } else if (InterfaceFinals.RQ_DELREMARK.equals(res.getInfCode())) {
            // After a delete, paging restarts at 0 and the full reload replaces the list contents.
            mActivity.showToast("删除成功");
            page = 0;
            getMark();
        }
    }

    /**
     * Only list requests roll back the page that the pull had advanced. A failed delete leaves
     * both the list and the page unchanged.
     */
    public void onFail(BaseModel res) {
        listView.onRefreshComplete();
        if (InterfaceFinals.RQ_REMARKLIST.equals(res.getInfCode())) {
            page--;
        }

    }

    /**
     * Restarts polling, refreshes the name and avatar, reapplies the current tab and loads remarks
     * for the current page. Callers that want a fresh list set page to 0 first.
     */
    protected void refreshView() {

	    keepPolling = true;
        tv_name.setText(mActivity.getUserData().getSdata().getName());
        ImageLoader.getInstance().displayImage(mActivity.getUserData().getSdata().getAvatar(), iv_headimg, options);

        // On the first call this attaches the chart header, because isCurchartClicked starts
        // false. Later calls with the same tab only recolor the tabs.
        selectTag(type);
        getMark();

    }

    private void selectTag(int t) {
        tv_tiwen.setTextColor(getResources().getColor(R.color.white));
        tv_qihuo.setTextColor(getResources().getColor(R.color.white));
        tv_huanjing.setTextColor(getResources().getColor(R.color.white));

        tv_tiwen.setSelected(false);
        tv_qihuo.setSelected(false);
        tv_huanjing.setSelected(false);

        // type is set before the switch because initUI, called below, branches on it.
        type = t;

        switch (t) {
            case 1:
                tv_tiwen.setSelected(true);
                tv_tiwen.setTextColor(getResources().getColor(R.color.tff926c));
                if (!isCurchartClicked) {
                    // Removing all three is harmless for views that are not attached. The count
                    // check skips removal when the list has no headers yet.
                    if (listView.getRefreshableView().getHeaderViewsCount() >= 1) {
                        listView.getRefreshableView().removeHeaderView(environView);
                        listView.getRefreshableView().removeHeaderView(climateView);
                        listView.getRefreshableView().removeHeaderView(curveGraphWidget);
                    }
                    listView.getRefreshableView().addHeaderView(curveGraphWidget);
                }
                // After each case exactly one of the three flags is true, and it names the header
                // now attached.
                isCurchartClicked = true;
                isEnvClicked = false;
                isClimateClicked = false;
                break;

            case 2:
                tv_qihuo.setSelected(true);
                tv_qihuo.setTextColor(getResources().getColor(R.color.tff926c));
                if (!isClimateClicked) {
                    if (listView.getRefreshableView().getHeaderViewsCount() >= 1) {
                        listView.getRefreshableView().removeHeaderView(environView);
                        listView.getRefreshableView().removeHeaderView(climateView);
                        listView.getRefreshableView().removeHeaderView(curveGraphWidget);
                    }
                    listView.getRefreshableView().addHeaderView(climateView);
                    // Puts the new header's needles back to their default angles.
                    initUI();
                }
                isClimateClicked = true;
                isEnvClicked = false;
                isCurchartClicked = false;
                break;

            case 3:
                tv_huanjing.setSelected(true);
                tv_huanjing.setTextColor(getResources().getColor(R.color.tff926c));
                if (!isEnvClicked) {
                    if (listView.getRefreshableView().getHeaderViewsCount() >= 1) {
                        listView.getRefreshableView().removeHeaderView(environView);
                        listView.getRefreshableView().removeHeaderView(climateView);
                        listView.getRefreshableView().removeHeaderView(curveGraphWidget);
                    }
                    listView.getRefreshableView().addHeaderView(environView);
                    initUI();
                }
                isEnvClicked = true;
                isClimateClicked = false;
                isCurchartClicked = false;
                break;

            // Any other value leaves every tab unselected and attaches no header, while type still
            // takes that value.
            default:
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_left:
                mActivity.showLeft();
                break;

            case R.id.ll_right_mark:
                // Disabled for one second so a double tap cannot open MarkActivity twice. Request
                // code 3 is handled in onActivityResults.
                ll_right_mark.setClickable(false);
                mActivity.startActivityForResult(MarkActivity.class, null, 3);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ll_right_mark.setClickable(true);
                    }
                }, 1000);
                break;

            case R.id.ll_right_history:
                ll_right_history.setClickable(false);
                // Same one-second guard; request code 4 reloads remarks when HistoryTiwenActivity
                // returns OK.
                mActivity.startActivityForResult(HistoryTiwenActivity.class, null, 4);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ll_right_history.setClickable(true);
                    }
                }, 1000);
                break;

            case R.id.tv_tiwen:
                selectTag(1);
                break;

            case R.id.tv_qihuo:
                selectTag(2);
                break;

            case R.id.tv_huanjing:
                selectTag(3);
                break;

            default:
                break;
        }
    }

    /**
     * Not the Fragment override: results arrive here only if the host activity forwards them.
     */
    public void onActivityResults(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {

            // Code 2 comes from editing a remark in onItemClick and code 3 from the add-remark
            // button. Both fall through with code 4 to reload from page 0.
            case 2:
            case 3:

            case 4:
                page = 0;
                getMark();
                break;

            default:
                break;
        }
    }

    protected void findView() {
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.iv_default_child_circle).showImageOnFail(R.drawable.iv_default_child_circle)
                .displayer(new RoundedBitmapDisplayer(1000)).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        ll_left = (LinearLayout) view.findViewById(R.id.ll_left);
        iv_headimg = (ImageView) view.findViewById(R.id.iv_headimg);
        tv_name = (TextView) view.findViewById(R.id.tv_name);

        ll_right_mark = (LinearLayout) view.findViewById(R.id.ll_right_mark);
        ll_right_history = (LinearLayout) view.findViewById(R.id.ll_right_history);

        tv_tiwen = (TextView) view.findViewById(R.id.tv_tiwen);
        tv_qihuo = (TextView) view.findViewById(R.id.tv_qihuo);
        tv_huanjing = (TextView) view.findViewById(R.id.tv_huanjing);
        tv_env_tiwen = (TextView) view.findViewById(R.id.tv_env_tiwen);
        tv_env_dw = (TextView) view.findViewById(R.id.tv_env_dw);
        // PullDownView reports back to this fragment through showRefreshTxt and connectDevice().
        pullDownView=(PullDownView)view.findViewById(R.id.PullDownView);
        pullDownView.setOnRefreshListener(this);
        connectHintFl=(FrameLayout)view.findViewById(R.id.connectHintFl);
        // The close icon only hides the connection hint; it does not change the connection state.
        view.findViewById(R.id.delImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectHintFl.setVisibility(View.GONE);
            }
        });
        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        // Pulling from the bottom loads the next page. page is raised before the request, and
        // onSuccess or onFail lowers it again if nothing arrives.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                getMark();
            }
        });

        iv_line = (ImageView) view.findViewById(R.id.iv_line);
        scan1Img = (ImageView) view.findViewById(R.id.img_scan1);
        scan2Img = (ImageView) view.findViewById(R.id.img_scan2);
        connectImg = (ImageView) view.findViewById(R.id.img_connecting);
        pullTv=(TextView)view.findViewById(R.id.pull_tv);
        connectStateTv=(TextView)view.findViewById(R.id.connect_state_tv);
        iv_tiwen_web = new ImageView(mActivity);

        ll_tiwen_show = (LinearLayout) view.findViewById(R.id.ll_tiwen_show);
        ll_env_show = (LinearLayout) view.findViewById(R.id.ll_env_show);
        ll_climate_show = (LinearLayout) view.findViewById(R.id.ll_climate_show);

	    // Must exist before refreshView runs, because selectTag adds it as the first list header.
	    curveGraphWidget = new CurveGraphWidget(getActivity());

        listdata = new ArrayList<MarkObj>();
        // The adapter gets this fragment as its OnCustomListener, so delete taps come back to
        // onCustomerListener.
        adapter = new MarkAdapter(mActivity, listdata, this, 1);

        iv_tiwen_web.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) mActivity.getResources().getDimension(R.dimen.dim617)));

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        climateView = inflater.inflate(R.layout.frag_climate, null);
        environView = inflater.inflate(R.layout.frag_environment, null);

        humidHint = (TextView) environView.findViewById(R.id.humidityHint);
        tempHint = (TextView) environView.findViewById(R.id.tempHint);
        humidHint.setText("");
        tempHint.setText("");

        mWidth = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mHeight = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        // Measuring with UNSPECIFIED specs before the views are attached gives their natural
        // height.
        climateView.measure(mHeight, mWidth);
        climateHeight = climateView.getMeasuredHeight();

        environView.measure(mHeight, mWidth);
        environHeight = environView.getMeasuredHeight();

        llClimateMid = (LinearLayout) climateView.findViewById(R.id.llClimateMid);
        ivDriftCold = (ImageView) view.findViewById(R.id.ivDriftCold);
        ivDriftHot = (ImageView) view.findViewById(R.id.ivDriftHot);
        ivDriftComfort = (ImageView) view.findViewById(R.id.ivDriftComfort);
        ivDriftDry = (ImageView) view.findViewById(R.id.ivDriftDry);
        ivDriftWet = (ImageView) view.findViewById(R.id.ivDriftWet);

        climateTempNeedle = (ImageView) climateView.findViewById(R.id.ivTemperature);
        climateHumNeedle = (ImageView) climateView.findViewById(R.id.ivHumidity);

        ivCold = (ImageView) climateView.findViewById(R.id.ivCold);
        ivHot = (ImageView) climateView.findViewById(R.id.ivHot);
        ivComfort = (ImageView) climateView.findViewById(R.id.ivComfort);
        ivDry = (ImageView) climateView.findViewById(R.id.ivDry);
        ivWet = (ImageView) climateView.findViewById(R.id.ivWet);

	    environTempNeedle = (ImageView) environView.findViewById(R.id.ivEnvTemp);
        // Uses the same id as climateHumNeedle but is looked up in a different inflated tree, so
        // the two are separate views.
        environHumNeedle = (ImageView) environView.findViewById(R.id.ivHumidity);
        tvEnvironTemp = (TextView) environView.findViewById(R.id.tvEnvTemp);
        tvEnvironHum = (TextView) environView.findViewById(R.id.tvHumidity);


        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        ll_left.setOnClickListener(this);

        ll_right_mark.setOnClickListener(this);
        ll_right_history.setOnClickListener(this);
        tv_tiwen.setOnClickListener(this);
        tv_qihuo.setOnClickListener(this);
        tv_huanjing.setOnClickListener(this);

        timer = new Timer();
        // run does not return while keepPolling is true, so message pacing comes from the loop's
        // own 200 ms sleep.
        timer.schedule(task, 0, 200);
    }

    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer thread and touches no views itself; each tick sends what=1 to the
            // main-thread handler, which does the view work.
            while (keepPolling) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }

        }
    };

    /**
     * Created with the fragment on the main thread. It handles poll messages and the runnables
     * posted by mReceiver, so all view changes happen on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                y = iv_tiwen_web.getY();
                ll_tiwen_show.setVisibility(View.GONE);
                ll_climate_show.setVisibility(View.GONE);
                ll_env_show.setVisibility(View.GONE);
                // Example: y = -400 with type 2 shows only the climate bar. Any y above -369
                // leaves all three bars hidden.
                if (y <= -369) {
                    switch (type) {
                        case 1:
                            ll_tiwen_show.setVisibility(View.VISIBLE);
                            break;

                        case 2:
                            ll_climate_show.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            ll_env_show.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        }

    };

    /**
     * Keyed by MAC address, so a later sighting of the same device replaces the earlier entry.
     * TreeMap iterates in address order.
     */
    private TreeMap<String, BluetoothDeviceInfo> scanedDeviceMap = new TreeMap<String, BluetoothDeviceInfo>();
    /**
     * Set at most once per scan, on the first sighting of the saved bond MAC.
     */
    private BluetoothDevice bondDevice;
    /**
     * 扫描时间
     */
    private int scanTime = 10000;
    /**
     * True from searchDevices until connectScanedDevice runs; connectAnim will not start a new
     * scan while it is set.
     */
    private boolean isScanning = false;
    /**
     * Kept so that stopScan receives the same callback object that started the scan.
     */
    private BluetoothAdapter.LeScanCallback mScanCallback;
    private Handler mHandler = new Handler();
    /**
     * Holds at most one entry: the saved bond MAC, if any.
     */
    private ArrayList<String> bondDeviceMacList = new ArrayList<String>();


    /**
     * If bleManager is null it shows a toast; if Bluetooth is off it asks the system to enable it;
     * otherwise it scans and schedules the stop after scanTime.
     */
    public void searchDevices() {
        if (app.bleManager == null) {
            showToastForBServiceNull();
        } else if (!app.bleManager.isEnable()) {
            showDialogOpenBle();
        } else {
            showBleScanning();
            isScanning = true;
            // Must run before scanDevice, because the scan callback compares each address against
            // this list.
            updateBondDeviceMacList();
            scanDevice();
            delayStopScanDevice();
        }
    }

    public void showBleScanning() {
        Toast.makeText(getActivity(), "正在搜索蓝牙设备，请稍后", Toast.LENGTH_LONG).show();
    }

    /**
     * 初始化绑定设备Mac列表
     */
    private void updateBondDeviceMacList() {
        bondDeviceMacList.clear();
        String bondDeviceMac = app.getBondDeviceMac();
        if (!TextUtils.isEmpty(bondDeviceMac)) {
            bondDeviceMacList.add(bondDeviceMac);
        }
    }

    private void showDialogOpenBle() {
        Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Asks the system to turn Bluetooth on with request code 1; no scan is started from this
        // call.
        startActivityForResult(mIntent, 1);
    }

    public void showToastForBServiceNull() {
        Toast.makeText(getActivity(), "蓝牙服务已被清空，请重启APP", Toast.LENGTH_SHORT).show();
    }

    private void delayStopScanDevice() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // bleManager is checked again because it may have become null during the
                // ten-second wait.
                if (app.bleManager == null) {
                    showToastForBServiceNull();
                } else {
                    connectScanedDevice();
                }
            }
        }, scanTime);
    }

    private void scanDevice() {
        // Clears the results of any earlier scan so they cannot be reused for this round.
        scanedDeviceMap.clear();
        bondDevice = null;
        Log.e("scanDevice", "begin");

        app.bleManager.scanBleDevice(null, mScanCallback = new BluetoothAdapter.LeScanCallback() {

            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // 只处理信号足够强的设备
                if (Math.abs(rssi) <= 80) {
                    String name = device.getName();
                    if (!TextUtils.isEmpty(name) && "Baby".equals(name)) {
                        Log.e("【onLeScan】", device.getAddress() + " - " + device.getName() + " " + rssi);
                        scanedValidDevice(rssi, name, device);
                    }
                }
            }
        });
    }

    private void scanedValidDevice(int rssi, String deviceName, BluetoothDevice device) {

        BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo();
        deviceInfo.setBluetoothDevice(device);
        deviceInfo.setRssi(rssi);
        String address = device.getAddress();
        if ("Baby".equals(deviceName)) {
            scanedDeviceMap.put(address, deviceInfo);

            // The bonded device is connected as soon as it is seen, without waiting for the scan
            // to end; setting bondDevice stops any repeat during the same scan.
            if (bondDeviceMacList.contains(address) && bondDevice == null) {
                bondDevice = device;
                connectDevice(bondDevice);
            }
        }
    }

    /**
     * 连接蓝牙设备，过滤重复连接的
     */
    private void connectScanedDevice() {
        // Stops the scan and clears isScanning, then after one second shows the connecting state
        // and picks a branch.
        try {
            app.bleManager.stopScan(mScanCallback);
            Log.e("connectScanedDevice", "begin");
            isScanning = false;
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    connectStateTv.setText("连接中");
                    connectImg.setVisibility(View.VISIBLE);
                    connectImg.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_img));
                    scan2Img.setImageResource(R.drawable.ic_device_status_scan2);
                    scan1Img.setAnimation(null);
                    scan2Img.setAnimation(null);
                    // If the bond was not seen but other devices were, the user is asked when a
                    // bond MAC exists; with no bond yet, the strongest device is connected.
                    // isConnectBond skips this branch on the second round after the user chose the
                    // old device.
                    if (bondDevice == null && scanedDeviceMap.size() > 0 && !isConnectBond) {
                        String bondDeviceMac = app.getBondDeviceMac();
                        if (!TextUtils.isEmpty(bondDeviceMac)) {
	                        connectNewDeviceConfirm();
                        } else {
                            BluetoothDevice device = getHighRssiDevice(scanedDeviceMap);
                            connectDevice(device);
                        }
                    } else if (bondDevice == null) {
                        // Reached when nothing was found, or when the old device was asked for
                        // again and still not seen: shows the failure state and the hint.
                        resetUi();
                        connectStateTv.setText("连接失败");
                        connectImg.setVisibility(View.GONE);
                        scan1Img.setAnimation(null);
                        scan2Img.setAnimation(null);
                        connectImg.setAnimation(null);
                        scan2Img.setImageResource(R.drawable.ic_device_status_disconnect);
                        pullDownView.pullDown();
                        connectHintFl.setVisibility(View.VISIBLE);
                    }
                    // 本次搜索结束，下次发现新设备时重新询问
                    isConnectBond = false;

                }
            }, 1000);
        } catch (Exception e) {
            // Errors from stopScan or posting are only logged, so isScanning can stay true if
            // stopScan throws.
            e.printStackTrace();
        }

    }

    /**
     * 获取信号最强的设备
     *
     * @param deviceInfoMap
     * @return BluetoothDevice
     */
    private BluetoothDevice getHighRssiDevice(TreeMap<String, BluetoothDeviceInfo> deviceInfoMap) {
        // Keeps the entry with the largest RSSI. Values are negative, so -50 beats -70, and
        // because the comparison is strict a tie keeps the earlier address.
        BluetoothDeviceInfo result = null;
        Iterator<String> keys = deviceInfoMap.keySet().iterator();
        while (keys.hasNext()) {
            String address = keys.next();
            BluetoothDeviceInfo deviceInfo = deviceInfoMap.get(address);

            if (result == null) {
                result = deviceInfo;
            } else {
                if (result.getRssi() < deviceInfo.getRssi()) {
                    result = deviceInfo;
                }
            }
        }
        // Expects a non-empty map; connectScanedDevice asks only when its size is above zero.
        return result.getBluetoothDevice();
    }

    private void connectDevice(BluetoothDevice device) {
        String deviceName = device.getName();
        // Skipped when a device with this name is already connected. Otherwise its MAC is saved as
        // the bond, so later scans connect to it directly in scanedValidDevice.
        if (!app.checkDeviceConnected(deviceName)) {
            app.saveBondDeviceMac(device.getAddress());
            DeviceTag deviceTag = new DeviceTag(deviceName, device.getAddress());
            app.connectDevice(deviceTag, app.serverTimeOffset);
        }
    }

    /**
     * 注销广播
     */
    public void onDestroys() {
        // Not a Fragment lifecycle callback; it runs only when the host calls it.
        mActivity.unregisterReceiver(mBroadcastReceiver);
	    curveGraphWidget.unRegisterBroadcast();
        // The flag is cleared before cancelling because cancel does not stop a run already in
        // progress; the flag ends that loop within one sleep of about 200 ms.
        keepPolling = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity, or this cast throws.
        mActivity = (HomeActivity) activity;
    }

    @Override
    public void onCustomerListener(View v, int position) {
        // The position indexes listdata directly. The reply carries RQ_DELREMARK, on which
        // onSuccess reloads from page 0.
        BaseAsyncTask<Object> task = new BaseAsyncTask<Object>(mActivity, Object.class, InterfaceFinals.RQ_DELREMARK, false);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("rid", listdata.get(position).getId());
        task.execute(data);
    }

    /************************************************
     * 湿度和体温
     ************************************************/
    protected void initUI() {
        // Resets all four stored angles, then animates from 0 to the default only for the needles
        // of the current tab; tab 1 only gets the angle reset.
        currentClimateHumidity = climateDefaultDegree;
        currentClimateTemperature = climateDefaultDegree;
        currentEnvTempDegree = envDefaultTempDegree;
        currentEnvHumidityDegree = envDefaultHumidityDegree;

        switch (type) {

            case 2:
                //初始化气候ui
                animClimateHumidityDefault = new RotateAnimation(0f, currentClimateHumidity, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.035f);
                // Climate needles pivot at the horizontal center and 3.5% down their own height;
                // the environment needles below pivot at their center.
                animClimateHumidityDefault.setDuration(300);
                animClimateHumidityDefault.setFillAfter(true);//设置动画结束后保持当前的状态
                climateHumNeedle.startAnimation(animClimateHumidityDefault);

                animClimateTemperatureDefault = new RotateAnimation(0f, currentClimateTemperature, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.035f);
                animClimateTemperatureDefault.setDuration(500);
                animClimateTemperatureDefault.setFillAfter(true);//设置动画结束后保持当前的状态
                climateTempNeedle.startAnimation(animClimateTemperatureDefault);
                break;
            case 3:
                //初始环境ui
                animEnvTempDefault = new RotateAnimation(0f, currentEnvTempDegree, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animEnvTempDefault.setDuration(300);
                animEnvTempDefault.setFillAfter(true);//设置动画结束后保持当前的状态
                environTempNeedle.startAnimation(animEnvTempDefault);

                animEnvHumidityDefault = new RotateAnimation(0f, currentEnvHumidityDegree, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animEnvHumidityDefault.setDuration(500);
                animEnvHumidityDefault.setFillAfter(true);//设置动画结束后保持当前的状态
                environHumNeedle.startAnimation(animEnvHumidityDefault);
                break;

        }
    }

    /**
     * Unlike initUI, this resets both dials whatever the tab, blanks the hints, sets the values to
     * "--.--" and unselects the emojis. It is used on disconnect, failure and resume without a
     * connection.
     */
    private void resetUi() {
	    humidHint.setText("");
	    tempHint.setText("");
	    tvEnvironTemp.setText("--.--");
	    tvEnvironHum.setText("--.--");
	    ivCold.setImageResource(R.drawable.emoji_cold_unselected);
	    ivHot.setImageResource(R.drawable.emoji_hot_unselected);
	    ivComfort.setImageResource(R.drawable.emoji_comfort_unselected);
	    ivDry.setImageResource(R.drawable.emoji_dry_unselected);
	    ivWet.setImageResource(R.drawable.emoji_wet_unselected);
	    currentClimateHumidity = climateDefaultDegree;
	    currentClimateTemperature = climateDefaultDegree;
	    currentEnvTempDegree = envDefaultTempDegree;
	    currentEnvHumidityDegree = envDefaultHumidityDegree;
	    //初始化气候ui
	    animClimateHumidityDefault = new RotateAnimation(0f, currentClimateHumidity, Animation.RELATIVE_TO_SELF,
			    0.5f, Animation.RELATIVE_TO_SELF, 0.035f);
	    animClimateHumidityDefault.setDuration(300);
	    animClimateHumidityDefault.setFillAfter(true);//设置动画结束后保持当前的状态
	    climateHumNeedle.startAnimation(animClimateHumidityDefault);

	    animClimateTemperatureDefault = new RotateAnimation(0f, currentClimateTemperature, Animation.RELATIVE_TO_SELF,
			    0.5f, Animation.RELATIVE_TO_SELF, 0.035f);
	    animClimateTemperatureDefault.setDuration(500);
	    animClimateTemperatureDefault.setFillAfter(true);//设置动画结束后保持当前的状态
	    climateTempNeedle.startAnimation(animClimateTemperatureDefault);

	    //初始环境ui
	    animEnvTempDefault = new RotateAnimation(0f, currentEnvTempDegree, Animation.RELATIVE_TO_SELF,
			    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    animEnvTempDefault.setDuration(300);
	    animEnvTempDefault.setFillAfter(true);//设置动画结束后保持当前的状态
	    environTempNeedle.startAnimation(animEnvTempDefault);

	    animEnvHumidityDefault = new RotateAnimation(0f, currentEnvHumidityDegree, Animation.RELATIVE_TO_SELF,
			    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    animEnvHumidityDefault.setDuration(500);
	    animEnvHumidityDefault.setFillAfter(true);//设置动画结束后保持当前的状态
	    environHumNeedle.startAnimation(animEnvHumidityDefault);
    }

    /**
     * 刷新ui界面
     *
     * @param samplingData
     */
    private void refreshDataUI(SamplingData samplingData) {
        // Hints are updated for every valid sample, whichever tab is showing.
        hintOpt(samplingData);
        float climateHumidity = (float) samplingData.getHumidity();
        float climateTemperature = (float) samplingData.getTemperature();
        // Both humidity values come from getHumidity; only the temperature source differs,
        // getTemperature for the climate dial and getEnvTemp for the environment dial.
        float envHumidity = (float) samplingData.getHumidity();
        float envTemp = (float) samplingData.getEnvTemp();
        Log.d("refreshUI", "Humidity:" + climateHumidity + " climateTemperature:" + climateTemperature + " newEnvTemp:" + envTemp);
        // The climate temperature is clamped to 30–40, so 28.5 becomes 30 and 41.2 becomes 40. The
        // environment temperature is only capped from above.
        if (climateTemperature <= 30f) {
            climateTemperature = 30f;
        } else if (climateTemperature >= 40f) {
            climateTemperature = 40f;
        }
        if (envTemp >= 40f) {
            envTemp = 40f;
        }

        // Tab 1 has no dial, so nothing is turned here.
        switch (type) {

            case 2:
                updateUI(climateTemperature, climateHumidity);
                break;
            case 3:
                updateUI(envTemp, envHumidity);
                break;
        }
    }

    /**
     * 按当前类型转动气候或环境的指针
     *
     * @param temperature
     * @param humidity
     */
    protected void updateUI(float temperature, float humidity) {
        switch (type) {

            case 2:
                // Angle 45 + (30 − t) × 9.1: t = 30 gives 45, t = 35 gives −0.5 and t = 40 gives
                // −46, so the clamped range sweeps from 45 down to −46 degrees.
                animClimateTemperature = new RotateAnimation(currentClimateTemperature, 45f + (30f - temperature) * 9.1f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.035f);
                animClimateTemperature.setDuration(800);
                animClimateTemperature.setFillAfter(true);
                climateTempNeedle.startAnimation(animClimateTemperature);
                currentClimateTemperature = 45f + (30f - temperature) * 9.1f;

                // Angle 45 + (0 − h) × 0.93: h = 50 gives −1.5 and h = 100 gives −48. Humidity is
                // not clamped.
                animClimateHumidity = new RotateAnimation(currentClimateHumidity, 45f + (0f - humidity) * 0.93f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.035f);
                animClimateHumidity.setDuration(800);
                animClimateHumidity.setFillAfter(true);
                climateHumNeedle.startAnimation(animClimateHumidity);
                currentClimateHumidity = 45f + (0f - humidity) * 0.93f;

                // The emoji test uses the clamped temperature, so a reading under 30 counts as 30,
                // which is still cold.
                updateEmoji(temperature, humidity);
                break;
            case 3:
                // Writes the fields, not locals, so these values become the environment defaults
                // used by initUI and resetUi from now on.
                envDefaultTempDegree = -100f + 0f;
                envDefaultHumidityDegree = 80f;

                tvEnvironTemp.setText("" + temperature);
                tv_env_tiwen.setText("" + temperature);
                // Angle −100 + 4.5 × t: t = 20 gives −10 and the cap of 40 gives 80.
                animEnvTemp = new RotateAnimation(currentEnvTempDegree, envDefaultTempDegree + 4.5f * temperature, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animEnvTemp.setDuration(1000);
                animEnvTemp.setFillAfter(true);
                environTempNeedle.startAnimation(animEnvTemp);
                currentEnvTempDegree = envDefaultTempDegree + 4.5f * temperature;

                tvEnvironHum.setText("" + humidity);
                tv_env_dw.setText("" + humidity);
                // Angle 80 + (0 − h) × 1.5: h = 40 gives 20 and h = 100 gives −70.
                animEnvHumidity = new RotateAnimation(currentEnvHumidityDegree, envDefaultHumidityDegree + (0f - humidity) * 1.5f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animEnvHumidity.setDuration(1000);
                animEnvHumidity.setFillAfter(true);
                environHumNeedle.startAnimation(animEnvHumidity);
                currentEnvHumidityDegree = envDefaultHumidityDegree + (0f - humidity) * 1.5f;

                break;
        }
    }

    /**
     * 环境温湿度提示
     *
     * @param samplingData
     */
    public void hintOpt(SamplingData samplingData) {
	    humidHint.setVisibility(View.VISIBLE);

	    float envHumidity = (float) samplingData.getHumidity();
	    float envTemp = (float) samplingData.getEnvTemp();

	    String tTemp, tHumidity;
	    // Environment temperature below 18 is "偏低", 18 to 25 inclusive is "适宜", and above that is
	    // "偏高"; so 25.0 is "适宜" and 25.1 is "偏高".
	    if (envTemp < 18f) {
		    tTemp = "偏低";
	    } else if (envTemp >= 18f && envTemp <= 25f) {
		    tTemp = "适宜";
	    } else {
		    tTemp = "偏高";
	    }

	    // Humidity bands are below 40, 40 to 70 inclusive, and above 70; for example 70 is "适中"
	    // and 70.5 is "偏高".
	    if (envHumidity < 40f) {
		    tHumidity = "偏低";
	    } else if (envHumidity >= 40f && envHumidity <= 70f) {
		    tHumidity = "适中";
	    } else {
		    tHumidity = "偏高";
	    }
	    String humidHintStr = String.format("当前湿度%s", tHumidity);
	    String tempHintStr = String.format("当前温度%s", tTemp);
	    humidHint.setText(humidHintStr);
	    tempHint.setText(tempHintStr);
    }

    /**
     * 更新Emoji的状态
     *
     * @param newTemperature
     * @param newHumidity
     */
    private void updateEmoji(float newTemperature, float newHumidity) {
        // Cold below 31, hot above 33 and comfort only for 31–33 with humidity 40–60, so at most
        // one of the three is lit. Example: t = 32, h = 65 lights only wet.
        if (newTemperature < 31f) {
            ivCold.setImageDrawable(getResources().getDrawable(R.drawable.emoji_cold_selected));
            ivDriftCold.setImageDrawable(getResources().getDrawable(R.drawable.emoji_cold_selected));
        } else {
            ivCold.setImageDrawable(getResources().getDrawable(R.drawable.emoji_cold_unselected));
            ivDriftCold.setImageDrawable(getResources().getDrawable(R.drawable.emoji_cold_unselected));
        }

        if (newTemperature > 33f) {
            ivHot.setImageDrawable(getResources().getDrawable(R.drawable.emoji_hot_selected));
            ivDriftHot.setImageDrawable(getResources().getDrawable(R.drawable.emoji_hot_selected));
        } else {
            ivHot.setImageDrawable(getResources().getDrawable(R.drawable.emoji_hot_unselected));
            ivDriftHot.setImageDrawable(getResources().getDrawable(R.drawable.emoji_hot_unselected));
        }

        if (newTemperature >= 31f && newTemperature <= 33f && newHumidity >= 40f && newHumidity <= 60f) {
            ivComfort.setImageDrawable(getResources().getDrawable(R.drawable.emoji_comfort_selected));
            ivDriftComfort.setImageDrawable(getResources().getDrawable(R.drawable.emoji_comfort_selected));
        } else {
            ivComfort.setImageDrawable(getResources().getDrawable(R.drawable.emoji_comfort_unselected));
            ivDriftComfort.setImageDrawable(getResources().getDrawable(R.drawable.emoji_comfort_unselected));
        }

        if (newHumidity < 40f) {
            ivDry.setImageDrawable(getResources().getDrawable(R.drawable.emoji_dry_selected));
            ivDriftDry.setImageDrawable(getResources().getDrawable(R.drawable.emoji_dry_selected));
        } else {
            ivDry.setImageDrawable(getResources().getDrawable(R.drawable.emoji_dry_unselected));
            ivDriftDry.setImageDrawable(getResources().getDrawable(R.drawable.emoji_dry_unselected));
        }

        if (newHumidity > 60f) {
            ivWet.setImageDrawable(getResources().getDrawable(R.drawable.emoji_wet_selected));
            ivDriftWet.setImageDrawable(getResources().getDrawable(R.drawable.emoji_wet_selected));
        } else {
            ivWet.setImageDrawable(getResources().getDrawable(R.drawable.emoji_wet_unselected));
            ivDriftWet.setImageDrawable(getResources().getDrawable(R.drawable.emoji_wet_unselected));
        }
    }



    /********************************************************************/

    ImageView connectImg;
    /**
     * scan1Img and scan2Img spin while scanning, and connectImg pulses while a connection is in
     * progress.
     */
    ImageView scan1Img;
    ImageView scan2Img;
    CurveGraphWidget curveGraphWidget;
    //是否连接绑定设备
    private boolean isConnectBond = false;
    /**
     * Mirror which header selectTag last attached, so picking the same tab again does not rebuild
     * it.
     */
    private boolean isClimateClicked = false;
    private boolean isEnvClicked = false;
    private boolean isCurchartClicked = false;
    TextView pullTv;
    TextView connectStateTv;
    /**
     * Shown on disconnect or connection failure. Hidden on connect, on a pull, or by its close
     * icon.
     */
    private FrameLayout connectHintFl;

    private void connectNewDeviceConfirm() {
        // The first button connects the strongest device, which then becomes the new bond. The
        // second sets isConnectBond and scans again, so a second miss ends in the failure state
        // instead of asking again.
        DialogUtil.getAlertDialog(getActivity(), "温馨提示", "发现新设备，是否连接？", "连接新设备", "连接原先设备", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                BluetoothDevice device = getHighRssiDevice(scanedDeviceMap);
                connectDevice(device);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                isConnectBond = true;
                searchDevices();
            }
        }).show();
    }

    @Override
    public void showRefreshTxt(boolean isRefresh){
        // A pull in progress hides the connection hint and shows the pull text; otherwise the text
        // is hidden but keeps its space.
        if (isRefresh){
            connectHintFl.setVisibility(View.GONE);
            pullTv.setVisibility(View.VISIBLE);
        }else{
            pullTv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void connectDevice() {
        // A scan starts only when no bond is saved or the "Baby" device is unknown. A known device
        // skips scanning even if it is disconnected.
        String bondDeviceMac = app.getBondDeviceMac();
        if (TextUtils.isEmpty(bondDeviceMac)) {
            connectAnim();
        } else {
            DeviceInfo deviceInfo = app.findDevice("Baby");
            if (deviceInfo == null) {
                connectAnim();
            }
        }
    }

    public void connectAnim() {
        //未在搜索设备
        if (!isScanning) {
            // The animation starts after searchDevices returns, even when it only showed a toast
            // instead of scanning.
            searchDevices();
            connectStateTv.setText("正在连接");
            scan2Img.setImageResource(R.drawable.ic_device_status_scan2);
            scan1Img.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_left));
            scan2Img.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_right));
            connectImg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs on the main thread through handler posts, and does nothing unless a bond MAC is saved
     * and the "Baby" device is known.
     */
    private synchronized void refreshDeviceStatus() {
        String bondDeviceMac = app.getBondDeviceMac();
        if (!TextUtils.isEmpty(bondDeviceMac)) {
            DeviceInfo deviceInfo = app.findDevice("Baby");
            if (deviceInfo != null) {
                int connectState = deviceInfo.getConnectState();
                Log.e("refreshDeviceStatus", "connectState:" + connectState);
                switch (connectState) {
                    // Disconnect shows the failure icon and the hint, and pulls the status panel
                    // down so it can be seen.
                    case DeviceInfo.Status_Disconnect:
                        resetUi();
                        connectStateTv.setText("连接失败");
                        connectImg.setVisibility(View.GONE);
                        scan1Img.setAnimation(null);
                        scan2Img.setAnimation(null);
                        connectImg.setAnimation(null);
                        scan2Img.setImageResource(R.drawable.ic_device_status_disconnect);
                        connectHintFl.setVisibility(View.VISIBLE);
                        pullDownView.pullDown();
                        break;
                    // All in-progress states share the pulsing connecting look.
                    case DeviceInfo.Status_Connecting:
                    case DeviceInfo.Status_Connected:
                    case DeviceInfo.Status_Discovered:
                        connectHintFl.setVisibility(View.GONE);
                        connectStateTv.setText("连接中");
                        connectImg.setVisibility(View.VISIBLE);
                        connectImg.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_img));
                        scan2Img.setImageResource(R.drawable.ic_device_status_scan2);
                        scan1Img.setAnimation(null);
                        scan2Img.setAnimation(null);
                        break;
                    // Only this state counts as fully connected: it shows the connected icon and
                    // pulls the panel down.
                    case DeviceInfo.Status_Unobstructed:
                        connectHintFl.setVisibility(View.GONE);
                        connectImg.setVisibility(View.GONE);
                        connectImg.setAnimation(null);
                        connectStateTv.setText("连接成功");
                        scan2Img.setAnimation(null);
                        scan2Img.setImageResource(R.drawable.ic_device_status_connected);
                        pullDownView.pullDown();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is removed for one second so a double tap cannot open two screens.
        listView.setOnItemClickListener(null);
        // The id, not the position, is used as the index into listdata; ListView reports -1 for
        // header rows, so those rows are ignored.
        if (id!=-1){
            if (listdata.get((int)id).getType()==2){
                TalkListObj talkListObj=new TalkListObj();
                UserModelObj userModelObj=mActivity.getUserData().getSdata();
                String sex="";
                // Sex "1" maps to 男 and "2" to 女; any other value leaves it blank in the child
                // info text.
                if ("1".equals(userModelObj.getSex())){
                    sex="男";
                }else if ("2".equals(userModelObj.getSex())){
                    sex="女";
                }
                String child_info="宝宝详情资料：\n姓名："+userModelObj.getName()+"\n性别："+sex+"\n年龄："+userModelObj.getAge()+"岁"+"\n身高："+userModelObj.getHeight()+"cm\n体重："+userModelObj.getWeight()+"Kg";
                talkListObj.setQ_id(listdata.get((int)id).getAnswer_q_id());
                talkListObj.setChild_id(userModelObj.getId());
                talkListObj.setChild_info(child_info);
                talkListObj.setChild_name(userModelObj.getName());
                mActivity.startActivity(TalkDetailActivity.class, talkListObj);
            }else{
                // Request code 2 brings the user back to onActivityResults, which reloads from
                // page 0 on OK.
                mActivity.startActivityForResult(MarkActivity.class, listdata.get((int)id), 2);
            }
        }
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                listView.setOnItemClickListener(TemperatureFragment.this);
            }
        }, 1000);

    }
}

/*
 * Inflates a layout holding a curve graph and two text views, and keeps them in step with incoming
 * samples and with device state. setSamplingData writes each sample's temperature and humidity to
 * the texts and appends the sample to the graph. registerBroadcast and unRegisterBroadcast work as
 * a pair. While the receiver is registered, each status-changed broadcast posts
 * refreshDeviceStatus to the handler. That method blanks both texts with a placeholder when no
 * device is bound, none is found or it is not connected, and otherwise leaves the last values
 * shown.
 */
package com.renmenia.children.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmenia.blecore.SamplingData;
import com.renmenia.blecore.mode.DeviceInfo;
import com.renmenia.children.ErTongApplication;
import com.renmenia.children.R;

/**
 *
 * 曲线图控件
 */
public class CurveGraphWidget extends LinearLayout  {
    CurveGraphView curveGraphView;
    TextView       tempTv;
    TextView       humidityTv;

    /**
     * Handler() binds to the looper of the thread that builds the widget, so the refresh runs
     * there after onReceive has returned.
     */
    private Handler mHandler = new Handler();

    public CurveGraphWidget(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.curva_graph_view_layout, this, true);
        curveGraphView = (CurveGraphView) findViewById(R.id.curva_graph_view);
        // 边缘空出
        curveGraphView.setPaddingBottom(4.0f);

        tempTv = (TextView) findViewById(R.id.tv_wendu_value);
        humidityTv = (TextView) findViewById(R.id.tv_shidu_value);
    }

    public CurveGraphView getCurveGraphView() {
        return curveGraphView;
    }

    public TextView getTempTv() {
        return tempTv;
    }

    public TextView getHumidityTv() {
        return humidityTv;
    }

    public void setSamplingData(SamplingData data) {
        Log.d("CuryaGraphWidget", "setSamplingData: "+data.getTemperature());
        // String concatenation prints the double as Java formats it, so 36.5 shows as "36.5" with
        // no fixed number of decimals.
        tempTv.setText(data.getTemperature()+"");
        humidityTv.setText(data.getHumidity()+"");
        curveGraphView.addSamplingData(data);
    }



    public void registerBroadcast() {
        // 注册设备状态变化广播
        getContext().registerReceiver(mReceiver, new IntentFilter("com.renmenia.blecore.Action_StatusChanged"));


    }
    /**
     * Call this only after registerBroadcast, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that isn't registered.
     */
    public void unRegisterBroadcast() {
        // 注销设备状态变化广播
        getContext().unregisterReceiver(mReceiver);


    }
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.renmenia.blecore.Action_StatusChanged")) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshDeviceStatus();

                    }
                });
            }
        }
    };

    /**
     * Each failed check falls back to valueDefault and stops there. Connected states reach the
     * default branch and keep whatever setSamplingData last wrote.
     */
    private synchronized void refreshDeviceStatus() {
        String mac = ErTongApplication.getInstance().getBondDeviceMac();
        if (TextUtils.isEmpty(mac)) {
            valueDefault();
            return;
        }
        // The device is looked up by the fixed name "Baby", not by the MAC read above; the MAC
        // only decides whether a lookup happens at all.
        DeviceInfo device = ErTongApplication.getInstance().findDevice("Baby");
        if (device == null) {
            valueDefault();
            return;
        }

        int status = device.getConnectState();
        switch (status) {
            case DeviceInfo.Status_Disconnect:
            case DeviceInfo.Status_Connecting:
            case DeviceInfo.Status_Discovered:
                // 这些连接状态下不显示测量值
                valueDefault();
                break;
            default:
                break;
        }

    }

    /**
     * Only the two texts get the placeholder; the graph keeps the curve it has drawn.
     */
    public void valueDefault() {
        tempTv.setText("_ _._ _");
        humidityTv.setText("_ _._ _");

    }


}

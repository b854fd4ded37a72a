/*
 * Inflates the history curve layout and passes history temperature objects to the
 * HistoryCurvaGraph inside it, dropping null input.
 */
package com.renmenia.children.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.renmenia.children.R;
import com.renmenia.children.obj.HistoryTempObj;

/**
 * 历史温度数据曲线控件
 */
public class HistoryCurvaGraphWidget extends LinearLayout {
    HistoryCurvaGraph historyCurvaGraph;

    public HistoryCurvaGraphWidget(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.history_curva_layout, this, true);
        // The cast expects the layout's history_curva view to be a HistoryCurvaGraph; any other
        // view type makes the constructor throw ClassCastException.
        historyCurvaGraph = (HistoryCurvaGraph) findViewById(R.id.history_curva);
    }

    public void createHistoryData(HistoryTempObj data) {
        if(data!=null){
            historyCurvaGraph.createHistoryData(data);
        }
    }

}

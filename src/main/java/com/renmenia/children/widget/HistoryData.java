/*
 * SamplingData subclass whose temperature and humidity getters return plain fields. Values given
 * to the four-argument constructor or to setTemp are therefore what consumers such as
 * CurveGraphWidget.setSamplingData display.
 */
package com.renmenia.children.widget;

import com.renmenia.blecore.SamplingData;

/**
 * 体温数据
 */

public class HistoryData extends SamplingData {

    public String time;


    public double temp;

    public double humidity;
    /**
     * Leaves temp and humidity at 0.0 and time null until they are set.
     */
    public HistoryData(byte[] data) {
        super(data);
    }

    public HistoryData(byte[] data, double temp, double humidity, String time) {
        super(data);
        this.temp = temp;
        this.humidity = humidity;
        this.time = time;
    }

    @Override
    public double getTemperature() {
        return temp;
    }

    @Override
    public double getHumidity() {
        return humidity;
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }
}

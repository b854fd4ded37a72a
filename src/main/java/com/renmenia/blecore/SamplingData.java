/*
 * Decodes one little-endian sensor record of at least 8 bytes into a second count, a calibrated
 * temperature capped at 43, a humidity and, from bytes 8 and 9, an optional environment
 * temperature; IsInitSuccess tells whether decoding took place.
 */
package com.renmenia.blecore;

import android.util.Log;

import com.renmenia.blecore.utils.BKit;

public class SamplingData {
	private long samplingTime;// 采样时间
	private long second = 0;
	private double temperature = 0;
	private double humidity = 0;
	private double envTemp = 0;
	private boolean isInitSuccess = false;
	private final double MaxTemp = 43;

	public SamplingData(byte[] rawData) {
		if (rawData.length < 8) {
			isInitSuccess = false;
			Log.e("【SamplingData】", "Error length, rawData:" + BKit.byte2List(rawData));
		} else { // >=8
			// A record that starts with four 0xFF bytes returns here, marked unsuccessful and
			// before samplingTime is set.
			if ((rawData[0] == -1 && rawData[1] == -1 && rawData[2] == -1 && rawData[3] == -1)) {
				isInitSuccess = false;
				return;
			}

			for (int i = 0; i < rawData.length; i++) {
				rawData[i] = (byte) (rawData[i] & 0xFF);
			}

			// Unsigned 32-bit count from bytes 0 to 3, lowest byte first: bytes 0x10, 0, 0, 0 give
			// 16.
			second = (rawData[3] & 0xFF) * 256 * 256 * 256 + (rawData[2] & 0xFF) * 256 * 256 + (rawData[1] & 0xFF) * 256 + (rawData[0] & 0xFF);
			int rawTemp = ((rawData[4] & 0xFF) + (rawData[5] & 0xFF) * 256);
			// A raw value of 1000 gives about 34.56, while a raw value of 0 gives 45.537, which is
			// capped at 43 below.
			temperature = -2.0013E-10 * Math.pow(rawTemp, 3) + 1.6283E-6 * Math.pow(rawTemp, 2) - 0.012402 * rawTemp + 45.537;

			// 低两位不参与湿度计算
			humidity = -6 + 125.0 * (((rawData[6] & 0xFF) + (rawData[7] & 0xFF) * 256) & 0xFFFC) / 65536;

			if (rawData.length >= 10) {
				int rawEnvTemp = (rawData[8] & 0xFF) + (rawData[9] & 0xFF) * 256;
				// A raw value of 25000 becomes 25.0.
				envTemp = rawEnvTemp / 1000.0;

			} else {
				envTemp = 0;
			}

			if (temperature > MaxTemp) {
				temperature = MaxTemp;
				isInitSuccess = true;
			} else {
				isInitSuccess = true;
			}

		}

		samplingTime = getTime();

	}

	public boolean IsInitSuccess() {
		return isInitSuccess;
	}

	public double getTemperature() {
		return BKit.formatDouble(temperature, "#.00");
	}

	public double getHumidity() {
		return BKit.formatDouble(humidity, "#.00");
	}

	public double getEnvTemp() {
		return BKit.formatDouble(envTemp, "#.00");
	}

	public long getTime() {
		return BKit.getBaseTime() + second * 1000;
	}

	/**
	 * 采样时间
	 * 
	 * @return
	 */
	public Long getSamplingTime() {
		return samplingTime;

	}

}

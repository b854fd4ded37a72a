/*
 * Static helpers for the protocol code: seconds since midnight on 1 January 2000 in local time,
 * packing integers to and from byte arrays in both byte orders, hex text of byte arrays,
 * requesting pairing through reflection, and decimal formatting that returns the input on failure.
 * SerialportOperation builds frames with getSecondWithBaseTime, intToByteArray and short2Byte, and
 * DeviceInfo reads the image slot with buildUint16.
 */
package com.renmenia.blecore.utils;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.Calendar;

public class BKit {
    /**
     * 获取以2000年为基数后的秒
     *
     * @param serverTimeOffset 服务器获取时间和本地获取时间的时间差
     */
    public static int getSecondWithBaseTime(long serverTimeOffset) {
        long nowTime = System.currentTimeMillis();
        long baseTime = getBaseTime();
        // The offset is added in milliseconds before integer division truncates to whole seconds:
        // 5,500 ms elapsed plus a 700 ms offset gives 6200 / 1000 = 6.
        int result = (int) ((nowTime - baseTime + serverTimeOffset) / 1000);
        return result;
    }

    public static long getBaseTime() {

        // Calendar.getInstance uses the default time zone, so the base is local midnight and the
        // count depends on the zone setting.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, 2000);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }

    /**
     * int转4字节数组，低字节在前
     */
    public static byte[] intToByteArray(int second) {
        // Counts the bytes a non-negative value needs. 300 (0x12C) has 23 leading zeros, and (40 -
        // 23) / 8 = 2, giving {0x2C, 0x01, 0, 0}. Zero still writes one byte. A negative value
        // writes all four, so -1 gives {0xFF, 0xFF, 0xFF, 0xFF}.
        int byteNum = second < 0 ? 4 : (40 - Integer.numberOfLeadingZeros(second)) / 8;
        byte[] byteArray = new byte[4];

        for (int n = 0; n < byteNum; n++)
            byteArray[n] = (byte) (second >>> (n * 8));
        return byteArray;
    }

    /**
     * short转byte长度数组
     */
    public static byte[] short2Byte(short value) {
        byte[] b = new byte[2];
        // Big-endian: 0x0102 gives {0x01, 0x02}; a caller wanting the low byte first must swap the
        // two.
        b[0] = (byte) (value >> 8);
        b[1] = (byte) value;
        return b;

    }

    public static short buildUint16(byte hi, byte lo) {
        // The low byte is masked so a negative byte does not subtract, and the cast drops the sign
        // bits of hi above bit 15: hi 0x01, lo 0xFF gives 0x01FF = 511.
        return (short) ((hi << 8) + (lo & 0xff));
    }

    /**
     * byte[] 转String
     */
    public static String byte2List(byte[] byteArray) {
        // Null or empty input gives the empty string; otherwise each byte becomes two lower-case
        // hex digits, so {0x0A, 0xFF} gives "[0a,ff]".
        String s = "";
        if (byteArray != null && byteArray.length != 0) {
            String result = "[";
            for (byte b : byteArray) {
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1)
                    temp = "0" + temp;
                result = result + temp + ",";
            }
            s = result.substring(0, result.length() - 1) + "]";
        }
        return s;
    }

    /**
     * byte[]转Int 大端
     */
    public static int bytes2Int(byte[] b) {
        int res = 0;
        // Big-endian: {0x01, 0x02} gives 258, an empty array gives 0, and with more than four
        // bytes only the last four survive the shifts.
        for (int i = 0; i < b.length; i++) {
            res <<= 8;
            int temp = b[i] & 0xff;
            res = res | temp;
        }

        return res;
    }

    /**
     * byte[]转Int，hl为true时低字节在前，否则高字节在前
     */
    public static int bytes2Int(byte[] b, boolean hl) {
        // Shorter input is zero-padded at the end; more than four bytes throws
        // ArrayIndexOutOfBoundsException. With {0x01, 0x02}, hl true gives 0x0201 = 513 and hl
        // false gives 0x01020000; the masks strip sign extension from each shifted byte.
        byte oldBytes[] = new byte[4];
        for (int i = 0; i < b.length; i++) {
            oldBytes[i] = b[i];
        }
        int n;
        if (hl) {
            n = oldBytes[0] & 0xff | oldBytes[1] << 8 & 0xff00 | oldBytes[2] << 16 & 0xff0000 | oldBytes[3] << 24 & 0xff000000;
        } else {
            n = oldBytes[0] << 24 & 0xff000000 | oldBytes[1] << 16 & 0xff0000 | oldBytes[2] << 8 & 0xff00 | oldBytes[3] & 0xff;
        }
        return n;
    }

    /**
     * byte 转long
     */
    public static long bytes2long(byte[] b) {
        long res = 0;
        for (int i = 0; i < 8; i++) {
            res <<= 8;
            long temp = b[i] & 0xff;
            res = res | temp;
        }

        return res;
    }

    /**
     * Calls createBond through reflection only when the device has no bond; any exception is
     * printed and swallowed, so the caller gets no result.
     */
    public static void createBond(BluetoothDevice device) {
        try {
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {

                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                Boolean returnValue = (Boolean) createBondMethod.invoke(device);
                Log.e("【createBond】", "开始配对 returnValue:" + returnValue);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 格式化，失败时原样返回
     */
    public static String formatDouble(String paramname, String format) {

        try {
            // Any parse or pattern error leaves paramname unchanged: ("3.14159", "0.00") gives
            // "3.14", ("abc", "0.00") gives "abc".
            double money = Double.parseDouble(paramname);
            DecimalFormat df = new DecimalFormat(format);
            paramname = df.format(money);
        } catch (Exception e) {
        }

        return paramname;
    }

    /**
     * 格式化，失败时原样返回
     */
    public static Double formatDouble(Double value, String format) {
        try {
            DecimalFormat df = new DecimalFormat(format);
            value = Double.valueOf((df.format(value)));
        } catch (Exception e) {
        }
        return value;
    }
}

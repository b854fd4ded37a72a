/*
 * Draws a temperature curve as dots joined by solid lines and a humidity curve as dots joined by
 * dashed lines over a grid, with scale labels in the left and right margins. The mode in
 * curvaModel picks how the curves are drawn. In real-time mode, samples arrive through
 * addSamplingData, and each onDraw renders them into a fresh bitmap. Once more than eight samples
 * are held, the curves slide left over six redraws before the oldest sample is dropped. In history
 * mode, createHistoryData loads arrays, and the next onDraw renders them once into a wide
 * 24-column bitmap that an added HorizontalScrollView shows. Every drawing step depends on mWidth
 * and mHeight from onMeasure, on maxTemp from findMaxTemp and on the label metrics from
 * calcNumberValueSize.
 */
package com.renmenia.children.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.renmenia.blecore.SamplingData;
import com.renmenia.children.R;
import com.renmenia.children.obj.HistoryTempObj;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressLint("NewApi")
public class HistoryCurvaGraph extends FrameLayout {
    public String TAG = getClass().getName();

    /**
     * Mode values compared against curvaModel in onDraw, drawTempLine and onTouchEvent; any other
     * value falls into the history branches of onDraw.
     */
    public static int CURVA_REAL_TIME = 1;
    public static int CURVA_HISTORY = 2;

    /**
     * Set once the scroll view holding historyBitmap has been added as a child, so onDraw adds it
     * only once per loaded data set; createHistoryData clears it.
     */
    boolean addView = false;
    private int curvaModel = CURVA_HISTORY;

    // 画布宽度以及高度
    private int mWidth, mHeight;
    // 竖线条数
    private int lineNumber = 8;
    // 线条宽度
    private float lineSize = 0.8f;
    // 左边显示温度范围
    private int tempRange = 5;
    /**
     * Number of humidity labels (100% down to 20% in steps of 20); drawLine also derives the
     * humidity scale from it, giving 40 steps of 2% over the drawing height.
     */
    private int humidityRange = 5;

    /**
     * Extra pixels around the curve bitmaps, set to 6dp in init; curves start at half of it, so a
     * dot of 2dp radius on the grid edge is not clipped.
     */
    private int bitmapPading = 0;

    private int lineColor = 0xFFC1C1C1;
    private int tempColor = 0xFFFF8E69;
    private int humidityColor = 0xFF7FD1DC;
    private int timeColor = 0xFFCCCCCC;

    private float minTemp = 34;
    /**
     * Top of the temperature scale; labels count down from it, and y positions are measured from
     * it, so a reading equal to maxTemp sits on the top edge.
     */
    private double maxTemp = 42;
    /**
     * Used as the top of the humidity y mapping, so 100 lands on the top edge.
     */
    private float maxHumidity = 100;
    private float minHumidity = 20;

    private Paint tempPaint;
    private Paint humidityPaint;
    private Paint linePaint;
    private Paint txtTempPaint;
    private Paint txtHumidityPaint;
    private Paint txtTimePaint;

    private String tempUintStr = "℃";

    private String humidityUintStr = "RH";

    // 上、左、右、下边距，在init中设置
    private float paddingTop;
    private float paddingLeft;
    /**
     * Right margin for the humidity labels, 40dp after init, like paddingLeft.
     */
    private float padintRight;

    private float paddingBottom;
    private float lineMarginTop;

    /**
     * Pixel sizes of sample label strings, filled by calcNumberValueSize and used to centre labels
     * in the margins and to space them vertically.
     */
    private int tempValueWidth = 0;
    private int tempValueHeight = 0;
    private int humidityValueWidth = 0;
    private int humidityValueHeight = 0;

    private int tempUnitBracketWidth = 0;
    private int tempUnitBracketHeight = 0;
    private int humidityUintBracketWidth = 0;
    private int humidityUintBracketHeight = 0;

    private int arrowWidth = 0;
    private int arrowHeight = 0;

    private Paint arrowPaint;
    Bitmap tempArrow;
    Bitmap humidityArrow;

    /**
     * Width of the history bitmap, set by createHistoryCurva.
     */
    private int bitmapWidth;
    /**
     * Null means the history curves still have to be rendered; onDraw rebuilds the bitmap while it
     * is null, and createHistoryData sets it back to null.
     */
    Bitmap historyBitmap;

    /**
     * Horizontal offset of the history bitmap; onTouchEvent keeps it between -maxHistoryX and 0,
     * and drawHistoryBitmap adds it to the x position.
     */
    float historyX = 0;
    float maxHistoryX = 0;


    /**
     * The two lists are indexed by column; in real-time mode both hold the same sample objects, so
     * they always have the same length and are trimmed together.
     */
    List<SamplingData> tempList = new ArrayList<SamplingData>();
    List<SamplingData> humidityList = new ArrayList<SamplingData>();

    float[] randomTemp = new float[]{42, 40.5f, 41.5f, 39, 38, 38.7f, 40,
            41, 38.8f};

    float[] randomHumidity = new float[]{20, 40, 60, 80, 100};

    /**
     * 设置是否移动
     */
    boolean isMove = false;

    /**
     * mContext must be set before init, because dip2px and sp2px read the display metrics through
     * it.
     */
    public HistoryCurvaGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    /**
     * Only records the size the parent gives; getDefaultSize returns the spec size for EXACTLY and
     * AT_MOST, and the minimum size when unspecified.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 取得容器为它分配的宽度
        this.mWidth = getDefaultSize(getMinimumWidth(), widthMeasureSpec);
        // 取得容器为它分配的高度
        this.mHeight = getDefaultSize(getMinimumHeight(), heightMeasureSpec);
    }

    /**
     * Turns dp and sp sizes into pixels, builds one paint per colour role and measures label text;
     * the paints must exist before calcNumberValueSize runs.
     */
    private void init() {
        // A FrameLayout skips onDraw by default; without this call nothing in onDraw would be
        // drawn.
        setWillNotDraw(false);
        this.paddingLeft = dip2px(40f);
        this.padintRight = dip2px(40f);

        this.paddingTop = dip2px(40f);
        this.paddingBottom = dip2px(20f);

        this.lineMarginTop = dip2px(10f);

        // Overwrites the 0.8 default with a 1dp stroke, which linePaint takes next.
        this.lineSize = dip2px(1f);

        bitmapPading = dip2px(6f);

        tempPaint = new Paint();

        tempPaint.setStrokeWidth(dip2px(2f));
        tempPaint.setColor(tempColor);
        tempPaint.setAntiAlias(true);
        tempPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        humidityPaint = new Paint();

        humidityPaint.setStrokeWidth(dip2px(2f));
        humidityPaint.setColor(humidityColor);
        humidityPaint.setAntiAlias(true);
        humidityPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        linePaint = new Paint();
        linePaint.setStrokeWidth(lineSize);
        linePaint.setColor(lineColor);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        txtTempPaint = new Paint();
        txtTempPaint.setColor(tempColor);
        txtTempPaint.setTextSize(sp2px(12));
        txtTempPaint.setAntiAlias(true);
        txtTempPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        txtHumidityPaint = new Paint();
        txtHumidityPaint.setColor(humidityColor);
        txtHumidityPaint.setTextSize(sp2px(12));
        txtHumidityPaint.setAntiAlias(true);
        txtHumidityPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        txtTimePaint = new Paint();
        txtTimePaint.setColor(timeColor);
        txtTimePaint.setTextSize(sp2px(12));
        txtTimePaint.setAntiAlias(true);
        txtTimePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        arrowPaint = new Paint();
        arrowPaint.setColor(tempColor);
        arrowPaint.setStrokeWidth(sp2px(3f));
        arrowPaint.setAntiAlias(true);
        arrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Loaded once and drawn by drawFrameLine at the top ends of the two border lines.
        tempArrow = BitmapFactory.decodeResource(getResources(),
                R.drawable.temp_arrow);
        humidityArrow = BitmapFactory.decodeResource(getResources(),
                R.drawable.humidity_arrow);

        calcNumberValueSize();
    }

    /**
     * Converts the dp value to pixels; nothing is redrawn here, and in history mode the cached
     * bitmap keeps its old height until it is rebuilt.
     */
    public void setpaddingBottom(float paddingBottom) {
        this.paddingBottom = dip2px(paddingBottom);
    }

    /**
     * The grid and curves are drawn first, then the margin text, so the labels stay on top of the
     * curve bitmaps and the white masks.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In real-time mode the grid and curves are drawn again on every frame from the sample
        // lists.
        if (curvaModel == CURVA_REAL_TIME) {
            drawBackLine(canvas);
            drawLine(canvas);
            // More than lineNumber samples means the newest sample lies beyond the right edge, so
            // the scroll animation runs. countDraw grows by one per frame until drawLine has
            // shifted a full column and set moveAnima. The next frame then resets countDraw and
            // drops the oldest sample from both lists, and the curves redraw at offset 0.
            // addSamplingData does not invalidate, so each step of the animation needs a redraw
            // from the caller.
            if (tempList.size() > 8) {
                isMove = true;
                if (!moveAnima) {
                    countDraw++;
                } else {
                    countDraw = 0;
                }
                if (moveAnima) {
                    tempList.remove(0);
                    humidityList.remove(0);
                    moveAnima = false;
                }
            }

        } else {
            // The history bitmap is built only once per data set. If the view has not been
            // measured yet and the bitmap height is not positive, createHistoryCurva leaves the
            // bitmap null, and the next frame tries again.
            if (historyBitmap == null) {
                createHistoryCurva();
                drawHistoryBitmap(canvas);
                // White masks over both margins hide any part of the wide bitmap that extends past
                // the grid.
                keepOutRightRect(canvas);
                keepOutLeftRect(canvas);
            }
            // The scroll view is added in a later step than the bitmap is built, because its
            // layout height comes from the bitmap.
            if (historyBitmap != null && !addView) {
                createScrollView();
                addView = true;
            }

            // Draws the coloured border lines and their bitmaps on every frame in history mode.
            drawFrameLine(canvas);

        }
        drawHumidityTxt(canvas);
        drawHumidityRangeTxt(canvas);
        drawTempTxt(canvas);
         drawTimeH(canvas);

        // The real-time scale steps down by 1 degree from maxTemp, and the history scale steps
        // down by 2 degrees, matching the y mapping each mode uses.
        if (curvaModel == CURVA_REAL_TIME) {
            drawTempRangeTxt(canvas);
        } else {
            drawHisTempRangeTxt(canvas);
        }


    }

    /**
     * 计算数值字符串大小
     */
    private void calcNumberValueSize() {
        // Sample strings stand for typical label widths. The one Rect is reused, so each
        // getTextBounds call replaces the previous bounds before they are read.
        String temp = "40";
        String humidity = "40%";
        Rect rect = new Rect();

        txtTempPaint.getTextBounds(temp, 0, temp.length(), rect);
        tempValueWidth = Math.abs(rect.right - rect.left);
        tempValueHeight = Math.abs(rect.bottom - rect.top);

        txtHumidityPaint.getTextBounds(humidity, 0, humidity.length(), rect);
        humidityValueWidth = Math.abs(rect.right - rect.left);
        humidityValueHeight = Math.abs(rect.bottom - rect.top);

        String bracketUnitTemp = "(" + tempUintStr + ")";
        txtTempPaint.getTextBounds(bracketUnitTemp, 0, bracketUnitTemp.length(),
                rect);
        tempUnitBracketWidth = Math.abs(rect.right - rect.left);
        tempUnitBracketHeight = Math.abs(rect.bottom - rect.top);

        String bracketUnintHumidity = "(" + humidityUintStr + ")";
        txtHumidityPaint.getTextBounds(bracketUnintHumidity, 0,
                bracketUnintHumidity.length(), rect);
        humidityUintBracketWidth = Math.abs(rect.right - rect.left);
        humidityUintBracketHeight = Math.abs(rect.bottom - rect.top);

        String arrowStr = "▲";
        arrowPaint.getTextBounds(arrowStr, 0, arrowStr.length(), rect);
        arrowWidth = Math.abs(rect.right - rect.left);
        arrowHeight = Math.abs(rect.bottom - rect.top);

    }

    /**
     * draw_background_line
     *
     * @param canvas
     */
    private void drawBackLine(Canvas canvas) {
        // |paddingLeft paddingRight|
        float lineTotalWidth = mWidth - (paddingLeft + padintRight);
        // Seven gaps between eight lines; for example, 1080px wide with 80px margins gives 920 / 7
        // ≈ 131.4px per column.
        float itemLineWidth = lineTotalWidth / (lineNumber - 1);

        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineSize);

        // 画横线
        canvas.drawLine(paddingLeft, mHeight - paddingBottom,
                mWidth - padintRight, mHeight - paddingBottom, linePaint);
        // Vertical lines run from paddingTop to the bottom line, at paddingLeft plus i columns, so
        // the last one lands on mWidth - padintRight.
        for (int i = 0; i < lineNumber; i++) {
            // 画竖线
            canvas.drawLine(i * itemLineWidth + paddingLeft, paddingTop,
                    i * itemLineWidth + paddingLeft, mHeight - paddingBottom,
                    linePaint);
        }
    }

    /**
     * Thick temperature-coloured and humidity-coloured lines mark the left and right edges of the
     * grid; each has one of the bitmaps from init on top.
     */
    private void drawFrameLine(Canvas canvas) {
        float lineTotalWidth = mWidth - (paddingLeft + padintRight);
        float itemLineWidth = lineTotalWidth / (lineNumber - 1);
        Rect rect = new Rect();
        txtTimePaint.getTextBounds("0", 0, "0".length(), rect);
        // Height of a digit in the time paint; the border lines end at mHeight - 2h plus half of
        // what paddingBottom leaves after one digit, minus 1dp.
        int h = Math.abs(rect.bottom - rect.top);
        // 画温度的边框线
        linePaint.setColor(tempColor);
        linePaint.setStrokeWidth(dip2px(2f));
        // 画竖线
        canvas.drawLine(0 * itemLineWidth + paddingLeft, paddingTop, 0
                        * itemLineWidth + paddingLeft,
                mHeight - h * 2 + (paddingBottom - h) / 2 - dip2px(1), linePaint);

        linePaint.setColor(humidityColor);
        linePaint.setStrokeWidth(dip2px(2f));
        // 画竖线
        canvas.drawLine(paddingLeft + (lineNumber - 1) * itemLineWidth,
                paddingTop, paddingLeft + (lineNumber - 1) * itemLineWidth,
                mHeight - h * 2 + (paddingBottom - h) / 2 - dip2px(1), linePaint);

        // Each bitmap is centred on its line, and its bottom sits 1px below paddingTop so it
        // overlaps the top of the line.
        canvas.drawBitmap(tempArrow,
                paddingLeft - tempArrow.getWidth() / 2,
                paddingTop - tempArrow.getHeight() + 1, null);

        canvas.drawBitmap(humidityArrow,
                paddingLeft + (lineNumber - 1) * itemLineWidth
                        - humidityArrow.getWidth() / 2,
                paddingTop - humidityArrow.getHeight() + 1, null);
    }

    /**
     * Centres the hint string and the bracketed unit in the left margin, with the unit just above
     * the grid top and the hint stacked above it.
     */
    private void drawTempTxt(Canvas canvas) {
        float errorValue = 6f;
        String hintStr = "体温";
        Rect rect = new Rect();
        txtTempPaint.getTextBounds(hintStr, 0, hintStr.length(), rect);
        int w = Math.abs(rect.right - rect.left);
        int h = Math.abs(rect.bottom - rect.top);

        float tx = (paddingLeft - w) / 2;
        float unitX = (paddingLeft - tempUnitBracketWidth) / 2;

        // The hint's baseline sits one unit-text height above the unit's baseline, so the two
        // lines do not overlap.
        canvas.drawText(hintStr, tx, paddingTop - dip2px(errorValue)
                - tempUnitBracketHeight, txtTempPaint);

        // The unit's baseline sits 6dp above paddingTop, leaving a gap above the grid.
        canvas.drawText("(" + tempUintStr + ")", unitX, paddingTop
                - dip2px(errorValue), txtTempPaint);
    }

    /**
     * 绘制温度范围
     *
     * @param canvas
     */
    private void drawTempRangeTxt(Canvas canvas) {
        // Five labels spread evenly. The first label's top sits at paddingTop and the last label's
        // baseline lands on the grid bottom: paddingTop + 5 × text height + 4 gaps = paddingTop +
        // drawHeight.
        float x = (paddingLeft - tempValueWidth) / 2;
        float totalHeight = (mHeight - paddingTop - paddingBottom) - tempValueHeight * tempRange;
        float itemHeight = totalHeight / (tempRange - 1);

		for (int i = 0; i < tempRange; i++) {
			// With maxTemp 40, the labels read 40, 39, 38, 37, 36, matching the 4-degree span that
			// drawTempLine maps onto the height in real-time mode.
			canvas.drawText(String.format("%.0f", maxTemp-i), x, paddingTop + tempValueHeight
					+ tempValueHeight * i + i * itemHeight, txtTempPaint);
		}
    }

    private void drawHisTempRangeTxt(Canvas canvas) {
        float x = (paddingLeft - tempValueWidth) / 2;
        float totalHeight = (mHeight - paddingTop - paddingBottom) - tempValueHeight * tempRange;
        float itemHeight = totalHeight / (tempRange - 1);
        for (int i = 0; i < tempRange; i++) {
            // Steps of 2 degrees: with maxTemp 42, the labels read 42, 40, 38, 36, 34, the
            // 8-degree span that createHistoryCurva maps onto the height.
            canvas.drawText(String.format("%.0f", maxTemp - i * 2), x, paddingTop + tempValueHeight
                    + tempValueHeight * i + i * itemHeight, txtTempPaint);
        }
    }

    /**
     * 绘制湿度范围
     *
     * @param canvas
     */

    protected void drawHumidityRangeTxt(Canvas canvas) {
        // The x position centres a sample value width within the right margin.
        float x = mWidth - padintRight + (padintRight - humidityValueWidth) / 2;

        float totalHeight = (mHeight - paddingTop - paddingBottom)
                - humidityValueHeight * humidityRange;
        // Uses the same even spacing as the temperature labels, so the left and right labels share
        // the same rows.
        float itemHeight = totalHeight / (humidityRange - 1);
        for (int i = 0; i < humidityRange; i++) {
            // Labels read 100%, 80%, 60%, 40%, 20%, the range drawHumidityLine clamps to.
            canvas.drawText(100 - i * 20 + "%", x, paddingTop
                    + tempValueHeight + humidityValueHeight * i + i * itemHeight,
                    txtHumidityPaint);
        }
    }


    /**
     * 绘制底部X轴H显示
     *
     * @param canvas
     */
    private void drawTimeH(Canvas canvas) {
        // Measures the axis caption so it can be placed relative to its own size.
        Rect rect = new Rect();
        txtTimePaint.getTextBounds("( H )", 0, "( H )".length(), rect);
        float height = Math.abs(rect.bottom - rect.top);
        float width = Math.abs(rect.right - rect.left);
        // The caption sits in the right margin, half its width right of the grid edge, with its
        // baseline one caption height above the bottom of the view.
        canvas.drawText("( H )", mWidth - padintRight + width / 2,
                mHeight - height, txtTimePaint);

    }

    /**
     * Animation state for real-time scrolling. onDraw sets moveAnima when drawLine reports a full
     * column of shift, then drops the oldest sample and clears it. countDraw counts the frames of
     * the current shift.
     */
    public boolean moveAnima = false;
    public int countDraw = 0;

    /**
     * Current left shift of every curve point in pixels, between 0 and 5/6 of a column.
     */
    float moveValue = 0;

    /**
     * Renders both curves into a bitmap sized to the grid plus bitmapPading, then draws it so the
     * bitmap's inner origin lines up with the grid's top-left corner.
     */
    private void drawLine(Canvas canvas) {
        // |paddingLeft paddingRight|
        float lineTotalWidth = mWidth - (paddingLeft + padintRight);
        float itemLineWidth = lineTotalWidth / (lineNumber - 1);

        float drawHeight = mHeight - paddingTop - paddingBottom;
        // The scale is drawHeight / 40, so the count is always 40 steps of 0.1 degree over 4
        // degrees, whatever the height.
        float tempScale = drawHeight / ((tempRange - 1) * 10);
        float TempScaleCount = drawHeight / tempScale;
        float humidityScale = drawHeight / ((humidityRange - 1) * 10);
        float humidityScaleCount = drawHeight / humidityScale;

        // The shift grows by a sixth of a column per frame: countDraw 1 to 5 gives 1/6 to 5/6 of a
        // column.
        float tempmoveValue = countDraw * (itemLineWidth / 6);

        // At countDraw 6 the value equals a full column, so moveValue keeps its 5/6 value for that
        // frame instead of jumping to a whole column.
        if (!moveAnima) {
            if (tempmoveValue < itemLineWidth) {
                moveValue = tempmoveValue;
            }
        }
        // A full column of shift signals onDraw to drop the oldest sample; after the removal each
        // point has moved one index left, so offset 0 continues the motion.
        if (tempmoveValue >= itemLineWidth) {
            isMove = false;
            moveAnima = true;
        }
        // A new bitmap is made on every real-time frame; the ninth and later points fall beyond
        // its width and are clipped until the shift brings them in.
        Bitmap lineBitmap = Bitmap.createBitmap((int) lineTotalWidth + bitmapPading,
                (int) drawHeight + bitmapPading, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(lineBitmap);

        drawHumidityLine(mCanvas, bitmapPading, itemLineWidth, humidityScaleCount, drawHeight);
        drawTempLine(mCanvas, bitmapPading, itemLineWidth, TempScaleCount, drawHeight);

        // The bitmap is drawn up and left by half the padding, matching the half padding added to
        // every point inside it.
        canvas.drawBitmap(lineBitmap, paddingLeft - bitmapPading / 2, paddingTop - bitmapPading / 2, null);
    }

    /**
     * Each column i holds one sample. Its dot is placed at x = half padding + i columns -
     * moveValue, and y is the drop below maxTemp divided by scaleCount, times the height. For
     * example, in real-time mode with maxTemp 42 and a reading of 40, y = (420 - 400) / 40 × h = h
     * / 2.
     */
    private void drawTempLine(Canvas mCanvas, int bitmapPading, float itemLineWidth, float scaleCount, float tempHeight) {
        for (int i = 0; i < tempList.size(); i++) {
            double temp = tempList.get(i).getTemperature();
            // Readings of 0 or below get no dot, and no segment joins them to either neighbour,
            // which leaves a gap in the curve.
            if (temp > 0) {
                // Real-time mode clamps readings to the 4 degrees below maxTemp, and history mode
                // clamps them to 34–42, so every dot stays within the drawing height.
                if (curvaModel == CURVA_REAL_TIME) {
                    if (temp > 42) {
                        temp = 42;
                    } else {
                        if (temp < maxTemp - 4) {
                            temp = maxTemp - 4;
                        }
                    }
                } else {
                    if (temp > 42) {
                        temp = 42;
                    } else if (temp < 34) {
                        temp = 34;
                    }

                }

                float cx = bitmapPading / 2 + i * itemLineWidth - moveValue;
                double cy = (maxTemp * 10 - 10 * temp) / scaleCount * tempHeight + bitmapPading / 2;

                mCanvas.drawCircle(cx, (float) cy, dip2px(2), tempPaint);
            }

            // A segment joins each sample to the one before; the earlier reading is clamped the
            // same way because it was stored unclamped.
            if (i > 0) {

                SamplingData samplingData1 = tempList.get(i - 1);
                double temp1 = samplingData1.getTemperature();

                // The current reading has already been clamped above, so only the earlier one
                // needs clamping here.
                if (temp1 > 0 && temp > 0) {
                    if (curvaModel == CURVA_REAL_TIME) {
                        if (temp1 > 42) {
                            temp1 = 42;
                        } else {
                            if (temp1 < maxTemp - 4) {
                                temp1 = maxTemp - 4;
                            }

                        }
                    } else {
                        if (temp1 > 42) {
                            temp1 = 42;
                        } else if (temp1 < 34) {
                            temp1 = 34;
                        }

                    }

                    float startX = bitmapPading / 2 + (i - 1) * itemLineWidth - moveValue;
                    double startY = (maxTemp * 10 - 10 * temp1) / scaleCount * tempHeight + bitmapPading / 2;
                    float stopX = bitmapPading / 2 + i * itemLineWidth - moveValue;
                    double stopY = (maxTemp * 10 - 10 * temp) / scaleCount * tempHeight + bitmapPading / 2;

                    mCanvas.drawLine(startX, (float) startY,
                            stopX,
                            (float) stopY,
                            tempPaint);
                }

            }
        }
    }

    private void drawHumidityLine(Canvas mCanvas, int bitmapPading, float itemLineWidth, float scaleCount, float drawHeight) {
        for (int i = 0; i < humidityList.size(); i++) {
            double humidityValue = humidityList.get(i).getHumidity();
            // Values of 0 or below are skipped, as with temperature; the rest are clamped to
            // 20–100.
            if (humidityValue > 0) {


                if (humidityValue > 0) {
                    if (humidityValue < 20) {
                        humidityValue = 20;
                    } else {
                        if (humidityValue > 100) {
                            humidityValue = 100;
                        }
                    }
                }
                float cx = bitmapPading / 2 + i * itemLineWidth - moveValue;
                // y = (50 - value / 2) / 40 × height: 100 maps to the top edge, 60 to the middle
                // and 20 to the bottom edge.
                double cy = (maxHumidity / 2 - humidityValue / 2) / scaleCount * drawHeight + bitmapPading / 2;
                // The paint is shared with the dashed segments, so the dash effect left by the
                // previous segment must be cleared or the dot would be drawn dashed.
                humidityPaint.setPathEffect(null);
                mCanvas.drawCircle(cx, (float) cy, dip2px(2), humidityPaint);
            }

            if (i > 0) {
                SamplingData samplingData1 = humidityList.get(i - 1);
                double humidityValue1 = samplingData1.getHumidity();

                // A segment is drawn only when both neighbouring samples have positive values.
                if (humidityValue1 > 0 && humidityValue > 0) {
                    if (humidityValue1 < 20) {
                        humidityValue1 = 20;
                    } else {
                        if (humidityValue1 > 100) {
                            humidityValue1 = 100;
                        }
                    }

                    float startX = bitmapPading / 2 + (i - 1) * itemLineWidth - moveValue;
                    double startY = (maxHumidity / 2 - humidityValue1 / 2) / scaleCount * drawHeight + bitmapPading / 2;
                    float stopX = bitmapPading / 2 + i * itemLineWidth - moveValue;
                    double stopY = (maxHumidity / 2 - humidityValue / 2) / scaleCount * drawHeight + bitmapPading / 2;

                    Path path = new Path();
                    path.moveTo(startX, (float) startY);
                    path.lineTo(stopX, (float) stopY);
                    // Dashes 8px long with 8px gaps mark the humidity segments apart from the
                    // solid temperature ones.
                    PathEffect effects = new DashPathEffect(new float[]{8, 8, 8, 8}, 4);
                    humidityPaint.setPathEffect(effects);
                    mCanvas.drawPath(path, humidityPaint);
                }
            }
        }
    }

    /**
     * Mirrors drawTempTxt in the right margin: the hint string sits above the bracketed unit, both
     * centred in the margin.
     */
    private void drawHumidityTxt(Canvas canvas) {
        float errorValue = 6f;
        String hintStr = "湿度";
        Rect rect = new Rect();
        txtHumidityPaint.getTextBounds(hintStr, 0, hintStr.length(), rect);
        int w = Math.abs(rect.right - rect.left);
        int h = Math.abs(rect.bottom - rect.top);

        // Uses mWidth - paddingLeft as the start of the right margin; this matches mWidth -
        // padintRight only while both margins are 40dp, as init sets them.
        float tx = mWidth - paddingLeft + (padintRight - w) / 2;
        float unitX = mWidth - paddingLeft + (padintRight - humidityUintBracketWidth) / 2;

        canvas.drawText(hintStr, tx, paddingTop - dip2px(errorValue) - humidityUintBracketHeight, txtHumidityPaint);
        canvas.drawText("(" + humidityUintStr + ")", unitX, paddingTop - dip2px(errorValue), txtHumidityPaint);
    }

    /**
     * Set in the constructor; dip2px and sp2px read it, so it must be set before either is called.
     */
    private Context mContext;

    /**
     * Multiplies by display density and adds 0.5 before truncating, which rounds positive values
     * to the nearest pixel.
     */
    public int sp2px(float spValue) {
        final float fontScale = mContext.getResources().getDisplayMetrics().density;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * For example, 40dp at density 2.75 gives 110 + 0.5, which truncates to 110px.
     */
    public int dip2px(float dipValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * createHistoryCurva
     */
    public void createHistoryCurva() {
        // Renders the whole history chart into historyBitmap: a red dashed line, the bottom line,
        // five dashed level lines, 24 vertical lines labelled 0–23, and both curves. Needs a
        // measured size, so it runs from onDraw.
        float lineTotalWidth = mWidth - (paddingLeft + padintRight);
        float itemLineWidth = lineTotalWidth / (lineNumber - 1);


        float drawHeight = mHeight - paddingTop - paddingBottom;
        // Eight degrees in 0.1-degree steps, so the count below is always 80 and y = (maxTemp × 10
        // - 10 × reading) / 80 × height.
        float tempScale = drawHeight / ((tempRange * 2 - 2) * 10);

        //temp转换成像素
        float TempScaleCount = drawHeight / tempScale;

        float humidityScale = drawHeight / ((humidityRange - 1) * 10);
        float humidityScaleCount = drawHeight / humidityScale;

        float errorTimeSize = dip2px(2);

        Rect rect = new Rect();
        txtTimePaint.getTextBounds("0", 0, "0".length(), rect);
        int w = Math.abs(rect.right - rect.left);
        int h = Math.abs(rect.bottom - rect.top);


        // Twenty-three columns between the first and last of the 24 vertical lines, plus a full
        // padding on each side.
        bitmapWidth = (int) (itemLineWidth * 23 + 2 * bitmapPading);
        // Furthest left shift allowed by onTouchEvent; for example, 131.4px columns and 12px
        // padding give 3046 - 1051.2 + 6 ≈ 2000.8.
        maxHistoryX = bitmapWidth - 8 * itemLineWidth + bitmapPading / 2;
        // Two digit heights are added below the grid for the 0–23 labels.
        int bitmapHeight = (int) (drawHeight + h * 2 + bitmapPading);
        // The red dashed line is placed 44/80 of the drawing height down, plus half the padding.
        double dottedY = 44.0 / TempScaleCount * drawHeight + bitmapPading / 2;
        // Level lines start 2dp inside the padding and end 2dp before the right padding.
        float x = bitmapPading - dip2px(2);
        float totalHeight = (mHeight - paddingTop - paddingBottom)
                - tempValueHeight * tempRange;
        float itemHeight = totalHeight / (tempRange - 1);

        // A view not yet measured can give a height of zero or less, and Bitmap.createBitmap
        // refuses that, so the bitmap is only built for a positive height.
        if (bitmapHeight > 0) {
            linePaint.setColor(lineColor);
            linePaint.setStrokeWidth(dip2px(1));
            historyBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(historyBitmap);

            // The red line runs from half the padding to bitmapWidth - 2 × padding.
            drawDottedLine(mCanvas, bitmapWidth - bitmapPading, dottedY);
            mCanvas.drawLine(0, bitmapHeight - h * 2, bitmapWidth,
                    bitmapHeight - h * 2, linePaint);

            // One dashed line per temperature label row, at the vertical middle of that label, so
            // each level lines up with its left-margin number.
            for (int i = 0; i < tempRange; i++) {
                //这是虚线    将坐标点转换到中间
                drawDottedLine(mCanvas, linePaint, x, tempValueHeight
                        + tempValueHeight * i + i * itemHeight - tempValueHeight / 2, bitmapWidth
                        - bitmapPading - dip2px(2), tempValueHeight
                        + tempValueHeight * i + i * itemHeight - tempValueHeight / 2);
            }

            // drawDottedLine left a dash effect on linePaint; without clearing it the vertical
            // lines would also be dashed.
            linePaint.setPathEffect(null);

            //这里是画竖线
            for (int i = 0; i < 24; i++) {
                // The lines use the same x formula as the curve points, so line i passes through
                // the dot for sample i.
                mCanvas.drawLine(i * itemLineWidth + bitmapPading / 2, 0, i
                                * itemLineWidth + bitmapPading / 2,
                        bitmapHeight - h * 2, linePaint);
            }

            // Each label is centred on its vertical line using its own measured width, because
            // two-digit labels are wider than one-digit ones.
            for (int i = 0; i < 24; i++) {
                //显示自定义时间
                txtTimePaint.getTextBounds(i + "", 0, (i + "").length(), rect);
                w = Math.abs(rect.right - rect.left);
                h = Math.abs(rect.bottom - rect.top);
                // Labels sit under the grid, 2dp below a baseline one digit height beneath the
                // drawing area.
                mCanvas.drawText(i + "", i * itemLineWidth - w / 2
                                + bitmapPading / 2, bitmapPading + drawHeight + h
                        + errorTimeSize, txtTimePaint);
            }

            // moveValue is only advanced in real-time mode, so history points sit exactly on their
            // vertical lines as long as the view has stayed in history mode.
            this.drawHumidityLine(mCanvas, bitmapPading, itemLineWidth, humidityScaleCount, drawHeight);
            this.drawTempLine(mCanvas, bitmapPading, itemLineWidth, TempScaleCount, drawHeight);
        }
    }

    /**
     * Leaves the dash effect set on the given paint, so callers must clear it before drawing solid
     * lines with that paint.
     */
    public void drawDottedLine(Canvas canvas, Paint paint, float sx, float sy, float dx, float dy) {
        Path path = new Path();
        path.moveTo(sx, sy);
        path.lineTo(dx, dy);
        PathEffect effects = new DashPathEffect(new float[]{4, 4, 4, 4}, 4);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws the cached bitmap offset by historyX, using the same half-padding shift as drawLine.
     */
    private void drawHistoryBitmap(Canvas canvas) {
        if (historyBitmap != null) {
            canvas.drawBitmap(historyBitmap, paddingLeft - bitmapPading / 2
                    + historyX, paddingTop - bitmapPading / 2, null);
        }
    }

    /**
     * Replaces both lists from the arrays: entry i becomes column i whatever its time value, and
     * the other quantity of each sample is 0. Clearing historyBitmap and addView and removing the
     * old scroll view makes the next onDraw rebuild everything for the new data.
     */
    public void createHistoryData(HistoryTempObj historyTempObj) {
        tempList.clear();
        humidityList.clear();
        for (int i = 0; i < historyTempObj.temperature.length; i++) {
            // The resulting object is added to a List of SamplingData, so HistoryData must be
            // assignable to that type.
            tempList.add(new HistoryData(new byte[10], historyTempObj.temperature[i].temp, 0.00, historyTempObj.temperature[i].time));
        }

        for (int i = 0; i < historyTempObj.humidity.length; i++) {
            humidityList.add(new HistoryData(new byte[10], 0.00, historyTempObj.humidity[i].hum, historyTempObj.humidity[i].time));
        }
        // Without these resets onDraw would keep showing the bitmap and scroll view of the
        // previous data.
        addView = false;
        historyBitmap = null;
        removeAllViews();
        invalidate();
    }

    /**
     * White fill from just past the grid's right edge to the view edge, covering any bitmap drawn
     * beyond the grid.
     */
    public void keepOutRightRect(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(mWidth - padintRight + bitmapPading / 2, 0, mWidth,
                mHeight, paint);
    }

    // 左侧无数字遮挡
    public void keepOutLeftRect(Canvas canvas) {
        // Covers the left margin up to half the padding before the grid edge, so the left labels
        // drawn later sit on a white background.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(0, 0, padintRight - bitmapPading / 2, mHeight, paint);
    }

    /**
     * Touch tracking state; lastX holds the previous raw x, so each move only applies the distance
     * since the last event.
     */
    float lastX;
    float lastY;
    float currX;
    float currY;
    float offset;
    float downX;

    /**
     * Raw screen x is used so the offsets do not depend on where the view sits. Returning true
     * only in history mode keeps the move events coming there, while real-time mode lets them pass
     * to other views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        currX = event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Resets the reference point on touch down, so the first move does not jump by the
                // distance since an earlier gesture.
                lastX = currX;
                currX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive offset means the finger moved left; for example, lastX 500 to 470
                // gives 30.
                offset = lastX - event.getRawX();
                lastX = event.getRawX();
                if (offset > 0) {
                    // 向左滑动
                    if (Math.abs(historyX - offset) > maxHistoryX) {
                        historyX = -maxHistoryX;
                    } else {
                        historyX -= offset;
                    }


                } else {
                    // A right move stops at 0; from -30, a 50px move would give 20, so historyX
                    // becomes 0 instead.
                    if (historyX + Math.abs(offset) > 0) {
                        historyX = 0;
                    } else {
                        historyX += Math.abs(offset);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:

                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // The return value depends only on the mode, not on the action type.
        return curvaModel == CURVA_HISTORY;

    }

    /**
     * Nothing is redrawn here; the new mode takes effect at the next onDraw and changes how
     * temperatures are clamped.
     */
    public void setCurvaModel(int curvaModel) {
        this.curvaModel = curvaModel;
    }

    /**
     * The same sample object goes into both lists, so the two curves always have the same length.
     * maxTemp is recalculated so the real-time scale covers the new reading.
     */
    public void addSamplingData(SamplingData samplingData) {
        tempList.add(samplingData);
        humidityList.add(samplingData);
        findMaxTemp();
    }

    /**
     * Finds the highest reading and turns it into a scale top from 38 to 42. For example, 36.5
     * gives 38, 39.3 gives 40, 41.6 gives 42, and 45 gives 42. An empty list or all readings at 0
     * or below give 38.
     */
    public void findMaxTemp() {
        double temp = 0;
        for (int i = 0; i < tempList.size(); i++) {
            if (tempList.get(i).getTemperature() > temp) {
                temp = tempList.get(i).getTemperature();
            }

        }

        // Any result below 38 is raised to 38, so the 4-degree real-time scale never goes under
        // 34.
        if (temp > 42) {
            temp = 42;
        } else if (temp < 34) {
            temp = 38;
        } else {
            if (temp - 4 < 34) {
                temp = 38;
            }
        }
        maxTemp = temp;
        // Values strictly between 38 and 42 are raised by one and truncated, so the top is always
        // at least the highest reading. Exactly 38 and 42 stay as they are.
        if (maxTemp <= 42 && maxTemp > 38) {
            if (maxTemp < 42) {
                maxTemp = maxTemp + 1;
                maxTemp = (int) maxTemp;
            }
        }
    }

    /**
     * Draws a red dashed line at height y from half the padding to width minus the padding, using
     * a paint of its own so linePaint is not affected.
     */
    public void drawDottedLine(Canvas canvas, float width, double y) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        Path path = new Path();
        path.moveTo(bitmapPading / 2, (float) y);
        path.lineTo(width - bitmapPading, (float) y);
        PathEffect effects = new DashPathEffect(new float[]{8, 8, 8, 8},
                2);
        paint.setPathEffect(effects);
        canvas.drawPath(path, paint);
    }

    /**
     * Wraps historyBitmap in an ImageView inside a HorizontalScrollView with its scroll bar
     * hidden, so the wide chart scrolls within the grid area.
     */
    public void createScrollView() {
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(mContext);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        // The scroll view's height matches the bitmap, so its label row below the grid is also
        // shown.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, historyBitmap.getHeight());
        // The 40dp side margins match paddingLeft and padintRight from init, and the top margin is
        // paddingTop, so the scrolling chart fills exactly the gap between the label margins.
        layoutParams.setMargins(dip2px(40), (int) paddingTop, dip2px(40), 0);
        horizontalScrollView.setLayoutParams(layoutParams);
        ImageView imageView = new ImageView(mContext);
        imageView.setImageBitmap(historyBitmap);
        horizontalScrollView.addView(imageView);
        addView(horizontalScrollView);
    }

    class MyThread extends Thread {
        public MyThread() {

        }

        @Override
        public void run() {
            super.run();
            while (true) {
                new Random();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

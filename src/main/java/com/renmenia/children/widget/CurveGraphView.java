/*
 * Draws a live chart with two axes: temperature as a solid curve on a left scale that follows the
 * data, and humidity as a dashed curve on a fixed 20 to 100 right scale. addSamplingData appends
 * each sample to both lists, trims them and rescales the temperature axis through
 * findCurrentMaxTemp. onDraw paints the grid, renders both curves into an offscreen bitmap, draws
 * the axis labels and then calls invalidate, so frames keep coming. Once nine points are held,
 * countDraw, moveValue and moveAnima shift the curves left by one gap over six frames and then
 * drop the oldest point.
 */
package com.renmenia.children.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.renmenia.blecore.SamplingData;
import com.renmenia.children.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CurveGraphView extends View {
	private int mWidth;
	private int mHeight;
	private Context mContext;
	private Paint linePaint;
	private Paint tempPaint;
	private Paint dotBackPaint;
	private Paint humidityPaint;
	private Paint txtTempPaint;
	private Paint txtHumidityPaint;
	private Paint txtTimePaint;
	private Paint arrowPaint;
	/**
	 * Decoded once in init and drawn on top of the first and last vertical grid lines.
	 */
	Bitmap tempArrow;
	Bitmap humidityArrow;
	private static final int lineColor = 0xffc1c1c1;
	private static final int tempColor = 0xffff8e69;
	private static final int humidityColor = 0xff7fd1dc;
	private static final int timeColor = 0xffcccccc;
	private static final int dotBackColor = 0xffffffff;// 圆点的背景色
	private static final float LineSize = 1.0f;
	/**
	 * Points sit at index times the gap between these lines, so eight lines give seven gaps, and a
	 * ninth point starts beyond the right edge of the curve bitmap until a shift brings it in.
	 */
	private int lineNumber = 8; //直线的数量;
	/**
	 * The number of temperature labels and dashed rows; the curve maps the span of tempRange-1
	 * degrees below currentMaxTemp onto the plot height.
	 */
	private int tempRange = 5; //显示温度范围的直线的数量;
	private int humidityRange = 5;
	private static final int maxHumidity = 100; //湿度的最大值
	private static final int minHumidity = 20; //湿度的最小值
	private static final double Limit_MaxTemp = 38; //限定的体温的最大值
	private static final double MaxTemp = 42; //体温的最大值
	private static final double MinTemp = 34; //体温的最小值
	private int bitmapPadding = 0; //bitmap背景画布比图形要画的大多少
	private float paddingLeft;
	private float paddingRight;
	private float paddingTop;
	private float paddingBottom;
	private float dotFore;// 圆点大小
	private float dotBack;// 圆点背景的大小
	/**
	 * The top of the temperature axis. The labels and the curve both read it, so the axis always
	 * runs from currentMaxTemp down to currentMaxTemp-4.
	 */
	private double currentMaxTemp = 42; //当前的最大体温-作为算出刻度的基准
	private String tempUnitStr = "℃";
	private String humidityUnitStr = "RH";
	private int tempValueWidth = 0;  //温度数字的宽度
	private int tempValueHeight = 0;
	private int humidityValueWidth = 0;  //湿度数字的宽度
	private int humidityValueHeight = 0;
	private int tempUnitBracketWidth = 0;  //温度单位带括号的宽度
	private int tempUnitBracketHeight = 0;
	private int humidityUnitBracketWidth = 0;  //湿度单位带括号的宽度
	private int humidityUnitBracketHeight = 0;
	private int arrowWidth = 0;
	private int arrowHeight = 0;
	/**
	 * Both lists hold the same sample objects and are always added to and trimmed together, so
	 * they keep equal length and the same index is the same sample.
	 */
	List<SamplingData> tempList = new ArrayList<SamplingData>();
	List<SamplingData> humidityList = new ArrayList<SamplingData>();
	boolean isMove = false;
	float moveValue = 0;
	/**
	 * Counts the frames of the current shift; it is turned into a pixel offset in drawLine and
	 * reset in onDraw once a shift completes.
	 */
	public int countDraw = 0;
	public boolean moveAnima = false;

	public CurveGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Kept in fields so the drawing code can lay out against the measured size.
		mWidth = getDefaultSize(getMinimumWidth(), widthMeasureSpec);
		mHeight = getDefaultSize(getMinimumHeight(), heightMeasureSpec);
	}

	private void init() {
		// Every size below is converted to pixels here once, so the paints and paddings hold pixel
		// values from now on.
		dotFore = dip2px(2);
		dotBack = dip2px(3);
		paddingLeft = dip2px(40);
		paddingRight = dip2px(40);
		paddingTop = dip2px(40);
		paddingBottom = dip2px(20);			
		bitmapPadding = dip2px(6);
		tempPaint = new Paint();
		tempPaint.setStrokeWidth(dotFore);
		tempPaint.setColor(tempColor);
		tempPaint.setAntiAlias(true);
		tempPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		dotBackPaint = new Paint();
		dotBackPaint.setStrokeWidth(dotBack);
		dotBackPaint.setColor(dotBackColor);
		dotBackPaint.setAntiAlias(true);
		dotBackPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		humidityPaint = new Paint();
		humidityPaint.setStrokeWidth(dotFore);
		humidityPaint.setColor(humidityColor);
		humidityPaint.setAntiAlias(true);
		humidityPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		linePaint = new Paint();
		linePaint.setStrokeWidth(dip2px(1));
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
		arrowPaint.setStrokeWidth(sp2px(3));
		arrowPaint.setAntiAlias(true);
		arrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		tempArrow = BitmapFactory.decodeResource(getResources(),R.drawable.temp_arrow);
		humidityArrow = BitmapFactory.decodeResource(getResources(),R.drawable.humidity_arrow);
		// This has to come after the text paints are set up, because it measures text with their
		// sizes.
		calcNumberValueSize();
	}
	public void setPaddingBottom(float paddingBottom){
		// Takes a dp value; onDraw keeps redrawing, so the new padding shows on the next frame.
		this.paddingBottom = dip2px(paddingBottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The grid goes down first so the curves cover it, and the labels come last.
		drawBackLine(canvas); // 背景格子线
		drawLine(canvas); // 圆点线
		// With nine points, countDraw rises by one per frame and drawLine turns it into an offset
		// of countDraw/6 of a gap. On the seventh frame drawLine sees a full gap and sets
		// moveAnima, and this block resets countDraw and removes the oldest point from both lists,
		// leaving eight.
		if(tempList.size() > 8){
			isMove = true;
			if(!moveAnima){
				countDraw++;
			}else{
				countDraw = 0;
			}
			if (moveAnima) {
				tempList.remove(0);
				humidityList.remove(0);
				moveAnima = false;
			}
		}
		drawHumidityTxt(canvas);
		drawHumidityRangeTxt(canvas);

		drawTempTxt(canvas);
		drawTempRangeTxt(canvas);
		// Invalidating from inside onDraw schedules the next draw at once, so the view redraws
		// continuously; the scrolling depends on this.
		invalidate();
	}
	//计算应该在画布上出现的数字的宽度和高度
	private void calcNumberValueSize() {
		// These sample strings fix the label box sizes that the grid and label layout reserve on
		// each row.
		String temp = "40";
		String humidity = "40%";
		Rect rect = new Rect();
		txtTempPaint.getTextBounds(temp, 0, temp.length(), rect);
		this.tempValueWidth = Math.abs(rect.right - rect.left);
		this.tempValueHeight = Math.abs(rect.bottom - rect.top);
		
		txtHumidityPaint.getTextBounds(humidity, 0, humidity.length(), rect);
		this.humidityValueWidth = Math.abs(rect.right - rect.left);
		this.humidityValueHeight = Math.abs(rect.bottom - rect.top);
		
		String bracketUnitTemp = "(" + tempUnitStr + ")";
		txtTempPaint.getTextBounds(bracketUnitTemp, 0, bracketUnitTemp.length(), rect);
		this.tempUnitBracketWidth = Math.abs(rect.right - rect.left);
		this.tempUnitBracketHeight = Math.abs(rect.bottom - rect.top);
		
		String bracketUnintHumidity = "("+humidityUnitStr+")";
		txtHumidityPaint.getTextBounds(bracketUnintHumidity, 0, bracketUnintHumidity.length(), rect);
		this.humidityUnitBracketWidth = Math.abs(rect.right - rect.left);
		this.humidityUnitBracketHeight = Math.abs(rect.bottom - rect.top);
		
		String arrowStr = "▲";
		arrowPaint.getTextBounds(arrowStr, 0, arrowStr.length(), rect);
		this.arrowWidth = Math.abs(rect.right - rect.left);
		this.arrowHeight = Math.abs(rect.bottom - rect.top);
	}

	/**
	 * 
	 * @param canvas
	 *            张布
	 * @param paint
	 *            画笔
	 * @param mWidth
	 *            画布宽度
	 * @param y
	 *            虚线的纵坐标
	 */
	public void drawDottedLine(Canvas canvas, Paint paint, float mWidth,
			double y) {
		Path path = new Path();
		path.moveTo(paddingLeft, (float) y);
		path.lineTo(mWidth - paddingLeft, (float) y);
		// Dashes of 4px on and 4px off with a phase of 4; the effect stays set on the paint after
		// this returns.
		PathEffect effects = new DashPathEffect(new float[] { 4, 4, 4, 4 }, 4);
		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);
	}

	// 画格子线
	private void drawBackLine(Canvas canvas) {
		float lineTotalWidth = mWidth - (paddingLeft+paddingRight); //直线的总宽度
		float itemLineWidth = lineTotalWidth / (lineNumber-1); //每条直线间的间隔
		
		float tempValueX = (paddingLeft - tempValueWidth)/2;
		//画刻度线
		float totalHeight = mHeight - paddingTop - paddingBottom - tempValueHeight * tempRange;
		float itemHeight = totalHeight / (tempRange - 1);
		// 水平虚线
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(dip2px(0.8F));
		for (int i = 0; i < tempRange; i++) {
			// The label baseline from drawTempRangeTxt, raised by about half the height of the
			// bracketed unit text so the line runs through the middle of the numbers.
			drawDottedLine(canvas, linePaint, mWidth, paddingTop + tempValueHeight + tempValueHeight * i + i * itemHeight - (tempUnitBracketHeight-dip2px(1))/2);
		}
	
		linePaint.setStrokeWidth(dip2px(1));
		canvas.drawLine(paddingLeft, mHeight-paddingBottom, mWidth-paddingRight, mHeight-paddingBottom, linePaint); //底部的线
		// The first line takes the temperature colour and the last the humidity colour, both 2dp,
		// marking the two axes whose labels sit beside them.
		for (int i = 0; i < lineNumber; i++) {
			if(i == 0){
				linePaint.setColor(tempColor);
				linePaint.setStrokeWidth(dip2px(2));
			}else if(i == lineNumber-1){
				linePaint.setColor(humidityColor);
				linePaint.setStrokeWidth(dip2px(2));
			}else{
				linePaint.setColor(lineColor);
				linePaint.setStrokeWidth(dip2px(1));
			}
			canvas.drawLine(i*itemLineWidth+paddingLeft, paddingTop - dip2px(10), i*itemLineWidth+paddingLeft, mHeight-paddingBottom, linePaint); //每条直线
		}
		// Centred on the line, with its bottom one pixel into the top of the line at paddingTop
		// minus 10dp.
		canvas.drawBitmap(tempArrow, paddingLeft-tempArrow.getWidth()/2, paddingTop-dip2px(10)-tempArrow.getHeight()+1, null); //温度的箭头
		canvas.drawBitmap(humidityArrow, (lineNumber-1)*itemLineWidth+paddingLeft-humidityArrow.getWidth()/2, paddingTop-dip2px(10)-humidityArrow.getHeight()+1, null); //湿度的箭头
	}

	/*
	 * 画温度文字
	 */
	private void drawTempTxt(Canvas canvas) {
		float errorValue = 6F;
		String hintStr = "体温";
		Rect rect = new Rect();
		txtTempPaint.getTextBounds(hintStr, 0, hintStr.length(), rect);
		int w = Math.abs(rect.right - rect.left);
		int h = Math.abs(rect.bottom - rect.top);
		float x = (paddingLeft - w)/2;
		// Both strings are centred in the left padding column; the unit sits just above the plot
		// and the caption one unit height above it.
		float xBracket = (paddingLeft - tempUnitBracketWidth)/2;
		canvas.drawText(hintStr, x, paddingTop - dip2px(errorValue) - tempUnitBracketHeight, txtTempPaint);
		canvas.drawText("("+tempUnitStr+")", xBracket, paddingTop - dip2px(errorValue), txtTempPaint);
	}
	
	/*
	 * 画温度刻度的值
	 */
	private void drawTempRangeTxt(Canvas canvas){
		float x = (paddingLeft - tempValueWidth)/2;
		//画刻度线
		float totalHeight = mHeight - paddingTop - paddingBottom - tempValueHeight * tempRange;
		float itemHeight = totalHeight / (tempRange - 1);
		for(int i=0;i<tempRange;i++){
			// The labels count down one degree per row; with currentMaxTemp 39 they read 39, 38,
			// 37, 36, 35.
			canvas.drawText(String.format("%.0f", currentMaxTemp - i), x, paddingTop + tempValueHeight + tempValueHeight * i + i * itemHeight, txtTempPaint);
		
		}
	}
	
	/*
	 * 画湿度刻度的值
	 */
	protected void drawHumidityRangeTxt(Canvas canvas) {
		float x = mWidth-paddingRight + (paddingRight - humidityValueWidth)/2;
		//画刻度线
		float totalHeight = mHeight - paddingTop - paddingBottom - humidityValueHeight * humidityRange;
		float itemHeight = totalHeight / (humidityRange - 1);
		for(int i=0;i<humidityRange;i++){
			// The integer arithmetic 100 - i*80/4 gives 100, 80, 60, 40, 20.
			canvas.drawText(maxHumidity - i*(maxHumidity - minHumidity)/(humidityRange-1) + "%", x, paddingTop + tempValueHeight + humidityValueHeight * i + i * itemHeight, txtHumidityPaint);
		
		}		
	}

	private void drawLine(Canvas canvas) {
		float lineTotalWidth = mWidth - (paddingLeft+paddingRight); //直线的总宽度
		float itemLineWidth = lineTotalWidth / (lineNumber-1); //每条直线间的间隔
		//计算温度的所有刻度线的值
		float drawHeight = mHeight - paddingTop - paddingBottom; //应该在画布上显示的高度
		// tempScale is drawHeight/40, so TempScaleCount is always 40: tenths of a degree across
		// the four-degree span. The humidity count below is 40 as well.
		float tempScale = drawHeight/((tempRange-1) * 10);
		float TempScaleCount = drawHeight/tempScale;
		//计算湿度的所有刻度的值
		float humidityScale = drawHeight/((humidityRange-1) * 10);
		float humidityScaleCount = drawHeight/humidityScale;
		
		//计算每条直线从左到右移动的距离
		float tempmoveValue = countDraw * (itemLineWidth/6);
		// moveValue updates only while a shift is under a full gap, so on the frame that completes
		// a shift it keeps its last value of five sixths of a gap.
		if(!moveAnima && tempmoveValue < itemLineWidth){
			moveValue = tempmoveValue;
		}
		if(tempmoveValue >= itemLineWidth){
			isMove = false;
			moveAnima = true;
		}
		//生成一个bitmap
		Bitmap lineBitmap = Bitmap.createBitmap((int) lineTotalWidth + bitmapPadding, (int) drawHeight + bitmapPadding, Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(lineBitmap);
		//画湿度线
		drawHumidityLine(mCanvas, bitmapPadding, itemLineWidth, humidityScaleCount, drawHeight);
		//画温度线
		drawTempLine(mCanvas, bitmapPadding, itemLineWidth, TempScaleCount, drawHeight);
		// Shifted back by half the padding so the bitmap's x of bitmapPadding/2, where index 0
		// sits, lands on paddingLeft, the first vertical line.
		canvas.drawBitmap(lineBitmap, paddingLeft - bitmapPadding / 2, paddingTop-bitmapPadding/2, null);
	}
	
	
	/*
	 * 画温度的线
	 */
	private void drawTempLine(Canvas mCanvas, int bitmapPading, float itemLineWidth, float ScaleCount, float tempHeight) {
		for(int i=0;i<tempList.size();i++){
			double temp = tempList.get(i).getTemperature();
			// Clamped into [currentMaxTemp-4, 42]. With currentMaxTemp 39 and 37.5, cy =
			// (390-375)/40 = 0.375 of drawHeight below the top.
			if(temp > MaxTemp) temp = MaxTemp;
			else if(temp < currentMaxTemp-4) temp = currentMaxTemp-4;
			float cx = bitmapPading/2 + i*itemLineWidth - moveValue;
			double cy =((currentMaxTemp*10-temp*10)/ScaleCount)*tempHeight + bitmapPading/2;
			mCanvas.drawCircle(cx, (float) cy, dotBack, dotBackPaint);
			mCanvas.drawCircle(cx, (float) cy, dotFore, tempPaint);
			if(i>0){
				// The previous point is recomputed with the same clamp so the segment joins the
				// two drawn dots.
				SamplingData samplingData1 = tempList.get(i-1);
				double temp1 = samplingData1.getTemperature();
				if(temp1 > MaxTemp) temp1 = MaxTemp;
				else if(temp1 < currentMaxTemp-4) temp1 = currentMaxTemp-4;
				float startX = bitmapPading/2 + (i-1)*itemLineWidth - moveValue;
				double startY = ((currentMaxTemp*10-temp1*10)/ScaleCount)*tempHeight + bitmapPading/2;
				float stopX = bitmapPading/2 + i*itemLineWidth - moveValue;
				double stopY = ((currentMaxTemp*10-temp*10)/ScaleCount)*tempHeight + bitmapPading/2;
				mCanvas.drawLine(startX, (float) startY, stopX, (float) stopY, tempPaint);
			}
		}
		
	}
	/*
	 * 画湿度的线
	 */
	private void drawHumidityLine(Canvas mCanvas, int bitmapPading, float itemLineWidth, float scaleCount, float drawHeight) {
		for(int i=0;i<humidityList.size();i++){
			double humidityValue = humidityList.get(i).getHumidity();
			// Clamped to 20..100; (50 - h/2)/40 puts 100 at the top, 20 at the bottom and 60 at
			// 0.5 of the height.
			if(humidityValue < minHumidity) humidityValue = minHumidity;
			else if(humidityValue > maxHumidity) humidityValue = maxHumidity;
			float cx = bitmapPading/2 + i*itemLineWidth - moveValue;
			double cy =(50 - humidityValue/2)/scaleCount * drawHeight + bitmapPading/2;
			// The same paint draws the dashed segments below, so the dash effect left by the
			// previous point is cleared before drawing the dots.
			humidityPaint.setPathEffect(null);
			mCanvas.drawCircle(cx, (float) cy, dotBack, dotBackPaint);
			mCanvas.drawCircle(cx, (float) cy, dotFore, humidityPaint);
			if(i>0){
				SamplingData samplingData1 = humidityList.get(i-1);
				double humidityValue1 = samplingData1.getHumidity();
				if(humidityValue1 < minHumidity) humidityValue1 = minHumidity;
				else if(humidityValue1 > maxHumidity) humidityValue1 = maxHumidity;
				float startX = bitmapPading/2 + (i-1)*itemLineWidth - moveValue;
				double startY = ((50-humidityValue1/2)/scaleCount)*drawHeight + bitmapPading/2;
				float stopX = bitmapPading/2 + i*itemLineWidth - moveValue;
				double stopY = ((50-humidityValue/2)/scaleCount)*drawHeight + bitmapPading/2;
				
				//画虚线
				Path path = new Path();
				path.moveTo(startX, (float) startY);
				path.lineTo(stopX, (float) stopY);
				// Dashes of 8px on and 8px off.
				PathEffect effects = new DashPathEffect(new float[] { 8, 8, 8, 8 }, 4);
				humidityPaint.setPathEffect(effects);
				mCanvas.drawPath(path, humidityPaint);
			}
		}
	}

	/*
	 * 画湿度的文字
	 */
	private void drawHumidityTxt(Canvas canvas) {
		float errorValue = 6F;
		String hintStr = "湿度";
		Rect rect = new Rect();
		txtHumidityPaint.getTextBounds(hintStr, 0, hintStr.length(), rect);
		int w = Math.abs(rect.right - rect.left);
		int h = Math.abs(rect.bottom - rect.top);
		// Centred over the right axis column like the humidity labels.
		float x = mWidth-paddingLeft + (paddingRight - w)/2;
		float xBracket = mWidth-paddingLeft + (paddingRight - humidityUnitBracketWidth)/2;
		canvas.drawText(hintStr, x, paddingTop - dip2px(errorValue)-humidityUnitBracketHeight, txtHumidityPaint);
		canvas.drawText("("+humidityUnitStr+")", xBracket, paddingTop - dip2px(errorValue), txtHumidityPaint);
	}

	public int sp2px(float spValue) {
		final float fontScale = mContext.getResources().getDisplayMetrics().density;
		// Multiplies by the display density and rounds half up: 12 at density 2.75 gives 33.5,
		// truncated to 33.
		return (int) (spValue * fontScale + 0.5f);
	}

	public int dip2px(float dipValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * The maximum is taken before trimming, so it still counts the points about to be removed. The
	 * lists grow to nine; the tenth add makes ten, two are removed, and eight remain. onDraw drops
	 * one more each time a shift completes.
	 */
	public void addSamplingData(SamplingData samplingData) {
		tempList.add(samplingData);
		humidityList.add(samplingData);
		findCurrentMaxTemp();
		if (tempList.size() > 9) {
			tempList.remove(0);
			tempList.remove(0);
		}
		if (humidityList.size() > 9) {
			humidityList.remove(0);
			humidityList.remove(0);
		}
		invalidate();
	}

	/**
	 * Any maximum below 38 gives an axis top of 38, and one above 42 is held at 42. A maximum in
	 * (38, 42) gets one degree of headroom and is then truncated: 38.6 becomes 39, 41.5 becomes
	 * 42, and exactly 38 or 42 stays as it is.
	 */
	public void findCurrentMaxTemp() {
		// Starting at 0 means an empty list falls back to 38. Every stored entry is counted.
		double temp = 0;
		for (int i = 0; i < tempList.size(); i++) {
			if (tempList.get(i).getTemperature() > temp) {
				temp = tempList.get(i).getTemperature();
			}
		}
		if (temp > MaxTemp)
			temp = MaxTemp;
		else if (temp < MinTemp)
			temp = Limit_MaxTemp;
		else if (temp-4 < MinTemp)
			temp = Limit_MaxTemp;
		currentMaxTemp = temp;
		// After the clamps above, temp is always in [38, 42], so only values above 38 get the
		// headroom step.
		if(currentMaxTemp <= MaxTemp && currentMaxTemp > Limit_MaxTemp){
			if(currentMaxTemp < MaxTemp)
				currentMaxTemp += 1;
			currentMaxTemp = (int)currentMaxTemp;
		}
	}

}

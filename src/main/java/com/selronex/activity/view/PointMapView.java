/*
 * Draws a route map from latitude and longitude without a map SDK. setPoints and setPosition store
 * the data and call invalidate. onDraw projects everything onto a flat east/north plane in metres
 * around the mean coordinate and fits it into the padded drawing area with one pixel-per-metre
 * scale. It then draws the grid, the route line, numbered markers, the current position with a
 * heading triangle, a scale bar and an info line. Points at exactly 0,0 count as uncollected and
 * are skipped, and the scale from onDraw is handed to drawScaleBar so the bar matches the drawing.
 */
package com.selronex.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.selronex.entity.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路地图：按经纬度把线路的点位（按序号连线）和当前GPS位置画在平面上，
 * 视图自动缩放到能容下全部点位和当前位置，上方为北。不依赖地图SDK。
 */
public class PointMapView extends View {

	/** 每度纬度约多少米 */
	private static final double METERS_PER_DEGREE_LAT = 110574;
	/** 赤道上每度经度约多少米 */
	private static final double METERS_PER_DEGREE_LON = 111320;
	/** 最小显示范围（米），点位很集中时不至于放得过大 */
	private static final double MIN_SPAN = 60;
	/**
	 * Candidate scale-bar lengths in metres. drawScaleBar keeps the last step that fits, so the
	 * list must stay ascending for that to be the largest.
	 */
	private static final int[] SCALE_STEPS = { 1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000 };

	/**
	 * A copy of the last list given to setPoints, never null. Its order is the drawing order, and
	 * its size is the count shown in the info line.
	 */
	private List<Point> mPoints = new ArrayList<Point>();
	/**
	 * False when the last setPosition came with exactly 0,0. The marker is then hidden and left
	 * out of both the mean and the bounds.
	 */
	private boolean mHasPosition = false;
	/**
	 * Changes only the fill of the position dot and the info text; a position without a valid fix
	 * is still drawn.
	 */
	private boolean mGpsValid = false;
	private double mLatitude, mLongitude, mDirection;

	private Paint mGridPaint, mRoutePaint, mPointPaint, mFixedPointPaint, mPointStrokePaint;
	private Paint mLabelPaint, mPositionPaint, mPositionStrokePaint, mInfoPaint, mScalePaint;
	/**
	 * Screen density from the display metrics, used to turn every fixed dp size in the drawing
	 * into pixels.
	 */
	private float mDensity;

	public PointMapView(Context context) {
		super(context);
		init();
	}

	public PointMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mDensity = getResources().getDisplayMetrics().density;
		// The grid paint also fills the position dot when the fix is not valid, so changing it
		// changes that marker too.
		mGridPaint = newPaint(Color.rgb(0xDD, 0xDD, 0xD5), Paint.Style.STROKE, 1);
		mRoutePaint = newPaint(Color.rgb(0x1E, 0x88, 0xE5), Paint.Style.STROKE, 3 * mDensity);
		mRoutePaint.setStrokeJoin(Paint.Join.ROUND);
		mPointPaint = newPaint(Color.rgb(0x1E, 0x88, 0xE5), Paint.Style.FILL, 0);
		mFixedPointPaint = newPaint(Color.rgb(0xFB, 0x8C, 0x00), Paint.Style.FILL, 0);
		mPointStrokePaint = newPaint(Color.WHITE, Paint.Style.STROKE, 2 * mDensity);
		mLabelPaint = newPaint(Color.rgb(0x21, 0x21, 0x21), Paint.Style.FILL, 0);
		mLabelPaint.setTextSize(sp(12));
		mPositionPaint = newPaint(Color.rgb(0xF9, 0xA8, 0x25), Paint.Style.FILL, 0);
		mPositionStrokePaint = newPaint(Color.rgb(0x42, 0x42, 0x42), Paint.Style.STROKE, 2 * mDensity);
		mInfoPaint = newPaint(Color.rgb(0x42, 0x42, 0x42), Paint.Style.FILL, 0);
		mInfoPaint.setTextSize(sp(14));
		mScalePaint = newPaint(Color.rgb(0x42, 0x42, 0x42), Paint.Style.STROKE, 2 * mDensity);
		mScalePaint.setTextSize(sp(12));
	}

	private Paint newPaint(int color, Paint.Style style, float strokeWidth) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(style);
		paint.setStrokeWidth(strokeWidth);
		return paint;
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	/** 设置线路点位（按列表顺序连线） */
	public void setPoints(List<Point> points) {
		// Copies the list, so later changes by the caller do not reach the map until setPoints is
		// called again; null gives an empty map.
		mPoints = points == null ? new ArrayList<Point>() : new ArrayList<Point>(points);
		invalidate();
	}

	/** 设置当前GPS位置，direction为航向角（度，正北为0，顺时针） */
	public void setPosition(double latitude, double longitude, double direction, boolean gpsValid) {
		mLatitude = latitude;
		mLongitude = longitude;
		mDirection = direction;
		mGpsValid = gpsValid;
		// Exactly 0,0 means no fix, the same test that hasCoordinate applies to points.
		mHasPosition = !(latitude == 0 && longitude == 0);
		invalidate();
	}

	public int getPointCount() {
		return mPoints.size();
	}

	/** 有坐标的点位（未采集坐标的模板点为0,0，不画） */
	private static boolean hasCoordinate(double latitude, double longitude) {
		return !(latitude == 0 && longitude == 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		canvas.drawColor(Color.rgb(0xF5, 0xF5, 0xF0));
		// Grid lines every 48 dp from the top-left corner, independent of the map scale, so their
		// spacing has no distance meaning.
		float gridStep = 48 * mDensity;
		for (float x = gridStep; x < width; x += gridStep) {
			canvas.drawLine(x, 0, x, height, mGridPaint);
		}
		for (float y = gridStep; y < height; y += gridStep) {
			canvas.drawLine(0, y, width, y, mGridPaint);
		}

		List<Point> located = new ArrayList<Point>();
		for (Point p : mPoints) {
			// Null entries and 0,0 points are dropped only here, while mPoints keeps them. The
			// info count can therefore exceed the number of markers drawn.
			if (p != null && hasCoordinate(p.Latitude, p.Longitude)) {
				located.add(p);
			}
		}
		// 点位画在此区域内：上留信息行，右留名称，下留比例尺
		float left = getPaddingLeft() + 32 * mDensity;
		float top = getPaddingTop() + 56 * mDensity;
		float right = width - getPaddingRight() - 96 * mDensity;
		float bottom = height - getPaddingBottom() - 56 * mDensity;

		// With nothing to place there is no centre or scale, so only the hint and the info line
		// are drawn. This also keeps count above zero for the division below.
		if (located.isEmpty() && !mHasPosition) {
			drawCenteredText(canvas, "暂无点位坐标，等待GPS定位…", (left + right) / 2, (top + bottom) / 2);
			drawInfo(canvas);
			return;
		}

		// 以所有坐标的平均位置为原点，换算成米（东为x，北为y）
		double sumLat = 0, sumLon = 0;
		int count = 0;
		for (Point p : located) {
			sumLat += p.Latitude;
			sumLon += p.Longitude;
			count++;
		}
		if (mHasPosition) {
			sumLat += mLatitude;
			sumLon += mLongitude;
			count++;
		}
		// count is at least 1 here, because the early return covers the case with no located
		// points and no position.
		double lat0 = sumLat / count;
		double lon0 = sumLon / count;
		// A degree of longitude shrinks with the cosine of latitude. For example, at lat0 = 30 it
		// is about 111320 × 0.866 ≈ 96406 m, while a degree of latitude stays 110574 m.
		double lonFactor = METERS_PER_DEGREE_LON * Math.cos(Math.toRadians(lat0));

		// The bounds start at the opposite extremes, so the first coordinate sets them. They end
		// up covering every located point and the position, if there is one.
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		double[][] xy = new double[located.size()][2];
		for (int i = 0; i < located.size(); i++) {
			xy[i][0] = (located.get(i).Longitude - lon0) * lonFactor;
			xy[i][1] = (located.get(i).Latitude - lat0) * METERS_PER_DEGREE_LAT;
			minX = Math.min(minX, xy[i][0]);
			maxX = Math.max(maxX, xy[i][0]);
			minY = Math.min(minY, xy[i][1]);
			maxY = Math.max(maxY, xy[i][1]);
		}
		double posX = 0, posY = 0;
		if (mHasPosition) {
			posX = (mLongitude - lon0) * lonFactor;
			posY = (mLatitude - lat0) * METERS_PER_DEGREE_LAT;
			minX = Math.min(minX, posX);
			maxX = Math.max(maxX, posX);
			minY = Math.min(minY, posY);
			maxY = Math.max(maxY, posY);
		}
		// MIN_SPAN keeps a lone point, or points a few metres apart, from producing an infinite or
		// huge scale. For example, a single point gives a span of 0, which is raised to 60 m.
		double spanX = Math.max(maxX - minX, MIN_SPAN);
		double spanY = Math.max(maxY - minY, MIN_SPAN);
		// Kept at one pixel or more, so a view smaller than its margins does not give a zero or
		// negative scale.
		float areaWidth = Math.max(right - left, 1);
		float areaHeight = Math.max(bottom - top, 1);
		// 两个方向用同一比例（像素/米），保持形状
		double scale = Math.min(areaWidth / spanX, areaHeight / spanY);
		// The smaller ratio wins so the longer side fits. For example, a 400 × 300 px area with
		// spans of 200 × 60 m gives min(2, 5) = 2 px per metre. Centring on the midpoint of the
		// bounds places the drawing in the middle of the area.
		double centerX = (minX + maxX) / 2;
		double centerY = (minY + maxY) / 2;
		float screenCenterX = (left + right) / 2;
		float screenCenterY = (top + bottom) / 2;

		float[][] screen = new float[located.size()][2];
		for (int i = 0; i < located.size(); i++) {
			screen[i][0] = (float) (screenCenterX + (xy[i][0] - centerX) * scale);
			// Screen y grows downwards, so the northward offset is subtracted to keep north at the
			// top.
			screen[i][1] = (float) (screenCenterY - (xy[i][1] - centerY) * scale);
		}

		// 按顺序连线
		if (screen.length > 1) {
			Path route = new Path();
			route.moveTo(screen[0][0], screen[0][1]);
			for (int i = 1; i < screen.length; i++) {
				route.lineTo(screen[i][0], screen[i][1]);
			}
			canvas.drawPath(route, mRoutePaint);
		}
		// 点位及其序号、名称；上车准备和起步（前两个点）用橙色
		float radius = 6 * mDensity;
		for (int i = 0; i < screen.length; i++) {
			Point p = located.get(i);
			// indexOf searches the full list, so the orange colour follows a point's place in
			// mPoints, not among the located points. It matches with Point.equals and takes the
			// first match.
			boolean fixed = mPoints.indexOf(p) < 2;
			canvas.drawCircle(screen[i][0], screen[i][1], radius, fixed ? mFixedPointPaint : mPointPaint);
			canvas.drawCircle(screen[i][0], screen[i][1], radius, mPointStrokePaint);
			String label = p.Index + "、" + (p.Name == null ? "" : p.Name);
			// The label starts radius plus 3 dp to the right of the marker and is lowered by a
			// third of the text size, so it sits roughly level with the circle.
			canvas.drawText(label, screen[i][0] + radius + 3 * mDensity, screen[i][1] + mLabelPaint.getTextSize() / 3, mLabelPaint);
		}

		// 当前位置：圆点加指向航向的三角
		if (mHasPosition) {
			float px = (float) (screenCenterX + (posX - centerX) * scale);
			float py = (float) (screenCenterY - (posY - centerY) * scale);
			float positionRadius = 8 * mDensity;
			canvas.save();
			// The triangle is built pointing up (north). Rotating the canvas about the dot by the
			// heading turns it clockwise to that direction, and save/restore keep the rotation
			// away from the dot and from later drawing.
			canvas.rotate((float) mDirection, px, py);
			Path arrow = new Path();
			arrow.moveTo(px, py - positionRadius - 14 * mDensity);
			arrow.lineTo(px - 7 * mDensity, py - positionRadius + 2 * mDensity);
			arrow.lineTo(px + 7 * mDensity, py - positionRadius + 2 * mDensity);
			arrow.close();
			// A FILL-style copy of the stroke paint, so the outline paint itself stays a stroke.
			Paint arrowPaint = new Paint(mPositionStrokePaint);
			arrowPaint.setStyle(Paint.Style.FILL);
			canvas.drawPath(arrow, arrowPaint);
			canvas.restore();
			// The dot is drawn after restore, so it is unrotated and covers the base of the
			// triangle.
			canvas.drawCircle(px, py, positionRadius, mGpsValid ? mPositionPaint : mGridPaint);
			canvas.drawCircle(px, py, positionRadius, mPositionStrokePaint);
		}

		drawScaleBar(canvas, scale, getPaddingLeft() + 16 * mDensity, height - getPaddingBottom() - 20 * mDensity);
		drawInfo(canvas);
	}

	/** 比例尺：取约四分之一宽度内最大的整数距离 */
	private void drawScaleBar(Canvas canvas, double scale, float left, float y) {
		// A quarter of the view width converted to metres. For example, a width of 1080 px at 2
		// px/m gives 135 m, so the loop settles on 100 m and the bar is 200 px long.
		double maxMeters = (getWidth() / 4f) / scale;
		// Starts at the smallest step, so a very zoomed-in map still shows a 1 m bar even when it
		// is longer than a quarter of the width.
		int meters = SCALE_STEPS[0];
		for (int step : SCALE_STEPS) {
			if (step <= maxMeters) {
				meters = step;
			}
		}
		float length = (float) (meters * scale);
		canvas.drawLine(left, y, left + length, y, mScalePaint);
		canvas.drawLine(left, y - 4 * mDensity, left, y, mScalePaint);
		canvas.drawLine(left + length, y - 4 * mDensity, left + length, y, mScalePaint);
		// Integer division shows values of 1000 and up in whole kilometres. Every step from 1000
		// upward is a multiple of 1000, so nothing is lost.
		String text = meters >= 1000 ? (meters / 1000) + "公里" : meters + "米";
		Paint textPaint = new Paint(mInfoPaint);
		textPaint.setTextSize(mScalePaint.getTextSize());
		canvas.drawText(text, left + length + 6 * mDensity, y + 4 * mDensity, textPaint);
	}

	/**
	 * Shows the point count from mPoints (uncollected points included) and the fix state, with a
	 * north label at the top right. Both paths in onDraw call this last, so the text sits over the
	 * map.
	 */
	private void drawInfo(Canvas canvas) {
		float x = getPaddingLeft() + 12 * mDensity;
		float y = getPaddingTop() + 24 * mDensity;
		String gps = !mHasPosition ? "无定位" : (mGpsValid ? "GPS有效" : "GPS无效");
		canvas.drawText("点位：" + mPoints.size() + "个    " + gps, x, y, mInfoPaint);
		Paint north = new Paint(mInfoPaint);
		north.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText("↑北", getWidth() - getPaddingRight() - 12 * mDensity, y, north);
	}

	private void drawCenteredText(Canvas canvas, String text, float x, float y) {
		Paint paint = new Paint(mInfoPaint);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.rgb(0x9E, 0x9E, 0x9E));
		canvas.drawText(text, x, y, paint);
	}
}

// Stand-in for the chart library's chart view (org.achartengine.GraphicalView), as a line chart:
// onDraw fills the view with the renderer's margins colour and the plot area (inside the
// margins) with its background colour when applied, draws the axes, the Y labels and the axis
// titles, then each series as lines between its points scaled into the plot area (x from the
// data's range, y from the renderer's Y axis range, else the data's), in the series renderer's
// colour, with a dot at each point for PointStyle.CIRCLE and the value beside it when asked.
// Hooks for tests: getDataset(), getRenderer().
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * AChartEngine's GraphicalView is built from an AbstractChart; this stub takes the dataset and
	 * renderer directly, as ChartFactory passes them.
	 */
	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int[] m = renderer.getMargins();
		float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
		if (right <= left || bottom <= top) {
			return;
		}
		canvas.drawColor(renderer.getMarginsColor());
		paint.setStyle(Paint.Style.FILL);
		if (renderer.isApplyBackgroundColor()) {
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}
		// 数据范围
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				minX = Math.min(minX, series.getX(i));
				maxX = Math.max(maxX, series.getX(i));
				minY = Math.min(minY, series.getY(i));
				maxY = Math.max(maxY, series.getY(i));
			}
		}
		if (!Double.isNaN(renderer.getYAxisMin())) {
			minY = renderer.getYAxisMin();
		}
		if (!Double.isNaN(renderer.getYAxisMax())) {
			maxY = renderer.getYAxisMax();
		}
		// 坐标轴、Y轴刻度与标题
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		paint.setColor(renderer.getLabelsColor());
		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setTextAlign(Paint.Align.RIGHT);
		// Only the Y axis is labelled here; AChartEngine also draws X axis labels.
		int labels = renderer.getYLabels();
		if (maxY > minY && labels > 0) {
			for (int i = 0; i <= labels; i++) {
				double value = minY + (maxY - minY) * i / labels;
				canvas.drawText(String.valueOf(Math.round(value)), left - 4, (float) (bottom - (bottom - top) * i / labels), paint);
			}
		}
		paint.setTextSize(renderer.getAxisTitleTextSize());
		paint.setTextAlign(Paint.Align.CENTER);
		// Both titles are drawn level, the Y title centred above the plot; AChartEngine draws the
		// Y title turned upright beside the Y axis.
		canvas.drawText(renderer.getXTitle(), (left + right) / 2, getHeight() - 4, paint);
		canvas.drawText(renderer.getYTitle(), (left + right) / 2, top - 4, paint);
		// 折线
		double spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > minY ? maxY - minY : 1;
		for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			SimpleSeriesRenderer sr = renderer.getSeriesRendererAt(s);
			paint.setColor(sr.getColor());
			paint.setTextSize(sr.getChartValuesTextSize());
			boolean dots = sr instanceof XYSeriesRenderer && ((XYSeriesRenderer) sr).getPointStyle() == PointStyle.CIRCLE;
			if (dots) {
				paint.setStyle(((XYSeriesRenderer) sr).isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			}
			float px = 0, py = 0;
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = (float) (left + (series.getX(i) - minX) / spanX * (right - left));
				float y = (float) (bottom - (series.getY(i) - minY) / spanY * (bottom - top));
				if (i > 0) {
					canvas.drawLine(px, py, x, y, paint);
				}
				if (dots) {
					canvas.drawCircle(x, y, renderer.getPointSize(), paint);
				}
				if (sr.isDisplayChartValues()) {
					canvas.drawText(String.valueOf(series.getY(i)), x, y - renderer.getPointSize() - 2, paint);
				}
				px = x;
				py = y;
			}
		}
	}
}

// Stand-in for the chart library's XYSeriesRenderer: a series renderer with a point mark.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	/**
	 * Null until set; AChartEngine starts with PointStyle.POINT.
	 */
	private PointStyle pointStyle;
	private boolean fillPoints;

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setFillPoints(boolean fill) {
		fillPoints = fill;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}
}

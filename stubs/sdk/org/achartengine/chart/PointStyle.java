// Stand-in for the chart library's PointStyle: how a series marks its points.
package org.achartengine.chart;

/**
 * Only CIRCLE here; AChartEngine also has X, SQUARE, TRIANGLE, DIAMOND and POINT.
 */
public enum PointStyle {
	CIRCLE
}

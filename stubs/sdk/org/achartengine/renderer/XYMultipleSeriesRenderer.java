// Stand-in for the chart library's XYMultipleSeriesRenderer: holds the chart settings the app
// sets (axes, labels, titles, margins, colours, the series renderers). GraphicalView draws with
// the colours, margins, axis range, labels and titles; legend, grid, zoom and pan settings are
// only held, as the stand-in draws no legend or grid and takes no touch input.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
	private boolean showGridX;
	private int legendHeight;
	private float legendTextSize;
	private float axisTitleTextSize = 12;
	private float labelsTextSize = 10;
	private int labelsColor = Color.LTGRAY;
	private int axesColor = Color.LTGRAY;
	private float pointSize = 3;
	private double yAxisMin = Double.NaN;
	private double yAxisMax = Double.NaN;
	private int yLabels = 5;
	private int[] margins = { 20, 30, 10, 20 };
	private int marginsColor = Color.TRANSPARENT;
	private String xTitle = "";
	private String yTitle = "";
	private boolean applyBackgroundColor;
	private int backgroundColor = Color.TRANSPARENT;
	private boolean zoomButtonsVisible;
	private boolean panXEnabled = true;
	private boolean panYEnabled = true;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	public void setShowGridX(boolean showGridX) {
		this.showGridX = showGridX;
	}

	public void setLegendHeight(int legendHeight) {
		this.legendHeight = legendHeight;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}

	public float getAxisTitleTextSize() {
		return axisTitleTextSize;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	/** NaN until set: the chart then takes the lowest value of the data. */
	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	/** NaN until set: the chart then takes the highest value of the data. */
	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public int getYLabels() {
		return yLabels;
	}

	/** Top, left, bottom, right, in pixels. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int[] getMargins() {
		return margins;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public String getXTitle() {
		return xTitle;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public String getYTitle() {
		return yTitle;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setZoomButtonsVisible(boolean visible) {
		zoomButtonsVisible = visible;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		panXEnabled = enabledX;
		panYEnabled = enabledY;
	}
}

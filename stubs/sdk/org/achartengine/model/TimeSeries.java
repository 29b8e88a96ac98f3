// Stand-in for the chart library's TimeSeries: a list of (x, y) points in the order added.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class TimeSeries {
	private final List<double[]> points = new ArrayList<double[]>();

	/** The title only names the series in a legend, and the stand-in chart draws none. */
	public TimeSeries(String title) {
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}

// Stand-in for the host platform, written for this project.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

/**
 * A pie chart with its series.
 */
public class PieChart extends Control {
    private final List<PieSeries> series = new ArrayList<>();

    public void clearData() {
        series.clear();
    }

    public PieSeries createPieSeries(String name) {
        PieSeries pieSeries = new PieSeries(name);
        series.add(pieSeries);
        return pieSeries;
    }

    public List<PieSeries> getSeries() {
        return series;
    }
}

/*
 * Stand-in for MPAndroidChart (a chart renderer no registry serves): a plain holder of the
 * settings and entries the app gives it; it draws nothing.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private float granularity;
    private float axisMinimum;
    private float axisMaximum;

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }
}

/*
 * Stand-in for MPAndroidChart (a chart renderer no registry serves): a plain holder of the
 * settings and entries the app gives it; it draws nothing.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {

    public enum Mode { LINEAR }

    private final List<Entry> entries;
    private final String label;
    private Mode mode;
    private float lineWidth;
    private int highLightColor;
    private int color;
    private boolean drawCircles = true;
    private boolean drawValues = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public int getEntryCount() {
        return entries.size();
    }

    void addEntry(Entry entry) {
        entries.add(entry);
    }
}

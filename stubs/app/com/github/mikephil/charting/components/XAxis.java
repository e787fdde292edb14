/*
 * Stand-in for MPAndroidChart (a chart renderer no registry serves): a plain holder of the
 * settings and entries the app gives it; it draws nothing.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    private XAxisPosition position;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}

/*
 * Stand-in for MPAndroidChart (a chart renderer no registry serves): a plain holder of the
 * settings and entries the app gives it; it draws nothing.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean enabled = true;
    protected int textColor;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}

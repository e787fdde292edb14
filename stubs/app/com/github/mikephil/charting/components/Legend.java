/*
 * Stand-in for MPAndroidChart (a chart renderer no registry serves): a plain holder of the
 * settings and entries the app gives it; it draws nothing.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}

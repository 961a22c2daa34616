package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's y axis (no registry here serves the library): the axis settings of
 * AxisBase.
 */
public class YAxis extends AxisBase {
}

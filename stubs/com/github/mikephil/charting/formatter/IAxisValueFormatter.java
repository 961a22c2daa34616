package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Stand-in for MPAndroidChart's axis label formatter contract (no registry here serves the
 * library).
 */
public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}

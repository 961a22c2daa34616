package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's Highlight (no registry here serves the library). The stand-in
 * chart highlights nothing, so this is only the type of IMarker.refreshContent's parameter.
 */
public class Highlight {
}

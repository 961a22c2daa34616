package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart's marker contract (no registry here serves the library): the one
 * member the app uses.
 */
public interface IMarker {

    /** Updates the marker's content for the highlighted entry. */
    void refreshContent(Entry e, Highlight highlight);
}

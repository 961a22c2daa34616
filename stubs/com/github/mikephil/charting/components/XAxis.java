package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's x axis (no registry here serves the library): keeps its position.
 */
public class XAxis extends AxisBase {

    /** Only the position the app uses. */
    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * Null until set; MPAndroidChart defaults to TOP.
     */
    private XAxisPosition position;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}

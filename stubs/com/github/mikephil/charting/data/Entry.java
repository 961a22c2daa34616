package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's Entry (no registry here serves the library): a point with an
 * optional data object.
 */
public class Entry {

    /**
     * Fixed here; MPAndroidChart's Entry has setX and setY.
     */
    private final float x;
    private final float y;
    private Object data;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

/*
 * Has no text, unlike MPAndroidChart's.
 */
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's chart description (no registry here serves the library): keeps
 * whether it is enabled.
 */
public class Description {

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

package com.github.mikephil.charting.components;

/**
 * Stands in for MPAndroidChart (not served): a chart part (axis, description, legend) that can be
 * switched off and styled. The values are only stored.
 */
public class ComponentBase {
    public boolean enabled = true;
    /**
     * Zero here, whereas the library starts with a nonzero text size and offset.
     */
    public float textSize;
    public int textColor;
    public float yOffset;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setYOffset(float offset) {
        this.yOffset = offset;
    }
}

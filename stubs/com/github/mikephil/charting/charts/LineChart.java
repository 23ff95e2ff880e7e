package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

/**
 * Stands in for MPAndroidChart's line chart (not served): it holds the data, axes and settings it
 * is given and draws no lines; without data it shows the no-data text.
 */
public class LineChart extends View {
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    /**
     * Empty here, whereas the library's default no-data text is a non-empty message, so with no
     * text set this stub draws nothing visible.
     */
    private String noDataText = "";
    public boolean drawGridBackground = true;
    public boolean touchEnabled = true;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.textPaint.setColor(Color.GRAY);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
    }

    public ComponentBase getDescription() {
        return this.description;
    }

    public ComponentBase getLegend() {
        return this.legend;
    }

    public XAxis getXAxis() {
        return this.xAxis;
    }

    public YAxis getAxisLeft() {
        return this.axisLeft;
    }

    public YAxis getAxisRight() {
        return this.axisRight;
    }

    public void setDrawGridBackground(boolean draw) {
        this.drawGridBackground = draw;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return this.data;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.data == null) {
            canvas.drawText(this.noDataText, this.getWidth() / 2f, this.getHeight() / 2f, this.textPaint);
        }
    }
}

/*
 * Picks one of two labels by size: whole bytes with no decimals below 1024, otherwise kB with one
 * decimal, always with US digits so the decimal point never becomes a comma.
 */
package dev.prilavo.openvpn3;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

/**
 * Labels the graph's right axis. The plotted values are byte counts per second after
 * GraphAdapter.scaleValue, so they stay below 3072: shown as bytes below 1024, else as kB.
 */
public class ChartValueFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        if (value < 1024) {
            return String.format(Locale.US, "%.0f B", value);
        }
        // For example 1536 gives 1.5 kB, while 1023.6 takes the first branch and rounds to 1024 B.
        return String.format(Locale.US, "%.1f kB", value / 1024);
    }
}

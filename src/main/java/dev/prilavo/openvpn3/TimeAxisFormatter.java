/*
 * Turns an x value into minutes and zero-padded seconds, dropping any fraction.
 */
package dev.prilavo.openvpn3;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

/**
 * Labels the graph's x axis. The graph holds one sample per second, so a sample index is shown
 * as minutes and seconds.
 */
public class TimeAxisFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        int seconds = (int) value;
        // For example 125.7 becomes 125 seconds, shown as 2:05.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}

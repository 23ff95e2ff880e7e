/*
 * Saves the checkbox state under a looked-up key with apply(), which writes to disk in the
 * background, then asks Main's graph adapter to redraw.
 */
package dev.prilavo.openvpn3;

import android.content.Context;
import android.widget.CompoundButton;

import unnamed.StringLookup;

/**
 * Keeps the log-scale checkbox's state in Main's own preferences, where onCreate reads it back,
 * and redraws the graph.
 */
public class LogScaleListener implements CompoundButton.OnCheckedChangeListener {
    public final Main main;

    public LogScaleListener(Main main) {
        this.main = main;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.main.getPreferences(Context.MODE_PRIVATE).edit().putBoolean(StringLookup.get(3077062645505851901L), isChecked).apply();
        // Redraws now, so the graph picks up the scale just chosen without waiting for new data.
        this.main.graphAdapter.notifyDataSetChanged();
    }
}

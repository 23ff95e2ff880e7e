/*
 * Renders JSONObject rows for a spinner with the one spinner_row layout for both the closed view
 * and the drop-down list. Both paths go through bind, which reuses a recycled row when one is
 * given and otherwise inflates a new one.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilavo.cumilla.R;

import org.json.JSONObject;

import java.util.List;

/**
 * Spinner adapter over JSON rows: each row shows the value under nameKey and, when infoKey is
 * given and the row has it, the value under infoKey below it.
 */
class JsonRowAdapter extends ArrayAdapter<JSONObject> {
    private final String nameKey;
    private final String infoKey;

    JsonRowAdapter(Context context, List<JSONObject> rows, String nameKey, String infoKey) {
        super(context, R.layout.spinner_row, rows);
        this.nameKey = nameKey;
        this.infoKey = infoKey;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.bind(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return this.bind(position, convertView, parent);
    }

    private View bind(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(this.getContext()).inflate(R.layout.spinner_row, parent, false);
        JSONObject item = this.getItem(position);
        ((TextView) row.findViewById(R.id.spinner_name)).setText(item.optString(this.nameKey));
        // With no infoKey, or a row lacking it, optString yields an empty string and the info line
        // is set to GONE so it takes no space. A recycled row is reset both ways because it may
        // have shown info before.
        String info = this.infoKey == null ? "" : item.optString(this.infoKey);
        TextView infoView = row.findViewById(R.id.spinner_info);
        infoView.setText(info);
        infoView.setVisibility(info.isEmpty() ? View.GONE : View.VISIBLE);
        return row;
    }
}

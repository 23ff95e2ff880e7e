/*
 * Passes JsonRowAdapter the same name and info keys that AddTweakSaveListener.buildRow writes, so
 * saved rows show their name and info.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * Custom-network (tweak) spinner rows: the tweak's name and info, under the keys the edit dialog
 * reads.
 */
public class CustomNetworkAdapter extends JsonRowAdapter {
    public CustomNetworkAdapter(Context context, ArrayList rows) {
        super(context, rows, StringLookup.get(3076975668123140605L), StringLookup.get(3076975646648304125L));
    }
}

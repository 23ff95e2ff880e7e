/*
 * Static helper that turns a colour resource id into an ARGB int through ContextCompat.
 */
package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

public final class ResourceColors {
    /**
     * Returns the colour resource in the context's theme. An unknown id throws
     * Resources.NotFoundException.
     */
    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}

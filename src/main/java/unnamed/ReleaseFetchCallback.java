/*
 * Compares the fetched versionCode with the installed package's versionCode and shows a long toast
 * naming the newer versionName only when the fetched code is strictly greater; an equal or lower
 * code, or a failed package lookup, shows nothing.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.prilavo.cumilla.R;

/** Tells the user when the fetched release is newer than the installed one. */
public class ReleaseFetchCallback implements ReleaseFetchTask.Listener {
    @Override
    public void onRelease(Context context, int versionCode, String versionName) {
        try {
            if (versionCode > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode) {
                Toast.makeText(context, context.getString(R.string.dialogs_release_newer, versionName), Toast.LENGTH_LONG).show();
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }
}

/*
 * On a click, reads the version name of the app's installed package and shows it in a simple
 * dialog titled with the app label, whose one OK button only closes it.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.prilavo.cumilla.R;

import dev.prilavo.openvpn3.Main;

/** Drawer "about": the app's name and installed version. */
public class AboutClickListener implements View.OnClickListener {
    public Main main;

    public AboutClickListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(View view) {
        String version;
        try {
            version = this.main.getPackageManager().getPackageInfo(this.main.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Needed only for the checked exception; the null is then passed on to the formatted
            // string as it is.
            version = null;
        }
        new AlertDialog.Builder(this.main)
                .setTitle(this.main.getApplicationInfo().loadLabel(this.main.getPackageManager()))
                .setMessage(this.main.getString(R.string.dialogs_about_version, version))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

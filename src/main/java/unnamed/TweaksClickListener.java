/*
 * A tap only requests the permission; Main's permission-result handling must check for the same
 * request code 99 for the import to go on.
 */
package unnamed;

import android.Manifest;
import android.view.View;

import androidx.core.app.ActivityCompat;

import dev.prilavo.openvpn3.Main;

/**
 * Drawer "tweaks": imports a server-list file. It asks for storage access with request 99, whose
 * result (granted at once when it already was) opens Main's file picker.
 */
public class TweaksClickListener implements View.OnClickListener {
    public Main main;

    public TweaksClickListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(View view) {
        ActivityCompat.requestPermissions(this.main, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 99);
    }
}

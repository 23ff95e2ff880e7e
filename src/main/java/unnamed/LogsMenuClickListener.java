/*
 * Opens an alert dialog titled with the logs string that shows VpnStatus's last clean log message
 * for Main; OK only closes it.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.prilavo.cumilla.R;

import de.blinkt.openvpn.core.VpnStatus;
import dev.prilavo.openvpn3.Main;

/** Menu "logs": shows the last log line of the VPN core. */
public class LogsMenuClickListener implements View.OnClickListener {
    public Main main;

    public LogsMenuClickListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(View view) {
        // The message is read once when the dialog opens and is not refreshed while it is showing.
        new AlertDialog.Builder(this.main)
                .setTitle(R.string.dialogs_logs)
                .setMessage(VpnStatus.getLastCleanLogMessage(this.main))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

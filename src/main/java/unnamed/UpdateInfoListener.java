/*
 * Handles the answer to a Play app-update query. When an update is available and may be installed
 * immediately, it starts that flow through Main's update manager, with Main as the activity that
 * receives the result.
 */
package unnamed;

import android.content.IntentSender;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import dev.prilavo.openvpn3.Main;

/** Starts an immediate Play update (request 130, as onResume resumes it) when one is available. */
public class UpdateInfoListener implements OnSuccessListener<AppUpdateInfo> {
    public Main main;

    public UpdateInfoListener(Main main) {
        this.main = main;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        // Both checks must hold, so an available update that allows only the flexible type is
        // ignored.
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                this.main.appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this.main, 130);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }
}

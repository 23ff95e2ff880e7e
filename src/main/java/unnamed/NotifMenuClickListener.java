/*
 * Builds an intent for the app-notification settings screen, passes this app's package name as the
 * extra that selects it, and starts it from the tapped view's context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/** Menu "notifications": opens the system notification settings of this app. */
public class NotifMenuClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }
}

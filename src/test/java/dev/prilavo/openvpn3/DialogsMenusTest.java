/*
 * Robolectric tests of Main's dialogs, drawer items and menus, the server-config switches,
 * permission handling, the Play update and review flows, and startup wiring such as the push
 * library and the crash handler. Network-backed paths run against a loopback HttpServer or Play's
 * fake managers, and the config listener is fed JSON directly. Waiting goes through until, which
 * idles the looper in rounds until a condition holds.
 */
package dev.prilavo.openvpn3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.android.gms.tasks.Task;
import com.google.android.material.card.MaterialCardView;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.onesignal.OneSignal;
import com.prilavo.cumilla.R;
import com.sun.net.httpserver.HttpServer;

import de.blinkt.openvpn.core.VpnStatus;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.CrashHandler;
import unnamed.DialogActions;
import unnamed.NoticeOkListener;
import unnamed.PrefsHelper;
import unnamed.ReleaseFetchCallback;
import unnamed.ReleaseFetchTask;
import unnamed.RemoteConfigTask;
import unnamed.ReviewFlowListener;
import unnamed.ServerConfigListener;
import unnamed.UpdateInfoListener;

@RunWith(RobolectricTestRunner.class)
public class DialogsMenusTest {
    static String key(long id) {
        return Seed.key(id);
    }

    /**
     * Assumes the view with that id is a TextView inside the dialog.
     */
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * At most 50 rounds of Seed.idle, each sleeping about 200 ms, so a condition gets roughly ten
     * seconds before the final assert fails the test.
     */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Seed.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Calls the Volley response handler directly with the given text, so no request is made.
     */
    static void config(Main main, String json) {
        new ServerConfigListener(main, Volley.newRequestQueue(main)).onResponse(json);
    }

    @Test
    public void updateButtonShowsLoadingUntilRequestFails() throws Exception {
        Main main = Seed.start().get();
        // The loading dialog opens at once; the test passes only if it later closes on its own
        // when the download reports failure.
        main.findViewById(R.id.b_update).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(key(3076977583678554621L), text(d, R.id.dialogs_title));
        until(() -> !d.isShowing());
    }

    @Test
    public void serverConfigUnlocksAndOverridesPayload() throws Exception {
        Main main = Seed.start().get();
        View custom = main.findViewById(R.id.custom_network_layout);
        assertEquals(View.GONE, custom.getVisibility());
        // unlockCustom reveals the custom-network layout, and overridePayload makes the next
        // connect store the given request and headers.
        config(main, "{\"unlockCustom\":true,\"overridePayload\":true,\"request\":\"REQ\",\"headers\":\"HDR\"}");
        assertEquals(View.VISIBLE, custom.getVisibility());
        main.connectVpn();
        PrefsHelper helper = new PrefsHelper(main);
        assertEquals("REQ", helper.getHttpRequest());
        assertEquals("HDR", helper.prefs.getString("headers", null));
        // Unparseable text leaves the earlier unlock in place rather than hiding the layout again.
        config(main, "not json");
        assertEquals(View.VISIBLE, custom.getVisibility());
    }

    @Test
    public void serverConfigModeOverridesTweakMode() throws Exception {
        Main main = Seed.start().get();
        // Worked case: with overrideMode on and mode 1 in the config, the stored tunnel mode comes
        // out as 3, whatever the tweak row holds.
        config(main, "{\"overrideMode\":true,\"mode\":1}");
        // The tweak list is replaced by one row, so the spinner's first entry is that row.
        main.customNetworkList.clear();
        main.customNetworkList.add(new JSONObject().put(key(3077050288884941309L), 1).put(key(3077050078431543805L), "tcp"));
        main.customNetworkAdapter.notifyDataSetChanged();
        main.customNetworksSpinner.setSelection(0);
        // The same preference CustomTweaksTest.start sets before its connect test.
        main.prefs.edit().putBoolean(key(3077065531723874813L), true).commit();
        main.user.setText("u");
        main.password.setText("p");
        // The device check that ends the click throws while the hidden strings are placeholders.
        assertThrows(NullPointerException.class, () -> main.onClick(main.connectButton));
        assertEquals(3, new PrefsHelper(main).getTunnelMode());
    }

    @Test
    public void warningDialogIsRedAndReconnects() throws Exception {
        Main main = Seed.start().get();
        main.user.setText("u");
        // With a user name set, sendDeviceRequest throws the same NullPointerException as the
        // connect paths.
        assertThrows(NullPointerException.class, main::sendDeviceRequest);
        main.user.setText("");
        main.showWarningDialog();
        Dialog d = ShadowDialog.getLatestDialog();
        // The warning variant colours its primary card red; clicking the card dismisses the dialog
        // and shows a toast.
        MaterialCardView card = d.findViewById(R.id.dialogs_primary_card);
        assertEquals(main.getColor(R.color.red), card.getCardBackgroundColor().getDefaultColor());
        assertEquals(key(3076976600131043837L), text(d, R.id.dialogs_message));
        card.performClick();
        assertFalse(d.isShowing());
        assertEquals(key(3077065398579888637L), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tweaksAsksPermissionThenPicksFile() throws Exception {
        Main main = Seed.start().get();
        main.findViewById(R.id.b_tweaks).performClick();
        // Clicking tweaks asks for permissions under request code 99 rather than opening the
        // picker directly.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(99, request.requestCode);
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        // A granted result opens the file picker. The denied call below reuses the same request
        // and still shows a toast, even though the shadow app holds the grant, so Main goes by the
        // result array.
        main.onRequestPermissionsResult(99, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof FilePickerDialog);
        main.onRequestPermissionsResult(99, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(key(3077064874593878525L), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerAndMenus() throws Exception {
        Main main = Seed.start().get();
        main.findViewById(R.id.b_about).performClick();
        // The about dialog formats the app's version name, 1.0 in this test setup, into its
        // message.
        assertEquals(main.getString(R.string.dialogs_about_version, "1.0"), text(ShadowDialog.getLatestDialog(), android.R.id.message));
        main.findViewById(R.id.menu_logs).performClick();
        // The logs item shows VpnStatus's last clean log message.
        assertEquals(VpnStatus.getLastCleanLogMessage(main), text(ShadowDialog.getLatestDialog(), android.R.id.message));
        main.findViewById(R.id.menu_notif).performClick();
        // The notification item opens the system notification settings for this package.
        Intent notif = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notif.getAction());
        assertEquals(main.getPackageName(), notif.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertTrue(main.onCreateOptionsMenu(new PopupMenu(main, main.connectButton).getMenu()));
    }

    @Test
    public void noticeAndReleaseFromLocalServer() throws Exception {
        Main main = Seed.start().get();
        // Port 0 lets the system pick a free loopback port, which is read back below to build the
        // base address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = (path.equals("/notice") ? "hello" : path.equals("/release")
                    ? "{\"versionCode\":2,\"versionName\":\"2.0\"}" : "").getBytes(StandardCharsets.UTF_8);
            // Unknown paths get 404 with length -1, meaning no body is sent.
            ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
            // Callbacks may arrive from another thread, so a thread-safe list collects them.
            List<String> got = new CopyOnWriteArrayList<>();
            RemoteConfigTask task = new RemoteConfigTask(main);
            // Records status plus message on success and only the status on failure, so the
            // expected entries are truehello and false.
            task.callback = (status, message) -> got.add(status + (status ? message : ""));
            // The same task instance runs twice, once on a served path and once on a path that
            // returns 404.
            task.execute(base + "/notice");
            task.execute(base + "/missing");
            until(() -> got.size() == 2);
            assertTrue(got.contains("truehello") && got.contains("false"));
            // The toast count is taken first, so the wait below ends when the release toast
            // appears.
            int toasts = ShadowToast.shownToastCount();
            ReleaseFetchTask.Fetcher fetcher = new ReleaseFetchTask.Fetcher(main);
            fetcher.listener = new ReleaseFetchCallback();
            fetcher.execute(base + "/release");
            until(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(main.getString(R.string.dialogs_release_newer, "2.0"), ShadowToast.getTextOfLatestToast());
            // Version code 1 adds no toast where the served code 2 did, so the count stays one
            // above its starting value.
            new ReleaseFetchCallback().onRelease(main, 1, "1.0");
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        } finally {
            // The server is stopped even when an assertion fails, freeing the port.
            server.stop(0);
        }
    }

    @Test
    public void playUpdateAndReviewOnFakes() throws Exception {
        Main main = Seed.start().get();
        FakeAppUpdateManager update = new FakeAppUpdateManager(main);
        // Main's update manager is swapped for the fake before the listener reads it.
        main.appUpdateManager = update;
        update.getAppUpdateInfo().addOnSuccessListener(new UpdateInfoListener(main));
        Seed.idle();
        // No update has been made available yet, so no flow starts.
        assertFalse(update.isImmediateFlowVisible());
        // Once version code 2 is available, the same query starts the immediate flow.
        update.setUpdateAvailable(2);
        update.getAppUpdateInfo().addOnSuccessListener(new UpdateInfoListener(main));
        Seed.idle();
        assertTrue(update.isImmediateFlowVisible());
        // A one-element array lets the anonymous subclass count launches.
        int[] launched = {0};
        main.reviewManager = new FakeReviewManager(main) {
            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
                launched[0]++;
                return super.launchReviewFlow(activity, info);
            }
        };
        // With argument 1000 the review flow is not launched; with 1 it is launched once.
        main.reviewManager.requestReviewFlow().addOnCompleteListener(new ReviewFlowListener(main, 1000));
        Seed.idle();
        assertEquals(0, launched[0]);
        main.reviewManager.requestReviewFlow().addOnCompleteListener(new ReviewFlowListener(main, 1));
        Seed.idle();
        assertEquals(1, launched[0]);
    }

    @Test
    public void pushCrashHomeAndCache() throws Exception {
        Main main = Seed.start().get();
        // Main gives the push library an app id and the application context, and prompts for push.
        assertEquals(key(3077066566810993149L), OneSignal.appId);
        assertSame(main.getApplicationContext(), OneSignal.context);
        assertTrue(OneSignal.promptedForPush);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // Back starts an activity with a set action and category instead of finishing Main.
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(key(3077063813736956413L), home.getAction());
        assertTrue(home.hasCategory(key(3077063697772839421L)));
        // The directory gets a subdirectory, so clearCacheDirs must delete non-empty contents.
        File dir = new File(key(3076973314481062397L) + main.getPackageName() + key(3076973262941454845L));
        assertTrue(new File(dir, "x").mkdirs());
        main.clearCacheDirs();
        assertFalse(dir.exists());
    }

    @Test
    public void noticeDialogPrimaryRunsCodeZeroThenCloses() throws Exception {
        String flag = key(3077066270458249725L);
        // Setting this preference before start makes Main show the notice dialog at startup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(flag, true).commit();
        Main main = Seed.start().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(key(3076981659602518525L), text(d, R.id.dialogs_message));
        d.findViewById(R.id.dialogs_primary_card).performClick();
        assertFalse(d.isShowing());
        // getBoolean defaults to true here, so false can only come from Main writing it.
        assertFalse(main.prefs.getBoolean(flag, true));
    }

    @Test
    public void dialogActionsCloseOrCancel() throws Exception {
        Main main = Seed.start().get();
        Dialog d = new Dialog(main);
        int[] cancels = {0};
        d.setOnCancelListener(x -> cancels[0]++);
        d.show();
        // ACTION_CLOSE and NoticeOkListener both dismiss without counting a cancel; only
        // ACTION_CANCEL fires the cancel listener.
        DialogActions.ACTION_CLOSE.onClick(d, 0);
        d.show();
        new NoticeOkListener(main).onClick(d, 0);
        Seed.idle();
        assertFalse(d.isShowing());
        assertEquals(0, cancels[0]);
        d.show();
        DialogActions.ACTION_CANCEL.onClick(d, 0);
        Seed.idle();
        assertFalse(d.isShowing());
        assertEquals(1, cancels[0]);
    }
}

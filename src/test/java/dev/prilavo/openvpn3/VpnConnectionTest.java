/*
 * Drives Main on the seeded device through connecting, disconnecting, launching an OpenVPN
 * profile, importing a config and showing byte counts. Each test calls start first, which builds
 * Main and drains the services and activities it started while opening, so started() and the
 * shadow queues hold only what the test itself triggers. Robolectric records started services
 * without running them, so tests run the needed service themselves, by calling onStartCommand or
 * building it from the recorded intent, and then call Seed.advance or Seed.idle before reading the
 * status line and progress ring.
 */
package dev.prilavo.openvpn3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.prilavo.cumilla.R;

import de.blinkt.openvpn.core.InjectorService;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import dev.prilavo.openvpn3.activities.ConfigConverter;
import dev.prilavo.openvpn3.views.CircleProgressBar;
import dev.prilavo.openvpn3.vpn.SocksDNSService;
import dev.prilavo.openvpn3.vpn.UDPThread;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import unnamed.PrefsHelper;
import unnamed.ProfileManager;
import unnamed.VpnProfile;

/** Connect, disconnect, the OpenVPN profile and the config converter run through Main on the seeded device. */
@RunWith(RobolectricTestRunner.class)
public class VpnConnectionTest {
    /**
     * Set anew by start in every test; all the helpers below read it.
     */
    private Main main;

    private static String key(long id) {
        return Seed.key(id);
    }

    private ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private void start() throws Exception {
        this.main = Seed.start().get();
        this.started(false);
        // Each call pops one recorded activity, so looping until null empties the queue.
        while (shadowOf(this.main).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** Class names of the services started (or stopped) since the last call. */
    private List<String> started(boolean stopped) {
        List<String> names = new ArrayList<>();
        // Each poll consumes one intent, so a second call lists only services started or stopped
        // after the first, in call order.
        for (Intent i; (i = stopped ? app().getNextStoppedService() : app().getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /** Connect click; the device check then fails on the placeholder digest name, as Main does. */
    private void connect(int payload, String user) {
        this.main.payloadSpinner.setSelection(payload);
        this.main.user.setText(user);
        this.main.password.setText("pw");
        // The exception is tolerated only when thrown directly in sendDeviceRequest; any other
        // NullPointerException fails the assertion. Seed.idle runs in both outcomes.
        try {
            this.main.onClick(this.main.connectButton);
        } catch (NullPointerException e) {
            assertEquals("sendDeviceRequest", e.getStackTrace()[0].getMethodName());
        }
        Seed.idle();
    }

    /** The user grants the VPN permission if the activity asked for it. */
    private static void grant(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        if (ask != null) {
            assertEquals(requestCode, ask.requestCode);
            shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
            // Consumes the next started activity, if any, so later checks of started activities
            // begin after the grant.
            shadowOf(activity).getNextStartedActivity();
        }
    }

    private String status() {
        return ((TextView) this.main.findViewById(R.id.status)).getText().toString();
    }

    private float progress() {
        return ((CircleProgressBar) this.main.findViewById(R.id.custom_progressBar)).getProgress();
    }

    @Test
    public void connectPayloadModeStartsInjector() throws Exception {
        start();
        // An empty user is refused with a toast before any service starts.
        connect(0, "");
        assertEquals(key(3077065398579888637L), ShadowToast.getTextOfLatestToast());
        assertTrue(started(false).isEmpty());
        // With payload 0 and a user, the tunnel settings land in PrefsHelper and the host also
        // appears in one stored string; InjectorService alone starts, and the credentials are kept
        // in Main's preferences.
        connect(0, "ann");
        PrefsHelper prefs = PrefsHelper.getInstance(this.main);
        assertEquals(0, prefs.getTunnelMode());
        assertEquals("tcp", prefs.getProtocol());
        assertEquals("vpn1.example", prefs.getHost());
        assertTrue(prefs.prefs.getString(key(3076966120410841597L), "").contains("vpn1.example"));
        assertEquals(List.of(InjectorService.class.getName()), started(false));
        assertEquals(View.VISIBLE, this.main.disconnectButton.getVisibility());
        assertFalse(this.main.user.isEnabled());
        assertEquals("ann", this.main.prefs.getString(key(3077065493069169149L), null));
        assertEquals("pw", this.main.prefs.getString(key(3077065445824528893L), null));
        // The service instance Main holds is run by hand, because Robolectric does not run started
        // services.
        this.main.injectorService.onStartCommand(new Intent(), 0, 1);
        Seed.advance(5);
        assertEquals(key(3076970282234151421L) + " " + key(3076970625831535101L) + " vpn1.example", status());
        assertEquals(100f, progress(), 0.1f);
    }

    @Test
    public void connectUdpModesStartTheirServicesAndOpenVpn() throws Exception {
        start();
        // A cancelled result for request 65, the permission code used below, starts nothing.
        this.main.onActivityResult(65, Activity.RESULT_CANCELED, null);
        assertTrue(started(false).isEmpty());
        connect(1, "ann");
        // Payload 1 asks for VPN permission under 65; after the grant SocksDNSService is the only
        // service started.
        grant(this.main, 65);
        assertEquals(List.of(SocksDNSService.class.getName()), started(false));
        // Payloads 3 and 2 both start UDPThread, so its name appears twice, in call order.
        connect(3, "ann");
        connect(2, "ann");
        assertEquals(List.of(UDPThread.class.getName(), UDPThread.class.getName()), started(false));
        assertEquals("target.example:53", PrefsHelper.getInstance(this.main).getTargetHost());
        this.main.user.setText("");
        // With no remote in the stored config, starting OpenVPN stops at the parser's error toast
        // and launches no activity.
        this.main.startSocksOpenVPN();
        assertEquals("No remote in config", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(this.main).getNextStartedActivity());
        // Once a remote is stored, a running SocksDNSService leads Main to the connected state and
        // to a LaunchVPN start whose UUID extra names a profile built from that remote.
        PrefsHelper.getInstance(this.main).setConfig("remote vpn1.example 443 tcp\n");
        ServiceController<SocksDNSService> socks = Robolectric.buildService(SocksDNSService.class).create().startCommand(0, 0);
        Seed.advance(2);
        assertEquals(this.main.getString(R.string.state_connected), status());
        Intent launch = shadowOf(this.main).getNextStartedActivity();
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
        VpnProfile profile = ProfileManager.getProfileByUuid(this.main, launch.getStringExtra(key(3077066060004852221L)));
        assertEquals(key(3077065703522566653L), profile.mName);
        assertEquals("vpn1.example:443", profile.mServerName + ":" + profile.mServerPort);
        socks.destroy();
    }

    @Test
    public void disconnectStopsEverythingAndResetsUi() throws Exception {
        start();
        connect(0, "ann");
        this.main.injectorService.onStartCommand(new Intent(), 0, 1);
        Seed.advance(1);
        this.main.onClick(this.main.disconnectButton);
        Seed.advance(5);
        // containsAll is used because stop requests are recorded even for services this test never
        // started, such as UDPThread and SocksDNSService here.
        assertTrue(started(true).containsAll(List.of(InjectorService.class.getName(),
                SocksDNSService.class.getName(), UDPThread.class.getName())));
        // Afterwards the UI is back to idle: status reset, empty ring, connect shown, disconnect
        // gone and inputs enabled again.
        assertEquals(key(3076971476235059709L), status());
        assertEquals(0f, progress(), 0.1f);
        assertEquals(View.VISIBLE, this.main.connectButton.getVisibility());
        assertEquals(View.GONE, this.main.disconnectButton.getVisibility());
        assertTrue(this.main.user.isEnabled() && this.main.password.isEnabled() && this.main.payloadSpinner.isEnabled());
    }

    @Test
    public void launchVpnRunsProfileAndStatesReachMain() throws Exception {
        start();
        VpnProfile shown = new VpnProfile();
        shown.mName = key(3077078824647655933L);
        VpnProfile vp = new VpnProfile();
        vp.mName = key(3077078790287917565L);
        vp.mServerName = "vpn1.example";
        vp.mServerPort = "1194";
        // Two profiles are stored, so LaunchVPN must pick vp by the UUID extra rather than take
        // the only profile.
        for (VpnProfile p : new VpnProfile[] {shown, vp}) {
            ProfileManager.getInstance(this.main).addProfile(p);
            ProfileManager.saveProfile(this.main, p);
        }
        ProfileManager.getInstance(this.main).saveProfileList(this.main);
        // LaunchVPN asks for VPN permission under request 70; once that is granted it starts
        // OpenVPNService.
        grant(Robolectric.buildActivity(LaunchVPN.class, new Intent(this.main, LaunchVPN.class)
                .putExtra(key(3077066060004852221L), vp.getUUIDString())).setup().get(), 70);
        Intent service = app().getNextStartedService();
        assertEquals(OpenVPNService.class.getName(), service.getComponent().getClassName());
        // The recorded intent is replayed into a real service, whose states then reach Main's
        // status line.
        Robolectric.buildService(OpenVPNService.class, service).create().startCommand(0, 0);
        Seed.idle();
        // Host and port are vp's; udp shows even though vp never sets a protocol.
        String remote = ": vpn1.example:1194 udp";
        assertEquals(this.main.getString(R.string.state_wait) + remote, status());
        Seed.advance(6);
        assertEquals(this.main.getString(R.string.state_connected) + remote, status());
        assertEquals(key(3077077759495766525L), ShadowToast.getTextOfLatestToast());
        assertEquals(100f, progress(), 0.1f);
        assertEquals(View.VISIBLE, this.main.disconnectButton.getVisibility());
    }

    @Test
    public void configConverterImportsProfile() throws Exception {
        start();
        File file = new File(this.main.getFilesDir(), "home.ovpn");
        Files.writeString(file.toPath(), "client\nremote vpn1.example 1194 udp\n");
        // Request 392 brings the picked file; Main does not parse it itself but opens
        // ConfigConverter for a result under 92.
        this.main.onActivityResult(392, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult open = shadowOf(this.main).getNextStartedActivityForResult();
        assertEquals(ConfigConverter.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(92, open.requestCode);
        // Built with that intent, the converter has set RESULT_OK after setup, with the new
        // profile's UUID in its result intent.
        ShadowActivity converter = shadowOf(Robolectric.buildActivity(ConfigConverter.class, open.intent).setup().get());
        assertEquals(Activity.RESULT_OK, converter.getResultCode());
        String uuid = converter.getResultIntent().getStringExtra(key(3077063354175455741L));
        SpinnerAdapter before = this.main.payloadSpinner.getAdapter();
        // Feeding that result back under 92 replaces the spinner adapter with a new one of 4
        // entries, and the profile is named after the file without .ovpn.
        this.main.onActivityResult(92, Activity.RESULT_OK, converter.getResultIntent());
        assertNotSame(before, this.main.payloadSpinner.getAdapter());
        assertEquals(4, this.main.payloadSpinner.getCount());
        assertEquals("home", ProfileManager.getProfileByUuid(this.main, uuid).mName);
        // The same data under another code, 231, only has to pass without throwing.
        this.main.onActivityResult(231, Activity.RESULT_OK, converter.getResultIntent());
        // A config without a remote makes the converter cancel with the parser's toast; Main then
        // receives the cancelled result without throwing.
        Files.writeString(file.toPath(), "client\n");
        converter = shadowOf(Robolectric.buildActivity(ConfigConverter.class, open.intent).setup().get());
        assertEquals(Activity.RESULT_CANCELED, converter.getResultCode());
        assertEquals("No remote in config", ShadowToast.getTextOfLatestToast());
        this.main.onActivityResult(92, converter.getResultCode(), converter.getResultIntent());
    }

    /** VpnStatus hands Main the totals and their differences; OpenVPNService formats them. */
    @Test
    public void byteUpdatesReachSpeedLine() throws Exception {
        start();
        String line = this.main.getString(R.string.statusline_bytecount);
        VpnStatus.updateByteCount(1024, 0);
        // Second call: the totals are 2560 B = 2.5 kB in and 5<<20 = 5242880 B = 5.0 MB out; the
        // differences from the first call, 1536 B and 5242880 B, show as 1.5 kB/s and 5.0 MB/s, so
        // the units step by 1024.
        VpnStatus.updateByteCount(2560, 5 << 20);
        assertEquals(String.format(line, "2.5 kB", "1.5 kB/s", "5.0 MB", "5.0 MB/s"), this.main.speedStatus.getText().toString());
        // 3060 B is 2.99 kB, which rounds to 3.0 kB; the 500 B difference stays in bytes with no
        // decimals, and the unchanged out total gives 0 B/s.
        VpnStatus.updateByteCount(3060, 5 << 20);
        assertEquals(String.format(line, "3.0 kB", "500 B/s", "5.0 MB", "0 B/s"), this.main.speedStatus.getText().toString());
        assertEquals("5.0 MB", ((TextView) this.main.findViewById(R.id.bytes_out)).getText().toString());
    }
}

/*
 * Prepares what Main needs before it starts and gives the tests looper helpers. start runs the
 * steps in order: detach the Main from an earlier start from the static status hubs, write the
 * encoded server list and an empty user name, register binders for both bound services, then run
 * Main through setup and drain the looper. Tests then call idle after each action, or advance when
 * work is scheduled on a delay.
 */
package dev.prilavo.openvpn3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import de.blinkt.openvpn.core.InjectorService;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import dev.prilavo.openvpn3.vpn.logger.SkStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.StringLookup;

/**
 * Test and start helper: the device state a real install has after its first server download (a
 * saved server list, an empty saved user name), the host's service binding, and Main started
 * through onResume. The server list stands in for the one the hidden built-in text and the
 * server would give; its keys are the placeholders of the ids Main reads them by.
 */
public final class Seed {
    /** Server-row keys Main reads (names, hosts and ports alike; every one holds the row's host). */
    static final long[] SERVER_KEYS = {3077047965307634173L, 3077062593966244349L, 3077062572491407869L,
            3077062551016571389L, 3077062529541734909L, 3077062473707160061L, 3077062383512846845L,
            3077062319088337405L, 3077062211714155005L, 3077054085636030973L, 3077058582466789885L,
            3077055932471968253L, 3077051916677546493L, 3077051895202710013L, 3077051839368135165L,
            3077051731993952765L, 3077053647549366781L, 3077053626074530301L, 3077053570239955453L,
            3077053462865773053L, 3077050971784741373L, 3077050950309904893L, 3077050894475330045L,
            3077050804281016829L, 3077050739856507389L, 3077050632482324989L, 3077048326084887037L,
            3077049666114683389L};
    /**
     * Keys a payload row carries its name under; payload writes the same name to each of them.
     */
    static final long[] NAME_KEYS = {3077068078639481341L, 3077064986263028221L};
    /**
     * Keys that each receive the row's mode number in payload.
     */
    static final long[] MODE_KEYS = {3077068057164644861L, 3077067979855233533L, 3077067902545822205L,
            3077067825236410877L, 3077067743632032253L, 3077067662027653629L, 3077067580423275005L,
            3077067515998765565L, 3077067434394386941L, 3077064591126036989L, 3077064513816625661L,
            3077064436507214333L, 3077064359197803005L, 3077064277593424381L, 3077064195989045757L,
            3077064114384667133L, 3077061868116771325L};
    /** UDP payload and target-host fields, read by requestVpnPermission, connectUdp, connectDirectUdp. */
    static final long[][] UDP_KEYS = {{3076971630853882365L, 3076971549249503741L, 3076971514889765373L},
            {3077051126403564029L, 3077051044799185405L, 3077051010439447037L},
            {3077052861570351613L, 3077052779965972989L, 3077052745606234621L}};

    /** The Main an earlier start left in the status hubs' static listener lists. */
    static Main last;

    static String key(long id) {
        return StringLookup.get(id);
    }

    /**
     * Base64 of the UTF-8 bytes, with NO_WRAP so the output has no line breaks.
     */
    static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Builds one payload row: the name under every name key, the mode under every mode key, and
     * tcp. For each UDP triple it adds a Base64 request text and a Base64 JSON object holding the
     * target host.
     */
    static JSONObject payload(String name, int mode) throws JSONException {
        JSONObject row = new JSONObject();
        for (long id : NAME_KEYS) {
            row.put(key(id), name);
        }
        for (long id : MODE_KEYS) {
            row.put(key(id), mode);
        }
        row.put(key(3077061820872131069L), "tcp");
        for (long[] ids : UDP_KEYS) {
            row.put(key(ids[0]), encode("GET / HTTP/1.1 " + key(3076971596494143997L)));
            row.put(key(ids[1]), encode(new JSONObject().put(key(ids[2]), "target.example:53").toString()));
        }
        return row;
    }

    /** The server list Main reads from its files dir: one server, a payload for modes 0, 6, 7, 8. */
    public static String serverList(String version) throws JSONException {
        JSONObject server = new JSONObject();
        // Every server key gets the same host, so a field Main reads by any of these keys
        // resolves.
        for (long id : SERVER_KEYS) {
            server.put(key(id), "vpn1.example");
        }
        JSONArray payloads = new JSONArray().put(payload("a direct", 0)).put(payload("b socks", 6))
                .put(payload("c direct udp", 7)).put(payload("d udp", 8));
        // The whole object is stored as Base64 text, with the version under two keys and an empty
        // third array.
        return encode(new JSONObject()
                .put(key(3076977072577446397L), version).put(key(3077076277732049405L), version)
                .put(key(3076981994609967613L), new JSONArray().put(server))
                .put(key(3076981960250229245L), payloads)
                .put(key(3076981921595523581L), new JSONArray()).toString());
    }

    /** Puts the saved server list and an empty saved user name into the app. */
    public static void device() throws JSONException, IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Written into the files dir before Main starts; try-with-resources closes the stream even
        // on failure.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), key(3077047381192081917L)))) {
            out.write(serverList("1.0").getBytes(StandardCharsets.UTF_8));
        }
        // commit writes synchronously, so the value is in place when Main reads preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key(3077065226781196797L), "").commit();
    }

    /** Does the host's part of bindService: each bound service hands Main its own binder. */
    public static void services() {
        Application app = RuntimeEnvironment.getApplication();
        // Services are created so that onBind returns the binder they actually hand out, which
        // Robolectric then returns for a matching bind intent.
        InjectorService injector = Robolectric.buildService(InjectorService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, InjectorService.class),
                new ComponentName(app, InjectorService.class), injector.onBind(null));
        // The same intent, action included, is used both to build the service and to register the
        // binding.
        Intent vpn = new Intent(app, OpenVPNService.class).setAction(key(3077066407897203197L));
        OpenVPNService service = Robolectric.buildService(OpenVPNService.class, vpn).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(vpn,
                new ComponentName(app, OpenVPNService.class), service.onBind(vpn));
    }

    /**
     * Seeds the device, binds the services and starts Main through onResume. Main's fixed https
     * addresses (notice, release) go to a proxy setting on this machine where nothing listens.
     */
    public static ActivityController<Main> start() throws JSONException, IOException {
        // These are JVM-wide system properties, so they stay set for later tests.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        // Detaching the previous Main keeps the static hubs from calling into an activity that is
        // no longer on screen.
        if (last != null) {
            VpnStatus.removeListener(last);
            SkStatus.removeStateListener(last);
        }
        device();
        services();
        // setup drives Main through create, start and resume and makes it visible.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        // Recorded so the next start can detach it.
        last = controller.get();
        idle();
        return controller;
    }

    /** Runs what is due on the main looper, waiting briefly for background threads to report. */
    public static void idle() {
        // Twenty rounds of idle, each followed by a 10 ms sleep, give background threads about 200
        // ms to post results; the last idle runs what they posted.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that the interrupted sleep cleared.
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(long seconds) {
        // Runs delayed tasks that fall due within the period, then idles for any background work
        // they started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        idle();
    }
}

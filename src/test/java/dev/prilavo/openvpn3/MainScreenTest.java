/*
 * Robolectric tests of what Main's screen shows. They cover spinners filled from the seeded server
 * list and a tweak file, choices that survive a restart, status text and progress, byte counters
 * and the traffic graph, plus smaller rules of PayloadComparator, PrefsHelper and CrashHandler.
 * Status and graph checks use Seed.advance so that timed work on the looper runs.
 */
package dev.prilavo.openvpn3;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.prilavo.cumilla.R;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.TrafficHistory;
import de.blinkt.openvpn.core.VpnStatus;
import dev.prilavo.openvpn3.views.CircleProgressBar;
import dev.prilavo.openvpn3.vpn.logger.SkStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CrashHandler;
import unnamed.PayloadComparator;
import unnamed.PrefsHelper;
import unnamed.StringLookup;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static String key(long id) {
        return StringLookup.get(id);
    }

    /**
     * A row with a single entry: the name under the given key.
     */
    static JSONObject row(long nameId, String name) throws Exception {
        return new JSONObject().put(key(nameId), name);
    }

    @Test
    public void startFillsSpinnersRestoresChoicesBindsAndShowsNotice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This preference makes Main show the notice dialog, checked near the end of the startup
        // asserts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key(3077066270458249725L), true).commit();
        long tweakName = 3076975668123140605L;
        JSONArray tweaks = new JSONArray().put(row(tweakName, "t1")).put(row(tweakName, "t2")).put(row(tweakName, "t3"));
        // Three tweak rows go in the first array and none in the second; with this file the tweak
        // spinner holds exactly those three rows, with no Direct row.
        Files.write(new File(app.getFilesDir(), key(3076981870055916029L)).toPath(), new JSONObject()
                .put(key(3076981788451537405L), tweaks).put(key(3076981749796831741L), new JSONArray()).toString().getBytes());
        Main m = Seed.start().get();
        // Seed's list holds one server, yet the spinner has two rows; the second one carries the
        // seeded host.
        assertEquals(2, m.serverSpinner.getCount());
        assertEquals("vpn1.example", ((JSONObject) m.serverSpinner.getItemAtPosition(1)).getString(key(3077047965307634173L)));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < m.payloadSpinner.getCount(); i++) {
            names.add(((JSONObject) m.payloadSpinner.getItemAtPosition(i)).getString(key(3077068078639481341L)));
        }
        // Names come out in alphabetical order, matching the seeded modes 0, 6, 7 and 8.
        assertEquals(Arrays.asList("a direct", "b socks", "c direct udp", "d udp"), names);
        assertEquals(3, m.customNetworksSpinner.getCount());
        // Both binders are non-null because Seed.services registered them for Main's bind calls.
        assertNotNull(m.injectorService);
        assertNotNull(m.vpnServiceBinder);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, m.customNetworksSpinner.getSelectedItemPosition());
        // Choosing row 2 and ticking log scale, then starting a fresh Main, shows that both
        // choices are saved rather than held in the old activity.
        m.customNetworksSpinner.setSelection(2);
        ((CheckBox) m.findViewById(R.id.useLogScale)).performClick();
        Seed.idle();
        Main again = Seed.start().get();
        assertEquals(2, again.customNetworksSpinner.getSelectedItemPosition());
        assertTrue(((CheckBox) again.findViewById(R.id.useLogScale)).isChecked());
    }

    @Test
    public void statusBytesAndGraphReachTheScreen() throws Exception {
        Main m = Seed.start().get();
        CircleProgressBar bar = m.findViewById(R.id.custom_progressBar);
        TextView status = m.findViewById(R.id.status);
        int connected = m.getResources().getColor(R.color.connected);
        // Each status line moves the progress bar and colours the status text, and the one-second
        // advance lets the timed update run. The first line gives 100 and red, the second gives 40
        // and the connected colour.
        m.addStatus("x " + key(3076970282234151421L));
        Seed.advance(1);
        assertEquals(100f, bar.getProgress(), 0.01f);
        assertEquals(m.getResources().getColor(R.color.red), status.getCurrentTextColor());
        m.addStatus(key(3076970625831535101L) + " " + key(3076970471212712445L));
        Seed.advance(1);
        assertEquals(40f, bar.getProgress(), 0.01f);
        assertEquals(connected, status.getCurrentTextColor());

        // VpnStatus keeps its history across tests, so the new totals are built on the last
        // sample: 1000 more in and 2000 more out.
        TrafficHistory.TrafficDatapoint last = VpnStatus.trafficHistory.samples.peekLast();
        long in = (last == null ? 0 : last.in) + 1000;
        long out = (last == null ? 0 : last.out) + 2000;
        VpnStatus.updateByteCount(in, out);
        Seed.idle();
        // The screen shows the totals in the same human-readable form OpenVPNService produces.
        String inText = OpenVPNService.humanReadableByteCount(in, false, m.getResources());
        String outText = OpenVPNService.humanReadableByteCount(out, false, m.getResources());
        assertEquals(inText, ((TextView) m.findViewById(R.id.bytes_in)).getText().toString());
        assertEquals(outText, ((TextView) m.findViewById(R.id.bytes_out)).getText().toString());
        assertTrue(m.speedStatus.getText().toString().contains(outText));

        // A connected state sets the status text and shows the disconnect button.
        SkStatus.updateStateString(key(3076970862054736381L), "", 0, unnamed.VpnStateLevel.LEVEL_CONNECTED);
        Seed.idle();
        assertEquals(key(3076970806220161533L), status.getText().toString());
        assertEquals(View.VISIBLE, m.disconnectButton.getVisibility());
        // Running the refresh draws the graph. Its last points are the differences since the
        // previous sample, 1000 in and 2000 out, not the totals.
        m.handler.post(m.refreshRunnable);
        Seed.advance(1);
        LineChart chart = ((Main.GraphHolder) m.graphListView.getChildAt(0).getTag()).chart;
        assertEquals(Arrays.asList(1000f, 2000f), lastPoints(chart.getData()));
        // Worked step: adding 3000 in and 100 out makes the newest points 3000 and 100.
        VpnStatus.updateByteCount(in + 3000, out + 100);
        Seed.advance(1);
        assertEquals(Arrays.asList(3000f, 100f), lastPoints(chart.getData()));
        // Once the connect button is visible again, the next tick clears the chart's data.
        m.connectButton.setVisibility(View.VISIBLE);
        Seed.advance(1);
        assertNull(chart.getData());
    }

    /**
     * Collects the last y value of each data set, in data-set order.
     */
    static List<Float> lastPoints(LineData data) {
        List<Float> ys = new ArrayList<>();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            List<Entry> values = data.getDataSets().get(i).getValues();
            ys.add(values.get(values.size() - 1).getY());
        }
        return ys;
    }

    @Test
    public void rules() throws Exception {
        long name = 3077068078639481341L;
        List<JSONObject> rows = new ArrayList<>(Arrays.asList(row(name, "b"), new JSONObject(), row(name, "a")));
        // A row without a name sorts before named rows, and named rows sort by name.
        Collections.sort(rows, new PayloadComparator());
        assertEquals("[{}, {\"" + key(name) + "\":\"a\"}, {\"" + key(name) + "\":\"b\"}]", rows.toString());

        Context app = RuntimeEnvironment.getApplication();
        // Each setter uses a new helper and the read uses getInstance, so the values must pass
        // through shared preferences rather than one object's fields.
        new PrefsHelper(app).setUdpEnabled(true);
        assertTrue(PrefsHelper.getInstance(app).isProxyEnabled());
        new PrefsHelper(app).setUdpEnabled(false);
        assertFalse(PrefsHelper.getInstance(app).isProxyEnabled());
        new PrefsHelper(app).setConfig("client\nremote h 1");
        assertEquals("client\nremote h 1", PrefsHelper.getInstance(app).prefs.getString(key(3076966120410841597L), null));

        Throwable[] handed = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The recording handler is the default only while CrashHandler is built, so the handler it
        // forwards to must be the one present at construction.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
        CrashHandler crash = new CrashHandler(app);
        Thread.setDefaultUncaughtExceptionHandler(before);
        RuntimeException boom = new RuntimeException("boom-42");
        // The crash reaches that earlier handler as the same object, and its message is written to
        // logFile.
        crash.uncaughtException(Thread.currentThread(), boom);
        assertSame(boom, handed[0]);
        assertTrue(new String(Files.readAllBytes(crash.logFile.toPath())).contains("boom-42"));
    }
}

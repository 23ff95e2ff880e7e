/*
 * Drives the main screen of a VPN client. It loads server, payload and custom-tweak lists from
 * stored JSON, falling back to built-in data, and restores the user's earlier choices. On Connect
 * it writes the chosen host, mode, auth, header and config values into PrefsHelper before starting
 * InjectorService, UDPThread or the VPN consent flow. Status, tunnel and byte-count callbacks from
 * VpnStatus, SkStatus, InjectorService, DNSTunnelThread and SocksDNSService are posted to the UI
 * thread to update the status text, progress ring, timer and traffic chart. setConnectingUi and
 * setDisconnectedUi switch the controls between the two states, and the disconnect button's click
 * handler is the shared teardown path that several callbacks trigger with callOnClick.
 */
package dev.prilavo.openvpn3;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.onesignal.OneSignal;
import com.prilavo.cumilla.R;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.InjectorService;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.TrafficHistory;
import de.blinkt.openvpn.core.VpnStatus;

import dev.prilavo.openvpn3.activities.ConfigConverter;
import dev.prilavo.openvpn3.views.CircleProgressBar;
import dev.prilavo.openvpn3.vpn.DNSTunnelThread;
import dev.prilavo.openvpn3.vpn.SocksDNSService;
import dev.prilavo.openvpn3.vpn.StatisticsGraphData;
import dev.prilavo.openvpn3.vpn.TunnelManagerHelper;
import dev.prilavo.openvpn3.vpn.UDPThread;
import dev.prilavo.openvpn3.vpn.logger.SkStatus;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ServerFetchTask;
import unnamed.EditTweakModeListener;
import unnamed.EditDefaultProxyListener;
import unnamed.VpnProfile;
import unnamed.ReleaseFetchCallback;
import unnamed.EditGenerateListener;
import unnamed.ReleaseFetchTask;
import unnamed.EditTweakSaveListener;
import unnamed.AddTweakModeListener;
import unnamed.AddDefaultProxyListener;
import unnamed.AddGenerateListener;
import unnamed.CrashHandler;
import unnamed.ReviewFlowListener;
import unnamed.AddTweakSaveListener;
import unnamed.PayloadAdapter;
import unnamed.CustomNetworkSelectListener;
import unnamed.CustomNetworkAdapter;
import unnamed.StringLookup;
import unnamed.UpdateClickListener;
import unnamed.ServerAdapter;
import unnamed.TweaksClickListener;
import unnamed.DialogBuilder;
import unnamed.AboutClickListener;
import unnamed.ServerEntry;
import unnamed.BaseActivity;
import unnamed.ResourceColors;
import unnamed.DialogClickListener;
import unnamed.MainDialogListener;
import unnamed.NoticeOkListener;
import unnamed.ConfigParser;
import unnamed.DialogActions;
import unnamed.UpdateInfoListener;
import unnamed.PrefsHelper;
import unnamed.PayloadComparator;
import unnamed.StringCodec;
import unnamed.NotifMenuClickListener;
import unnamed.VpnStateLevel;
import unnamed.LogsMenuClickListener;
import unnamed.ServerConfigListener;
import unnamed.ProfileManager;
import unnamed.RemoteConfigTask;
import unnamed.ServerConfigErrorListener;

/**
 * Serves as the listener for the buttons and for the status, byte-count, injector, SOCKS and tun
 * callbacks. Registration is spread out. onCreate adds it to SkStatus, DNSTunnelThread and
 * SocksDNSService. onResume and each connect path add it to VpnStatus. injectorConnection sets it
 * as the bound InjectorService's listener. Callbacks can therefore start only after those points.
 */
public class Main extends BaseActivity implements View.OnClickListener, VpnStatus.StateListener,
        VpnStatus.ByteCountListener, InjectorService.StatusListener, DNSTunnelThread.SocksListener,
        SkStatus.StateListener, SocksDNSService.TunListener {
    /**
     * Set to true when a state callback sees an expiry marker, and cleared on each connect click.
     * While it is true, the disconnected branches of updateState show the expiry text instead of the normal
     * text.
     */
    public static boolean sessionExpired;
    public PayloadAdapter payloadAdapter;
    /**
     * Payload entries behind payloadSpinner. setupSpinners rebuilds them from two arrays of the
     * decoded server JSON and sorts them with PayloadComparator. Because of the sort, a stored
     * position can point at a different entry after the file changes, so the selection is restored
     * by name instead.
     */
    public ArrayList<JSONObject> payloadList;
    /**
     * Raw list of tweak JSONObjects behind customNetworksSpinner. reloadCustomNetworks clears and
     * refills this same instance after each add, edit or delete, so the adapter built in
     * setupSpinners keeps seeing the current entries.
     */
    public ArrayList customNetworkList;
    public CustomNetworkAdapter customNetworkAdapter;
    public ListView graphListView;
    public GraphAdapter graphAdapter;
    /**
     * Line colors GraphAdapter uses for the received and sent series. onCreate assigns them, and
     * getView reads them on every redraw.
     */
    public int dataInColor;
    public int dataOutColor;
    public int accentColor;
    public TextView speedStatus;
    /**
     * Created in onCreate on the main thread, so runnables posted to it, refreshRunnable in
     * particular, run where view updates are allowed.
     */
    public Handler handler;
    public Spinner serverSpinner;
    public Spinner payloadSpinner;
    public EditText customTweakEditField;
    public Spinner customNetworksSpinner;
    public ImageView addTweaksButton;
    public ImageView editTweaksButton;
    public ImageView deleteTweaksButton;
    public Switch customTweaksSwitch;
    public AppUpdateManager appUpdateManager;
    public TextView duration;
    public PrefsHelper prefsHelper;
    public EditText user;
    public EditText password;
    /**
     * Remote interface of the bound OpenVPNService. vpnServiceConnection sets it once binding
     * completes and clears it when the service goes away. The disconnect path checks it for null
     * because binding is asynchronous.
     */
    public IOpenVPNServiceInternal vpnServiceBinder;
    public Button connectButton;
    public Button disconnectButton;
    /**
     * Latest clean log message from VpnStatus, refreshed at the start of each updateState run.
     * Every substring check in updateState reads this text instead of the state argument.
     */
    public String lastStatusText;
    /**
     * Editor on the default shared preferences. onCreate's default values and the spinner
     * listeners write through it with commit, which writes synchronously.
     */
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences prefs;
    /**
     * Local InjectorService instance from injectorConnection. It is null until the binding
     * completes and after the binding drops. Disconnect calls stopInjector only when it is set,
     * but stops the service either way.
     */
    public InjectorService injectorService;
    public ReviewManager reviewManager;
    public ArrayList<JSONObject> serverList;
    public ServerAdapter serverAdapter;
    /**
     * Request code for the ConfigConverter activity, set to 92 in the constructor. A RESULT_OK
     * with this code makes onActivityResult save the returned profile and rebuild the spinners.
     */
    public int configRequestCode;
    public ServiceConnection injectorConnection;
    public ServiceConnection vpnServiceConnection;
    /**
     * Self-reposting graph refresh built in the constructor. updateState posts it while a
     * connection is in progress. It is removed on disconnect and again in onDestroy.
     */
    public Runnable refreshRunnable;

    static {
        sessionExpired = false;
    }

    /**
     * Rebuilds customNetworkList from two arrays of loadPayloadConfig. That method reads the saved
     * tweak file or, before one exists, the bundled raw resource. If an array can't be read, its
     * variable stays null and the loop's length call throws. The outer catch then shows the
     * message as a toast, and the list keeps only what was added before. The file is read once for
     * each array.
     */
    public final void reloadCustomNetworks() {
        try {
            // Cleared first because add, edit and delete all call back here. Without it, every
            // reload would append a second copy of each entry.
            if (customNetworkList.size() > 0) {
                customNetworkList.clear();
            }
            JSONArray userTweaks = null;
            JSONArray builtInTweaks = null;
            try {
                builtInTweaks = loadPayloadConfig().getJSONArray(StringLookup.get(3076981788451537405L));
            } catch (Exception ignored) {
            }
            for (int i = 0; i < builtInTweaks.length(); i++) {
                customNetworkList.add(builtInTweaks.getJSONObject(i));
            }
            try {
                userTweaks = loadPayloadConfig().getJSONArray(StringLookup.get(3076981749796831741L));
            } catch (Exception ignored) {
            }
            for (int i = 0; i < userTweaks.length(); i++) {
                customNetworkList.add(userTweaks.getJSONObject(i));
            }
            // Sorting happens after both arrays are merged, so built-in and user tweaks are
            // interleaved in PayloadComparator's order rather than grouped by source. A saved
            // spinner position therefore refers to the sorted order.
            Collections.sort(customNetworkList, new PayloadComparator());
            customNetworkAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }

    /**
     * Fills the expiry text, the expiry-date text and a time label from the server's expiry
     * string. The string needs at least two whitespace-separated tokens: daysUntilExpiry uses the
     * date part, and the second token is the time. With fewer tokens, nextToken throws
     * NoSuchElementException, which sendDeviceRequest's empty catch absorbs. daysUntilExpiry runs
     * twice, once for each label.
     */
    public final void updateExpiry(String expires) {
        ((TextView) findViewById(R.id.textExpiry)).setText(StringLookup.get(3076976273713529341L) + daysUntilExpiry(expires));
        ((TextView) findViewById(R.id.showExpiryDate)).setText(StringLookup.get(3076976235058823677L) + daysUntilExpiry(expires));
        TextView time = findViewById(R.id.time_text);
        String timePattern = StringLookup.get(3076976187814183421L);
        // StringTokenizer splits on whitespace by default. The first token is skipped and the
        // second is taken as the time.
        StringTokenizer tkn = new StringTokenizer(expires);
        tkn.nextToken();
        String timeString = tkn.nextToken();
        DateFormat sdf = new SimpleDateFormat(StringLookup.get(3076976162044379645L));
        DateFormat sdfs = new SimpleDateFormat(StringLookup.get(3076976123389673981L));
        try {
            // The time is parsed with one pattern and reformatted with another. If parsing fails,
            // the label keeps the looked-up default text assigned to timePattern above.
            Date dt = sdf.parse(timeString);
            timePattern = sdfs.format(dt);
            System.out.println(StringLookup.get(3076976089029935613L) + sdfs.format(dt));
        } catch (ParseException | java.text.ParseException e) {
            e.printStackTrace();
        }
        time.setText(timePattern);
    }

    /**
     * Builds the server, payload and custom-network spinners with fresh lists and adapters,
     * restores their saved selections and installs their selection listeners. Several places call
     * it: onCreate, a successful ConfigConverter result, a newer downloaded server config and an
     * imported file. Each call replaces the earlier adapters instead of updating them. Read
     * failures in the server and payload sections are swallowed, leaving those lists partly or
     * wholly empty.
     */
    public final void setupSpinners() {
        ArrayList<ServerEntry> serverEntryList = new ArrayList<>();
        new ServerFetchTask(this, serverEntryList);
        serverSpinner = findViewById(R.id.server_spin);
        serverList = new ArrayList<>();
        serverAdapter = new ServerAdapter(this, serverList);
        serverSpinner.setAdapter(serverAdapter);
        int selectedIndex = 0;
        try {
            // Placeholder entry for automatic server selection
            JSONObject autoServer = new JSONObject();
            // Index 0 of the server list is always this synthetic entry. connectVpn, connectUdp,
            // connectDirectUdp and the tweak path in onClick treat position 0 as a request to pick
            // a random server from getServerList instead of looking up the selection.
            autoServer.put(StringLookup.get(3077047965307634173L), StringLookup.get(3077047943832797693L));
            autoServer.put(StringLookup.get(3077047862228419069L), StringLookup.get(3077047840753582589L));
            autoServer.put(StringLookup.get(3077047810688811517L), StringLookup.get(3077047754854236669L));
            autoServer.put(StringLookup.get(3077047750559269373L), StringLookup.get(3077047660364956157L));
            autoServer.put(StringLookup.get(3077047656069988861L), StringLookup.get(3077047591645479421L));
            autoServer.put(StringLookup.get(3077047587350512125L), StringLookup.get(3077047548695806461L));
            autoServer.put(StringLookup.get(3077047518631035389L), StringLookup.get(3077047454206525949L));
            autoServer.put(StringLookup.get(3077047449911558653L), StringLookup.get(3077047385487049213L));
            serverList.add(autoServer);
            // getServerList returns null when the cache can't be read. length then throws, the
            // empty catch absorbs it, and the spinner shows only the synthetic first entry.
            JSONArray servers = getServerList();
            for (int i = 0; i < servers.length(); i++) {
                serverList.add(servers.getJSONObject(i));
                serverAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {

        }
        payloadSpinner = findViewById(R.id.payload_spin);
        payloadList = new ArrayList<>();
        payloadAdapter = new PayloadAdapter(this, payloadList);
        payloadSpinner.setAdapter(payloadAdapter);

        try {
            if (payloadList.size() > 0) {
                payloadList.clear();
            }
            JSONArray morePayloads = null;
            JSONArray payloads = null;

            // If the first array is missing, payloads stays null and the loop throws into the
            // outer empty catch. The second array is then never read and the payload list stays
            // empty.
            try {
                payloads = loadCachedServerJson().getJSONArray(StringLookup.get(3076981960250229245L));
            } catch (Exception e) {
            }
            for (int i = 0; i < payloads.length(); i++) {
                payloadList.add(payloads.getJSONObject(i));
            }
            try {
                morePayloads = loadCachedServerJson().getJSONArray(StringLookup.get(3076981921595523581L));
            } catch (Exception e) {
            }
            for (int i = 0; i < morePayloads.length(); i++) {
                payloadList.add(morePayloads.getJSONObject(i));
            }

            // Sorted after merging, which is why the selection below is restored by the stored
            // name rather than by a stored index.
            Collections.sort(payloadList, new PayloadComparator());
            payloadAdapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
        customNetworkList = new ArrayList<>();
        customNetworksSpinner = findViewById(R.id.custom_networks);
        customNetworkAdapter =
                new CustomNetworkAdapter(this, customNetworkList);
        customNetworksSpinner.setAdapter(customNetworkAdapter);
        // Must come after customNetworkAdapter is assigned, because reloadCustomNetworks ends by
        // notifying that adapter.
        reloadCustomNetworks();
        customNetworksSpinner.setOnItemSelectedListener(new CustomNetworkSelectListener(this));
        // The stored index is used only when it is in range for the reloaded list; otherwise the
        // first entry is selected. After a tweak is deleted, the list can shrink below the stored
        // index. Example: a stored 5 with 4 entries selects 0.
        int position = prefs.getInt(StringLookup.get(3076973499164656125L), 0);
        if (position < customNetworkList.size()) {
            customNetworksSpinner.setSelection(position);
        } else {
            customNetworksSpinner.setSelection(0);
        }
        serverSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the position on every selection, including the one Spinner reports for the
                // initial selection during setup. commit writes synchronously on the UI thread.
                prefsEditor.putInt(StringLookup.get(3077068276207976957L), position).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        payloadSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the position and the selected payload's name, then sets the tunnel label.
                // The label comes from integer fields compared against 0 through 8 in turn. A
                // missing field throws JSONException into the empty catch, which skips the
                // remaining checks. A value outside 0 to 8 leaves the label as it was.
                prefsEditor.putInt(StringLookup.get(3077068207488500221L), position).commit();
                try {
                    prefsEditor.putString(StringLookup.get(3077068134474056189L),
                            ((JSONObject) payloadSpinner.getSelectedItem()).getString(StringLookup.get(3077068078639481341L))).commit();
                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringLookup.get(3077068057164644861L)) == 0) {
                        ((TextView) findViewById(R.id.selected_tunnel)).setText(StringLookup.get(3077068009920004605L));
                    }
                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringLookup.get(3077067979855233533L)) == 1) {
                        ((TextView) findViewById(R.id.selected_tunnel)).setText(StringLookup.get(3077067932610593277L));
                    }
                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringLookup.get(3077067902545822205L)) == 2) {
                        ((TextView) findViewById(R.id.selected_tunnel)).setText(StringLookup.get(3077067855301181949L));
                    }
                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringLookup.get(3077067825236410877L)) == 3) {
                        ((TextView) findViewById(R.id.selected_tunnel)).setText(StringLookup.get(3077067777991770621L));
                    }
                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringLookup.get(3077067743632032253L)) == 4) {
                        ((TextView) findViewById(R.id.selected_tunnel)).setText(StringLookup.get(3077067696387391997L));
                    }
                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringLookup.get(3077067662027653629L)) == 5) {
                        ((TextView) findViewById(R.id.selected_tunnel)).setText(StringLookup.get(3077067614783013373L));
                    }
                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringLookup.get(3077067580423275005L)) == 6) {
                        ((TextView) findViewById(R.id.selected_tunnel)).setText(StringLookup.get(3077067533178634749L));
                    }
                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringLookup.get(3077067515998765565L)) == 7) {
                        ((TextView) findViewById(R.id.selected_tunnel)).setText(StringLookup.get(3077067468754125309L));
                    }
                    if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringLookup.get(3077067434394386941L)) == 8) {
                        ((TextView) findViewById(R.id.selected_tunnel)).setText(StringLookup.get(3077067387149746685L));
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Restores the saved server index without animation, and only when the index is below the
        // adapter's count. Otherwise the spinner keeps its first entry, the random-server entry.
        if (this.prefs.getInt(StringLookup.get(3077065123701981693L), 0) < this.serverSpinner.getAdapter().getCount()) {
            this.serverSpinner.setSelection(this.prefs.getInt(StringLookup.get(3077065054982504957L), 0), false);
        }
        try {
            if (payloadList != null) {
                // This restores the previous payload by its stored name rather than by position.
                // If no entry matches, selectedIndex stays 0 and the first payload is selected. An
                // entry without the name key aborts setupSpinners with a RuntimeException.
                for (int i = 0; i < payloadList.size(); i++) {
                    if (payloadList.get(i).getString(StringLookup.get(3077064986263028221L)).equals
                            (prefs.getString(StringLookup.get(3077064964788191741L), StringLookup.get(3077064908953616893L)))) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // selectedIndex keeps its initial 0 when no stored name matched, so the first payload in
        // sorted order is selected.
        this.payloadSpinner.setSelection(selectedIndex);
    }

    /**
     * First tears the connection down through the disconnect button's handler, then shows a red
     * warning dialog. The positive button goes to MainDialogListener with code 1, and the negative
     * button only closes the dialog.
     */
    public final void showWarningDialog() {
        this.disconnectButton.callOnClick();
        DialogBuilder.Dialog Alert = new DialogBuilder.Dialog(this);
        Alert.setAnimation(R.raw.warn);
        Alert.setTitle(StringLookup.get(3076976638785749501L));
        Alert.inflate();
        try {
            Alert.views.primaryCard.setCardBackgroundColor(ResourceColors.getColor(Alert.context, R.color.red));
        } catch (Resources.NotFoundException e) {
            Alert.views.primaryCard.setCardBackgroundColor(R.color.red);
        }
        try {
            Alert.views.primaryCard.setStrokeColor(ResourceColors.getColor(Alert.context, R.color.red));
        } catch (Resources.NotFoundException e) {
            Alert.views.primaryCard.setStrokeColor(R.color.red);
        }
        Alert.setMessage(StringLookup.get(3076976600131043837L));
        Alert.setPositiveButton(StringLookup.get(3076976329548104189L), new MainDialogListener(this, 1));
        Alert.setNegativeButton(StringLookup.get(3076976303778300413L), DialogActions.ACTION_CLOSE);
        Alert.show();
    }

    /**
     * Sends a device check for the entered username. The URL is built from a looked-up pattern, a
     * hash of build properties and Build.MODEL. Nothing is sent when the username field is empty.
     * The response can disconnect with a toast, open showWarningDialog, or update the expiry
     * labels. onResume, onClick, updateState, startSocksOpenVPN and updateStateUDP all call it.
     */
    public final void sendDeviceRequest() {
        String urlPattern = StringLookup.get(3076977029627773437L);
        String username = this.user.getText().toString();
        if (username.isEmpty()) {
            return;
        }
        String Model = Build.MODEL;
        // Each remainder is appended as decimal text, because % binds tighter than + and the left
        // operand is already a String. Example with made-up values: serial X1, board length 7,
        // brand 6, device 8, manufacturer 5, model 9, product 4 and hardware qcom give the
        // remainders 2, 1, 3, 0, 4, 4. The result is X1213044qcom.
        String sIsnake = Build.SERIAL + Build.BOARD.length() % 5 + Build.BRAND.length() % 5 +
                Build.DEVICE.length() % 5 +
                Build.MANUFACTURER.length() % 5 +
                Model.length() % 5 +
                Build.PRODUCT.length() % 5 +
                Build.HARDWARE;
        String sSnake = null;
        try {
            // The digest algorithm name comes from StringLookup. getBytes uses the platform
            // default charset.
            MessageDigest digest = MessageDigest.getInstance(StringLookup.get(3076976664555553277L));
            digest.update(sIsnake.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            int length = messageDigest.length;

            for (int i = 0; i < length; ++i) {
                // The & 255 below turns a signed byte into 0 to 255 before hex conversion, so byte
                // -1 prints as ff rather than ffffffff. A value below 16, such as 10, prints as
                // the single character a, so the inner loop prepends the looked-up pad text until
                // the length reaches two.
                byte aMessageDigest = messageDigest[i];
                String h;
                // left-pad each byte to two hex digits
                for (h = Integer.toHexString(aMessageDigest & 255); h.length() < 2;
                     h = new StringBuffer().append(StringLookup.get(3076976647375684093L)).append(h).toString()) {
                }

                hexString.append(h);
            }

            sSnake = hexString.toString();
        } catch (NoSuchAlgorithmException e) {

        }

        // The hash is uppercased with the default locale. It is then passed to the pattern after
        // the username and before the model.
        String url = String.format(urlPattern, username, sSnake.toUpperCase(Locale.getDefault()), Model);
        RequestQueue queue = Volley.newRequestQueue(this);
        PrefsHelper prefsHelper = new PrefsHelper(this);
        // While the disconnect button is showing and PrefsHelper reports the proxy enabled, the
        // request goes through ProxyHurlStack instead of a direct connection.
        if (this.disconnectButton.isShown() && prefsHelper.isProxyEnabled()) {
            queue = Volley.newRequestQueue(this, new ProxyHurlStack());
        }
        // The response is parsed as JSON. When one field equals a looked-up value, the connection
        // is stopped and a toast shown. When another does, the warning dialog opens. Otherwise the
        // expiry field feeds updateExpiry. Both early returns skip clearCacheDirs. Any parse or
        // lookup exception is ignored and the cache cleanup still runs, as it does on a network
        // error.
        queue.add(new StringRequest(url, response -> {
            try {
                JSONObject existing_json = new JSONObject(response);
                if (existing_json.getString(StringLookup.get(3077076015739044349L)).equals(StringLookup.get(3077075959904469501L))) {
                    StringLookup.get(3077075938429633021L);
                    this.disconnectButton.callOnClick();
                    Toast.makeText(this, StringLookup.get(3076975779792290301L), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (existing_json.getString(StringLookup.get(3077075843940352509L)).equals(StringLookup.get(3077075788105777661L))) {
                    this.showWarningDialog();
                    return;
                }
                this.updateExpiry(existing_json.getString(StringLookup.get(3077075762335973885L)));
            } catch (Exception ignored) {
            }
            clearCacheDirs();
        }, error -> clearCacheDirs()));
    }


    /**
     * Turns the OpenVPN text stored in PrefsHelper's preferences into a saved VpnProfile and
     * starts LaunchVPN for it. startSocksOpenVPN calls it for tunnel modes 7 and 8 once the SOCKS
     * tunnel is up. A parse or profile failure shows a toast and returns before any activity is
     * started.
     */
    public final void launchVpnActivity() {
        // getBytes and InputStreamReader both use the default charset, so the text reaches
        // ConfigParser unchanged.
        byte[] config = PrefsHelper.getInstance(this).prefs
                .getString(StringLookup.get(3076966120410841597L), StringLookup.get(3076966081756135933L)).getBytes();
        ConfigParser cp = new ConfigParser();
        VpnProfile vp;
        try {
            cp.parseConfig(new InputStreamReader(new ByteArrayInputStream(config)));
            vp = cp.getConvertedProfile();
            vp.mName = StringLookup.get(3077065703522566653L);
            vp.mUsername = prefs.getString(StringLookup.get(3077065669162828285L), StringLookup.get(3077065621918188029L));
            vp.mPassword = prefs.getString(StringLookup.get(3077065617623220733L), StringLookup.get(3077065570378580477L));
            // Any profile already stored under the looked-up name is removed before the new one is
            // added, so repeated connects replace it instead of adding copies.
            VpnProfile existing = ProfileManager.getInstance(this).getProfileByName(StringLookup.get(3077065566083613181L));
            if (existing != null) {
                ProfileManager.getInstance(this).removeProfile(this, existing);
            }
            // The profile is added, written on its own, then the profile list is saved and
            // updateProfile is called. After these steps, ProfileManager can resolve the UUID
            // placed in the intent below.
            ProfileManager.getInstance(this).addProfile(vp);
            ProfileManager.saveProfile(this, vp);
            ProfileManager.getInstance(this).saveProfileList(this);
            ProfileManager.updateProfile(this, vp);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            vp = null;
        }
        // Credentials are read again under their own keys for the LaunchVPN extras, separately
        // from those stored inside the profile.
        String userName = prefs.getString(StringLookup.get(3077066163084067325L), StringLookup.get(3077066115839427069L));
        String passw = prefs.getString(StringLookup.get(3077066111544459773L), StringLookup.get(3077066064299819517L));
        if (vp == null) {
            return;
        }
        Intent launchVpn = new Intent(this, LaunchVPN.class);
        launchVpn.putExtra(StringLookup.get(3077066060004852221L), vp.mUuid.toString());
        launchVpn.setAction(StringLookup.get(3077065896796094973L));
        launchVpn.putExtra(StringLookup.get(3077065780831977981L), userName);
        launchVpn.putExtra(StringLookup.get(3077065742177272317L), passw);
        startActivity(launchVpn);
    }

    /**
     * Prepares the payload and target host in PrefsHelper, then asks the system for VPN consent;
     * tunnel mode 6 in connectVpn calls it. The payload is decoded with StringCodec, and a
     * placeholder is replaced by the username, a separator and the password. The target host is
     * decoded as JSON and cut at the first match of a looked-up regex. Any exception shows a toast
     * and nothing is started.
     */
    public final void requestVpnPermission() {
        try {
            ((TextView) findViewById(R.id.status)).setText(StringLookup.get(3076971708163293693L));
            PrefsHelper prefs = PrefsHelper.getInstance(this);
            JSONObject currentSelectedPayload = (JSONObject) payloadSpinner.getSelectedItem();
            String user = this.user.getText().toString();
            String password = this.password.getText().toString();
            String payload = currentSelectedPayload.getString(StringLookup.get(3076971630853882365L));
            payload = StringCodec.decode(payload);
            payload = payload.replace(StringLookup.get(3076971596494143997L), user + StringLookup.get(3076971557839438333L) + password);
            prefs.setPayload(payload);
            String targetHost = currentSelectedPayload.getString(StringLookup.get(3076971549249503741L));
            targetHost = new JSONObject(StringCodec.decode(targetHost)).getString(StringLookup.get(3076971514889765373L));
            targetHost = targetHost.split(StringLookup.get(3076971484824994301L))[0];
            prefs.setTargetHost(targetHost);
            // VpnService.prepare returns null when consent was already given. The code then calls
            // onActivityResult directly with 65 and RESULT_OK, so both paths end in
            // TunnelManagerHelper.startSocksHttp. Otherwise the consent screen is started with
            // request code 65.
            Intent requestIntent = VpnService.prepare(this);
            if (requestIntent != null) {
                SkStatus.updateStateString(StringLookup.get(3076971364565910013L), StringLookup.get(3076971278666564093L),
                        R.string.state_user_vpn_permission, VpnStateLevel.LEVEL_WAITING_FOR_USER_INPUT);
                try {
                    this.startActivityForResult(requestIntent, 65);
                } catch (ActivityNotFoundException ane) {
                    SkStatus.logError(R.string.no_vpn_support_image);
                }
            } else {
                onActivityResult(65, RESULT_OK, null);
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatches on the request code. 65 with RESULT_OK starts the SOCKS/HTTP tunnel after VPN
     * consent. configRequestCode with RESULT_OK saves the profile ConfigConverter returned and
     * rebuilds the spinners. 43 and 392 end in openConfigConverter, and 231 only looks up a
     * profile. Example: code 65 passes the first check, fails the rest, and returns at the 392
     * check before reaching openConfigConverter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 65 && resultCode == RESULT_OK) {
            TunnelManagerHelper.startSocksHttp(this);
        }
        if (requestCode == this.configRequestCode && resultCode == RESULT_OK) {
            VpnProfile profile = ProfileManager.getProfileByUuid(this, data.getStringExtra(StringLookup.get(3077063354175455741L)));
            ProfileManager.saveProfile(this, profile);
            this.setupSpinners();
        }
        Uri uri;
        // For 43, the Uri is built from a path string in the extras plus a looked-up scheme. For
        // 392, it is the result's data Uri, and null data returns early.
        if (requestCode == 43) {
            String convertconfig = data.getStringExtra(StringLookup.get(3077063225326436861L));
            uri = new Uri.Builder().path(convertconfig).scheme(StringLookup.get(3077063173786829309L)).build();
        } else {
            if (requestCode == 231 && resultCode == RESULT_OK) {
                ProfileManager.getProfileByUuid(this, data.getStringExtra(StringLookup.get(3077063152311992829L)));
                return;
            }
            if (requestCode != 392 || data == null) {
                return;
            }
            uri = data.getData();
        }
        openConfigConverter(uri);
    }

    /**
     * Handles the connect and disconnect buttons. Connect needs both credential fields filled.
     * When a stored flag is set, it builds the connection from the selected custom tweak;
     * otherwise it calls connectVpn. Either way it then resets sessionExpired, saves the
     * credentials, switches to the connecting UI and sends the device check. Disconnect stops the
     * injector, its service, the tunnels and the OpenVPN service, then shows the disconnected UI.
     */
    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        if (viewID == R.id.connect) {

            String username = this.user.getText().toString();
            String password = this.password.getText().toString();
            if (username.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, StringLookup.get(3077065398579888637L), Toast.LENGTH_SHORT).show();
                return;
            }
            if (this.prefs.getBoolean(StringLookup.get(3077065531723874813L), false)) {
                try {
                    PrefsHelper prefsHelper = PrefsHelper.getInstance(this);
                    // The random index is drawn every time, even when a specific server is
                    // selected. An empty server list makes nextInt(0) throw
                    // IllegalArgumentException, and a null list throws NullPointerException. Both
                    // end in the toast in the catch below.
                    int index = new Random().nextInt(this.getServerList().length());
                    JSONObject payloadServer;
                    // Position 0 is the random-server entry from setupSpinners, so a random server
                    // is taken. Any other position is matched by findSelectedPayload, which
                    // returns null when nothing matches; the next getString then fails.
                    if (this.serverSpinner.getSelectedItemPosition() == 0) {
                        payloadServer = this.getServerList().getJSONObject(index);
                    } else {
                        payloadServer = this.findSelectedPayload();
                    }
                    String name = payloadServer.getString(StringLookup.get(3077050971784741373L));
                    String useServerName = payloadServer.getString(StringLookup.get(3077050950309904893L));
                    String host = payloadServer.getString(StringLookup.get(3077050894475330045L));
                    prefsHelper.setName(name);
                    prefsHelper.setInfo(useServerName);
                    prefsHelper.setRegion(payloadServer.getString(StringLookup.get(3077050804281016829L)));
                    prefsHelper.setHost(payloadServer.getString(StringLookup.get(3077050739856507389L)));
                    // The remote line starts as prefix, server name, middle part and a port field.
                    // Modes 3, 4, 5 and 0 below overwrite it with other looked-up prefixes or
                    // fields.
                    String standardRemotePort = StringLookup.get(3077050675431997949L) + useServerName + StringLookup.get(3077050641072259581L)
                            + payloadServer.getString(StringLookup.get(3077050632482324989L));
                    String config = String.format(StringLookup.get(3077050568057815549L), StringLookup.get(3077050353309450749L));
                    JSONObject selectedTweak = (JSONObject) this.customNetworksSpinner.getSelectedItem();
                    int tunnelMode = selectedTweak.getInt(StringLookup.get(3077050288884941309L));
                    // When a second stored flag is set, a stored choice replaces the tweak's own
                    // mode: 0 becomes mode 2, 1 becomes 3 and 2 becomes 0. Any other stored value
                    // keeps the tweak's mode. Example: a tweak in mode 5 with stored choice 1 runs
                    // as mode 3.
                    if (this.prefs.getBoolean(StringLookup.get(3077050241640301053L), false)) {
                        int selectedMode = this.prefs.getInt(StringLookup.get(3077050168625857021L), 0);
                        if (selectedMode == 0) {
                            tunnelMode = 2;
                        }
                        if (selectedMode == 1) {
                            tunnelMode = 3;
                        }
                        if (selectedMode == 2) {
                            tunnelMode = 0;
                        }
                    }
                    prefsHelper.setTunnelMode(tunnelMode);
                    prefsHelper.setProtocol(selectedTweak.getString(StringLookup.get(3077050078431543805L)));
                    // Authentication is on only when both credential keys exist and at least one
                    // value is non-empty. The first key wins. A non-empty first value becomes the
                    // username with a fixed password. Otherwise the second value becomes the
                    // password with a fixed username.
                    if (selectedTweak.has(StringLookup.get(3077050056956707325L)) && selectedTweak.has(StringLookup.get(3077050009712067069L))) {
                        String useCredentials = selectedTweak.getString(StringLookup.get(3077049966762394109L));
                        String userpassCredentials = selectedTweak.getString(StringLookup.get(3077049919517753853L));
                        if (!useCredentials.isEmpty() || !userpassCredentials.isEmpty()) {
                            if (!useCredentials.isEmpty()) {
                                prefsHelper.setUseAuth(true);
                                prefsHelper.setUsername(useCredentials);
                                prefsHelper.setPassword(StringLookup.get(3077049876568080893L));
                            } else if (!userpassCredentials.isEmpty()) {
                                prefsHelper.setUseAuth(true);
                                prefsHelper.setPassword(userpassCredentials);
                                prefsHelper.setUsername(StringLookup.get(3077049872273113597L));
                            }
                        } else {
                            prefsHelper.setUseAuth(false);
                        }
                    } else {
                        prefsHelper.setUseAuth(false);
                    }
                    // Modes 2 and 5 need a forwarding target. When the nested object is present,
                    // its port is used, and so is its host unless the host is empty or contains a
                    // looked-up marker; in that case the server name is used. Without the nested
                    // object, a server field and a fixed port are used.
                    if (tunnelMode == 2 || tunnelMode == 5) {
                        if (selectedTweak.has(StringLookup.get(3077049867978146301L))) {
                            JSONObject ssh_credentials = selectedTweak.getJSONObject(StringLookup.get(3077049807848604157L));
                            String forwardHost = ssh_credentials.getString(StringLookup.get(3077049747719062013L));
                            prefsHelper.setForwardPort(ssh_credentials.getString(StringLookup.get(3077049721949258237L)));
                            if (!forwardHost.contains(StringLookup.get(3077049700474421757L)) && !forwardHost.isEmpty()) {
                                prefsHelper.setForwardHost(forwardHost);
                            } else {
                                prefsHelper.setForwardHost(useServerName);
                            }
                        } else {
                            prefsHelper.setForwardHost(payloadServer.getString(StringLookup.get(3077049666114683389L)));
                            prefsHelper.setForwardPort(StringLookup.get(3077049610280108541L));
                        }
                    }
                    if (tunnelMode == 3) {
                        standardRemotePort = StringLookup.get(3077049588805272061L) + useServerName + StringLookup.get(3077049554445533693L)
                                + payloadServer.getString(StringLookup.get(3077049545855599101L));
                    }
                    if (tunnelMode == 4) {
                        standardRemotePort = StringLookup.get(3077049481431089661L) + useServerName + StringLookup.get(3077049447071351293L)
                                + payloadServer.getString(StringLookup.get(3077049438481416701L));
                    }
                    if (tunnelMode == 5) {
                        standardRemotePort = StringLookup.get(3077049374056907261L) + useServerName + StringLookup.get(3077049339697168893L)
                                + payloadServer.getString(StringLookup.get(3077049331107234301L));
                        // In mode 5, a non-empty proxy value in the tweak becomes the host and the
                        // source of the remote port. The default-proxy flag is then set by whether
                        // another key exists. Without that value, the server's host field is used.
                        // Every other mode clears the default-proxy flag.
                        if (selectedTweak.has(StringLookup.get(3077049266682724861L))) {
                            if (!selectedTweak.getString(StringLookup.get(3077049206553182717L)).isEmpty()) {
                                prefsHelper.setUseDefaultProxy(selectedTweak.has(StringLookup.get(3077049146423640573L)));
                                prefsHelper.setHost(selectedTweak.getString(StringLookup.get(3077049086294098429L)));
                                standardRemotePort = StringLookup.get(3077049026164556285L) + useServerName + StringLookup.get(3077048991804817917L)
                                        + selectedTweak.getString(StringLookup.get(3077048983214883325L));
                            } else {
                                prefsHelper.setUseDefaultProxy(false);
                                prefsHelper.setHost(payloadServer.getString(StringLookup.get(3077048923085341181L)));
                            }
                        } else {
                            prefsHelper.setHost(payloadServer.getString(StringLookup.get(3077048858660831741L)));
                        }
                    } else {
                        prefsHelper.setUseDefaultProxy(false);
                    }
                    String prettypayload;
                    // A stored flag makes the saved header and request text from preferences
                    // override the tweak. Otherwise the tweak's header gets the server name and
                    // host substituted, and its request gets the host. A missing key leaves the
                    // value PrefsHelper held from an earlier connect unchanged.
                    if (this.prefs.getBoolean(StringLookup.get(3077048794236322301L), false)) {
                        prettypayload = prefs.getString(StringLookup.get(3077048721221878269L), StringLookup.get(3077048661092336125L));
                        prefsHelper.setHeaders(prefs.getString(StringLookup.get(3077048656797368829L), StringLookup.get(3077048609552728573L)));
                        prefsHelper.setHttpRequest(prettypayload);
                    } else {
                        if (selectedTweak.has(StringLookup.get(3077048605257761277L))) {
                            String formatheader = selectedTweak.getString(StringLookup.get(3077048570898022909L));
                            formatheader = formatheader.replace(StringLookup.get(3077048536538284541L), useServerName);
                            formatheader = formatheader.replace(StringLookup.get(3077048506473513469L), host);
                            prefsHelper.setHeaders(formatheader);
                        }
                        if (selectedTweak.has(StringLookup.get(3077048472113775101L))) {
                            prettypayload = selectedTweak.getString(StringLookup.get(3077048437754036733L));
                            prettypayload = prettypayload.replace(StringLookup.get(3077048403394298365L), host);
                            prefsHelper.setHttpRequest(prettypayload);
                        }
                    }
                    // Mode 0 swaps in a different remote line and replaces the formatted config
                    // with a fixed looked-up text.
                    if (tunnelMode == 0) {
                        standardRemotePort = StringLookup.get(3077048369034559997L) + useServerName + StringLookup.get(3077048334674821629L)
                                + payloadServer.getString(StringLookup.get(3077048326084887037L));
                        config = StringLookup.get(3077048261660377597L);
                    }

                    // The final config is four parts joined by one separator: remote line, config
                    // text, a fixed looked-up part, and the bundled asset template after two
                    // placeholder replacements. It is stored through PrefsHelper before
                    // InjectorService is started with a looked-up action.
                    String assetData = readAssetText(StringLookup.get(3077048253070443005L));
                    assetData = assetData.replace(StringLookup.get(3077048210120770045L), StringLookup.get(3077048175761031677L));
                    assetData = assetData.replace(StringLookup.get(3077048137106326013L), StringLookup.get(3077048072681816573L));
                    String separator = StringLookup.get(3077048008257307133L);
                    String output = standardRemotePort + separator + config + separator + StringLookup.get(3077047999667372541L) + separator + assetData;
                    prefsHelper.setConfig(output);
                    VpnStatus.addStateListener(this);
                    this.startService((new Intent(this, InjectorService.class)).setAction(StringLookup.get(3077047991077437949L)));
                    this.clearCacheDirs();
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            } else {
                connectVpn();
            }
            // These steps run after either branch. Resetting sessionExpired lets updateState show
            // normal disconnected text again, and the typed credentials are written to preferences
            // with apply.
            sessionExpired = false;
            this.prefs.edit().putString(StringLookup.get(3077065493069169149L), username).apply();
            this.prefs.edit().putString(StringLookup.get(3077065445824528893L), password).apply();
            this.setConnectingUi();
            this.sendDeviceRequest();
        } else if (viewID == R.id.disconnect) {
            // Teardown order: the injector, then its service, then stopTunnels for the SOCKS/HTTP
            // helper and UDPThread, then OpenVPN through the binder. A RemoteException from
            // stopVPN is ignored so the UI still resets.
            if (this.injectorService != null) {
                this.injectorService.stopInjector();
            }
            this.stopService(new Intent(this, InjectorService.class));
            this.stopTunnels();
            if (this.vpnServiceBinder != null) {
                try {
                    this.vpnServiceBinder.stopVPN(true);
                } catch (RemoteException e) {

                }
            }
            this.setDisconnectedUi();
        }

    }

    /**
     * Sets up push messaging, preferences, the crash handler and both service bindings, then wires
     * the views and spinners and builds the traffic chart. It also starts the review and update
     * checks and the remote notice and release fetches, registers the tunnel listeners, and can
     * show a stored notice dialog. setupSpinners must run after prefs and prefsEditor are
     * assigned, because it reads and writes them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_drawer);

        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);
        OneSignal.setAppId(StringLookup.get(3077066566810993149L));
        OneSignal.promptForPushNotifications();


        prefsHelper = new PrefsHelper(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Installed before the rest of the setup, so an uncaught exception from here on goes to
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // Defaults are written only when the key is absent, so values already stored survive every
        // launch.
        if (!this.prefs.contains(StringLookup.get(3077062808714609149L))) {
            this.prefsEditor.putString(StringLookup.get(3077062770059903485L), StringLookup.get(3077062731405197821L)).commit();
        }
        if (!this.prefs.contains(StringLookup.get(3077062727110230525L))) {
            this.prefsEditor.putString(StringLookup.get(3077062688455524861L), StringLookup.get(3077062649800819197L)).commit();
        }

        // Both bindings are asynchronous and use BIND_AUTO_CREATE. injectorService and
        // vpnServiceBinder stay null until the ServiceConnection callbacks built in the
        // constructor run.
        this.bindService(new Intent(this, InjectorService.class), this.injectorConnection, Context.BIND_AUTO_CREATE);
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction(StringLookup.get(3077066407897203197L));
        this.bindService(intent, this.vpnServiceConnection, Context.BIND_AUTO_CREATE);
        this.duration = findViewById(R.id.duration);
        this.connectButton = findViewById(R.id.connect);
        this.disconnectButton = findViewById(R.id.disconnect);
        this.connectButton.setOnClickListener(this);
        this.disconnectButton.setOnClickListener(this);
        // The disconnect button starts hidden. setConnectingUi and setDisconnectedUi swap it with
        // the connect button, and GraphAdapter reads the connect button's visibility to tell
        // whether to clear the chart.
        this.disconnectButton.setVisibility(View.GONE);
        TextView viewIP = findViewById(R.id.ip_view);
        viewIP.setText(getLocalIpAddress());
        this.user = findViewById(R.id.vpn_username);
        this.password = findViewById(R.id.vpn_password);
        user.setText(prefs.getString(StringLookup.get(3077065226781196797L), StringLookup.get(3077065179536556541L)));
        password.setText(prefs.getString(StringLookup.get(3077065175241589245L), StringLookup.get(3077065127996948989L)));
        this.setupSpinners();
        this.findViewById(R.id.menu_notif).setOnClickListener(new NotifMenuClickListener());
        this.findViewById(R.id.menu_logs).setOnClickListener(new LogsMenuClickListener(this));

        this.graphListView = this.findViewById(R.id.graph_listview);
        this.speedStatus = this.findViewById(R.id.speedStatus);
        CheckBox logscale = this.findViewById(R.id.useLogScale);
        SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
        logscale.setChecked(pref.getBoolean(StringLookup.get(3077062645505851901L), false));
        // The adapter gets a one-element list so the ListView has exactly one row. getView ignores
        // the element's value and uses only its position for the label.
        LinkedList<Integer> dummy = new LinkedList<>();
        dummy.add(0);
        this.graphAdapter = new GraphAdapter(this, dummy);
        this.graphListView.setAdapter(this.graphAdapter);
        this.graphListView.setItemsCanFocus(false);
        this.graphListView.setEnabled(false);
        this.dataInColor = this.getResources().getColor(R.color.dataOut);
        this.dataOutColor = this.getResources().getColor(R.color.red);
        this.accentColor = this.getResources().getColor(R.color.accent);
        logscale.setOnCheckedChangeListener(new LogScaleListener(this));
        // Handler() binds to the current looper. onCreate runs on the main thread, so
        // refreshRunnable's view updates run there too.
        this.handler = new Handler();
        this.reviewManager = ReviewManagerFactory.create(this);
        // The review flow and the update check complete asynchronously; their listeners receive
        // this activity and act when the results arrive.
        reviewManager.requestReviewFlow().addOnCompleteListener(new ReviewFlowListener(this, 5));
        this.appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new UpdateInfoListener(this));
        this.clearCacheDirs();
        LinearLayout b_update = findViewById(R.id.b_update);
        LinearLayout b_tweaks = findViewById(R.id.b_tweaks);
        LinearLayout b_about = findViewById(R.id.b_about);
        b_update.setOnClickListener(new UpdateClickListener(this));
        b_tweaks.setOnClickListener(new TweaksClickListener(this));
        b_about.setOnClickListener(new AboutClickListener(this));
        RemoteConfigTask config = new RemoteConfigTask(this);
        // The notice task's callback shows a dialog only when status is true. The dialog can't be
        // cancelled, so NoticeOkListener is the way it closes.
        config.callback = (status, message) -> {
            if (status) {
                new AlertDialog.Builder(this)
                        .setTitle(StringLookup.get(3077066218918642173L))
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(StringLookup.get(3077066175968969213L), new NoticeOkListener(this))
                        .show();

            }
        };
        // Any exception thrown while starting the task is ignored so onCreate still finishes. The
        // release fetch below is handled the same way.
        try {
            config.execute("https://notice.example/raw/notice");
        } catch (Exception ignored) {

        }
        ReleaseFetchTask.Fetcher fetcher = new ReleaseFetchTask.Fetcher(this);
        fetcher.listener = new ReleaseFetchCallback();
        try {
            fetcher.execute(ReleaseFetchTask.Fetcher.URL);
        } catch (Exception ignored) {
        }
        SkStatus.addStateListener(this);
        DNSTunnelThread.setSocksListener(this);
        SocksDNSService.setTunListener(this);
        // A stored flag, false by default, decides whether the notice dialog appears. Its
        // secondary card is hidden, so the visible action is the primary card, which is wired to
        // MainDialogListener with code 0.
        boolean showNotice = prefs.getBoolean(StringLookup.get(3077066270458249725L), false);
        if (showNotice) {
            DialogBuilder.NotifyDialog notifyDialog = new DialogBuilder.NotifyDialog(this);
            try {
                notifyDialog.views.icon.setImageResource(R.mipmap.ic_launcher);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            notifyDialog.views.title.setText(StringLookup.get(3076981698257224189L));
            notifyDialog.views.secondaryCard.setVisibility(View.GONE);
            notifyDialog.views.extraCard.setVisibility(View.GONE);
            notifyDialog.views.message.setText(StringLookup.get(3076981659602518525L));
            notifyDialog.views.primaryText.setText(StringLookup.get(3076981479213892093L));
            notifyDialog.views.primaryCard.setOnClickListener(new DialogClickListener(notifyDialog, new MainDialogListener(this, 0), 0));
            notifyDialog.views.secondaryText.setText(StringLookup.get(3076981457739055613L));
            notifyDialog.views.secondaryCard.setOnClickListener(new DialogClickListener(notifyDialog, DialogActions.ACTION_LATER, 1));
            notifyDialog.show();

        }
    }

    /**
     * Unbinds both services, drops injectorService, and removes the state listeners and any
     * pending graph refresh.
     */
    @Override
    public void onDestroy() {
        if (this.injectorConnection != null) {
            this.unbindService(this.injectorConnection);
            this.injectorService = null;
        }
        this.unbindService(this.vpnServiceConnection);
        SkStatus.removeStateListener(this);
        super.onDestroy();
        this.handler.removeCallbacks(this.refreshRunnable);
        VpnStatus.removeListener(this);
    }

    /**
     * Refreshes many things on every return to the screen. These are the config version label, an
     * interrupted immediate update, the remote config request, the device check, the
     * custom-network controls and a silent server config download. It also re-registers the
     * VpnStatus listeners and updates the tunnel label and the IP label.
     */
    @Override
    public void onResume() {
        super.onResume();
        TextView version = findViewById(R.id.servertextVersion);
        version.setText(this.getServerVersion());
        if (this.appUpdateManager != null) {
            this.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    // DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS reports an immediate update started
                    // earlier that is still running. Starting the flow again with request code 130
                    // brings its screen back.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, Main.this, 130);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
        String url = StringLookup.get(3076979202881225213L);
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.GET, url,
                new ServerConfigListener(this, queue),
                new ServerConfigErrorListener(queue));
        queue.add(sr);
        this.sendDeviceRequest();

        // setupCustomNetworkControls installs new click listeners each time. setOnClickListener
        // replaces the previous ones, so resuming repeatedly doesn't stack handlers.
        setupCustomNetworkControls(this.prefs.getBoolean(StringLookup.get(3077064638370677245L), false));
        downloadServerConfig(true);
        VpnStatus.addStateListener(this);
        VpnStatus.addByteCountListener(this);
        try {
            // Only modes 0 to 6 are mapped here, while the spinner listener maps 0 to 8. Here a
            // JSONException is rethrown as RuntimeException, unlike the swallowed one in the
            // listener. A payload missing the mode field therefore makes onResume throw.
            if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringLookup.get(3077064591126036989L)) == 0) {
                ((TextView) findViewById(R.id.selected_tunnel)).setText(StringLookup.get(3077064543881396733L));
            }
            if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringLookup.get(3077064513816625661L)) == 1) {
                ((TextView) findViewById(R.id.selected_tunnel)).setText(StringLookup.get(3077064466571985405L));
            }
            if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringLookup.get(3077064436507214333L)) == 2) {
                ((TextView) findViewById(R.id.selected_tunnel)).setText(StringLookup.get(3077064389262574077L));
            }
            if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringLookup.get(3077064359197803005L)) == 3) {
                ((TextView) findViewById(R.id.selected_tunnel)).setText(StringLookup.get(3077064311953162749L));
            }
            if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringLookup.get(3077064277593424381L)) == 4) {
                ((TextView) findViewById(R.id.selected_tunnel)).setText(StringLookup.get(3077064230348784125L));
            }
            if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringLookup.get(3077064195989045757L)) == 5) {
                ((TextView) findViewById(R.id.selected_tunnel)).setText(StringLookup.get(3077064148744405501L));
            }
            if (((JSONObject) payloadSpinner.getSelectedItem()).getInt(StringLookup.get(3077064114384667133L)) == 6) {
                ((TextView) findViewById(R.id.selected_tunnel)).setText(StringLookup.get(3077064067140026877L));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        TextView viewIP = findViewById(R.id.ip_view);
        viewIP.setText(getLocalIpAddress());
        this.clearCacheDirs();
    }

    /**
     * Builds what onCreate needs before it binds: both ServiceConnections and the refresh
     * runnable. configRequestCode is fixed at 92 here.
     */
    public Main() {
        configRequestCode = 92;
        injectorConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The cast to LocalBinder works only for a binding in the same process. Assigning
                // the listener routes the service's status callbacks to this activity.
                Main.this.injectorService = ((InjectorService.LocalBinder) binder).service;
                Main.this.injectorService.listener = Main.this;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Main.this.injectorService = null;
            }
        };
        vpnServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                vpnServiceBinder = IOpenVPNServiceInternal.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                vpnServiceBinder = null;
            }
        };
        // Refreshes the traffic graph once per second
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // notifyDataSetChanged makes GraphAdapter.getView rebuild the chart. The loop
                // keeps going until removeCallbacks runs in updateState or onDestroy.
                Main.this.graphAdapter.notifyDataSetChanged();
                Main.this.handler.postDelayed(Main.this.refreshRunnable, 1000L);
            }
        };
    }

    public static String getLocalIpAddress() {
        try {
            Iterator<NetworkInterface> iterator = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
            while (iterator.hasNext()) {
                NetworkInterface intf = iterator.next();
                for (InetAddress inetAddress : Collections.list(intf.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress()) {
                        String hostAddress = inetAddress.getHostAddress();
                        // IPv4 addresses contain no colon
                        if (hostAddress.indexOf(':') < 0) {
                            return hostAddress;
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return StringLookup.get(3077065269730869757L);
    }

    /**
     * Compares versions segment by segment after splitting both on a looked-up regex. Equal
     * leading segments are skipped, and the first differing pair is compared as integers. Example:
     * segments 1, 2, 10 beat 1, 2, 9, though the text 10 sorts before 9. If one is a prefix of the
     * other, more segments wins: 1, 2, 0 is newer than 1, 2. Equal versions give false. A
     * non-numeric differing segment throws NumberFormatException.
     */
    public static boolean isVersionNewer(Main main, String newVersion, String oldVersion) {
        String[] newParts = newVersion.split(StringLookup.get(3076977098347250173L));
        String[] oldParts = oldVersion.split(StringLookup.get(3076977085462348285L));
        int minIndex;
        for (minIndex = 0; minIndex < newParts.length && minIndex < oldParts.length && newParts[minIndex].equals(oldParts[minIndex]); ++minIndex) {
        }

        if (minIndex < newParts.length && minIndex < oldParts.length) {
            int diff = Integer.valueOf(newParts[minIndex]).compareTo(Integer.valueOf(oldParts[minIndex]));
            return Integer.signum(diff) > 0;
        } else {
            return Integer.signum(newParts.length - oldParts.length) > 0;
        }
    }

    /**
     * Removes every tweak whose name matches the selected one from both arrays of the given JSON,
     * in place, without writing anything.
     */
    public static void removeSelectedTweak(Main main, JSONObject jsonObject) throws JSONException {
        JSONObject selectedJsonObject = (JSONObject) main.customNetworksSpinner.getSelectedItem();
        JSONArray builtInTweaks = jsonObject.getJSONArray(StringLookup.get(3076974564316545533L));
        for (int i = 0; i < builtInTweaks.length(); i++) {
            if (builtInTweaks.getJSONObject(i).getString(StringLookup.get(3076974525661839869L))
                    .equals(selectedJsonObject.getString(StringLookup.get(3076974504187003389L)))) {
                // remove shifts later elements left, so i-- rechecks the same index. Example:
                // names A, B, B, C with B selected. At i=1 the first B is removed and i goes back
                // to 0, then forward to 1, where the second B now sits; it is removed too, leaving
                // A, C.
                builtInTweaks.remove(i--);
            }
        }
        JSONArray userTweaks = jsonObject.getJSONArray(StringLookup.get(3076974482712166909L));
        for (int i = 0; i < userTweaks.length(); i++) {
            if (userTweaks.getJSONObject(i).getString(StringLookup.get(3076974431172559357L))
                    .equals(selectedJsonObject.getString(StringLookup.get(3076974409697722877L)))) {
                userTweaks.remove(i--);
            }
        }
    }

    /**
     * Opens the tweak dialog prefilled from the selected custom tweak; EditTweakSaveListener
     * handles the save. customTweakEditField on main is replaced each time, so it refers to the
     * latest dialog.
     */
    public static void showEditTweakDialog(Main main) throws JSONException {
        JSONObject selectedJsonObject = (JSONObject) main.customNetworksSpinner.getSelectedItem();
        String selectedName = selectedJsonObject.getString(StringLookup.get(3076975668123140605L));
        String selectedInfo = selectedJsonObject.getString(StringLookup.get(3076975646648304125L));
        int selectedMode = selectedJsonObject.getInt(StringLookup.get(3076975625173467645L));
        View dialogView = main.getLayoutInflater().inflate(R.layout.custom_tweak_dialog, null);
        EditText name = dialogView.findViewById(R.id.custom_tweak_name);
        name.setText(selectedName);
        Spinner cmod = dialogView.findViewById(R.id.custom_tweak_mode);
        main.customTweakEditField = dialogView.findViewById(R.id.custom_tweak_edit);
        if (selectedJsonObject.has(StringLookup.get(3076975577928827389L))) {
            main.customTweakEditField.setText(selectedJsonObject.getString(StringLookup.get(3076975543569089021L)));
        }
        LinearLayout proxyLayout = dialogView.findViewById(R.id.custom_tweak_proxy_layout);
        EditText sni = dialogView.findViewById(R.id.custom_tweak_sni);
        if (selectedJsonObject.has(StringLookup.get(3076975509209350653L))) {
            sni.setText(selectedJsonObject.getString(StringLookup.get(3076975474849612285L)));
        }
        EditText info = dialogView.findViewById(R.id.custom_tweak_info);
        info.setText(selectedInfo);
        EditText frontQuery = dialogView.findViewById(R.id.custom_tweak_frontq);
        EditText backQuery = dialogView.findViewById(R.id.custom_tweak_backq);
        if (selectedJsonObject.has(StringLookup.get(3076975440489873917L))) {
            frontQuery.setText(selectedJsonObject.getString(StringLookup.get(3076975393245233661L)));
        }
        if (selectedJsonObject.has(StringLookup.get(3076975346000593405L))) {
            backQuery.setText(selectedJsonObject.getString(StringLookup.get(3076975303050920445L)));
        }
        EditText proxy = dialogView.findViewById(R.id.custom_tweak_proxy);
        EditText proxyport = dialogView.findViewById(R.id.custom_tweak_proxy_port);
        Switch defaultproxy = dialogView.findViewById(R.id.custom_tweak_default_proxy);
        boolean isDefaultProxy = false;
        ImageView generate = dialogView.findViewById(R.id.custom_tweak_generate);
        if (selectedJsonObject.has(StringLookup.get(3076975260101247485L))) {
            JSONObject selectedProxy = selectedJsonObject.getJSONObject(StringLookup.get(3076975199971705341L));
            String proxyHost = selectedProxy.getString(StringLookup.get(3076975139842163197L));
            String proxyPort = selectedProxy.getString(StringLookup.get(3076975114072359421L));
            proxy.setText(proxyHost);
            proxyport.setText(proxyPort);
            // A proxy host containing a looked-up marker is shown as a fixed text with the
            // default-proxy switch on. The port field is still filled from the tweak in that case.
            // A tweak with no proxy object is also treated as using the default proxy.
            if (proxyHost.contains(StringLookup.get(3076975092597522941L))) {
                proxy.setText(StringLookup.get(3076975058237784573L));
                isDefaultProxy = true;
            }
        } else {
            proxy.setText(StringLookup.get(3076975015288111613L));
            isDefaultProxy = true;
        }
        defaultproxy.setChecked(isDefaultProxy);
        // The SNI, generate and edit fields start hidden. EditTweakModeListener decides what to
        // show once a mode is selected.
        sni.setVisibility(View.GONE);
        generate.setVisibility(View.GONE);
        main.customTweakEditField.setVisibility(View.GONE);
        String[] types = new String[]{StringLookup.get(3076974972338438653L), StringLookup.get(3076974895029027325L),
                StringLookup.get(3076974830604517885L), StringLookup.get(3076974783359877629L), StringLookup.get(3076974714640400893L)};
        ArrayAdapter typeadapter = new ArrayAdapter(main, android.R.layout.simple_dropdown_item_1line, types);
        cmod.setAdapter(typeadapter);
        cmod.setOnItemSelectedListener(new EditTweakModeListener(main, sni, generate, proxyLayout));
        // The stored mode maps to the spinner index as 0 to 0, 2 to 2, 3 to 1, 4 to 3 and 5 to 4.
        // Mode 1 or any other value keeps the spinner's first entry. Passing false skips the
        // selection animation.
        if (selectedMode == 0) {
            cmod.setSelection(0, false);
        }
        if (selectedMode == 2) {
            cmod.setSelection(2, false);
        }
        if (selectedMode == 3) {
            cmod.setSelection(1, false);
        }
        if (selectedMode == 4) {
            cmod.setSelection(3, false);
        }
        if (selectedMode == 5) {
            cmod.setSelection(4, false);
        }
        defaultproxy.setOnCheckedChangeListener(new EditDefaultProxyListener(main, proxy));
        Button save = dialogView.findViewById(R.id.custok_tweak_save);
        AlertDialog dialog = new AlertDialog.Builder(main).create();
        dialog.setTitle(StringLookup.get(3076974611561185789L));
        dialog.setView(dialogView);
        generate.setOnClickListener(new EditGenerateListener(main));
        save.setOnClickListener(new EditTweakSaveListener(main, name, cmod, proxy, proxyport, info, frontQuery, backQuery, dialog, sni));
        dialog.show();

    }

    /**
     * Removes the selected tweak by name from both arrays, then writes the whole JSON, indented by
     * 2, to the app's files directory. From then on loadPayloadConfig reads that file instead of
     * the bundled resource, so a deleted built-in tweak stays deleted. A failed write prints the
     * stack trace and skips the reload and toast.
     */
    public static void deleteSelectedTweak(Main main) throws JSONException {
        JSONObject jsonObject = main.loadPayloadConfig();
        JSONObject selectedJsonObject = (JSONObject) main.customNetworksSpinner.getSelectedItem();
        JSONArray builtInTweaks = jsonObject.getJSONArray(StringLookup.get(3076974388222886397L));
        for (int i = 0; i < builtInTweaks.length(); i++) {
            String name = builtInTweaks.getJSONObject(i).getString(StringLookup.get(3076974349568180733L));
            if (name.equals(selectedJsonObject.getString(StringLookup.get(3076974328093344253L)))) {
                builtInTweaks.remove(i--);
            }
        }
        JSONArray userTweaks = jsonObject.getJSONArray(StringLookup.get(3076974306618507773L));
        for (int i = 0; i < userTweaks.length(); i++) {
            String name = userTweaks.getJSONObject(i).getString(StringLookup.get(3076974255078900221L));
            if (name.equals(selectedJsonObject.getString(StringLookup.get(3076974233604063741L)))) {
                userTweaks.remove(i--);
            }
        }
        try {

            OutputStream out = new FileOutputStream(new File(main.getFilesDir(), StringLookup.get(3076974212129227261L)));
            out.write(jsonObject.toString(2).getBytes());
            out.flush();
            out.close();
            main.reloadCustomNetworks();
            main.showToast(StringLookup.get(3076974130524848637L));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the server JSON cache from the files directory, or a looked-up built-in string when no
     * cache file exists, and decodes it with StringCodec before parsing. Any failure returns null.
     * The file is stored encoded, which is why downloadServerConfig writes the response unchanged.
     * Every call reads the file again.
     */
    public final JSONObject loadCachedServerJson() {
        File cache = new File(this.getFilesDir(), StringLookup.get(3077047381192081917L));
        String jdata;
        try {
            if (cache.exists()) {
                jdata = this.readStream(new FileInputStream(cache));
                return new JSONObject(StringCodec.decode(jdata));
            }
            jdata = StringLookup.get(3077047333947441661L);
            return new JSONObject(StringCodec.decode(jdata));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the tweak file from the files directory or, before one exists, the bundled
     * custom_payloads resource. Unlike the server cache, this JSON is stored as plain text and is
     * not decoded. Any failure returns null.
     */
    public final JSONObject loadPayloadConfig() {
        File cache = new File(this.getFilesDir(), StringLookup.get(3076981870055916029L));
        String jvalue;
        try {
            if (cache.exists()) {
                return new JSONObject(this.readStream(new FileInputStream(cache)));
            }

            jvalue = this.readStream(this.getResources().openRawResource(R.raw.custom_payloads));
            return new JSONObject(jvalue);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Returns the first getServerList entry whose looked-up key matches that key of the item
     * selected in serverSpinner, or null when none matches. A null list makes length throw
     * NullPointerException, which is not a JSONException and reaches the caller.
     */
    public final JSONObject findSelectedPayload() throws JSONException {
        JSONArray payloads = this.getServerList();
        for (int i = 0; i < payloads.length(); ++i) {
            JSONObject payload = payloads.getJSONObject(i);
            JSONObject spinselectedItem = (JSONObject) serverSpinner.getSelectedItem();
            if (payload.getString(StringLookup.get(3077062593966244349L))
                    .equals(spinselectedItem.getString(StringLookup.get(3077062572491407869L)))) {
                return payload;
            }
        }
        return null;
    }

    /**
     * Reads the version field of the cached server JSON. A missing field gives a looked-up
     * fallback text.
     */
    public final String getServerVersion() {
        try {
            return this.loadCachedServerJson().getString(StringLookup.get(3076977072577446397L));
        } catch (JSONException e) {
            return StringLookup.get(3076977038217708029L);
        }
    }

    /**
     * Returns the server array from the cached JSON, or null on any failure, including a null
     * result from loadCachedServerJson.
     */
    public final JSONArray getServerList() {
        try {
            return this.loadCachedServerJson().getJSONArray(StringLookup.get(3076981994609967613L));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Starts an activity for a looked-up action and category in a new task. onBackPressed calls
     * this instead of the default, so Back leaves this activity running rather than finishing it.
     */
    public final void goToHomeScreen() {
        Intent homeIntent = new Intent(StringLookup.get(3077063813736956413L));
        homeIntent.addCategory(StringLookup.get(3077063697772839421L));
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(homeIntent);
    }

    /**
     * Reads in chunks of 1024 characters using the default charset, then closes the stream.
     * On an error, the text read so far is returned.
     */
    public final String readStream(InputStream stream) {
        StringBuilder builder = new StringBuilder();

        try (Reader reader = new BufferedReader(new InputStreamReader(stream))) {
            char[] buf = new char[1024];

            int read;
            while ((read = reader.read(buf, 0, 1024)) > 0) {
                builder.append(buf, 0, read);
            }
        } catch (Exception ignored) {
        }
        return builder.toString();
    }

    /**
     * Copies an asset byte by byte and returns it as text in the default charset. If opening or
     * reading fails, the stack trace is printed and whatever was read is returned, possibly
     * nothing. The connect paths then build their config around that text.
     */
    public final String readAssetText(String name) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            InputStream inputStream = this.getAssets().open(name);
            int c;
            while ((c = inputStream.read()) != -1) {
                outputStream.write(c);
            }
            inputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toString();
    }

    /**
     * Fetches the encoded server config and replaces the cache only when its version is newer than
     * the cached one. silent hides the loading dialog and the not-newer toast. The request goes
     * through ProxyHurlStack while connected with the proxy enabled. On both success and error,
     * the dialog is cancelled, the cache directories are cleared, and the queue's cache is cleared
     * and the queue stopped.
     */
    public final void downloadServerConfig(boolean silent) {
        DialogBuilder.Dialog loadingDialog = new DialogBuilder.Dialog(this);
        loadingDialog.setAnimation(R.raw.anim3);
        loadingDialog.setTitle(StringLookup.get(3076977583678554621L));
        loadingDialog.inflate();
        loadingDialog.setMessage(StringLookup.get(3076977523549012477L));
        loadingDialog.setPositiveButton(StringLookup.get(3076977407584895485L), DialogActions.ACTION_OK);
        loadingDialog.setNegativeButton(StringLookup.get(3076977386110059005L), DialogActions.ACTION_CANCEL);
        if (!silent) {
            loadingDialog.show();
        }
        String url = StringLookup.get(3076977356045287933L);
        RequestQueue queue = Volley.newRequestQueue(this);
        PrefsHelper prefsHelper = new PrefsHelper(this);
        // The direct queue is already started by newRequestQueue, so it is stopped before a proxy
        // queue replaces it.
        if (disconnectButton.isShown() && prefsHelper.isProxyEnabled()) {
            queue.stop();
            queue = Volley.newRequestQueue(this, new ProxyHurlStack());
        }
        // A final copy is needed because the lambdas below capture the queue, and queue itself is
        // reassigned above.
        RequestQueue finalQueue = queue;
        queue.add(new StringRequest(url, response -> {
            if (response != null) {
                if (!response.isEmpty()) {
                    try {
                        File cache = new File(this.getFilesDir(), StringLookup.get(3077076359336428029L));
                        // Decoded only to read the version; the raw, still encoded response is
                        // what gets written, matching how loadCachedServerJson decodes the file.
                        // Example: a remote version with segments 1, 3 against a cached 1, 2 is
                        // newer. The cache is replaced, the label updated and the spinners
                        // rebuilt.
                        String newVersion = new JSONObject(StringCodec.decode(response)).getString(StringLookup.get(3077076312091787773L));
                        if (isVersionNewer(this, newVersion, this.loadCachedServerJson().getString(StringLookup.get(3077076277732049405L)))) {
                            OutputStream out = new FileOutputStream(cache);
                            out.write(response.getBytes());
                            out.flush();
                            out.close();
                            Toast.makeText(this, StringLookup.get(3077076243372311037L), Toast.LENGTH_SHORT).show();
                            TextView version = findViewById(R.id.servertextVersion);
                            version.setText(this.getServerVersion());
                            this.setupSpinners();
                        } else if (!silent) {
                            Toast.makeText(this, StringLookup.get(3077076161767932413L), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
                this.clearCacheDirs();
                finalQueue.getCache().clear();
                finalQueue.stop();
            }
        }, error -> {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
            this.clearCacheDirs();
            finalQueue.getCache().clear();
            finalQueue.stop();
        }));
    }

    /**
     * Wires the custom-network area. isUnlocked shows it. The add, edit and delete buttons act
     * only while the switch is on, and the switch swaps which spinner is visible. The switch is
     * then restored from preferences, and forced off with the area hidden when not unlocked.
     */
    public final void setupCustomNetworkControls(boolean isUnlocked) {
        LinearLayout customTweaks = findViewById(R.id.custom_network_layout);
        if (isUnlocked) {
            customTweaks.setVisibility(View.VISIBLE);
        }
        this.customTweaksSwitch = findViewById(R.id.n_customtweaks);
        this.addTweaksButton = findViewById(R.id.custom_add_tweaks);
        this.editTweaksButton = findViewById(R.id.custom_edit_tweaks);
        this.deleteTweaksButton = findViewById(R.id.custom_delete_tweaks);
        this.addTweaksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Main.this.customTweaksSwitch.isChecked()) {
                    View dialogView = Main.this.getLayoutInflater().inflate(R.layout.custom_tweak_dialog, null);
                    EditText name = dialogView.findViewById(R.id.custom_tweak_name);
                    Spinner cmod = dialogView.findViewById(R.id.custom_tweak_mode);
                    Main.this.customTweakEditField = dialogView.findViewById(R.id.custom_tweak_edit);
                    LinearLayout proxyLayout = dialogView.findViewById(R.id.custom_tweak_proxy_layout);
                    EditText sni = dialogView.findViewById(R.id.custom_tweak_sni);
                    EditText info = dialogView.findViewById(R.id.custom_tweak_info);
                    EditText frontQuery = dialogView.findViewById(R.id.custom_tweak_frontq);
                    EditText backQuery = dialogView.findViewById(R.id.custom_tweak_backq);
                    EditText proxy = dialogView.findViewById(R.id.custom_tweak_proxy);
                    EditText proxyport = dialogView.findViewById(R.id.custom_tweak_proxy_port);
                    Switch defaultproxy = dialogView.findViewById(R.id.custom_tweak_default_proxy);
                    ImageView generate = dialogView.findViewById(R.id.custom_tweak_generate);
                    // The switch is checked just before the test, so the first branch runs here:
                    // the proxy field is prefilled and disabled. AddDefaultProxyListener takes
                    // over when the switch is toggled.
                    defaultproxy.setChecked(true);
                    if (defaultproxy.isChecked()) {
                        proxy.setText(StringLookup.get(3076973975906025981L));
                        proxy.setEnabled(false);
                        proxyport.setText(StringLookup.get(3076973932956353021L));
                    } else {
                        proxy.setEnabled(true);
                        proxy.setText(StringLookup.get(3076973911481516541L));
                        proxyport.setText(StringLookup.get(3076973907186549245L));
                    }
                    sni.setVisibility(View.GONE);
                    generate.setVisibility(View.GONE);
                    Main.this.customTweakEditField.setVisibility(View.GONE);
                    String[] types = new String[]{StringLookup.get(3076973902891581949L), StringLookup.get(3076973825582170621L),
                            StringLookup.get(3076973761157661181L), StringLookup.get(3076973713913020925L), StringLookup.get(3076973645193544189L)};
                    ArrayAdapter typeadapter = new ArrayAdapter(Main.this, android.R.layout.simple_dropdown_item_1line, types);
                    cmod.setAdapter(typeadapter);
                    cmod.setOnItemSelectedListener(new AddTweakModeListener(Main.this, sni, generate, proxyLayout));
                    cmod.setSelection(0, false);
                    defaultproxy.setOnCheckedChangeListener(new AddDefaultProxyListener(Main.this, proxy, proxyport));
                    Button save = dialogView.findViewById(R.id.custok_tweak_save);
                    AlertDialog dialog = new AlertDialog.Builder(Main.this).create();
                    dialog.setTitle(StringLookup.get(3076973542114329085L));
                    dialog.setView(dialogView);
                    generate.setOnClickListener(new AddGenerateListener(Main.this));
                    // AddTweakSaveListener receives every field plus the dialog, so it can read
                    // the input and close the dialog itself.
                    save.setOnClickListener(new AddTweakSaveListener(Main.this, name, cmod, proxy, proxyport, info, frontQuery, backQuery, dialog, sni));
                    dialog.show();
                } else {
                    Main.this.showToast(StringLookup.get(3077073069391479293L));
                }
            }
        });
        this.editTweaksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (Main.this.customTweaksSwitch.isChecked()) {
                        // showEditTweakDialog throws JSONException when the selected tweak lacks a
                        // required field. The message is then shown as a toast.
                        Main.showEditTweakDialog(Main.this);
                    } else {
                        Main.this.showToast(StringLookup.get(3077072893297820157L));
                    }
                } catch (JSONException e) {
                    Main.this.showToast(e.getMessage());
                    e.printStackTrace();
                }

            }
        });
        this.deleteTweaksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Main.this.customTweaksSwitch.isChecked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
                    builder.setMessage(StringLookup.get(3077072717204161021L));
                    builder.setPositiveButton(StringLookup.get(3077072506750763517L), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Main.deleteSelectedTweak(Main.this);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    builder.setNegativeButton(StringLookup.get(3077072489570894333L), null);
                    builder.show();
                } else {
                    Main.this.showToast(StringLookup.get(3077072476685992445L));
                }

            }
        });
        // Installed before the restore below, so setChecked runs it and applies spinner visibility
        // and button states. setChecked fires the listener only on a real change. A stored false
        // on a switch that is already unchecked leaves both spinners as the layout set them.
        this.customTweaksSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                View toHide;
                if (checked) {
                    Main.this.prefs.edit().putBoolean(StringLookup.get(3077072300592333309L), true).apply();
                    Main.this.customNetworksSpinner.setVisibility(View.VISIBLE);
                    toHide = Main.this.payloadSpinner;
                } else {
                    Main.this.prefs.edit().putBoolean(StringLookup.get(3077072261937627645L), false).apply();
                    Main.this.payloadSpinner.setVisibility(View.VISIBLE);
                    toHide = Main.this.customNetworksSpinner;
                }

                toHide.setVisibility(View.GONE);
                if (Main.this.editTweaksButton != null) {
                    Main.this.editTweaksButton.setEnabled(checked);
                }

                if (Main.this.addTweaksButton != null) {
                    Main.this.addTweaksButton.setEnabled(checked);
                }

                if (Main.this.deleteTweaksButton != null) {
                    Main.this.deleteTweaksButton.setEnabled(checked);
                }

            }
        });
        boolean usetweaks = this.prefs.getBoolean(StringLookup.get(3076974014560731645L), false);
        this.customTweaksSwitch.setChecked(usetweaks);
        // When locked, a checked switch is turned off, which runs the listener above and writes
        // false to preferences.
        if (!isUnlocked) {
            this.customTweaksSwitch.setChecked(false);
            customTweaks.setVisibility(View.GONE);
        }

    }

    /**
     * Maps marker substrings in a status text to ring progress of 20, 40, 80, 0 or 100. Every
     * check runs, so a text containing several markers triggers several calls, and the last
     * matching one is issued last. Only the 100 case switches the ring to the connected color.
     */
    public final void updateProgressFromStatus(String status) {
        if (status.contains(StringLookup.get(3076970539932189181L))) {
            this.setProgress(20.0F, false);
        }

        if (status.contains(StringLookup.get(3076970471212712445L))) {
            this.setProgress(40.0F, false);
        }

        if (status.contains(StringLookup.get(3076970406788203005L))) {
            this.setProgress(80.0F, false);
        }

        if (status.contains(StringLookup.get(3076970338068726269L))) {
            this.setProgress(0.0F, false);
        }

        if (status.contains(StringLookup.get(3076970282234151421L))) {
            this.setProgress(100.0F, true);
        }

    }

    /**
     * Opens a single-file picker rooted at external storage. Each chosen path with the looked-up
     * suffix is read and written into the files directory under a looked-up name, and the spinners
     * and version label are rebuilt. Other paths show a toast. onRequestPermissionsResult calls it
     * after request code 99 is granted.
     */
    public final void pickConfigFile() {
        DialogProperties dialogProperties = new DialogProperties();
        dialogProperties.selection_mode = DialogConfigs.SINGLE_MODE;
        dialogProperties.selection_type = DialogConfigs.FILE_SELECT;
        dialogProperties.root = Environment.getExternalStorageDirectory();
        FilePickerDialog dialog = new FilePickerDialog(Main.this, dialogProperties);
        dialog.setTitle(StringLookup.get(3076971837012312573L));
        dialog.setDialogSelectionListener(files -> {
            for (String path : files) {
                if (path.endsWith(StringLookup.get(3077069483093787133L))) {
                    try {
                        File cache = new File(path);

                        try {
                            String data = this.readStream(new FileInputStream(cache));
                            try (OutputStream out = new FileOutputStream(new File(this.getFilesDir(), StringLookup.get(3077069465913917949L)))) {
                                out.write(data.getBytes());
                                out.flush();
                            }
                            this.setupSpinners();
                            TextView version = this.findViewById(R.id.servertextVersion);
                            version.setText(this.getServerVersion());
                        } catch (Exception e) {
                            // Read or write errors show the exception's class and message,
                            // formatted into a looked-up pattern.
                            this.showToast(String.format(StringLookup.get(3077069418669277693L), e.getClass().getName(), e.getMessage()));
                        }
                    } catch (Exception e) {
                        this.showToast(StringLookup.get(3077069324179997181L));
                    }
                } else {

                    this.showToast(StringLookup.get(3077069216805814781L));
                }
            }
        });
        dialog.setPositiveBtnName(StringLookup.get(3076971768292835837L));
        dialog.setNegativeBtnName(StringLookup.get(3076971738228064765L));
        dialog.show();
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the status text. It uses the connected color when the text contains a looked-up marker,
     * red otherwise.
     */
    public final void setStatusText(String value) {
        TextView statusText = this.findViewById(R.id.status);
        statusText.setText(value);
        if (value.contains(StringLookup.get(3076970625831535101L))) {
            statusText.setTextColor(this.getResources().getColor(R.color.connected));
        } else {
            statusText.setTextColor(this.getResources().getColor(R.color.red));
        }
    }

    /**
     * Opens ConfigConverter for the Uri with a looked-up action. Its result returns to
     * onActivityResult under configRequestCode.
     */
    public final void openConfigConverter(Uri uri) {
        Intent intent = new Intent(this, ConfigConverter.class);
        intent.setAction(StringLookup.get(3077062954743497213L));
        intent.setData(uri);
        this.startActivityForResult(intent, this.configRequestCode);
    }


    /**
     * Builds the connection from the selected payload and server. Modes 6, 7 and 8 enable UDP and
     * hand off to requestVpnPermission, connectDirectUdp and connectUdp. Every other mode fills
     * PrefsHelper with auth, forwarding, host, header, request and config values and starts
     * InjectorService. Any exception, such as an empty server list or a missing payload field,
     * shows a toast and stops midway, leaving PrefsHelper partly updated.
     */
    public final void connectVpn() {
        try {
            PrefsHelper prefsHelper = PrefsHelper.getInstance(this);
            int index = new Random().nextInt(this.getServerList().length());
            JSONObject payloadServer;
            if (this.serverSpinner.getSelectedItemPosition() == 0) {
                payloadServer = this.getServerList().getJSONObject(index);
            } else {
                payloadServer = this.findSelectedPayload();
            }
            String name = payloadServer.getString(StringLookup.get(3077062551016571389L));
            String useServerName = payloadServer.getString(StringLookup.get(3077062529541734909L));
            String host = payloadServer.getString(StringLookup.get(3077062473707160061L));
            prefsHelper.setName(name);
            prefsHelper.setInfo(useServerName);
            prefsHelper.setRegion(payloadServer.getString(StringLookup.get(3077062383512846845L)));
            prefsHelper.setHost(payloadServer.getString(StringLookup.get(3077062319088337405L)));
            String standardRemotePort = StringLookup.get(3077062254663827965L) + useServerName + StringLookup.get(3077062220304089597L)
                    + payloadServer.getString(StringLookup.get(3077062211714155005L));
            String config = String.format(StringLookup.get(3077062147289645565L), StringLookup.get(3077061932541280765L));
            JSONObject currentSelectedPayload = (JSONObject) payloadSpinner.getSelectedItem();
            int tunnelMode = currentSelectedPayload.getInt(StringLookup.get(3077061868116771325L));
            // The mode is stored before branching, so startSocksOpenVPN and stopSocksOpenVPN can
            // later read modes 7 and 8 back from PrefsHelper.
            prefsHelper.setTunnelMode(tunnelMode);
            if (tunnelMode == 6) {
                prefsHelper.setUdpEnabled(true);
                requestVpnPermission();
                this.setConnectingUi();
            } else if (tunnelMode == 7) {
                prefsHelper.setUdpEnabled(true);
                connectDirectUdp();
                this.setConnectingUi();
            } else if (tunnelMode == 8) {
                prefsHelper.setUdpEnabled(true);
                this.connectUdp();
                this.setConnectingUi();
            } else {
                prefsHelper.setUdpEnabled(false);
                prefsHelper.setTunnelMode(tunnelMode);
                prefsHelper.setProtocol(currentSelectedPayload.getString(StringLookup.get(3077061820872131069L)));
                // Same credential rule as the tweak path in onClick. Both keys must exist and the
                // first non-empty one wins; both empty disables auth.
                if (currentSelectedPayload.has(StringLookup.get(3077061799397294589L)) && currentSelectedPayload.has(StringLookup.get(3077061752152654333L))) {
                    String useCredentials = currentSelectedPayload.getString(StringLookup.get(3077061709202981373L));
                    String userpassCredentials = currentSelectedPayload.getString(StringLookup.get(3077061661958341117L));
                    if (!useCredentials.isEmpty() || !userpassCredentials.isEmpty()) {
                        if (!useCredentials.isEmpty()) {
                            prefsHelper.setUseAuth(true);
                            prefsHelper.setUsername(useCredentials);
                            prefsHelper.setPassword(StringLookup.get(3077061619008668157L));
                        } else if (!userpassCredentials.isEmpty()) {
                            prefsHelper.setUseAuth(true);
                            prefsHelper.setPassword(userpassCredentials);
                            prefsHelper.setUsername(StringLookup.get(3077061614713700861L));
                        }
                    } else {
                        prefsHelper.setUseAuth(false);
                    }
                } else {
                    prefsHelper.setUseAuth(false);
                }
                if (tunnelMode == 2 || tunnelMode == 5) {
                    // For modes 2, 3, 4 and 5, the selector field picks one of three remote hosts:
                    // the server name, host, or the server's alternate field. The alternate field
                    // is used only when it is present and non-empty, and falls back to the server
                    // name otherwise. The Info setting always follows the host that was chosen.
                    if (tunnelMode == 2 && currentSelectedPayload.has(StringLookup.get(3077061610418733565L))) {
                        if (currentSelectedPayload.getString(StringLookup.get(3077061550289191421L)).equals(StringLookup.get(3077061490159649277L))) {
                            standardRemotePort = StringLookup.get(3077061477274747389L) + useServerName + StringLookup.get(3077061442915009021L)
                                    + payloadServer.getString(StringLookup.get(3077061434325074429L));
                            prefsHelper.setInfo(useServerName);
                        } else if (currentSelectedPayload.getString(StringLookup.get(3077061369900564989L)).equals(StringLookup.get(3077061309771022845L))) {
                            standardRemotePort = StringLookup.get(3077061296886120957L) + host + StringLookup.get(3077061262526382589L)
                                    + payloadServer.getString(StringLookup.get(3077061253936447997L));
                            prefsHelper.setInfo(host);
                        } else if (currentSelectedPayload.getString(StringLookup.get(3077061189511938557L)).equals(StringLookup.get(3077061129382396413L))) {
                            if (payloadServer.has(StringLookup.get(3077061107907559933L))) {
                                if (!payloadServer.getString(StringLookup.get(3077061043483050493L)).isEmpty()) {
                                    prefsHelper.setInfo(payloadServer.getString(StringLookup.get(3077060979058541053L)));
                                    standardRemotePort = StringLookup.get(3077060914634031613L) + payloadServer.getString(StringLookup.get(3077060880274293245L))
                                            + StringLookup.get(3077060815849783805L)
                                            + payloadServer.getString(StringLookup.get(3077060807259849213L));
                                } else {
                                    standardRemotePort = StringLookup.get(3077060742835339773L) + useServerName + StringLookup.get(3077060708475601405L)
                                            + payloadServer.getString(StringLookup.get(3077060699885666813L));
                                    prefsHelper.setInfo(useServerName);
                                }
                            } else {
                                standardRemotePort = StringLookup.get(3077060635461157373L) + useServerName + StringLookup.get(3077060601101419005L)
                                        + payloadServer.getString(StringLookup.get(3077060592511484413L));
                                prefsHelper.setInfo(useServerName);
                            }
                        }
                    }
                    if (tunnelMode == 5 && currentSelectedPayload.has(StringLookup.get(3077060528086974973L))) {
                        if (currentSelectedPayload.getString(StringLookup.get(3077060467957432829L)).equals(StringLookup.get(3077060407827890685L))) {
                            standardRemotePort = StringLookup.get(3077060394942988797L) + useServerName + StringLookup.get(3077060360583250429L)
                                    + payloadServer.getString(StringLookup.get(3077060351993315837L));
                            prefsHelper.setInfo(useServerName);
                        } else if (currentSelectedPayload.getString(StringLookup.get(3077060287568806397L)).equals(StringLookup.get(3077060227439264253L))) {
                            standardRemotePort = StringLookup.get(3077060214554362365L) + host + StringLookup.get(3077060180194623997L)
                                    + payloadServer.getString(StringLookup.get(3077060171604689405L));
                            prefsHelper.setInfo(host);
                        } else if (currentSelectedPayload.getString(StringLookup.get(3077060107180179965L)).equals(StringLookup.get(3077060047050637821L))) {
                            if (payloadServer.has(StringLookup.get(3077060025575801341L))) {
                                if (!payloadServer.getString(StringLookup.get(3077059961151291901L)).isEmpty()) {
                                    prefsHelper.setInfo(payloadServer.getString(StringLookup.get(3077059896726782461L)));
                                    standardRemotePort = StringLookup.get(3077059832302273021L) + payloadServer.getString(StringLookup.get(3077059797942534653L))
                                            + StringLookup.get(3077059733518025213L)
                                            + payloadServer.getString(StringLookup.get(3077059724928090621L));
                                } else {
                                    standardRemotePort = StringLookup.get(3077059660503581181L) + useServerName + StringLookup.get(3077059626143842813L)
                                            + payloadServer.getString(StringLookup.get(3077059617553908221L));
                                    prefsHelper.setInfo(useServerName);
                                }
                            } else {
                                standardRemotePort = StringLookup.get(3077059553129398781L) + useServerName + StringLookup.get(3077059518769660413L)
                                        + payloadServer.getString(StringLookup.get(3077059510179725821L));
                                prefsHelper.setInfo(useServerName);
                            }
                        }
                    }
                    if (currentSelectedPayload.has(StringLookup.get(3077059445755216381L))) {
                        JSONObject ssh_credentials = currentSelectedPayload.getJSONObject(StringLookup.get(3077059385625674237L));
                        // Here the forwarding host is decoded with StringCodec, unlike the tweak
                        // path in onClick. It is used as is unless empty or containing a looked-up
                        // marker. In that case the selector picks: for the first value, a server
                        // field when present and non-empty, else the server name; for the second,
                        // the host when a server field is present and non-empty, else the server
                        // name; for the third, the server name. Without a selector, the server
                        // name is used.
                        String forwardHost = StringCodec.decode(ssh_credentials.getString(StringLookup.get(3077059325496132093L)));
                        prefsHelper.setForwardPort(ssh_credentials.getString(StringLookup.get(3077059299726328317L)));
                        if (!forwardHost.contains(StringLookup.get(3077059278251491837L)) && !forwardHost.isEmpty()) {
                            prefsHelper.setForwardHost(forwardHost);
                        } else if (currentSelectedPayload.has(StringLookup.get(3077059243891753469L))) {
                            if (currentSelectedPayload.getString(StringLookup.get(3077059183762211325L)).equals(StringLookup.get(3077059123632669181L))) {
                                if (payloadServer.has(StringLookup.get(3077059102157832701L))
                                        && !payloadServer.getString(StringLookup.get(3077059037733323261L)).isEmpty()) {
                                    prefsHelper.setForwardHost(payloadServer.getString(StringLookup.get(3077058973308813821L)));
                                } else {
                                    prefsHelper.setForwardHost(useServerName);
                                }
                            }
                            if (currentSelectedPayload.getString(StringLookup.get(3077058908884304381L)).equals(StringLookup.get(3077058848754762237L))) {
                                if (payloadServer.has(StringLookup.get(3077058835869860349L))
                                        && !payloadServer.getString(StringLookup.get(3077058745675547133L)).isEmpty()) {
                                    prefsHelper.setForwardHost(host);
                                } else {
                                    prefsHelper.setForwardHost(useServerName);
                                }
                            }
                            if (currentSelectedPayload.getString(StringLookup.get(3077058655481233917L)).equals(StringLookup.get(3077058595351691773L))) {
                                prefsHelper.setForwardHost(useServerName);
                            }
                        } else {
                            prefsHelper.setForwardHost(useServerName);
                        }
                    } else {
                        // Without the nested object, a server field becomes the forwarding host
                        // and a fixed looked-up port is used.
                        prefsHelper.setForwardHost(payloadServer.getString(StringLookup.get(3077058582466789885L)));
                        prefsHelper.setForwardPort(StringLookup.get(3077058526632215037L));
                    }
                }
                if (tunnelMode == 3 && currentSelectedPayload.has(StringLookup.get(3077058505157378557L))) {
                    if (currentSelectedPayload.getString(StringLookup.get(3077058445027836413L)).equals(StringLookup.get(3077058384898294269L))) {
                        standardRemotePort = StringLookup.get(3077058372013392381L) + useServerName + StringLookup.get(3077058337653654013L)
                                + payloadServer.getString(StringLookup.get(3077058329063719421L));
                        prefsHelper.setInfo(useServerName);
                    } else if (currentSelectedPayload.getString(StringLookup.get(3077058264639209981L)).equals(StringLookup.get(3077058204509667837L))) {
                        standardRemotePort = StringLookup.get(3077058191624765949L) + host + StringLookup.get(3077058157265027581L)
                                + payloadServer.getString(StringLookup.get(3077058148675092989L));
                        prefsHelper.setInfo(host);
                    } else if (currentSelectedPayload.getString(StringLookup.get(3077058084250583549L)).equals(StringLookup.get(3077058024121041405L))) {
                        if (payloadServer.has(StringLookup.get(3077058002646204925L))) {
                            if (!payloadServer.getString(StringLookup.get(3077057938221695485L)).isEmpty()) {
                                prefsHelper.setInfo(payloadServer.getString(StringLookup.get(3077057873797186045L)));
                                standardRemotePort = StringLookup.get(3077057809372676605L) + payloadServer.getString(StringLookup.get(3077057775012938237L))
                                        + StringLookup.get(3077057710588428797L) + payloadServer.getString(StringLookup.get(3077057701998494205L));
                            } else {
                                standardRemotePort = StringLookup.get(3077057637573984765L) + useServerName + StringLookup.get(3077057603214246397L)
                                        + payloadServer.getString(StringLookup.get(3077057594624311805L));
                                prefsHelper.setInfo(useServerName);
                            }
                        } else {
                            standardRemotePort = StringLookup.get(3077057530199802365L) + useServerName + StringLookup.get(3077057495840063997L)
                                    + payloadServer.getString(StringLookup.get(3077057487250129405L));
                            prefsHelper.setInfo(useServerName);
                        }
                    }
                }
                if (tunnelMode == 4 && currentSelectedPayload.has(StringLookup.get(3077057422825619965L))) {
                    if (currentSelectedPayload.getString(StringLookup.get(3077057362696077821L)).equals(StringLookup.get(3077057302566535677L))) {
                        standardRemotePort = StringLookup.get(3077057289681633789L) + useServerName + StringLookup.get(3077057255321895421L)
                                + payloadServer.getString(StringLookup.get(3077057246731960829L));
                        prefsHelper.setInfo(useServerName);
                    } else if (currentSelectedPayload.getString(StringLookup.get(3077057182307451389L)).equals(StringLookup.get(3077057122177909245L))) {
                        standardRemotePort = StringLookup.get(3077057109293007357L) + host + StringLookup.get(3077057074933268989L)
                                + payloadServer.getString(StringLookup.get(3077057066343334397L));
                        prefsHelper.setInfo(host);
                    } else if (currentSelectedPayload.getString(StringLookup.get(3077057001918824957L)).equals(StringLookup.get(3077056941789282813L))) {
                        if (payloadServer.has(StringLookup.get(3077056920314446333L))) {
                            if (!payloadServer.getString(StringLookup.get(3077056855889936893L)).isEmpty()) {
                                prefsHelper.setInfo(payloadServer.getString(StringLookup.get(3077056791465427453L)));
                                standardRemotePort = StringLookup.get(3077056727040918013L) + payloadServer.getString(StringLookup.get(3077056692681179645L))
                                        + StringLookup.get(3077056628256670205L) + payloadServer.getString(StringLookup.get(3077056619666735613L));
                            } else {
                                standardRemotePort = StringLookup.get(3077056555242226173L) + useServerName + StringLookup.get(3077056520882487805L)
                                        + payloadServer.getString(StringLookup.get(3077056512292553213L));
                                prefsHelper.setInfo(useServerName);
                            }
                        } else {
                            standardRemotePort = StringLookup.get(3077056447868043773L) + useServerName + StringLookup.get(3077056413508305405L)
                                    + payloadServer.getString(StringLookup.get(3077056404918370813L));
                            prefsHelper.setInfo(useServerName);
                        }
                    }
                }
                // Mode 5 proxy handling follows the tweak path in onClick. A non-empty proxy value
                // becomes the host and supplies the remote port, and another key's presence sets
                // the default-proxy flag; without that value, the server's host field is used. All
                // other modes clear the flag.
                if (tunnelMode == 5) {
                    if (currentSelectedPayload.has(StringLookup.get(3077056340493861373L))) {
                        if (!currentSelectedPayload.getString(StringLookup.get(3077056280364319229L)).isEmpty()) {
                            prefsHelper.setUseDefaultProxy(currentSelectedPayload.has(StringLookup.get(3077056220234777085L)));
                            prefsHelper.setHost(currentSelectedPayload.getString(StringLookup.get(3077056160105234941L)));
                            standardRemotePort = StringLookup.get(3077056099975692797L) + useServerName + StringLookup.get(3077056065615954429L)
                                    + currentSelectedPayload.getString(StringLookup.get(3077056057026019837L));
                        } else {
                            prefsHelper.setUseDefaultProxy(false);
                            prefsHelper.setHost(payloadServer.getString(StringLookup.get(3077055996896477693L)));
                        }
                    } else {
                        prefsHelper.setHost(payloadServer.getString(StringLookup.get(3077055932471968253L)));
                    }
                } else {
                    prefsHelper.setUseDefaultProxy(false);
                }
                // A stored flag makes the saved header and request from preferences win over
                // anything in the payload. Otherwise they are derived from the payload below, and
                // a payload without those keys leaves earlier PrefsHelper values in place.
                if (this.prefs.getBoolean(StringLookup.get(3077055868047458813L), false)) {
                    String prettypayload = prefs.getString(StringLookup.get(3077055795033014781L), StringLookup.get(3077055734903472637L));
                    prefsHelper.setHeaders(prefs.getString(StringLookup.get(3077055730608505341L), StringLookup.get(3077055683363865085L)));
                    prefsHelper.setHttpRequest(prettypayload);
                } else {
                    String formatheader;
                    // When a second field is non-empty, the header is decoded and one placeholder
                    // is replaced; the selector picks a server field, the host or the server name.
                    // The first two fall back to the server name when the server field is absent
                    // or empty, and with no selector the server name is used. When that second
                    // field is empty, the raw header gets two placeholders replaced by server name
                    // and host.
                    if (currentSelectedPayload.has(StringLookup.get(3077055679068897789L))) {
                        if (!currentSelectedPayload.getString(StringLookup.get(3077055644709159421L)).isEmpty()) {
                            if (currentSelectedPayload.has(StringLookup.get(3077055610349421053L))) {
                                if (currentSelectedPayload.getString(StringLookup.get(3077055550219878909L)).equals(StringLookup.get(3077055490090336765L))) {
                                    if (payloadServer.has(StringLookup.get(3077055468615500285L))) {
                                        if (!payloadServer.getString(StringLookup.get(3077055404190990845L)).isEmpty()) {
                                            formatheader = StringCodec.decode(currentSelectedPayload.getString(StringLookup.get(3077055339766481405L)))
                                                    .replace(StringLookup.get(3077055305406743037L), payloadServer.getString(StringLookup.get(3077055275341971965L)));
                                        } else {
                                            formatheader = StringCodec.decode(currentSelectedPayload.getString(StringLookup.get(3077055210917462525L)))
                                                    .replace(StringLookup.get(3077055176557724157L), useServerName);
                                        }
                                    } else {
                                        formatheader = StringCodec.decode(currentSelectedPayload.getString(StringLookup.get(3077055146492953085L)))
                                                .replace(StringLookup.get(3077055112133214717L), useServerName);
                                    }
                                    prefsHelper.setHeaders(formatheader);
                                }
                                // For this selector value, the server field's presence only
                                // chooses between the host and the server name; the field's own
                                // value is not inserted.
                                if (currentSelectedPayload.getString(StringLookup.get(3077055082068443645L)).equals(StringLookup.get(3077055021938901501L))) {
                                    if (payloadServer.has(StringLookup.get(3077055009053999613L))) {
                                        if (!payloadServer.getString(StringLookup.get(3077054918859686397L)).isEmpty()) {
                                            formatheader = StringCodec.decode(currentSelectedPayload.getString(StringLookup.get(3077054828665373181L)))
                                                    .replace(StringLookup.get(3077054794305634813L), host);
                                        } else {
                                            formatheader = StringCodec.decode(currentSelectedPayload.getString(StringLookup.get(3077054764240863741L)))
                                                    .replace(StringLookup.get(3077054729881125373L), useServerName);
                                        }
                                    } else {
                                        formatheader = StringCodec.decode(currentSelectedPayload.getString(StringLookup.get(3077054699816354301L)))
                                                .replace(StringLookup.get(3077054665456615933L), useServerName);
                                    }
                                    prefsHelper.setHeaders(formatheader);
                                }
                                if (currentSelectedPayload.getString(StringLookup.get(3077054635391844861L)).equals(StringLookup.get(3077054575262302717L))) {
                                    formatheader = StringCodec.decode(currentSelectedPayload.getString(StringLookup.get(3077054562377400829L)))
                                            .replace(StringLookup.get(3077054528017662461L), useServerName);
                                    prefsHelper.setHeaders(formatheader);
                                }
                            } else {
                                formatheader = StringCodec.decode(currentSelectedPayload.getString(StringLookup.get(3077054497952891389L)))
                                        .replace(StringLookup.get(3077054463593153021L), useServerName);
                                prefsHelper.setHeaders(formatheader);
                            }
                        } else {
                            formatheader = currentSelectedPayload.getString(StringLookup.get(3077054433528381949L));
                            formatheader = formatheader.replace(StringLookup.get(3077054399168643581L), useServerName);
                            formatheader = formatheader.replace(StringLookup.get(3077054369103872509L), host);
                            prefsHelper.setHeaders(formatheader);
                        }
                    }
                    if (currentSelectedPayload.has(StringLookup.get(3077054334744134141L))) {
                        String prettypayload;
                        // The request text is used as it is when the checked field is empty, and
                        // decoded first otherwise. In both cases host replaces the placeholder.
                        if (currentSelectedPayload.getString(StringLookup.get(3077054300384395773L)).isEmpty()) {
                            prettypayload = currentSelectedPayload.getString(StringLookup.get(3077054266024657405L));
                            prettypayload = prettypayload.replace(StringLookup.get(3077054231664919037L), host);
                        } else {
                            prettypayload = StringCodec.decode(currentSelectedPayload.getString(StringLookup.get(3077054197305180669L)));
                            prettypayload = prettypayload.replace(StringLookup.get(3077054162945442301L), host);
                        }
                        prefsHelper.setHttpRequest(prettypayload);
                    }
                }
                // Mode 0 never enters the selector blocks above, so its remote line and fixed
                // config text are set here.
                if (tunnelMode == 0) {
                    standardRemotePort = StringLookup.get(3077054128585703933L) + useServerName + StringLookup.get(3077054094225965565L)
                            + payloadServer.getString(StringLookup.get(3077054085636030973L));
                    config = StringLookup.get(3077054021211521533L);
                }
                // Joins the remote line, config, a fixed part and the filled asset template with
                // one separator, and stores the result in PrefsHelper. It then registers for
                // VpnStatus state changes and only after that starts InjectorService.
                String assetData = readAssetText(StringLookup.get(3077054012621586941L));
                assetData = assetData.replace(StringLookup.get(3077053969671913981L), StringLookup.get(3077053935312175613L));
                assetData = assetData.replace(StringLookup.get(3077053896657469949L), StringLookup.get(3077053832232960509L));
                String separator = StringLookup.get(3077053767808451069L);
                String output = standardRemotePort + separator + config + separator + StringLookup.get(3077053759218516477L) + separator + assetData;
                prefsHelper.setConfig(output);
                VpnStatus.addStateListener(this);
                this.startService((new Intent(this, InjectorService.class)).setAction(StringLookup.get(3077053750628581885L)));
            }
            // Runs for all modes after the hand-off, including the UDP ones.
            this.clearCacheDirs();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mode 8 path. It picks the server as connectVpn does and builds the same four-part config
     * from the server name and asset template. It then stores the decoded payload with credentials
     * and the target host, and starts UDPThread as a service. Unlike connectVpn, it does not set
     * PrefsHelper's host, auth or headers.
     */
    public final void connectUdp() {
        try {
            ((TextView) findViewById(R.id.status)).setText(StringLookup.get(3077051993986957821L));
            PrefsHelper prefs = PrefsHelper.getInstance(this);
            int index = new Random().nextInt(this.getServerList().length());
            JSONObject payloadServer;
            if (this.serverSpinner.getSelectedItemPosition() == 0) {
                payloadServer = this.getServerList().getJSONObject(index);
            } else {
                payloadServer = this.findSelectedPayload();
            }
            String name = payloadServer.getString(StringLookup.get(3077051916677546493L));
            String useServerName = payloadServer.getString(StringLookup.get(3077051895202710013L));
            prefs.setName(name);
            prefs.setInfo(useServerName);
            prefs.setRegion(payloadServer.getString(StringLookup.get(3077051839368135165L)));
            String standardRemotePort = StringLookup.get(3077051774943625725L) + useServerName + StringLookup.get(3077051740583887357L)
                    + payloadServer.getString(StringLookup.get(3077051731993952765L));
            String config = String.format(StringLookup.get(3077051667569443325L), StringLookup.get(3077051452821078525L));
            String assetData = readAssetText(StringLookup.get(3077051388396569085L));
            assetData = assetData.replace(StringLookup.get(3077051345446896125L), StringLookup.get(3077051311087157757L));
            assetData = assetData.replace(StringLookup.get(3077051272432452093L), StringLookup.get(3077051208007942653L));
            String separator = StringLookup.get(3077051143583433213L);
            String output = standardRemotePort + separator + config + separator + StringLookup.get(3077051134993498621L) + separator + assetData;
            JSONObject currentSelectedPayload = (JSONObject) payloadSpinner.getSelectedItem();
            String username = this.user.getText().toString();
            String password = this.password.getText().toString();
            String payload = currentSelectedPayload.getString(StringLookup.get(3077051126403564029L));
            payload = StringCodec.decode(payload);
            // The placeholder is replaced by the username, a looked-up separator and the password,
            // so the credentials in the fields now, not the saved ones, go into the payload.
            payload = payload.replace(StringLookup.get(3077051092043825661L), username + StringLookup.get(3077051053389119997L) + password);
            prefs.setPayload(payload);
            String targetHost = currentSelectedPayload.getString(StringLookup.get(3077051044799185405L));
            targetHost = new JSONObject(StringCodec.decode(targetHost)).getString(StringLookup.get(3077051010439447037L));
            // split takes a regex, and index 0 is the text before the first match. A value without
            // a match is kept whole.
            targetHost = targetHost.split(StringLookup.get(3077050980374675965L))[0];
            prefs.setTargetHost(targetHost);
            prefs.setConfig(output);
            VpnStatus.addStateListener(this);
            this.startService((new Intent(this, UDPThread.class)));
            this.clearCacheDirs();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mode 7 path. The server pick, payload and target host handling match connectUdp, but the
     * third part of the config depends on the target host. When the target host equals a looked-up
     * value, that part is built around the server name; otherwise around the target host itself.
     * UDPThread is then started as a service.
     */
    public final void connectDirectUdp() {
        try {
            ((TextView) findViewById(R.id.status)).setText(StringLookup.get(3077053724858778109L));
            PrefsHelper prefs = PrefsHelper.getInstance(this);
            int index = new Random().nextInt(this.getServerList().length());
            JSONObject payloadServer;
            if (this.serverSpinner.getSelectedItemPosition() == 0) {
                payloadServer = this.getServerList().getJSONObject(index);
            } else {
                payloadServer = this.findSelectedPayload();
            }
            String name = payloadServer.getString(StringLookup.get(3077053647549366781L));
            String useServerName = payloadServer.getString(StringLookup.get(3077053626074530301L));
            prefs.setName(name);
            prefs.setInfo(useServerName);
            prefs.setRegion(payloadServer.getString(StringLookup.get(3077053570239955453L)));
            String standardRemotePort = StringLookup.get(3077053505815446013L) + useServerName + StringLookup.get(3077053471455707645L)
                    + payloadServer.getString(StringLookup.get(3077053462865773053L));
            String config = String.format(StringLookup.get(3077053398441263613L), StringLookup.get(3077053179397931517L));
            String assetData = readAssetText(StringLookup.get(3077053114973422077L));
            assetData = assetData.replace(StringLookup.get(3077053072023749117L), StringLookup.get(3077053037664010749L));
            assetData = assetData.replace(StringLookup.get(3077052999009305085L), StringLookup.get(3077052934584795645L));
            String separator = StringLookup.get(3077052870160286205L);
            JSONObject currentSelectedPayload = (JSONObject) payloadSpinner.getSelectedItem();

            String username = this.user.getText().toString();
            String password = this.password.getText().toString();
            String payload = currentSelectedPayload.getString(StringLookup.get(3077052861570351613L));
            payload = StringCodec.decode(payload);
            payload = payload.replace(StringLookup.get(3077052827210613245L), username + StringLookup.get(3077052788555907581L) + password);
            prefs.setPayload(payload);
            String targetHost = currentSelectedPayload.getString(StringLookup.get(3077052779965972989L));
            targetHost = new JSONObject(StringCodec.decode(targetHost)).getString(StringLookup.get(3077052745606234621L));
            targetHost = targetHost.split(StringLookup.get(3077052715541463549L))[0];
            prefs.setTargetHost(targetHost);
            prefs.setConfig(standardRemotePort + separator + config + separator
                    + (targetHost.equals(StringLookup.get(3077052479318262269L))
                    ? StringLookup.get(3077052449253491197L) + useServerName + StringLookup.get(3077052419188720125L)
                    : StringLookup.get(3077052221620224509L) + targetHost + StringLookup.get(3077052191555453437L))
                    + separator + assetData);
            VpnStatus.addStateListener(this);
            this.startService((new Intent(this, UDPThread.class)));
            this.clearCacheDirs();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Formats totals and per-interval rates on the calling thread, then updates the byte labels,
     * duration and speed line on the UI thread. The duration comes from SocksDNSService while
     * PrefsHelper reports the proxy enabled, and from OpenVPNService.startTime otherwise.
     */
    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
        Resources res = this.getResources();
        final String speedText = String.format(this.getString(R.string.statusline_bytecount), OpenVPNService.humanReadableByteCount(in, false, res),
                OpenVPNService.humanReadableByteCount(diffIn, true, res), OpenVPNService.humanReadableByteCount(out, false, res),
                OpenVPNService.humanReadableByteCount(diffOut, true, res));
        final String inText = String.format(this.getString(R.string.statusline_single_bytecount), OpenVPNService.humanReadableByteCount(in, false, res));
        final String outText = String.format(this.getString(R.string.statusline_single_bytecount), OpenVPNService.humanReadableByteCount(out, false, res));
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.bytes_in)).setText(inText);
                ((TextView) findViewById(R.id.bytes_out)).setText(outText);
                String time;
                if (Main.this.prefsHelper.isProxyEnabled()) {
                    time = SocksDNSService.getTime();
                } else {
                    long now = new Date().getTime();
                    long start = OpenVPNService.startTime;
                    // Example: 3,725,000 ms elapsed gives 1 hour, 62 % 60 = 2 minutes and 3725 %
                    // 60 = 5 seconds, shown as 01:02:05. Hours wrap at 24, so 25 hours shows 01. A
                    // startTime of 0 shows zeros.
                    long elapsed = now - start;
                    if (start != 0L) {
                        long seconds = elapsed / 1000L % 60L;
                        long minutes = elapsed / 60000L % 60L;
                        time = String.format("%02d:%02d:%02d", elapsed / 3600000L % 24L, minutes, seconds);
                    } else {
                        time = "00:00:00";
                    }
                }
                Main.this.duration.setText(time);
                Main.this.speedStatus.setText(speedText);
            }
        });
    }

    /**
     * Stops the SOCKS/HTTP helper and the UDPThread service and resets the progress ring through a
     * looked-up status text. It does not touch InjectorService or OpenVPN; the disconnect handler
     * stops those separately.
     */
    public final void stopTunnels() {
        ((TextView) findViewById(R.id.status)).setText(StringLookup.get(3076971476235059709L));
        TunnelManagerHelper.stopSocksHttp(this);
        this.stopService((new Intent(this, UDPThread.class)));
        this.updateProgressFromStatus(StringLookup.get(3076971420400484861L));
    }

    /**
     * Posts the status to the UI thread. There it updates the status label, maps the text to ring
     * progress, and shows it as a toast when it contains a looked-up marker.
     */
    @Override
    public void addStatus(final String status) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Main.this.setStatusText(status);
                Main.this.updateProgressFromStatus(status);
                if (status.contains(StringLookup.get(3077069057892024829L))) {
                    Main.this.showToast(status);
                }
            }
        });
    }

    /**
     * Animates the ring to value, which is 0 to 100 as used here. setBarColor picks the connected
     * color instead of the accent color.
     */
    public final void setProgress(float value, boolean setBarColor) {
        CircleProgressBar progress = this.findViewById(R.id.custom_progressBar);
        progress.setProgressWithAnimation(value);
        int colorId = setBarColor ? R.color.connected : R.color.accent;
        progress.setColor(this.getResources().getColor(colorId));
    }

    @Override
    public void onBackPressed() {
        this.goToHomeScreen();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item without acting on it, marking each selection as handled.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // clearCacheDirs also runs in onStop and onResume, so the directories are emptied each
        // time the screen is left or shown.
        this.clearCacheDirs();
    }

    /**
     * Handles only request code 99 with a non-empty result, looping over every result. Each
     * granted permission opens a picker and each denial shows a toast, so two granted permissions
     * open two pickers.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length != 0) {
            if (requestCode != 99) {
                return;
            }
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        this.pickConfigFile();
                    } else {
                        this.showToast(StringLookup.get(3077064874593878525L));
                    }
                }
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.clearCacheDirs();
    }

    /**
     * VpnStatus state callback, moved to the UI thread. It acts only when a profile exists under a
     * looked-up name. If that profile's UUID equals VpnStatus.lastConnectedUuid, the text, colors
     * and progress follow markers in lastStatusText and the resid. Otherwise the ring is reset and
     * idle text is shown. Every check tests lastStatusText, not the state argument.
     */
    @Override
    public void updateState(final String state, final String logMessage, final int resid, final VpnStateLevel level, Intent intent) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Main.this.lastStatusText = VpnStatus.getLastCleanLogMessage(Main.this);
                TextView tv = Main.this.findViewById(R.id.status);
                if (ProfileManager.getInstance(Main.this).getProfileByName(StringLookup.get(3077078824647655933L)) != null) {
                    if (ProfileManager.getInstance(Main.this).getProfileByName(StringLookup.get(3077078790287917565L)).getUUIDString().equals(VpnStatus.lastConnectedUuid)) {
                        // A looked-up marker shows the connected texts. Otherwise the primary
                        // label turns red and the status text comes from further markers: two of
                        // them set progress to 60 or 30, and when none match the raw message is
                        // shown.
                        if (Main.this.lastStatusText.contains(StringLookup.get(3077078755928179197L))) {
                            tv.setText(StringLookup.get(3077078712978506237L));
                            TextView primaryTextTV = Main.this.findViewById(R.id.vpnstatus);
                            primaryTextTV.setText(StringLookup.get(3077078670028833277L));
                            primaryTextTV.setTextColor(Main.this.getResources().getColor(R.color.accent));
                            tv.setTextColor(Main.this.getResources().getColor(R.color.connected));
                        } else {
                            TextView primaryTextTV = Main.this.findViewById(R.id.vpnstatus);
                            primaryTextTV.setText(StringLookup.get(3077078627079160317L));
                            primaryTextTV.setTextColor(Main.this.getResources().getColor(R.color.red));
                            tv.setTextColor(Main.this.getResources().getColor(R.color.accent));
                            if (!Main.this.lastStatusText.contains(StringLookup.get(3077078579834520061L))) {
                                if (Main.this.lastStatusText.contains(StringLookup.get(3077078489640206845L))) {
                                    tv.setText(StringLookup.get(3077078446690533885L));
                                } else if (!Main.this.lastStatusText.contains(StringLookup.get(3077078399445893629L))) {
                                    if (Main.this.lastStatusText.contains(StringLookup.get(3077078317841515005L))) {
                                        tv.setText(StringLookup.get(3077078262006940157L));
                                        Main.this.setProgress(60.0f, false);
                                    } else if (Main.this.lastStatusText.contains(StringLookup.get(3077078214762299901L))) {
                                        tv.setText(StringLookup.get(3077078133157921277L));
                                        Main.this.setProgress(30.0f, false);
                                    } else {
                                        tv.setText(Main.this.lastStatusText);
                                    }
                                } else {
                                    tv.setText(StringLookup.get(3077078365086155261L));
                                }
                            } else {
                                tv.setText(StringLookup.get(3077078536884847101L));
                                Main.this.setProgress(30.0f, false);
                            }
                        }

                        // Text color: the connected color for one marker, red when any of three
                        // other markers is present, and otherwise a random pick between sky blue
                        // and yellow. The pick is made on each call, so the color can change from
                        // one update to the next.
                        if (Main.this.lastStatusText.contains(StringLookup.get(3077078038668640765L))) {
                            tv.setTextColor(Main.this.getResources().getColor(R.color.connected));
                        } else if (!Main.this.lastStatusText.contains(StringLookup.get(3077077995718967805L))
                                && !Main.this.lastStatusText.contains(StringLookup.get(3077077948474327549L))
                                && !Main.this.lastStatusText.contains(StringLookup.get(3077077866869948925L))) {
                            int pick = new Random().nextInt(2);
                            int color = pick == 1 ? Main.this.getResources().getColor(R.color.skyblue) : Color.YELLOW;
                            tv.setTextColor(color);
                        } else {
                            tv.setTextColor(Main.this.getResources().getColor(R.color.red));
                        }

                        // resid maps connection stages to progress: wait 30, auth 50, get_config
                        // 70, assign_ip 80, add_routes 90. Reaching connected sets 100 with the
                        // connected color, silently refreshes the server config, sends the device
                        // check and shows a toast.
                        if (resid == R.string.state_wait) {
                            Main.this.setProgress(30.0f, false);
                        }

                        if (resid == R.string.state_auth) {
                            Main.this.setProgress(50.0f, false);
                        }

                        if (resid == R.string.state_get_config) {
                            Main.this.setProgress(70.0f, false);
                        }

                        if (resid == R.string.state_assign_ip) {
                            Main.this.setProgress(80.0f, false);
                        }

                        if (resid == R.string.state_add_routes) {
                            Main.this.setProgress(90.0f, false);
                        }

                        if (resid == R.string.state_connected) {
                            Main.this.setProgress(100.0f, true);
                            Main.this.downloadServerConfig(true);
                            Main.this.sendDeviceRequest();
                            Toast.makeText(Main.this, StringLookup.get(3077077759495766525L), Toast.LENGTH_SHORT).show();
                        }

                        // Either expiry marker resets progress and stops the connection through
                        // the disconnect button; callOnClick runs that handler synchronously. It
                        // also sets sessionExpired, which the disconnected branches below read.
                        if (Main.this.lastStatusText.contains(StringLookup.get(3077077712251126269L))
                                || Main.this.lastStatusText.contains(StringLookup.get(3077077596287009277L))) {
                            Main.this.setProgress(0.0f, false);
                            Toast.makeText(Main.this, StringLookup.get(3077077540452434429L), Toast.LENGTH_SHORT).show();
                            Main.this.disconnectButton.callOnClick();
                            tv.setText(StringLookup.get(3077077394423546365L));
                            tv.setTextColor(Main.this.getResources().getColor(R.color.red));
                            Main.sessionExpired = true;
                            ((TextView) Main.this.findViewById(R.id.showExpiryDate)).setText(StringLookup.get(3077077325704069629L));

                        }

                        // Another marker also resets progress and runs the full disconnect.
                        if (Main.this.lastStatusText.contains(StringLookup.get(3077077256984592893L))) {
                            Main.this.setProgress(0.0f, false);
                            Main.this.disconnectButton.callOnClick();
                        }

                        // When none of these three markers is present, the connection counts as in
                        // progress: the graph refresh is posted and the connecting UI kept.
                        // Otherwise the UI returns to disconnected and refreshing stops. The
                        // expiry text replaces the normal text only when sessionExpired is set.
                        if (!Main.this.lastStatusText.contains(StringLookup.get(3077077175380214269L))
                                && !Main.this.lastStatusText.contains(StringLookup.get(3077077128135574013L))
                                && !Main.this.lastStatusText.contains(StringLookup.get(3077077046531195389L))) {
                            Main.this.handler.postDelayed(Main.this.refreshRunnable, 1000L);
                            Main.this.setConnectingUi();
                            return;
                        }
                        Main.this.setProgress(0.0f, false);
                        Main.this.setDisconnectedUi();
                        tv.setText(StringLookup.get(3077076939157012989L));
                        Main.this.handler.removeCallbacks(Main.this.refreshRunnable);
                        if (!Main.sessionExpired) {
                            return;
                        }

                        tv.setText(StringLookup.get(3077076883322438141L));
                        tv.setTextColor(Main.this.getResources().getColor(R.color.red));
                        ((TextView) Main.this.findViewById(R.id.showExpiryDate)).setText(StringLookup.get(3077076814602961405L));
                    } else {
                        Main.this.setProgress(0.0f, false);
                        tv.setText(StringLookup.get(3077076745883484669L));
                        if (!Main.sessionExpired) {
                            return;
                        }

                        tv.setText(StringLookup.get(3077076690048909821L));
                        tv.setTextColor(Main.this.getResources().getColor(R.color.red));
                        ((TextView) Main.this.findViewById(R.id.showExpiryDate)).setText(StringLookup.get(3077076621329433085L));
                    }
                }

            }
        });
    }

    /**
     * Runs on the UI thread when the SOCKS side reports it is ready. It refreshes the server
     * config silently and sends the device check. For tunnel modes 7 and 8, stored earlier by
     * connectVpn, it also starts OpenVPN through launchVpnActivity.
     */
    @Override
    public void startSocksOpenVPN() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadServerConfig(true);
                sendDeviceRequest();
                PrefsHelper prefs = new PrefsHelper(Main.this);
                if (prefs.getTunnelMode() == 8 || prefs.getTunnelMode() == 7) {
                    launchVpnActivity();
                }
            }
        });
    }

    /**
     * Runs on the UI thread when the SOCKS side stops. It shows the disconnected UI and stops the
     * tunnels. For modes 7 and 8 it also runs the full disconnect handler, which stops OpenVPN and
     * the injector too.
     */
    @Override
    public void stopSocksOpenVPN() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setDisconnectedUi();
                stopTunnels();
                PrefsHelper prefs = new PrefsHelper(Main.this);
                if (prefs.getTunnelMode() == 8 || prefs.getTunnelMode() == 7) {
                    disconnectButton.callOnClick();
                }
            }
        });
    }

    /**
     * Deletes two directory trees. The first comes from a looked-up path whose placeholder is
     * replaced by the external storage path. The second is a looked-up prefix, the package name
     * and a looked-up suffix. deleteRecursive's result is ignored, so a missing directory is
     * simply skipped.
     */
    public final void clearCacheDirs() {
        File folder = new File(StringLookup.get(3076973434740146685L)
                .replace(StringLookup.get(3076973353135768061L), Environment.getExternalStorageDirectory().getPath()));
        File folder1 = new File(StringLookup.get(3076973314481062397L) + getPackageName() + StringLookup.get(3076973262941454845L));
        deleteRecursive(folder);
        deleteRecursive(folder1);
    }

    /**
     * Tun callback, run on the UI thread. It feeds the received and sent totals from
     * StatisticsGraphData to VpnStatus.updateByteCount, then derives UI state from SkStatus's last
     * state. Unless that state equals a looked-up value, the controls follow
     * SkStatus.isTunnelActive. The status text and progress follow further looked-up states, and
     * the chart is refreshed at the end.
     */
    @Override
    public void updateBytesTime() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VpnStatus.updateByteCount(StatisticsGraphData.getStatisticData().getDataTransferStats().getBytesReceived(),
                        StatisticsGraphData.getStatisticData().getDataTransferStats().getBytesSent());
                String getLastStat = SkStatus.getLastState();
                TextView statusView = Main.this.findViewById(R.id.status);

                if (!StringLookup.get(3077068954812809725L).equals(getLastStat)) {
                    if (!SkStatus.isTunnelActive()) {
                        Main.this.setDisconnectedUi();
                    } else {
                        Main.this.setConnectingUi();
                    }
                }

                if (SkStatus.getLastState().equals(StringLookup.get(3077068916158104061L))) {
                    Main.this.setStatusText(StringLookup.get(3077068873208431101L));
                } else {
                    if (StringLookup.get(3077068817373856253L).equals(getLastStat)) {
                        Main.this.setStatusText(StringLookup.get(3077068761539281405L));
                    } else {
                        statusView.setText(SkStatus.getLocalizedState(SkStatus.getLastState()));
                    }
                    if (StringLookup.get(3077068705704706557L).equals(getLastStat)) {
                        Main.this.updateProgressFromStatus(StringLookup.get(3077068662755033597L));
                    }
                }
                Main.this.graphAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * SkStatus state callback, run on the UI thread. Three looked-up states map to fixed status
     * texts. One state shows its localized text, colored by a marker, and resets progress; other
     * states show their localized text. A further state refreshes the server config, advances the
     * ring and sends the device check. Finally, the controls follow SkStatus.isTunnelActive unless
     * the state equals a looked-up value.
     */
    @Override
    public void updateStateUDP(final String state, final String logmessage, final int resid, final VpnStateLevel level, Intent intent) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String getLastStat = SkStatus.getLastState();
                TextView viewStat = Main.this.findViewById(R.id.status);
                if (StringLookup.get(3076971274371596797L).equals(getLastStat)) {
                    Main.this.setStatusText(StringLookup.get(3076971235716891133L));
                } else if (StringLookup.get(3076971188472250877L).equals(getLastStat)) {
                    Main.this.setStatusText(StringLookup.get(3076971149817545213L));
                } else if (StringLookup.get(3076971111162839549L).equals(getLastStat)) {
                    Main.this.setStatusText(StringLookup.get(3076971055328264701L));
                }
                if (SkStatus.getLastState().equals(StringLookup.get(3076970999493689853L))) {

                    // getLocalizedState returns a string resource id here, so setText and
                    // getString resolve it, and the resolved text decides the color.
                    int resId = SkStatus.getLocalizedState(StringLookup.get(3076970956544016893L));

                    TextView levelViews = Main.this.findViewById(R.id.status);
                    levelViews.setText(resId);
                    if (Main.this.getResources().getString(resId).contains(StringLookup.get(3076970582881862141L))) {
                        levelViews.setTextColor(Main.this.getResources().getColor(R.color.connected));
                    } else {
                        levelViews.setTextColor(Main.this.getResources().getColor(R.color.red));
                    }
                    Main.this.setProgress(0.0f, false);
                } else {
                    if (StringLookup.get(3076970900709442045L).equals(getLastStat)) {
                        Main.this.setProgress(0.0f, false);
                    }

                    if (StringLookup.get(3076970862054736381L).equals(getLastStat)) {
                        Main.this.setStatusText(StringLookup.get(3076970806220161533L));
                    } else {
                        viewStat.setText(SkStatus.getLocalizedState(SkStatus.getLastState()));
                    }
                }

                TextView levelViews = Main.this.findViewById(R.id.status);
                if (StringLookup.get(3076970750385586685L).equals(getLastStat)) {
                    Main.this.downloadServerConfig(true);
                    Main.this.updateProgressFromStatus(StringLookup.get(3076970707435913725L));
                    levelViews.setTextColor(Main.this.getResources().getColor(R.color.connected));
                    Main.this.sendDeviceRequest();
                } else {
                    levelViews.setTextColor(Main.this.getResources().getColor(R.color.accent));
                }


                if (!StringLookup.get(3076970664486240765L).equals(getLastStat)) {
                    if (!SkStatus.isTunnelActive()) {
                        Main.this.setDisconnectedUi();
                    } else {
                        Main.this.setConnectingUi();
                    }
                }

            }
        });
    }

    @Override
    public void setConnectedVPN(String uuid) {
    }

    /**
     * Deletes children depth first, then the file itself. The first child that fails stops the
     * walk and returns false, leaving the rest and the parent in place. A null child list skips
     * the children, and delete then fails on a non-empty directory. A missing file returns false.
     */
    public final boolean deleteRecursive(File file) {
        if (file.isDirectory() && file.exists()) {
            String[] children = file.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    if (!deleteRecursive(new File(file, children[i]))) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * Locks every input while connecting or connected and swaps connect for disconnect. It also
     * shows the live chart list in place of the static graph view. The tweak controls are
     * null-checked because setupCustomNetworkControls assigns them in onResume, while the spinners
     * and text fields exist from onCreate.
     */
    public final void setConnectingUi() {
        if (editTweaksButton != null) {
            editTweaksButton.setEnabled(false);
        }
        if (addTweaksButton != null) {
            addTweaksButton.setEnabled(false);
        }
        if (deleteTweaksButton != null) {
            deleteTweaksButton.setEnabled(false);
        }
        if (customTweaksSwitch != null) {
            customTweaksSwitch.setEnabled(false);
        }
        customNetworksSpinner.setEnabled(false);
        disconnectButton.setVisibility(View.VISIBLE);
        connectButton.setVisibility(View.GONE);
        ListView graph = findViewById(R.id.graph_listview);
        findViewById(R.id.linegraphView).setVisibility(View.GONE);
        graph.setVisibility(View.VISIBLE);
        user.setEnabled(false);
        password.setEnabled(false);
        serverSpinner.setEnabled(false);
        payloadSpinner.setEnabled(false);
    }

    /**
     * Reverses setConnectingUi. The add, edit and delete buttons are enabled only when the
     * custom-tweak switch is checked, matching what the switch listener sets.
     */
    public final void setDisconnectedUi() {
        if (customTweaksSwitch != null) {
            if (customTweaksSwitch.isChecked()) {
                if (editTweaksButton != null) {
                    editTweaksButton.setEnabled(true);
                }
                if (addTweaksButton != null) {
                    addTweaksButton.setEnabled(true);
                }
                if (deleteTweaksButton != null) {
                    deleteTweaksButton.setEnabled(true);
                }
            }
            customTweaksSwitch.setEnabled(true);
        }
        user.setEnabled(true);
        password.setEnabled(true);
        findViewById(R.id.linegraphView).setVisibility(View.VISIBLE);
        customNetworksSpinner.setEnabled(true);
        ListView graph = findViewById(R.id.graph_listview);
        graph.setVisibility(View.GONE);
        disconnectButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        serverSpinner.setEnabled(true);
        payloadSpinner.setEnabled(true);
    }

    /**
     * Returns days from now to the date part of expires, formatted with a looked-up pattern. The
     * text before the first match of one regex is split by another into year, month and day;
     * Calendar months are zero-based, so month 5 becomes index 4. set leaves the time of day as it
     * is, and dividing the millisecond difference by 86,400,000 truncates toward zero. Non-numeric
     * parts throw NumberFormatException.
     */
    public final String daysUntilExpiry(String expires) {
        String[] parts = expires.split(StringLookup.get(3076975852806734333L))[0].split(StringLookup.get(3076975844216799741L));
        Calendar expiry = Calendar.getInstance();
        expiry.set(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]) - 1, Integer.valueOf(parts[2]));
        return String.format(StringLookup.get(3076975835626865149L),
                (expiry.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 86400000L);
    }

    /**
     * Adapter for the single traffic chart row. Each getView call rebuilds both series from a copy
     * of VpnStatus.trafficHistory, so notifyDataSetChanged from refreshRunnable or updateBytesTime
     * is what redraws the chart.
     */
    public final class GraphAdapter extends ArrayAdapter<Integer> {
        public Context context;

        /**
         * Shared styling for both series: thin cubic lines filled at alpha 20 of 255 in the series
         * color, with no circles and no value labels.
         */
        public final void styleLineDataSet(LineDataSet set, int color) {
            set.setLineWidth(0.5F);
            set.setCircleRadius(0.5F);
            set.setDrawCircles(false);
            set.setCircleColor(Main.this.accentColor);
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set.setCubicIntensity(0.2F);
            set.setDrawFilled(true);
            set.setFillAlpha(20);
            set.setFillColor(color);
            set.setColor(color);
            set.setDrawValues(false);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GraphHolder holder;
            View v;
            // A new row caches its chart and label in a GraphHolder tag, and a recycled row reads
            // them back instead of calling findViewById.
            if (convertView == null) {
                holder = new GraphHolder();
                v = LayoutInflater.from(this.context).inflate(R.layout.graph_item, parent, false);
                holder.chart = v.findViewById(R.id.chart);
                holder.nameView = v.findViewById(R.id.tvName);
                v.setTag(holder);
            } else {
                holder = (GraphHolder) convertView.getTag();
                v = convertView;
            }

            holder.chart.getDescription().setEnabled(false);
            holder.chart.setDrawGridBackground(false);
            holder.chart.getLegend().setEnabled(false);
            holder.chart.setTouchEnabled(false);

            YAxis yr = holder.chart.getAxisRight();
            yr.setDrawZeroLine(true);
            yr.setTextSize(7);
            yr.setTextColor(Color.BLACK);
            yr.setDrawAxisLine(true);
            yr.setDrawGridLines(false);

            LinkedList<Entry> entriesIn = new LinkedList<>();
            LinkedList<Entry> entriesOut = new LinkedList<>();

            LinkedList<TrafficHistory.TrafficDatapoint> samples;
            TrafficHistory history = VpnStatus.trafficHistory;
            // The samples are copied while holding the history's monitor, so the loop below walks
            // a copy that other threads can't change mid-iteration.
            synchronized (history) {
                samples = new LinkedList<>(history.samples);
            }

            // pad with empty points so the chart starts flat
            if (entriesIn.isEmpty()) {
                // Both lists are empty at this point, so 140 zero points always come first and the
                // first real sample lands at x = 140.
                for (int i = 0; i < 140; i++) {
                    entriesIn.add(new Entry(i, 0));
                }
            }

            if (entriesOut.isEmpty()) {
                for (int i = 0; i < 140; i++) {
                    entriesOut.add(new Entry(i, 0));
                }
            }

            // Samples hold running totals, so each point is the difference from the previous
            // sample. The first difference is the whole first total because the baselines start at
            // 0, and a zero or negative difference plots as 0. Example: totals 1000 then 4000 give
            // 1000 and 3000, both below 3072 and kept as is.
            long lastIn = 0;
            long lastOut = 0;
            for (TrafficHistory.TrafficDatapoint sample : samples) {
                long deltaIn = sample.in - lastIn;
                long deltaOut = sample.out - lastOut;

                lastIn = sample.in;
                lastOut = sample.out;

                if (deltaIn > 0) {
                    entriesIn.add(new Entry(entriesIn.size(), scaleValue(deltaIn)));
                } else {
                    entriesIn.add(new Entry(entriesIn.size(), 0));
                }

                if (deltaOut > 0) {
                    entriesOut.add(new Entry(entriesOut.size(), scaleValue(deltaOut)));
                } else {
                    entriesOut.add(new Entry(entriesOut.size(), 0));
                }
            }


            List<ILineDataSet> dataSets = new ArrayList<>();
            LineDataSet dataSetDown = new LineDataSet(entriesIn, Main.this.getString(R.string.data_in));
            LineDataSet dataSetUp = new LineDataSet(entriesOut, Main.this.getString(R.string.data_out));

            // Old entries are removed from the front of the data set, which holds the list
            // itself, until the last 140 are left.
            if (dataSetDown.getValues().size() > 140) {
                // Example: 150 samples give 290 entries, so 150 are removed from the front. That
                // drops all 140 padding points and the 10 oldest samples. The remaining x values
                // run from 150 to 289 and are not renumbered.
                for (int i = entriesIn.size() - 140; i > 0; i--) {
                    dataSetDown.removeEntry(0);
                }
            }

            if (dataSetUp.getValues().size() > 140) {
                for (int i = entriesOut.size() - 140; i > 0; i--) {
                    dataSetUp.removeEntry(0);
                }
            }

            dataSets.add(dataSetDown);
            dataSets.add(dataSetUp);

            styleLineDataSet(dataSetDown, Main.this.dataInColor);
            styleLineDataSet(dataSetUp, Main.this.dataOutColor);


            // While the connect button is showing, everything is cleared. With no data sets left,
            // the check below passes null to the chart, which then shows its no-data text.
            if (Main.this.connectButton.isShown()) {
                samples.clear();
                dataSetDown.clear();
                dataSetUp.clear();
                dataSets.clear();
                entriesIn.clear();
                entriesOut.clear();
            }

            LineData data = new LineData(dataSets);
            // The right axis is fixed at 0 to 3072, the same unit scaleValue uses, which keeps its
            // results below 3072.
            yr.setAxisMinValue(0);
            yr.setAxisMaxValue(3072.0F);
            yr.setLabelCount(10, true);
            yr.setValueFormatter(new ChartValueFormatter());

            XAxis axis = holder.chart.getXAxis();
            axis.setPosition(XAxis.XAxisPosition.BOTTOM);
            axis.setDrawGridLines(false);
            axis.setDrawAxisLine(false);
            axis.setTextColor(Color.WHITE);
            axis.setAxisMinimum((float) Math.ceil(data.getXMin()));
            axis.setAxisMaximum((float) Math.ceil(data.getXMax()));
            axis.setLabelCount(140, true);

            // position picks the row label: 1 and 2 show the per-minute and per-hour average
            // labels, anything else the last-five-minutes label. With the one-element list from
            // onCreate, the row is position 0.
            switch (position) {
                case 1:
                    holder.nameView.setText(R.string.avgmin);
                    break;
                case 2:
                    holder.nameView.setText(R.string.avghour);
                    break;
                default:
                    holder.nameView.setText(R.string.last5minutes);
                    break;
            }

            axis.setValueFormatter(new TimeAxisFormatter());

            holder.chart.getAxisLeft().setEnabled(false);

            yr.setDrawZeroLine(true);
            yr.setYOffset(-5f);
            axis.setEnabled(false);

            // The minimum is written to the axis fields directly and bottom spacing is set to 0,
            // so the filled area starts on the zero line.
            holder.chart.getAxisRight().mAxisMinimum = 0;
            holder.chart.getAxisLeft().mAxisMinimum = 0;
            holder.chart.getAxisRight().setSpaceBottom(0);
            holder.chart.getAxisLeft().setSpaceBottom(0);

            // Two data sets are present unless the disconnected branch cleared the list; only then
            // is null passed.
            if (data.getDataSetCount() >= 2) {
                holder.chart.setData(data);
            } else {
                holder.chart.setData(null);
            }


            holder.chart.setNoDataText(StringLookup.get(3077067185286283773L));

            holder.chart.invalidate();

            v.setBackgroundColor(Color.TRANSPARENT);
            v.setFocusableInTouchMode(false);

            return v;
        }

        /**
         * Resource id 0 is passed because getView inflates graph_item itself.
         */
        public GraphAdapter(Context context, List<Integer> objects) {
            super(context, 0, objects);
            this.context = context;
        }

        /**
         * Scales a difference for the fixed 0 to 3072 axis. Values below 3072 are returned
         * unchanged. Larger ones are divided by 3072 raised to floor(log base 3072 of the value).
         * Example: 5000 gives pow 1 and 5000 / 3072 = 1.63, truncated to 1. 10,000,000 gives pow 2
         * and about 1.06, truncated to 1. 3071 stays 3071.
         */
        public final long scaleValue(Long ele) {
            final long unit = 3072;
            if (ele < unit) {
                return ele;
            }
            int pow = (int) (Math.log(ele) / Math.log(unit));
            return (long) (ele / Math.pow(unit, pow));
        }
    }

    /**
     * Volley stack that opens every connection through an HTTP proxy at a looked-up host on port
     * 8989. createUnresolved leaves the name unresolved until connect time. sendDeviceRequest and
     * downloadServerConfig use this stack only while connected with the proxy enabled.
     */
    public final class ProxyHurlStack extends HurlStack {
        @Override
        public HttpURLConnection createConnection(URL url) throws IOException {
            Proxy proxy = new Proxy(Proxy.Type.HTTP,
                    InetSocketAddress.createUnresolved(StringLookup.get(3077067180991316477L), 8989));
            return (HttpURLConnection) url.openConnection(proxy);
        }
    }

    /**
     * Per-row cache of the chart and its label, which getView stores as the row view's tag.
     */
    public static final class GraphHolder {
        public LineChart chart;
        public TextView nameView;
    }
}

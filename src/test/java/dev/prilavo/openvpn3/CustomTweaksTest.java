/*
 * Robolectric tests of the custom-tweak feature on Main. They cover adding, editing and deleting
 * rows through the tweak dialog, how the mode spinner shapes that dialog, the switch that locks
 * the buttons, and connecting with a tweak. Each test calls start first, then drives views and
 * calls Seed.idle after each action so that posted work settles before the asserts. Helpers read
 * the latest dialog, Main's customNetworkList and the tweak file in the files dir.
 */
package dev.prilavo.openvpn3;

import static dev.prilavo.openvpn3.Seed.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.prilavo.cumilla.R;

import de.blinkt.openvpn.core.InjectorService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class CustomTweaksTest {
    /**
     * Key each custom-network row keeps its tweak name under; both the saved file and names() read
     * it.
     */
    static final String NAME = key(3076975668123140605L);
    Main main;

    /**
     * Both preferences are committed, which writes at once, before Seed.start, so they are in
     * place when the new Main starts. The switch is set only after Main exists.
     */
    Main start(boolean on) throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean(key(3077064638370677245L), true).putBoolean(key(3077065531723874813L), true).commit();
        main = Seed.start().get();
        ((CompoundButton) main.findViewById(R.id.n_customtweaks)).setChecked(on);
        return main;
    }

    /**
     * Idling after the click lets dialogs, toasts and posted updates appear before the caller
     * asserts.
     */
    void click(int id) {
        main.findViewById(id).performClick();
        Seed.idle();
    }

    /**
     * Looks only in the most recent dialog, so a dialog must already be open; the return type is
     * inferred from the caller's variable.
     */
    static <T extends View> T v(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Spinner selection callbacks arrive through the main looper, so the idle is what makes the
     * dialog react to the new mode.
     */
    static void mode(int position) {
        ((Spinner) v(R.id.custom_tweak_mode)).setSelection(position);
        Seed.idle();
    }

    /**
     * Reads Main's list in display order; a row without a name adds an empty string, because
     * optString falls back to "" instead of throwing.
     */
    List<String> names() {
        List<String> names = new ArrayList<>();
        for (Object row : main.customNetworkList) {
            names.add(((JSONObject) row).optString(NAME));
        }
        return names;
    }

    /**
     * The tweak file in Main's files dir; emptyNameRefused relies on it not existing until a save.
     */
    File payloads() {
        return new File(main.getFilesDir(), key(3076981870055916029L));
    }

    @Test
    public void addEditDelete() throws Exception {
        start(true);
        click(R.id.custom_add_tweaks);
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) v(R.id.custom_tweak_name)).setText("zz");
        ((EditText) v(R.id.custom_tweak_info)).setText("info");
        mode(3);
        v(R.id.custok_tweak_save).performClick();
        Seed.idle();
        assertFalse(add.isShowing());
        assertEquals(List.of("Direct", "zz"), names());
        // The new tweak is the first entry of this array in the file, while the built-in Direct
        // row shows only in the in-memory list.
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(payloads().toPath())))
                .getJSONArray(key(3076981749796831741L)).getJSONObject(0);
        assertEquals("zz", saved.getString(NAME));
        // Worked case: spinner position 3 was chosen, the file holds 4, and the edit dialog below
        // shows position 3 again, so saved modes run one above spinner positions.
        assertEquals(4, saved.getInt(key(3076975625173467645L)));

        // Edit and delete act on the spinner's current row, so the row is chosen by its index in
        // the list.
        main.customNetworksSpinner.setSelection(names().indexOf("zz"));
        click(R.id.custom_edit_tweaks);
        EditText name = v(R.id.custom_tweak_name);
        assertEquals("zz", name.getText().toString());
        assertEquals("info", ((EditText) v(R.id.custom_tweak_info)).getText().toString());
        assertEquals(3, ((Spinner) v(R.id.custom_tweak_mode)).getSelectedItemPosition());
        assertEquals(key(3076975058237784573L), ((EditText) v(R.id.custom_tweak_proxy)).getText().toString());
        // Renaming and saving rewrites the row in place: the list still has two rows and the old
        // name is gone from the file.
        name.setText("yy");
        v(R.id.custok_tweak_save).performClick();
        Seed.idle();
        assertEquals(List.of("Direct", "yy"), names());
        String file = new String(Files.readAllBytes(payloads().toPath()));
        assertTrue(file.contains(key(3076975092597522941L)) && !file.contains("zz"));

        main.customNetworksSpinner.setSelection(names().indexOf("yy"));
        click(R.id.custom_delete_tweaks);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Seed.idle();
        // Under placeholder ids the delete reads arrays the file lacks: a JSONException, nothing changes.
        assertEquals(List.of("Direct", "yy"), names());
        // The whole file text must match, so any rewrite by the delete would fail here.
        assertEquals(file, new String(Files.readAllBytes(payloads().toPath())));
        assertNotEquals(key(3076974130524848637L), ShadowToast.getTextOfLatestToast());

        // The list is sorted by tweak name across both arrays; editing the built-in row replaces it.
        for (String added : new String[] {"Beta tweak", "Alpha tweak"}) {
            // Beta is added before Alpha, so the expected order can only come from sorting, not
            // from insertion order.
            click(R.id.custom_add_tweaks);
            ((EditText) v(R.id.custom_tweak_name)).setText(added);
            v(R.id.custok_tweak_save).performClick();
            Seed.idle();
        }
        assertEquals(List.of("Alpha tweak", "Beta tweak", "Direct", "yy"), names());
        // Editing the built-in Direct row and saving it as Cable removes Direct from the list
        // rather than adding a fifth row.
        main.customNetworksSpinner.setSelection(names().indexOf("Direct"));
        click(R.id.custom_edit_tweaks);
        ((EditText) v(R.id.custom_tweak_name)).setText("Cable");
        v(R.id.custok_tweak_save).performClick();
        Seed.idle();
        assertEquals(List.of("Alpha tweak", "Beta tweak", "Cable", "yy"), names());
    }

    /**
     * Flips the switch on, then off, checking that the tweak spinner and the payload spinner swap
     * visibility and that the three buttons follow the switch state.
     */
    @Test
    public void switchAndLockedToasts() throws Exception {
        start(true);
        CompoundButton sw = main.findViewById(R.id.n_customtweaks);
        int[] buttons = {R.id.custom_add_tweaks, R.id.custom_edit_tweaks, R.id.custom_delete_tweaks};
        long[] toasts = {3077073069391479293L, 3077072893297820157L, 3077072476685992445L};
        for (boolean on : new boolean[] {true, false}) {
            sw.setChecked(on);
            assertEquals(on ? View.VISIBLE : View.GONE, main.customNetworksSpinner.getVisibility());
            assertEquals(on ? View.GONE : View.VISIBLE, main.findViewById(R.id.payload_spin).getVisibility());
            for (int id : buttons) {
                assertEquals(on, main.findViewById(id).isEnabled());
            }
        }
        // The switch ends off, so the buttons are disabled. performClick still runs their
        // listeners, and each button shows its own toast.
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(key(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void connectWithTweak() throws Exception {
        start(true);
        ((EditText) main.findViewById(R.id.vpn_username)).setText("user");
        ((EditText) main.findViewById(R.id.vpn_password)).setText("pass");
        // With no saved tweaks, the built-in Direct row is the default selection.
        assertEquals("Direct", ((JSONObject) main.customNetworksSpinner.getSelectedItem()).getString(NAME));
        // Drains the services started during startup, so the next started service read below is
        // the one the connect click started.
        while (shadowOf(main.getApplication()).getNextStartedService() != null) {
        }
        // The device check after the tweak branch throws while the hidden strings are placeholders.
        assertThrows(NullPointerException.class, () -> main.findViewById(R.id.connect).performClick());
        // The settings are written before the click throws, which is why they can be checked
        // afterwards.
        Seed.idle();
        PrefsHelper helper = PrefsHelper.getInstance(main);
        // contains is checked as well as the value, so a default returned for a missing key cannot
        // pass.
        assertTrue(helper.prefs.contains("tunnel_mode") && helper.getTunnelMode() == 0);
        assertEquals("tcp", helper.getProtocol());
        assertTrue(helper.prefs.getString(key(3076966120410841597L), "").contains(key(3077048261660377597L)));
        Intent started = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(InjectorService.class.getName(), started.getComponent().getClassName());
        assertEquals(key(3077047991077437949L), started.getAction());
    }

    @Test
    public void modeFields() throws Exception {
        start(true);
        click(R.id.custom_add_tweaks);
        // Each case is {spinner position, edit field, generate button, proxy layout, SNI field},
        // where 1 means visible. Position 2 shows only the proxy layout, and position 4 adds SNI.
        int[][] cases = {{0, 1, 1, 0, 0}, {2, 0, 0, 1, 0}, {4, 0, 0, 1, 1}};
        for (int[] c : cases) {
            mode(c[0]);
            int[] ids = {R.id.custom_tweak_edit, R.id.custom_tweak_generate, R.id.custom_tweak_proxy_layout,
                    R.id.custom_tweak_sni};
            for (int i = 0; i < ids.length; i++) {
                assertEquals("position " + c[0], c[i + 1] == 1 ? View.VISIBLE : View.GONE, v(ids[i]).getVisibility());
            }
        }
    }

    @Test
    public void defaultProxyAndGenerate() throws Exception {
        start(true);
        click(R.id.custom_add_tweaks);
        CompoundButton def = v(R.id.custom_tweak_default_proxy);
        EditText proxy = v(R.id.custom_tweak_proxy);
        // Unchecking the default-proxy box enables the proxy field with one text; checking it
        // disables the field and fills in another.
        def.setChecked(false);
        assertTrue(proxy.isEnabled());
        assertEquals(key(3076973911481516541L), proxy.getText().toString());
        def.setChecked(true);
        assertFalse(proxy.isEnabled());
        assertEquals(key(3076973975906025981L), proxy.getText().toString());
        // Generate writes into Main's customTweakEditField, not into a view looked up in the
        // dialog.
        v(R.id.custom_tweak_generate).performClick();
        assertTrue(main.customTweakEditField.getText().toString().contains(key(3077048403394298365L)));
    }

    @Test
    public void emptyNameRefused() throws Exception {
        start(true);
        click(R.id.custom_add_tweaks);
        v(R.id.custok_tweak_save).performClick();
        Seed.idle();
        assertEquals(main.getString(R.string.tweak_name_required), ShadowToast.getTextOfLatestToast());
        // The dialog stays open, nothing is written to disk and the list keeps only Direct.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(payloads().exists());
        assertEquals(List.of("Direct"), names());
    }
}

/*
 * Resolves the profile named by the launching intent, copies the intent's user name and password
 * onto it, and then either treats permission as granted at once or shows the system consent screen
 * first. Both paths meet in onActivityResult, which starts the service only on a granted result
 * and always finishes the activity, so it never stays on screen.
 */
package dev.prilavo.openvpn3;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.prilavo.cumilla.R;

import de.blinkt.openvpn.core.OpenVPNService;

import dev.prilavo.openvpn3.vpn.logger.SkStatus;

import unnamed.ProfileManager;
import unnamed.StringLookup;
import unnamed.VpnProfile;

/**
 * Started with a profile uuid and the credentials: asks for VPN permission if it is not yet
 * granted, then starts OpenVPNService with that profile and finishes.
 */
public class LaunchVPN extends Activity {
    /**
     * Request code shared by the consent screen and the direct call in onCreate; onActivityResult
     * starts nothing for any other code.
     */
    private static final int START_VPN_PROFILE = 70;
    /**
     * Kept from onCreate because onActivityResult only gets the request code and must hand the
     * same uuid to the service.
     */
    private String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        this.uuid = intent.getStringExtra(StringLookup.get(3077066060004852221L));
        VpnProfile profile = ProfileManager.getProfileByUuid(this, this.uuid);
        // An unknown uuid ends the activity before permission is asked or anything is started.
        if (profile == null) {
            this.finish();
            return;
        }
        profile.mUsername = intent.getStringExtra(StringLookup.get(3077065780831977981L));
        profile.mPassword = intent.getStringExtra(StringLookup.get(3077065742177272317L));
        // VpnService.prepare returns null when this app may already run a VPN, otherwise the
        // intent of the consent screen.
        Intent prepare = VpnService.prepare(this);
        if (prepare == null) {
            // Calls the result handler directly with RESULT_OK, so the already-granted path is the
            // same as after the user agrees.
            this.onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
            return;
        }
        try {
            this.startActivityForResult(prepare, START_VPN_PROFILE);
        } catch (ActivityNotFoundException e) {
            SkStatus.logError(R.string.no_vpn_support_image);
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_VPN_PROFILE && resultCode == RESULT_OK) {
            this.startService(new Intent(this, OpenVPNService.class).putExtra(OpenVPNService.EXTRA_PROFILE_UUID, this.uuid));
        }
        this.finish();
    }
}

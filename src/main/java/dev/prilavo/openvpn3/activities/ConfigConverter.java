/*
 * Opens the content Uri, parses it with ConfigParser, converts it to a VpnProfile and names it. It
 * then registers the profile with ProfileManager, saves the profile and then the profile list
 * before returning the uuid. Any exception on that path, including a parse error, ends as a toast
 * with the exception's message and a cancelled result; the activity always finishes.
 */
package dev.prilavo.openvpn3.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.InputStream;
import java.io.InputStreamReader;

import unnamed.ConfigParser;
import unnamed.ProfileManager;
import unnamed.StringLookup;
import unnamed.VpnProfile;

/**
 * Imports the OpenVPN config behind the intent's Uri as a profile named after the file, saves it
 * and returns its uuid. A config that cannot be read is shown as a toast and the result is
 * cancelled.
 */
public class ConfigConverter extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = this.getIntent().getData();
        // try-with-resources closes the stream on both the success and the failure path.
        try (InputStream in = this.getContentResolver().openInputStream(uri)) {
            ConfigParser cp = new ConfigParser();
            cp.parseConfig(new InputStreamReader(in));
            VpnProfile profile = cp.getConvertedProfile();
            profile.mName = profileName(uri);
            // Added to the in-memory list before the list is saved, so the saved list already
            // includes the new profile.
            ProfileManager.getInstance(this).addProfile(profile);
            ProfileManager.saveProfile(this, profile);
            ProfileManager.getInstance(this).saveProfileList(this);
            // Main reads the uuid under one key for request 92 and another for request 231.
            Intent result = new Intent();
            result.putExtra(StringLookup.get(3077063354175455741L), profile.getUUIDString());
            result.putExtra(StringLookup.get(3077063152311992829L), profile.getUUIDString());
            this.setResult(RESULT_OK, result);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            this.setResult(RESULT_CANCELED);
        }
        this.finish();
    }

    /** The file name without its folders and extension, e.g. "home.ovpn" gives "home". */
    private static String profileName(Uri uri) {
        String name = uri.getLastPathSegment();
        // Keeps only what follows the last slash, in case the last segment still holds one, e.g.
        // "docs/home.ovpn" becomes "home.ovpn".
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot whole, so ".ovpn" stays ".ovpn"; a name
        // without a dot is returned as it is.
        return dot > 0 ? name.substring(0, dot) : name;
    }
}

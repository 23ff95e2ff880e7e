/*
 * Holds VpnProfile objects in a map keyed by uuid and mirrors them to disk in two places: one
 * Java-serialized file per profile and a string set of uuids in private preferences. getInstance
 * builds a process-wide singleton and loads it by reading the uuid set and deserializing each
 * listed file. addProfile changes only the map, so saveProfile and saveProfileList must also be
 * called for a new profile to survive a restart. removeProfile does all three steps itself.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the VPN profiles by uuid. Each profile is serialized to "uuid.vp" in the files dir and
 * the list of uuids is kept in the "VPNList" preferences, so profiles survive a restart. The
 * instance is reloaded when the files dir changes (a new app data dir, as in each test).
 */
public class ProfileManager {
    private static final String PREFS_NAME = "VPNList";
    private static final String LIST_KEY = "vpnlist";
    private static final String FILE_SUFFIX = ".vp";
    private static ProfileManager instance;
    private static File instanceDir;

    public HashMap<String, VpnProfile> profiles = new HashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        File dir = context.getFilesDir();
        // A new files dir replaces the old instance, and any in-memory changes not yet saved are
        // dropped before reloading from disk.
        if (instance == null || !dir.equals(instanceDir)) {
            instance = new ProfileManager();
            instanceDir = dir;
            instance.loadProfiles(context);
        }
        return instance;
    }

    private void loadProfiles(Context context) {
        // The empty-set default means a first run loads no profiles; the returned set is only
        // iterated, never modified.
        Set<String> uuids = prefs(context).getStringSet(LIST_KEY, new HashSet<String>());
        for (String uuid : uuids) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(profileFile(context, uuid)))) {
                this.profiles.put(uuid, (VpnProfile) in.readObject());
            } catch (IOException | ClassNotFoundException e) {
                // A profile whose file is gone or unreadable is left out of the list.
            }
        }
    }

    public VpnProfile getProfileByName(String name) {
        for (VpnProfile profile : this.profiles.values()) {
            // A linear scan; if several profiles share a name, which one is returned depends on
            // HashMap order. The name must not be null, because equals is called on it.
            if (name.equals(profile.mName)) {
                return profile;
            }
        }
        return null;
    }

    public void addProfile(VpnProfile profile) {
        this.profiles.put(profile.getUUIDString(), profile);
    }

    public void removeProfile(Context context, VpnProfile profile) {
        this.profiles.remove(profile.getUUIDString());
        profileFile(context, profile.getUUIDString()).delete();
        saveProfileList(context);
    }

    public void saveProfileList(Context context) {
        // A copy of the keys is stored, and commit writes synchronously, so the list is on disk
        // when this returns.
        prefs(context).edit().putStringSet(LIST_KEY, new HashSet<>(this.profiles.keySet())).commit();
    }

    public static void saveProfile(Context context, VpnProfile profile) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(profileFile(context, profile.getUUIDString())))) {
            out.writeObject(profile);
        } catch (IOException e) {
            // A failed write becomes an unchecked exception, so callers are not forced to catch
            // IOException.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Puts the profile in place of the one with the same uuid and saves it.
     */
    public static void updateProfile(Context context, VpnProfile profile) {
        getInstance(context).profiles.put(profile.getUUIDString(), profile);
        saveProfile(context, profile);
    }

    public static VpnProfile getProfileByUuid(Context context, String uuid) {
        return getInstance(context).profiles.get(uuid);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static File profileFile(Context context, String uuid) {
        return new File(context.getFilesDir(), uuid + FILE_SUFFIX);
    }
}

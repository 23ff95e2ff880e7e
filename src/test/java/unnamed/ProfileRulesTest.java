/*
 * Checks ConfigParser on config text, both the values it takes and its exact error messages, and
 * checks ProfileManager's replace-by-name flow and reload from files. parse feeds a string through
 * parseConfig and returns the converted profile. The persistence test saves profiles through the
 * Application context and reads them back through fresh ProfileManager instances.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContextWrapper;

import java.io.File;
import java.io.StringReader;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ConfigParser's directives and errors, ProfileManager's replace-by-name and persistence. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {
    private static VpnProfile parse(String config) throws Exception {
        ConfigParser cp = new ConfigParser();
        cp.parseConfig(new StringReader(config));
        return cp.getConvertedProfile();
    }

    @Test
    public void parserReadsDirectives() throws Exception {
        // Comment lines after leading blanks, the content of the <ca> block and trailing ; or #
        // notes are skipped. The first remote outside the block gives the host with its escaped
        // quotes undone, the later port 443 beats port 1, and tcp-client turns UDP off.
        VpnProfile p = parse("# note\n  ; note\nclient\n<ca>\nremote inside.example 1\n</ca>\n"
                + "remote \"vpn \\\"one\\\".example\" ; tail\nremote second.example 2\nport 1 # tail\nport 443\nproto tcp-client\n");
        assertEquals("vpn \"one\".example", p.mServerName);
        assertEquals("443", p.mServerPort);
        assertFalse(p.mUseUdp);
        // Inside single quotes a space and a # stay part of the host.
        p = parse("remote 'a b#c' 53 tcp\n");
        assertEquals("a b#c:53", p.mServerName + ":" + p.mServerPort);
        assertFalse(p.mUseUdp);
        // A bare host gets port 1194 and UDP.
        p = parse("remote h\n");
        assertEquals("1194", p.mServerPort);
        assertTrue(p.mUseUdp);
    }

    @Test
    public void parserErrors() throws Exception {
        // Each case pairs a config with the exact ConfigParseError message it must raise; fail
        // fires if parsing succeeds.
        String[][] cases = {{"client\n", "No remote in config"}, {"remote\n", "remote needs a host"},
                {"remote \"vpn\n", "Unterminated quote: remote \"vpn"}, {"remote h\n<ca>\nx\n", "Missing </ca>"}};
        for (String[] c : cases) {
            try {
                parse(c[0]);
                fail(c[0]);
            } catch (ConfigParser.ConfigParseError e) {
                assertEquals(c[1], e.getMessage());
            }
        }
    }

    /** As launchVpnActivity does: the old profile of that name goes, the new one is saved and survives a reload. */
    @Test
    public void profilesReplaceByNameAndPersist() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ProfileManager pm = ProfileManager.getInstance(app);
        VpnProfile old = parse("remote old.example\n");
        VpnProfile keep = parse("remote keep.example\n");
        old.mName = "vpn";
        keep.mName = "other";
        for (VpnProfile p : new VpnProfile[] {old, keep}) {
            pm.addProfile(p);
            ProfileManager.saveProfile(app, p);
        }
        pm.saveProfileList(app);
        VpnProfile vp = parse("remote new.example\n");
        vp.mName = "vpn";
        vp.mUsername = "ann";
        pm.removeProfile(app, pm.getProfileByName("vpn"));
        pm.addProfile(vp);
        ProfileManager.saveProfile(app, vp);
        pm.saveProfileList(app);
        ProfileManager.updateProfile(app, vp);
        // The test expects a manager for a context with another files dir to find no profiles, and
        // one for app to reload from app's files: the "vpn" entry is then a new object carrying
        // vp's data, and old's UUID is gone.
        ContextWrapper elsewhere = new ContextWrapper(app) {
            @Override
            public File getFilesDir() {
                return new File(app.getCacheDir(), "elsewhere");
            }
        };
        assertTrue(ProfileManager.getInstance(elsewhere).profiles.isEmpty());
        pm = ProfileManager.getInstance(app);
        assertEquals(Set.of(vp.getUUIDString(), keep.getUUIDString()), pm.profiles.keySet());
        assertNotSame(vp, pm.getProfileByName("vpn"));
        assertEquals("new.example", pm.getProfileByName("vpn").mServerName);
        assertEquals("ann", ProfileManager.getProfileByUuid(app, vp.getUUIDString()).mUsername);
        assertNull(ProfileManager.getProfileByUuid(app, old.getUUIDString()));
    }
}

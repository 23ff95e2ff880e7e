/*
 * Plain mutable holder for one profile; every new instance draws a fresh random UUID and starts
 * with UDP on.
 */
package unnamed;

import java.io.Serializable;
import java.util.UUID;

/**
 * One OpenVPN profile: its name, credentials and the remote that ConfigParser read. Profiles are
 * serialized by ProfileManager.
 */
public class VpnProfile implements Serializable {
    /**
     * A fixed id lets saved profiles load after rebuilds, as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public String mName;
    public String mUsername;
    public String mPassword;
    public UUID mUuid = UUID.randomUUID();
    public String mServerName;
    public String mServerPort;
    public boolean mUseUdp = true;

    /**
     * The uuid in the string form the core keeps as the last connected profile.
     */
    public String getUUIDString() {
        return this.mUuid.toString();
    }
}

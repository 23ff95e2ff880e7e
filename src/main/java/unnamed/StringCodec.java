/*
 * Base64-decodes with the default flags, which tolerate line breaks, and reads the bytes as UTF-8;
 * malformed Base64 throws IllegalArgumentException.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Decodes the data the app ships or downloads (server list, payload fields): Base64 of UTF-8 text.
 */
public final class StringCodec {
    public static String decode(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}

/*
 * Encodes a string as US-ASCII bytes for use as raw key material.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

public final class AsciiBytes {
    private AsciiBytes() {
    }

    public static byte[] fromString(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}

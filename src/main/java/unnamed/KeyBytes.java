package unnamed;

/**
 * The value bytes of a key, copied from the caller's array.
 */
public final class KeyBytes {
    private final byte[] bytes;

    public KeyBytes(byte[] bytes) {
        this.bytes = bytes.clone();
    }
}

package unnamed;

/**
 * Throws the errors of the key and scope constructors. create declares no checked exception, so
 * both are unchecked.
 */
public final class Failures {
    private Failures() {
    }

    public static void invalidKey(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void raise() {
        throw new IllegalStateException();
    }
}

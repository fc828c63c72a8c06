package unnamed;

/**
 * Throws the errors that AudioProcessor reports. Callers return after each call, so both methods
 * return void although they never return.
 */
public final class Errors {
    private Errors() {
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void invalid(String message) {
        throw new IllegalArgumentException(message);
    }
}

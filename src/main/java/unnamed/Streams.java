package unnamed;

import java.io.Closeable;

public final class Streams {
    private Streams() {
    }

    /**
     * Closes the stream after error. A failure of close is added to error as suppressed, so the
     * caller rethrows the original error.
     */
    public static void closeAfterError(Closeable closeable, Throwable error) {
        try {
            closeable.close();
        } catch (Throwable closeError) {
            error.addSuppressed(closeError);
        }
    }
}

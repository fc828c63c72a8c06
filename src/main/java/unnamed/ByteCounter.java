package unnamed;

/**
 * A mutable count that keeps its value across calls to writePcmSamples.
 */
public final class ByteCounter {
    public long count;
}

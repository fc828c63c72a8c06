package unnamed;

/**
 * Handed in by the caller of the Context constructor, which registers its ProcessorCallback here.
 * The registry runs the callback when the work is to stop.
 */
public interface ListenerRegistry {
    void register(Runnable listener);
}

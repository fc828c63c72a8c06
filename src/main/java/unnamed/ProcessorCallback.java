package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The callback that the Context constructor registers. Action 0 cancels the processor, so its
 * next checkNotCancelled throws.
 */
public final class ProcessorCallback implements Runnable {
    private final AudioProcessor processor;
    private final int action;

    public ProcessorCallback(AudioProcessor processor, int action) {
        this.processor = processor;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 0) {
            // The flag that checkNotCancelled reads.
            ((AtomicBoolean) processor.popupDrawableIds).set(true);
        }
    }
}

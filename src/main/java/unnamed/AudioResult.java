package unnamed;

/**
 * The sample rate and channel count of the PCM that decodeToPcm wrote, as encodeToAac takes them.
 */
public final class AudioResult {
    public final int sampleRate;
    public final int channels;

    public AudioResult(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }
}

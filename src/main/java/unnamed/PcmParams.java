package unnamed;

/**
 * One mutable PCM parameter, such as the sample rate, channel count or encoding, that the decoder
 * may change while the PCM is written.
 */
public final class PcmParams {
    public int value;
}

/*
 * Robolectric tests drive AudioProcessor against shadowed media classes. setUp builds the
 * processor with listeners::add as its registry, so a test can later run the registered callback
 * to cancel work. addTrack feeds the shadow extractor a track keyed by the input path.
 * addPassThrough installs a shadow codec that copies each buffer unchanged and reports a chosen
 * rate and channel count. write calls writePcmSamples directly into memory, so sample conversion
 * and range trimming are checked without any codec.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Runnable> listeners = new ArrayList<>();
    private AudioProcessor processor;
    private File input;
    private File output;

    @Before
    public void setUp() throws IOException {
        // The registry adds the processor's callback to listeners, so listeners.get(0) runs it
        // later.
        processor = new AudioProcessor(context, listeners::add);
        input = new File(context.getCacheDir(), "input");
        // Only output is created on disk. The extractor shadow looks up input by its absolute
        // path, so the input file itself never has to exist.
        output = File.createTempFile("output", ".pcm", context.getCacheDir());
    }

    /** Stands in for the device's codec: copies each input buffer to the output. */
    private static void addPassThrough(boolean encoder, String mime, int sampleRate, int channels, Runnable onBuffer) {
        // Input and output buffers are 16384 bytes each. Since process copies in to out, whatever
        // the codec emits equals the bytes it was fed.
        ShadowMediaCodec.CodecConfig config = new ShadowMediaCodec.CodecConfig(16384, 16384, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                // onBuffer runs before each copy, which lets a test act while the codec is
                // mid-stream.
                onBuffer.run();
                out.put(in);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                // This overrides the configured format. That is how the decoder test tells the
                // decoder's rate (16000) apart from the track's rate (44100).
                format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
                format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
            }
        });
        if (encoder) {
            ShadowMediaCodec.addEncoder(mime, config);
        } else {
            ShadowMediaCodec.addDecoder(mime, config);
        }
    }

    private static byte[] shorts(short... values) {
        // Little-endian 16-bit samples, so 1000 (0x03E8) becomes the bytes 0xE8, 0x03.
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short value : values) {
            buffer.putShort(value);
        }
        return buffer.array();
    }

    private void addTrack(String mime, int sampleRate, int channels, byte[] data) {
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(input.getAbsolutePath()),
                MediaFormat.createAudioFormat(mime, sampleRate, channels), data);
    }

    private static byte[] write(int encoding, int channels, int target, long startUs, long endUs, ByteBuffer data) throws IOException {
        PcmParams bitDepth = new PcmParams();
        // The expected outputs show what each value means here: 3 is unsigned 8-bit, 4 is 32-bit
        // float and 2 is 16-bit.
        bitDepth.value = encoding;
        PcmParams channelsOut = new PcmParams();
        channelsOut.value = channels;
        PcmParams sampleRate = new PcmParams();
        // One frame a microsecond, so a frame's index is its time.
        sampleRate.value = 1000000;
        PcmParams channelsTarget = new PcmParams();
        // The channel count that the output is mixed to; 1 collapses each frame to a single
        // sample.
        channelsTarget.value = target;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BufferedOutputStream stream = new BufferedOutputStream(bytes);
        AudioProcessor.writePcmSamples(bitDepth, channelsOut, sampleRate, startUs, endUs, channelsTarget, stream,
                new ByteCounter(), data, 0);
        // BufferedOutputStream holds bytes until flushed, so without this step toByteArray could
        // come back short or empty.
        stream.flush();
        return bytes.toByteArray();
    }

    @Test
    public void decodeToPcmCopiesARawTrackMonoOrStereo() throws IOException {
        addTrack("audio/raw", 8000, 2, shorts((short) 1000, (short) 3000, (short) -2000, (short) -4000));
        // false mixes each stereo frame to mono by averaging: (1000+3000)/2 = 2000 and
        // (-2000-4000)/2 = -3000.
        AudioResult mono = processor.decodeToPcm(input, output, 0, Long.MAX_VALUE, false);
        assertEquals(8000, mono.sampleRate);
        assertEquals(1, mono.channels);
        assertArrayEquals(shorts((short) 2000, (short) -3000), Files.readAllBytes(output.toPath()));

        // The second call reuses output, and the assertion sees only the four samples, so the file
        // is replaced rather than appended.
        AudioResult stereo = processor.decodeToPcm(input, output, 0, Long.MAX_VALUE, true);
        assertEquals(2, stereo.channels);
        assertArrayEquals(shorts((short) 1000, (short) 3000, (short) -2000, (short) -4000), Files.readAllBytes(output.toPath()));
    }

    @Test
    public void decodeToPcmTakesRateAndChannelsFromTheDecoder() throws IOException {
        addPassThrough(false, "audio/mpeg", 16000, 2, () -> { });
        // The track claims 44100 Hz mono, but the pass-through decoder reports 16000 Hz stereo.
        // The result follows the decoder, then downmixes to one channel as before.
        addTrack("audio/mpeg", 44100, 1, shorts((short) 1000, (short) 3000, (short) -2000, (short) -4000));
        AudioResult result = processor.decodeToPcm(input, output, 0, Long.MAX_VALUE, false);
        assertEquals(16000, result.sampleRate);
        assertEquals(1, result.channels);
        assertArrayEquals(shorts((short) 2000, (short) -3000), Files.readAllBytes(output.toPath()));
    }

    @Test
    public void decodeToPcmRejectsNoAudioTrackAndAnEmptyRange() {
        // A file holding only a video track yields NoSuchElementException.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(input.getAbsolutePath()),
                MediaFormat.createVideoFormat("video/avc", 16, 16), new byte[4]);
        assertThrows(NoSuchElementException.class, () -> processor.decodeToPcm(input, output, 0, Long.MAX_VALUE, false));

        // A fresh path keeps this track apart from the video-only data source registered above.
        input = new File(context.getCacheDir(), "raw");
        addTrack("audio/raw", 8000, 2, shorts((short) 1000, (short) 3000));
        assertEquals("Odabrani dio ne sadr\u017ei zvuk.", assertThrows(IllegalArgumentException.class,
                () -> processor.decodeToPcm(input, output, 1000000, Long.MAX_VALUE, false)).getMessage());
    }

    @Test
    public void writePcmSamplesConvertsEachEncodingTo16Bit() throws IOException {
        // The expected values fit (b-128)/128*32767, rounded. So 0 maps to -32767, 128 to 0, and
        // 255 to 127/128*32767 = 32511.01, which rounds to 32511.
        assertArrayEquals(shorts((short) -32767, (short) 0, (short) 32511),
                write(3, 1, 1, 0, Long.MAX_VALUE, ByteBuffer.wrap(new byte[]{0, (byte) 128, (byte) 255})));
        // Values beyond [-1, 1] are clamped, and the two bytes of a partial frame are dropped.
        ByteBuffer floats = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
        floats.putFloat(2.0f).putFloat(-3.0f).putFloat(0.5f).flip();
        // Raising the limit after flip exposes two trailing bytes, which are too few for another
        // 4-byte float.
        floats.limit(14);
        // 2.0 and -3.0 clamp to ±32767, and 0.5*32767 = 16383.5 rounds to 16384.
        assertArrayEquals(shorts((short) 32767, (short) -32767, (short) 16384), write(4, 1, 1, 0, Long.MAX_VALUE, floats));
    }

    @Test
    public void writePcmSamplesKeepsOnlyFramesInTheRange() throws IOException {
        ByteBuffer frames = ByteBuffer.wrap(shorts((short) 10, (short) 20, (short) 30, (short) 40));
        // At one frame per microsecond the range [1, 3) keeps frames 1 and 2, so the start is
        // inclusive and the end exclusive.
        assertArrayEquals(shorts((short) 20, (short) 30), write(2, 1, 1, 1, 3, frames));
    }

    @Test
    public void writePcmSamplesRejectsUnknownEncodingsAndNaN() {
        // The two failures use different types: an unknown encoding throws IllegalStateException,
        // while a NaN sample throws IllegalArgumentException.
        assertEquals("Nepodr\u017eani PCM zapis.", assertThrows(IllegalStateException.class,
                () -> write(5, 1, 1, 0, Long.MAX_VALUE, ByteBuffer.allocate(4))).getMessage());
        ByteBuffer nan = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(Float.NaN);
        nan.flip();
        assertThrows(IllegalArgumentException.class, () -> write(4, 1, 1, 0, Long.MAX_VALUE, nan));
    }

    @Test
    public void encodeToAacWritesTheEncodedSamplesAndCapsTheSize() throws IOException {
        // With a pass-through encoder, the file read back holds exactly the PCM bytes that were
        // fed in.
        addPassThrough(true, "audio/mp4a-latm", 8000, 1, () -> { });
        File pcm = File.createTempFile("input", ".pcm", context.getCacheDir());
        byte[] samples = shorts((short) 1, (short) 2, (short) 3, (short) 4);
        Files.write(pcm.toPath(), samples);
        File aac = new File(context.getCacheDir(), "out.m4a");
        processor.encodeToAac(pcm, aac, 8000, 1, 64000);
        assertArrayEquals(samples, Files.readAllBytes(aac.toPath()));

        // 10485760 is 10*1024*1024. One more 16384-byte buffer pushes the copied output past the
        // size cap, so encodeToAac throws.
        Files.write(pcm.toPath(), new byte[10485760 + 16384]);
        assertEquals("Obra\u0111eni zvuk prelazi 10 MB.", assertThrows(IllegalArgumentException.class,
                () -> processor.encodeToAac(pcm, aac, 8000, 1, 64000)).getMessage());
    }

    @Test
    public void getDurationMillisReadsTheDurationAndRejectsOthers() throws IOException {
        File audio = new File(context.getCacheDir(), "duration");
        // Key 9 is MediaMetadataRetriever.METADATA_KEY_DURATION.
        ShadowMediaMetadataRetriever.addMetadata(audio.getAbsolutePath(), 9, "21600000");
        // 21600000 ms, six hours, is accepted. One millisecond more is rejected, as are a missing,
        // non-numeric or zero value.
        assertEquals(21600000L, AudioProcessor.getDurationMillis(audio));
        for (String value : new String[]{null, "long", "0", "21600001"}) {
            // Metadata is keyed by path, so each case gets its own file; the null case registers
            // no metadata at all.
            File rejected = new File(context.getCacheDir(), "duration-" + value);
            if (value != null) {
                ShadowMediaMetadataRetriever.addMetadata(rejected.getAbsolutePath(), 9, value);
            }
            assertEquals("Trajanje zvuka nije dostupno.", assertThrows(IllegalArgumentException.class,
                    () -> AudioProcessor.getDurationMillis(rejected)).getMessage());
        }
    }

    @Test
    public void createTempAudioFileAddsEachFileToTheList() throws IOException {
        ArrayList<File> files = new ArrayList<>();
        // Each call creates a distinct file in the cache directory and appends it to the list in
        // order.
        File first = AudioProcessor.createTempAudioFile(processor, files, ".m4a");
        File second = AudioProcessor.createTempAudioFile(processor, files, ".m4a");
        assertEquals(context.getCacheDir(), first.getParentFile());
        assertTrue(first.exists() && first.getName().endsWith(".m4a"));
        assertEquals(List.of(first, second), files);
    }

    @Test
    public void theRegisteredCallbackCancelsWorkUnderWayAndLater() throws IOException {
        String message = "Obrada je prekinuta ili je trajala predugo.";
        File pcm = File.createTempFile("input", ".pcm", context.getCacheDir());
        Files.write(pcm.toPath(), new byte[65536]);
        // The encoder runs the registered callback on its first buffer, cancelling mid-encode. The
        // 65536 input bytes fill four 16384-byte buffers.
        addPassThrough(true, "audio/mp4a-latm", 8000, 1, () -> listeners.get(0).run());
        assertEquals(message, assertThrows(IllegalStateException.class,
                () -> processor.encodeToAac(pcm, new File(context.getCacheDir(), "out.m4a"), 8000, 1, 64000)).getMessage());

        // A raw track needs no codec, yet decoding still throws because the cancel flag set above
        // stays set for later work.
        addTrack("audio/raw", 8000, 2, shorts((short) 1000, (short) 3000));
        assertEquals(message, assertThrows(IllegalStateException.class,
                () -> processor.decodeToPcm(input, output, 0, Long.MAX_VALUE, false)).getMessage());
    }
}

/*
 * Holds one of four unrelated groups of values, chosen by the constructor, and offers static and
 * instance helpers that read them. The audio path decodes the first audio track of a file into
 * 16-bit little-endian PCM limited to a time window (decodeToPcm feeding writePcmSamples), then
 * encodes that PCM as AAC into an MPEG-4 file (encodeToAac). Both loops poll checkNotCancelled,
 * which reads the flag made by the Context constructor, and createTempAudioFile reads that
 * constructor's Context. getTintList maps drawable ids to tint lists by searching the arrays
 * filled by the no-argument constructor, so each instance method works only on an object built by
 * the matching constructor. Other static helpers tint a drawable, build button tint lists, read a
 * file's duration and check key parameters before building an instance.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import com.vladocilic.flashcards.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fields are typed Object, so each reader casts them to the type its constructor stored, and a
 * cast fails with ClassCastException when the object came from a different constructor.
 */
public final class AudioProcessor {
    // Each constructor stores its own kind of values in these shared fields.
    public final Object cursorDrawableIds;
    /**
     * Holds an int[] of ids, an AtomicBoolean cancellation flag that checkNotCancelled reads, the
     * KeyMaterialKind, or the secondary name, depending on the constructor.
     */
    public final Serializable popupDrawableIds;
    /**
     * Not final. It holds an int[] of checkable-button ids that getTintList searches, a Handler
     * bound to the main looper, the Integer id requirement, or stays null in the scope
     * constructor.
     */
    public Object checkableDrawableIds;
    /**
     * Holds an int[] of icon ids that getTintList searches, the ListenerRegistry, the ASCII bytes
     * of the type URL, or the unmodifiable scope set.
     */
    public final Object iconDrawableIds;

    /**
     * Holds an int[] of ids, the Context whose cache directory createTempAudioFile uses, the type
     * URL, or the primary name.
     */
    public final Object textfieldDrawableIds;
    /**
     * Holds an int[] of tab and search-field ids that getTintList searches, a second
     * AtomicBoolean, the PrefixType, or SignInConfig.DEFAULT.
     */
    public final Object tabDrawableIds;

    /**
     * Builds the tint lookup form. getTintList needs this form because it casts the icon, tab and
     * checkable fields to int[].
     */
    public AudioProcessor() {
        this.textfieldDrawableIds = new int[]{
                R.drawable.abc_textfield_search_default_mtrl_alpha,
                R.drawable.abc_textfield_default_mtrl_alpha,
                R.drawable.abc_ab_share_pack_mtrl_alpha
        };

        this.iconDrawableIds = new int[]{
                R.drawable.abc_ic_commit_search_api_mtrl_alpha,
                R.drawable.abc_seekbar_tick_mark_material,
                R.drawable.abc_ic_menu_share_mtrl_alpha,
                R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
                R.drawable.abc_ic_menu_cut_mtrl_alpha,
                R.drawable.abc_ic_menu_selectall_mtrl_alpha,
                R.drawable.abc_ic_menu_paste_mtrl_am_alpha
        };

        this.cursorDrawableIds = new int[]{
                R.drawable.abc_textfield_activated_mtrl_alpha,
                R.drawable.abc_textfield_search_activated_mtrl_alpha,
                R.drawable.abc_cab_background_top_mtrl_alpha,
                R.drawable.abc_text_cursor_material,
                R.drawable.abc_text_select_handle_left_mtrl_dark,
                R.drawable.abc_text_select_handle_middle_mtrl_dark,
                R.drawable.abc_text_select_handle_right_mtrl_dark,
                R.drawable.abc_text_select_handle_left_mtrl_light,
                R.drawable.abc_text_select_handle_middle_mtrl_light,
                R.drawable.abc_text_select_handle_right_mtrl_light
        };

        this.popupDrawableIds = new int[]{
                R.drawable.abc_popup_background_mtrl_mult,
                R.drawable.abc_cab_background_internal_bg,
                R.drawable.abc_menu_hardkey_panel_mtrl_mult
        };

        this.tabDrawableIds = new int[]{
                R.drawable.abc_tab_indicator_material,
                R.drawable.abc_textfield_search_material
        };

        this.checkableDrawableIds = new int[]{
                R.drawable.abc_btn_check_material,
                R.drawable.abc_btn_radio_material,
                R.drawable.abc_btn_check_material_anim,
                R.drawable.abc_btn_radio_material_anim
        };
    }

    /**
     * Builds the audio-processing form. Its Context and false cancellation flag are what
     * createTempAudioFile and checkNotCancelled cast and read.
     */
    public AudioProcessor(Context context, ListenerRegistry registry) {
        this.textfieldDrawableIds = context;
        this.iconDrawableIds = registry;
        this.cursorDrawableIds = Executors.newSingleThreadExecutor();
        // Starts as false, so checkNotCancelled stops work only after this flag is set, the thread
        // is interrupted or the deadline passes.
        this.popupDrawableIds = new AtomicBoolean(false);
        this.tabDrawableIds = new AtomicBoolean(false);
        this.checkableDrawableIds = new Handler(Looper.getMainLooper());
        // Registration is the last step, so every field is already assigned when the registry
        // receives the callback that refers to this object.
        registry.register(new ProcessorCallback(this, 0));
    }

    /**
     * Stores key parameters without checking them. create checks the prefix type against the id
     * requirement first.
     */
    public AudioProcessor(String typeUrl, KeyBytes value, KeyMaterialKind keyData, PrefixType outputPrefixType, Integer idRequirement) {
        this.textfieldDrawableIds = typeUrl;
        // Keeps a byte form of the type URL next to the string in the text-field slot.
        this.iconDrawableIds = AsciiBytes.fromString(typeUrl);
        this.cursorDrawableIds = value;
        this.popupDrawableIds = keyData;
        this.tabDrawableIds = outputPrefixType;
        this.checkableDrawableIds = idRequirement;
    }

    /**
     * Builds the scope form. A null scope set becomes the empty set, so later reads of the scope
     * fields never see null.
     */
    public AudioProcessor(Set scopes, String primaryName, String secondaryName) {
        this.iconDrawableIds = scopes == null ? Collections.EMPTY_SET : Collections.unmodifiableSet(scopes);
        Map extraScopes = Collections.EMPTY_MAP;
        this.textfieldDrawableIds = primaryName;
        this.popupDrawableIds = secondaryName;
        this.tabDrawableIds = SignInConfig.DEFAULT;
        // Copies the scopes into a new HashSet so that the set stored below does not change if the
        // caller's set changes later.
        HashSet allScopes = new HashSet<>((Collection) this.iconDrawableIds);
        Iterator iterator = extraScopes.values().iterator();
        // extraScopes is the empty map, so this branch is not entered and construction continues
        // with the scopes alone.
        if (iterator.hasNext()) {
            iterator.next();
            Failures.raise();
            throw null;
        }
        this.cursorDrawableIds = Collections.unmodifiableSet(allScopes);
    }

    /**
     * Linear scan of ids. An empty array returns false, and duplicate ids change nothing.
     */
    public static boolean containsId(int[] ids, int value) {
        for (int id : ids) {
            if (id == value) return true;
        }
        return false;
    }

    /**
     * Checks that the prefix type and id requirement agree: RAW needs a null id requirement and
     * any other type needs a non-null one. A mismatch goes to Failures.invalidKey, and no object
     * is built for it.
     */
    public static AudioProcessor create(String typeUrl, KeyBytes value, KeyMaterialKind keyData, PrefixType outputPrefixType, Integer idRequirement) {
        if (outputPrefixType == PrefixType.RAW) {
            if (idRequirement != null) {
                Failures.invalidKey("Keys with output prefix type raw should not have an id requirement.");
                return null;
            }
        } else if (idRequirement == null) {
            Failures.invalidKey("Keys with output prefix type different from raw should have an id requirement.");
            return null;
        }
        return new AudioProcessor(typeUrl, value, keyData, outputPrefixType, idRequirement);
    }

    /**
     * Builds a four-state button tint. The disabled color comes from the disabled variant of
     * colorButtonNormal, and the pressed and focused colors come from compositing
     * colorControlHighlight over mainColor.
     */
    public static ColorStateList createButtonTintList(Context context, int mainColor) {
        int pressedColor = ThemeColors.attrColor(context, R.attr.colorControlHighlight);
        int disabledColor = ThemeColors.disabledAttrColor(context, R.attr.colorButtonNormal);
        int rippleColor = ColorBlend.composite(pressedColor, mainColor);
        int bgColor = ColorBlend.composite(pressedColor, mainColor);

        // ColorStateList uses the first state set that matches, so disabled wins over pressed,
        // pressed wins over focused, and the default set supplies mainColor last.
        return new ColorStateList(
                new int[][]{ThemeColors.DISABLED_STATES, ThemeColors.PRESSED_STATES, ThemeColors.FOCUSED_STATES, ThemeColors.DEFAULT_STATES},
                new int[]{disabledColor, rippleColor, bgColor, mainColor}
        );
    }

    /**
     * Converts every whole frame in buffer and appends those whose time falls in [startPtsUs,
     * endPtsUs) to outputStream as 16-bit little-endian PCM. frameCounter counts written frames,
     * not bytes, and keeps counting across calls.
     */
    public static final void writePcmSamples(
            PcmParams encoding,
            PcmParams channelCount,
            PcmParams sampleRate,
            long startPtsUs,
            long endPtsUs,
            PcmParams targetChannels,
            BufferedOutputStream outputStream,
            ByteCounter frameCounter,
            ByteBuffer buffer,
            long bufferPtsUs
    )
            throws IOException {
        // getShort and getFloat read in this byte order. The order is set on the caller's buffer
        // itself, so the caller sees the change too.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int sampleSize;
        // sampleSize is the bytes per channel sample. Any other encoding goes to Errors.fail, and
        // nothing is written.
        if (encoding.value == AudioFormat.ENCODING_PCM_16BIT) {
            sampleSize = 2;
        } else if (encoding.value == AudioFormat.ENCODING_PCM_8BIT) {
            sampleSize = 1;
        } else if (encoding.value == AudioFormat.ENCODING_PCM_FLOAT) {
            sampleSize = 4;
        } else {
            Errors.fail("Nepodr\u017eani PCM zapis.");
            return;
        }
        int channelsSource = channelCount.value;
        // Holds the current frame as floats in [-1, 1] for 8- and 16-bit input. Float input is
        // stored as read.
        float[] mix = new float[channelsSource];
        // frameIndex restarts at zero on each call, so frame times are offsets from this buffer's
        // bufferPtsUs.
        long frameIndex = 0;
        while (true) {
            int remaining = buffer.remaining();
            // Stops at the last whole frame. For stereo 16-bit a frame is 4 bytes, so 3 leftover
            // bytes are left unread.
            if (remaining < channelsSource * sampleSize) {
                return;
            }
            for (int ch = 0; ch < channelsSource; ch++) {
                float sample;
                if (encoding.value == AudioFormat.ENCODING_PCM_8BIT) {
                    // 8-bit PCM is unsigned with its midpoint at 128, so byte 0 maps to -1.0, 128
                    // maps to 0.0 and 255 maps to 127/128.
                    sample = ((buffer.get() & 255) - 128) / 128.0f;
                } else if (encoding.value == AudioFormat.ENCODING_PCM_FLOAT) {
                    sample = buffer.getFloat();
                } else {
                    // Signed 16-bit samples are divided by 32768, so 16384 becomes 0.5 and -32768
                    // becomes -1.0.
                    sample = buffer.getShort() / 32768.0f;
                }
                mix[ch] = sample;
            }
            // Example: at 44100 Hz, frame 441 of a buffer stamped 1,000,000 µs is at 10,000 +
            // 1,000,000 = 1,010,000 µs. Frames outside the window are still read, so the buffer
            // keeps advancing.
            long currentPtsUs = (1000000L * frameIndex) / sampleRate.value + bufferPtsUs;
            if (currentPtsUs >= startPtsUs && currentPtsUs < endPtsUs) {
                // targetChannels never exceeds the source channel count in decodeToPcm, so mix[ch]
                // below stays in range.
                for (int ch = 0; ch < targetChannels.value; ch++) {
                    float sampleOut;
                    if (targetChannels.value == 1) {
                        // Downmix all source channels to mono.
                        float sum = 0.0f;
                        for (int src = 0; src < channelsSource; src++) {
                            sum += mix[src];
                        }
                        // Averages rather than sums. For example, left 0.5 and right -0.1 give 0.4
                        // / 2 = 0.2.
                        sampleOut = sum / channelCount.value;
                    } else {
                        // When stereo is kept from a source with more channels, only the first two
                        // channels are written, and the rest are dropped.
                        sampleOut = mix[ch];
                    }
                    float clamped;
                    // Float PCM can go past ±1, so the value is limited before scaling to keep it
                    // inside the 16-bit range.
                    if (sampleOut < -1.0f) {
                        clamped = -1.0f;
                    } else if (sampleOut > 1.0f) {
                        clamped = 1.0f;
                    } else {
                        clamped = sampleOut;
                    }
                    float scaled = clamped * 32767.0f;
                    if (Float.isNaN(scaled)) {
                        Errors.invalid("Cannot round NaN value.");
                        return;
                    }
                    // Example: 0.5 scales to 16383.5, which rounds to 16384, and -1.0 gives
                    // -32767. A NaN sample was stopped above before it could be rounded.
                    int rounded = Math.round(scaled);
                    // Writes the low byte first. 16384 is 0x4000, so it writes 0x00 then 0x40, and
                    // -32767 writes 0x01 then 0x80.
                    outputStream.write(rounded & 255);
                    outputStream.write((rounded >> 8) & 255);
                }
                frameCounter.count++;
                // The 134217728-byte limit is 128 MiB of output. For stereo that is 33,554,432
                // frames, about 761 seconds at 44100 Hz, and the next frame goes past it.
                if (frameCounter.count * targetChannels.value * 2L > 134217728L) {
                    Errors.invalid("Zapis je predug za obradu. Skrati odabrani dio.");
                    return;
                }
            }
            frameIndex++;
        }
    }

    /**
     * Reads the duration metadata of input in milliseconds and returns it only when it lies inside
     * the accepted range. Any other value throws IllegalArgumentException.
     */
    public static long getDurationMillis(File input) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long durationMillis;
        try {
            retriever.setDataSource(input.getAbsolutePath());
            String metaValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Long parsed = metaValue != null ? TextParsing.toLongOrNull(metaValue) : null;
            durationMillis = parsed != null ? parsed : 0L;
            // Accepted values run from 1 ms to 21600000 ms, which is
            // six hours. A missing or unparsable value becomes 0 and is rejected.
            if (1L > durationMillis || durationMillis >= 21600001L) {
                throw new IllegalArgumentException("Trajanje zvuka nije dostupno.");
            }
        } finally {
            // Runs on both the return path and the throw path, so the retriever's native resources
            // are freed when the range check fails too.
            retriever.release();
        }
        return durationMillis;
    }

    /**
     * Creates a uniquely named file in the Context's cache directory and records it in tempFiles,
     * so the caller can delete every file it made. processor must come from the Context
     * constructor.
     */
    public static final File createTempAudioFile(AudioProcessor processor, ArrayList tempFiles, String extension) throws IOException {
        File createTempFile = File.createTempFile("audio-process-", extension, ((Context) processor.textfieldDrawableIds).getCacheDir());
        tempFiles.add(createTempFile);
        return createTempFile;
    }

    /**
     * Applies a color filter for tintColor to drawable, using the default tint mode when mode is
     * null.
     */
    public static void tintDrawable(Drawable drawable, int tintColor, PorterDuff.Mode mode) {
        if (DrawableChecks.canMutate(drawable)) {
            // Mutating first gives this drawable its own state, so the color filter does not also
            // tint other drawables that share the same constant state.
            drawable = drawable.mutate();
        }
        if (mode == null) {
            mode = TintManager.defaultTintMode;
        }
        PorterDuffColorFilter filter;
        // The filter lookup holds the TintManager class lock, so it is serialized with any other
        // code that locks that class.
        synchronized (TintManager.class) {
            filter = ColorFilters.forColor(tintColor, mode);
        }
        drawable.setColorFilter(filter);
    }

    /**
     * Called on each pass of the decode and encode loops. A set flag, an interrupted thread or a
     * passed deadline sends the failure to Errors.fail.
     */
    public void checkNotCancelled(long deadlineNanos) {
        if (((AtomicBoolean) this.popupDrawableIds).get() || Thread.currentThread().isInterrupted() || System.nanoTime() >= deadlineNanos) {
            Errors.fail("Obrada je prekinuta ili je trajala predugo.");
        }
    }

    /**
     * Decodes the part of the first audio track that lies in [startPtsUs, endPtsUs) into raw
     * 16-bit PCM in outputPcm. It returns the final sample rate and the written channel count,
     * which encodeToAac needs to read that file. Without keepStereo the output is mono.
     */
    public AudioResult decodeToPcm(File input, File outputPcm, long startPtsUs, long endPtsUs, boolean keepStereo) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        // Processing may take at most three minutes.
        long deadlineNanos = System.nanoTime() + 180000000000L;
        MediaCodec mediaCodec = null;
        try {
            extractor.setDataSource(input.getAbsolutePath());
            int trackCount = extractor.getTrackCount();
            int trackIndex = -1;
            // Takes the first track whose MIME type starts with audio/ and ignores any later audio
            // tracks.
            for (int index = 0; index < trackCount; index++) {
                String trackMime = extractor.getTrackFormat(index).getString("mime");
                if (trackMime != null && trackMime.startsWith("audio/")) {
                    trackIndex = index;
                    break;
                }
            }
            if (trackIndex < 0) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            extractor.selectTrack(trackIndex);
            // Seeking to the previous sync sample can start before startPtsUs. writePcmSamples
            // drops those early frames by their time.
            extractor.seekTo(startPtsUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            MediaFormat trackFormat = extractor.getTrackFormat(trackIndex);
            String mime = trackFormat.getString("mime");
            PcmParams sampleRate = new PcmParams();
            sampleRate.value = trackFormat.getInteger("sample-rate");
            PcmParams channelCount = new PcmParams();
            channelCount.value = trackFormat.getInteger("channel-count");
            PcmParams targetChannels = new PcmParams();
            // Example: a 6-channel track with keepStereo gives 2 output channels, and a mono track
            // gives 1 either way.
            targetChannels.value = keepStereo ? Math.min(2, channelCount.value) : 1;
            PcmParams encoding = new PcmParams();
            // This is the default when neither the track nor the decoder reports a pcm-encoding
            // key.
            encoding.value = AudioFormat.ENCODING_PCM_16BIT;
            ByteCounter frameCounter = new ByteCounter();
            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputPcm));
            try {
                if (!mime.equals("audio/raw")) {
                    mediaCodec = MediaCodec.createDecoderByType(mime);
                    mediaCodec.configure(trackFormat, null, null, 0);
                    mediaCodec.start();
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    boolean outputDone = false;
                    boolean inputDone = false;
                    while (!outputDone) {
                        checkNotCancelled(deadlineNanos);
                        if (!inputDone) {
                            // Waits up to 10000 µs, which is 10 ms. A negative index means no
                            // input buffer was free, and the loop tries again after it drains
                            // output.
                            int inputIndex = mediaCodec.dequeueInputBuffer(10000L);
                            if (inputIndex >= 0) {
                                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputIndex);
                                int readSampleData = extractor.readSampleData(inputBuffer, 0);
                                // Samples at or after endPtsUs are not queued. They end the
                                // stream, so the decoder drains and then finishes.
                                if (readSampleData >= 0 && extractor.getSampleTime() < endPtsUs) {
                                    mediaCodec.queueInputBuffer(inputIndex, 0, readSampleData, extractor.getSampleTime(), 0);
                                    extractor.advance();
                                } else {
                                    mediaCodec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    inputDone = true;
                                }
                            }
                        }
                        int outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 10000L);
                        // The decoder's rate, channel count
                        // and encoding can differ from the container's, so all three are read
                        // again here before the next buffer is converted.
                        if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            MediaFormat outputFormat = mediaCodec.getOutputFormat();
                            sampleRate.value = outputFormat.getInteger("sample-rate");
                            channelCount.value = outputFormat.getInteger("channel-count");
                            targetChannels.value = keepStereo ? Math.min(2, channelCount.value) : 1;
                            if (outputFormat.containsKey("pcm-encoding")) {
                                encoding.value = outputFormat.getInteger("pcm-encoding");
                            }
                        } else if (outputIndex >= 0) {
                            ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(outputIndex);
                            // Limits the buffer to the bytes the decoder filled, so
                            // writePcmSamples reads only the valid samples.
                            outputBuffer.position(bufferInfo.offset);
                            outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                            writePcmSamples(encoding, channelCount, sampleRate, startPtsUs, endPtsUs, targetChannels,
                                    outputStream, frameCounter, outputBuffer, bufferInfo.presentationTimeUs);
                            outputDone = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                            // The buffer goes back to the codec only after writePcmSamples has
                            // read it in full, because the codec may reuse it once released.
                            mediaCodec.releaseOutputBuffer(outputIndex, false);
                        }
                    }
                } else {
                    // Raw PCM tracks are copied without a decoder.
                    if (trackFormat.containsKey("pcm-encoding")) {
                        encoding.value = trackFormat.getInteger("pcm-encoding");
                    }
                    // Each sample read must fit in this 1 MiB buffer.
                    ByteBuffer buffer = ByteBuffer.allocate(1048576);
                    while (true) {
                        checkNotCancelled(deadlineNanos);
                        buffer.clear();
                        int readSampleData = extractor.readSampleData(buffer, 0);
                        // Reading ends at the end of the track or at the first sample stamped at
                        // or after endPtsUs.
                        if (readSampleData < 0 || extractor.getSampleTime() >= endPtsUs) {
                            break;
                        }
                        buffer.position(0);
                        buffer.limit(readSampleData);
                        writePcmSamples(encoding, channelCount, sampleRate, startPtsUs, endPtsUs, targetChannels,
                                outputStream, frameCounter, buffer, extractor.getSampleTime());
                        extractor.advance();
                    }
                }
            } catch (Throwable error) {
                // Closes the stream while keeping the original error, then rethrows it so the
                // finally block still releases the codec and extractor.
                Streams.closeAfterError(outputStream, error);
                throw error;
            }
            // The file is closed before the frame check, so its data is flushed even when the
            // check throws.
            outputStream.close();
            // Zero written frames means no audio fell inside the window, for example when
            // startPtsUs is past the end of the track.
            if (frameCounter.count <= 0L) {
                throw new IllegalArgumentException("Odabrani dio ne sadr\u017ei zvuk.");
            }
            return new AudioResult(sampleRate.value, targetChannels.value);
        } finally {
            // Exceptions from stop are ignored, so that release still runs.
            if (mediaCodec != null) {
                try {
                    mediaCodec.stop();
                } catch (Exception ignored) {
                }
            }
            if (mediaCodec != null) {
                mediaCodec.release();
            }
            extractor.release();
        }
    }

    /**
     * Encodes 16-bit interleaved PCM from pcm into AAC-LC inside an MPEG-4 file. sampleRate and
     * channels must match how pcm was written, and the output may not grow past 10 MiB.
     */
    public void encodeToAac(File pcm, File output, int sampleRate, int channels, int bitrate) throws IOException {
        // The encoder is created before the try, so if creation fails there is nothing to release.
        MediaCodec mediaCodec = MediaCodec.createEncoderByType("audio/mp4a-latm");
        // Processing may take at most three minutes.
        long deadlineNanos = System.nanoTime() + 180000000000L;
        MediaMuxer mediaMuxer = null;
        boolean muxerStarted = false;
        try {
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channels);
            format.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger("bitrate", bitrate);
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
            mediaMuxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(pcm), 8192);
            int trackIndex = -1;
            // Counts the PCM bytes queued so far. Input timestamps are derived from this count.
            long pcmOffset = 0L;
            boolean outputDone = false;
            boolean inputExhausted = false;
            try {
                while (!outputDone) {
                    checkNotCancelled(deadlineNanos);
                    if (!inputExhausted) {
                        int inputIndex = mediaCodec.dequeueInputBuffer(10000L);
                        if (inputIndex >= 0) {
                            ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputIndex);
                            inputBuffer.clear();
                            // Reads at most 16384 bytes per input buffer.
                            int maxBytes = Math.min(inputBuffer.remaining(), 16384);
                            // Read whole frames only.
                            int frameBytes = channels * 2;
                            // Example: with a 10001-byte buffer and stereo, frameBytes is 4 and
                            // the chunk is 10000 bytes. With a 16384-byte limit and mono, the
                            // chunk is 16384 bytes.
                            byte[] chunk = new byte[maxBytes / frameBytes * frameBytes];
                            int read = bufferedInputStream.read(chunk);
                            // Example: at 44100 Hz stereo, an offset of 176400 bytes is 1,000,000
                            // µs. The end-of-stream buffer gets the time just past the last byte.
                            long ptsUs = 1000000L * pcmOffset / (sampleRate * channels * 2);
                            if (read < 0) {
                                mediaCodec.queueInputBuffer(inputIndex, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputExhausted = true;
                            } else {
                                inputBuffer.put(chunk, 0, read);
                                mediaCodec.queueInputBuffer(inputIndex, 0, read, ptsUs, 0);
                                pcmOffset += read;
                            }
                        }
                    }
                    int outputIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 10000L);
                    // The muxer can take its track only once the encoder reports its output
                    // format. A second format change after the start throws an exception.
                    if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        if (muxerStarted) {
                            throw new IllegalStateException("Neispravan izlazni format.");
                        }
                        trackIndex = mediaMuxer.addTrack(mediaCodec.getOutputFormat());
                        mediaMuxer.start();
                        muxerStarted = true;
                    } else if (outputIndex >= 0) {
                        ByteBuffer byteBuffer = mediaCodec.getOutputBuffer(outputIndex);
                        // Codec config data reaches the muxer through the
                        // output format and is not written as a sample.
                        if (bufferInfo.size > 0 && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                            // Encoded data that arrives before the track was added is rejected,
                            // because there is no started track to write it into.
                            if (!muxerStarted) {
                                throw new IllegalStateException("Kodiranje nije zapo\u010delo.");
                            }
                            byteBuffer.position(bufferInfo.offset);
                            byteBuffer.limit(bufferInfo.offset + bufferInfo.size);
                            mediaMuxer.writeSampleData(trackIndex, byteBuffer, bufferInfo);
                            // The output file's length is checked after each sample is written, so
                            // the encoding stops once the file passes 10485760 bytes, which is 10
                            // MiB.
                            if (output.length() > 10485760L) {
                                throw new IllegalArgumentException("Obra\u0111eni zvuk prelazi 10 MB.");
                            }
                        }
                        // The loop ends when the encoder marks its last output buffer. Every
                        // output buffer is released whether or not it was written.
                        outputDone = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        mediaCodec.releaseOutputBuffer(outputIndex, false);
                    }
                }
            } catch (Throwable error) {
                Streams.closeAfterError(bufferedInputStream, error);
                throw error;
            }
            // stop finishes the MPEG-4 file. If closing or stopping throws, the outer handler
            // cleans up.
            bufferedInputStream.close();
            mediaMuxer.stop();
        } catch (Throwable error) {
            // stop is tried only after start, and its exceptions are ignored, so the muxer and
            // encoder are still released before the original error is rethrown.
            if (muxerStarted && mediaMuxer != null) {
                try {
                    mediaMuxer.stop();
                } catch (Exception ignored) {
                }
            }
            if (mediaMuxer != null) {
                mediaMuxer.release();
            }
            try {
                mediaCodec.stop();
            } catch (Exception ignored) {
            }
            mediaCodec.release();
            throw error;
        }
        // On success the muxer was already stopped above, so only release and the encoder shutdown
        // remain.
        mediaMuxer.release();
        try {
            mediaCodec.stop();
        } catch (Exception ignored) {
        }
        mediaCodec.release();
    }

    /**
     * Returns the tint list for a drawable id, or null when no rule applies. It checks single ids
     * first and then the id arrays of the no-argument constructor, so that constructor must have
     * built the object.
     */
    public ColorStateList getTintList(Context context, int drawableId) {
        if (drawableId == R.drawable.abc_edit_text_material) {
            return context.getColorStateList(R.color.abc_tint_edittext);
        }
        if (drawableId == R.drawable.abc_switch_track_mtrl_alpha) {
            return context.getColorStateList(R.color.abc_tint_switch_track);
        }
        if (drawableId == R.drawable.abc_switch_thumb_material) {
            ColorStateList thumbColors = ThemeColors.attrColorStateList(context, R.attr.colorSwitchThumbNormal);
            // If the theme's thumb color is missing or not stateful, the three states are built
            // from separate theme colors, and the disabled color is derived from
            // colorSwitchThumbNormal.
            if (thumbColors == null || !thumbColors.isStateful()) {
                return new ColorStateList(new int[][]{ThemeColors.DISABLED_STATES, ThemeColors.CHECKED_STATES, ThemeColors.DEFAULT_STATES}, new int[]{ThemeColors.disabledAttrColor(context, R.attr.colorSwitchThumbNormal), ThemeColors.attrColor(context, R.attr.colorControlActivated), ThemeColors.attrColor(context, R.attr.colorSwitchThumbNormal)});
            }
            // A stateful theme color supplies its own disabled and default colors, and only the
            // checked state uses colorControlActivated.
            return new ColorStateList(new int[][]{ThemeColors.DISABLED_STATES, ThemeColors.CHECKED_STATES, ThemeColors.DEFAULT_STATES}, new int[]{thumbColors.getColorForState(ThemeColors.DISABLED_STATES, 0), ThemeColors.attrColor(context, R.attr.colorControlActivated), thumbColors.getDefaultColor()});
        }
        if (drawableId == R.drawable.abc_btn_default_mtrl_shape) {
            return createButtonTintList(context, ThemeColors.attrColor(context, R.attr.colorButtonNormal));
        }
        if (drawableId == R.drawable.abc_btn_borderless_material) {
            // The borderless button has a main color of 0, so only its disabled, pressed and
            // focused states carry color.
            return createButtonTintList(context, 0);
        }
        if (drawableId == R.drawable.abc_btn_colored_material) {
            return createButtonTintList(context, ThemeColors.attrColor(context, R.attr.colorAccent));
        }
        // The two spinner ids skip this block and get the spinner tint at the end. Every other id
        // is tried against the arrays in order.
        if (drawableId != R.drawable.abc_spinner_mtrl_am_alpha && drawableId != R.drawable.abc_spinner_textfield_background_material) {
            if (containsId((int[]) this.iconDrawableIds, drawableId)) {
                return ThemeColors.attrColorStateList(context, R.attr.colorControlNormal);
            }
            if (containsId((int[]) this.tabDrawableIds, drawableId)) {
                return context.getColorStateList(R.color.abc_tint_default);
            }
            if (containsId((int[]) this.checkableDrawableIds, drawableId)) {
                return context.getColorStateList(R.color.abc_tint_btn_checkable);
            }
            if (drawableId == R.drawable.abc_seekbar_thumb_material) {
                return context.getColorStateList(R.color.abc_tint_seek_thumb);
            }
            // An id that matches no rule returns null, so the caller has to handle a drawable that
            // has no tint.
            return null;
        }
        return context.getColorStateList(R.color.abc_tint_spinner);
    }
}

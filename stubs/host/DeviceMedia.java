/*
 * Stand-in for the device's media part: its extractor and its Vorbis decoder. Under Robolectric,
 * the app's host here, MediaExtractor, MediaCodec and MediaPlayer are shadows that know no file;
 * install() tells them about every .ogg asset. The decoding itself is real: the served JOrbis
 * library turns the Ogg pages into 16-bit little-endian PCM.
 */
package host;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class DeviceMedia {

    private static final String MIME = "audio/vorbis";
    /** Ogg bytes the extractor hands on a sample, and room for the PCM decoded from them. */
    private static final int INPUT_SIZE = 8192;
    private static final int OUTPUT_SIZE = 1 << 20;

    /** One decode a thread: each MediaCodec of the app decodes on the thread that configures it. */
    private static final ThreadLocal<Vorbis> DECODING = new ThreadLocal<>();

    private DeviceMedia() {
    }

    /** Registers the decoder and every .ogg asset of the context; Robolectric forgets both after each test. */
    public static void install(Context context) throws IOException {
        // Each openFd gives a new FileDescriptor, so an asset is known by where it starts.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaCodec.addDecoder(MIME, new ShadowMediaCodec.CodecConfig(INPUT_SIZE, OUTPUT_SIZE,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        DECODING.set(new Vorbis());
                    }

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(DECODING.get().decode(in));
                    }
                }));

        // Robolectric lists every asset, with its folder, under the root.
        AssetManager assets = context.getAssets();
        for (String path : assets.list("")) {
            if (path.endsWith(".ogg")) {
                register(assets, path);
            }
        }
    }

    private static void register(AssetManager assets, String path) throws IOException {
        byte[] ogg;
        try (InputStream in = assets.open(path)) {
            ogg = in.readAllBytes();
        }
        Vorbis vorbis = new Vorbis();
        int frames = vorbis.decode(ByteBuffer.wrap(ogg)).length / 2 / vorbis.info.channels;
        MediaFormat format = MediaFormat.createAudioFormat(MIME, vorbis.info.rate, vorbis.info.channels);

        try (AssetFileDescriptor afd = assets.openFd(path)) {
            DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            ShadowMediaExtractor.addTrack(source, format, ogg);
            ShadowMediaPlayer.addMediaInfo(source,
                    new ShadowMediaPlayer.MediaInfo((int) (frames * 1000L / vorbis.info.rate), 0));
        }
    }

    /** Decodes an Ogg Vorbis stream fed in pieces of any size. */
    private static final class Vorbis {
        private final SyncState sync = new SyncState();
        private final StreamState stream = new StreamState();
        private final Page page = new Page();
        private final Packet packet = new Packet();
        private final Info info = new Info();
        private final Comment comment = new Comment();
        private final DspState dsp = new DspState();
        private final Block block = new Block(dsp);
        private int headers;

        Vorbis() {
            sync.init();
            info.init();
            comment.init();
        }

        /** Returns the PCM of every packet that the bytes so far complete, channels interleaved. */
        byte[] decode(ByteBuffer ogg) {
            int size = ogg.remaining();
            int at = sync.buffer(size);
            ogg.get(sync.data, at, size);
            sync.wrote(size);

            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            while (sync.pageout(page) == 1) {
                if (headers == 0) {
                    stream.init(page.serialno());
                }
                stream.pagein(page);
                while (stream.packetout(packet) == 1) {
                    if (headers < 3) {
                        // Identification, comment and setup header, in this order.
                        info.synthesis_headerin(comment, packet);
                        if (++headers == 3) {
                            dsp.synthesis_init(info);
                            block.init(dsp);
                        }
                    } else if (block.synthesis(packet) == 0) {
                        dsp.synthesis_blockin(block);
                        float[][][] samples = new float[1][][];
                        int[] index = new int[info.channels];
                        int count;
                        while ((count = dsp.synthesis_pcmout(samples, index)) > 0) {
                            for (int i = 0; i < count; i++) {
                                for (int channel = 0; channel < info.channels; channel++) {
                                    float sample = samples[0][channel][index[channel] + i];
                                    int value = Math.round(Math.max(-1f, Math.min(1f, sample)) * 32767);
                                    pcm.write(value);
                                    pcm.write(value >> 8);
                                }
                            }
                            dsp.synthesis_read(count);
                        }
                    }
                }
            }
            return pcm.toByteArray();
        }
    }
}

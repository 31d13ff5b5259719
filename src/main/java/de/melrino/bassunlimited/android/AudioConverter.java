/*
 * Decodes the first track of an asset into one byte array of decoder output, using a
 * MediaExtractor to feed compressed samples into a MediaCodec decoder. Each loop pass queues at
 * most one input sample, then dequeues at most one output buffer and appends its bytes to a
 * ByteArrayOutputStream. The loop ends when the decoder signals end of stream, or after ten passes
 * in a row bring no output with data. Setup or write errors release what was created and return
 * null; otherwise the collected bytes are returned, and they may be empty.
 */
package de.melrino.bassunlimited.android;

import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioConverter {

    private static final String TAG = AudioConverter.class.getSimpleName();

    /**
     * Each pass can wait up to twice this long, once for an input buffer and once for output, so
     * ten idle passes take at most about 200 ms.
     */
    private static final long TIMEOUT_US = 10000; //10ms
    /**
     * Static, so the timestamp of the last sample survives between calls; it is reused as the
     * presentation time of the empty end-of-stream buffer.
     */
    private static long mPresentationTimeUs = 0;

    public static byte[] convertToPCM(AssetFileDescriptor afd) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        } catch (IOException e) {
            Log.d(TAG, "Error: " + e.getLocalizedMessage());
            extractor.release();
            return null;
        }
        Log.d(TAG, String.format("TRACKS #: %d", extractor.getTrackCount()));

        // Only track 0 is read; any further tracks are ignored.
        MediaFormat format = extractor.getTrackFormat(0);
        String mime = format.getString(MediaFormat.KEY_MIME);
        Log.d(TAG, String.format("MIME TYPE: %s", mime));
        Log.d(TAG, "MediaFormat: " + format.toString());
        Log.d(TAG, "Sample time: " + extractor.getSampleTime());

        MediaCodec codec;
        try {
            codec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            Log.d(TAG, "Error creating decoder: " + e.getLocalizedMessage());
            extractor.release();
            return null;
        }
        // No surface, no crypto and flags 0 configure a plain decoder that hands its output back
        // in buffers.
        codec.configure(format, null, null, 0);
        codec.start();

        // Both arrays are fetched once after start; only the output array is fetched again, when
        // the decoder reports INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] codecInputBuffers  = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
        boolean sawInputEOS = false;
        boolean sawOutputEOS = false;

        // start decode loop
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Counts passes since the last output buffer with data; it is reset only when info.size >
        // 0, so end-of-stream markers, timeouts and format changes all count toward the limit.
        int noOutputCounter = 0;
        int noOutputCounterLimit = 10;

        // The track must be selected before readSampleData, or the extractor yields no samples.
        extractor.selectTrack(0);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        while (!sawOutputEOS && noOutputCounter < noOutputCounterLimit) {
            noOutputCounter++;
            // read the sample data into the ByteBuffer. This neither respects nor
            // updates dstBuf's position, limit, etc.
            if (!sawInputEOS) {
                int inputBufIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                if (inputBufIndex >= 0) {
                    ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];

                    // Returns a negative size once the track has no more samples, which ends the
                    // input side.
                    int sampleSize = extractor.readSampleData(dstBuf, 0);
                    if (sampleSize < 0) {
                        sawInputEOS = true;
                        Log.d(TAG, "saw input EOS. Stopping playback");
                        // A negative size can't be queued, so the end is sent as an empty buffer
                        // carrying the end-of-stream flag.
                        sampleSize = 0;
                    } else {
                        mPresentationTimeUs = extractor.getSampleTime();
                    }

                    codec.queueInputBuffer(
                            inputBufIndex,
                            0, //offset
                            sampleSize,
                            mPresentationTimeUs,
                            sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0
                    );

                    // The extractor moves on only after a real sample has been queued, so at the
                    // end no further advance is made.
                    if (!sawInputEOS) {
                        extractor.advance();
                    }
                } else {
                    // A negative index means no input buffer came free within the timeout; the
                    // extractor has not advanced, so the same sample is read on the next pass.
                    Log.e(TAG, "inputBufIndex " + inputBufIndex);
                }
            } // !sawInputEOS

            // decode to PCM and collect it in the output stream
            int res = codec.dequeueOutputBuffer(info, TIMEOUT_US);

            if (res >= 0) {
                if (info.size > 0) {
                    // Only buffers with bytes count as progress; an empty end-of-stream buffer
                    // does not reset the counter.
                    noOutputCounter = 0;
                }

                ByteBuffer buf = codecOutputBuffers[res];
                // Copies info.size bytes starting at the buffer's current position.
                byte[] chunk = new byte[info.size];
                buf.get(chunk);
                // Resets position and limit before the buffer goes back to the decoder.
                buf.clear();
                if(chunk.length > 0) {
                    try {
                        baos.write(chunk);
                    } catch (IOException e) {
                        Log.d(TAG, "Error writing to ByteArrayOutputStream: " + e.getLocalizedMessage());
                        codec.release();
                        extractor.release();
                        return null;
                    }
                } // chunk.length > 0

                // The buffer belongs to the decoder again after this call, so the copy into chunk
                // must come first; false means nothing is rendered.
                codec.releaseOutputBuffer(res, false);

                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.d(TAG, "saw output EOS.");
                    sawOutputEOS = true;
                }

            } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                codecOutputBuffers = codec.getOutputBuffers();

                Log.d(TAG, "output buffers have changed.");
            } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The new output format is only logged; the returned bytes carry no sample rate or
                // channel information.
                MediaFormat oformat = codec.getOutputFormat();

                Log.d(TAG, "output format has changed to " + oformat);
            } else if (res == MediaCodec.INFO_TRY_AGAIN_LATER) {
                Log.d(TAG, "Timeout - Try again later");
            } else {
                Log.d(TAG, "dequeueOutputBuffer returned " + res);
            }
        }
        // Free the decoder and the extractor, or each conversion keeps its native codec.
        codec.release();
        extractor.release();

        // Holds every chunk in decode order; it is an empty array, not null, when no output had
        // data.
        byte[] data = baos.toByteArray();
        Log.d(TAG, "converted: " + data.length + " bytes/len");
        if(data.length > 0) {
            Log.d(TAG, "converted: data[0] " + data[0] + "\tdata[end] " + data[data.length - 1]);
        }
        return data;
    }
}

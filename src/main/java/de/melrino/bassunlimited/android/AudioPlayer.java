/*
 * Plays a PCM byte array as an endless loop through a static-mode AudioTrack fixed at 44100 Hz and
 * 16-bit samples, with the channel layout taken from CHANNEL_CONFIG. play builds a new track,
 * applies the volume, writes all bytes in one go, sets loop points over the whole clip and starts
 * it. setVolume and stop act on whichever track is current and do nothing when there is none. stop
 * releases the track and drops the reference, so later volume changes are ignored until the next
 * play.
 */
package de.melrino.bassunlimited.android;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

public class AudioPlayer {

    private static final String TAG = AudioPlayer.class.getSimpleName();

    /**
     * Chooses both the channel mask and the bytes per frame used by play.
     */
    enum AudioConfig {MONO, STEREO};

    private static final int RATE = 44100;
    /**
     * With MONO set here, play takes the mono branch with 2 bytes per frame.
     */
    private static final AudioConfig CHANNEL_CONFIG = AudioConfig.MONO;

    private AudioTrack mAudioTrack;

    public boolean play(byte[] pcmData) {
        // Plays at the platform's maximum gain.
        return play(pcmData, AudioTrack.getMaxVolume());
    }

    /**
     * Returns true only if bytes were written and the loop points were accepted. Each call with
     * data assigns a new AudioTrack to mAudioTrack; an empty array returns false.
     */
    public boolean play(byte[] pcmData, float volume) {
        // A static AudioTrack can't be built with an empty buffer.
        if (pcmData.length == 0) {
            Log.w(TAG, "No PCM data to play");
            return false;
        }
        int frameCount;
        int channels;
        if(CHANNEL_CONFIG == AudioConfig.MONO) {
            channels = AudioFormat.CHANNEL_OUT_MONO;
            // 16-bit mono uses 2 bytes per frame: 88200 bytes give 44100 frames, one second at
            // RATE; stereo needs 4 bytes per frame.
            frameCount = pcmData.length / 2;
        } else {
            channels = AudioFormat.CHANNEL_OUT_STEREO;
            frameCount = pcmData.length / 4;
        }
        // In static mode the buffer size is the whole clip, so all data fits and is written once;
        // this is why an empty array is turned away above.
        mAudioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                RATE,
                channels,
                AudioFormat.ENCODING_PCM_16BIT,
                pcmData.length,
                AudioTrack.MODE_STATIC
        );

        // Set current volume
        setVolume(volume);

        int written = mAudioTrack.write(
                pcmData,
                0,
                pcmData.length
        );
        // Set after write, from frame 0 to the last frame; a loop count of -1 repeats until stop.
        // With 44100 frames the end frame is 44099.
        int loopVal = mAudioTrack.setLoopPoints(0, frameCount - 1, -1);
        mAudioTrack.play();

        // check return of write() call
        boolean hasStarted = false;
        // Negative codes from write leave hasStarted false; 0 falls through to the loop check but
        // still returns false, because only a positive count with successful looping counts as
        // started.
        switch(written) {
            case AudioTrack.ERROR_INVALID_OPERATION:
                Log.e(TAG, "ERROR_INVALID_OPERATION: Track isn't properly initialized");
                break;
            case AudioTrack.ERROR_BAD_VALUE:
                Log.e(TAG, "ERROR_BAD_VALUE: invalid indexes or data");
                break;
            case AudioTrack.ERROR_DEAD_OBJECT:
                Log.e(TAG, "ERROR_DEAD_OBJECT: AudioTrack not valid anymore");
                break;
            case 0:
                Log.w(TAG, "No bytes written to AudioTrack");
                // fall through
            default:
                // check return of setLoopPoints() call
                switch(loopVal) {
                    case AudioTrack.SUCCESS:
                        Log.d(TAG, "Looping: Success");
                        if (written > 0) {
                            hasStarted = true;
                        }
                        break;
                    case AudioTrack.ERROR_INVALID_OPERATION:
                        Log.w(TAG, "Looping: Invalid operation");
                        break;
                    case AudioTrack.ERROR_BAD_VALUE:
                        Log.w(TAG, "Looping: Bad value");
                        break;
                    default:
                        Log.w(TAG, "Looping: Unknown value " + loopVal);
                        break;
                }
                break;
        }

        return hasStarted;
    }

    public void stop() {
        if(mAudioTrack != null) {
            // Playback is halted before the native track is freed, and clearing the field makes
            // later stop or setVolume calls no-ops.
            mAudioTrack.pause();
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    @TargetApi(21)
    public void setVolume(float volume) {
        if(mAudioTrack != null) {
            // Before API 21 only the stereo call exists, so the same gain goes to the left and
            // right channels.
            if (Build.VERSION.SDK_INT >= 21) {
                mAudioTrack.setVolume(volume);
            } else {
                mAudioTrack.setStereoVolume(volume, volume);
            }
        }
    }
}

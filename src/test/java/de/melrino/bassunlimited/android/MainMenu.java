package de.melrino.bassunlimited.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioTrack;
import host.DeviceMedia;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Opens a screen as the app does, through the main menu's button, with the device's media part in
 * place, and records each AudioTrack that is given PCM.
 */
final class MainMenu {

    static final int[] TEMPO_BUTTONS =
            {R.id.btn_slow, R.id.btn_moderate, R.id.btn_medium, R.id.btn_fast, R.id.btn_extreme};

    final List<AudioTrack> tracks = new ArrayList<>();
    final List<byte[]> written = new ArrayList<>();

    <T extends Activity> ActivityController<T> open(int button, Class<T> screen) throws Exception {
        DeviceMedia.install(RuntimeEnvironment.getApplication());
        // The decode runs at once; its result still waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            tracks.add(track);
            written.add(data);
        });
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(button).performClick();
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup();
    }

    static float volume(AudioTrack track) {
        return ReflectionHelpers.getField(track, "mLeftVolume");
    }
}

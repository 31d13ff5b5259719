/*
 * Drives the free-play screen as a user reaches it, through MainMenu, which runs the decode task
 * inline and records each AudioTrack with the PCM written to it. Tests pick a row, press Start or
 * Stop and idle the main looper so the posted decode result is applied. They then check the label,
 * the track state and menu.written, which gains one entry per start.
 */
package de.melrino.bassunlimited.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;

@RunWith(RobolectricTestRunner.class)
public class FreePlayActivityTest {

    /**
     * A new MainMenu per test instance, so the tracks and written lists start empty in each test.
     */
    private final MainMenu menu = new MainMenu();
    private ActivityController<FreePlayActivity> controller;
    private FreePlayActivity activity;
    private ListView list;
    private Button startStop;

    @Before
    public void openFromMainMenu() throws Exception {
        // Opens the screen from the Intent that MainActivity's button sends; setup() has already
        // run it through onResume.
        controller = menu.open(R.id.btn_free_play, FreePlayActivity.class);
        activity = controller.get();
        list = activity.findViewById(android.R.id.list);
        startStop = activity.findViewById(R.id.btn_start_stop);
    }

    /** Bytes of the placeholder clip at that tempo: one bar of four beats, 16-bit mono at 44100 Hz. */
    private static int bar(int bpm) {
        // Frames per beat come from integer division: at 100 bpm, 2646000 / 100 = 26460, times
        // four beats and two bytes gives 211680; at 110 bpm the quotient 24054 rounds down, giving
        // 192432; at 80 bpm the result is 264600.
        return 4 * (44100 * 60 / bpm) * 2;
    }

    private void pick(int position) {
        shadowOf(list).performItemClick(position);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper, such as the decoded result
        // that switches the button from Loading… to Stop.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String buttonText() {
        return startStop.getText().toString();
    }

    @Test
    public void listShowsEveryFreePlayTitleAndAClickPicksTheLesson() {
        List<Lesson> lessons = LessonManager.getFreePlayLessons();
        assertEquals(lessons.size(), list.getAdapter().getCount());
        for (int i = 0; i < lessons.size(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(lessons.get(i).getTitle(), ((TextView) row.findViewById(R.id.txt_lesson_title)).getText());
        }
        assertEquals("Straight Rock #1", lessons.get(0).getTitle());
        assertFalse(startStop.isEnabled());

        pick(1); // "Straight Rock #2", standard tempo FAST
        assertTrue(list.isItemChecked(1));
        assertTrue(startStop.isEnabled());
        for (int id : MainMenu.TEMPO_BUTTONS) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
        assertTrue(((RadioButton) activity.findViewById(R.id.btn_fast)).isChecked());
    }

    /** Counts the decoders that are released. */
    @Implements(MediaCodec.class)
    public static class ReleasedCodecs extends ShadowMediaCodec {
        static int count;

        @Implementation
        protected void native_release() {
            count++;
        }
    }

    /** Counts the extractors that are released. */
    @Implements(MediaExtractor.class)
    public static class ReleasedExtractors extends ShadowMediaExtractor {
        static int count;

        @Implementation
        protected void release() {
            count++;
        }
    }

    @Test
    @Config(shadows = {ReleasedCodecs.class, ReleasedExtractors.class})
    public void startLoopsTheDecodedDrumTrackAndStopEndsIt() {
        ReleasedCodecs.count = 0;
        ReleasedExtractors.count = 0;
        pick(0); // lesson 2 at its standard tempo, 100 bpm
        // Clicked without idling the looper so the Loading… label can be seen before the posted
        // decode result is applied.
        activity.findViewById(R.id.btn_start_stop).performClick();
        assertEquals("Loading…", buttonText());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Stop", buttonText());
        // One release each shows the decode frees its codec and its extractor once the PCM is
        // read.
        assertEquals(1, ReleasedCodecs.count);
        assertEquals(1, ReleasedExtractors.count);
        assertEquals(1, menu.written.size());
        assertEquals(bar(100), menu.written.get(0).length);
        AudioTrack track = menu.tracks.get(0);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        // MainMenu.volume reads the track's left gain by reflection; a freshly started groove
        // plays at 0.8.
        assertEquals(0.8f, MainMenu.volume(track), 0.001f);

        click(R.id.btn_start_stop);
        assertEquals("Start", buttonText());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());

        pick(1); // lesson 79 has no file
        click(R.id.btn_start_stop);
        assertEquals("Start", buttonText());
        // The count stays at one and the label at Start: nothing reached an AudioTrack.
        assertEquals(1, menu.written.size());

        // A decoder that gives no PCM leaves the lesson idle.
        ShadowMediaCodec.addDecoder("audio/vorbis", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> { }));
        pick(0);
        click(R.id.btn_start_stop);
        assertEquals("Start", buttonText());
        assertEquals(1, menu.written.size());
    }

    @Test
    public void tempoChangeRestartsAPlayingGrooveAndWaitsWhileStopped() {
        pick(0);
        click(R.id.btn_start_stop);
        // Changing tempo while playing releases the first track and starts a second, so its buffer
        // is at index 1 and is one bar at 110 bpm, 192432 bytes.
        click(R.id.btn_fast);
        assertEquals("Stop", buttonText());
        assertEquals(bar(110), menu.written.get(1).length);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, menu.tracks.get(0).getState());

        click(R.id.btn_start_stop);
        click(R.id.btn_slow);
        // While stopped, a tempo tap writes nothing; the new tempo takes effect only at the next
        // start, whose bar at 80 bpm is 264600 bytes.
        assertEquals(2, menu.written.size());
        click(R.id.btn_start_stop);
        assertEquals(bar(80), menu.written.get(2).length);
    }

    @Test
    public void volumeSliderReachesTheRunningPlayer() {
        pick(0);
        click(R.id.btn_start_stop);
        ((SeekBar) activity.findViewById(R.id.slider_vol_drums)).setProgress(40);
        // Slider progress maps to gain as a fraction of 100, so 40 gives 0.4, applied to the track
        // that is already playing.
        assertEquals(0.4f, MainMenu.volume(menu.tracks.get(0)), 0.001f);
    }

    @Test
    public void leavingStopsPlaybackAndComingBackLetsTheLessonBePickedAgain() {
        pick(0);
        click(R.id.btn_start_stop);
        // Pausing releases the track, resets the label, disables Start and clears the list's
        // checked position to -1.
        controller.pause();
        assertEquals(AudioTrack.STATE_UNINITIALIZED, menu.tracks.get(0).getState());
        assertEquals("Start", buttonText());
        assertFalse(startStop.isEnabled());
        assertEquals(-1, list.getCheckedItemPosition());

        controller.resume();
        pick(0);
        assertTrue(startStop.isEnabled());
        click(R.id.btn_start_stop);
        assertEquals("Stop", buttonText());
    }
}

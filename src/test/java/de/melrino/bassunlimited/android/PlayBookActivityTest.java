/*
 * Drives the play-book screen opened through MainMenu; it starts on lesson 2 at medium tempo with
 * the bass on. Numbers are applied by the keyboard's Done action, which enter() fires, while
 * click() idles the main looper so posted decode results and fades land before checks. Looped
 * grooves are compared byte for byte with AudioConverter's PCM of the expected asset, and songs
 * are checked on the screen's MediaPlayer, reached by reflection. Since menu.written and
 * menu.tracks only grow, their last entries belong to the latest start.
 */
package de.melrino.bassunlimited.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayBookActivityTest {

    /**
     * Each test instance gets its own MainMenu, so recorded tracks and buffers start empty.
     */
    private final MainMenu menu = new MainMenu();
    private ActivityController<PlayBookActivity> controller;
    private PlayBookActivity activity;

    @Before
    public void openFromMainMenu() throws Exception {
        controller = menu.open(R.id.btn_play_book, PlayBookActivity.class);
        activity = controller.get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enter(String number) {
        EditText edit = view(R.id.edit_number);
        edit.setText(number);
        // setText alone does not apply the number; the Done action runs the screen's editor
        // listener, which does.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private MediaPlayer mediaPlayer() {
        return ReflectionHelpers.getField(activity, "mMediaPlayer");
    }

    /** The last AudioTrack plays the PCM that AudioConverter makes of that file. */
    private void assertLoops(String file) {
        // The expected PCM is computed again here from the same asset, so the check holds whatever
        // the clip contains.
        byte[] pcm = AudioConverter.convertToPCM(Util.checkExercise(file, activity));
        assertArrayEquals(pcm, menu.written.get(menu.written.size() - 1));
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, menu.tracks.get(menu.tracks.size() - 1).getPlayState());
        assertEquals("Stop", text(R.id.btn_start_stop));
    }

    private void assertOnlyEnabled(int... enabled) {
        for (int id : MainMenu.TEMPO_BUTTONS) {
            // A button is expected enabled only if its id is among the arguments; with none, all
            // five must be disabled, and with btn_medium alone the other four must be off.
            boolean expected = false;
            for (int e : enabled) {
                expected |= e == id;
            }
            assertEquals(expected, view(id).isEnabled());
        }
    }

    @Test
    public void lessonNumberShowsTheLessonOrTheError() {
        assertEquals("2", text(R.id.txt_exercise_number));
        assertTrue(((RadioButton) view(R.id.btn_medium)).isChecked());
        assertTrue(((CompoundButton) view(R.id.sw_bass)).isChecked());
        assertOnlyEnabled(R.id.btn_medium);

        enter("3");
        assertEquals("3", text(R.id.txt_exercise_number));
        assertEquals("Open String Rock", text(R.id.txt_exercise_title));
        assertEquals(View.VISIBLE, view(R.id.txt_exercise_title).getVisibility());
        assertOnlyEnabled();

        enter("002");
        assertEquals("2", text(R.id.edit_number));
        assertEquals("2", text(R.id.txt_exercise_number));
        assertEquals(View.INVISIBLE, view(R.id.txt_exercise_title).getVisibility());

        for (String unknown : new String[]{"", "500", "0"}) {
            // Entering 2 first makes each case start from a valid lesson, so the error and the
            // disabled controls come from the unknown entry alone.
            enter("2");
            enter(unknown);
            assertEquals(View.VISIBLE, view(R.id.txt_err_no_groove).getVisibility());
            assertFalse(view(R.id.btn_start_stop).isEnabled());
            assertFalse(view(R.id.sw_bass).isEnabled());
            assertOnlyEnabled();
            // Three seconds of looper time are enough for the error to fade and hide.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(View.INVISIBLE, view(R.id.txt_err_no_groove).getVisibility());
        }

        // A new error while the last one fades out stays shown.
        enter("500");
        TextView error = view(R.id.txt_err_no_groove);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Runs single tasks until the fade has begun, with alpha dropping below 1, and stops after
        // 200 tasks so the loop always ends.
        for (int frame = 0; frame < 200 && error.getAlpha() == 1f; frame++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        enter("500");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the second error, a second later the message is still visible and back at full
        // alpha.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(1f, error.getAlpha(), 0f);
    }

    @Test
    public void startPlaysTheMixTheDrumsTheSongAndTheSpecialGroove() {
        click(R.id.btn_start_stop);
        assertLoops("002/002 MIX 100.ogg");
        click(R.id.btn_start_stop);
        assertEquals("Start", text(R.id.btn_start_stop));
        assertEquals(AudioTrack.STATE_UNINITIALIZED, menu.tracks.get(0).getState());

        click(R.id.sw_bass);
        // With the bass off, the fast overlay button picks the drum track at 110.
        click(R.id.btn_overlay_fast);
        click(R.id.btn_start_stop);
        assertLoops("002/002 DRUMS 110.ogg");
        click(R.id.btn_start_stop);

        enter("3");
        click(R.id.btn_start_stop);
        ShadowMediaPlayer player = shadowOf(mediaPlayer());
        AssetFileDescriptor song = Util.checkExercise("003/003 MIX.ogg", activity);
        // DeviceMedia names an asset source by its start offset, so a fresh openFd of the same
        // file equals the source the screen set.
        assertEquals(DataSource.toDataSource(song.getFileDescriptor(), song.getStartOffset(), song.getLength()),
                player.getDataSource());
        assertTrue(mediaPlayer().isPlaying());
        assertEquals("Stop", text(R.id.btn_start_stop));
        // Played once: it ends with the clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(mediaPlayer().isPlaying());
        assertEquals("Start", text(R.id.btn_start_stop));

        enter("276");
        // Lesson 276 offers no tempo choice, yet its mix loops through an AudioTrack rather than
        // the MediaPlayer.
        assertOnlyEnabled();
        click(R.id.btn_start_stop);
        assertLoops("276/276 MIX.ogg");
        click(R.id.btn_start_stop);
        assertEquals("Start", text(R.id.btn_start_stop));

        // An unknown number typed without Done: Start shows the error and plays nothing.
        int played = menu.written.size();
        ((EditText) view(R.id.edit_number)).setText("500");
        click(R.id.btn_start_stop);
        assertEquals(View.VISIBLE, view(R.id.txt_err_no_groove).getVisibility());
        // No new buffer was written for the rejected number.
        assertEquals(played, menu.written.size());
    }

    @Test
    public void arrowsStepThroughTheLessonsAndFallBackAtTheEnds() {
        assertFalse(view(R.id.btn_prev).isEnabled());
        click(R.id.btn_next);
        assertEquals("3", text(R.id.txt_exercise_number));
        click(R.id.btn_next);
        assertEquals("4", text(R.id.edit_number));
        assertTrue(view(R.id.btn_prev).isEnabled());
        click(R.id.btn_prev);
        assertEquals("3", text(R.id.txt_exercise_number));

        enter("422");
        assertFalse(view(R.id.btn_next).isEnabled());
        // From a number that is not a lesson the arrows fall back: next past the end lands on the
        // last lesson, 422, and previous from an empty field on the first, 2.
        enter("500");
        click(R.id.btn_next);
        assertEquals("422", text(R.id.edit_number));
        enter("");
        click(R.id.btn_prev);
        assertEquals("2", text(R.id.edit_number));
        assertFalse(view(R.id.btn_prev).isEnabled());
        assertTrue(view(R.id.btn_next).isEnabled());
    }

    @Test
    public void bassSwitchColoursItsLabelsSetsTheTemposAndStops() {
        // The accent colour marks the active side of the bass switch; the other label is white.
        int accent = ContextCompat.getColor(activity, R.color.colorAccent);
        assertEquals(accent, ((TextView) view(R.id.txt_bass_on)).getCurrentTextColor());
        click(R.id.btn_start_stop);

        click(R.id.sw_bass);
        assertEquals("Start", text(R.id.btn_start_stop));
        assertEquals(AudioTrack.STATE_UNINITIALIZED, menu.tracks.get(0).getState());
        assertEquals(accent, ((TextView) view(R.id.txt_drums_only)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) view(R.id.txt_bass_on)).getCurrentTextColor());
        assertOnlyEnabled(MainMenu.TEMPO_BUTTONS);

        click(R.id.btn_overlay_slow);
        click(R.id.sw_bass);
        assertEquals(accent, ((TextView) view(R.id.txt_bass_on)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) view(R.id.txt_drums_only)).getCurrentTextColor());
        // Turning the bass back on returns to lesson 2's medium tempo, whatever was chosen while
        // it was off.
        assertOnlyEnabled(R.id.btn_medium);
        assertTrue(((RadioButton) view(R.id.btn_medium)).isChecked());
    }

    @Test
    public void tempoTapsFollowTheBassRulesAndRestartARunningGroove() {
        click(R.id.btn_start_stop);
        // Bass on: another tempo turns the bass off, which stops the mix.
        click(R.id.btn_overlay_fast);
        // The tap turns the bass off and picks fast; the mix stops rather than switching.
        assertFalse(((CompoundButton) view(R.id.sw_bass)).isChecked());
        assertTrue(((RadioButton) view(R.id.btn_fast)).isChecked());
        assertEquals("Start", text(R.id.btn_start_stop));

        click(R.id.btn_start_stop);
        assertLoops("002/002 DRUMS 110.ogg");
        click(R.id.btn_overlay_slow);
        assertLoops("002/002 DRUMS 80.ogg");
        // Three buffers: the mix at 100 from the first start, then drums at 110 and at 80, since a
        // tempo tap while playing restarts the loop at once.
        assertEquals(3, menu.written.size());
        click(R.id.btn_extreme);
        // The main tempo radio buttons restart a running groove the same way as the overlay
        // buttons.
        assertLoops("002/002 DRUMS 120.ogg");
    }

    @Test
    public void volumeReachesThePlayersAndLeavingReleasesThem() {
        click(R.id.btn_start_stop);
        ((SeekBar) view(R.id.slider_vol_drums)).setProgress(30);
        // Progress 30 becomes a gain of 0.3 on both the running track and the MediaPlayer.
        assertEquals(0.3f, MainMenu.volume(menu.tracks.get(0)), 0.001f);
        assertEquals(0.3f, shadowOf(mediaPlayer()).getLeftVolume(), 0.001f);

        MediaPlayer before = mediaPlayer();
        controller.pause();
        assertEquals(AudioTrack.STATE_UNINITIALIZED, menu.tracks.get(0).getState());
        // Pausing releases both players: the track becomes uninitialized and the MediaPlayer
        // reaches END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
        assertEquals("Start", text(R.id.btn_start_stop));
        controller.resume();
        assertNotSame(before, mediaPlayer());
    }
}

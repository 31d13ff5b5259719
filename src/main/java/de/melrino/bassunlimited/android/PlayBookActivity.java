/*
 * Runs a practice screen where the user picks a lesson by number or with previous/next arrows,
 * chooses a tempo and switches between drums with bass and drums only. prepareLesson turns a
 * lesson number and tempo into mCurrLesson and an asset descriptor in mAfdGroove, and updates the
 * controls. preparePlaying then sends songs to a MediaPlayer, which starts in its onPrepared
 * callback, and other grooves to ConvertTask, which decodes them to PCM on a worker thread and
 * plays them through an AudioPlayer. stopPlaying is the shared reset point: it halts both players,
 * cancels decoding, restores the paused button and lets the screen turn off. The flags mPlayBoth,
 * mModeAllowed and mSeamlessPlay carry the bass-switch and tempo-change state from one handler to
 * the next.
 */
package de.melrino.bassunlimited.android;

import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

/**
 * The start/stop, tempo, overlay and number-entry handlers call mMediaPlayer.isPlaying() without a
 * null check. They rely on the player existing, which holds from onResume until onPause releases
 * it.
 */
public class PlayBookActivity extends OrientationActivity {

    private static final String TAG = PlayBookActivity.class.getSimpleName();
    /**
     * Milliseconds the no-groove error stays visible before showError fades it out again.
     */
    private static final long DELAY_HIDE_ERROR = 2000;
    private Button mBtnStartStop;
    private ImageButton mBtnPrev;
    private ImageButton mBtnNext;
    private RadioButton mBtnSlow;
    private RadioButton mBtnModerate;
    private RadioButton mBtnMedium;
    private RadioButton mBtnFast;
    private RadioButton mBtnExtreme;
    private EditText mEditNumber;
    private TextView mTxtTitle;
    private TextView mTxtNumber;
    private SwitchCompat mSwitchBass;
    private MediaPlayer mMediaPlayer;
    private AudioPlayer mAudioPlayer;
    private TextView mTxtDrumsOnly;
    private TextView mTxtBassOn;
    private TextView mTxtErrNoGroove;
    /**
     * A non-null value passed to prepareLesson overrides the lesson's standard tempo.
     * prepareLesson overwrites this field, and it stays null for songs.
     */
    private Tempo mCurrTempo = Tempo.MEDIUM;
    /**
     * Refreshed by calcFirstAndNextLesson together with the enabled state of the next arrow.
     */
    private Lesson mNextLesson;
    /**
     * Descriptor of the file chosen by the last prepareLesson. It is null when the lesson or its
     * file was not found, and preparePlaying then does nothing.
     */
    private AssetFileDescriptor mAfdGroove;
    /**
     * Decode job in flight, if any. cancelConvertTask cancels and clears it so that a stale decode
     * cannot start playback.
     */
    private ConvertTask mTask;
    private ProgressBar mProgLoading;
    /**
     * True while a ConvertTask is decoding. It changes only through setLoadingUI.
     */
    private boolean mLoading;
    /**
     * Follows the bass switch: true selects the MIX file and false the DRUMS file in
     * prepareLesson.
     */
    private boolean mPlayBoth;
    private View mExerciseInfo;
    /**
     * Drum volume from 0.0 to 1.0, taken from the slider percentage and passed to AudioPlayer.play
     * when decoded audio starts.
     */
    private float mCurrVolume;
    /**
     * Set only after AudioPlayer.play succeeds. Together with MediaPlayer.isPlaying() it decides
     * whether a click means stop or start.
     */
    private boolean mAudioPlayerIsPlaying;
    /**
     * When true, the next stopPlaying skips its own setUIPaused call. stopPlaying clears the flag
     * at once, so it covers a single stop.
     */
    private boolean mSeamlessPlay;
    /**
     * Cleared whenever SwitchBassListener handles a toggle while a lesson is loaded, and set again
     * by lesson navigation and number entry. Code that flips the switch itself saves and restores
     * this flag around setChecked. onOverlayButtonClicked reads it to decide whether it may change
     * the bass switch.
     */
    private boolean mModeAllowed;
    /**
     * Lesson currently shown; it stays null until the first prepareLesson that finds a lesson.
     */
    private Lesson mCurrLesson;
    private int mShortAnimationDuration;
    private RelativeLayout mSoundDrums;
    private ImageView mVolDownDrums;
    private ImageView mVolUpDrums;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_book);

        mBtnStartStop = findViewById(R.id.btn_start_stop);
        mBtnPrev = findViewById(R.id.btn_prev);
        mBtnNext = findViewById(R.id.btn_next);

        mNextLesson = LessonManager.getNextLesson(0);

        mExerciseInfo = findViewById(R.id.layout_exercise_info);
        mTxtTitle = findViewById(R.id.txt_exercise_title);
        mTxtNumber = findViewById(R.id.txt_exercise_number);
        mBtnSlow = findViewById(R.id.btn_slow);
        mBtnModerate = findViewById(R.id.btn_moderate);
        mBtnMedium = findViewById(R.id.btn_medium);
        mBtnFast = findViewById(R.id.btn_fast);
        mBtnExtreme = findViewById(R.id.btn_extreme);
        mSoundDrums = findViewById(R.id.volume_bar);
        mVolDownDrums = findViewById(R.id.btn_vol_down_drums);
        mVolUpDrums = findViewById(R.id.btn_vol_up_drums);

        // Starts disabled; calcFirstAndNextLesson sets both arrows once a lesson number is
        // prepared.
        mBtnPrev.setEnabled(false);

        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mEditNumber = findViewById(R.id.edit_number);
        mTxtErrNoGroove = findViewById(R.id.txt_err_no_groove);
        mEditNumber.setOnEditorActionListener(new NumberEnteringListener());
        // Do not save the EditText state
        mEditNumber.setSaveEnabled(false);

        SeekBar sliderVolDrums = findViewById(R.id.slider_vol_drums);
        sliderVolDrums.setOnSeekBarChangeListener(new VolumeChangeListener());
        mTxtDrumsOnly = findViewById(R.id.txt_drums_only);
        mTxtBassOn = findViewById(R.id.txt_bass_on);
        mSwitchBass = findViewById(R.id.sw_bass);
        mSwitchBass.setOnCheckedChangeListener(new SwitchBassListener());
        // mCurrLesson is still null here, so SwitchBassListener, if it fires, only records
        // mPlayBoth and returns before touching the tempo buttons or playback.
        mSwitchBass.setChecked(true);

        // Highlights the label of the active switch position. Later changes are handled in
        // SwitchBassListener.
        int color = ContextCompat.getColor(this, R.color.colorAccent);
        if (mSwitchBass.isChecked()) {
            mTxtBassOn.setTextColor(color);
        } else {
            mTxtDrumsOnly.setTextColor(color);
        }

        mPlayBoth = true;
        mProgLoading = findViewById(R.id.prog_loading);
        mProgLoading.setIndeterminate(true);
        // Slider progress is a percentage, so 80 becomes 0.8f.
        mCurrVolume = sliderVolDrums.getProgress() / 100.0f;
        mModeAllowed = true;

        // Controls stay disabled until prepareLesson finds a lesson and calls setUIEnabled(true).
        setUIEnabled(false);

        // Loads lesson "2" at its standard tempo (null tempo). No MediaPlayer exists yet at this
        // point, and stopMediaPlayer's null check covers the stopPlaying call inside
        // prepareLesson.
        prepareLesson("2", null);
    }

    private void setUIEnabled(boolean enabled) {
        mBtnStartStop.setEnabled(enabled);
        mSwitchBass.setEnabled(enabled);

        // INVISIBLE rather than GONE keeps the info block's space, so the surrounding layout does
        // not shift.
        mExerciseInfo.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        setTempoButtonsEnabled(enabled);
        setDrumsVolumeEnabled(enabled);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stopping before release also cancels decoding, drops the AudioPlayer and clears
        // keep-screen-on. mMediaPlayer then stays null until onResume creates a fresh player.
        stopPlaying();
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new player is created on each resume because onPause released the previous one.
        initMediaPlayer();
    }

    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback ended on its own. When not looping, stopPlaying resets the player and
                // restores the paused button.
                if (!mMediaPlayer.isLooping()) {
                    Log.d(TAG, "Stopped playing");
                    stopPlaying();
                }
            }
        });
        // Pairs with prepareAsync in preparePlaying, so playback begins only after the data source
        // is prepared.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                startPlaying();
            }
        });
        // Starts at half volume. The slider's value reaches this player only when the slider next
        // moves.
        mMediaPlayer.setVolume(0.5f, 0.5f);
    }

    private void initAudioPlayer() {
        mAudioPlayer = new AudioPlayer();
    }

    /**
     * Show an error message on the text field.
     */
    private void showError() {
        // Disabling the controls also hides the exercise info until a later prepareLesson
        // succeeds.
        setUIEnabled(false);
        Util.fadeIn(mTxtErrNoGroove, mShortAnimationDuration);
        // The Handler is created on the UI thread, so the fade-out runs there after
        // DELAY_HIDE_ERROR, which is 2000 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Util.fadeOut(mTxtErrNoGroove, mShortAnimationDuration, false);
            }
        }, DELAY_HIDE_ERROR);
    }

    private void preparePlaying(AssetFileDescriptor afdGroove, boolean isSong) {
        Log.d(TAG, "Try to play exercise");
        // Null when prepareLesson found no lesson or no file; nothing is started then.
        if (afdGroove == null) {
            Log.e(TAG, "Invalid drum file descriptor");
            return;
        }

        if (isSong) {
            // Setup Song
            try {
                // setDataSource needs the player in its idle state. When a file was found,
                // prepareLesson's stopPlaying has already called reset(). The offset and length
                // pick the asset's bytes out of the shared file.
                mMediaPlayer.setDataSource(afdGroove.getFileDescriptor(), afdGroove.getStartOffset(), afdGroove.getLength());
                // Playback begins in the onPrepared callback, not here.
                mMediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Resets everything, then creates a fresh AudioPlayer for the new decode. startPlaying
            // reads mAfdGroove, which is the value the callers pass in as afdGroove.
            stopPlaying();
            initAudioPlayer();
            startPlaying();
        }
    }

    /**
     * Called from onPrepared for songs and directly from preparePlaying for other grooves.
     */
    private void startPlaying() {
        if (mCurrLesson.isSong()) {
            Log.d(TAG, "Playing groove with MediaPlayer");
            // Start Media Player
            mMediaPlayer.start();
            setUIPlaying();
        } else {
            Log.d(TAG, "Playing groove with AudioPlayer");
            // Decode file asynchronously and start playback
            mTask = new ConvertTask();
            // Runs on the thread-pool executor instead of the default serial one, so the decode
            // does not queue behind other AsyncTasks.
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAfdGroove);
        }

        // Let screen stay on while playing
        stayAwake(true);
    }

    private void stayAwake(boolean stayAwake) {
        Log.d(TAG, "Set screen on:\t" + stayAwake);
        if (stayAwake) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void stopAudioPlayer() {
        if (mAudioPlayer != null) {
            mAudioPlayer.stop();
            // Nulling marks that no AudioPlayer is active, which VolumeChangeListener checks
            // before adjusting it.
            mAudioPlayer = null;
        }
    }

    /**
     * Common reset used by start/stop, lesson and tempo changes, completion and onPause. The
     * players stop first and the pending decode is cancelled next, so nothing can restart audio
     * afterwards.
     */
    private void stopPlaying() {
        Log.d(TAG, "Stop Exercise");

        stopMediaPlayer();
        stopAudioPlayer();
        setLoadingUI(false);

        cancelConvertTask();

        mAudioPlayerIsPlaying = false;

        // A tempo change sets mSeamlessPlay, so this single stop skips the direct switch to the
        // paused look.
        if (!mSeamlessPlay) {
            setUIPaused();
        }
        mSeamlessPlay = false;

        // Let screen turn off after stopping
        stayAwake(false);
    }

    private void cancelConvertTask() {
        if (mTask != null) {
            // cancel(true) may interrupt the decode thread. A cancelled AsyncTask runs onCancelled
            // instead of onPostExecute, so the decoded data never reaches the AudioPlayer.
            mTask.cancel(true);
            mTask = null;
        }
        // Runs even when no task existed, so the button always ends in its paused state.
        setLoadingUI(false);
    }

    /**
     * A call with false also puts the start/stop button back to play through setUIPaused.
     */
    private void setLoadingUI(boolean isLoading) {
        mProgLoading.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
        mLoading = isLoading;
        if (isLoading) {
            mBtnStartStop.setText(R.string.loading);
            // Do not show play symbol while loading
            mBtnStartStop.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            setUIPaused();
        }
    }

    /**
     * Decodes the groove asset to PCM off the UI thread and starts the AudioPlayer with the
     * result.
     */
    private class ConvertTask extends AsyncTask<AssetFileDescriptor, Void, byte[]> {

        /**
         * Runs on the UI thread before decoding and switches the button to its loading state.
         */
        protected void onPreExecute() {
            Log.d(TAG, "Start ConvertTask");
            setLoadingUI(true);
        }

        protected byte[] doInBackground(AssetFileDescriptor... afd) {
            Log.d(TAG, "doInBackground");
            // Exactly one descriptor is expected; startPlaying passes only mAfdGroove.
            if (afd.length == 1) {
                return AudioConverter.convertToPCM(afd[0]);
            } else {
                throw new IllegalArgumentException("Error: Only one AssetFileDescriptor allowed!");
            }
        }

        /**
         * Runs on the UI thread. It uses mCurrVolume, so slider moves made during decoding apply
         * to playback.
         */
        protected void onPostExecute(byte[] pcmData) {
            setLoadingUI(false);
            Log.d(TAG, "Finish ConvertTask");

            Log.d(TAG, "Start playing");
            // On failure the flag stays false and the button stays paused, so the next click tries
            // to start again.
            if (mAudioPlayer.play(pcmData, mCurrVolume)) {
                Log.d(TAG, "Started playing");
                mAudioPlayerIsPlaying = true;
                setUIPlaying();
            } else {
                Log.e(TAG, "Something goes wrong while playing audio");
            }
        }
    }

    private void stopMediaPlayer() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // reset() runs even when nothing was playing. It returns the player to idle so that
            // setDataSource can be called for the next song.
            mMediaPlayer.reset();
        }
    }

    /**
     * Checks the radio button for the given tempo; a null tempo leaves the selection unchanged.
     */
    private void setTempoButtonClicked(Tempo tempo) {
        if (tempo != null) {
            switch (tempo) {
                case SLOW:
                    mBtnSlow.setChecked(true);
                    break;
                case MODERATE:
                    mBtnModerate.setChecked(true);
                    break;
                case MEDIUM:
                    mBtnMedium.setChecked(true);
                    break;
                case FAST:
                    mBtnFast.setChecked(true);
                    break;
                case EXTREME:
                    mBtnExtreme.setChecked(true);
                    break;
            }
        }
    }

    private void setTempoButtonsEnabled(boolean enable) {
        mBtnSlow.setEnabled(enable);
        mBtnModerate.setEnabled(enable);
        mBtnMedium.setEnabled(enable);
        mBtnFast.setEnabled(enable);
        mBtnExtreme.setEnabled(enable);
    }

    /**
     * Sets all five buttons to enable, then gives the given tempo's button the opposite value. For
     * example, (false, MEDIUM) disables SLOW, MODERATE, FAST and EXTREME while MEDIUM stays
     * enabled. A null tempo changes nothing.
     */
    private void setTempoButtonsEnabledExcept(boolean enable, Tempo tempo) {
        if (tempo != null) {
            mBtnSlow.setEnabled(enable);
            mBtnModerate.setEnabled(enable);
            mBtnMedium.setEnabled(enable);
            mBtnFast.setEnabled(enable);
            mBtnExtreme.setEnabled(enable);

            // Disable current if needed
            switch (tempo) {
                case SLOW:
                    mBtnSlow.setEnabled(!enable);
                    break;
                case MODERATE:
                    mBtnModerate.setEnabled(!enable);
                    break;
                case MEDIUM:
                    mBtnMedium.setEnabled(!enable);
                    break;
                case FAST:
                    mBtnFast.setEnabled(!enable);
                    break;
                case EXTREME:
                    mBtnExtreme.setEnabled(!enable);
                    break;
            }
        }
    }

    private void setUIPlaying() {
        mBtnStartStop.setText(R.string.stop);
        mBtnStartStop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stop, 0, 0, 0);
        // Brings back the exercise info in case setUIEnabled(false) hid it.
        Util.fadeIn(mExerciseInfo, mShortAnimationDuration);
    }

    /**
     * Enables each arrow only where a neighbouring lesson exists. The previous lesson is only
     * tested, not kept.
     */
    private void calcFirstAndNextLesson(int lessonNumber) {
        Lesson prevLesson = LessonManager.getPreviousLesson(lessonNumber);
        mNextLesson = LessonManager.getNextLesson(lessonNumber);

        boolean hasPrevLesson = prevLesson != null;
        boolean hasNextLesson = mNextLesson != null;

        mBtnPrev.setEnabled(hasPrevLesson);
        mBtnNext.setEnabled(hasNextLesson);
    }

    private void setUIPaused() {
        mBtnStartStop.setText(R.string.start);
        mBtnStartStop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play, 0, 0, 0);
    }

    private void setExerciseNumber(String exerciseNumber) {
        mTxtNumber.setText(exerciseNumber);
    }

    private void setExerciseTitle(String title) {
        if (title == null) {
            // INVISIBLE keeps the title's space for lessons that are not songs.
            mTxtTitle.setVisibility(View.INVISIBLE);
            return;
        }
        mTxtTitle.setText(title);
        mTxtTitle.setVisibility(View.VISIBLE);
    }

    public void onStartStopClick(View view) {
        // During decoding, a click cancels instead of waiting for playback to begin.
        if (mLoading) {
            stopPlaying();
            return;
        }

        boolean isAlreadyPlaying = mMediaPlayer.isPlaying() || mAudioPlayerIsPlaying;
        if (isAlreadyPlaying) {
            stopPlaying();
        } else {
            // The start path re-reads the typed number with the current tempo, so an edit made
            // without pressing Done still takes effect.
            String input = mEditNumber.getText().toString();
            mSeamlessPlay = false;
            prepareLesson(input, mCurrTempo);
            preparePlaying(mAfdGroove, mCurrLesson.isSong());
        }
    }

    /**
     * Resolves a number and tempo into mCurrLesson and mAfdGroove and updates the controls, but
     * never starts playback. A null tempo means the lesson's standard tempo.
     */
    private void prepareLesson(String lessonNumber, Tempo tempo) {
        // Forget the last lesson's file, so that an empty or unknown number plays nothing.
        mAfdGroove = null;
        // Stripped first, so "0" or "000" counts as empty too.
        lessonNumber = Util.stripLessonNumber(lessonNumber);
        if (lessonNumber.isEmpty()) {
            showError();
            return;
        }

        final String lessonNumberFormatted = Util.extendLessonNumber(lessonNumber);
        // The numeric value only drives the arrow buttons; the formatted string names the lesson
        // and its folder.
        final int number = Integer.parseInt(lessonNumberFormatted);

        // Runs before the lookup, so the arrows update even when the number has no lesson.
        calcFirstAndNextLesson(number);
        Lesson lesson = LessonManager.getLesson(lessonNumberFormatted);
        if (lesson == null) {
            showError();
            // Stops any playback so that nothing keeps playing behind the error.
            stopPlaying();
            return;
        }
        boolean isStandardTempo = tempo == null;
        boolean isSong = lesson.isSong();
        boolean isSpecialGroove = lesson.isSpecialGroove();

        if (mCurrLesson != null) {
            if (!mCurrLesson.equals(lesson)) {
                // Switching to a different lesson destroys loader 0; staying on the same lesson
                // keeps it.
                getLoaderManager().destroyLoader(0);
            }
        }
        mCurrLesson = lesson;
        // Shows the stripped form of the typed number.
        mEditNumber.setText(lessonNumber);
        setUIEnabled(true);

        // Songs and special grooves have no selectable tempo.
        setTempoButtonsEnabled(!isSong && !isSpecialGroove);

        if (isStandardTempo) {
            // For songs the tempo stays null, so no tempo part is added to the file name below.
            if (!isSong) {
                tempo = lesson.getStandardTempo();
                setTempoButtonClicked(tempo);
            }
        }

        String strTempo = "";
        if (tempo != null && !isSong && !isSpecialGroove) {
            // The tempo value is looked up by the enum's ordinal, so getTempos() must list its
            // values in Tempo's declaration order. For example, lesson N at tempo value T gives
            // the mix file "N/N MIX T" plus FILE_ENDING, while a song gives "N/N MIX" plus
            // FILE_ENDING.
            strTempo = " " + String.valueOf(lesson.getTempos()[tempo.ordinal()]);
        }
        mCurrTempo = tempo;
        String drumsFileName = lessonNumberFormatted + "/" + lessonNumberFormatted + " DRUMS" + strTempo + Config.FILE_ENDING;
        String mixFileName = lessonNumberFormatted + "/" + lessonNumberFormatted + " MIX" + strTempo + Config.FILE_ENDING;
        String desiredFile;

        if (mPlayBoth) {
            // setChecked may fire SwitchBassListener, which clears mModeAllowed and stops
            // playback. Saving and restoring keeps the caller's mode flag.
            boolean oldMode = mModeAllowed;
            mSwitchBass.setChecked(true);
            mModeAllowed = oldMode;
            desiredFile = mixFileName;

            if (!isSong && !isSpecialGroove) {
                // With bass on, only the current tempo's button stays enabled.
                setTempoButtonsEnabledExcept(false, tempo);
                setTempoButtonClicked(tempo);
            }
        } else {
            desiredFile = drumsFileName;
        }

        final AssetFileDescriptor afdGroove = Util.checkExercise(desiredFile, this);
        if (afdGroove == null) {
            Log.w(TAG, "No groove file found.");
        } else {
            Log.d(TAG, "Lesson file found. " + desiredFile);
        }

        mAfdGroove = afdGroove;
        if (afdGroove != null) {
            setExerciseTitle(isSong ? lesson.getTitle() : null);
            setExerciseNumber(lessonNumber);
            // Resets the MediaPlayer to idle for the next setDataSource and consumes any pending
            // mSeamlessPlay.
            stopPlaying();
        } else {
            Log.w(TAG, "File " + desiredFile + "\' not found");
        }
    }

    public void onOverlayButtonClicked(View view) {

        // Acts only on lessons that are not songs and have a standard tempo.
        if (!mCurrLesson.isSong() && mCurrLesson.getStandardTempo() != null) {
            Tempo oldTempo = mCurrTempo;
            Tempo tempo = null;
            // An unknown view id leaves tempo null.
            switch (view.getId()) {
                case R.id.btn_overlay_slow:
                    tempo = Tempo.SLOW;
                    break;
                case R.id.btn_overlay_moderate:
                    tempo = Tempo.MODERATE;
                    break;
                case R.id.btn_overlay_medium:
                    tempo = Tempo.MEDIUM;
                    break;
                case R.id.btn_overlay_fast:
                    tempo = Tempo.FAST;
                    break;
                case R.id.btn_overlay_extreme:
                    tempo = Tempo.EXTREME;
                    break;
            }

            boolean oldMode = mModeAllowed;
            // Proceeds if the mode may be changed or bass is already off. With the mode allowed,
            // picking the standard tempo keeps bass and any other tempo switches to drums only. If
            // the user turned bass on by hand, which clears mModeAllowed, the click is ignored.
            if (mModeAllowed || !mSwitchBass.isChecked()) {
                if (mModeAllowed && tempo == mCurrLesson.getStandardTempo()) {
                    mSwitchBass.setChecked(true);
                } else {
                    mSwitchBass.setChecked(false); // Turn bass off when a non standard tempo is chosen
                }
                // Undoes the clearing done by SwitchBassListener during setChecked.
                mModeAllowed = oldMode;

                setTempoButtonClicked(tempo);

                mCurrTempo = tempo;

                // Captured before cancelConvertTask, because that call clears mLoading through
                // setLoadingUI(false).
                boolean isLoading = mLoading;

                if (oldTempo != mCurrTempo) {
                    cancelConvertTask();
                }

                // Restarts only if something was playing or decoding. mSeamlessPlay lets the stop
                // inside prepareLesson skip its own paused-button update.
                if (oldTempo != mCurrTempo && (mMediaPlayer.isPlaying() || mAudioPlayerIsPlaying || isLoading)) {
                    String input = mEditNumber.getText().toString();
                    mSeamlessPlay = true;
                    prepareLesson(input, mCurrTempo);
                    preparePlaying(mAfdGroove, mCurrLesson.isSong());
                }
            }
        }
    }

    public void onTempoButtonClicked(View view) {

        // An unchecked event leaves mCurrTempo unchanged.
        boolean checked = ((RadioButton) view).isChecked();
        Tempo oldTempo = mCurrTempo;

        switch (view.getId()) {
            case R.id.btn_slow:
                if (checked) mCurrTempo = Tempo.SLOW;
                break;
            case R.id.btn_moderate:
                if (checked) mCurrTempo = Tempo.MODERATE;
                break;
            case R.id.btn_medium:
                if (checked) mCurrTempo = Tempo.MEDIUM;
                break;
            case R.id.btn_fast:
                if (checked) mCurrTempo = Tempo.FAST;
                break;
            case R.id.btn_extreme:
                if (checked) mCurrTempo = Tempo.EXTREME;
                break;
        }
        // Must be read before cancelConvertTask resets mLoading.
        boolean isLoading = mLoading;

        if (oldTempo != mCurrTempo) {
            cancelConvertTask();
        }

        // A tempo change while stopped only moves the selection; the new tempo is used on the next
        // start.
        if (oldTempo != mCurrTempo && (mMediaPlayer.isPlaying() || mAudioPlayerIsPlaying || isLoading)) {
            String input = mEditNumber.getText().toString();
            mSeamlessPlay = true;
            prepareLesson(input, mCurrTempo);
            preparePlaying(mAfdGroove, mCurrLesson.isSong());
        }
    }

    private class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Ignored while paused, when mMediaPlayer is null, so mCurrVolume keeps its old value
            // then.
            if (mMediaPlayer != null) {
                // Converts a percentage to a gain, e.g. 40 becomes 0.4f. The value is also kept
                // for the next decoded playback.
                mCurrVolume = progress / 100.0f;
                switch (seekBar.getId()) {
                    case R.id.slider_vol_drums:
                        mMediaPlayer.setVolume(mCurrVolume, mCurrVolume);
                        if (mAudioPlayer != null) {
                            mAudioPlayer.setVolume(mCurrVolume);
                        }
                        break;
                    default:
                        Log.e(TAG, "Unknown Slider changed");
                        break;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    private void setDrumsVolumeEnabled(boolean enabled) {
        for (int i = 0; i < mSoundDrums.getChildCount(); i++) {
            mSoundDrums.getChildAt(i).setEnabled(enabled);
        }

        // Alpha 150 out of 255 dims the volume icons while they are disabled.
        final int volAlpha = enabled ? 255 : 150;
        mVolDownDrums.setImageAlpha(volAlpha);
        mVolUpDrums.setImageAlpha(volAlpha);
    }

    /**
     * Steps to the lesson before the typed number, or to the first lesson when there is none. It
     * prepares the lesson but does not start playback.
     */
    public void playPreviousLesson(View view) {
        int num = getLessonNumberFromEditText();
        Lesson lesson = LessonManager.getPreviousLesson(num);

        if (lesson == null) {
            Log.w(TAG, "No previous lesson found: Pick first lesson instead.");
            lesson = LessonManager.getFirstLesson();
        }
        // Bass on and mode allowed again; prepareLesson turns the switch on to match mPlayBoth.
        mPlayBoth = true;
        mModeAllowed = true;
        prepareLesson(String.valueOf(lesson.getNumber()), null);
    }

    /**
     * Works like playPreviousLesson but falls back to the last lesson.
     */
    public void playNextLesson(View view) {
        int num = getLessonNumberFromEditText();
        Lesson lesson = LessonManager.getNextLesson(num);

        if (lesson == null) {
            Log.w(TAG, "No next lesson found. Pick last lesson instead.");
            lesson = LessonManager.getLastLesson();
        }
        mPlayBoth = true;
        mModeAllowed = true;
        prepareLesson(String.valueOf(lesson.getNumber()), null);
    }

    /**
     * Empty or non-numeric text gives 0, e.g. "" becomes 0 and "12" becomes 12.
     */
    private int getLessonNumberFromEditText() {
        String input = mEditNumber.getText().toString();
        int num = 0;
        try {
            num = Integer.parseInt(input);
        } catch (NumberFormatException e) {
            return num;
        }

        return num;
    }

    /**
     * Keeps mPlayBoth and the two labels in step with the bass switch. Every toggle made while a
     * lesson is loaded stops playback.
     */
    private class SwitchBassListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Recorded even before a lesson exists, so the initial setChecked in onCreate can set
            // it.
            mPlayBoth = checked;

            if (mCurrLesson == null) {
                return;
            }

            // Marks that the switch was toggled. Callers that toggle it from code restore the
            // previous value afterwards.
            mModeAllowed = false;
            if (checked) {
                mTxtBassOn.setTextColor(ContextCompat.getColor(PlayBookActivity.this, R.color.colorAccent));
                mTxtDrumsOnly.setTextColor(Color.WHITE);
            } else {
                mTxtBassOn.setTextColor(Color.WHITE);
                mTxtDrumsOnly.setTextColor(ContextCompat.getColor(PlayBookActivity.this, R.color.colorAccent));
            }

            Tempo standardTempo = mCurrLesson.getStandardTempo();
            if (!mCurrLesson.isSong() && !mCurrLesson.isSpecialGroove()) {
                // Bass on returns to the standard tempo, which becomes the only enabled button;
                // drums only frees all tempos.
                if (mPlayBoth) {
                    setTempoButtonsEnabledExcept(false, standardTempo);
                    setTempoButtonClicked(standardTempo);
                    mCurrTempo = standardTempo;
                } else {
                    setTempoButtonsEnabled(true);
                }
            }

            // The file changes between MIX and DRUMS, so playback stops and the user starts again.
            stopPlaying();
        }
    }

    /**
     * Loads the typed lesson when the keyboard's Done action fires.
     */
    private class NumberEnteringListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.d(TAG, "onEditorAction");

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String input = v.getText().toString();
                Log.d(TAG, "Input:   " + input);

                // Only the MediaPlayer is checked here. A running AudioPlayer stops only if one of
                // prepareLesson's stopPlaying calls is reached.
                if (mMediaPlayer.isPlaying()) {
                    stopPlaying();
                }
                mPlayBoth = true;
                mSwitchBass.setChecked(true);
                // Set after setChecked, because the listener clears it.
                mModeAllowed = true;

                prepareLesson(input, null);
            }
            // Returning false leaves the action unconsumed, so the default Done handling still
            // runs.
            return false;
        }
    }
}

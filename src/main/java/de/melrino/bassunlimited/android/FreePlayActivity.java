/*
 * Screen where the user picks a free-play lesson and a tempo, then loops that lesson's drum track.
 * Picking a lesson enables the controls and checks its standard tempo; Start opens the matching
 * asset and decodes it in a ConvertTask off the UI thread, whose onPostExecute hands the PCM to
 * AudioPlayer. The flags mLoading, mIsPlaying and mSeamlessPlay decide what Start/Stop and tempo
 * clicks do: a tempo change during playback or loading restarts with the new file without flipping
 * the button back to Start. onPause stops everything and clears the selection.
 */
package de.melrino.bassunlimited.android;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;

import java.io.IOException;

public class FreePlayActivity extends OrientationActivity {

	private final static String TAG = FreePlayActivity.class.getSimpleName();

	private ListView mListView;
	private LessonAdapter mAdapter;
	private Button mBtnStartStop;
    private RadioButton mBtnSlow;
    private RadioButton mBtnModerate;
    private RadioButton mBtnMedium;
    private RadioButton mBtnFast;
    private RadioButton mBtnExtreme;
    private ProgressBar mProgLoading;

	/**
	 * Volume from 0 up, from slider progress divided by 100; used for the next play and pushed to
	 * the player when the slider moves.
	 */
	private float mCurrVolume;

	/**
	 * True only after onPostExecute has started playback; stopPlaying clears it.
	 */
	private boolean mIsPlaying;
	/**
	 * One-shot flag read and reset by stopPlaying, so the button is not reset to Start during a
	 * restart.
	 */
	private boolean mSeamlessPlay;
	/**
	 * Mirrors the progress bar and is written only by setLoadingUI.
	 */
	private boolean mLoading;

	private Lesson mSelectedLesson;
    private Tempo mCurrTempo;
	private AudioPlayer mAudioPlayer;
	/**
	 * The conversion in flight, or null; cancelled and cleared by cancelConvertTask.
	 */
	private ConvertTask mTask;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_play);


		mListView = findViewById(android.R.id.list);
		mBtnStartStop = findViewById(R.id.btn_start_stop);
		mBtnSlow = findViewById(R.id.btn_slow);
		mBtnModerate = findViewById(R.id.btn_moderate);
		mBtnMedium = findViewById(R.id.btn_medium);
		mBtnFast = findViewById(R.id.btn_fast);
		mBtnExtreme = findViewById(R.id.btn_extreme);
		mProgLoading = findViewById(R.id.prog_loading);

		mProgLoading.setIndeterminate(true);
		// Play and tempo controls stay disabled until a lesson is picked.
		setUIEnabled(false);

		SeekBar sliderVolDrums = findViewById(R.id.slider_vol_drums);
		sliderVolDrums.setOnSeekBarChangeListener(new VolumeChangeListener());

		// Progress 75 gives volume 0.75.
		mCurrVolume = sliderVolDrums.getProgress() / 100f;

		mAdapter = new LessonAdapter(this, LessonManager.getFreePlayLessons());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mListView.setItemChecked(position, true);

				Lesson selectedLesson = mAdapter.getItem(position);
				// Lesson has no equals of its own, so this compares references; tapping the
				// already selected row leaves playback running.
				if(!selectedLesson.equals(mSelectedLesson)) {
					cancelConvertTask();

					mSelectedLesson = selectedLesson;
					setUIEnabled(true);
					// For a lesson with a null standard tempo the radio buttons and mCurrTempo
					// keep their previous values.
					setTempoButtonClicked(mSelectedLesson.getStandardTempo());
					// Stops any running loop or conversion for the old lesson and resets the
					// button to Start.
					stopPlaying();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume gets a fresh player; onPause has already stopped the previous one.
		initAudioPlayer();
	}

    @Override
    protected void onPause() {
        super.onPause();
        stopPlaying();

        mListView.clearChoices();
        // Nothing is picked any more, so picking the same lesson again enables the controls.
        mSelectedLesson = null;
        setUIPaused();
        setUIEnabled(false);
    }

	private void initAudioPlayer() {
		mAudioPlayer = new AudioPlayer();
	}

	private void setUIEnabled(boolean isEnabled) {
		mBtnStartStop.setEnabled(isEnabled);
        setTempoButtonsEnabled(isEnabled);
	}

	private void cancelConvertTask() {
        if(mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }

        // Hides the progress bar even when no task was running.
        setLoadingUI(false);
	}

    private void setTempoButtonsEnabled(boolean isEnabled) {
        mBtnSlow.setEnabled(isEnabled);
        mBtnModerate.setEnabled(isEnabled);
        mBtnMedium.setEnabled(isEnabled);
        mBtnFast.setEnabled(isEnabled);
        mBtnExtreme.setEnabled(isEnabled);
    }

	/**
	 * Click handler for the radio buttons
	 * @param view The radio button
	 */
    public void onTempoButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        // Kept to tell whether the click really changed the tempo; clicking the already checked
        // button changes nothing.
        Tempo oldTempo = mCurrTempo;

        switch(view.getId()) {
            case R.id.btn_slow:
                if (checked) {
                    mCurrTempo = Tempo.SLOW;
                }
                break;
            case R.id.btn_moderate:
                if (checked) {
                    mCurrTempo = Tempo.MODERATE;
                }
                break;
            case R.id.btn_medium:
                if (checked) {
                    mCurrTempo = Tempo.MEDIUM;
                }
                break;
            case R.id.btn_fast:
                if (checked) {
                    mCurrTempo = Tempo.FAST;
                }
                break;
            case R.id.btn_extreme:
                if (checked) {
                    mCurrTempo = Tempo.EXTREME;
                }
                break;
        }

        // Read before cancelConvertTask, which resets mLoading to false; otherwise a tempo change
        // while loading would not restart the conversion.
        boolean isLoading = mLoading;
        if(oldTempo != mCurrTempo) {
            cancelConvertTask();
            if(mIsPlaying || isLoading) {
                // Makes the stopPlaying inside playLesson skip setUIPaused, so the button goes
                // straight to Loading instead of briefly showing Start.
                mSeamlessPlay = true;
                playLesson(mSelectedLesson, mCurrTempo);
            }
        }
    }

    private void setTempoButtonClicked(Tempo newTempo) {
        // A null tempo leaves both the radio buttons and mCurrTempo unchanged.
        if(newTempo != null) {
            switch (newTempo) {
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
            mCurrTempo = newTempo;
        }
    }

	private void playLesson(Lesson selectedLesson, Tempo tempo) {
        String lessonNumber = Util.extendLessonNumber(selectedLesson.getNumber());
        // The tempos array is indexed by the Tempo ordinal: for lesson 7 with MODERATE (ordinal 1)
        // and tempos[1] = 80, fileName becomes "007/007 DRUMS 80.ogg".
        String tempoStr = " " + selectedLesson.getTempos()[tempo.ordinal()];

        String fileName = lessonNumber + "/" + lessonNumber + " DRUMS" + tempoStr + Config.FILE_ENDING;
        Log.d(TAG, "Checking " + fileName + " ...");
        // Null when the asset can't be opened.
        AssetFileDescriptor afdDrums = Util.checkExercise(fileName, this);

        if(afdDrums != null) {
            // Releases the old track before a new player is built.
            stopPlaying();

            initAudioPlayer();

            mTask = new ConvertTask();
            // Runs on the shared thread pool, so decoding does not block the UI thread.
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, afdDrums);
        } else {
            // When the file is missing, the current playback and button state stay as they were.
            Log.w(TAG, "File " + fileName + "' not found");
        }
	}

	private void stopPlaying() {
		Log.d(TAG, "Stop Exercise");

        if(mAudioPlayer != null) {
            mAudioPlayer.stop();
        }

        mIsPlaying = false;
        setLoadingUI(false);
  		// A cancelled AsyncTask does not get onPostExecute, so its result never reaches the
  		// player.
  		cancelConvertTask();
  		if(!mSeamlessPlay) {
            setUIPaused();
  		}
  		// Reset so only the one restart that set it skips setUIPaused.
  		mSeamlessPlay = false;

        // Lets the screen turn off again once nothing plays.
        stayAwake(false);
	}

    private void setUIPlaying() {
        mBtnStartStop.setText(R.string.stop);
        mBtnStartStop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_stop, 0, 0, 0);
    }

    private void setUIPaused() {
        mBtnStartStop.setText(R.string.start);
        mBtnStartStop.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play, 0, 0, 0);
    }

    private void setLoadingUI(boolean isLoading) {
        mProgLoading.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);

        mLoading = isLoading;
        if(isLoading) {
            mBtnStartStop.setText(R.string.loading);
            mBtnStartStop.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

	private void stayAwake(boolean keepScreenOn) {
		Log.d(TAG, "Set screen on:\t" + keepScreenOn);

        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
	}

	/**
	 * Click handler for play/stop button
	 * @param v The button
	 */
	public void onStartStopClick(View v) {
        // While a conversion runs, the button acts as Cancel.
        if(mLoading) {
            stopPlaying();
        } else if(mIsPlaying) {
			stopPlaying();
		} else {
			playLesson(mSelectedLesson, mCurrTempo);
		}
	}

	private class ConvertTask extends AsyncTask<AssetFileDescriptor, Void, byte[]> {

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "Start ConvertTask");
			setLoadingUI(true);
		}

		@Override
		protected byte[] doInBackground(AssetFileDescriptor... afd) {
			// playLesson always passes exactly one descriptor.
			if(afd.length != 1) {
				throw new IllegalArgumentException("Error: Only one AssetFileDescriptor allowed!");
			}
			
			// Runs on a background thread; returns null on failure and possibly an empty array.
			byte[] pcmData = AudioConverter.convertToPCM(afd[0]);
			// The decode was the descriptor's only use.
			try {
				afd[0].close();
			} catch (IOException e) {
				Log.d(TAG, "Error closing the asset: " + e.getLocalizedMessage());
			}
			return pcmData;
		}

		@Override
		protected void onPostExecute(byte[] pcmData) {
			setLoadingUI(false);

			Log.d(TAG, "Finish ConvertTask");
			Log.d(TAG, "Start playing");
			
			// pcmData is null if the conversion failed
			if(pcmData != null && mAudioPlayer.play(pcmData, mCurrVolume)) {
				Log.d(TAG, "Started playing");
				mIsPlaying = true;

                setUIPlaying();
                stayAwake(true);
			} else {
				Log.e(TAG, "Something goes wrong while playing audio");
				// setLoadingUI(false) leaves the Loading text on the button.
				setUIPaused();
			}
		}


	}

	private class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Stored whatever slider moved, so the next play uses it even when no track is
			// running.
			mCurrVolume = (float) progress / 100;

			switch (seekBar.getId()) {
                case R.id.slider_vol_drums:
                    if (mAudioPlayer != null) {
                        mAudioPlayer.setVolume(mCurrVolume);
                    }
                    break;
            default:
                    Log.e(TAG, "Unknown Slider changed");
                    break;
			}
		}
		

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Nothing to do here
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Nothing to do here
		}

	}

}

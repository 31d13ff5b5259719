package de.melrino.bassunlimited.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;
import android.view.View;

import java.io.IOException;

public class Util {

    private static final String TAG = Util.class.getSimpleName();

    /**
     * A fade-out that is still running is cancelled with its listener cleared first, so its end
     * action can't hide the view after this fade-in.
     */
    public static void fadeIn(final View view, int duration) {
        view.animate().setListener(null).cancel();
        // Only fade in if the view is not fully visible yet
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() < 1f) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(duration).setListener(null);
        }
    }

    /**
     * The view is hidden only when the animation ends. setGone picks GONE over INVISIBLE.
     */
    public static void fadeOut(final View view, int duration, final boolean setGone) {
        // Skip if the view is already INVISIBLE or GONE
        int visibility = view.getVisibility();
        if(visibility != View.INVISIBLE && visibility != View.GONE) {
            // Animate the view to 0% opacity. After the animation ends, set its visibility
            // to GONE or INVISIBLE
            view.animate()
                    .alpha(0f)
                    .setDuration(duration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(setGone ? View.GONE : View.INVISIBLE);
                        }
                    });
        }
    }

    /**
     * Pads to three digits, so "7" becomes "007" and "42" becomes "042". Empty strings or ones
     * longer than 3 characters throw.
     */
    public static String extendLessonNumber(String lessonNumber) {
        switch (lessonNumber.length()) {
            case 1:
                lessonNumber = "00" + lessonNumber;
                break;
            case 2:
                lessonNumber = "0" + lessonNumber;
                break;
            case 3:
                break;
            default:
                throw new IllegalArgumentException("Invalid lesson number (only 1 to 3 digit numbers allowed)");
        }
        return lessonNumber;
    }

    public static String extendLessonNumber(int number) {
        return extendLessonNumber(String.valueOf(number));
    }

    /**
     * Strips leading zeros, so "007" becomes "7" and "000" becomes "". Null and empty input are
     * returned unchanged.
     */
    public static String stripLessonNumber(String lessonNumber) {
        if(lessonNumber != null && !lessonNumber.isEmpty()) {
            StringBuilder buffer = new StringBuilder(lessonNumber);
            while(buffer.length() > 0 && buffer.charAt(0) == '0') {
                buffer.deleteCharAt(0);
            }
            lessonNumber = buffer.toString();
        }
        return lessonNumber;
    }

    /**
     * Check if file exists
     * @param filename The name of the file
     * @param context Context
     */
    public static AssetFileDescriptor checkExercise(String filename, Context context) {
        AssetFileDescriptor afd = null;
        try {
            afd = context.getAssets().openFd(filename);
        } catch (IOException e) {
            Log.d(TAG, e.getLocalizedMessage());
        }

        return afd;
    }
}

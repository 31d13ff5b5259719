/*
 * Clicks the main menu's two buttons in turn and reads each started Intent in that order, then
 * builds each target screen from its own Intent, so the test fails if either screen cannot be set
 * up from what the menu sends.
 */
package de.melrino.bassunlimited.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonsOpenPlayBookAndFreePlay() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The free-play screen lists exactly these lessons, so this guards that its list has rows.
        assertFalse(LessonManager.getFreePlayLessons().isEmpty());

        main.findViewById(R.id.btn_play_book).performClick();
        Intent playBook = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayBookActivity.class.getName(), playBook.getComponent().getClassName());

        main.findViewById(R.id.btn_free_play).performClick();
        Intent freePlay = shadowOf(main).getNextStartedActivity();
        assertEquals(FreePlayActivity.class.getName(), freePlay.getComponent().getClassName());

        Robolectric.buildActivity(PlayBookActivity.class, playBook).setup();
        Robolectric.buildActivity(FreePlayActivity.class, freePlay).setup();
    }
}

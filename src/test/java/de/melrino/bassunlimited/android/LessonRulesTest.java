/*
 * Checks the lookups that lesson navigation and number entry rely on: stepping from any number to
 * its neighbouring lessons, refusing numbers that are not lessons, and padding and stripping
 * numbers.
 */
package de.melrino.bassunlimited.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that finding and stepping through lessons rest on. */
@RunWith(RobolectricTestRunner.class)
public class LessonRulesTest {

    @Before
    public void fill() {
        // Fills the static lesson data that every LessonManager lookup below reads.
        LessonManager.initData();
    }

    @Test
    public void neighboursOfNumbersThatAreAndAreNotLessons() {
        assertEquals(2, LessonManager.getFirstLesson().getNumber());
        assertEquals(422, LessonManager.getLastLesson().getNumber());

        // The first lesson is 2, so nothing lies before 0 or 2; a number between lessons or past
        // the end steps to the nearest lesson below it, as 5 gives 4 and 997 gives 422.
        assertNull(LessonManager.getPreviousLesson(0));
        assertNull(LessonManager.getPreviousLesson(2));
        assertEquals(4, LessonManager.getPreviousLesson(5).getNumber());
        assertEquals(419, LessonManager.getPreviousLesson(422).getNumber());
        assertEquals(422, LessonManager.getPreviousLesson(997).getNumber());

        assertEquals(2, LessonManager.getNextLesson(0).getNumber());
        assertEquals(15, LessonManager.getNextLesson(5).getNumber());
        // Past the last lesson, 422, there is no next lesson, even from a number that is not
        // itself a lesson.
        assertNull(LessonManager.getNextLesson(422));
        assertNull(LessonManager.getNextLesson(997));
    }

    @Test
    public void freePlayOnlyAndUnknownNumbersAreNoLessons() {
        assertNull(LessonManager.getLesson("500"));
        assertNull(LessonManager.getLesson("997"));
    }

    @Test
    public void lessonNumbersArePaddedToThreeDigitsAndStripped() {
        assertEquals("007", Util.extendLessonNumber("7"));
        assertEquals("042", Util.extendLessonNumber(42));
        assertEquals("123", Util.extendLessonNumber("123"));
        assertThrows(IllegalArgumentException.class, () -> Util.extendLessonNumber(""));
        assertThrows(IllegalArgumentException.class, () -> Util.extendLessonNumber("1234"));

        assertEquals("7", Util.stripLessonNumber("007"));
        assertEquals("100", Util.stripLessonNumber("100"));
        assertEquals("", Util.stripLessonNumber("000"));
        assertNull(Util.stripLessonNumber(null));
    }
}

/*
 * Builds a fixed, in-memory catalogue of Lesson objects and serves it to the rest of the app
 * through static calls. initData fills a number-to-lesson map and a separate free-play list, then
 * saves the map's keys in ascending order. Every later lookup reads that shared static state. The
 * navigation methods (first, last, previous, next) walk the sorted key list, so they follow
 * numeric order, not insertion order. initData must run before any method that touches the sorted
 * list, because that list stays null until then.
 */
package de.melrino.bassunlimited.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static, so the class is used without instances and its state lasts as long as
 * the class stays loaded.
 */
public class LessonManager
{
    /**
     * Resolves to "LessonManager" and is used by the warnings the navigation methods write when a
     * lesson has no neighbour.
     */
    private static final String TAG = LessonManager.class.getSimpleName();

    /**
     * Maps each lesson number to its Lesson and is written only inside initData, where a put with
     * a number already used would replace the earlier entry. Its emptiness also serves as the
     * "already initialised" check.
     */
    private static final Map<Integer, Lesson> lessons = new HashMap<>();
    /**
     * Keeps free-play entries in the order initData adds them (2, 79, 80, 99, 71, ...), not sorted
     * by number. It also holds 997, 998 and 999, which never enter the map.
     */
    private static final List<Lesson> freePlayLessons = new ArrayList<>();
    /**
     * Holds the ascending keys of the lesson map, built once at the end of initData. It is null
     * before then and never refreshed afterwards, so it matches the map as it stood when
     * initialisation finished.
     */
    private static List<Integer> sortedLessonNumbers;

    /**
     * Fills both collections on the first call only. Later calls find the map non-empty and return
     * at once, so repeated calls neither duplicate free-play entries nor rebuild the sorted keys.
     */
    public static void initData()
    {
        // Both collections and the sorted key list are written only inside this block, so the
        // map's emptiness tells whether they are ready.
        if (lessons.isEmpty())
        {
            Lesson lesson;

            // Titled lessons take a number and a title only; they join the map and so the
            // navigation order, but are not offered as free play.
            lesson = new Lesson(3, "Open String Rock");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(20, "Old Day's Glory");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(41, "On Monday I Got The Blues");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(97, "Easy Rider");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(103, "Texas Rising");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(155, "Star Dance");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(160, "Got That Soul?");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(197, "K.C. Boogie");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(210, "Bossa Nova Do Brazil");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(211, "Samba For You");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(212, "ChaCha Ritmo Nuevo");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(213, "Tumbao Little Havana");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(224, "My Calypso");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(225, "Reggae Man");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(226, "Play The Beat!");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(227, "Rhythm'n'Blues in A");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(228, "Blues-Rock in E");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(229, "Rock'n'Roll in D");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(243, "Shuffle Blues in E");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(291, "Road Blues");
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(399, "Memphis, Tennessee");
            lessons.put(lesson.getNumber(), lesson);

            // These lessons are built from a number, an int array of five values and a Tempo
            // constant, without a title; like the titled ones above, they go into the map only.
            lesson = new Lesson(4, new int[]{70, 80, 90, 100, 110}, Tempo.MODERATE);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(15, new int[]{90, 100, 110, 120, 130}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(36, new int[]{80, 95, 110, 125, 140}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(54, new int[]{70, 80, 90, 100, 110}, Tempo.MODERATE);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(55, new int[]{70, 80, 90, 100, 110}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(64, new int[]{90, 100, 110, 120, 130}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(75, new int[]{82, 94, 106, 118, 130}, Tempo.FAST);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(84, new int[]{82, 94, 106, 118, 130}, Tempo.FAST);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(88, new int[]{90, 100, 110, 120, 130}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(92, new int[]{80, 90, 100, 110, 125}, Tempo.FAST);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(98, new int[]{80, 90, 100, 120, 140}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(100, new int[]{80, 90, 100, 120, 140}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(102, new int[]{80, 90, 100, 110, 120}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(110, new int[]{80, 90, 100, 110, 120}, Tempo.MODERATE);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(113, new int[]{70, 80, 90, 100, 110}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(117, new int[]{80, 90, 100, 110, 120}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(123, new int[]{80, 90, 100, 110, 120}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(145, new int[]{70, 80, 90, 100, 110}, Tempo.FAST);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(147, new int[]{64, 70, 80, 90, 100}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(162, new int[]{60, 70, 80, 90, 100}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(171, new int[]{68, 78, 88, 98, 108}, Tempo.FAST);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(181, new int[]{60, 70, 80, 90, 100}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(184, new int[]{60, 70, 80, 90, 100}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(190, new int[]{60, 70, 80, 90, 100}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(193, new int[]{60, 70, 80, 90, 100}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(198, new int[]{70, 80, 90, 100, 110}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(238, new int[]{70, 80, 90, 100, 110}, Tempo.FAST);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(246, new int[]{58, 65, 72, 80, 90}, Tempo.FAST);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(258, new int[]{90, 100, 110, 120, 130}, Tempo.FAST);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(271, new int[]{80, 90, 100, 110, 120}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(272, new int[]{80, 90, 100, 130, 140}, Tempo.FAST);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(313, new int[]{70, 80, 90, 100, 110}, Tempo.FAST);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(321, new int[]{70, 80, 90, 100, 110}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(322, new int[]{70, 80, 90, 100, 110}, Tempo.FAST);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(329, new int[]{90, 100, 110, 120, 130}, Tempo.FAST);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(331, new int[]{80, 100, 112, 118, 126}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(333, new int[]{80, 90, 100, 110, 120}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(338, new int[]{80, 90, 100, 110, 120}, Tempo.FAST);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(339, new int[]{80, 90, 100, 114, 125}, Tempo.FAST);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(352, new int[]{60, 70, 80, 90, 100}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(353, new int[]{70, 80, 90, 100, 110}, Tempo.FAST);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(390, new int[]{70, 80, 90, 100, 110}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(391, new int[]{70, 80, 90, 100, 110}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(392, new int[]{70, 80, 90, 100, 110}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(393, new int[]{70, 80, 90, 100, 110}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(394, new int[]{80, 90, 100, 110, 120}, Tempo.MODERATE);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(402, new int[]{70, 80, 90, 100, 110}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(409, new int[]{60, 70, 80, 90, 100}, Tempo.MEDIUM);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(413, new int[]{70, 85, 100, 112, 120}, Tempo.FAST);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(419, new int[]{80, 90, 100, 110, 120}, Tempo.FAST);
            lessons.put(lesson.getNumber(), lesson);

            // free play
            lesson = new Lesson(2, "Straight Rock #1", new int[]{80, 90, 100, 110, 120}, Tempo.MEDIUM);
            // Free-play entries go into both collections, so each one is listed for free play and
            // can also be reached through getLesson and the previous/next navigation.
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(79, "Straight Rock #2", new int[]{90, 100, 110, 120, 130}, Tempo.FAST);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(80, "Straight Rock #3", new int[]{90, 100, 110, 120, 130}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(99, "Straight Rock #4", new int[]{80, 90, 100, 120, 140}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(71, "Straight Rock #5", new int[]{80, 90, 100, 110, 120}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(120, "Straight Rock #6", new int[]{80, 90, 100, 110, 120}, Tempo.FAST);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(405, "Heavy Rock #1", new int[]{80, 90, 100, 110, 120}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(57, "Heavy Rock #2", new int[]{86, 98, 108, 115, 125}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(166, "R'n'B #1", new int[]{70, 80, 90, 100, 110}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(175, "R'n'B #2", new int[]{60, 70, 80, 90, 100}, Tempo.FAST);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(156, "R'n'B #3", new int[]{60, 70, 80, 90, 100}, Tempo.FAST);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(152, "R'n'B #4", new int[]{60, 70, 80, 90, 100}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(174, "R'n'B #5", new int[]{60, 70, 80, 90, 100}, Tempo.FAST);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(170, "R'n'B #6", new int[]{60, 70, 80, 90, 100}, Tempo.FAST);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(126, "Funk #1", new int[]{60, 70, 80, 90, 100}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(128, "Funk #2", new int[]{60, 70, 80, 90, 100}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(129, "Funk #3", new int[]{60, 70, 80, 90, 100}, Tempo.MODERATE);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(130, "Funk #4", new int[]{60, 70, 80, 90, 100}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(134, "Funk #5", new int[]{60, 70, 80, 90, 100}, Tempo.FAST);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(138, "Funk #6", new int[]{60, 70, 80, 90, 100}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(148, "Funk #7", new int[]{80, 90, 100, 110, 120}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(149, "Funk #8", new int[]{80, 90, 100, 110, 120}, Tempo.MODERATE);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(172, "Funk #9", new int[]{60, 70, 80, 90, 100}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(326, "Funk-Rock #1", new int[]{70, 80, 90, 100, 110}, Tempo.MODERATE);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(328, "Funk-Rock #2", new int[]{70, 80, 90, 100, 110}, Tempo.MODERATE);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(336, "Funk-Rock #3", new int[]{70, 80, 90, 100, 110}, Tempo.MODERATE);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(208, "Disco Funk #1", new int[]{80, 90, 100, 110, 120}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(324, "Disco Funk #2", new int[]{70, 80, 90, 100, 120}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(335, "Disco-Funk #3", new int[]{70, 81, 90, 100, 110}, Tempo.MODERATE);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(233, "Eights Shuffle #1", new int[]{70, 80, 90, 100, 110}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(235, "Eights Shuffle #2", new int[]{70, 80, 90, 100, 110}, Tempo.FAST);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(239, "Eights Shuffle #3", new int[]{70, 80, 90, 100, 110}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(37, "Eights Shuffle #4", new int[]{85, 100, 115, 130, 145}, Tempo.FAST);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(245, "Sixteenths Shuffle #1", new int[]{60, 70, 80, 90, 100}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(422, "Sixteenths Shuffle #2", new int[]{60, 70, 80, 90, 100}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(414, "Rock-Ballade #1", new int[]{80, 90, 104, 110, 115}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(154, "Rock-Ballade #2", new int[]{60, 65, 70, 75, 80}, Tempo.MODERATE);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(115, "Rock-Ballade #3", new int[]{65, 70, 75, 80, 85}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(411, "Funk-Rock 3/4", new int[]{60, 70, 80, 90, 100}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            // 997, 998 and 999 are free play only and not part of the lesson sequence
            lesson = new Lesson(997, "Click 1/4", new int[]{80, 90, 100, 110, 120}, Tempo.MEDIUM);
            // Because 997, 998 and 999 are added only to the list, getLesson("997") returns null
            // and getLastLesson reports 422 rather than 999.
            freePlayLessons.add(lesson);

            lesson = new Lesson(998, "Click 1/8", new int[]{80, 90, 100, 110, 120}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);

            // Unlike the click and clave entries around them, 301 and 302 also go into the map, so
            // navigation places them between 291 and 313.
            lesson = new Lesson(301, "Shaker Eights", new int[]{90, 100, 110, 120, 130}, Tempo.MODERATE);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(302, "Shaker Sixteenths", new int[]{60, 70, 80, 90, 100}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(999, "Clave Son 3-2", new int[]{100, 110, 120, 130, 140}, Tempo.MEDIUM);
            freePlayLessons.add(lesson);

            // lessons given by number only
            lesson = new Lesson(276);
            // Lessons 276 to 280 use the number-only constructor and fill the gap between 272 and
            // 291 in the navigation order.
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(277);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(278);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(279);
            lessons.put(lesson.getNumber(), lesson);

            lesson = new Lesson(280);
            lessons.put(lesson.getNumber(), lesson);

            // Copies the keys into a new list that can be sorted, because a HashMap's key order
            // follows hashing, not number. This runs last so that every entry added above is
            // included.
            sortedLessonNumbers = new ArrayList<>(lessons.keySet());
            // Sorts ascending by Integer natural order. With the data above, index 0 holds 2 and
            // the last index holds 422.
            Collections.sort(sortedLessonNumbers);
        }
    }

    /**
     * Parses the string and looks the number up in the map. A null or non-numeric string makes
     * Integer.parseInt throw NumberFormatException. A number with no entry, such as "1" or "997",
     * yields null. Leading zeros parse away, so "041" finds lesson 41.
     */
    public static Lesson getLesson(String lessonNumber)
    {
        return lessons.get(Integer.parseInt(lessonNumber));
    }

    /**
     * Returns the lesson with the smallest number, here 2 ("Straight Rock #1"). It throws
     * NullPointerException if initData has not run, since the sorted list is still null.
     */
    public static Lesson getFirstLesson()
    {
        return lessons.get(sortedLessonNumbers.get(0));
    }

    /**
     * Returns the lesson with the largest number in the map, here 422. The free-play-only 999 does
     * not count because it never enters the map. Like getFirstLesson, it needs initData to have
     * run.
     */
    public static Lesson getLastLesson()
    {
        return lessons.get(sortedLessonNumbers.get(sortedLessonNumbers.size() - 1));
    }

    /**
     * Returns the lesson with the greatest number strictly below lessonNumber; lessonNumber itself
     * need not be a lesson. For 41 the loop walks 2, 3, 4, 15, 36 and 37, meets 41 and returns 37.
     * For 50 it returns 41, and for 500 it runs off the end holding 422 and returns that. For 1 or
     * 2 the loop stops at the first key with previousNumber still 0, and the final lookup of key 0
     * gives null.
     */
    public static Lesson getPreviousLesson(int lessonNumber)
    {
        Lesson lesson = null;
        // Uses 0 as the "nothing seen yet" marker; no lesson is numbered 0, so it never clashes
        // with a real key.
        int previousNumber = 0;
        for (int n : sortedLessonNumbers)
        {
            // Keys arrive in ascending order, so the last value assigned here is always the
            // nearest smaller number.
            if (lessonNumber > n)
            {
                previousNumber = n;
            }
            else if (previousNumber != 0)
            {
                // The first key that is not below lessonNumber ends the search, and the key seen
                // just before it is the answer.
                return lessons.get(previousNumber);
            }
            else
            {
                // Not even the smallest key is below lessonNumber, so nothing comes before it.
                break;
            }
        }
        // Reached after the break or after scanning every key. After a full scan, previousNumber
        // is the largest key and lies below lessonNumber. After the break it is 0, which passes
        // this test for any positive lessonNumber, and the lookup of key 0 returns null.
        if (previousNumber < lessonNumber)
        {
            lesson = lessons.get(previousNumber);
        }
        else
        {
            // Reached only when lessonNumber is 0 or negative, because only then is previousNumber
            // (0) not below it.
            Log.w(TAG, "No previous lesson for number " + lessonNumber);
        }
        return lesson;
    }

    /**
     * Scans the ascending keys and returns the first one greater than lessonNumber, which itself
     * need not exist. For example, 41 gives 54, 101 gives 102, 272 gives 276 and 0 gives 2.
     * Iterating the sorted list throws NullPointerException before initData has run.
     */
    public static Lesson getNextLesson(int lessonNumber)
    {
        for (int n : sortedLessonNumbers)
        {
            if (n > lessonNumber)
            {
                return lessons.get(n);
            }
        }
        // Reached for 422 and every larger number, including the free-play-only 997 to 999, since
        // no key lies above them.
        Log.w(TAG, "No next lesson for number " + lessonNumber);
        return null;
    }

    /**
     * Returns the shared list object itself, not a copy, so any change a caller makes is seen by
     * every later caller. The list is empty until initData has run.
     */
    public static List<Lesson> getFreePlayLessons()
    {
        return freePlayLessons;
    }

}

/*
 * Five tempo steps; each ordinal indexes a Lesson's tempo array.
 */
package de.melrino.bassunlimited.android;

public enum Tempo {
    SLOW,
    MODERATE,
    MEDIUM,
    FAST,
    EXTREME;
}

/*
 * Holds one lesson's fixed data; the four public constructors all go through the private one,
 * which derives mIsSpecialGroove. A lesson is a special groove only when it is not a song and has
 * no standard tempo, for example Lesson(5) or Lesson(5, tempos, null). Songs carry a title but
 * neither tempos nor a standard tempo.
 */
package de.melrino.bassunlimited.android;

public class Lesson {

	private final int mNumber;
	private final String mTitle;
	/**
	 * One entry per Tempo ordinal, read by FreePlayActivity to build file names; the passed array
	 * is stored and returned as is, so changes to it show through.
	 */
	private final int[] mTempos;
    private final Tempo mStandardTempo;
	private final boolean mIsSong;
    private final boolean mIsSpecialGroove;

    private Lesson(int number, String title, int[] tempos, Tempo standardTempo, boolean isSong) {
        this.mNumber = number;
        this.mTitle = title;
        this.mTempos = tempos;
        this.mStandardTempo = standardTempo;
        this.mIsSong = isSong;
        this.mIsSpecialGroove = !isSong && standardTempo == null;
    }

    /**
     * For Songs
     */
	public Lesson(int number, String title) {
        this(number, title, null, null, true);
    }

    /**
     * Constructor without title
     */
	public Lesson(int number, int[] tempos, Tempo standardTempo) {
        this(number, null, tempos, standardTempo, false);
    }

    /**
     * Normal constructor
     */
    public Lesson(int number, String title, int[] tempos, Tempo standardTempo) {
        this(number, title, tempos, standardTempo, false);
    }

    /**
     * Constructor with number only
     */
    public Lesson(int number) {
        // With no tempos and no standard tempo, this form always yields a special groove.
        this(number, null, null, null, false);
    }

	public String getTitle() {
		return mTitle;
	}

	public int[] getTempos() {
		return mTempos;
	}

    public Tempo getStandardTempo() {
        return mStandardTempo;
    }

	public boolean isSong() {
		return mIsSong;
	}

    public int getNumber() {
        return mNumber;
    }

    public boolean isSpecialGroove() {
        return mIsSpecialGroove;
    }
}

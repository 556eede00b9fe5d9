/*
 * Holds app-wide constants and two shared sound slots: the settings file name, two theme ids, a
 * score file name with field index positions for scores and records, and static SoundEffect and
 * SoundMusic references that start out null.
 */
package com.vallalia.streamsfree.model;

import com.vallalia.streamsfree.utile.SoundEffect;
import com.vallalia.streamsfree.utile.SoundMusic;

public class PersistentState {
	
	/**
	 * The constructor is private, so no code outside this class can create an instance.
	 */
	private PersistentState() {
	}

	public static final String INI_FILE = "streams_ini";
	public static final int THEME_MORI = 1;
	public static final int THEME_MAIN = 2;

	public static SoundEffect soundEffect = null;
	public static SoundMusic soundMusic = null;

	public static final String SCORE_FILE = "streams_score.txt";
	public static final int SCORE_INDEX_NUMBER = 0;
	public static final int SCORE_INDEX_SCORE = 1;
	/**
	 * The score indexes are declared out of order; by value they run number 0, score 1, type 2,
	 * time 3, card 4.
	 */
	public static final int SCORE_INDEX_TIME = 3;
	public static final int SCORE_INDEX_TYPE = 2;
	public static final int SCORE_INDEX_CARD = 4;

	public static final int RECORDS_LIST_INDEX_PLAYTIME = 0;
	public static final int RECORDS_LIST_INDEX_POINTS = 1;
	public static final int RECORDS_LIST_INDEX_DATE = 2;
	public static final int RECORDS_LIST_INDEX_GAME_TYPE = 3;

	public static final int RECORDS_LIST_INDEX_CARD = 4;

	/**
	 * Each instance starts on THEME_MAIN, which is 2.
	 */
	public int theme = THEME_MAIN;
}

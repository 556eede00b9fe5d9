/*
 * Deals a seeded hand of 20 distinct card ids out of 40 and scores the order a player puts them
 * in. An answer is split into runs whose CARD_VALUE never drops, and a run of n cards earns
 * POINT[n-1]. Card id 0, the star, is tried in each allowed placement, and the best total is kept.
 * makePoints must run before getArrayAnwser or playPointLevelMusic so that strAnwser,
 * iTotalPoints, iPointLevel and arrGroupPoint are set. initSeed builds the seed choices a game can
 * be created from.
 */
package com.vallalia.streamsfree.model;

import com.vallalia.streamsfree.R;
import com.vallalia.streamsfree.StreamsFree;
import com.vallalia.streamsfree.utile.MyRand;
import com.vallalia.streamsfree.utile.SoundEffect;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Game {

	/**
	 * Indexed by card id 0 to 39, as are the three arrays below; CardSprite picks its images from
	 * here by iCardId.
	 */
	public static final int[] BIG_CARD_IMAGE = new int[] { R.drawable.st_c_star,
		//0
		R.drawable.st_c01, R.drawable.st_c02, R.drawable.st_c03,
		R.drawable.st_c04, R.drawable.st_c05, R.drawable.st_c06,
		R.drawable.st_c07, R.drawable.st_c08, R.drawable.st_c09,
		R.drawable.st_c10, R.drawable.st_c11b, R.drawable.st_c11r,
		R.drawable.st_c12b, R.drawable.st_c12r, R.drawable.st_c13b,
		R.drawable.st_c13r, R.drawable.st_c14b, R.drawable.st_c14r,
		R.drawable.st_c15b, R.drawable.st_c15r, R.drawable.st_c16b,
		R.drawable.st_c16r, R.drawable.st_c17b, R.drawable.st_c17r,
		R.drawable.st_c18b, R.drawable.st_c18r, R.drawable.st_c19b,
		R.drawable.st_c19r, R.drawable.st_c20, R.drawable.st_c21,
		R.drawable.st_c22, R.drawable.st_c23, R.drawable.st_c24,
		R.drawable.st_c25, R.drawable.st_c26, R.drawable.st_c27,
		R.drawable.st_c28, R.drawable.st_c29, R.drawable.st_c30 };

	public static final int[] MASS_CARD_IMAGE = new int[] { R.drawable.st_c_star_rd,
		R.drawable.st_c01rd, R.drawable.st_c02rd, R.drawable.st_c03rd,
		R.drawable.st_c04rd, R.drawable.st_c05rd, R.drawable.st_c06rd,
		R.drawable.st_c07rd, R.drawable.st_c08rd, R.drawable.st_c09rd,
		R.drawable.st_c10rd, R.drawable.st_c11brd, R.drawable.st_c11rrd,
		R.drawable.st_c12brd, R.drawable.st_c12rrd, R.drawable.st_c13brd,
		R.drawable.st_c13rrd, R.drawable.st_c14brd, R.drawable.st_c14rrd,
		R.drawable.st_c15brd, R.drawable.st_c15rrd, R.drawable.st_c16brd,
		R.drawable.st_c16rrd, R.drawable.st_c17brd, R.drawable.st_c17rrd,
		R.drawable.st_c18brd, R.drawable.st_c18rrd, R.drawable.st_c19brd,
		R.drawable.st_c19rrd, R.drawable.st_c20rd, R.drawable.st_c21rd,
		R.drawable.st_c22rd, R.drawable.st_c23rd, R.drawable.st_c24rd,
		R.drawable.st_c25rd, R.drawable.st_c26rd, R.drawable.st_c27rd,
		R.drawable.st_c28rd, R.drawable.st_c29rd, R.drawable.st_c30rd };
	
	public static final int[] FIXED_CARD_IMAGE = new int[] { R.drawable.st_c_star_rdm,
		R.drawable.st_c01rdm, R.drawable.st_c02rdm, R.drawable.st_c03rdm,
		R.drawable.st_c04rdm, R.drawable.st_c05rdm, R.drawable.st_c06rdm,
		R.drawable.st_c07rdm, R.drawable.st_c08rdm, R.drawable.st_c09rdm,
		R.drawable.st_c10rdm, R.drawable.st_c11brdm, R.drawable.st_c11rrdm,
		R.drawable.st_c12brdm, R.drawable.st_c12rrdm, R.drawable.st_c13brdm,
		R.drawable.st_c13rrdm, R.drawable.st_c14brdm, R.drawable.st_c14rrdm,
		R.drawable.st_c15brdm, R.drawable.st_c15rrdm, R.drawable.st_c16brdm,
		R.drawable.st_c16rrdm, R.drawable.st_c17brdm, R.drawable.st_c17rrdm,
		R.drawable.st_c18brdm, R.drawable.st_c18rrdm, R.drawable.st_c19brdm,
		R.drawable.st_c19rrdm, R.drawable.st_c20rdm, R.drawable.st_c21rdm,
		R.drawable.st_c22rdm, R.drawable.st_c23rdm, R.drawable.st_c24rdm,
		R.drawable.st_c25rdm, R.drawable.st_c26rdm, R.drawable.st_c27rdm,
		R.drawable.st_c28rdm, R.drawable.st_c29rdm, R.drawable.st_c30rdm };
	
	public static final int[] MAKE_POINT_CARD_IMAGE = new int[] { R.drawable.st_c_star_s, //0
		R.drawable.st_c01s, R.drawable.st_c02s, R.drawable.st_c03s,
		R.drawable.st_c04s, R.drawable.st_c05s, R.drawable.st_c06s,
		R.drawable.st_c07s, R.drawable.st_c08s, R.drawable.st_c09s,
		R.drawable.st_c10s, R.drawable.st_c11bs, R.drawable.st_c11rs,
		R.drawable.st_c12bs, R.drawable.st_c12rs, R.drawable.st_c13bs,
		R.drawable.st_c13rs, R.drawable.st_c14bs, R.drawable.st_c14rs,
		R.drawable.st_c15bs, R.drawable.st_c15rs, R.drawable.st_c16bs,
		R.drawable.st_c16rs, R.drawable.st_c17bs, R.drawable.st_c17rs,
		R.drawable.st_c18bs, R.drawable.st_c18rs, R.drawable.st_c19bs,
		R.drawable.st_c19rs, R.drawable.st_c20s, R.drawable.st_c21s,
		R.drawable.st_c22s, R.drawable.st_c23s, R.drawable.st_c24s,
		R.drawable.st_c25s, R.drawable.st_c26s, R.drawable.st_c27s,
		R.drawable.st_c28s, R.drawable.st_c29s, R.drawable.st_c30s };

	/**
	 * Ids 0 to CARD_COUNT - 1 exist and each game deals half of them, so the sequence and answer
	 * arrays are sized CARD_COUNT / 2 = 20.
	 */
	private static final int CARD_COUNT = 40;

	public static final int STATE_PLAYING = 0;
	public static final int STATE_PAUSE = 1;
	public static final int STATE_OVER = 2;
	public static final int STATE_GO_BACK_HOME = 3;
	public static final int STATE_REPLAY = 4;

	/**
	 * Holds one of the STATE_ constants and starts at STATE_PLAYING.
	 */
	public int state;
	public static final int TYPE_SINGLE = 1;
	public static final int TYPE_MULTI = 2;
	public int iType;

	public int iCardIndex; // Store current card number in the game.
	public int[] arrCardSequence = null; // Store the dealt card sequence.
	public long lSeed; // Store the seed.

	public String strAnwser = "";
	/**
	 * Score of one group, indexed by its length minus one: a lone card earns 0, a pair 1, and a
	 * single run of all 20 earns 300.
	 */
	public static final int[] POINT = new int[] { 0, 1, 3, 5, 7, 9, 10, 15, 20,
			25, 30, 35, 40, 50, 60, 70, 85, 100, 150, 300 };
	/**
	 * Rank used to decide runs, indexed by card id; ids 11 to 28 come in pairs of equal rank, so
	 * ids 11 and 12 both rank 11 and can sit next to each other in a run.
	 */
	public static final int[] CARD_VALUE = new int[] { 0, 1, 2, 3, 4, 5, 6, 7,
			8, 9, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 17, 17,
			18, 18, 19, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30 };
	/**
	 * Filled once by getArrayAnwser and reused after that.
	 */
	public String[] arrAnwser = null;
	public int iTotalPoints = 0;
	/**
	 * Stays -1 until makePoints runs.
	 */
	public int iPointLevel = -1;
	/**
	 * The level numbers do not follow score order: BRA (2) is reached above GRE (3), see
	 * makePoints.
	 */
	public static final int POINT_LEVEL_NTB = 0;
	public static final int POINT_LEVEL_GDJ = 1;
	public static final int POINT_LEVEL_GRE = 3;
	public static final int POINT_LEVEL_BRA = 2;
	public static final int POINT_LEVEL_JES = 4;
	/**
	 * Per-group points of the string last passed to getTotalPoint, which overwrites this array on
	 * every call.
	 */
	public int[] arrGroupPoint = null;
	public boolean isPointLevelMusicPlayed = false;

	public Game(long _lSeed, int _iType) {
		iType = _iType;
		lSeed = _lSeed;
		state = STATE_PLAYING;
		strAnwser = "";
		iCardIndex = 0;
		// Deals at once, so arrCardSequence is ready when the constructor returns.
		setCardSequence();
	}

	// *****
	// * Set the card sequence with the given seed.
	// *****
	private void setCardSequence() {
		MyRand rand = new MyRand(lSeed);
		List<Integer> lstTemp = new ArrayList<Integer>();
		int i;
		// Pool of every id; each pick is removed from it.
		for (i = 0; i < CARD_COUNT; i++) {
			lstTemp.add(i);
		}
		// Draws without replacement, and each pick is removed, so the 20 ids are distinct. The
		// bound CARD_COUNT - i matches the list size at step i, assuming next(0, n) returns an
		// index below n.
		arrCardSequence = new int[CARD_COUNT / 2];
		for (i = 0; i < CARD_COUNT / 2; i++) {
			int iRandTemp = rand.next(0, CARD_COUNT - i);
			arrCardSequence[i] = lstTemp.get(iRandTemp);
			lstTemp.remove(iRandTemp);
		}
	}

	// *****
	// * Make points for the answer given.
	// *****
	public void makePoints(int[] arrAnwser) {
		strAnwser = gradeAnswer(arrAnwser);
		// Scoring the chosen string last leaves arrGroupPoint describing it, since the trial
		// scorings inside gradeAnswer overwrite it.
		iTotalPoints = getTotalPoint(strAnwser);
		// Totals map 0 to 29 to NTB, 30 to 49 to GDJ, 50 to 99 to GRE, 100 to 150 to BRA and above
		// that to JES; for example, 120 lands on BRA.
		if (iTotalPoints <= 29) {

			iPointLevel = POINT_LEVEL_NTB;

		} else if (iTotalPoints <= 49) {

			iPointLevel = POINT_LEVEL_GDJ;

		} else if (iTotalPoints <= 99) {

			iPointLevel = POINT_LEVEL_GRE;

		} else if (iTotalPoints <= 150) {

			iPointLevel = POINT_LEVEL_BRA;

		} else {

			iPointLevel = POINT_LEVEL_JES;

		}

	}

	// *****
	// * Grade the answer given, choosing the best scoring grouping.
	// *****
	private String gradeAnswer(int[] arrAnswer) {
		String strReturn = "";
		int[] arrAnswerCardId = new int[CARD_COUNT / 2];
		int i;
		int iStarPos = -1;
		for (i = 0; i < CARD_COUNT / 2; i++) {
			// arrAnswer needs at least 20 entries, each an index 0 to 19 into the dealt sequence;
			// iStarPos stays -1 when id 0 was not dealt.
			arrAnswerCardId[i] = arrCardSequence[arrAnswer[i]];
			if (arrAnswerCardId[i] == 0) {
				iStarPos = i;
			}
		}
		if (iStarPos > -1) {

			String strBefore = "";
			String strAfter = "";
			String strLeft = "";
			String strRight = "";
			String strAlone = "";
			String strContinue = "";
			int[] arrBefore = null;
			int[] arrAfter = null;
			int iTemp = 0;
			// Cuts the answer into the cards before and after the star; at either end one side
			// stays null, which gradeAnswerWithoutStar turns into an empty grouping.
			if (iStarPos == 0) {
				arrAfter = new int[CARD_COUNT / 2 - 1];
				for (i = iStarPos + 1; i < CARD_COUNT / 2; i++) {
					arrAfter[iTemp++] = arrAnswerCardId[i];
				}
			} else if (iStarPos == CARD_COUNT / 2 - 1) {
				arrBefore = new int[CARD_COUNT / 2 - 1];
				for (i = 0; i < iStarPos; i++) {
					arrBefore[i] = arrAnswerCardId[i];
				}
			} else {
				arrBefore = new int[iStarPos];
				arrAfter = new int[CARD_COUNT / 2 - 1 - iStarPos];
				for (i = 0; i < iStarPos; i++) {
					arrBefore[i] = arrAnswerCardId[i];
				}
				iTemp = 0;
				for (i = iStarPos + 1; i < CARD_COUNT / 2; i++) {
					arrAfter[iTemp++] = arrAnswerCardId[i];
				}
			}

			strBefore = gradeAnswerWithoutStar(arrBefore);
			strAfter = gradeAnswerWithoutStar(arrAfter);
			// The star either closes the last run before it (Left), opens the first run after it
			// (Right) or stands alone. With 3,5 before and 7,9 after, Left 3,5,0/7,9 scores 3+1=4,
			// Right 3,5/0,7,9 scores 1+3=4 and Alone 3,5/0/7,9 scores 1+0+1=2.
			strLeft = joinString(joinString(strBefore, "0", ","), strAfter, "/");
			strRight = joinString(strBefore, joinString("0", strAfter, ","), "/");
			strAlone = joinString(joinString(strBefore, "0", "/"), strAfter, "/");

			// Bridging needs cards on both sides whose ranks do not drop; in the example, ranks 5
			// and 7 give 3,5,0,7,9, one run of five worth 7, which wins.
			if (iStarPos > 0 && iStarPos < CARD_COUNT / 2 - 1) {
				if (CARD_VALUE[arrAnswerCardId[iStarPos - 1]] <= CARD_VALUE[arrAnswerCardId[iStarPos + 1]]) {
					strContinue = joinString(joinString(strBefore, "0", ","), strAfter, ",");
				}
			}

			// The comparisons use strict <, so on a tie the earlier candidate in Left, Right,
			// Alone, Continue order is kept.
			strReturn = strLeft;
			if (getTotalPoint(strReturn) < getTotalPoint(strRight)) {
				strReturn = strRight;
			}
			if (getTotalPoint(strReturn) < getTotalPoint(strAlone)) {
				strReturn = strAlone;
			}
			if (getTotalPoint(strReturn) < getTotalPoint(strContinue)) {
				strReturn = strContinue;
			}

		} else {
			strReturn = gradeAnswerWithoutStar(arrAnswerCardId);
		}

		return strReturn;
	}

	/**
	 * Splits the ids into the longest runs whose CARD_VALUE never decreases, cutting wherever a
	 * rank drops, and joins ids with commas inside a run and slashes between runs. For ids 3,5,2,7
	 * the drop from 5 to 2 gives 3,5/2,7; a null or empty array gives an empty string.
	 */
	private String gradeAnswerWithoutStar(int[] arrAnswerCardId) {
		String strReturn = "";
		if (arrAnswerCardId != null) {
			if (arrAnswerCardId.length > 0) {
				String strTemp = "";
				int i;
				int iLength = arrAnswerCardId.length;
				for (i = 0; i < iLength; i++) {
					strTemp = joinString(strTemp,
							String.valueOf(arrAnswerCardId[i]), ",");
					// The last card always flushes the pending run.
					if (i + 1 < iLength) {
						if (CARD_VALUE[arrAnswerCardId[i]] > CARD_VALUE[arrAnswerCardId[i + 1]]) {
							strReturn = joinString(strReturn, strTemp, "/");
							strTemp = "";
						}
					} else {
						strReturn = joinString(strReturn, strTemp, "/");
					}
				}
			}
		}
		return strReturn;
	}

	// *****
	// * Join two string with a mark.
	// *****
	private static String joinString(String strStart, String strNext,
			String strMark) {
		// The mark is added only when neither side is the empty literal, so building from ""
		// starts without a leading separator.
		if ("" != strStart && "" != strNext) {
			return strStart + strMark + strNext;
		} else {
			return strStart + strNext;
		}
	}

	// *****
	// * Calculate the score for the answer.
	// *****
	private int getTotalPoint(String str) {
		int iReturn = 0;
		if (str == "") {
			iReturn = 0;
		} else {
			// Each slash-separated group is scored by its count of ids; for 3,5,0/7,9 that is
			// POINT[2] + POINT[1] = 3 + 1 = 4.
			String[] arrGroups = str.split("/");
			arrGroupPoint = new int[arrGroups.length];
			for (int i = 0; i < arrGroups.length; i++) {
				String[] arrTemp = arrGroups[i].split(",");
				arrGroupPoint[i] = POINT[arrTemp.length - 1];
				iReturn += arrGroupPoint[i];
			}
		}
		return iReturn;
	}

	// *****
	// * Get a man-friendly presentation for the answer.
	// *****
	public String[] getArrayAnwser() {
		// Splits strAnwser into a display list where every id and every separator is its own
		// entry, so 3,5/2 becomes 3 , 5 / 2 and the rest stay null. The size CARD_COUNT - 1 = 39
		// holds 20 ids and 19 separators. The list is built only while arrAnwser is null, so a
		// later makePoints call still returns the first result.
		String[] ss;
		if (strAnwser == "") {
			ss = null;
		} else {
			if (arrAnwser == null) {
				int index = 0;
				arrAnwser = new String[CARD_COUNT - 1];
				for (int i = 0; i < strAnwser.length(); i++) {
					if (arrAnwser[index] == null) {
						arrAnwser[index] = "";
					}
					String strTemp = strAnwser.substring(i, i + 1);
					if (",/".indexOf(strTemp) >= 0) {
						// A separator takes the next entry, and index then steps past it so the
						// next id starts a fresh entry; multi-digit ids grow one character at a
						// time in the else branch.
						arrAnwser[++index] = strAnwser.substring(i, i + 1);
						index++;
					} else {
						arrAnwser[index] = arrAnwser[index]
								+ strAnwser.substring(i, i + 1);
					}
				}
			}
			ss = arrAnwser;
		}
		return ss;
	}

	public void playPointLevelMusic() {

		// Plays at most once per Game, after stopping the background music. NTB plays END1, GDJ or
		// GRE play END2, and any other level, including -1 before makePoints, plays END3.
		if (!isPointLevelMusicPlayed) {

			isPointLevelMusicPlayed = true;
			PersistentState.soundMusic.stop();

			if (iPointLevel == POINT_LEVEL_NTB) {

				PersistentState.soundEffect.play(StreamsFree
						.getIniIsSoundMute(), StreamsFree.getIniSound(),
						SoundEffect.END1, 0);

			} else if (iPointLevel == POINT_LEVEL_GDJ
					|| iPointLevel == POINT_LEVEL_GRE) {

				PersistentState.soundEffect.play(StreamsFree
						.getIniIsSoundMute(), StreamsFree.getIniSound(),
						SoundEffect.END2, 0);

			} else {

				PersistentState.soundEffect.play(StreamsFree
						.getIniIsSoundMute(), StreamsFree.getIniSound(),
						SoundEffect.END3, 0);

			}

		}

	}

	// Init seeds, return the default seed index.
	public static int initSeed(long[] arrSeedOptions, String[] arrCodeOptions) {

		// Seeds are whole minutes since the epoch, two on either side of now; at minute 1000 they
		// are 998 to 1002. Both arrays need at least five slots.
		long lMiniuts = System.currentTimeMillis() / 60000L;

		arrSeedOptions[0] = lMiniuts - 2L;
		arrSeedOptions[1] = lMiniuts - 1L;
		arrSeedOptions[2] = lMiniuts;
		arrSeedOptions[3] = 1L + lMiniuts;
		arrSeedOptions[4] = 2L + lMiniuts;

		// Each seed's first draw below 10000 is shown as a zero-padded four-digit code, so 42
		// prints as 0042.
		DecimalFormat decFmt = new DecimalFormat("0000");

		for (int i = 0; i < 5; i++) {
			MyRand rand = new MyRand(arrSeedOptions[i]);
			arrCodeOptions[i] = decFmt.format(rand.next(0, 10000));
		}

		// Index 2 holds the current minute.
		return 2;

	}

}

/*
 * Unit tests of the Game model, run without Android: a seeded deal of twenty distinct card ids,
 * scoring by makePoints over a slot order, card 0 joining runs, the level set by the total, and
 * the five codes from initSeed. The helpers score and runs overwrite a fresh game's
 * arrCardSequence, so each test scores its own layout instead of the seed's deal.
 */
package com.vallalia.streamsfree;

import static org.junit.Assert.*;

import com.vallalia.streamsfree.model.Game;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class GameRulesTest {
	/**
	 * Slot i holds deal position i, so makePoints scores the cards in the order they sit in
	 * arrCardSequence.
	 */
	private static final int[] IN_ORDER = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
	/** Card ids with the strictly rising values 1..20. */
	private static final int[] RISING = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 21, 23, 25, 27, 29};
	/** Card ids with the strictly falling values 30..11, which stay single cards. */
	private static final int[] FALLING = {39, 38, 37, 36, 35, 34, 33, 32, 31, 30, 29, 28, 26, 24, 22, 20, 18, 16, 14, 12};

	/** Scores a deal laid out in slot order: the falling filler first, then the given cards. */
	private static Game score(int... tail) {
		Game game = new Game(1L, 1);
		// With five tail cards head is 15, so FALLING[0..14] fill slots 0 to 14 and the tail takes
		// slots 15 to 19.
		int head = 20 - tail.length;
		System.arraycopy(FALLING, 0, game.arrCardSequence, 0, head);
		System.arraycopy(tail, 0, game.arrCardSequence, head, tail.length);
		game.makePoints(IN_ORDER);
		return game;
	}

	/** Scores a deal made of rising runs of the given sizes, each run below the one before it. */
	private static Game runs(int... sizes) {
		Game game = new Game(1L, 1);
		// For runs(8, 7, 3, 2) top falls to 12, 5, 2 and 0, so the runs take RISING[12..19],
		// [5..11], [2..4] and [0..1]; each run starts lower than the one before it ends, which
		// splits the groups. Every call here passes sizes that add up to 20.
		int top = 20, k = 0;
		for (int size : sizes) {
			top -= size;
			for (int i = 0; i < size; i++) {
				game.arrCardSequence[k++] = RISING[top + i];
			}
		}
		game.makePoints(IN_ORDER);
		return game;
	}

	@Test
	public void oneSeedGivesOneDealOfTwentyDistinctCards() {
		Game game = new Game(123456L, 2);
		Set<Integer> ids = new HashSet<Integer>();
		for (int id : game.arrCardSequence) {
			assertTrue(id >= 0 && id < 40);
			ids.add(id);
		}
		assertEquals(20, ids.size());
		// The same seed with type 1 gives the same deal, so the type plays no part in dealing.
		assertArrayEquals(game.arrCardSequence, new Game(123456L, 1).arrCardSequence);
		assertFalse(java.util.Arrays.equals(game.arrCardSequence, new Game(123457L, 2).arrCardSequence));
	}

	@Test
	public void runsOfNonDecreasingValueScoreByThePointTable() {
		Game all = runs(20);
		assertEquals(300, all.iTotalPoints);
		assertEquals(1, all.arrGroupPoint.length);
		// ids 30..11 fall, but each twin pair of equal value stays together
		Game falling = new Game(1L, 1);
		for (int i = 0; i < 20; i++) {
			falling.arrCardSequence[i] = 30 - i;
		}
		falling.makePoints(IN_ORDER);
		assertEquals(9, falling.iTotalPoints);
		// strAnwser lists card ids, with commas inside a group and slashes between groups.
		assertTrue(falling.strAnwser, falling.strAnwser.startsWith("30/29/28,27/26,25/24,23/"));
		// the slot order, not the deal order, is scored
		Game game = runs(20);
		int[] reversed = new int[20];
		for (int i = 0; i < 20; i++) {
			reversed[i] = 19 - i;
		}
		// reversed puts deal position 19 - i in slot i, so the one rising run is read backwards
		// and the total drops to 0.
		game.makePoints(reversed);
		assertEquals(0, game.iTotalPoints);
		// each card more in a run scores more
		int shorter = 0;
		for (int n = 2; n <= 20; n++) {
			// One run of n cards followed by 20 - n single cards; the total must rise with every n
			// from 2 to 20.
			int[] sizes = new int[21 - n];
			java.util.Arrays.fill(sizes, 1);
			sizes[0] = n;
			int total = runs(sizes).iTotalPoints;
			assertTrue("run of " + n, total > shorter);
			shorter = total;
		}
	}

	@Test
	public void theStarTakesTheBestOfItsGroupings() {
		// Card 0 joins the run on its left here and the run on its right below; a group of four
		// plus a single scores 5.
		Game left = score(5, 6, 7, 0, 2);
		assertTrue(left.strAnwser, left.strAnwser.endsWith("/5,6,7,0/2"));
		assertEquals(5, left.iTotalPoints);
		Game right = score(9, 0, 1, 2, 3);
		assertTrue(right.strAnwser, right.strAnwser.endsWith("/9/0,1,2,3"));
		assertEquals(5, right.iTotalPoints);
		// Between two runs card 0 bridges them into one group of five worth 7, while each of the
		// fifteen filler cards scores 0 in arrGroupPoint.
		Game bridge = score(1, 2, 0, 3, 4);
		assertTrue(bridge.strAnwser, bridge.strAnwser.endsWith("/1,2,0,3,4"));
		assertEquals(7, bridge.iTotalPoints);
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7}, bridge.arrGroupPoint);
		// A group may also start with card 0.
		Game first = score(0, 1, 2);
		assertTrue(first.strAnwser, first.strAnwser.endsWith("/0,1,2"));
	}

	@Test
	public void theTotalSetsTheLevel() {
		int[][] sizes = {{8, 7, 3, 2}, {9, 5, 3, 1, 1, 1}, {13, 7}, {18, 1, 1}, {19, 1}, {20}};
		int[] totals = {29, 30, 50, 100, 150, 300};
		int[] levels = {Game.POINT_LEVEL_NTB, Game.POINT_LEVEL_GDJ, Game.POINT_LEVEL_GRE, Game.POINT_LEVEL_BRA,
				Game.POINT_LEVEL_BRA, Game.POINT_LEVEL_JES};
		for (int i = 0; i < sizes.length; i++) {
			Game game = runs(sizes[i]);
			assertEquals(totals[i], game.iTotalPoints);
			assertEquals("total " + totals[i], levels[i], game.iPointLevel);
		}
	}

	@Test
	public void initSeedGivesFiveFourDigitCodesAroundThisMinute() {
		long[] seeds = new long[5];
		String[] codes = new String[5];
		long before = System.currentTimeMillis() / 60000L;
		// initSeed returns 2, the middle of five consecutive minute numbers; the minute is read
		// before and after because the call may cross a minute boundary.
		assertEquals(2, Game.initSeed(seeds, codes));
		long after = System.currentTimeMillis() / 60000L;
		assertTrue(seeds[2] == before || seeds[2] == after);
		for (int i = 0; i < 5; i++) {
			assertEquals(seeds[2] - 2 + i, seeds[i]);
			assertTrue(codes[i], codes[i].matches("\\d{4}"));
			assertEquals(TopMenuTest.codeOf(seeds[i]), codes[i]);
		}
	}
}

package com.vallalia.streamsfree.utile;

/*
 * Linear congruential generator: the same seed always yields the same sequence.
 */
public class MyRand {

	/**
	 * Magic numbers for a linear congruential generator.
	 */
	private static final long INCREMENT = 1;
	private static final long MULTIPLIER = 0x015A4E35;

	private long seed;

	public MyRand(long s) {
		seed = s;
	}

	public int next(int low, int high) {
		seed = seed * MULTIPLIER + INCREMENT;
		// Keeps bits 16 to 30 of the seed (0 to 32767) and maps them into low up to high,
		// excluding high. high must be greater than low.
		return (int) ((seed >> 16) & 0x7FFF) % (high - low) + low;
	}

}

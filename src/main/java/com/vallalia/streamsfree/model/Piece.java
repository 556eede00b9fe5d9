/*
 * Keeps a piece's x, y position and a moved flag that moveTo sets and nothing here clears.
 */
package com.vallalia.streamsfree.model;

public class Piece {
	
	public int x;
	public int y;
	
	public boolean isMoved;
	
	public void moveTo(int nx, int ny) {
		x = nx;
		y = ny;
		
		isMoved = true;
	}
}

/*
 * A card on the board that owns three bitmaps for its id and shows one of them chosen by its
 * state. setState stores the state and calls setCardImage to switch the image. While the card is
 * dragged, OnTouchMove moves its frame to the touch point at its current size. release drops all
 * three bitmaps.
 */
package com.vallalia.streamsfree.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vallalia.streamsfree.view.BaseActivity;

public class CardSprite extends Sprite {
	public int iCardId;
	public int state;
	public int iMassIndex;
	public int iAngle;
	public int iAngleX;
	public int iAngleY;

	public Bitmap imgBig = null;
	public Bitmap imgInMass = null;
	public Bitmap imgFixed = null;

	public static final int STATE_BACK = 0;
	public static final int STATE_BIG = 1;
	public static final int STATE_BLANK = 2;
	public static final int STATE_SMALL = 3;
	public static final int STATE_FIXED = 4;
	public static final int STATE_DRAGED = 5;
	public static final int STATE_FLYING = 6;
	public static final int STATE_BIG_SHOWING = 7;

	public CardSprite(Context mContext, int iCardId, int x, int y,
			int _framewidth, int _frameheight) {
		super(mContext, x, y, _framewidth, _frameheight);
		this.iCardId = iCardId;
		iMassIndex = -1;
		imgBig = BitmapFactory.decodeResource(mContext.getResources(),
				Game.BIG_CARD_IMAGE[iCardId]);
		imgInMass = BitmapFactory.decodeResource(mContext.getResources(),
				Game.MASS_CARD_IMAGE[iCardId]);
		// The mass and fixed bitmaps are rescaled with SCALE_MORE; the big bitmap keeps its
		// decoded size.
		imgInMass = BaseActivity.scaleBmp(imgInMass, BaseActivity.SCALE_MORE);
		imgFixed = BitmapFactory.decodeResource(mContext.getResources(),
				Game.FIXED_CARD_IMAGE[iCardId]);
		imgFixed = BaseActivity.scaleBmp(imgFixed, BaseActivity.SCALE_MORE);
		// STATE_BACK has no case in setCardImage, so no image is set here.
		setState(STATE_BACK);
	}

	public void OnTouchDown(int x, int y) {
	}

	public void setState(int st) {
		state = st;
		setCardImage();
	}
	
	
	
	
	@Override
	public void OnTouchMove(int x, int y) {
		// Passes the touch point with the frame's current width and height to setFrame_2.
		setFrame_2(x, y, frame.width(), frame.height());

	}

	@Override
	public void OnTouchUp(int x, int y) {
	}

	/**
	 * FIXED shows imgInMass, while SMALL, DRAGED and FLYING show imgFixed; BLANK clears the image,
	 * and BACK or any unknown state leaves it unchanged.
	 */
	public void setCardImage() {
		switch (state) {
		case STATE_BIG:
		case STATE_BIG_SHOWING:
			setImage(imgBig);
			break;
		case STATE_BLANK:
			setImage(null);
			break;
		case STATE_DRAGED:
		case STATE_FLYING:
			setImage(imgFixed);
			break;
		case STATE_FIXED:
			setImage(imgInMass);
			break;
		case STATE_SMALL:
			setImage(imgFixed);
			break;
		}
	}

	@Override
	public void release() {
		imgBig = null;
		imgInMass = null;
		imgFixed = null;
	}

}

/*
 * Two-state button image: it decodes an on and an off bitmap from resource ids, starts on the off
 * one, and showOn or showOff swap which bitmap is current; touch events are ignored.
 */
package com.vallalia.streamsfree.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ButtonSprite extends Sprite {
	public Bitmap imgOn=null;
	public Bitmap imgOff=null;
	
	public ButtonSprite(Context mContext, int x, int y,int _framewidth,int _frameheight
			 , int imageOn, int imageOff){
		super(mContext, x, y,_framewidth,_frameheight);
		imgOn = BitmapFactory.decodeResource(mContext.getResources(),
				imageOn);
		imgOff = BitmapFactory.decodeResource(mContext.getResources(),
				imageOff);
		image = imgOff;
		// The frame takes its width and height from the off bitmap; the passed frame size reaches
		// only the super call.
		setFrame_2(x,y,image.getWidth(),image.getHeight());
	}

	public void showOn(){
		image = imgOn;
	}
	
	public void showOff(){
		image = imgOff;
	}
	
	@Override
	public void OnTouchDown(int x, int y) {
	}

	@Override
	public void OnTouchMove(int x, int y) {
	}

	@Override
	public void OnTouchUp(int x, int y) {
	}

}

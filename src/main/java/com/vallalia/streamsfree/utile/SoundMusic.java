package com.vallalia.streamsfree.utile;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

// 사운드를 플레이하는 용도
public class SoundMusic {

	public static final float TOTAL_VOLUME = 4;

	private int streamVolume;
	private MediaPlayer player;

	private final static boolean IS_TEST = false;

	public SoundMusic(Context _context,int resourceMID) {
		// create can return null. play then does nothing, while setVolume, stop and pause need a
		// player.
		player = MediaPlayer.create(_context, resourceMID);
		AudioManager mgr = (AudioManager) _context
				.getSystemService(Context.AUDIO_SERVICE);
		streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void play(boolean isMute, int volume, boolean loop) {
		try {
			if (player != null) {
				player.setLooping(loop);
				setVolume(isMute, volume);
				player.start();
			}

		} catch (Exception e) {
			// 재생 실패는 무시한다.
		}
	}
	public void setMusic(Context _context,int resourceMID) {
		// The old player is released before it is replaced, so it neither plays on nor leaks.
		if (player != null) {
			player.release();
		}
		player = MediaPlayer.create(_context, resourceMID);
	}
	
	
	/**
	 * The value is divided by TOTAL_VOLUME, so 4 is full volume and 2 is half. Mute forces 0.
	 */
	public void setVolume(boolean isMute, float value) {
		if (isMute == true) {
			value = 0;
		}
		player.setVolume(value / TOTAL_VOLUME, value / TOTAL_VOLUME);
	}

	// 미디어 플레이어를 끝낸다.
	public void stop() {
		player.stop();
	}

	public void pause() {
		player.pause();
	}

}

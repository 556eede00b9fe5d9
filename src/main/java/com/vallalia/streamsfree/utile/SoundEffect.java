/*
 * Plays short sounds through one SoundPool, keyed by ids the caller chooses. loadSound maps an id
 * to a loaded sample, play starts that sample and remembers its stream, and pause and setAllVolume
 * act on those remembered streams. Volumes use a 0 to TOTAL_VOLUME scale and are divided by 4
 * before they reach the pool, while a mute flag forces 0. releasePool discards everything and
 * starts a fresh pool, so sounds must be loaded again afterward.
 */
package com.vallalia.streamsfree.utile;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.vallalia.streamsfree.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// 사운드를 플레이하는 용도
public class SoundEffect {

	public static final float TOTAL_VOLUME = 4;

	public final static int CARD_TAP = 20;
	public final static int BUTTON_TAP = 24;

	public final static int END1 = 21;
	public final static int END2 = 22;
	public final static int END3 = 23;
	
	public static final int[] ANA_MASS_SOUND_ID = {
		R.raw.am1, R.raw.am2, R.raw.am3, R.raw.am4, R.raw.am5,
		R.raw.am6, R.raw.am7, R.raw.am8, R.raw.am9, R.raw.am10,
		R.raw.am11, R.raw.am12, R.raw.am13, R.raw.am14, R.raw.am15,
		R.raw.am16, R.raw.am17, R.raw.am18, R.raw.am19, R.raw.am20	
	};
	
	// 모리 테마시 사용
	// CARD_TAP 20 까지 있음.
	public static final int[] MORI_MASS_SOUND_ID = {
		R.raw.mm1, R.raw.mm2, R.raw.mm3, R.raw.mm4, R.raw.mm5,
		R.raw.mm6, R.raw.mm7, R.raw.mm8, R.raw.mm9, R.raw.mm10,
		R.raw.mm11, R.raw.mm12, R.raw.mm13, R.raw.mm14, R.raw.mm15,
		R.raw.mm16, R.raw.mm17, R.raw.mm18, R.raw.mm19, R.raw.mm20
	};

	private int streamVolume;
	private SoundPool soundpool;
	private HashMap<Integer, Integer> soundpoolMap = new HashMap<Integer, Integer>();
	// The stream of each id's last play, which pause and setAllVolume act on.
	private HashMap<Integer, Integer> streamMap = new HashMap<Integer, Integer>();

	private Context context;
	private final static boolean IS_TEST = false;

	public SoundEffect(Context _context) {
		context = _context;
		if (soundpool == null) {
			// Number of simultaneous streams
			soundpool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
		}

		AudioManager mgr = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	// resourceID, load+id로 기억해놓기

	public void loadSound(int raw, int id) {
		// Reloading an id first unloads its old sample, so the pool does not keep both. The id is
		// also passed to load as its priority argument.
		Integer iSoundIdForDelete = soundpoolMap.get(id);
		if (iSoundIdForDelete != null) {
			soundpool.unload(iSoundIdForDelete);
		}
		soundpoolMap.put(id, soundpool.load(context, raw, id));
	}

	public void play(boolean isMute, float volume, int sound, int loop) {
		if (isMute == true) {
			volume = 0;
		}
		try {
			// An id never loaded yields null, and unboxing it throws. The catch swallows this, so
			// nothing plays and streamMap is left unchanged. A volume of 2 becomes 0.5 on both
			// channels, and loop follows SoundPool: 0 plays once and -1 repeats forever.
			streamMap.put(sound, soundpool.play(soundpoolMap.get(sound), volume / TOTAL_VOLUME,
					volume / TOTAL_VOLUME, 1, loop, 1f));
		} catch (Exception e) {
			// 재생 실패는 무시한다.
		}
	}

	/**
	 * Only the latest stream started for this id is paused.
	 */
	public void pause(int sound) {
		Integer iStreamId = streamMap.get(sound);
		if (iStreamId != null) {
			soundpool.pause(iStreamId);
		}
	}

	public void setAllVolume(boolean isMute, int value) {
		Iterator<Map.Entry<Integer, Integer>> iter = streamMap.entrySet()
				.iterator();
		if (isMute == true) {
			value = 0;
		}
		while (iter.hasNext()) {
			Map.Entry<Integer, Integer> entry = iter.next();
			int mid = entry.getValue();
			// Each id's most recent stream gets the same level, so a value of 4 sets 1.0 and mute
			// sets 0.
			soundpool.setVolume(mid, value / TOTAL_VOLUME, value / TOTAL_VOLUME);
		}
	}

	public void releasePool() {
		soundpool.release();
		// A new pool keeps the object usable after release. Both maps are cleared because their
		// sample and stream ids belonged to the old pool.
		soundpool = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);
		soundpoolMap.clear();
		streamMap.clear();
	}

}

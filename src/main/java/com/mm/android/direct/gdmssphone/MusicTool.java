package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short sounds of the app, such as the shutter sound of a snapshot. Each slot holds one raw
 * sound, loaded once into a SoundPool; Play(slot) plays it.
 */
public class MusicTool {
	private Context mContext;
	private SoundPool mSoundPool;
	private SparseIntArray mSounds = new SparseIntArray();

	@SuppressWarnings("deprecation")
	public MusicTool(Context context) {
		mContext = context.getApplicationContext();
		mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * Loads the raw sound resId into the slot; a sound already in the slot is replaced.
	 */
	public void SetRes(int slot, int resId) {
		int old = mSounds.get(slot, 0);
		if (old != 0) {
			mSoundPool.unload(old);
		}
		mSounds.put(slot, mSoundPool.load(mContext, resId, 1));
	}

	/**
	 * Plays the sound of the slot once; an empty slot plays nothing.
	 */
	public void Play(int slot) {
		int soundId = mSounds.get(slot, 0);
		if (soundId != 0) {
			mSoundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}
}

/*
 * Wraps a SoundPool of up to four streams: initSounds must run first, since loadSfx and play use
 * the pool and audio manager it creates, and loadSfx maps the caller's ids to the pool's sound
 * ids.
 */
package com.torberio.wallpaper.data;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * 音效播放：loadSfx按id载入raw资源，play按id播放
 */
public class SoundPlay {
	private SoundPool soundPool;
	private SparseIntArray soundMap = new SparseIntArray();
	private AudioManager audioManager;

	@SuppressWarnings("deprecation")
	public void initSounds(Context context) {
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void loadSfx(Context context, int raw, int id) {
		soundMap.put(id, soundPool.load(context, raw, 1));
	}

	/**
	 * @param loop 0为不循环，-1为一直循环
	 */
	public void play(int id, int loop) {
		// Follows the current music volume, e.g. level 5 of 15 gives about 0.33 on both channels.
		float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(soundMap.get(id), volume, volume, 1, loop, 1f);
	}
}

/*
 * Loads every given raw resource into one SoundPool sized to their count. playSound plays one by
 * its array position at full volume, once, at normal rate; destroySounds frees the pool.
 */
package com.lornera.elementlib.control.manager;

import android.content.Context;
import android.media.SoundPool;

/**
 * 用SoundPool播放raw中的短音效，下标与构造时传入的资源顺序一致
 */
public class SoundManager {

	private SoundPool soundPool;
	private int[] soundIds;

	public SoundManager(Context context, int[] rawIds) {
		soundPool = new SoundPool.Builder().setMaxStreams(rawIds.length).build();
		soundIds = new int[rawIds.length];
		for (int i = 0; i < rawIds.length; i++) {
			soundIds[i] = soundPool.load(context, rawIds[i], 1);
		}
	}

	public void playSound(int index) {
		soundPool.play(soundIds[index], 1f, 1f, 0, 0, 1f);
	}

	public void destroySounds() {
		soundPool.release();
	}
}

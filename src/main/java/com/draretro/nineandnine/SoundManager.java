/*
 * Plays game sounds in two ways, with all state held in static fields. playSound creates a new
 * MediaPlayer per call and tracks it in players until it completes or releasePlayers runs.
 * playSoundVolume plays samples from a SoundPool by number 1 to 13, scaled to the music stream
 * volume. init must run before loadSounds and both play methods. release tears everything down,
 * and a new init is then needed before pooled sounds play again.
 */
package com.draretro.nineandnine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class SoundManager {

	private static SoundManager instance;
	private static SoundPool soundPool;
	/**
	 * Maps the game's sound numbers 1 to 13 to the sample ids returned by SoundPool.load.
	 */
	private static HashMap soundIds;

	private static Context context;
	private static AudioManager audioManager;

	/**
	 * Players started by playSound that have not completed yet; shared with
	 * SoundCompletionListener and emptied by releasePlayers.
	 */
	static HashSet players = new HashSet();

	private SoundManager() {

	}

	/**
	 * Lazily creates the single instance; the play methods are static and do not use it.
	 */
	public static synchronized SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	/**
	 * Every call creates a new player, so overlapping calls play at once. If create returns null,
	 * the exception on the next line is caught and nothing plays.
	 */
	public static void playSound(int resourceId) {
		if (NineAndNine.audioOn) {
			try {
				MediaPlayer sound = MediaPlayer.create(context, resourceId);
				sound.setOnCompletionListener(new SoundCompletionListener());
				players.add(sound);
				sound.start();
			} catch (Exception e) {

			}
		}
	}

	public static void playSoundVolume(int sound, float rate) {
		if (NineAndNine.audioOn && soundPool != null) {
			float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Volume is the music stream's current level over its maximum, so level 6 of 15 gives
			// 0.4 on both channels.
			float streamVolume = streamVolumeCurrent / streamVolumeMax;
			// Numbers that were never loaded, or calls made before loadSounds, play nothing.
			if (soundIds.get(sound) != null) {
				try {
					// Priority 1, loop 0 (play once), with rate setting the playback speed.
					soundPool.play(((Integer) soundIds.get(sound)).intValue(), streamVolume, streamVolume, 1, 0, rate);
				} catch (Exception e) {

				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	public static void init(Context applicationContext) {
		context = applicationContext;
		// At most 4 pool streams play at the same time.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

		soundIds = new HashMap();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Requires init. SoundPool loads samples asynchronously, so a sample played right after this
	 * may not be ready yet.
	 */
	public static void loadSounds() {
		soundIds.put(1, soundPool.load(context, R.raw.timehigh, 1));
		soundIds.put(2, soundPool.load(context, R.raw.clearlong, 1));
		soundIds.put(3, soundPool.load(context, R.raw.points, 1));
		soundIds.put(4, soundPool.load(context, R.raw.tichigh, 1));
		soundIds.put(5, soundPool.load(context, R.raw.bomb, 1));
		soundIds.put(6, soundPool.load(context, R.raw.death, 1));
		soundIds.put(7, soundPool.load(context, R.raw.start, 1));
		soundIds.put(8, soundPool.load(context, R.raw.poweruphigh, 1));
		soundIds.put(9, soundPool.load(context, R.raw.bonusf, 1));
		soundIds.put(10, soundPool.load(context, R.raw.powerup4, 1));
		soundIds.put(11, soundPool.load(context, R.raw.pup1, 1));
		soundIds.put(12, soundPool.load(context, R.raw.pup2, 1));
		soundIds.put(13, soundPool.load(context, R.raw.ticlow, 1));
	}

	static void releasePlayers() {
		Iterator itr = players.iterator();
		MediaPlayer sound;

		while (itr.hasNext()) {
			sound = (MediaPlayer) itr.next();
			if (sound != null) {
				sound.stop();
				sound.release();
			}
		}

		// Clears the set after the loop, so stopped players are not left referenced.
		players.clear();
	}

	/**
	 * Requires init to have run, since soundIds and audioManager are used without null checks.
	 * Afterwards soundPool is null, so playSoundVolume does nothing until init and loadSounds run
	 * again.
	 */
	public static void release() {
		releasePlayers();
		if (soundPool != null) {
			soundPool.release();
		}
		soundPool = null;
		soundIds.clear();
		audioManager.unloadSoundEffects();
		instance = null;
	}
}

/*
 * Completion callback that removes the finished player from SoundManager.players, then stops and
 * releases it, so releasePlayers will not touch it again.
 */
package com.draretro.nineandnine;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

class SoundCompletionListener implements OnCompletionListener {
	@Override
	public void onCompletion(MediaPlayer player) {
		SoundManager.players.remove(player);
		player.stop();
		player.release();
	}
}

/*
 * Wraps one MediaPlayer at a time. play creates a new one, prepares it asynchronously and starts
 * it when it is ready, while the player field marks which one is current.
 */
package xtom.frame.media;

import java.io.IOException;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one voice message at a time, from a local file path or a remote URL. Starting another
 * stops the one playing; release frees the player when the screen closes.
 */
public class XtomVoicePlayer {
	private MediaPlayer player;
	private String playingPath;

	/** One player per screen; the context is not kept. */
	public XtomVoicePlayer(Context context) {
	}

	/** Starts playing path (a file path or an http URL) once it is prepared. */
	public void play(String path) {
		// Stopping first keeps only one player alive; the earlier one is released.
		stop();
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		playingPath = path;
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer p) {
				p.start();
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				// Callbacks from a player that has since been replaced are ignored, so they cannot
				// stop the new one.
				if (player == p)
					stop();
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer p, int what, int extra) {
				if (player == p)
					stop();
				// Returning true marks the error as handled, so the completion listener is not
				// called after it.
				return true;
			}
		});
		try {
			mp.setDataSource(path);
			mp.prepareAsync();
		} catch (IOException e) {
			Log.w("XtomVoicePlayer", "cannot play " + path + ": " + e);
			stop();
		}
	}

	/** The path being played, or null. */
	public String getPlayingPath() {
		return playingPath;
	}

	public boolean isPlaying() {
		return player != null;
	}

	public void stop() {
		if (player != null) {
			MediaPlayer mp = player;
			// Cleared before stop and release, so isPlaying and getPlayingPath already read as
			// idle while the old player shuts down.
			player = null;
			playingPath = null;
			try {
				mp.stop();
			} catch (IllegalStateException e) {
				// not started yet
			}
			mp.release();
		}
	}

	public void release() {
		stop();
	}
}

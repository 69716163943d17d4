package com.PelvoDor.international.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * This class controls the sound effects and (only) music of one game.
 *
 */
public class AudioMain {

	private static Context context;
	private static MediaPlayer musicPlayer;					// used only for music
	private static int lastPlayedMusic = -1;

	private static final AudioInfo []audioInfo;

	static {
		// Same array as AudioDefines.audioInfo, so an id is an index into it and must lie in
		// 0..ALL_SOUNDS_COUNT-1.
		audioInfo = AudioDefines.audioInfo;
	}

	// return true if the sound id passed is music 
	public static boolean isMusic(int id) {
		// Always false, so every id takes the AudioTrackCtrl path and the MediaPlayer branches
		// below are never reached.
		return false;
	}

	public static void setContext(Context c)
	{
		context = c;
	}


	public static void loadSounds()
	{
		AudioTrackCtrl.loadSounds(context);
	}

	/**
	 *  Play specified id sound, can be used for effects or for music too.
	 * 
	 * @param id the effect or music to be played
	 * @param loop true if it the sound is on loop
	 */
	public static void playMusic(int id, boolean loop)
	{
		// Disabled sounds are never loaded, so every entry point returns early for them instead of
		// touching a null track.
		if(audioInfo[id].isEnabled() == false)
			return;

		Log.i("AUDIO", "PLAY ID: " + id + " LOOP: " + loop);

		// Effects stay on the AudioTrackCtrl path even while playing, so stop and pause reach them.
		if(isMusic(id))
		{
			try
			{
				// only if is another track(or first call)
				if ((musicPlayer == null) || (lastPlayedMusic != id) || (!musicPlayer.isPlaying()))
				{
					// The previous player is released before a new one is created; otherwise two
					// MediaPlayers would run at once.
					if (lastPlayedMusic >= 0)
						stopMusic(lastPlayedMusic);

					try{
						musicPlayer = new MediaPlayer();
						AssetFileDescriptor afd = context.getAssets().openFd(audioInfo[id].getName());
						musicPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						afd.close();
						musicPlayer.prepare();
						musicPlayer.setLooping(loop);
						musicPlayer.start();
					}
					catch(Exception e)
					{
						musicPlayer = null;
						e.printStackTrace();
					}

					// Set even when the inner try failed, so lastPlayedMusic can name a track
					// while musicPlayer is null.
					lastPlayedMusic = id;

				}
			}
			catch (Exception e)
			{
				lastPlayedMusic = -1;
				e.printStackTrace();
			}
		} // if is music or is playing music
		else
		{
			AudioTrackCtrl.play(id,loop);
		}
	}// playMusic()

	/**
	 * 
	 * @param id the music to be check if's playing
	 * @return true if music is playing
	 */
	public static boolean isPlayingMusic(int id)
	{
		if(isMusic(id))
		{
			return (musicPlayer != null)? musicPlayer.isPlaying():false;
		}
		else
		return AudioTrackCtrl.isPlaying(id);
	}

	/**
	 * Pause the sound specified by id
	 * 
	 * @param id the sound/music to be paused
	 */
	public static void pauseMusic(int id)
	{
		if(audioInfo[id].isEnabled() == false)
			return;

		if(!isMusic(id))
		{
			AudioTrackCtrl.pause(id);
		}
		else if(musicPlayer != null)
		{
			try
			{
				if(musicPlayer.isPlaying())
					musicPlayer.pause();
			}
			catch (Exception e)
			{
				lastPlayedMusic = -1;
				e.printStackTrace();
			}
		}
	}


	/**
	 * Resume the sound specified by id, must be a paused one
	 * @param id the sound/music to be reasumed
	 */
	public static void resumeMusic(int id)
	{
		if(audioInfo[id].isEnabled() == false)
			return;
		if(!isMusic(id))
		{
			AudioTrackCtrl.resume(id);
		}
		else if(musicPlayer != null)
		{
			try
			{
				musicPlayer.start();
			}
			catch (Exception e)
			{
				lastPlayedMusic = -1;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops the sound specified by id
	 * 
	 * @param id the sound/music to be stopped
	 */
	public static void stopMusic(int id)
	{
		if(audioInfo[id].isEnabled() == false)
			return;

		Log.i("AUDIO", "STOP ID: " + id);
		if(!isMusic(id))
		{
			AudioTrackCtrl.stop(id);
		}
		else if(musicPlayer != null)
		{
			try
			{
				musicPlayer.release();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				musicPlayer = null;
				lastPlayedMusic = -1;
			}
		}
	}

	public static void musicSeekTo(int msec)
	{
		// Throws NullPointerException if no music player exists.
		musicPlayer.seekTo(msec);
	}


	/**
	 * Pause/resume every sound
	 */
	public static void pauseAll()
	{
		Log.i("AUDIO", "PAUSE ALL");
		// Each disabled id returns early inside pauseMusic, so looping over every id is harmless.
		for(int k = 0; k<AudioDefines.ALL_SOUNDS_COUNT; k++)
		{
			pauseMusic(k);
		}
	}

	public static void resumeAll()
	{
		Log.i("AUDIO", "RESUME ALL");
		for(int k = 0; k<AudioDefines.ALL_SOUNDS_COUNT; k++)
		{
			resumeMusic(k);
		}
	}

	private AudioMain(){}
}

package com.PelvoDor.international.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class AudioTrackCtrl implements Runnable {

	/**
	 * Idle time after the last track ends before the audio thread blocks on waitObj.
	 */
	private	static	final	int	MS_TO_WAIT_BEFORE_STANDBY = 1000;
	
	public static int maxSounds = 0;

	// Data
	private static AudioTrack[] audioTrack = new AudioTrack[AudioDefines.ALL_SOUNDS_COUNT];
	private static final AudioInfo []audioInfo = AudioDefines.audioInfo;

	private static AudioTrackRes [] audioTrackResVect;
	private static volatile int activeTracksCount = 0;
	private static long lastPlayTime;
	private static final Object waitObj = new Object();
	
	static {
		audioTrackResVect = new AudioTrackRes[AudioDefines.ALL_SOUNDS_COUNT];
	}
	
	// singleton
	private static AudioTrackCtrl inst;
	
	/**
	 * Creating the singleton starts the audio thread as soon as the class is first used, even
	 * before sounds are loaded.
	 */
	static
	{
		// Make an instance to trigger the init
		inst = new AudioTrackCtrl();
	}
	
	public static void loadSounds(Context context)
	{
		Log.i("mainRenderer", "AudioTrackCtrl load sounds started");
		// load waves params and buffer data
		for(int k=0;k<AudioDefines.ALL_SOUNDS_COUNT;k++){
			if(audioInfo[k].isEnabled() == false)
				continue;
			
			audioTrackResVect[k] = new AudioTrackRes(audioInfo[k]);
			audioTrackResVect[k].loadData(context);
			
			// init audio track
			WaveFile w = audioTrackResVect[k].wf;
			audioTrack[k] = new AudioTrack(
				AudioManager.STREAM_MUSIC, 
				w.sampleRate, 
				w.channelType,
				w.encodingType, 
				w.bufferSize, 
				AudioTrack.MODE_STREAM);
			
			audioTrack[k].setStereoVolume(audioInfo[k].getLeftVolume(), audioInfo[k].getRightVolume());
		}
		
		// bytes per ms
		WaveFile w = audioTrackResVect[0].wf;
		audioInfo[0].setBytesPerMS(((w.bitsPerSample * w.sampleRate * w.channels) / 8) / 1000); 
		
		Log.i("mainRenderer", "AudioTrackCtrl load sounds finished");
	}
	
	public static boolean isPlaying(int id)
	{
		AudioTrackRes atr = audioTrackResVect[id];
		if(atr != null)
		{
			return (atr.isPlaying());
		}
		return false;
	}
	
	public static void seek(int msec){
		// seek works only on first track
		if(audioTrackResVect[0] != null)
		{
			// Only track 0 has a byte rate set, so seek works only on that track.
			audioTrackResVect[0].mediaIndex = audioInfo[0].getBytesPerMS() * msec;
		}
	}
	
	public static void play(int id, boolean loop)
	{
		
		AudioTrackRes atr = audioTrackResVect[id];
		if(atr == null)
			return;
		
		if (!atr.isPlaying())
		{
			atr.play(loop);
			synchronized(waitObj)
			{
				// Wakes the thread only when it may be sleeping. Setting -1 stops the standby loop
				// from reading the count as 0 before playSounds recounts.
				if (activeTracksCount == 0)
				{
					// notify thread
					// -1 because is incremented in while loop
					activeTracksCount = -1;
					waitObj.notifyAll();
				}
			}
		}
		
	}
	
	// the engine's volume for the track, applied to its AudioInfo volumes
	public static void setVolume(int id, float volume)
	{
		if (audioTrack[id] != null)
			audioTrack[id].setStereoVolume(volume * audioInfo[id].getLeftVolume(), volume * audioInfo[id].getRightVolume());
	}
	
	public static void stop(int id)
	{
		AudioTrackRes atr = audioTrackResVect[id];
		if ((atr != null) && (!atr.isStopped()))
		{
			atr.stop();
		}
	}

	public static void pause(int id)
	{
		AudioTrackRes atr = audioTrackResVect[id];
		if ((atr != null) && (atr.isPlaying()))
		{
			atr.pause();
		}
	}
	
	public static void resume(int id)
	{
		AudioTrackRes atr = audioTrackResVect[id];
		if ((atr != null) && (atr.isPaused()))
		{
			atr.resume();
			synchronized(waitObj)
			{
				if (activeTracksCount == 0)
				{
					// notify thread
					// -1 because is incremented in while loop
					activeTracksCount = -1;
					waitObj.notifyAll();
				}
			}
		}
	}
	
	public void run()
	{
		while(true)
		{
			try
			{
				playSounds();

				long crtTime = System.currentTimeMillis();
				
				// Blocks only once no track is active and the standby delay has passed; the check is
				// made under waitObj, so a play between the check and the wait can't be missed. A
				// wake-up recomputes nothing except activeTracksCount, so the loop then exits because
				// play set it to -1.
				synchronized(waitObj)
				{
					while (activeTracksCount == 0 && (crtTime - lastPlayTime) > MS_TO_WAIT_BEFORE_STANDBY)
					{
						Log.i("mainRenderer", "audio thread in standby");
						waitObj.wait();						
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private AudioTrackCtrl()
	{
		new Thread(this).start();
		Log.i("mainRenderer", "AudioTrackCtrl started");
	}

	/**
	 * Runs on the audio thread. State changes are only flagged by play, pause and stop; here they
	 * are applied to the AudioTrack, and one buffer per playing track is written.
	 */
	private static void playSounds()
	{
		try
		{
			// save for sync active tracks; this pass counts into count, so a play during it sees 0
			// and the -1 it sets is kept, not summed with the count
			int atc, count = 0;
			synchronized(waitObj)
			{
				atc = activeTracksCount;
				activeTracksCount = 0;
			}
			
			for(int k=0;k<audioTrackResVect.length;k++)
			{
				AudioTrackRes atr = audioTrackResVect[k];
				
				if (atr == null || audioTrack[k] == null)
					continue;
				
				if (!atr.audioSync)
				{ 
					switch(atr.audioState)
					{
					case AudioTrackRes.AUDIO_PLAYING:
						// stop then play restarts the AudioTrack from the beginning of the stream
						// for a fresh play request.
						audioTrack[k].stop();
						audioTrack[k].play();
						break;
						
					case AudioTrackRes.AUDIO_PAUSED:
						audioTrack[k].pause();
						break;
						
					case AudioTrackRes.AUDIO_STOPPED:
						audioTrack[k].stop();
						break;
					}
					
					atr.audioSync = true;
				}
				
				
				if (atr.isPlaying())
				{
					// write to audio track
					audioTrack[k].write(atr.wf.data, atr.mediaIndex,Math.min(atr.wf.bufferSize, atr.wf.data.length - atr.mediaIndex));
					atr.mediaIndex+=atr.wf.bufferSize;
					
					// End of buffer
					if(atr.mediaIndex >= atr.wf.data.length)
					{
						audioTrack[k].flush();
						if(atr.bLoop == true && atr.audioState == AudioTrackRes.AUDIO_PLAYING)
						{
							// correct buffer 
							int i = atr.mediaIndex - atr.wf.data.length;
							
							atr.audioState = AudioTrackRes.AUDIO_PLAYING;
							atr.audioSync = true;
							// restart the loop 50 ms into the data
							atr.mediaIndex = ((atr.wf.bitsPerSample * atr.wf.sampleRate * atr.wf.channels) / 8) / 1000 * 50;
							audioTrack[k].write(atr.wf.data, atr.mediaIndex,Math.min(atr.wf.bufferSize, atr.wf.data.length - atr.mediaIndex));
							atr.mediaIndex+=atr.wf.bufferSize;
						}
						// a track paused during its last buffer keeps its pause; resumed, it ends or
						// loops here then
						else if (!atr.isPaused())
						{
							Log.i("AUDIO", "End->loop == false->stop");
							atr.audioState = AudioTrackRes.AUDIO_STOPPED;
							atr.audioSync = true;
							// stop playback, needed only if the track isn't looped
							audioTrack[k].stop();
						}
					}
					else
					{
						// Only tracks still mid-buffer count; a track that just wrapped its loop
						// is not counted for this pass.
						count++;
					}
					
				} // end isPlaying();
			}
			synchronized(waitObj)
			{
				// a play during the pass left -1, which keeps the thread awake for the next pass
				if (activeTracksCount == 0)
					activeTracksCount = count;
			}
			
			// if a new track was played (if some track was added)
			if ((activeTracksCount == 0) && (atc != 0))
			{
				// start counting to put thread in sleep
				lastPlayTime = System.currentTimeMillis();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}

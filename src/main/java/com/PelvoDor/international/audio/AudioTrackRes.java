/*
 * Holds the playback state of one sound: its decoded WaveFile, a playing, paused or stopped state,
 * a loop flag and a byte position. The control methods only change these fields and clear
 * audioSync. The audio thread in AudioTrackCtrl later applies the new state to the sound's
 * AudioTrack, sets audioSync again and advances mediaIndex. loadData must run before play, because
 * the thread reads wf.
 */
package com.PelvoDor.international.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class AudioTrackRes {
	
	// audio states
	public static final int AUDIO_PLAYING = 0;
	public static final int AUDIO_PAUSED = 1;
	public static final int AUDIO_STOPPED = 2;
	
	/**
	 * Minimum milliseconds between two accepted plays. A play at 1000 followed by one at 1200
	 * gives 200 < 300, so the second call stops the sound instead of playing it.
	 */
	public final static int	TIME_BETWEEN_2_SOUNDS = 300;
	
	// time of the last accepted play call, used to drop repeated plays
	public long trackLastPlayTime;
	
	// data
	AudioInfo trackInfo;
	WaveFile wf;
	
	// audio thread operations
	int audioState;
	boolean audioSync;
	boolean bLoop;
	/**
	 * Byte offset in wf.data of the next buffer the audio thread writes.
	 */
	int mediaIndex;
	
	public AudioTrackRes(AudioInfo trackInfo) {
		super();
		this.trackInfo = trackInfo;
		audioState = AUDIO_STOPPED;
		// A new sound starts stopped and in sync, so the audio thread leaves its track alone until
		// a call changes its state.
		audioSync = true;
	}
	
	public int getAudioState() {
		return audioState;
	}
	
	public boolean isPlaying(){
		return audioState == AUDIO_PLAYING;
	}
	
	public boolean isPaused(){
		return audioState == AUDIO_PAUSED;
	}
	
	public boolean isStopped(){
		return audioState == AUDIO_STOPPED;
	}
	
	public int getMediaIndex() {
		return mediaIndex;
	}


	public void play(boolean loop)
	{
		// avoid playing too much times of the same sound
		if ((System.currentTimeMillis() - trackLastPlayTime) < TIME_BETWEEN_2_SOUNDS)
		{
			// discard this sound
			stop();
			return;
		}
		
		audioState = AUDIO_PLAYING;
		audioSync = false;
		
		bLoop = loop;
		// Every accepted play restarts from the first byte of data.
		mediaIndex = 0;
		
		trackLastPlayTime = System.currentTimeMillis();
	}
	
	public void stop()
	{
		audioState = AUDIO_STOPPED;
		audioSync = false;
		// Stop leaves the position past the end of any data; only play sets it back to 0.
		mediaIndex = Integer.MAX_VALUE;
	}
	
	public void pause()
	{
		audioState = AUDIO_PAUSED;
		audioSync = false;
	}
	
	public void resume()
	{ 
		audioState = AUDIO_PLAYING;
		audioSync = false;
	}
	
	public void loadData(Context context){

		// An IOException is only printed; wf stays null if opening the asset fails.
		try{
			
			AssetFileDescriptor afd = context.getAssets().openFd(trackInfo.getName());
			BufferedInputStream bis = new BufferedInputStream(afd.createInputStream(),8192);
			DataInputStream dis = new DataInputStream(bis);
			wf = new WaveFile();
			Log.i("mainRenderer",trackInfo.getName() + " size " + (wf.soundDataSize + 44) +" bitsPerSample " + wf.bitsPerSample + " bitRate " + wf.bitRate);
			wf.readData(dis);
			dis.close();
			afd.close();

			
			
			Log.i("mainRenderer",trackInfo.getName() + " size " + (wf.soundDataSize + 44) +" bitsPerSample " + wf.bitsPerSample + " bitRate " + wf.bitRate);
			Log.i("mainRenderer","duration(ms) "+wf.duration + " channels "+wf.channels+ " format " + wf.format + " sampleRate " + wf.sampleRate);
			
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
}

package com.PelvoDor.international.PacMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.PelvoDor.international.audio.AudioTrackCtrl;
import com.PelvoDor.international.audio.AudioTrackRes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The engine plays the WAV assets it loaded through NT_loadSounds at its init. */
@RunWith(RobolectricTestRunner.class)
public class GameSoundTest
{
	@After
	public void leave()
	{
		if (PacManMain.glView != null)
		{
			for (int id = 0; id < 16; id++)
				GameHost.renderer().NT_stopSound(id);
			GameHost.renderer().NT_quitGameJava(1);
		}
	}

	@Test
	public void effectsPlayLoopPauseAndResumeAndARepeatWithin300msIsDropped() throws Exception
	{
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		GameHost.launch(PacMan.class);
		GameHost.createSurface(480, 800);
		PMRenderer engine = GameHost.renderer();
		engine.NT_playSound(3, true, 1);	// a siren, looped
		engine.NT_playSound(1, false, 1);
		assertTrue(engine.NT_isSoundPlaying(3));
		for (int i = 0; i < 500 && engine.NT_isSoundPlaying(1); i++)
			Thread.sleep(10);
		assertFalse(engine.NT_isSoundPlaying(1));	// played to its end
		assertTrue(engine.NT_isSoundPlaying(3));	// restarted
		engine.NT_playSound(3, true, 1);	// played again while playing: it stays an effect
		assertTrue(players.isEmpty());

		engine.NT_pauseSound();
		assertFalse(engine.NT_isSoundPlaying(3));
		engine.NT_resumeSound();	// at once: it goes on
		assertTrue(engine.NT_isSoundPlaying(3));
		// a pause that comes while the loop writes the end of its data holds, and the resume goes on
		AudioTrackRes siren = ((AudioTrackRes[])ReflectionHelpers.getStaticField(AudioTrackCtrl.class, "audioTrackResVect"))[3];
		int end = ((byte[])ReflectionHelpers.getField(ReflectionHelpers.getField(siren, "wf"), "data")).length;
		CountDownLatch paused = new CountDownLatch(1);
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			if (paused.getCount() > 0 && siren.getMediaIndex() + data.length >= end)
			{
				engine.NT_pauseSound();
				paused.countDown();
			}
		});
		assertTrue(paused.await(5, TimeUnit.SECONDS));
		Thread.sleep(100);	// the audio thread ends that buffer
		assertFalse(engine.NT_isSoundPlaying(3));
		engine.NT_resumeSound();
		assertTrue(engine.NT_isSoundPlaying(3));
		engine.NT_stopSound(3);
		assertFalse(engine.NT_isSoundPlaying(3));

		Thread.sleep(300);
		engine.NT_playSound(3, true, 1);
		assertTrue(engine.NT_isSoundPlaying(3));
		long first = siren.trackLastPlayTime;
		engine.NT_stopSound(3);
		engine.NT_playSound(3, true, 1);	// dropped if it comes within 300 ms of the first; a slow machine may take longer, and it plays
		assertEquals(siren.trackLastPlayTime - first >= 300, engine.NT_isSoundPlaying(3));
	}
}

package com.PelvoDor.international.PacMan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the engine plays the WAV assets it loaded through NT_loadSounds at its init. */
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

		engine.NT_stopSound(3);
		assertFalse(engine.NT_isSoundPlaying(3));
		engine.NT_playSound(3, true, 1);
		assertFalse(engine.NT_isSoundPlaying(3));	// dropped
		Thread.sleep(300);
		engine.NT_playSound(3, true, 1);
		assertTrue(engine.NT_isSoundPlaying(3));

		engine.NT_pauseSound();
		assertFalse(engine.NT_isSoundPlaying(3));
		Thread.sleep(300);
		engine.NT_resumeSound();
		assertTrue(engine.NT_isSoundPlaying(3));
	}
}

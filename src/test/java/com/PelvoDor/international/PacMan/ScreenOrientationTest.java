/*
 * Checks screen state in both directions between PacManMain and PMRenderer. Engine calls set the
 * requested orientation and the keep-screen-on flag. Surface sizes, configuration changes and key
 * presses reach the engine, where the test reads them as recorded lines. GameHost.record marks
 * where each test starts reading GameHost.engine. PacManMain.LANDSCAPE is static and is reset
 * after each test.
 */
package com.PelvoDor.international.PacMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The screen's size, orientation and input mode reach the engine; its settings reach the device. */
@RunWith(RobolectricTestRunner.class)
public class ScreenOrientationTest
{
	@After
	public void leave()
	{
		PacManMain.LANDSCAPE = false;
		GameHost.leaveGame();
	}

	/**
	 * Render lines are cut down to their name, so the expected lists need not match their
	 * arguments.
	 */
	static List<String> engine()
	{
		List<String> lines = GameHost.engine();
		lines.replaceAll(line -> line.startsWith("PMRender ") ? "PMRender" : line);
		return lines;
	}

	@Test
	public void engineSwitchesAndForcedRotationTurnTheScreenAndTheSurfaceSize() throws Exception
	{
		PacManMain main = (PacManMain)GameHost.launch(PacMan.class);
		GameHost.createSurface(800, 480);
		PMRenderer renderer = GameHost.renderer();
		GameHost.record();
		// Switching requests landscape at once. The engine hears the new size only when the
		// surface reports one.
		renderer.NT_switchLandscapeMode();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		// The surface reports 480x800 in landscape mode, yet the engine is told 800x480: the size
		// goes out in the orientation the game is set to. After the forced rotation, 800x480 goes
		// out as 480x800.
		renderer.onSurfaceChanged(null, 480, 800);	// the device turns
		renderer.NT_setForceRotate();
		GameHost.drawFrame();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		renderer.onSurfaceChanged(null, 800, 480);
		assertEquals(Arrays.asList("PMSetLandscape", "PMChangeSize 800x480", "PMRebuildOptions", "PMRender",
				"PMSetPortrait", "PMChangeSize 480x800", "PMRebuildOptions"), engine());
	}

	@Test
	public void configurationChangesSetTheInputModeAfterTheLandscapeStartsOwn() throws Exception
	{
		RuntimeEnvironment.setQualifiers("land");
		// Both the qualifier and the static flag are set, so the game starts in landscape.
		PacManMain.LANDSCAPE = true;
		PacManMain main = (PacManMain)GameHost.launch(PacMan.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		GameHost.record();
		GameHost.createSurface(480, 800);
		// A 480x800 surface again reaches the engine as 800x480.
		assertTrue(GameHost.engine().contains("PMChangeSize 800x480"));
		PMRenderer renderer = GameHost.renderer();
		// Physical sizes come out portrait-wise here, with the shorter side as width, although the
		// game is in landscape.
		assertEquals(320, renderer.NT_getPhysicalWidth(), 0);	// the screen is 470x320
		assertEquals(470, renderer.NT_getPhysicalHeight(), 0);
		GameHost.record();
		Configuration config = new Configuration(main.getResources().getConfiguration());
		for (int[] device : new int[][] {{Configuration.HARDKEYBOARDHIDDEN_YES, Configuration.NAVIGATION_NONAV},	// skipped once
				{Configuration.HARDKEYBOARDHIDDEN_YES, Configuration.NAVIGATION_DPAD},
				{Configuration.HARDKEYBOARDHIDDEN_NO, Configuration.NAVIGATION_DPAD},
				{Configuration.HARDKEYBOARDHIDDEN_NO, Configuration.NAVIGATION_TRACKBALL}})
		{
			// Each change gets a fresh copy, so the configuration the game last received is not
			// altered afterwards.
			config = new Configuration(config);
			config.hardKeyboardHidden = device[0];
			config.navigation = device[1];
			GameHost.game.configurationChange(config);
		}
		// With the hard keyboard hidden, d-pad navigation still gives touch mode. Once the
		// keyboard shows, d-pad and trackball give their own modes. Each mode is followed by
		// PMSetLandscape.
		assertEquals(Arrays.asList("PMSetTouch", "PMSetLandscape", "PMSetDPad", "PMSetLandscape", "PMSetTrackBall", "PMSetLandscape"), engine());
	}

	@Test
	public void theDevicesInputModeReachesTheEngineOnceItsInitOrReloadHasRun() throws Exception
	{
		// A device with no touch and a d-pad.
		RuntimeEnvironment.setQualifiers("notouch-dpad");
		GameHost.launch(PacMan.class);
		GameHost.record();
		GameHost.createSurface(480, 800);
		List<String> engine = GameHost.engine();
		assertTrue(engine.get(3).startsWith("PMInit "));
		// The input mode follows right after PMInit, which sits at index 3.
		assertEquals("PMSetDPad", engine.get(4));
		// Pause, focus loss, resume and focus regain come in this order. On the next surface the
		// engine hears PMReloadFinish, and the input mode must be sent again right after it.
		GameHost.game.pause();
		GameHost.game.windowFocusChanged(false);
		GameHost.game.resume();
		GameHost.game.windowFocusChanged(true);
		GameHost.record();
		GameHost.createSurface(480, 800);	// a new surface after the pause
		engine = GameHost.engine();
		assertEquals("PMSetDPad", engine.get(engine.indexOf("PMReloadFinish") + 1));
	}

	@Test
	public void engineSettingsReachTheDevice() throws Exception
	{
		PacManMain main = (PacManMain)GameHost.launch(PacMan.class);
		GameHost.createSurface(480, 800);
		PMRenderer renderer = GameHost.renderer();
		renderer.NT_setFPS(30);
		// 30 fps gives 1000/30 = 33 ms by integer division.
		assertEquals(33, PMRenderer.FPS_MILLI);
		assertTrue(PacManMain.glView.getKeepScreenOn());
		renderer.NT_setKeepScreenOn(false);
		// The keep-screen-on change is posted to the main thread, so the looper is drained before
		// checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PacManMain.glView.getKeepScreenOn());

		GameHost.record();
		PacManMain.glView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		renderer.NT_minimizeActivity();	// Back's release never comes
		assertTrue(shadowOf(main).isTaskMovedToBack());
		PacManMain.glView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		GameHost.drawFrame();
		// Each Back press reaches the engine as an event of type 12. The events are held until the
		// next drawn frame and arrive after its render line.
		assertEquals(Arrays.asList("PMRender", "event type=12 args=0,0,0,0", "event type=12 args=0,0,0,0"), engine());
	}
}

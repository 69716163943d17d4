package com.PelvoDor.international.PacMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.List;

/** Pausing and resuming the game, and network changes. */
@RunWith(RobolectricTestRunner.class)
public class GameLifecycleTest
{
	static final Intent CONNECTIVITY = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
	PacManMain main;
	PMRenderer renderer;

	@Before
	public void launch() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((SensorManager)app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		GameHost.launch(PacMan.class);
		main = GameHost.game.get();
		renderer = GameHost.renderer();
		GameHost.createSurface(480, 800);
		GameHost.drawFrame();
	}

	@After
	public void leave()
	{
		GameHost.leaveGame();
	}

	boolean listening()
	{
		return shadowOf(main.sensorManager).hasListener(main, main.accelerometer)
				&& shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(CONNECTIVITY);
	}

	@Test
	public void losingFocusAfterOnPauseSavesAndStopsAndRegainingItAfterOnResumeRestarts() throws Exception
	{
		renderer.NT_playSound(3, true, 1);
		assertTrue(listening());
		GameHost.record();
		GameHost.game.pause();
		GameHost.game.windowFocusChanged(false);
		shadowOf(main.pauseGameHandler.getLooper()).idle();
		assertFalse(renderer.NT_isSoundPlaying(3));
		assertFalse(listening());
		renderer.onSurfaceChanged(null, 800, 480);	// deferred while paused
		GameHost.drawFrame();
		assertEquals(Arrays.asList("PMNookInterrupt", "PMForceSave"), GameHost.engine());

		renderer.needsInit = true;	// the engine's init is pending while the surface exists
		GameHost.record();
		GameHost.game.resume();
		GameHost.game.windowFocusChanged(true);
		assertTrue(listening());
		assertTrue(GameHost.engine().get(0).startsWith("PMInit "));
		PacManMain.glView.queueEvent(() -> renderer.onSurfaceCreated(null, null));	// the GL thread gets the surface back
		for (int i = 0; i < 500 && renderer.bRendPaused; i++)
			Thread.sleep(10);
		GameHost.drawFrame();
		List<String> engine = GameHost.engine();
		assertEquals(Arrays.asList("PMChangeSize 480x800", "PMReloadPrep", "PMReloadFinish", "PMSetTouch", "PMSetPortrait",
				"PMChangeSize 480x800", "PMSetPortrait", "PMRebuildOptions"), engine.subList(1, 9));
		assertTrue(engine.get(9).startsWith("PMRender "));
	}

	@Test
	public void focusLossWithoutOnPauseKeepsTheGameRunning()
	{
		GameHost.record();
		GameHost.game.windowFocusChanged(false);
		GameHost.drawFrame();
		assertTrue(listening());
		assertTrue(GameHost.engine().get(0).startsWith("PMRender "));
	}

	@Test
	public void networkChangesReachTheEngineAsConnectedOrNot()
	{
		ConnectivityManager connectivity = (ConnectivityManager)main.getSystemService(Context.CONNECTIVITY_SERVICE);
		GameHost.record();
		for (NetworkInfo.State mobile : new NetworkInfo.State[] {NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED})
		{
			for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
				shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true,
						type == ConnectivityManager.TYPE_MOBILE ? mobile : NetworkInfo.State.DISCONNECTED));
			main.sendBroadcast(CONNECTIVITY);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("PMNetworkConnectionChange connected=false", "PMNetworkConnectionChange connected=true"), GameHost.engine());
	}
}

/*
 * Drives the PacMan launcher through GameHost and checks three things: which activities it starts
 * and finishes, the settings it hands DRMLicensing through static fields, and what the engine
 * hears once a surface exists. PacManMain.IS_PAUSED and the hosted game are static and outlive a
 * test, so the @After method resets both. The helpers read GameHost.started for the order of
 * started activities, and the FlurryAgent log for recorded events.
 */
package com.PelvoDor.international.PacMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.pelvelio.LicensingLibrary.DRMLicensing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	/**
	 * Runs after every test, so a paused flag or a live game does not carry into the next test.
	 */
	@After
	public void leaveGame()
	{
		PacManMain.IS_PAUSED = false;
		GameHost.leaveGame();
	}

	@Test
	public void freshLaunchGoesThroughDRMModuleToTheGameAndInitsTheEngine() throws Exception
	{
		// On a fresh launch the launcher and the DRM screen both finish once they hand on control.
		// Only the third activity, the game, stays up.
		Activity game = GameHost.launch(PacMan.class);

		assertEquals(Arrays.asList("PacMan", "DRMModule", "PacManMain"), names());
		assertTrue(GameHost.started.get(0).isFinishing());
		assertTrue(GameHost.started.get(1).isFinishing());
		assertFalse(game.isFinishing());
		// These are the static settings the launch path gives the licensing library. The test
		// reads them back by reflection. For the signature only the leading characters are
		// compared.
		assertEquals("PMPrefs", ReflectionHelpers.getStaticField(DRMLicensing.class, "prefsFile"));
		assertEquals(PacManMain.class, ReflectionHelpers.getStaticField(DRMLicensing.class, "mainClass"));
		assertEquals("YOUR_FLURRY_API_KEY", ReflectionHelpers.getStaticField(DRMLicensing.class, "flurryKey"));
		assertTrue(((String)ReflectionHelpers.getStaticField(DRMLicensing.class, "Sig")).startsWith("3082029a"));
		assertTrue(logged("onEvent: Android Device Info: Model {Android Model=" + android.os.Build.MODEL + "}"));

		PacManMain main = (PacManMain)game;
		assertEquals(main.alertRL, PacManMain.glView.getParent());
		assertEquals(View.INVISIBLE, main.textLayout.getVisibility());
		assertTrue(PacManMain.m_SaveToTransfer);

		// Recording starts before the surface is made, so the list holds only what this surface
		// sends, and the init line sits at index 3.
		GameHost.record();
		GameHost.createSurface(480, 800);
		String init = GameHost.engine().get(3);
		String files = game.getFilesDir().getAbsolutePath();
		// With the test's default locale the language reaches the engine as EN, and demo is 0.
		assertTrue(init, init.matches("PMInit apk=\\S+ files=" + files + " language=EN demo=0 version=1\\.0\\.0"));
		GameHost.renderer().NT_playSound(0, false, 1.0f);
		assertTrue(GameHost.renderer().NT_isSoundPlaying(0));
	}

	@Test
	public void surfaceMapsTheDeviceLanguage() throws Exception
	{
		GameHost.launch(PacMan.class);
		GameHost.createSurface(480, 800);
		// Each pair is a locale language and the code the renderer must report. A language outside
		// the four, here ja, gives EN.
		String[][] cases = { {"fr", "FR"}, {"it", "IT"}, {"de", "DE"}, {"es", "ES"}, {"ja", "EN"} };
		for (String[] c : cases)
		{
			Configuration config = new Configuration();
			config.locale = new Locale(c[0]);
			// The configuration is set on the renderer's static before each new surface, and the
			// test expects that surface to read the language from it.
			PMRenderer.con = config;
			GameHost.createSurface(480, 800);
			assertEquals(c[1], GameHost.renderer().deviceLanguage);
		}
	}

	@Test
	public void pausedGameIsResumedDirectly()
	{
		// With IS_PAUSED set, the launcher skips DRMModule and starts the game directly.
		PacManMain.IS_PAUSED = true;
		GameHost.launch(PacMan.class);
		assertEquals(Arrays.asList("PacMan", "PacManMain"), names());
	}

	@Test
	public void launcherOnlyFinishesWhenItsTaskHoldsMore()
	{
		// A running task whose base is the launcher and which holds two activities, so the
		// launcher's task already has more than itself.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), PacMan.class);
		task.numActivities = 2;
		ActivityManager am = (ActivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Arrays.asList(task));

		Activity launcher = Robolectric.buildActivity(PacMan.class).setup().get();
		assertTrue(launcher.isFinishing());
		// In that case the launcher finishes without starting anything.
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	/**
	 * Simple class names of the started activities, in the order they were started.
	 */
	private static java.util.List<String> names()
	{
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (Activity a : GameHost.started)
			names.add(a.getClass().getSimpleName());
		return names;
	}

	/**
	 * True when any line under the FlurryAgent tag equals message exactly.
	 */
	private static boolean logged(String message)
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			if (item.msg.equals(message))
				return true;
		return false;
	}
}

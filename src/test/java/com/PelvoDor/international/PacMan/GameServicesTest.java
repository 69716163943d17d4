package com.PelvoDor.international.PacMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.StateEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The game screen's text overlay, quitting, store links, controller state and analytics, with the engine's calls made by the test. */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest
{
	PacManMain main;
	PMRenderer rend;

	@Before
	public void start() throws Exception
	{
		GameHost.launch(PacMan.class);
		main = GameHost.game.get();
		GameHost.createSurface(480, 800);
		rend = GameHost.renderer();
		GameHost.record();
	}

	@After
	public void leave()
	{
		PacManMain.PMControllerState.connect = Controller.ACTION_DISCONNECTED;
		PacManMain.PMControllerState.state = PacManMain.PMControllerState.stateOld = 0;
		GameHost.leaveGame();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void textOverlayShowsTheMessageAtItsRectangleAndHides()
	{
		rend.NT_showTextView("High\rscore", 200, 100, 10, 20);
		idle();
		assertEquals(View.VISIBLE, main.textLayout.getVisibility());
		assertEquals("High score", main.textView.getText().toString());
		assertEquals(10, main.textLayout.getPaddingLeft());
		assertEquals(20, main.textLayout.getPaddingTop());
		assertEquals(210, main.textLayout.getLayoutParams().width);
		assertEquals(120, main.textLayout.getLayoutParams().height);

		rend.NT_hideTextView();
		idle();
		assertEquals(View.INVISIBLE, main.textLayout.getVisibility());
	}

	@Test
	public void quitGameLeavesTheGame()
	{
		rend.NT_quitGameJava(1);
		assertEquals(List.of("PMExit"), GameHost.engine());
		assertTrue(main.isFinishing());
		assertNull(PacManMain.glView);
		assertNull(rend.parentView.rend);
	}

	@Test
	public void quitWithoutExitLeavesThroughTheNextFrame()
	{
		rend.NT_quitGameJava(0);
		assertTrue(GameHost.engine().isEmpty());
		rend.onDrawFrame(null);
		assertEquals(List.of("PMExit"), GameHost.engine());
		assertTrue(main.isFinishing());
		assertNull(PacManMain.glView);
	}

	private String opened()
	{
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}

	@Test
	public void storeLinksOpenTheMarket()
	{
		rend.NT_goMNG();
		assertEquals("market://search?q=\"Namco Networks\"", opened());
		rend.NT_goBuyFull();
		assertEquals("market://search?q=pname:com.PelvoDor.international.PacMan", opened());
		rend.NT_goURL("market://details?id=x");
		assertEquals("market://details?id=x", opened());
		rend.NT_launchAlert();
		idle();
		assertEquals("market://search?q=\"Namco Networks\"", opened());
	}

	@Test
	public void controllerStateReachesTheEngineAndClearsHeldButtons()
	{
		ControllerListener moga = ReflectionHelpers.getField(main.pmController, "mListener");
		assertFalse(rend.NT_getControllerConnected());
		moga.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		moga.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));

		moga.onStateEvent(new StateEvent(Controller.STATE_CONNECTION, Controller.ACTION_CONNECTED));
		assertTrue(rend.NT_getControllerConnected());
		moga.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		moga.onStateEvent(new StateEvent(Controller.STATE_POWER_LOW, 1));
		assertTrue(rend.NT_getControllerStatePowerLow());
		moga.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
		GameHost.drawFrame();
		// The repeated release is dropped; each state event lets the next release through.
		assertEquals(3, Collections.frequency(GameHost.engine(), "event type=9 args=0,0,0,0"));

		moga.onStateEvent(new StateEvent(Controller.STATE_POWER_LOW, 0));
		assertFalse(rend.NT_getControllerStatePowerLow());
		moga.onStateEvent(new StateEvent(Controller.STATE_CONNECTION, Controller.ACTION_DISCONNECTED));
		assertFalse(rend.NT_getControllerConnected());
	}

	@Test
	public void analyticsEventsCarryOneKeyAndValue()
	{
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			events.add(item.msg);
		assertTrue(events.contains("onEvent: Application Usage: Started {Application Started=Launched}"));
		assertTrue(events.contains("onEvent: Application Usage: Started {Game Started=Started}"));

		ShadowLog.reset();
		rend.NT_flurryCB("Stage Complete", "Completed_Stage", "3");
		DRMModule.registerAllFlurryEvents();
		List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("FlurryAgent");
		assertEquals(15, logged.size());
		assertEquals("onEvent: Stage Complete {Completed_Stage=3}", logged.get(0).msg);
		assertEquals("onEvent: Options {Entered_Options=Yes}", logged.get(9).msg);
		assertEquals("onEvent: Scoring {Extra_Life_Earned=Yes}", logged.get(14).msg);
	}
}

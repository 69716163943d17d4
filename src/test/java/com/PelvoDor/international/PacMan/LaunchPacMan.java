package com.PelvoDor.international.PacMan;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: boots the app from its launcher with Robolectric as the host, shows a few frames with
 * a touch and a key press, and leaves the game. Run it with: mvn -q test -Dtest=LaunchPacMan
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchPacMan
{
	@Test
	public void run() throws Exception
	{
		GameHost.launch(PacMan.class);
		for (Activity activity : GameHost.started)
			System.out.println("started " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));

		GameHost.createSurface(480, 800);
		GameHost.drawFrame();
		long now = SystemClock.uptimeMillis();
		PacManMain.glView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 300, 0));
		GameHost.drawFrame();
		PacManMain.glView.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		GameHost.drawFrame();

		GameHost.renderer().NT_quitGameJava(1);
	}
}

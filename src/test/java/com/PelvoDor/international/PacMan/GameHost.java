package com.PelvoDor.international.PacMan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host's part, as Android does on a device: launches activities and follows those they
 * start, grants the app its permissions, and stands in for the GL surface that Robolectric has
 * not. It also keeps what the engine stand-in reports through System.out.
 */
public final class GameHost
{
	public static final List<Activity> started = new ArrayList<Activity>();
	public static ActivityController<PacManMain> game;
	private static final ByteArrayOutputStream output = new ByteArrayOutputStream();

	/**
	 * Launches the activity and each one it starts in turn; the last one keeps the focus.
	 */
	public static Activity launch(Class<? extends Activity> launcher)
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		started.clear();
		Activity current = start(new Intent(RuntimeEnvironment.getApplication(), launcher));
		Intent next;
		while ((next = shadowOf(current).getNextStartedActivity()) != null)
			current = start(next);
		return current;
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent)
	{
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			if (cls == PacManMain.class)
			{
				game = (ActivityController<PacManMain>)controller;
				game.windowFocusChanged(true);
			}
			started.add(controller.get());
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static PMRenderer renderer()
	{
		return PacManMain.glView.rend;
	}

	/**
	 * The device creates the surface on the GL thread, where the renderer queues its init, and
	 * then reports its size.
	 */
	public static void createSurface(int width, int height) throws InterruptedException
	{
		final CountDownLatch created = new CountDownLatch(1);
		PacManMain.glView.queueEvent(new Runnable() {
			public void run() {
				renderer().onSurfaceCreated(null, null);
				PacManMain.glView.queueEvent(new Runnable() {
					public void run() {
						created.countDown();
					}
				});
			}
		});
		created.await(5, TimeUnit.SECONDS);
		renderer().onSurfaceChanged(null, width, height);
	}

	/**
	 * One frame as the GL thread draws it, then the controller thread's work for it.
	 */
	public static void drawFrame()
	{
		renderer().onDrawFrame(null);
		shadowOf(PacManMain.mControllHand.getLooper()).idle();
	}

	/** The engine leaves the game as its NT_quitGameJava(1) does, if a game is running. */
	public static void leaveGame()
	{
		if (PacManMain.glView != null)
			renderer().NT_quitGameJava(1);
	}

	/** Forgets what was printed so far; engine() then reads from here on. */
	public static void record()
	{
		synchronized (output) { output.reset(); }
	}

	/** The engine's reports since record(), without their "[engine] " prefix. */
	public static List<String> engine()
	{
		String text;
		synchronized (output) { text = output.toString(); }
		List<String> lines = new ArrayList<String>();
		for (String line : text.split("\n"))
			if (line.startsWith("[engine] "))
				lines.add(line.substring(9));
		return lines;
	}

	static
	{
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new java.io.OutputStream() {
			@Override
			public void write(int b)
			{
				console.write(b);
				synchronized (output) { output.write(b); }
			}
		}, true));
	}
}

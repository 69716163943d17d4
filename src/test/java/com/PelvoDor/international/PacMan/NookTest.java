/*
 * Runs the game as a NOOKcolor model and covers two paths. The first is the in-game alert into
 * MNGListActivity and its AlertWindow. The second is the broadcast-driven promotion that copies a
 * wallpaper asset and offers to apply it. Each test starts with a 3x4 surface and one drawn frame.
 * The proxied GL fills every pixel read with a fixed pattern, so the captured frame can be checked
 * pixel by pixel. After each test, leave() restores the device model, the static flags and the
 * stored offer.
 */
package com.PelvoDor.international.PacMan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.PelvoDor.international.mnglist.MNGListActivity;
import com.zenlelor.nusdk.alertwindow.AlertWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

/** The Nook's MNGListActivity and AlertWindow, and the in-store promotion with its wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class NookTest
{
	/**
	 * The in-store broadcast. Its int extra EXTRA_BN_INSTORE_SESSION_STATE turns the offer on at
	 * 1, and leaves it off at 0 or when missing.
	 */
	static final String STORE_ACTION = "com.nook.intent.action.ACTION_BN_INSTORE_SESSION_STATE_CHANGE";
	/**
	 * The folder where the test expects NT_wallpaper to put its copy.
	 */
	static final File WALLPAPERS = new File("/mnt/media/My Files/Wallpapers");

	/**
	 * The real model, kept so leave() can restore it.
	 */
	final String model = Build.MODEL;
	PacManMain main;
	PMRenderer rend;

	/** The frame's GL: glReadPixels gives the bottom row red and the others blue (RGBA bytes). */
	final GL10 gl = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
		(proxy, method, args) -> {
			// args[2] is the read width and args[6] the buffer. Only the first width ints, GL's
			// bottom row, get the other colour. For the 3x4 frame that is 3 of 12 ints.
			if (method.getName().equals("glReadPixels"))
			{
				int[] pixels = ((IntBuffer)args[6]).array();
				Arrays.fill(pixels, 0xFFFF0000);
				Arrays.fill(pixels, 0, (Integer)args[2], 0xFF0000FF);
			}
			return null;
		});

	@Before
	public void start() throws Exception
	{
		// The model is set before launch, so the game starts as on that device.
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "NOOKcolor");
		GameHost.launch(PacMan.class);
		main = GameHost.game.get();
		// A 3x4 surface keeps the captured frame tiny. One frame is drawn so that a frame exists
		// before any alert is raised.
		GameHost.createSurface(3, 4);
		rend = GameHost.renderer();
		GameHost.drawFrame();
	}

	@After
	public void leave()
	{
		ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
		// These statics outlive the test. setOffer(false) also rewrites the stored preference.
		MNGListActivity.m_pScreenBitmap = null;
		PacManMain.m_bMNGActivityLaunched = false;
		setOffer(false);
		GameHost.leaveGame();
	}

	private static void idle()
	{
		// Runs everything posted to the main looper so far.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void setOffer(boolean offer)
	{
		// The flag is written out through WriteStoreRMS, so storedOffer() reads the same value.
		NUSDKManager.m_bOfferPromotion = offer;
		NUSDKManager.WriteStoreRMS(RuntimeEnvironment.getApplication());
	}

	private static boolean storedOffer()
	{
		// Reads what WriteStoreRMS stored; it is false when nothing was ever written.
		return RuntimeEnvironment.getApplication().getSharedPreferences("NUSDKStore", Context.MODE_PRIVATE)
			.getBoolean("OfferPromotion", false);
	}

	/** The alert's next frame opens MNGListActivity, the host starts it; returns it once its AlertWindow shows. */
	private MNGListActivity openMoreGames() throws InterruptedException
	{
		// Raising the alert alone starts nothing. The start comes from the next drawn frame, so
		// onDrawFrame is called directly with the proxy GL.
		rend.NT_launchAlert();
		idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		rend.onDrawFrame(gl);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MNGListActivity.class.getName(), intent.getComponent().getClassName());
		MNGListActivity more = Robolectric.buildActivity(MNGListActivity.class, intent).setup().get();
		// The AlertWindow appears asynchronously. The loop polls up to 300 times, 10 ms apart
		// (about 3 s), draining the main looper each time.
		for (int i = 0; i < 300 && !AlertWindow.alertWindowIsShown(); i++)
		{
			Thread.sleep(10);
			idle();
		}
		assertTrue(AlertWindow.alertWindowIsShown());
		return more;
	}

	@Test
	public void alertOnANookOpensMoreGamesOverTheFrame() throws Exception
	{
		MNGListActivity more = openMoreGames();
		// The captured frame matches the 3x4 surface and stands upright. The red GL bottom row
		// ends at y=3, and blue stays at the top.
		Bitmap shot = MNGListActivity.m_pScreenBitmap.getBitmap();
		assertEquals(3, shot.getWidth());
		assertEquals(4, shot.getHeight());
		assertEquals(Color.RED, shot.getPixel(1, 3));
		assertEquals(Color.BLUE, shot.getPixel(1, 0));
		ViewGroup layout = (ViewGroup)((ViewGroup)more.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(MNGListActivity.m_pScreenBitmap, layout.getBackground());
		assertEquals(1, layout.getChildCount());
		assertEquals(Color.WHITE, ((ColorDrawable)layout.getChildAt(0).getBackground()).getColor());	// the panel reads over the frame

		// Back's press alone does not finish the activity. Its release closes the window and
		// finishes it.
		more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(more.isFinishing());
		more.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(AlertWindow.alertWindowIsShown());
		assertTrue(more.isFinishing());

		// Opening a second time must work after the first close. Releasing Back closes that one
		// too.
		openMoreGames().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void inStoreSessionOffersTheWallpaper() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// State 0 and a broadcast without the extra both leave the offer off. With the offer off,
		// NT_wallpaper shows no dialog.
		app.sendBroadcast(new Intent(STORE_ACTION).putExtra("EXTRA_BN_INSTORE_SESSION_STATE", 0));
		app.sendBroadcast(new Intent(STORE_ACTION));
		idle();
		assertFalse(storedOffer());
		rend.NT_wallpaper();
		idle();
		assertNull(ShadowDialog.getLatestDialog());

		// State 1 turns the offer on and stores it.
		app.sendBroadcast(new Intent(STORE_ACTION).putExtra("EXTRA_BN_INSTORE_SESSION_STATE", 1));
		idle();
		assertTrue(storedOffer());

		// The device's wallpaper folder, made here if missing; what the test made is removed after.
		File top = null;
		// Walks up to the first folder that exists. top ends as the highest missing folder, or
		// null when WALLPAPERS already exists.
		for (File dir = WALLPAPERS; !dir.exists(); dir = dir.getParentFile())
			top = dir;
		assertTrue("cannot make " + WALLPAPERS, WALLPAPERS.mkdirs() || WALLPAPERS.isDirectory());
		File copy = new File(WALLPAPERS, "pacman_wallpaper.png");
		boolean hadCopy = copy.exists();
		try {
			// With the offer on, NT_wallpaper clears the stored offer, copies the asset (the copy
			// must match its length) and shows a dialog.
			rend.NT_wallpaper();
			idle();
			assertFalse(storedOffer());
			try (AssetFileDescriptor asset = app.getAssets().openFd("wallpaper/pacman_wallpaper.png")) {
				assertEquals(asset.getLength(), copy.length());
			}
			AlertDialog ask = (AlertDialog)ShadowDialog.getLatestDialog();
			// Confirming the dialog starts the device's wallpaper-change action.
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals("com.bn.nook.CHANGE_WALLPAPER", shadowOf(main).getNextStartedActivity().getAction());
		} finally {
			// Only what the test made is removed: the copy if it was new, and each folder from
			// WALLPAPERS up to top. File.delete leaves a folder that is not empty.
			if (!hadCopy)
				copy.delete();
			for (File dir = WALLPAPERS; top != null && !dir.equals(top.getParentFile()); dir = dir.getParentFile())
				dir.delete();
		}
	}
}

/*
 * Seeds PacManPrefs with options in the older format, then reads them back through the renderer's
 * save getters. A launch imports them and marks a transfer pending. loadPrefs re-reads them on
 * demand. NT_clearSaveTrans ends the transfer and leaves only a Transfered marker in the prefs. A
 * later launch, even with new stored values, imports nothing.
 */
package com.PelvoDor.international.PacMan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The options an older version stored reach the engine once, converted. */
@RunWith(RobolectricTestRunner.class)
public class SavedOptionsTest
{
	@After
	public void leave()
	{
		GameHost.leaveGame();
	}

	@Test
	public void storedOptionsAreImportedOnceConvertedAndClearedByTheTransfer()
	{
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PacManPrefs", Context.MODE_PRIVATE);
		// Values as the older version stored them.
		prefs.edit().putBoolean("options_sound", true).putBoolean("options_layout", false).putString("options_controls", "Accelerometer")
				.putInt("play_game_difficulty", 0).putInt("play_game_level", 0).putInt("max_level", 7)
				.putInt("high_score_easy", 5000).putInt("high_score_normal", 6000).putInt("high_score_original", 7000).commit();
		GameHost.launch(PacMan.class);
		PMRenderer engine = GameHost.renderer();
		assertTrue(engine.NT_isSaveToTransfer());
		// Conversions seen here: a stored sound of true reads back as off, and a layout of false
		// reads as on. "Accelerometer" becomes control type 2, difficulty 0 becomes 2, and
		// max_level 7 becomes 6. High scores pass through unchanged.
		assertFalse(engine.NT_isSaveSoundOn());
		assertTrue(engine.NT_isSaveLayoutOn());
		assertEquals(2, engine.NT_getSaveControlType());
		assertEquals(2, engine.NT_getSaveDifficulty());
		assertEquals(0, engine.NT_getSaveCurLevel());
		assertEquals(6, engine.NT_getSaveMaxLevel());
		assertArrayEquals(new int[] {5000, 6000, 7000},
				new int[] {engine.NT_getSaveEasyScore(), engine.NT_getSaveNormalScore(), engine.NT_getSaveOriginalScore()});

		// On reload, difficulty 2 maps to 0 and level 9 to 8, so the stored levels run one above
		// the engine's.
		prefs.edit().putInt("play_game_difficulty", 2).putInt("play_game_level", 9).commit();
		PacManMain.loadPrefs(GameHost.game.get());
		assertEquals(0, engine.NT_getSaveDifficulty());
		assertEquals(8, engine.NT_getSaveCurLevel());

		engine.NT_clearSaveTrans();
		assertFalse(engine.NT_isSaveToTransfer());
		// After clearing, the prefs hold nothing but the Transfered flag.
		assertEquals(Collections.singletonMap("Transfered", true), prefs.getAll());
		// The game quits, a new difficulty is stored, and the game is launched again to show the
		// marker blocks a second import.
		engine.NT_quitGameJava(1);
		prefs.edit().putInt("play_game_difficulty", 1).commit();
		GameHost.launch(PacMan.class);
		assertFalse(GameHost.renderer().NT_isSaveToTransfer());
		assertEquals(0, GameHost.renderer().NT_getSaveDifficulty());	// not imported again
	}
}

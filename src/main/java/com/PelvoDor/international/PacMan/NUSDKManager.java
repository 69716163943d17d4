package com.PelvoDor.international.PacMan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

import com.PelvoDor.international.mnglist.MNGListActivity;
import com.pelvelio.LiveWall.WallPaper;
import com.zenlelor.nusdk.alertwindow.AlertWindow;

import java.io.IOException;

/**
 * Keeps the game activity and its layout for the Nook services: the in-store promotion, whose
 * offer is stored in the app's preferences, and the alert window over the "more games" screen.
 */
public class NUSDKManager
{
	private static final String STORE_PREFS = "NUSDKStore";
	private static final String OFFER_PROMOTION = "OfferPromotion";

	public static boolean m_bOfferPromotion = false;
	public static Activity tempAct = null;

	private static Activity gameAct = null;
	private static Context storeContext = null;

	public static void initNUSDKManager(Activity act)
	{
		gameAct = act;
	}

	public static void onCreate()
	{
		ReadStoreRMS(gameAct);
	}

	public static void onPause()
	{
		WriteStoreRMS(gameAct);
	}

	/**
	 * Reads the stored offer again, since an in-store session may have recorded one while paused.
	 */
	public static void onResume(RelativeLayout layout)
	{
		ReadStoreRMS(gameAct);
	}

	/**
	 * The offer was stored on pause; the game may be destroyed twice (ExitApplication, then the
	 * system), so nothing is written here.
	 */
	public static void onDestroy()
	{
		gameAct = null;
	}

	public static void ReadStoreRMS(Context context)
	{
		storeContext = context.getApplicationContext();
		m_bOfferPromotion = context.getSharedPreferences(STORE_PREFS, Context.MODE_PRIVATE).getBoolean(OFFER_PROMOTION, false);
	}

	public static void WriteStoreRMS(Context context)
	{
		SharedPreferences.Editor ed = context.getSharedPreferences(STORE_PREFS, Context.MODE_PRIVATE).edit();
		ed.putBoolean(OFFER_PROMOTION, m_bOfferPromotion);
		ed.commit();
	}

	/**
	 * The promotion is the wallpaper that the app ships under the "wallpaper" assets.
	 */
	public static boolean isPromotionAvailable()
	{
		try {
			return storeContext.getAssets().list("wallpaper").length > 0;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Offers the wallpaper once an in-store session has recorded the offer.
	 */
	public static void checkPromotionAvailable()
	{
		if (m_bOfferPromotion)
		{
			WallPaper.copyWallPaper(gameAct);
			m_bOfferPromotion = false;
			WriteStoreRMS(gameAct);
		}
	}

	public static void JInitAlertWindow(final MNGListActivity act)
	{
		tempAct.runOnUiThread(new Runnable() {
			public void run() {
				AlertWindow.init(act);
			}
		});
	}

	public static void JShowAlertWindow(final RelativeLayout layout)
	{
		tempAct.runOnUiThread(new Runnable() {
			public void run() {
				AlertWindow.show(layout);
			}
		});
	}
}

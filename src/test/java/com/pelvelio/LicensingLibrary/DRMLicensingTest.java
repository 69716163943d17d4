/*
 * Runs DRMLicensing under Robolectric with a chosen BaseDRM, set through setDRM before each
 * activity is built. Each test checks the screen texts, what the activity starts, the analytics
 * lines in the log and the PMPrefs keys it writes. setUp gives the library the static settings the
 * game's launch sets, and signs the package with the expected signature so the signature check
 * passes. tearDown puts back the library statics the tests change. Checks that run on their own
 * threads or timers are waited for with await, which polls and drains the main looper.
 */
package com.pelvelio.LicensingLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.PelvoDor.international.PacMan.PacManMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Each DRM's check, started as the device starts DRMLicensing, with its licence service refusing.
 */
@RunWith(RobolectricTestRunner.class)
public class DRMLicensingTest
{
	/**
	 * Both setUp calls use this value: setSig, and the package signature. A test that re-signs the
	 * package makes the check fail.
	 */
	private static final String SIG = "3082029a30820203";
	/**
	 * The broadcast BNLicense sends to ask for authorization.
	 */
	private static final String NOOK_REQUEST = "com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_REQUEST";
	/**
	 * BNLicense registers a receiver for this action while it waits for an answer.
	 */
	private static final String NOOK_RESPONSE = "com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_RESPONSE.PacManMain";
	private Application app;
	/**
	 * The real request URLs, kept so tearDown can restore them.
	 */
	private String tmUrl, mrUrl;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		// What DRMModule and PacMan set up for the library.
		DRMLicensing.setSharedPrefsFile("PMPrefs");
		DRMLicensing.setSig(SIG);
		DRMLicensing.setFlurryKey("YOUR_FLURRY_API_KEY");
		DRMLicensing.setMainClass(PacManMain.class);
		PacManMain.setGlobalContext(app);
		PacManMain.setAppPackageName(app.getPackageName());
		signPackage(SIG);
		// Guard: a check that wrongly went online would ask a closed local port, never a server.
		tmUrl = ReflectionHelpers.getStaticField(TMobileDRM.class, "TM_REQUEST");
		mrUrl = ReflectionHelpers.getStaticField(MobirooDRM.class, "MR_REQUEST");
		ReflectionHelpers.setStaticField(TMobileDRM.class, "TM_REQUEST", "http://127.0.0.1:9/?item_id=");
		ReflectionHelpers.setStaticField(MobirooDRM.class, "MR_REQUEST", "http://127.0.0.1:9/?imei=%s&pin=%s&pkg=%s");
	}

	@After
	public void tearDown()
	{
		// Resets the DRM choice, the grace-run settings, the DRM name and BNLicense's retry flag,
		// which are all static and outlive the test.
		DRMLicensing.setDRM(null);
		DRMLicensing.setMaxGraceRuns(3);
		DRMLicensing.setEnableResetGraceRuns(true);
		DRMLicensing.DRM_STR = "";
		ReflectionHelpers.setStaticField(BNLicense.class, "isRetrying", false);
		ReflectionHelpers.setStaticField(TMobileDRM.class, "TM_REQUEST", tmUrl);
		ReflectionHelpers.setStaticField(MobirooDRM.class, "MR_REQUEST", mrUrl);
		PacManMain.setGlobalContext(null);
		PacManMain.setAppPackageName(null);
	}

	@Test
	public void signatureMismatchIsReportedOnce()
	{
		// A signature that differs from SIG. Two launches still log a single failure event.
		signPackage("3082ffff");
		offline();
		launch(new MyLicenseChecker());
		launch(new MyLicenseChecker());
		assertEquals(1, events("onEvent: SIGNATURE CHECK {Check for Match=Failed}"));
	}

	@Test
	public void firstLaunchOfflineShowsNetworkErrorWithoutGraceRun()
	{
		// Offline on a first launch there is no grace run. The screen stays open with the network
		// error and no progress bar, starts nothing, and writes neither GR nor WV.
		offline();
		DRMLicensing act = launch(new MyLicenseChecker()).get();
		assertEquals(string("drm_network_error"), text(act, "drm_menu_text"));
		assertEquals(View.GONE, view(act, "progress_bar").getVisibility());
		assertEquals(1, events("onEvent: DRM_Event_Validation_Connection_Error {DRM_GOOGLE=NO_CONNECTION}"));
		assertEquals(0, events("onEvent: SIGNATURE CHECK {Check for Match=Failed}"));
		assertFalse(act.isFinishing());
		assertNull(shadowOf(act).getNextStartedActivity());
		assertFalse(prefs().contains("GR"));
		assertFalse(prefs().contains("WV"));
	}

	@Test
	public void backMenuOrLeavingBeforeVerdictMakesDrmExit()
	{
		// Back and Menu each finish the screen while BNLicense still waits for its answer, and its
		// response receiver is removed.
		for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU })
		{
			DRMLicensing act = launch(new BNLicense(PacManMain.class)).get();
			assertEquals(1, nookReceivers());
			act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			assertTrue(act.isFinishing());
			assertEquals(0, nookReceivers());
		}
		// Leaving the activity before the verdict does the same.
		ActivityController<DRMLicensing> leaving = launch(new BNLicense(PacManMain.class));
		leaving.userLeaving();
		assertTrue(leaving.get().isFinishing());
		assertEquals(0, nookReceivers());
	}

	@Test
	public void googleRefusalOpensBuyScreen() throws Exception
	{
		DRMLicensing act = launch(new MyLicenseChecker()).get();
		// The refusal comes from the check's own thread, so the test waits for the finish.
		await(act::isFinishing);
		Intent buy = shadowOf(act).getNextStartedActivity();
		assertEquals(BuyScreen.class.getName(), buy.getComponent().getClassName());
		// Exactly one activity is started: BuyScreen.
		assertNull(shadowOf(act).getNextStartedActivity());
		assertEquals(1, events("onEvent: DRM_Event_Validation {DRM_GOOGLE=NOT_LICENSED_RESPONSE}"));
		assertFalse(prefs().contains("WV"));

		BuyScreen screen = Robolectric.buildActivity(BuyScreen.class, buy).setup().get();
		// Buy opens UPSELL_URL as a view intent and keeps the screen open; close finishes it.
		view(screen, "buy_button").performClick();
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(PacManMain.UPSELL_URL, store.getDataString());
		assertFalse(screen.isFinishing());
		view(screen, "close_button").performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void nookRefusalLeadsToRetryScreens() throws Exception
	{
		DRMLicensing act = launch(new BNLicense(PacManMain.class)).get();
		assertEquals(string("drm_validating"), text(act, "drm_menu_text"));
		// One request is broadcast, carrying the EAN and PacManMain's package name.
		List<Intent> requests = nookRequests();
		assertEquals(1, requests.size());
		assertEquals(BNLicense.PAC_NOOK_EAN, requests.get(0).getStringExtra("com.bn.nook.intent.extra.APP_EAN"));
		assertEquals(PacManMain.class.getPackage().getName(), requests.get(0).getStringExtra("com.bn.nook.intent.extra.APP_PACKAGE"));

		nookRefuses();
		// The error screen arrives later, not in the same looper pass, so no retry button exists
		// right after the refusal.
		assertNull(view(act, "retry_button"));
		await(() -> view(act, "bn_error") != null);
		assertEquals(string("bn_drm_error"), text(act, "bn_error"));
		assertEquals(View.VISIBLE, view(act, "exit_button").getVisibility());

		// The retry runs offline. It sends a second request, and its refusal shows the network
		// error with the retry button visible.
		offline();
		view(act, "retry_button").performClick();
		idle();
		assertEquals(string("drm_validating"), text(act, "drm_menu_text"));
		assertEquals(2, nookRequests().size());
		nookRefuses();
		await(() -> view(act, "retry_text") != null);
		assertEquals(string("drm_network_error"), text(act, "retry_text"));
		assertEquals(View.VISIBLE, view(act, "retry_button").getVisibility());

		// Exit finishes without starting anything. Across both refusals only one not-licensed
		// event is logged, and WV is never written.
		view(act, "exit_button").performClick();
		await(act::isFinishing);
		assertNull(shadowOf(act).getNextStartedActivity());
		assertEquals(1, events("onEvent: DRM_Event_Validation {DRM_NOOK=NOT_LICENSED_RESPONSE}"));
		assertFalse(prefs().contains("WV"));
	}

	@Test
	public void verizonRefusalOpensVcastStoreAndEachResultGetsItsMessage() throws Exception
	{
		VZWLicense drm = new VZWLicense();
		// A VZWLicense refusal opens a view intent on its own store URL. The screen keeps the
		// validating text, with the progress bar gone and Button02 hidden.
		DRMLicensing act = launch(drm).get();
		await(act::isFinishing);
		Intent store = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("vzw://sr/MUST_CREATE_VALID_KEY", store.getDataString());
		assertEquals(string("drm_validating"), text(act, "drm_menu_text"));
		assertEquals(View.GONE, view(act, "progress_bar").getVisibility());
		assertEquals(View.INVISIBLE, view(act, "Button02").getVisibility());
		// DRM_STR is read after the check has run, so the expected event key is whatever the check
		// set.
		assertEquals(1, events("onEvent: DRM_Event_Validation {" + DRMLicensing.DRM_STR + "=NOT_LICENSED_RESPONSE}"));

		// Other answers of the VCAST client, applied as the check thread posts them.
		offline();
		// answer() sets the result field and runs the update Runnable directly, as the check
		// thread would. An unable-to-connect result logs a connection error and keeps Button02
		// hidden.
		answer(drm, VZWLicense.ERROR_UNABLE_TO_CONNECT_TO_CDS);
		assertEquals(1, events("onEvent: DRM_Event_Validation_Connection_Error {" + DRMLicensing.DRM_STR + "=NO_CONNECTION}"));
		assertEquals(View.INVISIBLE, view(act, "Button02").getVisibility());
		// Each failure code shows its own message and makes Button02 visible. Example:
		// ITEM_NOT_FOUND shows license_not_found.
		int[] codes = { VZWLicense.LICENSE_VALIDATION_FAILED, VZWLicense.ITEM_NOT_FOUND, VZWLicense.ERROR_GENERAL };
		String[] messages = { "license_no_purchased", "license_not_found", "license_error" };
		for (int i = 0; i < codes.length; i++)
		{
			answer(drm, codes[i]);
			assertEquals(string(messages[i]), text(act, "drm_menu_text"));
			assertEquals(View.VISIBLE, view(act, "Button02").getVisibility());
		}
		// None of these answers starts another activity.
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void tMobileWithoutMobileDataShowsNotConnectedAndCloses() throws Exception
	{
		String notConnected = "You must be connected to the T-Mobile network to verify your license.";
		// By default the device has no mobile data.
		DRMLicensing noData = launch(new TMobileDRM()).get();
		await(() -> notConnected.equals(text(noData, "drm_menu_text")));

		// Mobile data up, but over Wi-Fi the T-Mobile network is not reached either.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ActivityController<DRMLicensing> controller = Robolectric.buildActivity(DRMLicensing.class, new Intent(app, DRMLicensing.class));
		// The data state is set on the activity built but not yet set up. setDRM also has to come
		// before setup, which is when launch() shows the check begins.
		shadowOf(controller.get().getSystemService(TelephonyManager.class)).setDataState(TelephonyManager.DATA_CONNECTED);
		DRMLicensing.setDRM(new TMobileDRM());
		long start = System.currentTimeMillis();
		DRMLicensing wifi = controller.setup().get();
		await(() -> notConnected.equals(text(wifi, "drm_menu_text")));

		// Both screens close on their own after the message, without starting anything or writing
		// GR.
		await(() -> noData.isFinishing() && wifi.isFinishing());
		assertTrue(System.currentTimeMillis() - start >= 5000);	// closed after its delay, however slow the machine
		assertNull(shadowOf(wifi).getNextStartedActivity());
		assertFalse(prefs().contains("GR"));
	}

	@Test
	public void mobirooOfflineShowsNotConnectedAndClosesAfterItsDelayThroughARotation() throws Exception
	{
		offline();
		long start = System.currentTimeMillis();
		ActivityController<DRMLicensing> controller = launch(new MobirooDRM());
		DRMLicensing act = controller.get();
		await(() -> "You must be connected to a network to verify your license.".equals(text(act, "drm_menu_text")));
		Configuration turned = new Configuration(act.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The turn happens during the delay. The timer started before it still closes the activity
		// at least 5000 ms after launch.
		controller.configurationChange(turned);
		assertSame(act, controller.get());	// kept, so its timer is not scheduled again
		await(act::isFinishing);
		assertTrue(System.currentTimeMillis() - start >= 5000);
		assertNull(shadowOf(act).getNextStartedActivity());
		assertFalse(prefs().contains("GR"));
	}

	private ActivityController<DRMLicensing> launch(BaseDRM drm)
	{
		// The DRM is a static that DRMLicensing reads when it is created, so it must be set before
		// building the activity.
		DRMLicensing.setDRM(drm);
		return Robolectric.buildActivity(DRMLicensing.class, new Intent(app, DRMLicensing.class)).setup();
	}

	private void signPackage(String signature)
	{
		// Replaces the package's signatures in the shadow package manager, so DRMLicensing reads
		// the given one.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(signature) };
	}

	private void offline()
	{
		// Only the mobile network's info is replaced, marked disconnected.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	private void nookRefuses()
	{
		// An authorization of 0 is a refusal. idle() then lets the registered receiver run.
		app.sendBroadcast(new Intent(NOOK_RESPONSE).putExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION", 0));
		idle();
	}

	private List<Intent> nookRequests()
	{
		List<Intent> requests = new ArrayList<Intent>();
		// Collects the request broadcasts sent so far, in order.
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (NOOK_REQUEST.equals(intent.getAction()))
				requests.add(intent);
		return requests;
	}

	private int nookReceivers()
	{
		// 1 while BNLicense waits for its answer, 0 once it has let go.
		return shadowOf(app).getReceiversForIntent(new Intent(NOOK_RESPONSE)).size();
	}

	private static void answer(VZWLicense drm, int code)
	{
		// Stands in for the check thread: it stores the result, then runs the posted update.
		ReflectionHelpers.setField(drm, "retVal", code);
		drm.mUpdateResults.run();
	}

	private SharedPreferences prefs()
	{
		return app.getSharedPreferences("PMPrefs", Context.MODE_PRIVATE);
	}

	private String string(String name)
	{
		// Resources are looked up by name through PacManMain.getIdentifier.
		return app.getString(PacManMain.getIdentifier(name, "string"));
	}

	private static View view(Activity act, String id)
	{
		return act.findViewById(PacManMain.getIdentifier(id, "id"));
	}

	private static String text(Activity act, String id)
	{
		return ((TextView)view(act, id)).getText().toString();
	}

	/**
	 * Counts exact matches, so a test can require an event to be logged once rather than merely
	 * present.
	 */
	private static int events(String line)
	{
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			if (item.msg.equals(line))
				n++;
		return n;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the code's own timers and threads, running what they post to the main thread. */
	private static void await(BooleanSupplier done) throws InterruptedException
	{
		// Up to 1000 polls 10 ms apart, about 10 s, before the final assert fails. That leaves
		// room for the 5000 ms close delays.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}
}

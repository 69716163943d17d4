/*
 * Runs the game once per store setting under Robolectric and checks what the engine is told. Each
 * test picks AppConfig.buildType, launches PacMan through GameHost, calls IAPManager's native
 * entry points and feeds store answers either through the store classes or by calling the
 * callbacks directly. idle() runs answers posted to the main looper, and reports() collects the
 * engine lines of one kind written since its previous call, so each assertion sees only what the
 * steps just before it caused. IAPManager, ResponseHandler, PurchasingManager and
 * VerifyScreenActivity keep static state, which reset() puts back before and after every test;
 * PurchasingManager's request counter is left running.
 */
package com.zenlelor.iap;

import static com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.PelvoDor.international.PacMan.GameHost;
import com.PelvoDor.international.PacMan.PacMan;
import com.PelvoDor.international.PacMan.PacManMain;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.android.vending.billing.BillingService.RequestPurchase;
import com.android.vending.billing.BillingService.RestoreTransactions;
import com.android.vending.billing.Consts.PurchaseState;
import com.android.vending.billing.Consts.ResponseCode;
import com.android.vending.billing.ResponseHandler;

import java.util.Collections;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each store path as the program runs it: the store named before PacManMain is created, the
 * engine's calls, the stores' stand-ins answering unpaid, and purchases only from the test.
 */
@RunWith(RobolectricTestRunner.class)
public class IAPManagerTest
{
	/**
	 * USER has to match the user id PurchasingManager answers with, because user() opens the
	 * preferences named after that id.
	 */
	private static final String P = "pacman_full_game", USER = "sandboxUser";
	/**
	 * Expected engine lines; across the tests code 0 follows a Market cancel, 1 a failure, 2 a
	 * purchase, 3 a refund, cancelled order or revoked SKU, and 4 the T-Mobile Demo button.
	 */
	private static final String BOUGHT = "PurchaseResponse product=" + P + " code=2";
	private static final String FAILED_ = "PurchaseResponse product=" + P + " code=1";
	private static final String REFUNDED = "PurchaseResponse product=" + P + " code=3";
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp()
	{
		// Clearing before as well as after, so the first test of a run also starts from the
		// no-store defaults.
		reset();
		// Amazon's AsyncTasks run in turn on the main looper, so idle() sees each answer through.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void reset()
	{
		// These statics outlive an activity, so without this a store object, observer or flag from
		// one test would act in the next.
		AppConfig.buildType = AppConfig.BUILD_TYPE_NO_IAP;
		AppConfig.DISABLE_MARKET = false;
		// Cleared so the next launch behaves as a process that has not restored yet.
		IAPManager.m_bRestoreCalled = false;
		for (String store : new String[] {"googleIAPActivity", "amazonIAPActivity", "tmobileIAPActivity"})
			ReflectionHelpers.setStaticField(IAPManager.class, store, null);
		// With no observer registered, ResponseHandler and PurchasingManager drop their answers,
		// so a late answer from the last test reaches nobody.
		ResponseHandler.register(null);
		ReflectionHelpers.setStaticField(PurchasingManager.class, "sObserver", null);
		// The verify screen goes back to its verifying state with no T-Mobile manager.
		VerifyScreenActivity.m_nState = VerifyScreenActivity.STATE_VERIFY;
		VerifyScreenActivity.m_pTMobileManager = null;
		// Undoes the executor override set in setUp.
		ShadowPausedAsyncTask.reset();
	}

	private static PacManMain start(int buildType) throws Exception
	{
		AppConfig.buildType = buildType;
		IAPManager.m_bRestoreCalled = false;	// a new process
		// Starts the engine log afresh, as reports() does after each read, so this launch's lines
		// are not mixed with an earlier one's.
		GameHost.record();
		GameHost.launch(PacMan.class);
		// The store tests rely on a later drawFrame() on this surface to start the restore.
		GameHost.createSurface(480, 800);
		return GameHost.game.get();
	}

	private static void idle()
	{
		// Runs every task queued on the main looper, where PurchasingManager posts its answers; an
		// answer posted but not yet run has not reached the game.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The engine's reports since the last call that start with the prefix, one a line. */
	private static String reports(String prefix)
	{
		// Idling first lets answers already posted reach the engine before the log is read.
		idle();
		StringBuilder s = new StringBuilder();
		for (String line : GameHost.engine())
			if (line.startsWith(prefix))
				s.append(line).append('\n');
		// Restarting the log means the next call sees only newer lines, so two market() calls give
		// one BOUGHT each.
		GameHost.record();
		// trim drops the last newline and turns no match into "", which tests compare with when
		// nothing should have been reported.
		return s.toString().trim();
	}

	private static String purchases()
	{
		return reports("PurchaseResponse");
	}

	@Test
	public void noStoreIgnoresThePurchaseCalls() throws Exception
	{
		// No store is set, so none of the calls below may report to the engine, create a store
		// object, create the purchase database or start an activity.
		PacManMain game = start(AppConfig.BUILD_TYPE_NO_IAP);
		GameHost.drawFrame();
		IAPManager.NT_RequestProduct(P);
		IAPManager.NT_checkProductsState();
		IAPManager.NT_GetPricingInfo();
		idle();
		for (String line : GameHost.engine())
			assertFalse(line, line.startsWith("PurchaseResponse") || line.startsWith("setIAP"));
		for (String store : new String[] {"googleIAPActivity", "amazonIAPActivity", "tmobileIAPActivity"})
			assertNull(ReflectionHelpers.getStaticField(IAPManager.class, store));
		assertFalse(app.getDatabasePath("namcoworks_purchase.db").exists());
		assertNull(shadowOf(game).getNextStartedActivity());
		GameHost.leaveGame();
	}

	// ---- Google ----

	private static boolean dbInitialized(PacManMain game)
	{
		// True only after a restore answered RESULT_OK; the second Google test shows a cancelled
		// restore leaves it false.
		return game.getPreferences(Context.MODE_PRIVATE).getBoolean("namcoworks_db_initialized", false);
	}

	/** The Market's notice of an order's new state. */
	private static String market(PurchaseState state, String order)
	{
		// The order is stored in the purchase database before any observer is told, so the row
		// exists even when the game has stopped listening; 1L is the purchase time and the payload
		// is null.
		ResponseHandler.purchaseResponse(GameHost.game.get(), state, P, order, 1L, null);
		return purchases();
	}

	/** History rows / owned count of the product, as stored. */
	private String stored()
	{
		// Returns "rows/quantity", e.g. "2/2" after two purchased orders, or "3/none" once the
		// product has no row in namcoworks_purchased; the read-only connection is its own and is
		// closed in finally.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("namcoworks_purchase.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.stringForQuery(db, "SELECT (SELECT count(*) FROM namcoworks_history) || '/' || "
				+ "ifnull((SELECT quantity FROM namcoworks_purchased WHERE _id=?), 'none')", new String[] {P});
		} finally {
			db.close();
		}
	}

	@Test
	public void googleRestoresThenAnswersPurchases() throws Exception
	{
		PacManMain game = start(AppConfig.BUILD_TYPE_GOOGLE);
		GameHost.drawFrame();	// the first restore asks the Market, which has nothing
		assertEquals("", purchases());
		assertTrue(dbInitialized(game));
		IAPManager.NT_RequestProduct(P);	// the Market answers cancelled
		assertEquals("PurchaseResponse product=" + P + " code=0", purchases());
		assertEquals(BOUGHT, market(PurchaseState.PURCHASED, "order1"));
		IAPManager.NT_checkProductsState();	// later restores replay the local database
		assertEquals(BOUGHT, purchases());
		GameHost.leaveGame();
	}

	@Test
	public void googleRecordsEachOrderThenUnregistersAndClosesOnStopAndDestroy() throws Exception
	{
		PacManMain game = start(AppConfig.BUILD_TYPE_GOOGLE);
		// A restore answer sent straight through ResponseHandler, before any frame has run.
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), ResponseCode.RESULT_USER_CANCELED);
		idle();
		assertFalse(dbInitialized(game));	// a failed restore is asked again
		GameHost.drawFrame();
		idle();
		assertTrue(dbInitialized(game));
		IAPManager.NT_checkProductsState();	// nothing stored: nothing to replay
		ResponseHandler.responseCodeReceived(new RequestPurchase(P), ResponseCode.RESULT_OK);	// only sent
		assertEquals("", purchases());
		ResponseHandler.responseCodeReceived(new RequestPurchase(P), ResponseCode.RESULT_ERROR);
		assertEquals(FAILED_, purchases());

		// Two purchased orders make two history rows and an owned quantity of 2.
		assertEquals(BOUGHT + "\n" + BOUGHT, market(PurchaseState.PURCHASED, "o1") + "\n" + market(PurchaseState.PURCHASED, "o2"));
		assertEquals("2/2", stored());
		assertEquals(REFUNDED, market(PurchaseState.REFUNDED, "o1"));	// replaces its row, still counted
		assertEquals("2/2", stored());
		assertEquals(REFUNDED, market(PurchaseState.CANCELED, "o3"));	// not counted
		assertEquals("3/2", stored());
		// Cancelling both counted orders brings the quantity to 0, after which the product has no
		// owned row at all.
		market(PurchaseState.CANCELED, "o1");
		market(PurchaseState.CANCELED, "o2");
		assertEquals("3/none", stored());
		// With history rows but no owned row, the replay reports the product refunded, whereas
		// with nothing stored it reported nothing.
		IAPManager.NT_checkProductsState();
		assertEquals(REFUNDED, purchases());

		// Taken before destroy so its database can still be checked afterwards.
		GoogleIAPActivity google = ReflectionHelpers.getStaticField(IAPManager.class, "googleIAPActivity");
		// Stopping unregisters the game's observer, so the next Market answer is stored without a
		// report.
		GameHost.game.pause().stop();
		assertEquals("", market(PurchaseState.PURCHASED, "o4"));	// recorded, but nobody listens
		assertEquals("4/1", stored());
		GameHost.game.destroy();
		assertFalse(((SQLiteDatabase) ReflectionHelpers.getField(google.mPurchaseDatabase, "mDb")).isOpen());
	}

	// ---- Amazon ----

	private static int state()
	{
		// -1 when nothing is stored; the Amazon tests see 1 after an entitlement and 0 after a
		// failure, an invalid SKU or a consumable purchase.
		return RuntimeEnvironment.getApplication().getSharedPreferences("FMK_PREFS", 0).getInt(P, -1);
	}

	private static SharedPreferences user()
	{
		// Preferences named after the Amazon user id, holding the purchase updates offset and one
		// boolean per SKU.
		return RuntimeEnvironment.getApplication().getSharedPreferences(USER, 0);
	}

	private static AmazonIAPActivity amazon()
	{
		return ReflectionHelpers.getStaticField(IAPManager.class, "amazonIAPActivity");
	}

	/** The last purchase request's id, as the app keeps it. */
	private static String lastRequest()
	{
		// Request ids come from PurchasingManager's decimal counter, which keeps counting across
		// tests, so the newest is the largest number; string order would rank "9" above "10".
		return Collections.max(amazon().m_pAmazonRequestIds.keySet(), (a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
	}

	private static String answer(String request, PurchaseResponse.PurchaseRequestStatus status, Item.ItemType type)
	{
		// Calls the callback on this thread rather than through the looper; a receipt is built
		// only when a type is given, so failures carry none.
		amazon().onPurchaseResponse(new PurchaseResponse(request, USER, status, type == null ? null : new Receipt(P, type, null)));
		return purchases();
	}

	private static String updates(Set<Receipt> receipts, Set<String> revoked, String offset)
	{
		// Fed straight to the callback; the offset given here is the one the app is expected to
		// keep, e.g. "7" below.
		amazon().onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("u", USER,
			PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, receipts, revoked, Offset.fromString(offset), false));
		return purchases();
	}

	@Test
	public void amazonRestoresThenAnswersPurchases() throws Exception
	{
		start(AppConfig.BUILD_TYPE_AMAZON_IAP);
		GameHost.drawFrame();	// restore: the user id, then purchase updates from the start
		idle();
		// The restore stores the user id and, for a user with no offset yet, starts from
		// BEGINNING.
		assertEquals(USER, amazon().getCurrentUser());
		assertEquals("BEGINNING", user().getString("offset", null));
		IAPManager.NT_RequestProduct(P);	// the store answers failed
		assertEquals(FAILED_, purchases());
		assertEquals(0, state());
		// ALREADY_ENTITLED with no receipt still counts as bought and sets the stored state to 1.
		assertEquals(BOUGHT, answer(lastRequest(), ALREADY_ENTITLED, null));
		assertEquals(1, state());
		IAPManager.NT_checkProductsState();
		assertEquals(BOUGHT, purchases());
		IAPManager.NT_GetPricingInfo();	// no product is available
		assertEquals("setIAPPricesAndApplicationDesc prices=[null] desc=null", reports("setIAP"));
		GameHost.leaveGame();
	}

	@Test
	public void amazonStoresEachAnswerAndReplaysItAfterARestart() throws Exception
	{
		start(AppConfig.BUILD_TYPE_AMAZON_IAP);
		// An id the app never issued, with an ENTITLED receipt, is still reported as bought and
		// marks the SKU owned for this user.
		assertEquals(BOUGHT, answer("a", SUCCESSFUL, Item.ItemType.ENTITLED));
		assertEquals(1, state());
		assertTrue(user().getBoolean(P, false));
		IAPManager.NT_RequestProduct(P);
		// Discards the FAILED report PurchasingManager posts for this request, so the next
		// answer's report stands alone.
		purchases();
		assertEquals(FAILED_, answer(lastRequest(), INVALID_SKU, null));
		assertEquals(0, state());
		// A consumable is reported bought but leaves the stored state at 0.
		assertEquals(BOUGHT, answer("c", SUCCESSFUL, Item.ItemType.CONSUMABLE));
		assertEquals(0, state());
		// One available item at $4.99; the game gets its price and still no description.
		amazon().onItemDataResponse(new ItemDataResponse("d", ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL,
			Collections.<String>emptySet(), Collections.singletonMap(P, new Item(P, Item.ItemType.ENTITLED, "$4.99", "t", "d"))));
		assertEquals("setIAPPricesAndApplicationDesc prices=[$4.99] desc=null", reports("setIAP"));
		// An entitled receipt in purchase updates reports a purchase, and "7" becomes the stored
		// offset.
		assertEquals(BOUGHT, updates(Collections.singleton(new Receipt(P, Item.ItemType.ENTITLED, null)), Collections.<String>emptySet(), "7"));

		GameHost.leaveGame();
		// A second launch in the same JVM; start() clears the restore flag while the preferences
		// remain.
		start(AppConfig.BUILD_TYPE_AMAZON_IAP);
		IAPManager.NT_checkProductsState();	// the stored state, before any restore
		assertEquals(BOUGHT, purchases());
		GameHost.drawFrame();	// restore from the stored offset
		idle();
		assertEquals(USER, amazon().getCurrentUser());
		// PurchasingManager answers with the offset it was asked for, so "7" here shows the
		// restore asked from the stored offset.
		assertEquals("7", user().getString("offset", null));
		// A revoked SKU reports a refund and clears the user's owned flag.
		assertEquals(REFUNDED, updates(Collections.<Receipt>emptySet(), Collections.singleton(P), "8"));
		assertFalse(user().getBoolean(P, true));

		GameHost.leaveGame();
		start(AppConfig.BUILD_TYPE_AMAZON_IAP);
		// A third launch replays the revoked state from storage.
		IAPManager.NT_checkProductsState();
		assertEquals(REFUNDED, purchases());
		GameHost.leaveGame();
	}

	// ---- T-Mobile ----

	private static VerifyScreenActivity next(Activity from)
	{
		// The next activity started from this one must be the verify screen; it is then built with
		// that intent and taken through create, start and resume.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(VerifyScreenActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(VerifyScreenActivity.class, intent).setup().get();
	}

	private static TextView view(Activity activity, String id)
	{
		// Views and strings are looked up by resource name through PacManMain.getIdentifier.
		return activity.findViewById(PacManMain.getIdentifier(id, "id"));
	}

	private String string(String name)
	{
		return app.getString(PacManMain.getIdentifier(name, "string"));
	}

	@Test
	public void tmobileRestoreVerifiesThenOffersRetryAndDemo() throws Exception
	{
		PacManMain game = start(AppConfig.BUILD_TYPE_TMOBILE3PG);
		Object backend = ReflectionHelpers.getStaticField(IAPManager.class, "tmobileIAPActivity");
		// The T-Mobile backend keeps the game's root view, the first child of the content frame.
		assertSame(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0), ReflectionHelpers.getField(backend, "mMainLayout"));
		GameHost.drawFrame();	// restore opens the verify screen
		VerifyScreenActivity verify = next(game);
		assertEquals(string("mrc_menu_validating"), view(verify, "mrc_connecting_text").getText().toString());
		idle();	// no subscription: the retry screen
		assertTrue(verify.isFinishing());
		// The finished verify screen started the retry screen, which shows the network error text.
		VerifyScreenActivity retry = next(verify);
		assertEquals(string("mrc_menu_network_error"), view(retry, "retry_text").getText().toString());
		// Retry finishes the retry screen and opens a new verify screen.
		view(retry, "retry_button").performClick();
		assertTrue(retry.isFinishing());
		verify = next(retry);	// verified again, again no subscription
		idle();
		retry = next(verify);
		// No purchase is reported while the user is still retrying.
		assertEquals("", purchases());
		view(retry, "exit_button").performClick();	// Demo
		assertTrue(retry.isFinishing());
		assertEquals("PurchaseResponse product=" + P + " code=4", purchases());
		GameHost.leaveGame();
	}

	private static void pauseAndResume() throws InterruptedException
	{
		// Waits at most 500 × 10 ms = 5 s for the pause thread's PMForceSave report; if it never
		// comes, the game is resumed anyway.
		GameHost.game.pause().windowFocusChanged(false);
		for (int i = 0; i < 500 && !GameHost.engine().contains("PMForceSave"); i++)
			Thread.sleep(10);	// the pause thread saves the game
		GameHost.game.resume().windowFocusChanged(true);
	}

	@Test
	public void tmobileFailsPurchasesAndChecksTheProductsOnResumeAfterTheRestore() throws Exception
	{
		start(AppConfig.BUILD_TYPE_TMOBILE3PG);
		assertEquals("", purchases());	// the launch resumed before any restore
		IAPManager.NT_RequestProduct(P);
		// A purchase request fails at once.
		assertEquals(FAILED_, purchases());
		GameHost.drawFrame();
		// Takes the verify screen's intent off the queue without running it.
		shadowOf(GameHost.game.get()).getNextStartedActivity();
		pauseAndResume();
		// Once a restore has run, resuming checks the products, and the product comes back as
		// refunded.
		assertEquals(REFUNDED, purchases());
		GameHost.leaveGame();
	}
}

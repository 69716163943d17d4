package com.zenlelor.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.PelvoDor.international.PacMan.PacManMain;
import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Amazon purchasing observer that mirrors each product's state into m_pProducstState and FMK_PREFS
 * and reports changes to IAPManager. It sends 2 for a grant, 1 for a failed or invalid request and
 * 3 for a revocation.
 */
public class AmazonIAPActivity extends BasePurchasingObserver
{
	// Members
	private static final String TAG = "Amazon-IAP";
	public static boolean DISABLE_AMAZON_QA = false;
	private final PacManMain	m_pMainActivity;
	private String m_pCurrentAmazonUser;			// Holds the Amazon user id
	/**
	 * Maps purchase request id to sku.
	 */
	public Map<String, String> m_pAmazonRequestIds;	// Holds purchase request ids
	private boolean m_bIsSandboxMode;

	/**
	 * Static, so every instance shares it; Initialize replaces it.
	 */
	static String[] m_pIAPIids = null;
	private String[] m_pIAPPrices = null;
	private int[] m_pProducstState = null;
	
	private static String FMK_AMAZON_PREFS = "FMK_PREFS";
	private static final String START_DATE = "startDate";
	private static final String OFFSET = "offset";

	public AmazonIAPActivity(PacManMain mainActivity)
	{
		super(mainActivity); // Super requires a context.
		m_pMainActivity = mainActivity;

		Initialize();
	}
	
	public void Initialize()
	{
		m_pAmazonRequestIds = new HashMap<String, String>();
		
		// Get the Amazon In-App Purchase Products
		m_pIAPIids = IAPManager.getIAPList();
		
		// With no product list the market is disabled, and m_pIAPPrices and m_pProducstState stay
		// null. getPricingInfo, checkProductsState and purchase handling must not run then.
		if(m_pIAPIids == null)
		{
			// Disable market
			AppConfig.DISABLE_MARKET = true;
		} 
		else
		{
			// Load preferences
			loadPrefs();
			m_pIAPPrices = new String[m_pIAPIids.length];
		}
	}


	@Override
	public void onSdkAvailable(final boolean isSandboxMode)
	{
		Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
		// MakeRequestPurchase reads this flag; it stays false until the SDK reports.
		m_bIsSandboxMode = isSandboxMode;
	}

	@Override
	public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse)
	{
		Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
		Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
		Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());

		// Handling moves to an AsyncTask background thread, and all four callbacks work the same
		// way.
		new GetUserIdAsyncTask().execute(getUserIdResponse);
	}

	@Override
	public void onItemDataResponse(final ItemDataResponse itemDataResponse)
	{
		Log.v(TAG, "onItemDataResponse recieved");
		Log.v(TAG, "ItemDataRequestStatus " + itemDataResponse.getItemDataRequestStatus());
		Log.v(TAG, "ItemDataRequestId " + itemDataResponse.getRequestId());

		new ItemDataAsyncTask().execute(itemDataResponse);
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse)
	{
		Log.v(TAG, "onPurchaseResponse recieved");
		Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());

		new PurchaseAsyncTask().execute(purchaseResponse);
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse)
	{
		Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
		Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
		Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());
		new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
	}

	/**
	 * The file name is the Amazon user id, so the sku flags, 'sub' and the purchase-updates offset
	 * are kept per user. m_pCurrentAmazonUser stays null until a user-id or purchase response sets
	 * it.
	 */
	private SharedPreferences getSharedPreferencesForCurrentUser() {
		// In this implementation, SharedPreferences will be stored in one file per Application per User.
		final SharedPreferences settings = m_pMainActivity.getSharedPreferences(m_pCurrentAmazonUser, 0);
		return settings;
	}

	private SharedPreferences.Editor getSharedPreferencesEditor() {
		final SharedPreferences.Editor editor = getSharedPreferencesForCurrentUser().edit();
		return editor;
	}

	
	/** Local custom Asynchronous Task for the GetUserID request */
	private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(final GetUserIdResponse... responses)
		{
			final GetUserIdResponse getUserIdResponse = responses[0];
			Boolean result = false;
			
			if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
				// If the response was successful we can use the data to set the current user.
				final String userId = getUserIdResponse.getUserId();
				// Place the actual setting of the current user in a single method for clarity.
				setCurrentUser(userId);
				result = true;
			}
			else
			{
				// The user id could not be retrieved; only log it.
				Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
			}
			
			return result;
		}
		
		/**
		 * Runs on the main thread once the user is set, so the updates request uses the new user.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result)
			{
				// This is the same per-user file as getSharedPreferencesForCurrentUser, and
				// "offset" must match OFFSET. With nothing saved, the full history is requested
				// from BEGINNING.
				final SharedPreferences settings = m_pMainActivity.getApplicationContext().getSharedPreferences(
						getCurrentUser(), 0);
				// Start the purchase updates request with the last saved offset.
				final String offset = settings.getString("offset", Offset.BEGINNING.toString());
				PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(offset));
			}
		}
	}

	private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(final PurchaseResponse... responses) {
			final PurchaseResponse purchaseResponse = responses[0];
			Boolean result = false;
			
			// Updates current user
			final String userId = getCurrentUser();
			final String requestUserId = purchaseResponse.getUserId();
			if (!requestUserId.equals(userId)) {
				// Switch to the response's user before the editor below is taken, so the purchase
				// lands in that user's file. A fresh purchase-updates pass starts for that user
				// from their saved offset.
				setCurrentUser(requestUserId);
				final SharedPreferences currentUserPrefs = m_pMainActivity.getSharedPreferences(
				        getCurrentUser(), 0);
				final String offset = currentUserPrefs
				        .getString(OFFSET, Offset.BEGINNING.toString());
				PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(offset));
			}

			// Retrieve the shared preferences
			final SharedPreferences settings = getSharedPreferencesForCurrentUser();
			final SharedPreferences.Editor editor = getSharedPreferencesEditor();

			final PurchaseResponse.PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();

			switch (status) {
			case SUCCESSFUL:
				final Receipt receipt = purchaseResponse.getReceipt();
				switch (receipt.getItemType()) {
				case ENTITLED:
					// For entitlements, record the sku, so you know consumer is
					// entitled.
					String sku = receipt.getSku();
					editor.putBoolean(sku, true);
					IAPManager.PurchaseResponse(sku, 2);
					m_pProducstState[getProductIndex(sku)] = 1;
					savePrefs();
					break;
				// Subscriptions only set the per-user flags. Product state and IAPManager are left
				// unchanged.
				case SUBSCRIPTION:
					// For Subscriptions, record the Start Date, so you can
					// determine when the user subscribed.
					sku = receipt.getSku();
					editor.putBoolean(sku, true);
					editor.putLong(START_DATE, new Date().getTime());
					break;
				case CONSUMABLE:
					sku = receipt.getSku();
					editor.putBoolean(sku, true);
					
					IAPManager.PurchaseResponse(sku, 2);
					// Consumables go back to 0 once reported, so a stored 1 marks an owned
					// entitlement.
					m_pProducstState[getProductIndex(sku)] = 0;
					savePrefs();
					break;
				default:
					break;
				}

				editor.commit();
				result = true;
				break;
			case ALREADY_ENTITLED:
				// If the customer was already entitled for an item, record the
				// sku.
				String requestId = purchaseResponse.getRequestId();
				// This response carries no receipt, so the sku is looked up by request id; only
				// ids stored by MakeRequestPurchase resolve.
				String sku = m_pAmazonRequestIds.get(requestId);
				editor.putBoolean(sku, true);
				editor.commit();
				IAPManager.PurchaseResponse(sku, 2);
				m_pProducstState[getProductIndex(sku)] = 1;
				savePrefs();
				result = true;
				break;
			case FAILED:
				// The sku comes from the request id map, as for ALREADY_ENTITLED.
				sku = m_pAmazonRequestIds.get(purchaseResponse.getRequestId());
				IAPManager.PurchaseResponse(sku, 1);
				m_pProducstState[getProductIndex(sku)] = 0;
				savePrefs();
				Log.v(TAG, "Failed purchase for request" + sku);
				break;
			case INVALID_SKU:
				sku = m_pAmazonRequestIds.get(purchaseResponse.getRequestId());
				IAPManager.PurchaseResponse(sku, 1);
				m_pProducstState[getProductIndex(sku)] = 0;
				savePrefs();
				Log.v(TAG, "Invalid Sku for request " + sku);
				break;
			default:
				break;
			}

			return result;

		}
	}
	
	private class PurchaseUpdatesAsyncTask extends
	        AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {
		@Override
        protected Boolean doInBackground(final PurchaseUpdatesResponse... responses) {
			final PurchaseUpdatesResponse purchaseUpdatesResponse = responses[0];
			Boolean result = false;
			
			final SharedPreferences.Editor editor = getSharedPreferencesEditor();

			// Confirm that the response is related to the current user.
			final String userId = getCurrentUser();
			final String requestUserId = purchaseUpdatesResponse.getUserId();
			// Responses for a user other than the current one are dropped before anything is
			// written.
			if (!requestUserId.equals(userId)) {
				return result;
			}

			// If a revoked SKU is included in the response, the user should no longer have
			// access to the content associated with that item.
			for (final String sku : purchaseUpdatesResponse.getRevokedSkus()) {
				Log.v(TAG, "Revoked Sku:" + sku);
				// Revocations clear both the per-user flag and the product state; the savePrefs at
				// the end persists the latter.
				IAPManager.PurchaseResponse(sku, 3);
				m_pProducstState[getProductIndex(sku)] = 0;
				editor.putBoolean(sku, false);
				editor.commit();
			}

			// A variable is set up to hold the most recent subscriptionPeriod
			// should this user have one.
			SubscriptionPeriod latestSubscriptionPeriod = null;
			final List<SubscriptionPeriod> currentSubscriptionPeriods = new LinkedList<SubscriptionPeriod>();

			// If the request was NOT successful, no components of the response
			// can be used.
			switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus())
			{
				case FAILED:
					result = false;
					break;
				case SUCCESSFUL:
					// If the request id was successful, the receipts should be checked.
					
					// Checks all receipts in this purchase update response.
					for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
						final String sku = receipt.getSku();
						// Checks the type of the each receipt.
						switch (receipt.getItemType()) {
							case ENTITLED:
								// If the receipt was for an entitlement, then it can be enabled or
								// granted.
								IAPManager.PurchaseResponse(sku, 2);
								m_pProducstState[getProductIndex(sku)] = 1;
								editor.putBoolean(sku, true);
								editor.commit();
								break;
								
							case SUBSCRIPTION:
								// If the receipt was for a subscription, the Subscription Period needs
								// to be checked.
								final SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
								
								// First, the current Subscription Period needs to be compared with all
								// relevant Subscription Periods.
								final Date startDate = subscriptionPeriod.getStartDate();
								// Only periods with the latest start date are kept. A later start
								// replaces the list, an equal start joins it, and an earlier one
								// is ignored.
								if (latestSubscriptionPeriod == null || startDate.after(latestSubscriptionPeriod.getStartDate())) {
									// If there has not been a Subscription Period set as current already,
									// then only this one needs to be checked.
									currentSubscriptionPeriods.clear();
									latestSubscriptionPeriod = subscriptionPeriod;
									currentSubscriptionPeriods.add(latestSubscriptionPeriod);
								} else if (startDate.equals(latestSubscriptionPeriod.getStartDate())) {
									// However, if multiple Subscription Periods have the same
									// start date, apply all of them to the state. This call
									// only adds the current Subscription Period to the relevant
									// list for later state checking.
									currentSubscriptionPeriods.add(receipt.getSubscriptionPeriod());
								}
								break;
								
							default:
								break;
						}
					}
					
					// If we found a relevant purchase, the SharedPreferences will be set accordingly
					// to allow access to the subscription content or the content granted by the
					// entitlement.
					if (latestSubscriptionPeriod != null) {
						// 'sub' is true only if every latest period has no end date. One ended
						// period among equal starts turns it off.
						boolean subscriptionActive = true;
			
						// Determine whether the subscription should still be considered active.
						for (final SubscriptionPeriod subscriptionPeriod : currentSubscriptionPeriods) {
							// The subscription can still be considered active by the SDK so long as
							// the end date is null.
							if (subscriptionPeriod.getEndDate() != null) {
								subscriptionActive = false;
								break;
							}
						}
						
						editor.putBoolean("sub", subscriptionActive);
						editor.commit();
					}
			
					// The offset for the user is saved, allowing the response to be paginated,
					// an important tool when the response is larger than only a few items.
					final Offset newOffset = purchaseUpdatesResponse.getOffset();
					// Saving the offset after each successful page lets the next user-id response
					// resume from here instead of replaying from BEGINNING.
					editor.putString(OFFSET, newOffset.toString());
					editor.commit();
			
					// Makes a method call to determine if another requests is necessary. If so, the
					// SDK accepts the offset and that content is retrieved.
					if (purchaseUpdatesResponse.isMore()) {
						Log.v(TAG, "Initiating Another Purchase Updates with offset: " + newOffset.toString());
						// Pages chain: each further response comes back through this same task and
						// saves its own offset.
						PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
					}
					result = true;
					break;
			}

			savePrefs();	// revoked and entitled states, as each purchase answer stores them
			return result;
		}
	}
	
	private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {
		@Override
        protected Void doInBackground(final ItemDataResponse... responses)
		{
			final ItemDataResponse itemDataResponse = responses[0];
			
			switch (itemDataResponse.getItemDataRequestStatus()) {
			// Falls through on purpose, so prices are still stored when some skus are unavailable.
			case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
				// Log the skus that were unavailable
				for (final String sku : itemDataResponse.getUnavailableSkus())
				{
				    Log.v(TAG, "Unavailable SKU:" + sku);
				}
				//no break
			case SUCCESSFUL:
				// Store the price of every known product returned in the item data
				final Map<String, Item> items = itemDataResponse.getItemData();
				for (final String key : items.keySet()) {
					final Item i = items.get(key);
					Log.v(TAG, String.format(
					    "Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
					    i.getTitle(), i.getItemType(), i.getSku(),
					    i.getPrice(), i.getDescription()));
					// Prices are matched to m_pIAPIids by sku. Items outside the list are ignored,
					// and unmatched slots keep their earlier value, which is null at first.
					for (int j = 0; j < m_pIAPIids.length; j++)
					{
						if (i.getSku().equals(m_pIAPIids[j]))
							m_pIAPPrices[j] = new String(i.getPrice());
					}
				}
				break;
			default:
				break;
			}
			
			for (int i = 0; i < m_pIAPIids.length; i++)
				Log.v(TAG, "i = " + i + ", m_pIAPIids[i] = " + m_pIAPIids[i] + ", m_pIAPPrices[i] = " + m_pIAPPrices[i]);
			// Runs for every status, so after a failed request the current array, possibly all
			// nulls, is still passed on.
			IAPManager.setIAPPricesAndApplicationDesc(m_pIAPPrices, null);
			return null;
		}
	}

	public void MakeRequestPurchase(String productID)
	{
		// This reads the class's own DISABLE_AMAZON_QA, not the one in AppConfig. With it set in
		// sandbox mode, no request reaches the SDK: the purchase is reported as 1 and the product
		// reset to 0.
		if (DISABLE_AMAZON_QA && m_bIsSandboxMode)
		{
			IAPManager.PurchaseResponse(productID, 1);
			m_pProducstState[getProductIndex(productID)] = 0;	// Clean purchase
		} 
		else 
		{ 
			final String requestId = PurchasingManager.initiatePurchaseRequest(productID);
			// Lets ALREADY_ENTITLED, FAILED and INVALID_SKU responses be traced back to a sku.
			// Nothing in this class removes entries.
			storeRequestId(requestId, productID);
		}
	}

	public void RegisterObserver() 
	{
		// The callbacks above receive responses only through this registration.
		PurchasingManager.registerObserver(this);
	}
	
	public void UnregisterObserver() 
	{
	}

	// Access to Get/Set(s) methods for the User ID.

	String getCurrentUser()
	{
		return m_pCurrentAmazonUser;
	}

	void setCurrentUser(final String currentUser) {
		m_pCurrentAmazonUser = currentUser;
	}

	void storeRequestId(final String requestId, final String sku) {
		m_pAmazonRequestIds.put(requestId, sku);
	}

	void InitiateGetUserIdRequest() {
		PurchasingManager.initiateGetUserIdRequest();
	}


	/**
	 * Reads each product's state from the shared FMK_PREFS file, keyed by sku; a missing key reads
	 * as 0. m_pIAPIids must be set first. The array is allocated once, sized to that list.
	 */
	public void loadPrefs() 
	{
		final SharedPreferences settings = m_pMainActivity.getSharedPreferences(FMK_AMAZON_PREFS, Context.MODE_PRIVATE);
		if (settings != null)
		{
			if (m_pIAPIids != null)
			{
				if (m_pProducstState == null)
					m_pProducstState = new int[m_pIAPIids.length];
				
				for (int i = 0; i < m_pIAPIids.length; i++)
					m_pProducstState[i] = settings.getInt(m_pIAPIids[i], 0);
			}		
		}
	}
	
	/**
	 * Writes every product's state to FMK_PREFS. This is separate from the per-user file that
	 * holds the sku flags, 'sub' and the offset.
	 */
	public void savePrefs()
	{
		final SharedPreferences settings = m_pMainActivity.getSharedPreferences(FMK_AMAZON_PREFS, Context.MODE_PRIVATE);
		if (settings != null)
		{
			final SharedPreferences.Editor spEdit = settings.edit();
			
			if (m_pIAPIids != null)
			{
				for (int i = 0; i < m_pIAPIids.length; i++)
					spEdit.putInt(m_pIAPIids[i], m_pProducstState[i]);
				
			}
			
			spEdit.commit();
		}
	}
	
	/**
	 * Returns the index of pid in m_pIAPIids, or 0 when it is absent, so a sku outside the list
	 * changes the first product's state. pid must not be null.
	 */
	private int getProductIndex(String pid)
	{
		int productId = 0;
		
		for (int index = 0; index < m_pIAPIids.length; index++)
		{
			String productName = m_pIAPIids[index];
			if (pid.equals(productName))
			{
				productId = index;
				break;
			}
		}
		
		return productId;
	}
	
	
	public void checkProductsState()
	{
		for (int i = 0; i < m_pIAPIids.length; i++)
		{
			Log.v(TAG, "checkProductsState() : m_pProducstState[" + i + "] = " + m_pProducstState[i]);
			
			// State 1 is reported as 2 and anything else as 3, the same codes used for a grant and
			// a revocation.
			IAPManager.PurchaseResponse(m_pIAPIids[i], (m_pProducstState[i] == 1) ? 2 : 3);
		}
	}
	
	public void getPricingInfo()
	{
		Log.v(TAG, "getPricingInfo()");
		final Set<String> iapList = new HashSet<String>();
		
		for (int i = 0; i < m_pIAPIids.length; i++)
			iapList.add(m_pIAPIids[i]);
		
		// The prices arrive in onItemDataResponse.
		PurchasingManager.initiateItemDataRequest(iapList);
	}

}

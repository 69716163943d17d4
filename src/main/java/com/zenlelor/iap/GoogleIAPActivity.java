/*
 * Bridges the in-app billing library to the native layer. Initialize creates the BillingService, a
 * Handler-backed purchase observer and the PurchaseDatabase, registers the observer with
 * ResponseHandler and records whether billing is supported. Purchases go out through
 * MakeRequestPurchase, and the observer's callbacks turn billing results into
 * IAPManager.PurchaseResponse codes. restoreDatabase either asks the service to restore
 * transactions, on first run, or replays states already stored in PurchaseDatabase; a successful
 * restore sets a private preference flag so later calls take the local path. Initialize must run
 * first, since the other methods use the fields it sets.
 */
package com.zenlelor.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.PelvoDor.international.PacMan.PacManMain;
import com.android.vending.billing.BillingService;
import com.android.vending.billing.BillingService.RequestPurchase;
import com.android.vending.billing.BillingService.RestoreTransactions;
import com.android.vending.billing.Consts.PurchaseState;
import com.android.vending.billing.Consts.ResponseCode;
import com.android.vending.billing.PurchaseDatabase;
import com.android.vending.billing.PurchaseObserver;
import com.android.vending.billing.ResponseHandler;

public class GoogleIAPActivity {

	private static final String TAG = "GoogleIAPActivity";

	public static boolean IS_PURCHASED = false;

	
	/**
	 * Receives billing callbacks through ResponseHandler and forwards purchase outcomes to native
	 * code; it must be built only after mainActivity is assigned, because the super call passes
	 * it.
	 */
	private class BillingPurchaseObserver extends PurchaseObserver {
		public BillingPurchaseObserver(Handler handler) {
			super(mainActivity, handler);
			Log.d(TAG, "BillingPurchaseObserver creation");		
		}

		@Override
		public void onBillingSupported(boolean supported) {
			Log.d(TAG, "onBillingSupported() supported: " + supported);
			if (supported) {
				// Only ever turns the flag on; a false report leaves an earlier true value from
				// Initialize unchanged.
				billingSupported = true;
			} else {
				Log.d(TAG, "");
			}
		}

		@Override
		public void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
			
			Log.d(TAG, "[BILLING] >>>>> onPurchaseStateChange() purchaseState = " + purchaseState + ", itemId = " + itemId + ", quantity= " + quantity + ", purchaseTime= " + purchaseTime + ", developerPayload= " + developerPayload);  
			
		    // Maps PURCHASED to CBPURCHASE_PURCHASED, and both REFUNDED and CANCELED to
		    // CBPURCHASE_REFUNDED; any other state is logged but not reported to native code.
		    if (purchaseState == PurchaseState.PURCHASED) {
		        Log.d(TAG, "!!!!!!! PURCHASED");
		        IAPManager.PurchaseResponse(itemId, IAPManager.CBPURCHASE_PURCHASED);
		    } else if (purchaseState == PurchaseState.REFUNDED || purchaseState == PurchaseState.CANCELED ) {
		    	Log.d(TAG, "!!!!!!! ---CANCEL----REFUNDED---- ");
		    	IAPManager.PurchaseResponse(itemId, IAPManager.CBPURCHASE_REFUNDED);
		    }
		}
 
		@Override
		public void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode) {
			
			// Only RESULT_OK writes the flag; on an error it stays false, so the next
			// restoreDatabase asks the service again.
			if (responseCode == ResponseCode.RESULT_OK) {
				Log.d(TAG, "onRestoreTransactionsResponse(): completed RestoreTransactions request");
				// Update the shared preferences so that we don't perform a RestoreTransactions again.
				   SharedPreferences prefs = mainActivity.getPreferences(Context.MODE_PRIVATE);
				   SharedPreferences.Editor edit = prefs.edit();
				   // getPreferences is per activity, so the flag lives in mainActivity's own
				   // preference file, the same one restoreDatabase reads.
				   edit.putBoolean(DB_INITIALIZED, true);
				   edit.commit();
			} else {
				Log.d(TAG, "onRestoreTransactionsResponse(): RestoreTransactions error: " + responseCode);
			}
		}

		@Override
		public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
	        Log.d(TAG, "onRequestPurchaseResponse(): " + request.mProductId + ": " + responseCode);
	        // RESULT_OK only means the request was accepted; the real outcome arrives later
	        // through onPurchaseStateChange, so nothing is sent to native code here.
	        if (responseCode == ResponseCode.RESULT_OK) {
	            Log.d(TAG, "purchase was successfully sent to server");
	        } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
	            Log.d(TAG, "user canceled purchase");
				IAPManager.PurchaseResponse(request.mProductId, IAPManager.CBPURCHASE_USERCANCELLED);
	        } else {
	            Log.d(TAG, "purchase failed");
				IAPManager.PurchaseResponse(request.mProductId, IAPManager.CBPURCHASE_FAILED);
	        }
	    }

	}
	
	/**
	 * Static, so calling Initialize again replaces the service shared by every instance.
	 */
	static BillingService mBillingService;
	PurchaseDatabase mPurchaseDatabase;
	PurchaseObserver mBillingPurchaseObserver;
	PacManMain mainActivity;
	/**
	 * Set by Initialize when checkBillingSupported returns true, or later by onBillingSupported;
	 * IAPManager reads it to decide whether to call restoreDatabase.
	 */
	boolean billingSupported = false;
	Handler mHandler;
	
	/**
	 * Preference key recording that a service-side restore has completed.
	 */
	private static final String DB_INITIALIZED = "namcoworks_db_initialized";
	public void Initialize(PacManMain activity) {
		Log.d(TAG, "[GoogleIAPActivity] Initialize()");
		mainActivity = activity;
		mBillingService = new BillingService();
		mBillingService.setContext(mainActivity);
		mHandler = new Handler();
		mBillingPurchaseObserver = new BillingPurchaseObserver(mHandler);
		mPurchaseDatabase = new PurchaseDatabase(mainActivity);
		ResponseHandler.register(mBillingPurchaseObserver);
		
		// The return value is taken as an immediate answer; onBillingSupported may still set the
		// flag afterwards.
		if (!mBillingService.checkBillingSupported()) {
			Log.d(TAG, "Billing not supported");		
			
		} else {
			billingSupported = true;	
			Log.d(TAG, "Billing IS supported");
		}
    }
	    
	public void RegisterObserver() {
		ResponseHandler.register(mBillingPurchaseObserver);		
	}
	
	public void UnregisterObserver() {
		ResponseHandler.unregister(mBillingPurchaseObserver);
	}

	/**
	 * Releases the database and the service binding; IAPManager calls it from onDestroy.
	 */
	public void CleanUp() {
		mPurchaseDatabase.close();
		mBillingService.unbind();
	}
		
	/**
	 * First run (flag false): the results come back through onPurchaseStateChange and
	 * onRestoreTransactionsResponse. Later runs replay stored states without contacting the
	 * service.
	 */
	public void restoreDatabase() {
		   SharedPreferences prefs = mainActivity.getPreferences(Context.MODE_PRIVATE);
		   boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
		   Log.d(TAG, "restoreDatabase(): initialized = " + initialized);
		   if (!initialized) {
			  mBillingService.restoreTransactions();
			  Log.d(TAG, "restoring transactions");
		   } else {
			  restoreLocalTransactions();
		   }
	 
	}
	int prID = 0;

	public void MakeRequestPurchase(String sku, String developerPayload) {
		Log.d(TAG, "[BILLING] >>>>> GoogleIAPActivity::MakeRequestPurchase() : sku = " + sku + ", developerPayload = " + developerPayload );  
		
		// A false return is only logged; no PurchaseResponse is sent in that case.
		if (!mBillingService.requestPurchase(sku, developerPayload))
		{
			Log.d(TAG, "Requested ID is not valid");					
		}
	}
	
	/**
	 * Walks the product IDs supplied by native getIAPList and reports each stored state; products
	 * with no record produce no callback.
	 */
	public void restoreLocalTransactions()
	{
		Log.d(TAG, "restoreLocalTransactions()");
		String[] iapList = IAPManager.getIAPList();
		for (int i=0;i<iapList.length;i++)
		{
			restoreLocalTransaction(iapList[i]);
		}
		
		
	}
	public void restoreLocalTransaction(String productId)
	{
		Log.d(TAG, "restoreLocalTransaction() : productId = " +  productId);
		int productState = mPurchaseDatabase.getPurchaseState(productId);
		Log.d(TAG, "restoreLocalTransaction() : productState = " +  productState);
		// -1 means the product has no stored purchase state
		if (productState != -1) {
			// Converts the stored int back to the enum and applies the same mapping as
			// onPurchaseStateChange, so stored and live results reach native code with the same
			// codes.
			PurchaseState e = PurchaseState.valueOf(productState);
			if (e == PurchaseState.PURCHASED) {
				Log.d(TAG, "restoreLocalTransaction() : PURCHASED");
				IAPManager.PurchaseResponse(productId, IAPManager.CBPURCHASE_PURCHASED);
			} else if (e == PurchaseState.CANCELED || e == PurchaseState.REFUNDED) {
				Log.d(TAG, "restoreLocalTransaction() : REFUNDED");
				IAPManager.PurchaseResponse(productId, IAPManager.CBPURCHASE_REFUNDED);
			}
		}
	}
}

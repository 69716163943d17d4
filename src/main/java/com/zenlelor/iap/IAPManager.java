/*
 * Static hub between the activity lifecycle, native game code and one store back end, chosen by
 * AppConfig.buildType. onCreate builds the back end for that build type (the BUILD_TYPE_TMOBILE3PG
 * one by reflection). The lifecycle methods then register or unregister its observers, clean it up
 * or drop the reference. The NT_ methods are requests coming from native code, and results travel
 * back through the native PurchaseResponse with the CBPURCHASE_ codes. onCreate must run before
 * the others, since they use the fields it sets.
 */
package com.zenlelor.iap;

import android.util.Log;
import android.widget.RelativeLayout;

import com.PelvoDor.international.PacMan.PacManMain;

public class IAPManager 
{
	private static final String TAG = "IAPManager";
	public static final boolean DEBUG_IAP = true;

	private static PacManMain mainActivity;
	private static GoogleIAPActivity googleIAPActivity = null;
	private static AmazonIAPActivity amazonIAPActivity = null;
	private static TMobileIAPActivity tmobileIAPActivity = null;
	
	
	/**
	 * Result codes passed to PurchaseResponse; these numeric values are what native code receives.
	 */
	public static final int CBPURCHASE_USERCANCELLED = 0;
	public static final int CBPURCHASE_FAILED = 1;
	public static final int CBPURCHASE_PURCHASED = 2;
	public static final int CBPURCHASE_REFUNDED = 3;
	public static final int CBPURCHASE_MRC_DEMO = 4;
	
	/**
	 * Implemented in native code, so the native library must be loaded before any of these is
	 * called; an earlier call throws UnsatisfiedLinkError.
	 */
	public native static void callIAPWithNetworkError();
	public native static String[] getIAPList();
	public native static int getMRCIAPIndex();
    public native static int getFullGameIAPIndex();
    public native static void PurchaseResponse(String productId, int code);
    public native static String getTMobileGameId();
    public native static void setIAPPricesAndApplicationDesc(String[] iapPrices, String applicationShortDesc);
    public native static void setPurchaseFailedText(String text);
    
    /**
     * Not assigned in this class; onResume rechecks product states only once it is true.
     */
    public static boolean m_bRestoreCalled = false;
    
    
    public static void onCreate(PacManMain act)
    {
    	Log.d(TAG, "onCreate()");
    	mainActivity = act;
		 if (!AppConfig.DISABLE_MARKET) {
    		if( AppConfig.buildType == AppConfig.BUILD_TYPE_AMAZON_IAP )
    		{
    			amazonIAPActivity = new AmazonIAPActivity(mainActivity);
    		}
    		else if( AppConfig.buildType == AppConfig.BUILD_TYPE_TMOBILE3PG )
    		{   	
    			try {                    
    				// Loaded by name, so the implementation class is not needed at compile time;
    				// if loading, instantiation or the cast fails, the exception is swallowed and
    				// tmobileIAPActivity stays null.
    				Class<?> implClass = Class.forName("com.zenlelor.iap.TMobileIAPActivityImpl");
    				tmobileIAPActivity = (TMobileIAPActivity) implClass.newInstance();
    			} catch (Exception e) {
    				
    			}
    		
    			
    			if( tmobileIAPActivity != null)
    			{
    				tmobileIAPActivity.Initialize(mainActivity);
    			}
    		}
    		else if( AppConfig.buildType == AppConfig.BUILD_TYPE_GOOGLE )
    		{
    			googleIAPActivity  = new GoogleIAPActivity();
    			if( googleIAPActivity != null )
    			{
    				googleIAPActivity.Initialize(mainActivity);
    			}
    			
    			if( googleIAPActivity != null )
    			{
    				googleIAPActivity.RegisterObserver();
    			}
    		}
		 }
       }
    
    /**
     * Only the BUILD_TYPE_TMOBILE3PG back end uses the layout; for the others, onStart
     * re-registers the observer that onStop removes, so the two calls come in pairs.
     */
    public static void onStart(RelativeLayout rl)
    {   
    	Log.d(TAG, "onStart()");
    	
    	if (!AppConfig.DISABLE_MARKET) {
    	
	    	if( AppConfig.buildType == AppConfig.BUILD_TYPE_AMAZON_IAP )
	    	{
	    		if( amazonIAPActivity != null )
	    		{
	    			amazonIAPActivity.RegisterObserver();
	    		}
	    	}
	    	else if( AppConfig.buildType == AppConfig.BUILD_TYPE_TMOBILE3PG )
	    	{
	    		tmobileIAPActivity.setMainLayout(rl);
	    	}
	    	else if( AppConfig.buildType == AppConfig.BUILD_TYPE_GOOGLE )
	    	{
	    		if( googleIAPActivity != null )
	    		{
	    			googleIAPActivity.RegisterObserver();
	    		}
	    	}
    	}
    }
    
    public static void onStop()
    {
    	Log.d(TAG, "onStop()");
    	
    	if (!AppConfig.DISABLE_MARKET) {
	    	
	    	if( AppConfig.buildType == AppConfig.BUILD_TYPE_AMAZON_IAP )
	    	{	
	    		if( amazonIAPActivity != null )
	    		{
	    			amazonIAPActivity.UnregisterObserver();
	    		}
	    	}
	    	else if( AppConfig.buildType == AppConfig.BUILD_TYPE_GOOGLE )
	    	{
		    	if( googleIAPActivity != null )
		    	{
		    		googleIAPActivity.UnregisterObserver();
		    	}
	    	}
    	}
    }
    
    public static void onPause()
    {
    	Log.d(TAG, "onPause()");
    }
    
    public static void onResume()
    {
    	Log.d(TAG, "onResume()");
    	if (!AppConfig.DISABLE_MARKET) {
	    	if( AppConfig.buildType == AppConfig.BUILD_TYPE_TMOBILE3PG )
	    	{
	    		// Rechecks only after a restore has been flagged, so resuming a session where no
	    		// restore happened queries nothing.
	    		if( m_bRestoreCalled && tmobileIAPActivity != null )
				{
					tmobileIAPActivity.checkProductsState();
				}
	    	}
    	}
    }
    
    /**
     * The Google back end is cleaned up but its reference is kept, while the other back ends are
     * only dropped.
     */
    public static void onDestroy()
    {
    	Log.d(TAG, "onDestroy()");
    	if (!AppConfig.DISABLE_MARKET) {
    		
	    	if( AppConfig.buildType == AppConfig.BUILD_TYPE_AMAZON_IAP )
	    	{
	    		amazonIAPActivity = null;
	    	}
	    	else if( AppConfig.buildType == AppConfig.BUILD_TYPE_TMOBILE3PG )
	    	{
	    		tmobileIAPActivity = null;
	    	}
	    	else if( AppConfig.buildType == AppConfig.BUILD_TYPE_GOOGLE )
	    	{
		    	if( googleIAPActivity != null )
		    	{
		    		googleIAPActivity.CleanUp();
		    	}
	    	}
    	}
    } 
    
    /**
     * Restore path for each back end: a user-ID request for BUILD_TYPE_AMAZON_IAP, startMrcScreen
     * for BUILD_TYPE_TMOBILE3PG, and for Google, restoreDatabase only when billing is supported.
     */
    public static void restoreData()
    {
    	Log.d(TAG, "restoreData()");
    	if( AppConfig.buildType == AppConfig.BUILD_TYPE_AMAZON_IAP )
    	{
	    	amazonIAPActivity.InitiateGetUserIdRequest();
    	}
    	else if( AppConfig.buildType == AppConfig.BUILD_TYPE_TMOBILE3PG )
    	{
    		if( tmobileIAPActivity != null )
    		{	
    			tmobileIAPActivity.startMrcScreen();
    		}	
    	}
    	else if( AppConfig.buildType == AppConfig.BUILD_TYPE_GOOGLE )
    	{
	    	if( googleIAPActivity != null)
	    	{
	    		if( googleIAPActivity.billingSupported )
	    		{
	    			googleIAPActivity.restoreDatabase();
	    		}
	    	}
    	}
    }
    
    /**
     * For Google builds this does the same as restoreData: restoreDatabase, which replays stored
     * states once the first restore has completed.
     */
    public static void NT_checkProductsState()
    {
    	if( AppConfig.buildType == AppConfig.BUILD_TYPE_AMAZON_IAP )
    	{
    		amazonIAPActivity.checkProductsState();
    	}
    	else if( AppConfig.buildType == AppConfig.BUILD_TYPE_TMOBILE3PG )
    	{
    		tmobileIAPActivity.checkProductsState();
    	}
    	else if( AppConfig.buildType == AppConfig.BUILD_TYPE_GOOGLE )
    	{
	    	if( googleIAPActivity != null )
	    	{
	    		if( googleIAPActivity.billingSupported )
	    		{
	    			googleIAPActivity.restoreDatabase();
	    		}
	    	}
    	}
    }
    
    public static void NT_GetPricingInfo()
    {
    	Log.d(TAG, "GetPricingInfo()");
    	if( AppConfig.buildType == AppConfig.BUILD_TYPE_AMAZON_IAP )
    	{
    		amazonIAPActivity.getPricingInfo();
    	}
    	// A separate if rather than else-if; since buildType holds one value, at most one branch
    	// runs either way, and Google builds request no pricing here.
    	if( AppConfig.buildType == AppConfig.BUILD_TYPE_TMOBILE3PG )
		{
			tmobileIAPActivity.getPricingInfo();
		}
    }
    
    public static void NT_GetAllTMobileInfo()
    {
    	if( AppConfig.buildType == AppConfig.BUILD_TYPE_TMOBILE3PG )
    	{
    		tmobileIAPActivity.getAllTMobileInfo();
    	} 	
    }
    
    public static void NT_GetTMobileGameDescription()
    { 
    	if( AppConfig.buildType == AppConfig.BUILD_TYPE_TMOBILE3PG )
    	{
    		tmobileIAPActivity.getGameDescription();
    	}
    }
    
    public static void NT_RequestProduct(String productId)
    {
    	Log.d(TAG, "RequestProduct() : productId = " + productId);
    	if( AppConfig.buildType == AppConfig.BUILD_TYPE_AMAZON_IAP )
    	{
	    	amazonIAPActivity.MakeRequestPurchase(productId);
    	}
    	else if( AppConfig.buildType == AppConfig.BUILD_TYPE_TMOBILE3PG )
    	{
    		tmobileIAPActivity.MakeRequestPurchase(productId);
    	}
    	else if( AppConfig.buildType == AppConfig.BUILD_TYPE_GOOGLE )
    	{
	    	// Google requests are sent with no developer payload.
	    	googleIAPActivity.MakeRequestPurchase(productId, null);
    	}
    }
    
    /**
     * Like the other TMobile-only requests, this does nothing for other build types.
     */
    public static void NT_GetTMobileGameDescAndIAPPrices()
    {
    	if( AppConfig.buildType == AppConfig.BUILD_TYPE_TMOBILE3PG )
    	{
    		tmobileIAPActivity.getGameDescAndIAPPrices();
    	}	    	
    }
    

}

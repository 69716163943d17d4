package com.pelvelio.LicensingLibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PelvoDor.international.PacMan.PacManMain;

/**
 * Licensing step that asks the store's authorization service by broadcast and routes the answer to
 * allow, grace run or a retry screen. Retry state is static so a reposted onCreate on
 * currentInstance sees it.
 */
public class BNLicense extends BaseDRM
{
	// EAN of this app in the Nook store
	public static String PAC_NOOK_EAN = "YOUR_NOOK_EAN";
	
	// Determines how many times the game can run in a disconnected state
	public static int N_GRACE_RUNS = 6;
	
	// Checks for retry state
	private static boolean isRetrying = false;
	
	// Check for online state
	public static boolean m_bIsOnline = false;
	
	// Stores grace runs
	public static int m_nGraceRuns = 0;
	
	// Main activity class associated with this class
	private Class<?> mainActivityClass = null;
	
	// Check if this license has been activated at any time before
	static boolean wasValidated = false;
	
	// Store main DRM licensing App
	static DRMLicensing licenseAct = null;
	/**
	 * Handler() binds to the Looper of the thread that first loads this class, so that thread must
	 * have one. Reposted onCreate calls run there.
	 */
	static final Handler mHandler = new Handler();
	/**
	 * Set in onCreate. The timer thread and posted runnables reach the instance only through this
	 * field.
	 */
	static BNLicense currentInstance;
	
	/**
	 * Constructor
	 */
	public BNLicense(Class<?> mainActivityClass_)
	{
		mainActivityClass = mainActivityClass_;
	}

	// Nook authorization check results and receiver
	// -------------------------------------------------- //
    public static int authValue;
    public static int authErrorValue;
    private IntentFilter mBNAuthCheckIntentFilter;
    private BroadcastReceiver mBNAuthCheckReceiver = null;
    // --------------------------------------------- //

	/**
	* Begin BNLicense
	*/
	@Override
	public void onCreate(DRMLicensing act)
	{
		// Must run first: it sets licAct, which isConnected and handleNoLicense calls below
		// dereference.
		super.onCreate(act);
		
		// Sets string for flurry calls back to static BN string
		act.DRM_STR = "DRM_NOOK";

		// proper defaults
		currentInstance = this;
		// Replaces the library default of 3 with N_GRACE_RUNS (6) before any canGraceRun check.
		DRMLicensing.setMaxGraceRuns(N_GRACE_RUNS);
		licenseAct = act;
		
		Log.i(getClass().getSimpleName(), "BNLicense Oncreate");

		// licenseAct must already be set, because both this call and isOnline read it.
		loadPrefs(act.getApplication());
		m_bIsOnline = isOnline();

		// Setup Buttons / Views
		//
		if(licenseAct.hasLicenseBeenValided())
		{
			continueAppWasValidated();
		}
		else
		{
			// Set true by continueApp or continueAppWasValidated before they repost onCreate. It
			// shows a retry screen instead of sending another request.
			if(isRetrying)
			{
				// Chooses the layout: online means authorization failed, offline means no network.
				if (m_bIsOnline)
				{
					act.setContentView(PacManMain.getIdentifier("bn_retry_fail", "layout"));
					
					textView = (TextView)act.findViewById(PacManMain.getIdentifier("bn_error", "id"));
				}
				else
				{
					act.setContentView(PacManMain.getIdentifier("bn_retry_no_net", "layout"));
					
					textView = (TextView)act.findViewById(PacManMain.getIdentifier("retry_text", "id"));					
				}
				
				display = act.getWindowManager().getDefaultDisplay();
				
				retryButton = (Button)act.findViewById(PacManMain.getIdentifier("retry_button", "id"));
				
				retryButton.setVisibility(View.VISIBLE);
				
				// Half the display width, e.g. 800 px gives 400 px buttons. The exit button below
				// uses the same width.
				retryButton.setWidth(display.getWidth()/2);
				
				retryButton.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						// Cleared before reposting so the next onCreate takes the request path
						// again.
						isRetrying  = false;
										
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								currentInstance.onCreate(licenseAct);
							}
						});
					}
				});
				
				exitButton = (Button)licenseAct.findViewById(PacManMain.getIdentifier("exit_button","id"));
				
				exitButton.setVisibility(View.VISIBLE);
				
				exitButton.setWidth(display.getWidth()/2);
				
				exitButton.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						isRetrying = false;
				    	
				    	DRMLicensing.AIA();
				    	
						// No grace run or retry here: the activity is told not to allow.
						sendDontAllow();
					}
				});
			}
			else
			{
				// Introduce the DRM Menu
				//
				licenseAct.setContentView(PacManMain.getIdentifier("drmmenu", "layout"));
				
				progress = (ProgressBar)licenseAct.findViewById(PacManMain.getIdentifier("progress_bar", "id"));
				
				textView = (TextView)licenseAct.findViewById(PacManMain.getIdentifier("drm_menu_text", "id"));
				
				// load auth response intent receiver
				setupBNAuthCheckIntentReceiver();

				// create request authorization intent
				Intent nook_intent = new Intent("com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_REQUEST");

				// add EAN and where to send results
				nook_intent.putExtra("com.bn.nook.intent.extra.APP_EAN", PAC_NOOK_EAN);
				// The service answers on the response action suffixed with the APP_CLASS value. It
				// must match the suffix used in setupBNAuthCheckIntentReceiver.
				nook_intent.putExtra("com.bn.nook.intent.extra.APP_PACKAGE", PacManMain.class.getPackage().getName());
				nook_intent.putExtra("com.bn.nook.intent.extra.APP_CLASS", "PacManMain");
	            
	            // Sent only after the receiver is registered, so an immediate response is not
	            // missed.
	            licenseAct.sendBroadcast(nook_intent);
	            
	            progress.setVisibility(View.VISIBLE);
	            
	            textView.setText(licenseAct.getResources().getString(PacManMain.getIdentifier("drm_validating", "string")));
			}
		}	
	}
	
	private ProgressBar progress;
	private Button retryButton;
	private Button exitButton;
	private TextView textView;
	public Display display;
	
	private void setupBNAuthCheckIntentReceiver()
	{
		mBNAuthCheckReceiver = new BroadcastReceiver()
		{
			@Override 
			public void onReceive(Context context_, Intent intent_)
			{
				// A missing extra reads as 0. continueApp allows only on exactly 1.
				authValue = intent_.getIntExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION", 0);
				authErrorValue = intent_.getIntExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION_FAILURE_REASON", 0);
		
				// onReceive runs on the main thread, so the 4 s wait runs on its own thread.
				// continueApp then runs on that worker thread.
				Thread timer = new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							// 4000 ms. An interrupt ends the wait early, but continueApp still
							// runs.
							sleep(4000);
						}
						catch(Exception ex){}
														
						currentInstance.continueApp();
					}
				};
	
				timer.start();
			}
		};
		
		// Action plus "." plus the class name. It must equal the APP_CLASS extra sent in onCreate.
		mBNAuthCheckIntentFilter = new IntentFilter("com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_RESPONSE" + "." + "PacManMain");
		
		licenseAct.registerReceiver(mBNAuthCheckReceiver, mBNAuthCheckIntentFilter);
	}
	
	/**
	 * Used when a validation is already stored, so no request is sent. Connected means allow.
	 * Offline means a grace run if allowed, else the retry screen.
	 */
	protected void continueAppWasValidated()
	{
		// No connection established, we can grace run until max is reached, if we can go this route, else display error
		//
		if (! licAct.isConnected()) 
		{
			if (licenseAct.canGraceRun())
			{
				DRMLicensing.AIA();
				
				sendNoConnection();
			}
			else
			{
				isRetrying = true;
						
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						currentInstance.onCreate(licenseAct);
					}
				});
			}
		}
		else
		{
	    	DRMLicensing.AIA();
			
			DRMLicensing.NA(1);

			// Makes saveLicensedLaunchedPrefs, reached through sendAllow, reset the grace-run
			// count to 0.
			DRMLicensing.setEnableResetGraceRuns(true);
			
			// 0 maps to allowApp in BaseDRM.sendAllow.
			sendAllow(0);
		}
	}
	
	
	/**
	 * Connectivity is checked before authValue, so being offline wins even when authValue is 1.
	 */
	protected void continueApp()
	{				
		// Unregistered first, so a second response cannot schedule another continueApp.
		unregisterReceiver();

		// No connection established, we can grace run until max is reached, if we can go this route, else display error
		//
		if (! licAct.isConnected()) 
		{
			if (licenseAct.canGraceRun())
			{
				DRMLicensing.AIA();
				
				sendNoConnection();
			}
			else
			{
				isRetrying = true;
						
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						currentInstance.onCreate(licenseAct);
					}
				});
			}
		}
		else if (authValue == 1) 
		{  	
	    	DRMLicensing.AIA();
			
			DRMLicensing.NA(1);

			DRMLicensing.setEnableResetGraceRuns(true);
			
			sendAllow(0);
		}
		else
		{
			isRetrying = true;
			
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					currentInstance.onCreate(licenseAct);
				}
			});
		}
		
		Log.i("PacBNLICENSE", "BNLicense auth: " + authValue);
	}
	
	
	/**
	 * Determines if we have an active mobile or wifi connection available
	 */
	public boolean isOnline() 
	{
		ConnectivityManager connec =  (ConnectivityManager)licenseAct.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		  // Device is connected to the internet through mobile
		  NetworkInfo mobileInfo = connec.getNetworkInfo(0);
		  // Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI. A null type counts as
		  // offline, and connecting counts as online.
		  boolean state = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
		  
		  // Device is connected to the internet through wifi
		  NetworkInfo wifiInfo = connec.getNetworkInfo(1);
		  boolean stateModem = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
		  
		  return state || stateModem;
	}
	
	
	/**
	 * Handles saving any necessary prefs for this class
	 */
	public static void savePrefs(Context c)
	{
		try 
		{
				// Same file and GR/WV keys as loadPrefs. These fields are separate from
				// DRMLicensing's own grace counters.
				SharedPreferences prefs = c.getSharedPreferences("PMPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				
				editor.putInt("GR", m_nGraceRuns);	
        		editor.putBoolean("WV", wasValidated);
        		
				editor.commit();
		} 
		catch (Exception exc) 
		{
			System.out.println(exc.toString());
		}
	}
	
	
	/**
	 * Handles loading prefs specific to this class
	 */
	public static void loadPrefs(Context c)
	{
        try
        {
        	// Missing keys default to N_GRACE_RUNS (6) grace runs and not validated.
        	SharedPreferences prefs = c.getSharedPreferences("PMPrefs", Context.MODE_PRIVATE);
        	
        	// check grace runs
        	m_nGraceRuns = prefs.getInt("GR", N_GRACE_RUNS);
        		
        	// check if previously validated
        	wasValidated = prefs.getBoolean("WV", false);
        }
        catch (Exception e)
        {
           // On a read failure, resets to defaults and writes them back. This needs licenseAct, so
           // it only works after onCreate.
           m_nGraceRuns = N_GRACE_RUNS;
           wasValidated = false;
           savePrefs(licenseAct.getApplication());
        }
	}
	
	protected void unregisterReceiver()
	{
		// Unregistering the same receiver twice throws IllegalArgumentException. The null guard
		// makes repeat calls from forceExit and continueApp no-ops.
		if (mBNAuthCheckReceiver != null)
		{
			licenseAct.unregisterReceiver(mBNAuthCheckReceiver);
			mBNAuthCheckReceiver = null;
		}
	}
	
	/*
	 * Closes the licensing activity
	 */
	@Override
	public void handleNoLicense()
	{
		// licAct is set by BaseDRM.onCreate.
		licAct.finish();
	}
	
	@Override
	public void forceExit()
	{
		// Stops listening so a response arriving after back, menu or leaving no longer reaches
		// continueApp.
		unregisterReceiver();
	}
}

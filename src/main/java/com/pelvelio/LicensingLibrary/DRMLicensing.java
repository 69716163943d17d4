package com.pelvelio.LicensingLibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.PelvoDor.international.PacMan.PacManMain;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity shown before mainClass. It loads prefs, hands control to the configured BaseDRM, and
 * starts mainClass when NT_DTA gets code 0.
 */
public class DRMLicensing extends Activity
{
	static
	{
		// Must load before any native method here runs, including I() in onCreate.
		System.loadLibrary("sUtil");
	}
	
	// Checks if it is initial app launch and relegates grace run zone
	//
	public static boolean isFirstLaunch;
	public static int nGraceRuns = 0;
	public static boolean wasLicenseValided = false;
	
	private static boolean m_bExit;
	private static boolean m_bCanExit;
	private static boolean m_bDone;
    
	// PARAMS FOR SIG LICENSING
	//
	private static String Sig = "";
    private static boolean CHECKSIG = true;
    private static boolean PRINTSIG = false;   

	/**
	 * Default only. BNLicense overrides it with its own N_GRACE_RUNS.
	 */
	private static int MAX_GRACE_RUNS = 3;
	private static boolean canGraceRun = true;
	private static boolean resetGraceRuns = true;
	public static String DRM_STR = "";
	/**
	 * setSharedPrefsFile must be called before onCreate. Every prefs read and write in this class
	 * uses this name.
	 */
	private static String prefsFile = "";
	private static boolean FLURRY_ENABLED = true;
	private static boolean QA_BUILD = false;
	private static String flurryKey = "";
	private static Class<?> mainClass = null;
	/**
	 * setDRM must be called before onCreate, which dereferences it without a check.
	 */
	private static BaseDRM drm = null;    
    
	// Buffer for thread
	//
	private static final int DELAY = 300;
    
	// Timer task that acts on the validation result
	//
	DTATask dTask = new DTATask();
	/**
	 * Non-daemon timer. A TimerTask can be scheduled only once, so a second NT_DTA on this
	 * instance throws IllegalStateException.
	 */
	Timer timer = new Timer("D", false);
	
	public static String DRM_VALIDATION_EVENT = "DRM_Event_Validation";
	public static String DRM_RES_MM = "RESPONSE MISMATCH";
	public static String DRM_MM = "MISMATCH";
	public static String DRM_LR = "LICENSED_RESPONSE";
	public static String DRM_NLR = "NOT_LICENSED_RESPONSE";
	public static String DRM_E = "_error";
	public static String DRM_CE = "_Connection_Error";
	public static String DRM_NC = "NO_CONNECTION";
	public static String DRM_NC2 = "NO CONNECTION";
	public static String DRM_C = "CONNECTION";
	public static String DRM_U = "UNEXPECTED";
	
	public static String DRM_SIG = "SIGNATURE CHECK";
	public static String DRM_CFM = "Check for Match";
	public static String DRM_F = "Failed";
	
	// Handle connection status
	private static ConnectivityManager connectMgr;

    @Override
    public void onCreate(Bundle icicle)
    {
    	super.onCreate(icicle);
       
    	I();
    	
    	// Initial coding
    	//
        m_bExit = false;
        // Stays true until the first result call. While true, leaving the app finishes it.
        m_bCanExit = true;
        m_bDone = false;

        if (FLURRY_ENABLED)
        {
	        // Relegate on a session to make sure it's attempted on the instance even if the quality
	        // gatherer is switched on and off, we'd like the app to at least attempt to connect each time,
	        // if acceptable by user.
	        //
        	FlurryAgent.onStartSession(this, flurryKey);
		    FlurryAgent.setLogEvents(true);
        }
        
        // Statics outlive the activity, so they are reset before being read from prefs.
        isFirstLaunch = true;
        nGraceRuns = 0;
        wasLicenseValided = false;
                
        SharedPreferences pref = getSharedPreferences(prefsFile, Context.MODE_PRIVATE);

        // FL, WV and GR are the keys written by saveLicensedLaunchedPrefs and incrementGraceRuns.
        isFirstLaunch = pref.getBoolean("FL", isFirstLaunch);
        wasLicenseValided = pref.getBoolean("WV", wasLicenseValided);
        nGraceRuns = pref.getInt("GR", nGraceRuns);

        if(PRINTSIG)
        {
        	printSig();
        }

        if(CHECKSIG)
        {
        	// CS is written whatever checkSig found, so the check runs only on the first launch
        	// that lacks it.
        	boolean bPS = pref.getBoolean("CS",false);
            if(!bPS)
            {
            	checkSig();
	        	SharedPreferences.Editor spEdit = pref.edit();
	            spEdit.putBoolean("CS", true);
	        	spEdit.commit();
            }
        }
        
        // get instance of connection manager
        connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // Try to control volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC); 	
        // Must precede setContentView, which drm.onCreate calls, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        /*
         * If a particular drm has not been set then it will fail here. We can
         * guarantee that if DRMLicensing is called then there has been a proper
         * and valid drm methodology selected and active
         */
        drm.onCreate(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean result = true;

        switch (keyCode)
        {
		    // Both keys leave licensing and drop a pending response via forceExit. Returning true
		    // consumes the key.
		    case KeyEvent.KEYCODE_MENU:
		    case KeyEvent.KEYCODE_BACK:
		        m_bExit = true;
		        
		        drm.forceExit();
		        
		        finish();
		        
		        break;
		    	
		    default:
        	
		        result = false;
        }

        return result;
    }

    /**
     * responseCode 0 starts mainClass and closes this activity. Any other value calls
     * handleNoLicense instead.
     */
    public class DTATask extends TimerTask
    {
    	int responseCode = 0;
    	@Override
    	public void run() 
    	{
    		// Start the game on a zero result, otherwise handle the missing license
 			if(responseCode > 0 || responseCode < 0)
			{
				runOnUiThread( new Runnable() 
            	{
                    @Override
                    public void run() 
				    { 
            			Intent game_intent = new Intent(DRMLicensing.this, mainClass);
            			game_intent.putExtra(DGIK(), DGIV());

						drm.handleNoLicense();
				    }
            	});
			}
			else
			{
				runOnUiThread( new Runnable() 
            	{
                    @Override
                    public void run() 
				    { 
            			Intent game_intent = new Intent(DRMLicensing.this, mainClass);
            			game_intent.putExtra(DGIK(), DGIV());
            			startActivity(game_intent);            		
					    finish();
				    }
            	});
			}
    	}
    }
    
    public static void setSig(String sig)
    {
    	Sig = sig;
    }

    public void printSig()
    {
    	PackageManager pm = getPackageManager();
    	try 
    	{
    	    PackageInfo pmInfo = pm.getPackageInfo(PacManMain.getAppPackageName(), PackageManager.GET_SIGNATURES);
    	    String pmStr = String.copyValueOf(pmInfo.signatures[0].toChars());
    	}
    	catch (PackageManager.NameNotFoundException e) 
    	{
    	    e.printStackTrace();
    	}
    }
    
    /**
     * Compares the first signing certificate's char form with Sig. A match returns silently. A
     * mismatch or missing package only logs an event.
     */
    public void checkSig()
    {
    	PackageManager pm = getPackageManager();
    	try 
    	{
    	    PackageInfo pmInfo = pm.getPackageInfo(PacManMain.getAppPackageName(), PackageManager.GET_SIGNATURES);
    	    String pmStr = String.copyValueOf(pmInfo.signatures[0].toChars());
    	    if(pmStr.equals(Sig))
    	    {
    	    	return;
    	    }

    	}
    	catch (PackageManager.NameNotFoundException e) 
    	{
    	    e.printStackTrace();
    	}

        flurryHelper(DRM_SIG, DRM_CFM, DRM_F);
    }

    
    public static native String DGIK();
    public static native String DGIV();
    public static native String DSGIV(String cvs);
    public static native void STAA(int bhv);
    public static native int GBHV();
    
    public static native boolean TA(int t, char tv);
    public static native boolean MRA(int t, char tv);
    public static native boolean VA(int tv);
    public static native void AG(int g, int r);
    public static native boolean GA(int u, int r);
    public static native boolean NA(int e);
    public static native void AIA();

    // Code for validating with Flurry information
	//
	public static void flurryHelper(String event_t, String key_t, String val_t)
	{
		// Built every time, but sent only when Flurry is enabled.
		Map<String, String> flurry_cb_map = new HashMap<String, String>();
		flurry_cb_map.put(key_t, val_t);
		if (FLURRY_ENABLED) FlurryAgent.onEvent(event_t, flurry_cb_map);
	}
	
	/**
	 * Initialization
	 */
	public native void I();
	
	/*
	 * 
	 * 
	 * PUBLIC INTERFACE FOR SPECIFIC METHODS, BASE CLASS
	 * 
	 * 
	 */
	
	/**
	 * Set the DRM class to use
	 */
	public static void setDRM(BaseDRM d_)
	{
		drm = d_;
	}
	
	/**
	 * Set the shared prefs file for this app to use
	 */
	public static void setSharedPrefsFile(String pref_)
	{
		prefsFile = pref_;
	}
	
	/**
	 * Set the flurry key unique for this app
	 */
	public static void setFlurryKey(String key_)
	{
		flurryKey = key_;
	}

	/**
	 * Set the main class to use
	 */
	public static void setMainClass(Class<?> mainClass_)
	{
		mainClass = mainClass_;
	}
	
	/**
	 * Set the QA build flag
	 */
	public static void setEnableQABuildFlag(boolean flag_)
	{
		QA_BUILD = flag_;
	}
	
	/**
	 * Enables / disables flurry tracking
	 */
	public static void setEnableFlurryFlag(boolean flag_)
	{
		FLURRY_ENABLED = flag_;
	}
	
	/**
	 * Set true or false if we can grace run
	 */
	public static void setEnableGraceRuns(boolean flag_)
	{
		canGraceRun = flag_;
	}
	
	/**
	 * Reset grace runs when max allowed grace runs has previously been consumed and licensed login is present
	 */
	public static void setEnableResetGraceRuns(boolean flag_)
	{
		resetGraceRuns = flag_;
	}
	
	/**
	 * Set the max amount of grace runs we're allowed for this app
	 */
	public static void setMaxGraceRuns(int max_)
	{
		MAX_GRACE_RUNS = max_;
	}
	
	/**
	 * Get the max amount of grace runs for this app
	 */
	public static int getMaxGraceRuns()
	{
		return MAX_GRACE_RUNS;
	}
	
    /**
	 * Method used for determing connectable to market check
	 * @return true, false
	 */
	public boolean isConnected() 
	{			
		// Fix, uncertain if connected or connecting is needed
		//
		NetworkInfo[] info = connectMgr.getAllNetworkInfo();
		STAA(info.length*GBHV()%2);
	
		for (int i = 0; i < info.length; i++)
		{
			// Only CONNECTED counts, not CONNECTING, which is stricter than BNLicense.isOnline.
			if (info[i].getState() == NetworkInfo.State.CONNECTED)
			{
				STAA(info.length*GBHV()%3);
				
				return true;
			}
		}
		 
		return false;		
	}
	
	/**
	 *@return true if grace runs are enabled, this is not the first launch and the max has not been reached
	 */
	public boolean canGraceRun()
	{		
		// With MAX_GRACE_RUNS 6, a count of 5 passes and 6 fails. The first launch never
		// grace-runs, and only saveLicensedLaunchedPrefs clears isFirstLaunch.
		if(canGraceRun && (nGraceRuns < MAX_GRACE_RUNS) && !isFirstLaunch )
		{
			AG(nGraceRuns, MAX_GRACE_RUNS);
			return true;
		}
		
		return false;		
	}
	
	/**
	 * Save licensed launched info
	 */
	public void saveLicensedLaunchedPrefs()
	{
		// BNLicense enables this right before allowing, so a licensed launch resets the count to
		// 0.
		if(resetGraceRuns)
		{
			nGraceRuns = 0;
		}
		
		isFirstLaunch = false;
				
	    STFA(isFirstLaunch);
	    wasLicenseValided = true;
				
		SharedPreferences pref = getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor spEdit = pref.edit();

		spEdit.putBoolean("FL", isFirstLaunch);
		spEdit.putInt("GR", nGraceRuns);
		spEdit.putBoolean("WV", wasLicenseValided);

		spEdit.commit();
	}
	
	// Grace runs are defaulted to 3 but this method just increments the 'nGraceRuns' member variable
	//
	public void incrementGraceRuns()
	{
		// Saved at once, so ending the process afterwards does not restore the used grace run.
		nGraceRuns++;
		
		SharedPreferences pref = getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
		SharedPreferences.Editor spEdit = pref.edit();

		spEdit.putInt("GR", nGraceRuns);

		spEdit.commit();
	}
		
	public native void STFA(boolean iapb);

	public native void DA();
	
	public native void TAA();
	
	/**
	 * Method used for determing android ID on provided device
	 * @return android ID
	 */
	
	public String getAndroidID()
	{
		// Stays null if the lookup throws.
		String android_id = null;
		
		try
		{
			android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
		}
		catch(Exception ex)
		{
			// Don't Care
			//
			DPRINT("Error Retrieveing Android ID" + ex.toString());
		}
		return android_id;
	}
		
	// Method used for proper allow app call
	//
	public void allowApp()
	{
		// m_bExit is set once the user backs out or leaves; later results are then ignored.
		// Clearing m_bCanExit stops onUserLeaveHint from finishing.
		if(!m_bExit){
			m_bCanExit = false;
			
			if( FLURRY_ENABLED )
				flurryHelper(DRM_VALIDATION_EVENT, DRM_STR, DRM_LR);
			
			// Prefs are saved before TAA runs.
			saveLicensedLaunchedPrefs();

			TAA();
		}
	}
	
	// Method used for dont allow app call
	public void dontAllowApp()
	{
		if(!m_bExit){
			m_bCanExit = false;
			
			if( FLURRY_ENABLED )
				flurryHelper(DRM_VALIDATION_EVENT, DRM_STR, DRM_NLR);
			
			TAA();
		}
	}
	
	// Check if a generic license has been previously validated
	//
	public boolean hasLicenseBeenValided()
	{
		return wasLicenseValided;
	}
	
	// Method used for error handling on native drm branch
	//
	public void error(String str)
	{
		if(!m_bExit){
			m_bCanExit = false;
			
			if( FLURRY_ENABLED )
				flurryHelper(DRM_VALIDATION_EVENT + DRM_E, DRM_STR, str);
			
			// Close app
			finish();
			
			// Runs after finish(). With BNLicense, handleNoLicense finishes this same activity
			// again.
			drm.handleNoLicense();	
		}
	}
	
	// Method used for calling "no connection" screen
	//
	public void noConnection()
	{	
		if(!m_bExit){
			m_bCanExit = false;

			// Alert flurry
			if(FLURRY_ENABLED)
				flurryHelper(DRM_VALIDATION_EVENT + DRM_CE, DRM_STR,DRM_NC);
			
			// Checked again here. On failure the message goes to displayResult, which is empty in
			// BaseDRM unless overridden.
			if( canGraceRun() )
			{
				DA();
				
				incrementGraceRuns();
				
				TAA();
			}
			else
			{
				drm.displayResult(getResources().getString(PacManMain.getIdentifier("drm_network_error", "string")));
			}
		}
	}
	
	// When application goes into background
    @Override
    protected void onUserLeaveHint()
    {
    	super.onUserLeaveHint();
    	
    	// Leaving finishes only before any result call (m_bCanExit) and before NT_DTA (m_bDone).
    	if(!m_bExit && !m_bDone)
    	{
    		if(m_bCanExit)
    		{
    			m_bExit = true;
    			drm.forceExit();
	            finish();
    		}
    	}
    }
	
    @Override
    public void onResume()
    {
       super.onResume();
    }

    @Override
    public void onStart()
    {
    	super.onStart();
    }

    @Override
    public void onPause()
    {
       super.onPause();
    }
    
    // End flurry session
    @Override
    public void onStop()
    {
    	super.onStop();

        if(FLURRY_ENABLED)
            FlurryAgent.onEndSession(this);
    }
    
	public static void DPRINT(String str)
	{
		Log.d("DEBUG", str);
	}
	
	// Schedules the result task after a short delay; a code of 0 starts the game
	//
	public void NT_DTA(int code)
	{
		// Set first so leaving during the delay does not finish before the task runs.
		m_bDone = true;
		dTask.responseCode = code;
		// Runs dTask after DELAY (300 ms).
		timer.schedule(dTask,DELAY);
	}
    
}

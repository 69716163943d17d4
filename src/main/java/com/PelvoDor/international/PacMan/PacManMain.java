/*
 * Runs the game as one Android activity: it builds a native GL view with a hidden scrollable text
 * view over it, loads saved preferences into static fields, and feeds accelerometer and external
 * controller input into the view's event queue. onPause and onResume mostly just record flags. The
 * real pause and resume work happens in onWindowFocusChanged when focus changes after one of those
 * flags is set. On pause it posts a save to a background thread; on resume it runs the renderer's
 * one-time initialization once the surface exists. Static fields such as glView, selfReference and
 * the controller state are shared with the controller listener thread and with static helpers, and
 * onDestroy ends by killing the process.
 */
package com.PelvoDor.international.PacMan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.PelvoDor.international.audio.AudioMain;
import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.flurry.android.FlurryAgent;
import com.zenlelor.iap.AppConfig;
import com.zenlelor.iap.IAPManager;

import java.util.HashMap;

/**
 * Implements SensorEventListener so accelerometer readings registered in onStart and on resume
 * arrive in onSensorChanged.
 */
public class PacManMain extends Activity implements SensorEventListener {

	/**
	 * Set true in onCreate when landscape is requested, so the configuration change caused by that
	 * request is not passed to the renderer; onConfigurationChanged clears it after one call.
	 */
	boolean m_bSkipConfigChange;
	
	public static final boolean DEBUG_MODE = true;
	public static final boolean QA_BUILD = false;
	public static final boolean ATT_LIVE_SERVER = true;
	
	public static final boolean FORCE_SLOW_FPS = false;
	public static final boolean FORCE_ACELL_ORIENT = false;
	public static final boolean ENABLE_LITE = false;
	public static final boolean DISABLE_LANDSCAPE = false;
	public static final boolean Moga_Enabled = true; //Enable Moga
	public static final boolean ENABLE_MNG = false; //Enable MNG Marketplace
	public static final boolean FORCE_FILTER = false;//Enable filter ON for games that can handle that.

	static final float THRESHOLD = 0.0f;

	public static final boolean FLURRY_ENABLED = true;
	public static final String flurryKey = "YOUR_FLURRY_API_KEY";
	public static final String flurryKey_Lite = "YOUR_FLURRY_LITE_API_KEY";
	
	//ATT DBA MRC validation
	public static final String url_mrc_staging_server = "http://cngstage.publisher.example/mrc/validate3.php";
	public static final String url_mrc_live_server = "http://attmediamall.publisher.example/mrcdba/validate/";
	
	/**
	 * Not final, so it can be set before onCreate; when true, onCreate sets m_bOrientation before
	 * the GL view is built.
	 */
	public static boolean LANDSCAPE = false;
	public static final boolean ENABLE_ATT_DBA_MRC = false;
	public static final String ATT_DBA_IID = "YOUR_ATT_DBA_IID";
	public static final String ATT_MRC_IID = "YOUR_ATT_MRC_IID";
	
	public static final String DRM_URL = "http://androiddrm.publisher.example/androiddrm.php";
	
	public static final String BUY_URL = "market://search?q=\"Example Games\"";
	public static final String UPSELL_URL = "market://search?q=pname:com.PelvoDor.international.PacMan";
	public static final String GOOGLE_MNG_URL = "market://search?q=\"Example Games\"";
	
	public static final String url_att_proxy = "wireless.cingular.com";
	public static final String url_base = "http://redirect.publisher.example?id=";
	public static final String url_more_namco_games_hash = "YOUR_MORE_GAMES_HASH";	
	public static final String url_buy_full_game_hash = "YOUR_BUY_FULL_GAME_HASH";	
	
	public static final String CRYPT_KEY = "YOUR_CRYPT_KEY";
	public static final String USER_AGENT_STRING = "MOT-MB300/";
	private static Context appContext;
	private static String PACKAGE_NAME = null; 
	
	public static Intent intentT;
  
	/**
	 * Static so static helpers and the controller listener can reach the renderer; onDestroy sets
	 * it to null.
	 */
	static NDKPacManGL glView;
	/**
	 * Bound to the main looper in onCreate, so anything posted to it runs on the UI thread.
	 */
	static Handler mWVHandler = null;

	//moga controller
	static HandlerThread mControllThread = null;
	/**
	 * Controller callbacks are delivered on the "Controller Thread" through this handler, so
	 * PMControllerState is written from that thread and not from the UI thread.
	 */
	static Handler mControllHand = null;
	Controller pmController = null;

	Sensor accelerometer;
	NetworkStateReciever m_nsRec;
	SensorManager sensorManager;
	FrameLayout.LayoutParams textParams;
	ScrollView textLayout;
	TextView textView;
	RelativeLayout rFS;//full screen layout
	RelativeLayout rLayout;
	RelativeLayout rFS2;//full screen layout
	RelativeLayout alertRL;
	static boolean m_bPauseDraw = false;
	//keep track of View params
	String textViewText;
	/**
	 * Screen rectangle of the text view; setTextViewParams derives right and bottom from the
	 * position plus the size.
	 */
	Rect tvRect;
	
	/**
	 * Posted to pauseGameHandler on focus loss, so the forced save runs off the UI thread.
	 */
	Runnable pauseGameRun = null;
	HandlerThread pauseGameThread = null;
	Handler pauseGameHandler = null;
	public static boolean m_bOrientation = false;
	/**
	 * Lets pauseGameRun unregister this activity as a sensor listener and lets the resume path
	 * reach the package manager.
	 */
	static PacManMain selfReference = null;
	public static boolean m_bMNGActivityLaunched = false;
	public static boolean IS_PAUSED = false;
	public static boolean m_isSoundOn = true;
	public static boolean m_isLayoutOn = true;
	/**
	 * True only when loadPrefs found the "Transfered" flag unset and read the stored values into
	 * the static fields.
	 */
	public static boolean m_SaveToTransfer = false;
	public static String m_controlType = "";
	
	public static int m_difficulty = 0;
	public static int m_level = 1;
	public static int m_scoreEasy = 1000;
	public static int m_scoreNormal = 1000;
	public static int m_scoreOriginal= 1000;
	public static int m_maxLevel = 1;
	
	/**
	 * Only stored and returned in this class.
	 */
	int m_nTimeOut = 0;
	/**
	 * This flag and the next are set by onPause and onResume and cleared by onWindowFocusChanged,
	 * so each focus change does its pause or resume work at most once per lifecycle call.
	 */
	private boolean m_bOnPauseCalled = false;
	private boolean m_bOnResumeCalled = false;

	/**
	 * Registered for connectivity broadcasts when focus returns and unregistered when focus is
	 * lost; each broadcast re-scans all networks.
	 */
	public class NetworkStateReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkNetworkConnect();
		}
	}
	
    /**
     * Called when the activity is first created.
     * @param savedInstanceState If the activity is being re-initialized after 
     * previously being shut down then this Bundle contains the data it most 
     * recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is null.</b>
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Static, so it must be reset here in case it kept its value from an earlier instance in
        // the same process.
        IS_PAUSED = false;

        appContext = getApplicationContext();
        PACKAGE_NAME = appContext.getPackageName();
        
        //moga stuff
        pmController = Controller.getInstance(this);
        
        // DISABLE_LANDSCAPE gates all controller use; the same check in pause, resume and destroy
        // ensures pmController is only paused, resumed or exited after init() ran here.
        if (DISABLE_LANDSCAPE == false)
        {		
            pmController.init();
        	mControllThread = new HandlerThread("Controller Thread");
        	mControllThread.start();
            mControllHand = new Handler(mControllThread.getLooper());
        	pmController.setListener(new PMControllerListener(), mControllHand);

        	// See if the controller is already connected when we start the app.
        	if (pmController.getState(Controller.STATE_CONNECTION) == Controller.ACTION_CONNECTED) {
        		PMControllerState.connect = Controller.ACTION_CONNECTED;
        	}
        }
    	// Cleared here, so the next request is always portrait; LANDSCAPE can still flip the flag
    	// further down, before the GL view reads it.
    	m_bOrientation = false;
        selfReference = this;
        if(m_bOrientation)
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        m_nsRec = new NetworkStateReciever();
        m_nTimeOut = 0;
        
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textLayout = new ScrollView(this);
        textLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    	textLayout.setScrollContainer(true);
     	textLayout.setVerticalScrollBarEnabled(true);

        //text view layout stuff
        textView = new TextView(this);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setTextColor(Color.WHITE);
        textLayout.addView(textView);

    	// Default 320 by 480 size, replaced by setTextViewParams.
    	textParams = new FrameLayout.LayoutParams(320, 480);
       	textViewText = "";
       	tvRect = new Rect();        
       	rFS2 = new RelativeLayout(this);
    	       
     	// Needs getIdentifier, which uses appContext and PACKAGE_NAME, so it must come after they
     	// are set above.
     	loadPrefs(this);    	
      	sensorManager = (SensorManager) 
        getSystemService(Context.SENSOR_SERVICE);
      	accelerometer =  sensorManager.getDefaultSensor(
        Sensor.TYPE_ACCELEROMETER);

      	//set the volume control to only affect the media volume
      	setVolumeControlStream(AudioManager.STREAM_MUSIC);
      	
      	if(LANDSCAPE)
       	    m_bOrientation = true;
      		
     	// The view gets the orientation flag after LANDSCAPE had its chance to set it.
     	glView = new NDKPacManGL(this, m_bOrientation);
     
     	//hide the android status bar
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
 	
		// Root layout holding the GL view; it is also handed to IAPManager and NUSDKManager later.
		alertRL = new RelativeLayout(this);
     	alertRL.addView(glView);
    	
       	setContentView(alertRL);        

     	// Pass the NUSDKManager our context
     	NUSDKManager.initNUSDKManager(this);
     	
     	NUSDKManager.onCreate();
     	AudioMain.setContext(this);
     	
		IAPManager.onCreate(this);
        m_bSkipConfigChange=false;
     	  
		// The landscape request triggers a configuration change; the skip flag keeps that one
		// change from reaching the renderer, since PMSetLandscape already tells it.
		if (m_bOrientation == true)
		{
			m_bSkipConfigChange = true;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// Set the landscape orientation indicator
			glView.rend.PMSetLandscape();
		}

     	// The pause thread is created only once per activity instance and reused for every pause.
     	if (pauseGameThread == null) {
     		pauseGameThread = new HandlerThread("pauseGame_thread");
     		pauseGameThread.start();
     		pauseGameHandler = new Handler(pauseGameThread.getLooper());
     	}
     	
     	mWVHandler = new Handler(getMainLooper());

    	// Stored so onStart can pass the starting configuration to the renderer.
    	PMRenderer.con = getResources().getConfiguration();
		// Mark this app as needing initialization. This
		// variable will be set to false in onWindowFocusChanged()
		glView.rend.needsInit = true;
     	
    	// Spins until the renderer reports it is not drawing, then logs the end event and, unless
    	// the renderer has exited, forces a save and stops accelerometer updates.
    	pauseGameRun = new Runnable() {
    		@Override
        	public void run() {
    			while (glView.rend.bDrawing == true) {};
        		flurryHelper("Application Usage: Ended", "Application Ended","Paused");
        		if (! glView.rend.m_bExited) {
        		glView.rend.PMForceSave();
    			sensorManager.unregisterListener(selfReference);
        		}
        	}
    	};   
    	
        //turn off over-scrolling where the platform supports it
        try {
        	// setOverScrollMode is looked up by reflection so the call is skipped on platforms
        	// whose ScrollView lacks it.
        	java.lang.reflect.Method method[] = ScrollView.class.getDeclaredMethods();
        	// Only the first method with that name is invoked; any reflection error is printed and
        	// creation continues.
        	for (java.lang.reflect.Method iter: method)
        		if (iter.getName().compareTo("setOverScrollMode") ==0)
        		{
        			iter.invoke(textLayout, View.OVER_SCROLL_NEVER);
        			break;
        		}
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
    
    	// Added over the GL view as a second full-screen content view and kept invisible until the
    	// renderer shows it.
    	addContentView(textLayout, params);
    	textLayout.setVisibility(View.INVISIBLE);

    	//get the display metrics of the screen we're running on
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }
    
    private static Context getGlobalContext() {
    	return appContext;
    }
    
    public static void setGlobalContext(Context appContext_p) {
    	PacManMain.appContext = appContext_p;
    	return;
    }

    public static String getAppPackageName() {
    	return PacManMain.PACKAGE_NAME;
    }
    
    public static void setAppPackageName(String cPkgName) {
    	PacManMain.PACKAGE_NAME = cPkgName;
    	return;
    }

    public static int getIdentifier(String name, String defType)
    {
    	// Looks up a resource ID by name in the stored package using the global context; Android
    	// returns 0 when no resource matches.
    	return getGlobalContext().getResources().getIdentifier(name, defType, PacManMain.getAppPackageName());
    }
    
    public static boolean isNook()
    {
	String buildmodel = android.os.Build.MODEL;
	Log.i("PacMan", "Build model:" + buildmodel); 
	// Logs the model on every call, then compares it case-insensitively with four fixed model
	// names.
	return buildmodel.equalsIgnoreCase("NOOKcolor") || buildmodel.equalsIgnoreCase("BNRV200") ||
	buildmodel.equalsIgnoreCase("BNTV250") || buildmodel.equalsIgnoreCase("BNTV250A");
    }
    
    public static boolean isNookColor()
    {
	String buildmodel = android.os.Build.MODEL;
	Log.i("PacMan", "Build model:" + buildmodel); 
	// Checks only two of the four model names used by isNook.
	return buildmodel.equalsIgnoreCase("NOOKcolor") || buildmodel.equalsIgnoreCase("BNRV200");
    }
    	
    //UI stuff 
    public void setTextViewParams(String sText, int width, int height, int x, int y)
    {
    	// Example: width 300, height 100 at x 10, y 20 gives a rect of left 10, top 20, right 310,
    	// bottom 120.
    	textViewText = sText;
    	textParams.width = width;
    	textParams.height = height;   

    	//setup our rect
    	tvRect.left = x; tvRect.top = y;
    	tvRect.right = tvRect.left + width; tvRect.bottom = tvRect.top + height;
    }

    /**
     * Returns the live field, so a caller sees later setTextViewParams updates.
     */
    public Rect getTextViewRect()
    {
    	return tvRect;
    }

    public FrameLayout.LayoutParams getTextViewParams()
    {
    	return textParams;
    }

    public String getTextViewText()
    {
    	return  textViewText;
    }

   public void setTimeOut(int nTO)
   {
    	m_nTimeOut = nTO;   	    	
   }

   public int getTimeOut()
   {
	   return m_nTimeOut;
   }
    
   public static void loadPrefs(Context activityContext)
   {
	   m_SaveToTransfer = false;
	   Resources r = activityContext.getResources();		 
       // The preferences file name comes from the "global_prefs" string resource, and every key
       // below is resolved from string resources the same way.
       SharedPreferences settings = activityContext.getSharedPreferences(r.getString(getIdentifier("global_prefs", "string")), Context.MODE_PRIVATE);
       
	   if(settings == null)
		   return;

	   // Once "Transfered" is true, the static fields keep their current values and nothing else
	   // is read.
	   boolean transfered = settings.getBoolean("Transfered", false);

	   if(!transfered)
	   {
		   m_SaveToTransfer = true;
		   
		   int defScore = 1000;

		   //read in all prefs
		   m_isSoundOn	= !settings.getBoolean(r.getString(getIdentifier("pref_options_sound", "string")), true);
		   m_controlType =  settings.getString(r.getString(getIdentifier("pref_options_controls", "string")), r.getString(getIdentifier("controls_swipe", "string")));	   
		   
		   m_difficulty = settings.getInt(r.getString(getIdentifier("pref_play_game_difficulty", "string")), 0);
		   // The stored level is 1-based and is made 0-based: stored 1 gives 0, and stored 0 gives
		   // -1, which the clamp below raises to 0.
		   m_level = settings.getInt(r.getString(getIdentifier("pref_play_game_level", "string")), 1) - 1;
		   
		   m_scoreEasy = settings.getInt(r.getString(getIdentifier("pref_high_score_easy", "string")), defScore);
		   m_scoreNormal = settings.getInt(r.getString(getIdentifier("pref_high_score_normal", "string")), defScore);
		   m_scoreOriginal = settings.getInt(r.getString(getIdentifier("pref_high_score_original", "string")), defScore);
		   m_maxLevel = settings.getInt(r.getString(getIdentifier("pref_max_level", "string")), 1) - 1;
       
		   // The ternary is a negation, the same inversion used for sound: stored true gives
		   // false.
		   m_isLayoutOn = settings.getBoolean(r.getString(getIdentifier("pref_options_layout", "string")), true)?false:true;
	   
		   if(m_level < 0)      	   
			   m_level = 0;
       
		   if(m_maxLevel < 0)      	   
			   m_maxLevel = 0;
	       
		   //convert it to the c++ mode
		   if(m_difficulty == 2)
			   m_difficulty = 0;
		   else if(m_difficulty == 0)
			   m_difficulty = 2;
	   }
   }
    
   /**
    * Wraps the single key and value in a map and logs it under ID, only when FLURRY_ENABLED is
    * set.
    */
   public static void flurryHelper(String ID, String key, String value)
   {
	   	if (FLURRY_ENABLED == true)
	   	{		
	   		HashMap<String, String> flurry_cb_map = new HashMap<String, String>();
	   		flurry_cb_map.put(key, value);
	   		FlurryAgent.onEvent(ID, flurry_cb_map);
	   	}
   }

   public static void launchAlert()
   {
	   
   }
   
   /**
    * Reports connected if any network is in the CONNECTED state; an empty array reports false. The
    * renderer is told on every broadcast, even when nothing changed.
    */
   public void checkNetworkConnect()
   {
	   ConnectivityManager connectMgr =(ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	   boolean connected = false;
	   NetworkInfo[] info = connectMgr.getAllNetworkInfo();
       
	   for(int i = 0; i < info.length; i++)
	   {
		   if(info[i].getState() == NetworkInfo.State.CONNECTED)
			   connected = true;
	   }
	   
	   glView.rend.PMNetworkConnectionChange(connected);
   }   
   
	/**
	 * The analytics session starts here and ends in onStop. The renderer gets the configuration
	 * stored in onCreate and is flagged for re-initialization. The accelerometer is registered
	 * here and unregistered by pauseGameRun.
	 */
	@Override
	public void onStart() {
    	super.onStart();
        IAPManager.onStart(alertRL);
    	FlurryAgent.onStartSession(this, flurryKey);
    	flurryHelper("Application Usage: Started", "Game Started", "Started");
		glView.rend.NT_handleConfiguration(PMRenderer.con);
    	glView.rend.needsReInit = true; 
    	sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onRestart() {
   		super.onRestart();

	}
	
	//Controller state
	public static class PMControllerState
	{
		/**
		 * Button fields start at -1, so the first event for each button always differs from the
		 * stored action and is handled.
		 */
		static int stateOld = 0;
		static int connect = Controller.ACTION_DISCONNECTED;
		static int state = 0;
		static int a_button = -1;
		static int b_button = -1;
		static int start_button = -1;
		static float x_analog = 0.0f;
		static float y_analog = 0.0f;
	}
	
	/**
	 * Clears buttons and axes but leaves connect and state, so connection and power tracking
	 * survive the reset.
	 */
	public static void resetControllerData()
	{
		PMControllerState.a_button = -1;
		PMControllerState.b_button = -1;
		PMControllerState.start_button = -1;
		PMControllerState.x_analog = 0.0f;
		PMControllerState.y_analog = 0.0f;
	}
	
	//Controller ONLY
    public class PMControllerListener implements ControllerListener {
        
        @Override
        public void onKeyEvent(KeyEvent event) {
        	// Each button acts only when its action changes, and commands are queued on release,
        	// not on press. Example: pressing A in a menu stores ACTION_DOWN and queues nothing;
        	// releasing stores the new action and queues DPAD_SELECT; repeated down events are
        	// ignored.
        	switch(event.getKeyCode())
        	{
        	case KeyEvent.KEYCODE_BUTTON_A:
        	case 98:
        		if(event.getAction() != PMControllerState.a_button)
        		{
        			// While the renderer reports it is in game, A is ignored and its stored action
        			// is not updated either.
        			if (DISABLE_LANDSCAPE == false && !glView.rend.PMInGame())
        			{
           				PMControllerState.a_button = event.getAction();
        				if (PMControllerState.a_button != KeyEvent.ACTION_DOWN)
        					glView.addEvent(NDKPacManGL.DPAD_SELECT, 0.0f, 0.0f, 0.0f, 0.0f); //A button
        			}
        		}
        	break;
        	case KeyEvent.KEYCODE_BUTTON_B:
        	case 99:
        		if(event.getAction() != PMControllerState.b_button)
        		{
        			if (DISABLE_LANDSCAPE == false && !glView.rend.PMInGame())
        			{
        				PMControllerState.b_button = event.getAction();
        				if (PMControllerState.b_button != KeyEvent.ACTION_DOWN)
        					glView.addEvent(NDKPacManGL.EVENT_BACK, 0.0f, 0.0f, 0.0f, 0.0f); //B button
        			}
        		}
        	break;

        	case KeyEvent.KEYCODE_BUTTON_START:
        		if(event.getAction() != PMControllerState.start_button)
        		{
           			// Unlike A and B, the stored Start action is updated whether or not the game
           			// is running.
           			PMControllerState.start_button = event.getAction();
        		
           			if (PMControllerState.start_button != KeyEvent.ACTION_DOWN)
           			{
           				// Start sends BTN_START_GAME in menus and EVENT_BACK, the same as B, during play.
           				if (DISABLE_LANDSCAPE == false && !glView.rend.PMInGame())
           					glView.addEvent(NDKPacManGL.BTN_START_GAME, 0.0f, 0.0f, 0.0f, 0.0f);
           				else
               				glView.addEvent(NDKPacManGL.EVENT_BACK, 0.0f, 0.0f, 0.0f, 0.0f);
               		}
        		}
            break;
            default:
        	break;
        	}
        }
            
        @Override
        public void onMotionEvent(MotionEvent event) {
        	// Axis values are only stored in the shared state, not queued as events.
        	PMControllerState.x_analog = event.getAxisValue(MotionEvent.AXIS_X);
        	PMControllerState.y_analog = event.getAxisValue(MotionEvent.AXIS_Y);
        }
        
	    @Override
	    public void onStateEvent(StateEvent event) {
            // Connection events store the new action as the connect state. For power events, an
            // action of 1 marks low power and any other value clears state to 0.
            if (event.getState() == Controller.STATE_CONNECTION) {
                    switch (event.getAction()) {
                            case Controller.ACTION_CONNECTED:
                            Log.i("DEBUGGING", "Controller Connected");
                            break;
                            
                            case Controller.ACTION_CONNECTING:
                            Log.i("DEBUGGING", "Controller Connecting");
                            break;
                            
                            case Controller.ACTION_DISCONNECTED:
                            Log.i("DEBUGGING", "Controller Disconnected");
                            break;
                    }
                    
                    PMControllerState.connect = event.getAction();
            } else if (event.getState() == Controller.STATE_POWER_LOW) {
                    if (event.getAction() == 1) {
                            Log.i("DEBUGGING", "Controller Low Power");
                            PMControllerState.state = Controller.STATE_POWER_LOW;
                    } else {
                            Log.i("DEBUGGING", "Controller High Power");
                            PMControllerState.state = 0;
                    	}
            }	
            
            // Every state event clears buttons and axes, so a reconnect cannot resume with a held
            // button or stale stick position.
            resetControllerData(); //reset the controller data
            // stateOld lets each power-state change be logged once.
            if (PMControllerState.state != PMControllerState.stateOld)
            {
                Log.i("DEBUGGING", "Controller state:" + PMControllerState.state);    	
                PMControllerState.stateOld = PMControllerState.state;
            }
		}
    }
	
   static public void pauseDraw(boolean val)
   {
	   m_bPauseDraw = val;
   }
   
   //called whenever the window gains or loses focus
   @Override
   public void onWindowFocusChanged(boolean hasFocus)
   {
	   super.onWindowFocusChanged(hasFocus);

	   Log.w("Pacman Interrupt: ", "Pacman Focus changed: visibility - " + hasFocus + " on " + System.currentTimeMillis());		   
	   // Focus loss does pause work only if onPause ran first. A dialog taking focus while the
	   // activity stays resumed is ignored.
	   if(!hasFocus)
	   {
		   if(m_bOnPauseCalled)
		   {
			   // The paused check keeps the save from being posted twice if pause work runs again
			   // before a resume.
			   if(glView.rend.paused == false)
			   {
				   glView.rend.NT_pauseSound();
				   glView.rend.paused = true;
				   pauseGameHandler.post(pauseGameRun);		   
			   }
		   
			   m_bOnPauseCalled = false;
			   IS_PAUSED = true;

       		   //MOGA Listener
       		   try{
               		   if (DISABLE_LANDSCAPE == false) {
               			   //reset data for the controller just in case
               			   resetControllerData();

                		   pmController.onPause();
               		   }
   		   	   } catch(Exception e) {}

       		   NUSDKManager.onPause();
       		   
       		   // Paired with registerReceiver in the focus-gain branch; both are gated by the
       		   // lifecycle flags, so each unregister follows one register.
       		   unregisterReceiver(m_nsRec);
       		   glView.rend.NT_hideTextView();
       		   glView.onPause();
			   Log.w("Pacman Interrupt: ", "Pacman Pause: " + System.currentTimeMillis());		   
		   }
	   }
	   else
	   {
	   		//Resume sounds and view here
		    if(m_bOnResumeCalled)
		    {
			   //MOGA init	 		
			   try{
		       	   if (DISABLE_LANDSCAPE == false) {
		               //reset data for the controller just in case
		           	   resetControllerData();

		           	   pmController.onResume();
		           }
			   }catch(Exception e) {}
		       	
		       	m_bOnResumeCalled = false;
		
		       	IS_PAUSED = false;
		
		       	NUSDKManager.onResume(alertRL);
		       	IAPManager.onResume();
		       	
		       	registerReceiver(m_nsRec, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		       	if(glView.rend.paused)
		       	{
				flurryHelper("Application Usage: Started", "Game Started", "Resumed");
				// The full native init runs once, on the first resume where the surface exists.
				// Otherwise the renderer is only flagged for re-initialization.
				if(glView.rend.surfaceExists && glView.rend.needsInit)
				{
					glView.rend.needsInit = false;
				       int isDemo = 0;
				       // isDemo is 1 only for the one build type checked here, else 0.
				       if(AppConfig.buildType == AppConfig.BUILD_TYPE_TMOBILE3PG)
				       		isDemo = 1;
					
				   	// Fallback version passed to PMInit if the package lookup fails.
				   	String app_ver = "1.0.0";
					   try {
						   app_ver = selfReference.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					   } catch (PackageManager.NameNotFoundException e) {
						   Log.v("PacManMain", e.getMessage());
					   }

				       //preinit	    
					   glView.rend.PMInit(glView.rend.apkFilePath, glView.rend.filesPath, glView.rend.deviceLanguage, isDemo, app_ver);
						   
					    glView.rend.NT_loadSounds();
								 
				   	    glView.rend.NT_handleConfiguration(PMRenderer.con);
				}
				else
					glView.rend.needsReInit = true;
				
		       	 sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		       	}
		       	
		       	// Cleared on every resume, whether or not the renderer was paused.
		       	glView.rend.paused = false;
		       	glView.onResume();//resumes the render thread
					
		       	Log.w("Pacman Interrupt: ", "Pacman Resume: " + System.currentTimeMillis());
	       }
	   }
   }
 
    
	@Override
    public void onResume()
	{
        // Arms the resume path for the next focus gain and cancels any pause flag not yet
        // consumed.
        super.onResume();
        
        m_bOnPauseCalled = false;
    	m_bOnResumeCalled = true;
	}
	
	/**
	 * Ends the analytics session started in onStart.
	 */
	@Override
	public void onStop() {
        super.onStop();

    	IAPManager.onStop();    	    
		flurryHelper("Application Usage: Ended", "Application Ended","Stopped");
    	FlurryAgent.onEndSession(this);
	}

	@Override
 public void onPause() {
     super.onPause();
     m_bOnPauseCalled = true;
     m_bOnResumeCalled = false;
     glView.rend.PMNookInterrupt();
 }

	@Override
	public void onDestroy() {
		
        Log.d("PACMAN", "OnDestroy called");
        // Calls finish if the activity is not already finishing, so teardown below always runs for
        // a finishing activity.
        if (!this.isFinishing())
        		finish();
        
        super.onDestroy();
        
        //MOGA Listener
  		try{
  	       	if (DISABLE_LANDSCAPE == false) {
	               //reset data for the controller just in case
	           	   resetControllerData();

	       		   pmController.exit();
  	       	}
  		} catch(Exception e) {}

       // The renderer is told to exit before the static view reference is dropped.
       if (glView != null) {
		   if (glView.rend != null) 
			   glView.rend.PMExit();
		   glView.rend = null;
		   glView = null;
       }
       
       NUSDKManager.onDestroy();
       IAPManager.onDestroy();

    		// Killing the process last means every static field starts fresh on the next launch.
    		android.os.Process.killProcess(android.os.Process.myPid());
   }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Example: with landscape requested in onCreate, the first change is skipped and the flag
		// cleared, so every later rotation reaches the renderer.
		super.onConfigurationChanged(newConfig);
		//we want to update NT renderer with the 
		// new config.

		//skip it if the skip flag is set
    	if(!m_bSkipConfigChange)
    	{
    		//call the engine handle config
    		glView.rend.NT_handleConfiguration(newConfig);
    	}

    	//reset flag
    	m_bSkipConfigChange=false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
 
	@Override
	public void onSensorChanged(SensorEvent event) {        
		// Readings are forwarded only once the surface exists, the renderer is initialized and it
		// has not exited; earlier readings are dropped.
		if(event.sensor == accelerometer 
	               && glView.rend.surfaceExists && !glView.rend.needsInit
	               && !glView.rend.m_bExited 
	               )
		{
			// Android reports the accelerometer as acceleration along the device's x, y and z axes
			// in metres per second squared.
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			// EVENT_ACCEL carries raw x, y, z acceleration; the last argument is unused here.
			glView.addEvent(NDKPacManGL.EVENT_ACCEL, x, y, z,0);		
		}
	}	
	
}

/*
 * Connects a GLSurfaceView to the native game library loaded in the static block, and supplies the
 * Java-side services that library works with: activity, audio, orientation, text overlay, saved
 * settings and controller state. onSurfaceCreated gathers the APK path, files directory and
 * language, then queues initRun on the GL thread. initRun performs either the first native init or
 * a resize and reload, then unpauses. onDrawFrame measures the frame time, posts analog-stick
 * handling to the controller handler, and calls PMRender only while bRendPaused is false. The
 * flags bRendPaused, bForceChange, bChangeSize and bDrawing coordinate surface changes,
 * orientation switches and rendering, and the static con holds the last configuration applied.
 */
package com.PelvoDor.international.PacMan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.PelvoDor.international.audio.AudioMain;
import com.PelvoDor.international.audio.AudioTrackCtrl;
import com.PelvoDor.international.mnglist.MNGListActivity;
import com.bda.controller.Controller;
import com.zenlelor.iap.AppConfig;
import com.zenlelor.iap.IAPManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class PMRenderer implements GLSurfaceView.Renderer
{
	static { System.loadLibrary("pacman"); } 
	
	/**
	 * Last Configuration passed to NT_handleConfiguration; onSurfaceCreated reads its locale and
	 * the keyboard queries read it, so it must be set before the surface is created.
	 */
	public static Configuration con;
	/**
	 * Frame interval in milliseconds, derived by NT_setFPS; the constructor resets it to 50.
	 */
	public static long FPS_MILLI = 50;
	public static long FPS_MILLI_LAND = 50;
	
	static final float NATIVE_FPS = 20.0f;
	static final float LARGE_FPS = 20.0f;
	
	/**
	 * Set on the handler thread by NT_launchAlert, and consumed by the next unpaused onDrawFrame,
	 * which starts the list activity from the GL thread.
	 */
	static boolean m_bLaunchMNGActivity = false;
	
	//Values for dealing with analog
	static int analog_wait = 0;
	final int ANALOG_WAIT_TIME = 400;
	/**
	 * Plain holder for a URL, a size, a gravity value and a local flag.
	 */
	public class WVStore
	{
		public String url = "";
		public int width = 0;
		public int height = 0;
		public int grav = 0;
		public boolean bLocal = false;
	}
	
	WVStore m_wvStore = null;
	
	/**
	 * Implemented in the native library. PMInit takes the APK path, files directory, two-letter
	 * language code, a 0 or 1 build flag and the version name gathered by onSurfaceCreated and
	 * initRun.
	 */
	public native void PMInit(String apkPath, String deviceFilePath, String deviceLanguage, int demo, String version);
	public native void PMChangeSize(int width, int height);
	public native void PMSetPortrait();
	public native void PMSetLandscape();
	public native void PMRebuildOptions();
	public native void PMSetTrackBall();
	public native void PMSetDPad();
	public native void PMSetTouch();
	public native void PMNetworkConnectionChange(boolean bConnect);
	public native void PMDimScreen();
	public native void PMUnDimScreen();
	public native void PMHandleParsedResponse(String xmlText, int currentTag, int loginResponse);
	public native void PMForceSave();
	public native boolean PMInGame();
	public native void PMRender(int nFrameTime);
	public native void PMSetPackageName(String pName);
	public native void PMSetUID(String uName);
	public native void PMNookInterrupt();
	public native void PMExit();
	public native void PMSetForceFilter(boolean forceFilter);
	public native void PMReloadPrep();
	public native void PMReloadFinish();
	public native void reInitJavaMethods();
	
	String m_hsID = "";
	int m_nHSScore = 0;
	
	/**
	 * Surface size after onSurfaceChanged swaps the dimensions to match the chosen orientation;
	 * used by ChangeSize and the list activity launch.
	 */
	int m_nWidth;
	int m_nHeight;

	NDKPacManGL parentView;
	Context context;
	
	DisplayMetrics metrics;

	Runnable initRun;

	/**
	 * initRun performs the full PMInit only while surfaceExists is false and needsInit is true;
	 * ExitApplication restores that state so that a later surface initializes again.
	 */
	boolean surfaceExists;
	boolean needsInit;
	boolean needsReInit;
	/**
	 * While true, onDrawFrame skips rendering and only checks for a pending exit; initRun and
	 * NT_handleLayout clear it.
	 */
	boolean bRendPaused;
	boolean bReinit;
	/**
	 * True only around PMRender; the orientation switch methods spin until it is false.
	 */
	boolean bDrawing;
	
	/**
	 * Marks an orientation change in progress: onSurfaceChanged then applies the new size at once,
	 * and NT_handleLayout leaves the requested orientation alone; onSurfaceChanged clears it at
	 * its end.
	 */
	boolean bForceChange;
	/**
	 * Resize deferred by onSurfaceChanged while paused, applied by the next unpaused onDrawFrame.
	 */
	boolean bChangeSize;
	
	/**
	 * Landscape if either this or PacManMain.m_bOrientation is true.
	 */
	boolean bLandscape;
	
	/**
	 * Time of the previous frame, used to derive frametime.
	 */
	long startTime;
	long sleepTime;
	int frametime;
	boolean paused;
	/**
	 * Set by NT_quitGameJava; while rendering is paused, onDrawFrame calls ExitApplication, which
	 * clears it.
	 */
	boolean m_bExited;
	boolean m_bLogin;

	String apkFilePath;
	String filesPath;
	String deviceLanguage;

	public PMRenderer (Context con, NDKPacManGL par, boolean bLands)
	{
		Log.i("Pac-Pac", "PMRenderer");

		bForceChange = false;
		bChangeSize = false;

		parentView = par;
		bRendPaused = true;
		bReinit = false;
		bDrawing = false;
		bLandscape = bLands;
		sleepTime = 0;
		startTime = System.currentTimeMillis();
		paused = false;
		needsReInit = false;

		context = con;
		surfaceExists = false;
		needsInit = true;
		m_bExited = false;
		m_bLogin = false;
		m_hsID = "";
		m_nHSScore = 0;
		
		m_wvStore = new WVStore();
		
		metrics = new DisplayMetrics();

		FPS_MILLI = 50;
		FPS_MILLI_LAND = 50;
		
		// context must be a PacManMain; this cast, and the same cast in the other methods, throws
		// otherwise.
		PacManMain temp = (PacManMain)context;
        temp.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		initRun = new Runnable()
		{
			public void run()
			{
				// First surface: full native init and sound loading. Recreated surface: resize to
				// the stored size and reload the native state instead.
				if(surfaceExists == false && needsInit == true)
				{
					reInitJavaMethods();
					
					PMSetPackageName(context.getPackageName());
					TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					//fetching unique device id to set as the UID
					if(tMgr!=null)
					{
						PMSetUID(tMgr.getDeviceId());
					}
					Log.i("Pac-Pac", "JAVA PMInit");
					
					// Native side receives 1 only for the T-Mobile build type, otherwise 0.
					int buildType = 0;
					if (AppConfig.buildType == AppConfig.BUILD_TYPE_TMOBILE3PG)
					{
						buildType = 1;
					}
					// Fallback version passed to PMInit if the package lookup fails.
					String app_ver = "1.0.0";
					try
					{
						PackageInfo pInfo = PacManMain.selfReference.getPackageManager().getPackageInfo(PacManMain.selfReference.getPackageName(), 0);
						app_ver = pInfo.versionName;
					}
					catch(PackageManager.NameNotFoundException e)
					{
						Log.v("PacManMain", e.getMessage());
					}
					PMInit(apkFilePath, filesPath, deviceLanguage, buildType, app_ver);
					
					NT_loadSounds();
				}
				else
				{
					ChangeSize(m_nWidth, m_nHeight);
					PMReloadPrep();
					PMReloadFinish();
				}
				
				surfaceExists = true;
				needsInit = false;
				needsReInit = false;
				// Unpausing after init or reload ensures onDrawFrame never renders before they are
				// complete; unpaused, the stored configuration then reaches the engine.
				bRendPaused = false;
				// NT_handleConfiguration acts only when unpaused, so the stored configuration must
				// be re-applied here, after the unpause, to set the input mode and orientation.
				NT_handleConfiguration(PMRenderer.con);
			}
		};
	}

	public void NT_setKeepScreenOn(boolean keepOn)
	{
		parentView.ViewSetKeepScreenOn(keepOn);
	}

	/**
	 * Rendering stays stopped until initRun or NT_handleLayout clears the flag again.
	 */
	public void onPause()
	{
		NT_leaveMenuCB();
		bRendPaused = true;
	}

	public void onResume()
	{
	}

	/**
	 * bExit 1 exits immediately; any other value leaves m_bExited set, so a later paused
	 * onDrawFrame performs the exit, unless PacManMain.m_bPauseDraw blocks drawing.
	 */
	public void NT_quitGameJava(int bExit)
	{
		Log.i("PAC-PAC", "NT_quitGameJava");
		m_bExited = true;
		bRendPaused = true;

		if(bExit == 1)
		{
			ExitApplication();
		}
	}

	/**
	 * Truncates to whole milliseconds: 20 gives 1.0f/20*1000 = 50, and 30 gives 33.33, stored as
	 * 33. For 0 the float division yields Infinity, which casts to Long.MAX_VALUE.
	 */
	public void NT_setFPS(int fps)
	{
		FPS_MILLI = (long)(1.0f/fps * 1000);
	}

	/**
	 * Clears m_bExited first so that onDrawFrame does not repeat the exit, and resets needsInit
	 * and surfaceExists so that the next initRun takes the full init path.
	 */
	public void ExitApplication()
	{
		Log.i("PAC-PAC", "ExitApplication");
		m_bExited = false;
		
		PacManMain temp = (PacManMain)context;
		temp.sensorManager.unregisterListener(temp);

		needsInit = true;
		surfaceExists = false;
		NT_destroySounds();
		PacManMain.IS_PAUSED = false;
		temp.onDestroy();
	}

	/**
	 * Synchronized with onSurfaceChanged, NT_handleLayout and NT_setForceRotate, so size and
	 * layout changes never interleave with a frame.
	 */
	public synchronized void onDrawFrame(GL10 gl)
	{
		long currentTime = System.currentTimeMillis();
		// The first frame after construction measures from the construction; measured from zero,
		// (int) of the epoch time would be huge or negative and stall the analog wait.
		sleepTime = currentTime - startTime; //Time it took to draw frame
		startTime = currentTime; //Keep track of when last time draw was finished
		// The posted runnable reads this field when it runs, not when it is posted.
		frametime = (int) sleepTime;
		
		//Move analog input to a runnable on controllerLoop
		if(!PacManMain.m_bPauseDraw) {
			// With analog_wait at 0, the dominant axis picks the direction. For example, x 0.8 and
			// y -0.3 gives DPAD_RIGHT; x 0 and y -0.5 gives DPAD_UP. Equal magnitudes fall to the
			// y branch. In game the wait stays 0, so an event is added every frame. Outside the
			// game, 50 ms frames accumulate 50, 100 … 400, then reset to 0, so the next event
			// comes about 400 ms later. A centred stick resets the wait.
			PacManMain.mControllHand.post(new Runnable() {
				public void run() {
					if(analog_wait == 0) {
						 if(!PMInGame()) { //Outside the game, start the wait before the next analog event
							 analog_wait += frametime;
						 }
						if (PacManMain.PMControllerState.x_analog != 0 && Math.abs(PacManMain.PMControllerState.x_analog) > Math.abs(PacManMain.PMControllerState.y_analog))
						{
							if (PacManMain.PMControllerState.x_analog > 0)
							{
								if(PacManMain.PMControllerState.x_analog > 0) PacManMain.glView.addEvent(NDKPacManGL.DPAD_RIGHT, 0, 0, 0, 0);
							}
							else if (PacManMain.PMControllerState.x_analog < 0)
							{
								if(PacManMain.PMControllerState.x_analog < 0) PacManMain.glView.addEvent(NDKPacManGL.DPAD_LEFT, 0, 0, 0, 0);
							}
						}
						else if (PacManMain.PMControllerState.y_analog != 0)
						{
							if (PacManMain.PMControllerState.y_analog > 0)
							{
								if(PacManMain.PMControllerState.y_analog > 0) PacManMain.glView.addEvent(NDKPacManGL.DPAD_DOWN, 0, 0, 0, 0);
							}
							else if (PacManMain.PMControllerState.y_analog < 0)
							{
								if(PacManMain.PMControllerState.y_analog < 0) PacManMain.glView.addEvent(NDKPacManGL.DPAD_UP, 0, 0, 0, 0);
							}
						} else {
							analog_wait = 0;
						}
					} else {
						analog_wait += frametime;
						if((analog_wait >= ANALOG_WAIT_TIME) || PMInGame()) { //Look for in game
							analog_wait = 0;
						}
					}			
				}
			});
			
			if(bRendPaused) //Paused emulation
			{
				if(m_bExited == true)
				{ //If application is exited, shut down the application//
					ExitApplication();
				}
			}
			else
			{
				// Static flag, so the purchase restore runs once per process, on the first
				// unpaused frame.
				if(!IAPManager.m_bRestoreCalled)
				{
					IAPManager.m_bRestoreCalled = true;
					IAPManager.restoreData();
				}

				bDrawing = true;
				
				if(bChangeSize)
				{
					bChangeSize = false;
					ChangeSize(m_nWidth, m_nHeight);
					NT_handleLayout();
				}

				// Rebinds the native side's Java methods before rendering whenever needsReInit is
				// set.
				if(needsReInit == true)
				{
					reInitJavaMethods();
				}
				
				//Run the game
				PMRender(frametime);

				bDrawing = false;

				// Toggles away from the currently requested orientation. bDrawing was cleared
				// above, so the spin in the switch methods returns at once on this thread.
				if(bForceChange)
				{
					PacManMain temp = (PacManMain)context;
					if(temp.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
					{
						NT_switchPortraitMode();
					}
					else
					{
						NT_switchLandscapeMode();
					}
				}
				
				if(m_bLaunchMNGActivity)
				{
					m_bLaunchMNGActivity = false;
					// Runs here so the activity starts from the GL thread with the current gl
					// handle and size.
					MNGListActivity.startMNGListActivity(PacManMain.selfReference, gl, m_nWidth, m_nHeight);
				}
			}
		}
	}

	public void ChangeSize(int width, int height) {
		// Holds back analog D-pad events for a while after every resize.
		analog_wait = -1000;
		Log.i("DEBUGGING", "changesize");
		PMChangeSize(width, height);
	}

	/**
	 * Swaps dimensions so that landscape always gets width >= height and portrait gets width <=
	 * height. For example, a 480x800 surface in landscape becomes 800x480.
	 */
	public synchronized void onSurfaceChanged(GL10 gl, int width, int height)
	{
		if(height > width && (bLandscape || PacManMain.m_bOrientation))
		{
			m_nWidth = height;
			m_nHeight = width;
		}
		else if(height < width && !bLandscape && !PacManMain.m_bOrientation)
		{
			m_nWidth = height;
			m_nHeight = width;
		}
		else
		{
			m_nWidth = width;
			m_nHeight = height;
		}
		// Unforced changes while paused are deferred to onDrawFrame. Forced switches resize now,
		// and NT_handleLayout then unpauses.
		if(bRendPaused && !bForceChange)
		{
				bChangeSize = true;
		}
		else
		{
			ChangeSize(m_nWidth, m_nHeight);
			NT_handleLayout();
		}
		Log.i("DEBUGGING", width + " " + height);
		bForceChange = false;
	}

	/**
	 * Unless a forced switch is in progress, requests the orientation implied by the flags and
	 * tells the native side. In every case it rebuilds options and resumes rendering.
	 */
	public synchronized void NT_handleLayout()
	{
		if (!bForceChange)
		{
			PacManMain temp = (PacManMain)context;
			if (!PacManMain.m_bOrientation && !bLandscape)
			{
				PacManMain.m_bOrientation = false;
				temp.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				PMSetPortrait();
			}
			else
			{
				PacManMain.m_bOrientation = true;
				temp.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				PMSetLandscape();
			}
		}
		PMRebuildOptions();
		bRendPaused = false;
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config)	{
		apkFilePath = null;
		// Get class for package management
		PackageManager packMgmr = context.getPackageManager();
		ApplicationInfo ai = null;
		try {
			// Get package information
			ai = packMgmr.getApplicationInfo(PacManMain.getAppPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if (ai != null) {
			// Get path to application
			apkFilePath = ai.sourceDir;
		} else {
			// An empty path is passed to PMInit when the package lookup fails.
			apkFilePath = "";
		}
		
		filesPath = context.getFilesDir().getAbsolutePath();
		
		// Maps fr, it, de and es, compared case-insensitively, to upper-case codes; any other
		// language stays "EN".
		deviceLanguage = "EN";
		if(con.locale.getLanguage().compareToIgnoreCase(java.util.Locale.FRENCH.getLanguage()) == 0) {
			deviceLanguage = "FR";
		} else if(con.locale.getLanguage().compareToIgnoreCase(java.util.Locale.ITALIAN.getLanguage()) == 0) {
			deviceLanguage = "IT";
		} else if(con.locale.getLanguage().compareToIgnoreCase(java.util.Locale.GERMAN.getLanguage()) == 0) {
			deviceLanguage = "DE";
		} else if(con.locale.getLanguage().compareToIgnoreCase("es") == 0) {
			deviceLanguage = "ES";
		}

		// This callback runs on the GL thread, so initRun cannot start before it returns; the
		// pause set next is therefore always in place before initRun clears it.
		parentView.queueEvent(initRun);
		bRendPaused = true;
	}

	public void NT_minimizeActivity()
	{
		PacManMain temp = (PacManMain)context;
		PacManMain.glView.keyDown = false;
		temp.moveTaskToBack(true);
	}

	public boolean NT_hasHardKeyboard()
	{
		// True only with an exposed QWERTY hardware keyboard in landscape.
		return ((con.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) && (con.keyboard == Configuration.KEYBOARD_QWERTY) && (bLandscape || PacManMain.m_bOrientation));
	}

	public boolean NT_hasKB()
	{
		return ((con.keyboardHidden != Configuration.KEYBOARDHIDDEN_UNDEFINED) && (con.keyboard == Configuration.KEYBOARD_QWERTY));
	}

	public void NT_loadSounds()
	{
		AudioMain.loadSounds();
	}

	/**
	 * Chooses touch input when a touchscreen exists and no hard keyboard is exposed; otherwise
	 * D-pad or trackball, and any other navigation type leaves the mode unchanged. It then forces
	 * config.orientation from the flags. con is stored even while paused, so initRun can re-apply
	 * it later.
	 */
	public void NT_handleConfiguration(Configuration config)
	{
		if(bRendPaused == false)
		{
			if(((config.touchscreen != Configuration.TOUCHSCREEN_NOTOUCH) && (config.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO)))
			{
				PMSetTouch();
			}
			else
			{
				if(config.navigation == Configuration.NAVIGATION_DPAD)
				{
					PMSetDPad();
				}
				else if(config.navigation == Configuration.NAVIGATION_TRACKBALL)
				{
					PMSetTrackBall();
				}
			}

			if (!PacManMain.m_bOrientation && !bLandscape)
			{
				config.orientation = Configuration.ORIENTATION_PORTRAIT;
				PacManMain.m_bOrientation = false;
				PacManMain.flurryHelper("Orientation Set", "Configuration", "Portrait");
				PMSetPortrait();
			}
			else
			{
				config.orientation = Configuration.ORIENTATION_LANDSCAPE;
				PacManMain.m_bOrientation = true;
				PacManMain.flurryHelper("Orientation Set", "Configuration", "Landscape");
				PMSetLandscape();
			}
		}

		con = config;
	}


	/**
	 * Pauses rendering and waits for any frame in progress, then requests landscape; the resulting
	 * onSurfaceChanged resizes, and NT_handleLayout resumes rendering.
	 */
	public void NT_switchLandscapeMode()
	{
		bRendPaused = true;
		bForceChange = true;
		while (bDrawing);

		PacManMain temp = (PacManMain)context;
		PacManMain.flurryHelper("Orientation Change", "Options Change", "Landscape");
		
		temp.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		PMSetLandscape();
		
		PacManMain.m_bOrientation = true;
	}

	/**
	 * onDrawFrame picks this up after its next render and toggles the orientation.
	 */
	public synchronized void NT_setForceRotate()
	{
		if(!bForceChange)
			bForceChange = true;
	}

	public void NT_switchPortraitMode()
	{
		bRendPaused = true;
		bForceChange = true;

		while (bDrawing);

		PacManMain temp = (PacManMain)context;
		PacManMain.flurryHelper("Orientation Change", "Options Change", "Portrait");
		
		temp.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		PMSetPortrait();

		PacManMain.m_bOrientation = false;
	}

	public void NT_playSound(int nIndex, boolean bLoop, float fVolume)
	{
		// Volume is set before playback starts.
		AudioTrackCtrl.setVolume(nIndex, fVolume);
		AudioMain.playMusic(nIndex, bLoop);
	}

	public void NT_stopSound(int nIndex)
	{
		AudioMain.stopMusic(nIndex);
	}
	public void NT_pauseSound()
	{
		AudioMain.pauseAll();
	}

	public void NT_resumeSound()
	{
		AudioMain.resumeAll();
	}

	public void NT_destroySounds()
	{
	}

	/**
	 * Opens a store search through NT_goURL.
	 */
	public void NT_goMNG() {
		this.NT_goURL("market://search?q=\"Namco Networks\"");
	}
	
	public void NT_goBuyFull() {
		this.NT_goURL("market://search?q=pname:com.PelvoDor.international.PacMan");
	}

	/**
	 * Hands the URL to whichever activity handles ACTION_VIEW for it.
	 */
	public void NT_goURL(String url)
	{
		PacManMain temp = (PacManMain)context;
		temp.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public boolean NT_isSoundPlaying(int nIndex)
	{
		return AudioMain.isPlayingMusic(nIndex);
	}

	public boolean NT_isApplicationForeground()
	{
		PacManMain temp = (PacManMain)context;
		return temp.hasWindowFocus();
	}

	/**
	 * Shorter side of the display captured in the constructor, whatever the orientation: for
	 * 1280x720 this gives 720, and NT_getPhysicalHeight gives 1280.
	 */
	public float NT_getPhysicalWidth()
	{
		Log.i("Pac-Pac", "NT_getPhysicalWidth from java");

		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	public void NT_wallpaper()
	{
		Log.i("Pac-Pac", "NT_wallpaper from java");
		NUSDKManager.checkPromotionAvailable();
	}

	public boolean NT_isNook()
	{
		return PacManMain.isNook();
	}

	public boolean NT_HasMNG()
	{
		if(PacManMain.isNook()) {
			
		}
		
		return true;
	}
	
	public boolean NT_isNookColor()
	{
		return PacManMain.isNookColor();
	}

	public void NT_launchAlert()
	{
		// The posted runnable only sets m_bLaunchMNGActivity when PacManMain.isNook() is true; the
		// GL thread performs the launch. Otherwise the store search opens directly.
		PacManMain.mWVHandler.post(new Runnable()
		{
			public void run()
			{
				//Test to see if it's a NOOK, if so launch the internal alert, if not, launch browser//
				if(PacManMain.isNook() == true)
				{
					m_bLaunchMNGActivity = true;
				}
				else
				{
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=\"Namco Networks\""));
		            PacManMain.selfReference.startActivity(i);
				}
			}
		});
	}

	public float NT_getPhysicalHeight()
	{
		Log.i("Pac-Pac", "NT_getPhysicalHeight from java");

		return Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	public boolean NT_getPreLandscape()
	{
		return (bLandscape || PacManMain.m_bOrientation);
	}

	public void NT_flurryCB(String ID, String key, String value)
	{
		PacManMain.flurryHelper(ID, key, value);
	}

	public void NT_enterMenuCB(boolean bTitle)
	{
	}

	public void NT_leaveMenuCB()
	{
	}

	public boolean NT_isSaveToTransfer()
	{
		return PacManMain.m_SaveToTransfer;
	}

	public boolean NT_isSaveSoundOn()
	{
		return PacManMain.m_isSoundOn;
	}

	public boolean NT_isSaveLayoutOn()
	{
		return PacManMain.m_isLayoutOn;
	}

	public int NT_getSaveDifficulty()
	{
		return PacManMain.m_difficulty;
	}

	public int NT_getSaveCurLevel()
	{
		return PacManMain.m_level;
	}

	public int NT_getSaveMaxLevel()
	{
		return PacManMain.m_maxLevel;
	}

	public int NT_getSaveEasyScore()
	{
		return PacManMain.m_scoreEasy;
	}

	public int NT_getSaveNormalScore()
	{
		return PacManMain.m_scoreNormal;
	}

	public int NT_getSaveOriginalScore()
	{
		return PacManMain.m_scoreOriginal;
	}

	/**
	 * A case-insensitive "Accelerometer" maps to 2; anything else maps to 0.
	 */
	public int NT_getSaveControlType()
	{
		if (PacManMain.m_controlType.equalsIgnoreCase("Accelerometer"))
			return 2;
		else
			return 0;
	}

	/**
	 * Stores the parameters on the caller's thread with carriage returns replaced by spaces, then
	 * rebuilds the view on the handler thread. The container is sized to the rect's right and
	 * bottom edges and padded by its left and top. For example, left 10, top 20, width 100, height
	 * 30 gives a 110x50 container padded 10, 20.
	 */
	public void NT_showTextView(String msg, int width, int height, int x, int y)
	{
		PacManMain temp = (PacManMain)context;
		temp.setTextViewParams(msg.replace('\r',' '), width, height, x, y);

		PacManMain.mWVHandler.post(new Runnable(){ public void run(){
		temp.textLayout.removeView(temp.textView);
		temp.textLayout.setLayoutParams(new FrameLayout.LayoutParams(
				temp.getTextViewRect().width() + temp.getTextViewRect().left,
				temp.getTextViewRect().height() + temp.getTextViewRect().top));
		temp.textLayout.addView(temp.textView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		temp.textLayout.setPadding(temp.getTextViewRect().left, temp.getTextViewRect().top, 0, 0);

		temp.textView.layout(temp.getTextViewRect().left, temp.getTextViewRect().top,
				temp.getTextViewRect().right, temp.getTextViewRect().bottom);
		temp.textView.setText(temp.getTextViewText(),
				TextView.BufferType.NORMAL);

	temp.textView.setVisibility(View.VISIBLE);
	temp.textLayout.setVisibility(View.VISIBLE);
		
		}});
	}

	public void NT_hideTextView()
	{
		// Hides only the container; the text view stays attached for the next NT_showTextView.
		PacManMain.mWVHandler.post(new Runnable(){ public void run(){
			PacManMain temp = (PacManMain)context;
		temp.textLayout.setVisibility(View.INVISIBLE);
		}});
	}

	public void NT_clearSaveTrans()
	{
		PacManMain.m_SaveToTransfer = false;

		Resources r = context.getResources();
		SharedPreferences settings = context.getSharedPreferences(r.getString(PacManMain.getIdentifier("global_prefs", "string")), Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		// clear() drops every other key in that preferences file, leaving only Transfered set to
		// true; commit writes synchronously.
		ed.clear();
		ed.putBoolean("Transfered", true);
		ed.commit();
	}
	
	public boolean NT_getMNGEnabled()
	{
		return false;
	}
	public boolean NT_getMogaControllerEnabled()
	{
		return true;
	}

	public boolean NT_getControllerConnected() {
		// Reads the state fields that PacManMain keeps on PMControllerState.
		return (PacManMain.PMControllerState.connect == Controller.ACTION_CONNECTED);
	}
	public boolean NT_getControllerStatePowerLow() {
		return (PacManMain.PMControllerState.state == Controller.STATE_POWER_LOW);
	}
	
	public void NT_sendHighscore(String hsID, int nScore)
	{
		return;
	}

	public void NT_unlockAchievement(String aID)
	{
		return;
	}
	
	public float[] NT_getEventsList()
	{
		return parentView.getEventsList();
	}
}

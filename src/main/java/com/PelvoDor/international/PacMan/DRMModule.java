/*
 * Launch activity that sets up usage analytics and licensing, then hands control to the game.
 * onCreate starts an analytics session, records launch and device events through flurryHelper, and
 * makes the window full-screen with no title. It then passes static settings to DRMLicensing:
 * prefs file name, signature string, key and main class. Finally it ends its own analytics session
 * and finishes before starting PacManMain. flurryHelper wraps each event as a single key/value
 * parameter, and registerAllFlurryEvents reuses it to send a fixed batch of events.
 */
package com.PelvoDor.international.PacMan;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.pelvelio.LicensingLibrary.DRMLicensing;

import java.util.HashMap;

public class DRMModule extends Activity {
	/**
	 * Compile-time switches, one per store licensing path; all four are false here.
	 */
	public final static boolean ENABLE_NOOK_DRM	= false;
	public final static boolean ENABLE_VCAST_DRM =  false;
	public final static boolean ENABLE_GOOGLE_DRM =  false;
	public final static boolean ENABLE_TMOBILE_DRM = false;
	// APK signature
	private static String SIG = "3082029a30820203020448fd1ad7300d06092a864886f70d0101040500308193310b3009060355040613025553310b30090603550408130243413111300f0603550407130853616e204a6f736531243022060355040a131b4e616d636f204e6574776f726b7320416d657269636120496e632e31183016060355040b130f416e64726f6964205369676e696e67312430220603550403131b4e616d636f204e6574776f726b7320416d657269636120496e632e301e170d3038313032303233353731315a170d3336303330373233353731315a308193310b3009060355040613025553310b30090603550408130243413111300f0603550407130853616e204a6f736531243022060355040a131b4e616d636f204e6574776f726b7320416d657269636120496e632e31183016060355040b130f416e64726f6964205369676e696e67312430220603550403131b4e616d636f204e6574776f726b7320416d657269636120496e632e30819f300d06092a864886f70d010101050003818d00308189028181009280025be394fe1cce6d269e290561ede69f83be63f3c479a4ccfa5aa5a184c6858b7e46eb9ca22f4fd2e1afcba0f4210f232cf5b4c9d35d813b180dddd536571ebfbd74c3144dd5349e7313c69db4f4c5ba1aa6324ea6776e76b61d33b78f2757a8884083c97cade97bb03cabc8dea842a78bbb9520da9e7084af33047c8f770203010001300d06092a864886f70d0101040500038181002ff10a3a9569970a1301a4026e9fa1e4b5ba7fb02d5433db6e1488a24a10e8db412171385e7c7aed859e76a51d6edfc44e5dff1c65e0316d5a206733a8bdd7276baaf31ec7713bbc9a7d5422e47aba340b470cb81ad8aeb478d1a01d10c200ba758194dd0cb8e3c1afa2e29eceaa7cc1167c824ebbe06fdb2301667dacb044fd";
    /**
     * All setup happens in this one call, and the activity removes itself before the game activity
     * starts, so it never shows content of its own.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
   	 	super.onCreate(savedInstanceState);
		// setup flurry
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");	
		flurryHelper("Application Usage: Started","Application Started", "Launched");
		flurryHelper("Application Type", "Is Enhancement", "YES");
		flurryHelper("Android Device Info: Version","Android Version", Build.VERSION.RELEASE);
		flurryHelper("Android Device Info: Device","Android Device", Build.DEVICE);
		flurryHelper("Android Device Info: Model","Android Model", Build.MODEL);
		Class<?> gameActivityClass = PacManMain.class;
		// Hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The title feature is requested before any content is set, which Android requires for
		// window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Static DRMLicensing settings are set here so they are already in place when PacManMain
		// starts.
		DRMLicensing.setSharedPrefsFile("PMPrefs");
		DRMLicensing.setSig(SIG);
		DRMLicensing.setFlurryKey("YOUR_FLURRY_API_KEY");
		DRMLicensing.setMainClass(gameActivityClass);
		// Calling onStop runs the override below, which logs and ends the analytics session
		// started above.
		onStop();
		finish();
		Intent _start = new Intent(this, PacManMain.class);
		startActivity(_start);
    }
    //
    // Flurry helper
    public static void flurryHelper(String ID, String key, String value) {
    	// A new map is made per call, so each event carries exactly one parameter, e.g. "Android
    	// Model" mapped to Build.MODEL.
    	HashMap<String,String> flurry_cb_map = new HashMap<String, String>();
	    flurry_cb_map.put(key, value);
	    FlurryAgent.onEvent(ID, flurry_cb_map);
	}
    //
    // Register Flurry events
    public static void registerAllFlurryEvents() {
		// Sends fourteen events in one go, each with a fixed value except the three device fields
		// read from Build.
		flurryHelper("Application Usage: Started","Application Started", "Launched");
		flurryHelper("Android Device Info: Version","Android Version", Build.VERSION.RELEASE);
		flurryHelper("Android Device Info: Device","Android Device", Build.DEVICE);
		flurryHelper("Android Device Info: Model","Android Model", Build.MODEL);
		flurryHelper("Application Usage: Ended","Application Ended", "Stopped");
		flurryHelper("Application Usage: Ended","Application Ended", "Paused");
		flurryHelper("Application Usage: Started","Application Started", "Resumed");
		flurryHelper("Stage Complete","Completed_Stage","1");
		flurryHelper("Options", "Entered_Options","Yes");
		flurryHelper("Controls", "Control_Selected","Swipe");
	    flurryHelper("Game_Started", "New/Resume","New");
	    flurryHelper("Options Sound Toggled","Sound_On?","No");
	    flurryHelper("Continues","Continue_Used","Yes");
	    flurryHelper("Scoring","Extra_Life_Earned","Yes");
	}
    //
    public DRMModule() {
		super();
	}
	//
	@Override
	public void onStart() {
		super.onStart();
	}
	//
	@Override
	public void onStop() {
		super.onStop();
		// Logs the stop and closes the analytics session opened in onCreate.
		Log.w("Pacman Stopped! ","Pacman Stopped! ");
		FlurryAgent.onEndSession(this);	
	}
	//
	@Override
	public void onPause() {
		super.onPause();
	};
	//
	@Override
	public void onResume() {
		super.onResume();
	};
}

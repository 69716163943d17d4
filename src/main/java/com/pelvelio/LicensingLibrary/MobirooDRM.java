/*
 * Runs a license check against a web service for a DRMLicensing activity and shows the check's
 * progress and outcome on the activity's drmmenu layout. onCreate restores the saved verified flag
 * and run count, builds an HTTP client, and posts one job to a private HandlerThread. That job
 * checks connectivity with isReachable, sends a GET built by getMRURL, and reports through
 * sendAllow or sendDontAllow. Network errors and an offline device go to handleNoLicense.
 * handleNoLicense either schedules a grace run or shows a message and closes the activity five
 * seconds later on the shared Timer.
 */
package com.pelvelio.LicensingLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PelvoDor.international.PacMan.PacManMain;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MobirooDRM extends BaseDRM 
{
    /**
     * Static, so it is shared by every instance; SendTask reads it and clears it before it calls
     * sendAllow.
     */
    private static boolean doReset = false;
	
	Timer       timer;
	FinishTask 	fTask;
	SendTask	sTask;
	GRTask		gTask;
	
	private DefaultHttpClient mClient = null;

	private int mCurrentRunCount;

    private boolean hasVerified;
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;
    /**
     * Bound to the Looper of the thread that constructs this object, so construction must happen
     * on the UI thread; displayResult posts its view changes here from the HTTP and Timer threads.
     */
    final Handler		   mHandler   = new Handler();

	private TextView  textview;
	private ProgressBar progress;

    private Handler 		 mHTTPHandler = null;
    private HandlerThread 	 mHTTPThread = null;
	
	public MobirooDRM()
	{
		// A non-daemon Timer with one thread that runs every task below; each TimerTask instance
		// can be scheduled only once, and scheduling it a second time throws
		// IllegalStateException.
		timer = new Timer("DRMTask", false);
		fTask = new FinishTask();
		sTask = new SendTask();
		gTask = new GRTask();
	}
	
	@Override
	public void onCreate(DRMLicensing act) {
		super.onCreate(act);
		
		DRMLicensing.DRM_STR = "DRM_MOBIROO";
		
		act.setContentView(PacManMain.getIdentifier("drmmenu", "layout"));

		mCurrentRunCount = 0;
		hasVerified = false;

		// Mode 0 is private storage; the HV key holds the verified flag and the RC key holds the
		// run count, and both survive between launches.
		pref = act.getSharedPreferences("MRNBGAPref", 0);
		edit = pref.edit();
		hasVerified = pref.getBoolean("HV", hasVerified);
		mCurrentRunCount = pref.getInt("RC", mCurrentRunCount);

		progress = (ProgressBar)act.findViewById(PacManMain.getIdentifier("progress_bar", "id"));
		textview = (TextView)act.findViewById(PacManMain.getIdentifier("drm_menu_text", "id"));
		textview.setVisibility(View.INVISIBLE);
		
        // The progress bar's parent is cast to ViewGroup so that its background can be cleared.
        ViewGroup temp = (ViewGroup)progress.getParent();
		temp.setBackgroundDrawable(	null);

        progress.setVisibility(View.VISIBLE);
        textview.setText("Please wait while your license is verified.  Please make sure you are connected to the T-Mobile network.");

		HttpParams conParams = new BasicHttpParams();
		// Both the connect timeout and the read timeout are 20000 ms, so a silent server raises an
		// IOException after about 20 s, and that exception ends in handleNoLicense.
		HttpConnectionParams.setConnectionTimeout(conParams, 20000);
		HttpConnectionParams.setSoTimeout(conParams, 20000);
		
		mClient = new DefaultHttpClient(conParams);	
					
		// The blocking network call runs on this thread so that the UI thread stays free; it must
		// be started before getLooper is called on the next lines.
		mHTTPThread = new HandlerThread("http_thread");
		mHTTPThread.start();
			
		mHTTPHandler = new Handler(mHTTPThread.getLooper());
			
		mHTTPHandler.post(new Runnable() {

			@Override
			public void run() {

                if (isReachable()) 
                {					
					//////////////////  Online: reset the run count and get our server response
					
					mCurrentRunCount = 0;
	                edit.putInt("RC", mCurrentRunCount);
	                edit.commit();
					
					String url = getMRURL();
					HttpGet mrGet = new HttpGet(url);
					
					try {
						HttpResponse res = mClient.execute(mrGet);

                        DRMLicensing.AIA();
						byte[] buffer = new byte[32];
                        // Reads up to 32 bytes, but only the first byte is used, cast to char and
                        // passed together with the HTTP status code.
                        res.getEntity().getContent().read(buffer, 0, 32);
						
						if (DRMLicensing.MRA(res.getStatusLine().getStatusCode(), (char)buffer[0]) == true)
						{
                            // The result is persisted so that later launches start from the latest
                            // server answer.
                            hasVerified = true;
                            edit.putBoolean("HV", hasVerified);
                            edit.commit();
                            sendAllow(0);
						} else {
                            hasVerified = false;
                            edit.putBoolean("HV", hasVerified);
                            edit.commit();
                            sendDontAllow();
						}						
					} catch (ClientProtocolException e) {
                        // ClientProtocolException is a subclass of IOException, so it has to be
                        // caught first; both paths call handleNoLicense, which checks reachability
                        // again to pick the message.
                        handleNoLicense();						
						e.printStackTrace();
					} catch (IOException e) {
                        handleNoLicense();						
						e.printStackTrace();
					}
				} else {
                    handleNoLicense();
				}
			}
		});
	}
	
	public String getMRURL()
	{
		// If any part of the ID is null, string concatenation writes the text "null" in its place.
		TelephonyManager TelephonyMgr = (TelephonyManager)licAct.getSystemService(Context.TELEPHONY_SERVICE); 
		String szImei = TelephonyMgr.getDeviceId(); 
		// Appends one digit per Build field, each the field's length mod 10; for example, a BOARD
		// of length 7 and a BRAND of length 12 give the digits 7 and 2, which makes a 15-character
		// string in total.
		String m_szDevIDShort = "4567" + 
			(Build.BOARD.length()%10)+ (Build.BRAND.length()%10) + 
			(Build.DEVICE.length()%10) + 
			(Build.DISPLAY.length()%10) + (Build.HOST.length()%10) + 
			(Build.ID.length()%10) + (Build.MODEL.length()%10) + 
			(Build.PRODUCT.length()%10) + (Build.TAGS.length()%10) + 
			(Build.TYPE.length()%10) + (Build.USER.length()%10) ;
					
		String szAndroidID = Settings.Secure.getString(licAct.getContentResolver(), Settings.Secure.ANDROID_ID);
			
		String szWLANMAC = "";

		try
		{
			WifiManager wm = (WifiManager)licAct.getSystemService(Context.WIFI_SERVICE);
		
			// Any failure here leaves the MAC part empty rather than stopping the URL build.
			szWLANMAC = wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			
		}

		String szLongID = szImei + m_szDevIDShort + szAndroidID + szWLANMAC;
		String app_name = licAct.getPackageName();
			
		// The IMEI, the combined device string and the package name fill the three %s slots of
		// MR_REQUEST, in that order.
		return  String.format(MR_REQUEST, szImei, szLongID, app_name);
	    	
	}

    @Override
    public void handleNoLicense() {
        // Runs on the HTTP thread. The grace branch returns early, so the activity is closed only
        // on the two message paths.
        if (!isReachable())
        {
            if ((licAct != null) && licAct.canGraceRun() == true) {
                ////////////////  If we're offline and we have grace runs left, try to grant a grace run  //////////////////
                mCurrentRunCount = 0;
                edit.putInt("RC", mCurrentRunCount);
                edit.commit();
                timer.schedule(gTask, 1000);
                return;
            }	else{
                displayResult("You must be connected to a network to verify your license.");
            }
        }else{
            displayResult("Your license is not valid.");
        }

        // The delay leaves the message on screen for five seconds before the activity closes.
        timer.schedule(fTask, 5000);
    }

    @Override
    public void displayResult(final String result) {
        super.displayResult(result);

        // Views may only be changed on the UI thread, so the update is posted to mHandler.
        mHandler.post(new Runnable() {
            public void run() {
                textview.setVisibility(View.VISIBLE);
                textview.setText(result);
                progress.setVisibility(View.GONE);
            }
        });
    }

    public boolean isReachable()
    {
        boolean ret = false;

        // With no activity attached the device counts as unreachable; otherwise the activity's own
        // isConnected decides.
        if (licAct == null) {
            DRMLicensing.STAA(DRMLicensing.GBHV()%2);
            ret = false;
        } else {
            ret = licAct.isConnected();
        }

        return ret;
    }
	
	/**
	 * Runs on the Timer thread and passes the offline case to the activity's grace-run handling.
	 */
	class GRTask extends TimerTask {
		public void run() {
			licAct.noConnection();
		}
	}
	
	/**
	 * Not scheduled in this class. When doReset is set, grace-run reset is turned off for this one
	 * sendAllow, and it is always turned back on afterwards.
	 */
	class SendTask extends TimerTask {
		public void run() {
            DRMLicensing.AIA();
			DRMLicensing.GA(0,0);
			if (doReset) {
                doReset = false;
				DRMLicensing.setEnableResetGraceRuns(false);
			}
			sendAllow(0);
			DRMLicensing.setEnableResetGraceRuns(true);
		}
	}
	
	/**
	 * Scheduled five seconds after a failure message and closes the licensing activity.
	 */
	class FinishTask extends TimerTask {
		public void run() {
			licAct.finish();
		}
	}


	/**
	 * A format string with three %s slots, filled by getMRURL.
	 */
	private static String MR_REQUEST = "http://mobile.mobiroo.com/VerifyApp.aspx?imei=%s&DevicePin=%s&packagename=%s";
}
